/*
 * Shows a meeting's participants, invitees included, as an SWT table with an awareness column, a
 * name column, a hand-raise column and one extra column per provider loaded from an extension
 * point. createViewControl loads the providers first and then builds the table. The content
 * provider pulls every participant from the session's participant controller, and packColumns
 * sizes the columns so the name column takes whatever width is left. Participant changes redraw or
 * refresh the table only while this view is the container's selected view, and select() catches up
 * when the view becomes selected. Once a session exists, the view listens to the session's
 * notification center for talking and connection events and forwards them to the view container.
 */
package com.ibm.rtc.meetings.participants.ui;

import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.rtc.meetings.participants.AttributeChangeNotification;
import com.ibm.rtc.meetings.participants.Participant;
import com.ibm.rtc.meetings.participants.ParticipantListController;
import com.ibm.rtc.meetings.participants.ui.strings.Messages;
import com.ibm.rtc.meetings.ui.custom.OSFontFactory;
import com.ibm.rtccore.notificationcenter.Notification;
import com.ibm.rtccore.notificationcenter.NotificationListener;

import java.util.ArrayList;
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
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackListener;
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
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * Table-based participant view; it also receives session notifications through the
 * NotificationListener interface once handleSessionAvailable registers it.
 */
public class ParticipantTableView extends AbstractParticipantView implements NotificationListener {

	private TableViewer tableViewer = null;

	private ParticipantTblContentProvider contentProvider = null;

	private Logger logger = Logger.getLogger(ParticipantTableView.class.getName());

	private Font textFont = null;

	/**
	 * Number of extension columns after the three built-in ones; packColumns relies on it to know
	 * how many columns exist.
	 */
	private int							colExtendersCount	= 0;

	/**
	 * Providers in the order the extension registry returned them, which is also the order of
	 * their columns from index 3 onward.
	 */
	private List<IColumnProvider>		colProviderExtensions 	= new ArrayList<IColumnProvider>();

	private Composite tableViewControl;

	/**
	 * Grey passed to the name column's label provider; disposed together with textFont when the
	 * parent widget is disposed.
	 */
	private Color inviteeForegroundColor = new Color(Display.getDefault(), 168,168,168);

	@Override
	public Control createViewControl(final Composite parent) {
		// Providers must be loaded before the table is built, because createTableViewer adds one
		// column per provider and packColumns needs the count.
		colProviderExtensions = processViewExtensions();
		colExtendersCount = colProviderExtensions.size();

		tableViewControl = new Composite(parent, SWT.NONE);
		GridLayout gl = new GridLayout();
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		tableViewControl.setLayout(gl);

		createTableViewer(tableViewControl, colProviderExtensions);

		tableViewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// The color and font created here are not released automatically, so they are disposed
		// along with the parent; the provider list is emptied at the same time.
		parent.addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {
				inviteeForegroundColor.dispose();
				textFont.dispose();
				colProviderExtensions.clear();
			}
		});

		return tableViewControl;
	}

	protected final void createTableViewer(Composite parent, final List<IColumnProvider> colProviderExtensions) {
		setTableViewer(new TableViewer(parent, SWT.MULTI | SWT.FULL_SELECTION));

		// In high-contrast mode the table takes the system widget background instead of its
		// default.
		if(Display.getDefault().getHighContrast())
			tableViewer.getTable().setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND)) ;

		if(OSUtils.isLinux()) {
			tableViewer.getTable().setForeground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
		}
		
		addAccessibleListener(tableViewer.getTable());
		//hide grid lines
		tableViewer.getTable().setLinesVisible(false);

		//adding extra height to have a good text height
		FontData tableFontData = tableViewer.getTable().getFont().getFontData()[0];
		// The table font is enlarged by two points and then passed with 16 to
		// OSFontFactory.getBestFitFont; the resulting font is kept in textFont so it can be
		// disposed later.
		tableFontData.setHeight(tableFontData.getHeight() + 2);
		FontData newData = OSFontFactory.getBestFitFont(tableFontData, 16);
		textFont = new Font(parent.getDisplay(), newData);
		tableViewer.getTable().setFont(textFont);

		//awareness state icon column
		TableViewerColumn labelCol = new TableViewerColumn(tableViewer, SWT.LEFT);
		labelCol.setLabelProvider(new AwarenessColumnLabelProvider());

		//Person name column
		TableViewerColumn nameCol = new TableViewerColumn(tableViewer, SWT.LEFT);
		nameCol.setLabelProvider(new PersonNameLabelProvider(inviteeForegroundColor));

		//hand-raise icon column
		TableViewerColumn handRaiseCol = new TableViewerColumn(tableViewer, SWT.LEFT);
		handRaiseCol.setLabelProvider(new HandRaiseLabelProvider());

		// Each provider receives the viewer and its own column. The column starts at width 0, and
		// only a label provider of one of the two accepted types is attached.
		for(int i=0; i<colProviderExtensions.size(); i++)
		{
			IColumnProvider extensionCP = colProviderExtensions.get(i);
			extensionCP.setTableViewer(tableViewer);
			TableViewerColumn fourthCol = new TableViewerColumn(tableViewer, SWT.LEFT);
			fourthCol.getColumn().setWidth(0);
			if(extensionCP.getColumnLabelProvider() instanceof ColumnLabelProvider)
			{
				fourthCol.setLabelProvider((ColumnLabelProvider)extensionCP.getColumnLabelProvider());
			} else if(extensionCP.getColumnLabelProvider() instanceof CenteredImgDrawProvider)
			{
				fourthCol.setLabelProvider((CenteredImgDrawProvider)extensionCP.getColumnLabelProvider());
			}
			extensionCP.setTableColumn(fourthCol.getColumn());
		}

		// Rows are ordered by ParticipantCollator. The content provider delegates to
		// handleGetElements, which reads participants from the session rather than from the input
		// object.
		tableViewer.setSorter(new ParticipantCollator());
		contentProvider = new ParticipantTblContentProvider();
		tableViewer.setContentProvider(contentProvider);

		// When the wrapper composite is resized, it is laid out again and the columns are
		// re-packed so the name column keeps filling the client area.
		parent.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				handleControlResized(e);
			}
		});

		// Before a session exists there is no input; handleSessionAvailable or select() sets it
		// later.
		if(getSession() != null) {
			tableViewer.setInput(getSession());
			packColumns();
		}

		// Custom erase: fills from the cell's x across the full client width for the row height,
		// then restores the GC colors so later drawing is unaffected.
		tableViewer.getTable().addListener(SWT.EraseItem, new Listener() {
			public void handleEvent(Event event) {
				int tableWidth = ParticipantTableView.this.tableViewer.getTable().getClientArea().width;
				GC gc = event.gc;
				Color oldForeground = gc.getForeground();
				Color oldBackground = gc.getBackground();
				if(Display.getDefault().getHighContrast())
					gc.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
				else
					gc.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_BLACK)); 

				gc.fillRectangle(event.x, event.y, tableWidth, event.height);            
				gc.setForeground(oldForeground);
				gc.setBackground(oldBackground);
				//remove flag to draw default selection highlighting
				event.detail &= ~SWT.SELECTED; 
			}
		});

		tableViewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				StructuredSelection selection = (StructuredSelection) event.getSelection();

				// Any selection count other than one takes this branch. If a single selected
				// participant has no Person object, the loop stops and no invite is created for
				// anyone.
				if(selection.size() != 1) {
					//more than one person selected so we create an scn.
					Participant[] participants = (Participant[]) selection.toList().toArray(new Participant[selection.size()]);

					boolean foundNullPerson = false; 
					List<Person> persons = new ArrayList<Person>();
					for (int i = 0; i < participants.length; i++) {
						Person sametimePersonObject = participants[i].getSametimePersonObject();
						if (sametimePersonObject == null) {
							foundNullPerson = true;
							break;
						} else
							persons.add(sametimePersonObject);
					}
					if(!foundNullPerson) {
						Person[] personsArray = persons.toArray(new Person[persons.size()]);
						PeopleUtil.getPeopleService().createNwayInvite(personsArray);
					}
				} else {
					//only one person selected so we create an im.
					Participant firstElement = (Participant) selection.getFirstElement();
					Person sametimePersonObject = firstElement.getSametimePersonObject();
					if (sametimePersonObject != null)
						PeopleUtil.getPeopleService().createConversation(sametimePersonObject);
				}
			}
		});
	}

	/**
	 * Gives screen readers a name for the selected row: the name column's text, then each other
	 * column's non-empty tooltip, separated by spaces. With no selection, e.result is left
	 * unchanged.
	 */
	public void addAccessibleListener(Table table) {
		table.getAccessible().addAccessibleListener(
				new AccessibleAdapter() {
					@Override
					public void getName(AccessibleEvent e) {

						StringBuffer objectName = new StringBuffer();
						int index = tableViewer.getTable().getSelectionIndex();
						if (index>=0) {

							int columnCount = tableViewer.getTable().getColumnCount();
							Object data = tableViewer.getElementAt(index);

							// Casting column 1 to PersonNameLabelProvider depends on
							// createTableViewer adding the name column second.
							objectName.append(((PersonNameLabelProvider)tableViewer.getLabelProvider(1)).getText(data));
							objectName.append(" ");
							for (int c = 0; c < columnCount; c++) {
								if(c == 1)
									continue;

								CellLabelProvider cLP = tableViewer.getLabelProvider(c);
								if (cLP instanceof CellLabelProvider) {
									CellLabelProvider labelProvider = cLP;
									String toolTipText = labelProvider.getToolTipText(data);
									if (toolTipText!= null && !toolTipText.equals("")) {
										objectName.append(labelProvider.getToolTipText(data));
										objectName.append(" ");
									}
								}
							}
							e.result = objectName.toString();
						}
					}
				});
	}

	/**
	 * The table itself is returned as the drop target control.
	 */
	@Override
	public Control getDropTargetListener() {
		return tableViewer.getTable();
	}

	@Override
	public void registerKeyListener(KeyListener listener) {
		tableViewer.getTable().addKeyListener(listener);
	}

	@Override
	public void registerMouseListener(MouseListener mListener) {
		// The listener is stored through the base class and also attached to the table.
		setMouseListener(mListener);
		tableViewer.getTable().addMouseListener(mListener);
	}

	@Override
	public void registerMouseTrackListener(MouseTrackListener mouseTrackListener) {
		setMouseTrackListener(mouseTrackListener);
		tableViewer.getTable().addMouseTrackListener(mouseTrackListener);
	}

	@Override
	public void handleUserAttributeChanged(Notification info, List<AttributeChangeNotification> attributeChangeNotificationList) {

		// Only the selected view repaints; a hidden view is brought up to date by select() when it
		// is shown.
		if(this.getViewContainer().getSelectedView() == this){ 
			
			tableViewer.getTable().redraw();
			packColumns();
		}
	}

	protected void handleMouseMoveEvent(MouseEvent event)
	{
		int iCumulWidth = 0;
		for(int i=0; i<tableViewer.getTable().getColumnCount(); i++)
		{
			iCumulWidth += tableViewer.getTable().getColumn(i).getWidth();
			if(event.x <= iCumulWidth)
			{
				int itemIndex = i;
				break;
			}
		}
	}

	/**
	 * Loads the column providers contributed through the extension point.
	 * @return List<IColumnProvider>
	 */
	protected List<IColumnProvider> processViewExtensions()
	{
		// Every configuration element of every extension is instantiated from its "columnProvider"
		// attribute. An element that throws CoreException has its stack trace printed and is left
		// out, so the remaining providers still load.
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IExtensionPoint point = registry.getExtensionPoint("com.ibm.rtc.meetings.participants.ui.participantListColumnProvider");
		IExtension[] extensions = point.getExtensions();

		List<IColumnProvider>		columnProviders		= new ArrayList<IColumnProvider>();

		for(int i=0; i< extensions.length; i++)
		{
			IConfigurationElement[] configElems = extensions[i].getConfigurationElements();
			int count = configElems.length;

			for(int j=0;j<count; j++) 

			{
				IColumnProvider columnProvider;
				try
				{
					columnProvider 	= (IColumnProvider)configElems[j].createExecutableExtension("columnProvider");
					columnProviders.add(columnProvider);
				}
				catch(CoreException ex)
				{
					ex.printStackTrace();
				}
			}
		}
		return columnProviders;
	}

	@Override
	public void initializeItem() {
		// The view-selection action stays disabled until handleSessionAvailable enables it.
		getViewSelectionAction().setText(Messages.listViewTxt);
		getViewSelectionAction().setEnabled(false);
	}

	@Override
	public String getViewLabel() {
		return Messages.listViewTxt;
	}

	@Override
	public Participant getParticipantAt(Point p, Control tooltip) {
		Participant item = null;

		// Table.getItem(Point) gives null when the point is not on a row, so callers get null in
		// that case.
		TableItem tableItem = tableViewer.getTable().getItem(p);

		if(tableItem != null)
			item = (Participant)tableItem.getData();

		return item;
	}

	@Override
	public IAction[] getContextMenuItems(Participant[] participants) {
		// This view adds no context-menu actions of its own.
		return new IAction[0];
	}

	/* 
	 * Shows or hides the speaking indicator and updates the current speaker.
	 */
	@Override
	public void notification(Notification info) {
		// Connect and disconnect show or hide the speaking indicator. Begin- and end-talking both
		// pass the event's endpoint string to setSpeaking.
		if (info.getType().equals("participantConnected")) {
			getViewContainer().setShowSpeakingComposite(true);
		} else if(info.getType().equals("participantBeginTalking")) {
			String endPoint = (String)info.getData();
			getViewContainer().setSpeaking(endPoint);
		} else if (info.getType().equals("participantEndTalking")) {
			getViewContainer().setSpeaking((String)info.getData());
		}else if (info.getType().equals("participantDisconnected")) {
			getViewContainer().setShowSpeakingComposite(false);
		}
	}

	protected final void packColumns() {
		// Worked example: extended status off gives a 25-pixel status column and 45 pixels of
		// fixed space; with extension columns of 30 and 25 pixels and a 300-pixel client area, the
		// name column gets 300 - (45 + 55) = 200.
		int statusColWidth = 25;
		if(com.ibm.collaboration.realtime.status.ext.Activator.getDefault().isEnableExtendedStatus())
			statusColWidth = 34;
		int fixedSpaceTotal = statusColWidth + 20; //extra space for hand raise
		int width = 0;
		int columnCount = 3 + colExtendersCount; //add 3 first is for status column, name column and hand raise column
		// Walks only the extension columns, indices columnCount-1 down to 3.
		for(int i=columnCount-1; i>2;i--) { //starting from right
			// On Linux and macOS each extension column is packed to its content, and any result of
			// 10 pixels or less is widened to 25. On other platforms the current width is used as
			// is, which stays 0 for a column no provider widened.
			if(OSUtils.isLinux() || OSUtils.isMac()){
				tableViewer.getTable().getColumn(i).pack();
				if(tableViewer.getTable().getColumn(i).getWidth()<=10)
					tableViewer.getTable().getColumn(i).setWidth(25);
			}
			width+=tableViewer.getTable().getColumn(i).getWidth();
		}
		int clientAreaWidth = tableViewer.getTable().getClientArea().width;
		int widthFornameCol = clientAreaWidth - (fixedSpaceTotal + width);
			
		tableViewer.getTable().getColumn(0).setWidth(statusColWidth);
		tableViewer.getTable().getColumn(1).setWidth(widthFornameCol);
		// The hand-raise column gets the 20 pixels reserved in fixedSpaceTotal.
		tableViewer.getTable().getColumn(2).setWidth(20);
	}

	@Override
	public void handleParticipantsAdded(final List<Participant> participants) {
		// refresh() re-queries the content provider, which also re-packs the columns; packColumns
		// then runs again against the refreshed rows.
		if(this.getViewContainer().getSelectedView() == this) {
			tableViewer.refresh();
			packColumns();
		}
	}

	@Override
	public void handleParticipantsInvited(final List<Participant> participants) {
		if(this.getViewContainer().getSelectedView() == this) {
			tableViewer.refresh();
			packColumns();
		}
	}

	@Override
	public void handleRefreshView(Participant participant) {
		if(this.getViewContainer().getSelectedView() == this) { 
			if(logger.isLoggable(Level.FINER)) {
				logger.finer("Refreshing participant -- " + participant.getName());
			}
			tableViewer.getTable().redraw();
			packColumns();
		}
	}

	@Override
	public void handleSessionAvailable() {
		getViewSelectionAction().setEnabled(true);
		// Each column provider is told about the session before the table input is set.
		for(int i=0; i<colProviderExtensions.size(); i++)
		{
			colProviderExtensions.get(i).sessionAvailable(getSession());
		}

		// The viewer exists only after createViewControl; if the session arrives first,
		// tableViewer is still null and select() sets the input later.
		if(tableViewer != null) {
			tableViewer.setInput(getSession());
			packColumns();
		}
		// Registers for exactly the four types that notification() handles.
		getSession().getNotificationCenter().addNotificationListener("participantBeginTalking", this);
		getSession().getNotificationCenter().addNotificationListener("participantEndTalking", this);
		getSession().getNotificationCenter().addNotificationListener("participantConnected", this);
		getSession().getNotificationCenter().addNotificationListener("participantDisconnected", this);
	}

	protected final Object[] handleGetElements(Object inputElement) {

		// The input argument is not read; participants, invitees included, come from the
		// controller registered under this id on the current session.
		ParticipantListController participantListController = (ParticipantListController)getSession().getController("com.lotus.sametime.meeting.participants");
		Participant[] participantArray = participantListController.getAllParticipantsIncludingInvitees();

		// Packing here means every content fetch also resizes the columns.
		packColumns();

		return participantArray;
	}

	private void handleControlResized(ControlEvent e) {
		// The layout is redone before packing so the client area width read by packColumns is
		// current.
		tableViewControl.layout(true);
		packColumns();
	}

	@Override
	public void handleKeyPressed(KeyEvent event, Participant[] participantsForContextMenu) {
		// Key presses go to every column provider in registration order.
		for(int i=0; i<colProviderExtensions.size(); i++)
		{
			colProviderExtensions.get(i).handleKeyPressed(event, participantsForContextMenu);
		}
	}

	@Override
	public ISelectionProvider getParticipantSelectionProvider() {
		return tableViewer;
	}

	@Override
	public void clearUI() {
		// Input becomes null, so the next select() sets the session as input again instead of only
		// refreshing.
		tableViewer.getTable().clearAll();
		tableViewer.setInput(null);
	}

	@Override
	public void handleParticipantsRemoved(List<Participant> participants) {
		if(getViewContainer().getSelectedView() == this) { 

			// Removes only the listed participants from the viewer, skipping null entries, instead
			// of rebuilding the whole table.
			for(int i=0; i<participants.size(); i++)
			{
				Participant selectedParticipant = participants.get(i);

				if(selectedParticipant != null)
					tableViewer.remove(selectedParticipant);
			}
		}
	}

	@Override
	public void select() {
		super.select();

		// The first selection, or the first after clearUI, sets the input and sizes the columns;
		// later selections just refresh.
		if(tableViewer.getInput() == null) {
			tableViewer.setInput(getSession());
			packColumns();
		}
		else
			tableViewer.refresh();
	}

	/**
	 * Supplies rows for the viewer; the actual work is done by the outer view's handleGetElements.
	 */
	class ParticipantTblContentProvider implements IStructuredContentProvider {

		@Override
		public void dispose() {
			//Nothing to dispose
		}

		@Override
		public Object[] getElements(Object inputElement) {

			if(logger.isLoggable(Level.FINER)) {
				logger.finer("In TableViewer() getElements called");
			}
			return handleGetElements(inputElement);
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			if(logger.isLoggable(Level.FINER)) {
				logger.finer("In TableViewer() inputChanged");
			}
		}
	}

	/**
	 * @param tableViewer the tableViewer to set
	 */
	private void setTableViewer(TableViewer tableViewer) {
		this.tableViewer = tableViewer;
	}
}
