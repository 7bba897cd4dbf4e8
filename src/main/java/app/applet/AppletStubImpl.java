/*
 * Lets an applet run outside a browser. Command-line arguments become its parameters, and both its
 * code base and document base are the working directory. Each context request gets a new
 * BrowserAppletContext.
 */
package app.applet;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

public class AppletStubImpl implements AppletStub
{
	private Hashtable params = new Hashtable();

	public AppletStubImpl(String[] args)
	{
		// Parameters have the form --name=value; anything else is ignored
		for (int loop = 0; loop < args.length; loop++)
		{
			if (args[loop].startsWith("--"))
			{
				String option = args[loop].substring(2);
				int index = option.indexOf("=");
				// The '=' must follow at least two name characters, so --ab=1 stores ab as 1 while
				// --a=1 and --=1 are dropped. A later duplicate name replaces the earlier value.
				if (index > 1)
				{
					params.put(option.substring(0, index), option.substring(index + 1));
				}
			}
		}
	}
	
	public boolean isActive()
	{
		return true;
	}

	public URL getDocumentBase()
	{
		return this.getCodeBase();
	}

	public URL getCodeBase()
	{
		URL url = null;
		try
		{
			// Use the current directory, with a trailing separator
			url = new URL("file:" + System.getProperty("user.dir") + System.getProperty("file.separator"));
		}
		catch (MalformedURLException urlexception)
		{
			System.err.println(urlexception);
		}
		return url;
	}

	public String getParameter(String key)
	{
		return (String)params.get(key);
	}

	public AppletContext getAppletContext()
	{
		return new BrowserAppletContext();
	}

	public void appletResize(int w, int h)
	{
	}
}
