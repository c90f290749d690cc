/*
 * Builds a modal dialog that asks for a new folder name and lets the user pick, from a tree of
 * folders, the folder it will sit under. The constructor creates two fonts and a white colour,
 * close disposes them, and createDialogArea makes them again if they were disposed, so the same
 * instance can be opened more than once. The text field keeps itsFolderName trimmed and turns the
 * Create button on or off. The tree's selection listener keeps fldSelect current. okPressed
 * rejects names longer than 64 characters, and callers read the results through getFolderName and
 * getSelectFolder after the dialog closes.
 */
package com.ibm.collaboration.realtime.persistentchat;

import com.ibm.collaboration.realtime.bcs.util.BCSActionUtil;
import com.ibm.collaboration.realtime.bcs.util.CustomMessageDialog;
import com.ibm.collaboration.realtime.persistentchat.strings.Messages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.TreeAdapter;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;

public class DlgNewFolder extends Dialog
{
	private TreeViewer treeViewer;

	private Text txtName;
	
	/**
	 * Parent folder chosen in the tree; callers may set it before open so that it is preselected,
	 * and it is read back after close.
	 */
	private PCItemFolder fldSelect = null;

	/**
	 * Trimmed text of the name field, updated on every edit; it stays null until the user types.
	 */
	private String itsFolderName;

	/**
	 * Fonts and colour owned by this dialog; they are created in the constructor or
	 * createDialogArea and disposed only in close.
	 */
	private Font messageFont;
	private Font titleFont;

	private Color bckColor;

	public DlgNewFolder(Shell parentShell)
	{
		super(parentShell);

		// RESIZE is added to the default dialog style so the user can enlarge the folder tree.
		setShellStyle(getShellStyle() | SWT.RESIZE);

		FontData fd = new FontData("Arial", 10, SWT.NORMAL);
		messageFont = new Font(Display.getDefault(), fd);

		FontData fontData = new FontData();
		fontData.setName("Arial");
		fontData.setHeight(13);
		fontData.setStyle(SWT.BOLD);
		titleFont = new Font(Display.getDefault(), fontData);

		bckColor = new Color(Display.getCurrent(), 255, 255, 255);
	}

	@Override
	protected void configureShell(Shell shell)
	{
		super.configureShell(shell);

		shell.setText(Messages.productName);
		// The shell background colour is owned here and disposed together with the shell.
		final Color shellColor = new Color(Display.getCurrent(), 238, 238, 238);
		shell.setBackground(shellColor);
		shell.addDisposeListener(new DisposeListener()
		{
			public void widgetDisposed(DisposeEvent e)
			{
				shellColor.dispose();
			}
		});
		// The shell cannot be resized below 500 by 350 pixels.
		shell.setMinimumSize(500, 350);

		// Two window icons are set on the shell.
		Image images[] = new Image[2];

		images[0] = PersistentChatWindow.getImage(
				"images/ST9_window_title_chatrooms.png",
				"com.ibm.collaboration.realtime.persistentchat_images/ST9_window_title_chatrooms.png");

		images[1] = PersistentChatWindow
				.getImage(
						"images/ST9_window_title_chat_rooms_32px.png",
						"com.ibm.collaboration.realtime.persistentchat_images/ST9_window_title_chat_rooms_32px.png");

		shell.setImages(images);
	}

	@Override
	public boolean close()
	{
		// The resources are disposed only when the dialog really closed; a refused close leaves
		// the dialog in use.
		boolean closed = super.close();
		if (closed)
		{
			messageFont.dispose();
			titleFont.dispose();
			bckColor.dispose();
		}
		return closed;
	}

	protected void createButtonsForButtonBar(Composite parent)
	{
		this.createButton(parent, IDialogConstants.OK_ID,
				Messages.createButton, true);

		this.createButton(parent, IDialogConstants.CANCEL_ID,
				IDialogConstants.CANCEL_LABEL, false);
	}

	protected Control createDialogArea(Composite parent)
	{
		// After an earlier close the fonts are disposed, so all three resources are rebuilt; only
		// messageFont is tested, because close disposes all three together.
		if (messageFont.isDisposed())
		{
			messageFont = new Font(Display.getDefault(), new FontData("Arial", 10, SWT.NORMAL));
			titleFont = new Font(Display.getDefault(), new FontData("Arial", 13, SWT.BOLD));
			bckColor = new Color(Display.getCurrent(), 255, 255, 255);
		}

		Composite header = new Composite(parent, SWT.NONE);

		// This composite is the dark title banner; it draws nothing itself and relies on paint.
		Composite message = new Composite(header, SWT.NONE);

		message.setLayout(new FormLayout());

		FormData formData = new FormData();

		formData.top = new FormAttachment(0, 0);
		formData.left = new FormAttachment(0, 0);
		formData.right = new FormAttachment(100, 0);
		// The banner height comes from the helper for the folder-name text, while paint fills to
		// the height returned for the title text.
		formData.height = BCSActionUtil.getPanelHeight(message,
				Messages.FolderName);

		message.setLayoutData(formData);

		message.addPaintListener(new PaintListener()
		{
			public void paintControl(PaintEvent e)
			{
				paint(e);
			}
		});

		// In high-contrast mode the system info background replaces the fixed white.
		if (Display.getDefault().getHighContrast())
			header.setBackground(parent.getDisplay().getSystemColor(
					SWT.COLOR_INFO_BACKGROUND));
		else
			header.setBackground(bckColor);

		// INHERIT_DEFAULT lets the labels and other child controls show the header background.
		header.setBackgroundMode(SWT.INHERIT_DEFAULT);

		Label labelName = new Label(header, SWT.NONE);

		labelName.setText(Messages.FolderName);
		labelName.setFont(messageFont);

		txtName = new Text(header, SWT.BORDER);

		txtName.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				// The OK button is enabled only when the trimmed text is non-empty. For example, "
				// a " is stored as "a" and enables it, while "   " becomes "" and disables it.
				itsFolderName = txtName.getText();

				// Trim input string to remove leading/trailing blank spaces
				if(itsFolderName != null)
					itsFolderName = itsFolderName.trim();
				
				// Check for empty string
				if(itsFolderName==null || itsFolderName.length()==0)
				{
					getButton(IDialogConstants.OK_ID).setEnabled(false);
				} else
					getButton(IDialogConstants.OK_ID).setEnabled(true);
			}
		});

		Label labelParent = new Label(header, SWT.WRAP);

		labelParent.setText(Messages.SelectSubFolder);
		labelParent.setFont(messageFont);

		treeViewer = new TreeViewer(header, SWT.BORDER);

		DlgTreeContentProvider contentProvider = new DlgTreeContentProvider();

		treeViewer.setContentProvider(contentProvider);

		TabChatRoomTreeLabelProvider labelProvider = new TabChatRoomTreeLabelProvider(treeViewer);

		treeViewer.setLabelProvider(labelProvider);

		// fldSelect changes only on a non-empty selection, so clearing the selection keeps the
		// last folder. The cast holds because DlgTreeContentProvider only returns PCItemFolder
		// elements.
		treeViewer.addSelectionChangedListener(new ISelectionChangedListener()
		{
			public void selectionChanged(SelectionChangedEvent event)
			{
				ISelection sel = event.getSelection();

				if (sel instanceof StructuredSelection)
				{
					StructuredSelection ssel = (StructuredSelection) sel;

					if (ssel.size() > 0)
						fldSelect = (PCItemFolder) ssel.getFirstElement();
				}
			}
		});

		TreeAdapter treeListener = new TreeAdapter()
		{
			// After a folder is expanded or collapsed, its label and image are refreshed through
			// the label provider. The update is posted with asyncExec, so it runs after the tree
			// event has finished.
			private void refreshItem(TreeEvent e)
			{
				if (e.item instanceof TreeItem)
				{
					TreeItem item = (TreeItem) e.item;

					if (item.getData() instanceof PCItemFolder)
					{
						final PCItemFolder folder = (PCItemFolder) item.getData();

						Display display = Display.getCurrent();

						display.asyncExec(new Runnable()
						{
							public void run()
							{
								treeViewer.update(folder, null);
							}
						});
					}
				}
			}

			@Override
			public void treeExpanded(TreeEvent e)
			{
				refreshItem(e);
			}

			@Override
			public void treeCollapsed(TreeEvent e)
			{
				refreshItem(e);
			}
		};

		treeViewer.getTree().addTreeListener(treeListener);

		// The controls are stacked with FormLayout: banner, name label 15 px below it, text 5 px
		// below the label, parent label 15 px below the text, then the tree 5 px below that and
		// reaching to 15 px above the bottom. Each has 5 px side margins.
		header.setLayout(new FormLayout());

		GridData data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		data.verticalAlignment = GridData.FILL;
		data.grabExcessVerticalSpace = true;
		data.grabExcessHorizontalSpace = true;
		header.setLayoutData(data);

		FormData labelFormName = new FormData();
		labelFormName.left = new FormAttachment(0, 5);
		labelFormName.top = new FormAttachment(message, 15);
		labelName.setLayoutData(labelFormName);

		FormData txtFormName = new FormData();
		txtFormName.left = new FormAttachment(0, 5);
		txtFormName.right = new FormAttachment(100, -5);
		txtFormName.top = new FormAttachment(labelName, 5);
		txtName.setLayoutData(txtFormName);

		FormData labelFormParent = new FormData();
		labelFormParent.left = new FormAttachment(0, 5);
		labelFormParent.right = new FormAttachment(100, -5);
		labelFormParent.top = new FormAttachment(txtName, 15);
		labelParent.setLayoutData(labelFormParent);

		FormData treeForm = new FormData();
		treeForm.left = new FormAttachment(0, 5);
		treeForm.top = new FormAttachment(labelParent, 5);
		treeForm.right = new FormAttachment(100, -5);
		treeForm.bottom = new FormAttachment(100, -15);
		// 110 is only a preferred height; the top and bottom attachments still stretch the tree
		// with the dialog.
		treeForm.height = 110;
		treeViewer.getTree().setLayoutData(treeForm);

		treeViewer.setInput(ExtPersistentChatPlugin.getDefault().getData());

		// The whole tree is expanded before the selection is set, so setSelection can reveal a
		// folder at any depth.
		treeViewer.expandAll();

		treeViewer.refresh();

		// With no preset folder, or with the synthetic root preset, the first top-level item is
		// selected, which is the root folder supplied by DlgTreeContentProvider.
		if (fldSelect == null || fldSelect.getId().equals("userRootFolderId"))
		{
			Object sel = treeViewer.getTree().getItem(0).getData();

			StructuredSelection structuredSel = new StructuredSelection(sel);

			treeViewer.setSelection(structuredSel, true);
		} else
			//
			// Restore the selection
			//
			treeViewer.setSelection(new StructuredSelection(fldSelect), true);

		// JFace creates the button bar after the dialog area, so the OK button does not exist yet.
		// It is disabled later through asyncExec, which keeps it off until a name is typed.
		Display.getCurrent().asyncExec(new Runnable()
		{
			public void run()
			{
				getButton(IDialogConstants.OK_ID).setEnabled(false);
			}
		});

		return header;
	}

	@Override
	protected void okPressed()
	{
		// The length is checked on the trimmed name. A 65-character name shows the error and keeps
		// the dialog open with focus back in the field, while a 64-character name closes it with
		// OK.
		if (itsFolderName.length() > 64)
		{
			CustomMessageDialog msgDlg = new CustomMessageDialog(getShell(),
					Messages.TitleNewFolder, Messages.msgErrFolderSize,
					IDialogConstants.OK_LABEL, false);

			Image images[] = new Image[2];

			images[0] = PersistentChatWindow
					.getImage(
							"images/ST9_window_title_chatrooms.png",
							"com.ibm.collaboration.realtime.persistentchat_images/ST9_window_title_chatrooms.png");

			images[1] = PersistentChatWindow
					.getImage(
							"images/ST9_window_title_chat_rooms_32px.png",
							"com.ibm.collaboration.realtime.persistentchat_images/ST9_window_title_chat_rooms_32px.png");

			msgDlg.getShell().setImages(images);

			msgDlg.open();

			txtName.setFocus();
		} else
		{
			super.okPressed();
		}
	}

	public void setSelectFolder(PCItemFolder fldSelect)
	{
		this.fldSelect = fldSelect;
	}

	public PCItemFolder getSelectFolder()
	{
		return fldSelect;
	}

	public String getFolderName()
	{
		return itsFolderName;
	}

	/**
	 * Paints the banner: a solid dark band as wide as the composite, then the title in white with
	 * titleFont at (10, 6).
	 */
	public void paint(PaintEvent pe)
	{
		Composite composite = (Composite) pe.getSource();
		Rectangle r = composite.getClientArea();

		int gapX = 10;
		int gapY = 6;

		int prefHeight = BCSActionUtil.getPanelHeight(composite,
				Messages.TitleNewFolder);

		// Save the current colors
		Color bckColor = pe.gc.getForeground();
		Color txtColor = pe.gc.getBackground();

		Color fillColor = new Color(Display.getCurrent(), 70, 70, 70);
		pe.gc.setForeground(fillColor);
		pe.gc.setBackground(fillColor);

		// Foreground and background are the same colour, so the vertical gradient comes out as a
		// solid fill.
		pe.gc.fillGradientRectangle(0, 0, r.width, prefHeight, true);

		pe.gc.setForeground(bckColor);
		pe.gc.setBackground(txtColor);
		// The colour is created for each paint and disposed right after use, so nothing leaks
		// between repaints.
		fillColor.dispose();

		// Title message
		pe.gc.setFont(titleFont);
		int x = gapX;
		int y = gapY;

		pe.gc.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		// With the transparent flag set to true, the text is drawn over the band without filling
		// its own background.
		pe.gc.drawString(Messages.TitleNewFolder, x, y, true);

		pe.gc.setForeground(bckColor);
		pe.gc.setFont(composite.getFont());
	}
}
