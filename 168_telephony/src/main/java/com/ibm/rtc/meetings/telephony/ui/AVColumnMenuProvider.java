package com.ibm.rtc.meetings.telephony.ui;

import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.internal.ParticipantInternal;
import com.ibm.collaboration.realtime.telephony.ui.internal.FloorControlMenuManager;
import com.ibm.collaboration.realtime.telephony.ui.utils.ImageUtils;
import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.participants.Participant;
import com.ibm.rtc.meetings.participants.ui.CenteredImgDrawProvider;
import com.ibm.rtc.meetings.participants.ui.IColumnProvider;

import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Logger;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * This Participant Panel Column provider provides floor control participant popup menus.
 * It also handles the keyboard event (on the Participant column) to cause the popup
 * to be shown with keyboard
 */
public class AVColumnMenuProvider implements IColumnProvider {
	LabelProvider _labelProvider = null;
	TableColumn _col = null;
	private Session _session;
	private TableViewer _viewer = null;
	// Manages the Show Context Menu event when a key is pressed in the table
	private Menu _contextMenu = null;

	private static final String CNAME = AVColumnMenuProvider.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CNAME);

	/**
	 * Cache of menu managers keyed by participant id. It is created on first lookup and set back
	 * to null when the table is disposed, so a later lookup starts a new empty map.
	 */
	private HashMap<String,FloorControlMenuManager> _floorControlMenuManagerMap = null;

	public AVColumnMenuProvider() {
		_labelProvider = new LabelProvider();
	}

	@Override
	public Object getColumnLabelProvider() {
		return _labelProvider;
	}

	@Override
	public void handleMouseExit(MouseEvent event) {
		// nothing

	}
	@Override
	public void handleMouseMoveEvent(MouseEvent event) {
		// nothing
	}
	
	/**
	 * Get a floor control menu manager for a participant. The floor control menu managers
	 * are cached and reused based on the specified participant.
	 * But the participant may change, which makes the menu manager cache invalid. In that case the existing cached floor control menu manager
	 * is disposed and a new one is created and added to the map. The map is keyed by the participant id.
	 *  
	 * @param participant
	 * @param callId
	 */
	public FloorControlMenuManager getFloorControlMenuManager(ParticipantInternal participant, String callId) {
		if (_floorControlMenuManagerMap==null) {
			_floorControlMenuManagerMap = new HashMap<String,FloorControlMenuManager>();
		}
		// The participant must not be null, since its id is read here.
		FloorControlMenuManager manager = _floorControlMenuManagerMap.get(participant.getId());
		// Did I get a manager in the map?
		if (manager!=null) {
			// Verify that it was set with the right value
			ParticipantInternal participantSet = manager.getParticipant();
			// If the participant inside the manager does exist AND is NOT equal to the param I got then 
			// I need to dispose and retrieve
			if (participantSet!=null && participantSet!=participant) {
				// A cached manager holding a different participant object (identity, not equals)
				// is replaced. One whose participant is null is kept and reused as is.
				manager.dispose();
				manager=null;
			} 
		}
		if (manager==null) {
			// getController() resolves through _session, so this needs sessionAvailable to have
			// run first.
			manager = new FloorControlMenuManager(participant, callId, getController().getAVControlShelf());
			manager.setTraditionalDisplayMode(false);
			// Overwrites the disposed manager's entry under the same participant id.
			_floorControlMenuManagerMap.put(participant.getId(), manager);
		}
		return manager;
	}

	/**
	 * The keyboard has been pressed.
	 * If the keyDown event is a show context menu then produce the popup for this participant
	 * in the FloorControl panel
	 * @param event
	 * @param selection
	 */
	public void handleKeyPressed(KeyEvent event, Participant[] selection) {
		Participant participant = null;
		// An empty or multi-row selection returns without building a menu.
		if (selection.length==1) {
			participant = selection[0];
		} else {
			// When there are more the 1 participant selected (multi-select))
			// the context menu is never available
			return;
		}
		// Ctrl+Shift+F10 shows the context menu
		if ( event.stateMask == (SWT.CTRL | SWT.SHIFT) && event.keyCode == SWT.F10 ) {
			// Only one keyboard context menu is kept. The previous one is disposed before a new
			// one is made.
			if (_contextMenu!=null) {
				_contextMenu.dispose();
			}
			_contextMenu = new Menu(_viewer.getTable());

			// The floor control menu is offered only to a moderator, and never for the local
			// participant. Otherwise the empty Menu is created but not shown.
			if (getController().isModerator() && getController().getLocalParticipant() != participant) {
				String selectedParticipantUserUri = getController().getCallId();
				ParticipantInternal participantImpl = getController().getCallParticipant(participant);

				// Add menuManager so that selecting Floor Control items may be dispatched
				MenuManager menuManager = new MenuManager();
				FloorControlMenuManager floorControlMenuManager = getFloorControlMenuManager(participantImpl, selectedParticipantUserUri);
				floorControlMenuManager.setMenuManager(menuManager);
				menuManager.add(floorControlMenuManager);
				// The placeholder Menu only supplies the parent control. It is disposed and the
				// menu built by the manager replaces it in _contextMenu.
				Menu placeholder = _contextMenu;
				_contextMenu = menuManager.createContextMenu(placeholder.getParent());
				placeholder.dispose();
				_contextMenu.setVisible(true);
				int columnIndex = _viewer.getTable().indexOf(_col);
				// Opens at the right edge and vertical middle of the selected row's cell in this
				// column. For example, a cell at x=10, width 30, y=40, height 20 gives table point
				// (40, 50), which is then converted to display coordinates.
				Rectangle bounds = _viewer.getTable().getSelection()[0].getBounds(columnIndex);
				_contextMenu.setLocation(_viewer.getTable().toDisplay(bounds.x+bounds.width,bounds.y+bounds.height/2));
			}
		}

	}

	class MeetingFloorControlAction extends Action {
	}

	public void sessionAvailable(Session session) {
		_session = session;
		getController().registerAVColumnMenuProvider(this);
	}

	public void setTableColumn(TableColumn tableColumn) {
		_col = tableColumn;
		// Fixed 30-pixel width; the column shows only the centered status image.
		_col.setWidth(30);
	}

	public void setTableViewer(final TableViewer viewer) {
		_viewer = viewer;
		// Create the pop-up menu and add the listener
		viewer.getTable().addMouseListener(new MouseListener(){
			
			@Override
			public void mouseDown(MouseEvent me) {
				// Right edges are summed left to right, and the first column whose right edge is
				// at or beyond the click x is the clicked one. For example, with widths 30 and
				// 120, a click at x=100 passes edge 30 and stops at column 1, whose edge is 150.
				int x = 0;
				for (int i=0;i<viewer.getTable().getColumnCount();i++) {
					x += viewer.getTable().getColumn(i).getWidth();
					if (me.x > x ) {
						continue;
					} else {
						//	Determine which column was clicked
						if (viewer.getTable().getColumn(i)==_col) {
							Participant selectedParticipant = getParticipantAt(new Point(me.x,me.y),viewer);
                            if (selectedParticipant!=null) {

								// Retrieve the selected participant from the SWT data and display a pop-up menu
								if (_contextMenu!=null) {
									_contextMenu.dispose();
								}
								Menu contextMenu = new Menu(viewer.getTable());
								_contextMenu = contextMenu;

								if (getController().isModerator() && getController().getLocalParticipant() != selectedParticipant) {
									String selectedParticipantUserUri = getController().getCallId();
									ParticipantInternal selectedParticipantInternal = getController().getCallParticipant(selectedParticipant);
									if (selectedParticipantInternal == null) {
										return;
									}

									MenuManager menuManager = new MenuManager();

									FloorControlMenuManager floorControlMenuManager = getFloorControlMenuManager(selectedParticipantInternal,selectedParticipantUserUri);
									floorControlMenuManager.setMenuManager(menuManager);
									menuManager.add(floorControlMenuManager);

									Menu placeholder = contextMenu;
									contextMenu = menuManager.createContextMenu(placeholder.getParent());
									placeholder.dispose();
									_contextMenu = contextMenu;
									
									// For a disconnected participant the menu is still built and
									// positioned but never made visible.
									if( selectedParticipantInternal.isDisconnected() ) {
										// the menu is not shown for a disconnected participant
									} else {
										contextMenu.setVisible(true);
									}
									contextMenu.setLocation(viewer.getTable().toDisplay(me.x,me.y));
								}
							}
						}
						// Stops at the first column containing x, whether or not it is this
						// provider's column.
						break;
					}
				}
			}

			@Override
			public void mouseUp(MouseEvent event) {}

			@Override
			public void mouseDoubleClick(MouseEvent event) {}});

		// Dispose the context menu and the cached FloorControlMenuManagers with the table
		viewer.getTable().addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				// Runs when the table is disposed, releasing the keyboard menu and every cached
				// manager.
				if (_contextMenu != null) {
					_contextMenu.dispose();
					_contextMenu = null;
				}
				if (_floorControlMenuManagerMap!=null) {
					Iterator<FloorControlMenuManager> itor = _floorControlMenuManagerMap.values().iterator();
					while (itor.hasNext()) {
						FloorControlMenuManager fcmm = itor.next();
						if (fcmm!=null) {
							fcmm.dispose();
						}
					}
					_floorControlMenuManagerMap=null;
				}
			}
		});

	}

	/*  Obtain the participant at the X Y position specified in the viewer.
	 *  If the X Y position doesn't resolve to an actual participant a null is returned.
	 */
	public Participant getParticipantAt(Point point,final TableViewer viewer) {

		Participant selectedParticipant = null;
		TableItem tableItem = viewer.getTable().getItem(point);
		if (tableItem!=null) {
			// Item data is cast to Participant; a row holding any other type fails here.
			selectedParticipant = (Participant)tableItem.getData();
		}
		return selectedParticipant;
	}

	class LabelProvider extends CenteredImgDrawProvider {

		/* (non-Javadoc)
		 * @see com.ibm.rtc.meetings.participants.ui.CenteredImgDrawProvider#getToolTipText(java.lang.Object)
		 */
		@Override
		public String getToolTipText( Object element ) {
			String tooltip = null;

			// No tooltip is shown until the local participant's call is connected.
			if( !AVCallHandlerEx.getInstance().isCallConnected(getController().getCallId(), getController().getLocalCallParticipant()) ) {
				return tooltip;
			}

			ParticipantInternal pInternal = getController().getCallParticipant( (Participant) element );

			// If a call participant (pInternal) can be retrieved...
			if (pInternal!=null) {
				// If the participant is connected or on hold
				if( pInternal.isConnected() || pInternal.isPaused() ) {
					// Connected
					tooltip = Messages.other_user_status_connected;
					// Hold takes precedence over mute. A connected, unmuted participant gets the
					// plain connected text.
					if( pInternal.isPaused() ) {
						tooltip = Messages.other_user_status_on_hold;
					} else if( pInternal.isAudioMuted() ) {
						tooltip = Messages.other_user_status_on_mute;
					}
				}
			}
			return tooltip;
		}

		protected Image getImage(Object element) {
			if( !AVCallHandlerEx.getInstance().isCallConnected(getController().getCallId(), getController().getLocalCallParticipant()) ) {
				return null;
			}

			ParticipantInternal pInternal = getController().getCallParticipant( (Participant) element );

			Image imageToReturn = null;
			if (pInternal!=null) {

				// Is the local user moderator and the element another participant?
				boolean isModerator=false;
				// The moderator icon variants apply to every row except the local participant, and
				// only when the local user is moderator.
				if (getController().isModerator() && getController().getLocalParticipant() != (Participant)element) {
					isModerator=true;
				}

				// If the participant is Connected or on Hold
				if( pInternal.isConnected() || pInternal.isPaused() ) {
					// Speaking has the highest level of priority and overrides the participant icon
					if (pInternal.isTalking()) {
						if (isModerator) {
							imageToReturn = ImageUtils.getImage("images/oneUI/ST9_speaking_dd.png");
						} else {
							imageToReturn = ImageUtils.getImage("images/oneUI/ST9_speaking.png");
						}
					} else {
						// Default image
						if (isModerator) {
							imageToReturn = Constants.imageParticipantConnectedMod;
						} else {
							imageToReturn = Constants.imageParticipantConnected;
						}

						// If the participant is on Hold (paused)
						if( pInternal != null && pInternal.isPaused() ) {
							if (isModerator) {
								imageToReturn = Constants.imageParticipantOnHoldMod;	
							} else {
								imageToReturn = Constants.imageParticipantOnHold;
							}
						// If the participant is muted		
						} else if( pInternal != null && pInternal.isAudioMuted() ) {
							if (isModerator) {
								imageToReturn = Constants.imageParticipantOnMuteMod;
							} else {
								imageToReturn = Constants.imageParticipantOnMute;
							}
						}
					}

				}
			}
			return imageToReturn;
		}
	}

	private AVController getController() {
		// The controller is looked up from the session on every call, not cached.
		return AVController.getController(_session);
	}
	public TableViewer getTableViewer() {
		return _viewer;
	}
}
