/*
 * Collects nested debug output, either as an indented console log or, when the "debuggui" property
 * is set, as a tree in a lazily created DebugFrame. Callers open a nesting level with header, add
 * items with message, optimized or prefooter, and close it with a footer variant; the static level
 * counter shared by all these calls sets the console indentation and the GUI tree depth. Every
 * header must be matched by exactly one closing call, and footer(int) can check that match using
 * the value header returned. On the console path, printMessage flattens each item with
 * appendMessageText, wraps it with wrap2 and indents it by level.
 */
package util.debug;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import util.ProgramError;
import util.text.Debuggable;
import util.text.StringTools;
import util.text.Stringified;

public final class Debug {

    private Debug() {
    }
    public enum MessageType {

        DB_MESSAGE, DB_HEADER, DB_FOOTER, DB_PREFOOTER, DB_OPT
    }
    //---- Basics ----------------------------------------------------------------
    public static final boolean MINASSERT = System.getProperty("noassert") == null;
    // assertlevel >= 10 means minimal asserts
    // assertlevel >= 100 means normal asserts
    // assertlevel >= 200 means "more asserts"
    // assertlevel >= 500 means maximal asserts
    // An empty "assert" property enables every level
    public static final int assertlevel = getValue("assert", 0, 536870911);
    public static final int ASSERT_MIN = 10;
    public static final int ASSERT_NORMAL = 100;
    public static final int ASSERT_MORE = 200;
    public static final int ASSERT_MAX = 500;

    /**
     * Setting "debugall" makes on() report every flag as enabled, including ASSERT.
     */
    public static final boolean all = System.getProperty("debugall") != null;
    public static final boolean ASSERT = on("assert");
    public static final boolean useGUI = System.getProperty("debuggui") != null;

    public static boolean usesHTML() {
        return useGUI;
    }

    /**
     * A missing property yields def and an empty one yields defempty; any other text must parse as
     * an int, or Integer.parseInt throws NumberFormatException.
     */
    public static int getValue(@NotNull String property, int def, int defempty) {
        if (System.getProperty(property) == null) {
            return def;
        }
        return System.getProperty(property).isEmpty() ? defempty : Integer.parseInt(System.getProperty(property));
    }

    /**
     * Arrays are written back to back with no separator, and null elements in them become "null";
     * Stringified values are rendered in the current string kind, and lists recurse into their
     * elements.
     */
    public static void appendMessageText(@NotNull Object message, @NotNull StringBuilder buf) {
        if (message instanceof Debuggable) {
            buf.append(((Debuggable) message).toDebugString());
        } else if (message instanceof Object[]) {
            for (Object o : (Object[]) message) {
                if (o == null) {
                    buf.append("null");
                } else {
                    Debug.appendMessageText(o, buf);
                }
            }
        } else if (message instanceof Stringified) {
            ((Stringified) message).appendstring(buf, Debug.getStrKind());
        } else if (message instanceof List) {
            // This may cause infinite loop if recursive
            List<?> list = (List) message;
            buf.append("[");
            for (int i = 0; i < list.size(); i++) {
                if (i > 0) {
                    buf.append(", ");
                }
                appendMessageText(list.get(i), buf);
            }
            buf.append("]");
        } else {
            buf.append(message);
        }
    }
    /**
     * Each nesting level shifts console output right by this many spaces.
     */
    private static final int addindent = 4;
    @NotNull
    private static final String SPACES = "                                                                                ";
    /**
     * indent and appendSpaces cut at most this many characters from SPACES, so it must not exceed
     * that literal's length.
     */
    private static final int NUM_SPACES = 80; // should be multiple of addindent
    /**
     * Read once at class initialisation; a non-numeric "debugwidth" makes class initialisation
     * fail.
     */
    private static final int WIDTH = System.getProperty("debugwidth") == null ? 155 : Integer.parseInt(System.getProperty("debugwidth"));
    private static final boolean IGNORE_ALL = false;
    private static final boolean QUIET = System.getProperty("quiet") != null;
    public static final boolean DEBUGMIN = System.getProperty("debugmin") != null;
    /**
     * Starts at 1, so closing calls only hit the "Negative level" check after one more footer than
     * headers.
     */
    private static int level = 1;
    @Nullable
    private static DebugFrame df = null;
    @Nullable
    private static DebugFrame.StringFixer fixer = null;
    /**
     * Holds the level a header was written at, and -1 once any item follows; the
     * "FirstAfterHeader" methods compare it with level - 1.
     */
    private static int justWroteHeader = -1;

    public static void messageAndSuffix(@NotNull String message) {
        // The suffix is only attached in GUI mode, while the message is always shown, so console
        // users see it once.
        Debug.maybeSetHeaderSuffix(" -- " + message);
        Debug.show(MessageType.DB_MESSAGE, message);
    }

    public static void messageOrSuffix(@NotNull String message) {
        if (useGUI) {
            Debug.setHeaderSuffix(message);
        } else {
            Debug.show(MessageType.DB_MESSAGE, message);
        }
    }

    /**
     * Returns the new, incremented level, which a caller can later pass to footer(int) to check
     * balance.
     */
    public static int header(@NotNull Object message) {
        Debug.show(MessageType.DB_HEADER, message);
        return level;
    }

    public static int header(@NotNull Object... messages) {
        Debug.show(MessageType.DB_HEADER, messages);
        return level;
    }

    public static void message(@NotNull Object message) {
        Debug.show(MessageType.DB_MESSAGE, message);
    }

    public static void message(@NotNull Object... messages) {
        Debug.show(MessageType.DB_MESSAGE, messages);
    }

    public static void msgprint(@NotNull Object message) {
        Debug.message(message);
        System.out.println(message);
    }

    public static void msgprint(@NotNull Object... messages) {
        Debug.message(messages);
        for (Object message : messages) {
            System.out.print(message);
        }
        System.out.println();
    }

    public static void optimized(@NotNull Object message) {
        Debug.show(MessageType.DB_OPT, message);
    }

    public static void optimized(@NotNull Object... messages) {
        Debug.show(MessageType.DB_OPT, messages);
    }

    public static void prefooter(@NotNull Object message) {
        Debug.show(MessageType.DB_PREFOOTER, message);
    }

    public static void prefooter(@NotNull Object... messages) {
        Debug.show(MessageType.DB_PREFOOTER, messages);
    }

    /**
     * Closes a level without printing anything.
     */
    public static void footer() {
        level--;
        if (level < 0) {
            throw new IllegalStateException("Negative level");
        }
        if (useGUI) {
            Debug.getFrame().footer(level);
        }
        checkLevel();
    }

    /**
     * Throws if level differs from oldlevel, naming whether a footer is extra or missing; it
     * changes nothing.
     */
    public static void checkLevel(int oldlevel) {
        if (level != oldlevel) {
            if (level < oldlevel) {
                throw new IllegalStateException("Superfluous footer was inserted before this one: " + level + " < " + oldlevel);
            }
            throw new IllegalStateException("Missing footer before this one: " + level + " > " + oldlevel);

        }
    }

    /**
     * oldlevel is the value header returned. For example, at level 1 header returns 2, and
     * footer(2) passes the check and drops level back to 1.
     */
    public static void footer(int oldlevel) {
        if (level != oldlevel) {
            if (level < oldlevel) {
                throw new IllegalStateException("Superfluous footer was inserted before this one: " + level + " < " + oldlevel);
            }
            throw new IllegalStateException("Missing footer before this one: " + level + " > " + oldlevel);

        }
        level--;
        if (level < 0) {
            throw new IllegalStateException("Negative level");
        }
        if (useGUI) {
            Debug.getFrame().footer(level);
        }
    }

    public static void footer(@NotNull Object message) {
        Debug.show(MessageType.DB_FOOTER, message);
    }

    /**
     * The order of the level change against the item decides its indentation: a header item sits
     * at the outer level, a prefooter item at the inner level, and a footer item at the outer
     * level after the decrement.
     */
    private static void show(@NotNull MessageType type, @NotNull Object message) {
        switch (type) {
            case DB_FOOTER:
                // Unlike the other closing paths, this decrement has no negative-level check.
                level--;
                checkLevel();
                if (useGUI) {
                    Debug.getFrame().footer(level);
                }
                Debug.item(message, false);
                break;
            case DB_HEADER:
                Debug.item(message, true);
                // Records the outer level; item() resets this to -1, so only the header's own
                // write is followed by this mark.
                justWroteHeader = level;
                level++;
                break;
            case DB_MESSAGE:
                Debug.item(message, false);
                break;

            case DB_PREFOOTER:
                Debug.item(message, false);
                level--;
                if (level < 0) {
                    throw new IllegalStateException("Negative level");
                }
                if (useGUI) {
                    Debug.getFrame().footer(level);
                }
                checkLevel();
                break;
            case DB_OPT:
                item(new Object[]{
                    usesHTML() ? "<font color=\"b22222\"><b>OPT:</b></font> " : "OPT: ", message
                }, false);
                break;
        }
    }

    private static void checkLevel() {
    }

    public static boolean showsMessages() {
        if (useGUI) {
            return Debug.getFrame().showsMessages();
        }
        return true;
    }

    /**
     * Any item, header or not, clears the just-wrote-header mark before being written.
     */
    private static void item(@NotNull Object message, boolean isHeader) {
        justWroteHeader = -1;
        if (useGUI) {
            Debug.getFrame().addChildNode(message, level, isHeader);
        } else {
            // Flushing before and after keeps this output from interleaving with other System.out
            // writes.
            System.out.flush();
            Debug.printMessage(message);
            System.out.flush();
        }
    }

    private static void printMessage(@NotNull Object msg) {
        StringBuilder buf = new StringBuilder();
        appendMessageText(msg, buf);
        // The fixer is null in console mode unless setFixer or getFrame has run; getFrame installs
        // a default fixer as a side effect.
        String message = fixer == null ? buf.toString() : fixer.fixString(buf, false, new StringTools.Latin1CharApprover());
        // Indentation wraps every 15 levels. For example, level 17 becomes 2, so the first line is
        // indented 9 spaces plus "-- ", and the width is max(60, 155 - 12) = 143 with the default
        // WIDTH.
        int level = Debug.level % 15;
        int width = Math.max(60, WIDTH - addindent * (level + 1));
        List<String> strings = wrap2(message, width);
        for (int i = 0; i < strings.size(); ++i) {
            if (i == 0) {
                // Continuation lines are indented three spaces further, so they line up past the
                // "-- " marker.
                indent(addindent * level + 1);
                System.out.print("-- ");
            } else {
                indent(addindent * level + addindent);
            }
            System.out.println(strings.get(i));
        }
        System.out.flush();
    }

    private static void indent(int indentlevel) {
        while (indentlevel > 0) {
            // Prints at most NUM_SPACES characters per pass, so any width is served in chunks of
            // SPACES.
            System.out.print(SPACES.substring(0, indentlevel <= NUM_SPACES ? indentlevel : NUM_SPACES));
            System.out.flush();
            indentlevel -= indentlevel <= NUM_SPACES ? indentlevel : NUM_SPACES;
        }
    }

    @NotNull
    public static String fill(@NotNull String str, int width) {
        StringBuilder buf = new StringBuilder();
        buf.append(str);
        // A negative count appends nothing, so a string longer than width comes back unchanged.
        appendSpaces(buf, width - str.length());
        return buf.toString();
    }

    @NotNull
    public static String spaces(int width) {
        StringBuilder buf = new StringBuilder();
        appendSpaces(buf, width);
        return buf.toString();
    }

    private static void appendSpaces(@NotNull StringBuilder buf, int width) {
        while (width > 0) {
            buf.append(SPACES.substring(0, width <= NUM_SPACES ? width : NUM_SPACES));
            width -= width <= NUM_SPACES ? width : NUM_SPACES;
        }
    }

    /**
     * Breaks the text into lines no longer than width, except that text after a newline is kept
     * without trimming.
     */
    @NotNull
    public static List<String> wrap2(@NotNull String message, int width) {
        // Break string, compute lines
        List<String> list = new ArrayList<>();
        while (!message.isEmpty()) {
            // Adding 1 turns "not found" (-1) into 0, so index >= 1 means a newline exists and
            // index <= width means it falls inside the width.
            int index = message.indexOf('\n') + 1;
            if (index >= 1 && index <= width) {
                // a newline within the width ends the line
                list.add(message.substring(0, index - 1));
                message = message.substring(index);
            } else if (message.length() <= width) {
                list.add(message);
                message = "";
            } else {
                // Break points are tried in order of preference: " -> ", " | ", " & ", ": ", a
                // single space, then '-'. Each keeps its separator on the current line. A failed
                // search returns -1 plus the separator length, which the following test catches.
                index = message.lastIndexOf(" -> ", width - 4) + 4;
                if (index < 4) {
                    index = message.lastIndexOf(" | ", width - 3) + 3;
                }
                if (index < 3) {
                    index = message.lastIndexOf(" & ", width - 3) + 3;
                }
                if (index < 3) {
                    index = message.lastIndexOf(": ", width - 2) + 2;
                }
                if (index < 2) {
                    // For example, with width 10, "ab cd ef gh ij" finds no earlier separator, and
                    // the last space at or before index 9 is at 8. The line becomes "ab cd ef "
                    // and the rest becomes "gh ij".
                    index = message.lastIndexOf(' ', width - 1) + 1;
                }
                if (index < 1) {
                    // no space found, try a hyphen
                    index = message.lastIndexOf('-', width - 1) + 1;
                }
                if (index < 1) {
                    // hard break at the width
                    index = width;
                }
                list.add(message.substring(0, index));
                message = message.substring(index).trim();
            }
            // Stops runaway wrapping, for example a tiny width on a huge message, by failing once
            // 20,000 lines have been produced.
            if (list.size() >= 20_000) {
                throw new ProgramError("Too much: " + list);
            }
        }
        return list;
    }

    /**
     * Besides returning the HTML page of wrapped lines, this also prints it to System.out.
     */
    @NotNull
    public static String wrap(@NotNull String message, int width) {
        StringBuilder buf = new StringBuilder();
        List<String> strings = wrap2(message, width);
        buf.append("<HTML><BODY bgcolor=#999999><PRE>");
        for (String string : strings) {
            buf.append(string).append("<BR>");
        }
        buf.append("</PRE></BODY></HTML>");
        System.out.println(buf);
        return buf.toString();
    }

    public static void messageUnlessFirstAfterHeader(@NotNull String message) {
        // Shows the message only if nothing has been written since the latest header, which sits
        // one level below the current one.
        if (justWroteHeader == level - 1) {
            Debug.show(MessageType.DB_MESSAGE, message);
        }
    }

    public static void preFooterUnlessFirstAfterHeader(@NotNull String message) {
        // Right after a header, the message closes the level as a prefooter; otherwise the level
        // is closed silently with footer().
        if (justWroteHeader == level - 1) {
            Debug.show(MessageType.DB_PREFOOTER, message);
        } else {
            Debug.footer();
        }
    }

    public static void prefixOrMessage(@NotNull String prefix) {
        if (useGUI) {
            Debug.getFrame().setHeaderPrefix(prefix, level);
        } else {
            Debug.show(MessageType.DB_MESSAGE, prefix);
        }
    }

    public static void prefixOrNothing(@NotNull String prefix) {
        // Does nothing in console mode, and in GUI mode does nothing when "quiet" is set unless
        // "debugmin" is also set.
        if (useGUI && (!QUIET || DEBUGMIN)) {
            prefixOrMessage(prefix);
        }
    }

    /**
     * The level parameter shadows the field. One bar is drawn per level modulo 64, and every
     * fourth bar is coloured so deep nesting stays countable.
     */
    public static void prefixOrNothing(int level, @NotNull String prefix) {
        if (useGUI && (!QUIET || DEBUGMIN)) {
            if (Debug.showsMessages()) {
                StringBuilder buf = new StringBuilder(prefix.length() + level);
                for (int i = 0; i < level % 64; ++i) {
                    if (i % 4 == 0) {
                        buf.append("<span color=\"#00a0a0\">|</span>&nbsp;&nbsp;");
                    } else {
                        buf.append("|&nbsp;&nbsp;");
                    }
                }
                buf.append(prefix);
                Debug.prefixOrMessage(buf.toString());
            }
        }
    }

    public static void setHeaderSuffix(@NotNull String suffix) {
        if (useGUI) {
            Debug.getFrame().setHeaderSuffix(suffix, level);
        } else {
            Debug.show(MessageType.DB_MESSAGE, suffix);
        }
    }

    public static void maybeSetHeaderSuffix(@NotNull String suffix) {
        if (useGUI) {
            Debug.setHeaderSuffix(suffix);
        }
    }

    @NotNull
    public static String getArrayString(@NotNull Object[] array) {
        // The result depends on the objects in the array.
        StringBuilder buf = new StringBuilder();
        buf.append("<");
        for (int i = 0; i < array.length; ++i) {
            if (i != 0) {
                buf.append(",");
            }
            // Elements are appended through their own string form, with no recursion into nested
            // arrays or lists.
            buf.append(array[i]);
        }
        buf.append(">");
        return buf.toString();
    }

    public static boolean on(@NotNull String id) {
        // With IGNORE_ALL false, the result is true when "debugall" is set or the named property
        // exists with any value.
        return IGNORE_ALL ? false : Debug.all || System.getProperty(id) != null;
    }

    /**
     * Opens a level, writes each list element as a message at the inner level, then closes the
     * level with the footer text or with a silent footer when it is null.
     */
    public static void showList(@NotNull String header, @NotNull List<?> list, @Nullable String footer) {
        header(header);
        for (Object aList : list) {
            message(aList);
        }
        if (footer != null) {
            footer(footer);
        } else {
            footer();
        }
    }

    public static void setFixer(@NotNull DebugFrame.StringFixer fixer) {
        Debug.fixer = fixer;
    }

    /**
     * Returns the GUI frame
     *
     */
    @NotNull
    public static DebugFrame getFrame() {
        // The frame is built once, with whatever fixer is present at that moment; later calls
        // return the same frame.
        if (fixer == null) {
            fixer = new DebugFrame.DefaultStringFixer();
        }
        if (Debug.df == null) {
            Debug.df = new DebugFrame(Debug.fixer, false);
        }
        return df;
    }

    @NotNull
    public static String getNL() {
        // Chooses the newline form for the current string kind, so GUI output gets the HTML
        // variant.
        return Stringified.STR_NEWLINE[Debug.getStrKind()];
    }

    // 3 is the HTML string kind, 0 plain text
    public static int getStrKind() {
        return useGUI ? Stringified.STRKIND_HTML : Stringified.STRKIND_NORMAL;
    }

    @NotNull
    static String color(String color, @NotNull String msg) {
        // Colour markup is only added in GUI mode; console text comes back unchanged.
        if (Debug.getStrKind() == Stringified.STRKIND_HTML) {
            return "<font color=\"" + color + "\">" + msg + "</font>";
        }
        return msg;
    }

    @NotNull
    public static String green(@NotNull String msg) {
        return color("008000", msg);
    }

    @NotNull
    public static String orange(@NotNull String msg) {
        return color("a09020", msg);
    }

    @NotNull
    public static String bold(@NotNull String msg) {
        if (Debug.getStrKind() == Stringified.STRKIND_HTML) {
            return "<b>" + msg + "</b>";
        }
        return msg;
    }

}
