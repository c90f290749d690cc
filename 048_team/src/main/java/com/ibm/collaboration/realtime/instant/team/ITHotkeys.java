/*
 * Edits the phrases bound to function keys F1 to F12 for one community, working on a draft copy of
 * the map returned by getHotKeys(community). The combo selects a key and the text area edits that
 * key's phrase. Every edit and every key switch writes the text into the draft, and an empty
 * phrase removes the key. accept() saves the draft through setHotKeys and closes the dialog, and
 * the draft is never written back before then. setCommunity must be called before open(), because
 * createContents loads the hotkeys at once.
 */
package com.ibm.collaboration.realtime.instant.team;

import java.util.Hashtable;
import java.util.logging.Level;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ITHotkeys extends Dialog {

  protected Object result;
  protected Shell shell;

  private Text phrase;
  private Combo keys;
  private Button clear;

  /**
   * The empty default is passed as-is to getHotKeys and setHotKeys when setCommunity is not
   * called.
   */
  private String community = "";
  private String selectedKey = "F1";
  /**
   * Working copy, keyed by names "F1" to "F12". It only ever holds non-empty phrases, because
   * saveCurrentDraft removes a key when its text is empty.
   */
  private Hashtable<String, String> draft = new Hashtable<>();
  // Set while the phrase field is filled programmatically, so the draft is not updated
  private boolean loading;

  public ITHotkeys(Shell parent, int style) {
    super(parent, style);
  }

  public ITHotkeys(Shell parent) {
    this(parent, 0);
  }

  public void setCommunity(String communityID) {
    community = communityID;
  }

  /**
   * Returns straight after showing the shell, without running an event loop, so the value returned
   * is the null set by createContents. The saved map appears in result only after accept()
   * succeeds.
   */
  public Object open() {

    createContents();
    shell.open();

    return result;
  }


  protected void createContents() {

    result = null;
    shell = new Shell(getParent(), SWT.APPLICATION_MODAL | SWT.CLOSE | SWT.TITLE | SWT.BORDER);

    shell.setText("Manage Hotkeys");
    ITWindowIcons.apply(shell);
    GridLayout shellLayout = new GridLayout(1, false);
    shellLayout.marginWidth = 0;
    shellLayout.marginHeight = 0;
    shellLayout.verticalSpacing = 0;
    shell.setLayout(shellLayout);

    ITDialogLayout.header(shell,
                          "Hotkey phrases",
                          "Assign phrases to F1-F12. Press a configured key to append its phrase to the message composer.");

    Composite body = new Composite(shell, SWT.NONE);
    body.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    GridLayout bodyLayout = new GridLayout(3, false);
    bodyLayout.marginWidth = 16;
    bodyLayout.marginHeight = 14;
    bodyLayout.horizontalSpacing = 10;
    bodyLayout.verticalSpacing = 10;
    body.setLayout(bodyLayout);

    Label keyLabel = new Label(body, SWT.NONE);
    keyLabel.setText("Function key");

    keys = new Combo(body, SWT.READ_ONLY);
    String[] keyNames = new String[12];
    for (int i = 0; i < keyNames.length; i++) {
      keyNames[i] = "F" + (i + 1);
    }
    keys.setItems(keyNames);
    GridData keysData = new GridData(SWT.LEFT, SWT.CENTER, true, false);
    keysData.widthHint = 80;
    keys.setLayoutData(keysData);

    clear = new Button(body, SWT.PUSH);
    clear.setText("Clear phrase");
    clear.setToolTipText("Remove the phrase for the selected function key");
    clear.addListener(SWT.Selection, e -> {
      phrase.setText("");
      phrase.setFocus();
    });

    Label phraseLabel = new Label(body, SWT.NONE);
    phraseLabel.setText("Phrase");
    phraseLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));

    phrase = new Text(body, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
    GridData phraseData = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
    phraseData.widthHint = 400;
    phraseData.heightHint = 130;
    phrase.setLayoutData(phraseData);

    phrase.addListener(SWT.Modify, e -> {
      if (!loading)
        saveCurrentDraft();
      // Runs even while loading, so the Clear button is enabled only when the shown phrase is
      // non-empty.
      clear.setEnabled(!phrase.getText().isEmpty());
    });

    keys.addListener(SWT.Selection, e -> {
      // The order matters here. The text still belongs to the old key, so it is saved before
      // selectedKey changes; otherwise it would be stored under the new key. For example, typing
      // "hello" on F1 and then picking F3 stores F1="hello", then shows F3's phrase.
      saveCurrentDraft();
      selectedKey = keys.getText();
      showSelectedPhrase();
    });

    ITDialogLayout.footer(shell, this::accept, shell::close);

    loadHotkeys();
    shell.pack();
    Rectangle area = getParent().getMonitor().getClientArea();
    Rectangle bounds = shell.getBounds();
    shell.setLocation(area.x + (area.width - bounds.width) / 2,
                      area.y + (area.height - bounds.height) / 2);
  }

  @SuppressWarnings("unchecked")
  public void loadHotkeys() {
    // A null map from the application becomes an empty draft. Copying the map keeps edits out of
    // the application's map until accept.
    Hashtable<String, String> hotKeys = (Hashtable<String, String>) Activator.getDefault().getITManageApplication().getHotKeys(community);
    draft = hotKeys == null ? new Hashtable<>() : new Hashtable<>(hotKeys);
    // Each load starts again on F1, keeping the combo selection and selectedKey in step.
    selectedKey = "F1";
    keys.select(0);
    showSelectedPhrase();
  }

  private void showSelectedPhrase() {
    // The finally block clears the flag even if setText throws, so later user edits are still
    // saved into the draft.
    loading = true;
    try {
      phrase.setText(draft.containsKey(selectedKey) ? draft.get(selectedKey) : "");
    } finally {
      loading = false;
    }
  }

  private void saveCurrentDraft() {
    String value = phrase.getText();
    // Only a truly empty string removes the key. A phrase of spaces alone is kept.
    if (value.isEmpty())
      draft.remove(selectedKey);
    else
      draft.put(selectedKey, value);
  }

  private void accept() {
    // Captures the text of the key still shown, in case it has not yet been stored.
    saveCurrentDraft();
    try {
      // setHotKeys gets its own copy and result gets another, so neither shares the draft table.
      Activator.getDefault().getITManageApplication().setHotKeys(new Hashtable<>(draft), community);
      result = new Hashtable<>(draft);
      shell.close();
    } catch (Exception e) {
      Activator.getDefault().log(Level.SEVERE, "Unable to save hotkeys: " + e.toString());
      MessageBox error = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
      error.setText("Unable to save hotkeys");
      error.setMessage("Your changes could not be saved. The dialog remains open so you can retry.");
      error.open();
    }
  }

  
}
