/*
 * Shows a call's participants as a table, topped by a two-band status canvas that paints the
 * connected-participant count and the moderator's name, both children of the viewer and stacked by
 * a one-column grid layout. The table is filled from the call window when built, and
 * participantAdded appends participants after that. When the local user is a moderator or isn't
 * found among the participants, a listener on the table and its cursor opens a per-participant
 * floor-control popup. The popup comes from a mouse click on the control column's arrow image, or
 * from Enter or Space on that column. The popup's items call CallHandler to re-invite, disconnect,
 * mute, unmute or adjust volume, followed by plugin-contributed actions. The constructor disables
 * the viewer's own painting and dispose re-enables it, so dispose must run when this renderer is
 * replaced.
 */
package com.ibm.collaboration.realtime.telephony.ui.internal;

import com.ibm.collaboration.realtime.telephony.Address;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.ui.CallHandler;
import com.ibm.collaboration.realtime.telephony.ui.CallWindow;
import com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter;
import com.ibm.collaboration.realtime.telephony.ui.ICallParticipant;
import com.ibm.collaboration.realtime.telephony.ui.ICallWindow;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;
import com.ibm.collaboration.realtime.telephony.ui.dialogs.AdjustSndDialog;
import com.ibm.collaboration.realtime.telephony.ui.menu.extension.FloorControlsMenuAction;
import com.ibm.collaboration.realtime.telephony.ui.menu.extension.FloorControlsMenuActionRunnable;
import com.ibm.collaboration.realtime.telephony.ui.utils.FontColorUtils;
import com.ibm.collaboration.realtime.ui.SimpleWindow;
import com.ibm.collaboration.realtime.ui.util.ColorCache;
import com.ibm.collaboration.realtime.ui.util.FontCache;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Renderer that hands drawing to SWT widgets rather than painting itself, so the canvas-oriented
 * renderer queries return fixed values.
 */
public class TableParticipantsRendererEx implements ICallParticipantsRenderer {

	/**
	 * Parent composite for both the status canvas and the container, and the source of the call
	 * window; dispose sets it to null.
	 */
	private CallParticipantsViewerEx _viewer;
	/**
	 * One column with zero margins and spacing, returned by getLayout so the viewer stacks the
	 * status canvas directly above the table container.
	 */
	private GridLayout _gridLayout;
	private CallParticipantTable _participantTable = null;
	private ParticipantStatusCanvas _statusCanvas = null;
	/**
	 * Stays null when the control column was removed, and dispose checks it to decide whether
	 * listeners must be detached.
	 */
	private FloorControlListener _controlListener = null;
	/**
	 * At most one floor-control popup exists at a time; showFloorControlsMenu disposes the
	 * previous one before building a new one.
	 */
	private Menu _menu;
	private Composite _container;
	/**
	 * Height in pixels of each of the status canvas's two bars; the canvas height hint is twice
	 * this, 46.
	 */
	private float shelfBarHeight = 23f;
	/**
	 * When true, drawRedRect outlines each drawn text extent in red.
	 */
	private boolean _debug = false;
	
	
	/**
	 * The status canvas is created before the container, so the grid layout places it first, above
	 * the table.
	 */
	public TableParticipantsRendererEx(CallParticipantsViewerEx viewer) {
		super();
		this._viewer = viewer;
		//Status bar in table view
		this._statusCanvas = new ParticipantStatusCanvas(this._viewer, 4, viewer.getCallWindow());
		GridData statusCanvasData = new GridData(GridData.FILL_HORIZONTAL);  //fill horizontally
		statusCanvasData.grabExcessVerticalSpace = false;
		statusCanvasData.heightHint = 2 * (int)shelfBarHeight;
		this._statusCanvas.setLayoutData(statusCanvasData);
		
		//Participant table
		this._container = new Composite(this._viewer, SWT.NONE);
		FillLayout fillLayout = new FillLayout();
		fillLayout.marginHeight = 0;
		fillLayout.marginWidth = 0;
		this._container.setLayout(fillLayout);
		GridData containerData = new GridData(GridData.FILL_BOTH);  //fill both horizontally and vertically
		this._container.setLayoutData(containerData);
		this._participantTable = new CallParticipantTable(this._container, this._statusCanvas);
		// allow mute/unmute if the local user is a moderator or we will hide the column if not a moderator
		boolean ctrlHidden = false;
		// If the local user isn't among the participants, p is null and the control column is
		// kept.
		ICallParticipant p = this._viewer.getCallWindow().getParticipantByID(CommunityAdapter.getMyUserID());
		if (p!=null && !p.isModerator())
		{
			// Column 5 is the floor-control column whose image bounds FloorControlListener tests;
			// disposing it hides the controls from non-moderators.
			TableColumn col = this._participantTable.getTable().getColumn(5);
			if (col!=null)
			{
				col.dispose();
				ctrlHidden = true;
			}
		}
		// The listener is attached only when the control column survives, so non-moderators never
		// get the popup.
		if (!ctrlHidden)
		{
			//for floor controls
			this._controlListener = new FloorControlListener();
			this._participantTable.getTable().addListener(SWT.MouseDown, this._controlListener);
			this._participantTable.getTableCursor().addListener(SWT.KeyDown, this._controlListener);
		}
		// Loads the participants present now; later arrivals come through participantAdded.
		this._participantTable.add(this._viewer.getCallWindow().getCallParticipants());
		this._gridLayout = new GridLayout();
		this._gridLayout.numColumns = 1;
		this._gridLayout.horizontalSpacing = 0;
		this._gridLayout.verticalSpacing = 0;
		this._gridLayout.marginWidth = 0;
		this._gridLayout.marginHeight = 0;
		
		// Turns off the viewer's own painting while the table shows it; dispose turns it back on.
		this._viewer.disablepainting();
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.ibm.collaboration.realtime.telephony.ui.internal.ICallParticipantsRenderer#dispose()
	 */
	@Override
	public void dispose() {
		// The table, its listeners and the status canvas are torn down only on the first call,
		// because the table field is nulled here.
		if (this._participantTable != null) {
			if (this._controlListener!=null)
			{
				this._participantTable.getTable().removeListener(SWT.MouseDown, this._controlListener);
				this._participantTable.getTableCursor().removeListener(SWT.KeyDown, this._controlListener);
			}
			// Empties the table's rows before its control is disposed.
			this._participantTable.removeAll();
			this._participantTable.getTableViewer().getControl().dispose();
			this._participantTable = null;
			
			this._statusCanvas.dispose();
			}
		// Disposing the container also fires any dispose listeners added by showFloorControlsMenu,
		// which dispose the container's menu, so the later menu check tests isDisposed.
		if(_container!=null && !_container.isDisposed())
		{
			_container.dispose();
			_container = null;
		}
			_viewer.enablepainting();
		if (this._menu != null && !this._menu.isDisposed()) {
			this._menu.dispose();
			this._menu = null;
		}
		this._gridLayout=null;
		this._viewer=null;
	}

	/**
	 * Paints two stacked bars, each shelfBarHeight high, with the text recomputed from the call
	 * window on every paint event.
	 */
	class ParticipantStatusCanvas extends Canvas {
		
		private ICallWindow _callWindow = null;
		
		public ParticipantStatusCanvas(Composite parent, int style, ICallWindow callWindow)
		{
			super(parent,style);
			FontColorUtils.populateAllCaches();
			this._callWindow = callWindow;
			this.addPaintListener( new PaintListener(){

				public void paintControl(PaintEvent e) {
					ParticipantStatusCanvas.this.paint(e.gc);
					
				}
				
			});
		}
		
		/**
		 * Finds the first moderator in array order and falls back to an empty string when none
		 * exists; the count comes from a cast to CallWindow, so the call window must be that
		 * class.
		 */
		private void paint( GC gc )
		{
			String modStr = "" ;
			String pCountStr = null;
			ICallParticipant[] participants = this._callWindow.getCallParticipants();
			for (int i = 0; i < participants.length; i++) {
				if (participants[i].isModerator()) {
					modStr = Messages.bind( Messages.moderator_is , participants[i].getPerson().getDisplayName());
					break;
				}
			}
			pCountStr = Messages.bind(Messages.participant_count, ((CallWindow)this._callWindow).getConnectedParticipantCount());
			// Saves the font and colors of the shared paint GC so they can be restored after
			// drawing.
			Font oldfont = gc.getFont();
			Color oldcolor = gc.getForeground();
			Color oldcolorback = gc.getBackground();
			int areawidth = this.getClientArea().width;
			int linewidth = this.getBounds().width;
			
			// get text dimension by particular target fonts
			gc.setFont(FontCache.getCachedFont("TABLE_VIEW_MODERATOR_NAME_FONT"));
			// Text heights are measured with the same fonts used for drawing, so the vertical
			// centering below matches what is drawn.
			int modStrHeight = gc.textExtent(modStr).y;
			gc.setFont(FontCache.getCachedFont("TABLE_VIEW_PARTICIPANTS_NUMBER_FONT"));
			int pCountStrHeight = gc.textExtent(pCountStr).y;
			
			// make the text top/bottom margin balanced from the top of the bar
			int p_top_margin = (int)shelfBarHeight - (Math.round(shelfBarHeight - pCountStrHeight)/2) - pCountStrHeight;
			int m_top_margin = (int)shelfBarHeight - (Math.round(shelfBarHeight - modStrHeight)/2) - modStrHeight;
			int pCountStrStart = p_top_margin;
			// line2start is 23, the boundary between the bars; line3start is (int)23*2 = 46, the
			// bottom of the second bar.
			int line2start = (int) shelfBarHeight;
			int modStrStart = line2start + m_top_margin;
			int line3start = (int) shelfBarHeight*2;
			//border
			gc.setForeground(ColorCache.getCachedColor("BORDER"));
			// Border width uses the full bounds, while the fills use the client-area width.
			gc.drawLine(0, 0, linewidth, 0);
			//gradient colors of the participant count bar
			gc.setForeground(ColorCache.getCachedColor("TITLE_GRADIENT_TOP"));
			gc.setBackground(ColorCache.getCachedColor("TITLE_GRADIENT_BOTTOM"));
			//fill the gradient with lead and trail color, x.y.width.height
			gc.fillGradientRectangle( 0, 1, areawidth, line2start - 2, true);
			
			
			//participant count
			gc.setFont(FontCache.getCachedFont("TABLE_VIEW_PARTICIPANTS_NUMBER_FONT"));
			gc.setForeground(ColorCache.getCachedColor("TABLE_VIEW_PARTICIPANTS_NUMBER_COLOR"));
			// Does nothing unless _debug is set.
			drawRedRect(gc,new Rectangle(4, pCountStrStart ,gc.textExtent(pCountStr).x,gc.textExtent(pCountStr).y));
			// The transparent flag lets the gradient show behind the text.
			gc.drawString( pCountStr, 4, pCountStrStart, true );
			
			// High contrast gets one border-colored line; otherwise a two-tone separator is drawn
			// at rows 23 and 24.
			if(SwtUtils.usingHighContrast())
			{
	            gc.setForeground( ColorCache.getCachedColor("BORDER") );
	            gc.drawLine( 0, line2start ,linewidth, line2start );
			}else
			{
				//-------------------line start----------------
				gc.setForeground(ColorCache.getCachedColor("TABLE_VIEW_NAME_NUMBER_SEPERATOR_COLOR_TOP"));
				gc.drawLine( 0, line2start, linewidth, line2start );
				gc.setForeground(ColorCache.getCachedColor("TABLE_VIEW_NAME_NUMBER_SEPERATOR_COLOR_BOTTOM"));
				gc.drawLine( 0, line2start + 1, linewidth, line2start + 1 );
				//-------------------line end------------------
			}
			
			//Moderator name bar
			gc.setForeground(ColorCache.getCachedColor("TITLE_GRADIENT_TOP"));
			gc.setBackground(ColorCache.getCachedColor("TITLE_GRADIENT_BOTTOM"));
			// The second bar starts at row 25, just below the two separator rows, and is 23 pixels
			// high.
			gc.fillGradientRectangle( 0, line2start+2, areawidth, (int)shelfBarHeight, true);

			gc.setFont(FontCache.getCachedFont("TABLE_VIEW_MODERATOR_NAME_FONT"));
			gc.setForeground(ColorCache.getCachedColor("TABLE_VIEW_MODERATOR_NAME_COLOR"));
			// modStrStart is 23 plus the moderator font's centering margin, so the name is
			// centered in the second bar.
			drawRedRect(gc,new Rectangle(4, modStrStart ,gc.textExtent(modStr).x,gc.textExtent(modStr).y));
			gc.drawString( modStr, 4, modStrStart, true );
			
			// The bottom separator follows the same high-contrast rule as the middle one, at row
			// 46 and below.
			if(SwtUtils.usingHighContrast())
			{
				gc.setForeground( ColorCache.getCachedColor("BORDER"));
				gc.drawLine( 0, line3start ,linewidth, line3start );
			}else
			{
				//-------------------line start----------------
				gc.setForeground(ColorCache.getCachedColor("TABLE_VIEW_NAME_NUMBER_SEPERATOR_COLOR_TOP"));
				gc.drawLine( 0, line3start, linewidth, line3start );
				gc.setForeground(ColorCache.getCachedColor("TABLE_VIEW_NAME_NUMBER_SEPERATOR_COLOR_BOTTOM"));
				gc.drawLine( 0, line3start + 1, linewidth, line3start + 1 );
				//-------------------line end------------------
			}
			// restore old foreground and settings
			gc.setFont(oldfont);
			gc.setForeground(oldcolor);
			gc.setBackground(oldcolorback);
		}
		
		
	}
	
	/**
	 * {@inheritDoc}
	 *
	 * @see com.ibm.collaboration.realtime.telephony.ui.internal.ICallParticipantsRenderer#getAccessibleText()
	 */
	@Override
	public String getAccessibleText() {
		
		return "";
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.ibm.collaboration.realtime.telephony.ui.internal.ICallParticipantsRenderer#getLayout()
	 */
	@Override
	public Layout getLayout() {
		
		// Is null after dispose.
		return this._gridLayout;
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.ibm.collaboration.realtime.telephony.ui.internal.ICallParticipantsRenderer#getParticipantCanvas(java.lang.String)
	 */
	@Override
	public CallParticipantCanvas getParticipantCanvas(String participantID) {
		// always return null
		return null;
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.ibm.collaboration.realtime.telephony.ui.internal.ICallParticipantsRenderer#getSelectedParticipant()
	 */
	@Override
	public ICallParticipant getSelectedParticipant() {
		// Table selection isn't reported through this renderer; the result is null in every case.
		return null;
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.ibm.collaboration.realtime.telephony.ui.internal.ICallParticipantsRenderer#isMouseClickedInsideClickableArea(org.eclipse.swt.graphics.Point)
	 */
	@Override
	public boolean isMouseClickedInsideClickableArea(Point point) {
		// always return false
		return false;
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.ibm.collaboration.realtime.telephony.ui.internal.ICallParticipantsRenderer#isMouseInsideClickableArea(org.eclipse.swt.graphics.Point)
	 */
	@Override
	public boolean isMouseInsideClickableArea(Point point) {
		// always return false
		return false;
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.ibm.collaboration.realtime.telephony.ui.internal.ICallParticipantsRenderer#isSupported(com.ibm.collaboration.realtime.telephony.ui.ICallParticipant[])
	 */
	@Override
	public boolean isSupported(ICallParticipant[] participants) {
		// Accepts any non-null array, including an empty one.
		if(participants!=null)
		{
			return true;
		}
		return false;
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.ibm.collaboration.realtime.telephony.ui.internal.ICallParticipantsRenderer#isSupportedOnGoingCall()
	 */
	@Override
	public boolean isSupportedOnGoingCall() {
		// The table view is offered for an ongoing call only when the call window isn't in image
		// view.
		if(this._viewer.getCallWindow().isImageView())
		{
			return false;
		}
		return true;
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.ibm.collaboration.realtime.telephony.ui.internal.ICallParticipantsRenderer#paint(org.eclipse.swt.graphics.GC)
	 */
	@Override
	public void paint(GC gc) {
		
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.ibm.collaboration.realtime.telephony.ui.internal.ICallParticipantsRenderer#participantAdded(com.ibm.collaboration.realtime.telephony.ui.ICallParticipant)
	 */
	@Override
	public void participantAdded(ICallParticipant participant) {
		// Adds one row; it needs the table, so it can't be used after dispose.
		this._participantTable.add(participant);
	}
	
	/**
	 * Draws an outline one pixel outside the rectangle on every side, then restores the foreground
	 * color.
	 */
	protected void drawRedRect(GC gc, Rectangle rect) {
		if (_debug) {
			Color oldColor = gc.getForeground();
			gc.setForeground(gc.getDevice().getSystemColor(SWT.COLOR_RED));
			gc.drawRectangle(rect.x - 1, rect.y - 1, rect.width + 2, rect.height + 2);
			gc.setForeground(oldColor);
		}
	}
	
	/**
	 * Receives MouseDown from the table and KeyDown from the table cursor, and opens the popup
	 * only for column 5.
	 */
	class FloorControlListener implements Listener {

		/**
		 * {@inheritDoc}
		 *
		 * @see org.eclipse.swt.widgets.Listener#handleEvent(org.eclipse.swt.widgets.Event)
		 */
		public void handleEvent(Event event) {
			switch(event.type) {
			case SWT.MouseDown:
				//arrow sign present in control's cell - Show menu
				TableItem item = TableParticipantsRendererEx.this._participantTable.getTable().getItem(new Point(event.x, event.y));
				if(item != null){
					// Each row's data is expected to be a TableCallParticipant wrapping the
					// participant.
					ICallParticipant participant = ((TableCallParticipant)item.getData()).getCallParticipant();
					// No floor-control popup is offered on the local moderator's own row.
					if (participant.isLocalUser() && participant.isModerator())
						break;
					Rectangle rect = item.getImageBounds(5);
					// Narrows the hit area to the first 14 pixels of the column-5 image, which is
					// the arrow.
					rect.width = 14;
					if(rect != null && rect.contains(event.x, event.y)){
						TableParticipantsRendererEx.this.showFloorControlsMenu(participant, rect);
					}
				}
				break;
			case SWT.KeyDown:
				//user pressed SPACE/ENTER to activate menu
				if((event.keyCode == SWT.CR || event.character == ' ')
					&& TableParticipantsRendererEx.this._participantTable.getTableCursor().getColumn() == 5){
					// Reuses the item variable declared in the MouseDown case, since both cases
					// share the switch's scope.
					item = TableParticipantsRendererEx.this._participantTable.getTableCursor().getRow();
					if(item != null){
						ICallParticipant participant = ((TableCallParticipant)item.getData()).getCallParticipant();
						if (participant.isLocalUser() && participant.isModerator())
							break;
						Rectangle rect = item.getImageBounds(5);
						rect.width = 14;
						// Places the keyboard-opened popup under the same image rectangle the
						// mouse path would use.
						if(rect != null) {
							TableParticipantsRendererEx.this.showFloorControlsMenu(participant, rect);
						}
					}
				}
				break;			
			}
		}
	}
	
	/**
	 * Builds a new popup each time, with enabled states taken from the participant's current
	 * state, and shows it just below the given rectangle in display coordinates.
	 */
	protected void showFloorControlsMenu(final ICallParticipant p, final Rectangle rect) {
		final ICallParticipant participant = p;
		final Rectangle arrowRect = rect;
		if(_menu != null) {
			_menu.dispose();
			_menu = null;
		}
		// The popup is parented on the container so it belongs to the container's shell.
		_menu = new Menu(_container);
		//
		//add Re-invite menu item
		//
		if ( (participant.isTerminated() && !participant.isConnected()) || participant.isDeclined()) {
			MenuItem reinviteItem = new MenuItem(_menu, SWT.PUSH);
			reinviteItem.setText(Messages.floor_control_reinvite_participant);

			reinviteItem.setEnabled(true);
			reinviteItem.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent event) {
					System.out.println(Messages.floor_control_reinvite_participant);
					List<Address> addressList = new ArrayList<Address>();
					Address address = TelephonyUtil.createAddressForPerson(participant.getPerson());
					addressList.add(address);
					// Re-invites by adding a one-address list to the current call, with an empty
					// string as the third argument.
					CallHandler.addParticipants( _viewer.getCallWindow().getCallID() , addressList , "");
				}
			});
		}
		//
		//add Disconnect menu item
		//
		MenuItem disconnectItem = new MenuItem(_menu, SWT.PUSH);
		disconnectItem.setText(Messages.floor_control_disconnect_participant);
		// Disconnect is enabled only for a participant who is connected and not terminated.
		if(participant.isTerminated() || !participant.isConnected()) {
			disconnectItem.setEnabled(false);
		}else{
			disconnectItem.setEnabled(true);
		}
		disconnectItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				System.out.println(Messages.floor_control_disconnect_participant);
				try {
					// A service failure is printed and shown in an error dialog titled with the
					// item's own label.
					CallHandler.getCall(_viewer.getCallWindow().getCallID()).removeParticipant(participant.getParticipantId());
				} catch (TelephonyServiceException e) {
					e.printStackTrace();
					MessageDialog.openError(_container.getShell(), Messages.floor_control_disconnect_participant, e.getLocalizedMessage());
				}
			}
		});
		//
		//add mute menu item
		//
		MenuItem muteItem = new MenuItem(_menu, SWT.PUSH);
		muteItem.setText(Messages.floor_control_mute_participant);
		// Mute needs a connected, non-terminated participant who is muted neither by themselves
		// nor by the moderator.
		if(!participant.isMuted() && !participant.isMutedByModerator() && participant.isConnected() && !participant.isTerminated()) {
			muteItem.setEnabled(true);
		}else{
			muteItem.setEnabled(false);
		}
		muteItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				System.out.println(Messages.floor_control_mute_participant);
				try {
					CallHandler.getCall(_viewer.getCallWindow().getCallID()).
						getParticipant(participant.getParticipantId()).mute();
				} catch (TelephonyServiceException e) {
					e.printStackTrace();
					MessageDialog.openError(_container.getShell(), Messages.floor_control_mute_participant, e.getLocalizedMessage());
				}
			}
		});
		//
		//add unmute menu item
		//
		MenuItem unmuteItem = new MenuItem(_menu, SWT.PUSH);
		unmuteItem.setText(Messages.floor_control_unmute_participant);
		// Unmute is enabled only for a moderator mute with no self-mute; a self-muted participant
		// has both mute and unmute disabled.
		if(!participant.isMuted() && participant.isMutedByModerator() && participant.isConnected() && !participant.isTerminated()) {
			unmuteItem.setEnabled(true);
		}else{
			unmuteItem.setEnabled(false);
		}
		unmuteItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				System.out.println(Messages.floor_control_unmute_participant);
				try {
					CallHandler.getCall(_viewer.getCallWindow().getCallID()).
						getParticipant(participant.getParticipantId()).unmute();
				} catch (TelephonyServiceException e) {
					e.printStackTrace();
					MessageDialog.openError(_container.getShell(), Messages.floor_control_unmute_participant, e.getLocalizedMessage());
				}
			}
		});
		
		//
		//add Adjust volume menu item
		//
		MenuItem adjuvolumeItem = new MenuItem(_menu, SWT.PUSH);
		adjuvolumeItem.setText(Messages.floor_control_adjust_volume_for_this_participant);
		if(participant.isConnected() && !participant.isTerminated()) {
			adjuvolumeItem.setEnabled(true);
		}else{
			adjuvolumeItem.setEnabled(false);
		}
		adjuvolumeItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				System.out.println(Messages.floor_control_adjust_volume_for_this_participant);
				
				ICallWindow clwind = _viewer.getCallWindow();
				try {
					// Dialogs are kept per participant ID on the call window; an open one is
					// focused instead of opening a second.
					AdjustSndDialog asd = ((CallWindow) clwind).getAdjustSndDialogForParticipant(participant.getParticipantId());
					if(asd!=null && asd.getShell()!=null && !asd.getShell().isDisposed()){
						asd.getShell().setFocus();
					}else{
						// A new dialog is built on the call window's shell for the call's
						// participant object and then registered for reuse.
						asd = new AdjustSndDialog(((SimpleWindow)clwind).getShell(), 
							CallHandler.getCall(clwind.getCallID()).getParticipant(
								participant.getParticipantId()));
						((CallWindow) clwind).setAdjustSndDialogForParticipant(participant.getParticipantId(), asd);
					}
				} catch (TelephonyServiceException e) {
					e.printStackTrace();
					MessageDialog.openError(_container.getShell(), Messages.floor_control_adjust_volume_for_this_participant, e.getLocalizedMessage());
				}
			}
		});
		
		// Extra items come from plugin actions registered under this floor-control ID; the
		// separator is added only when at least one exists.
		FloorControlsMenuAction[] actions = TelephonyUIPlugin
				.getDefault()
				.getFloorControlsMenuActions(
						"com.ibm.collaboration.realtime.telephony.floorcontrol");
		if (actions != null && actions.length > 0) {
			new MenuItem(_menu, SWT.SEPARATOR);
			for (int i = 0; i < actions.length; i++) {
				// A final copy per iteration lets each item's listener run its own action.
				final FloorControlsMenuAction action = actions[i];
				MenuItem extraItem = new MenuItem(_menu, SWT.PUSH);
				String label = action.getLabel();
				extraItem.setText(label);
				if (action.getImage() != null) {
					extraItem.setImage(action.getImage());
				}
				extraItem.addSelectionListener(new SelectionListener() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						FloorControlsMenuActionRunnable delegate = action
								.getRunnable();
						// The action gets an empty selection and identifies its target by call ID
						// and participant ID.
						StructuredSelection ss = new StructuredSelection();
						delegate.setSelection(ss);
						delegate.setCallID(_viewer.getCallWindow().getCallID());
						delegate.setParticipantID(participant.getParticipantId());
						delegate.run();

					}

					// Default selection is ignored; only a normal selection runs the action.
					@Override
					public void widgetDefaultSelected(SelectionEvent e) {

					}

				});
			}
		}
		// Attaching the popup to the container lets the dispose listener below find it.
		_container.setMenu(_menu);
		// Converts the rectangle's bottom-left corner from table coordinates to display
		// coordinates, so the popup opens just under the arrow.
		Point location = _participantTable.getTable().toDisplay(new Point(arrowRect.x, arrowRect.y + arrowRect.height));
		_menu.setLocation(location.x, location.y);
		_menu.setVisible(true);
		// A listener is added on every call; each one disposes the container's current menu,
		// unless it is already disposed, when the container goes away.
		_container.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				//cleanup code
				Menu menu = _container.getMenu();
				if(menu != null && !menu.isDisposed()){
					menu.dispose();
					menu = null;
				}
			}
		});
	}
}
