package com.ibm.rtc.meetings.participants.ui;

import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.participants.Participant;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Abstract implementation of @IColumnMenuTableLabelProvider that can be used to simplify
 * creating and displaying extensible menus on column cells in the participants view.
 * 
 */
public abstract class AbstractColumnMenuTableLabelProvider implements IColumnMenuTableLabelProvider, ILabelProviderListener {

	protected TableEditor currentTableEditor = null;
	private Session session = null;
	private TableViewer tableViewer = null;
	private IColumnMenuProvider columnMenuProvider = null;
	private int rowHeight = 0;
	private MenuManager currentMenuManager = null;
	
	/**
	 * Comments are provided in @IColumnMenuTableLabelProvider 
	 */
	public abstract Image getColumnImage(Participant element, int columnIndex);

	/**
	 * Listeners passed in are not kept, so this provider never notifies the viewer by itself;
	 * change events come only from the menu provider through labelProviderChanged.
	 */
	public void addListener(ILabelProviderListener listener) {
	}

	/**
	 * Registering as a listener here means provider changes reach labelProviderChanged only after
	 * a session has been supplied.
	 */
	public void sessionAvailable(Session session) {
		setSession(session);
		if(getColumnMenuProvider() != null) {
			getColumnMenuProvider().sessionAvailable(session);
			getColumnMenuProvider().addListener(this);
		}
	}

	/**
	 * The menu provider's image takes precedence; the subclass image is used only when there is no
	 * provider or it returns null for this cell.
	 */
	public Image getColumnImage(Object element, int columnIndex) {
		Image columnImage = null;
		Participant participant = (Participant)element;
		if(getColumnMenuProvider() != null) {
			columnImage = getColumnMenuProvider().getColumnImage(participant, columnIndex);
		}
		
		if(columnImage == null) {
			columnImage = getColumnImage(participant, columnIndex);
		}
		return columnImage;
	}

	/**
	 * Never returns null: without a provider the result is a new, empty menu manager.
	 */
	public MenuManager getColumnMenuManager(Object element, int columnIndex) {
		MenuManager menuManager = new MenuManager();
		if(getColumnMenuProvider() != null) {
			getColumnMenuProvider().fillMenu((Participant)element, columnIndex, menuManager);
		}
		return menuManager;
	}
	
	/**
	 * The editor's control is disposed before the editor itself, and the listener is removed
	 * before the provider is disposed.
	 */
	public void dispose() {
		if (getCurrentTableEditor() != null) {
			getCurrentTableEditor().getEditor().dispose();
			getCurrentTableEditor().dispose();
			setCurrentTableEditor(null);
		}
		
		if(currentMenuManager != null) {
			currentMenuManager.dispose();
			currentMenuManager = null;
		}
		
		if(getColumnMenuProvider() != null) {
			getColumnMenuProvider().removeListener(this);
			getColumnMenuProvider().dispose();
		}
	}

	/**
	 * Always false, so property changes never cause a relabel through this provider.
	 */
	public boolean isLabelProperty(Object element, String property) {
		return false;
	}

	public void removeListener(ILabelProviderListener listener) {
	}
	
	/**
	 * Returns the current table editor containing the menu for the cell hovered over
	 * 
	 * @return The current table editor
	 */
	protected TableEditor getCurrentTableEditor() {
		return currentTableEditor;
	}
	
	/**
	 * Returns the table viewer used by this label provider
	 * 
	 * @return The table viewer
	 */
	protected TableViewer getTableViewer() {
		return tableViewer;
	}
	
	/**
	 * Handles display of the menu defined for a cell
	 * 
	 * @param e The selection event
	 */
	protected void handleDisplayMenu(SelectionEvent e){
		// Relies on the data keys stored by createControl: the participant under the Participant
		// class name and the column index under the Integer class name.
		ToolItem item = (ToolItem)e.widget;
		Rectangle itemBounds = item.getBounds();
		// The menu opens at the bottom-left corner of the tool item, converted to display
		// coordinates.
		Point pt = new Point(itemBounds.x, itemBounds.y + itemBounds.height);
		pt = item.getParent().toDisplay(pt);
		// A new menu is built on each click, so menu contents always reflect the provider's
		// current state.
		if(currentMenuManager != null) {
			currentMenuManager.dispose();
		}
		currentMenuManager = getColumnMenuManager((Participant)item.getData(Participant.class.getName()), (Integer)item.getData(Integer.class.getName()));
		Menu menu = currentMenuManager.createContextMenu(getTableViewer().getTable().getShell());
		menu.setLocation(pt.x, pt.y);
		menu.setVisible(true);
	}
	
	/**
	 * Handles displaying the cell menu when the mouse hovers over a cell
	 * 
	 * @param e The mouse event 
	 */
	private void handleMouseMoveEvent(MouseEvent e){
		// The editor is rebuilt only when the hovered row changes, so moving within the same row
		// does nothing. Hovering outside any row removes it.
		TableItem item = ((Table)e.widget).getItem(new Point(e.x,e.y));
		final TableItem tableItem = item;
		if (tableItem == null){
			hideControl();
		} else {
			if((getCurrentTableEditor() == null) || (getCurrentTableEditor().getItem() != tableItem)) {
				
				if (getCurrentTableEditor() != null && getCurrentTableEditor().getItem() != tableItem) {
					hideControl();
				}
				Participant rowData = (Participant)tableItem.getData();
				
				// Only columns whose menu has at least one visible leaf item get a drop-down
				// control.
				for(int columnIndex = 0; columnIndex < tableItem.getParent().getColumnCount(); columnIndex++){
					if(containsVisibleMenuItems(getColumnMenuManager(rowData, columnIndex))) {
						Control control = createControl(rowData, columnIndex);
						final TableEditor previousEditor = getCurrentTableEditor();
						if(previousEditor != null) {
							control.addDisposeListener(new DisposeListener() {
								public void widgetDisposed(DisposeEvent event) {
									previousEditor.getEditor().dispose();
									previousEditor.dispose();
								}
							});
						}
						// Set same background color as row such that tooltip matches selection
						List<TableItem> selectedRows = Arrays.asList(tableItem.getParent().getSelection());
						if(selectedRows.contains(tableItem)) {
							control.setBackground(tableItem.getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION));
						} else {
							control.setBackground(tableItem.getBackground());	
						}

						// Example: a 40px-wide control with a 16px vertical scroll bar gives an
						// editor width of 40 + 16 + 4 = 60.
						Point dimension = control.computeSize(SWT.DEFAULT, SWT.DEFAULT);
						
						// Editor width is the control width plus the vertical bar width and 4px
						int editorWidth = dimension.x + getTableViewer().getTable().getVerticalBar().getSize().x + 4;
						
						// Remember the control's height as the row height
						setRowHeight(dimension.y);
						
						// Once the row height is non-zero, handleMeasureItem starts doubling row
						// heights for the whole table.
						TableEditor tableEditor = new TableEditor(getTableViewer().getTable());
						tableEditor.grabVertical = true;
						tableEditor.grabHorizontal = true;
						tableEditor.verticalAlignment = SWT.FILL;
						tableEditor.horizontalAlignment = SWT.FILL;
						tableEditor.minimumWidth = editorWidth;
						tableEditor.minimumHeight = getRowHeight();
						
						tableEditor.setEditor(control, tableItem, columnIndex); 

						// Keep reference to current table editor
						setCurrentTableEditor(tableEditor);
						
						// Update the display
						getTableViewer().refresh(rowData, true);
					}
				}
			}
		}
		
	}
	
	/**
	 * Checks whether any of the menu items in the given menu are visible
	 * 
	 * @param menuManager The menu manager to check
	 * @return <code>true</code> if any menu items are visible, otherwise false 
	 */
	private boolean containsVisibleMenuItems(MenuManager menuManager) {
		// A null, hidden or empty manager counts as empty. A submenu counts only if it recursively
		// holds a visible non-menu item.
		if((menuManager != null) && menuManager.isVisible() && menuManager.getItems().length > 0) {
			for(IContributionItem item : menuManager.getItems()) {
				if(item instanceof MenuManager) {
					if (containsVisibleMenuItems((MenuManager)item)) {
						return true;
					}
				} else if(item.isVisible()) {
					return true;
				}
			}
			return false;
		}
		return false;
	}
	
	/**
	 * Creates the control used to display the menu item
	 * 
	 * @param rowData The participant for the row
	 * @param columnIndex The column index of the column
	 * @return The new control 
	 */
	protected Control createControl(Participant rowData, int columnIndex) {
		// The tool bar is parented on the table so the table editor can place it over the cell.
		// Its image comes from the Object overload, so the provider's image wins here too.
		ToolBar bar = new ToolBar(getTableViewer().getTable(), SWT.NONE);
		ToolItem item = new ToolItem(bar, SWT.DROP_DOWN);
		item.setImage(getColumnImage((Object)rowData, columnIndex));
		item.setData(Participant.class.getName(), rowData);
		item.setData(Integer.class.getName(), new Integer(columnIndex));
		item.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleDisplayMenu(e);
			}
		});
		return bar;
	}
	
	/**
	 * Hides the current control by disposing of it
	*/
	protected void hideControl(){
		// Safe to call when nothing is shown. Disposes the control before the editor, as dispose
		// does.
		if (getCurrentTableEditor() != null) {
			getCurrentTableEditor().getEditor().dispose();
			getCurrentTableEditor().dispose();
			setCurrentTableEditor(null);
		}
	}
	
	/**
	 * Returns an integer indicating the order in which the contribution should be displayed
	 * @param element The configuration element for the contribution menu provider
	 * @return The display order indicator of the contribution menu provider 
	 */
	protected int getExtensionIndex(IConfigurationElement element){
		// A missing displayOrder yields Integer.MAX_VALUE, which orders that contribution last. A
		// non-numeric value throws NumberFormatException.
		int extensionIndex = Integer.MAX_VALUE;
		if (element.getAttribute("displayOrder") != null) {
			extensionIndex = Integer.parseInt(element.getAttribute("displayOrder"));
		}				
		return extensionIndex;
	}
	
	/**
	 * Creates the IColumnMenuProvider defined by the first extension found at the
	 * extension point com.ibm.rtc.meetings.participants.ui.participantListColumnMenuProvider 
	 */
	protected void createColumnMenuProvider() {
		// Only the first configuration element of the first extension is used; any other
		// contributions are ignored.
		IExtensionRegistry extensionRegistry = Platform.getExtensionRegistry();
		IExtensionPoint extensionPoint = extensionRegistry.getExtensionPoint("com.ibm.rtc.meetings.participants.ui.participantListColumnMenuProvider");
		IExtension[] extensions = extensionPoint.getExtensions();
		if(extensions.length > 0) {
			IConfigurationElement[] elements = extensions[0].getConfigurationElements();
			try {
				IColumnMenuProvider menuProvider = (IColumnMenuProvider)elements[0].createExecutableExtension("class");
				// A session that arrived before the provider existed is passed on here, so
				// creation order does not matter.
				if(getSession() != null){
					menuProvider.sessionAvailable(getSession());
					menuProvider.addListener(this);
				}
				setColumnMenuProvider(menuProvider);
			} catch (CoreException e) {
				// On failure the provider stays null, and the table works without column menus or
				// provider images.
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Comments are provided in @IColumnMenuTableLabelProvider.
	 */
	public void initialize(TableViewer theTableViewer) {
		
		// The provider is created before any table listeners are attached, so the first hover can
		// already query it.
		createColumnMenuProvider();
		setTableViewer(theTableViewer);
		
		getTableViewer().getTable().addMouseMoveListener(new MouseMoveListener(){
			@Override
			public void mouseMove(MouseEvent e) {
				handleMouseMoveEvent(e);
			}
		});

		// Add listener that sets the height of the table item
		// to 2x the font height, in order to make the menus fit properly.
		// Only execute this code if the height needs to be set. 
		getTableViewer().getTable().addListener(SWT.MeasureItem, new Listener(){
			@Override
			public void handleEvent(Event event) {
				handleMeasureItem(event);
			}
		});
		
		// Add listener to handle tables being selected
		getTableViewer().getTable().addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleTableSelected(e);
			}
		});
				
		getTableViewer().getTable().addMouseTrackListener(new MouseTrackAdapter() {
			@Override
			public void mouseExit(MouseEvent e) {
				handleMouseExit(e);
			}
		});
	}
	
	/**
	 * Hides the current control when the mouse exits the table
	 * 
	 * @param e The mouse event
	 */
	private void handleMouseExit(MouseEvent e){
		// Leaving the table onto the hovering tool bar still reports a point over a row, so the
		// menu control stays visible. It is hidden only when the exit point is off every row.
		if ((getCurrentTableEditor() != null) && getTableViewer().getTable().getItem(new Point(e.x, e.y)) == null) {
			hideControl();
		}
	}
	
	/**
	 * Updates the background of the hovered tool item to match the row when the table is selected
	 * 
	 * @param e The selection event
	 */
	private void handleTableSelected(SelectionEvent e){
		if (getCurrentTableEditor() != null) {
			// The same selection colouring is applied as when the control was created, but an
			// unselected row gets the table background rather than the item background.
			List<TableItem> selectedRows = Arrays.asList(getCurrentTableEditor().getItem().getParent().getSelection());
			if(selectedRows.contains(getCurrentTableEditor().getItem())) {
				getCurrentTableEditor().getEditor().setBackground(getCurrentTableEditor().getEditor().getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION));
			} else {
				getCurrentTableEditor().getEditor().setBackground(getTableViewer().getTable().getBackground());
			}
		}
	}
	
	/**
	 * Handles taller rows when needed to display extra controls
	 * 
	 * @param event The measure item event
	 */
	private void handleMeasureItem(Event event){
		// Row height stays 0 until the first menu control has been created. After that every row
		// is twice the font height; for example, a font height of 15 gives 30px rows.
		if((getRowHeight() > 0)){
			event.height = event.gc.getFontMetrics().getHeight() * 2;
		}
	}

	/**
	 * Sets the current table editor which contains the control used by the label provider
	 * to display the menu for a column cell
	 * 
	 * @param currentTableEditor The current table editor
	 */
	protected void setCurrentTableEditor(TableEditor currentTableEditor) {
		this.currentTableEditor = currentTableEditor;
	}
	
	/**
	 * Sets the table viewer used by the label provider
	 * 
	 * @param tableViewer The table viewer
	 */
	protected void setTableViewer(TableViewer tableViewer) {
		this.tableViewer = tableViewer;
	}
	
	/**
	 * Sets the session variable for this label provider
	 * 
	 * @param session The session object
	 */
	protected void setSession(Session session) {
		this.session = session;
	}

	/**
	 * Returns the session for this label provider
	 * 
	 * @return The session object
	 */
	protected Session getSession() {
		return session;
	}
	
	/**
	 * Sets the height of a row in the table
	 * 
	 * @param rowHeight The row height 
	 */
	private void setRowHeight(int rowHeight) {
		this.rowHeight = rowHeight;
	}

	/**
	 * Returns the height of a row in the table
	 * 
	 * @return The row height
	 */
	private int getRowHeight() {
		return rowHeight;
	}
	
	/**
	 * Sets the column menu provider for this label provider
	 * 
	 * @param columnMenuProvider The column menu provider object
	 */
	private void setColumnMenuProvider(IColumnMenuProvider columnMenuProvider) {
		this.columnMenuProvider = columnMenuProvider;
	}

	/**
	 * Returns the column menu provider for this label provider
	 * 
	 * @return The column menu provider object
	 */
	private IColumnMenuProvider getColumnMenuProvider() {
		return columnMenuProvider;
	}
	
	/**
	 * Updates the table display when a change is made to the label provider
	 * 
	 * @param event The label provider change event 
	 */
	public void labelProviderChanged(LabelProviderChangedEvent event) {
		// Events that arrive before initialize sets the viewer are ignored. The current control is
		// removed before the refresh, so it is not left over stale content.
		if(getTableViewer() != null){
			hideControl();
			getTableViewer().refresh(event.getElement(), true);
		}
	}

}
