/*
 * Fans one SymbolEvent out to many SymbolListener objects by building a binary tree of listener
 * nodes on top of AWTEventMulticaster. addListener pairs two non-null listeners into a node.
 * removeListener strips one out through the overridden remove, so any node it rebuilds is again of
 * this class. Each node hands an event to its left side before its right.
 */
package app.ui.controls;

import app.ui.symbol.event.SymbolEvent;
import app.ui.symbol.event.SymbolListener;

import java.awt.AWTEventMulticaster;
import java.util.EventListener;

public class ChainedSymbolListener extends AWTEventMulticaster implements SymbolListener
{
  public void dispatchSymbolEvent(final SymbolEvent event) {
    ((SymbolListener)this.a).dispatchSymbolEvent(event);
    ((SymbolListener)this.b).dispatchSymbolEvent(event);
  }
  
  protected ChainedSymbolListener(final EventListener a, final EventListener b) {
    super(a, b);
  }
  
  public static SymbolListener addListener(final SymbolListener a, final SymbolListener b) {
    // the base multicaster does not implement SymbolListener, so chain with this class
    if (a != null && b != null) {
      return new ChainedSymbolListener(a, b);
    }
    // With one side null, addInternal returns the other side unchanged, and with both null it
    // returns null, so a lone listener is never wrapped.
    return (SymbolListener)AWTEventMulticaster.addInternal(a, b);
  }
  
  /**
   * The base class would rebuild a changed chain as a plain multicaster, so it is rebuilt here.
   */
  protected EventListener remove(final EventListener oldl) {
    if (oldl == this.a) {
      return this.b;
    }
    if (oldl == this.b) {
      return this.a;
    }
    // The listener to drop sits deeper in the tree; removeInternal on a nested node calls back
    // into this override, so the search recurses.
    final SymbolListener a2 = removeListener((SymbolListener)this.a, (SymbolListener)oldl);
    final SymbolListener b2 = removeListener((SymbolListener)this.b, (SymbolListener)oldl);
    // Neither side changed, so the same node is kept instead of allocating a copy.
    if (a2 == this.a && b2 == this.b) {
      return this;
    }
    return addListener(a2, b2);
  }

  public static SymbolListener removeListener(final SymbolListener l, final SymbolListener oldl) {
    return (SymbolListener)AWTEventMulticaster.removeInternal(l, oldl);
  }
}
