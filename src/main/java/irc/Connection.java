/*
 * Reads the listener's socket one byte at a time through a buffer, collects the bytes of each line
 * up to LF, decodes them with the given codec and parses an IrcMessage. Reading stops at the end
 * of the stream, on an IOException, or once the listener reports that it is not connected. After
 * that, onDisconnect and onClose are called in that order.
 */
package irc;

import app.irc.IrcMessage;
import app.irc.MessageCodec;
import irc.listener.ConnectionListener;
import irc.listener.ErrorListener;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;

/**
 * Reads one server connection on its own thread, a line at a time, and hands each message to its
 * listeners: ERROR to the ErrorListener, every other one to the ConnectionListener.
 */
public class Connection implements Runnable {
    private ConnectionListener listener;
    private ErrorListener errors;
    private MessageCodec codec;

    public Connection(ConnectionListener listener, ErrorListener errors, MessageCodec codec) {
        this.listener = listener;
        this.errors = errors;
        this.codec = codec;
    }

    public void run() {
        // The codec is set on the listener before anything is read.
        listener.setCodec(codec);
        try {
            InputStream in = new BufferedInputStream(listener.getSocket().getInputStream());
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            int b;
            // Connection is checked before every byte, so closing the socket elsewhere ends the
            // loop.
            while (listener.isConnected() && (b = in.read()) != -1) {
                if (b != '\n') {
                    line.write(b);
                    continue;
                }
                byte[] bytes = line.toByteArray();
                // The buffer is emptied for the next line.
                line.reset();
                // A CR before the LF is dropped.
                int length = (bytes.length > 0 && bytes[bytes.length - 1] == '\r') ? bytes.length - 1 : bytes.length;
                try {
                    IrcMessage msg = new IrcMessage(codec.decode(bytes, length));
                    if (msg.getCommand().equals("ERROR")) {
                        errors.onMessage(msg);
                    } else {
                        listener.onMessage(msg);
                    }
                } catch (ParseException e) {
                    // A line that does not parse is reported and skipped, and reading goes on.
                    errors.onError(e);
                }
            }
        } catch (IOException e) {
            errors.onIoError(e);
        }
        listener.onDisconnect();
        errors.onClose();
    }
}
