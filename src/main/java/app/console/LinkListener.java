/*
 * Callback interface through which a single link string is passed on.
 */
package app.console;

public interface LinkListener {
    void onLinkClicked(String link);
}
