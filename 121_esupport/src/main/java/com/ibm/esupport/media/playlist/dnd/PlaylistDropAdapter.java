package com.ibm.esupport.media.playlist.dnd;

import com.ibm.esupport.internal.media.ui.nls.UIStrings;
import com.ibm.esupport.media.playlist.PlaylistMediaSource;
import com.ibm.esupport.media.playlist.PlaylistUtils;
import com.ibm.esupport.media.source.IMediaSourceElement;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

/**
 * @see ViewerDropAdapter
 *
 */
public class PlaylistDropAdapter extends ViewerDropAdapter {

	private StructuredViewer viewer;

	private IEclipsePreferences prefs;

	/**
	 * Constructor takes in a StructuredViewer
	 * 
	 * @param viewer
	 *            Viewer on which you drag and drop elements.
	 */
	public PlaylistDropAdapter(StructuredViewer viewer) {
		super(viewer);
		this.viewer = viewer;
		prefs = new ConfigurationScope().getNode("com.ibm.esupport.media.ui");
	}

	/**
	 * @param data
	 *            Information on drop including type and files.
	 * @return boolean whether drop was successful.
	 */
	public boolean performDrop(Object data) {
		// Inserts each dropped leaf into the viewer's input list as a new PlaylistMediaSource, and
		// skips folders with at most one notice per drop. Returns true whenever the selection is
		// non-empty, even if every item was a folder.
		boolean success = false;
		List<PlaylistMediaSource> addedSources = new ArrayList<PlaylistMediaSource>();
		if (data == null) {
			return false;
		}
		// The drop data must be an IStructuredSelection, or this cast throws ClassCastException.
		IStructuredSelection selection = (IStructuredSelection) data;
		List selectedItems = selection.toList();
		if (selectedItems != null && selectedItems.size() > 0) {
			IMediaSourceElement dropLocation = (IMediaSourceElement) getCurrentTarget();

			// Get all viewer items
			List<PlaylistMediaSource> viewerItems = (List<PlaylistMediaSource>) viewer.getInput();
			if (viewerItems == null) {
				viewerItems = new ArrayList<PlaylistMediaSource>();
			}

			// Default is top of an empty list,
			// otherwise near the end of the list
			int position = 0;
			if (viewerItems.size() > 0) {
				// With no target, items go before the current last entry: with three entries,
				// insertion starts at index 2.
				position = viewerItems.size() - 1;
			}

			// If results are on existing item drag to that point
			if (dropLocation != null) {
				// Dropping before an entry inserts ahead of it, otherwise right after it. If the target
				// is not in the list, indexOf gives -1, so insertion starts at index 0.
				int targetIndex = viewerItems.indexOf(dropLocation);
				position = (getCurrentLocation() == LOCATION_BEFORE && targetIndex >= 0) ? targetIndex : targetIndex + 1;
			}

			boolean shownFolderWarning = false;
			// Iterate through selected items
			// If folder, show a warning once and skip it
			// If file, add file source
			for (IMediaSourceElement selectedItem : (List<IMediaSourceElement>) selectedItems) {
				if (selectedItem.isLeaf()) {
					PlaylistMediaSource newSource = addChildrenToList(viewerItems, selectedItem, position);
					addedSources.add(newSource);
					// Keep the dropped items in their selected order
					position++;
				} else {
					if (!shownFolderWarning) {
						displayFolderInfo();
						shownFolderWarning = true;
					}
				}
			}

			// Download files (if necessary).
			boolean downloadOnChange = prefs.getBoolean("attemptDownload", false);
			// The "attemptDownload" preference defaults to false, so downloads happen only when it
			// is switched on.
			if (downloadOnChange) {
				PlaylistUtils.downloadContent(addedSources, viewer);
			}
			viewer.setInput(viewerItems);
			viewer.refresh();
			success = true;
		}
		return success;
	}

	/**
	 * Shows the "no folders" notice unless the user has turned it off. The toggle is stored
	 * inverted under "infoNoDragFolder", so ticking it stores false and suppresses later notices.
	 * Save failures are ignored.
	 */
	private void displayFolderInfo() {
		boolean dropFolder = true;
		ScopedPreferenceStore store = new ScopedPreferenceStore(new ConfigurationScope(), "com.ibm.esupport.media.ui");
		dropFolder = store.getBoolean("infoNoDragFolder");
		if (dropFolder) {
			MessageDialogWithToggle result = MessageDialogWithToggle.openInformation(
					Display.getDefault().getActiveShell(),
					UIStrings.INVALID_PLAYLIST_MOD,
					UIStrings.NO_FOLDERS,
					UIStrings.REMEMBER_SELECTION,
					false,
					store,
					"infoNoDragFolder");
			dropFolder = !result.getToggleState();
			store.setValue("infoNoDragFolder", dropFolder);
			try {
				store.save();
			} catch (IOException ioe) {
				// Ignored...
			}

		}
	}

	/**
	 * Returns null for a non-leaf item. performDrop calls this only for leaves.
	 */
	private PlaylistMediaSource addChildrenToList(List viewerItems, IMediaSourceElement iItem, int position) {

		PlaylistMediaSource newMediaSource = null;

		if (iItem.isLeaf()) {
			newMediaSource = new PlaylistMediaSource(iItem);
			viewerItems.add(position, newMediaSource);
			position++;
		}

		return newMediaSource;
	}

	/**
	 * @param target
	 *            Target of drop
	 * @param operation
	 *            Drop operation
	 * @param transferType
	 *            Type of transfer
	 */
	public boolean validateDrop(Object target, int operation, TransferData transferType) {
		// Drops directly onto an item are refused; only drops before, after or outside items are
		// accepted.
		if (getCurrentLocation() == LOCATION_ON) {
			return false;
		}
		return true;
	}

	/**
	 * @param event
	 *            Dnd Event
	 */
	public void dropAccept(DropTargetEvent event) {
		super.dropAccept(event);
	}
}
