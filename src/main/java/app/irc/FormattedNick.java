/*
 * Converts IRC text formatting between three forms: raw control characters, readable
 * percent-letter escapes, and plain text. decodeEscapes turns escapes such as %B into control
 * characters. encodeString and encodeChar turn control characters back into escapes.
 * stripControlChars removes formatting, including the digits and comma that follow a colour code.
 * The class extends IrcMessage, and getParams hands out stripped copies of the inherited params,
 * so callers see parameters without formatting.
 */
package app.irc;

import java.text.ParseException;

public class FormattedNick extends IrcMessage {
    /**
     * Each of these seven characters has exactly one escape letter, and decodeEscapes and
     * encodeChar must keep the same pairing so that one reverses the other.
     */
    public static final char BOLD_CODE = (char) 0x02;
    public static final char COLOR_CODE = (char) 0x03;
    public static final char BELL_CODE = (char) 0x07;
    public static final char RESET_CODE = (char) 0x0F;
    public static final char ITALIC_CODE = (char) 0x14;
    public static final char REVERSE_CODE = (char) 0x16;
    public static final char UNDERLINE_CODE = (char) 0x1F;

    public static String stripControlChars(String src) {
        int len = src.length();
        // The output can never be longer than the input, so a buffer of the input's length always
        // suffices.
        char[] stripped = new char[len];
        final int STATE_TEXT = 0;
        final int STATE_COLORCODE = 1;
        int currState = STATE_TEXT;
        int digitCount = 0;
        int charCount = 0;

        for(int i = 0; i < len; i++) {
            char curr = src.charAt(i);
            if(currState == STATE_COLORCODE && Character.isDigit(curr) && digitCount < 2) {
                digitCount++;
            } else if(currState == STATE_COLORCODE && curr == ',' && digitCount < 3) {
                digitCount++;
                if(curr == ',') {
                    digitCount = 0;
                }
            } else {
                // The character that ends a colour code is not consumed. It falls through to the
                // switch, so a following control character or another 0x03 is still handled.
                if(currState == STATE_COLORCODE) {
                    currState = STATE_TEXT;
                }
                switch(curr) {
                    case COLOR_CODE:
                        currState = STATE_COLORCODE;
                        digitCount = 0;
                        break;
                    case BOLD_CODE:
                    case ITALIC_CODE:
                    case UNDERLINE_CODE:
                    case REVERSE_CODE:
                    case RESET_CODE:
                    case BELL_CODE:
                        break;
                    default:
                        stripped[charCount] = curr;
                        charCount++;
                }
            }
        }
        return String.valueOf(stripped, 0, charCount);
    }

    /**
     * Parsing of the raw line is left entirely to IrcMessage.
     */
    public FormattedNick(String line) throws ParseException {
        super(line);
    }

    public FormattedNick(String command, String[] params) {
        this("", command, params);
    }

    public FormattedNick(String prefix, String command, String[] params) {
        super(prefix, command, params);
    }

    /**
     * A '%' that is the last character is copied as is. "%%" yields one '%', and an unknown pair
     * such as "%x" or a lowercase "%b" is kept as both characters. For example, "%Bhi%" decodes to
     * 0x02 followed by "hi%".
     */
    public static String decodeEscapes(String text) {
        if(text == null) {
            return null;
        }

        StringBuffer s = new StringBuffer();
        char[] chars = text.toCharArray();
        for(int i = -1; ++i < chars.length; ) {
            if('%' == chars[i] && i != chars.length - 1) {
                char ch = chars[++i];
                switch(ch) {
                    case 'B':
                        ch = BOLD_CODE;
                        break;
                    case 'C':
                        ch = COLOR_CODE;
                        break;
                    case 'A':
                        ch = BELL_CODE;
                        break;
                    case 'I':
                        ch = ITALIC_CODE;
                        break;
                    case 'R':
                        ch = REVERSE_CODE;
                        break;
                    case 'O':
                        ch = RESET_CODE;
                        break;
                    case 'U':
                        ch = UNDERLINE_CODE;
                        break;
                    case '%':
                        break;
                    default:
                        s.append('%');
                        break;
                }
                s.append(ch);
            } else {
                s.append(chars[i]);
            }
        }
        return s.toString();
    }

    /**
     * Passes a literal '%' through unchanged, because encodeChar has no case for it.
     */
    public static String encodeString(String text) {
        StringBuffer buffer = new StringBuffer();
        char[] chars = text.toCharArray();
        for(int i = 0; i < chars.length; i++) {
            buffer.append(encodeChar(chars[i]));
        }
        return buffer.toString();
    }

    public static String encodeChar(char ch) {
        char letter;
        switch(ch) {
            case FormattedNick.BOLD_CODE:
                letter = 'B';
                break;
            case FormattedNick.COLOR_CODE:
                letter = 'C';
                break;
            case FormattedNick.BELL_CODE:
                letter = 'A';
                break;
            case FormattedNick.ITALIC_CODE:
                letter = 'I';
                break;
            case FormattedNick.REVERSE_CODE:
                letter = 'R';
                break;
            case FormattedNick.RESET_CODE:
                letter = 'O';
                break;
            case FormattedNick.UNDERLINE_CODE:
                letter = 'U';
                break;
            default:
                return String.valueOf(ch);
        }
        return new StringBuffer().append("%").append(letter).toString();
    }

    /**
     * Returns a new array of stripped strings and leaves the stored params untouched, so the raw
     * formatting stays available inside the message.
     */
    public String[] getParams() {
        String[] strippedParams = new String[params.length];
        for(int i = 0; i < params.length; i++) {
            strippedParams[i] = stripControlChars(params[i]);
        }
        return strippedParams;
    }

    /**
     * Rewrites the params array in place with decoded escapes, unlike getParams, which works on a
     * copy.
     */
    private void decodeAll() {
        for(int i = 0; i < params.length; i++) {
            params[i] = decodeEscapes(params[i]);
        }
    }

}
