package com.ibm.collaboration.realtime.update.scheduler;

import com.ibm.collaboration.realtime.policy.PolicyKeys;
import com.ibm.collaboration.realtime.update.UpdatePluginActivator;
import com.ibm.collaboration.realtime.update.strings.LogMessages;
import com.ibm.collaboration.realtime.update.strings.Messages;
import com.ibm.collaboration.realtime.update.util.UpdateUtils;
import com.ibm.collaboration.realtime.update.util.WaitAndRestartJob;

import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.update.operations.IInstallFeatureOperation;

/**
 * Looks for optional features on the optional update sites (policy, or the
 * optionalUpdatePolicyURL preference). What is found is offered to the user, and installed
 * when accepted. Run at start (startup true) or from the tools menu.
 */
public class OptionalUpdateSearchJob extends AutomaticUpdateJob {

	private static final Logger logger = Logger.getLogger(OptionalUpdateSearchJob.class.getName());

	public OptionalUpdateSearchJob(String name, boolean startup) {
		// Found features are offered the same way at start and from the menu.
		super(name, true);
	}

	/**
	 * A job of the update chain, not of the login search family.
	 */
	public boolean belongsTo(Object family) {
		return family == UpdateJobMgr.getInstance();
	}

	protected List getSiteUrlValues() {
		return UpdateUtils.getUpdateUrls(PolicyKeys.CONNECT_OPTIONAL_UPDATE_URLS,
				UpdatePluginActivator.OPTIONAL_UPDATE_POLICY_URL);
	}

	public IStatus run(IProgressMonitor monitor) {
		if (logger.isLoggable(Level.FINER)) {
			logger.finer(NLS.bind(LogMessages.runningOptionalUpdateJob, getName()));
		}
		List urls = getSiteUrls();
		if (urls.isEmpty()) {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine(LogMessages.noUpdateSitesOptionalUpdateJob);
			}
			return Status.OK_STATUS;
		}
		IStatus status = search(urls, monitor);
		final IInstallFeatureOperation[] updates = getUpdates();
		if (!status.isOK() || updates.length == 0) {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine(LogMessages.noOptionalUpdatesFound);
			}
			return Status.OK_STATUS;
		}
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(NLS.bind(LogMessages.foundOptionalUpdates, String.valueOf(updates.length)));
		}
		if (confirmInstall(updates)) {
			try {
				new UpdateJobChangeAdapter(this).installAndConfigure();
				new WaitAndRestartJob("WaitAndRestartJob", Arrays.asList(updates), false).schedule(0); //$NON-NLS-1$
			} catch (CoreException e) {
				logger.log(Level.SEVERE, LogMessages.exceptionDownloadingUpdates, e);
			}
		}
		return Status.OK_STATUS;
	}

	/**
	 * Lists the features found and asks the user whether to install them.
	 */
	private boolean confirmInstall(final IInstallFeatureOperation[] updates) {
		final boolean[] accepted = new boolean[1];
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < updates.length; i++) {
					sb.append(UpdateUtils.lineSeparator).append(updates[i].getFeature().getLabel());
				}
				accepted[0] = MessageDialog.openQuestion(Display.getDefault().getActiveShell(),
						Messages.pluginInstallationHeader, NLS.bind(Messages.installOptionalFeatures, sb.toString()));
			}
		});
		return accepted[0];
	}
}
