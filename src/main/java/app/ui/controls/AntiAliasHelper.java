/*
 * Turns on text antialiasing and quality rendering for a Graphics object through reflection, so no
 * Java2D type is named directly in the code. detectAntialiasing must run first: it resolves the
 * hint keys, the hint values and Graphics2D.setRenderingHint into static fields. applyHints then
 * invokes that method on each Graphics passed to it.
 */
package app.ui.controls;

import java.awt.Graphics;
import java.lang.reflect.Method;

public class AntiAliasHelper {

	private static Method setRenderingHintMethod;
	private static Object antialiasKey;
	private static Object antialiasValue;
	private static Object renderKey;
	private static Object renderValue;

	/**
	 * Set only by a successful detectAntialiasing; NickList checks it before calling applyHints.
	 */
	public static boolean antialiasSupported = false;

	/**
	 * Does nothing until detection has found the method. Any invoke failure, such as a Graphics
	 * that is not a Graphics2D, is swallowed.
	 */
	public static void applyHints(Graphics offscreenGraphics) {
		if(setRenderingHintMethod != null){
			try{
				setRenderingHintMethod.invoke(offscreenGraphics, new Object[]{antialiasKey, antialiasValue});
				setRenderingHintMethod.invoke(offscreenGraphics, new Object[]{renderKey, renderValue});
			} catch(Exception ignored){
			}
		}
	}

	public static void detectAntialiasing() {
		try{
			Class renderingHints = Class.forName("java.awt.RenderingHints");
			Class renderingKey = Class.forName("java.awt.RenderingHints$Key");
			antialiasKey = renderingHints.getField("KEY_TEXT_ANTIALIASING").get(null);
			try{
				// Prefers LCD subpixel text antialiasing and falls back to plain antialiasing
				// where that constant does not exist.
				antialiasValue = renderingHints.getField("VALUE_TEXT_ANTIALIAS_LCD_HRGB").get(null);
			} catch(Exception ignored){
				antialiasValue = renderingHints.getField("VALUE_TEXT_ANTIALIAS_ON").get(null);
			}
			renderKey = renderingHints.getField("KEY_RENDERING").get(null);
			renderValue = renderingHints.getField("VALUE_RENDER_QUALITY").get(null);

			// The lookup needs the exact parameter types, RenderingHints.Key and Object, to match
			// the signature of setRenderingHint.
			setRenderingHintMethod = Class.forName("java.awt.Graphics2D").getMethod(
					"setRenderingHint",
					new Class[]{
							renderingKey,
							Object.class
					});

			if(setRenderingHintMethod != null){
				antialiasSupported = true;
			}
		} catch(Exception ignored){
			// On any failure antialiasSupported stays false and the method field stays null, so
			// applyHints is a no-op.
			System.out.println("No anti-alias render support found.");
		}
	}

}// AntiAliasHelper
