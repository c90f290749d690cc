/*
 * An action for buddy list toolbar and menu items that does its work through a BuddyListDelegate
 * or, failing that, through a wrapped IViewActionDelegate. selectionChanged reduces the selection
 * to distinct people and groups. It keeps that selection only when it holds at least enablesFor
 * entries, and enables or disables the action to match. run then hands the kept selection to the
 * delegate. init(int) postpones registering for message and community events until the
 * MessageProcessor has started; those events are then routed to overridable hooks. Further members
 * hold ribbon placement data and find the action's tool item on screen.
 */
package com.ibm.collaboration.realtime.imhub.actions;

import com.ibm.collaboration.realtime.im.community.CommunityListenerAdapter;
import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.imhub.ImHub;
import com.ibm.collaboration.realtime.imhub.ImHubView;
import com.ibm.collaboration.realtime.livenames.GroupSelection;
import com.ibm.collaboration.realtime.livenames.PersonSelection;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventAdapter;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessorEvent;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessorListener;
import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.people.internal.PersonImpl;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.collaboration.realtime.ui.widgets.actions.IRibbonViewActionDelegate;
import com.ibm.rcp.jface.action.SActionContributionItem;
import com.ibm.rcp.jface.action.SToolBarManager;
import com.ibm.rcp.swt.swidgets.SToolBar;
import com.ibm.rcp.swt.swidgets.SToolItem;

import java.util.HashSet;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public class BuddyListAction extends Action implements ISelectionChangedListener, IViewActionDelegate, MessageProcessorListener,IRibbonViewActionDelegate {

    /**
     * Created in doInit; it stays null until the message processor has started.
     */
    private MessageEventMgr msgEventMgr;
    private CommunityAdapter communityAdapter;

    public static final int TYPE_TOOLBAR = 1;
    public static final int TYPE_MENUBAR = 2;

    protected ISelection selection;

    /**
     * Set by init(int); isToolBarAction and isMenuBarAction compare it against TYPE_TOOLBAR and
     * TYPE_MENUBAR.
     */
    protected int type;

    /**
     * Takes priority over viewDelegate in run.
     */
    BuddyListDelegate delegate;

    IViewActionDelegate viewDelegate;

    /**
     * Minimum number of distinct people and groups the selection must hold. With 0, an empty
     * structured selection still enables the action.
     */
    int enablesFor = 1;
    
    String path;

    String menubarpath;
    
    private boolean isVisible = true;

    public BuddyListAction(BuddyListDelegate delegate) {
        super();
        this.delegate = delegate;
    }

    public void setBuddyListDelegate(BuddyListDelegate delegate) {
        this.delegate = delegate;
    }

    public BuddyListAction() {
        super();
    }

    public BuddyListAction(String text, int style) {
        super(text, style);
    }

    protected void handlePolicyChanged(MessageEvent e) {

    }

    protected void handlePartnerStatusChange() {

    }

    /**
     * Only PersonImpl entries in the current selection are checked; entries of any other type are
     * ignored.
     */
    protected void handlePartnerStatusUpdate(MessageEvent e) {
        String partnerId = (String) e.getProperty("partnerUID");
        if (partnerId == null) return; // do nothing

        PersonInternal person = PeopleUtil.getPersonById(partnerId);
        if (person == null) return;
        if (selection == null) return;
        if (selection instanceof StructuredSelection) {
            StructuredSelection sSelection = (StructuredSelection) selection;
            List<?> list = sSelection.toList();
            for (Object o : list) {
                if (o instanceof PersonImpl) {
                    // Matches by contact id rather than identity, so another Person instance for
                    // the same contact still matches. The break makes the hook fire at most once
                    // per event.
                    if (((PersonImpl)o).getPerson().getContactId().equals(person.getContactId())){
                        handlePartnerStatusChange();
                        break;
                    }
                }
            }
        }
    }

    protected void handleCommunityLoginEvent(CommunityLoginEvent e) {

    }

    protected void handleCapabilityChanged(MessageEvent e) {
    }

    /**
     * Before the processor starts, this action only listens for the start event; doInit then runs
     * from handleMessageProcessorEvent.
     */
    public void init(int type) {
        this.type = type;
        if (!MessageProcessor.isStarted()) {
            MessageProcessor.addMessageProcessorListener(this);
        } else {
            doInit();
        }
    }

    /**
     * Policy and partner status events are always registered; capability events are registered
     * only when isRegisterCapabilityEvent returns true.
     */
    protected void doInit() {
        msgEventMgr = new MessageEventMgr();
        MessageProcessor.getInstance().registerEventListener(MessageEventConstants.PolicyChanged, msgEventMgr);

        if (isRegisterCapabilityEvent()) {
            MessageProcessor.getInstance().registerEventListener(MessageEventConstants.CapabilityEvent, msgEventMgr);
        }
        MessageProcessor.getInstance().registerEventListener(MessageEventConstants.PartnerStatusUpdate, msgEventMgr);

        communityAdapter = new CommunityAdapter();
        CommunityUtil.registerCommunityListener(communityAdapter);
    }

    /**
     * Subclasses return true here to receive handleCapabilityChanged calls.
     */
    protected boolean isRegisterCapabilityEvent() {
        return false;
    }

    public void handleMessageProcessorEvent(MessageProcessorEvent event) {
        // type 1: the message processor has started
        if (1 == event.getType()) {
            // The listener is removed before doInit, so later start events cannot run the
            // registration again.
            MessageProcessor.removeMessageProcessorListener(this);
            doInit();
        }
    }

    protected boolean isToolBarAction() {
        if (TYPE_TOOLBAR == type) {
            return true;
        }
        return false;
    }

    protected boolean isMenuBarAction() {
        if (TYPE_MENUBAR == type) {
            return true;
        }
        return false;
    }

    /**
     * Example: two PersonSelections wrapping equal persons plus one Group give a set of size 2.
     * With enablesFor 2 the action is enabled with those two objects; with enablesFor 3 the
     * selection becomes null and the action is disabled. A selection that is not structured is
     * kept as it is, and the enabled state is left unchanged.
     */
    public void selectionChanged(SelectionChangedEvent event) {
        selection = event.getSelection();
        if (selection instanceof StructuredSelection) {
            StructuredSelection sSelection = (StructuredSelection) selection;
            HashSet<Object> set = new HashSet<Object>();
            List<?> list = sSelection.toList();
            for (Object o : list) {
                if (o instanceof PersonSelection) {
                    set.add(((PersonSelection) o).getPerson());
                } else if (o instanceof GroupSelection) {
                    set.add(((GroupSelection) o).getGroup());
                } else if (o instanceof Person) {
                    set.add(o);
                } else if(o instanceof Group)
                {
                    set.add(o);
                }

            }
            // set enabled based on enablesFor

            if (set.size() >= enablesFor) {
                // The wrappers are replaced by the Person and Group objects they hold, so
                // delegate.run receives those objects rather than selection wrappers.
                selection = new StructuredSelection(set.toArray());
                setEnabled(true);
            } else {
                selection = null;
                setEnabled(false);
            }

            // Any Throwable thrown by property change listeners is swallowed, so the selection
            // update still completes.
            try {
                firePropertyChange(ENABLED, null, null);
            } catch (Throwable e) {
            }
        }

        // if its a wrapped viewAction

        if (viewDelegate != null) {
            // The wrapped delegate receives the filtered selection, which may be null.
            selectionChanged(this, selection);
        }
    }

    /**
     * With neither delegate set, running the action does nothing.
     */
    public void run() {
        if (delegate != null) {
            delegate.run(selection);

        } else if (viewDelegate != null) {
            viewDelegate.run(this);
        }
    }

    public void setEnablesFor(int enablesFor) {
        this.enablesFor = enablesFor;
    }

    public boolean isEnabled() {
        // A null selection reports the action as disabled whenever enablesFor is above 0, whatever
        // setEnabled last stored.
        if (selection == null) {
            if (enablesFor > 0) {
                return false;
            }
        }
        return super.isEnabled();
    }

    public ISelection getCurrentSelection() {
        return selection;
    }

    public ImageDescriptor getImageDescriptor() {
    	if (super.getImageDescriptor() != null)
    	{
    		// In high contrast mode a scaled copy of the descriptor is returned; without a
    		// descriptor the result is null.
    		if (SwtUtils.usingHighContrast()){
    			return SwtUtils.getScaledImageDescriptor(super.getImageDescriptor());
    		}
    		else
    			return super.getImageDescriptor();
    	}
    	else
    		return null;
    }
    
    public ImageDescriptor getDisabledImageDescriptor() {
    	if (super.getDisabledImageDescriptor() != null)
    	{
    		// Same high contrast rule as getImageDescriptor, applied to the disabled image.
    		if (SwtUtils.usingHighContrast()){
    			return SwtUtils.getScaledImageDescriptor(super.getDisabledImageDescriptor());
    		}
    		else
    			return super.getDisabledImageDescriptor();
    	}
    	else
    		return null;
    }

    /*
     * RIBBON EXTENSIONS GO BELOW
     */
    public String getPath() {
        // Ribbon placement path; it is only stored and returned here.
        return path;
    }
    
    public void setPath(String path){
    	this.path = path;
    }
    
    public boolean isVisible() {
          return isVisible;
     }

     public void setVisible(boolean isVisible) {
          this.isVisible = isVisible;
     }

    /* (non-Javadoc)
     * @see org.eclipse.ui.IViewActionDelegate#init(org.eclipse.ui.IViewPart)
     */
    public void init(IViewPart view) {
        // Forwards only when this action wraps a view delegate; otherwise the view is ignored.
        if (viewDelegate != null) {
            viewDelegate.init(view);
        }
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
     */
    public void run(IAction action) {
        // The action argument is ignored; this runs the same path as run().
        run();
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
     */
    public void selectionChanged(IAction action, ISelection selection) {
        if (viewDelegate != null) {
            viewDelegate.selectionChanged(action, selection);
        }
    }

    public String getMenubarPath() {
        return menubarpath;
    }

    public void setMenubarPath(String menubarpath) {
        this.menubarpath = menubarpath;
    }
    
    /**
     * Toolbar manager searched by getToolItemBounds; while it is null, no bounds are found.
     */
    private SToolBarManager parentManager = null;
    
    public void setSToolBarManager(SToolBarManager parentManager)
    {
    	this.parentManager = parentManager;
    }
    
    public Rectangle getToolItemBounds()
    {
    	// Returns null when there is no manager, no toolbar control, or no item whose contribution
    	// id equals this action's id. A null action id never matches.
    	if(parentManager == null) return null;
    	SToolBar toolBar = (SToolBar)parentManager.getControl2();
    	if(toolBar == null) return null;
    	SToolItem items[] = toolBar.getItems();
    	for(int i=0; i<items.length; i++)
    	{
    		if(items[i].getData() instanceof SActionContributionItem)
    		{
    			SActionContributionItem item = (SActionContributionItem)items[i].getData();
    			if(item.getId() != null && item.getId().equals(getId()))
    			{
    				Rectangle bounds = items[i].getBounds();
    				// Only the origin is converted, so width and height are kept. An item at (40,
    				// 2, 24, 22) in a toolbar whose origin sits at display (100, 50) yields (140,
    				// 52, 24, 22).
    				Point absolutePt = toolBar.toDisplay(bounds.x, bounds.y);
    				bounds.x = absolutePt.x;
    				bounds.y = absolutePt.y;
    				return bounds;
    			}
    		}
    	}
    	return null;
    }

    public void setViewDelegate(IViewActionDelegate delegate) {
        this.viewDelegate = delegate;
    }

	/**
	 * One event is tested against all three constants and can trigger several hooks. The method
	 * returns true if any of them matched.
	 */
	private class MessageEventMgr extends MessageEventAdapter {

        public boolean handleMessageEvent(MessageEvent evt) {
            boolean result = false;
            if (evt.matches(MessageEventConstants.PolicyChanged)) {
                handlePolicyChanged(evt);
                result = true;
            }
            if (evt.matches(MessageEventConstants.CapabilityEvent)) {
                handleCapabilityChanged(evt);
                result = true;
            }
            if (evt.matches(MessageEventConstants.PartnerStatusUpdate)) {
                handlePartnerStatusUpdate(evt);
                result = true;
            }
            return result;
        }

    }

    /**
     * Passes each login event on to the overridable handleCommunityLoginEvent of the enclosing
     * action.
     */
    private class CommunityAdapter extends CommunityListenerAdapter {
        @Override
        public void handleCommunityLoginEvent(CommunityLoginEvent e) {
            BuddyListAction.this.handleCommunityLoginEvent(e);
        }
    }

public void refreshStatus() {
	final String id = getId();
	// Only toolbar actions that have an id are refreshed. The refresh runs later on the UI thread
	// and is skipped when the hub view is not available.
	if(id!=null && isToolBarAction()) {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				ImHubView view = ImHub.getDefault().getImHubView();
				if(view!=null) {
					view.updateToolbarAction(id);
				}
			}
		});
	}
}

}
