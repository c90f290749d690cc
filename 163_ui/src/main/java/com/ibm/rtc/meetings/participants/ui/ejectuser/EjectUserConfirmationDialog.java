package com.ibm.rtc.meetings.participants.ui.ejectuser;

import com.ibm.rtc.meetings.participants.Participant;
import com.ibm.rtc.meetings.participants.ui.strings.Messages;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * This Class brings up a dialog confirming the eject of one or more participants
 */
public class EjectUserConfirmationDialog
{
   // Holds the result from the dialog
   private int  result;
   // The list of participants that have been selected for ejection
   private List<Participant>  ejectList;
   // Dialog shell where user interface will be shown from. 
   private Shell dialogShell  = null;
    
   /**
    * Initializes the dialog shell
    * @param shell The shell that will launch the dialog
    * @param items All the participants that the user has selected to eject.
    */
   public EjectUserConfirmationDialog(Shell shell, List<Participant> items)
   {
      // PRIMARY_MODAL blocks input to the parent shell while this dialog is open. RESIZE lets the
      // user widen it when names or the message wrap.
      dialogShell = new Shell (shell, SWT.DIALOG_TRIM | SWT.RESIZE | SWT.PRIMARY_MODAL);
      dialogShell.setText (Messages.ejectUserDialogTitle);
      ejectList = items;
   }
    
  /**
   * Show the Dialog and get user selection.
   * @return Returns SWT.CANCEL if the user clicked cancel, SWT.OK if the user clicked OK
   */
   public int open()
   {
      // The widgets must exist before computeSize, or the computed height would not include the
      // message, the names and the buttons.
      createUI();
      Display display = dialogShell.getDisplay();
      // The width is at least 300 pixels, widened to the title's text width so the title is not
      // cut off. The GC holds a native resource and is disposed right after measuring.
      GC gc = new GC(display);
      int minWidth = 300;
      minWidth = Math.max(minWidth, gc.textExtent(Messages.ejectUserDialogTitle).x);
      gc.dispose();
      // The width is fixed and the height comes from the content, so a longer eject list gives a
      // taller dialog.
      Point size = dialogShell.computeSize(minWidth, SWT.DEFAULT);
      
      dialogShell.setSize(size);
      dialogShell.layout();
      dialogShell.open();
      
      // This local event loop makes open() block until the shell is disposed, either by a button
      // handler or by closing the window.
      while (!dialogShell.isDisposed())
      {
         if (!display.readAndDispatch())
            display.sleep();
      }
      // If the window is closed from the title bar, result keeps its default of 0, which matches
      // neither SWT.OK nor SWT.CANCEL.
      return result;
   }
    
   // Create and layout the User interface
   private void createUI()
   {
      GridLayout outerlayout = new GridLayout();
      outerlayout.numColumns = 1;
      outerlayout.marginWidth = 5;
      outerlayout.marginHeight = 5;
      dialogShell.setLayout(outerlayout);
        
      // Main Message label
      Label promptLabel = new Label(dialogShell, SWT.LEFT | SWT.WRAP);
      promptLabel.setText(Messages.ejectUserDialogMessage);
      GridData gd = new GridData(SWT.FILL, SWT.TOP,
               true, false);
      promptLabel.setLayoutData(gd);
        
      // Add a Text item for each participant.
      for(Participant item : ejectList){
          // A read-only Text is used rather than a Label, so each name can still be selected and
          // copied.
          Text nameText = new Text(dialogShell,SWT.READ_ONLY);
          nameText.setText(item.getDisplayName());
          GridData nametextgd = new GridData(SWT.FILL, SWT.CENTER,
                   true, false);
          nameText.setLayoutData(nametextgd);
      }
        
      // Add an encompassing composite for the two buttons and align them on the right  
      Composite buttoncomp = new Composite(dialogShell, SWT.NONE);
      GridData addcompgd = new GridData(SWT.FILL, SWT.BOTTOM,
               true, false);
      buttoncomp.setLayoutData(addcompgd);
      FormLayout formlayout = new FormLayout();
      buttoncomp.setLayout(formlayout);
      
      // Add an OK button and a Cancel button
      Button okButton = new Button(buttoncomp, SWT.PUSH);
      okButton.setText(Messages.ejectUserOKButtonLabel);
      Button cancelButton = new Button(buttoncomp, SWT.PUSH);
      cancelButton.setText(com.ibm.rtc.meetings.ui.strings.Messages.action_cancel);
      
      FormData cancel_fdata = new FormData();
      // Cancel is pinned to the right edge, and OK's right edge is attached to Cancel's left edge,
      // so the pair sits right-aligned as OK, then Cancel.
      cancel_fdata.right = new FormAttachment(100, 0);
      cancelButton.setLayoutData(cancel_fdata);
      FormData ok_fdata = new FormData();
      ok_fdata.right = new FormAttachment(cancelButton, 0);
      okButton.setLayoutData(ok_fdata);
      
      // OK was clicked, set result to OK and close
      okButton.addSelectionListener(new SelectionAdapter()
      {
         public void widgetSelected(SelectionEvent e)
         {
            result = SWT.OK;
            // close() disposes the shell, which ends the event loop in open().
            dialogShell.close();
         }
      });
      // Cancel was clicked, set result to Cancel and close
      cancelButton.addSelectionListener(new SelectionAdapter()
      {
         public void widgetSelected(SelectionEvent e)
         {
            result = SWT.CANCEL;
            dialogShell.close();
         }
      });
   }
}
