/*
 * Builds a frame from ImageButton, CaptionPanel and ImageCanvas and checks the result by counting
 * pixel colours in captures. Those counts cover the panel's fill colours, the area painted
 * 0xe0dcd4, and the pressed look. The tests also cover click handling, keeping a font set before
 * the first paint, and a zero preferred size for an image that fails to load.
 */
package app.ui.controls;

import static app.Harness.capture;
import static app.Harness.count;
import static app.Harness.mouse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.resources.ButtonResources;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Vector;
import org.junit.Test;

/** ImageButton, CaptionPanel and ImageCanvas, put together as the example does. */
public class ControlsTest {
    @Test
    public void buttonsInCaptionPanelWithImage() throws Exception {
        Vector commands = new Vector();
        ImageButton play = new ImageButton("Play");
        play.setActionCommand("play");
        // Records the action command of each completed click.
        play.addActionListener(e -> commands.addElement(e.getActionCommand()));
        ImageButton off = new ImageButton("Off");
        off.useDisabledImage();
        off.setEnabled(false);
        CaptionPanel panel = new CaptionPanel("Controls");
        panel.add(play);
        panel.add(off);
        panel.add(new ImageCanvas(ButtonResources.hoverImage));
        Frame frame = new Frame();
        frame.add(panel);
        frame.pack();
        frame.setVisible(true);

        BufferedImage shown = capture(panel);
        assertTrue(count(shown, 0xd4d0c8) > 600);
        assertTrue(count(shown, 0xf0f0f0) > 600);
        // Exactly 60 * 20 = 1200 pixels of 0xe0dcd4 are expected.
        assertEquals(60 * 20, count(shown, 0xe0dcd4));
        // The caption takes at least one line of font height above the buttons.
        assertTrue(play.getY() >= panel.getFontMetrics(panel.getFont()).getHeight());
        play.dispatchEvent(mouse(play, MouseEvent.MOUSE_PRESSED, InputEvent.BUTTON1_MASK, 5, 5, 1));
        // While pressed, the button is drawn with its darker pressed colour.
        assertTrue(count(capture(play), 0xb0aca4) > 600);
        play.dispatchEvent(mouse(play, MouseEvent.MOUSE_RELEASED, InputEvent.BUTTON1_MASK, 5, 5, 1));
        assertEquals("[play]", commands.toString());
        play.dispatchEvent(mouse(play, MouseEvent.MOUSE_PRESSED, InputEvent.BUTTON1_MASK, 5, 5, 1));
        // A release at x = -30 lies outside the button, so no second command is recorded.
        play.dispatchEvent(mouse(play, MouseEvent.MOUSE_RELEASED, InputEvent.BUTTON1_MASK, -30, 5, 1));
        assertEquals("a release off the button cancels the click", "[play]", commands.toString());
        frame.dispose();
    }

    @Test
    public void buttonKeepsFontSetBeforeItsFirstPaint() throws Exception {
        ImageButton plain = new ImageButton("WW");
        ImageButton big = new ImageButton("WW");
        big.setFont(new Font("Dialog", Font.BOLD, 18));
        Frame frame = new Frame();
        frame.setLayout(new FlowLayout());
        frame.add(plain);
        frame.add(big);
        frame.pack();
        frame.setVisible(true);
        // Counting black pixels: bold 18-point text must draw more than 30 extra, which shows the
        // font set before showing was kept.
        assertTrue(count(capture(big), 0) > count(capture(plain), 0) + 30);
        frame.dispose();
    }

    /**
     * The timeout bounds any wait for an image that never finishes loading.
     */
    @Test(timeout = 10000)
    public void imageThatFailsToLoadHasNoSize() {
        // An empty byte array cannot decode, so the image fails and the canvas reports 0 by 0.
        Image broken = Toolkit.getDefaultToolkit().createImage(new byte[0]);
        assertEquals(new Dimension(0, 0), new ImageCanvas(broken).getPreferredSize());
    }
}
