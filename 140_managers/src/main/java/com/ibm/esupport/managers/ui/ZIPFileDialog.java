/*
 * Shows the entries of a ZIP archive in a table and, on OK, extracts each selected entry and hands
 * it to the case manager service as a new artifact in the given container. Each entry goes into
 * its own fresh temporary directory, which is deleted afterwards. The constructor opens the
 * archive and createDialogArea feeds it to a table viewer. The viewer's selection turns on the OK
 * button made in createButtonsForButtonBar, okPressed does the extraction, and close releases the
 * archive. The dialog is modeless and resizable.
 */
package com.ibm.esupport.managers.ui;

import com.ibm.esupport.managers.artifact.IArtifactDirectory;
import com.ibm.esupport.managers.casemgr.CaseException;
import com.ibm.esupport.managers.casemgr.CaseManagerService;
import com.ibm.esupport.managers.ui.internal.nls.Messages;
import com.ibm.esupport.managers.ui.internal.nls.UIStrings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

@SuppressWarnings("all")
public class ZIPFileDialog extends Dialog
{
	
		
	///////////////////////////////////
	// Instance variables 
	///////////////////////////////////

	private static final String className = "com.ibm.esupport.managers.ui"; //$NON-NLS-1$
	private static final Logger logger = Logger.getLogger(className);
	/**
	 * Base directory for the isaN extraction directories, read once when the class loads.
	 */
	private static final String TMP_DIR = System.getProperty("java.io.tmpdir"); //$NON-NLS-1$

	IArtifactDirectory container;
	/**
	 * Stays null when the archive could not be opened; close() skips it in that case.
	 */
	ZipFile zipFile;
	String dlgTitle;
	TableViewer tableViewer;
	private Shell parentShell;
	private Button ok_button;


	///////////////////////////////////
	// Constructors 
	///////////////////////////////////
	
	protected ZIPFileDialog(Shell parentShell, 
			IArtifactDirectory container, 
			File file)
	{

		super(parentShell);

		// Clears the application-modal bit and adds resizing, so the dialog does not block the
		// rest of the application while it is open.
		setShellStyle(((getShellStyle() & ~SWT.APPLICATION_MODAL) | SWT.RESIZE));
		this.dlgTitle = MessageFormat.format(UIStrings.ZIP_DLG_TITLE, new Object[]{file.getName()});
		
		try 
		{

			this.zipFile = new ZipFile(file);

		} 
		catch (ZipException e) 
		{

			// ZipException is a subclass of IOException, so it has to be caught first to get the
			// more specific message. In both cases the constructor still finishes and zipFile
			// stays null.
			String msg = Messages.INVALID_ZIP_FILE;
			logger.logp(Level.WARNING, className, "<init>", msg); //$NON-NLS-1$
			MenuHelper.errorDialog(msg);

		} 
		catch (IOException e) 
		{

			String msg = Messages.ERROR_READING_ZIP_FILE;
			logger.logp(Level.WARNING, className, "<init>", msg); //$NON-NLS-1$
			MenuHelper.errorDialog(msg);

		}

		this.container = container;
		this.parentShell = parentShell;
	}

	
	///////////////////////////////////
	// Overrides 
	///////////////////////////////////
	
	@Override
	protected void configureShell(Shell newShell) 
	{

		super.configureShell(newShell);

		// shell style
		setShellStyle(((getShellStyle() & ~SWT.APPLICATION_MODAL) | SWT.RESIZE));
		// Set title
		newShell.setText(dlgTitle);
		// Set size
		newShell.setSize(400, 400);
		// Set position
		newShell.setLocation(ResourceManagementUIHelper.calculatePosition(newShell.getParent().getShell().getSize(), 
				newShell.getSize()));
	}

	@Override
	public Control createDialogArea(Composite parent) {

		Composite pnl = parent;
		pnl.setLayout(new GridLayout());

		Label txt = new Label(pnl, SWT.NONE);
		txt.setText(UIStrings.EXTRACT_ZIP_FILE);

		Table table = new Table(pnl, 
				SWT.V_SCROLL 
				| SWT.H_SCROLL 
				| SWT.MULTI
				| SWT.BORDER
				);

		table.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL 
				| GridData.FILL_HORIZONTAL 
				| GridData.GRAB_VERTICAL 
				| GridData.FILL_VERTICAL));

		this.tableViewer = new TableViewer(table);

		this.tableViewer.setContentProvider(new ZIPFileContentProvider());
		this.tableViewer.setLabelProvider(new ZIPFileLabelProvider());
		// The content provider receives the ZipFile itself as input, and the label provider is
		// handed ZipEntry rows.
		this.tableViewer.setInput(zipFile);
		this.tableViewer.addSelectionChangedListener(new ISelectionChangedListener()
		{
			public void selectionChanged(SelectionChangedEvent event) 
			{
				// OK is enabled only while at least one row is selected. The null checks matter
				// because JFace builds the dialog area before the button bar, so ok_button can
				// still be unset when the viewer first reports a selection.
				if (event.getSelection() != null && !event.getSelection().isEmpty())
				{
					if (ok_button != null)
					{
						ok_button.setEnabled(true);
					}
				}
				else
				{
					if (ok_button != null)
					{
						ok_button.setEnabled(false);
					}
				}
			}
		});


		return pnl;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) 
	{
		super.createButtonsForButtonBar(parent);
		
		ok_button = this.getButton(OK);
		if (ok_button != null)
		{
			// Starts disabled because nothing is selected yet; the selection listener turns it on.
			ok_button.setEnabled(false);
		}
	}


	@Override
	public boolean close()
	{
		// The archive is closed only when the shell really closed; if super.close() returns false
		// the dialog stays up and still needs it. Errors while closing are ignored.
		boolean closed = super.close();
		if (closed && zipFile != null)
		{
			try
			{
				zipFile.close();
			} catch (IOException e) {}
		}
		return closed;
	}

	@Override
	protected void okPressed() {
	
		// Without a target container nothing is extracted. An error box is shown, and the dialog
		// stays open because super.okPressed is not reached.
		if (container == null)
		{
			
			MessageBox mb = new MessageBox(parentShell,  
				SWT.PRIMARY_MODAL 
				| SWT.ICON_ERROR 
				| SWT.OK);
			mb.setMessage(UIStrings.CASE_SELECT_MSG);
			mb.setText(""); //$NON-NLS-1$
			mb.open();
			
		}
		else
		{
			@SuppressWarnings("unchecked")
			Iterator<ZipEntry> i = ((IStructuredSelection)tableViewer.getSelection()).iterator();
			while (i.hasNext())
			{
				ZipEntry ze = i.next();

				FileOutputStream out = null;
				InputStream in = null;

				File tmpDir = null;
				File tmpFile = null;

				try 
				{

					in = zipFile.getInputStream(ze);

					// Each entry gets a new, empty directory, so two selected entries never write
					// into the same directory.
					tmpDir = ensureCleanExtractionDir();
					tmpFile = new File(tmpDir, ze.getName());

					// Reject entries that would be extracted outside the temp dir
					if (!tmpFile.getCanonicalPath().startsWith(tmpDir.getCanonicalPath() + File.separator))
					{
						// Example: with tmpDir /tmp/isa1, an entry named ../x resolves to /tmp/x
						// and is refused. The trailing separator also stops /tmp/isa10/y from
						// passing a bare /tmp/isa1 prefix test. The IOException ends in the
						// failed-extraction message.
						throw new IOException(ze.getName());
					}

					// Entry names can hold directories, such as logs/a.txt, so the parent path is
					// created before the file is written.
					File parent = tmpFile.getParentFile();
					if (!parent.exists()) {
						parent.mkdirs();
					}

					tmpFile.createNewFile();
					out = new FileOutputStream(tmpFile);

					byte[] buffer = new byte[4096];
					int numRead = 0;

					// Copies in 4096-byte chunks until read returns -1 at the end of the entry.
					while ((numRead = in.read(buffer)) > -1)
					{
						out.write(buffer, 0, numRead);
					}

					((CaseManagerService)CaseManagerService.getCaseManagerService()).createNewArtifact(container, 
							tmpDir, 
							tmpFile);

				} 
				catch (IOException e) 
				{

					// The entry name goes into the message so the user can tell which of several
					// selected entries failed.
					String msg = MessageFormat.format(Messages.FAILED_TO_EXTRACT_FILE, new Object[] {ze.getName()});
					logger.logp(Level.WARNING, className, "okPressed", msg); //$NON-NLS-1$
					MenuHelper.errorDialog(msg);

				} 
				catch (CaseException e) 
				{

					String msg = MessageFormat.format(Messages.FAILED_TO_IMPORT_ARCHIVE_FILE, new Object[] {ze.getName()});
					logger.logp(Level.WARNING, className, "okPressed", msg); //$NON-NLS-1$
					MenuHelper.errorDialog(msg);

				} 
				finally
				{
					// Both streams are closed before the directory is deleted, so the extracted
					// file is no longer held open.
					try 
					{
						if (out != null) 
						{
							out.flush();
							out.close();
						}

					} catch (IOException e) {}

					try 
					{
						if (in != null) 
						{
							in.close();
						}

					} catch (IOException e) {}

					// Deletion runs after createNewArtifact has returned or thrown, so anything
					// the import needs from tmpFile must be taken during that call. A failed
					// deletion is ignored.
					try 
					{
						// Clean up the temp dir that we don't need anymore
						deleteDir(tmpDir);

					} catch (IOException e) {}

					// The tree is refreshed after every entry, whether or not it was imported.
					MenuHelper.refreshTree();
				}
			}
						
			// Closes the dialog once every selected entry has been tried, even if some failed.
			super.okPressed();
		}
	}

	
	///////////////////////////////////
	// Private methods
	///////////////////////////////////

	private static File ensureCleanExtractionDir() throws IOException
	{
		// Picks the first isaN name not yet present under the temp directory and creates it.
		// Example: if isa0 and isa1 exist, count reaches 2 and isa2 is made. If mkdirs returns
		// false, an IOException carrying the absolute path is thrown.
		int count = 0;
		File tmpDir = new File(TMP_DIR, "isa" + count); //$NON-NLS-1$
		while (tmpDir.exists())
		{
			tmpDir = new File(TMP_DIR, "isa" + ++count); //$NON-NLS-1$
		}
		boolean dirCreated = tmpDir.mkdirs();

		if (dirCreated)
		{
			return tmpDir;

		}
		else
		{
			String msg = MessageFormat.format(Messages.FAILED_TO_CREATE_TMP_DIR, new Object[] {tmpDir.getAbsolutePath()});
			throw new IOException(msg);
		}
	}

	private static void deleteDir(File tmpDir) throws IOException
	{
		// Deletes depth-first. Null or a missing directory returns at once, which covers the case
		// where ensureCleanExtractionDir threw before tmpDir was set.
		if (tmpDir == null || !tmpDir.exists())
		{
			return;
		}

		File[] tmpFiles = tmpDir.listFiles();

		for (int i = 0; i < tmpFiles.length; i++)
		{
			if (tmpFiles[i].isDirectory())
			{
				deleteDir(tmpFiles[i]);
			}
			else
			{
				// A failed file delete is not reported here; it makes the directory delete below
				// fail, and that throws.
				tmpFiles[i].delete();
			}
		}

		if (!tmpDir.delete())
		{
			String msg = MessageFormat.format(Messages.FAILED_TO_DELETE_TMP_DIR, new Object[] {tmpDir.getAbsolutePath()});
			throw new IOException(msg);
		}
	}

	


}
