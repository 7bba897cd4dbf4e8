package app.irc;

import java.io.CharConversionException;
import java.io.UnsupportedEncodingException;
import java.util.StringTokenizer;

/**
 * Handles translation between other input/output encodings and Java's Unicode
 */
public class MessageCodec
{
	private String decodeCharset;
	private String encodeCharset;

	/**
	 * True if every character is in ISO-8859-1, outside the range 127-159
	 */
	private boolean isLatin1(String str)
	{
		char[] cs = str.toCharArray();
		for (int loop = 0; loop < cs.length; ++loop)
		{
			char c = cs[loop];
			if ( (c < 127 || c > 159) && (c <= 0xff) )
			{
				continue;
			}

			// Not Latin-1: appears to be UCS-2
			return false;
		}
		return true;
	}
	
	/**
	 * True if no byte between start and end lies in the range 127-159
	 */
	public boolean isLatin1Bytes(byte[] bytes, int start, int end)
	{
		// Masking with 0xff turns the signed bytes into 0-255 before the range test.
		for (int loop = start; loop < end; ++loop)
		{
			int c = bytes[loop] & 0xff;
			if ( (c < 127 || c > 159) && (c <= 255) )
			{
				continue;
			}

			// Not Latin-1: appears to be UTF-8
			return false;
		}
		return true;
	}
	
	/**
	 * Decodes the UTF-8 bytes between start and end
	 * @throws CharConversionException If the bytes aren't valid UTF-8
	 */
	public String decodeUtf8(byte[] inBuf, int start, int end) throws CharConversionException
	{
		// Lead bytes: below 128 is ASCII; 128-193 are continuation or overlong leads and fail;
		// 194-223 start two bytes, 224-239 three, 240-244 four; 245 and up fail, as does a
		// sequence cut short by end. Example: C3 A9 gives (0x03 << 6) | 0x29 = 0xE9, 'é'.
		StringBuffer outBuf = new StringBuffer();

	    int i = start;

	    int c;
	    int c1;
	    int c2;
	    int c3;
	    boolean invalid;

	    while (i < end)
	    {
			char outChar;
			invalid = false;

			c = inBuf[i++] & 0xff;

			if (c < 128)
			{
				outChar = (char)c;
			}
			else if ( (c < 194) )
			{
				invalid = true;
				outChar = 0;
			}
			else if ( (c < 224) && (i < end) )
			{
				c1 = inBuf[i++] & 0xff;

				if ( (c1 & 0xc0) == 0x80)
				{
					outChar = (char)(((c & 0x1f) << 6) | (c1 & 0x3f));
				}
				else
				{
					invalid = true;
					outChar = 0;
				}
			}
			else if ( (c < 240) && ((i + 1) < end) )
			{
				c1 = inBuf[i++] & 0xff;
				c2 = inBuf[i++] & 0xff;
	
				if ( ((c1 & 0xc0) == 0x80) && ((c2 & 0xc0) == 0x80) )
				{
					outChar = (char)(
						((c & 0x0f) << 12) |
						((c1 & 0x3f) << 6) |
						(c2 & 0x3f)
					);
				}
				else
				{
					invalid = true;
					outChar = 0;
				}
			}
			else if ( (c < 245) && ((i + 2) < end) )
			{
				c1 = inBuf[i++] & 0xff;
				c2 = inBuf[i++] & 0xff;
				c3 = inBuf[i++] & 0xff;
	
				if ( ((c1 & 0xc0) == 0x80) && ((c2 & 0xc0) == 0x80) && ((c3 & 0xc0) == 0x80) )
				{
					// The code point lies above 16 bits, so it takes a surrogate pair
					int codePoint =
						((c   & 0x07) << 18) |
						((c1 & 0x3f) << 12) |
						((c2 & 0x3f) << 6) |
						(c3 & 0x3f);
					outBuf.append(Character.highSurrogate(codePoint));
					outChar = Character.lowSurrogate(codePoint);
				}
				else
				{
					invalid = true;
					outChar = 0;
				}
			}
			else
			{
				invalid = true;
				outChar = 0;
			}
		
			if (invalid)
			{
				// i is the index just past the bytes already read.
				throw new CharConversionException("UTF-8 not valid at " + i);
			}

			outBuf.append(outChar);
		}
	
		return outBuf.toString();
	}
	
	/**
	 * @param decodeCharset Charset used to decode received bytes. Some special values are:
	 * <ul>
	 *	<li>IRC - Decode UTF-8 first, else ISO-8859-1
	 *	<li>IRC-mixed - Decode each part between spaces or commas as UTF-8, else ISO-8859-1
	 *	<li>"" - The platform default
	 * </ul>
	 * @param encodeCharset Charset used to encode outgoing text. IRC and IRC-mixed use ISO-8859-1
	 * where the text fits it, else UTF-8; "" uses the platform default
	 * @throws UnsupportedEncodingException If a named charset isn't supported
	 */
	public MessageCodec(String decodeCharset, String encodeCharset) throws UnsupportedEncodingException
	{
		// Decode an empty buffer to check that the named charsets are supported
		byte[] dummy = new byte[] {};
		// "IRC", "IRC-mixed" and "" are handled here, not by Java, so they can't be checked this
		// way.
		if (!((decodeCharset.equalsIgnoreCase("IRC-mixed")) || (decodeCharset.equalsIgnoreCase("IRC")) || decodeCharset.equals("")))
		{
			new String(dummy, decodeCharset);
		}
		if (!((encodeCharset.equalsIgnoreCase("IRC-mixed")) || (encodeCharset.equalsIgnoreCase("IRC")) || (encodeCharset.equals(""))))
		{
			new String(dummy, encodeCharset);
		}
		
		// Wasn't going to cause an exception above if we got to here
		this.decodeCharset = decodeCharset;
		this.encodeCharset = encodeCharset;
	}
	
	public byte[] encode(String originalMsg) throws UnsupportedEncodingException
	{
		if (encodeCharset.equalsIgnoreCase("IRC-mixed"))
		{
			byte[] nextBytes;

			byte[] newBytes = new byte[] {};
			StringTokenizer st = new StringTokenizer(originalMsg, " ,", true); // true to return delimiter too - so we can reconstruct unabridged
			while (st.hasMoreTokens())
			{
				String tok = st.nextToken();
				
				nextBytes = new byte[] {};
				// Example: "héllo €" sends "héllo" and the space as ISO-8859-1 and "€" as UTF-8.
				if (isLatin1(tok))
				{
					nextBytes = tok.getBytes("ISO_8859-1");
				}
				else
				{
					nextBytes = tok.getBytes("UTF8");
				}

				// Stitch together the new and old arrays
				byte[] combinedBytes = new byte[newBytes.length + nextBytes.length];
				for (int loop = 0; loop < newBytes.length; loop++)
				{
					combinedBytes[loop] = newBytes[loop];
				}
				for (int loop = 0; loop < nextBytes.length; loop++)
				{
					combinedBytes[newBytes.length + loop] = nextBytes[loop];
				}
				
				newBytes = combinedBytes;
			}
			
			return newBytes;
		}
		else if (encodeCharset.equalsIgnoreCase("IRC"))
		{
			if (isLatin1(originalMsg))
			{
				return originalMsg.getBytes("ISO_8859-1");
			}
			else
			{
				return originalMsg.getBytes("UTF8");
			}
		}
		else if (!encodeCharset.equals(""))
		{
			return originalMsg.getBytes(encodeCharset);
		}
		else
		{
			// "" means the platform default charset.
			return originalMsg.getBytes();
		}
	}

	public String decode(byte[] inBuf, int length) throws UnsupportedEncodingException
	{
		// A length of zero gives an empty string.
		if (length > 0)
		{
			if (decodeCharset.equalsIgnoreCase("IRC-mixed"))
			{
				String msg = "";
				int start = 0;
				for (int loop = 0; loop < length; loop++)
				{
					// Decode each part up to a space, a comma or the end on its own
					if (inBuf[loop] == ' ' || inBuf[loop] == ',' || loop + 1 == length)
					{
						int end = loop;
						if (loop + 1 == length)
						{
							++end;
						}
						try
						{
							msg += decodeUtf8(inBuf, start, end);
						}
						catch (CharConversionException e)
						{
							msg += new String(inBuf, start, end - start, "ISO_8859-1");
						}
						// The next part starts at the delimiter, so each space or comma is decoded
						// with the word after it. Example: "a b" splits into "a" and " b".
						start = loop;
					}
				}
				return msg;
			}
			else if (decodeCharset.equalsIgnoreCase("IRC"))
			{
				try
				{
					return decodeUtf8(inBuf, 0, length);
				}
				catch (CharConversionException e)
				{
					// ISO-8859-1 maps every byte, so this fallback never fails and covers the
					// whole buffer.
					return new String(inBuf, 0, length, "ISO_8859-1");
				}
			}
			else if (!decodeCharset.equals(""))
			{
				return new String(inBuf, 0, length, decodeCharset);
			}
		}
		return new String(inBuf, 0, length);
	}
}
