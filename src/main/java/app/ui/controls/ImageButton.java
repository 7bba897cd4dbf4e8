package app.ui.controls;

import app.resources.ButtonResources;
import java.awt.AWTEventMulticaster;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * A button drawn from one image per state, with an optional label and icon.
 * Everything is painted to an offscreen buffer, which is then copied to
 * the screen when a paint() call is received.
 */
public class ImageButton extends Canvas implements MouseListener, MouseMotionListener {
	/** The button state value for a normal (non-activated) button */
	public static final int NORMAL = 0;
    
    /** The button state value for a activated button */
	public static final int PRESSED = 1;
    
    /** The button state value for a disabled button */
	public static final int DISABLED = 2;
    
    /** The button state value for a hovered button */
	public static final int HOVER = 3;
    
    /** The button state value for a selected button */
    public static final int SELECTED = 4;

	/**
	 * Indexed by the state constants. initialize() builds four slots, NORMAL through HOVER.
	 */
	private Image[] stateImages;    // The images used to display the button at different states.
    private String label;           // The label of this button.
    protected String actionCommand; // The action command sent with action events.
    private Image icon;             // The icon to display on the button graphic.
	private int pressOffset = 0;    // The amount the button contents shift down and right (0 or 1).
    private int imageWidth = 0;     // The width of the button graphic.
    private int imageHeight = 0;    // The height of the button graphic.
	private int iconX = 3;          // The amount of horizontal space before the icon.
    private int iconY = 3;          // The amount of vertical space before the icon.
    private boolean iconOverlay = true;// Indicates whether or not the icon should be overlayed over the button border.
    private FontMetrics metrics;    // The metrics for the label's string under the current font.
	private int padding;
	private int textHeight = 0;     // The height of the text in the label.
	private int textWidth = 0;      // The width of the text in the label.
	private int textBaseline = 0;   // The height of the text baseline.
    Image bufferImage;              // The image for the offscreen buffer.
	Graphics bufferGraphics;        // The graphics handler for the offscreen buffer.
	/**
	 * While the component is disabled, renderState() overwrites this with DISABLED on every paint.
	 * The mouse handlers set only NORMAL or PRESSED.
	 */
	protected int state = NORMAL;   // Indicates the current state of the button.
    /**
     * hovered selects the label color. pressed records that a press is held, so mouseMoved can
     * restore PRESSED after mouseExited reset the state.
     */
    protected boolean hovered = false, pressed = false;
    /**
     * Static, so setCursorEnabled() affects every ImageButton at once. When false, mouseMoved
     * changes neither the cursor nor the hover flag.
     */
    static private boolean cursorEnabled = true;
	/**
	 * Initializes the button.
	 */
	public void initialize(boolean useAllImages) {
    	// Initialize the image array.
		stateImages = new Image[4];
		// Define a default action command for the button.
        actionCommand = "";
		// Add two event listeners.
		addMouseListener(this);
		// Without the motion listener, mouseMoved never runs, so hover color and hand cursor would
		// never appear.
		addMouseMotionListener(this);
        // Update the initial images.
        if (useAllImages) {
            setStateImage(NORMAL, ButtonResources.normalImage);
            setStateImage(PRESSED, ButtonResources.pressedImage);
            setStateImage(DISABLED, ButtonResources.disabledImage);
            setStateImage(HOVER, ButtonResources.hoverImage);
        } else {
            // The small set leaves the HOVER slot null. renderState() skips drawing when the
            // current slot is null.
            setStateImage(NORMAL, ButtonResources.normalImageSmall);
            setStateImage(PRESSED, ButtonResources.pressedImageSmall);
            setStateImage(DISABLED, ButtonResources.disabledImageSmall);
        }
	}
    /**
     * Recreates the offscreen buffer for
     * the button based on the given dimensions.
     */
    private void resizeBuffer(Dimension size) {
        // bounds indicate that the component is visible,
        // so create a new image.
        bufferImage = createImage(size.width, size.height);
        // If there was a previous buffer, dispose of it
        // before creating a new one!
        if(bufferGraphics != null) {
            // Releases the old context before the reference is replaced. The new image already
            // exists at this point.
            bufferGraphics.dispose();
        }
        // Get the new buffer's graphics handler.
        bufferGraphics = bufferImage.getGraphics();
        bufferGraphics.setFont(getFont());
        // If necessary, apply the graphics settings for
        // anti-aliasing.
        if (AntiAliasHelper.antialiasSupported) {
            // Each new buffer starts with a fresh Graphics, so the hints must be reapplied after
            // every resize.
            AntiAliasHelper.applyHints(bufferGraphics);
        }
    }
	/**
	 * Gets the action command for this button.
	 * @return The button's action command.
	 */
	public String getActionCommand() {
		return actionCommand;
	}
	/**
	 * Sets the current action command of the button.
	 * @param s The new action command.
	 */
	public void setActionCommand(String s) {
		actionCommand = s;
	}
	/**
	 * Display the button's label if visible.
	 */
	public void drawLabel() {
        // No sense continuing if the
        // buffer doesn't yet exist.
		if (bufferGraphics == null) { return; }
		// Get the default foreground color.
		bufferGraphics.setColor(Color.black);
        // If the button is currently hovered, use blue.
        if (hovered) { bufferGraphics.setColor(Color.blue); }
        // If the button is disabled, use gray.
        if (state == DISABLED) { bufferGraphics.setColor(Color.gray); }
		// Metrics are read from the buffer on each draw, so they follow the font set through
		// setFont().
		if (label != null) {
			metrics = bufferGraphics.getFontMetrics();
			// Get the necessary metrics regarding the text size.
			textHeight = metrics.getMaxAscent() + metrics.getMaxDescent() + metrics.getLeading();
			textWidth = metrics.stringWidth(label);
			textBaseline = metrics.getMaxAscent() + metrics.getLeading();
			// Center the label, shifted right past the icon if there is one.
			if (icon != null) {
				// The label is centered in the space right of the icon. With imageWidth 80,
				// textWidth 40 and a 16 px icon, x = (80-40-16)/2 + 16 = 28. With imageHeight 24,
				// textHeight 14 and iconY 3, y = (24-14-6)/2 + 3 + baseline = 5 + baseline.
				bufferGraphics.drawString(label,
										 ((imageWidth - textWidth) - icon.getWidth(this)) / 2 + pressOffset + icon.getWidth(this),
										(((imageHeight - textHeight) - (iconY * 2)) / 2) + textBaseline + iconY + pressOffset);
			} else {
				// With imageWidth 80 and textWidth 40, x = 20, plus 1 when pressed or disabled.
				bufferGraphics.drawString(label,
										 ((imageWidth - textWidth) / 2) +pressOffset,
										(((imageHeight - textHeight) - (iconY * 2)) / 2) + textBaseline + iconY + pressOffset);
			}
		}
	}
	/**
	 * Updates the state image for one of the button's possible states.
	 * Typically, the images for NORMAL, PRESSED, DISABLED and HOVER are set
	 * when the button is created, but this method can be used at any time to
	 * update any one of the button's four states.
	 */
	public void setStateImage(int stateImage, Image newImage) {
		// stateImage must be one of the state constants with a slot in the array. No repaint is
		// requested here, so the image shows on the next paint.
		stateImages[stateImage] = newImage;
	}

    public ImageButton() {
        // True selects the full image set, including HOVER.
        this(true);
    }

	/**
	 * Overrides update() so the background isn't cleared first.
	 * Otherwise, flickering can occur.
	 */
	public void update(Graphics g) {
		paint(g);
	}

	public void mouseClicked(MouseEvent e) { }

	/**
	 * Only the press marks the state. The action event is fired from mouseReleased.
	 */
	public void mousePressed(MouseEvent e) {
		pressed = true;
        state = PRESSED;
		// Change the button state.
		repaint();
	}

	public void mouseReleased(MouseEvent e) {
        pressed = false;
		// Reset button state, and paint
        // the button.
		state = NORMAL;
		// repaint() only schedules a paint, so the listeners below run before the button is
		// redrawn as NORMAL.
		repaint();
        // Fire an action event, unless the pointer left the button before the release.
        if (contains(e.getX(), e.getY())) {
            fireActionEvent(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, actionCommand, e.getModifiers() ));
        }
	}
    public void mouseEntered(MouseEvent e) {}

    public void mouseMoved(MouseEvent e) {
        if (!cursorEnabled) {
            return;
        }
        setCursor(new Cursor(Cursor.HAND_CURSOR));
        hovered = true;
        if (state == PRESSED) {
            // Leave the pressed state as it is.
            return;
        }
        // Reached only when state is not PRESSED. This restores PRESSED if the button is still
        // held after moving back in; otherwise it resets to NORMAL.
        state = ((pressed) ? PRESSED : NORMAL);
        repaint();
    }
    /**
     * Reset the button when the mouse leaves the area of the button.
     */
    public void mouseExited(MouseEvent e) {
        // Clears hover and state but keeps pressed, so re-entering while still held can return to
        // PRESSED.
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        hovered = false;
        state = NORMAL;
        repaint();
    }

    public void mouseDragged(MouseEvent e) {
        // A held button gets drag events, not moves, so moving back in restores PRESSED here.
        if (contains(e.getX(), e.getY())) {
            mouseMoved(e);
        }
    }

    public ImageButton(boolean useAllImages) {
        initialize(useAllImages);
    }

    public ImageButton(String buttonName) {
        // initialize() never sets the label, so it must be set afterward.
        this(true);
        setLabel(buttonName);
    }
    public ImageButton(String buttonName, Image newIcon) {
        this(true);
        setLabel(buttonName);
        setIcon(newIcon);
    }
	/**
	 * Paint the button.
	 * Notice that the paint method simply draws the buffer image
	 * rather than drawing everything itself!
	 */
	public void paint(Graphics g) {
        // Draw the state image and icon into the buffer.
		renderState();
		// Updates the label.
		drawLabel();
		// Draw the buffer on the top-left corner of the component.
		g.drawImage(bufferImage, 0, 0, this);
	}
    /**
     * Switches the disabled state to the alternate disabled image.
     */
    public void useDisabledImage() {
        // Replaces only the DISABLED slot. It becomes visible on the next paint while the
        // component is disabled.
        setStateImage(DISABLED, ButtonResources.disabledImageAlt);
    }
    /**
     * Removes the specified action listener so it no longer
     * receives any events from this component.
     * @param listener The ActionListener to remove.
     */
    public void removeActionListener(ActionListener listener) {
        // If the listener is not null...
        if (listener != null) {
            // AWTEventMulticaster.remove returns null once the last listener is gone, which
            // fireActionEvent checks for.
            actionListener = AWTEventMulticaster.remove(actionListener, listener);
        }
    }
	/**
	 * Sets the icon displayed on the button.
	 * @param newIcon The icon to display.
	 */
	public void setIcon(Image newIcon) {
		icon = newIcon;
	}
	/**
	 * Updates the font for this component's buffer graphics handler.
	 */
	public void setFont(Font newFont) {
        // Kept on the component too, so each new buffer takes it up.
        super.setFont(newFont);
        if (bufferGraphics != null) {
            bufferGraphics.setFont(newFont);
        }
		repaint();
	}
    public void addActionListener(ActionListener listener) {
        if(listener != null) {
            // AWTEventMulticaster chains listeners, so each add keeps the earlier ones.
            actionListener = AWTEventMulticaster.add(actionListener, listener);
        }
    }
    /**
     * Determines whether or not the icon should overlay a portion
     * of this button.
     * @param set True if the button should have an overlay and false otherwise.
     */
    public void setIconOverlay(boolean set) {
        iconOverlay = set;
    }
	/**
	 * Returns the minimal valid dimensions for the component.
	 * @return The minimum dimensions.
	 */
	public Dimension getMinimumSize() {
		// Equal to the preferred size, so layouts don't shrink the button below its graphic.
		return getPreferredSize();
	}
	/**
	 * Returns the preferred dimensions for the component.
     * <br>This is the size of the current state's graphic, widened by
     * the icon's width when the icon doesn't overlay the button.
	 */
	public Dimension getPreferredSize() {
		int imageWidth = -1, imageHeight = -1;
        // Follows the current state's image. For example, a 60x20 image with a non-overlay 16 px
        // icon gives 76x20.
        imageWidth = stateImages[state].getWidth(this);
        imageHeight = stateImages[state].getHeight(this);
        if (!iconOverlay && icon != null) {
            imageWidth += icon.getWidth(this);
        }
		return new Dimension(imageWidth, imageHeight);
	}
    /**
     * Enables or disables the button. When the setting changes,
     * the state is reset to NORMAL and the hover flag is cleared.
     * @param set
     */
    public void setEnabled(boolean set) {
        if (isEnabled() != set) {
            state = NORMAL;
            hovered = false;
            // The state is reset before the change. renderState() turns it into DISABLED on the
            // next paint if the component is now disabled.
            super.setEnabled(set);
            repaint();
        }
    }
    /**
     * Updates the label and clears the cached font metrics.
     * @param newLabel A new label.
     */
    public void setLabel(String newLabel) {
        label = newLabel;
        // Clearing the metrics here lets drawLabel() measure the new text.
        metrics = null;
    }
    // The registered action listeners.
    private ActionListener actionListener;
    /**
	 * Draws the button's graphic to it's buffer graphics handler.
	 * This method does not need to be called manually because
	 * it's automatically called from paint().
	 */
	public void renderState() {
        // Instantiate a new bufferedGraphics instance and
        // image to avoid clipping and supply double-buffering.
        Dimension size = getSize();
        // The buffer is rebuilt only when the size is nonzero and differs from the current buffer.
        // A 0x0 size keeps whatever buffer exists.
        if (size.height > 0 && size.width > 0 &&
            (bufferGraphics == null || size.height != bufferImage.getHeight(this)
            || size.width != bufferImage.getWidth(this))){
            // Resize the offscreen buffer.
            resizeBuffer(size);
        }
        // Make sure that the state isn't messed up.
		if (!isEnabled()) {
			// Disabled overrides any mouse state at paint time.
			state = DISABLED;
		}
        if (stateImages[state] != null) {
            // update() doesn't clear the component, so the buffer is filled with the background to
            // erase the previous frame.
            bufferGraphics.setColor(getBackground());
            bufferGraphics.fillRect(0, 0,
                                    getSize().width,
                                    getSize().height);
            // If the icon doesn't overlay, and it's not null,
            // then draw the button and icon side-by-side.
            if (!iconOverlay && (icon != null)) {
				// The graphic is shifted right by the icon width, and the icon is drawn at x 0.
				// This matches the widening in getPreferredSize().
				bufferGraphics.drawImage(stateImages[state], icon.getWidth(this), 0, this);
            } else {
				bufferGraphics.drawImage(stateImages[state], 0, 0, this);
            }
            // Cached for drawLabel() centering. These values exclude the side icon's width.
            imageWidth = stateImages[state].getWidth(this);
            imageHeight = stateImages[state].getHeight(this);
        }
        // Set the new pixel offset based on the button's state.
		pressOffset = 0;
		// Pressed and disabled contents shift 1 px down and right. Only the overlay icon and the
		// label use the offset.
		if ((state == DISABLED) | (state == PRESSED)) {
			pressOffset = 1;
		}
		if (icon != null) {
			if (iconOverlay) {
				bufferGraphics.drawImage(icon, iconX + pressOffset, iconY + pressOffset, this);
			} else {
				bufferGraphics.drawImage(icon, 0, 0, this);
			}
		}
	}

    /**
     * Listeners run on the calling thread, which is the AWT event thread when called from
     * mouseReleased.
     */
    protected void fireActionEvent(ActionEvent actionEvent) {
        // if the actionListener isn't null...
        if (actionListener != null) {
            // call the actionPerformed method in actionListener
            actionListener.actionPerformed(actionEvent);
        }
    }

	public static void setCursorEnabled(boolean enable){
	    cursorEnabled = enable;
    }

} // end ImageButton class
