/*
 * Supplies, per session, the contributions registered under the shareDialogContributors extension
 * point, building them once and caching the array. getInstance stores the factory as a session
 * property, so each Session gets its own factory and its own contribution instances.
 * getShareDlgContributors scans the extensions only on its first call.
 */
package com.ibm.rtc.meetings.ui;

import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.ui.dialogs.ITabbedDialogContribution;

import java.util.ArrayList;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public class ShareDialogContribsFactory {
	private static final String DIALOG_CONTRIB_FACTORY_PROPERTY_ID = "com.ibm.rtc.meetings.ui.sharedialogcontribsfactory";
	private ITabbedDialogContribution[] shareDialogContributions = null;

	public static ShareDialogContribsFactory getInstance(Session session) {
		ShareDialogContribsFactory factory = (ShareDialogContribsFactory) session
				.getProperty(DIALOG_CONTRIB_FACTORY_PROPERTY_ID);

		// The first call for a session creates and stores the factory; later calls return the
		// stored object.
		if(factory == null){
			factory = new ShareDialogContribsFactory();
			session.setProperty(DIALOG_CONTRIB_FACTORY_PROPERTY_ID, factory);
		}

		return factory;
	}

	public ITabbedDialogContribution[] getShareDlgContributors() {
		// The array is built only once; later calls return that same array even if the installed
		// extensions change.
		if (shareDialogContributions == null)
			shareDialogContributions = processShareDialogExtensions();

		return shareDialogContributions;
	}

	protected ITabbedDialogContribution[] processShareDialogExtensions() {
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IExtensionPoint point = registry
				.getExtensionPoint("com.ibm.rtc.meetings.ui.shareDialogContributors");
		IExtension[] extensions = point.getExtensions();

		ArrayList<ITabbedDialogContribution> extensionsList = new ArrayList<ITabbedDialogContribution>();

		for (int i = 0; i < extensions.length; i++) {
			IConfigurationElement[] configurationElements = extensions[i]
					.getConfigurationElements();

			for (int j = 0; j < configurationElements.length; j++) {
				try {
					ITabbedDialogContribution dialogContribution = (ITabbedDialogContribution) configurationElements[j]
							.createExecutableExtension("class");
					extensionsList.add(dialogContribution);

				} catch (Exception ce) {
					// Any element whose class cannot be created, or is not an
					// ITabbedDialogContribution so the cast fails, is skipped silently, so the
					// result may be empty but is never null.
					continue;
				}
			}
		}

		ITabbedDialogContribution[] extensionsArray = extensionsList
				.toArray(new ITabbedDialogContribution[0]);

		return extensionsArray;

	}

}
