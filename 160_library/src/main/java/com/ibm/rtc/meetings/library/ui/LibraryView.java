/*
 * Builds the meeting content library view, where a stack layout shows either a table of content
 * items or an "empty library" message. Session and controller stay null until SessionHandler
 * reports a session. handleSessionAvailable then fetches the LibraryController, registers this
 * view with it, listens for sort-order notifications, loads content, and later installs drop
 * targets on the UI thread. The public add, remove and refresh methods all post their work with
 * asyncExec and do nothing once the table is disposed. Most of them end with resetTableLayout,
 * which picks the stacked control to show. dispose removes the sort listener and frees the
 * background colour only when this class created it.
 */
package com.ibm.rtc.meetings.library.ui;

import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.rcp.swt.swidgets.SViewForm;
import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.core.SessionAdapter;
import com.ibm.rtc.meetings.core.content.Content;
import com.ibm.rtc.meetings.core.content.IContentCreator;
import com.ibm.rtc.meetings.library.LibraryController;
import com.ibm.rtc.meetings.library.strings.Messages;
import com.ibm.rtc.meetings.library.ui.actions.AddContentAction;
import com.ibm.rtc.meetings.library.ui.actions.ClipboardPasteAction;
import com.ibm.rtc.meetings.library.ui.actions.RemoveAllContentToolbarAction;
import com.ibm.rtc.meetings.library.ui.actions.SnapShotAction;
import com.ibm.rtc.meetings.library.ui.table.LibraryTableContainer;
import com.ibm.rtc.meetings.participants.ui.actions.SetPermissionsAction;
import com.ibm.rtc.meetings.polling.actions.PollingAction;
import com.ibm.rtccore.notificationcenter.Notification;
import com.ibm.rtccore.notificationcenter.NotificationListener;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.internal.ViewSite;
import org.eclipse.ui.part.ViewPart;

/**
 * Library View
 */
public class LibraryView extends ViewPart {
	/**
	 * Notification name on the session's notification center; each notification's data is cast to
	 * String and handed to the table container as the new sort order.
	 */
	public static final String SORT_ORDER = "LibrarySortOrder"; //$NON-NLS-1$
	public static final String SORT_ORDER_DATE = "LibrarySortByDate"; //$NON-NLS-1$
	public static final String SORT_ORDER_ALPHA = "LibrarySortAlpha"; //$NON-NLS-1$

	private Composite parentComposite = null;
	private Composite libraryTableComposite = null;
	/**
	 * Its topControl decides which of the two stacked controls is visible: the table's scrolled
	 * composite or emptyLibraryScrolledComp.
	 */
	private StackLayout libraryTableLayout = null;
	/**
	 * Holds either a shared system colour, which must not be disposed, or a Color created in
	 * createPartControl, which dispose frees.
	 */
	private Color backgroundColor = null;

	/**
	 * Null until handleSessionAvailable runs, so anything that reads content creators or the
	 * controller must wait for it.
	 */
	private Session session = null;
	private LibraryController controller = null;
	private LibraryTableContainer tableContainer = null;
	private ScrolledComposite emptyLibraryScrolledComp = null;
	/**
	 * Set only after session is assigned, so a non-null value also means session is non-null.
	 */
	private NotificationListener sortOrderListener = null;

    private Logger logger = Logger.getLogger(LibraryView.class.getName());


	/**
	 * This is a callback that will allow us to create the viewer and initialize
	 * it.
	 */
	public void createPartControl(Composite parent) {

	    if (logger.isLoggable(Level.FINE)) {
	        logger.fine("createPartControl");
	    }
		// Runs before this view adds its own composite, so the parent's toolbar is hidden first.
		removeEclipseToolbars(parent);

		this.parentComposite = new Composite(parent, SWT.NONE);

		// In high contrast the system widget colour is used, and dispose recognises it by equality
		// and leaves it alone.
		if (Display.getDefault().getHighContrast()) {
			this.backgroundColor = Display.getDefault().getSystemColor(
					SWT.COLOR_WIDGET_BACKGROUND);
		} else {
			// A fixed light colour is created here and owned by this view until dispose.
			this.backgroundColor = new Color(parent.getDisplay(), 231, 235, 247);
		}
		parentComposite.setBackground(backgroundColor);

		// A single column with no margins or spacing lets the library composite fill the whole
		// view.
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.verticalSpacing = 0;
		this.parentComposite.setLayout(gridLayout);

		createContentLibrary(this.parentComposite);

		// Initialize menu actions
		Shell activeShell = this.getSite().getWorkbenchWindow().getShell();
		// Each action is initialised with the workbench window shell before being added to the
		// view menu, and menu items appear in the order added below.
		RemoveAllContentToolbarAction removeAllToolbarAction = new RemoveAllContentToolbarAction(
				this.parentComposite);
		removeAllToolbarAction.init(activeShell);
		SetPermissionsAction setPermAction = new SetPermissionsAction();
		setPermAction.init(activeShell);

		// add actions to action menu...
		PollingAction pollingAction = new PollingAction();
		AddContentAction addContentAction = new AddContentAction();
		SnapShotAction snapShotAction = new SnapShotAction();
		ClipboardPasteAction clipboardPasteAction = new ClipboardPasteAction();
		// The actions take the shell active as they are made, none when the room window opens
		// unfocused: each also waits for this window's session.
		pollingAction.init(activeShell);
		addContentAction.init(activeShell);
		snapShotAction.init(activeShell);
		clipboardPasteAction.init(activeShell);
		// The view's menu manager, not its toolbar, receives these actions, because
		// removeEclipseToolbars has hidden the view toolbar.
		IActionBars actionBar = this.getViewSite().getActionBars();
		IMenuManager menuManager = actionBar.getMenuManager();
		menuManager.add(pollingAction);
		menuManager.add(addContentAction);
		menuManager.add(snapShotAction);		
		menuManager.add(clipboardPasteAction);
		menuManager.add(removeAllToolbarAction);
		menuManager.add(setPermAction);

		// set up session listeners
		new SessionHandler(activeShell);
	}

	@Override
	public void dispose() {
		// Listeners are removed before the table is disposed; the colour check below keeps the
		// shared system colour from being freed.
		removeSessionListeners();
		if (tableContainer != null) {
			tableContainer.dispose();
		}
		if (this.backgroundColor != null && !this.backgroundColor.equals(
				Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND))) {
			this.backgroundColor.dispose();
		}
	}

	// hides the Eclipse view toolbar
	private void removeEclipseToolbars(Composite parent) {
		// Works only for a ViewSite with a model: if an SViewForm with a toolbar is found, the
		// toolbar is removed and the parent relaid out, otherwise the model's toolbar is just made
		// invisible.
		IWorkbenchPartSite site = getSite();
		if (site instanceof ViewSite) {
			ViewSite vsite = (ViewSite) site;
			MPart model = vsite.getModel();
			if (model != null) {
				final SViewForm viewForm = SwtUtils.getSViewForm(parent, vsite);
				if (viewForm != null && viewForm.getToolBar() != null) {
					viewForm.setToolBar(null);
					viewForm.getParent().layout(true/* all */);
				} else {
				model.getToolbar().setVisible(false);
				}
			}
		}
	}
	
	/**
	 * Both stacked children share libraryTableComposite, which fills the parent grid cell in both
	 * directions.
	 */
	private void createContentLibrary(Composite parent) {
		// Shall create a new Composite on top of the parent for Table
		// Composite and empty Library Composite to stack together
		libraryTableComposite = new Composite(parent, SWT.NONE);
		libraryTableLayout = new StackLayout();
		libraryTableLayout.marginHeight = 0;
		libraryTableLayout.marginWidth = 0;
		libraryTableComposite.setLayout(libraryTableLayout);
		libraryTableComposite.setLayoutData(new GridData(GridData.FILL,
				GridData.FILL, true, true));

		// Construct the user's content list
		tableContainer = new LibraryTableContainer(libraryTableComposite);

		// Show the table's scrolled composite at first
		createEmptyLibraryComposite();
		// The table is shown first even when empty; resetTableLayout later switches to the empty
		// composite if there are no items.
		libraryTableLayout.topControl = tableContainer.getScrolledComposite();
		if (logger.isLoggable(Level.FINER)) {
            logger.finer("Setting the top control to be the scrolled composite");
        }
		libraryTableComposite.layout();
	}

	// Composite shown when the library is empty
	private void createEmptyLibraryComposite() {
		// Only vertical scrolling is offered, and the expand flags let the content stretch to the
		// visible area.
		emptyLibraryScrolledComp = new ScrolledComposite(
				libraryTableComposite, SWT.V_SCROLL);
		emptyLibraryScrolledComp.setExpandHorizontal(true);
		emptyLibraryScrolledComp.setExpandVertical(true);

		int style = SWT.NONE;
		final Composite library = new Composite(emptyLibraryScrolledComp, style);
		emptyLibraryScrolledComp.setContent(library);

		if (Display.getDefault().getHighContrast()) {
			library.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
		} else {
			library.setBackground(libraryTableComposite.getDisplay()
					.getSystemColor(SWT.COLOR_WHITE));
		}
		// INHERIT_DEFAULT makes the read-only Text take the white or info background instead of
		// its own.
		library.setBackgroundMode(SWT.INHERIT_DEFAULT);

		FormLayout layout = new FormLayout();
		layout.marginWidth = 10;
		layout.marginHeight = 10;
		library.setLayout(layout);

		Text label = new Text(library, SWT.WRAP | SWT.READ_ONLY);
		label.setText(Messages.library_empty_label);
		FormData labelLayoutData = new FormData();
		// Attaching top, left and right at 0 and 100 percent makes the label span the full width,
		// so wrapping follows the view width.
		labelLayoutData.top = new FormAttachment(0, 0);
		labelLayoutData.left = new FormAttachment(0, 0);
		labelLayoutData.right = new FormAttachment(100, 0);
		label.setLayoutData(labelLayoutData);

		// Sets a first minimum size from the unwrapped natural size; the resize listener below
		// replaces it.
		emptyLibraryScrolledComp.setMinSize(library.computeSize(SWT.DEFAULT,
				SWT.DEFAULT));

		// Recomputes the height for the current client width. A narrower view wraps the text onto
		// more lines, which raises the minimum height, so the vertical scroll bar appears only
		// when the wrapped text no longer fits.
		emptyLibraryScrolledComp.addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent event) {
				Point min = library.computeSize(emptyLibraryScrolledComp
						.getClientArea().width, SWT.DEFAULT);
				emptyLibraryScrolledComp.setMinSize(min);
			}
		});
	}

	public void setFocus() {
	}

	/**
	 * Order matters: the controller and table must know the session before refreshContent reads
	 * content groups, and drop targets need the session's content creators.
	 */
	private void handleSessionAvailable(Session s) {

	    if (logger.isLoggable(Level.FINE)) {
            logger.fine("handle Session Available");
        }
		this.session = s;

		// initialize the controller
		controller = (LibraryController) this.session
				.getController("com.ibm.rtc.meetings.library.LibraryController");
		// The controller is fetched by id and cast; registering lets it call back into addContent,
		// removeContent and the refresh methods.
		controller.registerView(this);

		// connect to notification center and add session listeners
		tableContainer.sessionAvailable(s);
		// A sort-order notification re-sorts and rebuilds the table through handleSortOrderChange.
		sortOrderListener = new NotificationListener() {
			public void notification(Notification notification) {
				handleSortOrderChange((String) notification.getData());
			}
		};
		this.session.getNotificationCenter().addNotificationListener(
				SORT_ORDER, sortOrderListener);

		// load content
		refreshContent();

		// Set up the drop target only after we have everything up and ready
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				// Deferred to a later UI pass so the table and empty composite exist and content
				// has been requested before drop targets and the stacked control are chosen.
				initializeDropTarget();
				resetTableLayout();
				
				// A zero width means the view has not been given bounds yet, so the workaround
				// below forces the window to lay it out.
				int libraryTableCompositeWidth = LibraryView.this.libraryTableComposite.getBounds().width;
				if (libraryTableCompositeWidth == 0) {
					// When the Library View has no width, force a relayout by
					// temporarily adjusting the position of the ribbon separator
					// and then resetting it
					if (logger.isLoggable(Level.FINE)) {
		                logger.fine("Need to refresh Library view.");
		            }
					final Control ribbonSeparator = SwtUtils.getRibbonSeparator(getSite().getWorkbenchWindow().getShell());

					if (ribbonSeparator != null) {
						FormData formData = (FormData) ribbonSeparator
								.getLayoutData();
						//Set the left to 301 - 1 pixel greater then current 300
						formData.left = new FormAttachment(0, 301);
						ribbonSeparator.setLayoutData(formData);
						// The first layout with the changed attachment makes the parent recompute
						// child bounds, including this view's; the second pass restores the
						// separator's position.
						ribbonSeparator.getParent().layout(true/* all */);
	
						//Reset the left back to 300
						formData.left = new FormAttachment(0, 300);
						ribbonSeparator.setLayoutData(formData);
						ribbonSeparator.getParent().layout(true /*all */);
		                if (logger.isLoggable(Level.FINE)) {
		                    logger.fine("Completed to refresh Library view.");
		                }
					}
				}
			}
		});
	}

	/**
	 * Only the sort listener is removed; without the null guard, disposing a view that never got a
	 * session would dereference a null session.
	 */
	private void removeSessionListeners() {
		if (sortOrderListener != null) {
			session.getNotificationCenter().removeNotificationListener(
					SORT_ORDER, sortOrderListener);
		}
	}
	
	/**
	 * The empty composite and its direct children, namely the label, each get a drop target, so a
	 * drop landing on the label is accepted too.
	 */
	private void initializeDropTarget() {
		if (tableContainer != null) {
			initializeDropTarget(tableContainer.getScrolledComposite());
		}

		Composite library = (Composite) emptyLibraryScrolledComp.getContent();
		initializeDropTarget(library);
		
		// Also register the children of the empty library composite
		Control[] cont = library.getChildren();
		for (int i = 0; i < cont.length; i++) {
			initializeDropTarget(cont[i]);
		}
	}

	/**
	 * Accepts default, copy, move and link drops. Transfers come from every content creator that
	 * reports non-null types, and only those creators add their drop listener. For example, one
	 * creator with types [A, B] and one returning null give transfers [A, B] and one listener;
	 * with no such creators the transfer list is empty.
	 */
	private void initializeDropTarget(Control c) {
		DropTarget t = new DropTarget(c, DND.DROP_DEFAULT | DND.DROP_COPY
				| DND.DROP_MOVE | DND.DROP_LINK);
		List<Transfer> transfer = new ArrayList<Transfer>();
		IContentCreator[] ccArray = this.session.getContentCreatorFactory()
				.getContentCreators();

		for (int i = 0; i < ccArray.length; ++i) {
			IContentCreator cc = ccArray[i];
			Transfer[] supportedTransfer = cc.getTransferTypes();

			if (supportedTransfer != null) {
				for (int j = 0; j < supportedTransfer.length; ++j) {
					transfer.add(supportedTransfer[j]);
				}
				t.addDropListener(cc.getDropTargetListener());
			}
		}

		t.setTransfer(transfer.toArray(new Transfer[0]));
	}

	/*
	 * The shouldRemoveRegardless flag is passed on to the table container and
	 * tells it whether existing items should be removed and re-created.
	 */
	public void refreshContent(boolean shouldRemoveRegardless) {
		// The content group list is read from the controller when the runnable runs, not when it
		// is posted. Nothing happens if the table is missing or disposed.
		final boolean performRemove = shouldRemoveRegardless;
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				if (tableContainer == null || tableContainer.isTableDisposed()) {
					return;
				}
				List contentGroup = controller
						.getContentGroups().getContentGroupList();
				tableContainer.refreshTableItems(contentGroup, performRemove);
			}
		});
	}

	/*
	 * By default, refresh the content without forcing removal of existing items
	 * (See method refreshContent(boolean) for details)
	 */
	public void refreshContent() {
		// Existing rows are kept and only refreshed.
		refreshContent(false);
	}

	/**
	 * The new order is applied first, then every row is removed and recreated so the rows come
	 * back in that order.
	 */
	private void handleSortOrderChange(String sortOrder) {
		tableContainer.setSortOrder(sortOrder);
		refreshContent(true /* should delete and recreate item */);
	}

	/**
	 * Shows the table only when it has items, otherwise the empty-library message.
	 */
	private void resetTableLayout() {
		if (logger.isLoggable(Level.FINER)) {
            logger.entering(LibraryView.class.getName(), "resetTableLayout");
        }
		if (tableContainer.hasItems()) {
			if (logger.isLoggable(Level.FINER)) {
                logger.finer("Switching to tableContainer");
            }
			libraryTableLayout.topControl = tableContainer
					.getScrolledComposite();
		} else {
			if (logger.isLoggable(Level.FINER)) {
			    logger.finer("Switching to empty composite");
			}
			libraryTableLayout.topControl = emptyLibraryScrolledComp;
		}
		// StackLayout only applies a new topControl on the next layout, so this call is what
		// switches the visible control.
		libraryTableComposite.layout();
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(LibraryView.class.getName(), "resetTableLayout");
		}
	}

	/**
	 * Posts to the UI thread and rebuilds only this content's row; the content's id is read for
	 * logging before the disposed check.
	 */
	public void doRefresh(final Content c) {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
			    if (logger.isLoggable(Level.FINER)) {
                    logger.finer("Refreshing Content " + c.getId());
                }
				if (tableContainer == null || tableContainer.isTableDisposed()) {
					return;
				}
				tableContainer.refreshTableItem(c, true /*delete & re-create item*/);
			}
		});
	}

	/**
	 * Each item is added without an immediate refresh, then the table is refreshed once for the
	 * whole batch before choosing the visible control.
	 */
	public void batchAddContent(final List<Content> newContentList) {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
			    if (logger.isLoggable(Level.FINE)) {
                    logger.fine("Adding List of Content");
                }
				if (tableContainer == null || tableContainer.isTableDisposed()) {
					return;
				}
				for (Content newContent : newContentList) {
					Control ctrl = tableContainer.addNewContent(newContent,
							false /* no need to refresh */);
					// Handle Mac's case where we set the drop listener on the children
					if (OSUtils.isMac()) {
						// On Mac each new row control gets its own drop target, built from the
						// same content-creator transfers.
						initializeDropTarget(ctrl);
					}
				}

				tableContainer.refreshTable();
				resetTableLayout();
			}
		});
	}

	/**
	 * Same as a one-item batch, but the container refreshes as part of the add.
	 */
	public void addContent(final Content newContent) {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
			    if (logger.isLoggable(Level.FINE)) {
                    logger.fine("Adding new Content" + newContent.getId());
                }
				if (tableContainer == null || tableContainer.isTableDisposed()) {
					return;
				}
				Control ctrl = tableContainer.addNewContent(newContent,
						true /* refresh */);

				// Handle Mac's case where we set the drop listener on the children
				if (OSUtils.isMac()) {
					initializeDropTarget(ctrl);
				}

				resetTableLayout();
			}
		});
	}

	/**
	 * After the last item is removed, resetTableLayout switches back to the empty-library message.
	 */
	public void removeContent(final Content oldContent) {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
			    if (logger.isLoggable(Level.FINE)) {
                    logger.fine("Removing Content: " + oldContent.getId());
                }
				if (tableContainer == null || tableContainer.isTableDisposed()) {
					return;
				}
				tableContainer.removeContent(oldContent);
				resetTableLayout();
			}
		});
	}
	
	/**
	 * Initialised with the shell in its constructor; when a session becomes available it forwards
	 * it to handleSessionAvailable.
	 */
	private class SessionHandler extends SessionAdapter {
		public SessionHandler(Shell shell) {
			init(shell);
		}

		@Override
		public void sessionAvailable(Session session) {
			handleSessionAvailable(session);
		}
	}

	public void deselectItems() {
	}
}
