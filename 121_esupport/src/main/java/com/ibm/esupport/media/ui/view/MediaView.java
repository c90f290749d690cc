/*
 * Builds an Eclipse workbench view that splits its area into a media browser pane and a stack
 * holding a media source tree above a playlist editor. createPartControl builds the composites,
 * creates the MediaBrowser, hands it to the playlist editor and registers the Paste handler. The
 * media sources load only on the first setFocus, which also links the browser to the source tree
 * and registers the Copy handler. The maximize, minimize and restore methods move the outer sash
 * weights and keep the actions' static maximized flags and each pane's min/max state in step. A
 * static instance gives other code access to the view and its site, and dispose cancels background
 * jobs and runs a clean-up extension.
 */
package com.ibm.esupport.media.ui.view;

import com.ibm.esupport.internal.media.ui.ExtensionLoader;
import com.ibm.esupport.internal.media.ui.MediaUILogger;
import com.ibm.esupport.media.actions.Copy;
import com.ibm.esupport.media.actions.MaximizeEditorWindow;
import com.ibm.esupport.media.actions.MaximizePlayerWindow;
import com.ibm.esupport.media.actions.Paste;
import com.ibm.esupport.media.source.IMediaSourceCleanUp;
import com.ibm.esupport.media.ui.IRepoSection;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.part.ViewPart;

public class MediaView extends ViewPart {

	//Static fields
	private static Logger logger = MediaUILogger.logger;
	/**
	 * Passed as the source class to every logger entering and exiting call in this class.
	 */
	private static String className = MediaView.class.getName();

	/**
	 * Set in createPartControl, so the view whose controls were built last wins; getInstance and
	 * getWorkBenchSite read it.
	 */
	private static MediaView instance = null;
	
	//Global fields
	private FormToolkit toolKit;
	private Composite parent = null;
	
	//UI Layout Fields
	private Composite mediaBase = null;
	private SashForm sashForm1 = null;
	private SashForm sashForm2 = null;
	private Composite mediaSourceBaseComposite = null;
	private Composite playlistBaseComposite = null;
	private MediaSourceComposite mediaSourceComposite = null;
	/**
	 * Static, so a single lock is shared by all instances of this view and guards the check and
	 * set of mediaInitialized in setFocus.
	 */
	private static Object syncObj = new Object();
	/**
	 * Set true after the first load in setFocus and reset to false in dispose.
	 */
	private boolean mediaInitialized = false;
	private PlaylistEditor playlistEditor = null;
	private Composite browserComposite = null;
	private MediaBrowser browser;
	
	ArrayList<IRepoSection> repoSections = new ArrayList<IRepoSection>();
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchPart#createPartControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createPartControl(Composite parent) {
		String methodName = "createPartControl";
		logger.entering(className, methodName);
		// From here getInstance and getWorkBenchSite refer to this view.
		instance = this;
		this.parent = parent;
		toolKit = new FormToolkit(parent.getDisplay());
		// Must run before the next two lines, because it creates browserComposite and
		// playlistEditor, which they use.
		createMediaBaseComposite();
		this.browser = new MediaBrowser(browserComposite,parent);
		playlistEditor.setBrowser(browser);
		IActionBars vsab = this.getViewSite().getActionBars();
		// The copy and paste handlers are registered after the composites exist, because they take
		// the tree and table viewers. Copy reads from the media source tree (registered in setFocus,
		// once the tree is built), and Paste writes into the playlist table.
		Paste pasteAction = new Paste(PlaylistEditor.getTableViewer());
		vsab.setGlobalActionHandler(ActionFactory.PASTE.getId(), pasteAction);
		logger.exiting(className, methodName);
	}
	
	/**
	 * Get this instance. For others to operate
	 * @return the most recently created view, or null if none was created
	 */
	public static MediaView getInstance() {
		return instance;
	}
	
	private void createMediaBaseComposite() {
		String methodName = "createSearchBaseComposite";
		logger.entering(className, methodName);
		
		GridLayout topLevelLayout = new GridLayout();
		topLevelLayout.numColumns = 1;
		topLevelLayout.marginHeight = 0;
		topLevelLayout.marginWidth = 0;
		topLevelLayout.verticalSpacing = 0;
		topLevelLayout.horizontalSpacing = 0;

		GridData topLevelLayoutData = new GridData();
		topLevelLayoutData.grabExcessHorizontalSpace = true;
		topLevelLayoutData.grabExcessVerticalSpace = true;
		topLevelLayoutData.verticalAlignment = GridData.CENTER;
		topLevelLayoutData.horizontalAlignment = GridData.FILL;
		topLevelLayoutData.verticalAlignment = GridData.FILL;

		// The root composite for every pane below; its layout is a single column with no margins
		// or spacing.
		mediaBase = new Composite(parent,SWT.NONE);
		mediaBase.setLayout(topLevelLayout);
		mediaBase.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		
		initializeSashForms();
		
		logger.exiting(className, methodName);
	}
	
	private void initializeSashForms(){
		sashForm1 = new SashForm(mediaBase,SWT.HORIZONTAL);
		GridData sashFormGrid = new GridData();
		sashFormGrid.horizontalAlignment = GridData.FILL;
		sashFormGrid.grabExcessHorizontalSpace = true;
		sashFormGrid.grabExcessVerticalSpace = true;
		sashFormGrid.verticalAlignment = GridData.FILL;
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		sashForm1.setLayout(gridLayout);
		sashForm1.setLayoutData(sashFormGrid);
		sashForm1.setBackground(parent.getBackground());
		// sashForm2 is the first child of sashForm1, so it takes the first weight; it holds the
		// source tree and playlist, one above the other.
		sashForm2 = new SashForm(sashForm1,SWT.VERTICAL);
		sashForm2.setLayout(gridLayout);
		sashForm2.setBackground(parent.getBackground());
		// Creation order fixes the pane order: the browser becomes sashForm1's second child, the
		// source composite comes first in sashForm2 and the playlist second.
		createBrowserComposite();
		createMediaSourceComposite();
		createPlayListComposite();
		// 30 goes to the source and playlist stack and 70 to the browser, so a 1000 pixel wide
		// view gives them about 300 and 700.
		sashForm1.setWeights(new int[]{30, 70}); 
	}

	public void maximizeMediaPlayerWindow(){
		// Weights {0,100} collapse the source and playlist stack and give the browser the full
		// width.
		this.sashForm1.setWeights(new int[]{0,100});
		this.browser.updateMinMax(true);
		MaximizePlayerWindow.setMaximized(true);
		MaximizeEditorWindow.setMaximized(false);
		this.mediaSourceComposite.updateMinMax(false);
	}
	
	public void minimizeMediaPlayerWindow(){
		// Weights {100,0} hide the browser; the result matches maximizeEditorWindow, with the same
		// flags and pane states.
		this.sashForm1.setWeights(new int[]{100,0});
		this.browser.updateMinMax(false);
		MaximizePlayerWindow.setMaximized(false);
		MaximizeEditorWindow.setMaximized(true);
		this.mediaSourceComposite.updateMinMax(true);
	}
	
	public void restoreView(){
		// Returns to the starting 30/70 split and clears both maximized flags.
		this.sashForm1.setWeights(new int[]{30, 70});
		this.browser.updateMinMax(false);
		this.mediaSourceComposite.updateMinMax(false);
		MaximizeEditorWindow.setMaximized(false);
		MaximizePlayerWindow.setMaximized(false);
	}
	
	public void minimizeEditorWindow(){
		// Same weights, flags and pane states as maximizeMediaPlayerWindow; only the call order
		// differs.
		this.sashForm1.setWeights(new int[]{0,100});
		MaximizeEditorWindow.setMaximized(false);
		MaximizePlayerWindow.setMaximized(true);
		this.mediaSourceComposite.updateMinMax(false);
		this.browser.updateMinMax(true);
	}
	
	public void maximizeEditorWindow(){
		this.sashForm1.setWeights(new int[]{100,0});
		MaximizeEditorWindow.setMaximized(true);
		MaximizePlayerWindow.setMaximized(false);
		this.mediaSourceComposite.updateMinMax(true);
		this.browser.updateMinMax(false);
	}
	
	private void createMediaSourceComposite(){
		GridData sashFormGrid = new GridData();
		sashFormGrid.horizontalAlignment = GridData.FILL;
		sashFormGrid.grabExcessHorizontalSpace = true;
		sashFormGrid.grabExcessVerticalSpace = true;
		sashFormGrid.verticalAlignment = GridData.FILL;
		
		GridLayout mediaSourceBaseLayout = new GridLayout();
		mediaSourceBaseLayout.marginHeight = 0;
		mediaSourceBaseLayout.marginWidth = 0;
		mediaSourceBaseLayout.verticalSpacing = 0;
		
		mediaSourceBaseComposite = toolKit.createComposite(this.sashForm2,SWT.NONE);
		mediaSourceBaseComposite.setLayout(mediaSourceBaseLayout);
		mediaSourceBaseComposite.setLayoutData(sashFormGrid);
		mediaSourceBaseComposite.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		// Only builds the source pane; its media sources are not loaded until setFocus.
		this.mediaSourceComposite = new MediaSourceComposite(mediaSourceBaseComposite,parent);
	}
	
	private void createPlayListComposite(){
		GridData sashFormGrid = new GridData();
		sashFormGrid.horizontalAlignment = GridData.FILL;
		sashFormGrid.grabExcessHorizontalSpace = true;
		sashFormGrid.grabExcessVerticalSpace = true;
		sashFormGrid.verticalAlignment = GridData.FILL;
		
		GridLayout playlistLayout = new GridLayout();
		playlistLayout.marginHeight = 0;
		playlistLayout.marginWidth = 0;
		playlistLayout.verticalSpacing = 0;
		playlistLayout.horizontalSpacing = 0;
		
		playlistBaseComposite = toolKit.createComposite(this.sashForm2,SWT.NONE);
		playlistBaseComposite.setLayout(playlistLayout);
		playlistBaseComposite.setLayoutData(sashFormGrid);
		playlistBaseComposite.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		// createPartControl relies on this having run, since it calls setBrowser on it and builds
		// Paste from PlaylistEditor.getTableViewer.
		this.playlistEditor = new PlaylistEditor(playlistBaseComposite,parent);
	}
	
	private void createBrowserComposite(){
		String methodName = "createBrowserComposite";
		logger.entering(className, methodName);
		
		GridData sashFormGrid = new GridData();
		sashFormGrid.grabExcessHorizontalSpace = true;
		sashFormGrid.horizontalAlignment = GridData.FILL;
		sashFormGrid.verticalAlignment = GridData.FILL;
		sashFormGrid.grabExcessVerticalSpace = true;
		GridLayout browserLayout = new GridLayout();
		browserLayout.marginWidth = 0;
		browserLayout.marginHeight = 0;
		browserLayout.horizontalSpacing = 0;
		browserComposite = new Composite(sashForm1,SWT.NONE);
		browserComposite.setLayout(browserLayout);
		browserComposite.setLayoutData(sashFormGrid);
		browserComposite.setBackground(sashForm1.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		logger.exiting(className, methodName);
	}

	/**
	 * Triggered when the view gets focus; loads the media sources the first time
	 */
	@Override
	public void setFocus() {
		// Loading happens once per view: the first focus call that finds the source composite
		// loads the sources and sets the flag, and any later call skips the block.
		synchronized (syncObj) {
			// If focus arrives before the composites exist, nothing is done and the flag stays
			// false, so the next focus call tries again.
			if(!mediaInitialized && mediaSourceComposite != null){
				mediaSourceComposite.loadMediaSources();
				mediaSourceComposite.setBrowser(browser);
				Copy copyAction = new Copy(null,mediaSourceComposite.getTreeViewer());
				getViewSite().getActionBars().setGlobalActionHandler(ActionFactory.COPY.getId(), copyAction);
				mediaInitialized = true;
			}	
		}
	}
	
	public static IWorkbenchPartSite getWorkBenchSite() {
		// Throws a NullPointerException if no MediaView has built its controls yet, since instance
		// is still null.
		return instance.getSite();
	}
	
	@Override
	public void dispose() {
		// The job manager cancels every job that reports it belongs to this family name.
		Job.getJobManager().cancel("Media Image Synch");
		// Only the first clean-up entry in the loaded list is run; a null or empty list skips
		// clean-up.
		List executable = ExtensionLoader.loadCleanUpList();
		if(executable!=null && executable.size() > 0){
			IMediaSourceCleanUp mediaSource = (IMediaSourceCleanUp) executable.iterator().next();
			mediaSource.cleanUp();
		}
		this.mediaInitialized = false;
		// The toolkit is null if createPartControl never ran, so the check avoids calling dispose
		// on null.
		if (toolKit != null)
			toolKit.dispose();
		super.dispose();
	}		
}
