/*
 * Builds an add-content page with a path field and a Browse button that fills the field from a
 * file dialog. On OK, a path that names an existing file goes to the session's "Slides" content
 * creator. createView must run before handleOkPressed or resetView, since both use the text field
 * it makes, and it stores the session that the creator lookup later reads. The page offers no drop
 * target or transfer types.
 */
package com.ibm.rtc.meetings.library.documents;

import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.core.content.IContentCreator;
import com.ibm.rtc.meetings.core.content.IContentCreatorView;
import com.ibm.rtc.meetings.core.content.IContentCreatorViewListener;
import com.ibm.rtc.meetings.library.LibraryPlugin;
import com.ibm.rtc.meetings.library.strings.Messages;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Add-content page where a file is picked, by path or through Browse. On OK, the file is passed
 * to the "Slides" content creator.
 */
public class DocumentContentCreatorView implements IContentCreatorView {
	private Composite viewComposite = null;
	private Text pathText = null;
	private Session session = null;

	/**
	 * Listeners are dropped, so the dialog is never told of a change or an error on this page.
	 */
	public void addListener(IContentCreatorViewListener listener) {
	}

	public void createView(Composite parent, Session session, boolean isEditMode) {
		setSession(session);
		viewComposite = new Composite(parent, SWT.NONE);
		viewComposite.setLayout(new GridLayout(3, false));
		new Label(viewComposite, SWT.NONE).setText(Messages.fileView_label);
		pathText = new Text(viewComposite, SWT.BORDER | SWT.SINGLE);
		pathText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Button browse = new Button(viewComposite, SWT.PUSH);
		browse.setText(Messages.fileView_browse);
		browse.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				FileDialog dialog = new FileDialog(viewComposite.getShell(), SWT.OPEN);
				String path = dialog.open();
				// A cancelled dialog returns null, which leaves any typed path as it was.
				if (path != null)
					pathText.setText(path);
			}
		});
	}

	/**
	 * A path that names no file is skipped silently, as OK runs on every page of the dialog.
	 */
	public void handleOkPressed() {
		// Trimming lets a path with surrounding spaces still be found; an empty field gives a File
		// that is not a file, so nothing is created.
		File file = new File(pathText.getText().trim());
		if (file.isFile())
			getContentCreator().createContent(file);
	}

	public void setSession(Session session) {
		this.session = session;
	}

	public Session getSession() {
		return this.session;
	}

	public void dispose() {
	}

	public Image getChangedImage() {
		return null;
	}

	/**
	 * The creator is looked up by content type on each call, through whichever session was set
	 * last.
	 */
	private IContentCreator getContentCreator() {
		return getSession().getContentCreatorFactory().getContentCreator("Slides"); //$NON-NLS-1$
	}

	public Control getControl() {
		return this.viewComposite;
	}

	public Image getDefaultImage() {
		return LibraryPlugin.getDefault().getImage("ST9_dialog_document.png"); //$NON-NLS-1$
	}

	public DropTargetListener getDropTargetListener() {
		return null;
	}

	public Image getErrorImage() {
		return null;
	}

	public String getText() {
		return Messages.fileView_text;
	}

	public Transfer[] getTransferTypes() {
		return null;
	}

	/**
	 * Only the path is cleared; the session set by createView stays.
	 */
	public void resetView() {
		pathText.setText(""); //$NON-NLS-1$
	}
}
