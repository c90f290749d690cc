/*
 * Rewrites chat message text so that shortcuts of image palette items become those items' HTML.
 * Each of the three handleMessage overloads checks the community's emoticon policy and calls
 * replaceText. If the text changed, the overload stores the new text and sets "hasRichText" to
 * true. replaceText works in two passes: matched shortcuts first become per-item placeholder
 * tokens, and only then are the tokens swapped for HTML, so inserted HTML is never scanned by
 * later item patterns.
 */
package com.ibm.collaboration.realtime.palettes;

import com.ibm.collaboration.realtime.messages.DefaultMessageHandler;
import com.ibm.collaboration.realtime.messages.Message;
import com.ibm.collaboration.realtime.messages.im.ImConversationSyncMessage;
import com.ibm.collaboration.realtime.messages.im.ImTextReceivedMessage;
import com.ibm.collaboration.realtime.messages.im.ManyToManyTextReceivedMessage;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public  class PalettesMessageHandler extends DefaultMessageHandler {
	
	/**
	 * Any other message type passes through unchanged.
	 */
	@Override
	public void handleDefaultMessage(Message message) {
		
	}
	
	@Override
	public void handleMessage(ImConversationSyncMessage message) {
		// Here the community id is read from the "communityID" property instead of a getter.
		if (ExCommunityAdapter.isEmoticonPolicyEnabled((String)message.getProperty("communityID"), false)) {
			String newContent = replaceText(message.getText());
			if (newContent != null) {
				message.getPropertiesMap().put("hasRichText", Boolean.TRUE); //$NON-NLS-1$
				message.setText(newContent);
			}
		}
	}

	@Override
	public void handleMessage(ImTextReceivedMessage message) {
		if (ExCommunityAdapter.isEmoticonPolicyEnabled(message.getCommunityId(), false)) {
			String newContent = replaceText(message.getText());
			if (newContent != null) {
				message.getPropertiesMap().put("hasRichText", Boolean.TRUE); //$NON-NLS-1$
				message.setText(newContent);
			}
		}
	}

	@Override
	public void handleMessage(ManyToManyTextReceivedMessage message) {
		if (ExCommunityAdapter.isEmoticonPolicyEnabled(message.getCommunityId(), false)) {
			String newContent = replaceText(message.getText());
			if (newContent != null) {
				message.getPropertiesMap().put("hasRichText", Boolean.TRUE); //$NON-NLS-1$
				message.setText(newContent);
			}
		}
	}

	/**
	 * Returns null, not the input, when the text is null, there is no model or palette list, or no
	 * shortcut was replaced, so callers must fall back to the original text.
	 */
	public static String replaceText(String aText) {
		
		if (aText == null) {
			return null;
		}

		// The "<3" unescape happens before oldText is taken, so a text changed only by this step
		// still returns null.
		if (aText.contains("&lt;3")) {
			aText = aText.replace("&lt;3", "<3");
		}
		
		String oldText = aText;
		PalettesModel pModel = PalettesModel.getDefault();
		if (pModel == null) {
			return null;
		}
		ArrayList<Palette> pals = pModel.getPalettes();
		if (pals == null) {
			return null;
		}

		ArrayList<String> replacementTokens = new ArrayList<String>();
		ArrayList<String> htmlFragments = new ArrayList<String>();

		// cIndexer counts every item across all palettes, skipped ones included, so each item gets
		// a distinct token; the second item of the first palette yields "abc42def2fedcba".
		int cIndexer = 0;
		for (int j = 0; j < pals.size(); j++) {
			Palette curPal = pals.get(j);
			ArrayList<PaletteItem> pIts = curPal.getItems();
			if (pIts == null) {
				continue;
			}
			for (int i = 0; i < pIts.size(); i++) {
				cIndexer++;
				PaletteItem item = pIts.get(i);

				if (!item.isImgFile()) {
					continue;
				}
				if (item.getKeyboard() == null || item.getKeyboard().length() <= 0) {
					continue;
				}
				if (item.getPattern() == null) {
					continue;
				}

				try {
					Matcher patMatcher = item.getPattern().matcher(aText);
					boolean firstFragmentFound = true;
					String crtToken = "abc42def" + String.valueOf(cIndexer) + "fedcba";
					int lastFoundIndex = 0;

					StringBuffer sb = new StringBuffer();
					while (patMatcher.find()) {
						int aGroupStart = patMatcher.start();
						int aGroupEnd = patMatcher.end();

						// A match is used only if whitespace or the text's start precedes it and
						// whitespace or the text's end follows it; in "a :) b" the ":)" qualifies,
						// in "x:)" it does not.
						if (!( (aGroupStart <= 0 || Character.isWhitespace(aText.charAt(aGroupStart-1))) && (aGroupEnd >= aText.length() || Character.isWhitespace(aText.charAt(aGroupEnd))))) {
							continue;
						}

						sb.append(aText.substring(lastFoundIndex, aGroupStart)); // plain text part
						// The item's HTML is recorded once, on its first accepted match, at the
						// same list index as its token.
						if (firstFragmentFound) {
							firstFragmentFound = false;
							replacementTokens.add(crtToken);
							htmlFragments.add(item.serializeHTML());
						}
						sb.append(crtToken);
						lastFoundIndex = aGroupEnd;
					}
					// If no match was accepted, this rebuilds aText unchanged.
					sb.append(aText.substring(lastFoundIndex));
					aText = sb.toString();

				} catch (Exception e) {
				}
			}
		}

		// Unchanged text means no item matched, reported as null.
		if (aText.compareTo(oldText) == 0) {
			return null;
		}

		for (int i = 0; i < replacementTokens.size(); i++) {
			String replacementToken = replacementTokens.get(i);

			try {
				// Tokens contain only letters and digits, so the compiled pattern matches them
				// literally; every occurrence becomes htmlFragments.get(i).
				Pattern p = Pattern.compile(replacementToken);
				Matcher patMatcher = p.matcher(aText);
				int lastFoundIndex = 0;

				StringBuffer sb = new StringBuffer();
				while (patMatcher.find()) {
					int aGroupStart = patMatcher.start();
					int aGroupEnd = patMatcher.end();

					sb.append(aText.substring(lastFoundIndex, aGroupStart)); // plain text part
					sb.append(htmlFragments.get(i));
					lastFoundIndex = aGroupEnd;
				}
				sb.append(aText.substring(lastFoundIndex));
				aText = sb.toString();

			} catch (Exception e) {
				continue;
			}
		}

		return aText;
	}
}
