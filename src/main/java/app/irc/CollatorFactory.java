package app.irc;

import java.text.Collator;

/**
 * Collators for sorting and matching nicks.
 */
public class CollatorFactory
{
	/**
	 * The sort mode is the Collator strength: 0 (primary) ignores case, up to 3 (identical).
	 * @throws IllegalArgumentException If the sort mode is no strength
	 */
	public static Collator collatorFor(int sortMode)
	{
		Collator collator = Collator.getInstance();
		collator.setStrength(sortMode);
		return collator;
	}
}
