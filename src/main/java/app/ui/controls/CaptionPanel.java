/*
 * Draws an etched rectangular frame with a caption cut into the middle of its top edge, in place
 * of a group border. getInsets reserves a full font height at the top and six pixels on the other
 * sides. It also caches the font metrics that paint reads, so getInsets must run before the first
 * paint. Alignment and style are static, so changing either affects every panel.
 */
package app.ui.controls;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Panel;

/**
 * This class provides an alternative for group borders. A line with label is
 * used to separate groups.
 */
public class CaptionPanel extends Panel {
    private String text;
    private FontMetrics fontMetrics;

    /**
     * Usage: alignment=centerAlign
     */
    public static int centerAlign = 0;
    /**
	 * Usage: alignment=leftAlign
	 */
    public static int leftAlign = 1;
    /**
	 * Usage: alignment=rightAlign
	 */
    public static int rightAlign = 3;
    /**
	 * Usage: style=raisedStyle
	 */
    public static int raisedStyle = 0;
    /**
	 * Usage: style=sunkenStyle
	 */
    public static int sunkenStyle = 1;
    /**
	 * Default
	 */
    public static int alignment = centerAlign;
    /**
	 * Default
	 */
    public static int style = raisedStyle;

    /**
	 * Get the insets of this component.
	 */
    public Insets getInsets() {
        // The metrics are refreshed on each call, so a font change shows up at the next layout.
        fontMetrics = getFontMetrics(getFont());

        return new Insets(fontMetrics.getHeight(), 6, 6, 6);
    }

    /**
	 * Create one without text.
	 */
    public CaptionPanel() {
    }

    /**
	 * Create one with specified text.
	 */
    public CaptionPanel(String t) {
        setText(t);
    }

    public void paint(Graphics g) {
        Color background = getBackground();
        int leftMargin = 0;
        int fontHeight = fontMetrics.getHeight();
        // The top edge sits at half the font height, so it runs through the middle of the caption.
        int topY = fontHeight / 2;
        int w = getSize().width;
        int h = getSize().height;
        g.clearRect(0, 0, w, h);

        // The outer lines are darker and the inner lines, one pixel in, are brighter, which gives
        // a raised look; sunken swaps the two colours.
        if (style == raisedStyle) {
            g.setColor(background.darker());
        } else {
            g.setColor(background.brighter());
        }

        g.drawLine(leftMargin, topY, leftMargin, h - 2);
        g.drawLine(leftMargin, topY, w - 2, topY);
        g.drawLine(leftMargin, h - 2, w - 2, h - 2);
        g.drawLine(w - 2, topY + 1, w - 2, h - 1);

        if (style == raisedStyle) {
            g.setColor(background.brighter());
        } else {
            g.setColor(background.darker());
        }

        g.drawLine(leftMargin + 1, topY + 1, leftMargin + 1, h - 3);
        g.drawLine(leftMargin + 1, topY + 1, w - 4, topY + 1);
        g.drawLine(leftMargin, h - 1, w - 1, h - 1);
        g.drawLine(w - 1, topY, w - 1, h - 1);

        if ((text != null) && (text.length() > 0)) {
            if (AntiAliasHelper.antialiasSupported) {
                AntiAliasHelper.applyHints(g);
            }

            int textWidth = fontMetrics.stringWidth(text);
            int beginText = leftMargin;

            if (alignment == centerAlign) {
                // For example, a width of 200 and a text width of 60 give 70. Left alignment gives
                // 12 from the 6-pixel inset, and right alignment gives 200 - 60 - 12 = 128.
                beginText = (w - textWidth) / 2;
            }

            if (alignment == leftAlign) {
                beginText = getInsets().left * 2;
            }

            if (alignment == rightAlign) {
                beginText = (w - textWidth) - (getInsets().right * 2);
            }

            // Clearing the text box cuts a gap in the top edge so that the caption is drawn on the
            // background.
            g.clearRect(beginText, 0, textWidth, fontHeight);

            g.setColor(super.getForeground());
            g.drawString(text, beginText, fontMetrics.getAscent());
        }
    }

    /**
	 * Set and display text
	 * @param s The new text
	 */
    public void setText(String s) {
        if (s != null) {
            // The padding spaces leave a blank margin between the caption and the cut ends of the
            // line.
            text = (" " + s) + " ";
        } else {
            text = "";
        }

        repaint();
    }

    /**
     * Skips the default background fill, since paint clears the whole area itself.
     */
    public void update(Graphics g) {
        paint(g);
    }
}
