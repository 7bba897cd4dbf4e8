package app.ui.controls;

import app.irc.FormattedNick;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;

public class Tooltip extends Canvas {
	private final int padding = 2;
	/**
	 * Shadow offset and text margin, in pixels.
	 */
	private final int inset = 2;
	/**
	 * Static and shared by all tooltips. updateText() recomputes tipHeight from the font when it
	 * creates a buffer.
	 */
	public static int tipWidth  = 160;
	public static int tipHeight = 14;
	private String text;
	private boolean visible = true;
	private Image buffer;
	private Graphics bufferGraphics;
	/**
	 * Only the position is used for drawing. The width stays tipWidth, and paintTip() sets the
	 * height.
	 */
	private Rectangle bounds;
	private boolean rendered;
	// Get and set the current location in pixels...
	public void setLocation(Point p) {
		bounds.setLocation(p);
	}
	public Point getLocation() {
		return new Point(bounds.x, bounds.y);
	}	
	public String getText() {
		return text;
	}
	// Update the currently displayed text...
	public void setText(String s) {
		text = s;
		setVisible(true);
	}
	/**
	 * Constructs a tool tip canvas component.  Defaults
	 * the height to zero and sets the background to white.
	 */
	public Tooltip() {
		setBackground(Color.white);
		// Positioned at 0,0 with height 0 until paintTip() measures the font.
		bounds = new Rectangle(tipWidth, 0 );
	}
	public void paint(Graphics g) {
		if (visible) {
			if (buffer != null) {
				// Make sure the tool tip is not going to appear off of the
				// screen...
				Dimension appletArea = getParent().getSize();  // area of the parent...
				// Keeps the tip inside the parent. With parent width 300, width 160 and x 200, x
				// becomes 140.
				bounds.x = Math.min(bounds.x, appletArea.width - bounds.width);
				bounds.x = Math.max(bounds.x, 0);  // to the left of the screen...
				// The given point marks the bottom edge, so the tip sits above it. If the y is 10
				// and the height 18, it becomes -8 and is then clamped to 0.
				int y = bounds.y - bounds.height;
				y = Math.min(y, appletArea.height - bounds.height);
				y = Math.max(y, 0); //top of canvas
				// Draw the picture...
				g.drawImage(buffer, bounds.x, y, this);
			}
		}
	}
	public void setVisible(boolean state) {
		visible = state;
		if (visible) {
			updateText(text);
		} else {
			// Dropping the buffer makes the next show rebuild it with the current font and
			// tipHeight.
			text = null;
			if(bufferGraphics != null) {
				buffer = null;
				bufferGraphics.dispose();
			}
		}
	}
	public void update(Graphics g) {
		paint(g);
	}
	/**
	 * Updates the font to use normal styling for the tool tip
	 * canvas component.
	 */
	public void setFont(Font f) {
		// Tooltip text is drawn plain and one point smaller, matching the font chosen in
		// updateText(), which reads the font kept here.
		super.setFont(f);
		if (bufferGraphics != null)
			bufferGraphics.setFont(new Font(f.getName(), Font.PLAIN, f.getSize()-1));
	}
	/**
	 * Returns the border color for the given tool tip text.
	 *
	 * @param status  The tool tip text.
	 */     
	private Color colorOf(String status) {
		return SymbolRegistry.getColorFor(status);
	}
	/**
	 * Paints the tool tip canvas component when the tool tip updates.
	 * @param g  The graphics handler for the tool tip canvas component.
	 */
	private void paintTip(Graphics g) {
		int textStart;
		int textHeight;
		// Get the baseline for the text (the text start height).
		FontMetrics metrics = g.getFontMetrics();
		textStart = metrics.getLeading() + metrics.getAscent();
		textHeight = metrics.getLeading() + metrics.getAscent() + metrics.getDescent();
		// Update the padding and baseline according to the font.
		bounds.height = textHeight + (2 * inset);
      String formattedText = formatText(text);
		// Get the colors for the border and inside areas.
		Color darkBorder = colorOf(text);
		// Create the light version of the border color by brightening
		// each component by 128, capped at 255.
		int increment = 128;
		// Example: a border of (200, 40, 0) gives a background of (255, 168, 128).
		int red = darkBorder.getRed();
		red = (red + increment > 255) ? 255 : red + increment;
		int green = darkBorder.getGreen();
		green = (green + increment > 255) ? 255 : green + increment;
		int blue = darkBorder.getBlue();
		blue = (blue + increment > 255) ? 255 : blue + increment;
		Color lightBackground = new Color(red, green, blue);
		// Draw the shadow.
		g.setColor(Color.black);

		// The border is drawn over this next, leaving the shadow visible as a strip along the
		// right and bottom edges.
		g.fillRect(inset, inset, tipWidth - inset, tipHeight - inset);

		// Change the color to the border color.
		g.setColor(darkBorder);
		// Draw the darker color border around the square.
		g.fillRect(0, 0, tipWidth - 1, tipHeight - 1);
		g.setColor(lightBackground);
		g.fillRect(1, 1, tipWidth - 3, tipHeight - 3);
		// Change the color to black for drawing the text.
		g.setColor(Color.black);
		// Draw the text string.
		g.drawString(formattedText, inset, textStart + inset);
	}    
	/**
	 * Updates the string displayed in the tool tip's label.
	 */
	private void updateText(String str) {
		// Tests the field, not str. setText() assigns text before calling setVisible(), so the new
		// value is checked.
		if ((text == null) || (text.equals(""))) {
			return;
		}
		// The buffer is created once per show. Its size comes from the tip font metrics and the
		// static tipWidth.
		if(buffer == null) {
			Font f = new Font(getFont().getName(), Font.PLAIN, getFont().getSize()-1);
			FontMetrics metrics = getFontMetrics(f);
			tipHeight = metrics.getLeading() + metrics.getAscent() + metrics.getDescent() 
				+ (2 * inset);
			// Create a buffer image based on the dimensions
			// of the window when it's created.
			buffer = createImage(tipWidth, tipHeight);
			bufferGraphics = buffer.getGraphics();
			bufferGraphics.setFont(f);
			// Check to see if the system in question supports anti-aliasing graphics options.
			if(AntiAliasHelper.antialiasSupported) {
				// Apply the hints to the graphics handler.
				AntiAliasHelper.applyHints(bufferGraphics);
			}
		}
		text = str;
		visible = true;
		paintTip(bufferGraphics);
		rendered = false;
	}
	/**
	 * Returns the preferred dimensions for the tool tip canvas component.
	 * This method forces the dimensions to 0,0.  This however has no effect
	 * on anything other than positioning the canvas properly.
	 * @return The preferred dimensions.
	 */
	public Dimension getPreferredSize() {
		// Zero keeps the canvas from taking layout space. paint() draws at bounds within the
		// parent area.
		return new Dimension(0,0);
	}
	public Dimension getSize(){
		// Reports the tip's own size rather than the component bounds.
		return new Dimension(tipWidth, tipHeight);
	}
	/**
	 * Returns the minimal valid dimensions for the tool tip canvas component.
	 * This method forces the dimensions to 0,0.  This however has no effect
	 * on anything other than positioning the canvas properly.
	 * @return The minimum dimensions.
	 */
	public Dimension getMinimumSize() {
		return getPreferredSize();
	}
   	private String formatText(String text)
   	{
		String num="";
		int index = SymbolRegistry.getIndex(text);
		char genderLetter = SymbolRegistry.getGenderLetter(text);
		String displayName = SymbolRegistry.getDisplayName(text);
		String extendedTooltip = SymbolRegistry.getPlainName(text);
		if (extendedTooltip == null) {
			// A missing index becomes two spaces. For example, index 7 with gender letter M gives
			// "7 M " followed by the display name.
			num = (index > 0) ? String.valueOf(index) : "  ";
			if (displayName == null)
				displayName = "";
			extendedTooltip = num + " " + genderLetter + " " + displayName;
		} // end if
      return FormattedNick.stripControlChars(extendedTooltip);
	}   
	/**
	 * Changes the location of the Tooltip component.
	 *
	 * @param x  The x-coordinate for the canvas component.
	 * @param y  The y-coordinate for the canvas component.
	 */    
	public void setLocation(int x, int y) {
		bounds.setLocation(x, y);
	}
}
