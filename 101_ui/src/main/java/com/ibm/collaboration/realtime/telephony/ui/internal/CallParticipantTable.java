package com.ibm.collaboration.realtime.telephony.ui.internal;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.internal.ui.PersonGroupTable;
import com.ibm.collaboration.realtime.people.internal.ui.TablePerson;
import com.ibm.collaboration.realtime.telephony.ui.ICallParticipant;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;
import com.ibm.collaboration.realtime.ui.tableextension.DynamicTableColumn;
import com.ibm.collaboration.realtime.ui.tableextension.DynamicTableExtension;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.PlatformUI;

/**
 * Displays the Active Call Group View
 */
public class CallParticipantTable extends PersonGroupTable implements PropertyChangeListener
{	
	
	//PersonListener to process status events for Person and TablePerson objects
	private PropertyChangeListener _personListener = new PersonListener();	
	//Listeners for properties in CallParticipant class, 
	private Map<String, ParticipantListener> _participantListenersMap= null;

	public final static String CONTEXT_CALL_PARTICIPANT_TABLE = "CallParticipantTable";

	public final static String ID_IS_SPEAKING = "is_speaking";
	public final static String ID_CALL_STATUS_TEXT = "call_status_text";
	public final static String ID_CALL_STATUS_IMAGE = "call_status_image";
	public final static String ID_ARROW_CONTROL_IMAGE = "arrow_control_image";

	/**
	 * Must equal the index given to the last column in addTableExtensions.
	 */
	protected final static int ARROW_CONTROL_COLUMN_INDEX = 5;
	protected final static int ARROW_CONTROL_COLUMN_WIDTH = 14;

	// Canvas holding the call status image, keeping it up-to-date when 
	// the status changes (MOH, muted, speaking, ringing, etc)
	Canvas _statusCanvasToRefresh = null;

	 // Handle double-click events
    Listener _doubleClickListener = null;
    
	//constructor
	public CallParticipantTable(Composite parent) 
	{
		this(parent, null);
	}
	
	
	/**
	 * CallParticipantTable constructor
	 * 
	 * @param parent The parent Composite containing the table
	 * @param statusCanvas If the status of this table changes (MOH, muted, speaking, etc), then
	 * this canvas is updated to reflect the changes to the table
	 */
	public CallParticipantTable(Composite parent, Canvas statusCanvas) 
	{
		// SWT.SINGLE limits selection to one row, so getFirstElement in the double-click handler
		// is the whole selection.
		super(parent, SWT.SINGLE | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
		super.setContext(CONTEXT_CALL_PARTICIPANT_TABLE);
		
		_statusCanvasToRefresh = statusCanvas;

        Table table = getTable();
        table.setHeaderVisible(false);
        table.setLinesVisible(false);

		// Handle mouse double-clicks 
		_doubleClickListener = new DoubleClickListener();
		table.addListener(SWT.MouseDoubleClick, _doubleClickListener);
		
		//add listener
		_participantListenersMap = new HashMap<String, ParticipantListener>();
	}
	
	
	/**
     * Adds columns(speaking, status, displayname, respectively) to the table definition
     */
	protected void addTableExtensions()
	{
		DynamicTableExtension ext = new DynamicTableExtension();
		
		// Speaking column
		DynamicTableColumn usingMicImage = new DynamicTableColumn();
		usingMicImage.id = ID_IS_SPEAKING;
		usingMicImage.label = "";
		usingMicImage.index = 0;
		usingMicImage.alignment = SWT.LEFT;
		// The column widths add up to 24+35+150+110+17+14 = 350 pixels, or 355 on Mac, where the
		// status column is 40.
		usingMicImage.width = 24;
		ext.addColumn(usingMicImage);
		
		
		// Status column 
		DynamicTableColumn statusImage = new DynamicTableColumn();
		statusImage.id = "status";
		statusImage.label = "";
		statusImage.index = 1;
		statusImage.alignment = SWT.LEFT;
		if( TelephonyUtil.isMac() )
			statusImage.width = 40;
		else
			statusImage.width = 35;
		ext.addColumn(statusImage);
		

		// Display name
		DynamicTableColumn nameText = new DynamicTableColumn();
		nameText.id = "name";
		nameText.label = "";
		nameText.index = 2;
		nameText.alignment = SWT.LEFT;
		nameText.width = 150;
		ext.addColumn(nameText);
		

		// Call status
		DynamicTableColumn callStatusText = new DynamicTableColumn();
		callStatusText.id = ID_CALL_STATUS_TEXT;
		callStatusText.label = "";
		callStatusText.index = 3;
		callStatusText.alignment = SWT.LEFT;
		callStatusText.width = 110;
		ext.addColumn(callStatusText);
		

		// Call status image
		DynamicTableColumn callStatusImage = new DynamicTableColumn();
		callStatusImage.id = ID_CALL_STATUS_IMAGE;
		callStatusImage.label = "";
		callStatusImage.index = 4;
		callStatusImage.alignment = SWT.LEFT;
		callStatusImage.width = 17;
		ext.addColumn(callStatusImage);

		// Arrow control image column
		DynamicTableColumn arrowControlImage = new DynamicTableColumn();
		arrowControlImage.id = ID_ARROW_CONTROL_IMAGE;
		arrowControlImage.label = "";
		arrowControlImage.index = ARROW_CONTROL_COLUMN_INDEX;
		arrowControlImage.alignment = SWT.LEFT;
		arrowControlImage.width = ARROW_CONTROL_COLUMN_WIDTH;
		ext.addColumn(arrowControlImage);
		
		ext.setLabelProvider(new CallParticipantTableStatusProvider());
		
        addExtension(ext);		
	}

	

	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.people.internal.ui.PersonGroupTable#add(java.lang.Object)
	 */
	@Override
	public void add( Object thing ) 
	{
		if(thing instanceof ICallParticipant) 
		{
			// Keyed by participant id with exact, case-sensitive matching. A second add for the
			// same id is ignored, so each participant gets only one listener and one row.
			if(!_participantListenersMap.containsKey(((ICallParticipant)thing).getParticipantId()))
			{
				//create a listener					
				ParticipantListener pListener = new ParticipantListener();
				//add it to the map
				_participantListenersMap.put(((ICallParticipant)thing).getParticipantId(), pListener);						
				//add the listener to the participant
				((ICallParticipant)thing).addPropertyChangeListener(pListener);
				
	            super.add( new TableCallParticipantImpl((ICallParticipant)thing));	            
			}		
		}
	}
	
	
	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.people.internal.ui.PersonGroupTable#add(java.lang.Object)
	 */
	public void add( Object[] things )
	{
		// Runs only when the array's runtime type is ICallParticipant[] or a subtype; a plain
		// Object[] holding participants adds nothing.
		if(things instanceof ICallParticipant[]) 
		{
			for(int i=0; i<things.length;i++)
			{
				if(_participantListenersMap.containsKey(((ICallParticipant)things[i]).getParticipantId()))
					continue;
				//create a listener					
				ParticipantListener pListener = new ParticipantListener();
				//add it to the map
				_participantListenersMap.put(((ICallParticipant)things[i]).getParticipantId(), pListener);						
				//add the listener to the participant
				((ICallParticipant)things[i]).addPropertyChangeListener(pListener);
				
	            super.add( new TableCallParticipantImpl((ICallParticipant)things[i]));
			}
		}
	}
	
	
	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.people.internal.ui.PersonGroupTable#getPersonChangeListener()
	 */
	protected PropertyChangeListener getPropertyChangeListener() 
	{
		// Supplies PersonListener, which refreshes person rows, as this table's person listener.
		return _personListener;
	}
	
	
	/* (non-Javadoc)
	 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
	 */
	public void propertyChange(PropertyChangeEvent evt) 
	{
		// Do an asynch refresh because the boolean property listeners do not get called on the main thread
		final Object[] items = getTableItems();
		// Items are captured now, on the event thread. The runnable runs later on the display
		// thread, so it must first check that the table is not disposed.
		if (items != null && items.length > 0)
			Display.getDefault().asyncExec(new Runnable() 
			{
				public void run()
				{
					if (!getTableViewer().getTable().isDisposed())
					{
						for (int i = 0; i < items.length; i++)
						{
							// Only call-participant rows are refreshed here; person rows are
							// refreshed by PersonListener.
							if (items[i] != null && items[i] instanceof TableCallParticipant)
								getTableViewer().refresh(items[i]);
						}
					}
				}
			});

	}
	

    /**
     * Override the dispose method to clean up the participant listeners map.
     */
    @Override
    public void dispose()
    {
    	// Listeners are detached while the rows still exist, because each participant is found
    	// through the table items. This must happen before super.dispose().
    	Object[] items = getTableItems();
    	if((items) != null && (items.length > 0))
    	{
    		for(int x = 0; x < items.length; x++)
	    	{
	    		Object obj = items[x];
    			if(obj instanceof TableCallParticipant)
    			{
            		ICallParticipant p = ((TableCallParticipant)obj).getCallParticipant();
            		
            		//remove the listener
            		p.removePropertyChangeListener(_participantListenersMap.get(p.getParticipantId()));
            		
                    //remove the entry from the list
            		_participantListenersMap.remove(p.getParticipantId());
    			}
	    	}
    	}    	

    	_participantListenersMap = null;

        _doubleClickListener = null;
    	
    	super.dispose();
    	
    	// From here on, getPropertyChangeListener returns null.
    	_personListener = null;
    }


    /**
     * Handles changers to the person fields.
     * 
     */
    class PersonListener implements PropertyChangeListener
    {
		public void propertyChange(PropertyChangeEvent evt) 
		{
			final Object[] items = getTableItems();

			// Do an asynch refresh because the boolean property listeners do not get called on the main thread
			if (items != null && items.length > 0)
				Display.getDefault().asyncExec(new Runnable() 
				{
					public void run()
					{
						if (!getTableViewer().getTable().isDisposed())
						{
							for (int i = 0; i < items.length; i++)
							{
								if (items[i] != null && items[i] instanceof TablePerson)
									getTableViewer().refresh(items[i]);
							}
						}
					}
				});
		}
    }
    
    
    /**
     * Handles changers to the participant fields.
     */
    class ParticipantListener implements PropertyChangeListener
    {
		public void propertyChange(PropertyChangeEvent evt) 
		{
			final Object participant = evt.getSource();
			final Object[] items = getTableItems();
			// Do an asynch refresh because the boolean property listeners do not get called on the main thread
	        if (items != null && items.length > 0)
				Display.getDefault().asyncExec(new Runnable() 
				{
					public void run()
					{
						if (!getTableViewer().getTable().isDisposed())
						{
							for (int i = 0; i < items.length; i++)
							{
								// Rows match by equality with the event source, which for
								// CallParticipantImpl is the participant itself. Only matching
								// rows are refreshed.
								if (items[i] != null && items[i] instanceof TableCallParticipant 
									&& ((TableCallParticipant)items[i]).getCallParticipant().equals(participant))
								{									
									getTableViewer().refresh(items[i]);	
									// Redrawn once per matching row, so the external status image
									// follows the same change as the table.
									if (_statusCanvasToRefresh != null)
										_statusCanvasToRefresh.redraw();
								}
							}
						}
					}
				});

		}
    }


    /**
     * Process double-click events, opening a chat with the selected person
     */
    class DoubleClickListener implements Listener
    {
		public void handleEvent(Event event) 
		{
        	switch (event.type)
        	{
        	case SWT.MouseDoubleClick:
        	{
                IStructuredSelection sel = (IStructuredSelection) 
                getTableViewer().getSelection();

	            Object element = sel.getFirstElement();

	            if (element instanceof TablePerson)
	            {
	            	Person person = ((TablePerson)element).getPerson();	   
	                        	
	            	if (person != null)
	            	{	
	                    // Chat opens by posting an ImTextConnectionOpen event with the person's
	                    // community id, id and contact id. If the person cannot accept chat, an
	                    // error dialog is shown instead.
	                    if (PeopleUtil.canAcceptChat(person) )
	                    {
	                        MessageEvent me = 
                            	new MessageEvent(MessageEventConstants.ImTextConnectionOpen);
	                        me.setSourceID(this.getClass().getName());
	                        me.setProperty("connectionUID", person.getCommunityId());
	                        me.setProperty("partnerUID", person.getId());
	                        me.setProperty("partnerID", person.getContactId());
	                        
	                        MessageProcessor.getInstance().postMessageEvent(me);  
	                    }
	                    else 
	                    {
	                        final String msg = PeopleUtil.getCannotAcceptChatMsg(person);
	                        // The dialog is posted to the display thread rather than opened
	                        // directly in the handler.
	                        Display.getDefault().asyncExec(new Runnable() 
	                        {
	                            public void run()
	                            {
	                                Shell shell = 
	                                	PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
	                                MessageDialog.openError(shell, null, msg);
	                            }
	                        });
	                    }
	            	}
	            }
        	}
        	default:
        		break;
        	}		
		}
    }
}
