/*
 * Tests Channel's user list and mode handling, along with the prefix letters and symbols held by
 * ModePrefixes. The channel helper adds the starting users before attaching an observer. As a
 * result, told records only the notifications caused by calls in the test body, each as the
 * observer argument in order.
 */
package app.irc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.text.ParseException;
import java.util.Vector;
import org.junit.Test;

/** Channel and ModePrefixes, whose lists are static: a letter learnt here stays. */
public class ChannelTest {
    private final Vector told = new Vector();

    private Channel channel(String... nicks) {
        Channel channel = new Channel("#c");
        for (String nick : nicks) {
            channel.addUser(nick);
        }
        // The observer is attached after addUser, so the starting users add nothing to told.
        channel.addObserver((o, arg) -> told.addElement(arg));
        return channel;
    }

    @Test
    public void learnsNewPrefixInItsPlace() throws Exception {
        // Letters in the parentheses pair with symbols by position: q~ y! a& o@ h% v+ z^. The
        // assertions expect y's value to outrank both 0x10 and 0x02, the value "@bob" gets. They
        // also expect "o" to win over 0x08.
        ModePrefixes.parsePrefixes("(qyaohvz)~!&@%+^");
        int y = ModePrefixes.valueForLetter('y');
        assertEquals("y", ModePrefixes.letterForFlags(y | 0x10));
        assertEquals("!", ModePrefixes.symbolForFlags(y | 0x02));
        assertEquals("^", ModePrefixes.symbolForFlags(ModePrefixes.valueForLetter('z')));
        assertEquals("o", ModePrefixes.letterForFlags(0x02 | 0x08));
        assertEquals("zed", ModePrefixes.stripPrefix("!zed"));
        // Rejected, in turn: fewer symbols than letters, no parentheses, no closing parenthesis.
        for (String bad : new String[]{"(ov)@", "ov@+", "(ov@+"}) {
            try {
                ModePrefixes.parsePrefixes(bad);
                fail(bad);
            } catch (ParseException expected) {
            }
        }
    }

    @Test
    public void appliesModesWithTheirArguments() {
        Channel channel = channel("bob", "+amy");
        // Arguments are consumed left to right by the modes that take one: o takes bob, l takes 10
        // and v takes amy. Only the two user changes notify.
        channel.applyModes("+ol-v", new String[]{"bob", "10", "amy"});
        assertEquals(0x02 | 0x01, channel.getUser("bob").getFlags());
        assertEquals(0, channel.getUser("amy").getFlags() & 0x08);
        assertEquals(10, channel.getUserLimit());
        assertEquals("[update bob, update amy]", told.toString());

        channel.applyModes("+bkeIt", new String[]{"*!*@x", "secret", "*!*@y", "*!*@z"});
        assertEquals("secret", channel.getKey());
        assertFalse(channel.isTopicUnlocked());
        // -k still consumes an argument and -l consumes none. The key becomes empty and the limit
        // drops back to -1.
        channel.applyModes("-k+o-l", new String[]{"secret", "amy"});
        assertEquals("", channel.getKey());
        assertEquals(0x02, channel.getUser("amy").getFlags() & 0x02);
        assertEquals(-1, channel.getUserLimit());
    }

    @Test
    public void addsRemovesAndRenamesUsers() {
        Channel channel = channel();
        channel.addUser("@bob");
        assertEquals(0x02, channel.getUser("bob").getFlags());
        // Removing or renaming an unknown nick sends nothing, as the final told list shows.
        channel.removeUser("nobody");
        channel.renameUser("nobody", "x");
        channel.renameUser("bob", "rob");
        assertNull(channel.getUser("bob"));
        assertEquals("rob", channel.getUser("rob").getText());
        // bob is gone after the rename, and told records no update for it.
        channel.updateUser("bob");
        channel.removeUser("rob");
        channel.clearUsers();
        assertEquals("[add bob, rename bob rob, remove rob, refresh]", told.toString());
    }

    @Test
    public void tellsChannelNames() {
        // A leading #, &, + or ! marks a channel name; a plain nick, the empty string and null do
        // not.
        assertTrue(Channel.isChannelName("#a") && Channel.isChannelName("&a") && Channel.isChannelName("+a")
            && Channel.isChannelName("!a"));
        assertFalse(Channel.isChannelName("bob") || Channel.isChannelName("") || Channel.isChannelName(null));
    }
}
