package com.ibm.collaboration.realtime.instant.team.alerts;

import java.io.File;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;

import com.ibm.collaboration.realtime.instant.team.Activator;

/** Plays the sound file of an alert. */
public class ITNotification
{
	public static void playSound(String path)
	{
		try {
			Clip clip = AudioSystem.getClip();
			clip.open(AudioSystem.getAudioInputStream(new File(path)));
			clip.start();
		} catch (Exception e) {
			Activator.getDefault().log(java.util.logging.Level.WARNING, "playSound() " + e.getMessage());
		}
	}
}
