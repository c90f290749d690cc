/*
 * Shows people and groups as rows of a three-column table (status, name, community) built on
 * ModifiedDynamicTable, with hover business cards, live-name context menus, screen-reader text,
 * sorting and double-click chat. The viewer input is the `model` list, which holds TablePerson and
 * TableGroup wrappers. add and addObject wrap raw Person and Group values and register the shared
 * personListener on each person, so later property changes refresh that person's row; remove,
 * removeObject and dispose unregister it. The column extension is registered in the constructor,
 * before createControl builds the widgets and wires hover, disposal cleanup, context menus and the
 * selection sync with liveNameSelProvider.
 */
package com.ibm.collaboration.realtime.telephony.ui.internal.table;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.internal.livenames.LiveNameServiceUtil;
import com.ibm.collaboration.realtime.people.internal.livenames.LiveNameUtil;
import com.ibm.collaboration.realtime.people.internal.ui.HoverBusinessCard;
import com.ibm.collaboration.realtime.people.internal.ui.TableGroup;
import com.ibm.collaboration.realtime.people.internal.ui.TablePerson;
import com.ibm.collaboration.realtime.people.strings.Messages;
import com.ibm.collaboration.realtime.ui.tableextension.DynamicTableColumn;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.rcp.realtime.livenames.LiveNameContextMenu;
import com.ibm.rcp.realtime.livenames.LiveNameService;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleControlAdapter;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.PlatformUI;

public class ModifiedPersonGroupTable extends ModifiedDynamicTable {

	public static final String ID_STATUS = "status";

	public static final String ID_NAME = "name";

	public static final String ID_COMMUNITY = "community";

	/**
	 * Stays null until the first add or setModel, so each public accessor first checks for null;
	 * addObject fills it only with TablePerson and TableGroup wrappers.
	 */
	ArrayList model = null;

	RemoveAction removeAction;

	private boolean isRemovable = true;

	/**
	 * Single reusable hover card, created lazily by showHoverCard and disposed and nulled on mouse
	 * exit, on hover over a non-person row and on table disposal.
	 */
	private HoverBusinessCard card = null;

	private boolean showCard = true;

	/**
	 * Previous structured selection, kept so the selection listener can redraw the rows that are
	 * losing selection.
	 */
	private IStructuredSelection selection = null;

	/**
	 * Context string handed to LiveNameUtil.getStructuredSelection when the live-name selection is
	 * built.
	 */
	private String context = "PersonTable";

	/**
	 * One shared instance is registered on every added Person, so add and remove must pass this
	 * same object; the refresh is posted to the default display because property changes may
	 * arrive off the UI thread.
	 */
	private final PropertyChangeListener personListener = new PropertyChangeListener() {
		public void propertyChange(final PropertyChangeEvent e) {

			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					final TablePerson person = getTablePerson((Person) e.getSource());
					if (person != null && !getTableViewer().getTable().isDisposed())
						getTableViewer().refresh(person);
				}
			});
		}
	};

	/**
	 * Registers the columns before any widget exists, so a later createControl sees them; this
	 * constructor leaves creating the control to the caller.
	 */
	public ModifiedPersonGroupTable() {
		super();

		addTableExtensions();
		removeAction = new RemoveAction();
	}

	public ModifiedPersonGroupTable(Composite parent, int style) {
		this();
		createControl(parent, style);
	}

	public void setShowHoverCard(boolean show) {
		showCard = show;
	}

	public void setContext(String context) {
		this.context = context;
	}

	/**
	 * Reuses the existing card and only swaps its person; the card is placed at the cursor's x and
	 * just below the hovered row, e.g. table top at display y 300, row y 40 and height 18 give a
	 * card y of 358.
	 */
	protected void showHoverCard(TableItem item, Person person) {
		if (!showCard)
			return;

		if (person == null)
			return;

		if (card == null) {

			card = new HoverBusinessCard(getTable().getShell(), person, null);
		}
		card.setPerson(person);
		card.setTimeBeforeDisplayed(0);
		Point cursor = Display.getDefault().getCursorLocation();
		Rectangle itemBounds = item.getBounds();
		cursor.y = getTable().toDisplay(0, itemBounds.y).y + itemBounds.height;
		card.show(cursor);
	}

	/**
	 * Three columns at indices 0, 1 and 2 with widths 30, 150 and 200; one
	 * ModifiedPersonGroupStatusProvider renders all of them, and the status column has an empty
	 * header.
	 */
	protected void addTableExtensions() {

		ModifiedDynamicTableExtension ext = new ModifiedDynamicTableExtension();
		DynamicTableColumn statusImage = new DynamicTableColumn();
		statusImage.id = ID_STATUS;
		statusImage.label = "";
		statusImage.index = 0;
		statusImage.alignment = SWT.LEFT;
		statusImage.width = 30;
		ext.addColumn(statusImage);

		DynamicTableColumn name = new DynamicTableColumn();
		name.id = ID_NAME;
		name.label = Messages.table_name;
		name.index = 1;
		name.alignment = SWT.LEFT;
		name.width = 150;
		ext.addColumn(name);

		DynamicTableColumn community = new DynamicTableColumn();
		community.id = ID_COMMUNITY;
		community.label = Messages.table_community;
		community.index = 2;
		community.alignment = SWT.LEFT;
		community.width = 200;
		ext.addColumn(community);

		ext.setLabelProvider(new ModifiedPersonGroupStatusProvider());
		addExtension(ext);
	}

	public void createControl(Composite parent, int style) {
		super.createControl(parent, style);

		setupHover();
		getTable().addDisposeListener(new DisposeListener() {

			public void widgetDisposed(DisposeEvent e) {

				// The context menu attached by registerContextMenu is disposed together with the
				// table.
				Menu m = ((Table) e.getSource()).getMenu();
				if (m != null)
					m.dispose();

				// Each extension's label provider is disposed, and any Throwable is swallowed so
				// one failing provider does not stop the others from being disposed.
				ModifiedDynamicTableExtension exts[] = getExtensions();
				if (exts != null) {
					for (int i = 0; i < exts.length; i++) {
						ModifiedTableLabelProvider provider = exts[i].getLabelProvider();
						if (provider != null)
							try {
								provider.dispose();
							} catch (Throwable e1) {
							}
					}
				}
			}

		});

		// A right click on the table cursor pushes the current viewer selection to the live-name
		// provider so the context menu acts on it; an empty selection leaves the provider
		// unchanged.
		getTableCursor().addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent arg0) {

				if (SwtUtils.rightClick(arg0)) {

					IStructuredSelection sel = (IStructuredSelection) getTableViewer()
							.getSelection();
					if (sel == null || sel.size() == 0)
						return;
					setStructuredSelection(sel);
				}
			}
		});

		registerContextMenu();

		getTableViewer().addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent arg0) {

				// Rows of the previous selection are updated with no property names, which makes
				// the viewer redraw their labels before the new selection is stored.
				if (selection != null) {

					Iterator iter = selection.iterator();
					while (iter.hasNext())
						getTableViewer().update(iter.next(), null);
				}

				if (arg0.getSelection() instanceof IStructuredSelection) {

					IStructuredSelection sel = (IStructuredSelection) arg0
							.getSelection();

					setStructuredSelection(sel);
					// Focus is returned to the table later, after the selection event has
					// finished, and only if the table still exists.
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {

							if (getTable() != null && !getTable().isDisposed()) {

								getTableViewer().getTable().setFocus();
							}
						}
					});

					selection = sel;
				}
			}
		});

		getTable().getAccessible().addAccessibleControlListener(new AccessibleControlAdapter() {
			public void getValue(AccessibleControlEvent e) {

				// Accessible value: the visible card's text if any; otherwise a selected person's
				// full card text, taken from a temporary card that is disposed at once after any
				// existing card is disposed; for a group, just its name.
				if (card != null && card.isVisible()) {

					e.result = card.getBusinessCard().getAllText();
				} else if (getTable().getSelectionCount() > 0) {

					TableItem item = getTable().getSelection()[0];
					Object data = item.getData();
					if (data instanceof TablePerson) {
						Person person = ((TablePerson) data).getPerson();
						if (person != null) {
							if (card != null && !card.isDisposed())
								card.dispose();
							card = new HoverBusinessCard(getTable().getShell(), person,
									null);

							e.result = card.getBusinessCard()
									.getAllText();
							card.dispose();
							card = null;
						}
					} else if (data instanceof TableGroup) {
						Group group = ((TableGroup) data).getGroup();
						if (group != null) {
							e.result = group.getName();
						}
					}
				}
			}
		});

		getTable().getAccessible().addAccessibleListener(new AccessibleAdapter() {

			public void getName(AccessibleEvent e) {

				// Accessible name for a person is name, status text and optional message, e.g.
				// "Ann", "Available" and "In office" give "Ann, Available: In office"; a group is
				// described by its type ("external", "public", anything else counted as personal)
				// and its online member count.
				if (getTable().getSelectionCount() > 0) {
					TableItem item = getTable().getSelection()[0];
					Object data = item.getData();
					if (data instanceof TablePerson) {
						String name = ((TablePerson) data).getName();
						Person person = ((TablePerson) data).getPerson();
						if (person != null) {
							String status = ", " + PeopleUtil.getStatusText(person.getStatus());
							String statusText = person.getStatusMessage();
							name += status + (statusText != null ? (": " + statusText) : "") ;
						}
						e.result = name;
					} else if (data instanceof TableGroup) {
						Group group = ((TableGroup) data).getGroup();
						if (group != null) {
							
							if("external".equals(group.getType())) { // no-nls
								
								e.result = group.getName()+" is an external group, "+ // no-nls 
									group.getOnlinePersonCount()+" members online"; // no-nls
								
							} else if("public".equals(group.getType())) { // no-nls
								
								e.result = group.getName()+" is a public group, "+ // no-nls 
								group.getOnlinePersonCount()+" members online"; // no-nls
							
							} else {
							
								e.result = group.getName()+" is a personal group, "+ // no-nls 
									group.getOnlinePersonCount()+" members online"; // no-nls
							}
						}
					}
				}
			}

			// Appends the person's status message to any existing description, separated by a
			// comma; groups add nothing.
			public void getDescription(AccessibleEvent e) {

				if (getTable().getSelectionCount() > 0) {
					TableItem item = getTable().getSelection()[0];
					Object data = item.getData();
					if (data instanceof TablePerson) {
						Person person = ((TablePerson) data).getPerson();
						if (person != null) {
							String statusText = person.getStatusMessage();
							if (statusText != null)
								e.result = (e.result != null ? e.result + ", " : "") + statusText;
						}
					}
				}
			}
		});

		// ViewerSorter compares category first, so every non-person row (category 0), such as a
		// TableGroup, sorts before every person row (category 1); compare then orders rows within
		// a category.
		getTableViewer().setSorter(new ViewerSorter() {
			// persons get a higher category than other elements
			public int category(Object obj) {

				if (obj instanceof TablePerson || obj instanceof Person)
					return 1;
				else
					return 0;
			}

			public int compare(Viewer viewer, Object e1, Object e2) {

				// Raw values and wrappers are ordered by display name or group name with
				// String.compareTo, which is case-sensitive.
				if (e1 instanceof Person && e2 instanceof Person) {

					Person p1 = (Person) e1;
					Person p2 = (Person) e2;
					return p1.getDisplayName().compareTo(p2.getDisplayName());

				} else if (e1 instanceof Group && e2 instanceof Group) {
					Group p1 = (Group) e1;
					Group p2 = (Group) e2;
					return p1.getName().compareTo(p2.getName());
				} else if (e1 instanceof Group) {
					// A raw Group paired with any non-Group sorts after it; every unmatched pair
					// returns -1, so the first element sorts first.
					return 1;
				} else if (e1 instanceof TablePerson && e2 instanceof TablePerson) {

					Person p1 = ((TablePerson) e1).getPerson();
					Person p2 = ((TablePerson) e2).getPerson();
					return p1.getDisplayName().compareTo(p2.getDisplayName());

				} else if (e1 instanceof TableGroup && e2 instanceof TableGroup) {
					Group p1 = ((TableGroup) e1).getGroup();
					Group p2 = ((TableGroup) e2).getGroup();
					return p1.getName().compareTo(p2.getName());

				} else {
					return -1;
				}
			}
		});

	}

	private void setupHover() {

		// Tracks button state between events because hover cards are suppressed while a mouse
		// button is held down.
		Listener mouseListsner = new Listener() {

			private boolean mouseDown = false;

			private int mouseButtonDown = 0;

			public void handleEvent(Event event) {

				switch (event.type) {

				case SWT.MouseDown:
					mouseDown = true;
					mouseButtonDown = event.button;
					break;

				case SWT.MouseUp:
					mouseDown = false;
					break;

				case SWT.MouseExit:
					// remove hover card on mouse exit
					if (card != null && !card.isDisposed()) {
						card.dispose();
						card = null;
					}
					break;

				case SWT.MouseHover:

					// don't display hover cards when the mouse button is down
					if (mouseDown) {
						break;
					}

					// Dispose of card if mouse is not over a person

					TableItem item = getTable().getItem(new Point(event.x, event.y));
					if (item != null) {
						Object data = item.getData();
						if (data instanceof TablePerson) {
							showHoverCard(item, ((TablePerson) item.getData())
									.getPerson());
						} else if (data instanceof Person) {
							showHoverCard(item, (Person) data);
						} else {
							if (card != null && !card.isDisposed()) {
								card.dispose();
								card = null;
							}
						}
					} else {
						if (card != null && !card.isDisposed()) {
							card.dispose();
							card = null;
						}
					}
					break;
				}
			}
		};

		getTable().addListener(SWT.MouseDown, mouseListsner);
		getTable().addListener(SWT.MouseUp, mouseListsner);
		getTable().addListener(SWT.MouseHover, mouseListsner);
		getTable().addListener(SWT.MouseExit, mouseListsner);

		// Releases the hover card when the table goes away, so it does not outlive the table.
		getTable().addDisposeListener(new DisposeListener() {

			public void widgetDisposed(DisposeEvent arg0) {

				if (card != null && !card.isDisposed()) {
					card.dispose();
					card = null;
				}
			}
		});
	}

	/**
	 * Only a selection made up wholly of persons reaches the live-name provider; a selection that
	 * includes a group, or is empty, sets StructuredSelection.EMPTY, so live-name actions and
	 * Remove see nothing.
	 */
	private void setStructuredSelection(IStructuredSelection sel) {

		Person[] persons = getSelectedPersons(sel);
		if (persons != null && persons.length > 0) {
			sel = LiveNameUtil.getStructuredSelection(persons, context);
			liveNameSelProvider.setSelection(sel);
		}
		else {
			liveNameSelProvider.setSelection(StructuredSelection.EMPTY);	
		}
	}

	/**
	 * Unwraps TablePerson and Person elements, but returns null as soon as any other element
	 * appears, e.g. one person plus one group gives null; an empty selection gives an empty array.
	 */
	private Person[] getSelectedPersons(IStructuredSelection sel) {

		ArrayList items = new ArrayList(); // ArrayList<Person>
		Iterator it = sel.iterator();
		while (it.hasNext()) {
			Object o = it.next();
			if (o instanceof TablePerson) {
				TablePerson tp = (TablePerson) o;
				items.add(tp.getPerson());
			} else if (o instanceof Person) {
				items.add(o);
			}
			else {
				return null;
			}

		}
		return (Person[]) items.toArray(new Person[items.size()]);
	}

	/**
	 * Returns the selected elements as the viewer holds them (wrappers, not unwrapped persons), or
	 * null when nothing is selected.
	 */
	public Object[] getSelected() {

		IStructuredSelection isel = (IStructuredSelection) getTableViewer()
				.getSelection();
		if (isel == null || isel.size() == 0)
			return null;

		Iterator i = isel.iterator();
		ArrayList ppl = new ArrayList();
		while (i.hasNext()) {
			ppl.add(i.next());
		}
		return ppl.toArray();
	}

	// get all underlying Person and Group objects for all table items
	public Object[] getItems() {

		// Unwraps each TablePerson and TableGroup, skipping wrappers whose payload is null and any
		// other element type.
		if (model != null) {

			ArrayList list = new ArrayList();
			for (int i = 0; i < model.size(); i++) {

				Object obj = model.get(i);
				if (obj instanceof TablePerson) {
					TablePerson tp = (TablePerson) obj;
					if (tp.getPerson() != null) {
						list.add(tp.getPerson());
					}
				} else if (obj instanceof TableGroup) {
					TableGroup tg = (TableGroup) obj;
					if (tg.getGroup() != null) {
						list.add(tg.getGroup());
					}
				}
			}
			return list.toArray();
		}

		return null;
	}

	// get all TablePersons and TableGroups
	public Object[] getTableItems() {

		// Returns the wrappers themselves, unlike getItems, or null before the model exists.
		if (model != null)
			return model.toArray();

		return null;
	}

	/**
	 * The first add creates the list and sets it as viewer input; both paths then refresh the
	 * whole viewer.
	 */
	public void add(Object thing) {

		if (model == null) {
			model = new ArrayList();
			addObject(thing);
			getTableViewer().setInput(model);
		} else {
			addObject(thing);
		}

		getTableViewer().refresh();
	}

	/**
	 * Wrappers are matched by list equality; a raw Person or Group is matched by equals against
	 * each wrapper's payload; any other type yields false.
	 */
	public boolean contains(Object thing) {

		if (model != null) {
			if (thing instanceof TablePerson || thing instanceof TableGroup)
				return model.contains(thing);

			for (int i = 0; i < model.size(); i++) {

				Object obj = model.get(i);
				if (thing instanceof Person && obj instanceof TablePerson) {

					Person person = ((TablePerson) obj).getPerson();
					if (person != null && person.equals(thing)) {
						return true;
					}
				} else if (thing instanceof Group && obj instanceof TableGroup) {

					Group group = ((TableGroup) obj).getGroup();
					if (group != null && group.equals(thing)) {
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * Refreshes only the row matching the given wrapper or raw value; the first match ends the
	 * scan, and no match does nothing.
	 */
	public void refresh(Object thing) {

		if (model != null) {
			if (thing instanceof TablePerson || thing instanceof TableGroup) {
				getTableViewer().refresh(thing);
				return;
			}

			for (int i = 0; i < model.size(); i++) {

				Object obj = model.get(i);
				if (thing instanceof Person && obj instanceof TablePerson) {

					Person person = ((TablePerson) obj).getPerson();
					if (person != null && person.equals(thing)) {
						if (!getTableViewer().getTable().isDisposed())
							getTableViewer().refresh(obj);
						return;
					}
				} else if (thing instanceof Group && obj instanceof TableGroup) {

					Group group = ((TableGroup) obj).getGroup();
					if (group != null && group.equals(thing)) {
						getTableViewer().refresh(obj);
						return;
					}
				}
			}
		}
	}

	/**
	 * The first batch becomes the viewer input directly, and later batches add every element
	 * before one full refresh; a null array throws.
	 */
	public void add(Object[] things) {

		if (model == null) {

			model = new ArrayList();
			for (int i = 0; i < things.length; i++) {
				addObject(things[i]);
			}
			getTableViewer().setInput(model);
		} else {

			for (int i = 0; i < things.length; i++) {
				addObject(things[i]);
			}
			getTableViewer().refresh();
		}
	}

	protected PropertyChangeListener getPropertyChangeListener() {
		return personListener;
	}

	/**
	 * Persons, wrapped or raw, get personListener while groups get none; unrecognised types are
	 * ignored, and duplicates are not checked, so adding one person twice makes two rows.
	 */
	private void addObject(Object obj) {

		if (obj instanceof Person) {

			model.add(new TablePerson((Person) obj));
			((Person) obj).addPropertyChangeListener(getPropertyChangeListener());
		} else if (obj instanceof Group) {
			model.add(new TableGroup((Group) obj));
		} else if (obj instanceof TablePerson) {
			model.add(obj);
			((TablePerson) obj).getPerson().addPropertyChangeListener(
					getPropertyChangeListener());
		} else if (obj instanceof TableGroup) {
			model.add(obj);
		}

	}

	/**
	 * Linear scan returning the first wrapper whose person equals the argument; null when there is
	 * no model, a null person or no match.
	 */
	private TablePerson getTablePerson(Person person) {

		if (model != null) {
			if (person == null)
				return null;

			for (int i = 0; i < model.size(); i++) {

				Object node = model.get(i);
				if (node instanceof TablePerson) {
					TablePerson tp = (TablePerson) node;
					if (person.equals((tp.getPerson())))
						return tp;
				}
			}
		}

		return null;
	}

	/**
	 * Clears the list directly rather than through removeObject, so persons keep personListener;
	 * its refreshes then find no wrapper and do nothing.
	 */
	public void clear() {
		if (model != null) {
			model.clear();
			if (getTable() != null && !getTable().isDisposed()) {
				getTableViewer().refresh();
			}
		}
	}

	/**
	 * Takes the caller's list as the model without wrapping its elements or registering
	 * personListener on them.
	 */
	public void setModel(ArrayList list) {
		model = list;
		if (getTable() != null && !getTable().isDisposed()) {
			getTableViewer().setInput(model);
		}
	}

	/**
	 * Refreshes only if the table is still alive, so it may be called after disposal.
	 */
	public void remove(Object thing) {

		if (model != null) {
			removeObject(thing);
			if (getTable() != null && !getTable().isDisposed()) {
				getTableViewer().refresh();
			}
		}
	}

	public void remove(Object[] things) {

		if (model != null) {
			for (int t = 0; t < things.length; t++) {
				removeObject(things[t]);
			}
			if (getTable() != null && !getTable().isDisposed()) {
				getTableViewer().refresh();
			}
		}
	}

	/**
	 * Wrappers are removed by list equality; a raw Person or Group is found by scanning payloads,
	 * and only its first matching row is removed before returning.
	 */
	private void removeObject(Object thing) {

		if (thing instanceof TablePerson) {
			((TablePerson) thing).getPerson().removePropertyChangeListener(
					getPropertyChangeListener());
			model.remove(thing);
		} else if (thing instanceof TableGroup) {
			model.remove(thing);
		} else {

			for (int i = 0; i < model.size(); i++) {
				if (thing instanceof Person) {

					if (model.get(i) instanceof TablePerson) {
						TablePerson tp = (TablePerson) model.get(i);
						if (tp.getPerson() != null && tp.getPerson().equals(thing)) {

							tp.getPerson().removePropertyChangeListener(
									getPropertyChangeListener());
							model.remove(tp);
							return;
						}
					}
				} else if (thing instanceof Group) {

					if (model.get(i) instanceof TableGroup) {
						TableGroup tg = (TableGroup) model.get(i);
						if (tg.getGroup() != null && tg.getGroup().equals(thing)) {
							model.remove(tg);
							return;
						}
					}
				}
			}
		}
	}

	/**
	 * Copies the model into an array first so removing does not alter the list being walked, then
	 * resets the viewer input.
	 */
	public void removeAll() {
		if (model != null) {
			remove(model.toArray(new Object[model.size()]));
			if (getTable() != null && !getTable().isDisposed())
				getTableViewer().setInput(model);
		}
	}

	/**
	 * Routes every element through remove so personListener is detached from each person before
	 * the parent disposes the widgets.
	 */
	public void dispose() {
		if (model != null)
			remove(model.toArray(new Object[model.size()]));
		super.dispose();
	}

	// ****************************************************
	// ContextMenu methods
	// ****************************************************
	public void removeSelected(Object tp) {

		removeObject(tp);

		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				getTableViewer().refresh();
				getTableCursor().redraw();
			}
		});
	}

	/**
	 * Assigned in registerContextMenu, which createControl calls before adding the selection
	 * listener that writes to it.
	 */
	ISelectionProvider liveNameSelProvider;

	/**
	 * Registers two live-name menus, one on the table and one on its cursor, sharing one selection
	 * provider; both add Remove when shown, and both are disposed with the table.
	 */
	private void registerContextMenu() {
		LiveNameService svc = LiveNameServiceUtil.getLiveNameService();
		final LiveNameContextMenu liveNameCtxMenu = svc.createLiveNameContextMenu();
		liveNameSelProvider = LiveNameUtil.getSelectionProvider();
		IMenuManager mm = liveNameCtxMenu.registerContextMenu(this.getClass().getName(),
				getTableViewer().getTable(), liveNameSelProvider);

		if (mm != null) {
			mm.addMenuListener(new IMenuListener() {
				public void menuAboutToShow(IMenuManager manager) {
					addMenuItemsToContextMenu(manager);
				}
			});
		}

		// add context menu to cursor too
		final LiveNameContextMenu cursorCtxMenu = svc.createLiveNameContextMenu();
		mm = cursorCtxMenu.registerContextMenu(this.getClass().getName(),
				getTableCursor(), liveNameSelProvider);

		if (mm != null) {
			mm.addMenuListener(new IMenuListener() {
				public void menuAboutToShow(IMenuManager manager) {
					addMenuItemsToContextMenu(manager);
				}
			});
		}

		getTable().addDisposeListener(new DisposeListener() {

			public void widgetDisposed(DisposeEvent e) {
				liveNameCtxMenu.dispose();
				cursorCtxMenu.dispose();
			}

		});
	}

	/**
	 * Remove is offered only when removal is enabled and the live-name selection is non-empty,
	 * which by setStructuredSelection means only persons are selected.
	 */
	protected void addMenuItemsToContextMenu(IMenuManager manager) {

		if (isRemovable) {

			IStructuredSelection ss = (IStructuredSelection) liveNameSelProvider
					.getSelection();
			if (ss != null && !ss.isEmpty()) {
				manager.add(new Separator());
				manager.add(removeAction);
			}
		}
	}

	/**
	 * Removes only the first selected element, and any exception during removal is swallowed.
	 */
	private class RemoveAction extends Action {
		RemoveAction() {
			super(Messages.remove);
		}

		public void run() {
			try {
				IStructuredSelection ss = (IStructuredSelection) getTableViewer()
						.getSelection();
				removeSelected(ss.getFirstElement());
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Start a 1:1 chat on double-click
	 */
	protected void handleDoubleClick(IStructuredSelection sel) {
		// Acts only on a TablePerson with a person; it posts an ImTextConnectionOpen event
		// carrying community, person and contact ids, or shows the refusal text in an error dialog
		// on the active workbench shell.
		Object element = sel.getFirstElement();
		if (element instanceof TablePerson) {
			Person person = ((TablePerson) element).getPerson();
			if (person != null) {

				if(PeopleUtil.canAcceptChat(person))
				{
					MessageEvent me = new MessageEvent(MessageEventConstants.ImTextConnectionOpen);
					me.setSourceID(this.getClass().getName());
					me.setProperty("connectionUID", person.getCommunityId());
					me.setProperty("partnerUID", person.getId());
					me.setProperty("partnerID", person.getContactId());
					MessageProcessor.getInstance().postMessageEvent(me);
				}else {
					final String msg = PeopleUtil.getCannotAcceptChatMsg(person);
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							Shell shell = PlatformUI.getWorkbench()
									.getActiveWorkbenchWindow().getShell();
							MessageDialog.openError(shell, null, msg);
						}
					});
				}
			}
		}
	}

	/**
	 * Read each time the context menu opens, so a change applies from the next menu.
	 */
	public void setRemovable(boolean removable) {
		this.isRemovable = removable;
	}
}
