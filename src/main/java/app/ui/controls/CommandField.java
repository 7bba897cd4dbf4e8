package app.ui.controls;

import app.ui.symbol.event.SymbolEvent;
import app.ui.symbol.event.SymbolListener;
import java.awt.AWTEventMulticaster;
import java.awt.Panel;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

/**
 * A panel holding a text and a hint, with text listeners and symbol listeners.
 */

public class CommandField extends Panel {

    private String text;
    private String hint;

    /**
     * Blocks repeated fire() calls; only setVisible(false) clears it.
     */
    private boolean fired;
    private boolean active;

    protected SymbolListener actionListener;
    protected TextListener textListeners;

    /**
     * hint starts null; fired and active start false.
     */
    public CommandField(String text) {
        this.text = text;
    }

    /**
     * Add the specified text listener to receive text events
     * from this text component.  If listener is null, no exception
     * is thrown and no action is performed.
     */
    public void addTextListener(TextListener l) {
        if (l != null) {
            textListeners = AWTEventMulticaster.add(textListeners, l);
        }
    }

    /**
     * Add the specified symbol listener to receive the event sent by fire().
     * If l is null, no action is performed.
     */
    public void addActionListener(SymbolListener l) {
        if (l != null) {
            actionListener = ChainedSymbolListener.addListener(actionListener, l);
        }
    }

    /**
     * Return the hint of this field.
     */
    public String getHint() {
        return hint;
    }

    /**
     * Return whether this field is active.
     */
    public boolean isActive() {
        return active;
    }

    /**
     * Get the text for this field
     *
     * @return The text
     */
    public String getText() {
        return text;
    }

    /**
     * Send the symbol event, only once until the field is hidden again.
     */
    public void fire() {
        if (fired) {
            return;
        }

        // Set before sending so a listener that calls fire() again gets no second event.
        fired = true;
        fireActionEvent();
    }

    /**
     * Remove the specified text listener so that it
     * no longer receives text events from this
     * text component.
     * If l is null, no exception is thrown and no action is performed
     */
    public void removeTextListener(TextListener l) {
        if (l != null) {
            textListeners = AWTEventMulticaster.remove(textListeners, l);
        }
    }

    /**
     * Remove the specified symbol listener so that it no longer receives
     * events from this field. If l is null, no action is performed.
     */
    public void removeActionListener(SymbolListener l) {
        if (l != null) {
            actionListener = ChainedSymbolListener.removeListener(actionListener, l);
        }
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setVisible(boolean b) {
        if (!b) {
            // Hiding re-arms fire(); showing leaves the flag as it is.
            fired = false;
        }

        super.setVisible(b);
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    /**
     * Listeners run while the lock on this field is held.
     */
    private synchronized void fireActionEvent() {
        if (actionListener != null) {
            actionListener.dispatchSymbolEvent(new SymbolEvent(this, SymbolEvent.EVENT_HOVER));
        }
    }

    /**
     * setText does not call this; subclasses call it to report a text change.
     */
    protected synchronized void fireTextValueChanged() {
        if (textListeners != null) {
            textListeners.textValueChanged(new TextEvent(this,
                    TextEvent.TEXT_VALUE_CHANGED));
        }
    }
}
