package app.irc;

import java.text.ParseException;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Class that represents an IRC message/command
 */
public class IrcMessage
{
	/**
	 * Empty, never null, when the message has no prefix; toString and toLines depend on that.
	 */
	protected String prefix;
	protected boolean prefixIsServer;
	protected String command;
	protected String[] params;

	/**
	 * True when the parsed prefix has neither a user ('!') nor a host ('@') portion
	 */
	public boolean isPrefixServer()
	{
		return this.prefixIsServer;
	}
	
	public String toString()
	{
		String msg = "";
		if (prefix.length() != 0)
		{
			msg += ":" + prefix + " ";
		}
		msg += command + this.formatParams() + "\r\n";
		return msg;
	}
	
	/**
	 * Parses a raw message from the IRC server
	 * @param inMsg The message received from the server
	 * @throws ParseException If the message is badly formatted
	 */
	public IrcMessage(String inMsg) throws ParseException
	{
		// Format: [ ":" prefix SPACE ] command [ SPACE params ]
		if (inMsg.trim().length() == 0)
		{
			throw new ParseException("Empty message", 0);
		}
	
		StringTokenizer st = new StringTokenizer(inMsg, " ");
		if (!st.hasMoreTokens())
		{
			throw new ParseException("Empty message", 0);
		}
		
		// Extract the prefix and the command
		String frag = st.nextToken();
		// The first token is non-empty because the tokenizer skips repeated spaces.
		if (frag.charAt(0) == ':')
		{
			// Need to check this, otherwise the server is sending us an invalid prefix
			if (frag.length() == 1)
			{
				throw new ParseException("Empty prefix", 1);
			}
			else
			{
				this.prefix = frag.substring(1);
	
				// If the prefix includes a user portion (with '!') or the host (with '@'), then we
				// know that it's not a stand-alone server
				if ((this.prefix.indexOf('!') < 0) && (this.prefix.indexOf('@') < 0))
				{
					this.prefixIsServer = true;
				}
			}
			
			if (st.hasMoreTokens())
			{
				frag = st.nextToken();
			}
			else
			{
				throw new ParseException("Command expected (".concat(inMsg).concat(")"), 0);
			}
		}
		else
		{
			this.prefix = "";
		}

		// Locale.US keeps the uppercasing independent of the default locale, where letters like
		// 'i' can map differently.
		this.command = frag.toUpperCase(Locale.US);
	
		// Extract the parameters
		if (st.hasMoreTokens())
		{
			Vector params = new Vector();
			
			// Middle parameters, up to the first one that starts with ':'. Multiple spaces
			// between parameters are not kept
			StringTokenizer st2 = new StringTokenizer(st.nextToken(""), " ");
			while (st2.hasMoreTokens())
			{
				String tok = st2.nextToken();
				// Each token is non-empty, so charAt(0) can't fail.
				if (tok.charAt(0) == ':')
				{
					break;
				}
				else
				{
					params.addElement(tok);
				}
			}
			
			// Now copy out the rest of the buffer (including any spaces) to the last element
			int lastParam = inMsg.indexOf(this.command, 0);
			// The trailing parameter keeps its spaces. Example: ":n!u@h PRIVMSG #c :hi  there"
			// gives params "#c" and "hi  there".
			if ((lastParam = inMsg.indexOf(" :", lastParam)) != -1)
			{
				lastParam += 2;
			
				// Find out where and how to cut off the preceding portion of the message
				this.params = new String[params.size() + 1];
				params.copyInto(this.params);
				this.params[params.size()] = inMsg.substring(lastParam);
			}
			else
			{
				this.params = new String[params.size()];
				params.copyInto(this.params);
			}
		}
		else
		{
			// A bare command with no parameters is rejected.
			throw new ParseException("Parameters expected", 0);
		}
	}
	
	public IrcMessage(String command, String[] params)
	{
		this("", command, params);
	}
	
	public IrcMessage(String prefix, String command, String[] params)
	{
		this.prefix = prefix;
		this.command = command;
		this.params = params;
	}
	
	public String getCommand()
	{
		return this.command;
	}

	public String getPrefix()
	{
		return this.prefix;
	}
	
	/**
	 * Converts this message to a list of strings, as required by RFC 1459
	 * @return An array containing message data suitable for sending over a network connection
	 */
	public String[] toLines()
	{
		String msg = "";
		if (this.prefix.length() != 0)
		{
			msg += ":" + this.prefix + " ";
		}
		msg += this.command;
		String formattedParams = this.formatParams();
		// Every line repeats the middle parameters and the ':' marker; only the last parameter is cut
		int lastStart = (params.length > 0) ? formattedParams.length() - params[params.length - 1].length() : 0;
		msg += formattedParams.substring(0, lastStart);
		formattedParams = formattedParams.substring(lastStart);

		// Each line is at most 512 characters, including the trailing CR-LF
		int lengthLeft = 510 - msg.length();
		Vector lines = new Vector();
		int ndxMsg = 0;
		// Runs at least once, so empty parameters still produce one line.
		do
		{
			int cut = Math.min(lengthLeft, formattedParams.length() - ndxMsg);
			String m = formattedParams.substring(ndxMsg, ndxMsg + cut);
			lines.addElement(msg + m + "\r\n");
			ndxMsg += cut;
		} while (ndxMsg < formattedParams.length());
		String[] out = new String[lines.size()];
		lines.copyInto(out);
		return out;
	}
	
	public String[] getParams()
	{
		return this.params;
	}
	
	/**
	 * The last parameter always gets the ':' marker, so it may hold spaces; blank middle
	 * parameters are dropped. An empty array gives "".
	 */
	protected String formatParams()
	{
		StringBuffer line = new StringBuffer();
		
		if (params.length > 0)
		{
			for (int loop = 0; loop < params.length - 1; loop++)
			{
				String param = params[loop].trim();
				if ((param == null) || (param.equals("")))
				{
					continue;
				}
				line.append(' ').append(param);
			}
		
			line.append(" :").append(params[params.length - 1]);
		}
		
		return line.toString();
	}
}
