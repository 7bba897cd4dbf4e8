package app.resources;

import java.awt.Image;
import java.io.IOException;
import java.io.InputStream;
import java.util.MissingResourceException;
import java.util.Properties;
import javax.imageio.ImageIO;

/**
 * Names the images of the buttons, the nick icons and the smileys, from ButtonResources.properties
 * beside this class.
 */
public class ButtonResources {
    public static Properties properties = new Properties();

    static {
        try {
            InputStream in = ButtonResources.class.getResourceAsStream("ButtonResources.properties");
            properties.load(in);
            in.close();
        } catch (IOException e) {
            System.err.println(e);
        }
    }

    public static Image normalImage = getImage("button.normal");
    public static Image pressedImage = getImage("button.pressed");
    public static Image disabledImage = getImage("button.disabled");
    public static Image hoverImage = getImage("button.hover");
    public static Image normalImageSmall = getImage("button.normal.small");
    public static Image pressedImageSmall = getImage("button.pressed.small");
    public static Image disabledImageSmall = getImage("button.disabled.small");
    public static Image disabledImageAlt = getImage("button.disabled.alt");

    /**
     * @throws MissingResourceException If the key is not there
     */
    public static String getString(String key) {
        String value = properties.getProperty(key);
        if (value == null) {
            throw new MissingResourceException("No resource " + key, ButtonResources.class.getName(), key);
        }
        return value;
    }

    /**
     * Loads the image file that the key names, fully, so that its size is known at once.
     */
    public static Image getImage(String key) {
        try {
            return ImageIO.read(ButtonResources.class.getResource(getString(key)));
        } catch (IOException e) {
            throw new MissingResourceException(e.toString(), ButtonResources.class.getName(), key);
        }
    }
}
