/*
 * Runs an IRC client for one channel inside an Applet, which main can host in a Frame. init builds
 * the log, the nick list and the input line, and observes a Channel model. start opens the socket
 * and starts a Connection thread, which calls back onMessage, onDisconnect and the error methods.
 * onMessage logs server lines and updates the Channel, whose notes reach update and from there the
 * nick list. Outgoing lines go through send, which builds IrcMessage lines, and write, which
 * encodes them; the input line and the reading thread both use write.
 */
package app;

import app.applet.AppletStubImpl;
import app.applet.BrowserAppletContext;
import app.console.LinkListener;
import app.console.SmileyPanel;
import app.console.TextSink;
import app.irc.Channel;
import app.irc.IrcMessage;
import app.irc.MessageCodec;
import app.irc.ModePrefixes;
import app.ui.controls.AntiAliasHelper;
import app.ui.controls.ColorPickerDialog;
import app.ui.controls.HistoryTextField;
import app.ui.controls.NickList;
import app.ui.controls.SymbolRegistry;
import app.ui.symbol.event.WheelMouseEvent;
import irc.Connection;
import irc.listener.ConnectionListener;
import irc.listener.ErrorListener;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.text.ParseException;
import java.util.Observable;
import java.util.Observer;

/**
 * The chat applet: the log, the nick list and the input line of one channel on one IRC server.
 * Parameters: server, port, nick, channel, realname, charset and launch.
 */
public class ChatApplet extends Applet implements TextSink, LinkListener, ConnectionListener, ErrorListener,
        Observer, ActionListener {
    /** The 16 IRC colours, by their numbers. */
    private static final Color[] COLORS = {
        Color.white, Color.black, new Color(0x00007F), new Color(0x009300), Color.red, new Color(0x7F0000),
        new Color(0x9C009C), new Color(0xFC7F00), Color.yellow, new Color(0x00FC00), new Color(0x009393),
        Color.cyan, Color.blue, Color.pink, Color.gray, Color.lightGray
    };

    /**
     * Built with this applet twice, as TextSink and LinkListener, so its clicks come back to
     * sendText, appendText and onLinkClicked.
     */
    private SmileyPanel log;
    private NickList nickList;
    private HistoryTextField input;
    /**
     * Model of the channel's users and topic; every change it notes reaches update.
     */
    private Channel channel;
    private MessageCodec codec;
    /**
     * Null until start connects; isConnected counts both null and closed as not connected.
     */
    private Socket socket;
    /**
     * Our current nick, changed when the server reports a NICK from it.
     */
    private String nick;

    public static void main(String[] args) {
        WheelMouseEvent.initWheelSupport();
        AntiAliasHelper.detectAntialiasing();
        Frame frame = new Frame("Chat");
        final ChatApplet applet = new ChatApplet();
        applet.setStub(new AppletStubImpl(args));
        // The applet is added before init, because init walks up its parents to find the Frame.
        frame.add(applet, BorderLayout.CENTER);
        applet.init();
        frame.setSize(640, 420);
        frame.setVisible(true);
        // start runs after the window is visible, so the log can show connection messages at once.
        applet.start();
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                // stop runs before destroy, so QUIT is sent while the socket is still open.
                applet.stop();
                applet.destroy();
                System.exit(0);
            }
        });
    }

    public void init() {
        SmileyPanel.setPalette(COLORS);
        ColorPickerDialog.setColors(COLORS);
        // Each colour's key code is its index in COLORS, 0 to 15, in the same order as setColors.
        ColorPickerDialog.setKeyCodes(new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15});
        BrowserAppletContext.setLaunchCommand(param("launch", "xdg-open {0}"));
        Container frame = getParent();
        // Precondition: a Frame must sit somewhere above the applet; the input line is given that
        // Frame.
        while (!(frame instanceof Frame)) {
            frame = frame.getParent();
        }
        setLayout(new BorderLayout());
        log = new SmileyPanel(this, this);
        add(log, BorderLayout.CENTER);
        nickList = new NickList();
        nickList.setPreferredSize(new Dimension(150, 0));
        add(nickList, BorderLayout.EAST);
        input = new HistoryTextField((Frame) frame);
        input.addActionListener(this);
        add(input, BorderLayout.SOUTH);
        channel = new Channel(param("channel", "#chat"));
        channel.addObserver(this);
    }

    private String param(String name, String value) {
        String given = getParameter(name);
        return given != null ? given : value;
    }

    /**
     * Connects, then registers with NICK and USER; the Connection reads on its own thread.
     */
    public void start() {
        nick = param("nick", "guest");
        String charset = param("charset", "IRC");
        try {
            // The same charset name is passed for both arguments of the codec.
            codec = new MessageCodec(charset, charset);
        } catch (UnsupportedEncodingException e) {
            log.appendText("Unsupported charset: " + charset);
            // Returning here leaves socket null, so isConnected stays false, and stop and write do
            // nothing.
            return;
        }
        try {
            // A port that is not a number throws NumberFormatException out of start.
            socket = new Socket(param("server", "localhost"), Integer.parseInt(param("port", "6667")));
        } catch (IOException e) {
            log.appendText("Cannot connect: " + e);
            return;
        }
        // The reader starts before registration, so replies such as PING and 001 are handled as
        // they arrive.
        new Thread(new Connection(this, this, codec)).start();
        send("NICK", nick);
        send("USER", nick, "0", "*", param("realname", "guest"));
    }

    public void stop() {
        if (isConnected()) {
            // QUIT is written while the socket is still open; onDisconnect then closes it and
            // empties the channel.
            send("QUIT", "Leaving");
            onDisconnect();
        }
    }

    private void send(String command, String... params) {
        // Each line that toLines returns is written in turn.
        String[] lines = new IrcMessage(command, params).toLines();
        for (int i = 0; i < lines.length; i++) {
            write(lines[i]);
        }
    }

    /**
     * Synchronized because both the event thread and the Connection thread (PONG, JOIN, WHO)
     * write, and lines must not interleave.
     */
    private synchronized void write(String line) {
        // Before connecting or after closing, the line is dropped without any message.
        if (!isConnected()) {
            return;
        }
        try {
            socket.getOutputStream().write(codec.encode(line));
        } catch (IOException e) {
            onIoError(e);
        }
    }

    /**
     * Enter in the input line: a "/" line goes to the server as it is, any other to the channel.
     */
    public void actionPerformed(ActionEvent e) {
        String line = input.getText();
        if (line.length() == 0) {
            return;
        }
        if (line.startsWith("/")) {
            // Sent raw without IrcMessage: "/TOPIC #jobs :news" becomes "TOPIC #jobs :news\r\n".
            write(line.substring(1) + "\r\n");
        } else {
            send("PRIVMSG", channel.getName(), line);
            // Our own message is shown locally in the same "nick: text" form as other people's.
            log.appendText(nick + ": " + line);
        }
        input.setText("");
    }

    public void setCodec(MessageCodec codec) {
        this.codec = codec;
    }

    public boolean isConnected() {
        return socket != null && !socket.isClosed();
    }

    public Socket getSocket() {
        return socket;
    }

    /**
     * Every message read; as the ErrorListener, also the server's ERROR.
     */
    public void onMessage(IrcMessage msg) {
        String command = msg.getCommand();
        String[] params = msg.getParams();
        // The last parameter holds the trailing text, or "" when there are no parameters.
        String last = params.length > 0 ? params[params.length - 1] : "";
        String sender = msg.getPrefix();
        // "dave!~dave@host" becomes "dave"; a prefix without '!', such as a server name, is kept
        // whole.
        if (sender.indexOf('!') >= 0) {
            sender = sender.substring(0, sender.indexOf('!'));
        }
        // True only when the first parameter names our channel, compared without case.
        boolean here = params.length > 0 && params[0].equalsIgnoreCase(channel.getName());
        if (command.equals("PRIVMSG") || command.equals("NOTICE")) {
            // The sender goes in as the click hint; returning here keeps chat lines out of the raw
            // log line below.
            log.appendText(sender + ": " + last, true, sender);
            return;
        }
        // Every other message is logged raw before it is handled.
        log.appendText(msg.toString().trim());
        if (command.equals("PING")) {
            send("PONG", params);
        } else if (command.equals("001")) {
            send("JOIN", channel.getName());
        } else if (command.equals("005")) {
            for (int i = 0; i < params.length; i++) {
                if (params[i].startsWith("PREFIX=")) {
                    try {
                        // "PREFIX=(ov)@+" hands "(ov)@+" to the parser; a bad value is reported
                        // through onError, and the loop goes on.
                        ModePrefixes.parsePrefixes(params[i].substring(7));
                    } catch (ParseException e) {
                        onError(e);
                    }
                }
            }
        } else if (command.equals("353")) {
            // Splitting on runs of spaces after trim gives no empty names.
            String[] names = last.trim().split(" +");
            for (int i = 0; i < names.length; i++) {
                channel.addUser(names[i]);
            }
        } else if (command.equals("352")) {
            // In a WHO reply, params[2] is the user, params[3] the host, params[5] the nick, and
            // the last parameter holds the hop count and real name.
            SymbolRegistry.registerEntry(params[5], last, params[2], params[3]);
            channel.updateUser(params[5]);
        } else if (command.equals("332")) {
            channel.setTopic(last);
        } else if (command.equals("JOIN") && here) {
            channel.addUser(sender);
            // When we join, WHO asks about the whole channel; when someone else joins, it asks
            // only about the newcomer.
            send("WHO", sender.equals(nick) ? channel.getName() : sender);
        } else if ((command.equals("PART") && here) || command.equals("QUIT")) {
            channel.removeUser(sender);
        } else if (command.equals("KICK") && here) {
            // In KICK, params[1] is the nick that was removed.
            channel.removeUser(params[1]);
        } else if (command.equals("NICK")) {
            SymbolRegistry.renameEntry(sender, params[0]);
            channel.renameUser(sender, params[0]);
            if (sender.equals(nick)) {
                nick = params[0];
            }
        } else if (command.equals("MODE") && here) {
            // For params ["#jobs", "+v", "bob"], the mode is "+v" and args is ["bob"].
            String[] args = new String[params.length - 2];
            System.arraycopy(params, 2, args, 0, args.length);
            channel.applyModes(params[1], args);
        } else if (command.equals("TOPIC") && here) {
            channel.setTopic(last);
        }
    }

    /**
     * Follows the channel's users into the nick list.
     */
    public void update(Observable o, Object arg) {
        // arg is a note of space-separated words, and the first word gives its kind.
        String[] words = ((String) arg).split(" ");
        if (words[0].equals("add") || words[0].equals("rename") || words[0].equals("update")) {
            // The list tells nicks apart with their mode symbols, so a nick added again replaces
            // its old entry.
            nickList.replaceNick(words[1], channel.getUser(words[words.length - 1]));
        } else if (words[0].equals("remove")) {
            nickList.removeNick(words[1]);
        } else if (words[0].equals("refresh")) {
            // refresh rebuilds the whole list from the channel's users.
            nickList.setNickItems(channel.getUsers());
        } else if (words[0].equals("topic")) {
            log.appendText("Topic: " + channel.getTopic());
        }
        // The list is repainted after every note, including kinds not handled above.
        nickList.repaint();
    }

    public void onDisconnect() {
        try {
            // Closing makes isConnected false, which ends the reader's loop.
            socket.close();
        } catch (IOException e) {
            onIoError(e);
        }
        channel.clearUsers();
    }

    public void onIoError(IOException ioEx) {
        log.appendText("Connection error: " + ioEx);
    }

    public void onClose() {
        log.appendText("Connection closed");
    }

    public void onError(Exception ex) {
        log.appendText("Error: " + ex);
    }

    /**
     * Opens a web link of the log with the launch command.
     */
    public void sendText(String target) {
        try {
            getAppletContext().showDocument(new URL(target));
        } catch (MalformedURLException e) {
            log.appendText("Not a web address: " + target);
        }
    }

    /**
     * A hint of the log, the sender's nick, clicked: added to the input line.
     */
    public void appendText(String text) {
        input.setText(input.getText() + text);
    }

    /**
     * The whole log, on a right click: put on the clipboard.
     */
    public void onLinkClicked(String text) {
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(text), null);
    }
}
