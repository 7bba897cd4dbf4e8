/*
 * Callbacks for I/O errors, other exceptions, close and incoming messages.
 */
package irc.listener;

import app.irc.IrcMessage;

import java.io.IOException;

public interface ErrorListener {
    void onIoError(IOException ioEx);
    void onClose();
    void onError(Exception ex);
    void onMessage(IrcMessage msg);
}
