/*
 * Keeps a process-wide table from symbol keys to parsed code details, plus a table from
 * description suffixes to tags. registerEntry strips two leading characters from a code and parses
 * it in the format picked by the static mode. A successful parse stores an ItemInfo holding
 * number, gender and remainder, and a failed one stores a StringTriple, so each getter tests the
 * stored type and falls back to null, -1 or an unknown gender. buildCode writes codes in the same
 * three formats. Entries keep whatever was parsed under the mode set when they were registered,
 * because setMode does not reparse them.
 */
package app.ui.controls;

import java.awt.Color;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class SymbolRegistry
{
  private static Hashtable entries;
  private static Hashtable suffixMappings;
  public static final int COLOR_NEUTRAL = 0;
  public static final int COLOR_MALE = 1;
  public static final int COLOR_FEMALE = 2;
  /**
   * Colors returned by colorForGender: a dark grey, a blue (0x0000AA) and a purple.
   */
  public static final Color NEUTRAL_COLOR = new Color(0x555555);
  public static final Color MALE_COLOR = new Color(0xaa);
  public static final Color FEMALE_COLOR = new Color(0xaa00aa);
  public static final int GENDER_UNKNOWN = 0;
  public static final int GENDER_MALE = 1;
  public static final int GENDER_FEMALE = 2;
  /**
   * Format selector: 1 is the PG-prefixed form, 2 the digits-letter-002 form, and any other value
   * the space-separated form.
   */
  public static int mode;
  
  /**
   * ItemInfo entries answer with their display name and unparsed entries with the name held in the
   * StringTriple; a missing key gives null.
   */
  public static String getDisplayName(final String key) {
    if (key == null) {
      return null;
    }
    final Object value = SymbolRegistry.entries.get(key);
    if (value instanceof ItemInfo) {
      return ((ItemInfo)value).displayName;
    }
    if (value instanceof StringTriple) {
      return ((StringTriple)value).name;
    }
    return null;
  }
  
  /**
   * An unknown gender, a StringTriple entry and an unregistered key all give '?'.
   */
  public static char getGenderLetter(final String key) {
    switch (getGenderCode(key)) {
      case GENDER_MALE: {
        return 'M';
      }
      case GENDER_FEMALE: {
        return 'F';
      }
      default: {
        return '?';
      }
    }
  }
  
  /**
   * Only entries whose code failed to parse have a plain name; ItemInfo entries give null.
   */
  public static String getPlainName(final String key) {
    if (key == null) {
      return null;
    }
    final Object value = SymbolRegistry.entries.get(key);
    if (value instanceof StringTriple) {
      return ((StringTriple)value).name;
    }
    return null;
  }
  
  /**
   * The stored object moves unchanged to newKey, replacing any entry already there; false means
   * oldKey had no entry.
   */
  public static boolean renameEntry(final String oldKey, final String newKey) {
    final Object info = SymbolRegistry.entries.get(oldKey);
    if (info != null) {
      SymbolRegistry.entries.remove(oldKey);
      SymbolRegistry.entries.put(newKey, info);
      return true;
    }
    return false;
  }
  
  public static void addSuffixMapping(final String suffix, final String tag) {
    SymbolRegistry.suffixMappings.put(suffix, tag);
  }
  
  /**
   * Mode 1 with code 012, male and suffix -X gives PG012H-X; mode 2 with 12, female and X gives
   * 12F002X; mode 0 with 12, male and A gives 12 M A. A gender code outside 0 to 2 adds no letter.
   * Each form is the one its mode's parser reads back.
   */
  public static String buildCode(final String code, final int genderCode, final String suffix) {
    String output = "?";
    switch (SymbolRegistry.mode) {
      case 1: {
        output = "PG" + code;
        if (genderCode == GENDER_MALE) {
          output += "H";
        }
        if (genderCode == GENDER_FEMALE) {
          output += "F";
        }
        if (genderCode == GENDER_UNKNOWN) {
          output += "?";
        }
        output = output + suffix;
        break;
      }
      case 2: {
        output = code;
        if (genderCode == GENDER_MALE) {
          output += "M";
        }
        if (genderCode == GENDER_FEMALE) {
          output += "F";
        }
        if (genderCode == GENDER_UNKNOWN) {
          output += "U";
        }
        output = output + "002" + suffix;
        break;
      }
      default: {
        output = code + " ";
        if (genderCode == GENDER_MALE) {
          output += "M";
        }
        if (genderCode == GENDER_FEMALE) {
          output += "F";
        }
        if (genderCode == GENDER_UNKNOWN) {
          output += "?";
        }
        output = output + " " + suffix;
        break;
      }
    }
    return output;
  }
  
  /**
   * Codes longer than two characters lose their first two, so AB12 M X is parsed as 12 M X; a null
   * code throws before anything is stored.
   */
  public static void registerEntry(final String key, final String code, final String name, final String description) {
    if (key == null || key.equals("")) {
      return;
    }
    String code2 = code;
    if (code2.length() > 2) {
      code2 = code2.substring(2);
    }
    final Vector info = parseCode(name, code2);
    if (info == null) {
      SymbolRegistry.entries.put(key, new StringTriple(code2, name, description));
    }
    else {
      // The casts unbox the Integer elements built by the parsers.
      final int index = (int)info.firstElement();
      final int gender = (int)info.elementAt(1);
      final String rest = (String)info.lastElement();
      SymbolRegistry.entries.put(key, new ItemInfo(index, gender, rest, name, description));
    }
  }
  
  public static Color getColorFor(final String key) {
    return colorForGender(getGenderCode(key));
  }
  
  public static String getCanonicalName(final String key) {
    if (key == null) {
      return null;
    }
    final Object value = SymbolRegistry.entries.get(key);
    if (value instanceof StringTriple) {
      return ((StringTriple)value).value;
    }
    if (value instanceof ItemInfo) {
      return ((ItemInfo)value).name;
    }
    return null;
  }
  
  /**
   * The Vector is a copy of the keys at call time, and later registry changes do not alter it.
   */
  public static Vector getAllKeys() {
    final Vector names = new Vector();
    final Enumeration en = SymbolRegistry.entries.keys();
    while (en.hasMoreElements()) {
      names.addElement(en.nextElement());
    }
    return names;
  }
  
  /**
   * -1 marks a key with no ItemInfo, whether it is unregistered or stored unparsed.
   */
  public static int getIndex(final String key) {
    if (SymbolRegistry.entries != null) {
      final Object value = SymbolRegistry.entries.get(key);
      if (value instanceof ItemInfo) {
        return ((ItemInfo)value).index;
      }
    }
    return -1;
  }
  
  public static Color colorForGender(final int genderCode) {
    switch (genderCode) {
      case GENDER_FEMALE: {
        return SymbolRegistry.FEMALE_COLOR;
      }
      case GENDER_MALE: {
        return SymbolRegistry.MALE_COLOR;
      }
      default: {
        return SymbolRegistry.NEUTRAL_COLOR;
      }
    }
  }
  
  // Returns [number, gender code, remainder], or null if the input doesn't fit the current mode's format.
  public static Vector parseCode(final String name, final String code) {
    // Mode 1 parses the name argument rather than the code, so the PG form has to appear in the
    // name.
    switch (SymbolRegistry.mode) {
      default: {
        return parseCodeSpaced(code);
      }
      case 1: {
        return parseCodePrefixed(name);
      }
      case 2: {
        return parseCodeNumeric(code);
      }
    }
  }
  
  /**
   * True only when getDisplayName finds a non-null name for the key.
   */
  public static boolean isRegistered(final String key) {
    return getDisplayName(key) != null;
  }
  
  public static void setMode(final int mode) {
    SymbolRegistry.mode = mode;
  }
  
  /**
   * Suffix mappings are not affected and survive a clear.
   */
  public static void clear() {
    SymbolRegistry.entries.clear();
  }
  
  public static String getFullName(final String key) {
    if (key == null) {
      return null;
    }
    final Object value = SymbolRegistry.entries.get(key);
    if (value instanceof StringTriple) {
      return ((StringTriple)value).description;
    }
    if (value instanceof ItemInfo) {
      return ((ItemInfo)value).description;
    }
    return null;
  }
  
  /**
   * Reads one or two leading digits (none leaves the number at 0), then a gender letter F, M or U,
   * and any other letter gives null. The four characters from the letter on are skipped, so
   * 12F002X yields [12, female, X]; input too short for this throws and is mapped to null.
   */
  private static Vector parseCodeNumeric(final String code) {
    try {
      int i = 0;
      int number = 0;
      char gender = '?';
      char ch1 = code.charAt(i);
      char ch2 = code.charAt(i + 1);
      if (Character.isDigit(ch1) && Character.isDigit(ch2)) {
        number = Integer.parseInt(String.valueOf(ch1) + String.valueOf(ch2));
        i += 2;
      }
      else if (Character.isDigit(ch1)) {
        number = Integer.parseInt(String.valueOf(ch1));
        ++i;
      }
      gender = code.charAt(i);
      int sex = 0;
      switch (Character.toUpperCase(gender)) {
        case 'F': {
          sex = GENDER_FEMALE;
          break;
        }
        case 'M': {
          sex = GENDER_MALE;
          break;
        }
        case 'U': {
          sex = GENDER_UNKNOWN;
          break;
        }
        default: {
          return null;
        }
      }
      String rest = "";
      i += 4;
      rest = code.substring(i);
      final Vector out = new Vector(3, 0);
      out.addElement(new Integer(number));
      out.addElement(new Integer(sex));
      out.addElement(rest);
      return out;
    }
    catch (StringIndexOutOfBoundsException ne) {
      return null;
    }
    catch (NumberFormatException e) {
      return null;
    }
  }
  
  /**
   * Finds PG case-insensitively, or starts at 0 without it, then reads exactly three digits and
   * one letter: PG012H-X gives [12, male, -X]. H is male, F is female and any other letter is
   * unknown; fewer than three digits, or no letter after them, gives null.
   */
  private static Vector parseCodePrefixed(final String code) {
    int i = 0;
    char ch = 0;
    try {
      i = code.toUpperCase().indexOf("PG");
      if (i >= 0) {
        i += 2;
      }
      else {
        i = 0;
      }
      String digits = code.substring(i, i + 3);
      final int number = Integer.parseInt(digits);
      ch = '?';
      i += 3;
      ch = code.charAt(i);
      int sex = 0;
      switch (Character.toUpperCase(ch)) {
        case 'H': {
          sex = GENDER_MALE;
          break;
        }
        case 'F': {
          sex = GENDER_FEMALE;
          break;
        }
        default: {
          sex = GENDER_UNKNOWN;
          break;
        }
      }
      String rest = "";
      rest = code.substring(++i);
      final Vector out = new Vector(3, 0);
      out.addElement(new Integer(number));
      out.addElement(new Integer(sex));
      out.addElement(rest);
      return out;
    }
    catch (StringIndexOutOfBoundsException ne) {
      return null;
    }
    catch (NumberFormatException e) {
      return null;
    }
  }
  
  /**
   * Scans every mapping; when several suffixes match, the last one enumerated wins, and Hashtable
   * order is unspecified. No match or no description gives an empty string.
   */
  public static String getSuffixFor(final String key) {
    final String desc = getFullName(key);
    String tag = "";
    if (desc != null) {
      final Enumeration en = SymbolRegistry.suffixMappings.keys();
      while (en.hasMoreElements()) {
        final String suffix = (String)en.nextElement();
        if (desc.endsWith(suffix)) {
          tag = (String)SymbolRegistry.suffixMappings.get(suffix);
        }
      }
      return tag;
    }
    return tag;
  }
  
  /**
   * StringTriple entries carry no gender, so they report unknown just like missing keys.
   */
  public static int getGenderCode(final String key) {
    if (key != null) {
      final Object info = SymbolRegistry.entries.get(key);
      if (info instanceof ItemInfo) {
        return ((ItemInfo)info).gender;
      }
    }
    return GENDER_UNKNOWN;
  }
  
  /**
   * Two digits are followed by one skipped character, and a single digit needs a space after it;
   * the letter and the character after it are then skipped. So 12 M A gives [12, male, A] and 5 F
   * X gives [5, female, X]; a missing or other letter counts as unknown, and a non-digit start
   * gives null.
   */
  private static Vector parseCodeSpaced(final String code) {
    try {
      int i = 0;
      char ch1 = code.charAt(i);
      char ch2 = code.charAt(i + 1);
      String digits;
      int number;
      final StringBuffer buffer = new StringBuffer();
      if (Character.isDigit(ch1) && Character.isDigit(ch2)) {
        digits = buffer.append(String.valueOf(ch1)).append(String.valueOf(ch2)).toString();
        number = Integer.parseInt(digits);
        i += 3;
      }
      else {
        if (!Character.isDigit(ch1) || ch2 != ' ') {
          return null;
        }
        digits = String.valueOf(ch1);
        number = Integer.parseInt(digits);
        i += 2;
      }
      char letter = '?';
      if (i < code.length()) {
        letter = code.charAt(i);
      }
      int sex = 0;
      switch (Character.toUpperCase(letter)) {
        case 'M': {
          sex = GENDER_MALE;
          break;
        }
        case 'F': {
          sex = GENDER_FEMALE;
          break;
        }
        default: {
          sex = GENDER_UNKNOWN;
          break;
        }
      }
      i += 2;
      String rest = "";
      if (i < code.length()) {
        rest = code.substring(i);
      }
      final Vector out = new Vector(3, 0);
      out.addElement(new Integer(number));
      out.addElement(new Integer(sex));
      out.addElement(rest);
      return out;
    }
    catch (StringIndexOutOfBoundsException ne) {
      return null;
    }
    catch (NumberFormatException e) {
      return null;
    }
  }
  
  public static boolean removeEntry(final String key) {
    return SymbolRegistry.entries.remove(key) != null;
  }
  
  static {
    SymbolRegistry.entries = new Hashtable();
    SymbolRegistry.suffixMappings = new Hashtable();
    // Mode 0 selects the space-separated format until setMode is called.
    SymbolRegistry.mode = 0;
  }
}
