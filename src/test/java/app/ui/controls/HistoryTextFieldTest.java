package app.ui.controls;

import static org.junit.Assert.assertEquals;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import org.junit.Test;

public class HistoryTextFieldTest {
    private final HistoryTextField field = new HistoryTextField("");

    private void enter(String line) {
        field.dispatchEvent(new ActionEvent(field, ActionEvent.ACTION_PERFORMED, line));
    }

    private String press(int modifiers, int key) {
        field.keyPressed(new KeyEvent(field, KeyEvent.KEY_PRESSED, 0, modifiers, key, KeyEvent.CHAR_UNDEFINED));
        return field.getText();
    }

    @Test
    public void walksTheHistory() {
        enter("one");
        enter("");
        enter("two");
        field.setText("draft");
        assertEquals("two", press(0, KeyEvent.VK_UP));
        assertEquals("one", press(0, KeyEvent.VK_UP));
        assertEquals("draft", press(0, KeyEvent.VK_UP));
        assertEquals("one", press(0, KeyEvent.VK_DOWN));
        assertEquals("two", press(0, KeyEvent.VK_DOWN));
        assertEquals("draft", press(0, KeyEvent.VK_ESCAPE));
    }

    @Test
    public void keepsItsSizeLimit() {
        field.setHistorySize(3);
        for (String line : new String[]{"a", "b", "c", "d"}) {
            enter(line);
        }
        assertEquals("d", press(0, KeyEvent.VK_UP));
        assertEquals("c", press(0, KeyEvent.VK_UP));
        assertEquals("", press(0, KeyEvent.VK_UP));
    }

    @Test
    public void insertsControlCodes() {
        int[] keys = {KeyEvent.VK_B, KeyEvent.VK_I, KeyEvent.VK_U, KeyEvent.VK_R, KeyEvent.VK_O, KeyEvent.VK_G, KeyEvent.VK_X};
        for (int key : keys) {
            KeyEvent event = new KeyEvent(field, KeyEvent.KEY_PRESSED, 0, InputEvent.CTRL_MASK, key, KeyEvent.CHAR_UNDEFINED);
            field.keyPressed(event);
            assertEquals("the text field itself must not act on a shortcut", key != KeyEvent.VK_X, event.isConsumed());
        }
        assertEquals("\u0002\u0014\u001f\u0016\u000f\u0007", field.getText());
        field.setEditable(false);
        assertEquals("\u0002\u0014\u001f\u0016\u000f\u0007", press(InputEvent.CTRL_MASK, KeyEvent.VK_B));
    }

    @Test
    public void wrapsTheSelection() {
        field.setText("abc");
        field.select(1, 2);
        field.insertText("\u0002");
        assertEquals("a\u0002b\u0002c", field.getText());
        assertEquals(4, field.getSelectionEnd());
    }
}
