/*
 * Starts the chat program against a loopback ServerSocket that the test owns, then plays the
 * server by hand. It reads the registration lines, writes a PING or malformed lines, closes the
 * socket, or leaves the port with nothing listening. The start helper puts a --port argument
 * naming that socket's port ahead of the caller's arguments, so a test must call it before accept.
 * Outcomes are checked through the log canvas text, which is polled until it ends with the
 * expected lines.
 */
package app;

import static app.Harness.find;
import static app.Harness.logText;
import static app.Harness.waitFor;
import static org.junit.Assert.assertEquals;

import app.console.TextLogCanvas;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import org.junit.Test;

/**
 * The program against a server socket of the test's own, for what ngircd does not do on demand.
 */
public class ServerLinesTest {
    private ServerSocket server;

    private ChatApplet start(String... args) throws Exception {
        // Port 0 lets the system pick a free port, and the backlog of 1 is enough for the single
        // client the program opens.
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        String[] all = new String[args.length + 1];
        all[0] = "--port=" + server.getLocalPort();
        System.arraycopy(args, 0, all, 1, args.length);
        return Harness.start(all);
    }

    /**
     * Polls because the log is written away from the test thread, and the trailing newline stops a
     * half-written last line from matching.
     */
    private static void waitForLog(ChatApplet applet, String end) throws Exception {
        TextLogCanvas log = find(applet, TextLogCanvas.class);
        waitFor(() -> logText(log).endsWith(end + "\n"));
    }

    @Test
    public void registersAndAnswersPing() throws Exception {
        start("--nick=gina", "--realname=19 F Oslo");
        Socket client = server.accept();
        BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8"));
        assertEquals("NICK :gina", in.readLine());
        // A realname with spaces is expected as the trailing parameter after the colon.
        assertEquals("USER gina 0 * :19 F Oslo", in.readLine());
        // The token holds a space, so the PONG must echo the whole trailing parameter.
        client.getOutputStream().write("PING :token 1\r\n".getBytes());
        assertEquals("PONG :token 1", in.readLine());
    }

    @Test
    public void showsServerErrorAndLostConnection() throws Exception {
        ChatApplet applet = start();
        Socket client = server.accept();
        OutputStream out = client.getOutputStream();
        // The bare ":" line has an empty prefix; the log should show the ERROR line and then the
        // ParseException for it.
        out.write("ERROR :Closing link\r\n:\r\n".getBytes());
        waitForLog(applet, "Error: java.text.ParseException: Empty prefix");
        client.close();
        waitForLog(applet, "ERROR :Closing link\nError: java.text.ParseException: Empty prefix\nConnection closed");
    }

    @Test
    public void showsRefusedConnection() throws Exception {
        // Opening and closing a socket yields a port number that nothing listens on, so the
        // connection is refused.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        ChatApplet applet = Harness.start("--port=" + closed.getLocalPort());
        waitForLog(applet, "Cannot connect: java.net.ConnectException: Connection refused");
    }

    @Test
    public void showsUnsupportedCharset() throws Exception {
        // The test never accepts, and the log line names the charset exactly as it was given.
        ChatApplet applet = start("--charset=NO-SUCH");
        waitForLog(applet, "Unsupported charset: NO-SUCH");
    }
}
