/*
 * Wraps a Java Sound Clip opened from a URL as an AudioClip, so play, loop and stop all act on the
 * one loaded clip.
 */
package app.applet;

import java.applet.AudioClip;
import java.io.IOException;
import java.net.URL;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * An AudioClip played through Java Sound; the sound is loaded when the clip is made.
 */
public class UrlAudioClip implements AudioClip
{
	private Clip clip;

	public UrlAudioClip(URL url) throws IOException, UnsupportedAudioFileException, LineUnavailableException
	{
		clip = AudioSystem.getClip();
		clip.open(AudioSystem.getAudioInputStream(url));
	}

	public void play()
	{
		// Stopping and rewinding first makes each play start from the beginning, even while the
		// clip is still sounding.
		clip.stop();
		clip.setFramePosition(0);
		clip.start();
	}

	public void loop()
	{
		clip.loop(Clip.LOOP_CONTINUOUSLY);
	}

	public void stop()
	{
		clip.stop();
	}
}
