/*
 * Callbacks for a live IRC connection: parsed messages, disconnects, connection state, socket and
 * codec.
 */
package irc.listener;

import app.irc.IrcMessage;
import app.irc.MessageCodec;

import java.io.IOException;
import java.net.Socket;

public interface ConnectionListener {
    void onMessage(IrcMessage ircMessage) throws IOException;
    void onDisconnect();
    boolean isConnected();
    Socket getSocket();
    void setCodec(MessageCodec codec);
}
