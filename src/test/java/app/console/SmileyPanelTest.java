package app.console;

import static app.Harness.capture;
import static app.Harness.count;
import static app.Harness.mouse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Scrollbar;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The log: TextLogCanvas through its SmileyPanel. */
public class SmileyPanelTest {
    private final Frame frame = new Frame();
    private SmileyPanel panel;
    private TextLogCanvas log;
    private String copied;

    @Before
    public void show() {
        Color[] palette = new Color[16];
        for (int i = 0; i < 16; i++) {
            palette[i] = new Color(i * 0x0f0f0f);
        }
        palette[0] = Color.white;
        palette[4] = Color.red;
        SmileyPanel.setPalette(palette);
        panel = new SmileyPanel(null, text -> copied = text);
        log = (TextLogCanvas) panel.getComponent(0);
        frame.add(panel);
        frame.setSize(300, 150);
        frame.setVisible(true);
    }

    @After
    public void close() {
        frame.dispose();
    }

    /** The pixels that are not background after the line is shown alone. */
    private int ink(String line) throws Exception {
        panel.clear();
        panel.appendText(line);
        return 300 * 150 - count(capture(log), 0xffffff);
    }

    private String copy() {
        log.dispatchEvent(mouse(log, MouseEvent.MOUSE_PRESSED, InputEvent.BUTTON3_MASK, 5, 5, 1));
        return copied;
    }

    @Test
    public void drawsColourBoldAndReverse() throws Exception {
        int plain = ink("WWWW");
        assertTrue(ink("\u0002WWWW") > plain);
        assertTrue(ink("\u0016WWWW\u000f") > plain + 100);
        assertTrue(ink("\u0003WWWW\u0016") < plain + 100);
        panel.appendText("\u00031,4WWWW");
        assertTrue(count(capture(log), 0xff0000) > 100);
        panel.clear();
        panel.appendText("www.example.com\u00031,4WWWW");
        assertTrue("a code right after a link", count(capture(log), 0xff0000) > 100);
    }

    @Test
    public void trimsOldLines() throws Exception {
        for (String line : new String[]{"a", "b", "c", "d", "e"}) {
            panel.appendText(line);
        }
        panel.setMaxLines(3);
        assertEquals("c\nd\ne\n", copy());
        panel.appendText("f");
        assertEquals("d\ne\nf\n", copy());
    }

    @Test
    public void wrapsLongLineIntoRows() throws Exception {
        Scrollbar bar = (Scrollbar) panel.getComponent(1);
        for (int i = 0; i < 20; i++) {
            panel.appendText("line " + i);
        }
        int rows = bar.getMaximum();
        panel.appendText("a long line of many words that cannot fit into one row of the log, nor into two of them,"
            + " and goes on for a while");
        assertTrue(bar.getMaximum() >= rows + 3);
    }
}
