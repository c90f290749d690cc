/*
 * Shows the participants of a call by handing layout, child widgets and foreground painting to a
 * renderer that can be swapped out, chosen from the participant count, video, incoming or accepted
 * state and the platform. Each paint fills a gradient background and then lets the current
 * renderer draw on top. Property changes from the call window are handled later on the UI thread,
 * where they update the renderer in place or replace it. Replacing it always follows the same
 * order: dispose, null, clear the layout, recreate, then lay out again. The control also accepts
 * drops of people and adds their addresses to the call unless the participant limit would be
 * passed.
 */
package com.ibm.collaboration.realtime.telephony.ui.internal;

import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.internal.PersonGroupTransfer;
import com.ibm.collaboration.realtime.telephony.Address;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.ui.CallHandler;
import com.ibm.collaboration.realtime.telephony.ui.CallWindow;
import com.ibm.collaboration.realtime.telephony.ui.ICallParticipant;
import com.ibm.collaboration.realtime.telephony.ui.ICallWindow;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyCallHandler;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;
import com.ibm.collaboration.realtime.telephony.ui.utils.FontColorConstants;
import com.ibm.collaboration.realtime.telephony.ui.utils.FontColorUtils;
import com.ibm.collaboration.realtime.ui.util.ColorCache;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleControlAdapter;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class CallParticipantsViewerEx extends Composite implements FontColorConstants {
	private ICallWindow _callWindow;

	private ICallParticipantsRenderer _participantsRenderer;
	/**
	 * Stays true until the first paint, and while it is true disablepainting does nothing.
	 */
	private boolean _increation = true;
	/**
	 * Kept in a field so enablepainting and disablepainting add and remove this same listener
	 * instance.
	 */
	private PaintListener pl;

	public CallParticipantsViewerEx(ICallWindow callWindow, Composite parent,
			int style) {

		// DOUBLE_BUFFERED makes SWT draw the background gradient and the renderer output
		// off-screen before showing them.
		super(parent, style | SWT.DOUBLE_BUFFERED);

		_callWindow = callWindow;

		// createRenderer also installs the renderer's layout on this composite, so it has to run
		// before any layout pass.
		_participantsRenderer = createRenderer(_callWindow);
		
		FontColorUtils.populateAllCaches();

		pl = new PaintListener() {
			public void paintControl(PaintEvent event) {
				onPaintControl(event.gc);

			}
		};
		
		addPaintListener(pl);

		// Escape, Return and Tab in either direction are let through as traversals, so focus can
		// leave this custom control. Other traversal kinds keep their default doit.
		addListener(SWT.Traverse, new Listener() {
			public void handleEvent(Event e) {
				switch (e.detail) {
				case SWT.TRAVERSE_ESCAPE:
				case SWT.TRAVERSE_RETURN:
				case SWT.TRAVERSE_TAB_PREVIOUS:
				case SWT.TRAVERSE_TAB_NEXT:
					e.doit = true;
					break;
				}
			}
		});

		// Both adapters report the renderer's accessible text, as the name and as the value. The
		// role is a fixed numeric code.
		final AccessibleAdapter accessibleAdapter = new AccessibleAdapter() {
			public void getName(AccessibleEvent e) {
				e.result = _participantsRenderer.getAccessibleText();
			}
		};

		final AccessibleControlAdapter accessibleControlAdapter = new AccessibleControlAdapter() {
			public void getValue(AccessibleControlEvent e) {
				e.result = _participantsRenderer.getAccessibleText();
			}

			public void getRole(AccessibleControlEvent e) {
				e.detail = 43;
			}
		};

		// The accessibility adapters are only registered while the control has focus and are
		// removed on FocusOut. redraw repaints for the focus change.
		addListener(SWT.FocusIn, new Listener() {
			public void handleEvent(Event e) {
				redraw();
				getAccessible().addAccessibleListener(accessibleAdapter);
				getAccessible().addAccessibleControlListener(
						accessibleControlAdapter);
			}
		});
		addListener(SWT.FocusOut, new Listener() {
			public void handleEvent(Event e) {
				redraw();
				getAccessible().removeAccessibleListener(accessibleAdapter);
				getAccessible().removeAccessibleControlListener(
						accessibleControlAdapter);
			}
		});

		// Each branch is deferred with asyncExec because events may arrive on another thread. Off
		// the UI thread Display.getCurrent returns null, so the default display is used instead.
		_callWindow.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(final PropertyChangeEvent event) {
				if ("PARTICIPANT_ADDED".equals(event
						.getPropertyName())) {
					Display curdisplay = Display.getCurrent();
					if(curdisplay == null){
						curdisplay = Display.getDefault();
					}
					curdisplay.asyncExec(new Runnable()
					{
						public void run()
						{
							
							 // The participants are read when the runnable runs, not when the
							 // event fired, so they include every addition made up to that point.
							 final ICallParticipant[] _participants = _callWindow.getCallParticipants();
								if(_participantsRenderer == null)
								{
									_participantsRenderer = createRenderer(_callWindow);
								}
								else
								{									
									// If the current renderer can still show the new set of
									// participants, only the added one is passed on. Otherwise the
									// renderer is rebuilt, since the count may now call for a
									// different renderer type.
									if(_participantsRenderer.isSupported(_participants)) {
										ICallParticipant participant  = (ICallParticipant)event.getNewValue();
										_participantsRenderer.participantAdded(participant);
										layout();											
									}
									else
									{
										// Nulling the renderer before layout() means a paint
										// during relayout skips it. setLayout(null) stops the old
										// renderer's layout from being used. The second layout()
										// places the new renderer's children.
										_participantsRenderer.dispose();
										_participantsRenderer = null;
										setLayout(null);									    
										layout();									
										_participantsRenderer = createRenderer(_callWindow);
										layout();
									}
								}
								// redraw followed by update forces the repaint to happen now
								// rather than later.
								redraw();
								update(); 
						}}

					);
				}
				
				else if ("VIDEO_ADDED".equals(event
						.getPropertyName())) {
					Display curdisplay = Display.getCurrent();
					if(curdisplay == null){
						curdisplay = Display.getDefault();
					}
					curdisplay.asyncExec(new Runnable()
					{
						public void run()
						{
							// A video addition always rebuilds the renderer, whatever the current
							// one supports, so that hasVideo is taken into account in
							// createRenderer.
							_participantsRenderer.dispose();
							_participantsRenderer = createRenderer(_callWindow);
							layout();
							redraw();
							update();
						}
					});
						
				}
				else if ("IMAGE_VIEW".equals(event
						.getPropertyName())) {
					Display curdisplay = Display.getCurrent();
					if(curdisplay == null){
						curdisplay = Display.getDefault();
					}
					curdisplay.asyncExec(new Runnable()
					{
						public void run()
						{						    
							    // Switching to image view uses the full rebuild sequence, so
							    // createRenderer can pick the image-view renderer.
							    _participantsRenderer.dispose();	
							    _participantsRenderer = null;
								setLayout(null);
								layout();
								_participantsRenderer = createRenderer(_callWindow);
								layout();
								redraw();
								update();
						}
					});
						
				}
			}
		});
		
		final PersonGroupTransfer pgTransfer = PersonGroupTransfer.getInstance();
		final TextTransfer textTransfer = org.eclipse.swt.dnd.TextTransfer
		.getInstance();
		// Text is a registered transfer type, but dragOver rejects every type except the
		// person-group transfer.
		DropTarget target = new DropTarget(this, DND.DROP_DEFAULT | DND.DROP_MOVE
				| DND.DROP_COPY);
		target.setTransfer(new Transfer[] { pgTransfer, textTransfer });
		target.addDropListener(new DropTargetAdapter() {
			// Rejects the drag with DROP_NONE when the type is not supported or when the dragged
			// count would pass the call's participant maximum. The cast assumes the window is a
			// CallWindow.
			public void dragOver(DropTargetEvent event) {
				if (pgTransfer.isSupportedType(event.currentDataType)) {

					Object obj = pgTransfer.nativeToJava(event.currentDataType);
					if (obj instanceof Object[]) {
						Object[] invites = (Object[]) obj;
						String callId = ((CallWindow) _callWindow).getCallID();
						if (TelephonyUtil.ExceedsMaxParticipants(callId,
								invites.length)) {
							event.detail = DND.DROP_NONE; // abort the drop.
						}
					}
				} else {
					event.detail = DND.DROP_NONE; // abort the drop.
				}
			}
			
			// Restores the default operation so that a later drag starts without the DROP_NONE
			// left by dragOver.
			public void dragLeave(DropTargetEvent event) {
				event.detail = DND.DROP_DEFAULT;
			}
			// Only Person entries become addresses, so with three dropped items of which one is a
			// group, two addresses are checked against the limit. Over the limit, a warning shows
			// the manager's maximum and nothing is added. If the check throws
			// TelephonyServiceException, the addresses are still added.
			public void drop(DropTargetEvent event) {
				if (pgTransfer.isSupportedType(event.currentDataType)) {
					Object data = event.data;
					if (data instanceof Object[]) {
						Object[] added = (Object[]) data;
						List addressList = new ArrayList();
						for (int i = 0; i < added.length; i++) {
							if (added[i] instanceof Person) {
								Person person = (Person) added[i];
								Address address = TelephonyUtil
										.createAddressForPerson(person);
								addressList.add(address);
							}
						}

						String callId = ((CallWindow) _callWindow).getCallID();
						try
						{
							if (TelephonyUtil.ExceedsMaxParticipants(callId,
									addressList.size())) {
								
								MessageDialog.openWarning(null,
										Messages.exceed_call_limit_title,
										NLS.bind(Messages.exceeded_num_participants,new Integer(TelephonyCallHandler.getCallManager().getMaximumUsers()) ) );
								return;
							}
						}catch(TelephonyServiceException telepserv)
						{
						}
						CallHandler
								.addParticipants(callId, addressList, "");
						return;
					}

				}
			}
		});
	}

	public ICallWindow getCallWindow() {
		return _callWindow;
	}

	/**
	 * Returns null while no renderer exists, for example between a dispose and its recreation.
	 */
	public ICallParticipant getSelectedParticipant() {
		return _participantsRenderer != null ? _participantsRenderer
				.getSelectedParticipant() : null;
	}

	/**
	 * The window is marked connected at once. The renderer check waits for the UI thread, where a
	 * renderer that cannot show an ongoing call is replaced using the same rebuild order as the
	 * property handlers.
	 */
	public void callAccepted() {
		_callWindow.setConnected(true);
		getDisplay().asyncExec(new Runnable() {
			public void run() {
				if (!_participantsRenderer.isSupportedOnGoingCall()) {
					_participantsRenderer.dispose();
					_participantsRenderer = null;
					setLayout(null);
					layout();
					_participantsRenderer = createRenderer(_callWindow);
					layout();
				}
				redraw();
				update();
			}
		});
	}

	/**
	 * Calls the renderer directly, so this expects one to exist.
	 */
	public CallParticipantCanvas getParticipantCanvas(String participantID) {
		return _participantsRenderer.getParticipantCanvas(participantID);
	}

	/**
	 * Up to 2 participants: an outgoing video call gets the one-to-one video renderer (the table
	 * renderer on Mac), and anything else gets the one-to-one renderer. From 3 to 6: video off Mac
	 * gives the table renderer. Image view or an incoming call gives the six-participant renderer,
	 * unless the call is incoming and already accepted. For example, 4 participants with no video
	 * on an incoming call that is not yet accepted gets the six renderer, and the table renderer
	 * once accepted. From 7 up: video off Mac gets the seven-plus video renderer, and incoming not
	 * accepted gets the seven-plus renderer.
	 */
	protected ICallParticipantsRenderer createRenderer(final ICallWindow callWindow) {
		
			ICallParticipantsRenderer renderer = null;

			int count = callWindow.getParticipantCount();
			
			if (count <= 2) {
				if (callWindow.hasVideo() && !callWindow.isIncomingCall()) {
					if (!TelephonyUtil.isMac()) {
						renderer = new OneToOneVideoParticipantsRendererEx(this);
					} else {
						renderer = new TableParticipantsRendererEx(this);
					}
				} else {
					renderer = new OneToOneParticipantsRendererEx(this);
				}
	
			} else if (count <= 6) {
				if (callWindow.hasVideo() && !TelephonyUtil.isMac()) {
					renderer = new TableParticipantsRendererEx(this);
				} else if ((callWindow.isImageView() || callWindow.isIncomingCall()) && !(callWindow.isIncomingCall() && callWindow.isCallAccepted())) {
					renderer = new SixParticipantsRendererEx(
							this);
				} else {
					renderer = new TableParticipantsRendererEx(this);
				}
	
			} else {
				if (callWindow.hasVideo() && !TelephonyUtil.isMac()) {
					renderer = new SevenPlusVideoParticipantsRendererEx(this);
				} else if (callWindow.isIncomingCall() && !callWindow.isCallAccepted()) {
					renderer = new SevenPlusParticipantsRendererEx(
							this);
				} else {
					renderer = new TableParticipantsRendererEx(this);
				}
			}
	
			// A side effect callers rely on, since every rebuild path clears the layout before
			// calling this.
			setLayout(renderer.getLayout());
	
			return renderer;
	}

	private void onPaintControl(GC gc) {
		
		// Marks that painting has started, which lets disablepainting remove the listener from now
		// on.
		_increation = false;
		Rectangle bounds = getBounds();

		// Incoming calls get one gradient over the full height. Calls in progress get two stacked
		// gradients that share the middle color.
		if (_callWindow.isIncomingCall()) {
			gc.setForeground(ColorCache.getCachedColor("PARTICIPANT_GRADIENT_BOTTOM"));
			gc.setBackground(ColorCache.getCachedColor("PARTICIPANT_GRADIENT_TOP"));
			gc.fillGradientRectangle(0, 0, bounds.width, bounds.height, true);
		} else {
			// Paint the top half
			gc.setForeground(ColorCache.getCachedColor("PARTICIPANT_INCALL_GRADIENT1_TOP"));
			gc.setBackground(ColorCache.getCachedColor("PARTICIPANT_INCALL_GRADIENT_TOP"));
			gc.fillGradientRectangle(0, 0, bounds.width, bounds.height / 2, true);

			// Paint the bottom half
			gc.setForeground(ColorCache.getCachedColor("PARTICIPANT_INCALL_GRADIENT_TOP"));
			gc.setBackground(ColorCache.getCachedColor("PARTICIPANT_INCALL_GRADIENT_BOTTOM"));
			// The bottom half's height is height - height/2 so odd heights leave no gap: for 101
			// the top is 50 rows and the bottom starts at 50 with 51 rows.
			gc.fillGradientRectangle(0, bounds.height / 2, bounds.width, bounds.height
					- bounds.height / 2, true);
		}

		// The renderer is null during a rebuild, and then only the background is drawn.
		if (_participantsRenderer != null) {
			_participantsRenderer.paint(gc);
		}
	}

	public void enablepainting(){
		addPaintListener(pl);
	}

	public void disablepainting(){
		// Before the first paint this is ignored, so the listener stays registered.
		if(!_increation)
		removePaintListener(pl);
	}
}
