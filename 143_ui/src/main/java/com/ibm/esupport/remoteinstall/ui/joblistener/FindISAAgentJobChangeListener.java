package com.ibm.esupport.remoteinstall.ui.joblistener;

import com.ibm.esupport.client.update.core.ISARemoteSite;
import com.ibm.esupport.remoteinstall.ErrorStatus;
import com.ibm.esupport.remoteinstall.cas.InstallToCAS;
import com.ibm.esupport.remoteinstall.ui.cas.tree.CASAgent;
import com.ibm.esupport.remoteinstall.ui.casfactory.CASAgentFactory;
import com.ibm.esupport.remoteinstall.ui.casfactory.CASRunnableFactory;
import com.ibm.esupport.remoteinstall.ui.job.CASRunnable;
import com.ibm.esupport.remoteinstall.ui.job.FindISAAgentsJob;
import com.ibm.esupport.remoteinstall.ui.job.scheduleingrule.RemoteInstallRule;
import com.ibm.esupport.remoteinstall.ui.nls.Messages;
import com.ibm.esupport.remoteinstall.ui.preferences.PreferenceManager;
import com.ibm.esupport.remoteinstall.ui.views.RemoteInstallErrorView;
import com.ibm.esupport.resourcemanager.agents.AgentBean;
import com.ibm.esupport.resourcemanager.agents.AgentList;

import java.util.ArrayList;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.ui.progress.IProgressConstants;

public class FindISAAgentJobChangeListener extends JobChangeAdapter{
	private static final String className="com.ibm.esupport.remoteinstall.ui.joblistener.FindISAAgentJobChangeListener";
	private static final Logger logger = Logger.getLogger(className);
	FindISAAgentsJob findAgentsJob;
	PreferenceManager prefMan=PreferenceManager.getInstance();
	String id;
	ISARemoteSite localRepository;

	/**
	 * Constructor used to select the correct CASRunnable for the listener to wrap up
	 */
	public FindISAAgentJobChangeListener(FindISAAgentsJob findAgentsJob,String id,ISARemoteSite localRepository) {
		this.findAgentsJob = findAgentsJob;
		this.id = id;
		this.localRepository=localRepository;
	}
	/**
	 * Method will be called by the job change listener when the job has finished to report the results of the task.
	 * Creates and schedules a CASRunnable for every connected agent that was found.
	 */
	public void done(IJobChangeEvent event) {
		super.done(event);		
		if (IStatus.ERROR == event.getResult().getSeverity()) {
			// Any other error status is wrapped for the error view, and nothing is scheduled
			// after it is reported.
			IStatus result = event.getResult();
			RemoteInstallErrorView.addError(result instanceof ErrorStatus ? (ErrorStatus) result : new ErrorStatus(result));
			return;
		}
		AgentList allAgentsList = findAgentsJob.getAllAgentsList();
		// Capacity covers every agent, though skipped agents leave it only partly filled.
		ArrayList<CASRunnable> runnables = new ArrayList<CASRunnable>(allAgentsList.size());
		TreeSet<CASAgent> agentSet= new TreeSet<CASAgent>();
		
		// One listener for all runnables, so it can tell when the last one has ended.
		CASRunnableJobListener listener=new CASRunnableJobListener(agentSet,runnables,id);
		// One timestamp serves as the id of every rule made in this pass.
		long ruleId=System.currentTimeMillis();
		int lastAgent = allAgentsList.size();
		// Walks indexes size-1 down to 0; an empty list schedules nothing.
		while (--lastAgent > -1) {
			AgentBean agent = allAgentsList.getAgent(lastAgent);	
			// only agents with status 5 are handled, all others are skipped
			if(agent.getAgentStatus()!=5) {
				if(logger.isLoggable(Level.FINE))
					logger.log(Level.FINE,"Skipping inactive agent "+agent.getAgentLabel());
				continue;
			}
			CASAgent casAgent =CASAgentFactory.createCASAgent(id,agent,agentSet,localRepository);
			InstallToCAS isaInstall=casAgent.getIsaInstall();			
			// Preference values are copied at this point, so later preference changes do not reach
			// these installs.
			isaInstall.setLocalMirrorLocation(prefMan.getLocalMirrorLocation());
			isaInstall.setRemoteSiteURL(prefMan.getRemoteSiteURL());
			isaInstall.setPushFiles(prefMan.isPushFiles());
			isaInstall.setUseRemoteURL(prefMan.isUseRemoteURL());
			agentSet.add(casAgent);
			CASRunnable casRunnable=CASRunnableFactory.createCASRunnable(id,localRepository,casAgent);
			casRunnable.setUser(true);
			casRunnable.setRule(new RemoteInstallRule(ruleId));
			// This stops the platform's own error dialog; errors reach the error view through the
			// listener instead.
			casRunnable.setProperty(IProgressConstants.NO_IMMEDIATE_ERROR_PROMPT_PROPERTY,new Boolean(true));
			casRunnable.addJobChangeListener(listener);
			//add to the runnables holder
			runnables.add(casRunnable);
		}
		//setup the progress group
		IProgressMonitor group=Job.getJobManager().createProgressGroup();	
		//work units per runnable
		int totalTime=CASRunnableFactory.getWork(id);
		// Total work is runnables times units per runnable, for example 3 runnables at 100 units
		// give 300.
		group.beginTask(Messages.getString("CASRunnable.CASRunnable.jobTitle"),runnables.size()*totalTime);
		//set the progress group in all the CASRunnables
		int index=runnables.size();
		while(--index>=0) {
			 CASRunnable casRunnable=runnables.get(index);
			 // The progress group has to be set before schedule is called.
			 casRunnable.setProgressGroup(group,totalTime);				
			 // Scheduling waits until every runnable exists, so an early finish cannot find the
			 // family empty and open the wizard too soon.
			 casRunnable.schedule();
		}
	}
}
