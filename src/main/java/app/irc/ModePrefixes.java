package app.irc;

import java.text.ParseException;
import java.util.Vector;

/**
 * This class handles channel-user modes
 */
public class ModePrefixes
{
	private static Vector modeLetters = new Vector();
	private static Vector modeSymbols = new Vector(); // Stored in "privilege" order, most privilege first
	/**
	 * Flag values don't follow list order (q=0x20, a=0x10, o=0x02, h=0x04, v=0x08). The value 0x01
	 * means "not a prefix", so no mode may use it.
	 */
	private static Vector modeValues = new Vector();
	
	static
	{
		modeLetters.addElement("q"); // Channel founder
		modeLetters.addElement("a"); // Protected (channel admin?)
		modeLetters.addElement("o"); // Channel operator
		modeLetters.addElement("h"); // Halfops
		modeLetters.addElement("v"); // Voiced
		
		modeSymbols.addElement("~");
		modeSymbols.addElement("&");
		modeSymbols.addElement("@");
		modeSymbols.addElement("%");
		modeSymbols.addElement("+");
		
		// Flag value for each letter/symbol, in the same order
		modeValues.addElement(new Integer(0x0020));
		modeValues.addElement(new Integer(0x0010));
		modeValues.addElement(new Integer(0x0002));
		modeValues.addElement(new Integer(0x0004));
		modeValues.addElement(new Integer(0x0008));
	}
	
	public static int valueForLetter(char letter)
	{
		int index = modeLetters.indexOf(String.valueOf(letter));
		if (index > -1)
		{
			return ((Integer)modeValues.elementAt(index)).intValue();
		}
		// 0x01 is the "unknown" result that callers compare against.
		return 0x01;
	}
	
	public static int valueForSymbol(char symbol)
	{
		int index = modeSymbols.indexOf(String.valueOf(symbol));
		if (index > -1)
		{
			return ((Integer)modeValues.elementAt(index)).intValue();
		}
		return 0x01;
	}
	
	/**
	 * Returns the first listed mode whose bit is set, so the most privileged wins. Example:
	 * 0x02|0x08 (o and v) gives "o"; no matching bit gives "".
	 */
	public static String letterForFlags(int flags)
	{
		for (int loop = 0; loop < modeValues.size(); loop++)
		{
			if ((((Integer)modeValues.elementAt(loop)).intValue() & flags) != 0)
			{
				return (String)modeLetters.elementAt(loop);
			}
		}
		return "";
	}

	public static String symbolForFlags(int flags)
	{
		for (int loop = 0; loop < modeValues.size(); loop++)
		{
			if ((((Integer)modeValues.elementAt(loop)).intValue() & flags) != 0)
			{
				return (String)modeSymbols.elementAt(loop);
			}
		}
		return "";
	}
	
	public static String prependSymbol(String nick, int flags)
	{
		return symbolForFlags(flags).concat(nick);
	}
	
	/**
	 * The nick must be non-empty; only a single leading symbol is removed.
	 */
	public static String stripPrefix(String nick)
	{
		if (valueForSymbol(nick.charAt(0)) == 0x01)
		{
			return nick;
		}
		else
		{
			return nick.substring(1);
		}
	}
	
	/**
	 * The lists are static, so modes learnt here stay for every later connection.
	 */
	public static void parsePrefixes(String str) throws ParseException
	{
		// Sample value: (quohv)~&@%+
		int index = str.indexOf(')');
		if ((index >= 0) && str.startsWith("("))
		{
			String letterList = str.substring(1, index);
			String symbolList = str.substring(index + 1);
			
			// Check
			if (letterList.length() != symbolList.length())
			{
				// The error offset points just past the ')'.
				throw new ParseException("Prefixes list doesn't match", index + 1);
			}
	
			// Parse - from most privilege (first) to least (last)
			// Letters not yet known are inserted at their position in the server's list
			for (int loop = 0; loop < letterList.length(); loop++)
			{
				String modeLetter = letterList.substring(loop, loop + 1);

				int modeLetterIndex = modeLetters.indexOf(modeLetter);
				if (modeLetterIndex < 0)
				{
					// Inserting at the server's position shifts every later entry, keeping the
					// three lists aligned. Letters already known keep their place and value.
					modeLetters.insertElementAt(modeLetter, loop);
					modeSymbols.insertElementAt(symbolList.substring(loop, loop + 1), loop);
					// Each new mode gets a bit of its own, above every flag in use
					modeValues.insertElementAt(new Integer(0x2000 << modeValues.size()), loop);
				}
			}
		}
		else
		{
			throw new ParseException("Non-standard prefixes string", 0);
		}
	}
}
