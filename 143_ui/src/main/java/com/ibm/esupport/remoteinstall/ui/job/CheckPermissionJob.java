/*
 * Runs as an Eclipse background job that checks, in order, that the registration server can be
 * reached and that the agent manager repository is not restricted. It reads the server host and
 * port from the RmConfig endpoint properties and opens and closes a plain TCP socket to them. It
 * then builds an AMClient from the same properties file and asks the repository whether it is
 * restricted. Every failure, including a restricted repository, comes back as an ErrorStatus with
 * a localized title and next-steps text. Only an unrestricted repository yields Status.OK_STATUS.
 */
package com.ibm.esupport.remoteinstall.ui.job;

import com.ibm.esupport.remoteinstall.ErrorStatus;
import com.ibm.esupport.remoteinstall.ui.nls.BaseMessages;
import com.ibm.esupport.remoteinstall.ui.nls.Messages;
import com.ibm.esupport.resourcemanager.exceptions.ISAMissingEPPropertiesException;
import com.ibm.esupport.resourcemanager.registration.RmConfig;
import com.ibm.tivoli.cas.client.CommunicationException;
import com.ibm.tivoli.cas.client.RepositoryException;
import com.ibm.tivoli.cas.client.manager.AMClient;
import com.ibm.tivoli.cas.client.manager.AMClientFactory;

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

public class CheckPermissionJob extends Job
{
   /**
    * The logger is static and protected, so subclasses share this one named logger.
    */
   private static String className = "com.ibm.esupport.remoteinstall.ui.job.CheckPermissionJob"; //$NON-NLS-1$
   protected static Logger logger = Logger.getLogger(className);

   // The constructor for the Job class
   public CheckPermissionJob(String name)
   {
      super(name);
   }

   /**
    * This method checks that the ISA registration server can be reached and that the agent manager
    * repository is not restricted for the current user.
    */
   @Override
   protected IStatus run (IProgressMonitor monitor)
   {
      try
      {
         //Check to see if the ISA registration server is available		
         String registrationServerHost = RmConfig.getEPProperties().getProperty("Registration.Server.Host"); //$NON-NLS-1$
         String registrationServerPort = RmConfig.getEPProperties().getProperty("Registration.Server.Port"); //$NON-NLS-1$

         //Check network connectivity
         try
         {
            // The timeout is read in seconds from a system property, defaults to 30, and is
            // converted to milliseconds for connect. For example, setting the property to 5 gives
            // 5000 ms. A value of 0 makes connect wait without limit, and a non-numeric value
            // falls back to 30 because Integer.getInteger ignores it.
            int timeoutValue = Integer.getInteger("com.ibm.esupport.remoteinstall.networktimeout", 30).intValue()*1000; //$NON-NLS-1$
            Socket soc = new Socket();
            try
            {
               // The port text must parse as an integer, or parseInt throws NumberFormatException,
               // which this method does not catch. A host that does not resolve gives an
               // unresolved address, which connect reports as UnknownHostException. Nothing is
               // sent over the socket.
               soc.connect(new InetSocketAddress(registrationServerHost, Integer.parseInt(registrationServerPort)), timeoutValue);
            }
            finally
            {
               // The socket is closed whether or not connect succeeds. An IOException from close
               // itself goes to the generic IOException branch.
               soc.close();
            }
         }
         catch (UnknownHostException uhe)
         {
            // UnknownHostException, SocketTimeoutException and SocketException are all
            // IOExceptions, so they must be caught before the generic branch. Connectivity
            // failures report against the registration host, not against the workbench label.
            if (logger.isLoggable(Level.SEVERE))
               logger.log(Level.SEVERE,"Exception",uhe); //$NON-NLS-1$
            // The host is passed as a message argument so the title names the server. A null
            // lookup result becomes an empty title.
            String dialogTitleStr = BaseMessages.getString("ISAInstallToCAS.UnknownHostException", new Object[]{registrationServerHost}); //$NON-NLS-1$
            String nextSteps = BaseMessages.getString("ISAInstallToCAS.UnknownHostException.solution"); //$NON-NLS-1$
            return new ErrorStatus(registrationServerHost,
                  IStatus.ERROR,
                  "com.ibm.esupport.remoteinstall", //$NON-NLS-1$
                  -3,
                  dialogTitleStr == null ? "" : dialogTitleStr, //$NON-NLS-1$
                  nextSteps,
                  uhe);
         }
         catch (SocketTimeoutException ste)
         {
            if (logger.isLoggable(Level.SEVERE))
               logger.log(Level.SEVERE,"Exception", ste); //$NON-NLS-1$
            String dialogTitleStr = BaseMessages.getString("ISAInstallToCAS.SocketTimeOutException", new Object[]{registrationServerHost}); //$NON-NLS-1$
            String nextSteps = BaseMessages.getString("ISAInstallToCAS.SocketTimeOutException.solution"); //$NON-NLS-1$
            return new ErrorStatus(registrationServerHost,
                  IStatus.ERROR,
                  "com.ibm.esupport.remoteinstall", //$NON-NLS-1$
                  -3,
                  dialogTitleStr == null ? "" : dialogTitleStr, //$NON-NLS-1$
                  nextSteps,
                  ste);
         }
         catch (SocketException se)
         {
            // Refused connections arrive here, because ConnectException is a SocketException. This
            // branch reuses the timeout message keys.
            if (logger.isLoggable(Level.SEVERE))
               logger.log(Level.SEVERE,"Exception", se); //$NON-NLS-1$
            String dialogTitleStr = BaseMessages.getString("ISAInstallToCAS.SocketTimeOutException", new Object[]{registrationServerHost}); //$NON-NLS-1$
            String nextSteps = BaseMessages.getString("ISAInstallToCAS.SocketTimeOutException.solution"); //$NON-NLS-1$
            return new ErrorStatus(registrationServerHost,
                  IStatus.ERROR,
                  "com.ibm.esupport.remoteinstall", //$NON-NLS-1$
                  -3,
                  dialogTitleStr == null ? "" : dialogTitleStr, //$NON-NLS-1$
                  nextSteps,
                  se);
         }

         catch (IOException ioe)
         {
            if (logger.isLoggable(Level.SEVERE))
               logger.log(Level.SEVERE,"Exception", ioe); //$NON-NLS-1$
            String dialogTitleStr = BaseMessages.getString("ISAInstallToCAS.IOException"); //$NON-NLS-1$
            String nextSteps = BaseMessages.getString("ISAInstallToCAS.IOException.solution"); //$NON-NLS-1$
            return new ErrorStatus(registrationServerHost,
                  IStatus.ERROR,
                  "com.ibm.esupport.remoteinstall", //$NON-NLS-1$
                  -1,
                  dialogTitleStr == null ? "" : dialogTitleStr, //$NON-NLS-1$
                  nextSteps,
                  ioe);
         }	
      }
      catch (ISAMissingEPPropertiesException imepe)
      {
         // The only calls in the outer try that raise this are the RmConfig.getEPProperties
         // lookups, so no socket has been opened yet. With no host known, the status is attributed
         // to the localized workbench label.
         String dialogBundle = "ISAInstallToCAS"; //$NON-NLS-1$
         String dialogTitleStr = BaseMessages.getString(dialogBundle + ".RepositoryException"); //$NON-NLS-1$
         if (logger.isLoggable(Level.SEVERE))
            logger.log(Level.SEVERE,"Exception",imepe); //$NON-NLS-1$
         String dialogMsg = BaseMessages.getString(dialogBundle + ".RepositoryException.solution"); //$NON-NLS-1$
         String wp = BaseMessages.getString("this.workbench");  //$NON-NLS-1$
         return new ErrorStatus(wp,
               IStatus.ERROR,
               "com.ibm.esupport.remoteinstall", //$NON-NLS-1$
               -1,
               dialogTitleStr == null ? "" : dialogTitleStr,  //$NON-NLS-1$
                     dialogMsg,
                     imepe);
      }

      // This phase is reached only when the socket probe succeeded.
      try
      {
         AMClient amClient = AMClientFactory.getAMClient(RmConfig.getEPPropertiesFileName());
         amClient.init();
         // Only a repository reported as not restricted returns OK. A restricted one leaves the
         // try and reaches the status built at the end.
         if (!amClient.getRepository().isRestricted()) {
            return Status.OK_STATUS;
         }
      }
      catch (RepositoryException re)
      {
         // Client exceptions are not logged here; they are only attached to the returned status.
         String dialogBundle = "ISAInstallToCAS"; //$NON-NLS-1$
         String dialogTitleStr = BaseMessages.getString(dialogBundle + ".RepositoryException"); //$NON-NLS-1$
         String dialogMsg = BaseMessages.getString(dialogBundle + ".RepositoryException.solution"); //$NON-NLS-1$
         String wp = BaseMessages.getString("this.workbench");  //$NON-NLS-1$
         return new ErrorStatus(wp,
               IStatus.ERROR,
               "com.ibm.esupport.remoteinstall", //$NON-NLS-1$
               -12,
               dialogTitleStr == null ? "" : dialogTitleStr,  //$NON-NLS-1$
                     dialogMsg,
                     re);
      }
      catch (CommunicationException ce)
      {
         String dialogBundle = "ISAInstallToCAS"; //$NON-NLS-1$
         String dialogTitleStr = BaseMessages.getString(dialogBundle + ".CommunicationException"); //$NON-NLS-1$
         String dialogMsg = BaseMessages.getString(dialogBundle + ".CommunicationException.solution"); //$NON-NLS-1$
         String wp = BaseMessages.getString("this.workbench");  //$NON-NLS-1$
         return new ErrorStatus(wp,
               IStatus.ERROR,
               "com.ibm.esupport.remoteinstall", //$NON-NLS-1$
               -11,
               dialogTitleStr == null ? "" : dialogTitleStr,  //$NON-NLS-1$
                     dialogMsg,
                     ce);
      }

      // The repository is restricted for this user
      String dialogBundle = "FindNewAgentProductsAction"; //$NON-NLS-1$
      // This branch uses Messages rather than BaseMessages, and it passes a null throwable because
      // nothing was thrown.
      String dialogTitle = Messages.getString(dialogBundle + ".restrictedUserTitle");  //$NON-NLS-1$
      String dialogMessage = Messages.getString(dialogBundle + ".restrictedUserMessage");  //$NON-NLS-1$
      String wp = Messages.getString("this.workbench");  //$NON-NLS-1$
      return new ErrorStatus(wp,
            IStatus.ERROR,
            "com.ibm.esupport.remoteinstall", //$NON-NLS-1$
            -3,
            dialogTitle == null ? "":dialogTitle ,  //$NON-NLS-1$
                  dialogMessage,  
                  null);
   }

   /* (non-Javadoc)
    * @see org.eclipse.core.runtime.jobs.Job#belongsTo(java.lang.Object)
    */
   @Override
   public boolean belongsTo(Object family) {
      // Matches when family is this job object, or a String found anywhere in this package name.
      // For example, "ui.job" matches, and so does an empty string, because indexOf returns 0 for
      // it. The Eclipse job manager calls this for cancel, join and find by family.
      if (!(this == family || (family instanceof String && getClass().getPackage().getName().indexOf((String)family) != -1)))
         return false;
      return true;
   }
}
