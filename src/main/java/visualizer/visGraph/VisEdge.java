/*
 * Models one edge between two VisNode endpoints, holding an integer bound pair, a line style, an
 * arrow style, a text label, a list of notes and a string key-value info map. Most setters return
 * the edge itself so calls can be chained. Equality and hashing depend only on the id, so two
 * edges with the same id count as equal whatever their endpoints.
 */
package visualizer.visGraph;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VisEdge {
    public enum ArrowType {
        FILLED,
        EMPTY,
        BARBED,
    }
    public enum EdgeType {
        FILLED, // Normal edge
        INVISIBLE, // Invisible edge (for correctly laying out graphs)
        DASHED // For example, objects or pointers pointed to by lhs/rhs but not part of the shape itself.
    }

    /**
     * Sole basis of equals and hashCode; it can be null only through the three-argument
     * constructor or setID.
     */
    private String id;
    private VisNode from;
    private VisNode to;
    private int lower = 0;
    private int upper = 0;
    /**
     * One field encodes both the dashed and the hidden style, so marking an edge hidden after
     * dashed replaces the dashed style, and the reverse.
     */
    private EdgeType edgeType = EdgeType.FILLED;
    private boolean directed = false;
    private ArrowType arrowType = ArrowType.FILLED;
    private List<String> notes;
    private Map<String, String> info;
    private String label = "";
    private @Nullable String color = null;

    /**
     * Builds a placeholder edge with an empty id and two new default nodes instead of null
     * endpoints.
     */
    public VisEdge() {
        id = "";
        from = new VisNode();
        to = new VisNode();
        notes = new LinkedList<>();
        info = new HashMap<>();
    }

    /**
     * A false dashed flag keeps the default FILLED edge type; this constructor offers no way to
     * request INVISIBLE.
     */
    public VisEdge(@NotNull String id, @NotNull VisNode start, @NotNull VisNode end,
                   boolean directed, @NotNull ArrowType arrowType, boolean dashed) {
        this.id = id;
        from = start;
        to = end;
        this.directed = directed;
        if (dashed) {
            edgeType = EdgeType.DASHED;
        }
        this.arrowType = arrowType;

        notes = new LinkedList<>();
        info = new HashMap<>();
    }

    public VisEdge(String id, VisNode start, VisNode end) {
        this.id = id;
        from = start;
        to = end;
        notes = new LinkedList<>();
        info = new HashMap<>();
    }

    private static final String maxStr = Integer.toString(Integer.MAX_VALUE);
    private static final String minStr = Integer.toString(Integer.MIN_VALUE);
    private static final String infStr = "\u221E";

    /**
     * Replaces every occurrence of the int maximum with the infinity sign and of the int minimum
     * with a minus sign before it, recursing until neither remains; e.g. "[0,2147483647]" becomes
     * "[0,∞]", and the next pass finds nothing left to swap.
     */
    public static @NotNull String addInfinitySigns(@NotNull String text) {
        if (text.contains(maxStr)) {
            return addInfinitySigns(text.replace(maxStr, infStr));
        } else if (text.contains(minStr)) {
            return addInfinitySigns(text.replace(minStr, "-"+infStr));
        } else {
            return text;
        }
    }

    public @NotNull VisEdge addNote(String newNote) {
        notes.add(newNote);
        return this;
    }

    public @NotNull VisEdge removeNote(String oldNote) {
        notes.remove(oldNote);
        return this;
    }

    public @NotNull VisEdge clearNotes() {
        notes.clear();
        return this;
    }

    public void setInfo(@NotNull String key, @Nullable String value) {
        info.put(key, value);
    }

    /**
     * Returns null both for a missing key and for a key stored with a null value.
     */
    public @Nullable String getInfo(String key) {
        return info.getOrDefault(key, null);
    }

    /**
     * Returns a copy, so changes to the result do not reach the edge; getNotes, by contrast, hands
     * out the live list.
     */
    public Map<String, String> getAllInfo() {
        return new HashMap<>(info);
    }

    public boolean hasFilledArrow() {
        return arrowType == ArrowType.FILLED;
    }
    public boolean hasEmptyArrow() {
        return arrowType == ArrowType.EMPTY;
    }
    public boolean hasBarbedArrow() {
        return arrowType == ArrowType.BARBED;
    }
    public ArrowType getArrowType() {
        return arrowType;
    }
    public @NotNull VisEdge setArrowType(ArrowType arrowType) {
        this.arrowType = arrowType;
        return this;
    }

    public @NotNull String getBoundsString() {
        return "[" + lower + "," + upper + "]";
    }

    public @Nullable String getColor() {
        return null; //TODO
    }
    public void setColor(@Nullable String color) {
        this.color = color;
    }

    public VisNode getFrom() {
        return from;
    }
    public String getID() {
        return id;
    }
    public @NotNull VisEdge setID(String id) {
        this.id = id;
        return this;
    }
    public String getLabel() {
        return label;
    }
    public @NotNull VisEdge setLabel(String label) {
        this.label = label;
        return this;
    }
    public int getLower() {
        return lower;
    }
    public @NotNull VisEdge setLower(int lower) {
        this.lower = lower;
        return this;
    }
    public List<String> getNotes() {
        return notes;
    }
    public VisNode getTo() {
        return to;
    }
    public int getUpper() {
        return upper;
    }
    public @NotNull VisEdge setUpper(int upper) {
        this.upper = upper;
        return this;
    }
    public VisEdge setEdgeType(EdgeType edgeType) {
        this.edgeType = edgeType;
        return this;
    }
    public EdgeType getEdgeType() { return edgeType;}

    public boolean isDashed() { return edgeType == EdgeType.DASHED; }
    /**
     * Passing false leaves the current edge type as it is, so this cannot clear a dashed or hidden
     * style; only setEdgeType can do that.
     */
    public @NotNull VisEdge setDashed(boolean dashed) {
        if (dashed) {
            edgeType = EdgeType.DASHED;
        }
        return this;
    }
    public boolean isDirected() {
        return directed;
    }
    public @NotNull VisEdge setDirected(boolean directed) {
        this.directed = directed;
        return this;
    }

    public boolean isHidden() { return edgeType == EdgeType.INVISIBLE; }
    /**
     * As with setDashed, only true has an effect, and it overrides a dashed style.
     */
    public @NotNull VisEdge setHidden(boolean hidden) {
        if (hidden) {
            edgeType = EdgeType.INVISIBLE;
        }
        return this;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VisEdge visEdge = (VisEdge) o;

        // Compares ids only, treating two null ids as equal; hashCode mirrors this so edges behave
        // consistently as map keys or set elements.
        return id != null ? id.equals(visEdge.id) : visEdge.id == null;
    }
    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
