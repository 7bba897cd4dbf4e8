/*
 * Carries a symbol notification whose source is the CommandField that raised it; its three ids sit
 * just above AWT's reserved event id range.
 */
package app.ui.symbol.event;

import app.ui.controls.CommandField;

import java.awt.event.ComponentEvent;

public class SymbolEvent extends ComponentEvent
{
  public static final int EVENT_SELECT = 2000;
  public static final int EVENT_HOVER = 2001;
  public static final int EVENT_ACTIVATE = 2002;
  
  public CommandField getSymbol() {
    return (CommandField)this.getSource();
  }
  
  public SymbolEvent(final CommandField source, final int id) {
    super(source, id);
  }
}
