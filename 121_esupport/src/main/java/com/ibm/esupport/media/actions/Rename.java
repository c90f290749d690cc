package com.ibm.esupport.media.actions;

import com.ibm.esupport.internal.media.ui.nls.UIStrings;
import com.ibm.esupport.media.ui.view.PlaylistEditor;

import org.eclipse.jface.action.Action;

/**
 *
 * This class contains the functionality for the Playlist Rename action:
 * it opens the in-line editor on the playlist name and renames the stored playlist
 *
 *-----------------------------------------------------------------------------------------------------------------<P>
 */
public class Rename extends Action {

	public Rename() {
		super(UIStrings.RENAME);
	}

	public void run() {
		PlaylistEditor.editPlaylistName(true, false);
	}
}
