/*
 * Runs playlists end to end on the mocked plug-in from MediaTestSupport: saving, reopening and
 * renaming through PlaylistUtils, exporting and importing through the editor's actions with file
 * dialogs stubbed, the overwrite prompt for a typed name that already exists, and copy and paste
 * from a source tree into a playlist table. All tests share the plug-in's one temporary playlist
 * folder, so each uses its own playlist name. The UI tests create a Shell on the default Display
 * and dispose it in finally.
 */
package com.ibm.esupport.media;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockConstruction;
import static org.mockito.Mockito.when;

import com.ibm.esupport.internal.media.ui.nls.UIStrings;
import com.ibm.esupport.media.actions.Copy;
import com.ibm.esupport.media.actions.Export;
import com.ibm.esupport.media.actions.Import;
import com.ibm.esupport.media.actions.Paste;
import com.ibm.esupport.media.playlist.PlaylistMediaSource;
import com.ibm.esupport.media.playlist.PlaylistUtils;
import com.ibm.esupport.media.source.IMediaSourceElement;
import com.ibm.esupport.media.source.MediaSourceContentProvider;
import com.ibm.esupport.media.source.MediaSourceElement;
import com.ibm.esupport.media.source.MediaSourceLabelProvider;
import com.ibm.esupport.media.ui.view.MediaView;
import com.ibm.esupport.media.ui.view.PlaylistEditor;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mockito.MockedConstruction;

/** Job: create, save, open, rename, export and import playlists, and fill them from the media sources. */
class PlaylistJobTest {

	/**
	 * The plug-in has to be in place before any test, because PlaylistUtils works in the folders
	 * startPlugin creates.
	 */
	@BeforeAll
	static void start() throws Exception {
		MediaTestSupport.startPlugin();
	}

	@Test
	void savedPlaylistOpensAgainAndRenames() {
		List items = new ArrayList();
		// The last constructor argument is what isLocal reports after reopening: false for this
		// entry and true for the next.
		items.add(new PlaylistMediaSource(null, "Intro", "IEA", "html", "http://localhost/intro.html", false));
		items.add(new PlaylistMediaSource(null, "Guide", "FILESYSTEM", "pdf", "/tmp/guide.pdf", true));
		// Saved by bare name; open below accepts both "Week 1.pls" and "Week 2" without the
		// extension.
		PlaylistUtils.save("Week 1", items);
		assertTrue(PlaylistUtils.playlistExists("Week 1"));

		List back = PlaylistUtils.open("Week 1.pls");
		assertEquals(2, back.size());
		IMediaSourceElement first = (IMediaSourceElement) back.get(0);
		assertEquals("Intro", first.getName());
		assertEquals("http://localhost/intro.html", first.getPath());
		assertFalse(first.isLocal());
		assertTrue(((IMediaSourceElement) back.get(1)).isLocal());

		// rename returns true here; afterwards the old name is gone and the new name opens with
		// both entries.
		assertTrue(PlaylistUtils.rename("Week 1", "Week 2"));
		assertFalse(PlaylistUtils.playlistExists("Week 1"));
		assertEquals(2, PlaylistUtils.open("Week 2").size());
		// A playlist never saved opens empty.
		assertTrue(PlaylistUtils.open("none").isEmpty());
	}

	@Test
	void exportedPlaylistImportsBackAsAPlaylist(@TempDir File dir) throws Exception {
		// The media view that the playlist editor registers its pop-up with.
		Field view = MediaView.class.getDeclaredField("instance");
		view.setAccessible(true);
		// Deep stubs make calls chained on the mocked view return mocks instead of null.
		view.set(null, mock(MediaView.class, RETURNS_DEEP_STUBS));
		Shell shell = new Shell(Display.getDefault());
		// The one path every stubbed file dialog returns, so Export writes the file that Import
		// then reads.
		String file = new File(dir, "Week 3.pls").getPath();
		// Every FileDialog constructed inside this block is a mock whose open returns file.
		try (MockedConstruction<FileDialog> dialogs = mockConstruction(FileDialog.class, (d, c) -> when(d.open()).thenReturn(file))) {
			// Creating the editor sets up the static state that changePlaylist, getTableViewer and
			// getPlaylistName use below.
			new PlaylistEditor(shell, shell);
			List items = new ArrayList();
			items.add(new PlaylistMediaSource(null, "Intro", "IEA", "html", "http://localhost/intro.html", false));
			items.add(new PlaylistMediaSource(null, "Guide", "FILESYSTEM", "pdf", "/tmp/guide.pdf", true));
			PlaylistEditor.changePlaylist(items);
			new Export().run();
			// Emptied first, so the two entries checked below can only come from the import.
			PlaylistEditor.changePlaylist(new ArrayList());
			new Import().run();

			List back = (List) PlaylistEditor.getTableViewer().getInput();
			assertEquals(2, back.size());
			assertEquals("Guide", ((IMediaSourceElement) back.get(1)).getName());
			// The playlist name is taken from the imported file name without ".pls".
			assertEquals("Week 3", PlaylistEditor.getPlaylistName());
			// The import also saves the playlist into the repository, where PlaylistUtils finds
			// it.
			assertEquals(2, PlaylistUtils.open("Week 3").size());
		} finally {
			shell.dispose();
		}
	}

	@Test
	void overwritePromptNamesTheTypedPlaylist() throws Exception {
		Field view = MediaView.class.getDeclaredField("instance");
		view.setAccessible(true);
		view.set(null, mock(MediaView.class, RETURNS_DEEP_STUBS));
		Shell shell = new Shell(Display.getDefault());
		List<String> messages = new ArrayList<>();
		// Every MessageBox built in this block answers NO and records each message it is given.
		try (MockedConstruction<MessageBox> boxes = mockConstruction(MessageBox.class, (b, c) -> {
			when(b.open()).thenReturn(SWT.NO);
			doAnswer(i -> messages.add(i.getArgument(0))).when(b).setMessage(anyString());
		})) {
			new PlaylistEditor(shell, shell);
			// A saved playlist by this name makes the name typed below clash.
			PlaylistUtils.save("Week 4", new ArrayList());
			PlaylistEditor.editPlaylistName(true, false);
			Text name = findText(shell);
			name.setText("Week 4");
			Event enter = new Event();
			// Pressing Enter is simulated by a KeyDown event carrying a carriage return.
			enter.character = SWT.CR;
			name.notifyListeners(SWT.KeyDown, enter);

			// The last recorded message is the one for the clash, naming "Week 4".
			assertEquals(UIStrings.bind(UIStrings.EXISTS, "Week 4"), messages.get(messages.size() - 1));
		} finally {
			shell.dispose();
		}
	}

	/**
	 * Depth-first search that returns the first Text under parent, or null; a child composite
	 * holding a Text is searched twice.
	 */
	private static Text findText(Composite parent) {
		for (Control c : parent.getChildren()) {
			if (c instanceof Text) return (Text) c;
			if (c instanceof Composite && findText((Composite) c) != null) return findText((Composite) c);
		}
		return null;
	}

	@Test
	void copiedSourcesPasteIntoThePlaylist() {
		Shell shell = new Shell(Display.getDefault());
		try {
			// A source folder with one leaf under an unnamed top element, mirroring how sources
			// sit in the real tree.
			MediaSourceElement source = new MediaSourceElement(null, "Guides", "TEST", "dir", "");
			MediaSourceElement leaf = new MediaSourceElement(source, "Intro", "TEST", "pdf", "/tmp/intro.pdf");
			leaf.setLeaf(true);
			source.add(leaf);
			MediaSourceElement top = new MediaSourceElement();
			top.add(source);
			TreeViewer tree = new TreeViewer(shell);
			tree.setContentProvider(new MediaSourceContentProvider());
			tree.setLabelProvider(new MediaSourceLabelProvider());
			tree.setInput(new ArrayList(Collections.singletonList(top)));
			// Expanding all creates the leaf's tree item, so the selection below can take effect.
			tree.expandAll();
			tree.setSelection(new StructuredSelection(leaf));

			TableViewer playlist = new TableViewer(shell);
			playlist.setContentProvider(new ArrayContentProvider());
			playlist.setInput(new ArrayList());

			Event copy = new Event();
			copy.widget = tree.getTree();
			// Copy runs with a null first argument and the tree as the event's widget.
			new Copy(null, tree).runWithEvent(copy);
			Event paste = new Event();
			paste.widget = playlist.getTable();
			new Paste(playlist).runWithEvent(paste);
			// Pasted twice; each paste appends one entry, giving two entries from one copied leaf.
			new Paste(playlist).runWithEvent(paste);

			List items = (List) playlist.getInput();
			assertEquals(2, items.size());
			PlaylistMediaSource pasted = (PlaylistMediaSource) items.get(0);
			assertEquals("Intro", pasted.getName());
			assertEquals("/tmp/intro.pdf", pasted.getPath());
			// The table shows both entries, so the viewer was refreshed after the pastes.
			assertEquals(2, playlist.getTable().getItemCount());
		} finally {
			shell.dispose();
		}
	}
}
