/*
 * Exercises the classes that let the applet run as a desktop program. AppletStubImpl turns
 * command-line arguments into applet parameters and a document base. BrowserAppletContext hands
 * shown documents to a configurable launch command and gives audio clips for WAV files, or null
 * otherwise.
 */
package app.applet;

import static app.Harness.launchCommand;
import static app.Harness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.applet.AudioClip;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import org.junit.Test;

/** AppletStubImpl and BrowserAppletContext, which run the applet outside a browser. */
public class AppletTest {
    @Test
    public void stubReadsNameValueArguments() {
        // Expected: "port=1" without dashes is ignored, the later --nick wins, a value keeps
        // everything after the first '=', and "--w=3" yields no "w" parameter.
        AppletStubImpl stub = new AppletStubImpl(new String[]{
            "--server=irc.x", "--w=3", "port=1", "--nick=a", "--nick=b", "--realname=23 M Paris=x", "--bare"});
        assertEquals("irc.x", stub.getParameter("server"));
        assertNull(stub.getParameter("w"));
        assertNull(stub.getParameter("port"));
        assertEquals("b", stub.getParameter("nick"));
        assertEquals("23 M Paris=x", stub.getParameter("realname"));
        // The document base is the working directory as a file URL.
        assertEquals(new File(System.getProperty("user.dir")).toURI().getPath(), stub.getDocumentBase().getPath());
    }

    @Test
    public void showDocumentRunsTheLaunchCommand() throws Exception {
        File record = new File("target/shown");
        BrowserAppletContext.setLaunchCommand(launchCommand(record));
        // Deleting the record after setting the command means the wait below only sees a new
        // write.
        record.delete();
        // A URL with a space and a query must reach the command unchanged, followed by a newline
        // in the record.
        new AppletStubImpl(new String[0]).getAppletContext().showDocument(new URL("http://example.com/a b?c=1"), "_top");
        // The command runs in its own process, so the test waits until the file has content.
        waitFor(() -> record.exists() && record.length() > 0);
        assertEquals("http://example.com/a b?c=1\n", new String(Files.readAllBytes(record.toPath())));
    }

    @Test
    public void playsWaveFileAndRefusesOthers() throws Exception {
        // 8000 signed 8-bit mono samples at 8000 Hz make one second of tone; sin times 100 stays
        // within -100..100, so each value fits a byte.
        byte[] tone = new byte[8000];
        for (int i = 0; i < tone.length; i++) {
            tone[i] = (byte) (Math.sin(i / 3.0) * 100);
        }
        File wav = new File("target/tone.wav");
        AudioFormat format = new AudioFormat(8000, 8, 1, true, false);
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(tone), format, tone.length),
            AudioFileFormat.Type.WAVE, wav);
        BrowserAppletContext context = new BrowserAppletContext();
        // A file that is no WAV and a file that does not exist both give null.
        assertNull(context.getAudioClip(new File("pom.xml").toURI().toURL()));
        assertNull(context.getAudioClip(new File("target/none.wav").toURI().toURL()));

        AudioClip sound = context.getAudioClip(wav.toURI().toURL());
        // Reflection reads the private clip so that playback progress can be watched.
        Field field = UrlAudioClip.class.getDeclaredField("clip");
        field.setAccessible(true);
        Clip clip = (Clip) field.get(sound);
        sound.play();
        waitFor(() -> clip.getFramePosition() > 0);
        // A single play starts moving the position and then ends by itself.
        waitFor(() -> !clip.isRunning());
        sound.loop();
        // A position beyond the 8000 frames of one pass shows that loop kept playing.
        waitFor(() -> clip.getFramePosition() > 8000);
        sound.stop();
        waitFor(() -> !clip.isRunning());
    }
}
