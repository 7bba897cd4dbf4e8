/*
 * Gives a stand-alone applet a minimal context: documents open in an external program, images and
 * audio clips load from URLs, and stream, status and applet lookups do nothing or return null. The
 * launch command lives in a static field shared by all instances, so it is set through
 * setLaunchCommand before showDocument falls back to it.
 */
package app.applet;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AudioClip;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.StringTokenizer;

public class BrowserAppletContext implements AppletContext
{	
	private static String launchCommand = null;

	public Applet getApplet(String name)
	{
		return null;
	}

	public void showDocument(URL url)
	{
		try
		{
			// This should work on a mac JVM
			Class utility = Class.forName("com.apple.mrj.MRJFileUtils");
			Method openMethod = utility.getMethod("openURL", new Class[]{String.class});
			openMethod.invoke(null, new Object[]{url.toString()});
		}
		catch (Exception e1)
		{
			// Reached whenever the reflective call fails for any reason, including the class being
			// absent.
			try
			{
				// Otherwise run the launch command, a MessageFormat pattern taking the URL as {0};
				// the command is split into words first, so the URL always stays within its word
				StringTokenizer st = new StringTokenizer(launchCommand);
				String[] cmdArray = new String[st.countTokens()];
				for (int loop = 0; st.hasMoreTokens(); loop++)
				{
					// For example, the command "browser {0}" with a URL u runs the two words
					// browser and u. A null command makes the tokenizer fail and ends in the
					// printed exception.
					cmdArray[loop] = MessageFormat.format(st.nextToken(), new Object[]{url.toString()});
				}
				Runtime.getRuntime().exec(cmdArray);
			}
			catch (Exception e2)
			{
				System.err.println(e2);
			}
		}

	}

	public void showDocument(URL url, String str)
	{
		// The target frame is ignored.
		this.showDocument(url);
	}

	public void showStatus(String str)
	{
	}

	public void setStream(String str, InputStream is) throws IOException
	{
	}

	public InputStream getStream(String str)
	{
		return null;
	}

	public Iterator getStreamKeys()
	{
		return null;
	}
	
	public AudioClip getAudioClip(URL url)
	{
		try
		{
			// Any failure while building the clip gives null.
			return new UrlAudioClip(url);
		}
		catch (Exception e)
		{
			return null;
		}
	}
	
	public Image getImage(URL url)	
	{
		return Toolkit.getDefaultToolkit().getImage(url);
	}
	
	public Enumeration getApplets()
	{
		return null;
	}
	
	public static void setLaunchCommand(String str)
	{
		launchCommand = str;
	}
}
