/*
 * Reads a boolean policy for the default community from the policy cache to decide whether the
 * user may install or manage plugins. When installing is denied, it can also queue an error dialog
 * on the UI thread. Both public checks read the same policy key.
 */
package com.ibm.collaboration.realtime.update.util;

import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.policy.Policy;
import com.ibm.collaboration.realtime.policy.PolicyCache;
import com.ibm.collaboration.realtime.ui.DisplayLoop;
import com.ibm.collaboration.realtime.update.strings.Messages;

import org.eclipse.jface.dialogs.MessageDialog;

public class UserPolicyUtil {

	public static boolean canUserInstallPlugins(boolean displayUIMessage) {

		boolean userCanInstallPlugins = false;

		userCanInstallPlugins = checkIfPolicyIsSetToTrue("AllowUserPluginUpdates", false);

		if (!userCanInstallPlugins && displayUIMessage) {
			// asyncExec only queues the dialog, so the caller gets the result at once without
			// waiting for the user to close it.
			DisplayLoop.getDisplay().asyncExec(new Runnable() {
				public void run() {
					MessageDialog.openError(DisplayLoop.getDisplay().getActiveShell(), Messages.pluginInstallationHeader, Messages.noPermissionToInstallPlugins);
				}
			});
		}

		return userCanInstallPlugins;
	}

	private static boolean checkIfPolicyIsSetToTrue(String policyKey, boolean useCachedValue) {
		Policy policy = PolicyCache.getInstance().getPolicy(CommunityUtil.getDefaultCommunity().getId(), policyKey);

		if (policy != null) {
			return ((Boolean) policy.getAttrValue()).booleanValue();
		}

		// A missing policy counts as denied.
		return false;
	}
	
	public static boolean canUserManagePlugis() {
		return checkIfPolicyIsSetToTrue("AllowUserPluginUpdates", false);
	}

}
