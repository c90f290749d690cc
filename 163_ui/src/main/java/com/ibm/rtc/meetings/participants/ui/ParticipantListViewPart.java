/*
 * Hosts a set of participant list views, loaded from an extension point, in one workbench view,
 * with an invite, chat and permissions toolbar and a bottom bar. The session arrives later through
 * SessionHandler. Once it does, the part registers for session notifications and forwards each one
 * to every view on the SWT display thread. When the session asks for large-meeting optimisation
 * and the "overrideLargeMeetings" preference is off, participant adds and removes only refresh the
 * title, and the views are cleared. Per-view mouse, key and selection handlers drive the chat
 * button, live-name context menus and hover business cards.
 */
package com.ibm.rtc.meetings.participants.ui;

import com.ibm.collaboration.realtime.imhub.actions.ChatAction;
import com.ibm.collaboration.realtime.invitations.BasicInviteDialog;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonGroupTransfer;
import com.ibm.collaboration.realtime.people.internal.livenames.BusinessCardServiceImpl;
import com.ibm.collaboration.realtime.people.internal.livenames.LiveNameServiceUtil;
import com.ibm.collaboration.realtime.servicehub.ServiceException;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.rcp.jface.action.SActionContributionItem;
import com.ibm.rcp.realtime.livenames.LiveNameContextMenu;
import com.ibm.rcp.realtime.livenames.LiveNameService;
import com.ibm.rcp.realtime.livenames.ui.BusinessCardService;
import com.ibm.rcp.realtime.livenames.ui.HoverBusinessCard;
import com.ibm.rcp.swt.swidgets.SToolBar;
import com.ibm.rcp.swt.swidgets.SToolItem;
import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.core.SessionAdapter;
import com.ibm.rtc.meetings.integration.actions.InvitePeopleActionUtils;
import com.ibm.rtc.meetings.participants.Participant;
import com.ibm.rtc.meetings.participants.ParticipantListController;
import com.ibm.rtc.meetings.participants.ui.actions.EjectUserAction;
import com.ibm.rtc.meetings.participants.ui.actions.MakePresenterAction;
import com.ibm.rtc.meetings.participants.ui.actions.SetPermissionsAction;
import com.ibm.rtc.meetings.participants.ui.actions.ViewPermissionsAction;
import com.ibm.rtc.meetings.participants.ui.strings.Messages;
import com.ibm.rtc.meetings.permissions.PermissionsController;
import com.ibm.rtc.meetings.presentationevents.DisableMenuEvent;
import com.ibm.rtc.meetings.util.ShellUtils;
import com.ibm.rtccore.notificationcenter.Notification;
import com.ibm.rtccore.notificationcenter.NotificationListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.ViewPart;

/**
 * The "standard" ViewPart implementation for managing participants in an RTC session
 * 
 * Note: extensions can ADD a participant list to this container
 */
public class ParticipantListViewPart extends ViewPart implements NotificationListener, IParticipantSelectionListener {

    /**
     * Views in the order addView was called: extension views sorted by displayOrder, then
     * PerfInfoView last. checkForPerfImprovements picks views by position in this list, so the
     * order matters.
     */
    private List<IParticipantView> viewList = new ArrayList<IParticipantView>();

    /**
     * Created in createPartControl. Session callbacks and most handlers dereference it, so it must
     * exist before the session can arrive.
     */
    private ParticipantViewsContainer viewContainer = null;

    /**
     * Stays null until handleSessionAvailable runs. Notifications are registered only after it is
     * set, so notification() can rely on it being non-null.
     */
    private Session session = null;

    private Image inviteOthersImage = null;

    private Image chatImage = null;

    /**
     * Enabled by handleParticipantsSelected only when some selected participant has a live name
     * with a non-zero status. It starts disabled.
     */
    private SToolItem chatToolItem = null;

    /**
     * At most one hover card is kept. It is replaced when the pointer hovers a participant with a
     * different live name, and disposed and set to null by hideBizCard.
     */
    private HoverBusinessCard bizCard = null;

    private Logger logger = Logger.getLogger(ParticipantListViewPart.class.getName());

    /**
     * Context-menu contribution ids that are removed each time the live-name menu is about to
     * show. It is filled once in createPartControl; only contains() is used, so repeated ids have
     * no extra effect.
     */
    private List<String> rejectedLiveNameActions = new ArrayList<String>();

    private Composite mainComposite;

    /**
     * Fetched lazily from the session and cached by getPermissionsController after the first
     * non-null lookup.
     */
    private PermissionsController permissionsController = null;
    
    /**
     * The make-presenter, view-permissions and eject actions are built once in
     * createContextMenuActions and reused by every context menu, with their selection reset each
     * time a menu opens.
     */
    private MakePresenterAction makePresenterAction = null;
    
    private ViewPermissionsAction viewPermissionsAction = null;
    
    private EjectUserAction ejectUsersAction = null;
    
    /**
     * Set from the "enableDebugWindow" preference. When true, hovering any participant feeds
     * userInfoShell instead of showing a business card.
     */
    private boolean isDebugWindowEnabled = false;

    private FloatingUserInfoShell userInfoShell = null;
    
    /**
     * Read from the "overrideLargeMeetings" preference in createPartControl. When true, the
     * session's large-meeting flag is ignored and every notification is fully handled.
     */
    private boolean ignoreLargeMeetingMode = false;
    
    /**
     * @return liveName actions to exclude
     */
    private List<String> getDisallowedLiveNameActions() {
        // Returns the field itself rather than a copy, so the adds in createPartControl change the
        // list used by handleContextMenuAboutToShow.
        return rejectedLiveNameActions;
    }

    public void dispose() {
        // The view list is emptied after the part is disposed, and the debug shell, if any, is
        // closed last. The session's notifications stop reaching this part first.
        if (getSession() != null) {
            // These types must match the ones registered in handleSessionAvailable; a type left
            // out here would keep notifying this part after disposal.
            for (String type : new String[] { "ParticipantAdded", "ParticipantRemoved", "InviteeAdded", "InviteeRemoved",
                    "LiveNameStatusChange", "roomInfoRefreshed", "notification.permissionsChanged", "AttributeChanged", "RefreshView" }) {
                getSession().getNotificationCenter().removeNotificationListener(type, this);
            }
        }
        super.dispose();
        // Runnables already queued through asyncExec then iterate an empty list, so the views get
        // no more callbacks.
        viewList.clear();
        if (userInfoShell != null) userInfoShell.close();
    }

    // IParticipantSelectionListener implementation start
    public void handleParticipantsSelected(Participant[] participants) {
        if (logger.isLoggable(Level.FINEST)) { logger.finest("Participants selected -- " + participants.length); }

        // Example: for [A with no live name, B with status 0, C with a non-zero status], A and B
        // are skipped and the loop stops at C with the button enabled. An empty array leaves it
        // disabled.
        boolean enableButton = false;

        // At least one selected participant must have a known live name status in order to chat
        if (participants != null && participants.length > 0) {
            for (int i=0;i<participants.length;i++) {
                if (participants[i].getLiveName() == null) { continue; } 
                
                if (participants[i].getLiveName().getStatus() == 0) { continue; } 

                enableButton = true;
                break;
            }
        }
        
        getChatToolItem().setEnabled(enableButton);
    }
    // IParticipantSelectionListener implementation stop

    // NotificationListener implementation start
    public void notification(final Notification notification) {
        // The notification center may call in on any thread, so view work is posted with
        // asyncExec. In large-meeting mode only add and remove are acted on, by refreshing the
        // participant count in the title; the other list notifications are dropped.
        if (getSession().getOptimizeForLargeMeeting() && !ignoreLargeMeetingMode) {
            if (notification.getType().equals("ParticipantAdded") ||
                    notification.getType().equals("ParticipantRemoved")) {
                Display.getDefault().asyncExec(new Runnable() {
                    public void run() {
                        firePropertyChange(IWorkbenchPart.PROP_TITLE);
                    }
                });
            }
        } else {
            if (notification.getType().equals("ParticipantAdded")) {
                // The data of add, remove, invite and attribute notifications is cast to a List of
                // participants, which is captured as final for the runnable.
                final List participants = (List)notification.getData();
    
                getViewContainer().getDisplay().asyncExec(new Runnable() {
                    public void run() {
                        handleParticipantsAdded(participants);
                    }
                });
            } else if (notification.getType().equals("ParticipantRemoved")) {
                final List data = (List)notification.getData();
    
                if (!getViewContainer().isDisposed()) {
                    getViewContainer().getDisplay().asyncExec(new Runnable() {
                        public void run() {
                            handleParticipantsRemoved(data);
                        }
                    });
                }
            } else if (notification.getType().equals("AttributeChanged")) {
                // Each view receives both the notification and its changed-attribute list.
                final List attrsChanged = (List)notification.getData();
    
                getViewContainer().getDisplay().asyncExec(new Runnable() {
                    public void run() 
                    {
                        for (Iterator iterator = getViewList().iterator(); iterator.hasNext();) {
                            IParticipantView view = (IParticipantView) iterator.next();
                            view.handleUserAttributeChanged(notification, attrsChanged);
                        }
                    }
                });
    
            } else if (notification.getType().equals("InviteeAdded")) {
                final List data = (List)notification.getData();
    
                if (!getViewContainer().isDisposed()) {
                    getViewContainer().getDisplay().asyncExec(new Runnable() {
                        public void run() {
                            handleParticipantsInvited(data);
                        }
                    });
                }
            } else if (notification.getType().equals("InviteeRemoved")) {
                // An invitee removal reuses handleParticipantsRemoved, so it also fires a title
                // refresh.
                final List data = (List)notification.getData();
    
                if (!getViewContainer().isDisposed()) {
                    getViewContainer().getDisplay().asyncExec(new Runnable() {
                        public void run() {
                            handleParticipantsRemoved(data);
                        }
                    });
                }
            } else if (notification.getType().equals("LiveNameStatusChange")) {
                // For live-name status changes the participant is the sender of the notification,
                // not its data.
                final Participant participant = (Participant)notification.getSender();
    
                if (!getViewContainer().isDisposed()) {
                    getViewContainer().getDisplay().asyncExec(new Runnable() {
                        public void run() {
                            handleRefreshView(participant);
                        }
                    });
                }
            } else if (notification.getType().equals("RefreshView")) {
                if (!getViewContainer().isDisposed()) {
                    getViewContainer().getDisplay().asyncExec(new Runnable() {
                        public void run() {
                            // The data is read inside the runnable. A Participant refreshes one
                            // entry, null refreshes every view, and any other type is ignored.
                            Object o = notification.getData();
    
                            if (o instanceof Participant) {
                                handleRefreshView((Participant)o);
                            } else if (o == null) {
                                handleRefreshEntireView();
                            }
                        }
                    });
                }
    
            }
        }
        // These two are handled in both modes and run on the notifying thread itself, not through
        // asyncExec. A room-info refresh re-evaluates large-meeting mode, which may change the
        // selected view.
        if (notification.getType().equals("roomInfoRefreshed")) {
            checkForPerfImprovements();
        }
        else if (notification.getType().equals("notification.permissionsChanged")){
             handleRoomInfoRefresh();
        }
    }
    
    /**
     * Asks every view to reload its room information; it does the same as handleRefreshEntireView.
     */
    private void handleRoomInfoRefresh(){
        for (IParticipantView view : getViewList()) {
            view.handleRoomInformationUpdate();
        } 
    }


    /**
     * Fans the added participants out to every view, then fires PROP_TITLE so getTitle recomputes
     * the participant count.
     */
    protected void handleParticipantsAdded(List<Participant> data) {
        for (IParticipantView view : getViewList()) {
            view.handleParticipantsAdded(data);
        }
        firePropertyChange(IWorkbenchPart.PROP_TITLE);
    }

    /**
     * Used for both participant and invitee removals; it fires PROP_TITLE after the views have
     * updated.
     */
    protected void handleParticipantsRemoved(List<Participant> data) {
        for (IParticipantView view : getViewList()) {
            view.handleParticipantsRemoved(data);
        }
        firePropertyChange(IWorkbenchPart.PROP_TITLE);
    }

    /**
     * Unlike add and remove, an invitation does not refresh the title.
     */
    protected void handleParticipantsInvited(List<Participant> data) {
        for (IParticipantView view : getViewList()) {
            view.handleParticipantsInvited(data);
        }
    }

    protected void handleRefreshEntireView() {
        for (IParticipantView view : getViewList()) {
            view.handleRoomInformationUpdate();
        } 
    }

    /**
     * Called for one participant, either from a live-name status change or from a RefreshView
     * carrying a Participant.
     */
    protected void handleRefreshView(Participant p) {
        if (logger.isLoggable(Level.FINER)) { 
            logger.finer("Received a live name refresh for " + p.getDisplayName()); 
        }

        for (IParticipantView view : getViewList()) {
            view.handleRefreshView(p);
        } 
    }

    /**
     * Passes the topmost shell to the adapter's init. The session callback can arrive off the UI
     * thread, so it hops onto the container's display before touching widgets.
     */
    private class SessionHandler extends SessionAdapter {
        public SessionHandler(Shell s)
        {
            init(s);
        }

        public void sessionAvailable(final Session session) {
            getViewContainer().getDisplay().asyncExec(new Runnable() {
                public void run() {
                    handleSessionAvailable(session);
                }
            });
        }
    }

    /**
     * Null or disposed controls are skipped. Drops of text or person groups are handled by a
     * listener bound to the current session, so this must run after setSession.
     */
    private void createLiveNameDropTarget(Control control) {
        if ((control != null) && (!control.isDisposed())) {
            DropTarget dropTarget = new DropTarget(control, DND.DROP_DEFAULT | DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_LINK);
            List transferList = new ArrayList();
            transferList.add(TextTransfer.getInstance());
            transferList.add(PersonGroupTransfer.getInstance());
            dropTarget.setTransfer((Transfer[])transferList.toArray(new Transfer[0]));

            dropTarget.addDropListener(new LiveNamesDropTargetListener(getSession()));
        }
    }

    /**
     * The session is stored before listeners are registered, and the title is refreshed only after
     * setSession so getTitle can find the participant controller.
     */
    public void handleSessionAvailable(Session session) {
        setSession(session);
        session.getNotificationCenter().addNotificationListener("ParticipantAdded", this);
        session.getNotificationCenter().addNotificationListener("ParticipantRemoved", this);
        session.getNotificationCenter().addNotificationListener("InviteeAdded", this);
        session.getNotificationCenter().addNotificationListener("InviteeRemoved", this);
        session.getNotificationCenter().addNotificationListener("LiveNameStatusChange", this);
        session.getNotificationCenter().addNotificationListener("roomInfoRefreshed", this);
        session.getNotificationCenter().addNotificationListener("notification.permissionsChanged", this);
        session.getNotificationCenter().addNotificationListener("AttributeChanged", this);
        session.getNotificationCenter().addNotificationListener("RefreshView", this);

        firePropertyChange(IWorkbenchPart.PROP_TITLE);

        // Each view receives the session before its drop control is wired. The toolbar becomes a
        // drop target as well.
        for (IParticipantView view : getViewList()) {
            view.handleSessionAvailable(session);
            createLiveNameDropTarget(view.getDropTargetListener());
        }
        createLiveNameDropTarget(getViewContainer().getToolBar());
        // Needs both the session and the full view list; it then chooses and selects the view that
        // fits the meeting mode.
        checkForPerfImprovements();

        getMainComposite().layout(true);
    }

    /**
     * In large-meeting mode it selects the view at index 2 and, for each view, clears its UI and
     * posts a presentationDisableMenu event with false. Otherwise it selects index 0 and posts one
     * event with true. The list must hold at least three views in the first case and one in the
     * second. Example: with two extension views, index 2 is the PerfInfoView appended last.
     */
    private void checkForPerfImprovements() {
        IParticipantView view = null;
        if (session.getOptimizeForLargeMeeting() && !ignoreLargeMeetingMode) {
            view = getViewList().get(2);

            for (int i=0;i<viewList.size();i++) {
                final IParticipantView viewToDisable = viewList.get(i);
                Display.getDefault().asyncExec(
                        new Runnable() {
                            public void run() {
                                viewToDisable.clearUI();
                                DisableMenuEvent event = new DisableMenuEvent(getViewSite().getId(), false);
                                // Inside the Runnable, "this" is the Runnable instance, so that is
                                // the sender the notification center receives.
                                session.getNotificationCenter().notify(this,
                                        "presentationDisableMenu", event);

                            }
                        });
            }

        }
        else {
            view = getViewList().get(0);
            Display.getDefault().asyncExec(
                    new Runnable() {
                        public void run() {
                            DisableMenuEvent event = new DisableMenuEvent(getViewSite().getId(), true);
                            session.getNotificationCenter().notify(this, "presentationDisableMenu", event);

                        }
                    });
        }

        // Posted after the per-view runnables, so with the display's in-order async queue the
        // selection happens after the views are cleared.
        final IParticipantView selection = view;
        Display.getDefault().asyncExec(
                new Runnable() {
                    public void run() {
                        getViewContainer().select(selection);
                    }
                });
    }

    /**
     * Case-insensitive comparison of the participant's name with the space owner id.
     */
    protected boolean isModerator(Participant participant) {
        boolean retVal = false;
        if (participant.getName().equalsIgnoreCase(getSession().getSpaceOwnerId())) {
            retVal = true;
        }
        return retVal;
    }

    /**
     * One handler per view. It ignores the event's contents and re-reads the selection from that
     * view's provider.
     */
    private class DefaultSelectionHandler implements ISelectionChangedListener {
        private IParticipantView abstractParticipantView = null;

        public DefaultSelectionHandler(IParticipantView abstractParticipantView)
        {
            this.abstractParticipantView = abstractParticipantView;
        }

        public void selectionChanged(SelectionChangedEvent event) {
            handleSelectionEvent(event, abstractParticipantView);
        }        
    }

    /**
     * Never returns null: a view without a selection provider yields an empty array. The
     * provider's selection is assumed to be a StructuredSelection of Participant objects, or the
     * casts fail.
     */
    private Participant[] getSelectedParticipants(IParticipantView participantView) {
        Participant[] selected = null;
        if (participantView.getParticipantSelectionProvider() != null) {
            selected = (Participant[])((StructuredSelection)participantView.getParticipantSelectionProvider().getSelection()).toList().toArray(new Participant[0]);
        }
        else {
            selected = new Participant[0];
        }
        return selected;
    }

    private void handleSelectionEvent(SelectionChangedEvent event, IParticipantView participantView) {
        Participant[] selected = getSelectedParticipants(participantView);

        handleParticipantsSelected(selected);
    }

    // This helper class doesn't need to do anything, exists so that we can 
    // return Person's, instead of Participant's, to the live name context menu
    private class PersonSelectionHandler implements ISelectionProvider
    {

        public void addSelectionChangedListener(ISelectionChangedListener listener) {
        }

        /**
         * Pulled on demand from the container's currently selected view, so the listener methods
         * below can stay empty.
         */
        public ISelection getSelection() {
            return handleGetPersonSelection();
        }

        public void removeSelectionChangedListener(ISelectionChangedListener listener) {
        }

        public void setSelection(ISelection selection) {
        }
    }

    /**
     * Returns null rather than an empty selection when no selected participant has a person
     * object. Example: two participants selected, neither with a person, gives null.
     */
    private ISelection handleGetPersonSelection() {
        ISelection selection = null;

        Participant[] selectedParticipants = getSelectedParticipants(getViewContainer().getSelectedView());

        Person[] selected = getSelectedPersonArray(selectedParticipants);

        // Only return a selection when at least one person is selected
        if (selected.length > 0) {
            selection = new StructuredSelection(selected);
        }

        return selection;
    }


    /**
     * Builds the live-name menu once per control and marks it with control data. Later calls for
     * the same control find the marker and do nothing here, while the menu listener still rebuilds
     * the items on every open.
     */
    private void handleShowContextMenu(Control control, Point p, Participant[] selectedParticipants) {
        // LiveName context menu contributions to ID widget
        if (control.getData(LiveNameContextMenu.class.getName()) == null) {
            LiveNameService liveNameService = LiveNameServiceUtil.getLiveNameService();

            PersonSelectionHandler psh = new PersonSelectionHandler();

            MenuManager menuManager = (MenuManager)liveNameService.createLiveNameContextMenu().registerContextMenu(control, psh);

            menuManager.addMenuListener(new IMenuListener() {
                public void menuAboutToShow(IMenuManager manager) {
                    handleContextMenuAboutToShow(manager);
                }
            });

            // Remember the context menu
            control.setData(LiveNameContextMenu.class.getName(), menuManager);

            // We'll open the context menu using the following
            menuManager.createContextMenu(control.getShell()).setVisible(true);            
        } 

    }

    /**
     * Every view is asked, not just the selected one, but all of them get the selected view's
     * participants. The actions go into the participantListViews group, which
     * handleContextMenuAboutToShow must create first.
     */
    private void addContextMenuItemsFromViews(IMenuManager menuManager) {
        Participant[] selectedParticipants = getSelectedParticipants(getViewContainer().getSelectedView());
        
        for (IParticipantView view : getViewList()) {
            IAction[] actions = view.getContextMenuItems(selectedParticipants);
            for (int i=0;i<actions.length;i++) {
                menuManager.appendToGroup("participantListViews", actions[i]);
            }
        }
        
    }

    /**
     * On each open it strips the rejected live-name items, inserts the three group separators,
     * then appends view and built-in actions into participantListViews.
     */
    private void handleContextMenuAboutToShow(IMenuManager manager) {
        MenuManager menuManager = (MenuManager)manager;

        // Remove the rejected actions from the view menu
        IContributionItem[] items = manager.getItems();
        if ((items != null) && (items.length > 0)) {
            for (int i=0;i<items.length;i++) {
                if (getDisallowedLiveNameActions().contains(items[i].getId())) {
                    manager.remove(items[i].getId());
                }
            }
        }

        /* Instead of just appending to the context menu, create the main, views and extra sections and then append the actions to the group:
        - participantListMain, 
        - participantListViews and 
        - an extra category. as needed.
        */

        // Create the groups before the first existing item
        if (manager.getItems().length > 0) {
            // The separators are inserted one after another before the same first item, which
            // gives the order main, views, extra ahead of it.
            IContributionItem contributionItem = manager.getItems()[0];
            manager.insertBefore(contributionItem.getId(), new Separator("participantListMain"));
            manager.insertBefore(contributionItem.getId(), new Separator("participantListViews"));
            manager.insertBefore(contributionItem.getId(), new Separator("participantListExtra"));
        }
        else {
            manager.add(new Separator("participantListMain"));
            manager.add(new Separator("participantListViews"));
            manager.add(new Separator("participantListExtra"));
        }
        
        // Must run after the separators exist, because appendToGroup needs the named group.
        addContextMenuItemsFromViews(manager);

        Participant[] selectedParticipants = getSelectedParticipants(getViewContainer().getSelectedView());
        if (selectedParticipants != null) {
            // The eject action always receives the selection, but it is shown only when the local
            // user is a manager and the action reports itself enabled.
            ejectUsersAction.setSelection(selectedParticipants);
            if (this.isManager() && ejectUsersAction.isEnabled()) {
                menuManager.appendToGroup("participantListViews", ejectUsersAction);
            }

            // With exactly one selection, a manager always sees make-presenter, disabled if the
            // target is also a manager. A non-manager gets it disabled and not added. With several
            // selections it is added disabled.
            if (selectedParticipants.length == 1) {
                // Disable the "make presenter" action for
                // one of the moderator(s) or the manager(s). But, have the action
                // on always listed as a context menu contribution if the local
                // user is a moderator.
                if (this.isManager()) {
                    if (getPermissionsController().isManager(selectedParticipants[0].getName())) {
                        // Do not allow moderator reduction to space owner
                        getMakePresenterAction().setEnabled(false);
                        getMakePresenterAction().setSelection(selectedParticipants);
                        menuManager.appendToGroup("participantListViews", getMakePresenterAction());
                    } else {
                        getMakePresenterAction().setSelection(selectedParticipants);
                        menuManager.appendToGroup("participantListViews", getMakePresenterAction());
                    }
                } else {
                    // Disable the make presenter action for non-moderators
                    getMakePresenterAction().setEnabled(false); 
                    getMakePresenterAction().setSelection(selectedParticipants);
                }
                
                // The view-permissions entry appears only when the single selected participant is
                // the local user.
                if (isLocalUser(selectedParticipants[0])) {
                    menuManager.appendToGroup("participantListViews", viewPermissionsAction);
                }
            } else {
                getMakePresenterAction().setEnabled(false);
                menuManager.appendToGroup("participantListViews", getMakePresenterAction()); 
            }
        }
    }

    /**
     * Exact, case-sensitive name match, unlike the case-insensitive check in isModerator.
     */
    protected boolean isLocalUser(Participant p) {
        boolean isLocal = false;

        if (getSession().getUserName().equals(p.getName())) {
            isLocal = true;
        }

        return isLocal;
    }

    protected MakePresenterAction getMakePresenterAction() {
        return makePresenterAction;
    }

    /**
     * True when the session's manager collection contains the local user name.
     */
    protected boolean isManager()
    {
        boolean retVal = false;
        if (getSession().getManagers().contains(getSession().getUserName())) {
            retVal = true;
        }

        return retVal;
    }

    /**
     * Ctrl+Shift+F10 is passed to every view and consumed. Shift+F10 opens the context menu at the
     * control's origin. Other keys go to every view with this view's selection and are not
     * consumed.
     */
    private class DefaultKeyAdapter extends KeyAdapter {

        private IParticipantView abstractParticipantView = null;

        public DefaultKeyAdapter(IParticipantView abstractParticipantView) {
            this.abstractParticipantView = abstractParticipantView;
        }

        public void keyPressed(KeyEvent e) {
            if (e.stateMask == (SWT.CTRL | SWT.SHIFT) && e.keyCode == SWT.F10) { 
                Participant[] participants = getSelectedParticipants(abstractParticipantView);
                for (int i=0;i<viewList.size();i++) {
                    IParticipantView view = viewList.get(i);
                    view.handleKeyPressed(e, participants);
                }
                e.doit = false;
            }else if (e.stateMask == SWT.SHIFT && e.keyCode == SWT.F10) {
                // MS windows nor linux will trigger a context menu with a key event
                // so we have to simulate the behavior here
                Control control = ((Control)e.widget);

                Participant[] participants = getSelectedParticipants(abstractParticipantView);

                Point location = new Point(0, 0);

                // When something is selected, the participant at the control's origin, if any,
                // replaces the selection. With nothing selected no menu opens and the key is
                // consumed.
                if (participants.length != 0) {
                    Participant person = abstractParticipantView.getParticipantAt(location, control);

                    if (person != null) {
                        participants = new Participant[] { person };
                    }
                }

                if (participants.length > 0) {
                    location = control.toDisplay(location);
                    handleShowContextMenu(control, location, participants);
                }

                if (participants.length == 0) {
                    // nonselection      
                    e.doit = false;
                }
            }
            else {
                Participant[] participants = getSelectedParticipants(abstractParticipantView);
                // No context menu for you
                for (int i=0;i<viewList.size();i++) {
                    IParticipantView view = viewList.get(i);
                    view.handleKeyPressed(e, participants);
                }
            }
        }        
    }

    /**
     * Only mouse-down is handled; handleMouseEvent filters for the right button.
     */
    private class DefaultMouseHandler extends MouseAdapter {
        private IParticipantView abstractParticipantView = null;

        public DefaultMouseHandler(IParticipantView abstractParticipantView) {
            this.abstractParticipantView = abstractParticipantView;
        }

        public void mouseDown(MouseEvent e) {
            handleMouseEvent(e, abstractParticipantView);
        }
    }

    /**
     * Hover shows a card or the debug info, and exit may hide the card.
     */
    private class DefaultMouseTrackHandler extends MouseTrackAdapter {

        private IParticipantView abstractParticipantView = null;

        public DefaultMouseTrackHandler(IParticipantView abstractParticipantView) {
            this.abstractParticipantView = abstractParticipantView;
        }

        public void mouseHover(MouseEvent e) {
            handleMouseHoverEvent(e, abstractParticipantView);
        }

        public void mouseExit(MouseEvent e) {
            handleMouseExitEvent(e, abstractParticipantView);
        }
    }

    /**
     * The order of calls here is the order views enter viewList. PerfInfoView gets no key
     * listener. Only views with addToList get a view-menu listener, which reacts when "checked"
     * becomes true by recomputing the chat button state.
     */
    protected void addView(IParticipantView view, boolean addToList) {
        getViewContainer().addView(view, addToList);
        getViewContainer().getControl(view);

        // Basic event management for each view
        view.registerMouseListener(new DefaultMouseHandler(view));

        view.registerMouseTrackListener(new DefaultMouseTrackHandler(view));
        
        if (!(view instanceof PerfInfoView)) {
            view.registerKeyListener(new DefaultKeyAdapter(view));
        }

        // Register selection listener (for ParticipantListViewPart listeners)
        if (view.getParticipantSelectionProvider() != null) {
            view.getParticipantSelectionProvider().addSelectionChangedListener(new DefaultSelectionHandler(view));
        }
        
        if (addToList) {
            view.getViewSelectionAction().addPropertyChangeListener(new IPropertyChangeListener() {
    
                public void propertyChange(PropertyChangeEvent event) {
                    if (event.getProperty().equals("checked")) {
                        if ((Boolean)event.getNewValue()) {                
                            handleViewSelectionEvent();                            
                        }
                    }
    
                }
            });
        }
        
        getViewList().add(view);        
    }    

    public void createPartControl(Composite parent) {
        // Read before any view is built, so the first session notification already sees the
        // override.
        ignoreLargeMeetingMode = com.ibm.rtc.meetings.participants.Activator.getDefault().getPrefAsBoolean("overrideLargeMeetings");
        
        // Creating the action manager
        IMenuManager menuMgr = getViewSite().getActionBars().getMenuManager();
        menuMgr.add(new Separator("main"));

        // The ids listed here are removed by handleContextMenuAboutToShow whenever the live-name
        // menu opens.
        getDisallowedLiveNameActions().add("com.ibm.collaboration.realtime.alert.wizard.QuickAlertActionDelegate");
        getDisallowedLiveNameActions().add("com.ibm.collaboration.realtime.alert.wizard.AlertMeWhenActionDelegate");
        getDisallowedLiveNameActions().add("com.ibm.collaboration.realtime.alert.wizard.RemoveAlertsActionDelegate");
        getDisallowedLiveNameActions().add("com.ibm.collaboration.realtime.imhub.actions.PrivacyListActionDelegate");
        getDisallowedLiveNameActions().add("com.ibm.collaboration.realtime.imhub.actions.RefreshPersonInfoActionDelegate");
        getDisallowedLiveNameActions().add("com.ibm.collaboration.realtime.imhub.actions.PrivacyListActionDelegate");
        getDisallowedLiveNameActions().add("com.ibm.collaboration.realtime.imhub.actions.EditPartnerActionDelegate");
        getDisallowedLiveNameActions().add("com.ibm.rcp.search.ui.realtime.livenames");

        // Main layout
        setMainComposite(new Composite(parent, SWT.NONE));
        // A single column with no margins or spacing: the views container grabs all extra space
        // and the bottom bar only fills its width.
        GridLayout frameworkLayout = new GridLayout();
        frameworkLayout.numColumns = 1;
        frameworkLayout.marginHeight = 0;
        frameworkLayout.marginWidth = 0;
        frameworkLayout.verticalSpacing = 0;
        getMainComposite().setLayout(frameworkLayout);

        setViewContainer(new ParticipantViewsContainer(getMainComposite(), SWT.NONE, menuMgr));
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        getViewContainer().setLayoutData(data);

        // Create the views
        createViews();

        // Toolbar and context-menu actions come after the container and views exist, because they
        // use the container's toolbar and the view site shell.
        createToolbarActions();

        createContextMenuActions();

        ParticipantListBottomBar barItem = new ParticipantListBottomBar(getMainComposite(), SWT.NONE);
        barItem.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

        // Catch session is available (Live Names re-render in SWT, so need to do all updates in the SWT thread)
        Shell topmostShell = ShellUtils.getTopmostParentShell(parent);
        // Created last, after the container exists, because a session callback posts work to the
        // container's display.
        new SessionHandler(topmostShell);

        if (Activator.getDefault().getPreferenceStore().contains("enableDebugWindow")) {
            // The value is read only when the key exists in the store, so an absent preference
            // leaves the debug window off.
            isDebugWindowEnabled = Boolean.valueOf(Activator.getDefault().getPreferenceStore().getBoolean("enableDebugWindow")).booleanValue();    
        }
        
        if (isDebugWindowEnabled) {
            if (userInfoShell == null || userInfoShell.isDisposed()) {
                userInfoShell = new FloatingUserInfoShell();
                userInfoShell.open();
            }
        }
    }

    /**
     * Built once. They must exist before any context menu opens, since
     * handleContextMenuAboutToShow uses them without null checks.
     */
    private void createContextMenuActions() {
        makePresenterAction = new MakePresenterAction();
        makePresenterAction.init(getViewSite().getShell());

        viewPermissionsAction = new ViewPermissionsAction();
        viewPermissionsAction.init(getViewSite().getShell());
        
        ejectUsersAction = new EjectUserAction();
        ejectUsersAction.init(getViewSite().getShell());
    }

    /**
     * Runs when a view is checked in the view menu; it recomputes the chat button from the newly
     * selected view.
     */
    private void handleViewSelectionEvent() {
        handleParticipantsSelected(getSelectedParticipants(getViewContainer().getSelectedView()));
    }

    /**
     * Items are appended in call order, so the toolbar reads invite, chat, permissions before
     * being laid out again.
     */
    private void createToolbarActions() {
        createInviteOthersAction(getViewContainer().getToolBar());
        createChatAction(getViewContainer().getToolBar());

        createPermissionsAction(getViewContainer().getToolBar());
        getViewContainer().getToolBar().layout(true);
    }

    private void createPermissionsAction(SToolBar control) {
        SetPermissionsAction action = new SetPermissionsAction();
        action.init(getViewSite().getShell());

        SActionContributionItem item = new SActionContributionItem(action);
        // Filling at the current item count appends the permissions item after the existing ones.
        item.fill(control, control.getItemCount());
    }

    /**
     * Participants without a person object are skipped. Example: three participants with one
     * lacking a person give a two-element array.
     */
    private Person[] getSelectedPersonArray(Participant[] p) {
        List selected = new ArrayList();

        for (int i=0;i<p.length;i++) {
            Person person = p[i].getSametimePersonObject();
            if (person != null) {
                selected.add(person);
            }
        }

        return (Person[])selected.toArray(new Person[0]);
    }

    /**
     * Right button only. With no selection, the participant under the pointer is used; with a
     * selection, that selection is kept even if the pointer is over another row. The point is
     * converted to display coordinates before the menu opens.
     */
    private void handleMouseEvent(MouseEvent e, IParticipantView participantView) {
        // We only care about the right mouse button
        if (e.button == 3) {
            Control control = (Control)e.widget;

            Participant[] selectedParticipants = getSelectedParticipants(participantView);

            Point location = new Point(e.x, e.y);


            if (selectedParticipants.length == 0) {
                Participant person = participantView.getParticipantAt(location, control); 
                if (person != null) {
                    selectedParticipants = new Participant[] { person };
                }
            }

            if (selectedParticipants.length > 0) {
                location = control.toDisplay(location);
                handleShowContextMenu(control, location, selectedParticipants);
            }
        }
    }

    /**
     * The card is hidden only when the exit point maps to no participant or to one without a
     * person object.
     */
    private void handleMouseExitEvent(MouseEvent e, IParticipantView participantView) {
        Control control = (Control)e.widget;

        Point location = new Point(e.x, e.y);

        Participant person = participantView.getParticipantAt(location, control);

        if (person == null || person.getSametimePersonObject() == null) {
            if (logger.isLoggable(Level.FINEST)) { 
                logger.log(Level.FINEST, "Current mouse location -- " + location); 
                if (bizCard != null && !bizCard.isDisposed() && bizCard.isVisible()) {
                    logger.log(Level.FINEST, "Biz card bounds -- " + bizCard.getShell().getBounds()); 
                }
            }

            hideBizCard();
        }  
    }

    /**
     * The debug window takes precedence and works even without a person object. Otherwise the card
     * is placed 20 pixels right of the pointer in display coordinates.
     */
    private void handleMouseHoverEvent(MouseEvent e, IParticipantView participantView) {
        Control control = (Control)e.widget;

        Point location = new Point(e.x, e.y);

        Participant person = participantView.getParticipantAt(location, control);

        if (isDebugWindowEnabled && person != null) {
            displayDebugTooltip(person, control.toDisplay(location));   
        }
        else if (person != null && person.getSametimePersonObject() != null) {
            location = control.toDisplay(location);
            showBizCard(person, new Point(location.x+20, location.y));
        }
        else {
            hideBizCard();
        }        
    }

    /**
     * Reopens the floating shell if it was never created or has been disposed, then points it at
     * the hovered participant.
     */
    private void displayDebugTooltip(Participant person, Point location) {
        if (userInfoShell == null || userInfoShell.isDisposed()) {
            userInfoShell = new FloatingUserInfoShell();
            userInfoShell.open();
        }

        userInfoShell.setParticipant(person);
    }

    /**
     * Setting the field to null makes the next showBizCard build a new card.
     */
    private void hideBizCard() {
        if (logger.isLoggable(Level.FINEST)) { logger.finest("hideBizCard called"); }

        if (bizCard != null && !bizCard.isDisposed()) {
            if (logger.isLoggable(Level.FINEST)) { logger.finest("Disposing bizcard"); }
            bizCard.dispose();
            bizCard = null;
        }
    }

    /**
     * A visible card for the same live name is left as it is; one for a different live name is
     * replaced. A missing, disposed or hidden card is dropped and a new one is created from the
     * service and shown with a display delay of 1000.
     */
    private void showBizCard(Participant person, Point location) {
        if (bizCard != null && !bizCard.isDisposed() && bizCard.isVisible()) {
            if (bizCard != null && !bizCard.getLiveName().equals(person.getLiveName())) {
                bizCard.dispose();
                bizCard = null;

                BusinessCardServiceImpl bc = null;

                try {
                    bc = (BusinessCardServiceImpl)ServiceHub.getService(BusinessCardService.SERVICE_TYPE);
                } catch (ServiceException e1) {
                    e1.printStackTrace();
                }

                bizCard = bc.getHoverBusinessCard(getViewSite().getShell()); 

                bizCard.setLiveName(person.getLiveName());
                bizCard.setTimeBeforeDisplayed(1000);

                bizCard.show(location);
            }
        }
        else {
            if (bizCard == null) {
                if (logger.isLoggable(Level.FINEST)) { logger.finest("showBizCard -- Biz card is NULL."); }
            }

            if (bizCard != null && bizCard.isDisposed()) {
                if (logger.isLoggable(Level.FINEST)) { logger.finest("showBizCard -- bizcard is disposed"); }
            }

            if (bizCard != null && !bizCard.isVisible()) {
                if (logger.isLoggable(Level.FINEST)) { logger.finest("showBizCard --bizcard is not visible"); }
                bizCard.dispose();
                bizCard = null;
            }

            if (bizCard != null && !bizCard.isVisible()) {
                bizCard.dispose();
                bizCard = null;
            }

            BusinessCardServiceImpl bc = null;

            try {
                bc = (BusinessCardServiceImpl)ServiceHub.getService(BusinessCardService.SERVICE_TYPE);
            } catch (ServiceException e1) {
                e1.printStackTrace();
            }

            bizCard = bc.getHoverBusinessCard(getViewSite().getShell()); 

            bizCard.setLiveName(person.getLiveName());
            bizCard.setTimeBeforeDisplayed(1000);

            bizCard.show(location);
        }
    }

    /**
     * Sorts ascending by displayOrder; elements without the attribute sort last as
     * Integer.MAX_VALUE. Example: orders 10, none, 5 sort as 5, 10, none.
     */
    private class IndexSorter implements Comparator<IConfigurationElement> {

        public int compare(IConfigurationElement ice1, IConfigurationElement ice2) {
            int diff = 0;

            if (ice1 instanceof IConfigurationElement && ice2 instanceof IConfigurationElement) {
                int index1 = getExtensionIndex(ice1);
                int index2 = getExtensionIndex(ice2);
                diff = index1 - index2;
            }

            return diff;
        }
    }

    /**
     * A missing attribute gives Integer.MAX_VALUE, and a non-numeric value throws
     * NumberFormatException.
     */
    protected int getExtensionIndex(IConfigurationElement ice) {
        int index = Integer.MAX_VALUE;
        if (ice.getAttribute("displayOrder") != null) {
            index = Integer.parseInt(ice.getAttribute("displayOrder"));
        }

        return index;
    }

    /**
     * Collects the configuration elements of every extension and sorts them. Arrays.sort on
     * objects is stable, so equal orders keep registry order. A view whose class cannot be created
     * is reported and skipped, which shifts the positions of later views.
     */
    private void createViews() {
        IConfigurationElement[] ice = null;

        IExtensionRegistry registry = Platform.getExtensionRegistry();
        IExtensionPoint extPoint = registry.getExtensionPoint("com.ibm.rtc.meetings.participants.ui.participantListView"); //$NON-NLS-1$
        IExtension[] extensions = extPoint.getExtensions();

        List list = new ArrayList();
        for (int i=0;i<extensions.length;i++) {
            list.addAll(Arrays.asList(extensions[i].getConfigurationElements()));
        }
        ice = (IConfigurationElement[])list.toArray(new IConfigurationElement[0]);

        Arrays.sort(ice, new IndexSorter());

        for (int i=0;i<ice.length;i++) {
            try {
                IParticipantView view = (IParticipantView)ice[i].createExecutableExtension("class");
                boolean add = true;

                // ViewSelectionAction is only used if the user wants to show this
                // display in the view menu
                String attr = ice[i].getAttribute("addToViewMenu");
                if (attr != null) {
                    // Boolean.parseBoolean treats any value other than "true", ignoring case, as
                    // false. A missing attribute keeps the default of true.
                    add = Boolean.parseBoolean(attr);
                }

                addView(view, add);
            } catch (CoreException e) {
                e.printStackTrace();
            }
        }

        // PerfInfoView is always appended last and never placed in the view menu.
        addView(new PerfInfoView(), false);
    }

    /**
     * The item starts disabled; handleParticipantsSelected enables it.
     */
    private void createChatAction(SToolBar parent) {
        setChatToolItem(new SToolItem(parent, SWT.PUSH));
        setChatImage(Activator.getImage("Chat_12x12.png"));
        getChatToolItem().setImage(getChatImage());
        getChatToolItem().setDisabledImage(Activator.getImage("Chat_12x12_dis.png"));

        getChatToolItem().setToolTipText(Messages.chatActionTxt);

        getChatToolItem().setEnabled(false);
        getChatToolItem().addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {
                handleChat();
            }
        });        
    }

    /**
     * Uses the selected view's participants and drops those without a person object before running
     * the chat action.
     */
    private void handleChat() {
        Participant[] selected = getSelectedParticipants(getViewContainer().getSelectedView());

        List<Person> chosen = new ArrayList<Person>();
        for (int i=0;i<selected.length;i++) {
            if (selected[i].getSametimePersonObject() != null) {
                chosen.add(selected[i].getSametimePersonObject());
            }
        }

        ChatAction action = new ChatAction();
        action.setPersons(chosen.toArray(new Person[0]));
        action.run();
    }

    private void createInviteOthersAction(SToolBar parent) {
        SToolItem item = new SToolItem(parent, SWT.PUSH);
        setInviteOthersImage(Activator.getImage("Add_12x12.png"));
        item.setImage(getInviteOthersImage());
        item.setToolTipText(Messages.inviteUsersActionTxt);

        item.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {
                handleShowInviteOthersDialog();
            }
        });
    }

    /**
     * Only OK publishes an InvitePeople notification with the chosen persons. Focus returns to the
     * toolbar either way.
     */
    protected void handleShowInviteOthersDialog() {
        BasicInviteDialog dlg = InvitePeopleActionUtils.createPeoplePickerDialog(getSession().getSpaceDisplayName());

        if (dlg.open() == Window.OK) {
            Person[] toInvite = dlg.getParticipants();

            getSession().getNotificationCenter().notify(this, "InvitePeople", toInvite);
        }
        setFocus();   
    }

    public void setFocus() {
        // Give the focus to the toolbar
        getViewContainer().getToolBar().forceFocus();
    }

    /**
     * Returns null until a session exists; getTitle relies on this to fall back to the default
     * title.
     */
    protected ParticipantListController getParticipantListController() {
        ParticipantListController controller = null;

        if (getSession() != null) {
            controller = (ParticipantListController)getSession().getController("com.lotus.sametime.meeting.participants");
        }

        return controller;
    }

    protected PermissionsController getPermissionsController() {
        // A null lookup is not cached, so the session is asked again on the next call.
        if (getSession() != null && permissionsController == null) {
            permissionsController = (PermissionsController)getSession().getController("permissionsController");
        }

        return permissionsController;
    }


    /**
     * Example: with seven participants in the controller, Messages.participants is bound with 7.
     * Before the session arrives, the workbench default title is used.
     */
    public String getTitle() {
        String retVal = null;

        if (getParticipantListController() != null) {
            retVal = NLS.bind(Messages.participants, Integer.valueOf(getParticipantListController().getParticipants().length));
        }
        else {
            retVal = super.getTitle(); 
        }

        return retVal;
    }

    private void setViewContainer(ParticipantViewsContainer viewContainer) {
        this.viewContainer = viewContainer;
    }

    private ParticipantViewsContainer getViewContainer() {
        return this.viewContainer;
    }

    private void setSession(Session session) {
        this.session = session;
    }

    private Session getSession() {
        return this.session;
    }

    private List<IParticipantView> getViewList() {
        return viewList;
    }

    private void setInviteOthersImage(Image inviteOthersImage) {
        this.inviteOthersImage = inviteOthersImage;
    }

    private Image getInviteOthersImage() {
        return inviteOthersImage;
    }

    private void setChatImage(Image chatImage) {
        this.chatImage = chatImage;
    }

    private Image getChatImage() {
        return chatImage;
    }

    private void setChatToolItem(SToolItem chatToolItem) {
        this.chatToolItem = chatToolItem;
    }

    private SToolItem getChatToolItem() {
        return chatToolItem;
    }

    protected void setMainComposite(Composite mainComposite) {
        this.mainComposite = mainComposite;
    }

    protected Composite getMainComposite() {
        return mainComposite;
    }

}
