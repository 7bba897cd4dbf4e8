/*
 * Holds one channel's member list and mode state, and reports each change to its observers as a
 * string: "add nick", "remove nick", "rename old new", "update nick", "refresh", "topic" or
 * "mode". Members are keyed by nick without its status symbol, and each maps to a NickItem
 * carrying prefix flags from ModePrefixes. Server mode strings go through applyModes, which sets
 * channel flags, key and limit and updates member flags while walking the parameter list in step.
 * Writes to the member table and the listing snapshot both lock the table.
 */
package app.irc;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Observable;

/**
 * This class represents an IRC channel
 */
public class Channel extends Observable
{
	private String name;
	private String topic;
	private Hashtable users;
	
	public static final int flagTopicLock = 0x00000001;
	public static final int flagModerated = 0x00000002;
	public static final int flagSecret = 0x00000004;
	public static final int flagInviteOnly = 0x00000008;
	public static final int flagRegistered = 0x00000010;
	public static final int flagNoExternal = 0x00000020;

	/**
	 * Bitwise OR of the flag constants above for the modes now set.
	 */
	private int modeFlags;
	/**
	 * -1 means no limit.
	 */
	private int userLimit = -1;
	private String key = "";


	public Channel(String name)
	{
		this.name = name;
		this.users = new Hashtable();
	}

	public void addUser(String nick)
	{
		// A leading '@' gives 0x0002 and "@bob" is stored as bob. A nick with no known symbol
		// keeps its full text and gets 0x01. Re-adding a nick replaces its item, flags included.
		int prefixFlags = ModePrefixes.valueForSymbol(nick.charAt(0));
		String stripped = ModePrefixes.stripPrefix(nick);
		NickItem nickItem = new NickItem(stripped);
		nickItem.setFlags(prefixFlags);
		synchronized (this.users)
		{
			users.put(stripped, nickItem);
		}

		setChanged();
		notifyObservers("add ".concat(stripped));
	}
	
	public void removeUser(String nick)
	{
		synchronized (this.users)
		{
			// Ignore any [hopefully rare] repetitions of "one less user", by checking the return value
			if (users.remove(nick) == null)
			{
				return;
			}
		}
		
		setChanged();
		notifyObservers("remove ".concat(nick));
	}

	public void renameUser(String oldNick, String newNick)
	{
		synchronized (this.users)
		{
			// An unknown old nick ends the call with no notification. The new nick is stored as
			// given, with no symbol stripped.
			NickItem item = (NickItem)users.remove(oldNick);
			if (item == null)
			{
				return;
			}
			item.setText(newNick);
			users.put(newNick, item);
		}
		
		setChanged();
		notifyObservers("rename ".concat(oldNick).concat(" ").concat(newNick));
	}

	public void clearUsers()
	{
		synchronized (this.users)
		{
			this.users.clear();
		}
		// A single "refresh" stands in for all the removals.
		this.refresh();
	}
	
	public void updateUser(String nick)
	{
		// Nicks not in the channel raise no notification.
		if (this.hasUser(nick))
		{
			setChanged();
			notifyObservers("update ".concat(nick));
		}
	}
	
	public boolean hasUser(String nick)
	{
		return this.users.containsKey(nick);
	}
	
	public NickItem getUser(String nick)
	{
		return (NickItem)this.users.get(nick);
	}
	
	public NickItem[] getUsers()
	{
		NickItem[] nicks;
		Enumeration en;
		int index;

		synchronized(this.users)
		{
			// The array is sized and filled under one lock, so a concurrent add or remove cannot
			// leave it short or with gaps. The order is the table's own, not alphabetical.
			nicks = new NickItem[this.users.size()];
			en = this.users.elements();
			index = 0;
		
			while (en.hasMoreElements())
			{
				NickItem nick = (NickItem)en.nextElement();
				nicks[index] = nick;
				index++;
			}
		}

		return nicks;
	}
	
	public int getUserCount()
	{
		return this.users.size();
	}
	
	public void refresh()
	{
		setChanged();
		notifyObservers("refresh");
	}

	public String getName()
	{
		return name;
	}
	
	public String getTopic()
	{
		return topic;
	}

	public void setTopic(String topic)
	{
		this.topic = topic;
		setChanged();
		notifyObservers("topic");
	}
	
	public void notifyModeChange()
	{
		setChanged();
		notifyObservers("mode");
	}
	
	/* Channel modes **************************************************************************************/

	public int getUserLimit()
	{
		return userLimit;
	}
	
	private void setFlag(boolean set, int value)
	{
		if (set)
		{
			// For example, flags of 0x01 with 0x02 set become 0x03, and clearing 0x02 from 0x03
			// leaves 0x01.
			modeFlags |= value;
		}
		else
		{
			modeFlags &= ~value;
		}
	}
	
	public boolean isTopicUnlocked()
	{
		if ((modeFlags & flagTopicLock) == 0)
		{
			return true;
		}
		return false;
	}
	
	public boolean acceptsExternal()
	{
		if ((modeFlags & flagNoExternal) == 0)
		{
			return true;
		}
		return false;
	}
	
	public boolean isSecret()
	{
		if ((modeFlags & flagSecret) == 0)
		{
			return false;
		}
		return true;
	}
	
	public boolean isModerated()
	{
		if ((modeFlags & flagModerated) == 0)
		{
			return false;
		}
		return true;
	}
	
	public boolean isInviteOnly()
	{
		if ((modeFlags & flagInviteOnly) == 0)
		{
			return false;
		}
		return true;
	}
	
	public boolean isRegistered()
	{
		if ((modeFlags & flagRegistered) == 0)
		{
			return false;
		}
		return true;
	}

	public void setUserLimit(String value)
	{
		try
		{
			// Any text that is not a whole number, including "", resets the limit to -1.
			// applyModes relies on this to remove a limit.
			userLimit = Integer.parseInt(value);
		}
		catch (NumberFormatException e)
		{
			userLimit = -1;
		}
	}
	
	public String getKey()
	{
		return key;
	}

	public void setKey(boolean setMode, String value)
	{
		if (setMode)
		{
			key = value;
		}
		else
		{
			// Clearing ignores the value given.
			key = "";
		}
	}
	
	private boolean applyUserMode(char modeLetter, String nick, boolean setMode)
	{
		int prefixFlag = ModePrefixes.valueForLetter(modeLetter);
		// valueForLetter answers 0x01 for letters it does not know, so false tells applyModes to
		// leave the parameter unused.
		if (prefixFlag != 0x01)
		{
			NickItem item = getUser(nick);
			if (item != null)
			{
				// Update the user's prefix flags and notify observers
				int flags = item.getFlags();
				if (setMode)
				{
					flags |= prefixFlag;
				}
				else
				{
					flags &= ~prefixFlag;
				}
				item.setFlags(flags);
				setChanged();
				notifyObservers("update ".concat(nick));

				return true;
			}
			// A known user-mode letter uses up its parameter even when the nick is not in the
			// channel, which keeps later parameters aligned.
			return true;
		}
		return false;
	}
	
	/**
	 * Processes channel mode changes - these can take parameters
	 * @param modes Strings of the form +csi, -ikl, etc.
	 * @param args Parameter list that corresponds to the mode modifiers ([+]/-) and parameterised modes
	 * (user modes, the channel user-limit, the channel key, etc)
	 */
	public void applyModes(String modes, String[] args)
	{
		char[] mode = modes.toCharArray();
		// Letters before any '+' or '-' count as removals.
		boolean set = false;
		int argNdx = 0;
		for (int loop = 0; loop < mode.length; loop++)
		{
			switch (mode[loop])
			{
				case '+':
					set = true;
					continue;
				case '-':
					set = false;
					continue;

				/************** Supported channel modes *****************
				 ********************************************************/
				case 'r':
					setFlag(set, flagRegistered);
					break;
				
				case 'b': // Unsupported channel modes; skip their parameter
				case 'e':
				case 'I':
					// The index moves even when no parameter remains; later checks against
					// args.length then skip.
					++argNdx;
 					break;
				case 'k':
					// The key takes a parameter both when it is set and when it is removed.
					if (argNdx < args.length)
					{
						setKey(set, args[argNdx++]);
					}
					break;
				case 'l':
					// A limit takes a parameter only when set; removal passes "" to reset it to
					// -1.
					if (!set || argNdx < args.length)
					{
						setUserLimit(set ? args[argNdx++] : "");
					}
					break;
				case 's':
					setFlag(set, flagSecret);
					break;
				case 'i':
					setFlag(set, flagInviteOnly);
					break;
				case 'm':
					setFlag(set, flagModerated);
					break;
				case 'N':
					setFlag(set, flagNoExternal);
					break;
				case 't':
					setFlag(set, flagTopicLock);
					break;

				/************** Supported user modes ********************
				 ********************************************************/
				default:
					// Track user privileges (associated with a parameterised mode)
					if (argNdx < args.length)
					{
						// For example, "+ol-v" with bob, 10, amy gives bob 0x0002, sets a limit of
						// 10 and clears 0x0008 from amy, ending with argNdx at 3.
						if (this.applyUserMode(mode[loop], args[argNdx], set))
						{
							++argNdx;
						}
					}
					break;
			}
		}
	}
	
	/**
	 * Check to see if a given nick might be an IRC channel
	 */
	public static boolean isChannelName(String nick)
	{
		// For example, "#chat" and "&local" count as channel names, while "bob" and "" do not.
		if ((nick == null) || nick.equals(""))
		{
			return false;
		}
		else
		{
			char prefix = nick.charAt(0);
			return (prefix == '&') || (prefix == '#') || (prefix == '+') || (prefix == '!');
		}
	}
}
