/*
 * Draws one user-list row: a mode icon or mode symbol on the left, then the label, over a
 * highlight fill when the row is selected. The five icon images and their largest width and height
 * are static. They are loaded by the first item created and shared by every item, so all rows
 * start their labels at the same x. setFlags, addFlag and removeFlag each re-run setShowIcon,
 * which picks the icon again.
 */
package app.ui.controls;

import app.irc.ModePrefixes;
import app.resources.ButtonResources;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.SystemColor;

public class UserListItem extends Component {

	protected String label;
	protected boolean selected;
	protected int flags;
	private Color itemBackground = SystemColor.text;
	private Color textColor = SystemColor.textText;
	private Color highlight = SystemColor.textHighlight;
	private Color highlightText = SystemColor.textHighlightText;

	private ButtonResources iconSource;

		
	private static final int opIcon = 0;
	private static final int hopIcon = 1;
	private static final int voicedIcon = 2;
	private static final int adminIcon = 3;
	private static final int ownerIcon = 4;
	private static final int spareIcon = 5;
	private static int maxIconWidth;
	private static int maxIconHeight;
	
	private static boolean iconsLoaded;

	private static final int defaultIcon = ownerIcon;
	private static Image[] icons;

	private Image currentIcon;
	private boolean showIcon;


	public String getLabel() {
		return label;
	}
	
	public void setLabel(String l){
		label = l;
	}
	
	public void setSelected(boolean s){
		selected = s;
	}
	
	public Color getTextColor() {
		return textColor;
	}
	
	public void setTextColor(Color color){
		textColor = color;
	}
	
	public String toString(){
		return ModePrefixes.symbolForFlags(flags) + label;
	}
	
	public UserListItem(String label){
		// A starting value of 1 sets none of the bits that setShowIcon checks, so a new item has
		// no icon until a mode bit is added.
		this.flags = 1;
		setLabel(label);
		if (!iconsLoaded)
			loadIcons();
		
	}
	
	public void setShowIcon(boolean showIcon) {
		// Picks the icon of the highest mode: owner, admin, op, hop, voiced.
		this.showIcon = showIcon;
		if (showIcon )
			if ((flags & 0x20) != 0)
				currentIcon = icons[ownerIcon];
			else 
			if ((flags & 0x10) != 0)
				currentIcon = icons[adminIcon];
			else if ((flags & 2) != 0)
				currentIcon = icons[opIcon];
			else if ((flags & 4) != 0)
				currentIcon = icons[hopIcon];
			else if ((flags & 8) != 0)
				currentIcon = icons[voicedIcon];
			else
				currentIcon = null; 
		else 
			currentIcon = null;
		// maxIconWidth is rebuilt from all the icons on each call, while maxIconHeight is only
		// ever raised.
		maxIconWidth = 0;
		int i = 0;
		// waits until the width of each icon is known
		while (true) {
			int width;
			// getWidth returns -1 while an image is still loading, so the same index is tried
			// again until it reports a width.
			if ((width = icons[i].getWidth(this)) != -1) {
				maxIconWidth = Math.max(maxIconWidth, width);
				maxIconHeight = Math.max(maxIconHeight, icons[i].getHeight(this));
				if (++i >= icons.length) {
					return;
				}
			}
		}
	}

	public void paint(Graphics g) {
		Rectangle r = getBounds();
		int xOffset = 0;
		
		Color color = getTextColor();
		FontMetrics fontMetrics = g.getFontMetrics();
		// The baseline is measured from the item's own y position, plus leading and max ascent.
		int baseline = getLocation().y + fontMetrics.getLeading() + fontMetrics.getMaxAscent();
		if (isSelected()) {
			g.setColor(getHighlight());
			g.fillRect(r.x, r.y, r.width, r.height);
			color = getHighlightText();
		}
		g.setColor(color);
		if (currentIcon != null && showIcon) {
			int currentIconHeight = currentIcon.getHeight(this);
			int textHeight = fontMetrics.getMaxDescent() + fontMetrics.getLeading()
				+ fontMetrics.getMaxAscent();
			int yOffSet = baseline;
			// An icon shorter than the text sits with its bottom on the baseline: a 12-pixel icon
			// with 16-pixel text and a baseline of 14 is drawn at y 2. A taller icon hangs down
			// from the baseline.
			if (currentIconHeight < textHeight)
				yOffSet -= currentIconHeight;
			g.drawImage(currentIcon, 4, yOffSet, this); 
		} else {
			// Without an icon, the mode symbol for the flags is drawn in its place.
			g.drawString(ModePrefixes.symbolForFlags(flags), 4, baseline);
		}
		// The label starts after the widest icon plus eight pixels, for example at 24 for 16-pixel
		// icons, whether or not this row shows an icon.
		xOffset += maxIconWidth + 8;
		g.drawString(label, xOffset, baseline);

	}

	public boolean isSelected() {
		return selected;
	}
	
	public void removeFlag(int f){
		flags &= ~f;
		// The icon of the highest mode left is picked again, as addFlag does.
		setShowIcon(showIcon);
	}

	public void addFlag(int f){
		flags |= f;
		setShowIcon(showIcon);
	}

	public Color getItemBackground() {
		return itemBackground;
	}

	public void setItemBackground(Color b) {
		this.itemBackground = b;
	}

	public Color getHighlight() {
		return highlight;
	}

	public void setHighlight(Color h) {
		highlight = h;
	}

	private void loadIcons(){
		iconsLoaded = true;
		icons = new Image[5];
		icons[opIcon] = ButtonResources.getImage("op");
		icons[hopIcon] = ButtonResources.getImage("hop");	
		icons[voicedIcon] = ButtonResources.getImage("voiced");
		icons[adminIcon] = ButtonResources.getImage("admin");
		icons[ownerIcon] = ButtonResources.getImage("owner");
	}
	
	public Color getHighlightText() {
		return highlightText;
	}

	public void setHighlightText(Color ht) {
		highlightText = ht;
	}

	public Dimension measure(Graphics g){

		FontMetrics fontMetrics = g.getFontMetrics();
		int textHeight = fontMetrics.getLeading() + fontMetrics.getMaxAscent()
				   + fontMetrics.getMaxDescent();
		// The height is the taller of a text line and the largest icon. The width matches paint:
		// the label width plus the widest icon plus eight.
		int h = Math.max(textHeight, maxIconHeight);
		Dimension d = new Dimension(fontMetrics.stringWidth(label), h);
		d.width += maxIconWidth + 8;
		return d;
	}

	public int getFlags() {
		return flags;
	}

	public void setFlags(int f) {
		flags=f;
		setShowIcon(showIcon);	
	}

}
