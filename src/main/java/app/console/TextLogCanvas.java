package app.console;

import lib.ui.core.text.TagScanner;
import app.ui.controls.AntiAliasHelper;
import app.ui.controls.Tooltip;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Scrollbar;
import java.awt.Toolkit;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.ImageObserver;
import java.util.Enumeration;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

public class TextLogCanvas extends Canvas implements MouseListener, MouseMotionListener, AdjustmentListener,
        ComponentListener {
    /** Largest number of lines buffered. */
    private int maxLines = 300;
    /** Canvas width. */
    int width = 300;
    /** Canvas height. */
    int height = 200;
    /** Horizontal margins. */
    int marginX = 4;
    /** Vertical margins. */
    int marginY = 3;
    /** Total width of content area. */
    int contentWidth = 294;
    /** Overall visible area. */
    private int viewHeight = 196;
    /** Indent of wrapped rows, in pixels. */
    int indent = 12;
    /** Optional x positions for successive segments of a line. */
    Vector extraIndents;
    /** Size used when an image's dimensions are unknown. */
    int fallbackImageHeight = 14;
    /** Index of line being painted. */
    int lineCursor = 0;
    /** Current scrolling mode. */
    int scrollMode = SmileyPanel.MODE_CENTER;
    /** Last painted scroller value. */
    int lastScrollPos = 0;
    /** True if the scrollbar's maximum already excludes the visible amount. */
    boolean scrollInverted = false;
    /** The associated scrollbar. */
    Scrollbar scrollBar = null;
    /** Rows scrolled up from the bottom. */
    int scrollPos = 0;
    /** Total number of rows in the buffer. */
    int totalHeight = 0;
    /** Vertical drawing offset. */
    int offsetY = 0;
    /** Update cycle flag: when true indicates update() in progress. */
    boolean updating = false;
    /** Permits incremental scrolling when paint() is not called from update(). */
    boolean animating = false;
    /** True if drawing in old buffer is valid. */
    boolean needsRepaint = false;
    /** Allow text wrapping. */
    boolean wrapText = true;
    /** Is canvas text selectable? */
    boolean selectable = false;
    /** Event sink/host */
    TextSink textSink = null;
    /** Receives the whole buffer text on a popup trigger. */
    LinkListener linkListener = null;
    Vector pendingLines = null;
    /** Owner panel; skipped when looking up the container. */
    SmileyPanel panel = null;
    Dimension sizeCache;
    /** Color palette. */
    static Color[] palette = new Color[16];
    /** Palette index used for links. */
    int defaultColorIndex = 12;
    static final int MODE_NONE = 0;
    static final int MODE_FIXED = 1;
    /** Current canvas background. */
    Color background;
    /** Current canvas foreground. */
    Color foreground;
    /** Background of the line under the mouse. */
    Color selectedColor;
    /** Background of selected lines. */
    Color highlightColor;
    /** Available character styles. */
    Font[] fonts = new Font[4];
    /** Metrics respective to character styles. */
    FontMetrics[] fontMetrics = new FontMetrics[4];
    /** Average width of a space across the character styles. */
    int avgCharWidth = 1;
    /** Maximum descent of each character style. */
    int[] descents = new int[]{
        1, 1, 1, 1
    };
    /** Maximum ascent of each character style. */
    int[] ascents = new int[]{
        1, 1, 1, 1
    };
    /** Total height of a single row. */
    int lineHeight = 2;
    /** Largest descent of all character styles. */
    int maxDescent = 1;
    /** Largest ascent of all character styles. */
    private int maxAscent = 1;
    /** Extra vertical space between rows. */
    private int leading = 0;
    /** The currently applied Font. */
    int lastFontIndex = 0;
    /** Currently painted color index. */
    int lastColorIndex = 0;
    /** All buffered text lines */
    private Vector lines;
    /** The pixel buffer */
    private Image buffer;
    /** The painting surface */
    private Graphics bufferGraphics;
    /** Popup window used to display hints */
    private Tooltip tooltip;
    /** Last known mouse position */
    private Point hoverPoint;
    /** Auto-scroll flag toggled by enableAutoScroll and disableAutoScroll. */
    private boolean followTail = true;
    /** Enables tracking of the mouse position. */
    private static boolean hoverEnabled = true;
    /** Repaint images as they load. */
    static boolean animateImages = true;

    private Container containerRef = null;

    public java.awt.Container getContainer() {
        // Returns the nearest ancestor that is not the owner panel, or null when the chain ends.
        Container container = getParent();
        while (container != null) {
            if (container != panel && container instanceof Container) {
                return container;
            }

            container = container.getParent();
        }

        return null;
    }

    /** 
     * Create a buffer that is at least the supplied size.
     * 	@param 	width the width in pixels of the panel.
     * 	@param 	height the height in pixels of the panel.
     */
    private void resizeBuffer(int width, int height) {
        // Sizes below 1 are raised to 1 so an empty canvas still gets a buffer.
        if (width < 1) {
            width = 1;
        }
        
        if (height < 1) {
            height = 1;
        }

        // createImage returns null while the canvas is not displayable. Drawing then goes straight
        // to the screen graphics.
        buffer = createImage(width, height);
        // The previous graphics is disposed before it is replaced.
        if (bufferGraphics != null) {
            bufferGraphics.dispose();
        }

        if (buffer != null) {
            bufferGraphics = buffer.getGraphics();
        } else {
            bufferGraphics = getGraphics();
        }

        if (AntiAliasHelper.antialiasSupported) {
            AntiAliasHelper.applyHints(bufferGraphics);
        }
    }

    public void componentShown(ComponentEvent evt) {
        updateLayout();
        needsRepaint = false;
        repaint();
    }

    /** 
     * Set new fonts..
     * 	@param 	fontFace The font family name.
     * 	@param 	fontHeight The requested point size.
     */
    private void initFonts(String fontFace, int fontHeight) {
        // Styles are indexed by their Font bits: 0 plain, 1 bold, 2 italic, 3 both.
        fonts[0] = new Font(fontFace, Font.PLAIN, fontHeight);
        fonts[1] = new Font(fontFace, Font.BOLD, fontHeight);
        fonts[2] = new Font(fontFace, Font.ITALIC, fontHeight);
        fonts[3] = new Font(fontFace, Font.BOLD | Font.ITALIC, fontHeight);
        lineHeight = 0;
        maxDescent = 0;
        maxAscent = 0;
        // Starts high so the loop keeps the smallest leading of the four styles. A negative result
        // is treated as 0.
        leading = 9999;
        int k = 0;
        do {
            FontMetrics metrics = getFontMetrics(fonts[k]);
            fontMetrics[k] = metrics;
            avgCharWidth += metrics.stringWidth(" ");
            descents[k] = metrics.getMaxDescent();
            ascents[k] = metrics.getMaxAscent();
            if (maxDescent < metrics.getMaxDescent()) {
                maxDescent = metrics.getMaxDescent();
            }
            if (maxAscent < metrics.getMaxAscent()) {
                maxAscent = metrics.getMaxAscent();
            }
            if (leading > metrics.getLeading()) {
                leading = metrics.getLeading();
            }
        } while (++k < 4);
        if (leading < 0) {
            leading = 0;
        }
        // A row fits the largest ascent and descent of any style plus the leading, and is at least
        // SmileyPanel.maxImageHeight so images fit.
        lineHeight = maxDescent + maxAscent + leading;
        // Rounded average of the four space widths added to the starting value. Starting from 1
        // with widths 4, 4, 5 and 5, the sum is 19 and (19 + 2) / 4 = 5.
        avgCharWidth = (avgCharWidth + 2) / 4;
        if (lineHeight < maxDescent + maxAscent + leading) {
            lineHeight = maxDescent + maxAscent + leading;
        }
        if (lineHeight < SmileyPanel.maxImageHeight) {
            lineHeight = SmileyPanel.maxImageHeight;
        }
        updateScrollBar();
    }

    public void componentResized(ComponentEvent evt) {
        updateLayout();
    }

    /** 
     * Recalculate positions of segments in visible lines. Call if changing fonts, updating lines, or adjusting canvas width (for instance, after resizing events). */
    private synchronized void updateLayout() {
        Dimension dim = getSize();
        width = dim.width;
        height = dim.height;
        // Content sizes subtract both margins. Every line is laid out again because wrapping
        // depends on the width.
        contentWidth = width - marginX * 2;
        viewHeight = height - marginY * 2;
        totalHeight = 0;
        for (int k = lines.size() - 1; k >= 0; --k) {
            TextLine textLine = (TextLine) lines.elementAt(k);
            textLine.layout();
            totalHeight += textLine.rowCount;
        }
        if (scrollPos > totalHeight) {
            scrollPos = totalHeight;
        }
        updateScrollBar();
        needsRepaint = false;
        invalidate();
        repaint();
    }

    /** 
     * Returns the TextLine drawn at the supplied point, or null if there is none.
     * 	@param 	point A selected point, or the last known cursor position..
     */
    private TextLine findLineAt(Point point) {
        if (fonts[3] == null) {
            return null;
        }
        Point adjustedPoint = new Point(point.x, point.y - offsetY);
        // testYPos starts at the bottom of the content area, pushed down by the rows scrolled
        // below view. Going from the newest line upward and subtracting each line's height, the
        // first line whose top lies above the point contains it.
        int testYPos = height - marginY + scrollPos * lineHeight;
        // Points in the top or bottom margin hit no line.
        if (adjustedPoint.y > height - marginY || adjustedPoint.y < marginY) {
            return null;
        }
        int k = lines.size() - 1;
        while (k >= 0) {
            TextLine textLine = (TextLine) lines.elementAt(k);
            testYPos -= textLine.rowCount * lineHeight;
            if (adjustedPoint.y > testYPos) {
                return textLine;
            }
            --k;
        }

        return null;
    }

    /** 
     * Remove the first line from the collection of lines in this textlog canvas. */
    private final void removeFirstLine() {
        if (lines.isEmpty()) {
            return;
        }
        totalHeight -= ((TextLine) lines.firstElement()).rowCount;
        lines.removeElementAt(0);
        // Keeps the paint loop's index on the same line after the first element is removed.
        if (lineCursor > 0) {
            --lineCursor;
        }
        // The scroll offset may not exceed the rows that remain.
        if (scrollPos > totalHeight) {
            scrollPos = totalHeight;
        }
        updateScrollBar();
    }

    public void componentHidden(ComponentEvent evt) {
    }

    public void mouseReleased(MouseEvent evt) {
    }

    /** 
     * Remove all the lines in the set of lines. */
    public void clear() {
        lines.removeAllElements();
        // Dropping the buffer graphics makes the next paint build a new buffer and redraw the
        // border.
        if (bufferGraphics != null) {
            bufferGraphics.dispose();
            bufferGraphics = null;
        }
        updateLayout();
    }

    /** 
     * Set the number of pixels to indent each wrapped row. 
     * @param 	size the indent size to use, in pixels.
     */
    public void setIndent(int size) {
        synchronized (this) {
            indent = size;
            needsRepaint = false;
        }
        updateLayout();
    }

    /** 
     * Get the number of pixels each wrapped row is indented.
     * @return the current line indent, in pixels.
     */
    public int getIndent() {
        return indent;
    }

    public static void setAnimateImages(boolean animate) {
        animateImages = animate;
    }

    /** 
     * Sets the flag for incremental painting and paints. 
     * @param 	graphics The graphics context to use for this operation.
     */
    public void update(Graphics graphics) {
        // Replaces Component.update, which would clear the canvas first. The flag lets this paint
        // scroll incrementally.
        updating = true;
        paint(graphics);// go direct to paint this one.
        updating = false;
    }

    public void mouseEntered(MouseEvent evt) {
        if (!hoverEnabled || !isShowing()) {
            return;
        }
        hoverPoint = evt.getPoint();
        // Clearing needsRepaint forces a full redraw so the hover highlight follows the mouse.
        needsRepaint = false;
        repaint();
    }

    public void mouseExited(MouseEvent evt) {
        hoverPoint = null;
        needsRepaint = false;
        repaint();
    }

    /** 
     * Add a line of complex text to the end of this viewer. The string passed is tokenized to begin new segment every time one of the following occurs:
     *  - A font change is indicated (ie, when ^B, ^T, ^_ or ^O is encountered).
     *  - A color change is indicated (ie, when ^C followed by numbers, or ^V, is encountered).
     *  - A link recognized by TagScanner is encountered.
     * 
     * 	@param 	aLine fully formed complex text encoding.
     * 	@param 	links whether links are recognized in the text.
     */
    public void appendLine(String aLine, boolean links) {
        appendLine(aLine, links, null);
    }

    /** 
     * Add a line of text to the end of this viewer. The string passed  is tokenized to begin new segment every time one of the following occurs:
     *  - A font change is indicated (ie, when ^B, ^T, ^_ or ^O is encountered).
     *  - A color change is indicated (ie, when ^C followed by numbers, or ^V, is encountered).
     *  - A link recognized by TagScanner is encountered.
     * 
     * 	@param 	aLine fully formed complex text encoding.
     * 	@param 	links whether links are recognized in the text.
     *  	@param 	theTip The text to display in tooltip when hovered over.
     */
    public void appendLine(String aLine, boolean links, String theTip) {
        // Null or empty input becomes a single newline, so each call adds exactly one line.
        if (aLine == null || aLine.length() == 0) {
            aLine = "\n";
        }
        synchronized (this) {
            TextLine textLine = new TextLine(this, aLine, links, theTip);
            textLine.layout();
            lines.addElement(textLine);
            totalHeight += textLine.rowCount;
            // lastScrollPos 0 means the view was last painted at the bottom. Raising it by the new
            // rows lets the next paint shift the old content up and draw only the new rows.
            // Otherwise -999 makes the next shift at least 999 rows, normally far past the
            // incremental limit.
            if (lastScrollPos == 0) {
                lastScrollPos += textLine.rowCount;
            } else {
                lastScrollPos = -999;
            }
            updateScrollBar();
            // Trimming runs after the new line is counted, so the buffer never keeps more than
            // maxLines lines. A negative limit keeps every line.
            if (maxLines >= 0 && lines.size() > maxLines) {
                removeFirstLine();
            }
            // When scrolled up, or in MODE_RIGHT, scrollPos grows by one so the view does not
            // follow the new text.
            if (scrollPos != 0 || scrollMode == SmileyPanel.MODE_RIGHT) {
                scrollPos++;
            }
        }
        repaint();
    }

    public static void setPalette(Color[] paletteCopy) {
        // Replaces the array shared by all canvases. The array passed in is kept as is, not
        // copied.
        palette = paletteCopy;
    }

    /** 
     * False if not automatically wrapping text. By default, a flag of true is associated with the text. 
     * @param 	tf indicates if lines should be wrapped.
     */
    public void setWrapText(boolean tf) {
        wrapText = tf;
    }

    /** 
     * Display tooltip text near current mouse position, if appropriate.
     * 	@param 	canvasBuffer Used to draw onto the image buffer.
     */
    private void paintTooltip(Graphics canvasBuffer) {
        // Hidden first so an old tooltip disappears when the mouse is no longer over a line that
        // has one.
        tooltip.setVisible(false);
        if (hoverPoint == null) {
            return;
        }

        /** Find tooltip location */
        TextLine textLine = findLineAt(hoverPoint);
        if (textLine == null) {
            return;
        }
        textLine.setHovered(true);
        String toolTipStr = textLine.tooltip;
        if (toolTipStr == null) {
            return;
        }

        /** Draw and paint the tooltip */
        tooltip.setText(toolTipStr);
        tooltip.setVisible(true);
        // Placed 32 pixels right of the mouse and one tooltip height below it.
        tooltip.setLocation(new Point(hoverPoint.x + 32, hoverPoint.y + tooltip.getSize().height));
        tooltip.paint(canvasBuffer);
    }

    /** Scroll to the top of the text area. */
    public void resetScroll() {
        // Value 0 is the top of the buffer.
        scrollTo(0);
    }

    /** 
     * Enables tracking of the mouse for hover highlighting, tooltips and link cursors. 
     * 	@param 	flag true means allow mouse over text highlighting.
     */
    public static void setHoverEnabled(boolean flag) {
        hoverEnabled = flag;
    }

    /** 
     * Scroll to the given scrollbar value and update the scrollbar if the position changed. 
     * @param   value the scrollbar value, in rows from the top.
     */
    protected void scrollTo(int value) {
        // Converts a scrollbar value, in rows from the top, into scrollPos, in rows up from the
        // bottom. With a maximum offset of 36, value 30 gives scrollPos 6. It repaints and syncs
        // the scrollbar only when the position changes.
        offsetY = 0;
        int visibleRows = viewHeight / lineHeight;
        int maxOffset = totalHeight - visibleRows;
        if (maxOffset < 0) {
            maxOffset = 0;
        }
        int oldScrollPos = scrollPos;
        scrollPos = maxOffset - value;
        if (scrollPos < 0) {
            scrollPos = 0;
        }
        if (oldScrollPos != scrollPos) {
            needsRepaint = false;
            repaint();
            updateScrollBar();
        }
    }

    public void mouseClicked(MouseEvent evt) {
        TextSegment segment = findSegmentAt(evt.getPoint());
        if (segment != null) {
            // A link sends its target and a hint appends its text, both through textSink, and one
            // segment may do both.
            if (!segment.getLinkTarget().equals("") && textSink != null) {
                textSink.sendText(segment.linkTarget);
            }
            if (!segment.getHint().equals("") && textSink != null) {
                textSink.appendText(segment.hint);
            }
        }
    }

    public void mousePressed(MouseEvent evt) {
        // A press without InputEvent.BUTTON3_MASK toggles the line under the point
        // and deselects all others, but only when selectable is set.
        if ((evt.getModifiers() & InputEvent.BUTTON3_MASK) == 0) {
            if (selectable) {
                TextLine textLine = findLineAt(evt.getPoint());
                if (textLine != null) {
                    textLine.setHovered(true);
                }
                for (int j = 0; j < lines.size(); ++j) {
                    TextLine nextLine = (TextLine) lines.elementAt(j);
                    if (textLine == nextLine) {
                        nextLine.setSelected(!nextLine.isSelected());
                        continue;
                    }
                    nextLine.setSelected(false);
                }
                needsRepaint = false;
                repaint();
            }
        }
        // A popup trigger or right-button press sends the raw text of every line, control codes
        // included and each followed by a newline, to linkListener.
        if (evt.isPopupTrigger() || (evt.getModifiers() & InputEvent.BUTTON3_MASK) != 0) {
            String theString = "";
            for (int j = 0; j < lines.size(); ++j) {
                TextLine nextLine = (TextLine) lines.elementAt(j);
                theString = theString + nextLine.text + "\n";
            }
            if (linkListener != null) {
                linkListener.onLinkClicked(theString);
            }
            return;
        }
    }

    public void mouseDragged(MouseEvent evt) {
    }

    /**
     * Scrolls to the new scrollbar value.
     * @param evt the adjustment event.
     */
    public void adjustmentValueChanged(AdjustmentEvent evt) {
        scrollTo(evt.getValue());
    }

    /** Construct a new TextLogCanvas object. */
    public TextLogCanvas(SmileyPanel owner, Scrollbar aScrollbar, TextSink aSink, LinkListener linkTo, Tooltip aTip) {
        panel = owner;
        scrollBar = aScrollbar;
        textSink = aSink;
        linkListener = linkTo;
        tooltip = aTip;
        lineHeight = 1;
        // Probes this AWT Scrollbar. A value of 20 with visible amount 10 and maximum 20 is kept
        // only if the maximum is not reduced by the visible amount.
        Scrollbar scrollbar = new Scrollbar(Scrollbar.HORIZONTAL, 20, 10, 0, 20);
        scrollInverted = scrollbar.getValue() == 20;
        // Palette entries 0 and 1 must be filled before construction, since they become the
        // background and foreground.
        background = palette[0];
        super.setBackground(background);
        foreground = palette[1];
        super.setForeground(foreground);
        // initFonts calls updateScrollBar, so scrollBar must be assigned first. updateLayout needs
        // lines, so it runs after the Vector is created.
        initFonts(SmileyPanel.defaultFont.getName(), SmileyPanel.defaultFont.getSize());
        lines = new Vector();
        totalHeight = 0;
        scrollPos = 0;
        updateScrollBar();
        scrollBar.addAdjustmentListener(this);
        addComponentListener(this);
        updateLayout();
        addMouseListener(this);
        addMouseMotionListener(this);
    }

    public void mouseMoved(MouseEvent evt) {
        if (!hoverEnabled || !isShowing()) {
            return;
        }
        hoverPoint = evt.getPoint();
        needsRepaint = false;
        repaint();
        TextSegment segment = findSegmentAt(hoverPoint);
        // The hand cursor shows only over links or hints, and only when a textSink is set.
        if (segment != null && (!segment.getLinkTarget().equals("") || !segment.getHint().equals("")) && textSink != null) {
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            return;
        } else {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            return;
        }
    }

    public void addNotify() {
        super.addNotify();
    }

    /** 
     * Draw the elements in the container of lines that are in the buffer. This operation is serialized, so that canvas (or lines being drawn) cannot changed while they  are being drawn.
     * 	@param 	screen the graphics the buffer is copied onto.
     */
    public synchronized void paint(Graphics screen) {
        boolean allowAnimate = true;
        // The buffer is recreated, and the border redrawn, whenever it is missing or no longer
        // matches the canvas size.
        if (bufferGraphics == null || buffer.getWidth(this) != width || buffer.getHeight(this) != height) {
            resizeBuffer(width, height);
            drawFrame(screen);
        }
        if (fonts[3] == null) {
            Font font = getFont();
            if (font == null) {
                return;
            }
            initFonts(font.getName(), font.getSize());
        }
        // rowShift is the scroll change in rows since the last paint and pixelShift the same
        // change in pixels. It is negative when content must move up, as after appending at the
        // bottom.
        int rowShift = scrollPos - lastScrollPos;
        int pixelShift = rowShift * lineHeight;
        lastScrollPos = scrollPos;
        // Incremental painting copies the buffer and redraws only the exposed rows. It is used
        // only for shifts under two thirds of the height, and only when painting from update or
        // with animating set, with a valid buffer, outside MODE_CENTER and while showing.
        if (Math.abs(pixelShift) >= height * 2 / 3) {
            allowAnimate = false;
        }
        if (!updating && !animating) {
            allowAnimate = false;
        }
        if (!needsRepaint) {
            allowAnimate = false;
        }
        if (scrollMode == SmileyPanel.MODE_CENTER) {
            allowAnimate = false;
        }
        if (!isShowing()) {
            allowAnimate = false;
        }
        if (allowAnimate && pixelShift != 0) {
            // MODE_LEFT spreads the move over several copies, spinning about 10 ms between them
            // while holding this canvas's lock, and draws each step to the screen.
            if (scrollMode == SmileyPanel.MODE_LEFT) {
                // step holds a signed row count, not a pixel height like the field lineHeight.
                int step = pixelShift / this.lineHeight;
                for (int moved = 0; Math.abs(moved) < Math.abs(pixelShift); moved += step) {
                    if (moved != 0) {
                        for (long until = System.currentTimeMillis() + 10; System.currentTimeMillis() < until; Thread.yield()) ;
                    }
                    if (pixelShift < 0) {
                        bufferGraphics.copyArea(2, -step + 2 + (moved - pixelShift + step), width - 4, (height - 4) + step + (pixelShift - step), 0, step);
                    } else {
                        bufferGraphics.copyArea(2, 2 + moved, width - 4, (height - 4) - step - (pixelShift - step), 0, step);
                    }
                    screen.drawImage(buffer, 0, 0, background, this);
                }

            } else {
                // Moves the buffer content by the whole shift at once. The rows this uncovers are
                // repainted below.
                if (pixelShift < 0) {
                    bufferGraphics.copyArea(2, -pixelShift + 2, width - 4, (height - 4) + pixelShift, 0, pixelShift);
                } else {
                    bufferGraphics.copyArea(2, 2, width - 4, (height - 4) - pixelShift, 0, pixelShift);
                }
                screen.drawImage(buffer, 0, 0, background, this);
            }
        }
        // Clears the bottom margin strip, which copyArea may have filled with line content.
        if (marginY > 2) {
            bufferGraphics.setColor(background);
            bufferGraphics.fillRect(2, height - marginY, width - 4, marginY - 2);
        }
        // row counts rows upward from the bottom. Starting at -scrollPos puts the
        // rows scrolled below the view at negative positions.
        int row = -scrollPos;
        // topRow is the highest row to paint and bottomRow the lowest. After an incremental move
        // only new rows are painted: the bottom -rowShift rows when content moved up, and the rows
        // above the copied area when it moved down.
        int topRow = (height - 4) / lineHeight;
        int bottomRow = 0;
        if (allowAnimate && rowShift < 0) {
            topRow = -rowShift - 1;
        }
        if (allowAnimate && rowShift >= 0) {
            bottomRow = (height - 2 * marginY - 2 - pixelShift) / lineHeight;
        }
        TextLine textLine = null;
        if (hoverPoint != null) {
            textLine = findLineAt(hoverPoint);
        }
        Rectangle damage = screen.getClipBounds();
        // Walks from the newest line upward. lineCursor is a field so removeFirstLine can keep it
        // on the same line.
        for (lineCursor = lines.size() - 1; lineCursor >= 0; --lineCursor) {
            TextLine nextLine = (TextLine) lines.elementAt(lineCursor);
            if (nextLine != null && nextLine == textLine) {
                nextLine.setHovered(true);
            } else {
                nextLine.setHovered(false);
            }
            // Lines outside the row range are only counted, and are told they are hidden so their
            // images stop repainting.
            if (row + nextLine.rowCount < bottomRow || row > topRow) {
                nextLine.notifyVisible(false);
                row += nextLine.rowCount;
            } else {
                nextLine.notifyVisible(true);
                row = nextLine.paintAt(bufferGraphics, row, damage);
            }
        }

        // Fills the gap above the oldest line, except when incremental painting moved nothing down
        // and the top area was left as it was.
        if (!allowAnimate || rowShift > 0) {
            int gapHeight = height - marginY - row * lineHeight;
            if (gapHeight > 2) {
                bufferGraphics.setColor(background);
                bufferGraphics.fillRect(2, 2, width - 4, gapHeight);
            }
        }
        if (isShowing()) {
            paintTooltip(bufferGraphics);
            screen.drawImage(buffer, 0, 0, background, this);
        }
        // Marks the buffer valid. Setters clear this flag to force the next paint to redraw every
        // line.
        needsRepaint = true;
    }

    /** 
     * Sets widget behavior against new text lines pushed into the log canvas. 
     * @param   style an integer corresponding to the desired scrolling mode.
     */
    public void setScrollMode(int style) {
        synchronized (this) {
            scrollMode = style;
            needsRepaint = false;
        }
        repaint();
    }

    /** 
     * Sets the default background color of this widget. 
     * @param   color the desired color for the canvass background.
     */
    public void setBackground(Color color) {
        synchronized (this) {
            // palette is static, so entry 0 changes for every canvas that shares it.
            palette[0] = color;
            background = color;
            super.setBackground(background);
            needsRepaint = false;
        }
        repaint();
    }

    /** 
     * Gets the default background color of this widget.
     * @return  the current background of the canvas.
     */
    public Color getBackground() {
        return palette[0];
    }

    /** 
     * Sets the background color of the line under the mouse. 
     * @param   newColor the color of the line under the mouse
     */
    public void setSelectedColor(Color newColor) {
        selectedColor = newColor;
    }

    /** 
     * Returns the background color of the line under the mouse. 
     * @return  the current color of the line under the mouse.
     */
    public Color getSelectedColor() {
        return selectedColor;
    }

    /** Clears the auto-scroll flag. */
    public void disableAutoScroll() {
        followTail = false;
    }

    /** 
     * Returns the segment drawn at the supplied point. 
     * @param   clickPos The origin to include in the search, as a Point.
     * @return  the TextSegment object that contains the click position, or null if not found.
     */
    private TextSegment findSegmentAt(Point clickPos) {
        Point adjustedPoint = new Point(clickPos.x, clickPos.y - offsetY);
        TextLine line = findLineAt(adjustedPoint);
        if (line == null) {
            return null;
        }
        TextSegment textSegment = null;
        // Moves the point into line-relative coordinates, where segment x, y, right and bottom are
        // stored. searchPoint is the same object as adjustedPoint.
        int lineTop = findLineOffset(adjustedPoint) + leading;
        Point searchPoint = adjustedPoint;
        searchPoint.y -= lineTop;
        Enumeration segmentEnum = line.segments.elements();
        while (segmentEnum.hasMoreElements()) {
            textSegment = (TextSegment) segmentEnum.nextElement();
            int rowBottom = textSegment.y + lineHeight;
            // A one-row segment matches inside its box. A wrapped segment matches right of its
            // start above its last row, and within its x range on the rows below.
            if (textSegment.y == textSegment.bottom && searchPoint.y < rowBottom && searchPoint.y > textSegment.bottom) {
                if (searchPoint.x > textSegment.x && searchPoint.x < textSegment.right) {
                    return textSegment;
                }
            } else if (textSegment.y != textSegment.bottom && searchPoint.y < rowBottom && searchPoint.y < textSegment.bottom) {
                if (searchPoint.x > textSegment.x) {
                    return textSegment;
                }
            } else if (textSegment.y != textSegment.bottom && searchPoint.y > rowBottom && searchPoint.y < textSegment.bottom) {
                if (searchPoint.x > textSegment.x) {
                    return textSegment;
                }
            } else if (textSegment.y != textSegment.bottom && searchPoint.y > rowBottom && searchPoint.y > textSegment.bottom && searchPoint.y < textSegment.bottom + rowBottom && searchPoint.x > textSegment.x && searchPoint.x < textSegment.right) {
                return textSegment;
            }
        }
        return null;
    }

    /** 
     * Apply the font described by family and size to the text in the canvas. 
     * @param   family The font family name.
     * @param   size The requested point size.
     */
    public void applyFont(String family, int size) {
        synchronized (this) {
            initFonts(family, size);
            needsRepaint = false;
        }
        updateLayout();
    }

    /** 
     * Returns the default font currently  registered to this panel. 
     * @return  the default font currently in use.
     */
    public Font getFont() {
        return fonts[0];
    }

    /** 
     * Returns the top pixel position of the line that contains the supplied point.
     * @param   activePoint the point of concern when searching for an element.
     * @return  the top of the line, or 0 if no line contains the point.
     */
    private int findLineOffset(Point activePoint) {
        if (fonts[3] == null) {
            return 0;
        }

        Point adjustedPoint = new Point(activePoint.x, activePoint.y - offsetY);
        // Same walk as findLineAt, but returns the top pixel of the line that was hit.
        int testYPos = height - marginY + scrollPos * lineHeight;
        if (adjustedPoint.y > height - marginY || adjustedPoint.y < marginY) {
            return 0;
        }

        int j = lines.size() - 1;
        while (j >= 0) {
            TextLine textLine = (TextLine) lines.elementAt(j);
            testYPos -= textLine.rowCount * lineHeight;
            if (adjustedPoint.y > testYPos) {
                return testYPos;
            }
            --j;
        }

        return 0;
    }

    /** 
     * Draw the sunken border into the buffer and clip to the inside. 
     * @param   canvasBuffer the graphics being painted.
     */
    private void drawFrame(Graphics canvasBuffer) {
        // Draws a two-pixel sunken border and then clips all later buffer drawing to its inside.
        // This is why content is drawn from x 2 and with height - 4.
        bufferGraphics.setColor(Color.gray);
        int[] pointsX = new int[]{
            0, 0, width - 1
        };
        int[] pointsY = new int[]{
            height - 1, 0, 0
        };
        bufferGraphics.drawPolyline(pointsX, pointsY, 3);
        bufferGraphics.setColor(Color.black);
        int[] pointsX2 = new int[]{
            1, 1, width - 2
        };
        int[] pointsY2 = new int[]{
            height - 2, 1, 1
        };
        bufferGraphics.drawPolyline(pointsX2, pointsY2, 3);
        bufferGraphics.setColor(Color.white);
        int[] pointsX3 = new int[]{
            0, width - 1, width - 1
        };
        int[] pointsY3 = new int[]{
            height - 1, height - 1, 0
        };
        bufferGraphics.drawPolyline(pointsX3, pointsY3, 3);
        bufferGraphics.setColor(Color.lightGray);
        int[] pointsX4 = new int[]{
            1, width - 2, width - 2
        };
        int[] pointsY4 = new int[]{
            height - 2, height - 2, 1
        };
        bufferGraphics.drawPolyline(pointsX4, pointsY4, 3);
        bufferGraphics.setClip(2, 2, width - 4, height - 4);
    }

    /** 
     * Updates and refreshes scrollbar contents and behavior. Called when cumulative text length changes.
     */
    private void updateScrollBar() {
        // visibleRows is the number of whole visible rows and maxOffset the largest scroll offset.
        // The scrollbar value counts rows from the top, the inverse of scrollPos. With 14 visible
        // rows, 50 rows in total and scrollPos 6, the maximum offset is 36 and the value 30.
        int visibleRows = viewHeight / lineHeight;
        int maxOffset = totalHeight - visibleRows;
        if (maxOffset < 0) {
            maxOffset = 0;
        }
        if (scrollPos > maxOffset) {
            scrollPos = maxOffset;
        }
        if (scrollPos < 0) {
            scrollPos = 0;
        }
        int value = maxOffset - scrollPos;
        if (value < 0) {
            value = 0;
        }
        // When scrollInverted is set, the scrollbar's maximum already excludes the visible amount,
        // so the largest offset is passed as the maximum. Otherwise the visible rows are added.
        scrollBar.setValues(value, visibleRows, 0, scrollInverted ? maxOffset : maxOffset + visibleRows);
    }

    /** 
     * Set the maximum number of lines that can be stored. The default setting is 300 lines. A negative value allows any number of lines to accumulate. 
     * @param  newValue the new line limit.
     */
    public void setMaxLines(int newValue) {
        synchronized (this) {
            maxLines = newValue;
            // Removes the oldest lines at once. No repaint is requested here.
            while (maxLines >= 0 && lines.size() > maxLines) {
                removeFirstLine();
            }
        }
    }

    public void componentMoved(ComponentEvent evt) {
    }

    /** 
     * Sets the auto-scroll flag and repaints. */
    public void enableAutoScroll() {
        followTail = true;
        needsRepaint = false;
        repaint();
    }

    /** 
     * Add a line of text to the end of this viewer. The string passed  is tokenized to begin new segment every time one of the following occurs:
     *  - A font change is indicated (ie, when ^B, ^T, ^_ or ^O is encountered).
     *  - A color change is indicated (ie, when ^C followed by numbers, or ^V, is encountered).
     *  - A link recognized by TagScanner is encountered.
     * 
     * 	@param 	text fully formed complex text encoding.
     * 	@param 	links whether links are recognized in the text.
     *  	@param 	theTip The text to display in tooltip when hovered over.
     */
    public void appendText(String text, boolean links, String theTip) {
        appendLine(text, links, theTip);
    }

    /** 
     * Add an x position used for the next segment of each line, in order. 
     * 	@param 	x the x position, in pixels.
     */
    public void addExtraIndent(int x) {
        if (extraIndents == null) {
            extraIndents = new Vector();
        }
        // Values are used in the order added, one per segment boundary, by every line at its next
        // layout.
        extraIndents.addElement(new Integer(x));
    }

    /** 
     * Returns the maximum number of lines kept; negative means no limit. */
    public int getMaxLines() {
        return maxLines;
    }

    /** 
     * Set new color for character painting. 
     * @param color the color to use in subsequent drawing operations.
     */
    public void setForeground(Color color) {
        synchronized (this) {
            // palette is static, so entry 1 changes for every canvas that shares it.
            palette[1] = color;
            foreground = color;
            super.setForeground(foreground);
            needsRepaint = false;
        }
        repaint();
    }

    /** 
     * Returns the foreground color, palette entry 1.
     * @return  current foreground color.
     */
    public Color getForeground() {
        return palette[1];
    }

    /** 
     * Set the color of a palette entry.
     * @param   index palette index, taken modulo 16.
     * @param   color color to take on
     */
    public void setPaletteColor(int index, Color color) {
        synchronized (this) {
            // Index 18 maps to 2. A negative index leaves a negative remainder, which is outside
            // the array.
            palette[index % 16] = color;
            needsRepaint = false;
        }
        repaint();
    }

    /** 
     * Returns the color used by this canvas at the supplied color index.
     * 	@param 	paletteIdx palette index, taken modulo 16.
     * @return  the raw color value associated with the supplied appearance index.
     */
    public Color getPaletteColor(int paletteIdx) {
        return palette[paletteIdx % 16];
    }

    /** Internal class for storing discreet formatting information. */
    private class TextSegment implements Observer, ImageObserver {

        public String text = null;

        public String linkTarget = null;
        /** Tooltip text of this segment. */
        public String hint = null;
        /** Boolean true if segment is visible */
        public boolean visible = true;
        /** X of start of this segment. */
        public int x = 0;
        /** Y of start of this segment. */
        public int y = 0;
        /** X of the end of this segment. */
        public int right = 0;
        /** Y of the last row of this segment. */
        public int bottom = 0;
        /** Number of wrap points in the text. */
        public int wrapCount = 0;
        /** Text offsets at which the segment wraps. */
        public Vector wrapOffsets = null;
        /** Style index: 1 bold, 2 italic. */
        public int fontIndex = 0;
        /**
         * Set by ^_ and always by setLinkTarget.
         */
        public boolean underline = false;
        /** Palette index of the text color. */
        public int colorIndex = 1;
        /** Palette index of the background color. */
        public int backgroundColorIndex = 0;
        /** Image drawn instead of text, if any. */
        private Image cachedImage = null;
        /** Visibility of the owning line. */
        private boolean parentVisible = true;
        /** X value of image for this segment. */
        private int imageX;
        /** Y value of image for this segment. */
        private int imageY;
        /** Width of the image for this segment. */
        private int imageWidth;
        /** Height of the image for this segment. */
        private int imageHeight;

        /** 
         * true if this segment is visible. Controlled by its parent TextLine. */
        public void setVisible(boolean b) {
            visible = b;
        }

        public void setHint(String t) {
            hint = t;
        }

        public String getHint() {
            if (hint == null) {
                return "";
            }
            return hint;
        }

        /** Construct a TextSegment object */
        public TextSegment(String s, boolean boldFont, boolean italicFont, boolean underlinedFont, int fgColorIdx, int bgColorIdx) {
            int textLength = s.length();
            text = "";
            for (int i = 0; i < textLength; ++i) {
                char ch = s.charAt(i);
                // Control and undefined characters are dropped, so the formatting codes themselves
                // are never drawn.
                if (Character.isISOControl(ch) || !Character.isDefined(ch)) {
                    continue;
                }
                text += "" + ch;
            }
            // Index 0 is plain, 1 bold, 2 italic and 3 both, matching the Font style bits and the
            // order of fonts.
            fontIndex = boldFont ? italicFont ? Font.BOLD | Font.ITALIC : Font.BOLD : italicFont ? Font.ITALIC : Font.PLAIN;
            underline = underlinedFont;
            colorIndex = fgColorIdx;
            backgroundColorIndex = bgColorIdx;
        }

        /** Construct a TextSegment object */
        public TextSegment(String code, Image image, int bgColorNdx) {
            cachedImage = image;
            text = code;
            backgroundColorIndex = bgColorNdx;
        }

        /** Draws the segment, one row per wrap, relative to the given line baseline. */
        public void drawAt(Graphics output, int baseY, boolean force) {
            int xPos = x;
            int vOffset = baseY + y;
            applyState(output, force);
            // Each wrap offset ends a row. Rows after the first start at marginX + indent, one
            // lineHeight lower.
            if (wrapCount != 0) {
                int nextOffset = 0;
                int index = 0;
                for (index = 0; index <= wrapCount; ++index) {
                    int endSpot = index == wrapCount ? text.length() : ((Integer) wrapOffsets.elementAt(index)).intValue();
                    String string = text.substring(nextOffset, endSpot);
                    drawText(output, string, xPos, vOffset);
                    xPos = marginX + indent;
                    vOffset += lineHeight;
                    nextOffset = endSpot;
                }
            } else {
                drawText(output, text, xPos, vOffset);
            }
        }

        /** Find index of space in string. */
        private int indexOfSpace(String string, int startIndex) {
            int length = string.length();
            for (int j = startIndex; j < length; ++j) {
                if (Character.isSpaceChar(string.charAt(j))) {
                    return j;
                }
            }
            return -1;
        }

        /** 
         * Returns true if the segment is underlined. */
        public boolean isUnderline() {
            return underline;
        }

        /** 
         * Returns the palette color of the text. */
        public Color getColor() {
            return palette[colorIndex];
        }

        /** 
         * Returns true if the segment is bold. */
        public boolean isBold() {
            if ((fontIndex & Font.BOLD) != Font.BOLD) {
                return false;
            }
            return true;
        }

        /** Lays out the segment from the given position, wrapping at the canvas edge, and returns the updated row count. */
        public int layout(int globalX, int globalY, int rows) {
            String rest = text;
            // A segment starting within two average character widths of contentWidth begins on the
            // next row instead, which counts one more row.
            if (globalX >= contentWidth - avgCharWidth * 2) {
                globalX = marginX + indent;
                globalY += lineHeight;
                ++rows;
            }
            wrapOffsets = null;
            wrapCount = 0;
            x = globalX;
            y = globalY;
            // An image is never split. If it would pass the right edge, it moves whole to the next
            // row at the wrapped indent.
            if (cachedImage != null) {
                right = globalX + cachedImage.getWidth(null);
                bottom = globalY;
                if (right > width - marginX) {
                    x = marginX + indent;
                    y += lineHeight;
                    right = marginX + indent + cachedImage.getWidth(null);
                    bottom += lineHeight;
                    ++rows;
                }
                return rows;
            }
            right = globalX + fontMetrics[fontIndex].stringWidth(rest);
            bottom = globalY;
            if (cachedImage != null) {
                return rows;
            }
            int nudge = 0;
            while (right > width - marginX) {
                int remaining = 0;
                int searchStartPosition = 0;
                // Finds the last space whose preceding text still fits before width - marginX.
                // remaining is the index just after that space, so the space ends the earlier row.
                while ((searchStartPosition = indexOfSpace(rest, searchStartPosition)) >= 0 && globalX + fontMetrics[fontIndex].stringWidth(rest.substring(0, searchStartPosition)) <= width - marginX) {
                    remaining = ++searchStartPosition;
                }

                // If no space fits and the segment is at the start of a row, the word is broken by
                // characters, keeping at least one so the loop always advances. Otherwise the
                // whole rest moves to a new row and is measured again.
                if (remaining == 0) {
                    if (globalX <= marginX + indent) {
                        remaining = 1;
                        int count = 1;
                        while (count < rest.length() - 1) {
                            if (globalX + fontMetrics[fontIndex].stringWidth(rest.substring(0, count + 1)) > width - marginX) {
                                remaining = count;
                                break;
                            }
                            ++count;
                        }
                    } else {
                        globalX = marginX + indent;
                        // If nothing has been split yet and the segment is still on its first row,
                        // the segment's own start moves down to the new row as well.
                        if (y == bottom && wrapOffsets == null) {
                            x = marginX + indent;
                            y += lineHeight;
                        }
                        right = globalX + fontMetrics[fontIndex].stringWidth(rest);
                        bottom += lineHeight;
                        ++rows;
                        continue;
                    }
                }
                if (remaining > 0 && remaining < rest.length()) {
                    // Without wrapping, the segment is not split and stays on its current row.
                    if (!wrapText) {
                        return rows;
                    }
                    if (wrapOffsets == null) {
                        wrapOffsets = new Vector();
                    }
                    // Offsets are relative to the segment's full text, because nudge adds the
                    // characters already cut off. For "aaa bbb ccc" breaking after each space, the
                    // offsets are 4 and 8.
                    wrapOffsets.addElement(new Integer(remaining + nudge));
                    ++wrapCount;
                    rest = rest.substring(remaining);
                    nudge += remaining;
                }
                globalX = marginX + indent;
                right = globalX + fontMetrics[fontIndex].stringWidth(rest);
                bottom += lineHeight;
                ++rows;
                if (remaining >= rest.length()) {
                    return rows;
                }
            }
            return rows;
        }

        /** 
         * Receives the visibility of the owning line. */
        public void update(Observable lineObservable, Object theNotification) {
            if (theNotification instanceof Boolean) {
                Boolean b = (Boolean) theNotification;
                parentVisible = b.booleanValue();
            }
        }

        public boolean imageUpdate(Image cImage, int infoFlags, int x, int y, int width, int height) {
            if (cachedImage == null) {
                return false;
            }
            // Repaints only while the owning line is on screen, animation is on and the canvas is
            // showing. Returning false tells the image producer that no further updates are
            // wanted.
            if (parentVisible && animateImages && isShowing()) {
                needsRepaint = false;
                repaint(imageX, imageY, imageWidth, imageHeight);
                return true;
            }
            return false;
        }

        /** 
         * Returns the font of this segment's style. */
        public Font getSegmentFont() {
            return fonts[fontIndex];
        }

        /** 
         * Applies the segment's font and color to the graphics when they differ or when forced. */
        public void applyState(Graphics o, boolean propagate) {
            // lastFontIndex and lastColorIndex belong to the canvas, so these calls are skipped
            // while consecutive segments share a style. propagate forces both to be set.
            if (lastFontIndex != fontIndex || propagate) {
                o.setFont(fonts[fontIndex]);
                lastFontIndex = fontIndex;
            }
            if (lastColorIndex != colorIndex || propagate) {
                o.setColor(palette[colorIndex]);
                lastColorIndex = colorIndex;
            }
        }

        /** 
         * Returns true if the segment is italic. */
        public boolean isItalic() {
            if ((fontIndex & Font.ITALIC) != Font.ITALIC) {
                return false;
            }
            return true;
        }

        /** 
         * Returns true if segment is rendered, false if it doesnt. */
        public boolean isVisible() {
            return visible;
        }

        /** 
         * Paint the image, or the given text, of this segment at x, y.
         */
        private void drawText(Graphics output, String text, int x, int y) {
            int textWidth = 0;
            int baseline = 0;
            if (cachedImage != null) {
                int imgHeight = cachedImage.getHeight(this);
                if (imgHeight == 0) {
                    imgHeight = fallbackImageHeight;
                }
                int ascent = ascents[fontIndex];
                baseline = descents[fontIndex];
                // Centers the image on the text's ascent and descent, then keeps its bottom from
                // going below the descent. With ascent 12, descent 3 and a 16-pixel image, -(12 -
                // 3 + 16) / 2 = -12, so the image spans y - 12 to y + 3.
                int imageOffset = (-(ascent - baseline + imgHeight)) / 2;
                if (imageOffset + imgHeight - 1 > baseline) {
                    imageOffset = baseline - imgHeight + 1;
                }
                if (backgroundColorIndex != 0) {
                    int width = cachedImage.getWidth(this);
                    if (width == 0) {
                        width = fallbackImageHeight;
                    }
                    output.setColor(palette[backgroundColorIndex]);
                    output.fillRect(x, y - ascent, width, ascent + baseline);
                    output.setColor(palette[colorIndex]);
                }
                output.drawImage(cachedImage, x, y + imageOffset, this);
                // The drawn area is kept so imageUpdate repaints only this rectangle.
                imageX = x;
                imageY = y + imageOffset;
                imageWidth = cachedImage.getWidth(this);
                imageHeight = imgHeight;
            } else {
                if (backgroundColorIndex != 0) {
                    textWidth = fontMetrics[fontIndex].stringWidth(text);
                    baseline = ascents[fontIndex];
                    output.setColor(palette[backgroundColorIndex]);
                    output.fillRect(x, y - baseline, textWidth, baseline + descents[fontIndex]);
                    output.setColor(palette[colorIndex]);
                }
                output.drawString(text, x, y);
                if (underline) {
                    textWidth = fontMetrics[fontIndex].stringWidth(text);
                    // The underline sits a quarter of the descent below the baseline, at least 1
                    // pixel down. Bold adds a second line beneath it.
                    baseline = descents[fontIndex] / 4;
                    if (baseline < 1) {
                        baseline = 1;
                    }
                    output.drawLine(x, y + baseline, (x + textWidth) - 1, y + baseline);
                    if (isBold()) {
                        output.drawLine(x, y + baseline + 1, (x + textWidth) - 1, y + baseline + 1);
                    }
                }
            }
        }

        public void setLinkTarget(String linkTarget) {
            this.linkTarget = linkTarget;
            // Links are always underlined and drawn in palette entry defaultColorIndex, whatever
            // style was in effect.
            underline = true;
            colorIndex = defaultColorIndex;
        }

        public String getLinkTarget() {
            if (linkTarget == null) {
                return "";
            }
            return linkTarget;
        }
    }

    /** 
     * Representation of a single line of text with markup. Markup tracked is as follows:
     *  - Bold.
     *  - Italics.
     *  - Underlined.
     *  - Reverse text/background.
     * */
    private static class TextLine extends Observable {

        /**
         * Raw line text with its control codes, used when the whole buffer is copied out.
         */
        public String text;
        /** Segments of this line, in order. */
        public Vector segments;
        public int index;
        public int marker;
        /** Number of rows the line takes. */
        public int rowCount;
        /** True if the mouse is over this line. */
        public boolean hovered;
        /** True if this line is selected. */
        public boolean selected;
        /** Tooltip text shown for this line. */
        public String tooltip;
        /** The owner of this TextLine object */
        final TextLogCanvas owner;

        /** 
         * Calculate new lines in segment array */
        public void layout() {
            // Segments are laid out left to right, each starting where the previous one ended. rows
            // counts the extra rows, so rowCount is rows + 1.
            int nextX = owner.marginX;
            int y = -1;
            int rows = 0;
            boolean visible = true;
            int indentIndex = 0;
            Enumeration tokenEnum = segments.elements();
            while (tokenEnum.hasMoreElements()) {
                TextSegment textSegment = (TextSegment) tokenEnum.nextElement();
                rows = textSegment.layout(nextX, y, rows);
                // Without wrapping, the segment that reaches a second row and every segment after
                // it are hidden, and the line stays one row high.
                if (rows > 0 && !owner.wrapText) {
                    rows = 0;
                    visible = false;
                }
                textSegment.setVisible(visible);
                // The n-th extraIndents value sets the x of the segment after the n-th one, giving
                // fixed columns. Once the values run out, segments follow the previous right edge.
                if (owner.extraIndents != null && indentIndex < owner.extraIndents.size()) {
                    nextX = ((Integer) owner.extraIndents.elementAt(indentIndex)).intValue();
                    ++indentIndex;
                } else {
                    nextX = textSegment.right;
                }
                y = textSegment.bottom;
            }

            rowCount = rows + 1;
        }

        /** 
         * Toggle on or off the selected flag. If set, this line will be highlighted on next paint.
         * @param   b a flag indicating that this line should be marked as selected.
         */
        public void setSelected(boolean b) {
            selected = b;
        }

        /** 
         * Splits the text into segments by its control codes, links, images and tooltip text.
         * @param   owner the canvas holding the line.
         * @param   text the line text.
         * @param   links whether links are recognized.
         * @param   tip tooltip text for the line, or null.
         */
        public TextLine(TextLogCanvas owner, String text, boolean links, String tip) {
            this.owner = owner;
            rowCount = 1;
            boolean boldOn = false;
            boolean italOn = false;
            boolean underlineOn = false;
            int bgColor = 0;
            int fgColor = 1;
            int segmentStart = 0;
            // An empty text leaves segments null. appendLine never passes one, because it replaces
            // empty input with a newline.
            if (text.length() == 0) {
                return;
            }
            this.text = text;
            this.tooltip = tip;
            segments = new Vector();
            int len = text.length();
            int tipLen = this.tooltip != null ? this.tooltip.length() : 0;
            // Each position is tried as a link, then an image code, then a control code. Text
            // between recognized items is flushed as a plain segment starting at segmentStart, so
            // segmentStart always marks the first character not yet placed in a segment.
            for (int pos = 0; pos < len; ++pos) {
                char currChar = text.charAt(pos);
                TagScanner scanner = new TagScanner(text.substring(pos));
                // TagScanner gets the rest of the line, so a link must start exactly here. The
                // whole match becomes one segment, which setLinkTarget underlines and colors.
                if (links && scanner.matches()) {
                    if (segmentStart < pos) {
                        segments.addElement(owner.new TextSegment(text.substring(segmentStart, pos), boldOn, italOn, underlineOn, fgColor, bgColor));
                    }
                    int linkLength = scanner.matchLength();
                    String linkText = text.substring(pos, pos + linkLength);
                    TextSegment textSegment = owner.new TextSegment(linkText, boldOn, italOn, underlineOn, fgColor, bgColor);
                    textSegment.setLinkTarget(scanner.getTarget());
                    segments.addElement(textSegment);
                    // Leaves pos on the link's last character so the loop increment moves to the
                    // character just after it, which may be a control code.
                    pos += linkLength - 1;
                    segmentStart = pos + 1;
                    continue;
                }
                if (SmileyPanel.imageCache != null) {
                    int probeEnd = pos + SmileyPanel.maxCodeLength;
                    // Image codes are matched longest first. The probe starts at up to
                    // maxCodeLength characters and drops one from the end until the cache knows
                    // it. With maxCodeLength 3 and "abcd" at this position, it tries "abc", then
                    // "ab", then "a".
                    if (probeEnd > len) {
                        probeEnd = len;
                    }
                    String probe = text.substring(pos, probeEnd);
                    while (probe.length() > 0) {
                        Image testImage = (Image) SmileyPanel.imageCache.get(probe);
                        if (testImage != null) {
                            if (segmentStart < pos) {
                                segments.addElement(owner.new TextSegment(text.substring(segmentStart, pos), boldOn, italOn, underlineOn, fgColor, bgColor));
                            }
                            TextSegment textSegment = owner.new TextSegment(probe, testImage, bgColor);
                            segments.addElement(textSegment);
                            // The image segment observes the line so notifyVisible can stop its
                            // repaints while the line is off screen.
                            addObserver(textSegment);
                            // Leaves pos on the code's last character so the loop increment moves
                            // past it, and segmentStart starts just after the code.
                            pos += probe.length() - 1;
                            segmentStart = pos + 1;
                            break;
                        }
                        probe = probe.substring(0, probe.length() - 1);
                    }
                }
                // Codes 2, 3, 15, 20, 22 and 31 are ^B, ^C, ^O, ^T, ^V and ^_. Each one ends the
                // pending segment, because a segment carries a single style.
                switch (currChar) {
                    case 2:
                    case 3:
                    case 15:
                    case 20:
                    case 22:
                    case 31: {
                        if (segmentStart < pos) {
                            segments.addElement(owner.new TextSegment(text.substring(segmentStart, pos), boldOn, italOn, underlineOn, fgColor, bgColor));
                        }
                        segmentStart = pos + 1;
                        switch (currChar) {
                            case 15: {
                                // ^O resets every style to plain, with foreground 1 and background
                                // 0.
                                boldOn = false;
                                italOn = false;
                                underlineOn = false;
                                bgColor = 0;
                                fgColor = 1;
                                break;
                            }
                            case 2: {
                                boldOn = !boldOn;
                                break;
                            }
                            case 31: {
                                underlineOn = !underlineOn;
                                break;
                            }
                            case 20: {
                                italOn = !italOn;
                                break;
                            }
                            case 3: {
                                // Up to two digits of foreground, optionally a comma and up to two digits of background.
                                int fg = -1;
                                int bg = -1;
                                int cursor = pos + 1;
                                // At most two digits are read after ^C, so "^C123" sets foreground
                                // 12 and leaves "3" as text.
                                while (cursor < len && cursor <= pos + 2) {
                                    char testChar = text.charAt(cursor);
                                    if (Character.isDigit(testChar)) {
                                        if (fg < 0) {
                                            fg = 0;
                                        }
                                        fg = 10 * fg + Character.digit(testChar, 10);
                                        ++cursor;
                                        continue;
                                    }
                                    break;
                                }

                                // The comma is consumed only when it follows directly. "^C4,12"
                                // gives foreground 4 and background 12, and in "^C4," the comma is
                                // consumed even with no digits after it.
                                if (cursor < len && text.charAt(cursor) == ',') {
                                    int commaPos = cursor;
                                    cursor = commaPos + 1;
                                    while (cursor < len && cursor <= commaPos + 2) {
                                        char testChar = text.charAt(cursor);
                                        if (Character.isDigit(testChar)) {
                                            if (bg < 0) {
                                                bg = 0;
                                            }
                                            bg = 10 * bg + Character.digit(testChar, 10);
                                            ++cursor;
                                            continue;
                                        }
                                        break;
                                    }

                                }

                                // Indices wrap into the 16-entry palette, so 20 becomes 4.
                                if (fg >= 0) {
                                    fgColor = fg % 16;
                                }
                                if (bg >= 0) {
                                    bgColor = bg % 16;
                                }
                                // A bare ^C with no digits restores foreground 1 and background 0.
                                if (-1 == fg && -1 == bg) {
                                    fgColor = 1;
                                    bgColor = 0;
                                }
                                // Puts pos on the last consumed character so the loop increment
                                // skips past the color digits.
                                pos = cursor - 1;
                                segmentStart = pos + 1;
                                break;
                            }
                            case 22: {
                                // ^V swaps the foreground and background indices, which draws
                                // reversed text.
                                int temp = fgColor;
                                fgColor = bgColor;
                                bgColor = temp;
                                break;
                            }
                        }
                        break;
                    }
                    case 7: {
                        // Bell only beeps, and only when the line is built. The character stays in
                        // the pending text, and the segment constructor drops it as a control
                        // character.
                        Toolkit.getDefaultToolkit().beep();
                        break;
                    }
                }
                // The tooltip text becomes a hint segment only where it starts exactly at
                // segmentStart, and at most once per line, since tip is set to null afterwards.
                if (tip == null || len - segmentStart < tipLen || !text.substring(segmentStart, segmentStart + tipLen).equals(this.tooltip)) {
                    continue;
                }
                TextSegment textSegment = owner.new TextSegment(this.tooltip, boldOn, italOn, underlineOn, fgColor, bgColor);
                textSegment.setHint(this.tooltip);
                segments.addElement(textSegment);
                segmentStart += tipLen;
                tip = null;
            }

            if (segmentStart < len) {
                segments.addElement(owner.new TextSegment(text.substring(segmentStart, len), boldOn, italOn, underlineOn, fgColor, bgColor));
            }
        }

        int paintAt(Graphics output, int row, Rectangle damage) {
            // A line with no row above the bottom of the view is not drawn, but its rows are still
            // counted in the returned value.
            if (row >= -rowCount + 1) {
                output.setColor(owner.background);
                if (hovered) {
                    output.setColor(owner.selectedColor);
                }
                // Selection color wins over hover color, which wins over the plain background.
                if (selected) {
                    output.setColor(owner.highlightColor);
                }
                // Rows are counted upward from the bottom margin. With height 200, marginY 3,
                // lineHeight 14, 0 rows below and a 2-row line, the top is 200 - 3 - 28 = 169.
                int top = owner.height - owner.marginY - (row + rowCount) * owner.lineHeight;
                Rectangle clip = output.getClipBounds();
                // Fills and draws only when the line's rows meet both the damage area and the
                // buffer clip.
                if (!(top < damage.y - rowCount * owner.lineHeight || top > damage.y + damage.height || top < clip.y - rowCount * owner.lineHeight || top > clip.y + clip.height)) {
                    output.fillRect(2, top, owner.width - 3, rowCount * owner.lineHeight);
                    // The first row's baseline sits maxDescent above that row's bottom.
                    int baseline = top + (owner.lineHeight - owner.maxDescent);
                    int drawn = 0;
                    Enumeration tokenEnum = segments.elements();
                    while (tokenEnum.hasMoreElements()) {
                        TextSegment textSegment = (TextSegment) tokenEnum.nextElement();
                        if (textSegment.isVisible()) {
                            // Only the first segment forces font and color, since the cached state
                            // may still belong to another line.
                            textSegment.drawAt(output, baseline, drawn++ == 0);
                        }
                    }
                }
            }
            return row + rowCount;
        }

        /** 
         * Returns true if this item is selected.
         * @return  true if this item is selected.
         */
        public boolean isSelected() {
            return selected;
        }

        public void addSegment(TextSegment segment) {
            segments.addElement(segment);
        }

        /** 
         * Toggle on or off the hovered flag. If set, this line will be painted with the hover color on next paint.
         * @param   b true if currently hovered, else false.
         */
        public void setHovered(boolean b) {
            hovered = b;
        }

        public void notifyVisible(boolean b) {
            // Without setChanged, notifyObservers does nothing. The Boolean reaches each image
            // segment's update method.
            setChanged();
            notifyObservers(new Boolean(b));
        }
    }

}
