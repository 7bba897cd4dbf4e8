/*
 * Checks IrcMessage in both directions. Parsing splits a received line into prefix, upper-cased
 * command and parameter array, and rejects lines without the needed parts. Formatting builds
 * CRLF-terminated lines and splits any that exceed 512 characters.
 */
package app.irc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.text.ParseException;
import org.junit.Test;

public class IrcMessageTest {
    @Test
    public void parsesPrefixCommandAndParameters() throws Exception {
        // The double space before #c collapses, and after " :" the rest, spaces and colons
        // included, is one parameter.
        IrcMessage msg = new IrcMessage(":nick!user@host privmsg  #c :hi  there :)");
        assertEquals("nick!user@host", msg.getPrefix());
        assertEquals("PRIVMSG", msg.getCommand());
        assertArrayEquals(new String[]{"#c", "hi  there :)"}, msg.getParams());
        assertFalse(msg.isPrefixServer());
        IrcMessage numeric = new IrcMessage(":irc.server 005 me A=1 B");
        assertTrue(numeric.isPrefixServer());
        assertArrayEquals(new String[]{"me", "A=1", "B"}, numeric.getParams());
        // A line without a prefix gives an empty string, not null.
        assertEquals("", new IrcMessage("PING :irc.server").getPrefix());
    }

    @Test
    public void refusesMalformedLines() {
        // ":irc.server" has a prefix but no command, and a lone "QUIT" is expected to fail as
        // well.
        for (String line : new String[]{"", "   ", ":", ":irc.server", "QUIT"}) {
            try {
                new IrcMessage(line);
                fail(line);
            } catch (ParseException expected) {
            }
        }
    }

    @Test
    public void formatsWithTheLastParameterMarked() {
        // A parameter that is only a space is dropped. The last parameter always gets a colon,
        // even with no space in it, as JOIN :#c shows.
        assertEquals("PRIVMSG #c :hi there\r\n", new IrcMessage("PRIVMSG", new String[]{"#c", " ", "hi there"}).toString());
        assertEquals(":me NICK :you\r\n", new IrcMessage("me", "NICK", new String[]{"you"}).toString());
        assertArrayEquals(new String[]{"JOIN :#c\r\n"}, new IrcMessage("JOIN", new String[]{"#c"}).toLines());
    }

    @Test
    public void splitsLinesLongerThan510Characters() {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < 600; i++) {
            text.append((char) ('a' + i % 26));
        }
        // "PRIVMSG #c :" is 12 characters, so the first line carries 498 of the 600 letters plus
        // CRLF, 512 in all. The second line repeats the head with the remaining 102.
        String[] lines = new IrcMessage("PRIVMSG", new String[]{"#c", text.toString()}).toLines();
        assertEquals(2, lines.length);
        assertEquals(512, lines[0].length());
        assertTrue(lines[0].startsWith("PRIVMSG #c :abc"));
        assertTrue(lines[1].startsWith("PRIVMSG #c :"));
        // Joining the first line without its CRLF and the second without its head rebuilds the
        // whole message.
        assertEquals("PRIVMSG #c :" + text + "\r\n", lines[0].substring(0, 510) + lines[1].substring(12));
    }
}
