/*
 * Builds and runs one chat history window: a top strip with a quick-find search bar and a gear
 * menu, above a collapsible sash that holds a person list on the left and a transcript table with
 * a browser on the right. open() runs on the UI thread, creates the shared instance if none
 * exists, and loadChatHistory reads person histories on a background thread, then hands them back
 * through asyncExec to fill the person table and pick a starting row. Selecting a person drives
 * the history table and the live-name selection provider, and the gear menu actions act on the
 * history table's current transcript. searchTranscripts scans transcripts in a Job, and the UI
 * thread and that job share the searchInProgress flag. Closing disposes the shell, and the dispose
 * handler saves its bounds, frees the icons and tables and clears the static instance.
 */
package com.ibm.collaboration.realtime.chat.logging.ui;

import com.ibm.collaboration.realtime.application.RTCMainPlugin;
import com.ibm.collaboration.realtime.application.actions.HelpContentsAction;
import com.ibm.collaboration.realtime.browser.Browser;
import com.ibm.collaboration.realtime.browser.BrowserListener;
import com.ibm.collaboration.realtime.chat.logging.IChatLoggingService;
import com.ibm.collaboration.realtime.chat.logging.IChatLoggingService2;
import com.ibm.collaboration.realtime.chat.logging.IChatPersonHistory;
import com.ibm.collaboration.realtime.chat.logging.IChatTranscript;
import com.ibm.collaboration.realtime.chat.logging.internal.ChatLoggingPlugin;
import com.ibm.collaboration.realtime.chat.logging.internal.ChatLoggingUtil;
import com.ibm.collaboration.realtime.chat.logging.internal.file.FileChatTranscript;
import com.ibm.collaboration.realtime.chat.logging.internal.file.FileLoggingService;
import com.ibm.collaboration.realtime.chat.logging.internal.file.FilePersonHistory;
import com.ibm.collaboration.realtime.chat.logging.ui.strings.LogMessages;
import com.ibm.collaboration.realtime.chat.logging.ui.strings.Messages;
import com.ibm.collaboration.realtime.chatwindow.ImChatPlugin;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.internal.livenames.LiveNameServiceUtil;
import com.ibm.collaboration.realtime.people.internal.livenames.LiveNameUtil;
import com.ibm.collaboration.realtime.ui.DisplayLoop;
import com.ibm.collaboration.realtime.ui.UiPlugin;
import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;
import com.ibm.collaboration.realtime.ui.util.ColorCache;
import com.ibm.collaboration.realtime.ui.util.CustomAccessibleEvent;
import com.ibm.collaboration.realtime.ui.util.HTMLUtils;
import com.ibm.collaboration.realtime.ui.util.HTMLUtilsAdapter;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.collaboration.realtime.util.PerformanceMgr;
import com.ibm.collaboration.realtime.util.PlatformUtil;
import com.ibm.rcp.jface.viewers.TableViewer;
import com.ibm.rcp.realtime.livenames.LiveNameContextMenu;
import com.ibm.rcp.swt.custom.CollapseableSashForm;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.expressions.EvaluationResult;
import org.eclipse.core.expressions.Expression;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleControlAdapter;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.progress.UIJob;
import org.w3c.dom.html.HTMLDocument;
import org.w3c.dom.html.HTMLElement;
import org.w3c.dom.html.HTMLImageElement;

/**
 * A viewer that shows chat history
 * 
 */
public class ChatHistoryViewer implements KeyListener {

	/**
	 * Contact ID of the synthetic row that stands for every chat; the selection, menu and startup
	 * code compare contact IDs against it to tell that row apart from real people.
	 */
	public final static String AllChatsView = 
	    Messages.allChatsView;

	private Shell window;
	private PersonTable personTable;
	private ChatHistoryTable historyTable;
	/**
	 * Set true when a search starts and false only when the search job finishes or is cancelled.
	 * The search loops stop as soon as it turns false, and open() skips reloading history while it
	 * is true.
	 */
	private boolean searchInProgress = false;
	private ISelectionProvider liveNameSelProvider;
	private MenuManager menuManager;
	/**
	 * Most recent search job, replaced on every call to searchTranscripts and exposed through
	 * getSearchJob.
	 */
	private Job searchJob;

	/**
	 * Shared viewer; onDisposeShell resets it to null, so the next open builds a new window.
	 */
	private static ChatHistoryViewer instance;

	private static final Logger logger = Logger.getLogger(ChatHistoryPlugin.class.getPackage().getName());
	/**
	 * Tab, then the platform name of the MOD1 modifier, then "+C"; appended to the Copy labels so
	 * the shortcut appears after a tab, for example "Copy\tCtrl+C" where MOD1 is Ctrl.
	 */
	private static final String MODIFIER_KEY_NAME = new StringBuilder(Character.toString(SWT.TAB)).append(Action.findModifierString(SWT.MOD1)).append("+C").toString(); //$NON-NLS-1$
	/**
	 * Display-wide key filter; close() removes it because filters stay on the display after the
	 * shell is gone.
	 */
	private final Listener keyFilterListener;
	private ChatHistoryViewerSearchBar searchBar;
	private GearMenuComposite gearMenuCMP;
	private Action emailAction = null;
	/**
	 * Read once at construction; the print action's setEnabled override always applies this value.
	 */
	private final boolean isPrintEnable = ImChatPlugin.getDefault().isPrintEnable();
	
	/**
	 * Creates a viewer only when none exists, so after a close (which clears instance) it returns
	 * a new window.
	 */
	public static ChatHistoryViewer getInstance() 
    {
        if (instance == null) {
            instance = new ChatHistoryViewer();
        }
        return instance;
    }

	/**
	 * Create the ChatHistoryViewer
	 */
	public ChatHistoryViewer() {
		// Comparator contributed through extensions, handed to the person table to order its rows.
		final Comparator comparator = ChatHistoryPlugin.getDefault()
				.loadComparatorExtensions();

		// Backs the gear drop-down menu; setMenu fills it and turns it into the gear composite's
		// context menu.
		menuManager = new MenuManager("ChatHistoryMenuManager", "history");
		window = new Shell(Display.getDefault(), Window.getDefaultOrientation() | SWT.MIN | SWT.MAX | SWT.RESIZE | SWT.CLOSE | SWT.TITLE); 
		window.setMinimumSize(200, 100);
		// A missing or non-numeric shared IME hint throws NumberFormatException and is ignored, so
		// the shell keeps its default input mode.
		String imehint = UiPlugin.getDefault().getSharedString("IMhubIME");
		try
		{
			int ime = Integer.valueOf(imehint);
			window.setImeInputMode(ime);
		}
		catch(NumberFormatException e)
		{
		}
		window.setLayout(new FormLayout());
		window.setText(Messages.title_history);
		String img_filepath16 = "icons/ChatHistory_16x16.png";
		String img_filepath32 = "icons/ChatHistory_32x32.png";
		// The OneUI theme swaps in its own icon pair.
		if (ColorCache.isOneUITheme()) {
			img_filepath16 = "icons/oneui/ChatHistory_16x16.png";
			img_filepath32 = "icons/oneui/ChatHistory_32x32.png";
		}
		// These images are created here and disposed in onDisposeShell, which walks
		// window.getImages().
		window.setImages(new Image[] {                                               
  	       	ChatHistoryPlugin.getDefault().getImageDescriptor(img_filepath16).createImage(),                   
  	       	ChatHistoryPlugin.getDefault().getImageDescriptor(img_filepath32).createImage()
  	    }); 
		
		final Color QuickFindBlueLine = ColorCache.getColor("QUICKFIND_BLUE_LINE");
		
		// Dispose runs onDisposeShell whether the shell closes through the title bar, the Close
		// action or a key.
		window.addListener(SWT.Dispose, new Listener() {
			public void handleEvent(Event event) {
				onDisposeShell();
			}
		});
		
		// The title-bar close goes through close() so the key filter is removed before disposal.
		window.addListener(SWT.Close, new Listener() {
			public void handleEvent(Event event) {
				close();
			}
		});
		
		// Runs for every KeyDown anywhere on the display: it redraws the selected-only button, and
		// Alt+S only when the key reaches a control in this window.
		keyFilterListener=new Listener(){
			public void handleEvent(Event event) {
				if (searchBar != null) {
					searchBar.getBtnSelectedOnly().redraw();
				}
				// Alt+S moves the focus to the gear menu
				if ((event.stateMask & SWT.ALT) != 0 && event.keyCode == 's'
						&& event.widget instanceof Control && ((Control) event.widget).getShell() == window) {
					gearMenuCMP.setFocus();
					// After moving focus to the gear composite, a Return traversal is sent to it
					// with the same event.
					gearMenuCMP.traverse(SWT.TRAVERSE_RETURN, event);
				}
			}
		};
		
		// Added here and removed in close(); without the removal the filter would keep firing
		// after the window is gone.
		window.getDisplay().addFilter(SWT.KeyDown, keyFilterListener);
		
		final Composite quickFindCMP = new Composite(window, SWT.NONE);
		searchBar = new ChatHistoryViewerSearchBar(quickFindCMP);
		if(gearMenuCMP==null){
			gearMenuCMP = new GearMenuComposite(window, SWT.NONE);
		}
		
		final Composite quickFindTOPStripCMP = new Composite(window, SWT.NONE);
		// In high contrast the bottom strip gets a border and is only 1 pixel tall (see its layout
		// below) instead of a 10-pixel gradient.
		final Composite quickFindBottomStripCMP = new Composite(window, SwtUtils.usingHighContrast() ? SWT.BORDER : SWT.NONE);
		final Composite quickFindLeftStripCMP = new Composite(window, SWT.NONE);
		final Composite quickFindRightStripCMP = new Composite(window, SWT.NONE);
		// Outside high contrast the strips, the left and right edges and the shell itself paint
		// the same top-to-bottom gradient, so the bar around the search field reads as one band.
		if (!SwtUtils.usingHighContrast()) {
			quickFindTOPStripCMP.setBackground(ColorCache.getColor("QUICKFIND_GRADIENT_FROM_ONEUI"));
			quickFindBottomStripCMP.setBackground(ColorCache.getColor("QUICKFIND_GRADIENT_TO_ONEUI"));
			// Fills only the damaged rows (e.y, e.height) with a vertical gradient and restores
			// the GC colors afterwards so later painting is unaffected.
			quickFindLeftStripCMP.addListener(SWT.Paint, new Listener(){
				public void handleEvent(Event e) {
					GC gc = e.gc;
					Color backup_bg = gc.getBackground();
					Color backup_fg = gc.getForeground();
					gc.setForeground(ColorCache.getColor("QUICKFIND_GRADIENT_FROM_ONEUI"));
					gc.setBackground(ColorCache.getColor("QUICKFIND_GRADIENT_TO_ONEUI"));
					gc.fillGradientRectangle(0, e.y, e.width, e.height, true);
					gc.setForeground(backup_fg);
					gc.setBackground(backup_bg);
				}
			});
			quickFindRightStripCMP.addListener(SWT.Paint, new Listener(){
				public void handleEvent(Event e) {
					GC gc = e.gc;
					Color backup_bg = gc.getBackground();
					Color backup_fg = gc.getForeground();
					gc.setForeground(ColorCache.getColor("QUICKFIND_GRADIENT_FROM_ONEUI"));
					gc.setBackground(ColorCache.getColor("QUICKFIND_GRADIENT_TO_ONEUI"));
					gc.fillGradientRectangle(0, e.y, e.width, e.height, true);
					gc.setForeground(backup_fg);
					gc.setBackground(backup_bg);
				}
			});
			// The shell paints the same gradient behind everything it leaves uncovered.
			window.addListener(SWT.Paint, new Listener(){

				public void handleEvent(Event event) {
					GC gc = event.gc;
					Color backup_bg = gc.getBackground();
					Color backup_fg = gc.getForeground();
					gc.setForeground(ColorCache.getColor("QUICKFIND_GRADIENT_FROM_ONEUI"));
					gc.setBackground(ColorCache.getColor("QUICKFIND_GRADIENT_TO_ONEUI"));
					gc.fillGradientRectangle(0, event.y, event.width, event.height, true);
					gc.setForeground(backup_fg);
					gc.setBackground(backup_bg);
				}
				
			});	
		}
		
		// Move and resize both repaint the search bar parts and repack the gear menu.
		window.addControlListener(new ControlListener(){
			
			public void controlMoved(ControlEvent e) {
				// Each move schedules a UI job that runs one second later, so every control it
				// touches is checked for disposal first in case the window closed in the meantime.
				new UIJob("chat history redraw"){//$NON-NLS-1$

					@Override
					public IStatus runInUIThread(IProgressMonitor monitor) {
						if (searchBar != null && !searchBar.getBtnSelectedOnly().isDisposed()){
							searchBar.getBtnSelectedOnly().redraw();
							searchBar.getBtnSearch().redraw();
						}
						if (gearMenuCMP != null && !gearMenuCMP.isDisposed()){
							gearMenuCMP.pack(true);
						}
						if(quickFindRightStripCMP != null && !quickFindRightStripCMP.isDisposed()){
							quickFindRightStripCMP.redraw();
						}
						return Status.OK_STATUS;
					}
					
				}.schedule(1000);

			}
			// A resize repaints and repacks right away rather than through a delayed job.
			public void controlResized(ControlEvent e) {
				if(searchBar!=null){
					searchBar.getBar().redraw();
				}
				if(gearMenuCMP!=null){
					gearMenuCMP.pack(true);
				}
				
				if(quickFindRightStripCMP != null){
					quickFindRightStripCMP.pack(true);
				}

			}
			
		});

		
		final Composite bodyCMP = new Composite(window, SWT.NONE);		
		bodyCMP.setLayout(new FormLayout());
		quickFindCMP.setLayout(new FormLayout());
		// Tab order is search bar, then gear menu, then the body with the two tables.
		window.setTabList(new Control[]{quickFindCMP,gearMenuCMP,bodyCMP});
		gearMenuCMP.moveAbove(bodyCMP);
		
		// The body fills everything below the bottom strip.
		FormData d3 = new FormData();
		d3.left = new FormAttachment(0);
		d3.right = new FormAttachment(100);
		d3.top = new FormAttachment(quickFindBottomStripCMP);
		d3.bottom = new FormAttachment(100);
		bodyCMP.setLayoutData(d3);	
		
		// Restores the saved position and size before the menus are built.
		setShellLocation(window);
		
		// gearMenuCMP must already exist, since setMenu hooks its labels; actions reach
		// historyTable only when run, so it may still be null here.
		setMenu(window);

		
		if (!SwtUtils.usingHighContrast()) {
			if (bodyCMP.getBackground() == null) bodyCMP.setBackground(QuickFindBlueLine);
			
			window.setForeground(ColorCache.getColor("QUICKFIND_GRADIENT_FROM_ONEUI"));
			window.setBackground(ColorCache.getColor("QUICKFIND_GRADIENT_TO_ONEUI"));
		}
		
		// The gear menu has no left attachment, so its width is its preferred size, and it sits
		// just left of the 5-pixel right strip.
		FormData d = new FormData();
		d.right = new FormAttachment(quickFindRightStripCMP,0,SWT.LEFT);
		d.top = new FormAttachment(quickFindTOPStripCMP,0,SWT.BOTTOM);
		d.bottom = new FormAttachment(quickFindCMP,0,SWT.BOTTOM);
		gearMenuCMP.setLayoutData(d);

		FormData d2 = new FormData();
		d2.top = new FormAttachment(quickFindTOPStripCMP,0,SWT.BOTTOM);
		d2.width = 9;
		d2.left = new FormAttachment(0,0);
		d2.bottom = new FormAttachment(quickFindCMP,0,SWT.BOTTOM);
		// A 9-pixel strip on the left, from under the top strip down to the search bar's bottom.
		quickFindLeftStripCMP.setLayoutData(d2);

		FormData d7 = new FormData();
		d7.top = new FormAttachment(quickFindTOPStripCMP,0,SWT.BOTTOM);
		d7.width = 5;
		d7.right = new FormAttachment(100,0);
		d7.bottom = new FormAttachment(quickFindCMP,0,SWT.BOTTOM);
		quickFindRightStripCMP.setLayoutData(d7);

		// The search bar stretches between the left strip and the gear menu; with no bottom
		// attachment its height is its preferred height, and the gear menu and both side strips
		// take their bottoms from it.
		FormData d4 = new FormData();
		d4.top = new FormAttachment(quickFindTOPStripCMP,0,SWT.BOTTOM);
		d4.left = new FormAttachment(quickFindLeftStripCMP,0,SWT.RIGHT);
		d4.right = new FormAttachment(gearMenuCMP,0,SWT.LEFT);
		quickFindCMP.setLayoutData(d4);
				
		FormData d5 = new FormData();
		d5.left = new FormAttachment(0,0);
		d5.right = new FormAttachment(100,0);
		d5.top = new FormAttachment(0,0);
		d5.height = 10;
		// A 10-pixel top strip spans the full width.
		quickFindTOPStripCMP.setLayoutData(d5);

		FormData d6 = new FormData();
		d6.left = new FormAttachment(0,0);
		d6.right = new FormAttachment(100,0);
		d6.top = new FormAttachment(quickFindCMP,0,SWT.BOTTOM);
		d6.height = SwtUtils.usingHighContrast()?1:10;
		quickFindBottomStripCMP.setLayoutData(d6);

		// The sash resizes the window when a pane collapses and keeps its bar visible when
		// collapsed.
		final CollapseableSashForm sashVert = new CollapseableSashForm(bodyCMP, SWT.RIGHT);
		sashVert.setWindowResizeOnCollapse(true);
		sashVert.setSashVisibleOnCollapse(true);

		// Draw a border around the sash bar and a focus rectangle when it has focus
		sashVert.getGrabbyBar().addListener(SWT.Paint, new Listener() {
			public void handleEvent(Event e) {
				GC gc = e.gc;
				gc.setForeground(sashVert.getForeground());
				gc.drawRectangle(e.x, e.y, e.width, e.height);
				if(sashVert.getGrabbyBar().isFocusControl())
					e.gc.drawFocus(e.x, e.y, e.width, e.height);
			}
		});

		// Lets Tab traversal leave the sash bar instead of being consumed there.
		sashVert.getGrabbyBar().addListener(SWT.Traverse, new Listener() {
			public void handleEvent(Event e) {
				e.doit = true;
			}
		});
		
		FormData d9 = new FormData();
		d9.left = new FormAttachment(0);
		d9.right = new FormAttachment(100);
		// The 3-pixel top offset leaves a gap between the bottom strip and the sash.
		d9.top = new FormAttachment(0, 3);
		d9.bottom = new FormAttachment(100);
		sashVert.setLayoutData(d9);
		
		// Left pane of the sash; created before the history table, so it is the first weight
		// below.
		personTable = new PersonTable(sashVert, SWT.NONE,comparator);

		
		// On every row selection, raises a custom accessibility notification on the person table,
		// passing the two fixed values unchanged.
		personTable.getTableViewer().getTable().addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event e) {
				CustomAccessibleEvent.notifyEvent(personTable.getTableViewer().getTable(),
						-839909668,
						-34812433);
			}
		});
		// Works only with structured selections. The first selected history drives the right pane:
		// the all-chats row hides the selected-only option and has no person; any other row shows
		// the option and uses its person. An empty selection passes null to the history table and
		// leaves the option as it was. The live-name provider gets that person or an empty
		// selection, so its context menu follows the row.
		personTable.getTableViewer().addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(final SelectionChangedEvent event) {
				
				ISelection sel = event.getSelection();
				if (sel instanceof StructuredSelection) {
					StructuredSelection selection = (StructuredSelection) sel;
					Person per = null;
					IChatPersonHistory personHistory = null;
					if (selection.size() > 0) {
						personHistory = (IChatPersonHistory)selection.getFirstElement();
						if(personHistory.getContactID().compareTo(AllChatsView) != 0)
						{
							per = personHistory.getPerson();
							searchBar.showSelectedOnlyOption(true);
						}else
						{
							searchBar.showSelectedOnlyOption(false);
						}
					}
					
					historyTable.setPersonSelected(personHistory);
					
					if (per != null) {
						IStructuredSelection leftSel = (IStructuredSelection) event.getSelection();
						IStructuredSelection selPersonSel = LiveNameUtil.getStructuredSelection(new Person[]{per}, "ChatHistory"); //$NON-NLS-1$
						liveNameSelProvider.setSelection(selPersonSel);
					} else {
						liveNameSelProvider.setSelection(StructuredSelection.EMPTY);
					}
				}
				
				
		    }
		});
		// Sets liveNameSelProvider, which the listener above dereferences, so it has to run before
		// any selection event can fire.
		createPersonContextMenu();
		
		// Screen readers get "<display name>, <status text>" plus ": <status message>" when there
		// is one, for the selected person; with no person selected the default name is left
		// untouched.
		personTable.getTableViewer().getControl().getAccessible().addAccessibleListener(new AccessibleAdapter(){
			
			@Override
			public void getName(AccessibleEvent e) {
				Person selectedPerson = personTable.getSelectedPerson();

				if (selectedPerson != null) {
					String statusText = selectedPerson.getDisplayName();
					statusText += ", "+ PeopleUtil.getStatusText(selectedPerson.getStatus());
					if(selectedPerson.getStatusMessage() != null){
						statusText += ": " + selectedPerson.getStatusMessage();
					}
					e.result = statusText;
				}

				
			}
			
		});
		
		// Reports the same text as the accessible value, built the same way.
		personTable.getTableViewer().getControl().getAccessible().addAccessibleControlListener(new AccessibleControlAdapter(){
			
			@Override
			public void getValue(AccessibleControlEvent e) {
				Person selectedPerson = personTable.getSelectedPerson();
				if (selectedPerson != null) {
					String statusText = selectedPerson.getDisplayName();
					statusText += ", "+ PeopleUtil.getStatusText(selectedPerson.getStatus());;
					if(selectedPerson.getStatusMessage() != null){
						statusText += ": " + selectedPerson.getStatusMessage();
					}
					e.result = statusText;
				}

				
			}
			
		});

		// Right pane; weights 2 and 5 give the person list 2/7 of the width, for example 200 of
		// 700 pixels.
		historyTable = new ChatHistoryTable(sashVert, SWT.NONE);
		sashVert.setWeights(new int[]{2, 5});

		// keyPressed handles Delete, Esc, Ctrl+F and Cmd+W on the person table and on the business
		// card.
		personTable.getTableViewer().getControl().addKeyListener(this);
		historyTable.getBizCard().addKeyListener(this);
		if (OSUtils.isWin32()) {
			// Repaint the search label and check box when the list loses focus
			historyTable.getPersonTableViewer().getTable().addListener(SWT.FocusOut, new Listener() {
				public void handleEvent(Event event) {
					searchBar.getSearchLabel().redraw();					
					searchBar.getBtnSelectedOnly().redraw();
				}
			
			});
		}

		if (OSUtils.isLinux())
		{
			// Keep backward tab traversal out of the person table and move the focus to the text stream instead.
			personTable.getTableViewer().getControl().addListener(SWT.Traverse, 
					new Listener(){
						public void handleEvent(Event e) {
							// Only backward traversal is redirected; forward Tab keeps its normal
							// order.
							if (e.detail == SWT.TRAVERSE_TAB_PREVIOUS)
							{
								e.doit = false;
								historyTable.getCurrentBrowser().forceFocus();
							}
						}
			});
		}

		// Keeps the person table's model in step when the history table deletes a transcript.
		historyTable.addTranscriptDeletedListener(new ITranscriptDeletedListener() {

			public void transcriptDeleted(IChatPersonHistory personHistory, IChatTranscript trans) {
				personTable.removeTranscript(personHistory, trans);
			}
		});
		
		//adding special handling for ctrl c
		BrowserListener uTranscriptListener = new BrowserListener() {
			// Does nothing if the browser reported by this listener cannot select text. Otherwise
			// the copy is queued with asyncExec, so it runs after the current browser event is
			// handled. It passes the selection through the two XSLT files.
			public void handleEvent(org.w3c.dom.events.Event evt) {
				Browser b = getBrowser();
				if (!b.suportsSelection())
					return;
				else
				{
					b.getDisplay().asyncExec(new Runnable() {
						public void run() {
							SwtUtils.copySelectedToClipboard(getBrowser(),
									OSUtils.getFilePath(ChatLoggingPlugin.getDefault(), "xslt/DivToTableTransform.xsl"),
									OSUtils.getFilePath(ChatLoggingPlugin.getDefault(), "xslt/ChatXhtmlToTextTransform.xsl"));					
						}
					});
				}
				
			}
		};
		// Decides whether the copy entry and keystroke apply. An image element counts on Windows.
		// For other HTML elements it counts only when the document is one of the two named DOM
		// classes and its getSelection method, called by reflection, returns a non-empty string.
		// Any failure in that call, and every other case, gives FALSE.
		uTranscriptListener.setExpression(new Expression(){

			public EvaluationResult evaluate(IEvaluationContext context)
					throws CoreException {
				Object var = context.getDefaultVariable();
				if (var instanceof HTMLImageElement && OSUtils.isWin32()) {
					return EvaluationResult.TRUE;
				}			
				if (var instanceof HTMLElement) {

						HTMLElement element = (HTMLElement)var;
						HTMLDocument doc = (HTMLDocument)element.getOwnerDocument();
						
						if (doc.getClass().getName().compareTo("com.ibm.swt.xulrunner.dom.html.JHTMLDocument") == 0
								|| doc.getClass().getName().compareTo("com.ibm.rcp.dombrowser.dom.html.JHTMLDocument") == 0)
						{
							try
							{
								Object result = doc.getClass().getMethod("getSelection").invoke(doc);
								if (result instanceof String)
								{
									String sel = (String)result;
									if ( (sel != null) && (sel.length() > 0)) 
										return EvaluationResult.TRUE;
								}
							}
							catch(Throwable se)
							{
							}
						}
				}
				return EvaluationResult.FALSE;
			}
			
		});
		uTranscriptListener.setProperty("menupath", "edit"); 
		Browser b = historyTable.getCurrentBrowser();
		// One listener serves two triggers: a context-menu entry labelled Copy plus the shortcut,
		// and the key press whose value is SWT.CTRL combined with 'c'.
		b.addBrowserListener("contextmenu", new StringBuilder(String.valueOf(Messages.menu_edit_copy)).append(MODIFIER_KEY_NAME).toString(), null, uTranscriptListener);
		b.addBrowserListener("keypress", "Key Press", null, new Integer(SWT.CTRL | 'c'), uTranscriptListener);
	}	
	
	/**
	 * Registers the live-name context menu under "ChatHistory", the same id the selection listener
	 * passes to LiveNameUtil, and disposes it with the table so it does not outlive the viewer.
	 */
	private void createPersonContextMenu() {
		LiveNameContextMenu liveNamesCtxMenu = LiveNameServiceUtil.getLiveNameService().createLiveNameContextMenu();
		
		liveNameSelProvider = LiveNameUtil.getSelectionProvider();
			
		liveNamesCtxMenu.registerContextMenu("ChatHistory", 
		                                     personTable.getTableViewer().getTable(), 
		                                     liveNameSelProvider);
		personTable.getTableViewer().getTable().addListener(SWT.Dispose, new Listener() {
			public void handleEvent(Event e) {
				liveNamesCtxMenu.dispose();
			}
			
		});	
	}

	/**
	 * Offset of the gear drop-down from the label's top-left corner. setShellLocation's local x
	 * and y hide these names.
	 */
	private static final int y = 20, x = 10;
	
	
	private void setMenu(Shell shell) {
		
		// Usually null at this point; the context menu is created below, and the mouse listeners
		// call menuManager.getMenu() again when clicked.
		final Menu menu =  menuManager.getMenu();
		
		gearMenuCMP.getLabel().addListener(SWT.MouseDown, new Listener(){

			public void handleEvent(Event event) {
				// Showing only when hidden keeps a second click from moving an open menu. Cursor
				// minus event.x/y is the label's origin on screen, so the menu lands at origin
				// plus (10, 20). Example: cursor (500,300), click at (4,7) gives (506,313).
				if (menuManager.getMenu().isVisible() == false) {
					int adjustX = x - event.x;
					int adjustY = y - event.y;
					Point currCursorPos = DisplayLoop.getDisplay().getCursorLocation();
					menuManager.getMenu().setLocation(currCursorPos.x+adjustX, currCursorPos.y+adjustY);
					menuManager.getMenu().setVisible(true);
				}					

			}
			
		});

		gearMenuCMP.getDropLabel().addListener(SWT.MouseDown, new Listener(){

			public void handleEvent(Event event) {
				if (menuManager.getMenu().isVisible() == false) {
					// The drop arrow uses 6 instead of x for the horizontal offset and the same 20
					// vertically.
					int adjustX = 6 - event.x;
					int adjustY = y - event.y;
					Point currCursorPos = DisplayLoop.getDisplay().getCursorLocation();
					menuManager.getMenu().setLocation(currCursorPos.x+adjustX, currCursorPos.y+adjustY);
					menuManager.getMenu().setVisible(true);
				}					

			}
			
		});
		
		// Creates the gear context menu only once, when no live menu exists yet.
		if (menu == null || menu.isDisposed()) {
			Menu contextMenu = menuManager.createContextMenu(gearMenuCMP);
			gearMenuCMP.setMenu(contextMenu);
		}

		Action action = null;
		final Action delAction;
		final Action printAction;
		final Action preferencesAction = new Action(Messages.menu_file_preferences) {
			public void run() {
				WorkbenchAdapter.showPreferences("com.ibm.collaboration.realtime.chat.logging.prefs", window);
			};
		};
		// When the chat logging preference page is filtered out, the entry stays visible but
		// disabled.
		if (UiPlugin.getDefault().isInFilteredPrefPages("com.ibm.collaboration.realtime.chat.logging.prefs"))
		{
			preferencesAction.setEnabled(false);
		}

		// The email action exists only on Windows; elsewhere emailAction stays null, and the menu
		// listener touches it under the same isWin32 check.
		if (OSUtils.isWin32()) {
			emailAction = new Action(Messages.menu_actions_send_as_email) {
				public void run() {
					if (historyTable.getCurrentTranscript() != null) {
						historyTable.getCurrentTranscript().sendAsEmail(null, null, null);
					}
				}
			};
			menuManager.add(emailAction);
		}

		// saveMenuAction keeps a handle to this item because the shared local action is reassigned
		// below and the menu listener must enable it later.
		final Action saveMenuAction = action = new Action(Messages.menu_file_save_as) {
			public void run() {
				saveCurrentAs(null);
			}
		};
		menuManager.add(action);

		delAction = action = new Action(Messages.menu_file_delete_transcript, IAction.AS_PUSH_BUTTON) {
			public void run() {
				historyTable.deleteTranscript();
			}
		};
		menuManager.add(action);
		
		menuManager.add(new Separator("chathistory/one"));

		// Runs only with a current transcript that has contents. The script makes the body and the
		// transcript div overflow visible, relative and full width before window.print(), so the
		// printout is not cut off at the scroll area.
		printAction = new Action(Messages.menu_file_print_transcript) {
			public void run() {
				IChatTranscript currentTranscript = historyTable.getCurrentTranscript();
				if (currentTranscript != null && currentTranscript.getContents() != null)
				{
					Browser browser = historyTable.getCurrentBrowser();			
					if (browser != null) {
						browser.execute("var divT = document.getElementById(\"divTranscript\"); "
								+ "if (divT) { " //$NON-NLS-1$ //$NON-NLS-2$
								+ "document.body.style.overflow = \"visible\"; " //$NON-NLS-1$
								+ "divT.style.overflow = \"visible\"; " //$NON-NLS-1$
								+ "divT.style.position = \"relative\"; " //$NON-NLS-1$
								+ "divT.style.width = \"100%\"; " //$NON-NLS-1$
								+ "} " //$NON-NLS-1$
								+ "window.print();"); //$NON-NLS-1$
					}
				}
				
			}
			// Ignores the argument, so the enable and disable calls in the menu listener have no
			// effect and enablement stays at isPrintEnable.
			@Override
			public void setEnabled(boolean enabled) {
				super.setEnabled(isPrintEnable);				
			}
		};
		menuManager.add(printAction);
		menuManager.add(new Separator("chathistory/two"));

		// The groups give select and copy fixed slots, and "additions" lets other contributions
		// join the Edit submenu.
		final MenuManager editMgr = new MenuManager(Messages.menu_edit, "edit");
		editMgr.add(new GroupMarker("editStart"));
		editMgr.add(new Separator("select"));
		editMgr.add(new Separator("copy"));
		editMgr.add(new Separator("additions"));
		editMgr.add(new Separator("editEnd"));
		menuManager.add(editMgr);

		final Action selectAction = new Action(Messages.menu_edit_select_all) {
			public void run() {
				// Selects the whole page body in the current browser through script.
				historyTable.getCurrentBrowser().execute("window.getSelection().selectAllChildren(document.body);");
			}
		};
		editMgr.appendToGroup("select", selectAction);
		
		editMgr.appendToGroup("copy", new Action(new StringBuilder(String.valueOf(Messages.menu_edit_copy)).append(MODIFIER_KEY_NAME).toString()) {
			public void run() {
				SwtUtils.copySelectedToClipboard(historyTable.getCurrentBrowser(),
						OSUtils.getFilePath(ChatLoggingPlugin.getDefault(), "xslt/DivToTableTransform.xsl"),
						OSUtils.getFilePath(ChatLoggingPlugin.getDefault(), "xslt/ChatXhtmlToTextTransform.xsl"));
			}
		});

		MenuManager viewMgr = new MenuManager(Messages.menu_view, "view");
		viewMgr.add(new GroupMarker("viewStart"));
		viewMgr.add(new Separator("additions"));
		viewMgr.add(new Separator("viewEnd"));
		menuManager.add(viewMgr);
		
		// Resolves to viewMgr, the only "view" manager added so far, so both sort actions land in
		// it.
		IMenuManager viewMenuMgr = menuManager.findMenuUsingPath("view");

		// Acts only when the transcript table is visible and not already sorted by column 0; it
		// then sorts column 0 downward, so the newest chats come first if column 0 holds dates.
		final Action byDateAction = new Action(Messages.menu_sortbydate, IAction.AS_RADIO_BUTTON) {
			public void run() {
				TableViewer transcriptViewer2 = historyTable.getTranscriptsViewer();
				if (transcriptViewer2.getTable().isVisible()) {
					ChatHistoryTableSorter sorter = (ChatHistoryTableSorter) transcriptViewer2.getSorter();
					if (sorter.getColumnIndex() != 0) {
						historyTable.sortColumn(transcriptViewer2, sorter, 0, SWT.DOWN);				
					}
				}
			}
		};
		viewMenuMgr.appendToGroup("additions", byDateAction);

		// Same pattern for column 1, sorted upward.
		final Action byPersonAction = new Action(Messages.menu_sortbyperson, IAction.AS_RADIO_BUTTON) {
			public void run() {
				TableViewer transcriptViewer = historyTable.getTranscriptsViewer();
				if (transcriptViewer.getTable().isVisible()) {
					ChatHistoryTableSorter sorter = (ChatHistoryTableSorter) transcriptViewer.getSorter();
					if (sorter.getColumnIndex() != 1) {
						historyTable.sortColumn(transcriptViewer, sorter, 1, SWT.UP);					
					}
				}
			}
		};

		viewMenuMgr.appendToGroup("additions", byPersonAction);
		menuManager.add(new Separator("chathistory/three"));
		
		// The Help submenu and the About entry are added only when running standalone.
		if (PlatformUtil.isStandalone()) {
			
			MenuManager helpMgr = new MenuManager(Messages.menu_help, "help");
			helpMgr.add(new GroupMarker("helpStart"));
			helpMgr.add(new GroupMarker("additions"));
			helpMgr.add(new GroupMarker("helpEnd"));
			menuManager.add(helpMgr);
			
			menuManager.findMenuUsingPath("help").appendToGroup("additions",
			new Action(Messages.menu_help_contents) {
				public void run() {
					HelpContentsAction.getShell();
				};
			});
			
			action = new Action(Messages.menu_help_about) {
				public void run() {
					RTCMainPlugin.getDefault().displayAbout();
				};
			};

			menuManager.add(action);
		}
		
		menuManager.add(new Separator("chathistory/pref/top"));
		menuManager.add(preferencesAction);
		menuManager.add(new Separator("chathistory/pref/bottom"));

		// Close goes through close(), so the key filter is removed as well.
		action = new Action(Messages.menu_file_close) {
			public void run() {
				close();
			};
		};
		menuManager.add(action);
		
		MenuManager altViewMgr = new MenuManager(Messages.menu_view, "view");
		altViewMgr.add(new GroupMarker("viewStart"));
		altViewMgr.add(new Separator("additions"));
		altViewMgr.add(new Separator("viewEnd"));
		menuManager.add(altViewMgr);
		
		// Recomputed each time the gear menu opens. Delete needs one or more selected transcripts.
		// Print, Save As and Select All need exactly one, and Save As also needs the file logging
		// service. Email needs exactly one and allowEmailFunction() true. updateAll(true) then
		// pushes the new states to the menu items.
		menuManager.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				delAction.setEnabled(historyTable != null && historyTable.getSelectionCount() > 0);
				
				if (historyTable != null && historyTable.getSelectionCount() == 1)
				{
					printAction.setEnabled(true);
					saveMenuAction.setEnabled(ChatLoggingUtil.getChatLoggingService() instanceof FileLoggingService);
				}
				else
				{
					printAction.setEnabled(false);
					saveMenuAction.setEnabled(false);
				}
				boolean emailActionEnable = false;
				if(UiPlugin.getDefault().allowEmailFunction()){
					emailActionEnable = (historyTable != null && historyTable.getSelectionCount() == 1);
				}
				if (OSUtils.isWin32()) {
					emailAction.setEnabled(emailActionEnable);
				}
				
				if(historyTable != null){
					selectAction.setEnabled(historyTable.getSelectionCount() == 1);
				}

				manager.updateAll(true);
			}
		});
		// Adjusts the second sort entry for the first selected person row: "sort by person"
		// enabled for the all-chats row, "sort by title" for the "[multi-way]" row, and disabled
		// for a single person, whose transcripts share one peer.
		viewMenuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				ISelection selection = personTable.getTableViewer().getSelection();
				if (selection instanceof StructuredSelection) {
					StructuredSelection structSelection = (StructuredSelection) selection;
					if (structSelection.size() >0) {
						IChatPersonHistory personHistory = (IChatPersonHistory)structSelection.getFirstElement();
						if (personHistory.getContactID().equals(AllChatsView))
						{
							byPersonAction.setText(Messages.menu_sortbyperson);
							byPersonAction.setEnabled(true);
						}
						else if (personHistory.getContactID().equals("[multi-way]"))
						{
							byPersonAction.setText(Messages.menu_sortbytitle);
							byPersonAction.setEnabled(true);
						}
						else
						{
							byPersonAction.setText(Messages.menu_sortbyperson);
							byPersonAction.setEnabled(false);
						}
					}
				}
				
				// The sorter comes from the transcript table when it is visible and from the
				// person links table otherwise. Column 0 checks "by date"; any other column checks
				// the second entry.
				ChatHistoryTableSorter sorter = null;
				if (historyTable.getTranscriptsViewer().getTable().isVisible())
					sorter = (ChatHistoryTableSorter)historyTable.getTranscriptsViewer().getSorter();
				else
					sorter = (ChatHistoryTableSorter)historyTable.getPersonLinksTable().getLinksTableViewer().getSorter();
				
				if (sorter != null)
				{
					if (sorter.getColumnIndex() == 0)
					{
						byDateAction.setChecked(true);
						byPersonAction.setChecked(false);
					}
					else
					{
						byDateAction.setChecked(false);
						byPersonAction.setChecked(true);
					}
				}
				manager.updateAll(true);
			}
		});
	}

	/**
	 * Delete from the person table itself is ignored, so deletion comes only from the other
	 * control this listener is on. Esc closes the viewer, Ctrl+F is swallowed, and on Mac
	 * Command+W closes only when Command is the sole modifier.
	 */
	public void keyPressed(KeyEvent e) {
		if ((e.keyCode == SWT.DEL)) {
			if (e.widget != personTable.getTableViewer().getControl()) {
				handleDeleteKey();
			}
		} else if ( (e.keyCode == SWT.ESC) ) { // ESC = escape the ChatHistory
			close();
		}else if ( ( (e.keyCode == 'f') && ((e.stateMask & SWT.CTRL) != 0))) { // CTRL+F
			e.doit = false;
		}
		
		// implement standard cmd+w key stroke for closing Chat History viewer on Mac
		if (OSUtils.isMac() && (e.stateMask == SWT.COMMAND) && (e.keyCode == 'w'))
			close();
	}

	/**
	 * Required by KeyListener; releases need no handling.
	 */
	public void keyReleased(KeyEvent e) {

	}
		
	/**
	 * Init the shell bounds based on preferences
	 * 
	 * @param shell
	 */
	private void setShellLocation(Shell shell) {
		// Reads the keys that onDisposeShell writes. The position is applied only if (x, y) lies
		// inside the display, so a saved x of 2500 on a 1920-pixel display keeps the default spot.
		// The size is applied only if both dimensions are positive.
		int x = ChatHistoryPlugin.getDefault().getPrefAsInt("xpos");
		int y = ChatHistoryPlugin.getDefault().getPrefAsInt("ypos");
		int width = ChatHistoryPlugin.getDefault().getPrefAsInt("width");
		int height = ChatHistoryPlugin.getDefault().getPrefAsInt("height");
		if (Display.getCurrent().getBounds().contains(x, y)) {
			shell.setLocation(x, y);
		}
		if (width > 0 && height > 0) {
			shell.setSize(width, height);
		}
	}

	/**
	 * Display.getCurrent() is null off the UI thread, so callers must be on it; the actual work
	 * runs later through asyncExec.
	 */
	public static void open(final Person person) {

		Display.getCurrent().asyncExec(new Runnable() {
	        public void run() {
	        	/*
	        	 * Performance logging
	        	 */
	            try
	            {
	            	// optional performance logger, looked up by name
	            	String clazz = "com.ibm.rcp.core.internal.logger.PerfLogger";
	            	// Any failure to find or call the optional logger is ignored.
	            	Class.forName(clazz).getMethod("perfStart", new Class[]{String.class}).invoke(null, new String ("Start open chat history viewer"));
	            }
	            catch(Exception e)
	            {
	            }
	            // Creates the viewer on first use and records performance begin and end markers
	            // around opening when tracking is on.
	            if (instance == null) {
		        	
		        	if (PerformanceMgr.trackPerformanceEvents())
		        		PerformanceMgr.trackPerformanceEvent(
		        				"chat.history.viewer.open.begin",
		        				System.currentTimeMillis());
		        	
		            instance = new ChatHistoryViewer();
	            } 
		        // While a search runs, reloading is skipped so its results are not replaced.
		        if (!instance.searchInProgress)
		        {
		            instance.loadChatHistory(person);
		        }
	            instance.window.layout();
	            instance.window.open();
				// Restores a minimized window so reopening brings it back into view.
				if (instance.window.getMinimized()) {
					instance.window.setMinimized(false);
				}
	            
	            if (PerformanceMgr.trackPerformanceEvents())
	            	PerformanceMgr.trackPerformanceEvent("chat.history.viewer.open.end", 
	         				System.currentTimeMillis());
	            
	            try
	            {
	            	// optional performance logger, looked up by name
	            	String clazz = "com.ibm.rcp.core.internal.logger.PerfLogger";
	            	Class.forName(clazz).getMethod("perfEnd", new Class[]{String.class}).invoke(null, new String ("Chat history viewer opened"));
	            }
	            catch(Exception e)
	            {
	            }
	        }
	    });
	}
	
	/**
	 * Runs on a new thread because fetching the histories can be slow; every widget update goes
	 * back through asyncExec. It stops early if there is no service or its class name is neither
	 * of the two listed logging services.
	 */
	private void loadChatHistory(final Person selSender)
	{
		new Thread(){			
			public void run() {
			
		        IChatLoggingService service = ChatLoggingUtil.getChatLoggingService();
		        // retrieve all chat person histories and display them
		        if (service == null) return;
		        
		        if (!service.getClass().getName().equalsIgnoreCase("com.ibm.collaboration.realtime.chat.logging.internal.file.FileLoggingService") && 
		            !service.getClass().getName().equalsIgnoreCase("com.ibm.collaboration.realtime.exchange.chat.logging.ExchangeLoggingService")) {
		            return;
		        }
		        
		        final IChatPersonHistory[] personHistories = service.getChatPersons();
		        
		        // At FINE level, logs the service class and how many person histories it returned,
		        // 0 when null.
		        if (logger.isLoggable(Level.FINE))
		        {
		        	int transCount=0;
		        	if (personHistories !=null)
		        	{
		        		transCount = personHistories.length;
		        	}
		        		
		            logger.fine(NLS.bind(LogMessages.displayingChatHistory, service.getClass().getName(), transCount));
		        }
		        
		        // A null result leaves the person table as it was.
		        if (service == null || personHistories == null) return;			
		        
		        final IChatPersonHistory[] persons;
		        // Only IChatLoggingService2 services get the synthetic all-chats row, placed first
		        // in the model, ahead of the real histories.
		        if (service instanceof IChatLoggingService2) {
		            List personList = new ArrayList();
		            personList.add(new FilePersonHistory(Messages.allChatsView, false, null, null, null, null, false));
		            for (int i = 0; i < personHistories.length; i++) {
		                personList.add(personHistories[i]);
		            }
		            persons = (IChatPersonHistory[]) personList.toArray(new IChatPersonHistory[personList.size()]);
		        }
		        else {
		            persons = personHistories;
		        }
		        
		        
		        ChatHistoryViewer.this.window.getDisplay().asyncExec(new Runnable() {
				public void run() {
					personTable.setModel(persons);
					Person selectSender = selSender;
				    
					//check selSender is still valid
					if(selectSender != null){
						boolean selectSenderValid = false;
						for (int i = 0; i < persons.length; i++) {
							if (persons[i].getContactID().compareTo(selectSender.getContactId())==0){
								selectSenderValid = true; 
								break;
							}
						}
						if (selectSenderValid == false){
							selectSender = null;
						}
					}
					
					if (selectSender != null) {
						// Scans the rendered rows, whose order need not match persons, for the
						// matching contact ID and selects that index.
						instance.personTable.setSelectedPerson(selectSender);
						
						// Select the matching row in the person table
						TableItem[] matchedItemsInPersonTable = instance.personTable.getTableViewer().getTable().getItems();
						for (int i=0; i<matchedItemsInPersonTable.length; i++){
							IChatPersonHistory tableItemData = (IChatPersonHistory) matchedItemsInPersonTable[i].getData();
							if (tableItemData.getContactID().compareTo(selectSender.getContactId())==0){
								instance.personTable.getTableViewer().getTable().setSelection(i);
								break;
							}
						}
						
						instance.historyTable.getTranscriptsViewer().getControl().setFocus();
					}
					else {
						// Picks the first real person among rows 0 to 2, skipping the all-chats
						// and "[multi-way]" rows. Example: all-chats, then "[multi-way]", then a
						// person gives index 2. With only two rows that are both special, index 1
						// is selected anyway.
						if ( instance.personTable.getTableViewer().getTable().getItemCount() > 0 ) {
                            if (persons.length > 0) {
                                IChatPersonHistory selHis = (IChatPersonHistory) instance.personTable.getTableViewer().getElementAt(0);
                                int selIndex = 0;

                                if (selHis.getContactID().equals("[multi-way]") || selHis.getContactID().equals(AllChatsView )) {
                                	if (persons.length > 1)
                                	{
                                		selIndex = 1;
                                		
                                		selHis = (IChatPersonHistory) instance.personTable.getTableViewer().getElementAt(selIndex);
                                		if (selHis.getContactID().equals("[multi-way]") || selHis.getContactID().equals(AllChatsView )) {
                                        	if (persons.length > 2)
                                        	{
                                        		selIndex = 2;
                                        		selHis = (IChatPersonHistory) instance.personTable.getTableViewer().getElementAt(selIndex);	
                                        	}
                                        	
                                		}
                                	}                                	
                                }
                                Person ppp;
                                // Falls back to reallyGetPerson when getPerson returns null for a
                                // file-based history.
                                if ((ppp = selHis.getPerson()) == null && selHis instanceof FilePersonHistory) {
                                    ppp = ((FilePersonHistory) selHis).reallyGetPerson();
                                }
                                instance.personTable.setSelectedPerson(ppp);
                                instance.personTable.getTableViewer().getTable().setSelection(selIndex);
                                instance.historyTable.getTranscriptsViewer().getControl().setFocus();
                            }
                            
						} else {
							// reset the history table
	                        instance.historyTable.getTranscriptsViewer().getTable().deselectAll();
	                        instance.historyTable.setPerson(null); // Sets blank page for person history
	                        // With no rows, the browser is cleared to a blank page.
	                        instance.historyTable.getCurrentBrowser().setUrl("about:blank");
						}
					}
				}
			});
		}}.start();
		
	}
	
	private void handleDeleteKey() {
		historyTable.deleteTranscript();
	}
	
	/**
	 * Removes the display filter before disposing; disposal fires the shell's Dispose listener,
	 * which runs onDisposeShell. Focus then moves to whichever shell is active afterwards.
	 */
	public void close() 
	{
		if (window != null) {
			window.getDisplay().removeFilter(SWT.KeyDown, keyFilterListener);
			window.dispose();
			if(Display.getCurrent()!=null)
				if(Display.getCurrent().getActiveShell()!=null)
					Display.getCurrent().getActiveShell().forceFocus();

		}

	}

	/**
	 * Saves the bounds under the keys setShellLocation reads, so the next window opens where this
	 * one was. It frees the window icons, disposes both tables and clears instance so open()
	 * builds a fresh viewer. It then asks the people service to trim its person cache.
	 */
	private void onDisposeShell() {  
        if (window != null) {  
	        Rectangle bounds = window.getBounds();  
	        ChatHistoryPlugin.getDefault().getPreferenceStore().setValue("xpos", bounds.x);
	        ChatHistoryPlugin.getDefault().getPreferenceStore().setValue("ypos", bounds.y);
	        ChatHistoryPlugin.getDefault().getPreferenceStore().setValue("width", bounds.width);
	        ChatHistoryPlugin.getDefault().getPreferenceStore().setValue("height", bounds.height);
	        ChatHistoryPlugin.getDefault().savePluginPreferences();
        
	        Image[] imags = window.getImages();                                      
	        for(int i = 0; i< imags.length; i++){                                
	            imags[i].dispose();                                              
	            imags[i] = null;                                             
	        }                                                                    
	        
	        window = null;
        }
	 
        if (personTable != null) {
            personTable.dispose();
            personTable = null;
        }
        
        if (historyTable != null) historyTable.dispose();
        historyTable = null;
        
        instance = null;
        
        // Clean people cache.
        PeopleUtil.getPeopleService().cleanPersonCache(500);
    }

	/** Whether the window is open with one transcript selected, as its Save As menu item needs. */
	static boolean hasOneTranscriptSelected() {
		// False whenever no viewer exists, so callers can test it without opening one.
		return instance != null && instance.historyTable != null && instance.historyTable.getSelectionCount() == 1;
	}

	/**
	 * Assumes a current transcript exists, as the menu listener ensures by enabling Save As for
	 * exactly one selection. The peer is the person from the transcript's history, or the history
	 * table's person when the transcript has none. A null shell means the viewer window.
	 */
	public void saveCurrentAs(Shell shell) {
		IChatTranscript transcript = historyTable.getCurrentTranscript();
		IChatPersonHistory personHistory = transcript.getChatPersonHistory();
		Person peer;
		
		if (personHistory != null) 
		{
			peer = personHistory.getPerson();
		}
		else
		{
			peer = historyTable.getPerson();
		}
		
		if(shell == null) {
			shell = window;
		}
		
		ChatLoggingUtil.launchSaveTranscriptDialogUnverfiyPolicy(shell, peer, transcript, null);
	}

	protected void searchTranscripts(final String strSearch, final boolean bSearchSelectedPerson)
	{
		// Returns without touching the UI when there are no person histories or the query is null
		// or empty.
		if (personTable.model == null || personTable.model.length == 0)
		{
			return;
		}
		
		if(strSearch==null || strSearch.length()==0){
			return;
		}
		
		// Switches to search mode: the result list is emptied, the person table is disabled, the
		// wait cursor is shown and accessibility focus goes to the browser pane.
		historyTable.showSearchUI(0);
		historyTable.getTranscriptsViewer().setInput(new IChatTranscript[0]);
		personTable.getTableViewer().getTable().setEnabled(false);
		searchInProgress = true;
		window.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_WAIT));
		historyTable.getBrowserComp().getAccessible().setFocus(ACC.CHILDID_SELF);

		Person selectedPerson = null;
		// With selected-only on, the first selected row gives the person to search; the
		// "[multi-way]" row leaves selPerson null.
		if (bSearchSelectedPerson)
		{
			ISelection sel = personTable.getTableViewer().getSelection();
			if (sel instanceof StructuredSelection) {
				StructuredSelection selection = (StructuredSelection) sel;
				if (selection.size() > 0) {
					IChatPersonHistory personHistory = (IChatPersonHistory)selection.getFirstElement();
					if(personHistory.getContactID().compareTo("[multi-way]") != 0)
					{
						selectedPerson = personHistory.getPerson();
					}
				}
			}	
		}
		
		final Person selPerson = selectedPerson;
		final List matchTranscripts = new ArrayList();
		
		searchJob = new Job("Chat search job") {
			public IStatus run(IProgressMonitor monitor) {
				IStatus result = Status.OK_STATUS;
				// One flag per whitespace-separated query token, in query order; for example
				// "lunch friday" gives two flags.
				final boolean[] foundTokens = new boolean[new StringTokenizer(strSearch).countTokens()];
				HTMLUtils parser = new HTMLUtils();
				parser.setAdapter(new HTMLUtilsAdapter() {
					// Called with text pieces as the parser walks the HTML; sets the flag of each
					// uppercased token found in that piece and does nothing once every flag is
					// set, so each token must occur within a single piece.
					public String processText(String text) {
						// Mark every search token that occurs in this piece of text
                        boolean isFound = true;
                        for (int k = 0; k < foundTokens.length; k++) {
                            if (foundTokens[k] == false) {
                                isFound = false;
                                break;
                            }
                        }
                        
                        if (!isFound) {
                            String inText = text.toUpperCase();
                            StringTokenizer strToken = new StringTokenizer(strSearch.toUpperCase());
                            int tokenCount = 0;
                            
							while (searchInProgress && strToken.hasMoreTokens()) {
								String token = strToken.nextToken();
								if (inText.indexOf(token) != -1) {
									foundTokens[tokenCount] = true;
								}
								++tokenCount;
							}
						}
						return text;
					}					
				});
				
				String searchStr = strSearch.toUpperCase();
				
				
				// Which histories are scanned: with selected-only and a person, only that
				// contact's history; with selected-only and no person, only the "[multi-way]"
				// history; without selected-only, every history.
				for (int i = 0; searchInProgress && i < personTable.model.length; i++) {
					IChatPersonHistory personHistory = personTable.model[i];	
					boolean bexec = false;
					if (bSearchSelectedPerson && selPerson != null)
					{
						if (selPerson.getContactId().equals(personHistory.getContactID()))
						{
							bexec = true;
						}
					}
					else
					{
						if (bSearchSelectedPerson && selPerson == null)
						{
							if (personHistory.getContactID().compareTo("[multi-way]") == 0)
								bexec = true;
						}
						else
						{
							bexec = true;
						}
					}
					if (bexec)
					{
						IChatTranscript[] hits = personHistory.getAllTranscripts();
						if (hits != null) {
							for (int j = 0; searchInProgress && j < hits.length; j++) {
								IChatTranscript transcript = hits[j];
								String text = transcript.getContents();	
								if (text == null) {
									continue;
								}
								// Quick check on the raw contents first; only parse the html when every token occurs
								
								boolean simpleMatch = true;
								StringTokenizer strToken = new StringTokenizer(searchStr);
								String inText = text.toUpperCase();
								while (searchInProgress && strToken.hasMoreTokens()) {
                                    if (inText.indexOf(strToken.nextToken()) == -1) {
                                        simpleMatch = false;
                                        break;
                                    }
								}
								
								if (simpleMatch) {
									parser.parseText2(text, false);	
									
									// A transcript matches only when every token flag is set; the
									// flags are then cleared for the next transcript.
									boolean isDone = true;
			                        for (int k = 0; k < foundTokens.length; k++) {
			                            if (foundTokens[k] == false) {
			                                isDone = false;
			                                break;
			                            }
			                        }
			                        
			                        if (isDone) {
			                            matchTranscripts.add(transcript);
			                        }
			                        // Clean up the search flags
			                        for (int k = 0; k < foundTokens.length; k++) {
			                        	foundTokens[k] = false;
			                        }
								}
								
								// Release the transcript contents
								if (transcript instanceof FileChatTranscript) {
									((FileChatTranscript) transcript).freeTranscriptInMemory();
								}
							}
						}
					}
				}
				// Returns OK even when the loops stopped early because searchInProgress was
				// cleared, so any partial matches are still shown.
				return result;
			}

		};
		
		searchJob.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				// On cancellation the normal view is restored: the table is re-enabled, the flag
				// is cleared, the selected person row is selected again so its transcripts reload,
				// and the cursor is reset.
				if (event.getResult() == Status.CANCEL_STATUS) {
					historyTable.showSearchUI(2);
					searchBar.showSearchUI(2);
					
					personTable.getTableViewer().getTable().setEnabled(true);
					searchInProgress = false;
					
					Table table = personTable.getTableViewer().getTable();
					if (table.getSelectionIndex() != -1)
			        {
						personTable.getTableViewer().setSelection(new StructuredSelection(personTable.getTableViewer().getElementAt(table.getSelectionIndex())));
			        }
					
					window.setCursor(null);
				}
	
				if (event.getResult() == Status.OK_STATUS) {
					// Results are shown from a UI job, since this callback need not run on the UI
					// thread.
					new UIJob("Show results job"){//$NON-NLS-1$

						@Override
						public IStatus runInUIThread(IProgressMonitor monitor) {

					        // The window may have been closed while the job ran, so every widget
					        // step checks it first.
					        if (window != null && !window.isDisposed()) {
					            
								personTable.getTableViewer().getTable().setEnabled(true);
								searchInProgress = false;
								
								if (matchTranscripts.size() > 0) 
								{
									IChatTranscript[] array = (IChatTranscript[])matchTranscripts.toArray(new IChatTranscript[matchTranscripts.size()]);
									historyTable.getTranscriptsViewer().setInput(array);
									//add accessible string here, so that read screen can give feedback
									String searchEnd = new StringBuilder(String.valueOf(Messages.head_searchend)).append(":").append(historyTable.getTranscriptsViewer().getTable().getItem(0).getText()).toString();
									searchBar.setAccessibleStr(searchEnd);
									searchBar.getTxtSearch().getAccessible().setFocus(ACC.CHILDID_SELF);
									historyTable.getTranscriptsViewer().setSelection(new StructuredSelection(historyTable.getTranscriptsViewer().getElementAt(0)));
								}
								else
								{
									searchBar.setAccessibleStr("no result searched");
									searchBar.getTxtSearch().getAccessible().setFocus(ACC.CHILDID_SELF);
								}
								
								window.setCursor(null);
					        }
					        
					        if (window != null && !window.isDisposed()) {
					        historyTable.completeSearching();
							historyTable.showSearchUI(1);
							searchBar.showSearchUI(1);
					        }
							
							return Status.OK_STATUS;							
						}

						
					}.schedule();
				}
			}
		});
		
		searchJob.schedule();
	}
	
	/**
	 * Uses the same mode 2 as a cancelled search, selects the current person row again to reload
	 * its transcripts, and announces the current query text before returning focus to the search
	 * field.
	 */
	protected void clearSearch(){
		//On search cleared
		historyTable.showSearchUI(2);
		// Restore selection in the table
		Table table = personTable.getTableViewer().getTable();
		if (table.getSelectionIndex() != -1)
        {
			personTable.getTableViewer().setSelection(new StructuredSelection(personTable.getTableViewer().getElementAt(table.getSelectionIndex())));
        }
		searchBar.setAccessibleStr(searchBar.getTxtSearch().getText());
		searchBar.getTxtSearch().getAccessible().setFocus(ACC.CHILDID_SELF);
		searchBar.getTxtSearch().forceFocus();
	}
	
	public boolean isShowingSearchResults() {
		return historyTable.isShowingSearchResults();
	}
	
	public Job getSearchJob() {
		return searchJob;
	}
	
	/**
	 * The guy who actually renders the list of people
	 * 
	 * @return
	 */
	protected PersonTable getPersonTable() {
	    return personTable;
	}
	
	protected void handleLiveTextPrefUpdate()
	{
		// Re-annotates the current transcript with the second argument set to true.
		historyTable.annotateTranscript(historyTable.getCurrentTranscript(), true);
	}

}
