/*
 * Holds one channel member: the nick text and an int bitmask of mode flags. Both are split by
 * ModePrefixes out of the prefixed nick passed to the constructor. Each flag is a separate bit
 * tested by the is-methods, and the colour constants are the rank colours NickList gives each
 * nick.
 */
package app.irc;

import java.awt.Color;

public class NickItem {
    /**
     * The flags are distinct powers of two, so one int can carry several ranks at once; FLAG_AWAY
     * sits far above the rank bits.
     */
    public static final int FLAG_VOICE = 1;
    public static final int FLAG_HALFOP = 2;
    public static final int FLAG_OP = 4;
    public static final int FLAG_ADMIN = 8;
    public static final int FLAG_OWNER = 16;
    public static final int FLAG_HIGHEST = 32;
    public static final int FLAG_AWAY = 4096;

    public static final Color DARK_RED = new Color(0xAA, 0x00, 0x00);
    public static final Color GREEN = new Color(0x00, 0x7F, 0x00);
    public static final Color BLACK = Color.black;
    public static final Color LIGHT_RED = new Color(0xFF, 0x55, 0x55);
    public static final Color LIGHT_BLUE = new Color(0x55, 0x55, 0xFF);

    private String text;
    private int flags;

    public boolean isOwner() {
        return (flags & FLAG_OWNER) != 0;
    }

    /**
     * The first character decides the flags and the rest becomes the text. An empty string makes
     * charAt(0) throw StringIndexOutOfBoundsException.
     */
    public NickItem(String nickWithPrefix) {
        flags = ModePrefixes.valueForSymbol(nickWithPrefix.charAt(0));
        text = ModePrefixes.stripPrefix(nickWithPrefix);
    }

    public String getText() {
        return text;
    }

    public void setText(String nick) {
        text = nick;
    }

    public boolean isHighest() {
        return (flags & FLAG_HIGHEST) != 0;
    }

    public boolean isAdmin() {
        return (flags & FLAG_ADMIN) != 0;
    }

    public boolean isHalfOp() {
        return (flags & FLAG_HALFOP) != 0;
    }

    public boolean isOp() {
        return (flags & FLAG_OP) != 0;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }
}
