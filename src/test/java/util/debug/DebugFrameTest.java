/*
 * Sends messages through Debug's static calls and then reads the frame's tree. The messages are
 * one before any header, a header with a child message and a suffix, and one after the footer.
 */
package util.debug;

import static org.junit.Assert.assertEquals;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;

import org.junit.Test;

public class DebugFrameTest {

    static {
        // Read once, when Debug is loaded.
        System.setProperty("debuggui", "");
    }

    @Test
    public void headerOpensBranchAndFooterClosesIt() throws Exception {
        // With no header open, this text becomes its own top-level message.
        Debug.messageOrSuffix("before any header");
        int level = Debug.header("outer");
        Debug.message("inside");
        // This text is added to the open header "outer" as a suffix, making "outer (done)", and
        // does not become a new node.
        Debug.messageOrSuffix(" (done)");
        Debug.footer(level);
        Debug.message("after");
        // The frame applies changes through invokeLater when it is called off the event thread, so
        // this empty task waits until every queued change has run.
        SwingUtilities.invokeAndWait(() -> { });

        JTree tree = (JTree) ((JScrollPane) Debug.getFrame().getContentPane().getComponent(0)).getViewport().getView();
        TreeNode root = (TreeNode) tree.getModel().getRoot();
        assertEquals(3, root.getChildCount());
        assertEquals("<html>before any header</html>", root.getChildAt(0).toString());
        assertEquals("<html>outer (done)</html>", root.getChildAt(1).toString());
        assertEquals(1, root.getChildAt(1).getChildCount());
        assertEquals("<html>inside</html>", root.getChildAt(1).getChildAt(0).toString());
        assertEquals("<html>after</html>", root.getChildAt(2).toString());
        Debug.getFrame().dispose();
    }
}
