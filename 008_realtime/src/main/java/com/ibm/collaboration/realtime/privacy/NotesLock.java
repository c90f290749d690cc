/*
 * Provides a minimal section for the notes-lock behaviour, with just a wrapped label and no
 * inputs. Its enabled state is read from and written straight to the notes-lock flag of the
 * AutoStatusPrefs object it keeps.
 */
package com.ibm.collaboration.realtime.privacy;

import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.imhub.strings.Messages;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Preference options available for initializing the lock notes behavior.
 */

public class NotesLock extends AutoStatusListExtension {
	Composite composite = null;

	PreferencePage dialogPage = null;

	Button setback;

	Button setLockWhenNotesLockedBtn;

	boolean defaultSetback = true;

	boolean defaultEnabled = true;

	boolean defaultNotesLock = true;

	String defaultMessage = null;

	/**
	 * Holds the prefs handed to setAutoStatusPrefs and stays null until then.
	 */
	AutoStatusPrefs asp = null;

	@Override
	protected void setAutoStatusPrefs(AutoStatusPrefs asPrefs) {
		super.setAutoStatusPrefs(asPrefs);
		asp = asPrefs;
	}

	/**
	 * The label gets no FormData, so FormLayout places it at its default position.
	 */
	public void createControls(Composite parent) {
		Composite c1 = new Composite(parent, SWT.NONE);
		FormLayout layout = new FormLayout();
		c1.setLayout(layout);
		Label c1_text = new Label(c1, SWT.WRAP);
		c1_text.setText(Messages.whenNotesLocked);
	}

	public void initializeValues() {
		super.initializeValues();
		super.setCustomizedStatusMsgs(CommunityUtil.getDefaultCommunity()
				.getConfig().getLockMessages());
	}

	/**
	 * Returns null even after setPrefPage stores a page.
	 */
	public PreferencePage getPrefPage() {
		return null;
	}

	/**
	 * Unlike isEnabled, this throws if prefs were never set.
	 */
	public boolean getNotesLock() {
		return asp.isNotesLock();
	}

	/**
	 * Falls back to true when no prefs object is set yet.
	 */
	public boolean isEnabled() {
		if (asp == null) {
			return defaultEnabled;
		} else {
			return asp.isNotesLock();
		}
	}

	public String getLabel() {
		return Messages.NotesLockTitle;
	}

	public void setPrefPage(PreferencePage prefPage) {
		this.dialogPage = prefPage;
	}

	/**
	 * Writes straight to the prefs object with no editability checks; prefs must already be set.
	 */
	public void setEnabled(boolean enabled) {
		asp.setNotesLock(enabled);
	}
}
