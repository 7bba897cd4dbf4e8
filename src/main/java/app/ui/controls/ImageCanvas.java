package app.ui.controls;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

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
		int w = -1, h = -1;
		// Loops until the image reports a size; -1 means it is not known yet.
		while ((w = image.getWidth(this)) == -1)
			;
		while ((h = image.getHeight(this)) == -1)
			;
		return new Dimension(w, h);
	}
}
