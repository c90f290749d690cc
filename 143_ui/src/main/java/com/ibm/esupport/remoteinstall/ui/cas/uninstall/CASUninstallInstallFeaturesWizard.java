/*
 * Collects, per agent, the features chosen on a single selection page, and on finish hands every
 * agent that has a choice to the static scheduleAll. scheduleAll gives each such agent's
 * InstallToCAS job the versioned identifiers of its features, one shared listener and progress
 * group, and a rule stamped with the same time, then schedules it. Cancelling stops the agents'
 * jobs that are no longer in the NONE state.
 */
package com.ibm.esupport.remoteinstall.ui.cas.uninstall;

import com.ibm.esupport.client.update.core.IISAFeature;
import com.ibm.esupport.remoteinstall.cas.InstallToCAS;
import com.ibm.esupport.remoteinstall.ui.cas.tree.CASAgent;
import com.ibm.esupport.remoteinstall.ui.job.scheduleingrule.RemoteInstallRule;
import com.ibm.esupport.remoteinstall.ui.joblistener.CASJobChangeListener;
import com.ibm.esupport.remoteinstall.ui.nls.BaseMessages;
import com.ibm.esupport.remoteinstall.ui.nls.Messages;

import java.util.List;
import java.util.TreeSet;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.progress.IProgressConstants;

/**
 * Wizard that uninstalls the features chosen for each agent: finish schedules one uninstall job
 * per agent with features selected.
 */
public class CASUninstallInstallFeaturesWizard extends Wizard implements INewWizard {

	/**
	 * The same set object the caller passed in. getNewInstallFeatureSet exposes it, so selection
	 * changes on its agents are what finishing acts on.
	 */
	private final TreeSet<CASAgent> agentSet;

	public CASUninstallInstallFeaturesWizard(TreeSet<CASAgent> agentSet) {
		this.agentSet = agentSet;
		setWindowTitle(Messages.getString("CASAgentAndFeatureUnInstallSelectionPage.title")); //$NON-NLS-1$
	}

	public void init(IWorkbench workbench, IStructuredSelection selection) {
	}

	public void addPages() {
		addPage(new CASAgentAndFeatureUnInstallSelectionPage(Messages.getString("CASAgentAndFeatureUnInstallSelectionPage.title"), this)); //$NON-NLS-1$
	}

	public TreeSet<CASAgent> getNewInstallFeatureSet() {
		return agentSet;
	}

	/**
	 * Becomes true when any one agent has a non-empty selected feature set. With no agents, or no
	 * selections, finishing stays disabled.
	 */
	public boolean canFinish() {
		for (CASAgent cAgent : agentSet) {
			if (!cAgent.getSelectedFeatureSet().isEmpty())
				return true;
		}
		return false;
	}

	public boolean performFinish() {
		// Scheduling is asynchronous, so the wizard closes at once while the jobs run in the
		// background.
		scheduleAll(agentSet);
		return true;
	}

	/** One job per agent with features selected, all under one progress group and rule. */
	static void scheduleAll(TreeSet<CASAgent> agentSet) {
		final long updateTime = System.currentTimeMillis();
		CASJobChangeListener casJCL = new CASJobChangeListener(agentSet);
		IProgressMonitor progressGroup = Job.getJobManager().createProgressGroup();
		// The total is 13 per agent. Agents without a selection still count toward it; the
		// worked(13) below pays their share, so the group can reach its total.
		progressGroup.beginTask(BaseMessages.getString("CASDeployment.job.title"), agentSet.size() * 13); //$NON-NLS-1$
		for (CASAgent cAgent : agentSet) {
			TreeSet<IISAFeature> feats = cAgent.getSelectedFeatureSet();
			if (feats.isEmpty()) {
				// Example: two agents, the first with nothing selected. The total is 26; 13 is
				// reported here and the second agent's job covers the other 13.
				progressGroup.worked(13);
				continue;
			}
			InstallToCAS isaInstall = cAgent.getIsaInstall();
			// Adds to the job's existing list, so identifiers already in it stay.
			List featuresList = isaInstall.getFeaturesList();
			for (IISAFeature isaFeat : feats)
				featuresList.add(isaFeat.getVersionedIdentifier());
			isaInstall.setUser(true);
			isaInstall.addJobChangeListener(casJCL);
			isaInstall.setRule(new RemoteInstallRule(updateTime));
			// Done before schedule, because a job's progress group must be set before the job is
			// scheduled.
			isaInstall.setProgressGroup(progressGroup, 13);
			// Errors from the job are not shown in an immediate dialog by the progress service.
			isaInstall.setProperty(IProgressConstants.NO_IMMEDIATE_ERROR_PROMPT_PROPERTY, Boolean.TRUE);
			isaInstall.schedule();
		}
	}

	public boolean performCancel() {
		for (CASAgent cAgent : agentSet) {
			// Jobs in state NONE are not scheduled, so cancel is only called on jobs that are
			// waiting, sleeping or running.
			if (cAgent.getIsaInstall().getState() != Job.NONE)
				cAgent.getIsaInstall().cancel();
		}
		return super.performCancel();
	}
}
