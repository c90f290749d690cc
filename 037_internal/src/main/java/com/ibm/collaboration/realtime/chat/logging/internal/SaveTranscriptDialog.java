/*
 * Asks where and in which format to save a chat transcript, then prepares that file on disk. The
 * constructor resolves a default folder from the conversation's last saved path, then the
 * `save.file.location` preference, then a Documents/SavedChats folder under the user's home. That
 * folder seeds the path field, the radio buttons and the file browser. `openDialog` runs the
 * dialog and returns the path that `okPressed` accepted, with the format read afterwards through
 * `getSaveAsType`. `okPressed` records the chosen folder and base name per conversation, confirms
 * any overwrite, creates missing parent folders and the empty file, and keeps the dialog open on
 * any failure.
 */
package com.ibm.collaboration.realtime.chat.logging.internal;

import com.ibm.collaboration.realtime.chat.logging.ChatLoggingApiPlugin;
import com.ibm.collaboration.realtime.chat.logging.strings.Messages;
import com.ibm.collaboration.realtime.util.EnvVariableResolver;
import com.ibm.collaboration.realtime.util.OSUtils;

import java.io.File;
import java.io.IOException;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog from where the user can choose to save a chat transcript to either (a) HTML
 * or (b) plain text format.
 * This class is also responsible for finding the full path of the file to save, create
 * the full path and taking care of overwriting existing file.
 */
public class SaveTranscriptDialog extends Dialog {

	private static final String EXTENSION_RICH  = ".html";
	private static final String EXTENSION_PLAIN = ".txt";

	private static String[] extensionsRich = { "*" + SaveTranscriptDialog.EXTENSION_RICH };
	private static String[] extensionsPlain = { "*" + SaveTranscriptDialog.EXTENSION_PLAIN };

	private Button buttonAsHtml;
	private Button buttonAsText;
	private Button buttonBrowse;
	private Text textBrowse;

	private String defaultSaveLocation;
	private String filename;
	private String result;
	private int resultType;
	private String _conversationID;

    public SaveTranscriptDialog(Shell shell, String filename, String conversationID) {
        super(shell);
        this._conversationID = conversationID;
        this.result = null;
        this.filename = filename;

        // A path stored by a previous `okPressed` ends with a separator; the trailing-separator
        // step at the end of the constructor strips it.
        defaultSaveLocation = ChatLoggingUtil.getFilepath(conversationID);
        if(null==defaultSaveLocation)
        defaultSaveLocation = ChatLoggingApiPlugin.getDefault().getPref(
	                "save.file.location");

        if (defaultSaveLocation != null && !defaultSaveLocation.equals("")) {
        	if (defaultSaveLocation.trim().startsWith("${")) {
        		// possible environment variable
        		String trimmed = defaultSaveLocation.trim();
        		// The variable name runs up to the first separator, so "${X}/saved" passes "${X}"
        		// to the resolver and appends "/saved" to its result.
        		int separatorIndex = trimmed.indexOf(File.separator);
        		String envVarName = separatorIndex < 0 ? trimmed : trimmed.substring(0, separatorIndex);
        		defaultSaveLocation = EnvVariableResolver.getSystemEnvVariable(envVarName) + trimmed.substring(envVarName.length());
        	}
        } else {
        	// With no stored path and no preference, the default is relative; the block below
        	// anchors it under user.home.
        	if (OSUtils.isWin32()) {
        		defaultSaveLocation = "My Documents" + File.separator + "SavedChats";
        	} else {
        		defaultSaveLocation = "Documents" + File.separator + "SavedChats";
        	}
        }
        
        // Relative values are placed under user.home, e.g. "Documents/SavedChats" becomes
        // user.home + "/Documents/SavedChats". The separator is added only when the value does not
        // already start with one.
        if (!new File(defaultSaveLocation).isAbsolute()) {
        	if (defaultSaveLocation.startsWith(File.separator)) {
        		defaultSaveLocation = System.getProperty("user.home") + defaultSaveLocation;
        	} else {
        		defaultSaveLocation = System.getProperty("user.home") + File.separator + defaultSaveLocation;
        	}
        }
        
        // do we have a trailing separator?  if so, remove it
        if (defaultSaveLocation.trim().length() > 0) {
        	// Only one trailing separator is removed, so later concatenation with File.separator
        	// gives a single separator.
        	if (defaultSaveLocation.endsWith(File.separator)) {
        		defaultSaveLocation = defaultSaveLocation.substring(0, defaultSaveLocation.length() - 1);
        	}
        }
    }
    
	protected void setShellStyle(int newShellStyle) {
		// The requested style is ignored. The shell always gets close and title controls, a border
		// and application-modal behaviour.
		super.setShellStyle(SWT.CLOSE | SWT.TITLE | SWT.BORDER | SWT.APPLICATION_MODAL | getDefaultOrientation());
	}
	
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.dialog_title_save_transcript);
	}

	/**
	 * Returns full path of the file the use wants to save the transcript to, or null
	 * if the user cancelled out of the dialog.
	 * 
	 * @return File path with extension or null
	 */
	public String openDialog() {
		// Reset so that a cancel, or a failed OK followed by a close, returns null rather than a
		// path from an earlier run.
		result = null;
		open();
		return result;
	}
	
	public int getSaveAsType() {
		// Returns 1 for HTML and 2 for plain text. The value is set only when OK is pressed with a
		// non-empty path, and stays 0 before that.
		return resultType;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets
	 * .Composite)
	 */
	protected Control createDialogArea(Composite parent) {

		Composite contentComposite = new Composite(parent, SWT.NONE);

		Group group = new Group(contentComposite, SWT.NONE);
		group.setText(Messages.dialog_group_save_as);

		buttonAsHtml = new Button(group, SWT.RADIO);
		buttonAsHtml.setText(Messages.dialog_as_rich_text);
		buttonAsHtml.setSelection(true);
		buttonAsHtml.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Choosing a format overwrites the field with the default folder and extension,
				// which discards any path picked through Browse.
				textBrowse.setText(defaultSaveLocation + File.separator + filename + EXTENSION_RICH);
			}
		});

		buttonAsText = new Button(group, SWT.RADIO);
		buttonAsText.setText(Messages.dialog_as_plain_text);
		buttonAsText.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				textBrowse.setText(defaultSaveLocation + File.separator + filename + EXTENSION_PLAIN);
			}
		});

		Label label = new Label(contentComposite, SWT.NONE);
		label.setText(Messages.dialog_dir_to_save);

		textBrowse = new Text(contentComposite, SWT.BORDER);
		// The field starts with the HTML path because the HTML radio is preselected.
		textBrowse.setText(defaultSaveLocation + File.separator + filename + EXTENSION_RICH);

		buttonBrowse = new Button(contentComposite, SWT.PUSH);
		buttonBrowse.setText(Messages.dialog_button_browse);
		buttonBrowse.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent arg0) {

				FileDialog fileDialog = new FileDialog(getShell(), SWT.SAVE);
				String directory = SaveTranscriptDialog.this.defaultSaveLocation;
				// The browser is seeded with the default folder, not the folder currently typed in
				// the field.
				String file = filename + (buttonAsHtml.getSelection() ? EXTENSION_RICH : EXTENSION_PLAIN);

				fileDialog.setFileName(file);
				if (buttonAsHtml.getSelection()) {
					fileDialog.setFilterExtensions(extensionsRich);
				} else {
					fileDialog.setFilterExtensions(extensionsPlain);
				}

				fileDialog.setFilterPath(directory);
				File path = new File(directory);
				// `mkdir` creates only the last folder level, so that the filter path exists when
				// its parent already does.
				path.mkdir();
				// `FileDialog.open` returns null on cancel, and the field then stays unchanged.
				String newFile = fileDialog.open();
				if (newFile !=  null) {
					textBrowse.setText(newFile);
				}
			}
		});

		FormLayout layout = new FormLayout();
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		contentComposite.setLayout(layout);

		layout = new FormLayout();
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		group.setLayout(layout);
		FormData data = new FormData();
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		group.setLayoutData(data);
		
		data = new FormData();
		buttonAsHtml.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(buttonAsHtml, 10);
		buttonAsText.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(group, 10);
		// The field stretches between the label and the Browse button, with 300 pixels as its
		// width hint.
		data.left = new FormAttachment(label, 5);
		data.width = 300;
		data.right = new FormAttachment(buttonBrowse, -5);
		textBrowse.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(group, 12);
		data.left = new FormAttachment(0, 0);
		label.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(group, 8);
		data.right = new FormAttachment(100, 0);
		buttonBrowse.setLayoutData(data);

		return contentComposite;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.Dialog#okPressed()
	 */
	protected void okPressed() {
		try {
			String text = textBrowse.getText();
			if(text != null)
			{
				String filepath = text;
				// Split at the last separator: "/u/Chats/conv.html" gives the folder "/u/Chats/"
				// (separator kept) and the name "conv.html".
				int offset = filepath.lastIndexOf(System.getProperty("file.separator"));
				filepath = filepath.substring(0, offset+1);
				String fileNameText = text.substring(offset+1, text.length());
				String filename = fileNameText;
				offset = filename.lastIndexOf(".");
				// Requiring `offset > 0` keeps a name that starts with its only dot, such as
				// ".html", whole; "conv.html" becomes "conv".
				if(offset > 0)
					filename = filename.substring(0, offset);
				// These stored values become the default folder and name the next time this
				// conversation's dialog is built.
				ChatLoggingUtil.addFilename(_conversationID, filename);
				ChatLoggingUtil.addFilepath(_conversationID, filepath);

			String path = text.trim();
			if (path.length() > 0) {
				result = path;
				if (buttonAsText.getSelection()) {
					// Plain text maps to 2, and every other choice maps to 1 (HTML).
					resultType = 2;
				} else {
					resultType = 1;
				}
			}
			File file = new File(path);
			if (file.exists()) {
				if (!MessageDialog.openQuestion(getShell(), 
						com.ibm.collaboration.realtime.ui.strings.Messages.dialog_file_exists, 
						com.ibm.collaboration.realtime.ui.strings.Messages.dialog_file_overwrite)) {
					// Returning without calling super.okPressed keeps the dialog open so the user
					// can choose another path.
					result = null;
					return;
				}
				// attempt to overwrite file
			}
			
			// we still have to check to see if the path provided by the user is valid
			boolean invalidPath = false;
			// A bare name such as "conv.html" has no parent and is rejected as an invalid path.
			File parent = file.getParentFile();
			if (parent != null) {
				// attempt to create path
				if (!parent.exists()) {
					parent.mkdirs();
				}
				// Checked again after `mkdirs` because creation can fail silently.
				if (!parent.exists()) {
					// couldn't find or create this path
					invalidPath = true;
				}
			} else {
				// definitely an invalid path
				invalidPath = true;
			}
			if (invalidPath) {
				// show a dialog saying the path is invalid
				MessageDialog.openError(getShell(), Messages.dialog_badpath_title, Messages.dialog_badpath_message);
				result = null;
				return;
			} else {
				try {
					// `createNewFile` creates an empty file only when none exists. For an existing
					// file it returns false without throwing, so overwrite still proceeds.
					file.createNewFile();
				} catch (IOException e) {
					MessageDialog.openWarning(getShell(), 
							Messages.dialog_group_save_as, 
							NLS.bind(Messages.dialog_invalid_filename_message, fileNameText));
					result = null;
					return;
				}
			}
		}
		} catch (RuntimeException e) {
			// Any runtime failure in the steps above is shown as a bad path, and the dialog stays
			// open.
			MessageDialog.openError(getShell(), Messages.dialog_badpath_title, Messages.dialog_badpath_message);
			return;
		}

		// The dialog closes only when every check above has passed.
		super.okPressed();
	}
}
