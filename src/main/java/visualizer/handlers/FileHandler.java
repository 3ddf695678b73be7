package visualizer.handlers;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import visualizer.visGraph.VisEdge;
import visualizer.visGraph.VisGraph;
import visualizer.visGraph.VisNode;

/**
 * Converts the bound VisGraph to and from a line-based text format. read() adds to the graph
 * through addNodes and addEdges rather than replacing what is already there.
 */
public class FileHandler
{

    private final String nodeStart = "NODE";
    private final String edgeStart = "EDGE";
    /**
     * write() ends lines with the platform separator. read() splits on both "\r\n" and "\n", so
     * text in either convention loads.
     */
    private final String newLine = System.getProperty("line.separator");
    private VisGraph graph;



    /**
     * Creates a new instance of the file handler.
     *
     * @param graph                         the graph to be saved/loaded into/from files.
     */
    public FileHandler(VisGraph graph) {
        this.graph = graph;
    }



    // WRITE METHODS //

    /**
     * Writes the graph to a string in the form:
     *      <br>
     *      <br>>  //  [ignored line]
     *      <br>>  NODE
     *      <br>>  [unique node ID]
     *      <br>>  [node label]
     *      <br>>  [x position]
     *      <br>>  [y position]
     *      <br>>  [rectangular shape]
     *      <br>>  [note 1]
     *      <br>>  [note 2]
     *      <br>>  [note3]
     *      <br>>  //  [Up to x number of notes.]
     *      <br>>
     *      <br>>  EDGE
     *      <br>>  [unique edge ID]
     *      <br>>  [edge label]
     *      <br>>  [node ID from]
     *      <br>>  [node ID to]
     *      <br>>  [lower bound]
     *      <br>>  [upper bound]
     *      <br>>  [dashed boolean]
     *      <br>>  [hidden boolean]
     *      <br>>  [directed boolean]
     *      <br>>  [arrow type from `enum ArrowType`]
     *      <br>>  [note 1]
     *      <br>>  [note 2]
     *      <br>>  [note3]
     *      <br>>  //  [Up to y number of notes.]
     *      <br>>
     *      <br>>  //  [Repeat as necessary.]
     *      <br>
     * <br>>    Where lines in [square brackets] represent a user-defined value, and lines with no marking represent a constant token.
     *
     * @return                  the requested string that represents the graph that was passed in the constructor.
     */
    @NotNull
    public String write() {
        // Builds the string in the format understood by read().
        StringBuilder builder = new StringBuilder();

        // addes nodes to string
        for (String nid : graph.getNodeIDs()) {
            VisNode n = graph.getNode(nid);

            // data for each node, which is converted to string
            String id = n.getID();
            // For read() to restore the same values, labels and notes must fit on one line,
            // contain no "//" and have no leading or trailing spaces. A note also must not be
            // empty or equal NODE or EDGE.
            String label = n.getLabel();
            String x = Integer.toString(n.getX());
            String y = Integer.toString(n.getY());
            String rectangular = Boolean.toString(n.isRectangular());
            List<String> notes = n.getNotes();

            // add data to string, one value per line
            builder.append(nodeStart).append(newLine);
            builder.append(id).append(newLine);
            builder.append(label).append(newLine);
            builder.append(x).append(newLine);
            builder.append(y).append(newLine);
            builder.append(rectangular).append(newLine);
            for (String note : notes) {
                builder.append(note).append(newLine);
            }
            // The blank line closes the note list, and read() stops collecting notes there.
            builder.append(newLine);
        }

        // add edges to string
        for (String eid : graph.getEdgeIDs()) {
            // data for each edge, which is converted to string
            VisEdge e = graph.getEdge(eid);
            String id = e.getID();
            String label = e.getLabel();
            // Endpoints are stored by node ID. All nodes are written before any edge, which read()
            // needs in order to resolve these IDs.
            String from = e.getFrom().getID();
            String to = e.getTo().getID();
            String lower = Integer.toString(e.getLower());
            String upper = Integer.toString(e.getUpper());
            String dashed = Boolean.toString(e.isDashed());
            String hidden = Boolean.toString(e.isHidden());
            String directed = Boolean.toString(e.isDirected());
            // Stored via toString() but read back via valueOf(), which expects the constant name,
            // so ArrowType's toString() must return that name.
            String arrowType = e.getArrowType().toString();
            List<String> notes = e.getNotes();

            // add data to string, one value per line
            builder.append(edgeStart).append(newLine);
            builder.append(id).append(newLine);
            builder.append(label).append(newLine);
            builder.append(from).append(newLine);
            builder.append(to).append(newLine);
            builder.append(lower).append(newLine);
            builder.append(upper).append(newLine);
            builder.append(dashed).append(newLine);
            builder.append(hidden).append(newLine);
            builder.append(directed).append(newLine);
            builder.append(arrowType).append(newLine);
            for (String note : notes) {
                builder.append(note).append(newLine);
            }
            builder.append(newLine);
        }

        // returns the string
        return builder.toString();
    }




    // READ METHOD //

    /**
     * Reads a pseudo-file contained in a string into the bound graph.
     *      <br>
     *      <br>>  Refer to `FileHandler.write()` for information on the file format.
     *      <br>
     *
     * @param s                             the string approximating a file.
     */
    public void read(String s) {
        // Read in file from standard file handler
        List<VisNode> newNodes = new LinkedList<>();
        List<VisEdge> newEdges = new LinkedList<>();

        // Comments are removed first, so a "//" inside a label or note also cuts off the rest of
        // that line.
        s = removeComments(s);
        String[] rows = s.split("(\r\n|\n)");
        // Rows are trimmed, so lines of only whitespace count as blank separators.
        Arrays.setAll(rows, i -> rows[i].trim());



        // Process the file into lists of nodes and edges, to be held until all processing is complete.
        int rowIndex = 0;
        while (rowIndex < rows.length)
        {
            // Fields are positional and each read advances rowIndex by one, so one missing line
            // shifts every later field of the record.
            String row = rows[rowIndex++];
            if (row.equals(nodeStart)) {
                // handles node
                // A record cut short ends the read, as a field that fails its check does.
                if (rowIndex + 5 > rows.length) break;
                VisNode n = new VisNode();

                // ID
                row = rows[rowIndex++];
                n.setID(row);

                // Label
                row = rows[rowIndex++];
                n.setLabel(row);

                // x position
                row = rows[rowIndex++];
                // A value that fails its format check ends the whole read. rowIndex then falls
                // short of rows.length and an error is printed.
                if (isInt(row)) n.setX(Integer.parseInt(row));
                else break;

                // y position
                row = rows[rowIndex++];
                if (isInt(row)) n.setY(Integer.parseInt(row));
                else break;

                // is rectangular
                row = rows[rowIndex++];
                if (isBool(row)) n.setRectangular(Boolean.parseBoolean(row));
                else break;

                // Notes
                while (rowIndex < rows.length && !(rows[rowIndex].equals("")
                        || rows[rowIndex].equals(nodeStart) || rows[rowIndex].equals(edgeStart))) {
                    row = rows[rowIndex++];
                    n.addNote(row);
                }

                // add node
                newNodes.add(n);
            }


            else if (row.equals(edgeStart)) {
                // handles edge
                // nodes read so far are added to the graph so that edges can look them up.
                if (!newNodes.isEmpty()) {
                    // Nodes collected so far are handed to the graph at each EDGE, because edge
                    // endpoints are looked up in the graph, not in newNodes.
                    graph.addNodes(newNodes);
                    newNodes.clear();
                }

                // ID
                if (rowIndex + 10 > rows.length) break;
                row = rows[rowIndex++];
                String id = row;

                // Label
                row = rows[rowIndex++];
                String label = row;

                // NodeID from
                row = rows[rowIndex++];
                // The endpoint must already be in the graph, that is, declared in a NODE record
                // above this edge. Otherwise the read stops here.
                if (graph.idTakenByNode(row)) {
                    VisNode from = graph.getNode(row);

                    // NodeID to
                    row = rows[rowIndex++];
                    if (graph.idTakenByNode(row)) {
                        VisNode to = graph.getNode(row);
                        // If both FROMs and TOs are found, the edge is created.
                        VisEdge e = (new VisEdge(id, from, to)).setLabel(label);

                        // Lower bound
                        row = rows[rowIndex++];
                        if (isInt(row)) e.setLower(Integer.parseInt(row));
                        else break;

                        // Upper bound
                        row = rows[rowIndex++];
                        if (isInt(row)) e.setUpper(Integer.parseInt(row));
                        else break;

                        // is dashed
                        row = rows[rowIndex++];
                        if (isBool(row)) e.setDashed(Boolean.parseBoolean(row));
                        else break;

                        // is hidden
                        row = rows[rowIndex++];
                        if (isBool(row)) e.setHidden(Boolean.parseBoolean(row));
                        else break;

                        // is directed
                        row = rows[rowIndex++];
                        if (isBool(row)) e.setDirected(Boolean.parseBoolean(row));
                        else break;

                        // Arrow type
                        row = rows[rowIndex++];
                        if (isArrowType(row)) e.setArrowType(VisEdge.ArrowType.valueOf(row));
                        else break;

                        // Notes
                        while (rowIndex < rows.length && !(rows[rowIndex].equals("")
                                || rows[rowIndex].equals(nodeStart) || rows[rowIndex].equals(edgeStart))) {
                            row = rows[rowIndex++];
                            e.addNote(row);
                        }


                        // An edge whose notes run straight into a NODE token is discarded and the
                        // read stops. A blank line is needed before the next NODE.
                        if (rowIndex < rows.length && rows[rowIndex].equals(nodeStart)) {
                            break;
                        } else {
                            newEdges.add(e);
                        }
                    }

                    else break;
                }

                else break;


            } else {
                // lines that start neither a node nor an edge are skipped
                continue;
            }
        }


        // Apply the lists of nodes and edges to the graph.
        if (!newNodes.isEmpty()) graph.addNodes(newNodes);
        graph.addEdges(newEdges);
        // if every line is not read, an error has occurred..
        if (rowIndex != rows.length) readErrorAt(rowIndex);
        return;
    }




    // BACKEND METHODS //

    /**
     * Removes everything from two slashes, `//`, up to the end of the line.
     *
     * @param s     a string with comments formatted with two slashes.
     * @return      the same string without any comments.
     */
    private String removeComments(@NotNull String s) {
        // The comment and its line break become one separator, so the line count, and with it any
        // reported error line, stays unchanged.
        return s.replaceAll("//.*(\r\n|\n|)", System.getProperty("line.separator"));
    }


    /**
     * Tests whether or not a string can be converted to an integral number.
     *
     * @param s         a string to be tested by RegEx
     * @return          whether or not the string matches the expression `^-?\d+$`.
     */
    private boolean isInt(@NotNull String s) {
        // Accepts only an optional minus and digits, with no plus sign. Digits beyond int range
        // still match, and Integer.parseInt then throws NumberFormatException.
        return s.matches("^-?\\d+$");
    }



    /**
     * Tests whether or not a string matches true or false.
     *
     * @param s         a string to be tested by RegEx
     * @return          whether or not the string matches the expression `(true|false)`.
     */
    private boolean isBool(@NotNull String s) {
        // Lowercase only, matching Boolean.toString(). Boolean.parseBoolean alone would read
        // "TRUE" as true and any other text as false.
        return s.matches("(true|false)");
    }



    /**
     * Tests whether or not a string can be converted to an arrow type.
     *
     * @param s         a string to be tested
     * @return          whether or not the string matches the string representation of an element of `VisEdge.ArrowType`.
     */
    private boolean isArrowType(String s) {
        // Compares against toString(), the same form write() stores.
        for (VisEdge.ArrowType at : VisEdge.ArrowType.values()) {
            if (at.toString().equals(s)) return true;
        }
        return false;
    }



    /**
     * Prints the row number of where an error occurs in a text file.
     *
     * @param rowIndex                      the 0-indexed row of where the error occuring.
     */
    private void readErrorAt(int rowIndex) {
        // Converts the 0-based index to a 1-based line number.
        System.out.println("Read error at line " + (rowIndex + 1));
    }
}
