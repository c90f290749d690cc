/*
 * Runs as an Eclipse background job that first checks the registration server is reachable with a
 * TCP connect, using host and port from the RmConfig endpoint properties. It then asks AgentQuery
 * for every registered agent of type CAS. The resulting AgentList is stored in a field, which
 * callers read through getAllAgentsList after the job finishes. Connection failures, configuration
 * failures, query exceptions and nonzero query result codes all become ErrorStatus values with
 * localized titles and next steps. Progress counts 2 of 10 units at the start and the remaining 8
 * after a successful query.
 */
package com.ibm.esupport.remoteinstall.ui.job;

import com.ibm.esupport.remoteinstall.ErrorStatus;
import com.ibm.esupport.remoteinstall.ui.nls.BaseMessages;
import com.ibm.esupport.remoteinstall.ui.nls.Messages;
import com.ibm.esupport.remoteinstall.ui.preferences.PreferenceManager;
import com.ibm.esupport.resourcemanager.agentquery.AgentQuery;
import com.ibm.esupport.resourcemanager.agents.AgentList;
import com.ibm.esupport.resourcemanager.exceptions.ISAMissingEPPropertiesException;
import com.ibm.esupport.resourcemanager.exceptions.ISAQueryAgentException;
import com.ibm.esupport.resourcemanager.registration.RmConfig;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Find agents job
 * 
 *
 */
public class FindISAAgentsJob extends Job
{
   private static final String className = "com.ibm.esupport.remoteinstall.ui.job.FindISAAgentsJob"; //$NON-NLS-1$
   private static final Logger logger = Logger.getLogger(className);
   PreferenceManager prefMan = PreferenceManager.getInstance();
   /**
    * Assigned by run when the query returns and read by getAllAgentsList. It is null before that,
    * and it is still assigned when the result code reports a failure.
    */
   AgentList allAgentsList;

   /**
    * Computed once per instance, and belongsTo matches it exactly as a job family.
    */
   private final String title = Messages.getString("CASInstallAction.findAgentJobTitle"); //$NON-NLS-1$

   public FindISAAgentsJob(String name) {
      super(name);
   }

   protected IStatus run(IProgressMonitor monitor)
   {
      AgentQuery agentQuery = new AgentQuery();

      // Cancellation is checked only here, before any work. This return comes before beginTask, so
      // monitor.done is not called on this path.
      if (monitor.isCanceled())
         return Status.CANCEL_STATUS;

      // The 10 units are worked(2) below plus worked(8) after a successful query.
      monitor.beginTask(Messages.getString("FindISAAgentsJob.jobTitle"), 10); //$NON-NLS-1$

      monitor.worked(2);

      try
      {
         //Check to see if the ISA registration server is available		
         String registrationServerHost;
         // The host is declared outside this try so the result-code error can name it. It is
         // definitely assigned there because the ISAMissingEPPropertiesException catch always
         // returns.
         try
         {
            registrationServerHost = RmConfig.getEPProperties().getProperty("Registration.Server.Host"); //$NON-NLS-1$
            String registrationServerPort = RmConfig.getEPProperties().getProperty("Registration.Server.Port"); //$NON-NLS-1$

            //Check network connectivity
            try
            {
               // The timeout is read in seconds from a system property, defaults to 30, and is
               // converted to milliseconds; for example, 10 gives 10000 ms. A value of 0 waits
               // without limit.
               int timeoutValue = Integer.getInteger("com.ibm.esupport.remoteinstall.networktimeout", 30).intValue()*1000; //$NON-NLS-1$
               Socket soc = new Socket();
               try
               {
                  // The port text must parse as an integer. A NumberFormatException from parseInt
                  // is not caught in this method, though the finally still calls monitor.done.
                  soc.connect(new InetSocketAddress(registrationServerHost, Integer.parseInt(registrationServerPort)), timeoutValue);
               }
               finally
               {
                  // The socket serves only as a probe and is closed whether or not connect
                  // succeeds.
                  soc.close();
               }
            }
            catch (UnknownHostException uhe)
            {
               // The specific socket exceptions are caught before IOException, their superclass.
               // Refused connections arrive in the SocketException branch, which has its own
               // message keys.
               if (logger.isLoggable(Level.SEVERE))
                  logger.log(Level.SEVERE,"Exception",uhe); //$NON-NLS-1$
               String dialogTitle = BaseMessages.getString("ISAInstallToCAS.UnknownHostException", new Object[]{registrationServerHost}); //$NON-NLS-1$
               String nextSteps = BaseMessages.getString("ISAInstallToCAS.UnknownHostException.solution"); //$NON-NLS-1$
               return new ErrorStatus(registrationServerHost, IStatus.ERROR, "com.ibm.esupport.remoteinstall", -3, //$NON-NLS-1$
                     dialogTitle == null ? "" : dialogTitle, nextSteps, uhe); //$NON-NLS-1$
            }
            catch (SocketTimeoutException ste)
            {
               if (logger.isLoggable(Level.SEVERE))
                  logger.log(Level.SEVERE,"Exception",ste); //$NON-NLS-1$            
               String dialogTitle = BaseMessages.getString("ISAInstallToCAS.SocketTimeOutException", new Object[]{registrationServerHost}); //$NON-NLS-1$
               String nextSteps = BaseMessages.getString("ISAInstallToCAS.SocketTimeOutException.solution"); //$NON-NLS-1$
               return new ErrorStatus(registrationServerHost, IStatus.ERROR, "com.ibm.esupport.remoteinstall", -3, //$NON-NLS-1$
                     dialogTitle == null ? "" : dialogTitle, nextSteps, ste); //$NON-NLS-1$
            }
            catch(SocketException se){
               if (logger.isLoggable(Level.SEVERE))
                  logger.log(Level.SEVERE,"Exception",se); //$NON-NLS-1$            
               String dialogTitle = BaseMessages.getString("ISAInstallToCAS.SocketException", new Object[]{registrationServerHost}); //$NON-NLS-1$
               String nextSteps = BaseMessages.getString("ISAInstallToCAS.SocketException.solution"); //$NON-NLS-1$
               return new ErrorStatus(registrationServerHost, IStatus.ERROR, "com.ibm.esupport.remoteinstall", -3, //$NON-NLS-1$
                     dialogTitle == null ? "" : dialogTitle, nextSteps, se); //$NON-NLS-1$
            }
            catch (IOException ioe)
            {
               if (logger.isLoggable(Level.SEVERE))
                  logger.log(Level.SEVERE,"Exception",ioe); //$NON-NLS-1$         
               String dialogTitle = BaseMessages.getString("ISAInstallToCAS.IOException"); //$NON-NLS-1$
               String nextSteps = BaseMessages.getString("ISAInstallToCAS.IOException.solution"); //$NON-NLS-1$
               return new ErrorStatus(registrationServerHost, IStatus.ERROR, "com.ibm.esupport.remoteinstall", -1, //$NON-NLS-1$
                     dialogTitle == null ? "" : dialogTitle, nextSteps, ioe); //$NON-NLS-1$
            }
         }
         catch (ISAMissingEPPropertiesException imepe)
         {
            if (logger.isLoggable(Level.SEVERE))
               logger.log(Level.SEVERE,"Exception",imepe); //$NON-NLS-1$
            // This is raised by the RmConfig lookups before any socket is opened. With no host
            // known, the localized workbench label is reported instead.
            String dialogTitle = BaseMessages.getString("ISAInstallToCAS.ISAMissingEPPropertiesException"); //$NON-NLS-1$
            String nextSteps = BaseMessages.getString("ISAInstallToCAS.ISAMissingEPPropertiesException.solution"); //$NON-NLS-1$
            String wp = BaseMessages.getString("this.workbench"); //$NON-NLS-1$
            return new ErrorStatus(wp, IStatus.ERROR, "com.ibm.esupport.remoteinstall", -1, //$NON-NLS-1$
                  dialogTitle == null ? "" : dialogTitle, nextSteps, imepe); //$NON-NLS-1$
         }

         //Get the list of all CAS agents from the registration server
         allAgentsList = agentQuery.listAllAgentsByType("CAS"); //$NON-NLS-1$
         // The list is stored before its result code is checked, so getAllAgentsList returns it
         // even after a failure. Only code 0 counts as success.
         int queryStatus = allAgentsList.getResultCode();
         if (queryStatus != 0)
         {
            String dialogTitle;
            String nextSteps;
            // Maps each known result code to a title and solution key pair; for example, code 6
            // selects the SSLHandshakeError keys. Any code not listed, such as 4 or a negative
            // value, falls to the Generic keys.
            switch (queryStatus)
            {
               case 3:
                  dialogTitle = BaseMessages.getString("ISAInstallToCAS.ISARegistrationException"); //$NON-NLS-1$
                  nextSteps = BaseMessages.getString("ISAInstallToCAS.ISARegistrationException.solution"); //$NON-NLS-1$
                  break;
               case 5:
                  dialogTitle = BaseMessages.getString("ISAInstallToCAS.ISAMissingTivGuidException"); //$NON-NLS-1$
                  nextSteps = BaseMessages.getString("ISAInstallToCAS.ISAMissingTivGuidException.solution"); //$NON-NLS-1$
                  break;
               case 6:
                  dialogTitle = BaseMessages.getString("ISAInstallToCAS.SSLHandshakeError"); //$NON-NLS-1$
                  nextSteps = BaseMessages.getString("ISAInstallToCAS.SSLHandshakeError.solution"); //$NON-NLS-1$
                  break;
               case 7:
                  dialogTitle = BaseMessages.getString("ISAInstallToCAS.CommunicationException"); //$NON-NLS-1$
                  nextSteps = BaseMessages.getString("ISAInstallToCAS.CommunicationException.solution"); //$NON-NLS-1$
                  break;
               case 8:
                  dialogTitle = BaseMessages.getString("ISAInstallToCAS.AgentManagerException"); //$NON-NLS-1$
                  nextSteps = BaseMessages.getString("ISAInstallToCAS.AgentManagerException.solution"); //$NON-NLS-1$
                  break;
               case 9:
                  dialogTitle = BaseMessages.getString("ISAInstallToCAS.ISAMissingEPPropertiesException"); //$NON-NLS-1$
                  nextSteps = BaseMessages.getString("ISAInstallToCAS.ISAMissingEPPropertiesException.solution"); //$NON-NLS-1$
                  break;
               case 10:
                  dialogTitle = BaseMessages.getString("ISAInstallToCAS.AgentQueryException"); //$NON-NLS-1$
                  nextSteps = BaseMessages.getString("ISAInstallToCAS.AgentQueryException.solution"); //$NON-NLS-1$
                  break;
               default:
                  dialogTitle = BaseMessages.getString("ISAInstallToCAS.Generic"); //$NON-NLS-1$
                  nextSteps = BaseMessages.getString("ISAInstallToCAS.Generic.solution"); //$NON-NLS-1$
                  break;
            }
            // Result-code failures carry no throwable and use the registration host as the first
            // argument.
            return new ErrorStatus(registrationServerHost, IStatus.ERROR, "com.ibm.esupport.remoteinstall", -4, //$NON-NLS-1$
                  dialogTitle, nextSteps, null);
         }
         // Completes the 10 units, and only on success.
         monitor.worked(8);
      }
      catch (ISAQueryAgentException isaqe)
      {
         // This is logged and reported against the fixed label "This workbench" instead of the
         // localized this.workbench string.
         if (logger.isLoggable(Level.SEVERE))
            logger.log(Level.SEVERE,"Exception",isaqe); //$NON-NLS-1$
         String dialogTitle = BaseMessages.getString("ISAInstallToCAS.AgentQueryException"); //$NON-NLS-1$
         String nextSteps = BaseMessages.getString("ISAInstallToCAS.AgentQueryException.solution"); //$NON-NLS-1$
         return new ErrorStatus("This workbench", IStatus.ERROR, "com.ibm.esupport.remoteinstall", -1, //$NON-NLS-1$ //$NON-NLS-2$
               dialogTitle == null ? "" : dialogTitle, nextSteps, isaqe); //$NON-NLS-1$
      }
      finally
      {
         // Runs on every exit from the try, including each error return.
         monitor.done();
      }

      // Reached only when the result code was 0, so allAgentsList holds the full query result.
      return Status.OK_STATUS;
   }

   /**
    * Read this after the job has finished, because run assigns the field on the job's own thread.
    */
   public AgentList getAllAgentsList()
   {
      return allAgentsList;
   }

   
   /* (non-Javadoc)
    * @see org.eclipse.core.runtime.jobs.Job#belongsTo(java.lang.Object)
    */
   @Override
   public boolean belongsTo(Object family) {
       // Matches a String equal to the localized title, or any String found in this package name.
       // For example, "ui.job" selects this job and the other jobs in the package that use the
       // same test.
       if (!(title.equals(family) || (family instanceof String && getClass().getPackage().getName().indexOf((String)family) != -1)))
           return false;
       return true;
   }
   
}
