/**
 * Holds a text fragment, its position and an image name, with no setters after construction;
 * isMarkup reports whether a string starts with '#', '+' or '!', and an empty string makes
 * charAt(0) throw StringIndexOutOfBoundsException.
 */
public class SmileyToken {
    private String text;
    private int position;
    private String imageName;

    public String getImageName() {
        return this.imageName;
    }

    public int getPosition() {
        return this.position;
    }

    public SmileyToken(String text, int position, String imageName) {
        this.text = text;
        this.position = position;
        this.imageName = imageName;
    }

    public String getText() {
        return this.text;
    }

    public static boolean isMarkup(String s) {
        char first;
        return (first = s.charAt(0)) == '#' || first == '+' || first == '!';
    }
}
