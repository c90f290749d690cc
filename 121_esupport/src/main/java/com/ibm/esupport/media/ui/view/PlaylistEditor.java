package com.ibm.esupport.media.ui.view;

import com.ibm.esupport.internal.media.ui.nls.UIStrings;
import com.ibm.esupport.media.actions.OpenPlaylist;
import com.ibm.esupport.media.actions.Rename;
import com.ibm.esupport.media.actions.Save;
import com.ibm.esupport.media.playlist.PlaylistLabelProvider;
import com.ibm.esupport.media.playlist.PlaylistMediaSource;
import com.ibm.esupport.media.playlist.PlaylistSelectionDialog;
import com.ibm.esupport.media.playlist.PlaylistUtils;
import com.ibm.esupport.media.playlist.dnd.PlaylistDragListener;
import com.ibm.esupport.media.playlist.dnd.PlaylistDropAdapter;
import com.ibm.esupport.media.ui.MediaPlayerConstants;
import com.ibm.esupport.media.util.DropdownSelectionListener;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.osgi.service.prefs.BackingStoreException;

/**
 * All state is static, so constructing a second editor replaces the widgets and viewer that every
 * static method below works on.
 */
public class PlaylistEditor {
	private static Composite parent = null;
	private static Composite titleComposite = null;

	private static ToolBar toolBarLeft = null;
	
	private static ToolBarManager managerRight = null;
	private static ToolBar toolBarRight = null;
	
	private static Table list = null;
	private static TableViewer lv = null;
	
	private static String playlistName = UIStrings.UNTITLED_PLAYLIST;
	
	private static Composite playlistNameComposite = null;
	private static Composite rightToolbarComposite = null;
	
	private static ToolItem renameItem = null;
	private static Text playlistText = null;
	
	private static MediaBrowser browser = null;
	
	private static Composite viewBase = null;
	private static IEclipsePreferences prefs = new ConfigurationScope().getNode("com.ibm.esupport.media.ui");

	/**
	 * Set when the class loads, so an updateViewer call within 300 ms of that is skipped.
	 */
	private static long lastViewerRefresh = System.currentTimeMillis();

	/**
	 * Sets the playlist name to the specified String value
	 * @param name the playlist name
	 */
	public static void setPlaylistName(String name){
		playlistName = name;
	}

	/**
	 * Constructor for the PlaylistEditor
	 * @param parent The parent Composite
	 * @param viewBase The viewbase Composite that is used to set background colors
	 */
	public PlaylistEditor(Composite parent, Composite viewBase) {
		PlaylistEditor.parent = parent;
		PlaylistEditor.viewBase = viewBase;
		// The saved name is the last playlist context, or the default when none has been stored.
		playlistName = prefs.get("playlistContext", MediaPlayerConstants.PLAYLIST_CONTEXT);
		// Must run before openPlaylist, because changePlaylist needs the viewer that initPlaylist
		// creates here.
		createMediaSourceGroup();
		// With a non-null name no dialog is shown, and a playlist that cannot be opened is shown
		// as an empty list under that name.
		openPlaylist(playlistName);
	}
	
	/**
	 * Create the UI components
	 */
	private void createMediaSourceGroup() {
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment	 = GridData.BEGINNING;
		gridData.grabExcessHorizontalSpace = true;
		GridLayout gl = new GridLayout();
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		gl.verticalSpacing = 0;
		gl.horizontalSpacing = 0;
		gridData.heightHint = 32;
		gl.numColumns = 2;

		titleComposite = new Composite(parent, SWT.BORDER);
		titleComposite.setLayout(gl);
		titleComposite.setLayoutData(gridData);
		titleComposite.layout();
	
		// Both child composites must exist before the toolbars that are created inside them.
		createPlaylistNameComposite();
		createRightToolbarComposite();
		
		createPlaylistToolBarLeft();
		createPlaylistToolBarRight();
		
		titleComposite.setBackground(viewBase.getBackground());
		
		// The table is created after titleComposite, so it comes after the title row in parent's
		// child order.
		initPlaylist();
	}

	/**
	 * Creates the right aligned toolbar that contains
	 * the open and save playlist actions
	 */
	private void createPlaylistToolBarRight() {
		toolBarRight = new ToolBar(rightToolbarComposite, SWT.FLAT | SWT.RIGHT);
		GridData gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		GridLayout gl = new GridLayout();
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		gl.verticalSpacing = 0;
		gl.horizontalSpacing = 0;
		toolBarRight.setLayout(gl);
		toolBarRight.setLayoutData(gd);
		managerRight = new ToolBarManager(toolBarRight);
		String stRight1 = "group1";
		String stRight2 = "group2";
		Separator sepRight1 = new Separator(stRight1);
		Separator sepRight2 = new Separator(stRight2);
		managerRight.add(sepRight1);
		managerRight.add(sepRight2);
		OpenPlaylist action = new OpenPlaylist();
		managerRight.appendToGroup(stRight1, action);
		Save action4 = new Save();
		managerRight.appendToGroup(stRight1, action4);
		managerRight.update(true);
		titleComposite.layout();
		toolBarRight.pack();
	}

	/**
	 * the composite that hold the playlist name toolbar
	 */
	private void createPlaylistNameComposite(){
		playlistNameComposite = new Composite(titleComposite, SWT.NONE);
		// Zero margins while the toolbar is shown. The inline text editor switches this to 5 and
		// 5.
		setPlaylistNameLayout(0,0);
	}
	
	/**
	 * Sets the dimensions for the composite that holds
	 * the playlist name toolbar
	 * @param height the margin height
	 * @param width the margin width
	 */
	private static void setPlaylistNameLayout(int height,int width){
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = GridData.BEGINNING;
		gridData.grabExcessHorizontalSpace = true;
		GridLayout gl = new GridLayout();
		gl.marginHeight = height;
		gl.marginWidth = width;
		gl.verticalSpacing = 0;
		gl.horizontalSpacing = 0;
		gridData.heightHint = 32;
		playlistNameComposite.setLayout(gl);
		playlistNameComposite.setLayoutData(gridData);
		playlistNameComposite.pack();
		playlistNameComposite.layout();	
	}
	
	/**
	 * Creates the composite that is used to contain
	 * the right side toolbar
	 */
	private void createRightToolbarComposite(){
		rightToolbarComposite = new Composite(titleComposite, SWT.NONE);
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.END;
		gridData.verticalAlignment = GridData.BEGINNING;
		gridData.grabExcessHorizontalSpace = true;
		GridLayout gl = new GridLayout();
		gl.marginHeight = 5;
		gl.marginWidth = 5;
		gl.verticalSpacing = 0;
		gl.horizontalSpacing = 0;
		gridData.heightHint = 32;
		rightToolbarComposite.setLayout(gl);
		rightToolbarComposite.setLayoutData(gridData);
	}
	
	/**
	 * Creates the playlist name toolbar that contains the
	 * playlist name and rename action
	 */
	private static void createPlaylistToolBarLeft(){
		// Removes the text field left by a finished rename so the toolbar takes its place again.
		if(playlistText!=null){
			playlistText.dispose();
			playlistText = null;
		}
		toolBarLeft = new ToolBar(playlistNameComposite, SWT.FLAT | SWT.LEFT);
		GridData gd = new GridData();
		gd.horizontalAlignment = GridData.BEGINNING;
		gd.grabExcessHorizontalSpace = true;
		GridLayout gl = new GridLayout();
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		gl.verticalSpacing = 0;
		gl.horizontalSpacing = 0;
		toolBarLeft.setLayout(gl);
		toolBarLeft.setLayoutData(gd);

		renameItem = new ToolItem(toolBarLeft, SWT.DROP_DOWN);
		renameItem.setText(playlistName);
		DropdownSelectionListener listener = new DropdownSelectionListener(renameItem);
		listener.add(new Rename());
		renameItem.addSelectionListener(listener);
		toolBarLeft.layout();
		toolBarLeft.pack();
		parent.layout();
	}
	
	/**
	 * Creates the editable field that is placed in the toolbar item
	 * allowing the user to rename the playlist
	 * @param rename flag to indicate the action is a rename action
	 * @param clearCurrentContents flag to indicate whether to clear the current playlist
	 * when renaming/opening
	 */
	private static void createPlaylistNameEditor(final boolean rename, final boolean clearCurrentContents){
		// renameItem and toolBarLeft are always non-null or null together, so checking one is
		// enough to dispose both.
		if(toolBarLeft!=null){
			renameItem.dispose();
			renameItem = null;
			toolBarLeft.setVisible(false);
			toolBarLeft.dispose();
			toolBarLeft = null;
		}
		// The message is bound again on each commit, to the text typed at that time.
		final MessageBox existsDialog = new MessageBox(Display.getCurrent().getActiveShell(), SWT.YES | SWT.NO | SWT.ICON_QUESTION);
		existsDialog.setMessage(UIStrings.bind(UIStrings.EXISTS,playlistName));
		setPlaylistNameLayout(5,5);
		playlistText = new Text(playlistNameComposite, SWT.BORDER);
		playlistText.setText(playlistName);
		playlistText.selectAll();
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		playlistText.setLayoutData(gridData);
			
		// Losing focus commits the edit. If the user answers No to overwriting an existing
		// playlist, the old name is restored and committed without renaming or clearing.
		final FocusAdapter adapter = new FocusAdapter(){
			public void focusLost(FocusEvent e){
				existsDialog.setMessage(UIStrings.bind(UIStrings.EXISTS,playlistText.getText()));
				if(PlaylistUtils.playlistExists(playlistText.getText())){
					if(existsDialog.open()==SWT.NO){
						playlistText.setText(playlistName);
						PlaylistEditor.renamePlaylistFromText(false,false);
					}else{
						PlaylistEditor.renamePlaylistFromText(rename,clearCurrentContents);
					}
				}else{
					PlaylistEditor.renamePlaylistFromText(rename,clearCurrentContents);
				}
			}
		};
		playlistText.addFocusListener(adapter);
		playlistText.addKeyListener(new KeyAdapter(){
			public void keyPressed(KeyEvent e){
				if(e.character==SWT.CR){
					// Removed first, so the commit below, which hides and disposes the field, does
					// not commit a second time through focusLost.
					playlistText.removeFocusListener(adapter);
					existsDialog.setMessage(UIStrings.bind(UIStrings.EXISTS,playlistText.getText()));
					if(PlaylistUtils.playlistExists(playlistText.getText())){
						if(existsDialog.open()==SWT.NO){
							playlistText.setText(playlistName);
							PlaylistEditor.renamePlaylistFromText(false,false);
						}else{
							PlaylistEditor.renamePlaylistFromText(rename,clearCurrentContents);
						}
					}else{
						PlaylistEditor.renamePlaylistFromText(rename,clearCurrentContents);
					}
				}
			}
		});
		playlistNameComposite.layout();
		titleComposite.layout();
		playlistText.setFocus();
		playlistText.selectAll();
	}
	
	/**
	 * Either renames the playlist or opens a different playlist
	 * to reflect the changes made in the editor
	 * @param rename flag to indicate the action is a rename action
	 * @param clearCurrentContents flag to indicate whether to clear the current playlist
	 * when renaming/opening
	 * @return always true
	 */
	private static boolean renamePlaylistFromText(boolean rename, boolean clearCurrentContents){
		String content = playlistText.getText();
		// Empty text keeps the current name, but the toolbar is still restored below.
		if(content!=null&&!content.equals("")){
			if(rename){
				renamePlaylist(content);
			}else{
				setPlaylistContext(content);
				if(clearCurrentContents){
					// A fresh ArrayList is used so later in-place removals act on the new
					// playlist's input.
					lv.setInput(new ArrayList<PlaylistMediaSource>());
					lv.refresh();
				}
			}
		}
		playlistText.setVisible(false);
		setPlaylistNameLayout(0,0);
		titleComposite.layout();
		// This also disposes playlistText, so the field must not be used after this call.
		createPlaylistToolBarLeft();
		// Always returns true.
		return true;
	}
		  
	/**
	 * Initializes the playlist editor viewer
	 */
	protected void initPlaylist() {
		  // SWT.MULTI allows the multi-row selection used by removeSelected and downloadSelection.
		  list = new Table(parent, SWT.MULTI | SWT.H_SCROLL);
		  lv = new TableViewer(list);
		  list.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		  GridLayout gl = new GridLayout();
		  gl.marginWidth = 0;
		  gl.horizontalSpacing = 0;
		  list.setLayout(gl);
		  list.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		  lv.setContentProvider(new ArrayContentProvider());
		  lv.setLabelProvider(new PlaylistLabelProvider());
		  lv.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		  lv.getControl().setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		  // Only move is offered, so items are reordered within the playlist rather than copied.
		  int ops = DND.DROP_MOVE;
		  Transfer[] dragTransfers = new Transfer[] {LocalSelectionTransfer.getTransfer()};
		  Transfer[] dropTransfers = new Transfer[] { LocalSelectionTransfer.getTransfer()};
		  LocalSelectionTransfer.registerType("mediaviewer-tree-transfer-format");
		  lv.addDragSupport(ops, dragTransfers, new PlaylistDragListener(lv));
		  lv.addDropSupport(ops, dropTransfers, new PlaylistDropAdapter(lv));
		  
		  MenuManager mm = new MenuManager("playlistPopup");
		  // The "additions" group is where contributed actions are placed once the menu is
		  // registered with the site.
		  mm.add(new Separator("additions"));
		  Menu pu = mm.createContextMenu(lv.getControl());
		  lv.getControl().setMenu(pu);
		  MediaView.getWorkBenchSite().registerContextMenu(mm, lv);
		  
		  lv.addDoubleClickListener(new IDoubleClickListener(){
			/* (non-Javadoc)
			 * @see org.eclipse.jface.viewers.IDoubleClickListener#doubleClick(org.eclipse.jface.viewers.DoubleClickEvent)
			 */
			public void doubleClick(DoubleClickEvent event) {
				playSelection();
			}
		});
	}
	
	/**
	 * Sets the playlist name in the preferences
	 * @param context the playlist name
	 */
	public static void setPlaylistContext(String context){
		playlistName = context;
		prefs.put("playlistContext", playlistName);
		if(renameItem!=null){
			renameItem.setText(playlistName);
			// Packing again lets the drop-down item resize to the length of the new name.
			toolBarLeft.pack();
			toolBarLeft.layout();
			playlistNameComposite.layout();
		}
		// On a storage failure the name is still changed in memory but is lost on restart.
		try {
			prefs.flush();
			prefs.sync();
		} catch (BackingStoreException e) {
			// preferences could not be stored; ignored
		}
	}

	/**
	 * Reloads the playlist name from the preferences
	 */
	public static void getPlaylistContext(){
		// Reloads into the field without returning it. Use getPlaylistName to read it.
		playlistName = prefs.get("playlistContext", MediaPlayerConstants.PLAYLIST_CONTEXT);
	}

	/**
	 * Enables the in-line painting for editing the playlist name
	 * @param rename flag to indicate the action is a rename action
	 * @param clearCurrentContents flag to indicate whether to clear the current playlist
	 * when renaming/opening
	 */
	public static void editPlaylistName(boolean rename,boolean clearCurrentContents) {
		createPlaylistNameEditor(rename,clearCurrentContents);
	}

	/**
	 * Returns the current playlist name
	 * @return the playlist name
	 */
	public static String getPlaylistName(){
		return playlistName;
	}

	/**
	 * Sets the playlist viewer to the specified playlist
	 * @param pm the playlist items
	 */
	public static void changePlaylist(List pm){
	    // The list becomes the viewer input as is. removeSelected removes from it in place, so it
	    // must support remove.
	    lv.setInput(pm);
	    lv.refresh();
	}
	  
	  /**
	   * Removes the selected items from the viewer
	   * using the input of the viewer
	   */
	  public static void removeSelected(){
		  // Removes through List.remove(Object). With duplicate entries, the first equal element
		  // is removed, which may not be the selected row.
		  List input = (List)lv.getInput();
		  if(input==null||input.size()==0){
			  return;
		  }
		  TableItem[] items = lv.getTable().getSelection();
		  if(items!=null && items.length>0){
			  for (int i = 0; i < items.length; i++) {
				  input.remove(items[i].getData());
			  }
		  }
		  lv.refresh();
	  }
	  
	  /**
	 * Sets the browser used to play the playlist items
	 * @param browser the media browser
	 */
	public void setBrowser(MediaBrowser browser){
		PlaylistEditor.browser = browser;
	  }
	  
	/**
	 * Plays the selected object in the browser
	 */
	public static void playSelection(){
		// With several rows selected, only the first selected index is played.
		int index = lv.getTable().getSelectionIndex();
		List input = (List)lv.getInput();
		PlaylistMediaSource pms = (PlaylistMediaSource)input.get(index);
		browser.openPage(pms.getPath(), pms.getName());
	}
	
	/**
	 * Downloads the selected objects
	 */
	public static void downloadSelection(){
		List input = (List)lv.getInput();
		  if(input==null||input.size()==0){
			  return;
		  }
		  List selected = new ArrayList();
		  TableItem[] items = lv.getTable().getSelection();
		  if(items!=null && items.length>0){
			  for (int i = 0; i < items.length; i++) {
				  selected.add(items[i].getData());
			  }
		  }
	    // With input present but nothing selected, an empty list is passed.
	    PlaylistUtils.downloadContent(selected, lv);
	}
	
	/**
	 * Sets focus to the editor after a save action has been executed
	 */
	public static void setSaveFocus(){
		parent.forceFocus();
	}
	
	/**
	 * Saves the playlist
	 */
	public static void savePlaylist(){
		List input = (List)lv.getInput();
		PlaylistUtils.save(playlistName, input);
	}
		
	/**
	 * Opens an existing playlist and displays it in the viewer
	 */
	public static void openPlaylist(){
		List selected = null;
		PlaylistSelectionDialog psd =	  new PlaylistSelectionDialog(Display.getDefault().getActiveShell());
		psd.open();
		String playlistFileName = psd.getSelectedFile();
		// Cancelling the dialog leaves the current playlist and name untouched.
		if(playlistFileName==null){
			return;
		}
		List results = PlaylistUtils.open(playlistFileName);
		// An unreadable file leaves the current playlist shown, unlike openPlaylist(String), which
		// switches to an empty list.
		if(results==null){
			return;
		}
		setPlaylistContext(playlistFileName);
		changePlaylist(results);
	}
	
	/**
	 * Opens a playlist
	 */
	public static void openPlaylist(String fileName){
		if(fileName==null){
			PlaylistSelectionDialog psd = new PlaylistSelectionDialog(Display.getDefault().getActiveShell());
			psd.open();
			fileName = psd.getSelectedFile();
		}
		if(fileName==null){
			return;
		}
		List results = PlaylistUtils.open(fileName);
		// An unreadable or new playlist opens empty, and its name still becomes the current
		// context.
		if(results==null){
			results = new ArrayList();
		}
		setPlaylistContext(fileName);
		changePlaylist(results);
	}
	
	/**
	 * Renames the playlist to the specified playlist name
	 * @param name the new playlist name
	 * @return boolean success flag
	 */
	public static boolean renamePlaylist(String name){
		boolean renamed = true;
		// A playlist never saved has nothing to rename on disk, so only the name changes and the
		// result counts as success.
		if(PlaylistUtils.playlistExists(playlistName)){
			renamed = PlaylistUtils.rename(playlistName, name);
		}
		// If the stored rename fails, the current name is kept.
		if(renamed){
			setPlaylistContext(name);
		}
		return renamed;
	}

	/**
	 * Refreshes the Viewer
	 */
	public static synchronized void updateViewer(){
		// Refreshes at most once per 300 ms. Calls inside the window are dropped, not deferred, so
		// the last change shows only on a later call.
		if((System.currentTimeMillis()-lastViewerRefresh)>300){
			if (lv!=null && (!lv.getControl().isDisposed()))
			lv.refresh();
			// The timestamp advances even when the viewer is missing or disposed.
			lastViewerRefresh = System.currentTimeMillis();
		}
	}
	
	/**
	 * Returns a reference to the TableViewer
	 * @return the viewer
	 */
	public static TableViewer getTableViewer(){
		return lv;
	}
}
