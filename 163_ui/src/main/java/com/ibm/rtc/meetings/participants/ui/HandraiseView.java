/*
 * Shows the meeting participants whose handRaise attribute is "true" in a three-column table
 * (awareness, name, time raised), ordered by when each hand went up, below a toolbar holding the
 * raise/lower hand action. initializeItem creates the actions, createViewControl builds the
 * widgets, and handleSessionAvailable binds the actions to the session and loads the table.
 * Attribute-change notifications, removals, selection and resizes all lead to refreshing the
 * viewer and recomputing column widths in packColumns, with work from notifications posted to the
 * UI thread via asyncExec. Managers also get a lower-all-hands toolbar entry and context menu
 * items for lowering other participants' hands.
 */
package com.ibm.rtc.meetings.participants.ui;

import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.rcp.jface.action.SToolBarManager;
import com.ibm.rcp.swt.swidgets.SToolBar;
import com.ibm.rcp.swt.swidgets.SToolItem;
import com.ibm.rtc.meetings.participants.Attribute;
import com.ibm.rtc.meetings.participants.AttributeChangeNotification;
import com.ibm.rtc.meetings.participants.Participant;
import com.ibm.rtc.meetings.participants.ParticipantListController;
import com.ibm.rtc.meetings.participants.ui.actions.HandRaiseAction;
import com.ibm.rtc.meetings.participants.ui.actions.LowerAllHandsAction;
import com.ibm.rtc.meetings.participants.ui.actions.LowerHandAction;
import com.ibm.rtc.meetings.participants.ui.strings.Messages;
import com.ibm.rtc.meetings.permissions.PermissionsController;
import com.ibm.rtc.meetings.ui.actions.AbstractMeetingAction;
import com.ibm.rtccore.notificationcenter.Notification;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public class HandraiseView extends AbstractParticipantView {

	private Logger logger = Logger.getLogger(HandraiseView.class.getName());
	
	/**
	 * Looked up lazily from the session by getPermissionsController and cached after the first
	 * non-null result.
	 */
	private PermissionsController permissionsController = null;

	private Font textFont = null;
	
	private TableViewer tableViewer = null;

  /**
   * Created by createActions and put on the toolbar in createViewControl, so initializeItem has to
   * run before the view control is built.
   */
  private Action raiseLowerHand = null;

  /**
   * Created in initializeItem; getContextMenuItems resets its target participants each time it
   * offers it.
   */
  private LowerHandAction lowerOthersHands = null;

	private LowerAllHandsAction lowerAllHandsAction;

	/**
	 * Besides the raise/lower action, the lower-all-hands entry is added and removed here at
	 * runtime by the asyncExec helpers.
	 */
	private SToolBarManager topToolbarManager;

	Color toolbarbackgroundColor=null;
	
	Color horizontalBarColor = null;

	private  Composite handRaiseViewComposite;

	/**
	 * Created with the view and handed to the name column; it is freed by the parent's dispose
	 * listener, not by dispose().
	 */
	private Color inviteeForegroundColor = new Color(Display.getDefault(), 0xa8, 0xa8, 0xa8);

	/**
	 * Stacks a toolbar strip, a one-pixel separator and the table, then wires renderers,
	 * listeners, content provider and sorting; data loads right away only when a session already
	 * exists.
	 */
	public Control createViewControl(Composite parent) {

		toolbarbackgroundColor  = new org.eclipse.swt.graphics.Color (parent.getDisplay(), 230,233,240);

		handRaiseViewComposite = new Composite(parent,SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight=0;
		layout.verticalSpacing=0;
		handRaiseViewComposite.setLayout(layout);

		Composite toolbarParent = new Composite(handRaiseViewComposite,SWT.NONE);
		GridLayout toolbarParantLayout = new GridLayout();
		
		toolbarParantLayout.marginLeft=5;
		toolbarParantLayout.marginBottom = 0;
		toolbarParantLayout.marginTop = 0;
		toolbarParantLayout.marginRight =0;
		toolbarParantLayout.marginHeight=0;
		toolbarParantLayout.verticalSpacing=0;
		toolbarParent.setLayout(toolbarParantLayout);
		
		toolbarParent.setBackground(toolbarbackgroundColor);
		
		GridData gdToolbarParent= new GridData(SWT.FILL,SWT.FILL, true, false);
		gdToolbarParent.heightHint= 25;
		toolbarParent.setLayoutData(gdToolbarParent);
		
		topToolbarManager = new SToolBarManager();
		topToolbarManager.add(getRaiseLowerHand());

		// The toolbar is final so the accessibility listener below can look up its items by child
		// id.
		final SToolBar topToolbar = topToolbarManager.createControl2(toolbarParent);
		topToolbar.setBackground(toolbarbackgroundColor);
		topToolbar.setLayoutData(new GridData(SWT.FILL,SWT.FILL, true, true));

		// Screen readers get each toolbar item's tooltip as its name; the toolbar itself
		// (CHILDID_SELF) and items without a tooltip keep the default name.
		topToolbar.getAccessible().addAccessibleListener(new AccessibleAdapter()
    {
        public void getName(AccessibleEvent e)
        {
            if (e.childID != ACC.CHILDID_SELF) 
            {
                final SToolItem item = topToolbar.getItem(e.childID);
                if (item != null) {
                    final String text = item.getToolTipText();
                    if (text != null) 
                    {
                        e.result = text;
                    }
                }
            }   
        }
});
		// A one-pixel-high label with a fixed background serves as the horizontal rule between
		// toolbar and table.
		GridData gdHSeperator = new GridData(SWT.FILL,SWT.TOP,true,false);
		gdHSeperator.heightHint = 1;
		Label l = new Label(handRaiseViewComposite,SWT.NONE);
		horizontalBarColor= new org.eclipse.swt.graphics.Color(Display.getDefault(), 0x80, 0x91, 0xa5);
		l.setBackground(horizontalBarColor);
		l.setLayoutData(gdHSeperator);
		

		setTableViewer(new TableViewer(handRaiseViewComposite,  SWT.MULTI | 
				SWT.FULL_SELECTION));
		getTableViewer().getTable().setLayoutData(new GridData(SWT.FILL,SWT.FILL, true, true));

		// In high-contrast mode the table takes the system widget background instead of its
		// default.
		if(Display.getDefault().getHighContrast())
		{
			tableViewer.getTable().setBackground(
					Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		}
		// The new font uses the face of the table's default font at two points larger, in normal
		// style: a 9-point default becomes 11; dispose() frees it.
		FontData tableTextBoldFontData = getTableViewer().getTable().getFont().getFontData()[0];
		//bumping the text font
		textFont = new Font(parent.getDisplay(), tableTextBoldFontData.getName(), tableTextBoldFontData.getHeight() + 2,
				SWT.NORMAL);
		
		getTableViewer().getTable().setFont(textFont);

		// packColumns addresses the columns by index, so this order (0 awareness, 1 name, 2 time
		// raised) must be kept.
		TableViewerColumn tvc0 = new TableViewerColumn(getTableViewer(), SWT.LEFT);

		tvc0.setLabelProvider(new AwarenessColumnLabelProvider());

		TableViewerColumn tvc1 = new TableViewerColumn(getTableViewer(), SWT.LEFT);

		tvc1.setLabelProvider(new PersonNameLabelProvider(inviteeForegroundColor));
		
		TableViewerColumn tvc2 = new TableViewerColumn(getTableViewer(), SWT.LEFT);

		tvc2.setLabelProvider(new TimeStampLabelProvider());
		
		// Disposing the parent releases the invitee color and runs this view's dispose(), which
		// frees the other colors and the font.
		parent.addDisposeListener(new DisposeListener() {
      public void widgetDisposed(DisposeEvent e) {
      	inviteeForegroundColor.dispose();
      	dispose();
      }
		});
		
		// Painting each row's background across the full client width and clearing SWT.SELECTED
		// keeps the table from drawing its own selection highlight.
		getTableViewer().getTable().addListener(SWT.EraseItem, 
				new Listener() {
					public void handleEvent(Event event) {
						Table table = getTableViewer().getTable();
						int tableWidth = table.getClientArea().width;
						
						GC gc = event.gc;
						Color oldForeground = gc.getForeground();
						Color oldBackground = gc.getBackground();
						
						gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
						gc.setBackground(oldBackground);
						gc.fillRectangle(event.x, event.y, tableWidth, event.height);
						gc.setForeground(oldForeground);
						gc.setBackground(oldBackground);
						event.detail &= ~SWT.SELECTED;
					}
				});

		// A single selected participant opens a conversation if it maps to a person; for any other
		// selection count an n-way invite is created only when every participant maps to a person,
		// and a single miss cancels it.
		getTableViewer().addDoubleClickListener(new IDoubleClickListener() {

			public void doubleClick(DoubleClickEvent event) {
				StructuredSelection sel = (StructuredSelection)event.getSelection();
				if (sel.size() != 1) {
					Participant[] pArray = (Participant[])sel.toList().toArray(new Participant[sel.size()]);
					List<Person> peopleList = new ArrayList<Person>();
					boolean gotAllOfThem = true;
					for (int i = 0; i < pArray.length; ++i) {
						Person p = pArray[i].getSametimePersonObject();
						if (p != null) {
							peopleList.add(p);
						} else {
							gotAllOfThem = false;
							break;
						}
					}
					if (gotAllOfThem) {
						Person[] targets = peopleList.toArray(new Person[peopleList.size()]);
						PeopleUtil.getPeopleService().createNwayInvite(targets);
					}
					return;
				}

				Participant p = (Participant)sel.getFirstElement();

				Person target = p.getSametimePersonObject();

				if(target != null) {
					PeopleUtil.getPeopleService().createConversation(target);
				}
			}
		});

		// handleGetElements ignores the input and rebuilds the list from the roster on each
		// refresh, so the input only has to be non-null.
		getTableViewer().setContentProvider(new IStructuredContentProvider(){
			public Object[] getElements(Object inputElement) {
				return handleGetElements(inputElement);
			}

			public void dispose() {
			}

			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			}

		});
		
		// A resize relays out the view and recomputes column widths so the name column fills the
		// space left over.
		parent.addControlListener(new ControlAdapter() {
      public void controlResized(ControlEvent e) {
      	handleControlResized(e);
      }
		});
			
		getTableViewer().setComparator(new PLViewerComparator());

		// Without a session the table stays empty until handleSessionAvailable or select() sets
		// the input.
		if (getSession() != null) {
			getTableViewer().setInput(getSession());
			packColumns();
		}
		
			getTableViewer().getControl().setLayoutData(
					new GridData(SWT.FILL,SWT.FILL, true, true));
			
		return handRaiseViewComposite;
	}

	
	/**
	 * Maps a point in table coordinates to the participant in the row under it, or null over empty
	 * space; the control argument is not used.
	 */
	public Participant getParticipantAt(Point point, Control control) {
		Participant p = null;
		TableItem item = getTableViewer().getTable().getItem(point);
		if (item != null) {
			p = (Participant) item.getData();
		}
		return p;
	}	
	
	/**
	 * Exact, case-sensitive match of the participant name against the session's user name.
	 */
	protected boolean isLocalUser(Participant p)
	{
		boolean isLocal = false;
		if(getSession().getUserName().equals(p.getName()))
		{
				isLocal = true;
		}
		return isLocal;
	}

	/**
	 * Three independent checks build the menu: the own-hand action only when exactly the local
	 * user is selected; lower-hand when the user is a manager and the first selected participant
	 * is someone else with a raised hand; lower-all-hands for any manager, even with nothing
	 * selected. Only the first participant is tested for the second item, though all of them are
	 * passed to the action.
	 */
	public IAction[] getContextMenuItems(final Participant[] participants) {
		ArrayList<Action> items = new ArrayList<Action>();
        // lower/raise own hand should only show for self
		if(participants.length==1 && isLocalUser(participants[0]))
		{			
			items.add(getRaiseLowerHand());					
		}
		
        if (getPermissionsController().isManager(getSession().getUserName()) && (participants.length > 0)
             && !isLocalUser(participants[0]) && participants[0].isHandRaised()) {
        	lowerOthersHands.setParticipants(participants);
            items.add(lowerOthersHands);
        }
		if (getPermissionsController().isManager(getSession().getUserName())) {
			items.add(lowerAllHandsAction);
		}
		
		return items.toArray(new Action[items.size()]);
	}

	protected PermissionsController getPermissionsController() {
		if (permissionsController == null) {
			permissionsController = (PermissionsController) getSession().getController(
					"permissionsController"); //$NON-NLS-1$
		}
		return permissionsController;
	}

	public ISelectionProvider getParticipantSelectionProvider() {
		return getTableViewer();
	}


	/**
	 * Compares with the space owner id ignoring case, unlike isLocalUser.
	 */
	protected boolean isModerator(Participant p)
	{
		boolean isModerator =  false;
		if(p.getName().equalsIgnoreCase(getSession().getSpaceOwnerId()))
			isModerator = true;
		return isModerator;
	}

	/**
	 * The first call sets the session as input and later calls refresh with label updates; the
	 * columns are repacked either way because the time column's width depends on the rows.
	 */
	protected void handleHandRaiseAttributeChange(){
		if (getTableViewer() != null) {
			if (getTableViewer().getInput() == null) {
				getTableViewer().setInput(getSession());
			} else {
				getTableViewer().refresh(true);
			}
			packColumns();
		}
	}

	public void widgetDisposed(DisposeEvent e) {
	}

	/**
	 * Column 0 is fixed at 20 pixels, or 34 with extended status enabled; column 2 is packed to
	 * its content plus one pixel; column 1 takes what is left of the parent's client width.
	 * Example: 20, a packed time column of 60 and a 300-pixel parent give c2 = 61 and c1 = 300 -
	 * (20 + 61) = 219.
	 */
	protected void packColumns() {
		int c0=20;
		if (com.ibm.collaboration.realtime.status.ext.Activator.getDefault().isEnableExtendedStatus())
    {
        c0 = 34;
    }

		getTableViewer().getTable().getColumn(2).pack();
		int c2=getTableViewer().getTable().getColumn(2).getWidth();
		c2++;
		int c1= handRaiseViewComposite.getParent().getClientArea().width-(c0+c2);
		if (logger.isLoggable(Level.FINEST)) {
			logger.finest("Column Widths:  ("+c0+")("+c1+")("+c2+")");
		}
		getTableViewer().getTable().getColumn(0).setWidth(c0);
		getTableViewer().getTable().getColumn(1).setWidth(c1);
		getTableViewer().getTable().getColumn(2).setWidth(c2);

		
	}

	/**
	 * Must run before createViewControl and handleSessionAvailable, which both use the actions
	 * made here; the view's selection action stays disabled until a session arrives.
	 */
	public void initializeItem() {
		createActions();
		getViewSelectionAction().setText(Messages.handRaiseViewTxt);
		getViewSelectionAction().setEnabled(false);
		
    lowerOthersHands = new LowerHandAction();

	}

	public String getViewLabel() 
	{
		return Messages.handRaiseViewTxt;
	}


	/**
	 * The raise/lower hand action starts disabled; handleSessionAvailable enables it.
	 */
	protected void createActions() 
	{
		lowerAllHandsAction =  new LowerAllHandsAction();

		setRaiseLowerHand(new HandRaiseAction());
		getRaiseLowerHand().setEnabled(false);
	}

	/**
	 * Calls super.dispose() first, then frees the colors and font made in createViewControl.
	 */
	public void dispose() {
		 super.dispose();
		toolbarbackgroundColor.dispose();
		
		horizontalBarColor.dispose();
		
		textFont.dispose();
	}

	public void clearUI() {
		
	}


	protected void handleShowRaisedHands(SelectionEvent e) {
		getViewContainer().select(this);
	}

	

	/**
	 * Sends a lower notification for each participant currently listed with a raised hand.
	 */
	public void lowerAllHands() {
		List<Participant> participants = getHandRaiseParticipants();
		for(Participant p :participants) {
			lowerHand(p);
		}
	}

	/**
	 * Lowering is a "Raise Hand" notification with false as its value, sent through the session's
	 * notification center.
	 */
	public void lowerHand(Participant p) {
	    getSession().getNotificationCenter().notify(p, "Raise Hand", false); //$NON-NLS-1$
	}

  /**
   * Users who are neither managers nor space owner lose the lower-all-hands entry; for the others
   * it is removed and then re-added, so repeated updates leave it on the toolbar once. Both steps
   * are queued with asyncExec in that order, so the removal runs first.
   */
  public void handleRoomInformationUpdate() {
  	if (!isManager(getSession().getUserName()) && !getSession().getSpaceOwnerId().equals(getSession().getUserName())) {
  		removeLowerAllHands();
  	} else {
    	removeLowerAllHands();
			addLowerAllHands();
  	}
  }

	/**
	 * Toolbar edits are queued to the UI thread with asyncExec, so callers may be on any thread.
	 */
	private void removeLowerAllHands() {
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				topToolbarManager.remove("com.ibm.rtc.meetings.participants.ui.lowerAllHandsAction"); //$NON-NLS-1$
				topToolbarManager.update(true);
			}
		});
	}

	private void addLowerAllHands() {
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				topToolbarManager.add(lowerAllHandsAction);
				topToolbarManager.update(true);
			}
		});
	}

	/**
	 * Binds all three actions to the session, shows lower-all-hands only to managers, enables the
	 * raise/lower action and then loads the table.
	 */
	public void handleSessionAvailable()
	{
		getViewSelectionAction().setEnabled(true);
		((AbstractMeetingAction) getRaiseLowerHand()).setSession(getSession());
		((AbstractMeetingAction) lowerOthersHands).setSession(getSession());

		lowerAllHandsAction.setSession(getSession());
		if(isManager(getSession().getUserName()))
		{
			addLowerAllHands();
		}
		getRaiseLowerHand().setEnabled(true);
		
		handleHandRaiseAttributeChange();

		
	}

	/**
	 * True if any entry in the session's manager list equals the user exactly; an empty list gives
	 * false.
	 */
	public boolean isManager(String user)
	{
		boolean isManager = false;
		List managers = getSession().getManagers();
		for(int cnt=0;cnt<managers.size();cnt++)
			{
			if(((String)managers.get(cnt)).equals(user)){
					isManager = true;
				
			}
		}
		
		
		return isManager;
	}
	
	/**
	 * Only AttributeChanged notifications that include a handRaise change cause a refresh; the
	 * loop stops at the first such change, so a batch triggers one refresh, run on the UI thread.
	 */
	public void handleUserAttributeChanged(Notification notification, List<AttributeChangeNotification> changedList) 
	{
		if(notification.getType().equals("AttributeChanged")) { //$NON-NLS-1$
			for(int i=0;i<changedList.size();i++) 
			{
				if ( changedList.get(i).getChangedAttribute().getName().equals("handRaise")) //$NON-NLS-1$
				{	
					Display.getDefault().asyncExec(new Runnable() 
					{
						public void run() 
						{
							handleHandRaiseAttributeChange();
						}
					}); 
					break;
				}
			}	
		}
	}

	/**
	 * The listener is both remembered through setMouseListener and attached to the table control,
	 * which therefore must already exist.
	 */
	public void registerMouseListener(MouseListener listener) {
		setMouseListener(listener);
		getTableViewer().getControl().addMouseListener(listener);
	}

	public void registerMouseTrackListener(MouseTrackListener listener) {
		setMouseTrackListener(listener);
		getTableViewer().getControl().addMouseTrackListener(listener);
	}

	public void registerKeyListener(KeyListener listener) {
		tableViewer.getTable().addKeyListener(listener);
	}

  private void handleControlResized(ControlEvent e) {
  	handRaiseViewComposite.layout(true);
  	packColumns();
  }

  /**
   * Loads the session on first selection, otherwise refreshes, and repacks columns in both cases;
   * this is how the view catches up after updates skipped in handleRefreshView.
   */
  public void select() {
		super.select();
		
		if (getTableViewer().getInput() == null) {
			getTableViewer().setInput(getSession());
			packColumns();
		} else {
			getTableViewer().refresh();
			packColumns();
		}
	}

	/**
	 * Scans the whole roster and keeps participants whose handRaise value is exactly the string
	 * "true"; the order follows the roster, and sorting is left to the viewer comparator.
	 */
	public List<Participant> getHandRaiseParticipants() 
	{
		List<Participant> participantList = new ArrayList<Participant>();
			Participant[] rooster = ParticipantListController.getController(getSession())
					.getParticipants();
			for (int i = 0; i < rooster.length; i++) {
				Participant p = rooster[i];
				Attribute handRaise = p.getAttributeWithName("handRaise"); //$NON-NLS-1$

			  	if(handRaise!=null)
			  	{
				  	String value = (String) handRaise.getValue();

				  	if(value.equals("true")) //$NON-NLS-1$
				  		participantList.add(p);
			  	}	  
			}
		return participantList;
	}
	
	/**
	 * Shows the handRaise attribute's timestamp as a short time in the default locale, or no text
	 * for a participant without the attribute.
	 */
	class TimeStampLabelProvider extends ColumnLabelProvider {
    public String getText(Object arg0) {
    	Participant p= (Participant)arg0;
    	Attribute handRaise = p.getAttributeWithName("handRaise"); //$NON-NLS-1$
    	String output = null;
    	if(handRaise!=null) {
	    	Date date = new Date(handRaise.getTimeStamp());
	    	DateFormat df = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());

	    	output = ((SimpleDateFormat) df).format(date);
    	}
    	
      return output;
    }
	}

	protected Object[] handleGetElements(Object inputElement) {
		return getHandRaiseParticipants().toArray();
	}
	
	/**
	 * Sorts by handRaise timestamp, earliest first: timestamps 1000 and 2000 give -1. Equal
	 * timestamps, or a participant without the attribute, compare as 0.
	 */
	class PLViewerComparator extends ViewerComparator {
		
		public int compare(Viewer viewer, Object e1, Object e2) {
			
			Participant p1 = (Participant)e1;
			Participant p2 = (Participant)e2;
			
			Attribute h1 = p1.getAttributeWithName("handRaise"); //$NON-NLS-1$
			Attribute h2 = p2.getAttributeWithName("handRaise"); //$NON-NLS-1$
			
			// earlier hand raises sort first
			if((h1!=null)&&(h2!=null)){
				if(h1.getTimeStamp()<h2.getTimeStamp())
					return -1;

				if(h1.getTimeStamp()>h2.getTimeStamp())
					return 1;
			}
			  	
			return 0;
		}
	}

	/**
	 * Refreshes one participant's row only while this view is the one selected in its container.
	 */
	@Override
	public void handleRefreshView(Participant p) {
		if (getViewContainer().getSelectedView() == this) {
			if (logger.isLoggable(Level.FINER)) {
				logger.finer("Refreshing participant -- " + p.getName());
			}
			getTableViewer().refresh(p);
			packColumns();
		}		
	}

	/**
	 * Any removal reloads the whole list rather than dropping just the removed rows.
	 */
	public void handleParticipantsRemoved(List<Participant> participants) {
		handleHandRaiseAttributeChange();
	}

	private void setTableViewer(TableViewer tableViewer) {
		this.tableViewer = tableViewer;
	}

	private TableViewer getTableViewer() {
		return tableViewer;
	}

	/**
	 * Returns the table control, which serves as the drop target.
	 */
	public Control getDropTargetListener() {
		return tableViewer.getTable();
	}

	private void setRaiseLowerHand(Action raiseLowerHand) {
		this.raiseLowerHand = raiseLowerHand;
	}

	private Action getRaiseLowerHand() {
		return raiseLowerHand;
	}


}
