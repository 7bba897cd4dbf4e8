package app.ui.controls;

import app.console.SmileyPanel;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.TextField;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

public class ColorPickerDialog extends Dialog implements KeyListener, MouseListener, MouseMotionListener {
    private TextField parentField;
    private int lastChar = 0;
    private static Vector colors;
    private static int keyCodes[];
    private String actionCommand;
    private Dimension cellSize;
    private Dimension gridSize;
    private Dimension gap;
    private Image buffer;
    private Graphics bufferGraphics;

    private void resizeBuffer(Dimension size) {
        buffer = createImage(size.width, size.height);

        if (bufferGraphics != null) {
            bufferGraphics.dispose();
        }

        bufferGraphics = buffer.getGraphics();
    }

    public Insets getInsets() {
        Insets orig = super.getInsets();

        return new Insets(orig.top + 2, orig.left + 2, orig.bottom + 2, orig.right + 2);
    }

    public String getActionCommand() {
        return this.actionCommand;
    }

    public void setActionCommand(String _actionCommand) {
        actionCommand = _actionCommand;
    }

    private int cellIndexAt(Point p) {
        Dimension d = resolveGridSize();
        int i = ((p.x - getInsets().left) / (cellSize.width + gap.width)) * d.height;
        int j = (p.y - getInsets().top) / (cellSize.height + gap.height);

        i += j;

        for (int b = 0; b < keyCodes.length; b++) {
            if (i == keyCodes[b]) {
                return b;
            }
        }

        return -1;
    }

    public void keyPressed(KeyEvent e) {
        char c = Character.toUpperCase(e.getKeyChar());

        if (((c >= '0') && (c <= '9')) || ((c >= 'A') && (c <= 'F'))) {
            char value = (c <= '9')
                    ? (char) (c - '0')
                    : (char) (c - 'A' + 10);

            int ch = 1;

            for (int v = 0; v < keyCodes.length; v++) {
                if (value == keyCodes[v]) {
                    ch = v;
                }
            }

            setActionCommand(String.valueOf(ch));

            HistoryTextField htextField = (HistoryTextField) parentField;

            if (htextField != null) {
                htextField.insertText('\u0003' + actionCommand);
            }
        } else {
            dispose();
        }
    }

    public void keyReleased(KeyEvent e) {
    }

    public void keyTyped(KeyEvent e) {
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mouseDragged(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
        int i = cellIndexAt(e.getPoint());

        if (i == -1) {
            return;
        }

        if ((e.getModifiers() & MouseEvent.BUTTON3_MASK) == 0) {
            setActionCommand(String.valueOf(i));
        }

        if ((e.getModifiers() & MouseEvent.BUTTON3_MASK) != 0) {
            setActionCommand(String.valueOf(0) + ',' + i);
        }

        HistoryTextField htextField = (HistoryTextField) parentField;

        if (htextField != null) {
            htextField.insertText('\u0003' + actionCommand);
        }

        e.consume();
    }

    public static void setKeyCodes(int keyTable[]) {
        keyCodes = keyTable;

        Vector v = new Vector(keyCodes.length);

        for (int a = 0; a < keyCodes.length; a++) {
            v.addElement(colors.elementAt(a));
        }

        for (int t = 0; t < keyCodes.length; t++) {
            colors.setElementAt(v.elementAt(t), keyCodes[t]);
        }
    }

    public void update(Graphics g) {
        paint(g);
    }

    public void setBackground(Color color) {
        super.setBackground(color);
        repaint();
    }

    public void mouseMoved(MouseEvent e) {
        int i = cellIndexAt(e.getPoint());

        if (i >= 0) {
            setCursor(new Cursor(Cursor.HAND_CURSOR));
        } else {
            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
    }

    public ColorPickerDialog(Frame parentFrame, TextField _parentField,
                             Dimension _gridSize, Dimension _cellSize, Dimension _gap) {
        super(parentFrame);
        parentField = _parentField;

        SmileyPanel.getPalette();

        gridSize = _gridSize;
        cellSize = _cellSize;
        gap = _gap;
        actionCommand = "";
        addMouseListener(this);
        addMouseMotionListener(this);
        addKeyListener(this);
        setBackground(parentFrame.getBackground());
        pack();
        setResizable(false);
        setVisible(true);
        requestFocus();
    }

    public void setVisible(boolean visible) {
        if (visible) {
            setLocation(new Point(parentField.getLocationOnScreen().x,
                    parentField.getLocationOnScreen().y + parentField.getSize().height));
        }

        super.setVisible(visible);
    }

    public void setParentField(TextField field) {
        parentField = field;
    }

    public Dimension getCellSize() {
        return cellSize;
    }

    public void setCellSize(Dimension size) {
        cellSize.setSize(size.width, size.height);
    }

    public Dimension getGap() {
        return gap;
    }

    public void setGap(Dimension _gap) {
        gap.setSize(_gap.width, _gap.height);
    }

    public Dimension getGridSize() {
        return gridSize;
    }

    public void setGridSize(Dimension size) {
        gridSize.setSize(size.width, size.height);
    }

    public Dimension getMinimumSize() {
        return getPreferredSize();
    }

    public Color[] getColors() {
        Color array1[] = new Color[colors.size()];
        colors.copyInto(array1);

        return array1;
    }

    public static void setColors(Color _colors[]) {
        colors = new Vector(_colors.length);
        colors.removeAllElements();

        for (int a = 0; a < _colors.length; a++) {
            colors.addElement(_colors[a]);
        }
    }

    public Dimension getPreferredSize() {
        Dimension g = resolveGridSize();
        Insets i = getInsets();

        return new Dimension(i.left + i.right + (cellSize.width * g.width) + (gap.width * (g.width - 1)),
                i.top + i.bottom + (cellSize.height * g.height) + (gap.height * (g.height - 1)));
    }

    protected Dimension resolveGridSize() {
        Dimension p = gridSize;

        if ((p.width == 0) && (p.height == 0)) {
            p.width = p.height = (int) Math.sqrt(colors.size() - 1) + 1;
        } else if (p.width == 0) {
            p.width = ((colors.size() - 1) / p.height) + 1;
        } else if (p.height == 0) {
            p.height = ((colors.size() - 1) / p.width) + 1;
        }

        return p;
    }

    public void paint(Graphics g) {
        Dimension s = getSize();

        if ((bufferGraphics == null) || (buffer.getWidth(this) != s.width) || (buffer.getHeight(this) != s.height)) {
            resizeBuffer(s);
        }

        Dimension p = resolveGridSize();

        int x = 0;
        int y = 0;

        for (int i = 0; i < p.width; i++) {
            int j = 0;

            for (int k = 0; k < p.height; k++) {
                int l = (i * p.height) + k;

                if (l >= colors.size()) {
                    break;
                }

                bufferGraphics.setColor(Color.black);
                bufferGraphics.fillRect(x + 2, j + 2, cellSize.width - 2, cellSize.height - 2);
                bufferGraphics.setColor((Color) colors.elementAt(l));
                bufferGraphics.fillRect(x, j, cellSize.width - 1, cellSize.height - 1);
                l = (l <= 9)
                        ? l + '0'
                        : l - 10 + 'A';
                bufferGraphics.setColor(new Color(204, 204, 204));
                bufferGraphics.drawString(String.valueOf((char) l), x + 2,
                        j + getFont().getSize());
                j += gap.height + cellSize.height;
            }

            x += gap.width + cellSize.width;
        }

        g.drawImage(buffer, getInsets().left, getInsets().top, this);
    }
}
