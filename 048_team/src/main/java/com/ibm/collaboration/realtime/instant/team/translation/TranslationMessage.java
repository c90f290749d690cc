package com.ibm.collaboration.realtime.instant.team.translation;

import com.ibm.collaboration.realtime.instant.team.Activator;

public class TranslationMessage
{
	/**
	 * TranslateTextSender: Do trasnslation on text being sent
	 * 
	 * @param text      - text string
	 * @param senderId  - sender's Id
	 * @param placeId   - placeId
	 * @return          - translated string
	 */
	public String TranslateTextSender(String text,String senderId,String placeId)
	{
		// If any step throws, the text is returned untranslated, so sending goes on.
		try {
			if (!MessageHandler.getEnableTranslation()) return text;
			// test if translation is on
			boolean isTranslationOn = false;
			isTranslationOn = Activator.getDefault().getPreferenceStore().getBoolean("com.ibm.collaboration.realtime.instant.team.translation.checked");
			if (!isTranslationOn) return text;
			if (text == null || text.equals("")) {
				return text;
			}
			String tolanguage = null;
			// Outgoing text uses the panel language of the place. Incoming text uses the sender's
			// own language.
			tolanguage = Activator.getDefault().getOutputControlPanel(placeId).getSourceLanguage();
			if (tolanguage != null && tolanguage.length() > 0) {
				if (MessageHandler.getDisplayTranslation()) {
					text = MessageHandler.doDisplayTranslationSender(placeId,senderId,text,tolanguage);
				}
				else {
					text = MessageHandler.doTagLanguage(senderId,text,tolanguage);
				}
			}
		}			
		catch (Exception error) {
			return text;
		}

		return text;
	}

	/**
	 * TranslateTextReceiver: Do trasnslation on received text
	 * 
	 * @param text      - text string
	 * @param senderId  - sender's Id
	 * @param placeId   - placeId
	 * @return          - translated string
	 */
	public String TranslateTextReceiver(String text,String senderId,String placeId)
	{
		if (!MessageHandler.getEnableTranslation())
			return text;
		// test if translation is on
		boolean isTranslationOn = false;
		isTranslationOn = Activator.getDefault().getPreferenceStore().getBoolean("com.ibm.collaboration.realtime.instant.team.translation.checked");
		if (!isTranslationOn) return text;
		if (text == null || text.equals("")) {
			return text;
		}
		String tolanguage = null;
		
		// senderId must not be null. Unlike TranslateTextSender, exceptions here reach the caller.
		tolanguage = Activator.getDefault().getUserLang(senderId.toLowerCase());

		if (tolanguage != null && tolanguage.length() > 0) {
			if (MessageHandler.getDisplayTranslation()) {
				text = MessageHandler.doDisplayTranslation(placeId,text,tolanguage);
			}
			else {
				text = MessageHandler.doTagLanguage(placeId,text,tolanguage);
			}
		}
		return text;
	}
}
