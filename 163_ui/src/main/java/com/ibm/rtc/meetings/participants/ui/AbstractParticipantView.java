package com.ibm.rtc.meetings.participants.ui;

import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.participants.Participant;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Base class for participant views.
 * 
 * Sub-classes should not implement {@link IParticipantView} directly, since this class
 * provides a full implementation of all extension point methods.  Implementers
 * should extend this class and override methods as needed.
 */
public abstract class AbstractParticipantView implements IParticipantView {

	/**
	 * All fields are null or false until initialize, createView and handleSessionAvailable have
	 * run.
	 */
	private Action viewSelectionAction = null;
	private Control viewControl = null;
	private ParticipantViewsContainer viewContainer = null;
	private Session session = null;
	private MouseListener mouseListener = null;
	private MouseTrackListener mouseTrackListener = null;
	private boolean isSelected = false;
	
	/**
	 * Implementation is provided as part of {@link AbstractParticipantView}
	 */
	public final void initialize(ParticipantViewsContainer viewContainer, Action viewSelectionAction) {
		// The container and action are stored before initializeItem runs, so subclasses can use
		// them there.
		setViewsContainer(viewContainer);
		setViewSelectionAction(viewSelectionAction);
		initializeItem();
	}

	/**
	 * Implementation is provided as part of {@link AbstractParticipantView}
	 */
	public void select() {
		// The flag is set even when there is no selection action. The check state is changed only
		// when it differs, so repeated calls leave the action untouched.
		isSelected = true;
		if(getViewSelectionAction() != null) {
			if (!getViewSelectionAction().isChecked()) {
				getViewSelectionAction().setChecked(true);
			}
		}
	}

	/**
	 * Implementation is provided as part of {@link AbstractParticipantView}
	 */
	public void deselect() {
		isSelected = false;
		if(getViewSelectionAction() != null) {
			if (getViewSelectionAction().isChecked()) {
				getViewSelectionAction().setChecked(false);
			}
		}
	}
	
	/**
	 * Reflects only the last select or deselect call, not the action's check state.
	 */
	public boolean isViewSelected(){
		return isSelected;
	
	}

	/**	
	 * Allows implementers to provide custom initialization
	 * behavior as part of the view activator
	 */
	protected abstract void initializeItem();
	
	/**
	 * Allows implementers to create the body of the view by returning
	 * the desired composite to display for this item.  
	 * @param parent Root view composite
	 * @return Composite with the UI for this item
	 */
	public abstract Control createViewControl(Composite parent);
	
	public final Control createView(Composite parent) {
		// The returned control is stored, so getViewControl is null until this has run once.
		setViewControl(createViewControl(parent));
		return getViewControl();
	}

	/**
	 * Sets the body composite for this view.
	 * Normally this is set in {@link IParticipantView#createView(Composite)}
	 */
	protected final void setViewControl(Control viewControl) {
		this.viewControl = viewControl;
	}
	
	/**
	 * Implementation is provided as part of {@link AbstractParticipantView}
	 */
	public final Control getViewControl() {
		return viewControl;
	}

	private final void setViewSelectionAction(Action viewSelectionAction) {
		this.viewSelectionAction = viewSelectionAction;
	}
	
	/**
	 * Implementation is provided as part of {@link AbstractParticipantView}
	 */
	public final Action getViewSelectionAction() {
		return viewSelectionAction;
	}
	
	private final void setViewsContainer(ParticipantViewsContainer viewContainer) {
		this.viewContainer = viewContainer;
	}
	
	/**
	 * Returns the {@link ParticipantViewsContainer} which hosts
	 * this {@link IParticipantView}
	 * @return the hosting container
	 */
	protected final ParticipantViewsContainer getViewContainer() {
		return viewContainer;
	}
	
	/**
	 * Implementation is provided as part of {@link AbstractParticipantView}
	 */
	public void dispose() {
		// Implementers can provide custom behavior
	}

	/**
	 * Returns the selection provider for the participants shown in this view
	 */
	public abstract ISelectionProvider getParticipantSelectionProvider();

	/**
	 * Implementation is provided as part of {@link AbstractParticipantView}
	 */
	public void handleParticipantsAdded(List<Participant> participants) {
		// Implementers can provide custom behavior
	}

	/**
	 * Implementation is provided as part of {@link AbstractParticipantView}
	 */
	public void handleParticipantsRemoved(List<Participant> participants) {
		// Implementers can provide custom behavior
	}

	/**
	 * Implementation is provided as part of {@link AbstractParticipantView}
	 */
	public void handleParticipantsInvited(List<Participant> participants) {
		// Implementers can provide custom behavior
	}

	/**
	 * Implementation is provided as part of {@link AbstractParticipantView}
	 */
	public void handleRoomInformationUpdate() {
		// Implementers can provide custom behavior
	}

	/**
	 * Implementation is provided as part of {@link AbstractParticipantView}
	 */
	public void handleKeyPressed(KeyEvent keyEvent, Participant[] participants) {
		// Implementers can provide custom behavior
	}

	/**
	 * Implementation is provided as part of {@link AbstractParticipantView}
	 */
	public void handleRefreshView(Participant participant) {
		// Implementers can provide custom behavior
	}

	/**
	 * Implementation is provided as part of {@link AbstractParticipantView}
	 */
	public void registerMouseListener(MouseListener mouseListener) {
		// Requires createView to have run first, since the listener is added to the view control.
		// Only the latest listener is remembered, but earlier ones stay attached.
		setMouseListener(mouseListener);
		getViewControl().addMouseListener(mouseListener);
	}

	/**
	 * Implementation is provided as part of {@link AbstractParticipantView}
	 */
	public void registerMouseTrackListener(MouseTrackListener mouseTrackListener) {
		setMouseTrackListener(mouseTrackListener);
		getViewControl().addMouseTrackListener(mouseTrackListener);
	}

	/**
	 * Implementation is provided as part of {@link AbstractParticipantView}
	 */
	public void registerKeyListener(KeyListener keyListener) {
		// Unlike the mouse listeners, the key listener is not stored for later retrieval.
		getViewControl().addKeyListener(keyListener);
	}

	/**
	 * Implementation is provided as part of {@link AbstractParticipantView}
	 */
	public final void handleSessionAvailable(Session session) {
		// The session is stored before the hook runs, so subclasses can call getSession inside it.
		setSession(session);
		handleSessionAvailable();
	}

	/**
	 * Returns an empty array by default.  Sub-classes can provide their own list of menu items
	 */
	public IAction[] getContextMenuItems(Participant[] participants) {
		// A new empty array is returned on each call; the result is never null.
		return new IAction[]{};
	}
	
	/**
	 * Sub-classes can provide their own behavior
	 * based on the availability of the session object
	 */
	protected void handleSessionAvailable() {
		// Sub-classes can provide their own behavior
	}
	
	/**
	 * Sets the session used to display data for this view
	 * @param session
	 */
	protected final void setSession(Session session) {
		this.session = session;
	}
	
	/**
	 * Returns the session associated with this view
	 * @return the session
	 */
	protected final Session getSession() {
		return session;
	}
	
	/**
	 * Returns the {@link MouseListener} used for mouse button events on this item
	 * @return the mouse listener
	 */
	protected MouseListener getMouseListener() {
		return mouseListener;
	}

	/**
	 * Returns the {@link MouseTrackListener} used for mouse enter/exit event on this item
	 * @return the mouse track listener
	 */
	protected MouseTrackListener getMouseTrackListener() {
		return mouseTrackListener;
	}

	protected void setMouseListener(MouseListener mouseListener) {
		this.mouseListener = mouseListener;
	}

	protected void setMouseTrackListener(MouseTrackListener mouseTrackListener) {
		this.mouseTrackListener = mouseTrackListener;
	}
}
