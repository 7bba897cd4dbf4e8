package app.ui.symbol.event;

import java.util.EventListener;

/**
 * Receives the SymbolEvent that CommandField.fire() sends.
 */
public interface SymbolListener extends EventListener
{
  void dispatchSymbolEvent(SymbolEvent event);
}
