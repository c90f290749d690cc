/*
 * Writes the business card credentials to the credential store and decides, in a delayed
 * background job, whether the business card authentication preference page is shown.
 * setPreferencePageVisibility reuses a pending job or creates a new one, and schedules it after a
 * configured delay. When the job runs, it reads the enablement preference. If set, it unfilters
 * the page; otherwise it filters the page and clears both stored credentials.
 */
package com.ibm.collaboration.realtime.people.ui;

import com.ibm.collaboration.realtime.im.community.credentialstore.CredentialStoreUtil;
import com.ibm.collaboration.realtime.im.community.credentialstore.ICredentialStoreMgr;
import com.ibm.collaboration.realtime.people.PeopleApiPlugin;
import com.ibm.collaboration.realtime.ui.UiPlugin;
import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;
import com.ibm.collaboration.realtime.ui.strings.LogMessages;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Writes the business card credentials and controls the visibility of the
 * BusinessCardAuthPreferencePage.
 */
public class BusinessCardPreferenceInitializer {
    private static final Logger logger = Logger.getLogger(BusinessCardPreferenceInitializer.class.getName());
    
    /**
     * This method writes the user credentials to the password store.
	 */
	static void writePassword(String userName, String password) {
		// Null becomes "", so clearing and writing share one path. BusinessCardAuthPreferencePage
		// reads the values back under the same two keys.
		if (userName == null)
			userName = "";
		if (password == null)
			password = "";

		ICredentialStoreMgr mgr = CredentialStoreUtil.getCredentialStoreMgr();
		mgr.writePassword(PreferenceConstants.P_AUTH_USERNAME, userName);
		mgr.writePassword(PreferenceConstants.P_AUTH_PASSWORD, password);

		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "Wrote password for user - " + userName); //$NON-NLS-1$
		}
	}
    
    public void setPreferencePageVisibility(){
        SetPrefPageVisibilityJob localSetPrefPageVisibilityJobReference = getSetPreferencePageVisibilityJob();
        // Job.schedule takes milliseconds, so this preference is a delay in milliseconds.
        long delay = UiPlugin.getDefault().getPrefAsLong("defaultPrefPageVisibilityDelay");
        localSetPrefPageVisibilityJobReference.schedule(delay);
    }
    
    /**
     * This method returns the job that shows or filters the BusinessCardAuthPreferencePage.
     * A pending job is cancelled and reused, otherwise a new one is created.
     * 
     * @return the SetPrefPageVisibilityJob to schedule
     */
    private synchronized SetPrefPageVisibilityJob getSetPreferencePageVisibilityJob() {
        SetPrefPageVisibilityJob setPrefPageVisibilityJobRef = null;
        // find asks each job's belongsTo, which accepts any BusinessCardPreferenceInitializer, so
        // jobs from other instances match too. A waiting job is cancelled and then rescheduled by
        // the caller, so calls made close together collapse into one run after the last delay. The
        // method is synchronized, so two callers on the same instance cannot both create a job.
        Job[] jobList  = Job.getJobManager().find(this);
        for(Job job : jobList){
            if(job instanceof SetPrefPageVisibilityJob){
                setPrefPageVisibilityJobRef = (SetPrefPageVisibilityJob)job;
                setPrefPageVisibilityJobRef.cancel();
                break;
            }
        }
        if(setPrefPageVisibilityJobRef == null){
            setPrefPageVisibilityJobRef = new SetPrefPageVisibilityJob();
        }
        return setPrefPageVisibilityJobRef;
    }
    
    private class SetPrefPageVisibilityJob extends Job{
        SetPrefPageVisibilityJob(){
            super("SetBizCardAuthPrefPageVisibility"); //$NON-NLS-1$
        }
        
        public boolean belongsTo(Object family){
            if(family instanceof BusinessCardPreferenceInitializer){
                return true;
            }
            else{
                return false;
            }
        }
        
        public IStatus run(IProgressMonitor monitor) {
            try {
                showBizCardAuthPreferencePage();
            } catch (Exception e) {
                // Exceptions are only logged at INFO, and the job always returns OK_STATUS, so the
                // job framework never sees a failure.
                if (logger.isLoggable(java.util.logging.Level.INFO)) {
                    logger.info(LogMessages.exFilteringPrefPage);
                }
            }
            return Status.OK_STATUS;
        }
        
        private void showBizCardAuthPreferencePage() {
            boolean showBizCardAuthPrefs=PeopleApiPlugin.getDefault().
                getPrefAsBoolean("enableBizCardPhotoUrlAuth");
            if (logger.isLoggable(Level.FINE)) {
                logger.log(Level.FINE, "showBizCardAuthPreferencePage: "+showBizCardAuthPrefs); //$NON-NLS-1$
            }
            if(showBizCardAuthPrefs) {
                WorkbenchAdapter.getInstance().unfilterPreferencePage(BusinessCardAuthPreferencePage.PREFERENCEPAGE);
            }
            else {
                WorkbenchAdapter.getInstance().filterPreferencePage(BusinessCardAuthPreferencePage.PREFERENCEPAGE);
                // Turning the feature off also replaces the stored user name and password with
                // empty strings.
                writePassword("","");
            }
        }
    }
}
