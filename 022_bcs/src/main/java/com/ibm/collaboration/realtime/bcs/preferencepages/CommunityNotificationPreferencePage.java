package com.ibm.collaboration.realtime.bcs.preferencepages;

import com.ibm.collaboration.realtime.bcs.BroadcastSuitePlugIn;
import com.ibm.collaboration.realtime.bcs.strings.Messages;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Preference page: which kinds of new communities (open, moderated, private) the user is told
 * about at login.
 */
public class CommunityNotificationPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	static final String[] PREFS = { "notifyNewOpenCommunities", "notifyNewModeratedPublishCommunities", //$NON-NLS-1$ //$NON-NLS-2$
			"notifyNewModeratedSubscribeCommunities", "notifyNewPrivateCommunities" }; //$NON-NLS-1$ //$NON-NLS-2$

	public CommunityNotificationPreferencePage() {
		super(GRID);
		setPreferenceStore(BroadcastSuitePlugIn.getDefault().getPreferenceStore());
		setDescription(Messages.PrefCommIntro);
	}

	/**
	 * By default the user is told of every kind of new community.
	 */
	public static void setDefaultPreferenceValues() {
		IPreferenceStore store = BroadcastSuitePlugIn.getDefault().getPreferenceStore();
		for (int i = 0; i < PREFS.length; i++) {
			store.setDefault(PREFS[i], true);
		}
	}

	protected void createFieldEditors() {
		String[] labels = { Messages.notifyOpen, Messages.notifyModeratedPublish, Messages.notifyModeratedSubscribe, Messages.notifyPrivate };
		for (int i = 0; i < PREFS.length; i++) {
			addField(new BooleanFieldEditor(PREFS[i], labels[i], getFieldEditorParent()));
		}
	}

	public void init(IWorkbench workbench) {
	}
}
