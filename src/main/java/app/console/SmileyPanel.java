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

/**
 * Scrolling text log whose emoticon images come from static state shared by all instances.
 */
public class SmileyPanel extends Panel implements ImageObserver {
    public static Font defaultFont = new Font("SansSerif", 0, 12);
    private static ButtonResources resources;
    public static int MODE_LEFT = 0;
    public static int MODE_CENTER = 1;
    public static int MODE_RIGHT = 2;
    private TextLogCanvas innerPanel;
    private Scrollbar scrollbar;
    private Tooltip westPanel;
    static Hashtable imageCache = null;
    static int maxCodeLength = 1;
    static int maxImageHeight = 0;
    static boolean initialized = false;

    public void setScrollPosition(int position) {
        // Negative positions clamp to zero; no upper bound is applied here.
        if (position < 0) {
            position = 0;
        }

        this.innerPanel.setIndent(position);
    }

    public int getContentHeight() {
        return this.innerPanel.getIndent();
    }

    public void processEvent(AWTEvent event) {
        // Only events of exactly this class scroll; every event still reaches the superclass.
        if (event.getClass() == WheelMouseEvent.wheelEventClass) {
            this.appendEntry(new WheelMouseEvent((MouseEvent) event));
        }

        super.processEvent(event);
    }

    public void setText(String text) {
        this.innerPanel.appendLine(text, false);
    }

    /**
     * Always asks for further updates; none of them change any state.
     */
    public boolean imageUpdate(Image image, int infoflags, int x, int y, int width, int height) {
        return true;
    }

    public static Color[] getPalette() {
        return TextLogCanvas.palette;
    }

    public void setWrapping(boolean wrap) {
        this.innerPanel.setWrapText(wrap);
    }

    public void setEventsEnabled(boolean enabled) {
        // With a mask of zero nothing is enabled; the disable branch runs instead.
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

    public void appendEntry(WheelMouseEvent event) {
        if (event != null) {
            // Target is the current scrollbar value plus the rotation, e.g. value 4 and rotation 3
            // give scrollBy(7).
            this.innerPanel.scrollBy(this.scrollbar.getValue() + event.getWheelRotation());
        }

    }

    public SmileyPanel(TextSink sink, LinkListener linkListener) {
        this.setLayout(new BorderLayout());
        this.westPanel = new Tooltip();
        // Vertical scrollbar: value 5, visible amount 5, range 0 to 10.
        this.scrollbar = new Scrollbar(1, 5, 5, 0, 10);
        this.innerPanel = new TextLogCanvas(this, this.scrollbar, sink, linkListener, this.westPanel);
        this.add(this.innerPanel, "Center");
        this.add(this.scrollbar, "East");
        this.add(this.westPanel, "West");
        // Must run before the height scan below, which reads the cache this fills.
        loadSmileys();
        this.setEventsEnabled(true);
        this.enableEvents(64L);
        if (imageCache != null) {
            Enumeration images = imageCache.elements();

            while (images.hasMoreElements()) {
                Image image;
                if ((image = (Image) images.nextElement()) != null) {
                    // A not-yet-loaded image reports -1, which never raises the height; the static
                    // maximum only grows.
                    int height = image.getHeight(this);
                    if (maxImageHeight < height) {
                        maxImageHeight = height;
                    }
                }
            }

        }
    }

    public void setDefaultColor(Color color) {
        this.innerPanel.setSelectedColor(color);
    }

    public Color getSelectionColor() {
        return this.innerPanel.getSelectedColor();
    }

    public void setMargin(int mode) {
        this.innerPanel.setScrollMode(mode);
    }

    public void addLink(String text, boolean flag, String link) {
        this.innerPanel.appendText(text, flag, link);
    }

    public void setFont(Font font) {
        // Only name and size are passed on; the font's style is not.
        this.innerPanel.applyFont(font.getName(), font.getSize());
    }

    public void setFontFamily(String name, int size) {
        this.innerPanel.applyFont(name, size);
    }

    public Font getFont() {
        return this.innerPanel.getFont();
    }

    public void clearContent() {
        this.innerPanel.resetScroll();
    }

    public void refresh() {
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
            Enumeration keys = ButtonResources.properties.propertyNames();

            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                int imageIndex = key.indexOf(".image");
                // Both prefixes are 7 characters, so index 8 or more needs a non-empty name, e.g.
                // smiley.a.image reads smiley.a.emoticons.
                if ((key.indexOf("smiley.") == 0 || key.indexOf("symbol.") == 0) && imageIndex >= 8) {
                    try {
                        ButtonResources.getString(key);
                        String codes = ButtonResources.getString(key.substring(0, imageIndex) + ".emoticons");

                        // Codes are whitespace-separated and all map to this image; a repeated
                        // code keeps the last image put.
                        StringTokenizer tokenizer = new StringTokenizer(codes);
                        while (tokenizer.hasMoreTokens()) {
                            String code = tokenizer.nextToken();
                            Image image = ButtonResources.getImage(key);
                            imageCache.put(code, image);
                            // Tracks the longest code, e.g. 3 for :-) , never below 1.
                            if (code.length() > maxCodeLength) {
                                maxCodeLength = code.length();
                            }
                        }
                    } catch (MissingResourceException e) {
                    }
                }
            }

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

    public void setAlignment(int value) {
        this.innerPanel.setMaxLines(value);
    }

    public int getCharCount() {
        return this.innerPanel.getMaxLines();
    }

    public void appendText(String text) {
        // Null or empty input still appends a line break.
        if (text == null || text.length() == 0) {
            text = "\n";
        }

        this.innerPanel.appendLine(text, true);
    }

    public void appendChars(int[] values) {
        for (int i = 0; i < values.length; ++i) {
            this.innerPanel.addExtraIndent(values[i]);
        }

    }

    public void setEditable(boolean selectable) {
        this.innerPanel.selectable = selectable;
    }
}
