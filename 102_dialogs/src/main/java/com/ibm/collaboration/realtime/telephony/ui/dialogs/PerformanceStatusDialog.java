/*
 * Shows a non-blocking window of per-channel audio and video statistics for one call, with an
 * outgoing tab for local channels and an incoming tab for remote channels. The inner
 * UpdateStatusUIJob listens for media events. When a statistics list arrives, it splits off the
 * local entries, stores both lists in fields and schedules itself, so that tables are rebuilt and
 * filled in runInUIThread. CallIsValidListener clears the validity flag when the call stops being
 * reportable and schedules the same job, which then closes the window. Listeners are added after
 * the tables are built in createDialogArea and removed in close. A copy button turns the
 * registered table rows into tab-separated text for the clipboard.
 */
package com.ibm.collaboration.realtime.telephony.ui.dialogs;

import com.ibm.collaboration.realtime.telephony.Call;
import com.ibm.collaboration.realtime.telephony.CallFactory;
import com.ibm.collaboration.realtime.telephony.CallListener;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.event.CallEvent;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.internal.CallInternal;
import com.ibm.collaboration.realtime.telephony.internal.media.MediaEventMFWStatistics;
import com.ibm.collaboration.realtime.telephony.media.MediaEvent;
import com.ibm.collaboration.realtime.telephony.media.MediaEventListener;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;
import com.ibm.collaboration.realtime.telephony.ui.preferences.Preferences;
import com.ibm.collaboration.realtime.telephony.ui.utils.ImageUtils;
import com.ibm.collaboration.realtime.ui.util.AnimatedGifTimer;
import com.ibm.collaboration.realtime.ui.util.ColorCache;
import com.ibm.collaboration.realtime.ui.util.GifAnimatingRunnable;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.icu.text.MessageFormat;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.progress.UIJob;

/**
 * The performance status dialog box includes
 * <ol>
 * <li>A brief statement regarding overall audio or video performance quality (amended for telephony)
 * <li>A formatted list of technical, low-level statistics regarding audio and video
 * performance (amended for telephony)
 * </ol>
 * 
 */
public class PerformanceStatusDialog extends Dialog {

	/**
	 * Class name, used as the logger name and in the message logged when a details builder skips
	 * an invalid call.
	 */
	private static final String CNAME = PerformanceStatusDialog.class
			.getName();
	private static final Logger _logger = Logger.getLogger(CNAME);

	/**
	 * Read once at class initialisation, so later changes to the preference are not seen by this
	 * class. When it is false, isCallValid returns false for every instance, and no tabs, tables
	 * or listeners are created.
	 */
	private static final boolean _enableVideoStatistics = Preferences
			.getEnableVideoStatistics();

	/**
	 * Static, so one flag is shared by every instance. It is set while a statistics list is being
	 * handled in mediaEventReceived, and an event arriving while it is set is skipped instead of
	 * processed.
	 */
	private static boolean updateOngoing = false;

	/**
	 * setData keys on the waiting label returned by createOverallPerformance. They link that label
	 * to its icon label, spinner canvas and animation runnable, so updateOverallPerformance can
	 * reach all of them from the label alone.
	 */
	private static final String PERFORMANCE_LABEL_PERFORMANCE_IMG = "performance_img";
	private static final String PERFORMANCE_LABEL_WAITING_GIF_CANVAS = "waiting_gif_canvas";
	private static final String PERFORMANCE_LABEL_WAITING_GIF_RUNNABLE = "waiting_gif_runnable";

	/**
	 * Created once when the class loads and shared by every instance. updateOverallPerformance
	 * picks one by rating: 0 excellent, 1 good, anything else poor.
	 */
	private static final Image _imageExcellent = ImageUtils
			.getImageDescriptor("images/video/video_quality_excellent_16x16.png")
			.createImage();
	private static final Image _imageGood = ImageUtils.getImageDescriptor(
			"images/video/video_quality_good_16x16.png").createImage();
	private static final Image _imagePoor = ImageUtils.getImageDescriptor(
			"images/video/video_quality_poor_16x16.png").createImage();
	

	/**
	 * Texts paired with the three rating images. _msgDetails is the label of the top row built by
	 * createDetails.
	 */
	private static final String _msgExcellent = Messages.video_performance_level_excellent;
	private static final String _msgGood = Messages.video_performance_level_good;
	private static final String _msgPoor = Messages.video_performance_level_poor;
	private static final String _msgDetails = Messages.video_stats_technical_details;

	/**
	 * Tree rows use these directly as column indices, since column 0 of a details tree is the
	 * 16-pixel icon column. statisticsToString subtracts one from each because table rows have no
	 * icon column, so there the label is column 0 and values start at column 1.
	 */
	private static final int COLUMN_LABEL = 1;
	private static final int COLUMN_VALUE = 2;
	
	/**
	 * Passed to createButton and matched first in buttonPressed. It must differ from standard ids
	 * such as IDialogConstants.CLOSE_ID so that the copy branch is the one taken.
	 */
	private static final int COPY_STATS_TO_CLIPBOARD_BUTTON_ID = 1000;
	
	/**
	 * One job object per dialog serves both as the media event listener and as the UI refresh job.
	 * addListeners registers it, removeListeners unregisters it, and the string passed to its
	 * constructor is ignored.
	 */
	private final UpdateStatusUIJob _updateStatusUIJob = new UpdateStatusUIJob(null);
	private final CallIsValidListener _callIsValidListener = new CallIsValidListener();

	/**
	 * Set in the constructor, and cleared by close and by CallIsValidListener; once false it stays
	 * false for the life of the dialog. isCallValid and isVideoCall both require it.
	 */
	private boolean _callIsValid = false;

	private Call _call;

	/**
	 * Widgets registered in creation order by createOverallPerformance, createTableItem and
	 * createDetail, and never removed. statisticsToString writes only the TableItem and
	 * TableColumn entries, so labels and tree rows in this list are skipped when copying.
	 */
	private List<Widget> _copyToClipboardItems = new ArrayList<Widget>();

	
	/**
	 * Number of statistics events received. refreshCallUI returns at once while it is 0, so the
	 * tables keep the layout built in createDialogArea until the first event arrives.
	 */
	private int _statsChangeCount = 0;
	
	/**
	 * Both are null until the first statistics event. Once set, the remote field is the event's
	 * own list with the local entries possibly removed, and the local field is a new list built by
	 * separateLocalAudioVideoStats.
	 */
	List<MediaEventMFWStatistics> localAudioVideoStats = null;
	List<MediaEventMFWStatistics> remoteAudioVideoStats = null;
	
	
	//Video statistics
	private final boolean _statsVideoIsRTCPEnabled;
	/**
	 * Read by logCallStatistics and calculateOverallAudioVideoPerformance. The starting value -1
	 * for packet processing lies outside 0..2, so the performance score leaves that factor out of
	 * its weight.
	 */
	private int _statsVideoIncomingBitrate = 0;
	private int _statsVideoIncomingFramerate = 0;
	private int _statsVideoOutgoingBitrate = 0;
	private int _statsVideoOutgoingFramerate = 0;
	private int _statsVideoFractionLost = 0;
	private long _statsVideoIncomingCumulativeLost = 0;
	private long _statsVideoOutgoingCumulativeLost = 0;
	private long _statsVideoJitter = 0;
	private int _statsVideoRTT = 0;
	private int _statsVideoPacketsSent = 0;
	private int _statsVideoPacketsReceived = 0;
	private String _statsVideoCodec = null;
	private Point _statsVideoOutgoingResolution = null;
	private Point _statsVideoIncomingResolution = null;
	private int _statsVideoPacketProcessing = -1;
	private long _statsVideoPacketProcessingTimestamp = 0;
	
	//Audio statistics
	private final boolean _statsAudioIsRTCPEnabled;
	/**
	 * Audio counterparts of the video fields. The performance score reads the RTT, jitter and
	 * fraction-lost values when the call is not a video call.
	 */
	private int _statsAudioFractionLost = 0;
	private long _statsAudioIncomingCumulativeLost = 0;
	private long _statsAudioOutgoingCumulativeLost = 0;
	private long _statsAudioJitter = 0;
	private int _statsAudioRTT = 0;
	private int _statsAudioPacketsSent = 0;
	private int _statsAudioPacketsReceived = 0;
	
	/**
	 * _mainComposite is the dialog area handed in by JFace. The local and remote composites are
	 * the tab pages made by createCallItems and are the parents used by createTableColumns and
	 * createRemoteTableColumns, so those must run after createCallItems.
	 */
	private Composite _mainComposite;
	private Composite _localMainComposite;
	private Composite _remoteMainComposite;
	
	/**
	 * Null until the first add*PerformanceDetails call builds the table and its rows. After that,
	 * a non-null table makes those methods only rebuild columns and headers.
	 */
	private Table _localAudioVideoDetailsTable;
	private Table _remoteAudioVideoDetailsTable;
	
	/**
	 * Row handles created once with the local table; the set*Participant methods write one cell
	 * per statistics entry into them. In an audio-only call the resolution and frame-rate rows are
	 * never created, which is why their writes sit behind isVideoCall.
	 */
	private TableItem _localItemPacketsSent;
	private TableItem _localItemPacketsReceived;
	private TableItem _localItemRTT;
	private TableItem _localItemJitter;
	private TableItem _localItemPacketLostPercentage;
	private TableItem _localItemIncomingCumulativeLost;
	private TableItem _localItemOutgoingCumulativeLost;
	private TableItem _localItemRTCPEnabled;
	private TableItem _localItemVideoFrameRate;
	private TableItem _localItemVideoBitRate;
	private TableItem _localItemVideoCodec;
	private TableItem _localItemVideoResolution;
	private TableItem _localItemCallRate;
	private TableItem _localItemVideoCpuLoad;
	
	/**
	 * Remote row handles. The name row is the first row in both the video and the audio layout, so
	 * participant names head each column.
	 */
	private TableItem _remoteItemPacketsSent;
	private TableItem _remoteItemPacketsReceived;
	private TableItem _remoteItemRTT;
	private TableItem _remoteItemJitter;
	private TableItem _remoteItemPacketLostPercentage;
	private TableItem _remoteItemIncomingCumulativeLost;
	private TableItem _remoteItemRTCPEnabled;
	private TableItem _remoteItemVideoFrameRate;
	private TableItem _remoteItemVideoBitRate;
	private TableItem _remoteItemVideoCodec;
	private TableItem _remoteItemVideoResolution;
	private TableItem _remoteItemVideoCpuLoad;
	private TableItem _remoteItemCallRate;
	private TableItem _remoteItemStrName;
	
	private Label _labelAudioVideoPerformance;
	/**
	 * Created in createButtonsForButtonBar. updateOverallPerformance dereferences it, so that
	 * method must not run before the button bar exists.
	 */
	private Button _buttonCopyToClipboard;

	/**
	 * Static and created on the first createDialogArea call, then reused by every later instance.
	 * It is built on the display of the first dialog that opens.
	 */
	private static Font _boldFont;
	
	/**
	 * Receives media events, stores the statistics, then schedules itself. The widget work runs in
	 * runInUIThread on the SWT UI thread, because widgets may be touched only there.
	 */
	public class UpdateStatusUIJob extends UIJob implements MediaEventListener {

		public UpdateStatusUIJob(String str) {
			super(UpdateStatusUIJob.class.getSimpleName());
		}
		
		/**
		 * Closes the window and returns CANCEL once a call exists but is no longer valid; that is
		 * the path taken after CallIsValidListener clears the flag. Otherwise it refreshes the
		 * tables unless the shell is already gone.
		 */
		@Override
		public IStatus runInUIThread(IProgressMonitor monitor) {

			if((!isCallValid() && _call != null) ){

				close();
				return Status.CANCEL_STATUS;
			}
			
			if (!isDisposed())
				refreshUI();
			return Status.OK_STATUS;
		}

		/**
		 * Casts the call to CallInternal, so it throws ClassCastException for any other Call
		 * implementation. It returns null when no call was given.
		 */
		public CallInternal getCallId() {
			return (CallInternal) _call;
		}

		/**
		 * The parameter shadows the field of the same name. Splitting runs before the field is
		 * stored because separateLocalAudioVideoStats may remove the local entries from this same
		 * list, leaving only remote ones. The refresh is scheduled 100 ms later, and not at all
		 * once the shell is disposed.
		 */
		private void updatedVideoCallStatistics(
				List<MediaEventMFWStatistics> remoteAudioVideoStats) {

			_statsChangeCount++;

			localAudioVideoStats = separateLocalAudioVideoStats(remoteAudioVideoStats);
			
			PerformanceStatusDialog.this.remoteAudioVideoStats = remoteAudioVideoStats;
			if(!isDisposed()){
				schedule(100);
			}
		}

		/**
		 * Events are ignored once the call is invalid. Only type 116 is handled; its data is cast
		 * unchecked to a statistics list, so elements of another type would fail only when read.
		 */
		public void mediaEventReceived(MediaEvent mediaEvent) {

			if (isCallValid()) {
				Object data = null;

				switch (mediaEvent.getType()) {
				
				case 116:

					data = mediaEvent.getData();

					// A second statistics event reaching this point while the first is still being
					// stored is dropped, not queued.
					if (!updateOngoing) {
						updateOngoing = true;
						updatedVideoCallStatistics(
								(List<MediaEventMFWStatistics>) data);
						updateOngoing = false;
					}

					break;
				default:
					break;
				}

				// data stays null for every unhandled type, so only handled events are logged.
				if (data != null && _logger.isLoggable(Level.FINER)) {
					_logger.finer("Handled media event type="
							+ mediaEvent.getType() + " data=" + data);
				}
			}
		}
	}

	/**
	 * Watches the call for events after which the statistics no longer apply.
	 */
	private class CallIsValidListener implements CallListener {

		/**
		 * Because && binds tighter than ||, the local-participant checks apply only to
		 * participantDisconnected. Terminated, paused, begin-video and end-video events invalidate
		 * the call unconditionally, while a disconnect counts only when its participant id equals
		 * the local participant's id.
		 */
		public void processCallEvent(CallEvent callEvent)
				throws TelephonyServiceException {

			/**
			 * The call is no longer valid if the call ends or pauses, video
			 * begins or ends, or the local participant disconnects
			 */
			if (callEvent.getEventType().equals("callTerminated")
					|| callEvent.getEventType().equals("callPaused")
					|| callEvent.getEventType().equals(
							"callEndVideo")
					|| callEvent.getEventType().equals(
							"callBeginVideo")
					|| callEvent.getEventType().equals(
							"participantDisconnected")
					&& _call.getLocalParticipant() != null
					&& _call.getLocalParticipant().getId().equals(
							callEvent.getParticipantId())) {

				if (_logger.isLoggable(Level.FINER))
					_logger
							.finer("No statistics to report because call no longer valid (eventType="
									+ callEvent.getEventType() + ")");

				// Clearing the flag first makes the job's next runInUIThread see an invalid call
				// and close the window. Closing is therefore done by the UI job rather than from
				// this listener.
				_callIsValid = false;
				_updateStatusUIJob.schedule();
			}
		}
	}

	/**
	 * @param shell The parent shell for the dialog
	 * @param call The call or video call to report on
	 */
	public PerformanceStatusDialog(Shell shell, Call call) {
		// initialize must run before _call is assigned, because it resets _call to null and would
		// otherwise wipe the argument.
		super(shell);
		// disable the win32 fade-in/fade-out expando animation
		System.setProperty("org.eclipse.swt.internal.win32.disableFadeInOutExpandos", "true");

		initialize(shell);
		
		
		_call = call;
		
		// Computed once: statistics enabled, a call given, and the call connected at construction.
		// The two RTCP flags are final copies of this starting value and do not follow later
		// changes.
		_callIsValid = _enableVideoStatistics && _call != null && _call.isConnected();
		_statsAudioIsRTCPEnabled = _callIsValid;
		_statsVideoIsRTCPEnabled = _callIsValid;

	}

	/**
	 * Clears the call state and sets title-bar trim with a minimise box. Non-blocking open lets
	 * open() return at once, so the caller keeps running while statistics arrive.
	 */
	protected void initialize(Shell shell) {

		_call = null;
		_callIsValid = false;

		setShellStyle(SWT.DIALOG_TRIM | SWT.MIN);
		setBlockOnOpen(false);
	}
	
	/**
	 * Builds a four-cell row under _mainComposite: spinner canvas, icon label, bold header and
	 * bold waiting text. The icon label is excluded from layout until a rating is known. The
	 * returned waiting label carries the data keys that updateOverallPerformance needs, and
	 * _mainComposite must already be set.
	 */
	public Label createOverallPerformance(String header) {
		Canvas canvas;
		
		Composite composite = new Composite(_mainComposite, SWT.NONE);
		
		GridLayout layout = new GridLayout(4, false);
		composite.setLayout(layout);
		
		if (SwtUtils.usingHighContrast()) {
			composite.setBackground(_mainComposite.getBackground());
		} else {
			composite.setBackground(ColorCache
					.getCachedColor("POP_UP_DIALOGS_FOREGROUND_COLOR"));
		}
		
		canvas = new Canvas(composite, SWT.NONE);
		if (SwtUtils.usingHighContrast()) {
			canvas.setBackground(composite.getBackground());
		} else {
			canvas.setBackground(ColorCache
					.getCachedColor("POP_UP_DIALOGS_FOREGROUND_COLOR"));
		}
       
		final Label image = new Label(composite, SWT.CENTER);
		final Label text = new Label(composite, SWT.LEFT);
		final Label waitingText = new Label(composite, SWT.LEFT);
		waitingText.setData(PERFORMANCE_LABEL_PERFORMANCE_IMG, image);
		waitingText.setData(PERFORMANCE_LABEL_WAITING_GIF_CANVAS, canvas);
		
		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = false;
		gridData.grabExcessVerticalSpace = false;
		gridData.heightHint = 16;
		gridData.widthHint = 16;
		canvas.setLayoutData(gridData);
		
		gridData = new GridData();
		gridData.exclude = true;
		image.setLayoutData(gridData);
		
		
		// The loading GIF is resolved to a file path inside the plugin and drawn at 0,0 on the
		// 16x16 canvas by the shared animation timer.
		String absolutePath = OSUtils.getFilePath(TelephonyUIPlugin
				.getDefault(),
				"images/loading_16x16.gif");
		
		GifAnimatingRunnable runnable = new GifAnimatingRunnable(
				absolutePath, composite.getDisplay(), canvas, 0, 0);
		runnable.isVisible = true;

		AnimatedGifTimer.getInstance(canvas).addGif(runnable);
		waitingText.setData(
				PERFORMANCE_LABEL_WAITING_GIF_RUNNABLE, runnable);
		// Removes the canvas from the animation timer when it is disposed, so the timer keeps no
		// entry for a dead widget.
		canvas.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				AnimatedGifTimer.remove(e.widget);

			}

		});
	
		gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		// A fixed 200-pixel width hint keeps the label's preferred width the same whether it shows
		// the waiting text or a rating.
		gridData.widthHint = 200;
		waitingText.setLayoutData(gridData);

		makeBold(text);
		makeBold(waitingText);
		
		text.setText(header);
		waitingText.setText(Messages.video_stats_please_stand_by);
		
		if (SwtUtils.usingHighContrast()) {
			text.setBackground(composite.getBackground());
			waitingText.setBackground(composite.getBackground());
		} else {
			text.setBackground(ColorCache
					.getCachedColor("POP_UP_DIALOGS_FOREGROUND_COLOR"));
			waitingText.setBackground(ColorCache
					.getCachedColor("POP_UP_DIALOGS_FOREGROUND_COLOR"));
		}

		// Labels are registered for copying, but statisticsToString writes only table rows and
		// columns, so these two add nothing to the copied text.
		_copyToClipboardItems.add(text);
		_copyToClipboardItems.add(waitingText);

		return waitingText;
	}

	/**
	 * Creates a single-selection table under the local tab with the given number of blank columns.
	 * Header text and widths come later from createTableHeader, and the columns are reached again
	 * through the table rather than the local array.
	 */
	public Table createTableColumns(int extraColumnCount) {

		Table table = new Table(_localMainComposite, SWT.SINGLE);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		
		table.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).indent(0, 0).create());

		TableColumn[] header = new TableColumn[extraColumnCount + 0];

		for (int i = 0; i < extraColumnCount; ++i) {
			header[i] = new TableColumn(table, SWT.NONE);
		}

		return table;
	}
	
	/**
	 * Same as createTableColumns, but parented to the remote tab and created without the
	 * single-selection style.
	 */
	public Table createRemoteTableColumns(int extraColumnCount) {

		Table table = new Table(_remoteMainComposite, SWT.NONE);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		
		table.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).indent(0, 0).create());

		TableColumn[] header = new TableColumn[extraColumnCount + 0];

		for (int i = 0; i < extraColumnCount; ++i) {
			header[i] = new TableColumn(table, SWT.NONE);
		}

		return table;
	}
	
	/**
	 * Uses the shared bold font, which createDialogArea creates before any label is made bold.
	 */
	private void makeBold(Label boldLabel) {
		boldLabel.setFont(_boldFont);
	}
	
	/**
	 * Order matters: colours and the bold font first, then the tab folder and tables only for a
	 * valid call, then listeners, then refreshUI. refreshUI changes only the layout here because
	 * no statistics event has arrived yet.
	 */
	@Override
	protected Control createDialogArea(Composite composite) {

		if (!SwtUtils.usingHighContrast()) {
			composite.setBackground(ColorCache
					.getCachedColor("POP_UP_DIALOGS_FOREGROUND_COLOR"));
		}
		
		_mainComposite = composite;
		
		if (SwtUtils.usingHighContrast()) {
			_mainComposite.setBackground(composite.getBackground());
		} else {
			_mainComposite.setBackground(ColorCache
					.getCachedColor("POP_UP_DIALOGS_FOREGROUND_COLOR"));
		}
		
		// On the Mac the first font data of the composite's font is used, elsewhere the first font
		// data of the system font. Either way only that first entry is made bold.
		if (_boldFont == null) {
			FontData boldFontData = null;
			if (OSUtils.isMac()) {
				boldFontData = _mainComposite.getFont().getFontData()[0];
			} else {
				boldFontData = _mainComposite.getDisplay().getSystemFont()
						.getFontData()[0];
			}

			boldFontData.setStyle(SWT.BOLD);
			_boldFont = new Font(_mainComposite.getDisplay(), boldFontData);
		}
		
		addPerformanceDetails();

		// The starting counts 3 and 2 give a layout before any data arrives. For a video call the
		// local table gets 5 columns (statistics, three video, audio) and the remote table 3
		// (statistics, video, audio). For an audio call each table gets 2 columns (statistics,
		// audio).
		if (isCallValid()) {
			TelephonyUtil.createTopBlackCompositeForPopUpDialogs(_mainComposite,
					Messages.capability_video_stats);
			createCallItems();
			addLocalAudioVideoPerformanceDetails(3);
			addRemoteAudioVideoPerformanceDetails(2);
		}
		
		addListeners();
		
		refreshUI();
		
		return _mainComposite;
	}
	
	/**
	 * Adds a spacer label and a tab folder with an outgoing and an incoming tab. Each tab page is
	 * a one-column grid holding a note label, so the table added later sits below the note. This
	 * method must run before the add*PerformanceDetails methods, which use these pages as table
	 * parents.
	 */
	public void createCallItems() {
		final Label emptyLabel = new Label(_mainComposite, SWT.NONE);
		emptyLabel.setText("");
		final CTabFolder tabFolder = new CTabFolder(_mainComposite, SWT.NONE);
		if (SwtUtils.usingHighContrast()) {
			tabFolder.setBackground(_mainComposite.getBackground());
		} else {
			tabFolder.setBackground(ColorCache
					.getCachedColor("POP_UP_DIALOGS_FOREGROUND_COLOR"));
		}
		tabFolder.setFocus();
		final CTabItem localAudioVideoItem = new CTabItem(tabFolder, SWT.NONE);
		localAudioVideoItem.setText(Messages.video_stats_outgoing_tab);
		final CTabItem remoteAudioVideoItem = new CTabItem(tabFolder, SWT.NONE);
		remoteAudioVideoItem.setText(Messages.video_stats_incoming_tab);
		_localMainComposite = new Composite(tabFolder, SWT.NONE);
		_remoteMainComposite = new Composite(tabFolder, SWT.NONE);
		
		_localMainComposite.setLayout(new GridLayout(1, false));
		_remoteMainComposite.setLayout(new GridLayout(1, false));
		if (SwtUtils.usingHighContrast()) {
			_localMainComposite.setBackground(tabFolder.getBackground());
			_remoteMainComposite.setBackground(tabFolder.getBackground());
		} else {
			_localMainComposite.setBackground(ColorCache
					.getCachedColor("POP_UP_DIALOGS_FOREGROUND_COLOR"));
			_remoteMainComposite.setBackground(ColorCache
					.getCachedColor("POP_UP_DIALOGS_FOREGROUND_COLOR"));
		}
		localAudioVideoItem.setControl(_localMainComposite);
		remoteAudioVideoItem.setControl(_remoteMainComposite);
		
		final Label localAudioVideoNote = new Label(_localMainComposite, SWT.NONE);
		localAudioVideoNote.setText(Messages.label_rtcp_note);
		if (SwtUtils.usingHighContrast()) {
			localAudioVideoNote.setBackground(_localMainComposite.getBackground());
		} else {
			localAudioVideoNote.setBackground(ColorCache
					.getCachedColor("POP_UP_DIALOGS_FOREGROUND_COLOR"));
		}
		
		final Label remoteAudioVideoNote = new Label(_remoteMainComposite, SWT.NONE);
		remoteAudioVideoNote.setText(Messages.label_rtcp_note_remote);
		if (SwtUtils.usingHighContrast()) {
			remoteAudioVideoNote.setBackground(_remoteMainComposite.getBackground());
		} else {
			remoteAudioVideoNote.setBackground(ColorCache
					.getCachedColor("POP_UP_DIALOGS_FOREGROUND_COLOR"));
		}
	}
	
	/**
	 * Does nothing here. Since it is public and not final, a subclass override runs in
	 * createDialogArea before the tab folder is added.
	 */
	public void addPerformanceDetails() {
		
	}
	
	/**
	 * The first call builds the table, its headers and its rows. Later calls, made from
	 * refreshCallUI with the number of local entries, keep column 0 and rebuild the other columns
	 * and headers from index 1, leaving the rows in place. Nothing happens for an invalid call.
	 */
	protected void addLocalAudioVideoPerformanceDetails(int remoteParticipants) {

		if (!isCallValid()) { 
			_logger.finer("Video statistics disabled or invalid call, skipping contribution to "
					+ CNAME);
			return;
		}
		
		String[] localAudioVideoHeader;
		int localAudioVideoFirstNonEmptyColumn = 1;
		int localAudioVideoColumnCount = 3;
		int localAudioVideoStatisticsHeaderColumn = 0;
		int localAudioVideoTotalColumn = 0;
		
		 if (isVideoCall()) {
			 
			 localAudioVideoColumnCount = 1;
			 localAudioVideoTotalColumn = 1;
			 localAudioVideoFirstNonEmptyColumn = 0;
			 
			 // Rebuild with N local entries: N new columns plus column 0, headers 1 to N-1 for
			 // video, and header N for audio. With N=2 the columns become statistics, video,
			 // audio, matching separateLocalAudioVideoStats putting the audio entry last.
			 // header[0] stays null, but createTableHeader starts at 1, so column 0 keeps its
			 // original text.
			 if(_localAudioVideoDetailsTable != null)
			 {
			    deleteCurrentColumns(_localAudioVideoDetailsTable);
			    addColumns(_localAudioVideoDetailsTable, remoteParticipants);
			    
			    localAudioVideoHeader = new String[localAudioVideoColumnCount+localAudioVideoFirstNonEmptyColumn+remoteParticipants];
			    
			    for(int i=1; i<(localAudioVideoFirstNonEmptyColumn+remoteParticipants); i++) {

			    	localAudioVideoHeader[i] = Messages.video_stats_video_header;
			    }
			    
			    localAudioVideoHeader[localAudioVideoFirstNonEmptyColumn+remoteParticipants] = Messages.video_stats_audio_header;
			    createTableHeader(_localAudioVideoDetailsTable, localAudioVideoHeader, localAudioVideoStatisticsHeaderColumn + 1);
			    return;
			 }
		
			 // Column count 1+0+N+1 on first build. With N=3 from createDialogArea, headers are
			 // statistics, video at 1 to 3, and audio at 4.
			 _localAudioVideoDetailsTable = createTableColumns(localAudioVideoColumnCount+localAudioVideoFirstNonEmptyColumn+remoteParticipants+localAudioVideoTotalColumn);
			 localAudioVideoHeader = new String[localAudioVideoColumnCount+localAudioVideoFirstNonEmptyColumn+remoteParticipants+localAudioVideoTotalColumn];
		
			 localAudioVideoHeader[localAudioVideoStatisticsHeaderColumn] = Messages.video_stats_statistics_header;
	    
			 for(int i=1; i<=remoteParticipants; i++)
			 {
		    
				 localAudioVideoHeader[localAudioVideoFirstNonEmptyColumn+i] = Messages.video_stats_video_header;
			 }
		    
			 localAudioVideoHeader[localAudioVideoFirstNonEmptyColumn+remoteParticipants+localAudioVideoTotalColumn] = Messages.video_stats_audio_header;
			 
			 createTableHeader(_localAudioVideoDetailsTable, localAudioVideoHeader, localAudioVideoStatisticsHeaderColumn + 0);
			 
			 // Redraw is off while rows are added, so the table repaints once instead of once per
			 // row.
			 _localAudioVideoDetailsTable.setRedraw(false);
			 
			 // The order in which rows are created fixes both the display order and the order of
			 // lines in the copied text.
			 _localItemVideoResolution = createTableItem(_localAudioVideoDetailsTable,
						Messages.video_stats_labelOutgoingResolution);

				_localItemVideoFrameRate = createTableItem(_localAudioVideoDetailsTable,
						Messages.video_stats_labelOutFrameRate);

				_localItemVideoBitRate = createTableItem(_localAudioVideoDetailsTable,
							Messages.video_stats_labelOutBitRate);
				
				_localItemIncomingCumulativeLost = createTableItem(_localAudioVideoDetailsTable,
							Messages.video_stats_labelIncomingCumulativeLost);
				
				_localItemPacketLostPercentage = createTableItem(_localAudioVideoDetailsTable,
						Messages.video_stats_labelFractionLost);
		    
				_localItemRTT = createTableItem(_localAudioVideoDetailsTable,
					Messages.video_stats_labelRTT);
				_localItemJitter = createTableItem(_localAudioVideoDetailsTable,
					Messages.video_stats_labelJitter);
				
				_localItemVideoCodec = createTableItem(_localAudioVideoDetailsTable,
						Messages.video_stats_labelCodec);
				
				_localAudioVideoDetailsTable.setRedraw(true);

		} else {
			
			localAudioVideoColumnCount = 1;
			localAudioVideoTotalColumn = 1;
			localAudioVideoFirstNonEmptyColumn = 0;
		
			// Audio-only rebuild: exactly one column is added after column 0. With one local audio
			// entry the header array has length 2, and only its audio header at index 1 is
			// applied.
			if(_localAudioVideoDetailsTable != null)
			{
			   deleteCurrentColumns(_localAudioVideoDetailsTable);
			   addColumns(_localAudioVideoDetailsTable, 1);
			   localAudioVideoHeader = new String[localAudioVideoColumnCount+localAudioVideoFirstNonEmptyColumn+remoteParticipants];
			   localAudioVideoHeader[localAudioVideoStatisticsHeaderColumn] = Messages.video_stats_statistics_header;
			   localAudioVideoHeader[localAudioVideoFirstNonEmptyColumn+remoteParticipants] = Messages.video_stats_audio_header;
			   createTableHeader(_localAudioVideoDetailsTable, localAudioVideoHeader, localAudioVideoStatisticsHeaderColumn + 1);
			   return;
			}
		
			// First audio-only build with 1+0+1 = 2 columns, statistics and audio, whatever count
			// is passed. There are no resolution or frame-rate rows in this layout.
			_localAudioVideoDetailsTable = createTableColumns(localAudioVideoColumnCount+localAudioVideoFirstNonEmptyColumn+localAudioVideoTotalColumn);
			localAudioVideoHeader = new String[localAudioVideoColumnCount+localAudioVideoFirstNonEmptyColumn+localAudioVideoTotalColumn];
		
			localAudioVideoHeader[localAudioVideoStatisticsHeaderColumn] = Messages.video_stats_statistics_header;
			localAudioVideoHeader[localAudioVideoFirstNonEmptyColumn+localAudioVideoTotalColumn] = Messages.video_stats_audio_header;
			createTableHeader(_localAudioVideoDetailsTable, localAudioVideoHeader, localAudioVideoStatisticsHeaderColumn + 0);
		
			_localAudioVideoDetailsTable.setRedraw(false);
			
			_localItemVideoBitRate = createTableItem(_localAudioVideoDetailsTable,
						Messages.video_stats_labelOutBitRate);
			_localItemIncomingCumulativeLost = createTableItem(_localAudioVideoDetailsTable,
						Messages.video_stats_labelIncomingCumulativeLost);
			
			_localItemPacketLostPercentage = createTableItem(_localAudioVideoDetailsTable,
						Messages.video_stats_labelFractionLost);
		    
			_localItemRTT = createTableItem(_localAudioVideoDetailsTable,
					Messages.video_stats_labelRTT);
			_localItemJitter = createTableItem(_localAudioVideoDetailsTable,
					Messages.video_stats_labelJitter);
			
			_localItemVideoCodec = createTableItem(_localAudioVideoDetailsTable,
					Messages.video_stats_labelCodec);
		
			_localAudioVideoDetailsTable.setRedraw(true);
		 }
	}
	
	
	/**
	 * Same two modes as the local version, for the incoming tab. The video rebuild also sorts the
	 * shared remote list in place, and setTextRemoteAudioVideoParticipant then walks that same
	 * sorted list, so header i and cell column i both describe entry i-1.
	 */
	protected void addRemoteAudioVideoPerformanceDetails(int remoteParticipants) {

		if (!isCallValid()) { 
			_logger.finer("Video statistics disabled or invalid call, skipping contribution to "
					+ CNAME);
			return;
		}
		
		String[] remoteAudioVideoHeader;
		int remoteAudioVideoStatisticsHeaderColumn = 0;
		int remoteAudioVideoFirstNonEmptyColumn = 1;
		int remoteAudioVideoColumnCount = 2;
		int remoteAudioVideoTotalColumn = 0;
		if (isVideoCall()) {

			remoteAudioVideoFirstNonEmptyColumn = 0;
			remoteAudioVideoColumnCount = 1;

			if (_remoteAudioVideoDetailsTable != null) {

				Collections.sort(remoteAudioVideoStats);
				
				deleteCurrentColumns(_remoteAudioVideoDetailsTable);
				addColumns(_remoteAudioVideoDetailsTable,
						remoteParticipants);
				remoteAudioVideoHeader = new String[remoteAudioVideoColumnCount
						+ remoteAudioVideoFirstNonEmptyColumn
						+ remoteParticipants];
				// participantCounter grows each time an entry's name differs, ignoring case, from
				// the previous entry's name, so each run of equal names gets one number. For
				// example, with A audio, A video and B audio, the headers are the audio header
				// plus 1, the video header plus 1, and the audio header plus 2.
				int participantCounter = 1;
				String previousParticipant = "";
				for (int i = 1; i < remoteAudioVideoHeader.length ; i++) {
					if (i != 1) {
						if (previousParticipant != null
								&& !previousParticipant
										.equalsIgnoreCase(remoteAudioVideoStats.get(i - 1).strParticipantName)) {

							participantCounter++;

						}
					}
					if (remoteAudioVideoStats.get(i - 1).channelName.endsWith("Video")) {

						remoteAudioVideoHeader[i] = Messages.video_stats_video_header
								+ participantCounter;

					} else if (remoteAudioVideoStats.get(i - 1).channelName
							.endsWith("Audio")) {

						remoteAudioVideoHeader[i] = Messages.video_stats_audio_header
								+ participantCounter;
					}

					previousParticipant = remoteAudioVideoStats.get(i - 1).strParticipantName;

				}
				createTableHeader(_remoteAudioVideoDetailsTable,
						remoteAudioVideoHeader,
						remoteAudioVideoStatisticsHeaderColumn + 1);
				return;
			}

			// First video build: 1+0+N columns. The loop moves two steps per pass, writing a video
			// header and then an audio header; with N=2 this gives statistics, video, audio.
			_remoteAudioVideoDetailsTable = createRemoteTableColumns(remoteAudioVideoColumnCount
					+ remoteAudioVideoFirstNonEmptyColumn + remoteParticipants);
			remoteAudioVideoHeader = new String[remoteAudioVideoColumnCount
					+ remoteAudioVideoFirstNonEmptyColumn + remoteParticipants];

			remoteAudioVideoHeader[remoteAudioVideoStatisticsHeaderColumn] = Messages.video_stats_statistics_header;

			for (int i = 1; i < remoteParticipants; i++) {

				remoteAudioVideoHeader[remoteAudioVideoFirstNonEmptyColumn
						+ i] = Messages.video_stats_video_header;
				remoteAudioVideoHeader[remoteAudioVideoFirstNonEmptyColumn
						+ i + 1] = Messages.video_stats_audio_header;
				i++;

			}
		
			createTableHeader(_remoteAudioVideoDetailsTable,
					remoteAudioVideoHeader,
					remoteAudioVideoStatisticsHeaderColumn + 0);
		
			_remoteAudioVideoDetailsTable.setRedraw(false);
		
			_remoteItemStrName = createTableItem(_remoteAudioVideoDetailsTable,
						 Messages.video_stats_str_name);
		
			_remoteItemVideoResolution = createTableItem(_remoteAudioVideoDetailsTable,
						Messages.video_stats_labelOutgoingResolution);
		
			_remoteItemVideoFrameRate = createTableItem(_remoteAudioVideoDetailsTable,
						Messages.video_stats_labelOutFrameRate);

			_remoteItemVideoBitRate = createTableItem(_remoteAudioVideoDetailsTable,
						Messages.video_stats_labelOutBitRate);
			
			_remoteItemIncomingCumulativeLost = createTableItem(_remoteAudioVideoDetailsTable,
						Messages.video_stats_labelIncomingCumulativeLost);
			
			_remoteItemPacketLostPercentage = createTableItem(_remoteAudioVideoDetailsTable,
						Messages.video_stats_labelFractionLost);
		    
			_remoteItemRTT = createTableItem(_remoteAudioVideoDetailsTable,
					Messages.video_stats_labelRTT);
			_remoteItemJitter = createTableItem(_remoteAudioVideoDetailsTable,
					Messages.video_stats_labelJitter);
			
			_remoteItemVideoCodec = createTableItem(_remoteAudioVideoDetailsTable,
					Messages.video_stats_labelCodec);
			
			_remoteAudioVideoDetailsTable.setRedraw(true);

		} else {
			
			remoteAudioVideoColumnCount = 1;
			remoteAudioVideoTotalColumn = 1;
			remoteAudioVideoFirstNonEmptyColumn = 0;
		
			// Audio-only rebuild: N columns after column 0, headed with the audio header followed
			// by 1 to N in list order. With N=2 that is statistics, audio 1, audio 2.
			if(_remoteAudioVideoDetailsTable != null)
			{
				deleteCurrentColumns(_remoteAudioVideoDetailsTable);
			    addColumns(_remoteAudioVideoDetailsTable, remoteParticipants);

			    remoteAudioVideoHeader = new String[remoteAudioVideoColumnCount+remoteAudioVideoFirstNonEmptyColumn+remoteParticipants];
			    for (int i = 1; i <= remoteParticipants; i++) {
				   remoteAudioVideoHeader[i] = Messages.video_stats_audio_header + i;
			    }
			    createTableHeader(_remoteAudioVideoDetailsTable, remoteAudioVideoHeader, remoteAudioVideoStatisticsHeaderColumn + 1);
			    return;
			}
		
			// First audio build with two columns. Its rows start with the participant name and
			// leave out resolution and frame rate.
			_remoteAudioVideoDetailsTable = createRemoteTableColumns(remoteAudioVideoColumnCount+remoteAudioVideoFirstNonEmptyColumn+remoteAudioVideoTotalColumn);
			remoteAudioVideoHeader = new String[remoteAudioVideoColumnCount+remoteAudioVideoFirstNonEmptyColumn+remoteAudioVideoTotalColumn];

			remoteAudioVideoHeader[remoteAudioVideoStatisticsHeaderColumn] = Messages.video_stats_statistics_header;
			remoteAudioVideoHeader[remoteAudioVideoFirstNonEmptyColumn+remoteAudioVideoTotalColumn] = Messages.video_stats_audio_header;
			createTableHeader(_remoteAudioVideoDetailsTable, remoteAudioVideoHeader, remoteAudioVideoStatisticsHeaderColumn + 0);

			_remoteAudioVideoDetailsTable.setRedraw(false);

			_remoteItemStrName = createTableItem(_remoteAudioVideoDetailsTable,
						 Messages.video_stats_str_name);
			_remoteItemVideoBitRate = createTableItem(_remoteAudioVideoDetailsTable,
						Messages.video_stats_labelOutBitRate);

			_remoteItemIncomingCumulativeLost = createTableItem(_remoteAudioVideoDetailsTable,
						Messages.video_stats_labelIncomingCumulativeLost);

			_remoteItemPacketLostPercentage = createTableItem(_remoteAudioVideoDetailsTable,
						Messages.video_stats_labelFractionLost);

			_remoteItemRTT = createTableItem(_remoteAudioVideoDetailsTable,
					Messages.video_stats_labelRTT);
			_remoteItemJitter = createTableItem(_remoteAudioVideoDetailsTable,
					Messages.video_stats_labelJitter);

			_remoteItemVideoCodec = createTableItem(_remoteAudioVideoDetailsTable,
					Messages.video_stats_labelCodec);

			_remoteAudioVideoDetailsTable.setRedraw(true); 
		}
	}

	
	/**
	 * Both buttons are non-default. In high contrast the bar inherits its background instead of
	 * taking the popup colour.
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {

		if (SwtUtils.usingHighContrast()) {
			parent.setBackgroundMode(SWT.INHERIT_DEFAULT);
		} else {
			parent.setBackground(ColorCache
					.getCachedColor("POP_UP_DIALOGS_FOREGROUND_COLOR"));
		}
		
		createButton(parent, IDialogConstants.CLOSE_ID,
				IDialogConstants.CLOSE_LABEL, false);
		
		_buttonCopyToClipboard = createButton(parent, COPY_STATS_TO_CLIPBOARD_BUTTON_ID,
				Messages.copy_video_stats_to_clipboard, false);
		_buttonCopyToClipboard.setEnabled(true);
	}

	/**
	 * Copying leaves the window open. Close goes through the overridden close, so the listeners
	 * are removed.
	 */
	@Override
	protected void buttonPressed(int buttonId) {

		if (buttonId == COPY_STATS_TO_CLIPBOARD_BUTTON_ID) {
			copyStatisticsToClipboard();
		} else if (buttonId == IDialogConstants.CLOSE_ID) {
			close();
		} else {
			super.buttonPressed(buttonId);
		}
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.ibm_sametime);
	}

	/**
	 * The flag is cleared before the listeners are removed, so any media event delivered meanwhile
	 * is ignored by mediaEventReceived.
	 */
	@Override
	public boolean close() {
		_callIsValid = false;
		removeListeners();
		return super.close();
	}

	/**
	 * True before the shell has been created as well as after it is disposed.
	 */
	public boolean isDisposed() {
		Shell shell = getShell();
		return shell == null || shell.isDisposed();
	}

	/**
	 * False once the validity flag is cleared, even if the call itself still carries video.
	 */
	private boolean isVideoCall() {

		return (_callIsValid && _call != null
				&& _call.isVideoCall() ? true : false);
	}

	/**
	 * Asks the call for its current state on every use. Short-circuiting means _call is
	 * dereferenced only when the flag is true, and the constructor sets the flag only for a
	 * non-null call.
	 */
	private boolean isCallValid() {

		if (_enableVideoStatistics && _callIsValid && _call.isConnected()
				&& !_call.isEnded()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns false if the shell is gone before or after the call-table refresh. Shell is a
	 * Composite subclass, so the cast before layout always succeeds.
	 */
	public boolean refreshUI() {

		if (isDisposed()) {
			return false;
		}

		refreshCallUI();

		if (!isDisposed()) {
			if (_logger.isLoggable(Level.FINEST)) {
				_logger.finest(statisticsToString());
			}

			((Composite) getShell()).layout();
			return true;
		}
		
		return false;
		
	}

	/**
	 * The label must be one returned by createOverallPerformance, since its icon label is read
	 * from the data keys. On the first call the spinner is stopped and disposed and its key
	 * cleared, so later calls skip those steps. The icon label gets real layout data in place of
	 * its exclusion, and the row drops to three columns because the canvas is gone.
	 */
	public void updateOverallPerformance(final Label label, int rating) {
		String text;
		Image icon;
		if (rating == 0) {
			text = _msgExcellent;
			icon = _imageExcellent;
		} else if (rating == 1) {
			text = _msgGood;
			icon = _imageGood;
		} else {
			text = _msgPoor;
			icon = _imagePoor;
		}
		
		_buttonCopyToClipboard.setEnabled(true);
		Label imageData = (Label) label
		.getData(PERFORMANCE_LABEL_PERFORMANCE_IMG);
		Canvas canvas = (Canvas) label
				.getData(PERFORMANCE_LABEL_WAITING_GIF_CANVAS);
		if (canvas != null) {
			AnimatedGifTimer.remove(canvas);
			canvas.redraw();
			label
					.setData(
							PERFORMANCE_LABEL_WAITING_GIF_CANVAS,
							null);
		}
		label.setText(text);
		imageData.setImage(icon);
		GridData gridData = new GridData();
		gridData.grabExcessVerticalSpace = false;
		gridData.grabExcessHorizontalSpace = false;
		gridData.heightHint = 16;
		gridData.widthHint = 16;
		imageData.setLayoutData(gridData);
		if (canvas != null) {
			canvas.dispose();
		}
		label.getParent().setLayout(new GridLayout(3, false));
		label.getParent().pack();
	}
	
	/**
	 * Runs only after at least one statistics event and while the call is valid. The column count
	 * passed to each table is the number of entries in its list, so each entry gets one column.
	 */
	private void refreshCallUI() {
		
		if (_statsChangeCount == 0 || !isCallValid()) {
			return;
		}
		
		// separateLocalAudioVideoStats always returns a list, so localAudioVideoStats is non-null
		// once _statsChangeCount is positive.
		System.out.println("******************" + localAudioVideoStats.size());
		System.out.println("******************" + (remoteAudioVideoStats == null ? null : remoteAudioVideoStats.size()));
		
		if (localAudioVideoStats != null && !localAudioVideoStats.isEmpty()) {
			addLocalAudioVideoPerformanceDetails(localAudioVideoStats.size());
			setTextLocalAudioVideoParticipant(localAudioVideoStats);
		}
		
		if (remoteAudioVideoStats != null && !remoteAudioVideoStats.isEmpty()) {
			addRemoteAudioVideoPerformanceDetails(remoteAudioVideoStats.size());
			// The video path relies on addRemoteAudioVideoPerformanceDetails having just sorted
			// the list; the audio path sorts the list itself.
			if(isVideoCall()) {
				
				setTextRemoteAudioVideoParticipant(remoteAudioVideoStats);
				
			} else {
				
				setTextRemoteAudioVideoParticipantAudioCall(remoteAudioVideoStats);
			}
			
		}
		
		// Packing resizes the shell to the new column count, then the whole tree is laid out
		// again.
		getShell().pack();
		getShell().layout(true, true);
	}
	
	/**
	 * Display.getCurrent is non-null only on the UI thread, where button presses are delivered.
	 * The clipboard object is disposed right after its contents are set, and the same text is also
	 * logged at INFO.
	 */
	private void copyStatisticsToClipboard() {

		String stats = statisticsToString();

		Clipboard clipboard = new Clipboard(Display
				.getCurrent());
		
		clipboard.setContents(new Object[] { stats },
				new Transfer[] { TextTransfer.getInstance() });
		
		clipboard.dispose();
		
		_logger.info(stats);
	}
	
	/**
	 * Writes each registered table row on its own line: column 0, then a tab before each further
	 * column up to the table's current column count. A row labelled Jitter with values 3 and 5
	 * becomes a newline, Jitter, tab, 3, tab, 5. Local rows come before remote rows because they
	 * are created first. Errors reading a column header are swallowed, and a trailing newline ends
	 * the text.
	 */
	private String statisticsToString() {

		StringWriter statisticsString = new StringWriter();
		PrintWriter writer = new PrintWriter(statisticsString);

		for (Widget widget : _copyToClipboardItems) {
			if (widget instanceof TableItem) {
				TableItem item = (TableItem) widget;
				writer.println();
				writer.print(item.getText(COLUMN_LABEL - 1));
				for (int i = COLUMN_VALUE - 1; i < item.getParent()
						.getColumnCount(); i++) {
					writer.print('\t');
					writer.print(item.getText(i));
				}
			} else if (widget instanceof TableColumn) {
				TableColumn column = (TableColumn) widget;
				
				try{
					writer.print(column.getText());
				}catch(Exception ex){
					
				}
				writer.print('\t');
			}
		}
		writer.println();

		return statisticsString.toString();
	}

	/**
	 * Listens only if the call is valid at this moment, so a window opened for an invalid call
	 * never receives statistics. A failure to add the call listener is logged, and the media
	 * listener stays registered.
	 */
	public void addListeners() {

		if (isCallValid()) {
			
			CallFactory.getInstance().createMediaEventManager().addListener(
							_updateStatusUIJob);
			try {
				_call.addListener(_callIsValidListener);
			} catch (TelephonyServiceException ex) {
				_logger.log(Level.SEVERE, ex.getLocalizedMessage(), ex);
			}
		}
	}

	/**
	 * Checks only for a call, not validity, so it still unregisters after close has cleared the
	 * flag. A failure to remove the call listener is logged and does not stop the close.
	 */
	public void removeListeners() {

		if (_call != null) {
			CallFactory.getInstance().createMediaEventManager()
					.removeListener(_updateStatusUIJob);
			
			try {
				
				_call.removeListener(_callIsValidListener);
			} catch (TelephonyServiceException ex) {
				_logger.log(Level.SEVERE, ex.getLocalizedMessage(), ex);
			}
		}
	}

	/**
	 * Builds one FINER log line from the statistics fields, with a video section and an audio
	 * section chosen by the call's own type. It returns before building anything unless the call
	 * is valid and FINER is enabled.
	 */
	@SuppressWarnings("unused")
	private void logCallStatistics() {

		if (!isCallValid() || !_logger.isLoggable(Level.FINER))
			return;

		StringBuffer sb = new StringBuffer();
		sb.append(" callId=" + _call.getId());
		sb.append(" overall performance="
				+ calculateOverallAudioVideoPerformance());

		if (_call.isVideoCall()) {
			sb.append(" VIDEO: codec=" + _statsVideoCodec);
			sb.append(" sent=" + _statsVideoPacketsSent);
			sb.append(" received=" + _statsVideoPacketsReceived);
			sb.append(" RTCP=" + _statsVideoIsRTCPEnabled);
			sb.append(" jitter=" + _statsVideoJitter);
			sb.append(" RTT=" + _statsVideoRTT);
			sb.append(" incoming lost="
					+ _statsVideoIncomingCumulativeLost);
			sb.append(" outgoing lost="
					+ _statsVideoOutgoingCumulativeLost);
			sb.append(" fraction lost=" + _statsVideoFractionLost);
			sb.append(" outgoing resolution="
					+ _statsVideoOutgoingResolution);
			sb.append(" incoming resolution="
					+ _statsVideoIncomingResolution);
			sb.append(" outgoing bitrate=" + _statsVideoOutgoingBitrate);
			sb.append(" incoming bitrate=" + _statsVideoIncomingBitrate);
			sb.append(" outgoing framerate="
					+ _statsVideoOutgoingFramerate);
			sb.append(" incoming framerate="
					+ _statsVideoIncomingFramerate);
			sb.append(" video processing=" + _statsVideoPacketProcessing);
		}

		if (_call.isAudioCall()) {
			sb.append(" AUDIO: sent=" + _statsAudioPacketsSent);
			sb.append(" received=" + _statsAudioPacketsReceived);
			sb.append(" RTCP=" + _statsAudioIsRTCPEnabled);
			sb.append(" jitter=" + _statsAudioJitter);
			sb.append(" RTT=" + _statsAudioRTT);
			sb.append(" incoming lost="
					+ _statsAudioIncomingCumulativeLost);
			sb.append(" outgoing lost="
					+ _statsAudioOutgoingCumulativeLost);
			sb.append(" fraction lost=" + _statsAudioFractionLost);
		}

		_logger.finer(sb.toString());
	}

	private int calculateOverallAudioVideoPerformance() {

		// Each factor with an in-range value adds to weight and to score. Packet processing adds
		// weight 40 and score 0, 20 or 40; the other factors add weight 20 and score 0, 10 or 20.
		// Score never exceeds weight, so performance is 0, 1 or 2.
		int 
		
		/** The total weight of the score (if all values available) */
		weight = 0,
		
		/** The accumulated score, higher is worse */
		score = 0,
		
		/** The overall audio/video performance value (0=excellent, 1=good, 2=bad). */
		performance;


		/** Packet processing rating (0=best, 1=latency, 2=packet loss) */
		if (!isCallValid() || !isVideoCall() || _statsVideoPacketProcessing < 0
				|| _statsVideoPacketProcessing > 2) {
			
		} else {
			
			// Only values 0 to 2 count. For example, 1 adds weight 40 and score 20.
			weight += 40;
			score += 20 * _statsVideoPacketProcessing;
		}

		// An RTT outside 0 to 5000 drops the factor. Above 300 scores 20, above 150 scores 10, and
		// anything lower scores 0.
		int rtt = isVideoCall() ? _statsVideoRTT : _statsAudioRTT;
		if (rtt <= 5000 && rtt >= 0) {
			
			weight += 20;
			if (rtt > 300) {
				score += 20;
			} else if (rtt > 150) {
				
				score += 10;
			}
			else
				score += 0;
		}

		// Jitter follows the same 0 to 5000 range. Above 12 scores 20, above 8 scores 10.
		long jitter = isVideoCall() ? _statsVideoJitter : _statsAudioJitter;
		if (jitter <= 5000 && jitter >= 0) {
			
			weight += 20;
			
			if (jitter > 12) {
				score += 20;
			} else if (jitter > 8) {
				score += 10;
			}
			else
				score += 0;
		}

		// Fraction lost counts only within 0 to 100. Above 2 scores 20, and any loss from 1 to 2
		// scores 10.
		int lostPacket = isVideoCall() ? _statsVideoFractionLost
				: _statsAudioFractionLost;
		
		if (lostPacket <= 100 && lostPacket >= 0) {

			weight += 20;
			
			if (lostPacket > 2) {
				
				score += 20;
			} else if (lostPacket > 0) {
				
				score += 10;
			}
			else
				score += 0;
		}

		double rawScore = 0;
		// With no usable factor the result is 0, the excellent rating.
		if (weight <= 0) {
			
			performance = 0;
		} else {
			
			// Truncation: for example, processing 1, RTT 200, jitter 5 and loss 3 give score
			// 20+10+0+20 = 50 over weight 100, so raw 1.0 and performance 1. A raw 0.9 would still
			// give 0.
			rawScore = 2 * ((double) score / (double) weight);
			performance = (int) (rawScore);
		}

		if (_logger.isLoggable(Level.FINER)) {
			_logger
					.finer("Overall performance="
							+ performance
							+ " (raw score="
							+ Math.floor(100 * rawScore) / 100
							+ " with score="
							+ score
							+ " for weight="
							+ weight
							+ "), packet processing="
							+ _statsVideoPacketProcessing + " jitter="
							+ jitter + " RTT=" + rtt
							+ " fraction lost=" + lostPacket);
		}

		return performance;
	}

	/**
	 * Treats entries whose participant name starts with Local as local. Non-audio local entries
	 * are kept in list order, and the last local audio entry found is appended at the end, which
	 * is why audio is the last local column. Local entries are removed from the input list only
	 * when a local audio entry exists. A null list gives an empty result, and on an exception the
	 * partly built list is returned.
	 */
	private List<MediaEventMFWStatistics> separateLocalAudioVideoStats(
			List<MediaEventMFWStatistics> remoteAudioVideoStats) {

		List<MediaEventMFWStatistics> localAudioVideoStats = new ArrayList<com.ibm.collaboration.realtime.telephony.internal.media.MediaEventMFWStatistics>();
		
		try {

			if (remoteAudioVideoStats != null) {

				MediaEventMFWStatistics audioStats = null;
				int count = 0;
				for (MediaEventMFWStatistics eventMFWStatistics : remoteAudioVideoStats) {

					if (eventMFWStatistics.getStrParticipantName() != null
							&& eventMFWStatistics.getStrParticipantName()
									.startsWith("Local")) {

						if (eventMFWStatistics.getChannelName() != null
								&& eventMFWStatistics.getChannelName()
										.endsWith("Audio")) {
							
							audioStats = eventMFWStatistics;
						} else {
							
							localAudioVideoStats.add(eventMFWStatistics);
						}
					}

					count++;
				}

				if (audioStats != null) {
					
					localAudioVideoStats.add(audioStats);
					remoteAudioVideoStats.removeAll(localAudioVideoStats);
				}
			}

		} catch (Exception e) {

			e.printStackTrace();
		}

		return localAudioVideoStats;
	}
	
	/**
	 * Column n holds entry n-1. The last entry is taken to be audio, matching the order built by
	 * separateLocalAudioVideoStats, so bit rate, lost packets, jitter and codec read audio values
	 * there and video values elsewhere. With a video entry then an audio entry, column 1 shows
	 * video and column 2 shows audio. The table must already have size+1 columns, which the
	 * preceding rebuild ensures.
	 */
	private void setTextLocalAudioVideoParticipant(List<MediaEventMFWStatistics> localAudioVideoStats) {

		int count = 1;
		for (MediaEventMFWStatistics eventMFWStatistics : localAudioVideoStats) {
			
			if (isVideoCall()) {

				_localItemVideoResolution.setText(
							count,
						eventMFWStatistics.getVideoFormat() != null ? eventMFWStatistics
								.getVideoFormat() : "");

				_localItemVideoFrameRate.setText(
							count,
						eventMFWStatistics.getVideoFrameRate() != null ? eventMFWStatistics
								.getVideoFrameRate()
								: "0");
			}

			if (count == localAudioVideoStats.size()) {
				_localItemVideoBitRate.setText(
						count,
						eventMFWStatistics.getAudioRate() != null ? eventMFWStatistics
								.getAudioRate() : "0");
			} else {
				_localItemVideoBitRate.setText(
						count,
						eventMFWStatistics.getVideoRateUsed() != null ? eventMFWStatistics
								.getVideoRateUsed() : "0");
			}

			if (count == localAudioVideoStats.size()) {
				_localItemIncomingCumulativeLost.setText(
						count,
						eventMFWStatistics.getAudioPacketsLost() != null ? eventMFWStatistics
								.getAudioPacketsLost() : "0");
			} else {
				_localItemIncomingCumulativeLost.setText(
						count,
						eventMFWStatistics.getVideoPacketsLost() != null ? eventMFWStatistics
								.getVideoPacketsLost() : "0");
			}

			// Packet loss shows -- when it is null, empty or exactly 100. Any other value is
			// formatted with the percentage pattern.
			if (eventMFWStatistics.getPacketLoss() != null
					&& !eventMFWStatistics.getPacketLoss().equals("")
					&& !eventMFWStatistics.getPacketLoss().equals("100")) {
				_localItemPacketLostPercentage.setText(
								count,
						MessageFormat
								.format(
										Messages.video_stats_percentage_format,
										new Object[] { eventMFWStatistics.packetLoss }));
			} else {
				_localItemPacketLostPercentage.setText(count, "--");
			}

			if (count == localAudioVideoStats.size()) {
				_localItemJitter.setText(
						count,
						eventMFWStatistics.getAudioJitter() != null ? eventMFWStatistics
								.getAudioJitter()
								: "0");
			} else {
				_localItemJitter.setText(
						count,
						eventMFWStatistics.getVideoJitter() != null ? eventMFWStatistics
								.getVideoJitter()
								: "0");
			}

			_localItemRTT.setText(
					count,
					eventMFWStatistics.getRoundTripTime() != null ? eventMFWStatistics
							.getRoundTripTime()
							: "0");

			if (count == localAudioVideoStats.size()) {
				_localItemVideoCodec.setText(
						count,
						eventMFWStatistics.getAudioProtocol() != null ? eventMFWStatistics
								.getAudioProtocol() : "");
			} else {
				_localItemVideoCodec.setText(
						count,
						eventMFWStatistics.getVideoProtocol() != null ? eventMFWStatistics
								.getVideoProtocol()
								: "");
			}
			
			++count;
		}
	}
	
	/**
	 * Sets text and width for each column from position to the end of the array. Column 0 gets 125
	 * pixels and the others 100. The table needs at least text.length columns, and the entries
	 * from position on must be non-null, because SWT rejects null text.
	 */
	private void createTableHeader(Table table, String[] text, int position) {

		table.setRedraw(false);

		for (int i = position; i < text.length ; i++) {
			
			table.getColumns()[i].setText(text[i]);
			
			if(i == 0) {
				
				table.getColumns()[i].setWidth(125);
				
			} else {
				
				table.getColumns()[i].setWidth(100);
				
			}
		}

		table.setRedraw(true);
	}

	/**
	 * Appends a row with its label in column 0 and registers it for copying.
	 */
	private TableItem createTableItem(Table table, String text) {
		TableItem tableItem = new TableItem(table, SWT.NONE);
		tableItem.setText(0, text);
		
		_copyToClipboardItems.add(tableItem);
		
		return tableItem;
	}

	/**
	 * Sizes each column to fit its header and cell text.
	 */
	private void packColumns(Table table) {
		for (int i = 0; i < table.getColumnCount(); i++) {
			table.getColumn(i).pack();
		}
	}
	
	/**
	 * Keeps column 0, which holds the row labels, and does nothing to a table with one column or
	 * none. Disposing columns discards their cell text, so the caller must refill the new columns.
	 */
	private void deleteCurrentColumns(Table table) {

		table.setRedraw(false);

		// dispose from the end so the remaining indices stay valid
		for (int i = table.getColumnCount() - 1; i >= 1; i--) {
			
			table.getColumn(i).dispose();
		}

		table.setRedraw(true);
	}

	/**
	 * Appends blank columns at the end; their text and width come from createTableHeader. A count
	 * of 0 adds none.
	 */
	private void addColumns(Table table, int extraColumnCount) {

		TableColumn[] header = new TableColumn[extraColumnCount];

		for (int i = 0; i < extraColumnCount; ++i) {
			header[i] = new TableColumn(table, SWT.NONE);
		}
	}
	
	/**
	 * Writes one column per entry, starting at column 1. A channel name ending in Audio selects
	 * the audio rate, lost packets, jitter and codec; any other name selects the video values.
	 * Resolution and frame rate are written only for video calls, since only then do those rows
	 * exist.
	 */
	private void setTextRemoteAudioVideoParticipant(List<MediaEventMFWStatistics> remoteAudioVideoStats) {

		int count = 1;
		for (MediaEventMFWStatistics eventMFWStatistics : remoteAudioVideoStats) {
			_remoteItemStrName
			.setText(count,
					eventMFWStatistics.getStrParticipantName() != null ? eventMFWStatistics
							.getStrParticipantName()
							: "");
			if (isVideoCall()) {
				
				_remoteItemVideoResolution.setText(
								count,
						eventMFWStatistics.getVideoFormat() != null ? eventMFWStatistics
										.getVideoFormat()
										: "");

				_remoteItemVideoFrameRate.setText(
								count,
						eventMFWStatistics.getVideoFrameRate() != null ? eventMFWStatistics
										.getVideoFrameRate()
										: "0");
			}

			if (eventMFWStatistics.channelName.endsWith("Audio")) {
				_remoteItemVideoBitRate.setText(
						count,
						eventMFWStatistics.getAudioRate() != null ? eventMFWStatistics
								.getAudioRate() : "0");
			} else {
				_remoteItemVideoBitRate.setText(
								count,
						eventMFWStatistics.getVideoRateUsed() != null ? eventMFWStatistics
										.getVideoRateUsed()
										: "0");
			}
			
			if (eventMFWStatistics.channelName.endsWith("Audio")) {
				_remoteItemIncomingCumulativeLost.setText(
						count,
						eventMFWStatistics.getAudioPacketsLost() != null ? eventMFWStatistics
								.getAudioPacketsLost() : "0");
			} else {
				_remoteItemIncomingCumulativeLost.setText(
								count,
						eventMFWStatistics.getVideoPacketsLost() != null ? eventMFWStatistics
										.getVideoPacketsLost()
										: "0");
			}
			
			if (eventMFWStatistics.getPacketLoss() != null && !eventMFWStatistics
									.getPacketLoss()
									.equals("") && !eventMFWStatistics.getPacketLoss().equals("100")) {
				_remoteItemPacketLostPercentage.setText(
					count,
					MessageFormat.format(
									Messages.video_stats_percentage_format, 
									new Object[] {eventMFWStatistics.packetLoss}));
			} else {
				_remoteItemPacketLostPercentage
						.setText(count,
								"--");
			}
			
			if (eventMFWStatistics.channelName.endsWith("Audio")) {
				_remoteItemJitter.setText(
						count,
						eventMFWStatistics.getAudioJitter() != null ? eventMFWStatistics
								.getAudioJitter() : "0");
			} else {
				_remoteItemJitter.setText(
						count,
						eventMFWStatistics.getVideoJitter() != null ? eventMFWStatistics
								.getVideoJitter() : "0");
			}

			_remoteItemRTT.setText(count,
					eventMFWStatistics.getRoundTripTime() != null ? eventMFWStatistics
							.getRoundTripTime()
							: "0");

			if (eventMFWStatistics.channelName.endsWith("Audio")) {
				_remoteItemVideoCodec.setText(count,
						eventMFWStatistics.getAudioProtocol() != null ? eventMFWStatistics
								.getAudioProtocol()
								: "");
			} else {
				_remoteItemVideoCodec.setText(
						count,
						eventMFWStatistics.getVideoProtocol() != null ? eventMFWStatistics
								.getVideoProtocol() : "");
			}

			++count;
		}
	}
	
	/**
	 * Sorts the list in place, then treats every entry as audio. Only rows created by the audio
	 * layout are written, so the missing resolution and frame-rate rows are never touched.
	 */
	private void setTextRemoteAudioVideoParticipantAudioCall(List<MediaEventMFWStatistics> remoteAudioStats) {

		Collections.sort(remoteAudioStats);
		int count = 1;
		for (MediaEventMFWStatistics eventMFWStatistics : remoteAudioStats) {
			
			_remoteItemVideoBitRate.setText(
					count,
					eventMFWStatistics.getAudioRate() != null ? eventMFWStatistics
							.getAudioRate() : "0");

			_remoteItemStrName
					.setText(
							count,
							eventMFWStatistics.getStrParticipantName() != null ? eventMFWStatistics
									.getStrParticipantName() : "");

			_remoteItemIncomingCumulativeLost.setText(
					count,
					eventMFWStatistics.getAudioPacketsLost() != null ? eventMFWStatistics
							.getAudioPacketsLost()
							: "0");

			if (eventMFWStatistics.getPacketLoss() != null
					&& !eventMFWStatistics.getPacketLoss().equals("")
					&& !eventMFWStatistics.getPacketLoss().equals("100")) {
				
				_remoteItemPacketLostPercentage.setText(
								count,
						MessageFormat
								.format(
												Messages.video_stats_percentage_format, 
												new Object[] {eventMFWStatistics.packetLoss}));
			} else {
				
				_remoteItemPacketLostPercentage
						.setText(
								count,
								"--");
			}

			_remoteItemJitter.setText(
					count,
					eventMFWStatistics.getAudioJitter() != null ? eventMFWStatistics
							.getAudioJitter() : "0");

			_remoteItemRTT
					.setText(
							count,
							eventMFWStatistics.getRoundTripTime() != null ? eventMFWStatistics
									.getRoundTripTime() : "0");

			_remoteItemVideoCodec
					.setText(
							count,
							eventMFWStatistics.getAudioProtocol() != null ? eventMFWStatistics
									.getAudioProtocol() : "");

			++count;
		}
	}
	
	/**
	 * Details tree with a single value column.
	 */
	public Tree createDetails() {
		return createDetails(1);
	}

	/**
	 * Columns are a 16-pixel icon column, a 200-pixel label column and the given number of
	 * 90-pixel value columns. One top row holds the details label, and the tree starts 32 pixels
	 * high.
	 */
	public Tree createDetails(int numberOfValueColumns) {

		final Tree tree = new Tree(_mainComposite, SWT.NONE);
		if (SwtUtils.usingHighContrast()) {
			tree.setBackground(_mainComposite.getBackground());
		} else {
			tree.setBackground(_mainComposite.getBackground());
		}

		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = false;
		gridData.heightHint = 32;
		tree.setLayoutData(gridData);
		new TreeColumn(tree, SWT.CENTER).setWidth(16);
		new TreeColumn(tree, SWT.LEFT).setWidth(200);
		for (int i = 0; i < numberOfValueColumns; ++i) {
			new TreeColumn(tree, SWT.LEFT).setWidth(90);
		}

		final TreeItem detailsItem = new TreeItem(tree, SWT.NONE);

		// Resizing is posted with asyncExec so that it runs after the collapse or expand event has
		// been handled, when the tree's item state has settled. Collapse returns the tree to 32
		// pixels, and expand sizes it to its computed height, with the shell repacked each time.
		tree.addListener(SWT.Collapse, new Listener() {
			public void handleEvent(Event event) {
				getShell().getDisplay().asyncExec(new Runnable() {
					public void run() {
						if (!isDisposed()) {
							GridData gridData = new GridData();
							gridData.grabExcessVerticalSpace = false;
							gridData.heightHint = 32;
							tree.setLayoutData(gridData);
							getShell().pack();
						}
					}
				});
			}

		});

		tree.addListener(SWT.Expand, new Listener() {
			public void handleEvent(Event event) {
				getShell().getDisplay().asyncExec(new Runnable() {
					public void run() {
						if (!isDisposed()) {
							GridData gridData = new GridData();
							gridData.grabExcessVerticalSpace = true;
							gridData.heightHint = tree.computeSize(SWT.DEFAULT,
									SWT.DEFAULT).y;
							tree.setLayoutData(gridData);
							getShell().pack();
						}
					}
				});
			}

		});
		
		detailsItem.setText(COLUMN_LABEL, _msgDetails);
		return tree;
	}

	/**
	 * The new row's parent is the item currently shown at the top of the tree, which is the
	 * details row unless the tree has been scrolled. showImage only puts the waiting text in the
	 * value column. Tree rows are registered for copying but are not written by
	 * statisticsToString.
	 */
	public TreeItem createDetail(Tree tree, String label, boolean showImage) {
		TreeItem item = new TreeItem(tree.getTopItem(), SWT.NONE);
		item.setText(COLUMN_LABEL, label);
		if(showImage) {
			item.setText(COLUMN_VALUE, Messages.video_stats_waiting);
		}
		
		_copyToClipboardItems.add(item);
		
		return item;
	}

	/**
	 * Writes column 2, the first value column after the icon and label columns.
	 */
	public void updateDetail(TreeItem item, String value) {
		item.setText(COLUMN_VALUE, value);
	}
	
	/**
	 * Writes any column by index; the index must be below the tree's column count.
	 */
	public void updateDetail(TreeItem item, int columnIndex, String value) {
		item.setText(columnIndex, value);
	}

}
