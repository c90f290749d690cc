package com.ibm.rtc.meetings.shelf.ui.dialogs;

import com.ibm.rtc.meetings.shelf.strings.Messages;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ErrorDialogWithDetails extends MessageDialog {

 boolean listCreated = false;
 protected Text list;
 String errorDetails = null;
 
 public ErrorDialogWithDetails(Shell parentShell,
   String dialogTitle, Image dialogTitleImage, String message,
   int dialogImageType, String errorDetails) {
  // Provide the names of three buttons: OK, Cancel, and the special Details button
  super(parentShell, dialogTitle, dialogTitleImage, message, dialogImageType,
    new String[] {Messages.errorDialogOKBtn, Messages.errorDialogCancelBtn, Messages.errorDialogDetailsBtn}, 0);
  this.errorDetails = errorDetails;
 }

 /**
  * Button ids are indexes into the label array, so 2 is Details and 0 is the default OK. Keep them
  * in step if the labels change.
  */
 @Override
 protected void buttonPressed(int buttonId) {
  // If the Details button was pressed, toggle the display of the list.
  // Otherwise, pass the button press on to the superclass so that
  // the dialog is closed.
  if (buttonId == 2)
   toggleDetailsArea();
  else
   super.buttonPressed(buttonId);
 }

 /**
  * The shell grows or shrinks by the change in preferred height, added to its current size, so a
  * size set by hand is kept and the width never changes. For example, if the preferred height goes
  * from 200 to 280, a 500x350 shell becomes 500x430.
  */
 private void toggleDetailsArea() {
  // Get old size of the dialog
  Point oldWindowSize = getShell().getSize();

  // Preferred size of the dialog before the list is toggled
  Point newWindowSize = getShell().computeSize(-1, -1);

  if (!listCreated) {
   // Create the list
   createDropDownList((Composite) getContents());
   listCreated = true;
  } else {
   // Remove the list
   list.dispose();
   listCreated = false;
  }

  // Get the new size of the dialog
  Point computedNewWindowSize = getShell().computeSize(-1,-1);

  // Compute the difference in dialog size contributed by the list being
  // displayed or hidden
  int listHeightChange = computedNewWindowSize.y - newWindowSize.y;

  // Set the new dialog size as the old size plus the difference
  getShell().setSize(new Point(oldWindowSize.x, oldWindowSize.y + listHeightChange));
 }
 
 protected Text createDropDownList(Composite parent) {
  // Create the list
  list = new Text(parent, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
  // errorDetails must not be null, because SWT Text rejects a null string.
  list.setText(errorDetails);

  GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
  // The text spans two columns of the parent grid, with a height hint of four text lines.
  data.horizontalSpan = 2;
  data.heightHint = list.getLineHeight() * (4);
  list.setLayoutData(data);

  return list;
 }
}
