/*
 * Builds and maintains a scrollable, custom-drawn list of library content, where each item carries
 * actions contributed through two Eclipse extension points. The constructor reads the action
 * definitions and action sets from the registry into two maps keyed by content type: one for
 * inline table actions and one for right-click menu actions. In the menu map, bare Object entries
 * mark separators. Adding content creates two wrappers. One holds every instantiated action; the
 * other is handed to the drawn item and holds only the actions that currently report themselves
 * visible. uiContainerMap and semanticLibraryContentMap are kept in step on add and remove,
 * refreshes re-filter the visible subset from the full set, and every size or item change ends by
 * resizing the list to the viewport width.
 */
package com.ibm.rtc.meetings.library.ui.table;

import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.core.content.Content;
import com.ibm.rtc.meetings.core.content.ContentGroup;
import com.ibm.rtc.meetings.library.strings.Messages;
import com.ibm.rtc.meetings.ui.IContentAction;
import com.ibm.rtc.meetings.ui.list.CustomDrawnList;
import com.ibm.rtc.meetings.ui.list.CustomDrawnListItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

public class LibraryTableContainer
	{
	/**
	 * Hosts the list; both its layout pass and its resize listener call handleTableCalculation.
	 */
	private ScrolledComposite scrolledComp = null;
	private CustomDrawnList customItemTable = null;
	private Color tableBackgroundColor = null;
	private Session session = null;
	/**
	 * Both action maps are keyed by the contentType attribute and hold IConfigurationElement
	 * entries; only the menu lists also contain plain Object separator markers.
	 */
	private HashMap<String,List<Object>> menuActionMap = null;
	private HashMap<String,List<Object>> tableActionMap = null;	
	/**
	 * The full action set for each content, instantiated whether visible or not; refreshes
	 * re-filter from here.
	 */
	private HashMap<Content,LibraryContentWrapper> semanticLibraryContentMap = null;
	/**
	 * The drawn item for each content; presence here is what addNewContent and hasItems treat as
	 * "already shown".
	 */
	private HashMap<Content,ST9CustomDrawnLibraryContainer> uiContainerMap = null;
		
	/**
	 * Handed to items only when they are added or refreshed, so setSortOrder affects nothing until
	 * one of those happens.
	 */
	private String sortOrder = "LibrarySortByDate"; //$NON-NLS-1$
	
	// Logger
	private static Logger logger = Logger.getLogger(LibraryTableContainer.class.getName());

	public LibraryTableContainer(final Composite parent)
		{
		if (logger.isLoggable(Level.FINE))
			{
			logger.entering(LibraryTableContainer.class.getName(), "Constructor"); //$NON-NLS-1$
			}
		// Create ScrolledComposite for library information
		int swtStyle = SWT.V_SCROLL;
		// High contrast adds a horizontal bar and, further down, turns off horizontal expansion,
		// so the list can be wider than the viewport and be scrolled sideways.
		if (parent.getDisplay().getHighContrast())
			{
			swtStyle |= SWT.H_SCROLL;
			}
		
		// Overriding layout makes every layout pass also resize the list to fit its items.
		scrolledComp = new ScrolledComposite(parent, swtStyle)
			{

			@Override
			public void layout()
				{
				super.layout();
				handleTableCalculation();
				}

			};	
			
		
		
		if (parent.getDisplay().getHighContrast())
			{
			// high contrast background
			scrolledComp.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND));	
			}
		else
			{
			// regular background
			tableBackgroundColor = new Color(Display.getDefault(), 241, 241, 241);
			// This colour is owned here and released in dispose; in high contrast a system colour
			// is used instead, which SWT callers must not dispose, so tableBackgroundColor stays
			// null.
			scrolledComp.setBackground(tableBackgroundColor);	
			}
				
		customItemTable = new CustomDrawnList(scrolledComp,SWT.NULL);
		scrolledComp.setContent(customItemTable);
		// The list is linked back to its scroller after becoming its content.
		customItemTable.setScrolledComposite(scrolledComp);
		customItemTable.setAccessibleDescription(Messages.library_accessible_description);
		customItemTable.setAccessibleListName(Messages.library_accessible_name);
					
		scrolledComp.addControlListener(new ControlAdapter()
			{
			public void controlResized(ControlEvent e)
				{
				//call method to resize/redraw full canvas info
				handleTableCalculation();
				}
			});
			
		if (Display.getDefault().getHighContrast())
			{
			// high contrast
			scrolledComp.setExpandHorizontal(false);
			}
		else 
			{
			// regular colors
			scrolledComp.setExpandHorizontal(true);
			}

		// Each arrow click on the vertical bar scrolls 34 pixels.
		scrolledComp.getVerticalBar().setIncrement(34);
		// Without vertical expansion, the list's height comes from handleTableCalculation, and the
		// bar appears once that height exceeds the viewport.
		scrolledComp.setExpandVertical(false);
		
		semanticLibraryContentMap = new HashMap<Content,LibraryContentWrapper>();
		uiContainerMap = new HashMap<Content,ST9CustomDrawnLibraryContainer>();
		// Must run after the maps exist and before any addNewContent, because the action maps are
		// only created here.
		processExtensions();
		
		if (logger.isLoggable(Level.FINE))
			{
			logger.exiting(LibraryTableContainer.class.getName(), "Constructor"); //$NON-NLS-1$
			}
		}
		
	/**
	 * Uses the client width when it is positive, otherwise -1 (SWT.DEFAULT) so the list picks its
	 * own width. For example, a 400-pixel client area gives computeSize(400, -1), the height
	 * needed at that width, while a zero-width area before the first layout gives computeSize(-1,
	 * -1).
	 */
	private void handleTableCalculation() {
		Rectangle scrolledCompArea = scrolledComp.getClientArea();
		int w = -1;
		if (scrolledCompArea.width > 0) {
			w = scrolledCompArea.width;
		}
		Point tableSize = customItemTable.computeSize(w, -1);
		customItemTable.setSize(tableSize);
		customItemTable.layout();
	}

	public void dispose()
		{
		// Redraw is stopped before clearing so each removal does not repaint; the maps are cleared
		// even if the list is already disposed.
		if ((customItemTable != null) && !customItemTable.isDisposed())
			{
			customItemTable.setRedraw(false);
			customItemTable.clearAllItems();
			}
	
		uiContainerMap.clear();
		semanticLibraryContentMap.clear();
		
		if (tableBackgroundColor != null)
			{
			tableBackgroundColor.dispose();
			// Nulling the field makes a second dispose call skip the colour.
			tableBackgroundColor = null;
			}
		}
	
	public void setFocus()
		{
		customItemTable.setFocus();
		}

	/**
	 * Check if this table has items by checking our Map
	 * @return True if the table has items
	 */
	public boolean hasItems()
		{
		// Counts map entries, not the list's own items.
		if (uiContainerMap.size() > 0)
			{
			return true;
			}
		return false;
		}
	
	public Composite getScrolledComposite()
		{
		return scrolledComp;
		}
	
	/**
	 * Runs in two passes: first every action definition is indexed by id, then each action set
	 * resolves its children's actionId references against that index.
	 */
	private void processExtensions()
	{
  	HashMap<String,IConfigurationElement> extensionMap = new HashMap<String,IConfigurationElement>();
		this.tableActionMap = new HashMap<String,List<Object>>();
		this.menuActionMap = new HashMap<String,List<Object>>();

		IExtensionRegistry registry = Platform.getExtensionRegistry();

		IExtensionPoint extensionPoint = registry
				.getExtensionPoint("com.ibm.rtc.meetings.library.contentActions"); //$NON-NLS-1$

		IExtension extensions[] = extensionPoint.getExtensions();
		for (int i = 0; i < extensions.length; i++)
		{

			IConfigurationElement[] config = extensions[i]
					.getConfigurationElements();

			for (int j = 0; j < config.length; j++)
			{
				String id = config[j].getAttribute("id"); //$NON-NLS-1$
				// A later definition with the same id replaces the earlier one.
				extensionMap.put(id, config[j]);
			}
		}
				
		IExtensionPoint extensionPointSets = registry
			.getExtensionPoint("com.ibm.rtc.meetings.library.contentActionSets"); //$NON-NLS-1$

		IExtension extensionsSets[] = extensionPointSets.getExtensions();
		for (int i = 0; i < extensionsSets.length; i++)
		{
			IConfigurationElement[] config = extensionsSets[i]
					.getConfigurationElements();

			for (int j = 0; j < config.length; j++)
				{
				String contentType = config[j].getAttribute("contentType"); //$NON-NLS-1$
				String actionAreaType = config[j].getAttribute("actionArea"); //$NON-NLS-1$
				IConfigurationElement actionElements[] = config[j].getChildren();
				// "both" matches this test and the menu test below, so the same children go into
				// both maps.
				if (actionAreaType.equals("table") || //$NON-NLS-1$
					actionAreaType.equals("both")) //$NON-NLS-1$
					{
					// this is action(s) we are interested in for the table
					List<Object> tableActionList = this.tableActionMap.get(contentType);
					if (tableActionList == null)
						{
						tableActionList = new ArrayList<Object>();
						this.tableActionMap.put(contentType, tableActionList);
						}
					this.addElements(tableActionList, actionElements, extensionMap);
					}
				
				if (actionAreaType.equals("menu") || //$NON-NLS-1$
					actionAreaType.equals("both")) //$NON-NLS-1$
					{
					// this is action we are interested in for the right-click menu
					List<Object> menuActionList = this.menuActionMap.get(contentType);
					if (menuActionList == null)
						{
						menuActionList = new ArrayList<Object>();
						this.menuActionMap.put(contentType, menuActionList);
						}	
					this.addElements(menuActionList, actionElements, extensionMap);
					// if we need to add a separator, make sure this isn't the last one in the list
					if (j < config.length-1 )
						{
						this.addSeparator(menuActionList);
						}
					}
				}
		}		
	}

	/**
	 * Children whose actionId matches no definition are dropped silently; the rest keep their
	 * declared order.
	 */
	private void addElements(List<Object> actionList, 
			 IConfigurationElement actionElements[], 
			 HashMap<String,IConfigurationElement> extensionMap)
		{
		for (int i = 0; i < actionElements.length; i++)
			{
			String actionId = actionElements[i].getAttribute("actionId"); //$NON-NLS-1$
			if (extensionMap.containsKey(actionId))
				{
				IConfigurationElement element = extensionMap.get(actionId);
				if (element != null)
					{
					actionList.add(element);
					}
				}
			}		
		}

	private void addSeparator(List<Object> actionList)
		{
		// Any non-IConfigurationElement entry is turned into a separator link by
		// addRightClickMenuActions.
		actionList.add(new Object());
		}

	public void sessionAvailable(Session session)
		{
		// Actions are initialized with whatever session is held when their content is added or
		// reloaded, so content added before this call gets none.
		this.session = session;
		}

	/**
	 * Return boolean of whether the table still exists
	 * @return True/False if table has been disposed of
	 */
	public boolean isTableDisposed()
		{
		boolean isDisposed = false;
		if ((customItemTable == null) || customItemTable.isDisposed())
			{
			isDisposed = true;
			}
		return isDisposed;
		}

	/**
	 * Returns the new item's control, or null when the content is already present. Passing recalc
	 * as false lets batch callers resize only once at the end.
	 */
	public Control addNewContent(Content content, boolean recalc)
		{
		if (logger.isLoggable(Level.FINER))
			{
			logger.entering(LibraryTableContainer.class.getName(), "addNewContent", recalc); //$NON-NLS-1$
			}
		Control rv = null;

		if (!uiContainerMap.containsKey(content))
			{
			// Content does not exist in map, so add it
			if (logger.isLoggable(Level.FINE))
				{
				logger.fine("Adding new Content to Library (" + content.getName() + ")");
				}
			// Two wrappers for the same content: libraryAction keeps every action and is stored in
			// semanticLibraryContentMap, while contentWrapper receives the visible subset and is
			// drawn. Actions must be created before resetUIElements copies from them.
			LibraryContentWrapper libraryAction = new LibraryContentWrapper(content);
			LibraryContentWrapper contentWrapper = new LibraryContentWrapper(content);
			this.addTableItemActions(libraryAction);
			this.addRightClickMenuActions(libraryAction);
			resetUIElements(contentWrapper, libraryAction);
			ST9CustomDrawnLibraryContainer customDrawnContainer = new ST9CustomDrawnLibraryContainer();
			customDrawnContainer.setContent(contentWrapper);
			customDrawnContainer.setSortOrder(sortOrder);
			rv = customItemTable.addItem(customDrawnContainer);
			uiContainerMap.put(content, customDrawnContainer);
			semanticLibraryContentMap.put(content, libraryAction);
			if (recalc)
				{
				handleTableCalculation();
				}		
			}
		else
			{
			// Content already exists
			if (logger.isLoggable(Level.FINE))
				{
				logger.fine("Content already exists"); //$NON-NLS-1$
				}
			}
		if (logger.isLoggable(Level.FINER))
			{
			logger.exiting(LibraryTableContainer.class.getName(), "addNewContent", recalc); //$NON-NLS-1$
			}
		return rv;
		}
	
	public void setSortOrder(String sortOrder)
		{
		this.sortOrder = sortOrder;
		}
	
	/**
	 * Clears the drawn wrapper, then refreshes each stored action and copies it over only if it
	 * reports visible, keeping list order. For example, base actions A (visible) and B (hidden)
	 * plus a more action C (visible) leave base [A] and more [C].
	 */
	private void resetUIElements(LibraryContentWrapper uiElements, LibraryContentWrapper actionElements)
		{
		uiElements.getBaseActions().clear();
		uiElements.getMoreActions().clear();
		uiElements.getRightClickActions().clear();
		List<ActionLink> actionList = actionElements.getBaseActions();
	
		//Iterate over base action links	
		for (ActionLink a : actionList)
			{
			IContentAction action = (IContentAction) a.action;
			action.refresh();
			if (action.isVisible())
				{
				uiElements.addBaseAction(a);
				}
			}		
	
		//Iterate over more action links
		actionList = actionElements.getMoreActions();
		for (ActionLink a : actionList)		
			{
			IContentAction action = (IContentAction) a.action;
			action.refresh();
			if (action.isVisible())
				{
				uiElements.addMoreAction(a);
				}
			}
		
		//Iterate over right click action links
		actionList = actionElements.getRightClickActions();
		for (ActionLink a : actionList)
			{
			//takes care of separators
			if (a.isSeparator)
				{
				uiElements.addRightClickAction(a);
				}
			else
				{
				IContentAction action = (IContentAction) a.action;
				action.refresh();
				if (action.isVisible())
					{
					uiElements.addRightClickAction(a);
					}
				}
			}		
		}
	
	/**
	 * Does nothing for unknown content; otherwise it drops the item from the list and both maps,
	 * then resizes.
	 */
	public void removeContent(Content c)
		{
		ST9CustomDrawnLibraryContainer customDrawnContainer = uiContainerMap.get(c);		
		if (customDrawnContainer != null)
			{
			if (logger.isLoggable(Level.FINE))
				{
				logger.fine("removing Content (" + c.getName() + ")");
				}
			customItemTable.removeItem(customDrawnContainer);
			uiContainerMap.remove(c);
			semanticLibraryContentMap.remove(c);
			handleTableCalculation();
			}
		}

	/**
	 * With reloadItem, each content is removed and re-added with recalc off, so the list is
	 * resized once at the end; content not yet present is simply added. Without it, each item is
	 * re-filtered in place.
	 */
	public void refreshTableItems(List<ContentGroup> cgList, boolean reloadItem)
		{
		// Large refresh, just turn off redraw
		if ((customItemTable != null) && !customItemTable.isDisposed())
			{
			customItemTable.setRedraw(false);
		
			for (ContentGroup group : cgList)
				{
				Content[] contentGroup = group.getContentArray();
				for (Content c : contentGroup)
					{	
					if (reloadItem)
						{
						// remove/add content, but don't do the table recalculation until all items are done
						removeContent(c);
						addNewContent(c,false);
						}
					else
						{
						// refresh the existing item in place
						refreshTableItem(c);
						}		
					}
				}
			customItemTable.setRedraw(true);
			handleTableCalculation();
			}
		}

	public void refreshTable()
		{
		handleTableCalculation();
		}

	public void refreshTableItem(Content c, boolean reloadItem)
		{
		// A reload rebuilds the content's actions from the registry definitions; nothing happens
		// if the list is already disposed.
		if (reloadItem == true)
			{
			// Reset whole content
			if ((customItemTable != null) && !customItemTable.isDisposed())
				{
				customItemTable.setRedraw(false);
				removeContent(c);
				addNewContent(c,true);
				customItemTable.setRedraw(true);
				}
			}
		else
			{
			refreshTableItem(c);
			}
		}
			
	/**
	 * Re-applies the sort order and recomputes the visible actions from the stored full set,
	 * without creating new actions; the item is repainted only if the list still holds it.
	 */
	public void refreshTableItem(Content c)
		{
		customItemTable.setRedraw(false);
		//update the UI
		ST9CustomDrawnLibraryContainer customDrawnContainer = uiContainerMap.get(c);	
		if (customDrawnContainer != null)
			{
			customDrawnContainer.setSortOrder(sortOrder);
			CustomDrawnListItem cdli = customItemTable.findItemByContent(customDrawnContainer);
			if (cdli != null)
				{
				// Found it
				LibraryContentWrapper lcw = semanticLibraryContentMap.get(c);
				this.resetUIElements(customDrawnContainer.getContent(), lcw);
				cdli.redraw();
				}
			}
		// The table calculation touches the list, so it is skipped once the list is disposed.
		if (!customItemTable.isDisposed())
			{
			handleTableCalculation();
			}
		customItemTable.setRedraw(true);
		}
	
	/**
	 * Creates a fresh action instance per definition for this content; isBaseAction decides
	 * whether it goes into base or more. A type missing from the map leaves both lists empty.
	 */
	private void addTableItemActions(LibraryContentWrapper elem)
		{
		// Clear out base and more elements, as these could change
		elem.getBaseActions().clear();
		elem.getMoreActions().clear();
		
		String type = elem.getContent().getType();
		if (this.tableActionMap.containsKey(type))
			{
			List<Object> actionList = this.tableActionMap.get(type);
			IContentAction action = null;
			for (Object obj : actionList)
				{
				if (obj instanceof IConfigurationElement)
					{
					IConfigurationElement ce = (IConfigurationElement)obj;
					IContentAction gca = null;
					try
						{
						// Catching Throwable covers class-loading failures as well as errors from
						// initialize; the failing action is left out, and the remaining ones are
						// still added.
						gca = (IContentAction)ce.createExecutableExtension("class"); //$NON-NLS-1$
					
						gca.initialize(session, elem.getContent());			
						action = gca;
						ActionLink actionLink = new ActionLink();
						actionLink.action = action;
						if (action.isBaseAction())
							{
							elem.addBaseAction(actionLink);
							}
						else
							{
							elem.addMoreAction(actionLink);
							}
						}
					catch (Throwable t)
						{
						t.printStackTrace();
						}				
					}
				}
			}
		}
	
	private void addRightClickMenuActions(LibraryContentWrapper elem)
		{
		// Separators are added wherever they sit in the list, even if the actions beside them
		// failed to load.
		elem.getRightClickActions().clear();
		
		String type = elem.getContent().getType();
		if (this.menuActionMap.containsKey(type))
			{
			List<Object> actionList = this.menuActionMap.get(type);
			IContentAction action = null;
			for (Object obj : actionList)
				{
				if (obj instanceof IConfigurationElement)
					{
					IConfigurationElement ce = (IConfigurationElement)obj;
					IContentAction gca = null;
					try
						{
						gca = (IContentAction)ce.createExecutableExtension("class"); //$NON-NLS-1$
					
						gca.initialize(session, elem.getContent());			
						action = gca;
						ActionLink actionLink = new ActionLink();
						actionLink.action = action;
						elem.addRightClickAction(actionLink);
						}
					catch (Throwable t)
						{
						t.printStackTrace();
						}				
					} 
				else
					{
					// not a configuration element, so it is a separator
					ActionLink actionLink = new ActionLink();
					actionLink.isSeparator = true;
					elem.addRightClickAction(actionLink);
					}
				}			
			}		
		}
}
