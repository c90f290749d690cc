/*
 * Describes the question message tag. When the bidi UI is running and the default locale's
 * language is Arabic, both icon setters ignore the path they are given. Instead they store a file
 * URL to a mirrored icon from this plugin's bundle. Otherwise they pass the given path through.
 * Besides the usual style, tooltip and filter values, it reports two filterable names.
 */
package com.ibm.rtc.meetings.messages.tags;

import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.rtc.meetings.messages.Activator;
import com.ibm.rtc.meetings.messages.strings.Messages;
import com.ibm.rtc.meetings.ui.AbstractMessageTag;

import java.io.IOException;
import java.net.URL;
import java.util.Locale;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.osgi.framework.Bundle;

public class QuestionTag extends AbstractMessageTag {
	public static final String ARABIC_LOCALE = "ar";

	@Override
	public void setMouseOverIconPath(String mouseOverIconPath) {
		// The bidi check and the locale check are both made on every call, so the chosen icon
		// follows the state at the moment the setter runs.
		if (SwtUtils.isRunningBidiUI() && isArabic()) {
			final Bundle bundle = Activator.getDefault().getBundle();
			Path path =  new Path("icons/ST9_mtg_stream_question_DD_bidi.png"); //$NON-NLS-1$
			try {
				// If converting to a file URL throws IOException, the super setter is never
				// called, so the earlier mouse-over path stays.
				super.setMouseOverIconPath((FileLocator.toFileURL(FileLocator.find(bundle, path, null))).toString());
			} catch (IOException e) {}
		} else {
			super.setMouseOverIconPath(mouseOverIconPath);
		}
	}

	private boolean isArabic() {
		boolean result = false;
		// Trace: "ar" stays "ar" and returns true. "ara" is cut to its first two letters, "ar",
		// and also returns true. "en" returns false.
		String lang = Locale.getDefault().getLanguage();
		if (lang == null)
			lang = ""; //$NON-NLS-1$
		if (lang.length() > 2)
			lang = lang.substring(0, 2);
		if (lang.equals(ARABIC_LOCALE))
			result = true;
		return result;
	}

	@Override
	public void setIconPath(String iconPath) {
		if (SwtUtils.isRunningBidiUI() && isArabic()) {
			final Bundle bundle = Activator.getDefault().getBundle();
			Path path =  new Path("icons/ST9_mtg_stream_question_bidi.png"); //$NON-NLS-1$
			URL url = FileLocator.find(bundle, path, null);
			try {
				// If this throws IOException, the earlier icon path is left unchanged.
				super.setIconPath (FileLocator.toFileURL(url).toString());
			} catch (IOException e) {}
		} else {
			super.setIconPath(iconPath);
		}
	}

	private String messageTypeQuestion = "color:#39577a;width:11px;height:16px;";

	public String getCssStyleForTag() {
		return messageTypeQuestion;
	}

	public String getFilterString() {
		return Messages.questions;
	}

	public String getLongHoverTooltip() {
		return Messages.questionMenuTxt;
	}

	public String getShortHoverTooltip() {
		return getTagDisplayName();
	}

	@Override
	public boolean isFilterable() {
		return true;
	}
	@Override
	public String[] getFilterableStrings() {
		// Lists this tag's own name together with the literal "answer", so one filter covers both
		// names.
		return new String[] {this.getTagName(),"answer"};
	}
}
