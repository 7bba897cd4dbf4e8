/*
 * Shows one image at its top-left corner and sizes itself to the image, blocking in
 * getPreferredSize until the image has finished loading.
 */
package app.ui.controls;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;

public class ImageCanvas extends Canvas {
	private Image image;

	public ImageCanvas(Image image) {
		this.image = image;
	}

	public void paint(Graphics g) {
		g.drawImage(image, 0, 0, this);
	}

	public Dimension getMinimumSize() {
		return getPreferredSize();
	}

	public Dimension getPreferredSize() {
		// Waits until the image has loaded or failed; a failed image has no size.
		MediaTracker tracker = new MediaTracker(this);
		tracker.addImage(image, 0);
		try {
			tracker.waitForID(0);
		} catch (InterruptedException e) {
		}
		// getWidth and getHeight return -1 while the size is unknown, and that is clamped to zero
		// here.
		return new Dimension(Math.max(image.getWidth(this), 0), Math.max(image.getHeight(this), 0));
	}
}
