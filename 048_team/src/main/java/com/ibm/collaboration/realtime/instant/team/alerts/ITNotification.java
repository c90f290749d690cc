/*
 * Plays a sound file once without blocking the caller: the clip is loaded, started, and closed by
 * its own listener when playback stops; any failure is only logged as a warning with the exception
 * message.
 */
package com.ibm.collaboration.realtime.instant.team.alerts;

import java.io.File;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;

import com.ibm.collaboration.realtime.instant.team.Activator;

/** Plays the sound file of an alert. */
public class ITNotification
{
	public static void playSound(String path)
	{
		try {
			final Clip clip = AudioSystem.getClip();
			AudioInputStream stream = AudioSystem.getAudioInputStream(new File(path));
			try {
				clip.open(stream);
			} finally {
				// Clip.open loads the audio data into the clip, so the stream is closed right
				// after it, even when open fails.
				stream.close();
			}
			clip.addLineListener(new LineListener() {
				public void update(LineEvent event) {
					if (event.getType() == LineEvent.Type.STOP) {
						clip.close();
					}
				}
			});
			clip.start();
		} catch (Exception e) {
			Activator.getDefault().log(java.util.logging.Level.WARNING, "playSound() " + e.getMessage());
		}
	}
}
