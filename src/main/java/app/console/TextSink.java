/*
 * Receiver of strings, with separate operations for appending and sending text.
 */
package app.console;

public interface TextSink {
    void appendText(String text);

    void sendText(String text);
}
