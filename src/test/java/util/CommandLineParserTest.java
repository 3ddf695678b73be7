/*
 * Checks that an option added with no name gets the argument left over after a named boolean flag
 * has been parsed.
 */
package util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CommandLineParserTest {

    @Test
    public void anonymousOptionTakesTheLastArgument() {
        CommandLineParser parser = new CommandLineParser();
        parser.addbool("-v", null);
        parser.addstr(null, "file", null);
        parser.parse(new String[]{"-v", "a.txt"});
        assertEquals("a.txt", parser.getstr("file"));
    }
}
