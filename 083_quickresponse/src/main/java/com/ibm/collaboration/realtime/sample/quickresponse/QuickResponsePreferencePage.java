/*
 * Lets the user edit the stored quick responses in a list with an edit field and add, remove and
 * move buttons. The list is filled from the plugin's loadResponses, so it shows the saved file or,
 * if that can't be read, the bundle defaults. Every edit changes only the SWT list and sets the
 * dirty flag; nothing is written until performOk, or performCancel after the user confirms, calls
 * saveResponses. That passes the list's current items to writeResponses, which rewrites the file
 * and tells each registered listener, such as an open pop up, to reload.
 */
package com.ibm.collaboration.realtime.sample.quickresponse;

import java.util.ArrayList;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Preference page for quick response.
 */
public class QuickResponsePreferencePage extends PreferencePage implements IWorkbenchPreferencePage {
  /**
   * Flag to indicate when the responses have been updated.
   */
  boolean isResponsesDirty = false;

  /**
   * Composite of parent.
   */
  Composite cmpParent = null;

  /**
   * List of responses.
   */
  List responses;

  /**
   * Creates parts of the preferences page.
   */
  protected Control createContents(Composite parent) {
    // Kept so the add and cancel dialogs can reach the page's shell after createContents returns.
    cmpParent = parent;
    Composite preferencePageParent = new Composite(parent, SWT.NONE);
    FormLayout formLayout = new FormLayout();
    formLayout.marginHeight = 5;
    formLayout.marginWidth = 5;
    preferencePageParent.setLayout(formLayout);

    responses = new List(preferencePageParent, SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER | SWT.SINGLE);
    FormData responseData = new FormData();
    responseData.top = new FormAttachment(0, 0);
    responseData.left = new FormAttachment(0, 0);
    // The list takes the top-left 70% of the page in both directions, and the buttons panel is
    // attached to its right edge.
    responseData.right = new FormAttachment(70, 0);
    responseData.bottom = new FormAttachment(70, 0);
    responses.setLayoutData(responseData);

    Label lblItem = new Label(preferencePageParent, SWT.NONE);
    lblItem.setText("Item");
    FormData lblItemData = new FormData();
    lblItemData.top = new FormAttachment(responses, 10);
    lblItemData.left = new FormAttachment(0, 0);
    lblItem.setLayoutData(lblItemData);

    final Text txt = new Text(preferencePageParent, SWT.BORDER);
    // Caps text typed here at MAX_RESPONSE_CHARS (260), which bounds a response changed through
    // this field.
    txt.setTextLimit(QuickResponsePlugin.MAX_RESPONSE_CHARS);
    FormData txtData = new FormData();
    txtData.top = new FormAttachment(lblItem, 10);
    txtData.left = new FormAttachment(0, 0);
    txtData.right = new FormAttachment(70, 0);
    txt.setLayoutData(txtData);

    ArrayList loadedItems = QuickResponsePlugin.getDefault().loadResponses();
    if (loadedItems != null) {
      for (int pos = 0; pos < loadedItems.size(); pos++) {
        responses.add((String) loadedItems.get(pos));
      }
      // Preselecting the first item links the field to it, so typing edits that item straight
      // away.
      if (responses.getItemCount() > 0) {
        responses.select(0);
        txt.setText(responses.getItem(0));
      }
    }
    // Writes each change back into the selected item. The comparison matters because the
    // selection, add and remove handlers call setText with the item's own text; those calls fire
    // this listener too, find the texts equal and leave the dirty flag unset.
    txt.addModifyListener(new ModifyListener() {

      @Override
      public void modifyText(ModifyEvent e) {
        int s = responses.getSelectionIndex();
        if (s != -1) {
          String currentItem = responses.getItem(s);
          if (currentItem.compareTo(txt.getText()) != 0) {
            responses.setItem(s, txt.getText());
            isResponsesDirty = true;
          }
        }
      }

    });
    responses.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        // A click on empty space can leave no selection, in which case the field keeps its text.
        if (responses.getSelectionIndex() != -1)
          txt.setText(responses.getItem(responses.getSelectionIndex()));
      }
    });

    Composite buttonsPanel = new Composite(preferencePageParent, SWT.NONE);
    FillLayout buttonsLayout = new FillLayout(SWT.VERTICAL);
    buttonsLayout.spacing = 10;
    buttonsPanel.setLayout(buttonsLayout);
    FormData buttonsFormData = new FormData();
    buttonsFormData.top = new FormAttachment(0, 0);
    buttonsFormData.left = new FormAttachment(responses, 10);
    buttonsPanel.setLayoutData(buttonsFormData);

    Button btnAdd = new Button(buttonsPanel, SWT.NONE);
    btnAdd.setText("&Add...");
    btnAdd.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        // open blocks until the dialog closes, and getValue is null when it was cancelled; trimmed
        // blank input is ignored, so nothing empty is added.
        InputDialog inputDialog = new InputDialog(cmpParent.getShell(), "Add Quick Response", "Item", "", null);
        inputDialog.open();
        String value = inputDialog.getValue();
        if (value != null) {
          value = value.trim();
          if (value.length() != 0) {
            responses.add(value);
            isResponsesDirty = true;
            // Selects the new last item and loads it into the field so further typing edits it.
            responses.select(responses.getItemCount() - 1);
            txt.setText(responses.getItem(responses.getSelectionIndex()));
          }
        }
      }
    });

    Button btnRemove = new Button(buttonsPanel, SWT.NONE);
    btnRemove.setText("&Remove");
    btnRemove.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        int removedSelection = responses.getSelectionIndex();
        if (removedSelection != -1) {
          responses.remove(removedSelection);
          isResponsesDirty = true;
          // Keeps the same index so the following item takes the removed one's place, stepping
          // back one when the last item went. Example: with 3 items, removing index 2 leaves 2
          // items, so index becomes 1; removing the only item gives -1 and the field is cleared.
          if (removedSelection == responses.getItemCount()) {
            removedSelection--;
          }
          if (removedSelection != -1) {
            responses.select(removedSelection);
            txt.setText(responses.getItem(responses.getSelectionIndex()));
          } else {
            txt.setText("");
          }
        }
      }
    });

    // Empty label used as a spacer in the vertical fill layout between the add and remove buttons
    // and the move buttons.
    new Label(buttonsPanel, SWT.NONE);
    Button btnMoveUp = new Button(buttonsPanel, SWT.NONE);
    btnMoveUp.setText("Move &Up");
    btnMoveUp.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        int s = responses.getSelectionIndex();
        // s > 0 rules out both no selection (-1) and the first item; removing and reinserting at s
        // - 1 swaps it with the item above, e.g. index 3 becomes 2.
        if (s > 0) {
          String str = responses.getItem(s);
          responses.remove(s);
          responses.add(str, s - 1);
          isResponsesDirty = true;
          responses.select(s - 1);
        }
      }
    });
    Button btnMoveDown = new Button(buttonsPanel, SWT.NONE);
    btnMoveDown.setText("Move &Down");
    btnMoveDown.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        int s = responses.getSelectionIndex();
        // Does nothing when there is no selection or the item is already last, e.g. index 3 of 4
        // items.
        if (s != -1 && s + 1 != responses.getItemCount()) {
          String str = responses.getItem(s);
          responses.remove(s);
          responses.add(str, s + 1);
          isResponsesDirty = true;
          responses.select(s + 1);
        }
      }
    });
    return preferencePageParent;
  }

  @Override
  public void init(IWorkbench workbench) {
    // Hides the Restore Defaults and Apply buttons, so changes are saved only through OK or a
    // confirmed Cancel.
    this.noDefaultAndApplyButton();

  }

  /**
   * Performs the actual work of saving data shown in fields to a file
   * in persistent storage.
   * @return Always returns true.
   */
  public boolean performOk() {
    // Save the responses if user changed them.
    if (isResponsesDirty)
      saveResponses();
    return true;
  }

  /**
   * Prompts user to save data in the fields if the responses have changed.
   * @return Always returns true.
   */
  public boolean performCancel() {
    // Confirm with the user that Quickresponses should be saved.
    if (isResponsesDirty) {
      // Declining the prompt discards the edits; returning true lets the page close either way.
      if (MessageDialog.openConfirm(cmpParent.getShell(), "Quick Response", "The Quick Response list has changed.\n\nOK to Save?"))
        saveResponses();
    }
    return true;
  }

  /**
   * Copies the items in displayed order, so the file, the drop down and the pop up follow Move Up
   * and Move Down.
   */
  void saveResponses() {
    String[] strArray = new String[responses.getItemCount()];
    for (int i = 0; i < responses.getItemCount(); i++)
      strArray[i] = responses.getItem(i);

    QuickResponsePlugin.getDefault().writeResponses(strArray);
  }
}
