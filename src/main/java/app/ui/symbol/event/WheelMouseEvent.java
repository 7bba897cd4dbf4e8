/*
 * Copies a MouseEvent and, through reflection, also its wheel rotation and scroll units, so this
 * code can read them without referring to MouseWheelEvent directly. initWheelSupport must run
 * first to look up the wheel class and its two getters. If it has not run, or the wrapped event is
 * not a wheel event, both values stay 0.
 */
package app.ui.symbol.event;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class WheelMouseEvent extends MouseEvent
{
  private int wheelRotation;
  private int unitsToScroll;
  public static long mouseWheelEventMask;
  public static Class wheelEventClass;
  private static Method wheelRotationMethod;
  private static Method unitsToScrollMethod;
  
  public int getUnitsToScroll() {
    return this.unitsToScroll;
  }
  
  public WheelMouseEvent(final MouseEvent e) {
    super((Component)e.getSource(), e.getID(), e.getWhen(), e.getModifiers(), e.getX(), e.getY(), e.getClickCount(), e.isPopupTrigger());
    this.wheelRotation = 0;
    this.unitsToScroll = 0;
    try {
      // invoke returns a boxed Integer that the cast unboxes; a null method or a non-wheel event
      // throws here, and the catch keeps the zero defaults.
      this.wheelRotation = (int)WheelMouseEvent.wheelRotationMethod.invoke(e, new Object[0]);
      this.unitsToScroll = (int)WheelMouseEvent.unitsToScrollMethod.invoke(e, new Object[0]);
    }
    catch (Exception ex) {}
  }
  
  public static void initWheelSupport() {
    try {
      final Field f = AWTEvent.class.getField("MOUSE_WHEEL_EVENT_MASK");
      if (f != null) {
        // The mask is a static field, so get is given no instance.
        WheelMouseEvent.mouseWheelEventMask = f.getLong(null);
        WheelMouseEvent.wheelEventClass = Class.forName("java.awt.event.MouseWheelEvent");
        WheelMouseEvent.wheelRotationMethod = WheelMouseEvent.wheelEventClass.getMethod("getWheelRotation", new Class[0]);
        WheelMouseEvent.unitsToScrollMethod = WheelMouseEvent.wheelEventClass.getMethod("getUnitsToScroll", new Class[0]);
      }
    }
    catch (Exception e2) {
      // Anything assigned before the failure keeps its value; the rest stays null or 0.
      System.out.println("No mouse wheel support found.");
    }
  }
  
  public int getWheelRotation() {
    return this.wheelRotation;
  }
}
