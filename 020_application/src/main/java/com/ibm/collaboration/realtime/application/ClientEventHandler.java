/*
 * Listens for the restart-client request message and restarts the Eclipse workbench.
 * registerEvents subscribes to that one event, and guiHandleMessageEvent forwards it to the static
 * restartClient, which other code can also call directly. On Mac the restart is queued on the
 * display thread with no prompt. On other systems a system UIJob runs after 250 ms, asks the user
 * to confirm when any chat window is open, and restarts only if the user agrees.
 */
package com.ibm.collaboration.realtime.application;

import com.ibm.collaboration.realtime.application.strings.DynamicMessages;
import com.ibm.collaboration.realtime.application.strings.Messages;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventGuiAdapter;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventListenerInf;
import com.ibm.collaboration.realtime.magiccarpet.StandardMessageEventConstants;
import com.ibm.collaboration.realtime.ui.DisplayLoop;
import com.ibm.collaboration.realtime.util.OSUtils;

import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.UIJob;

/**
 * ClientEventHandler handles messages requesting client actions.
 */
public class ClientEventHandler
   extends MessageEventGuiAdapter
   implements MessageEventListenerInf
{
   /**
    * Logger for this class
    */
   private static final Logger logger = Logger.getLogger(ClientEventHandler.class.getPackage().getName());

   /**
    * Register which events are of interest
    */
   @Override
   protected void registerEvents()
   {
      // Only this event is registered, so no other event should reach guiHandleMessageEvent
      // through this registration.
      registerEventListener(StandardMessageEventConstants.RestartClientRequest);
   }

   /**
    * Handle UI requests for service
    */
   public void guiHandleMessageEvent(MessageEvent event)
   {
      // Any other event is ignored without error.
      if (event.matches(StandardMessageEventConstants.RestartClientRequest))
      {
         restartClient();
      }
   }

   /**
    * Restart the client (or attempt to)
    */
   public static void restartClient()
   {
      if (OSUtils.isMac())
      {
         // The restart must run on the display thread; asyncExec queues it and returns at once,
         // and this path never asks the user to confirm.
         DisplayLoop.getDisplay().asyncExec(new Runnable()
         {
            public void run()
            {
               PlatformUI.getWorkbench().restart();
            }
         });
      }
      else
      {
         // runInUIThread runs on the display thread, which lets it open a modal dialog there.
         UIJob restartJob = new UIJob("Restart Job")
         {

            public IStatus runInUIThread(IProgressMonitor monitor)
            {
               // Count the number of open conversation windows.
               // If at least 1 is open, warn the user that a
               // restart will close them.

               if (RTCEventHandler.getOpenChatWindowCount() > 0)
               {
                  boolean doIt = MessageDialog.openQuestion(DisplayLoop.getDisplay().getActiveShell(), Messages.ibmLotusSametimeConnect, DynamicMessages.openWindowExitPrompt);

                  // Returning CANCEL_STATUS skips the restart and leaves the workbench running.
                  if (doIt == false)
                  {
                     // User does not want to restart
                     return Status.CANCEL_STATUS;
                  }
               }

               // Restart
               PlatformUI.getWorkbench().restart();
               return Status.OK_STATUS;
            }

         };
         restartJob.setPriority(Job.INTERACTIVE);
         // A system job is kept out of the progress views, so the user sees only the dialog, if
         // any.
         restartJob.setSystem(true);
         // The job waits 250 ms before it runs, so the caller returns before any prompt appears.
         restartJob.schedule(250);
      }
   }

}
