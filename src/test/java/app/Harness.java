/*
 * Test helpers. One starts an IRC server process once and waits for its port; another runs
 * ChatApplet.main and finds the new applet; others find components, simulate mouse events, read
 * the log through the clipboard, and capture the screen to count pixel colours. Client is a raw
 * socket IRC client that registers and then reads lines, answering PING. waitFor polls conditions
 * against a 15 second limit.
 */
package app;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Test helpers: ngircd started from the repository's configuration, a plain IRC client, the
 * program started from its main, and waiting for what should come.
 */
public class Harness {
    /**
     * This is the port the tests pass to the program as --port.
     */
    static final int PORT = 16667;
    private static Process server;

    /**
     * The null check under the lock starts the server only once per JVM, however many tests call
     * this.
     */
    static synchronized void startServer() throws Exception {
        if (server == null) {
            server = new ProcessBuilder("ngircd", "-n", "-f", new File("ngircd.conf").getAbsolutePath())
                .redirectErrorStream(true).redirectOutput(new File("target/ngircd.log")).start();
            // The hook stops the server when the JVM exits.
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            // Each failed connection returns false, so waiting goes on until the server accepts
            // connections.
            waitFor(() -> {
                try (Socket s = new Socket("127.0.0.1", PORT)) {
                    return true;
                } catch (IOException e) {
                    return false;
                }
            });
        }
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Checks every 100 ms and fails once 15 seconds have passed.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(100);
        }
    }

    /** Runs the program's main as a user starts it and returns its applet. */
    static ChatApplet start(String... args) {
        // Frames taken before main runs, so the new window can be told apart.
        List<Frame> before = Arrays.asList(Frame.getFrames());
        ChatApplet.main(args);
        for (Frame frame : Frame.getFrames()) {
            // main adds the applet first, so it is component 0 of its frame.
            if (!before.contains(frame) && frame.getComponent(0) instanceof ChatApplet) {
                return (ChatApplet) frame.getComponent(0);
            }
        }
        throw new AssertionError("no window");
    }

    /**
     * Searches depth first and returns the first match in component order, or null if there is
     * none.
     */
    public static <T> T find(Container container, Class<T> type) {
        for (Component c : container.getComponents()) {
            if (type.isInstance(c)) {
                return type.cast(c);
            }
            T inside = c instanceof Container ? find((Container) c, type) : null;
            if (inside != null) {
                return inside;
            }
        }
        return null;
    }

    /** A launch command of the test's own: it writes the address it is given into the record. */
    public static String launchCommand(File record) throws IOException {
        File script = new File(record.getPath() + ".sh");
        // The script writes its first argument into the record file, followed by a newline.
        Files.write(script.toPath(), ("#!/bin/sh\necho \"$1\" > " + record.getAbsolutePath() + "\n").getBytes());
        script.setExecutable(true);
        // "{0}" marks where the address to open is put into the command.
        return script.getAbsolutePath() + " {0}";
    }

    public static MouseEvent mouse(Component c, int id, int modifiers, int x, int y, int clicks) {
        return new MouseEvent(c, id, System.currentTimeMillis(), modifiers, x, y, clicks, false);
    }

    /** The whole log, as a right click copies it. */
    public static String logText(Component log) throws Exception {
        // A right press at (5, 5) makes the log copy its whole text to the clipboard, which is
        // then read back.
        log.dispatchEvent(mouse(log, MouseEvent.MOUSE_PRESSED, InputEvent.BUTTON3_MASK, 5, 5, 1));
        return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
    }

    public static BufferedImage capture(Component c) throws Exception {
        Robot robot = new Robot();
        // Waits for pending events, then a little longer for painting, before reading the screen.
        robot.waitForIdle();
        Thread.sleep(300);
        return robot.createScreenCapture(new Rectangle(c.getLocationOnScreen(), c.getSize()));
    }

    public static int count(BufferedImage image, int rgb) {
        int n = 0;
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                // Alpha is masked off, so rgb is compared as 0xRRGGBB.
                n += (image.getRGB(x, y) & 0xffffff) == rgb ? 1 : 0;
            }
        }
        return n;
    }

    /** A plain IRC client on its own socket. */
    static class Client {
        final Socket socket;
        final BufferedReader in;

        Client(String nick, String realname) throws Exception {
            socket = new Socket("127.0.0.1", PORT);
            // Reads give up after 15 seconds instead of hanging.
            socket.setSoTimeout(15000);
            in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            send("NICK " + nick);
            send("USER " + nick + " 0 * :" + realname);
            // Waits for the 001 welcome, so the client is registered when the constructor returns.
            read(" 001 ");
        }

        void send(String line) throws IOException {
            OutputStream out = socket.getOutputStream();
            out.write((line + "\r\n").getBytes("UTF-8"));
            out.flush();
        }

        /** Reads up to the first line that holds the text, answering PING on the way. */
        String read(String text) throws IOException {
            String line;
            while ((line = in.readLine()) != null) {
                if (line.startsWith("PING")) {
                    // "PING :irc.localhost" is answered with "PONG :irc.localhost".
                    send("PONG" + line.substring(4));
                }
                if (line.contains(text)) {
                    return line;
                }
            }
            // Reached when the server closes the stream before a line with the text arrives.
            throw new AssertionError("no " + text);
        }
    }
}
