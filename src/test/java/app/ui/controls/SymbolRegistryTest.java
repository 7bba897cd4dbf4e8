/*
 * Checks SymbolRegistry, a static table keyed by nick that stores text with user and host from a
 * WHO reply. From the code text it decodes a number, a gender and a display name according to the
 * mode in force when an entry is registered. The mode is static and reset to 0 after each test,
 * while registered entries stay for later tests.
 */
package app.ui.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class SymbolRegistryTest {
    @After
    public void defaultMode() {
        // Reset so every test starts in mode 0, whatever the previous one set.
        SymbolRegistry.setMode(0);
    }

    /** Registers what buildCode writes, behind the two characters of a WHO reply's hop count. */
    private static void register(String key, String number, int gender, String suffix) {
        // The host ends in ".fr", which the suffix mapping test relies on.
        SymbolRegistry.registerEntry(key, "0 " + SymbolRegistry.buildCode(number, gender, suffix), "user", "host.fr");
    }

    @Test
    public void eachModeReadsWhatItWrites() {
        register("spaced", "23", SymbolRegistry.GENDER_MALE, "Paris");
        register("single", "5", SymbolRegistry.GENDER_FEMALE, "Doe");
        SymbolRegistry.setMode(2);
        // Mode 2 writes and reads its own code form; GENDER_UNKNOWN reads back as '?'.
        register("numeric", "7", SymbolRegistry.GENDER_UNKNOWN, "Oslo");
        SymbolRegistry.setMode(1);
        // In mode 1 the built code goes in the third argument, and the "0 x" text is not what gets
        // decoded. "012" gives index 12, gender 2 reads 'F' and gender 0 reads '?'.
        SymbolRegistry.registerEntry("prefixed", "0 x", SymbolRegistry.buildCode("012", 2, "Rome"), "host");
        SymbolRegistry.registerEntry("unknown", "0 x", SymbolRegistry.buildCode("040", 0, "Nice"), "host");

        // All reads happen in mode 1, yet entries from modes 0 and 2 still read correctly, so
        // decoding happens at registration.
        assertEquals(23, SymbolRegistry.getIndex("spaced"));
        assertEquals('M', SymbolRegistry.getGenderLetter("spaced"));
        assertEquals("Paris", SymbolRegistry.getDisplayName("spaced"));
        assertEquals(SymbolRegistry.MALE_COLOR, SymbolRegistry.getColorFor("spaced"));
        assertEquals(5, SymbolRegistry.getIndex("single"));
        assertEquals(SymbolRegistry.FEMALE_COLOR, SymbolRegistry.getColorFor("single"));
        assertEquals("Doe", SymbolRegistry.getDisplayName("single"));
        assertEquals(7, SymbolRegistry.getIndex("numeric"));
        assertEquals('?', SymbolRegistry.getGenderLetter("numeric"));
        assertEquals("Oslo", SymbolRegistry.getDisplayName("numeric"));
        assertEquals(12, SymbolRegistry.getIndex("prefixed"));
        assertEquals('F', SymbolRegistry.getGenderLetter("prefixed"));
        assertEquals("Rome", SymbolRegistry.getDisplayName("prefixed"));
        assertEquals('?', SymbolRegistry.getGenderLetter("unknown"));
        assertEquals("Nice", SymbolRegistry.getDisplayName("unknown"));
    }

    @Test
    public void keepsUnparsedCodeAsText() {
        // Text that is no code keeps the words after the hop count as its plain name, with index
        // -1 and the neutral colour. An unknown nick gives null.
        SymbolRegistry.registerEntry("plain", "0 just a name", "user", "host");
        assertEquals("just a name", SymbolRegistry.getPlainName("plain"));
        assertEquals(-1, SymbolRegistry.getIndex("plain"));
        assertEquals(SymbolRegistry.NEUTRAL_COLOR, SymbolRegistry.getColorFor("plain"));
        assertNull(SymbolRegistry.getPlainName("nobody"));
    }

    @Test
    public void mapsSuffixesRenamesAndRemoves() {
        register("old", "30", SymbolRegistry.GENDER_MALE, "Lyon");
        // ".fr" matches the end of the host registered for "old"; an unknown nick gets an empty
        // suffix.
        SymbolRegistry.addSuffixMapping(".fr", "France");
        assertEquals("France", SymbolRegistry.getSuffixFor("old"));
        assertEquals("", SymbolRegistry.getSuffixFor("nobody"));
        // The rename moves the entry, so a second rename from "old" fails.
        assertTrue(SymbolRegistry.renameEntry("old", "new"));
        assertFalse(SymbolRegistry.renameEntry("old", "other"));
        assertFalse(SymbolRegistry.isRegistered("old"));
        assertEquals("Lyon", SymbolRegistry.getDisplayName("new"));
        // Removal reports true only while the entry exists.
        assertTrue(SymbolRegistry.removeEntry("new"));
        assertFalse(SymbolRegistry.removeEntry("new"));
    }
}
