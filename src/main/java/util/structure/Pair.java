/*
 * Holds two values together in a pair of final fields.
 */
package util.structure;

/**
 * Two values kept together.
 */
public final class Pair<A, B> {

    public final A first;
    public final B second;

    public Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }
}
