package app.ui.controls;

import app.resources.ButtonResources;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

public class HistoryTextField extends TextField implements ActionListener, KeyListener {
	private static Frame owner;
	private static ButtonResources config;
	static ColorPickerDialog popupWindow;
	private boolean historyEnabled;
	private int historySize = 40;
	private Vector history = new Vector(1);
	private int historyIndex;

	public HistoryTextField(Frame owner) {
		this(0);
		HistoryTextField.owner = owner;
	}
	public void keyTyped(KeyEvent e) {
	
	}
	public void keyPressed(KeyEvent e) {
		if (! isEditable() ) {
			return;
		}
		if (e.getModifiers() == KeyEvent.CTRL_MASK) {
			switch (e.getKeyCode()) {
			case KeyEvent.VK_B:  // CTRL + B
				insertText(String.valueOf('\u0002'));
				break;
			case KeyEvent.VK_I:  // CTRL + I
				insertText(String.valueOf('\u0014'));
				break;
			case KeyEvent.VK_O:  // CTRL + O
				insertText(String.valueOf('\u000F'));
				break;
			case KeyEvent.VK_P: // CTRL + P
				showPopup();
				break;
			case KeyEvent.VK_R:  // CTRL + R
				insertText(String.valueOf('\u0016'));
				break;
			case KeyEvent.VK_U:  // CTRL + U
				insertText(String.valueOf('\u001F'));
				break;
			case KeyEvent.VK_G:  // CTRL + G
				insertText(String.valueOf('\u0007'));
				break;
			default:
				return;
			} // end switch
			e.consume();
		} else {
			switch (e.getKeyCode()) {
			case KeyEvent.VK_ESCAPE:
				historyIndex = 0;
				showHistoryItem(historyIndex);
				break;
			case KeyEvent.VK_UP:
				// If they're leaving the current line...
				if (historyIndex == 0) {
					// Save the current line
					history.setElementAt(getText(), 0);
				}
				// Advance to the next item.
				historyIndex = (historyIndex + 1) % history.size();
				// Show the new item.
				showHistoryItem(historyIndex);
				break;
			case KeyEvent.VK_DOWN:
				// If they're leaving the current line...
				if (historyIndex == 0) {
					// Save the current line and wrap to the end.
					history.setElementAt(getText(), 0);
					historyIndex = history.size();
				}
				// Move to the previous item.
				historyIndex--;
				// Show the new item.
				showHistoryItem(historyIndex);
				break;
			default:
				// Reset the current index...
				historyIndex = 0;
				break;
			} // end switch
		} // end else
	}
	public HistoryTextField(int columns) {
		this("", columns);
	}
	public HistoryTextField(String text) {
		this(text, 0);
	}
	public HistoryTextField(String text, int columns) {
		super(text, columns);
		// Make sure the history is empty with at least
		// a blank line first...
		history.addElement("");
		historyIndex = 0;
		addActionListener(this);
		addKeyListener(this);
	}
	public void insertText(String str) {
		int selStart = getSelectionStart();
		int selEnd = getSelectionEnd();
		int cursor;
		String text = getText();
		if(selStart == selEnd) {
			cursor = getCaretPosition();
			setText(text.substring(0, cursor).concat(str).concat(text.substring(cursor)));
			setCaretPosition(cursor + str.length());
		} else {
			setText(text.substring(0, selStart).concat(str).concat(
					text.substring(selStart, selEnd)).concat(str).concat(
					text.substring(selEnd)));
			setSelectionStart(selStart);
			setSelectionEnd(selEnd + (str.length() * 2));
		}
	}
	public void showPopup() {
		if (popupWindow == null) {
			// Create the color popup for the field.
			Dimension colorSize = new Dimension(16, 1);
			Dimension colorGrid = new Dimension(12, 16);
			Dimension offset = new Dimension(2, 2);
			popupWindow = new ColorPickerDialog(owner, this, colorSize, colorGrid, offset);
			popupWindow.addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					e.getWindow().dispose(); 
				}
				public void windowClosed(WindowEvent e) {
					popupWindow = null; 
				}
			});
		} else {
			popupWindow.setParentField(this);
			popupWindow.setVisible(true);
		}
	}	
	public void transferFocus() {
	}
	public int getHistorySize() {
		return historySize;
	}
	public void setHistorySize(int newSize) {
		historySize = newSize;
		if (history.size() > historySize) {
			history.setSize(historySize);
		}
	}
	public void actionPerformed(ActionEvent e) {
		// Do nothing if it isn't a command.
		if (e.getActionCommand().length() == 0) {
			return;
		}
		historyIndex = 0;
		history.insertElementAt(e.getActionCommand(), 1);
		if (history.size() > historySize) {
			// Make sure that the history conforms to the
			// limit on its size.
			history.setSize(historySize);
		}
	}
	public void keyReleased(KeyEvent e) {
	}
	private void showHistoryItem(int index) {
		String item = (String) history.elementAt(historyIndex);
		setText(item);
		setCaretPosition(item.length());
	}
	/**
	 * Sets the history-enabled flag for the text field.
	 * @param isEnabled  if true, the history is enabled.
	 */
	public void setHistoryEnabled(boolean isEnabled) {
		historyEnabled = isEnabled;
	}
}
