/*
 * Builds a preference page that holds only a wrapping link, whose text comes from the shared
 * Messages strings. Selecting the link switches the enclosing preference dialog to the telephony
 * audio/video page.
 */
package com.ibm.rtc.meetings.telephony.ui.preferences;

import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.ui.preferences.TelephonyAudioVideoPreferencePage;
import com.ibm.collaboration.realtime.ui.DisplayLoop;

import org.eclipse.jface.preference.IPreferencePageContainer;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.internal.dialogs.FilteredPreferenceDialog;

public class TelephonyAVReferralPage extends PreferencePage implements
		IWorkbenchPreferencePage {

	@Override
	public void init(IWorkbench workbench) {
	}

	@Override
	protected Control createContents(Composite parent) {
		Composite panel = new Composite(parent, SWT.NONE);
		// Copying the parent's background keeps the panel from standing out against the dialog.
		panel.setBackground(parent.getBackground());
		panel.setLayout(new GridLayout(1, false));

		GridData data = new GridData(GridData.FILL_BOTH);
		// The 400-pixel width hint gives the SWT.WRAP link a width to wrap its text against.
		data.widthHint = 400;
		panel.setLayoutData(data);

		Link link = new Link(panel, SWT.WRAP);
		link.setLayoutData(new GridData());

		link.setText(Messages.telephony_av_for_meetings_referral);
		// This fill-horizontal layout data replaces the plain GridData set earlier, so the link
		// stretches across the panel's single column.
		link.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		link.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The page switch is queued with asyncExec, so it runs after the link's selection
				// event has been handled.
				DisplayLoop.getDisplay().asyncExec(new Runnable() {
					@Override
					public void run() {
						IPreferencePageContainer container = getContainer();
						// Any other kind of container leaves the click with no effect.
						if (container instanceof FilteredPreferenceDialog) {
							((FilteredPreferenceDialog) container)
									.setCurrentPageId(TelephonyAudioVideoPreferencePage.PREF_PAGE_ID);
						}
					}
				});
			}
		});

		return panel;
	}
}
