/*
 * Decides on each drag event which open views take the dropped data. For every event the views are
 * looked up afresh: the workbench window whose shell is the shell of the context's control, else
 * the active window, then the views of its active page that exist and implement
 * DropTargetViewListener. While dragging, check sets the operation; on drop the views are asked in
 * order until one takes the data.
 */
package com.ibm.collaboration.realtime.ui.dnd;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Hands data dropped on a control of the client to the open views of its window that take it
 * ({@link DropTargetViewListener}s); the drop is refused when none does.
 */
public class ExtendibleDropTargetListener extends DropTargetAdapter {

	private final TransferOperationContext context;

	public ExtendibleDropTargetListener(TransferOperationContext context) {
		this.context = context;
	}

	/** The open views of the control's window that take drops. */
	private List<DropTargetViewListener> getViewListeners() {
		List<DropTargetViewListener> list = new ArrayList<DropTargetViewListener>();
		if (!PlatformUI.isWorkbenchRunning())
			return list;
		IWorkbenchWindow window = null;
		// Shells are compared by identity; when several windows match, the last one wins.
		for (IWorkbenchWindow w : PlatformUI.getWorkbench().getWorkbenchWindows()) {
			if (context.getControl() != null && w.getShell() == context.getControl().getShell())
				window = w;
		}
		if (window == null)
			window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IWorkbenchPage page = window != null ? window.getActivePage() : null;
		if (page == null)
			return list;
		for (IViewReference ref : page.getViewReferences()) {
			// getPart(false) does not create a view that has not been restored, so such views get
			// no say.
			IWorkbenchPart part = ref.getPart(false);
			if (part instanceof DropTargetViewListener)
				list.add((DropTargetViewListener) part);
		}
		return list;
	}

	private void check(DropTargetEvent event) {
		for (DropTargetViewListener l : getViewListeners()) {
			if (l.isSupportedType(event)) {
				// The first view that takes the type decides. Only an unchosen operation is
				// replaced, by copy when the source offers it: DROP_DEFAULT with COPY|MOVE offered
				// becomes DROP_COPY, while a MOVE the user picked stays.
				if (event.detail == DND.DROP_NONE || event.detail == DND.DROP_DEFAULT)
					event.detail = (event.operations & DND.DROP_COPY) != 0 ? DND.DROP_COPY : event.operations;
				return;
			}
		}
		// No view takes the type, or there is none, so the drop is refused.
		event.detail = DND.DROP_NONE;
	}

	public void dragEnter(DropTargetEvent event) {
		check(event);
	}

	public void dragOver(DropTargetEvent event) {
		check(event);
	}

	public void dragOperationChanged(DropTargetEvent event) {
		check(event);
	}

	public void drop(DropTargetEvent event) {
		for (DropTargetViewListener l : getViewListeners()) {
			if (l.drop(event))
				return;
		}
		// No view took the data; DROP_NONE tells the source nothing was done.
		event.detail = DND.DROP_NONE;
	}
}
