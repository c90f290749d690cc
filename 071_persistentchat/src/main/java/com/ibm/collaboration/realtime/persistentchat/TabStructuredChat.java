/*
 * Builds the rooms page, keeps its tree, list and message views in step with the room data, and
 * turns user actions into calls on the plugin's PersistentChatTree. createPage registers the page
 * with PersistentChatTree and ExtPersistentChatPlugin, and the dispose listener of its composite
 * undoes that and drops the font listener. Tree and login events funnel into refresh, which
 * reloads both viewers on the UI thread; a failure event shows a dialog instead. showView
 * tolerates viewers not yet set, while createContextMenu and registerDragDrop need treeViewer and
 * tableViewer set first.
 */
package com.ibm.collaboration.realtime.persistentchat;

import com.ibm.collaboration.realtime.imhub.ImHub;
import com.ibm.collaboration.realtime.persistentchat.strings.Messages;
import com.ibm.collaboration.realtime.quickfind.ui.QuickFindWidget;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;

/**
 * The chat rooms page of the contact list: my rooms as a folder tree (view 0) or a flat list
 * (view 1), or a message in place of both (view 2). It follows the room tree and the plugin's
 * connection, opens a room on a double click, and offers the room and folder commands in a
 * context menu and by dragging rooms onto folders.
 */
public class TabStructuredChat implements IPersistentChatPluginListener, IPersistentChatTreeListener, IDoubleClickListener
{
	/**
	 * Values of itsCurView; VIEW_MESSAGE hides both viewers and shows messageViewer.
	 */
	public static final int VIEW_FOLDERS = 0;
	public static final int VIEW_LIST = 1;
	public static final int VIEW_MESSAGE = 2;

	protected Composite newComp;
	protected ToolBar barTool;
	protected QuickFindWidget quickFind;
	protected TableViewer tableViewer;
	protected TreeViewer treeViewer;
	protected Composite messageViewer;

	/**
	 * View shown now; getSelected reads the list only when this is VIEW_LIST, otherwise the tree.
	 */
	int itsCurView = VIEW_FOLDERS;
	/**
	 * Last of VIEW_FOLDERS or VIEW_LIST shown, kept while the message view is up.
	 */
	int itsLastNonMsgView = VIEW_FOLDERS;
	int itsCurSort = 2;

	/**
	 * Room being dragged: set in dragStart, read by drop and isDragging, cleared in dragFinished.
	 */
	private PCItemChat itsDragged = null;
	/**
	 * Set by registerImHub and removed from the preference store when the page is disposed.
	 */
	private IPropertyChangeListener itsFontListener = null;

	public Composite createPage(Composite composite)
	{
		newComp = new Composite(composite, SWT.NONE);
		// Both registrations are undone in the dispose listener below, so a disposed page gets no
		// more events.
		PersistentChatTree.addListener(this);
		ExtPersistentChatPlugin.addListener(this);
		newComp.addListener(SWT.Dispose, e -> {
			PersistentChatTree.removeListener(this);
			ExtPersistentChatPlugin.removeListener(this);
			if (itsFontListener != null)
				ImHub.getDefault().getPreferenceStore().removePropertyChangeListener(itsFontListener);
		});
		return newComp;
	}

	protected void createBar(Composite parent)
	{
		barTool = new ToolBar(parent, SWT.FLAT);
	}

	/**
	 * Shows the folder tree, the list, or the message view, and remembers the last of the first
	 * two.
	 */
	protected void showView(int view)
	{
		itsCurView = view;
		if (view != VIEW_MESSAGE)
			itsLastNonMsgView = view;
		// The view is recorded even before all three controls exist; showing it is skipped until
		// they do.
		if (treeViewer == null || tableViewer == null || messageViewer == null)
			return;
		treeViewer.getTree().setVisible(view == VIEW_FOLDERS);
		tableViewer.getTable().setVisible(view == VIEW_LIST);
		messageViewer.setVisible(view == VIEW_MESSAGE);
		// Lays out all descendants again so the newly visible control is sized and placed.
		newComp.layout(true, true);
	}

	protected void sortView(int view)
	{
		itsCurSort = view;
		refresh();
	}

	/**
	 * Gives the list and tree the contact list's text font.
	 */
	protected void setImHubFont()
	{
		Font font = ImHub.getDefault().getTextFont();
		// With no font set, the controls keep their current fonts.
		if (font == null)
			return;
		if (tableViewer != null)
			tableViewer.getTable().setFont(font);
		if (treeViewer != null)
			treeViewer.getTree().setFont(font);
	}

	/**
	 * Follows changes of the contact list's font.
	 */
	protected void registerImHub()
	{
		itsFontListener = new IPropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event)
			{
				// Only the default-font property matters; the update runs later on the UI thread
				// and checks disposal, since the page may be closed by then.
				if (ImHub.PROP_FONT_DEFAULT.equals(event.getProperty()))
					Display.getDefault().asyncExec(() -> {
						if (!newComp.isDisposed())
							setImHubFont();
					});
			}
		};
		ImHub.getDefault().getPreferenceStore().addPropertyChangeListener(itsFontListener);
	}

	/**
	 * Rooms of the tree can be dragged onto a folder (or the top of the tree) to move them there.
	 */
	protected void registerDragDrop()
	{
		// Text transfer: dragSetData hands over the room id, but drop uses itsDragged, so only
		// drags started in this tree move anything.
		Transfer[] types = new Transfer[] { TextTransfer.getInstance() };
		treeViewer.addDragSupport(DND.DROP_MOVE, types, new DragSourceAdapter() {
			public void dragStart(DragSourceEvent event)
			{
				Object item = ((IStructuredSelection) treeViewer.getSelection()).getFirstElement();
				// Only rooms may be dragged; a folder or an empty selection cancels the drag.
				event.doit = item instanceof PCItemChat;
				itsDragged = event.doit ? (PCItemChat) item : null;
			}

			public void dragSetData(DragSourceEvent event)
			{
				event.data = itsDragged == null ? "" : itsDragged.getId(); //$NON-NLS-1$
			}

			public void dragFinished(DragSourceEvent event)
			{
				itsDragged = null;
			}
		});
		treeViewer.addDropSupport(DND.DROP_MOVE, types, new DropTargetAdapter() {
			public void drop(DropTargetEvent event)
			{
				if (itsDragged == null)
					return;
				// Destination rule: a folder is the target itself, a room means its parent folder,
				// and empty space or anything else gives null. Dropping on a room inside folder A
				// moves the dragged room into A.
				Object target = event.item == null ? null : event.item.getData();
				PersistentChatTree data = ExtPersistentChatPlugin.getDefault().getData();
				PCItemFolder dest = target instanceof PCItemFolder ? (PCItemFolder) target : null;
				if (dest == null && target instanceof PCItemChat)
					dest = data.getParent(null, target);
				// The current parent is looked up at drop time and passed as the source folder.
				data.moveToFolder(itsDragged, data.getParent(null, itsDragged), dest);
			}
		});
	}

	protected boolean isDragging()
	{
		return itsDragged != null;
	}

	protected void createContextMenu()
	{
		MenuManager mgr = new MenuManager();
		// The menu is emptied each time it opens, so fillContextMenu builds it for whatever is
		// selected then.
		mgr.setRemoveAllWhenShown(true);
		mgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager menu)
			{
				fillContextMenu(menu, getSelected());
			}
		});
		treeViewer.getTree().setMenu(mgr.createContextMenu(treeViewer.getTree()));
		tableViewer.getTable().setMenu(mgr.createContextMenu(tableViewer.getTable()));
	}

	private Object getSelected()
	{
		// In the message view this falls back to the tree.
		StructuredViewer viewer = itsCurView == VIEW_LIST ? (StructuredViewer) tableViewer : treeViewer;
		return ((IStructuredSelection) viewer.getSelection()).getFirstElement();
	}

	private void fillContextMenu(IMenuManager menu, final Object item)
	{
		final Shell shell = newComp.getShell();
		// Read once when the menu opens; every action is still shown but disabled while logged
		// out.
		final boolean loggedIn = ExtPersistentChatPlugin.isLoggedIn();
		if (item instanceof PCItemChat)
		{
			final PCItemChat chat = (PCItemChat) item;
			menu.add(action(Messages.EnterChatRoom, loggedIn, () -> PersistentChatWindow.openChat(chat, PersistentChatWindow.CHATTYPE_CHAT)));
			menu.add(action(Messages.MoveToFolder, loggedIn, () -> {
				DlgSelectPCFolder dlg = new DlgSelectPCFolder(shell, DlgSelectPCFolder.TYPE_MOVECHAT);
				// Moves only when OK is pressed and a folder was picked.
				if (dlg.open() == Window.OK && dlg.getSelectFolder() != null)
				{
					PersistentChatTree data = ExtPersistentChatPlugin.getDefault().getData();
					data.moveToFolder(chat, data.getParent(null, chat), dlg.getSelectFolder());
				}
			}));
			menu.add(action(Messages.RemoveChatRoom, loggedIn, () -> doRemoveChatRoom(shell, chat)));
		}
		// New Folder is offered for any selection, even none; a selected folder is preset as its
		// parent, otherwise null.
		menu.add(action(Messages.NewFolder, loggedIn, () -> doNewFolder(shell, item instanceof PCItemFolder ? (PCItemFolder) item : null)));
		if (item instanceof PCItemFolder)
		{
			final PCItemFolder folder = (PCItemFolder) item;
			menu.add(action(Messages.RenameFolder, loggedIn, () -> {
				InputDialog dlg = new InputDialog(shell, Messages.TitleRenameFolder, Messages.MsgRenameFolder, folder.getTitle(),
						s -> s == null || s.trim().length() == 0 ? Messages.MsgErrFolderName : null);
				if (dlg.open() == Window.OK)
					ExtPersistentChatPlugin.getDefault().getData().setFolderName(folder, dlg.getValue().trim());
			}));
			menu.add(action(Messages.RemoveFolder, loggedIn, () -> {
				// Removes only after confirmation.
				if (MessageDialog.openConfirm(shell, Messages.TitleRemoveFolder, Messages.MsgRemoveFolder))
					ExtPersistentChatPlugin.getDefault().getData().removeFolder(folder);
			}));
		}
	}

	/**
	 * Wraps a Runnable in a JFace Action with its enabled state already set.
	 */
	private static Action action(String text, boolean enabled, final Runnable run)
	{
		Action action = new Action(text) {
			public void run()
			{
				run.run();
			}
		};
		action.setEnabled(enabled);
		return action;
	}

	/**
	 * Asks, then takes the room off my list on the server.
	 */
	public static void doRemoveChatRoom(Shell shell, PCItemChat chat)
	{
		if (MessageDialog.openConfirm(shell, Messages.TitleRemoveChat, Messages.MsgRemoveChat))
			ExtPersistentChatPlugin.getDefault().getData().removeChat(chat);
	}

	/**
	 * Asks for the name and place of a new folder, then makes it on the server.
	 *
	 * @param parent the folder first picked as the new one's parent, or null
	 */
	public void doNewFolder(Shell shell, PCItemFolder parent)
	{
		DlgNewFolder dlg = new DlgNewFolder(shell);
		// The dialog starts with parent chosen but may return another folder; the folder returned
		// is what addFolder gets.
		dlg.setSelectFolder(parent);
		if (dlg.open() == Window.OK)
			ExtPersistentChatPlugin.getDefault().getData().addFolder(dlg.getFolderName(), dlg.getSelectFolder());
	}

	public void doubleClick(DoubleClickEvent event)
	{
		// A room opens as a chat, a folder toggles between open and closed in the tree, and
		// anything else is ignored.
		Object item = ((IStructuredSelection) event.getSelection()).getFirstElement();
		if (item instanceof PCItemChat)
			PersistentChatWindow.openChat((PCItemChat) item, PersistentChatWindow.CHATTYPE_CHAT);
		else if (item instanceof PCItemFolder && treeViewer != null)
			treeViewer.setExpandedState(item, !treeViewer.getExpandedState(item));
	}

	/**
	 * Shows the room tree again, on the UI thread.
	 */
	protected void refresh()
	{
		// Runs later on the UI thread, so events from any thread can call it; each viewer is
		// skipped when missing or disposed.
		Display.getDefault().asyncExec(() -> {
			if (tableViewer != null && !tableViewer.getTable().isDisposed())
				tableViewer.refresh();
			if (treeViewer != null && !treeViewer.getTree().isDisposed())
				treeViewer.refresh();
		});
	}

	public void persistentChatTreeDataRefresh()
	{
		refresh();
	}

	public void persistentChatTreeUpdate(List<? extends PCItem> updateTree)
	{
		refresh();
	}

	public void persistentChatNewActivity(PCItemChat chat, boolean activityStarted)
	{
		refresh();
	}

	public void persistentItemMoved(PCItem item)
	{
		refresh();
	}

	public void persistentChatFolderRenamed(PCItemFolder folder)
	{
		refresh();
	}

	/**
	 * Tells of a failed request to the server: the server was busy, or the operation failed.
	 */
	public void persistentChatFailure(final int msgCode)
	{
		// Shown on the UI thread, and only while the page still exists. ERROR_BUSY gets the busy
		// message; any other code gets the general failure message.
		Display.getDefault().asyncExec(() -> {
			if (newComp == null || newComp.isDisposed())
				return;
			if (msgCode == PersistentChatTree.ERROR_BUSY)
				MessageDialog.openError(newComp.getShell(), Messages.ServerBusyTitle, Messages.ServerBusy);
			else
				MessageDialog.openError(newComp.getShell(), Messages.OperationFailTitle, Messages.OperationFail);
		});
	}

	public void persistentChatAddChat(PCItemFolder folder, PCItemChat chat)
	{
		refresh();
	}

	public void persistentChatRemoveChat(PCItemChat chat)
	{
		refresh();
	}

	public void persistentChatAddFolder(PCItemFolder parent, PCItemFolder folder)
	{
		refresh();
	}

	public void persistentChatRemoveFolder(PCItemFolder folder)
	{
		refresh();
	}

	public void communityLoginEvent()
	{
		refresh();
	}

	public void communityLogoutEvent()
	{
		refresh();
	}

	/**
	 * Connection errors and attempts leave the page as it is.
	 */
	public void errorConnecting(int errorCode)
	{
	}

	public void connecting()
	{
	}
}
