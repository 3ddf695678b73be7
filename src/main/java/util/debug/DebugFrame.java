package util.debug;

import java.awt.Dimension;
import java.util.ArrayDeque;
import java.util.Deque;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.jetbrains.annotations.NotNull;

import util.text.StringTools;

/**
 * A window showing debug messages as a tree: a header opens a branch that the following messages
 * go into, and a footer closes it. Labels are HTML. Changes are made on the event thread, in the
 * order they were asked for.
 */
public final class DebugFrame extends JFrame {

    private static final long serialVersionUID = 1L;

    /**
     * Turns a message into the text that is shown, replacing what the approver can't handle.
     */
    public interface StringFixer {
        /**
         * @param escapeHTML when true, '&lt;', '&gt;' and '&amp;' are written as HTML entities, so
         *                   they show as themselves and not as markup
         */
        @NotNull
        String fixString(@NotNull StringBuilder buf, boolean escapeHTML, @NotNull StringTools.CharApprover approver);
    }

    /**
     * Writes '?' for every character the approver rejects, but keeps newlines.
     */
    public static final class DefaultStringFixer implements StringFixer {
        @NotNull
        @Override
        public String fixString(@NotNull StringBuilder buf, boolean escapeHTML, @NotNull StringTools.CharApprover approver) {
            StringBuilder out = new StringBuilder(buf.length());
            for (int i = 0; i < buf.length(); i++) {
                char ch = buf.charAt(i);
                if (escapeHTML && ch == '<') {
                    out.append("&lt;");
                } else if (escapeHTML && ch == '>') {
                    out.append("&gt;");
                } else if (escapeHTML && ch == '&') {
                    out.append("&amp;");
                } else {
                    out.append(ch == '\n' || approver.canHandle(ch) ? ch : '?');
                }
            }
            return out.toString();
        }
    }

    /**
     * A message in the tree, with the text that may later be put before and after it.
     */
    private static final class Message {
        private final int level;
        private final String text;
        private String prefix = "";
        private String suffix = "";

        private Message(int level, String text) {
            this.level = level;
            this.text = text;
        }

        @Override
        public String toString() {
            return "<html>" + (prefix + text + suffix).replace("\n", "<br>") + "</html>";
        }
    }

    @NotNull
    private final StringFixer fixer;
    private final DefaultMutableTreeNode root = new DefaultMutableTreeNode("Debug");
    private final DefaultTreeModel model = new DefaultTreeModel(root);
    private final JTree tree = new JTree(model);
    /**
     * The headers whose branches are open, innermost first.
     */
    private final Deque<DefaultMutableTreeNode> openHeaders = new ArrayDeque<>();

    /**
     * @param exitOnClose when true, closing the window ends the program; otherwise it only hides
     */
    public DebugFrame(@NotNull StringFixer fixer, boolean exitOnClose) {
        super("Debug");
        this.fixer = fixer;
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);
        // Lets multi-line labels take the height they need.
        tree.setRowHeight(0);
        getContentPane().add(new JScrollPane(tree));
        setDefaultCloseOperation(exitOnClose ? WindowConstants.EXIT_ON_CLOSE : WindowConstants.HIDE_ON_CLOSE);
        setPreferredSize(new Dimension(800, 600));
        pack();
        setVisible(true);
    }

    /**
     * Adds a message at depth level (the top is 1). A header opens a branch that the messages of
     * the next level go into.
     */
    public void addChildNode(@NotNull Object message, int level, boolean isHeader) {
        StringBuilder buf = new StringBuilder();
        Debug.appendMessageText(message, buf);
        String text = fixer.fixString(buf, false, new StringTools.FontCharApprover(tree.getFont()));
        onEventThread(() -> {
            closeDownTo(level);
            DefaultMutableTreeNode parent = openHeaders.isEmpty() ? root : openHeaders.peek();
            DefaultMutableTreeNode node = new DefaultMutableTreeNode(new Message(level, text));
            model.insertNodeInto(node, parent, parent.getChildCount());
            tree.makeVisible(new TreePath(node.getPath()));
            if (isHeader) {
                openHeaders.push(node);
            }
        });
    }

    /**
     * Closes the open branches whose headers are at level or deeper.
     */
    public void footer(int level) {
        onEventThread(() -> closeDownTo(level));
    }

    public void setHeaderPrefix(@NotNull String prefix, int level) {
        onEventThread(() -> changeHeader(level, prefix, null));
    }

    public void setHeaderSuffix(@NotNull String suffix, int level) {
        onEventThread(() -> changeHeader(level, null, suffix));
    }

    /**
     * True while the window is shown; a person who closed it sees no more messages.
     */
    public boolean showsMessages() {
        return isVisible();
    }

    private void closeDownTo(int level) {
        while (!openHeaders.isEmpty() && ((Message) openHeaders.peek().getUserObject()).level >= level) {
            openHeaders.pop();
        }
    }

    /**
     * Changes the innermost open header above level, the one the messages at level go into. With
     * no header open the text is shown as a message.
     */
    private void changeHeader(int level, String prefix, String suffix) {
        closeDownTo(level);
        if (openHeaders.isEmpty()) {
            model.insertNodeInto(new DefaultMutableTreeNode(new Message(level, prefix != null ? prefix : suffix)), root, root.getChildCount());
            return;
        }
        Message header = (Message) openHeaders.peek().getUserObject();
        if (prefix != null) {
            header.prefix = prefix;
        } else {
            header.suffix = suffix;
        }
        model.nodeChanged(openHeaders.peek());
    }

    private static void onEventThread(@NotNull Runnable change) {
        if (SwingUtilities.isEventDispatchThread()) {
            change.run();
        } else {
            SwingUtilities.invokeLater(change);
        }
    }
}
