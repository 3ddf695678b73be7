/*
 * Checks that text printed to System.out after register shows up in the text area. The original
 * stream is put back in finally, so later tests still print to it.
 */
package util.io;

import static org.junit.Assert.assertEquals;

import java.io.PrintStream;

import javax.swing.JTextArea;

import org.junit.Test;

public class StdOutRedirectorTest {

    @Test
    public void standardOutputGoesIntoTheTextComponent() {
        JTextArea area = new JTextArea();
        PrintStream out = System.out;
        try {
            new StdOutRedirector(area, out).register();
            System.out.print("to the area");
            System.out.flush();
        } finally {
            System.setOut(out);
        }
        assertEquals("to the area", area.getText());
    }
}
