/*
 * Builds a modal dialog that shows the folder tree and returns the folder the user picks, as the
 * target for moving a chat or a folder or for adding a chat. The type given to the constructor
 * sets the banner title and the instruction label. Tree selection, a double-click or a preset from
 * setSelectFolder updates fldSelect, which callers read through getSelectFolder after the dialog
 * closes. Fonts are made in the constructor, disposed in close and rebuilt in createDialogArea, so
 * one instance can be opened again.
 */
package com.ibm.collaboration.realtime.persistentchat;

import com.ibm.collaboration.realtime.bcs.util.BCSActionUtil;
import com.ibm.collaboration.realtime.persistentchat.strings.Messages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.TreeAdapter;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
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
import org.eclipse.swt.widgets.TreeItem;

public class DlgSelectPCFolder extends Dialog implements IDoubleClickListener
{
	/**
	 * Type codes passed to the constructor; they choose the title and label text.
	 */
	public final static int TYPE_MOVECHAT = 0;
	public final static int TYPE_MOVEFOLDER = 1;
	public final static int TYPE_ADDCHAT = 2;

	/**
	 * One of the TYPE_ constants; it is fixed for the life of the dialog.
	 */
	private int itsType;

	private TreeViewer treeViewer;
	
	/**
	 * Target folder; it may be preset before open, and it stays null if the user never selects
	 * anything.
	 */
	private PCItemFolder fldSelect = null;

	private Font messageFont;
	private Font titleFont;

	private String title;

	public DlgSelectPCFolder(Shell parentShell, int type)
	{
		super(parentShell);


		setShellStyle(getShellStyle() | SWT.RESIZE);
		
		itsType = type;

		FontData fd = new FontData("Arial", 10, SWT.NORMAL);
		messageFont = new Font(Display.getDefault(), fd);

		FontData fontData = new FontData();
		fontData.setName("Arial");
		fontData.setHeight(13);
		fontData.setStyle(SWT.BOLD);
		titleFont = new Font(Display.getDefault(), fontData);

		// Only TYPE_ADDCHAT gets its own title; moving a chat and moving a folder share the same
		// title.
		if (itsType == TYPE_ADDCHAT)
			title = Messages.AddToFolder;
		else
			title = Messages.MoveChatToFolder;
	}

	protected void createButtonsForButtonBar(Composite parent)
	{
		this.createButton(parent, IDialogConstants.OK_ID,
				Messages.moveButton, true);

		this.createButton(parent, IDialogConstants.CANCEL_ID,
				IDialogConstants.CANCEL_LABEL, false);
	}

	@Override
	public boolean close()
	{
		boolean closed = super.close();

		// The fonts are disposed only once the dialog has really closed, so a refused close keeps
		// them usable.
		if (closed)
		{
			messageFont.dispose();
			titleFont.dispose();
		}

		return closed;
	}

	@Override
	protected void configureShell(Shell shell)
	{
		super.configureShell(shell);

		// The colour is passed through the accessibility helper before use and is disposed when
		// the shell is disposed.
		final Color shellColor = new Color(Display.getCurrent(), 238, 238, 238);
		shell.setBackground(BCSActionUtil.getAccessibleBackgroundColor(shell, shellColor));
		shell.addDisposeListener(new DisposeListener()
		{
			public void widgetDisposed(DisposeEvent e)
			{
				shellColor.dispose();
			}
		});
		// INHERIT_DEFAULT makes child controls take on the shell background.
		shell.setBackgroundMode(SWT.INHERIT_DEFAULT);

		shell.setText(Messages.productName);
		shell.setMinimumSize(500, 350);
	}

	protected Control createDialogArea(Composite parent)
	{
		// The fonts may have been disposed by an earlier close, so they are rebuilt before the
		// controls use them.
		if (messageFont.isDisposed())
		{
			messageFont = new Font(Display.getDefault(), new FontData("Arial", 10, SWT.NORMAL));
			titleFont = new Font(Display.getDefault(), new FontData("Arial", 13, SWT.BOLD));
		}

		Composite header = new Composite(parent, SWT.NONE);

		Composite message = new Composite(header, SWT.NONE);

		message.setLayout(new FormLayout());

		FormData formData = new FormData();

		formData.top = new FormAttachment(0, 0);
		formData.left = new FormAttachment(0, 0);
		formData.right = new FormAttachment(100, 0);
		// The banner is 30 px high, or 45 px when the system font is 9 points or more or high
		// contrast is on. paint uses the same rule, so the two must be changed together.
		formData.height = 30;

		if(message.getDisplay().getSystemFont().getFontData()[0].getHeight() >= 9 || Display.getDefault().getHighContrast())
			formData.height = 45;
		
		message.setLayoutData(formData);

		message.addPaintListener(new PaintListener()
		{
			public void paintControl(PaintEvent e)
			{
				paint(e);
			}
		});

		// The header owns its white colour and disposes it when the header is disposed.
		final Color headerColor = new Color(Display.getCurrent(), 255, 255, 255);
		header.setBackground(BCSActionUtil.getAccessibleBackgroundColor(header, headerColor));
		header.addDisposeListener(new DisposeListener()
		{
			public void widgetDisposed(DisposeEvent e)
			{
				headerColor.dispose();
			}
		});
		header.setBackgroundMode(SWT.INHERIT_DEFAULT);

		Label labelName = new Label(header, SWT.NONE);

		labelName.setFont(messageFont);
		
		// A type value outside the three constants leaves the label empty.
		switch (itsType)
		{
		case TYPE_ADDCHAT:
			labelName.setText(Messages.AddChatToSelFolder);
			break;
		case TYPE_MOVECHAT:
			labelName.setText(Messages.MoveToSelFolder);
			break;
		case TYPE_MOVEFOLDER:
			labelName.setText(Messages.MoveFldToSelFolder);
			break;
		}

		treeViewer = new TreeViewer(header, SWT.BORDER);

		DlgTreeContentProvider contentProvider = new DlgTreeContentProvider();

		treeViewer.setContentProvider(contentProvider);

		TabChatRoomTreeLabelProvider labelProvider = new TabChatRoomTreeLabelProvider(treeViewer);

		treeViewer.setLabelProvider(labelProvider);

		// The dialog is its own double-click listener; see doubleClick.
		treeViewer.addDoubleClickListener(this);

		// fldSelect is replaced only on a non-empty selection. The cast relies on the content
		// provider returning only PCItemFolder elements.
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
			// After a folder is expanded or collapsed, its label is refreshed through an
			// asyncExec, which runs after the tree event has been handled.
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

		// Layout: banner at the top, instruction label 15 px below it, and the tree 5 px below the
		// label, filling the rest with 5 px side margins and a 15 px bottom margin.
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

		FormData treeForm = new FormData();
		treeForm.left = new FormAttachment(0, 5);
		treeForm.top = new FormAttachment(labelName, 5);
		treeForm.right = new FormAttachment(100, -5);
		treeForm.bottom = new FormAttachment(100, -15);
		treeForm.height = 110;
		treeViewer.getTree().setLayoutData(treeForm);

		treeViewer.setInput(ExtPersistentChatPlugin.getDefault().getData());

		// The tree is expanded before the preset folder is selected so that a nested folder can be
		// revealed.
		treeViewer.expandAll();

		treeViewer.refresh();
		
		//
		// Restore the selection
		//
		if (fldSelect != null)
		{
			treeViewer.setSelection(new StructuredSelection(fldSelect), true);
		}
		
		return header;
	}

	/**
	 * A double-click on a single item takes it as the result and closes the dialog as if OK had
	 * been pressed; other double-clicks are ignored.
	 */
	public void doubleClick(DoubleClickEvent event)
	{
		ISelection sel = event.getSelection();

		if (sel instanceof StructuredSelection)
		{
			StructuredSelection ssel = (StructuredSelection) sel;

			if (ssel.size() == 1)
			{
				fldSelect = (PCItemFolder) ssel.getFirstElement();

				this.okPressed();
			}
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
	
	/**
	 * Paints the banner: a vertical gradient from grey (70) down to near-black (17), then the
	 * type-specific title in white with titleFont at (10, 6).
	 */
	public void paint(PaintEvent pe)
	{
		Composite composite = (Composite) pe.getSource();
		Rectangle r = composite.getClientArea();

		int gapX = 10;
		int gapY = 6;
		int headerHeight = 30;
		
		//
		// Use a taller banner for larger system fonts or
		// high contrast mode
		//
		if(composite.getDisplay().getSystemFont().getFontData()[0].getHeight() >= 9 || Display.getDefault().getHighContrast())
			headerHeight = 45;
		
		// Save the current colors
		Color bckColor = pe.gc.getForeground();
		Color txtColor = pe.gc.getBackground();

		Color gradTop = new Color(Display.getCurrent(), 70, 70, 70);
		Color gradBottom = new Color(Display.getCurrent(), 17, 17, 17);
		pe.gc.setForeground(gradTop);
		pe.gc.setBackground(gradBottom);

		pe.gc.fillGradientRectangle(0, 0, r.width, headerHeight, true);

		pe.gc.setForeground(bckColor);
		pe.gc.setBackground(txtColor);
		gradTop.dispose();
		gradBottom.dispose();

		// Title message
		pe.gc.setFont(titleFont);
		int x = gapX;
		int y = gapY;

		pe.gc.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		pe.gc.drawString(title, x, y, true);

		pe.gc.setForeground(bckColor);
		pe.gc.setFont(composite.getFont());
	}

}
