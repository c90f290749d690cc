// Stand-in for the platform's update manager UI (not served by any registry): a plain dialog
// listing the features of the current configuration.
package org.eclipse.update.ui;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.update.configuration.IConfiguredSite;
import org.eclipse.update.core.IFeatureReference;
import org.eclipse.update.core.SiteManager;

public class UpdateManagerUI {

	public static void openConfigurationManager(Shell shell) {
		StringBuffer sb = new StringBuffer();
		try {
			IConfiguredSite[] sites = SiteManager.getLocalSite().getCurrentConfiguration().getConfiguredSites();
			for (int i = 0; i < sites.length; i++) {
				sb.append(sites[i].getSite().getURL()).append('\n');
				IFeatureReference[] refs = sites[i].getConfiguredFeatures();
				for (int j = 0; j < refs.length; j++) {
					sb.append("    ").append(refs[j].getVersionedIdentifier()).append('\n');
				}
			}
		} catch (Exception e) {
			sb.append(e.getMessage());
		}
		MessageDialog.openInformation(shell, "Product Configuration", sb.toString());
	}
}
