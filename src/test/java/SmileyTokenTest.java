/*
 * Checks that SmileyToken.isMarkup looks at the first character for #, + or !, and throws on empty
 * text.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SmileyTokenTest {
    @Test
    public void markupStartsWithHashPlusOrBang() {
        assertTrue(SmileyToken.isMarkup("#a") && SmileyToken.isMarkup("+") && SmileyToken.isMarkup("!x"));
        assertFalse(SmileyToken.isMarkup("a#") || SmileyToken.isMarkup(" #"));
    }

    @Test(expected = StringIndexOutOfBoundsException.class)
    public void emptyTextThrows() {
        SmileyToken.isMarkup("");
    }
}
