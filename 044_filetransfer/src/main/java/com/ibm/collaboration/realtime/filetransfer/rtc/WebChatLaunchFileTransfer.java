/*
 * Receiving-side prompt for web chat mode. It creates a FileTransferServiceRtc for the invitation,
 * then on the SWT display thread asks the user to accept or decline. On accept, the user picks a
 * folder, and the transfer is accepted into that folder under the offered file's base name.
 * Declining, or cancelling the folder chooser, declines the transfer.
 */
package com.ibm.collaboration.realtime.filetransfer.rtc;

import com.ibm.collaboration.realtime.filetransfer.FileTransferUtils;
import com.ibm.collaboration.realtime.filetransfer.TransferEvent;
import com.ibm.collaboration.realtime.filetransfer.TransferListener;
import com.ibm.collaboration.realtime.filetransfer.strings.Messages;
import com.ibm.collaboration.realtime.imhub.ImHubUtil;
import com.ibm.collaboration.realtime.meeting.InvitationEvent;
import com.ibm.collaboration.realtime.tools.filetransfer.FileTransferTool;

import java.io.File;
import java.util.logging.Logger;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.osgi.util.TextProcessor;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class WebChatLaunchFileTransfer {
  private static final String CNAME = WebChatLaunchFileTransfer.class.getName();
  static final Logger logger = Logger.getLogger(CNAME);
  

  /**
   * Package-private entry point used by FileTransferListener. The service attaches to the tool
   * before any UI appears, and asyncExec queues the dialogs on the display thread and returns at
   * once.
   */
  static void handleFileTransferEvent(final InvitationEvent event) {
    final FileTransferTool tool = FileTransferUtils.findFileTransferTool(event.getMeeting());
    final FileTransferServiceRtc rtc = new FileTransferServiceRtc(event);
    Display.getDefault().asyncExec(new Runnable() {
      public void run() {
        String message = Messages.Trans_PartnerWouldLikeToSendAFile;
        // TextProcessor prepares the file name for correct display in bidirectional locales.
        String fileName = TextProcessor.process(tool.getFileName());
        
        // The sender's display name is bound into the localized template, and the file name
        // follows on a new line.
        StringBuilder builder = new StringBuilder(NLS.bind(message, event.getSender().getDisplayName()));
        builder.append("\n").append(fileName);
        String s_message = builder.toString();
        
        // bring the main window to the front
        final Shell shell = ImHubUtil.getShell();
        // The main window is raised only when a shell exists; the dialog still opens either way.
        if (shell != null) {
          shell.setVisible(true);
          shell.setMinimized(false);
          shell.moveAbove(shell);
          shell.forceActive();
          shell.setFocus();
        }
        
        MessageDialog dialog = new MessageDialog(
            ImHubUtil.getShell(), Messages.waitingForYourResponse,
            null, s_message,
            MessageDialog.QUESTION,
            new String[] {Messages.Accept, Messages.Decline}, 0) {
              // Brings the main window to the top again just before the dialog shows.
              public int open() {
                if (shell != null) {
                  shell.moveAbove(null);
                  shell.forceActive();
                }
                
                return super.open();
              }
        };
        // Button index 0 is Accept; any other result falls through to the decline branch.
        int code = dialog.open();
        
        if (code == 0) {
          // Registered before acceptance; every callback only logs at FINE.
          rtc.addTransferListener(new TransferListener() {
            public void bytesTransferredUpdate(TransferEvent evt) {
              logger.fine("Transfer bytes transferred update");
            }

            public void fileTransferCannotOverwrite() {
              logger.fine("Transfer cannot overwrite");
            }

            public void fileTransferCompleted(TransferEvent evt) {
              logger.fine("Transfer completed");
            }

            public void fileTransferContinue(String filename, int percent) {
              logger.fine("Transfer continue");
            }

            public void fileTransferDeclined(String userID) {
              logger.fine("Transfer declined");
            }

            public void fileTransferFileExtNonMatch() {
              logger.fine("Transfer ext non match");
            }

            public void fileTransferFileUnreadable() {
              logger.fine("Transfer unreadable");
            }

            public void fileTransferNoSpaceSave(String statement) {
              logger.fine("Transfer no space");
            }

            public void fileTransfer4NoRouteToDestination(String statement, boolean completed) {
              logger.fine("Transfer no route");
            }

            public void fileTransferOneFileFinished(String statement, int count, long length) {
              logger.fine("Transfer one file finished");
            }

            public void fileTransferStarted(TransferEvent evt) {
              logger.fine("Transfer started");
            }

            public void fileTransferStopped(TransferEvent evt) {
              logger.fine("Transfer stopped");
            }

            public void fileTransferStoppedByVirus(String userId, String statement) {
              logger.fine("Transfer stopped by virus");
            }

            public void fileTransferVirusScanError(String userID, String statement) {
              logger.fine("Transfer scan error");
            }
          });

          String destPath = null;
          boolean yesToAll =  false;
          
          // Repeats the folder choice until the target file does not exist or the user chooses
          // Overwrite; overwrite is reset from yesToAll on each pass.
          while (true) {
            boolean overwrite = yesToAll;
            DirectoryDialog dialog1 = new DirectoryDialog(ImHubUtil.getShell(), 4096);
            String filename = dialog1.open();
              if (filename == null) {
                  // User has cancelled, so quit and don't display subsequent dialogs:     
                rtc.declineFileTransfer();
                  return;
              }
            // Example: folder "/home/u/Downloads" with offered name "reports/q1.pdf" gives
            // localName "q1.pdf" and destPath "/home/u/Downloads/q1.pdf".
            String localName = new File(tool.getFileName()).getName();
            destPath = filename + File.separator + localName;
              File file = new File(destPath);
              if (file.exists() && !yesToAll) {
              String m_message = NLS.bind(Messages.OverrideOrSkipFile, tool.getFileName());
                  String[] buttons = { Messages.Overwrite, Messages.Cancel };
              
                  // The default button is index 1, Cancel.
                  MessageDialog m_dialog = new MessageDialog(
                        ImHubUtil.getShell(), Messages.OverrideOrSkipFileTitle, null, m_message, MessageDialog.QUESTION, buttons, 1);
                  int mcode = m_dialog.open();
                  
                  // Only Overwrite sets the flag; Cancel or closing the dialog returns the user to
                  // the folder chooser instead of declining.
                  if (mcode == 0) { // yes
                      overwrite = true;
                  }
              } 
          
              if (!file.exists() || overwrite) {
                  break;
              }
          }

          // acceptFileTransfer opens a FileOutputStream on this path, which replaces any existing
          // file there.
          rtc.acceptFileTransfer(new String[] { destPath });
        } else {
          rtc.declineFileTransfer();
        }
      }
    });
  }
}
