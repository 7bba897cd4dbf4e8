package app.irc;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FormattedNickTest {
    @Test
    public void stripsControlCodesAndColourNumbers() {
        assertEquals("hi", FormattedNick.stripControlChars("\u000304,12hi"));
        assertEquals("3", FormattedNick.stripControlChars("\u0003123"));
        assertEquals("x", FormattedNick.stripControlChars("\u00034,x"));
        assertEquals("bold 5", FormattedNick.stripControlChars("\u0002bold\u000f \u0016\u001f\u0014\u00075"));
    }

    @Test
    public void escapesBothWays() {
        String codes = "\u0002\u0003\u0007\u0014\u0016\u000f\u001f";
        assertEquals(codes, FormattedNick.decodeEscapes("%B%C%A%I%R%O%U"));
        assertEquals("%B%C%A%I%R%O%U", FormattedNick.encodeString(codes));
        assertEquals("50% %x%", FormattedNick.decodeEscapes("50%% %x%"));
        assertEquals("50%", FormattedNick.encodeString("50%"));
    }
}
