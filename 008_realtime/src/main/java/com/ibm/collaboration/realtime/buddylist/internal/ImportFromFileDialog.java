/*
 * Collects a contact-list file to import and, optionally, two import options, and checks the
 * choice before closing. The caller sets the filter extensions and community before opening.
 * createDialogArea builds a header, a path field that a Browse file chooser fills, and, only when
 * allowReplaceOption was passed, the merge and replace check boxes. okPressed checks that the
 * typed path exists and ends in an extension from filters; only then does it copy the file and
 * check box states into fields and store the merge choice as a preference. Once the dialog closes,
 * callers read the result through getImportFile, replaceExistingList and mergeImportedCommsByHost.
 */
package com.ibm.collaboration.realtime.buddylist.internal;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.imhub.ImHub;
import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.ui.util.ImageCache;
import com.ibm.collaboration.realtime.ui.widgets.ScrolledPage;

import java.io.File;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

class ImportFromFileDialog extends Dialog {
	static final int BROWSE_ID = 400;
	private Text filenameText;
	private Button browseBtn;
	/**
	 * Stays null until okPressed accepts a file, so a cancelled dialog yields null from
	 * getImportFile.
	 */
	private File importFile = null;
	protected String connectionFilter = null;
	/**
	 * The file chooser and matchesFileFilter share these patterns; only the text after the last
	 * dot of a chosen name is compared with the end of each pattern.
	 */
	private String[] filters = { "*.xml" }; //$NON-NLS-1$
	/**
	 * Both option flags stay false unless the options are shown and the dialog is confirmed.
	 */
	private boolean replaceExistingList;
	private boolean mergeImportedCommsByHost;
	/**
	 * Decides both whether the option check boxes are built and whether okPressed reads them;
	 * replaceBtn and mergeCommsBtn stay null when it is false.
	 */
	private final boolean allowReplaceOption;
	private Button replaceBtn;
	private Button mergeCommsBtn;
	private CommunityInternal community;
	
	public ImportFromFileDialog(Shell parentShell, boolean allowReplaceOption) {
		super(parentShell);
		this.allowReplaceOption = allowReplaceOption;
	}
	
	public void setFilterExtensions(String[] filters) {
		this.filters = filters;
	}
	
	/**
	 * Call this before the dialog opens, since createDialogArea reads it once to choose the header
	 * text with or without the host.
	 */
	public void setCommunity(CommunityInternal community) {
		this.community = community;
	}
	
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.importContactList);
		shell.setImage(ImageCache.getImage(ImHub.getDefault(), "images/icon.png"));
	}
	
	protected Control createDialogArea(Composite parent) {
		Composite classComp = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		classComp.setLayout(layout);
		classComp.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		Composite fileComp = new Composite(classComp, SWT.NONE);
		GridData gdata = new GridData(GridData.FILL_BOTH);
		gdata.grabExcessHorizontalSpace = true;
		gdata.grabExcessVerticalSpace = true;
		fileComp.setLayoutData(gdata);
		FormLayout llayout = new FormLayout();
		fileComp.setLayout(llayout);
		Label headerLabel = new Label(fileComp, SWT.WRAP | SWT.SHADOW_OUT);
		String headerText = null;
		if (community != null) {
			headerText = NLS.bind(Messages.importContactsFileHeader, community.getHost());
		} else {
			headerText = Messages.importContactsFileHeader2;
		}
		
		headerLabel.setText(headerText);

		Label fileLabel = new Label(fileComp, SWT.NONE);
		fileLabel.setText(Messages.fileLabel);

		filenameText = new Text(fileComp, SWT.BORDER | SWT.DRAG);
		browseBtn = new Button(fileComp, SWT.PUSH);
		browseBtn.setText(Messages.browseButton);
		// A cancelled chooser returns null and leaves the typed path unchanged.
		browseBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				FileDialog fd = new FileDialog(getShell(), SWT.OPEN);
				fd.setFilterExtensions(filters);
				String filename = fd.open();

				if (filename != null) {
					File file = new File(filename);
					// show the whole path to ensure it's correct
					filenameText.setText(file.getAbsolutePath());
					filenameText.setToolTipText(file.getAbsolutePath());
				}
			}
		});

		FormData gd = new FormData();
		gd.left = new FormAttachment(0, 10);
		gd.top = new FormAttachment(0, 10);
		headerLabel.setLayoutData(gd);

		gd = new FormData();
		gd.left = new FormAttachment(0, 15);
		gd.top = new FormAttachment(headerLabel, 10);
		fileLabel.setLayoutData(gd);

		gd = new FormData();
		gd.top = new FormAttachment(fileLabel, 0, SWT.CENTER);
		gd.left = new FormAttachment(fileLabel, 10);
		// The text field stretches between the label and the Browse button, with 250 as its
		// preferred width.
		gd.right = new FormAttachment(browseBtn, -5);
		gd.width = 250;
		filenameText.setLayoutData(gd);

		FormData bgd = new FormData();
		// aligned browse button to text
		bgd.top = new FormAttachment(fileLabel, 0, SWT.CENTER);
		bgd.right = new FormAttachment(100, -15);

		// Measures the localized button label so the button comes out 20 pixels wider than its
		// text; the GC is disposed right after because it holds a native resource.
		GC gc = new GC(parent);
		int width = gc.textExtent(Messages.browseButton).x;
		gc.dispose();

		bgd.width = width + 20;
		browseBtn.setLayoutData(bgd);

		// *****************************************************//
		// OPTIONS
		// *****************************************************//
		if (allowReplaceOption) {
			Composite optionsComp = new Composite(classComp, SWT.NONE);
			optionsComp.setLayout(new FillLayout());
			
			GridData optionsGrid = new GridData(GridData.FILL_BOTH);
			optionsGrid.grabExcessHorizontalSpace = true;
			optionsGrid.grabExcessVerticalSpace = true;
			optionsComp.setLayoutData(optionsGrid);
			ScrolledPage scrolledPage = new ScrolledPage(optionsComp);
			Composite sc = scrolledPage.getBody();
			sc.setBackground(parent.getBackground());
			sc.setLayout(new FormLayout());
			sc.setLayoutData(new GridData(GridData.FILL_BOTH));

			mergeCommsBtn = new Button(sc, SWT.CHECK);
			mergeCommsBtn.setText(Messages.mergeImportedCommunities);
			// The merge box starts from the saved preference, while the replace box always starts
			// cleared.
			boolean mergePref = ImHub.getDefault().getPrefAsBoolean("mergeImportedCommsByHost");
			mergeCommsBtn.setSelection(mergePref);

			this.replaceBtn = new Button(sc, SWT.CHECK);
			replaceBtn.setText(Messages.replaceExistingContactList);

			gd = new FormData();
			gd.left = new FormAttachment(0, 15);
			gd.top = new FormAttachment(0, 0);
			mergeCommsBtn.setLayoutData(gd);

			gd = new FormData();
			gd.left = new FormAttachment(mergeCommsBtn, 0, SWT.LEFT);
			gd.top = new FormAttachment(mergeCommsBtn, 5, SWT.BOTTOM);
			replaceBtn.setLayoutData(gd);
		}
		
		return parent;
	}

	/**
	 * On a missing or wrongly typed file, a warning is shown and super.okPressed is not called, so
	 * the dialog stays open for another try.
	 */
	protected void okPressed() {
		File file = doGetImportFile();
		String errorMsg = null;

		// doGetImportFile never returns null, so in practice this is an existence check on the
		// typed path.
		if (!(file != null && file.exists())) {
			errorMsg = Messages.noImportFileNotExist;
			MessageDialog.openWarning(getShell(), Messages.fileError, errorMsg);
		} else if (!matchesFileFilter(file)) {
			errorMsg = Messages.noImportBadFileType;
			MessageDialog.openWarning(getShell(), Messages.fileError, errorMsg);
		} else {
			importFile = file;
			if (allowReplaceOption) {
				replaceExistingList = replaceBtn.getSelection();
				mergeImportedCommsByHost = mergeCommsBtn.getSelection();
				
				// Saving the merge choice makes it the starting state of the check box the next
				// time the dialog opens.
				ImHub.getDefault().storePref("mergeImportedCommsByHost", mergeImportedCommsByHost);
				ImHub.getDefault().savePluginPreferences();
			}
			super.okPressed();
		}
	}
	
	/**
	 * Takes the extension from the last dot of the name and matches it, ignoring case, against the
	 * tail of each filter; for example list.XML gives .XML, which matches the last four characters
	 * of *.xml. A name with no dot makes substring throw, which the catch turns into false. An
	 * extension longer than a filter gives a negative offset, which regionMatches rejects.
	 */
	private boolean matchesFileFilter(File file) {
		boolean matches = false;
		
		try {
			String filename = file.getName();
			String fileType = filename.substring(filename.lastIndexOf("."));
			
			if (fileType != null) {
				for (int i = 0; i < filters.length; i++) {
					if (filters[i].regionMatches(true, filters[i].length() - fileType.length(), fileType, 0, fileType.length())) {
						matches = true;
						break;
					}
				}
			}
		} catch (Exception e) {
		}
		
		return matches;
	}
	
	private File doGetImportFile() {
		File file = null;
		// Wraps whatever text is in the field without checking it; okPressed does the checking.
		String filename = filenameText.getText();
		file = new File(filename);
		return file;
	}
	
	public File getImportFile() {
		return importFile;
	}
	
	public boolean replaceExistingList() {
		return replaceExistingList;
	}
	
	public boolean mergeImportedCommsByHost() {
		return mergeImportedCommsByHost;
	}
}
