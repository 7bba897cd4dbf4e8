/*
 * An AWT panel that shows a scrollable list of channel nicks sorted by a Collator, coloured by
 * rank, selectable by click, with double-click actions, a hover tooltip and wheel scrolling.
 * NickList owns the items Vector of UserListItem, and the nested ListCanvas paints those items
 * into an offscreen buffer starting at scrollOffset. The canvas reports how many rows fit, and
 * updateScrollbar reads that count to size the Scrollbar. The scrollbar feeds changes back into
 * scrollOffset through adjustmentValueChanged. Mouse events arrive from the canvas, are retargeted
 * to the panel for its own listeners, and selection changes fire ItemEvents while double clicks
 * fire ActionEvents.
 */
package app.ui.controls;

import app.irc.CollatorFactory;
import app.irc.NickItem;
import app.ui.symbol.event.WheelMouseEvent;

import java.awt.AWTEvent;
import java.awt.AWTEventMulticaster;
import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.ItemSelectable;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Scrollbar;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.text.Collator;
import java.util.Enumeration;
import java.util.Vector;

public class NickList extends Panel implements MouseListener, MouseMotionListener, ItemSelectable {
    /**
     * The selection mode controls whether new items show an icon. Any value other than these two
     * makes addNickItem throw.
     */
    public static final int CLICK_SELECT = 0;
    public static final int CLICK_TOGGLE = 1;
    public static final int ALIGN_LEFT = 0;
    public static final int ALIGN_RIGHT = 1;

    /**
     * Caps the preferred width in pixels returned by getPreferredSize.
     */
    private static final int MAX_WIDTH = 190;

    /**
     * backgroundColor is the per-item background. The selection colours are copied into each item
     * when it is added, and the setters push new values to existing items.
     */
    private Color backgroundColor = SystemColor.text;
    private Color foregroundColor = SystemColor.textText;
    private Color selectionColor = SystemColor.textHighlight;
    private Color selectionTextColor = SystemColor.textHighlightText;

    private int selectionMode = CLICK_TOGGLE;
    /**
     * The collator must always match sortMode, so change it only through setSortMode.
     */
    private int sortMode = 0;

    private MouseListener mouseListener;
    private ActionListener actionListener;
    private ItemListener itemListener;
    protected ListCanvas canvas;
    protected Scrollbar scrollbar;
    Tooltip infoPanel;
    /**
     * Last pointer position over the canvas in canvas coordinates, or null once the pointer
     * leaves; drawTooltip reads it on every paint.
     */
    Point hoverPoint;
    /**
     * Holds UserListItem objects in ascending collator order of their labels, with no two entries
     * comparing equal, because addNickItem inserts in order and replaces equal entries.
     */
    protected java.util.Vector items;
    private Collator collator;
    /**
     * Label of the item most recently turned from unselected to selected by a single click.
     */
    private String lastSelectedNick;

    /**
     * Static, so disabling hover affects every NickList at once.
     */
    private static boolean mouseHoverEnabled = true;

    public int getSelectionMode() {
        return selectionMode;
    }

    public void setSelectionMode(int selectionMode) {
        this.selectionMode = selectionMode;
    }

    public void removeMouseListener(MouseListener listener) {
        if(listener != null) {
            mouseListener = AWTEventMulticaster.remove(mouseListener, listener);
        }
    }

    /**
     * Items are re-added one at a time, so the input needs no sorting and duplicates collapse with
     * the later one kept. The repaint also refreshes the scrollbar.
     */
    public void setNickItems(NickItem[] nickItems) {
        items.removeAllElements();
        for(int i = 0; i < nickItems.length; i++) {
            addNickItem(nickItems[i]);
        }
        repaint();
    }

    public void processEvent(AWTEvent e) {
        // Wheel events are recognised by exact class match and then still passed on to the default
        // processing.
        if(e.getClass() == WheelMouseEvent.wheelEventClass) {
            handleWheel(new WheelMouseEvent((MouseEvent) e));
        }
        super.processEvent(e);
    }

    public void mouseReleased(MouseEvent e) {
        if(e.getSource().equals(canvas) && mouseListener != null) {
            mouseListener.mouseReleased(retargetEvent(e));
        }
    }

    /**
     * Builds a UserListItem from the nick's text and flags, styles it, then inserts it at its
     * sorted position.
     */
    public void addNickItem(NickItem nick) {
        if(nick == null) {
            throw new IllegalArgumentException("Invalid User");
        }

        String text = nick.getText();
        int flags = nick.getFlags();
        UserListItem item = new UserListItem(text);

        switch(selectionMode) {
            case CLICK_SELECT:
                item.setShowIcon(false);
                break;
            case CLICK_TOGGLE:
                item.setShowIcon(true);
                break;
            default:
                throw new IllegalArgumentException("Invalid NickItem renderer selected");
        }

        item.setForeground(getForeground());
        item.setBackground(getBackground());
        item.setHighlightText(selectionTextColor);
        item.setHighlight(selectionColor);
        item.setFlags(flags);

        item.setItemBackground(backgroundColor);
        // The first matching rank wins. For example, flags OP|HALFOP (6) give DARK_RED, because
        // HALFOP is tested before OP. Nicks without any rank flag get a colour that SymbolRegistry
        // derives from the text.
        if((flags & NickItem.FLAG_HIGHEST) != 0) {
            item.setTextColor(NickItem.LIGHT_BLUE);
        } else if((flags & NickItem.FLAG_OWNER) != 0) {
            item.setTextColor(NickItem.LIGHT_RED);
        } else if((flags & NickItem.FLAG_HALFOP) != 0) {
            item.setTextColor(NickItem.DARK_RED);
        } else if((flags & NickItem.FLAG_OP) != 0) {
            item.setTextColor(NickItem.GREEN);
        } else if((flags & NickItem.FLAG_ADMIN) != 0) {
            item.setTextColor(NickItem.BLACK);
        } else {
            item.setTextColor(SymbolRegistry.getColorFor(text));
        }

        String label = item.toString();
        int n;
        // Linear scan: the item goes before the first entry that sorts after it, and an entry that
        // compares equal is replaced in place rather than duplicated.
        for(int i = 0; i < items.size(); i++) {
            Object userObj = items.elementAt(i);
            if((n = collator.compare(label, userObj.toString())) < 0) {
                items.insertElementAt(item, i);
                return;
            } else if(n == 0) {
                items.setElementAt(item, i);
                return;
            }
        }
        items.addElement(item);
    }

    public String getLastSelectedNick() {
        return lastSelectedNick;
    }

    public Point getHoverPoint() {
        return hoverPoint;
    }

    /**
     * If oldName is not found, this only adds the new item.
     */
    public void replaceNick(String oldName, NickItem nick) {
        removeNick(oldName);
        addNickItem(nick);
    }

    public void mouseEntered(MouseEvent e) {
        if(!mouseHoverEnabled || !isShowing()) {
            return;
        }
        // Only events whose source is the panel itself are forwarded, and only while hover is
        // enabled and the panel is showing.
        if(e.getSource().equals(this) && mouseListener != null) {
            mouseListener.mouseEntered(e);
        }
    }

    public void mouseExited(MouseEvent e) {
        Object src = e.getSource();
        if(src.equals(this)) {
            if(mouseListener != null) {
                mouseListener.mouseExited(e);
            }
        } else if(src.equals(canvas)) {
            // Clearing the point hides the tooltip on the next canvas paint.
            hoverPoint = null;
            canvas.repaint();
        }
    }

    protected void fireAction(ActionEvent e) {
        if(actionListener == null) {
            return;
        }
        actionListener.actionPerformed(e);
    }

    public void setEventsEnabled(boolean flag) {
        // A mask of zero or less means wheel events are unavailable, so they are disabled instead.
        if(flag && WheelMouseEvent.mouseWheelEventMask > 0L) {
            enableEvents(WheelMouseEvent.mouseWheelEventMask);
        } else {
            disableEvents(WheelMouseEvent.mouseWheelEventMask);
        }
    }

    public int getSortMode() {
        return sortMode;
    }

    public void addItemListener(ItemListener itl) {
        if(itl != null) {
            itemListener = AWTEventMulticaster.add(itemListener, itl);
        }
    }

    /**
     * Existing items keep their old order until they are re-added, for example through
     * setNickItems.
     */
    public synchronized void setSortMode(int m) {
        sortMode = m;
        collator = CollatorFactory.collatorFor(sortMode);
    }

    /**
     * Fires a DESELECTED ItemEvent for every item, including items that were already unselected.
     */
    protected void deselectAll() {
        for(Enumeration e = items.elements(); e.hasMoreElements(); ) {
            setNickSelected((UserListItem)e.nextElement(), false);
        }
    }

    /**
     * Removes only the first item whose label the collator deems equal to nick, and does not
     * repaint. An unknown nick leaves the list unchanged.
     */
    public void removeNick(String nick) {
        if(nick == null) {
            throw new IllegalArgumentException("Invalid User");
        }
        for(int i = 0; i < items.size(); i++) {
            UserListItem itm = (UserListItem)items.elementAt(i);
            String s = itm.getLabel();
            if(collator.compare(nick, s) == 0) {
                items.removeElementAt(i);
                return;
            }
        }
    }

    public static void setMouseHoverEnabled(boolean enabled) {
        mouseHoverEnabled = enabled;
    }

    /**
     * Returns the labels of the selected items as Strings, in list order.
     */
    public Object[] getSelectedObjects() {
        Vector objects = new java.util.Vector(items.size());
        for(Enumeration e = items.elements(); e.hasMoreElements(); ) {
            UserListItem itm = (UserListItem)e.nextElement();
            if(itm.isSelected()) {
                objects.addElement(itm.getLabel());
            }
        }
        String[] out = new String[objects.size()];
        objects.copyInto(out);
        return out;
    }

    /**
     * Searches from the first drawn row, using each item's bounds from the last drawItems pass
     * widened to the full canvas width, so a click anywhere along a row hits it.
     */
    protected UserListItem findNickAt(Point pos) {
        for(int i = canvas.scrollOffset; i < items.size(); i++) {
            UserListItem item = (UserListItem)items.elementAt(i);
            Rectangle selectableRect =
                new Rectangle(item.getBounds().x, item.getBounds().y, canvas.getBounds().width, item.getBounds().height);
            if(selectableRect.contains(pos)) {
                return item;
            }
        }
        return null;
    }

    public void mouseClicked(MouseEvent e) {
        if(!e.getSource().equals(canvas)) {
            return;
        }

        // Outside listeners see the click before the selection changes.
        if(mouseListener != null) {
            mouseListener.mouseClicked(retargetEvent(e));
        }

        UserListItem item = findNickAt(e.getPoint());
        if(item == null) {
            return;
        }

        int modifiers = e.getModifiers();
        // Only the left button, or a click with no modifiers at all, changes the selection.
        if((modifiers & InputEvent.BUTTON1_MASK) != 0 || modifiers == 0) {
            String label = item.getLabel();
            boolean state;
            switch(e.getClickCount()) {
                case 1:
                    // The state is read before deselectAll. So a plain click on an already
                    // selected item deselects everything and leaves it unselected, while
                    // Ctrl+click toggles just that item.
                    state = item.isSelected();
                    if(!state) {
                        lastSelectedNick = label;
                    }
                    if((modifiers & InputEvent.CTRL_MASK) == 0) {
                        deselectAll();
                    }
                    setNickSelected(item, !state);
                    break;
                case 2:
                    // The nick label becomes the action command of the ActionEvent.
                    fireAction(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, label, e.getModifiers()));
                    break;
                default:
                    break;
            }
        }
    }

    public void mousePressed(MouseEvent e) {
        if(e.getSource().equals(canvas) && mouseListener != null) {
            mouseListener.mousePressed(retargetEvent(e));
        }
    }

    public void mouseDragged(MouseEvent e) {
    }

    /**
     * Changes only the canvas background, which also drops its buffer. The per-item
     * backgroundColor is changed separately by setBackgroundColor.
     */
    public void setBackground(Color c) {
        canvas.setBackground(c);
        repaint();
    }

    public NickList() {
        // The collator and items must exist before the canvas is built, because ListCanvas reads
        // nickList.items when it paints.
        collator = CollatorFactory.collatorFor(sortMode);
        items = new java.util.Vector();
        setLayout(new BorderLayout(0, 0));

        scrollbar = new Scrollbar(Scrollbar.VERTICAL);
        add("East", scrollbar);
        // The scrollbar is created first so the canvas can register as its AdjustmentListener.
        canvas = new ListCanvas(this, scrollbar);
        add("Center", canvas);
        infoPanel = new Tooltip();
        add("West", infoPanel);

        // The panel listens on the canvas, and that is why the mouse handlers check the event
        // source.
        canvas.addMouseListener(this);
        canvas.addMouseMotionListener(this);

        setEventsEnabled(true);
        updateScrollbar();
    }

    public void mouseMoved(MouseEvent e) {
        if(!mouseHoverEnabled || !isShowing()) {
            return;
        }

        if(e.getSource().equals(canvas)) {
            hoverPoint = e.getPoint();
            canvas.repaint();
        }
    }

    public String getNickAt(Point pos) {
        UserListItem itm = findNickAt(pos);
        if(itm != null) {
            return itm.getLabel();
        }
        return null;
    }

    /**
     * Repaints only the canvas and then resizes the scrollbar to the current item count.
     */
    public void repaint() {
        canvas.repaint();
        updateScrollbar();
    }

    public Color getBackgroundColor() {
        return backgroundColor;
    }

    public String[] getNickNames() {
        String[] list = new String[items.size()];
        Enumeration e = items.elements();
        // The names come out in the list's sorted order.
        for(int i = 0; e.hasMoreElements();) {
            list[i++] = ((UserListItem)e.nextElement()).getLabel();
        }
        return list;
    }

    public void setBackgroundColor(Color color) {
        canvas.setBackground(color);
        backgroundColor = color;
        for(Enumeration e = items.elements(); e.hasMoreElements(); ) {
            ((UserListItem)e.nextElement()).setItemBackground(color);
        }
        repaint();
    }

    public Color getForegroundColor() {
        return foregroundColor;
    }

    /**
     * Overwrites every item's text colour, including the rank colours chosen in addNickItem.
     */
    public void setForegroundColor(Color foregroundColor) {
        this.foregroundColor = foregroundColor;
        for(Enumeration e = items.elements(); e.hasMoreElements(); ) {
            ((UserListItem)e.nextElement()).setTextColor(foregroundColor);
        }
    }

    public Color getSelectionColor() {
        return selectionColor;
    }

    public void setSelectionColor(Color selectionColor) {
        this.selectionColor = selectionColor;
        for(Enumeration e = items.elements(); e.hasMoreElements(); ) {
            ((UserListItem)e.nextElement()).setHighlight(selectionColor);
        }
    }

    public Color getSelectionTextColor() {
        return selectionTextColor;
    }

    public void setSelectionTextColor(Color selectionTextColor) {
        this.selectionTextColor = selectionTextColor;
        for(Enumeration e = items.elements(); e.hasMoreElements(); ) {
            ((UserListItem)e.nextElement()).setHighlightText(selectionTextColor);
        }
    }

    /**
     * The visible row count comes from the canvas's last paint. For example, 30 items with 12
     * visible give a range of 0 to 30 with a thumb of 12, so the top row can be 0 to 18, and a
     * block step of 30/10 = 3. When all items fit, the scrollbar is zeroed.
     */
    public void updateScrollbar() {
        if(scrollbar == null) {
            return;
        }

        if(canvas != null) {
            int totalHeight = items.size();
            int visibleHeight = canvas.getVisibleCount();
            if(totalHeight >= visibleHeight) {
                scrollbar.setValues(scrollbar.getValue(), visibleHeight, 0, totalHeight);
                scrollbar.setBlockIncrement(totalHeight / 10);
                return;
            }
        }
        scrollbar.setValues(0, 0, 0, 0);
        scrollbar.setBlockIncrement(0);
    }

    /**
     * Makes the panel the source. x and y are copied unchanged, so they stay relative to the
     * canvas.
     */
    protected MouseEvent retargetEvent(MouseEvent e) {
        return new MouseEvent(this,
            e.getID(), e.getWhen(), e.getModifiers(), e.getX(), e.getY(), e.getClickCount(), e.isPopupTrigger());
    }

    /**
     * Listeners are kept here, not on the Component, and receive retargeted canvas events.
     */
    public void addMouseListener(MouseListener listener) {
        if(listener != null) {
            mouseListener = AWTEventMulticaster.add(mouseListener, listener);
        }
    }

    public void removeActionListener(ActionListener listener) {
        if(listener != null) {
            actionListener = AWTEventMulticaster.remove(actionListener, listener);
        }
    }

    public void setFont(Font f) {
        canvas.setFont(f);
        infoPanel.setFont(f);
        repaint();
    }

    public void handleWheel(WheelMouseEvent e) {
        if(e == null) {
            return;
        }
        // Keeps the tooltip following the pointer while the list scrolls under it.
        hoverPoint = e.getPoint();
        canvas.scrollBy(e);
        repaint();
    }

    public void removeItemListener(ItemListener listener) {
        if(listener != null) {
            itemListener = AWTEventMulticaster.remove(itemListener, listener);
        }
    }

    public void addActionListener(ActionListener listener) {
        if(listener != null) {
            actionListener = AWTEventMulticaster.add(actionListener, listener);
        }
    }

    public Dimension getPreferredSize() {
        Dimension dim = super.getPreferredSize();
        dim.width = Math.min(dim.width, MAX_WIDTH);
        return dim;
    }

    protected void fireItemEvent(ItemEvent e) {
        if(itemListener == null) {
            return;
        }
        itemListener.itemStateChanged(e);
    }

    /**
     * The ItemEvent carries the NickList itself as the item, not the nick label.
     */
    protected void setNickSelected(UserListItem item, boolean selected) {
        item.setSelected(selected);
        int state = selected ? ItemEvent.SELECTED : ItemEvent.DESELECTED;
        fireItemEvent(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, this, state));
        canvas.repaint();
    }

    /**
     * Paints the items in double buffering: it draws into an offscreen image sized to the canvas,
     * then copies that image to the screen.
     */
    protected static class ListCanvas extends Canvas implements AdjustmentListener {
        private Image offscreenImage;
        private Graphics offscreenGraphics;

        private Scrollbar scrollbar;
        /**
         * Index of the first drawn item, shared with findNickAt and kept in step with the
         * scrollbar value.
         */
        int scrollOffset;
        private int width;
        private int height;
        private int bufferWidth;
        private int bufferHeight;
        /**
         * itemHeight is the measured row height; pixelOffset shifts drawing upward; visible is the
         * number of whole rows that fit.
         */
        private int itemHeight;
        private int pixelOffset;
        private int itemCount;
        private int visible;
        private int leftMargin;
        private int topMargin;

        final NickList nickList;

        /**
         * Dragging the scrollbar moves the first drawn row directly to its value.
         */
        public void adjustmentValueChanged(AdjustmentEvent e) {
            scrollOffset = e.getValue();
            repaint();
        }

        public void setBackground(Color color) {
            super.setBackground(color);
            offscreenImage = null;
            repaint();
        }

        /**
         * Adds the wheel clicks to scrollOffset and clamps the result to 0 through maximum minus
         * visible amount. For example, with a maximum of 30, 12 visible and an offset of 17, three
         * clicks down give 20, which is clamped to 18.
         */
        public void scrollBy(WheelMouseEvent e) {
            int clicks = e.getWheelRotation();
            if(clicks != 0) {
                scrollOffset += clicks;
                if(scrollOffset < 0) {
                    scrollOffset = 0;
                }
                if(nickList.scrollbar != null) {
                    int scrollLimit = nickList.scrollbar.getMaximum() - nickList.scrollbar.getVisibleAmount();
                    if(scrollOffset > scrollLimit) {
                        scrollOffset = scrollLimit;
                    }
                    nickList.scrollbar.setValue(scrollOffset);
                }
                repaint();
            }
        }

        public ListCanvas(NickList nickList) {
            this(nickList, null);
        }

        public ListCanvas(NickList nickList, Scrollbar scrollbar) {
            this.nickList = nickList;
            leftMargin = 2;
            topMargin = 2;
            this.scrollbar = scrollbar;
            if(this.scrollbar != null) {
                this.scrollbar.addAdjustmentListener(this);
            }
        }

        public void paint(Graphics g) {
            int items = getItemCount();
            int newWidth = getSize().width;
            int newHeight = getSize().height;
            visible = 0;

            // A size change or a dropped buffer forces reallocation. visible is computed there
            // from the previous itemHeight, and the scrollbar is updated.
            if((offscreenImage == null || newWidth != width || newHeight != height) && newWidth > 0 && newHeight > 0) {
                allocateBuffer(newWidth, newHeight);
                if(itemHeight > 0 && itemHeight < bufferHeight) {
                    visible = bufferHeight / itemHeight;
                }
                nickList.updateScrollbar();
            }
            // No buffer exists until the canvas has a size.
            if(offscreenGraphics == null) {
                return;
            }
            offscreenGraphics.clearRect(0, 0, bufferWidth, bufferHeight);
            if(items > 0) {
                // All rows are assumed to share the height of the first item.
                UserListItem sample = (UserListItem)nickList.items.elementAt(0);
                itemHeight = sample.measure(g).height;
                pixelOffset = 0;
                if(itemHeight > 0 && itemHeight < bufferHeight) {
                    visible = bufferHeight / itemHeight;
                }
                // When the list is taller than the canvas but the rows from scrollOffset leave
                // space at the bottom, scrollOffset moves back so the last item sits at the
                // bottom. For example, with a buffer of 94, rows of 15 and 20 items, the offset
                // becomes 20-6 = 14. The remainder 4 is below half a row (7), so pixelOffset
                // becomes 4.
                if(items * itemHeight > bufferHeight && (items - scrollOffset) * itemHeight < bufferHeight) {
                    scrollOffset = items - (bufferHeight / itemHeight);
                    if(bufferHeight % itemHeight < itemHeight / 2) {
                        pixelOffset = bufferHeight % itemHeight;
                    }
                }
                // The tooltip is drawn over the items and the border over both, before the image
                // is copied to the screen.
                drawItems(offscreenGraphics);
                drawTooltip(offscreenGraphics);
            }
            drawBorder(offscreenGraphics);
            if(offscreenImage != null) {
                g.drawImage(offscreenImage, 0, 0, this);
            }
        }

        public int getVisibleCount() {
            return visible;
        }

        /**
         * Calls paint directly rather than using the default update, which clears the canvas
         * first.
         */
        public void update(Graphics g) {
            paint(g);
        }

        /**
         * createImage returns null while the canvas is not displayable; paint then skips the final
         * drawImage.
         */
        private void allocateBuffer(int wt, int ht) {
            width = wt;
            height = ht;
            bufferWidth = width;
            bufferHeight = height;
            offscreenImage = createImage(bufferWidth, bufferHeight);
            if(offscreenImage != null) {
                offscreenGraphics = offscreenImage.getGraphics();
            }

            if(AntiAliasHelper.antialiasSupported) {
                AntiAliasHelper.applyHints(offscreenGraphics);
            }
        }

        /**
         * Draws a sunken bevel: gray and black lines on the top and left edges, white and light
         * gray lines on the bottom and right edges.
         */
        private void drawBorder(Graphics g) {
            g.setColor(Color.gray);
            g.drawPolyline(new int[]{0, 0, width - 1}, new int[]{height - 1, 0, 0}, 3);
            g.setColor(Color.black);
            g.drawPolyline(new int[]{1, 1, width - 2}, new int[]{height - 2, 1, 1}, 3);

            g.setColor(Color.white);
            g.drawPolyline(new int[]{0, width - 1, width - 1}, new int[]{height - 1, height - 1, 0}, 3);
            g.setColor(Color.lightGray);
            g.drawPolyline(new int[]{1, width - 2, width - 2}, new int[]{height - 2, height - 2, 1}, 3);

        }

        /**
         * The tooltip is hidden first on every paint and shown again only while the hover point
         * lies over a labelled item. It is painted into the offscreen buffer.
         */
        private void drawTooltip(Graphics g) {
            nickList.infoPanel.setVisible(false);
            if(nickList.hoverPoint != null) {
                nickList.infoPanel.setLocation(nickList.hoverPoint);
                UserListItem itm = nickList.findNickAt(nickList.hoverPoint);
                if(itm != null && itm.getLabel() != null) {
                    nickList.infoPanel.setText(itm.getLabel());
                    nickList.infoPanel.setVisible(true);
                    nickList.infoPanel.paint(g);
                }
            }
        }

        public int getItemCount() {
            if(nickList.items != null) {
                return nickList.items.size();
            }
            return 0;
        }

        /**
         * Stacks rows downward from scrollOffset and stops once y passes the bottom of the buffer.
         * Each row's bounds are stored for findNickAt, and the last measured height becomes
         * itemHeight.
         */
        private void drawItems(Graphics g) throws ArrayIndexOutOfBoundsException {
            int y = topMargin - pixelOffset;
            Dimension sz = null;
            for(int i = scrollOffset; i < nickList.items.size() && y < bufferHeight; ) {
                UserListItem item = (UserListItem)nickList.items.elementAt(i++);
                if(item == null) {
                    continue;
                }
                sz = item.measure(g);
                item.setBounds(0, y, bufferWidth, sz.height);
                item.paint(g);
                y += sz.height;
            }
            if(sz != null) {
                itemHeight = sz.height;
            }
        }
    }
}
