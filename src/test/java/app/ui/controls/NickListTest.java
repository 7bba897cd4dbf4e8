/*
 * Shows a NickList in a frame and drives it as a user would. The tests cover ordering and
 * replacing nick items, clicking rows found by scanning the canvas, and the wheel and scroll bar
 * moving the top row. A Tooltip must also paint the same way twice. Rows are found through
 * getNickAt inside waitFor, because layout and painting happen after repaint on the AWT thread.
 */
package app.ui.controls;

import static app.Harness.capture;
import static app.Harness.find;
import static app.Harness.mouse;
import static app.Harness.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.irc.NickItem;
import app.ui.symbol.event.WheelMouseEvent;
import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Scrollbar;
import java.awt.event.AdjustmentEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.util.Vector;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class NickListTest {
    private final Frame frame = new Frame();
    private NickList list;
    private Canvas canvas;

    @Before
    public void show() {
        // Wheel support is set up before the list is built in each test; the wheel test relies on
        // its events.
        WheelMouseEvent.initWheelSupport();
        list = new NickList();
        list.setPreferredSize(new Dimension(150, 150));
        // Rows are painted on the list's first Canvas and mouse events go to it, so clicks are
        // dispatched there.
        canvas = find(list, Canvas.class);
        frame.add(list);
        frame.pack();
        frame.setVisible(true);
    }

    @After
    public void close() {
        frame.dispose();
    }

    private void add(String... nicks) {
        for (String nick : nicks) {
            list.addNickItem(new NickItem(nick));
        }
        list.repaint();
    }

    /**
     * Scans x = 30 from the top down for the first y whose row is the nick, retrying until layout
     * shows it. The one-element array carries the result out of the lambda.
     */
    private Point pointOf(String nick) throws Exception {
        Point[] at = new Point[1];
        waitFor(() -> {
            for (int y = 0; y < canvas.getHeight(); y++) {
                if (nick.equals(list.getNickAt(new Point(30, y)))) {
                    at[0] = new Point(30, y);
                    return true;
                }
            }
            return false;
        });
        return at[0];
    }

    /**
     * MOUSE_CLICKED with a click count: 1 for a click, 2 for a double-click.
     */
    private void click(String nick, int modifiers, int clicks) throws Exception {
        Point p = pointOf(nick);
        canvas.dispatchEvent(mouse(canvas, MouseEvent.MOUSE_CLICKED, modifiers, p.x, p.y, clicks));
    }

    @Test
    public void ordersByCollatorWithSymbolsAndReplacesEqualNicks() {
        // Prefixed nicks come first, @zed before +carl, and the later "amy" replaces the equal
        // "Amy" under the default strength.
        add("bob", "+carl", "Amy", "@zed", "amy");
        assertArrayEquals(new String[]{"zed", "carl", "amy", "bob"}, list.getNickNames());
        // "AMY" matches amy at this strength, and an unknown nick is ignored.
        list.removeNick("AMY");
        list.removeNick("nobody");
        assertArrayEquals(new String[]{"zed", "carl", "bob"}, list.getNickNames());
        // Modes are Collator strengths, and 2 is TERTIARY, where case counts: "Bob" is kept beside
        // "bob" instead of replacing it.
        list.setSortMode(2);
        add("Bob");
        assertArrayEquals(new String[]{"zed", "carl", "bob", "Bob"}, list.getNickNames());
    }

    @Test(expected = IllegalArgumentException.class)
    public void refusesSortModeThatIsNoStrength() {
        // 4 is no Collator strength constant.
        list.setSortMode(4);
    }

    @Test
    public void selectsWithClicksAndActsOnDoubleClick() throws Exception {
        Vector states = new Vector();
        Vector actions = new Vector();
        // getStateChange gives 1 for SELECTED and 2 for DESELECTED.
        list.addItemListener(e -> states.addElement(e.getStateChange()));
        list.addActionListener(e -> actions.addElement(e.getActionCommand()));
        add("amy", "bob", "carl");
        // The wider frame lets the highlight be compared at x = 110 and near the right edge.
        frame.setSize(400, 150);
        frame.validate();
        click("amy", InputEvent.BUTTON1_MASK, 1);
        // The scan finds the row's top edge, so adding 2 lands inside the highlight.
        int amyY = pointOf("amy").y + 2;
        BufferedImage shown = capture(canvas);
        assertEquals("the highlight spans the row", shown.getRGB(110, amyY), shown.getRGB(canvas.getWidth() - 10, amyY));
        click("bob", InputEvent.BUTTON1_MASK | InputEvent.CTRL_MASK, 1);
        assertArrayEquals(new String[]{"amy", "bob"}, list.getSelectedObjects());
        // Across the two clicks, three deselections and then two selections are expected.
        assertEquals("[2, 2, 2, 1, 1]", states.toString());
        // A plain click on an already selected nick empties the selection, yet it stays the last
        // selected nick.
        click("bob", InputEvent.BUTTON1_MASK, 1);
        assertEquals(0, list.getSelectedObjects().length);
        assertEquals("bob", list.getLastSelectedNick());
        // A right click does not select.
        click("carl", InputEvent.BUTTON3_MASK, 1);
        assertEquals(0, list.getSelectedObjects().length);
        // A double-click fires an action whose command is the nick.
        click("carl", InputEvent.BUTTON1_MASK, 2);
        assertEquals("[carl]", actions.toString());
    }

    @Test
    public void tooltipKeepsItsFontAndPlace() throws Exception {
        Tooltip tip = new Tooltip();
        frame.add(tip, "West");
        // A 30-point font must make the tooltip taller than 30 once the text is set.
        tip.setFont(new Font("Dialog", Font.PLAIN, 30));
        tip.setText("23 M Paris");
        assertTrue(tip.getSize().height > 30);
        tip.setLocation(10, 120);
        // Type 1 is TYPE_INT_RGB. Two identical paints show that painting changes neither the font
        // nor the place.
        BufferedImage[] shots = {new BufferedImage(150, 150, 1), new BufferedImage(150, 150, 1)};
        for (BufferedImage shot : shots) {
            tip.paint(shot.getGraphics());
        }
        assertArrayEquals(shots[0].getRGB(0, 0, 150, 150, null, 0, 150), shots[1].getRGB(0, 0, 150, 150, null, 0, 150));
    }

    @Test
    public void wheelAndScrollBarMoveTheList() throws Exception {
        // Forty nicks, n10 to n49, are more than 150 pixels can show.
        for (int i = 10; i < 50; i++) {
            add("n" + i);
        }
        pointOf("n10");
        // Wheel rotation 1 with a unit scroll of amount 3 is expected to move the top row from n10
        // to n11.
        canvas.dispatchEvent(new MouseWheelEvent(canvas, MouseEvent.MOUSE_WHEEL, 0, 0, 30, 10, 0, false,
            MouseWheelEvent.WHEEL_UNIT_SCROLL, 3, 1));
        waitFor(() -> "n11".equals(list.getNickAt(new Point(30, 5))));
        Scrollbar bar = find(list, Scrollbar.class);
        // Tracking the bar to 20 puts the twentieth-index nick, n30, at the top.
        bar.dispatchEvent(new AdjustmentEvent(bar, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED, AdjustmentEvent.TRACK, 20));
        waitFor(() -> "n30".equals(list.getNickAt(new Point(30, 5))));
    }
}
