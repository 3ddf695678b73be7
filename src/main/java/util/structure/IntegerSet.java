package util.structure;

/**
    Set of ints.
*/
public interface IntegerSet {

    /**
     * Takes primitive int, so callers pass values without boxing to Integer.
     */
    public boolean contains(int i);

    public void add(int i);
}
