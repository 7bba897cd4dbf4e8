/*
 * Checks that CommandField.fire reaches every added listener in order, skipping a null one. Each
 * event carries the field text and ID 2001. Firing happens once, and firing while the field is
 * shown adds nothing; hiding the field lets it fire once more.
 */
package app.ui.controls;

import static org.junit.Assert.assertEquals;

import app.ui.symbol.event.SymbolListener;
import java.util.Vector;
import org.junit.Test;

public class CommandFieldTest {
    @Test
    public void firesOnceUntilHiddenToEveryChainedListener() {
        Vector got = new Vector();
        CommandField field = new CommandField("play");
        SymbolListener first = e -> got.addElement("first " + e.getSymbol().getText() + " " + e.getID());
        SymbolListener second = e -> got.addElement("second");
        field.addActionListener(first);
        field.addActionListener(second);
        // A null listener is accepted and ignored.
        field.addActionListener(null);
        field.addActionListener(e -> got.addElement("third"));
        field.fire();
        field.fire();
        assertEquals("[first play 2001, second, third]", got.toString());
        field.setVisible(true);
        // Nothing is expected from this fire while the field is visible.
        field.fire();
        field.setVisible(false);
        field.removeActionListener(first);
        // After hiding, the field fires again, now without the removed first listener.
        field.fire();
        assertEquals("[first play 2001, second, third, second, third]", got.toString());
    }
}
