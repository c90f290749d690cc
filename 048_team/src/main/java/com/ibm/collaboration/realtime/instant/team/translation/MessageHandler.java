/*
 * Static helpers that translate chat text through the activator's current service, using the
 * domain stored under the preference domain.current, or tag text with its language. Translation
 * counts as enabled exactly when a current service exists.
 */
package com.ibm.collaboration.realtime.instant.team.translation;

import java.util.Locale;

import com.ibm.collaboration.realtime.instant.team.Activator;

/** Translates chat lines with the current translation service, or tags them with their language. */
public class MessageHandler
{
	public static boolean getEnableTranslation()
	{
		return Activator.getDefault().getCurrentService() != null;
	}

	public static boolean getDisplayTranslation()
	{
		return true;
	}

	public static String doDisplayTranslationSender(String placeId, String senderId, String text, String language)
	{
		// Translates from the default locale's language into the given one; doDisplayTranslation
		// below goes the other way.
		return translate(Locale.getDefault().getLanguage(), language, text);
	}

	public static String doDisplayTranslation(String placeId, String text, String language)
	{
		return translate(language, Locale.getDefault().getLanguage(), text);
	}

	public static String doTagLanguage(String id, String text, String language)
	{
		// For language de and text Hallo this gives "[de] Hallo".
		return "[" + language + "] " + text;
	}

	private static String translate(String from, String to, String text)
	{
		String translated = Activator.getDefault().getCurrentService().getTranslation(from, to, text,
			Activator.getDefault().getPreferenceStore().getString("domain.current"));
		// An empty result falls back to the untranslated text.
		return translated.length() > 0 ? translated : text;
	}
}
