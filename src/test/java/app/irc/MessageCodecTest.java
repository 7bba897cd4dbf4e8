/*
 * Checks how MessageCodec turns received bytes into text and outgoing text into bytes. Under
 * "IRC", a valid UTF-8 line decodes as UTF-8 and anything else as Latin-1, while text encodes as
 * Latin-1 unless a character needs UTF-8. "IRC-mixed" makes these choices word by word. Named
 * charsets are used as given, and an unknown name fails at construction.
 */
package app.irc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.CharConversionException;
import java.io.UnsupportedEncodingException;
import org.junit.Test;

public class MessageCodecTest {
    /**
     * Takes ints so that byte values above 0x7f can be written unsigned.
     */
    private static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = (byte) values[i];
        }
        return out;
    }

    @Test
    public void ircDecodesUtf8ElseLatin1() throws Exception {
        MessageCodec codec = new MessageCodec("IRC", "IRC");
        assertEquals("caf\u00e9 \u20ac", codec.decode(bytes('c', 'a', 'f', 0xc3, 0xa9, ' ', 0xe2, 0x82, 0xac), 9));
        // 0xe9 followed by a space is not UTF-8, so the line falls back to Latin-1. The length of
        // 6 leaves out 'x', so 0xe2 becomes â.
        assertEquals("caf\u00e9 \u00e2", codec.decode(bytes('c', 'a', 'f', 0xe9, ' ', 0xe2, 'x'), 6));
        assertEquals("", codec.decode(new byte[0], 0));
        // A four-byte sequence decodes to a surrogate pair.
        assertEquals("\ud83d\ude00", codec.decode(bytes(0xf0, 0x9f, 0x98, 0x80), 4));
        // 0xc0 is no continuation byte, so these lines fall back to Latin-1 byte by byte.
        assertEquals("\u00e0\u00c0\u0080", codec.decode(bytes(0xe0, 0xc0, 0x80), 3));
        assertEquals("\u00f0\u00c0\u0080\u0080", codec.decode(bytes(0xf0, 0xc0, 0x80, 0x80), 4));
    }

    @Test
    public void ircMixedDecidesPerWord() throws Exception {
        MessageCodec codec = new MessageCodec("IRC-mixed", "IRC-mixed");
        // The comma also ends a word: é decodes as Latin-1 while € decodes as UTF-8.
        assertEquals("\u00e9,\u20ac b", codec.decode(bytes(0xe9, ',', 0xe2, 0x82, 0xac, ' ', 'b'), 7));
        // Encoding is chosen per word as well: é takes one Latin-1 byte and € its three UTF-8
        // bytes.
        assertArrayEquals(bytes(0xe9, ' ', 0xe2, 0x82, 0xac), codec.encode("\u00e9 \u20ac"));
    }

    @Test
    public void ircEncodesLatin1TextAsIsoElseUtf8() throws Exception {
        MessageCodec codec = new MessageCodec("IRC", "IRC");
        assertArrayEquals(bytes(0xe9), codec.encode("\u00e9"));
        assertArrayEquals(bytes(0xc3, 0xa9, 0xe2, 0x82, 0xac), codec.encode("\u00e9\u20ac"));
        // U+0080 is expected as UTF-8 even though it lies in the Latin-1 range.
        assertArrayEquals(bytes(0xc2, 0x80), codec.encode("\u0080"));
    }

    @Test
    public void namedCharsetsAndPlatformDefault() throws Exception {
        MessageCodec codec = new MessageCodec("UTF-16BE", "UTF-16BE");
        assertArrayEquals(bytes(0, 'A'), codec.encode("A"));
        // The length counts bytes, so only the first UTF-16 unit is decoded.
        assertEquals("A", codec.decode(bytes(0, 'A', 0, 'B'), 2));
        assertArrayEquals("x".getBytes(), new MessageCodec("UTF-8", "").encode("x"));
    }

    @Test(expected = UnsupportedEncodingException.class)
    public void refusesUnsupportedCharset() throws Exception {
        new MessageCodec("IRC", "NO-SUCH");
    }

    @Test(expected = CharConversionException.class)
    public void decodeUtf8RejectsBadSequence() throws Exception {
        // Called directly, the UTF-8 decoder throws on the bad continuation 0x28 instead of
        // falling back.
        new MessageCodec("IRC", "IRC").decodeUtf8(bytes('a', 0xc3, 0x28), 0, 3);
    }
}
