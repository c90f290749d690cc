/*
 * Runs as an Eclipse background job that asks the WizardUpdate singleton for agent features found
 * in the local mirror location held by PreferenceManager. It searches for updates or for new
 * features depending on a flag fixed at construction. The job returns only a status: CANCEL if the
 * monitor is cancelled before or after the search, an ErrorStatus if ISAUpdateManagerException is
 * thrown, and OK otherwise.
 */
package com.ibm.esupport.remoteinstall.ui.job;

import com.ibm.esupport.client.update.core.ISAUpdateManagerException;
import com.ibm.esupport.remoteinstall.ErrorStatus;
import com.ibm.esupport.remoteinstall.ui.model.WizardUpdate;
import com.ibm.esupport.remoteinstall.ui.nls.BaseMessages;
import com.ibm.esupport.remoteinstall.ui.nls.Messages;
import com.ibm.esupport.remoteinstall.ui.preferences.PreferenceManager;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Find new or updated agent features job
 * 
 */
public class FindAgentFeaturesJob extends Job
{
   private static final String className = "com.ibm.esupport.remoteinstall.ui.actions.FindAgentFeaturesJob"; //$NON-NLS-1$
   private static final Logger logger = Logger.getLogger(className);

   /**
    * When true, run calls findUpdatedFeatures; when false, findNewFeatures.
    */
   boolean update;
   String title;
   PreferenceManager prefMan = PreferenceManager.getInstance();

   /**
    * Constructor
    */
   public FindAgentFeaturesJob(String name, boolean update)
   {
      super(name);
      this.update = update;
      // This localized title is the family string that belongsTo matches exactly.
      title = Messages.getString("FindNewAgentProductsAction.findFeaturesJob"); //$NON-NLS-1$
   }

   /**
    * This method finds new or updated agent features
    */
   protected IStatus run(IProgressMonitor monitor)
   {
      IStatus status = Status.OK_STATUS;
      WizardUpdate wUpdate = WizardUpdate.getInstance();

      if (monitor.isCanceled())
         return Status.CANCEL_STATUS;

      try
      {
         //Get the list of new or updated features from the local mirror location
         //held by the preference manager.
         if( update ){
        	 wUpdate.findUpdatedFeatures(prefMan.getLocalMirrorLocation(), monitor);
         }
         else {
        	 wUpdate.findNewFeatures(prefMan.getLocalMirrorLocation(), monitor);
         }

         // A cancel noticed after the search still returns CANCEL_STATUS, although the search call
         // has already finished.
         if (monitor.isCanceled())
            return Status.CANCEL_STATUS;
      }
      catch (ISAUpdateManagerException updateException)
      {
         // This local title shadows the field, so belongsTo still sees the title set in the
         // constructor.
         String title = BaseMessages.getString("ISAInstallToCAS.ISAUpdateManagerException"); //$NON-NLS-1$
         String message = BaseMessages.getString("ISAInstallToCAS.ISAUpdateManagerException.solution"); //$NON-NLS-1$
         String wp = BaseMessages.getString("this.workbench"); //$NON-NLS-1$
         ErrorStatus ex = new ErrorStatus(wp,
               IStatus.ERROR,
               "com.ibm.esupport.remoteinstall.ui", //$NON-NLS-1$
               -1,
               title,
               message,
               updateException);

         if (logger.isLoggable(Level.SEVERE))
            logger.log(Level.SEVERE,updateException.getMessage(),updateException);
         return ex;

      }

      return status;
   }
   
   /* (non-Javadoc)
    * @see org.eclipse.core.runtime.jobs.Job#belongsTo(java.lang.Object)
    */
   @Override
   public boolean belongsTo(Object family) {
      // The exact-match case compares family with the title string rather than with the job
      // object. Any String contained in the package name also matches.
      if (!(title.equals(family) || (family instanceof String && getClass().getPackage().getName().indexOf((String)family) != -1)))
         return false;
      return true;
   }
}
