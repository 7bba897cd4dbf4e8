package app;

import static app.Harness.capture;
import static app.Harness.count;
import static app.Harness.find;
import static app.Harness.logText;
import static app.Harness.mouse;
import static app.Harness.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import app.console.SmileyPanel;
import app.console.TextLogCanvas;
import app.ui.controls.ColorPickerDialog;
import app.ui.controls.HistoryTextField;
import app.ui.controls.NickList;
import app.ui.controls.SymbolRegistry;
import java.awt.Canvas;
import java.awt.Cursor;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Scrollbar;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The program started from its main on the local ngircd, with plain clients of the test's own.
 */
public class ChatAppletTest {
    static ChatApplet applet;
    static TextLogCanvas log;
    static NickList nicks;
    static HistoryTextField input;
    static File launched = new File("target/launched");

    @BeforeClass
    public static void startProgram() throws Exception {
        Harness.startServer();
        applet = Harness.start("--port=16667", "--nick=alice", "--channel=#jobs", "--realname=30 F Rome",
            "--launch=" + Harness.launchCommand(launched));
        log = find(applet, TextLogCanvas.class);
        nicks = find(applet, NickList.class);
        input = find(applet, HistoryTextField.class);
        waitFor(() -> nicks.getNickNames().length == 1);
    }

    static void enter(String line) {
        input.setText(line);
        input.dispatchEvent(new ActionEvent(input, ActionEvent.ACTION_PERFORMED, line));
    }

    @Test
    public void startsRegistersAndJoins() throws Exception {
        assertTrue(log.isShowing() && nicks.isShowing() && input.isShowing());
        assertTrue(nicks.getWidth() > 100);
        Harness.Client carol = new Harness.Client("carol", "carol");
        carol.send("WHO #jobs");
        assertTrue(carol.read(" 352 ").matches(".* #jobs ~alice .* alice H@ :0 30 F Rome"));
    }

    @Test
    public void showsWhatOthersSay() throws Exception {
        Harness.Client dave = new Harness.Client("dave", "dave");
        dave.send("JOIN #jobs");
        String line = "\u0002hi\u0002 \u00031,4red\u0003 \u001fu\u001f \u0016rev\u0016 :) www.example.com";
        dave.send("PRIVMSG #jobs :" + line);
        waitFor(() -> logText(log).contains("dave: " + line + "\n"));
        java.awt.image.BufferedImage shown = capture(log);
        assertTrue(count(shown, 0xff0000) > 0);
        assertEquals(14 * 14, count(shown, 0xffd800));
        assertTrue(count(shown, 0x0000ff) > 0);
        dave.send("QUIT");
    }

    @Test
    public void sendsTypedLinesAndCommands() throws Exception {
        Harness.Client erin = new Harness.Client("erin", "erin");
        erin.send("JOIN #jobs");
        erin.read(" 366 ");
        enter("hello all");
        assertEquals(":alice!~alice@127.0.0.1 PRIVMSG #jobs :hello all", erin.read("PRIVMSG"));
        assertEquals("", input.getText());
        enter("/TOPIC #jobs :news of the day");
        assertTrue(erin.read("TOPIC").endsWith("TOPIC #jobs :news of the day"));
        waitFor(() -> logText(log).contains("alice: hello all\n") && logText(log).contains("Topic: news of the day"));
        erin.send("QUIT");
    }

    @Test
    public void colourPickerInsertsColours() throws Exception {
        input.setText("");
        input.keyPressed(new KeyEvent(input, KeyEvent.KEY_PRESSED, 0, InputEvent.CTRL_MASK, KeyEvent.VK_P, 'p'));
        ColorPickerDialog picker = null;
        for (Window w : Window.getWindows()) {
            if (w instanceof ColorPickerDialog && w.isShowing()) {
                picker = (ColorPickerDialog) w;
            }
        }
        Insets insets = picker.getInsets();
        for (int cell : new int[]{0, 4}) {
            picker.dispatchEvent(mouse(picker, MouseEvent.MOUSE_RELEASED, InputEvent.BUTTON1_MASK,
                insets.left + cell * 14 + 6, insets.top + 8, 1));
        }
        picker.keyPressed(new KeyEvent(picker, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_C, 'c'));
        assertEquals("\u00030\u00034\u000312", input.getText());
        picker.dispose();
        input.setText("");
    }

    @Test
    public void nickListFollowsChannel() throws Exception {
        Canvas list = find(nicks, Canvas.class);
        Harness.Client bob = new Harness.Client("bob", "23 M Paris");
        bob.send("JOIN #jobs");
        waitFor(() -> nicks.getNickNames().length == 2 && SymbolRegistry.getIndex("bob") == 23);
        assertArrayEquals(new String[]{"alice", "bob"}, nicks.getNickNames());
        assertEquals('M', SymbolRegistry.getGenderLetter("bob"));
        assertEquals("Paris", SymbolRegistry.getDisplayName("bob"));
        assertTrue(count(capture(list), 0x00a000) > 0);
        assertEquals(0, count(capture(list), 0x0080ff));

        Point bobAt = null;
        for (int y = 0; bobAt == null; y++) {
            bobAt = "bob".equals(nicks.getNickAt(new Point(30, y))) ? new Point(30, y) : null;
        }
        list.dispatchEvent(mouse(list, MouseEvent.MOUSE_MOVED, 0, bobAt.x, bobAt.y, 0));
        assertTrue(count(capture(list), 0x8080ff) > 0);
        list.dispatchEvent(mouse(list, MouseEvent.MOUSE_EXITED, 0, 0, 0, 0));

        enter("/MODE #jobs +v bob");
        waitFor(() -> count(capture(list), 0x0080ff) > 0);
        bob.send("NICK bobby");
        waitFor(() -> Arrays.asList(nicks.getNickNames()).indexOf("bobby") == 1);
        assertEquals("Paris", SymbolRegistry.getDisplayName("bobby"));
        bob.send("PART #jobs");
        waitFor(() -> nicks.getNickNames().length == 1);
    }

    @Test
    public void linksNickHintsAndCopy() throws Exception {
        Harness.Client frank = new Harness.Client("frank", "frank");
        frank.send("PRIVMSG #jobs :www.example.com");
        waitFor(() -> logText(log).endsWith("frank: www.example.com\n"));
        int y = log.getHeight() - 10;
        List<Integer> hands = new ArrayList<>();
        for (int x = 0; x < 200; x++) {
            log.dispatchEvent(mouse(log, MouseEvent.MOUSE_MOVED, 0, x, y, 0));
            if (log.getCursor().getType() == Cursor.HAND_CURSOR) {
                hands.add(x);
            }
        }
        launched.delete();
        input.setText("");
        log.dispatchEvent(mouse(log, MouseEvent.MOUSE_CLICKED, InputEvent.BUTTON1_MASK, hands.get(0), y, 1));
        assertEquals("frank", input.getText());
        log.dispatchEvent(mouse(log, MouseEvent.MOUSE_CLICKED, InputEvent.BUTTON1_MASK, hands.get(hands.size() - 1), y, 1));
        waitFor(() -> launched.exists() && new String(Files.readAllBytes(launched.toPath())).equals("http://www.example.com\n"));
        assertTrue(logText(log).startsWith(":irc.localhost 001 alice :Welcome"));
        input.setText("");
    }

    @Test
    public void wheelAndScrollBarMoveLog() throws Exception {
        Scrollbar bar = find(find(applet, SmileyPanel.class), Scrollbar.class);
        java.awt.image.BufferedImage bottom = capture(log);
        int value = bar.getValue();
        log.dispatchEvent(new MouseWheelEvent(log, MouseEvent.MOUSE_WHEEL, 0, 0, 10, 10, 0, false,
            MouseWheelEvent.WHEEL_UNIT_SCROLL, 3, -1));
        assertTrue(bar.getValue() < value);
        bar.dispatchEvent(new AdjustmentEvent(bar, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED, AdjustmentEvent.TRACK, 0));
        assertEquals(0, bar.getValue());
        assertNotEquals(count(bottom, 0), count(capture(log), 0));
        bar.dispatchEvent(new AdjustmentEvent(bar, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED, AdjustmentEvent.TRACK, value));
    }
}
