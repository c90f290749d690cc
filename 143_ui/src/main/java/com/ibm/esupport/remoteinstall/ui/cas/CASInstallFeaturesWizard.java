/*
 * Installs or updates selected features on a set of agents. The wizard holds one agent set and
 * shares it with its three pages through getNewInstallFeatureSet; each agent in it carries its own
 * selected features and its own install job. The pages run in order: selection, then license, then
 * summary. The summary table is filled when the user moves past the license page, and Finish is
 * allowed only after both of the first two pages. On finish, each agent with selections has its
 * install job configured and scheduled under one shared progress group.
 */
package com.ibm.esupport.remoteinstall.ui.cas;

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
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.progress.IProgressConstants;

public class CASInstallFeaturesWizard extends Wizard implements INewWizard
{	
    private CASAgentAndFeatureInstallSelectionPage selectionPage = null;
    private CASLicenseWizardPage casLicensePage = null;
    private CASSummaryWizardPage casSummaryPage = null;
    
    /**
     * Each agent carries its selected features and its install job; the pages read these and
     * performFinish consumes them.
     */
    private final TreeSet<CASAgent> agentSet;
 		
	/**
	 * The license and summary page constructors read this flag to choose their banner image, and
	 * the constructor below uses it to choose the window title.
	 */
	public boolean update = false;
	
	public CASInstallFeaturesWizard(TreeSet<CASAgent> agentSet, boolean update)
	{
	    this.agentSet = agentSet;
	    this.update = update;
	    this.setWindowTitle(Messages.getString(update ? "update.to.agent.wizard.title" : "install.to.agent.wizard.title"));//$NON-NLS-1$
	}

	/**
	 * Schedules an install job for every agent that has selected features.
	 */
	public boolean performFinish() 
	{
	    // Taken once before the loop, so every job scheduled by this finish gets a rule built from
	    // the same value.
	    final long updateTime = System.currentTimeMillis();
		// A single listener instance, given the whole agent set, is attached to every job
		// scheduled below.
		CASJobChangeListener casJCL = new CASJobChangeListener(agentSet);
		
		IProgressMonitor progressGroup = Job.getJobManager().createProgressGroup();        
		// Counted first because the group's total work must be known at beginTask, before any job
		// joins the group.
		int scheduled = 0;
		for(CASAgent cAgent : agentSet)
		{
		    if(!cAgent.getSelectedFeatureSet().isEmpty())
		    {
		        scheduled++;
		    }
		}
		// Each agent with selected features is given 13 units of the group, matching the 13 passed
		// to setProgressGroup below; for example, 4 such agents give 52 units.
		progressGroup.beginTask(BaseMessages.getString("CASDeployment.job.title"), scheduled * 13);
        
		for(CASAgent cAgent : agentSet)
		{
		    TreeSet<IISAFeature> feats = cAgent.getSelectedFeatureSet();
		    InstallToCAS isaInstall = cAgent.getIsaInstall();
		    List featuresList = isaInstall.getFeaturesList();
		    if(!feats.isEmpty())
		    {
		        for (IISAFeature isaFeat : feats)
		        {
		            // The selected features' versioned identifiers are appended to the list held
		            // by the agent's install object.
		            featuresList.add(isaFeat.getVersionedIdentifier());
		        }
		        
		        // Marked as a user job and told not to prompt errors at once, then scheduled into
		        // the shared progress group with 13 units.
		        isaInstall.setUser(true);
		        isaInstall.addJobChangeListener(casJCL);
		        isaInstall.setRule(new RemoteInstallRule(updateTime));
		        isaInstall.setProgressGroup(progressGroup, 13);
				isaInstall.setProperty(IProgressConstants.NO_IMMEDIATE_ERROR_PROMPT_PROPERTY, new Boolean(true));
		        isaInstall.schedule();
		    }
		}
		            
		// Returning true closes the wizard right away, because schedule returns without waiting
		// for the jobs.
		return true;
	}
       
	public void init(IWorkbench workbench, IStructuredSelection selection) {}

	/**
	 * Adds the selection, license and summary pages.
	 */
	public void addPages()
	{
	    selectionPage = new CASAgentAndFeatureInstallSelectionPage(Messages.getString("CASAgentAndFeatureInstallSelectionPage.title"), this);
	    casLicensePage = new CASLicenseWizardPage(Messages.getString("AgentFeatureInstallWizard.4"), Messages.getString("AgentFeatureInstallWizard.5"), null, this);//$NON-NLS-1$ //$NON-NLS-2$
	    
	    casSummaryPage = new CASSummaryWizardPage(Messages.getString("CASSummaryWizardPage.title"), this);
	    
	    this.addPage(selectionPage);
	    this.addPage(casLicensePage);
	    this.addPage(casSummaryPage);
	}
	
	public TreeSet<CASAgent> getNewInstallFeatureSet()
	{
	    return agentSet;
	}
	
	public IWizardPage getNextPage(IWizardPage page)
	{
	    // The summary table is filled when leaving the license page
	    if(page == casLicensePage)
	    {
	        // This runs on every forward move off the license page, so the summary picks up
	        // selections changed after going back.
	        casSummaryPage.setProviders();
	    }
	    return super.getNextPage(page);
	}
	
	public boolean performCancel()
	{
		for(CASAgent cAgent : agentSet)
		{
		    // Any state other than NONE means the job is waiting, sleeping or running, so it is
		    // cancelled before the wizard closes.
		    if(cAgent.getIsaInstall().getState() != Job.NONE)
		    {
		        cAgent.getIsaInstall().cancel();
		    }
		}
		return super.performCancel();
	}
	
	public boolean canFinish()
	{
	    boolean finish = false;
	    for(CASAgent cAgent : agentSet)
	    {
	        if(!cAgent.getSelectedFeatureSet().isEmpty())
	        {
				finish=true;
				break;
	        }
	    }
		// At least one agent must have selected features, and Finish is still refused on the
		// selection and license pages, so it is offered only from the summary page.
		if(getContainer().getCurrentPage()==selectionPage || getContainer().getCurrentPage()==casLicensePage)
			finish = false;
	   return finish;
	}
}
