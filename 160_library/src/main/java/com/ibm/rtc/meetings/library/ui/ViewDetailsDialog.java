/*
 * Shows a content item's details as key/value label pairs inside a titled two-column group. While
 * filling the group it also builds a plain-text copy of the same pairs, which the Copy button puts
 * on the system clipboard without closing the dialog. The Close button, which is the default
 * button, closes it. The copy text exists only after createDialogArea has run.
 */
package com.ibm.rtc.meetings.library.ui;

import com.ibm.rtc.meetings.core.content.Content;
import com.ibm.rtc.meetings.library.strings.Messages;
import com.ibm.rtc.meetings.ui.MeetingsUIPlugin;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.osgi.util.TextProcessor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class ViewDetailsDialog extends Dialog {

  private Content content = null;

  /**
   * Filled by populateGroup with one "key, two spaces, value, newline" line per detail entry. For
   * example, key "Size" with value "2 MB" adds "Size  2 MB\n".
   */
  private StringBuilder textBuffer = null;

  private Clipboard clipboard = null;

  public ViewDetailsDialog(Shell shell, Content content) {

    super(shell);

    textBuffer = new StringBuilder();

    // The clipboard is bound to the display of the parent shell passed in.
    clipboard = new Clipboard(shell.getDisplay());

    this.content = content;
  }

  @Override
  protected void configureShell(Shell shell) {

    super.configureShell(shell);

    shell.setText(Messages.viewDetailsDialog_title);

    shell.setImage(MeetingsUIPlugin.getDefault().getImage("ImageMeetingsIcon16"));
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Composite area = (Composite) super.createDialogArea(parent);

    GridLayout layout = new GridLayout();

    layout.numColumns = 2;

    layout.marginWidth = 7;

    layout.marginHeight = 10;

    layout.horizontalSpacing = 0;

    layout.verticalSpacing = 0;

    layout.marginBottom = 0;

    area.setLayout(layout);

    Group group = new Group(area, SWT.NONE);

    group.setText(TextProcessor.process(content.getDetailsTitle()));

    group.setBackgroundMode(SWT.INHERIT_DEFAULT);

    // The same layout object is applied to the group, so its detail labels sit in two columns with
    // the same margins.
    group.setLayout(layout);

    populateGroup(group);

    group.pack();

    return area;
  }

  /**
   * Each map entry adds exactly two labels, the key and then the value. With two grid columns,
   * every entry therefore fills one row. The row order follows the iteration order of the map
   * returned by getDetailsInformation.
   */
  private void populateGroup(Composite parent) {

    Map detailsInfo = content.getDetailsInformation();

    Set detailsKeySet = detailsInfo.keySet();

    Iterator iterator = detailsKeySet.iterator();

    while (iterator.hasNext()) {

      String key = (String) iterator.next();

      String value = (String) detailsInfo.get(key);

      Label keyLabel = new Label(parent, SWT.LEFT);

      keyLabel.setText(key);

      GridData gDataL = new GridData();

      gDataL.verticalIndent = 10;

      keyLabel.setLayoutData(gDataL);

      Label valueLabel = new Label(parent, SWT.LEFT);

      valueLabel.setText(value);

      GridData gDataR = new GridData();

      gDataR.verticalIndent = 10;

      gDataR.horizontalIndent = 22;

      valueLabel.setLayoutData(gDataR);

      textBuffer.append(key);

      textBuffer.append("  ");

      // Only the value passes through TextProcessor in the copy text; the value label shows the
      // raw string.
      textBuffer.append(TextProcessor.process(value));

      textBuffer.append("\n");
    }
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent) {

    // OK_ID is reused as the Copy button, and buttonPressed keeps it from closing the dialog.
    createButton(parent, IDialogConstants.OK_ID, Messages.viewDetailsDialog_copy_buton, false);

    createButton(parent, IDialogConstants.CANCEL_ID, Messages.viewDetailsDialog_close_buton, true);
  }

  /**
   * Replaces the default handling, so OK copies and stays open while CANCEL closes. Any other
   * button id does nothing.
   */
  protected void buttonPressed(int buttonId) {

    if (buttonId == IDialogConstants.OK_ID) {

      String text = getCopyText();

      TextTransfer textTransfer = TextTransfer.getInstance();

      clipboard.setContents(new Object[] { text }, new Transfer[] { textTransfer });
    }

    else if (buttonId == IDialogConstants.CANCEL_ID) {

      close();
    }
  }

  private String getCopyText() {

    return textBuffer.toString();
  }
}
