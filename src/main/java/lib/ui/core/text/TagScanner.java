package lib.ui.core.text;

/**
 * Recognises a web address at the start of a text: one that starts with "http://", "https://"
 * or "www." and runs to the next white space, control code or the end.
 */
public class TagScanner
{
	private String text;
	private int length;

	public TagScanner(String text)
	{
		this.text = text;
		if (text.startsWith("http://") || text.startsWith("https://") || text.startsWith("www."))
		{
			while (length < text.length() && !Character.isWhitespace(text.charAt(length))
				&& !Character.isISOControl(text.charAt(length)))
			{
				length++;
			}
		}
	}

	public boolean matches()
	{
		return length > 0;
	}

	public int matchLength()
	{
		return length;
	}

	/**
	 * The address, with "http://" put before one that starts with "www."
	 */
	public String getTarget()
	{
		String address = text.substring(0, length);
		return address.startsWith("www.") ? "http://" + address : address;
	}
}
