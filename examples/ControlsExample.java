/*
 * Shows a window with a captioned panel that holds a Play button, an Off button that is disabled,
 * and a canvas of the hover image. Clicking Play prints the button's action command and fires a
 * CommandField, whose two listeners each print their name and the event's symbol text. The click
 * then plays the sound file named by the first argument through a BrowserAppletContext audio clip.
 * Closing the window ends the process.
 */
import app.applet.BrowserAppletContext;
import app.resources.ButtonResources;
import app.ui.controls.CaptionPanel;
import app.ui.controls.CommandField;
import app.ui.controls.ImageButton;
import app.ui.controls.ImageCanvas;
import app.ui.symbol.event.SymbolEvent;
import app.ui.symbol.event.SymbolListener;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URL;

/**
 * The controls that the chat program does not use, and sound: clicking "Play" prints its action
 * command, fires a CommandField with two listeners and plays the WAV file named by the argument.
 * Run on the built classes: java -cp target/classes examples/ControlsExample.java SOUND.wav
 */
public class ControlsExample {
    public static void main(String[] args) throws Exception {
        // The first argument is required; its file path is turned into a URL for the audio clip.
        final URL sound = new File(args[0]).toURI().toURL();
        final CommandField field = new CommandField("play");
        // Both listeners stay registered, so one fire() prints two lines, one from each.
        field.addActionListener(listener("first"));
        field.addActionListener(listener("second"));

        ImageButton play = new ImageButton("Play");
        play.setActionCommand("play");
        play.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                System.out.println("Button: " + e.getActionCommand());
                field.fire();
                // A new context and clip are made on every click, after the field has fired.
                new BrowserAppletContext().getAudioClip(sound).play();
            }
        });
        ImageButton off = new ImageButton("Off");
        off.useDisabledImage();
        off.setEnabled(false);

        CaptionPanel panel = new CaptionPanel("Controls");
        panel.add(play);
        panel.add(off);
        panel.add(new ImageCanvas(ButtonResources.hoverImage));
        Frame frame = new Frame("Controls");
        frame.add(panel);
        // The frame is packed to the panel's preferred size before it is shown.
        frame.pack();
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                System.exit(0);
            }
        });
        frame.setVisible(true);
    }

    private static SymbolListener listener(final String name) {
        return new SymbolListener() {
            public void dispatchSymbolEvent(SymbolEvent event) {
                System.out.println(name + " listener received the event of " + event.getSymbol().getText());
            }
        };
    }
}
