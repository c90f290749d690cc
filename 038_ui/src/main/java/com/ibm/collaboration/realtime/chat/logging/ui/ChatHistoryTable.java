/*
 * Builds the chat history pane and reacts to what the user picks in it. The pane holds two
 * transcript tables, a search-result bar, and a collapsible bottom area with a business card above
 * an embedded browser. One table sits in a tab folder that also has a files-and-links tab; the
 * other serves multi-way and all-chats views in a separate tab folder. setPersonSelected decides
 * which table container is visible, and getTranscriptsViewer reads that visibility, so the
 * sorting, input, height and deletion code all act on the table it picked. Selecting a row runs
 * handleTranscriptSelected, which injects a sizing script into the transcript HTML, loads it into
 * the browser, and schedules UI jobs that resize it and, when live text is on, annotate it.
 * showSearchUI moves the search bar through start, finish and close, and a location listener keeps
 * link clicks out of the transcript browser.
 */
package com.ibm.collaboration.realtime.chat.logging.ui;

import com.ibm.collaboration.realtime.browser.Browser;
import com.ibm.collaboration.realtime.browser.LocationEvent;
import com.ibm.collaboration.realtime.browser.LocationListener;
import com.ibm.collaboration.realtime.browser.ProgressEvent;
import com.ibm.collaboration.realtime.browser.ProgressListener;
import com.ibm.collaboration.realtime.chat.logging.IChatLoggingService2;
import com.ibm.collaboration.realtime.chat.logging.IChatPersonHistory;
import com.ibm.collaboration.realtime.chat.logging.IChatTranscript;
import com.ibm.collaboration.realtime.chat.logging.internal.ChatLoggingUtil;
import com.ibm.collaboration.realtime.chat.logging.internal.file.FilePersonHistory;
import com.ibm.collaboration.realtime.chat.logging.ui.strings.LogMessages;
import com.ibm.collaboration.realtime.chat.logging.ui.strings.Messages;
import com.ibm.collaboration.realtime.chatwindow.ImChatPlugin;
import com.ibm.collaboration.realtime.chatwindow.LazyLoadingImages;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.internal.ui.MyBusinessCard;
import com.ibm.collaboration.realtime.ui.ExecutableFileDialog;
import com.ibm.collaboration.realtime.ui.ExplorerWindow;
import com.ibm.collaboration.realtime.ui.LiveTextProvider;
import com.ibm.collaboration.realtime.ui.LiveTextProviderUtil;
import com.ibm.collaboration.realtime.ui.ResizeCallback;
import com.ibm.collaboration.realtime.ui.UiPlugin;
import com.ibm.collaboration.realtime.ui.util.ColorCache;
import com.ibm.collaboration.realtime.ui.util.FontCache;
import com.ibm.collaboration.realtime.ui.util.G11nUtils;
import com.ibm.collaboration.realtime.ui.util.ImageCache;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.collaboration.realtime.util.LiveTextCoreUtils;
import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.collaboration.realtime.util.PerformanceMgr;
import com.ibm.collaboration.realtime.util.PlatformUtil;
import com.ibm.icu.text.DateFormat;
import com.ibm.rcp.jface.viewers.TableViewer;
import com.ibm.rcp.swt.custom.CollapseableArea;
import com.ibm.rcp.swt.custom.GrabbyBar;
import com.ibm.rcp.swt.swidgets.STabFolder;
import com.ibm.rcp.swt.swidgets.STabItem;
import com.ibm.rcp.swt.swidgets.table.STable;
import com.ibm.rcp.swt.swidgets.table.STableColumn;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleControlAdapter;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.progress.UIJob;

/**
 * Builds the main chat history viewer
 *
 */
public class ChatHistoryTable implements ResizeCallback {

	/**
	 * The three states accepted by showSearchUI; any other value changes no flags but still runs
	 * the relayout for the current showingSearchResults value.
	 */
	public static final int SEARCHUI_START = 0;
	public static final int SEARCHUI_FINISH = 1;
	public static final int SEARCHUI_CLOSE = 2;

	/**
	 * Preference key in the ImChatPlugin store whose value is a comma-separated list of file
	 * suffixes, read by isFileExcutableOnWin32 on every link click.
	 */
	private static final String SUFFIX_LIST = "suffix_list";

	private static final Logger logger = Logger.getLogger(ChatHistoryTable.class.getPackage().getName());

	/**
	 * Colours used by the Paint listeners of the Cancel and Clear buttons; they are created in the
	 * constructor and released by the fullComp Dispose listener, not by dispose().
	 */
	private Color btnDisabledColorFrom;
	private Color btnEnabledColorFrom;
	private Color btnDisabledTextColor;
	private Color btnEnableTextColor;

	private Color btnHoverBG;

	/**
	 * Intercepts every navigation in the transcript browser. Executable files go through a
	 * confirmation dialog, and ordinary links are handed to launchBrowser so the browser itself
	 * keeps showing the transcript.
	 */
	private final LocationListener locationListener = new LocationListener() {

		public void changed(final LocationEvent event) {

		}

		public void changing(final LocationEvent event) {

			// Navigation is vetoed before the dialog opens. A dialog result of 10 opens the
			// location through ExplorerWindow, a result of 0 lets the browser navigate after all,
			// and any other result leaves it blocked.
			if (OSUtils.isWin32() && isFileExcutableOnWin32(event.location)) {

				event.doit = false;

				final ExecutableFileDialog dlg = new ExecutableFileDialog(Display.getCurrent().getActiveShell(),
						event.location.trim());

				final int result = dlg.open();
				if (10 == result) {
					ExplorerWindow.launchBrowser(event.location, event.location);
				} else if (result == 0) {
					event.doit = true;
				}
				dlg.close();

				return;
			}

			// On Mac and Linux the check runs the file command. Here a dialog result of 0 offers
			// to save a copy instead of navigating, so the browser is blocked in every branch of
			// this block.
			if ((OSUtils.isMac() || OSUtils.isLinux()) && isFileExcutableOnMacAndLinux(event.location)) {
				event.doit = false;

				final ExecutableFileDialog dlg = new ExecutableFileDialog(Display.getCurrent().getActiveShell(),
						event.location.trim());
				final int result = dlg.open();

				if (10 == result) {
					ExplorerWindow.launchBrowser(event.location, event.location);
				} else if (result == 0) {
					// A throwaway shell parents the save dialog and is disposed as soon as the
					// dialog returns.
					final Shell saveShell = new Shell(Display.getCurrent());
					final FileDialog fd = new FileDialog(saveShell, SWT.SAVE);

					fd.setText(com.ibm.collaboration.realtime.ui.strings.Messages.executable_file_save);
					fd.setFileName(event.location.trim());
					final String saveTo = fd.open();
					saveShell.dispose();

					// a cancelled save dialog returns null
					if (saveTo != null) {
						FileOutputStream outputStream = null;
						FileInputStream is = null;
						try {
							outputStream = new FileOutputStream(saveTo);

							final String sourceFile = event.location.trim().substring(7);
							final File file = new File(sourceFile);
							is = new FileInputStream(file);

							final byte buf[] = new byte[1000];
							int len;
							// Copies in 1000-byte chunks until read reports end of stream with -1.
							while ((len = is.read(buf)) > -1) {
								outputStream.write(buf, 0, len);
							}
							// The explicit closes cover the normal path; the finally block closes
							// again on the error path, and closing an already closed stream has no
							// effect.
							is.close();
							outputStream.close();
						} catch (final FileNotFoundException e1) {
							e1.printStackTrace();
						} catch (final IOException e2) {
							e2.printStackTrace();
						} finally {
							closeQuietly(is);
							closeQuietly(outputStream);
						}
					}
					dlg.close();
				}
				return;
			}

			// Blank locations, the bare file root, about:blank, script URLs, internal links and
			// Mac web-data URLs are left to the browser: returning here keeps doit true, so no
			// external launch happens.
			if (event.location == null || event.location.trim().length() == 0 ||
					event.location.equals("file:///") ||
					event.location.equals("about:blank") ||
					event.location.startsWith("javascript:") ||
					event.location.startsWith("http://internallink") ||
					event.location.indexOf("applewebdata://") == 0) { // the MAC!! ARRRGH

				// not much point trying to launch
				return;
			}
			// Anything else opens outside, and vetoing the navigation keeps the transcript on
			// screen.
			launchBrowser(event.location);

			event.doit = false;
		}
	};

	/** The central browser component */
	private Browser browser;

	private MyBusinessCard bizCard;
	private IChatTranscript transcript;
	/**
	 * True until the first scroll job runs; that run moves keyboard focus into the transcript
	 * table once.
	 */
	private boolean firsttime = true;
	/**
	 * Kept so setPerson can skip updating the card when the same Person object is passed again.
	 */
	private Person person; // businesscard for the same person as we are showing

	/**
	 * Notified once per deleted transcript by deleteTranscript, in the order they were added.
	 */
	private final ArrayList<ITranscriptDeletedListener> transcriptDeletionListeners;
	/**
	 * Starts true, matching the constructor's first layoutBrowserComp call, which puts the card
	 * above the browser.
	 */
	private boolean showBizCard = true;

	/** While we are waiting for the search to complete */
	private boolean showSearchStatus = false;
	/** Whether in search results mode */
	private boolean showingSearchResults = false;

	/**
	 * The history last passed to setPersonSelected. Passing the same reference again is ignored;
	 * SEARCHUI_CLOSE clears it, and the all-chats background load checks it before applying its
	 * results.
	 */
	private IChatPersonHistory lastICPH = null;

	private final Composite browserComp;
	/**
	 * Set when the files-and-links tab is chosen while search status is showing; setPersonSelected
	 * consumes it and switches to that tab afterwards.
	 */
	private boolean showFilesLinks = false;
	private Color whiteBackground;
	private Color buttonBackground = null;
	private Color lineColor = null;
	private final Composite fullComp;
	private final CollapseableArea browserCAComp;
	private PersonLinksTable personLinksTable;
	private Label resultLabel;
	private STabFolder tabFolder;
	private STabItem tabTranscripts;
	private STabItem tabFilesLinks;
	private final Composite compPersonList;
	private TableViewer tvPersonList;
	private final Composite compAllNWay;
	private TableViewer tvAllNWay;
	private Label lblAllNWay;
	/**
	 * Read once at the end of the constructor; it gates the annotateTranscript call in
	 * handleTranscriptSelected.
	 */
	private boolean liveTextEnabled = false;
	/**
	 * Reset on every selection and set true only when an annotation job has loaded annotated HTML
	 * for the transcript that is still selected.
	 */
	private boolean hasAnnotations = false;
	private STabFolder tabFolderNWay;
	private Composite resultComp;
	private Control btnClear;
	private Control btnCancel;

	/**
	 * Build order matters: the tables, result bar, tab folders, collapsible area, card and browser
	 * must all exist before layoutSash runs, because its FormAttachments point at btnCancel,
	 * btnClear and browserCAComp.
	 */
	public ChatHistoryTable(final Composite parent, final int style) {

		// Colours are made on the default device. buttonBackground is allocated only under the
		// OneUI theme and otherwise stays null, so the later setBackground calls with it fall back
		// to the default background.
		if (ColorCache.isOneUITheme()) {
			buttonBackground = new Color(null, 134, 134, 134);
		}
		if (null == whiteBackground) {
			whiteBackground = new Color(null, 255, 255, 255);
		}
		if (null == lineColor) {
			lineColor = new Color(null, 204, 204, 204);
		}
		if (null == btnDisabledColorFrom) {
			btnDisabledColorFrom = new Color(null, 51, 153, 255);
		}
		if (null == btnEnabledColorFrom) {
			btnEnabledColorFrom = new Color(null, 0, 102, 204);
		}

		if (null == btnDisabledTextColor) {
			btnDisabledTextColor = new Color(null, 255, 255, 255);
		}
		if (null == btnEnableTextColor) {
			btnEnableTextColor = new Color(null, 255, 255, 255);
		}
		if (null == btnHoverBG) {
			btnHoverBG = new Color(null, 246, 246, 246);
		}

		this.transcriptDeletionListeners = new ArrayList<ITranscriptDeletedListener>();

		this.fullComp = new Composite(parent, SWT.NONE);
		// Forces pending paints out right after each resize so the custom-drawn parts do not show
		// stale content.
		this.fullComp.addListener(SWT.Resize, new Listener() {

			public void handleEvent(final Event event) {
				ChatHistoryTable.this.fullComp.update();
			}
		});

		// Only the five button colours are released here; whiteBackground, lineColor and
		// buttonBackground are left for dispose().
		this.fullComp.addListener(SWT.Dispose, new Listener() {

			public void handleEvent(final Event event) {
				if (ChatHistoryTable.this.btnDisabledColorFrom != null) {
					ChatHistoryTable.this.btnDisabledColorFrom.dispose();
				}
				if (ChatHistoryTable.this.btnEnabledColorFrom != null) {
					ChatHistoryTable.this.btnEnabledColorFrom.dispose();
				}
				if (ChatHistoryTable.this.btnDisabledTextColor != null) {
					ChatHistoryTable.this.btnDisabledTextColor.dispose();
				}
				if (ChatHistoryTable.this.btnEnableTextColor != null) {
					ChatHistoryTable.this.btnEnableTextColor.dispose();
				}
				if (ChatHistoryTable.this.btnHoverBG != null) {
					ChatHistoryTable.this.btnHoverBG.dispose();
				}
			}
		});

		if (!SwtUtils.usingHighContrast()) {
			this.fullComp.setBackground(this.whiteBackground);
		}

		// Container for the multi-way and all-chats table inside its own tab folder with a single
		// Transcripts tab; whether it is visible decides what getTranscriptsViewer returns.
		this.compAllNWay = new Composite(this.fullComp, SWT.NONE);
		this.compAllNWay.setVisible(true);
		this.tabFolderNWay = new STabFolder(this.compAllNWay, SWT.NONE);

		if (!SwtUtils.usingHighContrast()) {
			this.compAllNWay.setBackground(this.whiteBackground);
			this.tabFolderNWay.setData("id", "historyTabfolder");
		}

		this.tabFolderNWay.setUnselectedCloseVisible(true);
		this.tabFolderNWay.marginHeight = this.tabFolderNWay.marginWidth = 0;

		final STabItem tabItemtemp = new STabItem(this.tabFolderNWay, SWT.NONE);
		tabItemtemp.setText(new StringBuilder(" ").append(Messages.tabTranscripts).append(" ").toString());

		Composite comTmep = new Composite(this.tabFolderNWay, SWT.NONE);
		tabItemtemp.setControl(comTmep);

		FormLayout flTmep = new FormLayout();
		flTmep.marginRight = 0;
		flTmep.marginBottom = 0;
		comTmep.setLayout(flTmep);
		this.tabFolderNWay.setSelection(tabItemtemp);

		// Loading label shown in place of the multi-way table while the all-chats job runs.
		this.lblAllNWay = new Label(this.compAllNWay, SWT.WRAP);
		this.lblAllNWay.setText(Messages.allChatsLoading);
		this.lblAllNWay.setVisible(false);

		this.tvAllNWay = createTranscriptsTable(comTmep, true);

		// The search-result bar: a label on the left and Cancel and Clear on the right.
		// showSearchUI shows it only while showingSearchResults is true.
		this.resultComp = new Composite(this.fullComp, SWT.NONE);
		this.resultComp.setLayout(new FormLayout());

		if (PlatformUtil.isNotes()) {
			Label label = new Label(this.resultComp, SWT.SEPARATOR | SWT.HORIZONTAL);
			label.setBackground(buttonBackground);
			label.setForeground(buttonBackground);
			FormData lb = new FormData();
			lb.left = new FormAttachment(0, 0);
			lb.right = new FormAttachment(100, 0);
			lb.bottom = new FormAttachment(100, 0);
			label.setLayoutData(lb);
		}

		this.resultLabel = new Label(this.resultComp, SWT.NONE);
		this.resultLabel.setText(new StringBuilder("   ")
				.append(Messages.search_result).toString());

		// High contrast uses a native Button so the system draws it; otherwise a CLabel is painted
		// by the Paint listener below. The casts that follow depend on this choice, which is also
		// why a selection listener is added only in high contrast.
		if (!SwtUtils.usingHighContrast()) {
			this.btnCancel = new CLabel(this.resultComp, SWT.NONE);
			((CLabel) this.btnCancel).setText(Messages.btn_cancel);
		} else {
			this.btnCancel = new Button(this.resultComp, SWT.NONE);
			((Button) this.btnCancel).setText(Messages.btn_cancel);
		}

		this.btnCancel.pack();
		// Reports the caption with mnemonic ampersands removed, so a text like "&Cancel" is read
		// out as "Cancel", and presents the label as a push button.
		this.btnCancel.getAccessible().addAccessibleControlListener(new AccessibleControlAdapter() {

			@Override
			public void getValue(final AccessibleControlEvent e) {

				e.result = Messages.btn_cancel.replaceAll("&", "");
			}

			@Override
			public void getRole(final AccessibleControlEvent e) {
				e.detail = ACC.ROLE_PUSHBUTTON;

			}

			@Override
			public void getState(final AccessibleControlEvent e) {
				e.detail = ACC.STATE_SELECTED;

			}
		});
		if (SwtUtils.usingHighContrast()) {
			((Button) this.btnCancel).addSelectionListener(new SelectionListener() {

				@Override
				public void widgetSelected(final SelectionEvent e) {
					this.widgetDefaultSelected(e);

				}

				@Override
				public void widgetDefaultSelected(final SelectionEvent e) {

					if (!SwtUtils.usingHighContrast()) {
						return;
					}
					// Ends the running search job with CANCEL_STATUS before clearing the search
					// results.
					ChatHistoryViewer.getInstance().getSearchJob().done(Status.CANCEL_STATUS);
					ChatHistoryViewer.getInstance().clearSearch();
				}
			});
		}

		// Lets the keyboard trigger the CLabel version, which has no selection events: Enter, line
		// feed, keypad Enter or key code 4 cancels the search unless the control is disabled.
		this.btnCancel.addListener(SWT.KeyUp, new Listener() {

			@Override
			public void handleEvent(final Event event) {
				if (!ChatHistoryTable.this.btnCancel.isEnabled()) {
					return;
				}
				// Simulate a selection
				if ((event.keyCode == SWT.CR || event.keyCode == SWT.LF ||
						event.keyCode == SWT.KEYPAD_CR || event.keyCode == 4)) {
					ChatHistoryViewer.getInstance().getSearchJob().done(Status.CANCEL_STATUS);

					ChatHistoryViewer.getInstance().clearSearch();
				}
			}
		});

		// A mouse release counts as a click; it is ignored while the control is disabled.
		this.btnCancel.addListener(SWT.MouseUp, new Listener() {

			@Override
			public void handleEvent(final Event event) {
				if (!ChatHistoryTable.this.btnCancel.isEnabled()) {
					return;
				}
				// Simulate a selection
				ChatHistoryViewer.getInstance().getSearchJob().done(Status.CANCEL_STATUS);

				ChatHistoryViewer.getInstance().clearSearch();

			}
		});

		// Repaints on traversal so the focus rectangle follows, and doit stays true so Tab can
		// move into and out of the control.
		this.btnCancel.addListener(SWT.Traverse, new Listener() {

			@Override
			public void handleEvent(final Event event) {
				ChatHistoryTable.this.btnCancel.redraw();

				event.doit = true;
			}
		});

		this.btnCancel.addFocusListener(new FocusListener() {

			@Override
			public void focusGained(final FocusEvent e) {
				ChatHistoryTable.this.btnCancel.redraw();
			}

			@Override
			public void focusLost(final FocusEvent e) {
				ChatHistoryTable.this.btnCancel.redraw();
			}
		});

		// Outside high contrast this fills the bounds with white (a gradient between two equal
		// colours), draws a rounded rectangle in the enabled or disabled blue, and centres the
		// caption. The focus rectangle is drawn in both modes, and the GC colours are put back
		// afterwards.
		this.btnCancel.addListener(SWT.Paint, new Listener() {

			@Override
			public void handleEvent(final Event event) {
				final GC gc = event.gc;

				// Draw the box to paint into
				final Color oldBackground = gc.getBackground();

				final Color oldForeground = gc.getForeground();

				if (!SwtUtils.usingHighContrast()) {
					final Rectangle r3 = ChatHistoryTable.this.btnCancel.getBounds();
					gc.setForeground(ChatHistoryTable.this.whiteBackground);
					gc.setBackground(ChatHistoryTable.this.whiteBackground);
					gc.fillGradientRectangle(0, 0, r3.width, r3.height + 2, true);

					if (ChatHistoryTable.this.btnCancel.isEnabled()) {
						gc.setBackground(ChatHistoryTable.this.btnEnabledColorFrom);
					} else {
						gc.setBackground(ChatHistoryTable.this.btnDisabledColorFrom);
					}
					gc.fillRoundRectangle(0, 0, event.width, event.height, 3, 3);

					if (ChatHistoryTable.this.btnCancel.isEnabled()) {
						gc.setForeground(ChatHistoryTable.this.btnEnableTextColor);
					} else {
						gc.setForeground(ChatHistoryTable.this.btnDisabledTextColor);
					}
					// Centres the caption: an event 60 wide with text 40 wide draws at x offset
					// 10, and the same rule applies vertically.
					final Point size = gc.textExtent(Messages.btn_cancel.replaceAll("&", ""));
					gc.drawText(Messages.btn_cancel.replaceAll("&", ""),
							event.x + (event.width - size.x) / 2, event.y + (event.height - size.y) / 2, true);
				}
				if (ChatHistoryTable.this.btnCancel.isFocusControl()) {
					gc.drawFocus(event.x, event.y, event.width, event.height);
				}

				// Cleanup
				gc.setBackground(oldBackground);
				gc.setForeground(oldForeground);

			}
		});

		// Same choice as for Cancel: a native Button in high contrast, otherwise a custom-painted
		// CLabel.
		if (!SwtUtils.usingHighContrast()) {
			this.btnClear = new CLabel(this.resultComp, SWT.NONE);
			((CLabel) this.btnClear).setText(Messages.btn_clear);
		} else {
			this.btnClear = new Button(this.resultComp, SWT.NONE);
			((Button) this.btnClear).setText(Messages.btn_clear);
		}

		this.btnClear.getAccessible().addAccessibleControlListener(new AccessibleControlAdapter() {

			@Override
			public void getValue(final AccessibleControlEvent e) {

				e.result = Messages.btn_clear.replaceAll("&", "");
			}

			@Override
			public void getRole(final AccessibleControlEvent e) {
				e.detail = ACC.ROLE_PUSHBUTTON;

			}

			@Override
			public void getState(final AccessibleControlEvent e) {
				e.detail = ACC.STATE_SELECTED;

			}
		});
		if (SwtUtils.usingHighContrast()) {
			((Button) this.btnClear).addSelectionListener(new SelectionListener() {

				@Override
				public void widgetSelected(final SelectionEvent e) {
					this.widgetDefaultSelected(e);
				}

				@Override
				public void widgetDefaultSelected(final SelectionEvent e) {
					// Clear only resets the search; unlike Cancel, it does not touch the search
					// job.
					ChatHistoryViewer.getInstance().clearSearch();
				}
			});
		}

		this.btnClear.addListener(SWT.KeyUp, new Listener() {

			@Override
			public void handleEvent(final Event event) {
				if (!ChatHistoryTable.this.btnClear.isEnabled()) {
					return;
				}

				// Simulate a selection
				if ((event.keyCode == SWT.CR || event.keyCode == SWT.LF ||
						event.keyCode == SWT.KEYPAD_CR || event.keyCode == 4)) {
					// Keyboard activation with the same key set as Cancel, skipped while disabled.
					ChatHistoryViewer.getInstance().clearSearch();
				}
			}
		});
		this.btnClear.addListener(SWT.MouseUp, new Listener() {

			@Override
			public void handleEvent(final Event event) {
				if (!ChatHistoryTable.this.btnClear.isEnabled()) {
					return;
				}

				ChatHistoryViewer.getInstance().clearSearch();
			}
		});

		this.btnClear.addListener(SWT.Traverse, new Listener() {

			@Override
			public void handleEvent(final Event event) {

				ChatHistoryTable.this.btnClear.redraw();

				event.doit = true;
			}
		});

		this.btnClear.addFocusListener(new FocusListener() {

			@Override
			public void focusGained(final FocusEvent e) {
				ChatHistoryTable.this.btnClear.redraw();
			}

			@Override
			public void focusLost(final FocusEvent e) {
				ChatHistoryTable.this.btnClear.redraw();
			}
		});
		// Stores a hover flag in the widget data under "hover", which the Paint listener reads to
		// add an outline; only Clear has this hover outline.
		this.btnClear.addMouseTrackListener(new MouseTrackListener() {

			@Override
			public void mouseHover(final MouseEvent e) {

				ChatHistoryTable.this.btnClear.redraw();
			}

			@Override
			public void mouseExit(final MouseEvent e) {
				ChatHistoryTable.this.btnClear.setData("hover", Boolean.FALSE);
				ChatHistoryTable.this.btnClear.redraw();
			}

			@Override
			public void mouseEnter(final MouseEvent e) {
				ChatHistoryTable.this.btnClear.setData("hover", Boolean.TRUE);
				ChatHistoryTable.this.btnClear.redraw();
			}
		});
		this.btnClear.addListener(SWT.Paint, new Listener() {

			@Override
			public void handleEvent(final Event event) {

				final GC gc = event.gc;

				// Draw the box to paint into
				final Color oldBackground = gc.getBackground();

				final Color oldForeground = gc.getForeground();
				if (!SwtUtils.usingHighContrast()) {
					final Rectangle r2 = ChatHistoryTable.this.btnClear.getBounds();
					gc.setForeground(ChatHistoryTable.this.whiteBackground);
					gc.setBackground(ChatHistoryTable.this.whiteBackground);
					gc.fillGradientRectangle(0, 0, r2.width, r2.height + 2, true);

					// When no "hover" data has been set yet, the control is treated as not
					// hovered.
					Object hover = ChatHistoryTable.this.btnClear.getData("hover");
					boolean flag = false;
					if (hover != null) {
						flag = (Boolean) hover;
					}

					if (ChatHistoryTable.this.btnClear.isEnabled()) {
						gc.setBackground(ChatHistoryTable.this.btnEnabledColorFrom);
					} else {
						gc.setBackground(ChatHistoryTable.this.btnDisabledColorFrom);
					}
					gc.fillRoundRectangle(0, 0, event.width, event.height, 3, 3);

					if (ChatHistoryTable.this.btnClear.isEnabled()) {
						gc.setForeground(ChatHistoryTable.this.btnEnableTextColor);
					} else {
						gc.setForeground(ChatHistoryTable.this.btnDisabledTextColor);
					}
					final Point size = gc.textExtent(Messages.btn_clear.replaceAll("&", ""));
					gc.drawText(Messages.btn_clear.replaceAll("&", ""),
							event.x + (event.width - size.x) / 2, event.y + (event.height - size.y) / 2, true);
					// The outline is inset by one pixel (width - 1, height - 1) so its right and
					// bottom edges fall inside the painted area.
					if (flag) {
						gc.drawRoundRectangle(0, 0, event.width - 1, event.height - 1, 3, 3);
					}
				}
				if (ChatHistoryTable.this.btnClear.isFocusControl()) {
					gc.drawFocus(event.x, event.y, event.width, event.height);
				}
				// Cleanup
				gc.setBackground(oldBackground);
				gc.setForeground(oldForeground);

			}
		});

		if (!SwtUtils.usingHighContrast()) {
			this.btnClear.setBackground(ColorCache.getColor("CHATHISTORY_BTN_BACKGROUND"));
			this.btnClear.setForeground(ColorCache.getColor("CHATWINDOW_SASH_COLOR"));
			// Packing sizes each label to its caption before FormLayout positions it by its right
			// edge.
			this.btnClear.pack();

			this.btnCancel.setBackground(ColorCache.getColor("CHATHISTORY_BTN_BACKGROUND"));
			this.btnCancel.setForeground(ColorCache.getColor("CHATWINDOW_SASH_COLOR"));
			this.btnCancel.pack();
		}

		// On Mac the result label borrows the button font; elsewhere it uses the cached heading
		// font.
		this.resultLabel.setFont(OSUtils.isMac() ? this.btnClear.getFont() : FontCache
				.getCachedFont("com.ibm.collaboration.realtime.theme.HEADING_FONT"));

		// Tab folder for a single contact, with a Transcripts tab holding tvPersonList and a
		// files-and-links tab holding the PersonLinksTable.
		this.tabFolder = new STabFolder(this.fullComp, SWT.NONE);
		if (!SwtUtils.usingHighContrast()) {
			this.tabFolder.setData("id", "historyTabfolder");

			this.btnClear
					.setBackground(this.buttonBackground);
			this.resultLabel.setBackground(this.whiteBackground);
			this.btnCancel
					.setBackground(this.buttonBackground);
			this.resultComp.setBackground(this.whiteBackground);
			this.tabFolder.setBackground(this.whiteBackground);
		}

		this.tabFolder.setUnselectedCloseVisible(true);
		this.tabFolder.marginHeight = this.tabFolder.marginWidth = 0;
		this.tabTranscripts = new STabItem(this.tabFolder, SWT.NONE);
		this.tabTranscripts.setText(new StringBuilder(" ").append(Messages.tabTranscripts).append(" ").toString());

		this.compPersonList = new Composite(this.tabFolder, SWT.NONE);
		this.tabTranscripts.setControl(this.compPersonList);

		this.tabTranscripts.addListener(SWT.Activate, new Listener() {

			@Override
			public void handleEvent(final Event event) {
				event.detail &= ~SWT.HOT;

				if ((event.detail & SWT.SELECTED) != 0) { // we cannot set the
					// selected background
					// color,so skip
					// leave the basic Selection to paint this item.
					return;
				}

				final int clientWidth = ChatHistoryTable.this.tabTranscripts.getBounds().width;
				final GC gc = event.gc;
				final Color oldBackground = gc.getBackground();

				gc.fillRectangle(0, event.y, clientWidth, event.height);

				gc.setBackground(oldBackground);
				event.detail &= ~SWT.SELECTED;
			}
		});

		this.tabFilesLinks = new STabItem(this.tabFolder, SWT.NONE);
		this.tabFilesLinks.setText(Messages.tabFilesLinks);

		this.personLinksTable = new PersonLinksTable(this, this.tabFolder, SWT.NONE);
		this.tabFilesLinks.setControl(this.personLinksTable.getPersonLinksPage());

		// Under the OneUI theme, and not in high contrast, the hot state is always cleared so rows
		// get no hover highlight. Selected rows are filled across the whole client width with the
		// GC's current background, and SELECTED is then cleared so the native highlight is not
		// drawn.
		if (ColorCache.isOneUITheme() && !SwtUtils.usingHighContrast()) {
			this.personLinksTable.getLinksTableViewer().getTable().addListener(SWT.EraseItem, new Listener() {

				@Override
				public void handleEvent(final Event event) {
					event.detail &= ~SWT.HOT;

					// only selected rows get the custom background
					if ((event.detail & SWT.SELECTED) == 0) {
						return;
					}

					final int clientWidth = ChatHistoryTable.this.personLinksTable.getLinksTableViewer().getTable()
							.getClientArea().width;
					final GC gc = event.gc;
					final Color oldBackground = gc.getBackground();

					gc.fillRectangle(0, event.y, clientWidth, event.height);
					gc.setBackground(oldBackground);
					event.detail &= ~SWT.SELECTED;
				}
			});
		}
		// Screen readers get the tab caption as both the name and the value of the links table.
		this.personLinksTable.getLinksTableViewer().getTable().getAccessible()
				.addAccessibleListener(new AccessibleAdapter() {

					@Override
					public void getName(final AccessibleEvent e) {
						e.result = Messages.tabFilesLinks;
					}
				});

		this.personLinksTable.getLinksTableViewer().getTable().getAccessible()
				.addAccessibleControlListener(new AccessibleControlAdapter() {

					@Override
					public void getValue(final AccessibleControlEvent e) {

						e.result = Messages.tabFilesLinks;

					}
				});
		// Starts on the Transcripts tab with the links page hidden.
		this.personLinksTable.setVisible(false);
		this.tabFolder.setSelection(this.tabTranscripts);

		// Choosing Transcripts hides the links page. Choosing the other tab shows it at once,
		// unless search status is showing, in which case showFilesLinks defers the switch to
		// setPersonSelected.
		this.tabFolder.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(final Event event) {
				if (event.item == ChatHistoryTable.this.tabTranscripts) {
					ChatHistoryTable.this.personLinksTable.setVisible(false);
				} else {
					// to make tab chage of the link available, we save the tab
					// selection in this flag and check it in setPersonSelected()
					if (ChatHistoryTable.this.showSearchStatus) {
						ChatHistoryTable.this.showFilesLinks = true;
					} else {
						ChatHistoryTable.this.personLinksTable.setVisible(true);
					}
				}
			}
		});

		// tabFolder and resultComp are both attached to the top of fullComp, so they overlap when
		// the result bar is hidden; moving tabFolder up the z-order keeps it drawn over the bar.
		this.tabFolder.moveAbove(this.resultComp);
		this.tvPersonList = createTranscriptsTable(this.compPersonList, false);

		// Bottom-anchored collapsible area holding the card and the browser. Both table containers
		// attach their bottoms to its top, so its layout height decides how the pane is split.
		this.browserCAComp = new CollapseableArea(this.fullComp, SWT.BOTTOM);

		// Every resize re-checks that the table above still keeps its minimum height.
		this.browserCAComp.addListener(SWT.Resize, new Listener() {

			@Override
			public void handleEvent(final Event event) {
				ChatHistoryTable.this.checkBrowserCAHeight();
			}
		});
		// Outlines the grabby bar in the area's foreground colour, and adds a focus rectangle when
		// the bar has keyboard focus.
		this.browserCAComp.getGrabbyBar().addListener(SWT.Paint, new Listener() {

			@Override
			public void handleEvent(final Event event) {
				// For accessibility the focus rectangle has to be visible when
				// the grabby bar has focus.
				final GC gc = event.gc;
				gc.setForeground(ChatHistoryTable.this.browserCAComp.getForeground());
				gc.drawRectangle(event.x, event.y, event.width, event.height);
				if (ChatHistoryTable.this.browserCAComp.getGrabbyBar().isFocusControl()) {
					event.gc.drawFocus(event.x, event.y, event.width, event.height);
				}
			}
		});

		this.browserComp = new Composite(this.browserCAComp, SWT.NONE);
		this.browserComp.getAccessible().addAccessibleListener(new AccessibleAdapter() {

			@Override
			public void getName(final AccessibleEvent e) {

				e.result = Messages.head_searching;
			}
		});

		this.browserComp.getAccessible().addAccessibleControlListener(new AccessibleControlAdapter() {

			@Override
			public void getValue(final AccessibleControlEvent e) {

				e.result = Messages.head_searching;

			}
		});

		// The card is created before the browser because layoutBrowserComp attaches the browser's
		// top edge to the card.
		this.bizCard = new MyBusinessCard(this.browserComp, SWT.NONE, this);
		this.bizCard.setLiveNameMenuPartContext("ChatHistory");

		this.browser = new Browser(this.browserComp, SWT.NONE);
		this.browser.addLocationListener(this.locationListener);

		// Use a progress listener here to measure the time it takes to load the
		// browser with the transcript.
		if (PerformanceMgr.trackPerformanceEvents()) {
			// The listener removes itself after the first completed load, so only the first
			// transcript load time is recorded.
			this.browser.addProgressListener(new ProgressListener() {

				public void changed(final ProgressEvent event) {
				}

				public void completed(final ProgressEvent event) {
					PerformanceMgr.trackPerformanceEvent("chat.history.viewer.browser.loaded",
							System.currentTimeMillis());
					ChatHistoryTable.this.browser.removeProgressListener(this);
				}
			});
		}

		this.browser.setCreatorClassLoader(ChatHistoryPlugin.class.getClassLoader());
		this.compAllNWay.setLayout(new FormLayout());

		// The layout data given to tabFolder here is replaced when layoutSash runs at the end of
		// the constructor.
		layoutTableComp(this.tvAllNWay);
		FormData lbLayout = new FormData();
		lbLayout.top = new FormAttachment(0, 5);
		lbLayout.left = new FormAttachment(0, 5);
		lbLayout.right = new FormAttachment(100, 0);
		lbLayout.bottom = new FormAttachment(100, 0);
		this.lblAllNWay.setLayoutData(lbLayout);
		this.compPersonList.setLayout(new FormLayout());

		this.browserComp.setLayout(new FormLayout());
		layoutBrowserComp();

		// Runs last because it references btnCancel, btnClear and browserCAComp; it also sets the
		// starting height of the bottom area to the 14-row default.
		layoutSash();

		// On Linux, tabbing forward from the business card moves the focus
		// straight into the browser.
		if (OSUtils.isLinux()) {
			// Tab forward from the card: default traversal is suppressed and focus is forced into
			// the browser.
			this.bizCard.addListener(SWT.Traverse, new Listener() {

				public void handleEvent(final Event event) {
					if (event.detail == SWT.TRAVERSE_TAB_NEXT) {
						event.doit = false;
						ChatHistoryTable.this.browser.forceFocus();
					}
				}
			});
		}

		this.liveTextEnabled = LiveTextCoreUtils.liveTextEnabled();

		// The custom button paint depends on the button bounds, so both buttons are repainted
		// whenever the shell is resized.
		this.fullComp.getShell().addListener(SWT.Resize, new Listener() {

			@Override
			public void handleEvent(final Event event) {

				ChatHistoryTable.this.btnCancel.redraw();

				ChatHistoryTable.this.btnClear.redraw();

			}
		});
	}

	/**
	 * Skips a collapsed area (height 0). Otherwise, if the space left above the area is less than
	 * one text row plus the header plus the grabby bar, the area is shrunk to
	 * getBrowserCAHeight(false) and the parent is laid out again. For example, a 600 client height
	 * with a 590 area leaves 10, which is too little, so the area is recomputed.
	 */
	private void checkBrowserCAHeight() {
		Rectangle parentRec = this.fullComp.getShell().getClientArea();
		Rectangle fullRec = this.browserCAComp.getBounds();

		// make sure the business card and min # rows of the table are showing
		int minSize = getTableCompHeight(false) + GrabbyBar.SIZE;
		if (fullRec.height > 0 && parentRec.height - fullRec.height < minSize) {
			FormData layoutData = (FormData) this.browserCAComp.getLayoutData();
			layoutData.height = getBrowserCAHeight(false);
			this.browserCAComp.setLayoutData(layoutData);
			this.browserCAComp.getParent().layout();
		}
	}

	/**
	 * Releases the colours that the Dispose listener does not cover; the owner must call it. It
	 * relies on isOneUITheme returning the same answer as at construction, because
	 * buttonBackground is only allocated under that theme.
	 */
	public void dispose() {

		if (ColorCache.isOneUITheme()) {
			this.buttonBackground.dispose();
		}

		if (null != this.whiteBackground) {
			this.whiteBackground.dispose();
		}

		if (null != this.lineColor) {
			this.lineColor.dispose();
		}

	}

	// this value is based on table row height
	private int getTableCompHeight(boolean showRowCount) {
		TableViewer tv = getTranscriptsViewer();
		GC gc = new GC(tv.getTable());
		gc.setFont(tv.getTable().getFont());
		int height = gc.textExtent("I").y;
		if (showRowCount) {
			height *= 14;
		}
		gc.dispose();

		return height + tv.getTable().getHeaderHeight();
	}

	/**
	 * Client height minus the table height and the grabby bar, but never below half the client
	 * height. With a 700 client and a 232 table, the result is 700 - (232 + GrabbyBar.SIZE). With
	 * a 400 client, any result under 200 is raised to 200.
	 */
	private int getBrowserCAHeight(boolean showRowCount) {
		int tableHeight = getTableCompHeight(showRowCount);

		Rectangle parentRec = this.fullComp.getShell().getClientArea();
		int browserHeight = parentRec.height - (tableHeight + GrabbyBar.SIZE);
		if (browserHeight < parentRec.height / 2) {
			// tableComp shall not occupy too much compare to browserComp
			browserHeight = parentRec.height / 2;
		}

		return browserHeight;
	}

	/**
	 * Installs a fresh FormLayout and rebuilds every attachment. It runs from the constructor and
	 * whenever showSearchUI leaves search mode, which resets the bottom area to the 14-row default
	 * height.
	 */
	private void layoutSash() {
		FormLayout flMain = new FormLayout();
		this.fullComp.setLayout(flMain);

		FormData fd = new FormData();
		fd.left = new FormAttachment(0, 0);
		fd.right = new FormAttachment(100, 0);
		fd.top = new FormAttachment(0, 0);
		fd.bottom = new FormAttachment(this.browserCAComp, 0);
		this.compAllNWay.setLayoutData(fd);

		FormData lbl = new FormData();
		lbl.left = new FormAttachment(0, 0);
		// The result label runs from the left edge to Cancel's left edge and shares Cancel's top
		// (plus 2 pixels) and bottom, so it stays level with the buttons.
		lbl.right = new FormAttachment(this.btnCancel, 0, SWT.LEFT);
		lbl.top = new FormAttachment(this.btnCancel, 2, SWT.TOP);
		lbl.bottom = new FormAttachment(this.btnCancel, 0, SWT.BOTTOM);
		this.resultLabel.setLayoutData(lbl);

		FormData resultCompData = new FormData();
		resultCompData.left = new FormAttachment(0, 0);
		resultCompData.right = new FormAttachment(100, 0);
		resultCompData.top = new FormAttachment(0, 2);
		// The bar is a fixed 25 pixels high. Clear sits 10 pixels from the right edge and Cancel 6
		// pixels left of Clear.
		resultCompData.height = 25;
		this.resultComp.setLayoutData(resultCompData);

		FormData btnfd = new FormData();
		btnfd.right = new FormAttachment(100, -10);
		btnfd.top = new FormAttachment(0, 0);
		this.btnClear.setLayoutData(btnfd);

		btnfd = new FormData();
		btnfd.right = new FormAttachment(this.btnClear, -6,
				SWT.LEFT);
		btnfd.top = new FormAttachment(0, 0);
		this.btnCancel.setLayoutData(btnfd);

		// tabFolder and compAllNWay fill the same space above the bottom area; setPersonSelected
		// keeps only one of them visible.
		fd = new FormData();
		fd.left = new FormAttachment(0, 0);
		fd.right = new FormAttachment(100, 0);
		fd.top = new FormAttachment(0, 0);
		fd.bottom = new FormAttachment(this.browserCAComp, 0);
		this.tabFolder.setLayoutData(fd);

		FormData nwayFormData = new FormData();
		nwayFormData.left = new FormAttachment(0, 0);
		nwayFormData.right = new FormAttachment(100, 0);
		nwayFormData.top = new FormAttachment(0, 0);
		nwayFormData.bottom = new FormAttachment(100, 0);
		this.tabFolderNWay.setLayoutData(nwayFormData);

		fd = new FormData();
		fd.left = new FormAttachment(0, 0);
		fd.right = new FormAttachment(100, 0);
		fd.bottom = new FormAttachment(100, 0);
		// The starting height is sized to show fourteen table rows, never leaving the browser less
		// than half the client area.
		fd.height = getBrowserCAHeight(true);
		this.browserCAComp.setLayoutData(fd);
	}

	/**
	 * Attaches the given table 10 pixels past its parent's right and bottom edges. It also resets
	 * tabFolder to start at the top of fullComp, which showSearchUI then re-attaches below the
	 * result bar while results are showing.
	 */
	private void layoutTableComp(TableViewer tv) {
		FormData table_fd = new FormData();
		table_fd.top = new FormAttachment(0, 0);
		table_fd.left = new FormAttachment(0, 0);
		table_fd.right = new FormAttachment(100, 10);
		table_fd.bottom = new FormAttachment(100, 10);
		tv.getTable().setLayoutData(table_fd);

		FormData fd = new FormData();
		fd.left = new FormAttachment(0, 0);
		fd.right = new FormAttachment(100, 0);
		fd.top = new FormAttachment(0, 0);
		fd.bottom = new FormAttachment(this.browserCAComp, 0);
		this.tabFolder.setLayoutData(fd);
	}

	/**
	 * With the card shown, the card spans the top and the browser fills the rest below it.
	 * Otherwise the card's layout data is cleared and the browser starts at the top.
	 */
	private void layoutBrowserComp() {
		FormData fd;

		if (this.showBizCard) {
			fd = new FormData();
			fd.top = new FormAttachment(0, 0);
			fd.left = new FormAttachment(0, 0);
			fd.right = new FormAttachment(100, 0);
			this.bizCard.setLayoutData(fd);

			fd = new FormData();
			fd.top = new FormAttachment(this.bizCard, 0);
		} else {
			this.bizCard.setLayoutData(null);

			fd = new FormData();
			fd.top = new FormAttachment(0, 0);
		}

		fd.left = new FormAttachment(0, 0);
		fd.right = new FormAttachment(100, 0);
		fd.bottom = new FormAttachment(100, 0);
		this.browser.setLayoutData(fd);
	}

	/**
	 * Returns a new instance of the styled table used for transcripts.
	 *
	 * @param parent
	 *            The parent component.
	 * @return The table.
	 */
	private STable getSTable(final Composite parent) {
		// Single selection with full-row highlighting and both scroll bars; every cell gets 5
		// pixels of top and bottom padding and no side padding.
		final STable st = new STable(parent, SWT.SINGLE | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);

		st.setHeaderVisible(true);
		st.setHeaderLines(1);
		st.setShowFocusBorder(true);
		st.setSelectionMarginBorderVisible(true);
		st.setLineStyle(6);
		st.setLineColor(lineColor);
		st.setFullRowSelection(true);
		st.setBottomLineVisible(true);
		st.setRightMargin(0);
		st.setBottomMargin(0);
		st.setCellPaddingBottom(5);
		st.setCellPaddingTop(5);
		st.setCellPaddingRight(0);
		st.setCellPaddingLeft(0);
		st.setCellAlignment(SWT.LEFT);

		// Draws a border around the header in the theme's tab foreground colour, then restores the
		// GC foreground.
		st.getHeader().addListener(SWT.Paint, new Listener() {

			@Override
			public void handleEvent(final Event event) {
				Color borderColor = event.gc.getForeground();
				event.gc.setForeground(ColorCache.getColor("TAB_NORMAL_FOREGROUND_ONLINE"));
				event.gc.drawRectangle(event.x, event.y, event.width, event.height);
				event.gc.setForeground(borderColor);
			}
		});

		st.setData("class", "chathistorytable");

		return st;
	}

	/**
	 * Returns a new instance of the viewer for the transcript table.
	 *
	 * @param tableComponent
	 *            The parent component for the table.
	 * @return A new viewer for this table.
	 */
	private TableViewer createTranscriptsTable(final Composite tableComponent, final boolean isForNWayTab) {
		// isForNWayTab adds a second column and sizes the first one to fit a formatted date; the
		// single-contact table has one column 200 wide.
		final STable st = getSTable(tableComponent);
		final TableViewer tblViewer = new TableViewer(st);

		st.getAccessible().addAccessibleListener(new AccessibleAdapter() {

			@Override
			public void getName(final AccessibleEvent e) {

				e.result = Messages.tabTranscripts;
			}
		});

		st.getAccessible().addAccessibleControlListener(new AccessibleControlAdapter() {

			@Override
			public void getValue(final AccessibleControlEvent e) {

				e.result = Messages.tabTranscripts;
			}
		});

		st.addBodyAccControlListener(new AccessibleControlAdapter() {

			@Override
			public void getValue(final AccessibleControlEvent e) {
				e.result = Messages.tabTranscripts;
			}
		});

		FormData table_fd = new FormData();
		table_fd.top = new FormAttachment(0, 0);
		table_fd.left = new FormAttachment(0, 0);
		table_fd.right = new FormAttachment(100, 10);
		table_fd.bottom = new FormAttachment(100, 10);
		tblViewer.getTable().setLayoutData(table_fd);
		// Hash lookup makes finding items by element fast, but it relies on the transcripts having
		// consistent equals and hashCode.
		tblViewer.setUseHashlookup(true);

		final IStructuredContentProvider contentProvider = new IStructuredContentProvider() {

			public void dispose() {
			}

			// The input must be an IChatTranscript array; every setInput call in this class passes
			// one.
			public Object[] getElements(final Object inputElement) {
				return (IChatTranscript[]) inputElement;
			}

			public void inputChanged(final Viewer viewer, final Object t1, final Object t2) {
			}
		};

		tblViewer.setContentProvider(contentProvider);
		tblViewer.setLabelProvider(new ChatHistoryLabelProvider(isForNWayTab));
		tblViewer.addSelectionChangedListener(new ISelectionChangedListener() {

			public void selectionChanged(final SelectionChangedEvent event) {
				handleTranscriptSelected(event);
			}
		});

		tblViewer.getTable().setHeaderVisible(true);

		// Add the column used to display the title of the chat transcript.
		STableColumn tc1 = new STableColumn(tblViewer.getTable(), SWT.LEFT);
		tc1.setMaskCodedColorWithSelection(true);
		tc1.setText(Messages.table_column_transcripts);
		// The column's data holds its sort index, which sortColumn matches against the sorter's
		// column index.
		tc1.setData(0);
		if (isForNWayTab) {
			tc1.setWidth(90);
		} else {
			tc1.setWidth(200);
		}
		tc1.setClickable(true);
		tc1.setResizable(false);
		tc1.setAlignment(SWT.LEFT);

		// The down arrow matches the sorter's starting direction of SWT.DOWN.
		tc1.setImage(ImageCache.getImage(UiPlugin.getDefault(), "images/chSortDown8.png"));

		STableColumn tc2 = null;
		if (isForNWayTab) {
			GC gc = new GC(tblViewer.getTable());
			gc.setFont(tblViewer.getTable().getFont());
			// The first column takes whichever is wider: the title text plus 50 pixels, or a
			// sample date in the short date format. This keeps formatted dates from being clipped.
			int width = gc.textExtent(Messages.table_column_transcripts).x + 50;
			DateFormat df = DateFormat.getDateInstance(G11nUtils.getShortDateFormat());
			int dateWidth = gc.textExtent(df.format(new Date(2222, 12, 30, 0, 0, 0))).x;
			if (dateWidth > width) {
				width = dateWidth;
			}
			gc.dispose();
			tc1.setWidth(width);

			tc2 = new STableColumn(tblViewer.getTable(), SWT.LEFT);
			tc2.setText(Messages.table_column_person);
			tc2.setData(1);
			// This width is only a starting value; the table's Resize listener gives the last
			// column the remaining width.
			tc2.setWidth(480);
			tc2.setClickable(true);
			tc2.setResizable(false);
			tc2.setAlignment(SWT.LEFT);
			tc2.setExpandable(true);
			tc2.setTableCellPaddingLeft(-10);
		}

		// One sorter per table starts on column 0 in direction DOWN; column clicks and Ctrl+S
		// change that state through sortColumn.
		final ChatHistoryTableSorter tableSorter = new ChatHistoryTableSorter(isForNWayTab);
		tableSorter.setColumnIndex(0);
		tableSorter.setDir(SWT.DOWN);
		tblViewer.setSorter(tableSorter);

		listenerTableColumn(tc1, SWT.DOWN, tableSorter, tblViewer);
		if (tc2 != null) {
			listenerTableColumn(tc2, SWT.UP, tableSorter, tblViewer);
		}

		// The last column takes whatever client width the other columns leave. If fewer than 5
		// pixels are left, it gets 150 instead. For example, a 600 client with a 120 first column
		// gives 480, and a 100 client gives -20, so 150 is used. Each resize also re-checks the
		// browser area height.
		tblViewer.getTable().addListener(SWT.Resize, new Listener() {

			@Override
			public void handleEvent(final Event event) {

				final Rectangle area = tblViewer.getTable().getClientArea();
				int width = 0;
				for (int i = 0; i < tblViewer.getTable().getColumnCount() - 1; i++) {
					width += tblViewer.getTable().getColumn(i).getWidth();
				}

				int newWidth = area.width - width;
				if (newWidth < 5) {
					newWidth = 150;
				}
				tblViewer.getTable().getColumn(tblViewer.getTable().getColumnCount() - 1).setWidth(newWidth);

				checkBrowserCAHeight();
			}
		});
		// Shift+Tab out of the table body skips default traversal and forces focus onto whichever
		// tab folder is visible.
		tblViewer.getTable().getBody().addListener(SWT.Traverse, new Listener() {

			public void handleEvent(final Event event) {
				if (event.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
					event.doit = false;

					if (ChatHistoryTable.this.tabFolder.isVisible()) {
						ChatHistoryTable.this.tabFolder.forceFocus();
					}

					if (ChatHistoryTable.this.tabFolderNWay.isVisible()) {
						ChatHistoryTable.this.tabFolderNWay.forceFocus();
					}
				}

			}
		});
		// Ctrl+S re-sorts the current column, which flips its direction; every other key goes to
		// ChatHistoryViewer.keyPressed.
		tblViewer.getTable().addKeyListener(new KeyAdapter() {

			public void keyPressed(final KeyEvent event) {
				if (event.keyCode == 's' && (event.stateMask & SWT.CTRL) != 0) {
					sortColumn(tblViewer, tableSorter, tableSorter.getColumnIndex(), SWT.UP);
				} else {
					ChatHistoryViewer.getInstance().keyPressed(event);
				}
			}
		});

		// The body's accessible name lists the column captions joined by commas, so columns titled
		// A and B read as "A,B".
		tblViewer.getTable().addBodyAccListener(new AccessibleAdapter() {

			@Override
			public void getName(final AccessibleEvent arg0) {

				STableColumn[] cols = tblViewer.getTable().getColumns();

				if (cols != null & cols.length > 0) {

					String colValues = cols[0].getText();

					for (int i = 1; i < cols.length; i++) {
						colValues += "," + cols[i].getText();
					}

					arg0.result = colValues;
				}
			}
		});

		if (ColorCache.isOneUITheme() && !SwtUtils.usingHighContrast()) {
			tblViewer.getTable().addListener(SWT.EraseItem, new Listener() {

				@Override
				public void handleEvent(final Event event) {
					event.detail &= ~SWT.HOT;

					// only selected rows get the custom background
					if ((event.detail & SWT.SELECTED) == 0) {
						return;
					}

					final int clientWidth = tblViewer.getTable().getClientArea().width;
					final GC gc = event.gc;
					final Color oldBackground = gc.getBackground();

					gc.fillRectangle(0, event.y, clientWidth, event.height);
					gc.setBackground(oldBackground);
					event.detail &= ~SWT.SELECTED;

				}
			});
		}

		return tblViewer;
	}

	/**
	 * A click on the column header runs sortColumn with the index stored in that column's data.
	 */
	private void listenerTableColumn(final STableColumn col, final int defSortDir, final ChatHistoryTableSorter tableSorter,
			final TableViewer tblViewer) {
		col.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(final SelectionEvent e) {

				sortColumn(tblViewer, tableSorter, (Integer) col.getData(), defSortDir);
			}
		});
	}

	/**
	 * Clears the arrow image on every column, then finds the column whose data equals columnIndex;
	 * if none matches, nothing changes. Otherwise the shared sorter's direction flips and the
	 * arrow is set to match. For example, starting at DOWN, a click gives UP with chSortUp8.png.
	 * The direction is shared, so switching columns also flips it. refresh re-sorts the rows.
	 */
	public void sortColumn(TableViewer tblViewer, final ChatHistoryTableSorter tableSorter, final int columnIndex,
			final int defaultDir) {
		STableColumn[] cols = tblViewer.getTable().getColumns();

		// Step 1. set all column sort image to null
		STableColumn sortColumn = null;
		for (int i = 0; i < cols.length; i++) {
			STableColumn col = cols[i];

			col.setImage(null);

			if ((Integer) col.getData() == columnIndex) {
				sortColumn = col;
			}
		}

		// Step 2. Set the sort column and toggle its sort direction
		if (sortColumn != null) {
			tableSorter.setColumnIndex(columnIndex);
			tableSorter.setDir(tableSorter.getDir());

			if (tableSorter.getDir() == SWT.DOWN) {
				tableSorter.setDir(SWT.UP);
				sortColumn.setImage(ImageCache.getImage(UiPlugin.getDefault(), "images/chSortUp8.png"));
			} else {
				tableSorter.setDir(SWT.DOWN);
				sortColumn.setImage(ImageCache.getImage(UiPlugin.getDefault(), "images/chSortDown8.png"));
			}

			tblViewer.refresh();
		}
	}

	/**
	 * Configures the visibility of the person business card.
	 *
	 * @param showBizCard
	 *            Whether to show the card or not.
	 */

	private void showBusinessCard(final boolean showBizCard) {

		// Acts only when the requested visibility differs from the current one. The focused
		// control is saved before the relayout and restored after it, because hiding or laying out
		// the card can move focus.
		if ((this.showBizCard && !showBizCard) ||
				(!this.showBizCard && showBizCard)) {
			Control focusControl = this.bizCard.getShell().getDisplay().getFocusControl();

			this.showBizCard = showBizCard;
			this.bizCard.setVisible(showBizCard);
			layoutBrowserComp();

			this.browserComp.layout();
			if (focusControl != null) {
				focusControl.setFocus();
			}
		}
	}

	/**
	 * Called when a transcript is selected in the list of transcripts.
	 *
	 * @param event
	 *            The transcript selection event.
	 */
	private void handleTranscriptSelected(final SelectionChangedEvent event) {
		// Get the selection for the chat transcripts table.
		final ISelection selection = event.getSelection();
		// Anything other than a structured selection is ignored and leaves the browser unchanged.
		if (!(selection instanceof StructuredSelection)) {
			return;
		}

		// Get the transcript to show and load it in the browser.
		final StructuredSelection transcriptSelection = (StructuredSelection) selection;

		String markupText = "";

		// Only a single selected transcript is shown; an empty selection clears the browser and
		// this.transcript.
		if (transcriptSelection.size() == 1) {

			this.transcript = (IChatTranscript) transcriptSelection.getFirstElement();

			if (this.transcript != null) {
				final String contents = this.transcript.getContents();

				if (contents != null) {
					String html = addBrowserScrollbar(contents);

					// The script goes before the first "<script " tag, or before "</head>" if
					// there is none. With "<html><head><title>x</title></head>", it lands just
					// before "</head>". If neither tag exists, the HTML is loaded without
					// resize().
					int astX = html.indexOf("<script ");
					if (astX == -1) {
						astX = html.indexOf("</head>");
					}

					if (astX > -1) {

						StringBuilder sb = new StringBuilder();
						sb.append(html.substring(0, astX));

						addJavaScript(sb);

						String end = html.substring(astX);
						sb.append(end);

						html = sb.toString();

					}
					markupText = html;
				}
				// Multi-way transcripts, and histories whose contact ID is "[multi-way]", hide the
				// card. FilePersonHistory supplies its person through reallyGetPerson. If the
				// transcript has no person history, the card is left as it is.
				if (this.transcript.isChatNWay()) {
					showBusinessCard(false);
					setPerson(null);
				} else if (this.transcript.getChatPersonHistory() != null) {
					IChatPersonHistory ich = this.transcript.getChatPersonHistory();
					if (ich.getContactID() != null && ich.getContactID().compareTo("[multi-way]") == 0) {
						setPerson(null);
						showBusinessCard(false);
					} else if (ich instanceof FilePersonHistory) {
						FilePersonHistory fpch = (FilePersonHistory) ich;
						setPerson(fpch.reallyGetPerson());
						showBusinessCard(true);
					} else {
						setPerson(ich.getPerson());
						showBusinessCard(true);
					}
				}
			}
		} else {
			markupText = "";

			this.transcript = null;

			// With no selection, the card is hidden only in search-results mode; otherwise the
			// last card stays up.
			if (isShowingSearchResults()) {
				showBusinessCard(false);
			}
		}

		// The markup goes through LazyLoadingImages.parseContent before display; an empty string
		// still replaces the page, clearing it.
		final String parsedMarkupText = LazyLoadingImages.parseContent(markupText);
		this.browser.setText(parsedMarkupText);

		// This job sets the size of the viewable area once the browser
		// body size has been set.
		UIJob job = new UIJob("scrollJob") {

			@Override
			public IStatus runInUIThread(final IProgressMonitor monitor) {

				if (ChatHistoryTable.this.browser != null) {
					if (ChatHistoryTable.this.browser.isDisposed()) {
						return Status.OK_STATUS;
					}

					ChatHistoryTable.this.browser.execute("try { resize(); } catch (e) {}");
				}

				if (ChatHistoryTable.this.firsttime) {
					ChatHistoryTable.this.firsttime = false;
					getTranscriptsViewer().getTable().setFocus();
				}

				return Status.OK_STATUS;
			}
		};
		// A system job is hidden from the progress UI.
		job.setSystem(true);
		job.schedule();

		// Cleared before annotation starts, so it only turns true if the annotation job below
		// reloads the page.
		this.hasAnnotations = false;
		if (this.liveTextEnabled) {
			annotateTranscript(this.transcript, false);
		}
	}

	/**
	 * Does nothing for a null transcript or null contents. Otherwise it rebuilds the HTML from the
	 * transcript contents on the UI thread and passes only the part from the script insertion
	 * point onward through the live-text provider.
	 */
	protected void annotateTranscript(final IChatTranscript currentTranscript, final boolean forceAnnotation) {
		if (currentTranscript == null || currentTranscript.getContents() == null) {
			return;
		}

		UIJob job = new UIJob("annotating transcript") {

			/**
			 * @see org.eclipse.ui.progress.UIJob#runInUIThread(org.eclipse.
			 *      core.runtime.IProgressMonitor)
			 */
			public IStatus runInUIThread(final IProgressMonitor monitor) {

				String markupText = currentTranscript.getContents();
				String html = addBrowserScrollbar(markupText);

				int astX = html.indexOf("<script ");
				if (astX == -1) {
					astX = html.indexOf("</head>");
				}

				if (astX > -1) {
					String end = html.substring(astX);
					String withAnnotations = end;

					if (LiveTextCoreUtils.liveTextEnabled()) {
						final LiveTextProvider liveTextProvider = LiveTextProviderUtil.getLiveTextProvider();
						if (liveTextProvider != null) {
							withAnnotations = liveTextProvider.annotateText(end);
						}
					}

					// Length is the change test: the page is reloaded only if annotation changed
					// the text length, or forceAnnotation is set. A same-length result is never
					// shown.
					if (forceAnnotation || end.length() != withAnnotations.length()) {
						StringBuilder sb = new StringBuilder();
						sb.append(html.substring(0, astX));

						addJavaScript(sb);

						sb.append(withAnnotations);

						String annotatedHtml = sb.toString();

						// Make sure that someone hasn't chosen a different
						// transcript in the meantime
						if (currentTranscript.equals(ChatHistoryTable.this.transcript)) {
							ChatHistoryTable.this.hasAnnotations = true;

							ChatHistoryTable.this.browser.setText(annotatedHtml);
						}
					}
				}
				return Status.OK_STATUS;
			}
		};
		job.setSystem(true);
		job.schedule();

	}

	/**
	 * Appends the script that sizes the transcript area and, if enabled, lazily loads images.
	 *
	 * @param sb the buffer to append to
	 */
	private void addJavaScript(StringBuilder sb) {

		// Emits the script block that handleTranscriptSelected and annotateTranscript insert.
		// resize() places divTranscript absolutely below the top area and sizes it to the rest of
		// the body. With lazy loading on, images carrying a src_data attribute get a real src only
		// while they sit inside divTranscript's visible height.
		sb.append("<script language=\"javascript\">\n");

		if (PlatformUtil.isImagesLazyLoadingEnabled()) {

			// Every scroll or resize restarts a 300 ms timer, so image swapping runs once after
			// the movement stops.
			sb.append("var loadingTimer, loadingTimerInteval=300, allImages;\n");
			sb.append("function loadingVisibleImages() { loadingTimer && clearTimeout(loadingTimer); loadingTimer = setTimeout(function() { var divT = document.getElementById(\"divTranscript\"); var visibleHeight =divT.clientHeight; for(var i = 0; i < allImages.length; i++) { var attr = allImages[i].getAttributeNode(\"src_data\"); if (attr) { var pos = allImages[i].getBoundingClientRect(); var posT = pos.top;\tvar posB = pos.bottom; if(posT > visibleHeight || posB < 0){ allImages[i].src = \"\";\t} else { allImages[i].src = attr.nodeValue; } } } }, loadingTimerInteval); }\n");
			sb.append("function init() { var divT = document.getElementById(\"divTranscript\"); divT.onscroll = loadingVisibleImages; allImages =divT.getElementsByTagName(\"img\"); loadingVisibleImages(); }\n");
			sb.append("if (window.attachEvent) { window.attachEvent(\"onload\", init); window.attachEvent(\"onresize\", loadingVisibleImages); } else if (window.addEventListener) {\twindow.addEventListener(\"load\", init, false); window.addEventListener(\"resize\", loadingVisibleImages, false);}");
		}

		// Example: with a 500-pixel body, no chatAlert element and an 80-pixel divBody,
		// divTranscript is placed at top 80px with a height of 420px.
		sb.append("function resize() { var divT = document.getElementById(\"divTranscript\"); if (divT) { divT.style.height = (document.body.clientHeight - getTopAreaHeight()) + \"px\"; ");
		sb.append("divT.style.width = (document.body.clientWidth) + \"px\"; divT.style.overflow = \"auto\"; divT.style.position = \"absolute\"; divT.style.left = \"0px\"; divT.style.top = getTopAreaHeight() + \"px\";");
		sb.append("}}\n function getTopAreaHeight() { var chatAlert = document.getElementById(\"chatAlert\"); if (chatAlert) { return chatAlert.clientHeight; } return document.getElementById(\"divBody\").clientHeight;");
		sb.append("}\n</script>");

	}

	/**
	 * Returns null or empty input unchanged. Only under a right-to-left default orientation does
	 * it add an onload attribute that sets document.dir to rtl, inserted right after the five
	 * characters of "<body"; a page without "<body" is left unchanged.
	 */
	private String addBrowserScrollbar(final String markupText) {
		String html = markupText;
		if (markupText != null && !markupText.equals("")) {
			if (Window.getDefaultOrientation() == SWT.RIGHT_TO_LEFT) {
				// Set the document direction
				final int astX = markupText.indexOf("<body");

				if (astX != -1) {
					String head = markupText.substring(0, astX + 5);
					head += " onload=\"document.dir='rtl'\" ";

					String end = markupText.substring(astX + 5);
					html = head + end;
				}
			}
		}
		return html;
	}

	public Composite getBrowserComp() {
		return this.browserComp;
	}

	/**
	 * Returns the currently active transcripts table viewer.
	 *
	 * @return The currently active of the two table viewers (normal or multi-way chats).
	 */
	protected TableViewer getTranscriptsViewer() {
		// Follows the visibility that setPersonSelected sets. Control.isVisible also takes
		// ancestors into account, so tvPersonList is returned whenever the whole pane is hidden.
		if (this.compAllNWay.isVisible()) {
			return this.tvAllNWay;
		} else {
			return this.tvPersonList;
		}
	}

	protected TableViewer getPersonTableViewer() {
		return this.tvPersonList;
	}

	/**
	 * Sets the input for the transcripts table.
	 *
	 * @param transcripts the input.
	 */
	public void setInput(final IChatTranscript[] transcripts) {
		// The input goes to whichever table is active at call time.
		getTranscriptsViewer().setInput(transcripts);
	}

	/**
	 * @return The table viewer used to display the files and links for a person.
	 */
	protected PersonLinksTable getPersonLinksTable() {
		return this.personLinksTable;
	}

	/**
	 * @return The current browser component.
	 */
	protected Browser getCurrentBrowser() {
		return this.browser;
	}

	/**
	 * @return The current person business card component.
	 */
	protected MyBusinessCard getBizCard() {
		return this.bizCard;
	}

	/**
	 * @return The current person for the person business card.
	 */
	protected Person getPerson() {
		return this.person;
	}

	/**
	 * Sets the person for the business card.
	 *
	 * @param chatPersonHistory The person to set.
	 */
	protected void setPerson(final Person chatPersonHistory) {

		// Reference comparison: passing the same Person object again skips the card update and
		// relayout, while null versus a person counts as a change.
		final Person oldPerson = this.person;
		this.person = chatPersonHistory;

		if (this.bizCard != null && oldPerson != this.person) {
			this.bizCard.setPerson(chatPersonHistory);
			this.bizCard.getParent().layout();
		}
	}

	/**
	 * @return The currently selected transcript.
	 */
	protected IChatTranscript getCurrentTranscript() {
		return this.transcript;
	}

	/**
	 * Adds a transcript deleted listener.
	 *
	 * @param listener The listener to add.
	 */
	protected void addTranscriptDeletedListener(final ITranscriptDeletedListener listener) {
		this.transcriptDeletionListeners.add(listener);
	}

	/**
	 * Called when a transcript is to be deleted.
	 */
	protected void deleteTranscript() {
		// Asks for confirmation with one entry per selected transcript, then removes the rows.
		// Selection moves to the same index, or to the last row if that index is now past the end.
		// Finally each transcript is deleted and every listener is told, and the links table is
		// refreshed at the end.
		TableViewer viewer = getTranscriptsViewer();
		final ISelection selection = viewer.getSelection();
		DateFormat df = DateFormat.getDateInstance(G11nUtils.getShortDateFormat());

		if (!(selection instanceof StructuredSelection)) {
			return;
		}

		// Are we sure the user should delete the selected transcripts?
		final StructuredSelection transcriptSelection = (StructuredSelection) selection;
		if (transcriptSelection.size() <= 0) {
			return;
		}

		final StringBuilder sb = new StringBuilder(Messages.confirm_transcript_delete);
		Shell sh = viewer.getControl().getShell();

		for (Object object : transcriptSelection.toArray()) {
			IChatTranscript trans = (IChatTranscript) object;

			// Each selected transcript must have a person history. A null display name falls back
			// to the raw date; otherwise the entry reads as name, " - ", and the short-format
			// date.
			String name = trans.getChatPersonHistory().getDisplayName();

			sb.append("\n\n");

			if (name == null) {
				sb.append(trans.getDate());
			} else {
				sb.append(new StringBuilder(name)
						.append(" - ").append(df.format(trans.getDate())).toString());
			}
		}

		final boolean doDelete = MessageDialog.openConfirm(sh,
				Messages.confirm_transcript_delete_title, sb.toString());

		// Delete from file system
		if (doDelete) {

			int index = viewer.getTable().getSelectionIndex();
			viewer.remove(transcriptSelection.toArray());

			// Example: deleting row 4 of five leaves four rows, so index 4 is past the end and
			// becomes 3. Deleting the only row gives -1, and nothing is selected.
			if (index >= viewer.getTable().getItemCount()) {
				index = viewer.getTable().getItemCount() - 1;
			}

			if (index > -1) {
				// Setting the selection fires handleTranscriptSelected, so the browser shows the
				// row that took the deleted one's place.
				viewer.setSelection(new StructuredSelection(viewer.getElementAt(index)));
				viewer.getTable().select(index);
			}

			IChatPersonHistory holder;

			for (Object object : transcriptSelection.toArray()) {
				final IChatTranscript transcript = (IChatTranscript) object;
				// The history is read before delete() runs, so listeners receive the owner the
				// transcript had before deletion.
				holder = transcript.getChatPersonHistory();
				transcript.delete();
				// Tell everyone about the change.
				for (int ii = 0; ii < this.transcriptDeletionListeners.size(); ii++) {
					this.transcriptDeletionListeners.get(ii).transcriptDeleted(holder, transcript);
				}
			}
			this.personLinksTable.transcriptWasDeleted();
		}
	}

	/**
	 * Called when the current transcript is sent as an email.
	 */
	protected void sendAsEmail() {

		final IChatTranscript current = getCurrentTranscript();
		if (current != null) {
			current.sendAsEmail(null, null, null);
		}
	}

	/**
	 * @return The number of selected items in the chat history viewer.
	 */
	public int getSelectionCount() {
		// Returns 0 when the active viewer's selection is not structured.
		int selectIndex = 0;

		if (getTranscriptsViewer() != null) {
			ISelection selection = getTranscriptsViewer().getSelection();
			if (selection instanceof StructuredSelection) {
				selectIndex = ((StructuredSelection) selection).size();
			}
		}

		return selectIndex;
	}

	/**
	 * @return <code>true</code> if the search results screen is showing, <code>false</code> otherwise.
	 */
	public boolean isShowingSearchResults() {
		return this.showingSearchResults;
	}

	/**
	 * Manages (and allows access to) the search state.
	 *
	 * @param state Searching (start or finish) or not searching.
	 */
	public void showSearchUI(final int state) {

		// START blanks the browser and the card, enables Cancel and disables Clear, and relayouts
		// the table once per search session. FINISH swaps which button is enabled. CLOSE forgets
		// lastICPH, so reselecting the same history reloads it.
		if (state == SEARCHUI_START) {

			this.browser.setUrl("about:blank");
			this.bizCard.setPerson((Person) null);
			this.person = null;
			this.bizCard.getParent().layout();

			doSearching();
			if (!this.showSearchStatus) {
				this.showSearchStatus = true;
				layoutTableComp(getTranscriptsViewer());
				getTranscriptsViewer().getTable().getParent().layout();
			}
			this.showingSearchResults = true;
		} else if (state == SEARCHUI_FINISH) {
			this.showingSearchResults = true;
			completeSearching();
		} else if (state == SEARCHUI_CLOSE) {
			this.lastICPH = null;
			if (this.showSearchStatus) {
				this.showSearchStatus = false;
				layoutTableComp(getTranscriptsViewer());
				getTranscriptsViewer().getTable().getParent().layout();
			}
			this.showingSearchResults = false;
		}
		// While results are showing, both table containers attach their tops to the result bar's
		// bottom so the bar sits above them.
		if (this.showingSearchResults) {
			this.resultComp.setVisible(true);

			FormData compAllnwayfd = new FormData();
			compAllnwayfd.left = new FormAttachment(0, 0);
			compAllnwayfd.right = new FormAttachment(100, 0);
			compAllnwayfd.top = new FormAttachment(this.resultComp, 0);
			compAllnwayfd.bottom = new FormAttachment(this.browserCAComp, 0);
			this.compAllNWay.setLayoutData(compAllnwayfd);

			FormData fd = new FormData();
			fd.left = new FormAttachment(0, 0);
			fd.right = new FormAttachment(100, 0);
			fd.top = new FormAttachment(this.resultComp, 0);
			fd.bottom = new FormAttachment(this.browserCAComp, 0);
			this.tabFolder.setLayoutData(fd);
		} else {
			// Leaving results mode disables both buttons and restores the full layoutSash
			// arrangement, including the default height of the bottom area.
			this.resultComp.setVisible(false);
			this.btnClear.setEnabled(false);
			this.btnCancel.setEnabled(false);

			layoutSash();

		}

		// The custom paint depends on the enabled state, so both buttons are repainted after every
		// state change.
		this.btnCancel.redraw();
		this.btnClear.redraw();

		this.fullComp.layout();

	}

	/**
	 * Does nothing while the card is hidden; otherwise it lays out the active table and the
	 * card-and-browser area again.
	 */
	public void resize() {

		if (this.showBizCard) {
			layoutTableComp(getTranscriptsViewer());
			getTranscriptsViewer().getTable().getParent().layout();
			layoutBrowserComp();
			this.browserComp.layout();
		}
	}

	protected void launchBrowser(String location) {
		if (location == null || location.trim().length() == 0 ||
				location.equals("file:///") ||
				location.equals("about:blank") ||
				location.startsWith("javascript:") ||
				location.indexOf("applewebdata://") == 0) {
			return; // not much point trying to launch
		}

		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, LogMessages.ChatHistoryTable_3, location);
		}

		String realLocation = location;
		if (OSUtils.isWin32() && location.startsWith("file://")) {
			realLocation = new StringBuilder("file:///").append(location.substring("file://".length()))
					.toString();
			try {
				realLocation = URLDecoder.decode(realLocation, "UTF-8");
			}
			catch (UnsupportedEncodingException e) {
				// Ignore
			}
		}
		ExplorerWindow.launchBrowser(realLocation, realLocation);
	}

	/**
	 * Passing the same reference again returns at once. Otherwise it closes search mode, picks the
	 * single-contact view or the shared multi-way and all-chats table, empties the table not in
	 * use and loads the new transcripts. A non-null history must have a non-null contact ID,
	 * because equals is called on it.
	 */
	public void setPersonSelected(final IChatPersonHistory newICPH) {

		if (newICPH == this.lastICPH) {
			return;
		}
		showSearchUI(SEARCHUI_CLOSE);

		this.lastICPH = newICPH;
		Person person = null;
		IChatPersonHistory ich = null;

		if (newICPH != null &&
				!newICPH.getContactID().equals("[multi-way]") &&
				!newICPH.getContactID().equals(ChatHistoryViewer.AllChatsView)) {

			person = newICPH.getPerson();
			ich = newICPH;
		}

		// Set the business card.
		setPerson(person);
		if (null == ich) {

			// The second column reads Title for multi-way chats and Person for the all-chats view
			// or no selection.
			if (newICPH != null && newICPH.getContactID().equals("[multi-way]")) {
				if (this.tvAllNWay.getTable().getColumnCount() > 1) {
					this.tvAllNWay.getTable().getColumn(1).setText(Messages.table_column_title);
				}
			} else {

				if (this.tvAllNWay.getTable().getColumnCount() > 1) {
					this.tvAllNWay.getTable().getColumn(1).setText(Messages.table_column_person);
				}

			}

			this.compPersonList.setVisible(false);
			this.tabFolder.setVisible(false);
			this.compAllNWay.setVisible(true);

			this.tvPersonList.setInput(new IChatTranscript[0]);

		} else {
			this.compAllNWay.setVisible(false);
			this.compPersonList.setVisible(true);
			this.tabFolder.setVisible(true);
			this.tvAllNWay.setInput(new IChatTranscript[0]);
		}

		this.personLinksTable.setVisible(false);

		// The Transcripts tab is reselected only while it is the first tab in the folder.
		if (this.tabFolder != null && this.tabFolder.getItems()[0] == this.tabTranscripts) {
			this.tabFolder.setSelection(this.tabTranscripts);
		}

		this.personLinksTable.setChatPersonHistory(ich);

		this.transcript = null;

		if (newICPH != null) {
			if (newICPH.getContactID().equals(ChatHistoryViewer.AllChatsView)) {
				// The person list is read here on the UI thread, because the background job below
				// must not touch widgets.
				final IChatPersonHistory[] personList = (IChatPersonHistory[]) ChatHistoryViewer.getInstance()
						.getPersonTable().getTableViewer()
						.getInput();
				this.lblAllNWay.setVisible(true);
				this.tvAllNWay.getTable().setVisible(false);
				// Fetches all transcripts off the UI thread, and only when the logging service is
				// an IChatLoggingService2; otherwise trans stays null and the table reappears
				// without new input.
				Job j = new Job("load AllChatsView") {

					@Override
					protected IStatus run(IProgressMonitor monitor) {

						IChatTranscript[] trans = null;

						if (ChatLoggingUtil
								.getChatLoggingService() instanceof IChatLoggingService2) {
							trans = ((IChatLoggingService2) ChatLoggingUtil
									.getChatLoggingService())
									.getAllTranscripts(personList);
						}

						final IChatTranscript[] transcripts = trans;
						Display.getDefault().asyncExec(new Runnable() {

							@Override
							public void run() {

								// Back on the UI thread, the results are applied only if the table
								// still exists and the all-chats view is still selected, which
								// drops stale results after the user has moved on.
								if (!ChatHistoryTable.this.tvAllNWay.getTable().isDisposed()) {
									ChatHistoryTable.this.lblAllNWay.setVisible(false);
									ChatHistoryTable.this.tvAllNWay.getTable().setVisible(true);

									if (transcripts != null && ChatHistoryTable.this.lastICPH != null && ChatHistoryTable.this.lastICPH.getContactID()
											.equals(ChatHistoryViewer.AllChatsView)) {
										setTranscriptList(transcripts);
									}

								}

							}
						});

						return Status.OK_STATUS;
					}
				};
				j.setSystem(true);
				j.schedule();

			} else {
				if (newICPH.getContactID().equals("[multi-way]")) {
					this.lblAllNWay.setVisible(false);
					this.tvAllNWay.getTable().setVisible(true);
				}

				setTranscriptList(newICPH.getAllTranscripts());

			}
		} else {
			setInput(new IChatTranscript[0]); // empty
		}

		// Completes a files-and-links tab choice that was deferred during search status.
		if (this.showFilesLinks) { // set tab switch back
			this.showFilesLinks = false;
			if (this.tabFolder != null && this.tabFolder.getItems()[0] != this.tabFilesLinks) {
				this.tabFolder.setSelection(this.tabFilesLinks);
			}
			this.personLinksTable.setVisible(true);
		}

	}

	/**
	 * Sets the input, then selects the first row after it has been laid out and sorted, falling
	 * back to the array's first element. That selection triggers handleTranscriptSelected; an
	 * empty array selects nothing.
	 */
	private void setTranscriptList(final IChatTranscript[] transcripts) {

		setInput(transcripts);
		if (transcripts.length > 0) {
			Display.getDefault().asyncExec(new Runnable() {

				@Override
				public void run() {

					if (getTranscriptsViewer().getElementAt(0) != null) {
						getTranscriptsViewer().setSelection(new StructuredSelection(
								getTranscriptsViewer().getElementAt(0)));
					} else {
						getTranscriptsViewer().setSelection(new StructuredSelection(
								transcripts[0]));
					}
					getTranscriptsViewer().getTable().select(0);

				}
			});

		}

	}

	public boolean transcriptHasAnnotations() {
		return this.hasAnnotations;
	}

	/**
	 * Only the enabled flags change here; the Paint listeners choose their colours from those
	 * flags when the buttons next repaint.
	 */
	public void doSearching() {

		this.btnCancel.setEnabled(true);
		this.btnClear.setEnabled(false);
	}

	public void completeSearching() {
		this.btnCancel.setEnabled(false);
		this.btnClear.setEnabled(true);

	}

	protected STabFolder getTabFolder() {
		return this.tabFolder;
	}

	protected STabFolder getTabFolderNWay() {
		return this.tabFolderNWay;
	}

	private boolean isFileExcutableOnWin32(final String fileUrl) {

		if (fileUrl == null || fileUrl.trim().isEmpty()) {
			return false;
		}

		boolean ret = false;

		final String filter = ImChatPlugin.getDefault().getPreferenceStore().getString(SUFFIX_LIST);

		if (filter != null) {
			final String[] filters = filter.split(",");
			for (String string : filters) {
				if (fileUrl.trim().toLowerCase().endsWith(string)) {
					ret = true;
					break;
				}
			}
		}
		return ret;
	}

	private boolean isFileExcutableOnMacAndLinux(final String fileUrl) {
		if (fileUrl == null || fileUrl.trim().isEmpty()) {
			return false;
		}

		boolean ret = false;

		try {
			String fileFullPath = fileUrl;
			if (fileUrl.startsWith("file://")) {
				fileFullPath = fileUrl.substring(7);
			}
			String str[] = { "file", fileFullPath };

			Process process = Runtime.getRuntime().exec(str);
			InputStreamReader ir = new InputStreamReader(process.getInputStream());
			LineNumberReader input = new LineNumberReader(ir);
			try {
				String line = "";
				while ((line = input.readLine()) != null) {
					ret = line.indexOf("executable") > fileUrl.length();
				}
				// Waits for the process only after its output is drained. An interrupt restores
				// the thread's interrupt flag and returns whatever result was read so far.
				process.waitFor();
			} catch (InterruptedException ie) {
				Thread.currentThread().interrupt();
			} finally {
				// Closes the reader (and with it the process output) and the process's other
				// streams, even when reading fails.
				closeQuietly(input);
				closeQuietly(process.getOutputStream());
				closeQuietly(process.getErrorStream());
			}
		} catch (IOException ee) {
			ee.printStackTrace();
		}

		return ret;
	}

	/**
	 * Null arguments are skipped, and an IOException from close is swallowed so the cleanup in
	 * finally blocks cannot throw.
	 */
	private static void closeQuietly(final Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				// nothing more can be done here
			}
		}
	}
}
