/*
 * Shows appended text in a TextLogCanvas placed beside a vertical scrollbar and a tooltip, and
 * nearly every setter and getter passes straight through to that canvas. A class-wide cache,
 * filled once by loadSmileys from ButtonResources entries, maps each emoticon code to its image
 * and records the longest code. Each constructor then raises maxImageHeight to the tallest cached
 * image. Mouse wheel events, when WheelMouseEvent.mouseWheelEventMask is positive, are converted
 * and turned into canvas scrolls.
 */
package app.console;

import app.ui.controls.Tooltip;

import app.ui.symbol.event.WheelMouseEvent;

import app.resources.ButtonResources;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.event.MouseEvent;
import java.awt.image.ImageObserver;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.StringTokenizer;

public class SmileyPanel extends Panel implements ImageObserver {
    public static Font defaultFont = new Font("SansSerif", Font.PLAIN, 12);
    private static ButtonResources resources;
    public static int MODE_LEFT = 0;
    public static int MODE_CENTER = 1;
    public static int MODE_RIGHT = 2;
    private TextLogCanvas innerPanel;
    private Scrollbar scrollbar;
    private Tooltip tooltip;
    /**
     * Shared by all panels; stays null until loadSmileys first runs, then maps each emoticon code
     * to an Image.
     */
    static Hashtable imageCache = null;
    /**
     * Length of the longest cached code, reset to 1 before loading; for example, the codes ":)"
     * and ":-(" leave it at 3.
     */
    static int maxCodeLength = 1;
    /**
     * Only ever raised, by constructors scanning the cache, so it holds the tallest height any
     * panel has seen.
     */
    static int maxImageHeight = 0;
    /**
     * Makes loadSmileys build the cache once per class load; nothing in this class sets it back to
     * false.
     */
    static boolean initialized = false;

    public void setIndent(int indent) {
        // Negative indents clamp to zero; no upper bound is applied here.
        if (indent < 0) {
            indent = 0;
        }

        this.innerPanel.setIndent(indent);
    }

    public int getIndent() {
        return this.innerPanel.getIndent();
    }

    /**
     * Wheel events are matched by exact runtime class, scrolled here, and still passed to the
     * superclass so ordinary listeners receive them too.
     */
    public void processEvent(AWTEvent event) {
        if (event.getClass() == WheelMouseEvent.wheelEventClass) {
            this.handleWheel(new WheelMouseEvent((MouseEvent) event));
        }

        super.processEvent(event);
    }

    public void appendPlainText(String text) {
        // Passes false where appendText(String) passes true, and does not replace empty input with
        // a newline.
        this.innerPanel.appendLine(text, false);
    }

    /**
     * Returning true asks AWT to keep sending updates, but none are acted on, so maxImageHeight is
     * not revised once a late-loading image finishes.
     */
    public boolean imageUpdate(Image image, int infoflags, int x, int y, int width, int height) {
        return true;
    }

    public static Color[] getPalette() {
        // Returns the canvas class's static array reference itself, so changes to its elements
        // affect every panel.
        return TextLogCanvas.palette;
    }

    public void setWrapping(boolean wrap) {
        this.innerPanel.setWrapText(wrap);
    }

    public void setEventsEnabled(boolean enabled) {
        // With a zero mask the else branch runs, and disableEvents(0) clears no event bits.
        if (enabled && WheelMouseEvent.mouseWheelEventMask > 0L) {
            this.enableEvents(WheelMouseEvent.mouseWheelEventMask);
        } else {
            this.disableEvents(WheelMouseEvent.mouseWheelEventMask);
        }

    }

    public void setBackground(Color color) {
        this.innerPanel.setBackground(color);
    }

    public Color getBackground() {
        return this.innerPanel.getBackground();
    }

    public void handleWheel(WheelMouseEvent event) {
        if (event != null) {
            // Target is the current scrollbar value plus the rotation, e.g. value 4 and rotation 3
            // give scrollTo(7).
            this.innerPanel.scrollTo(this.scrollbar.getValue() + event.getWheelRotation());
        }

    }

    public SmileyPanel(TextSink sink, LinkListener linkListener) {
        this.setLayout(new BorderLayout());
        this.tooltip = new Tooltip();
        // Vertical, initial value 5, visible amount 5, range 0 to 10; the canvas adjusts it later.
        this.scrollbar = new Scrollbar(Scrollbar.VERTICAL, 5, 5, 0, 10);
        // The scrollbar and tooltip must exist first because the canvas is given both.
        this.innerPanel = new TextLogCanvas(this, this.scrollbar, sink, linkListener, this.tooltip);
        this.add(this.innerPanel, "Center");
        this.add(this.scrollbar, "East");
        this.add(this.tooltip, "West");
        // Must run before the height scan below so the shared cache is filled.
        loadSmileys();
        this.setEventsEnabled(true);
        this.enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        if (imageCache != null) {
            Enumeration images = imageCache.elements();

            while (images.hasMoreElements()) {
                Image image;
                if ((image = (Image) images.nextElement()) != null) {
                    // Image.getHeight returns -1 while the height is still unknown, which can
                    // never raise the maximum.
                    int height = image.getHeight(this);
                    if (maxImageHeight < height) {
                        maxImageHeight = height;
                    }
                }
            }

        }
    }

    public void setSelectedColor(Color color) {
        this.innerPanel.setSelectedColor(color);
    }

    public Color getSelectedColor() {
        return this.innerPanel.getSelectedColor();
    }

    public void setScrollMode(int mode) {
        this.innerPanel.setScrollMode(mode);
    }

    public void appendText(String text, boolean links, String tip) {
        this.innerPanel.appendText(text, links, tip);
    }

    public void setFont(Font font) {
        // Only the name and size reach the canvas, so a bold or italic style on the given font is
        // dropped.
        this.innerPanel.applyFont(font.getName(), font.getSize());
    }

    public void setFontFamily(String name, int size) {
        this.innerPanel.applyFont(name, size);
    }

    public Font getFont() {
        return this.innerPanel.getFont();
    }

    public void resetScroll() {
        this.innerPanel.resetScroll();
    }

    public void clear() {
        this.innerPanel.clear();
    }

    public static void setPalette(Color[] colors) {
        TextLogCanvas.setPalette(colors);
    }

    // Maps every emoticon code listed under "smiley.*" / "symbol.*" resources to its image.
    public static void loadSmileys() {
        if (!initialized) {
            imageCache = new Hashtable();
            maxCodeLength = 1;
            // Walks every property name, including names inherited from defaults.
            Enumeration keys = ButtonResources.properties.propertyNames();

            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                int imageIndex = key.indexOf(".image");
                // An index of at least 8 leaves at least one character between the seven-character
                // prefix and ".image"; for example, "smiley.grin.image" has ".image" at 11, so the
                // codes are read from "smiley.grin.emoticons".
                if ((key.indexOf("smiley.") == 0 || key.indexOf("symbol.") == 0) && imageIndex >= 8) {
                    try {
                        // The returned value is unused; if this lookup raises
                        // MissingResourceException, the key is skipped by the catch below.
                        ButtonResources.getString(key);
                        String codes = ButtonResources.getString(key.substring(0, imageIndex) + ".emoticons");

                        StringTokenizer tokenizer = new StringTokenizer(codes);
                        // Codes are split on whitespace and all map to this key's image; a code
                        // already present from an earlier key is overwritten by Hashtable.put.
                        while (tokenizer.hasMoreTokens()) {
                            String code = tokenizer.nextToken();
                            Image image = ButtonResources.getImage(key);
                            imageCache.put(code, image);
                            if (code.length() > maxCodeLength) {
                                maxCodeLength = code.length();
                            }
                        }
                    } catch (MissingResourceException e) {
                    }
                }
            }

            // Set only after the whole scan, so later calls reuse the cache and ignore any new
            // properties.
            initialized = true;
        }

    }

    public void setForeground(Color color) {
        this.innerPanel.setForeground(color);
    }

    public Color getForeground() {
        return this.innerPanel.getForeground();
    }

    public void setColorAt(int index, Color color) {
        this.innerPanel.setPaletteColor(index, color);
    }

    public Color getColorAt(int index) {
        return this.innerPanel.getPaletteColor(index);
    }

    public void setMaxLines(int value) {
        this.innerPanel.setMaxLines(value);
    }

    public int getMaxLines() {
        return this.innerPanel.getMaxLines();
    }

    public void appendText(String text) {
        // Null or empty input becomes a single newline, so the canvas is always given non-empty
        // text.
        if (text == null || text.length() == 0) {
            text = "\n";
        }

        this.innerPanel.appendLine(text, true);
    }

    public void addExtraIndents(int[] values) {
        // Each value is added in array order; a null array throws NullPointerException before
        // anything is added.
        for (int i = 0; i < values.length; ++i) {
            this.innerPanel.addExtraIndent(values[i]);
        }

    }

    public void setSelectable(boolean selectable) {
        // Writes the canvas field directly instead of calling a setter.
        this.innerPanel.selectable = selectable;
    }
}
