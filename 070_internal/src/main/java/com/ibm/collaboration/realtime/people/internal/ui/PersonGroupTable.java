/*
 * Shows people and groups in a three-column table by wrapping each added Person or Group in a
 * TablePerson or TableGroup kept in the model list, which is also the viewer's input. Adding a
 * person attaches the shared personListener to it so that its property changes refresh its row on
 * the display thread, and removing the person detaches the listener. Table selections become
 * person-only selections pushed to the live-name selection provider, which the two registered
 * context menus read when they decide whether to offer Remove. The no-argument constructor only
 * registers the columns and the remove action; createControl builds the hover card, menus, sorter
 * and accessibility support, and dispose listeners on the table tear them down again.
 */
package com.ibm.collaboration.realtime.people.internal.ui;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.internal.livenames.LiveNameServiceUtil;
import com.ibm.collaboration.realtime.people.internal.livenames.LiveNameUtil;
import com.ibm.collaboration.realtime.people.strings.Messages;
import com.ibm.collaboration.realtime.ui.tableextension.DynamicTable;
import com.ibm.collaboration.realtime.ui.tableextension.DynamicTableColumn;
import com.ibm.collaboration.realtime.ui.tableextension.DynamicTableExtension;
import com.ibm.collaboration.realtime.ui.tableextension.TableLabelProvider;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.rcp.realtime.livenames.LiveNameContextMenu;
import com.ibm.rcp.realtime.livenames.LiveNameService;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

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
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.PlatformUI;

public class PersonGroupTable extends DynamicTable {
	/**
	 * Column ids used by addTableExtensions; the columns are laid out in the order status, name,
	 * community.
	 */
	public static final String ID_STATUS = "status"; //$NON-NLS-1$
	public static final String ID_NAME = "name"; //$NON-NLS-1$
	public static final String ID_COMMUNITY = "community"; //$NON-NLS-1$

	/**
	 * Holds the TablePerson and TableGroup wrappers and serves as the viewer input; it stays null
	 * until the first add or setModel, and the model methods treat null as "never populated"
	 * rather than as empty.
	 */
	ArrayList<Object> model = null;
	RemoveAction removeAction;
	private boolean isRemovable = true;
	/**
	 * One hover card is reused; it is disposed and nulled when the mouse leaves it or hovers over
	 * a non-person row, and is created again on demand.
	 */
	private HoverBusinessCard card = null;
	private boolean showCard = true;
	/**
	 * Holds the last selection seen by the selection listener, so that its rows can be redrawn
	 * once the selection moves elsewhere.
	 */
	private IStructuredSelection selection = null;
	private String context = "PersonTable"; //$NON-NLS-1$


	/**
	 * Property events may arrive on any thread, so the row refresh is posted with asyncExec and
	 * skipped once the table is disposed; getTablePerson returns null for a person no longer in
	 * the model, so late events do nothing.
	 */
	private final PropertyChangeListener personListener = new PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent evt) {
			final Person source = (Person) evt.getSource();
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					if (!getTableViewer().getTable().isDisposed()) {
						TablePerson person = getTablePerson(source);
						if (person != null) {
							getTableViewer().refresh(person);
						}
					}
				}
			});
		}
	};


	/**
	 * Assigned in registerContextMenu, so setStructuredSelection and addMenuItemsToContextMenu
	 * depend on createControl having run.
	 */
	ISelectionProvider liveNameSelProvider;

	public PersonGroupTable() {
		super();
		addTableExtensions();
		removeAction = new RemoveAction();
	}

	public PersonGroupTable(Composite parent, int style) {
		this();
		createControl(parent, style);
	}

	public void setShowHoverCard(boolean showCard) {
		this.showCard = showCard;
	}

	public void setContext(String newContext) {
		context = newContext;
	}


	/**
	 * Places the card under the hovered row: x comes from the cursor, and y is the row's bottom
	 * edge in display coordinates. For example, a row at r.y = 40 with height 20, in a table whose
	 * origin is at display y 300, puts the card's top at 360.
	 */
	protected void showHoverCard(TableItem  item, Person person) {
		if (!showCard) return;

		if (person == null)
			return;
		if (card == null || card.isDisposed()) {
			card = new HoverBusinessCard(getTable().getShell(), person, null);
		}

		card.setPerson(person);
		card.setTimeBeforeDisplayed(0L);
		Point p = Display.getDefault().getCursorLocation();

		Rectangle r = item.getBounds();

		// convert the position returned (a row location) to a display point
		p.y = getTable().toDisplay(0, r.y).y + r.height;
		card.show(p);
	}

	/**
	 * Registers one extension holding all three columns and a single label provider; index fixes
	 * the column order and width gives each column its starting width.
	 */
	protected void addTableExtensions() {
		DynamicTableExtension de = new DynamicTableExtension();

		DynamicTableColumn col = new DynamicTableColumn();
		col.id = ID_STATUS;
		col.label = ""; //$NON-NLS-1$
		col.index = 0;
		col.alignment = SWT.LEFT;
		col.width = 40;
		de.addColumn(col);

		col = new DynamicTableColumn();
		col.id = ID_NAME;
		col.label = Messages.table_name;
		col.index = 1;
		col.alignment = SWT.LEFT;
		col.width = 150;
		de.addColumn(col);

		col = new DynamicTableColumn();
		col.id = ID_COMMUNITY;
		col.label = Messages.table_community;
		col.index = 2;
		col.alignment = SWT.LEFT;
		col.width = 200;
		de.addColumn(col);

		de.setLabelProvider(new PersonGroupStatusProvider());
		addExtension(de);
	}

	/**
	 * super.createControl runs first because every later step uses the table, viewer or cursor it
	 * creates.
	 */
	public void createControl(Composite comp, int style) {
		super.createControl(comp, style);
		setupHover();
		// On dispose, disposes the table's menu and then each extension's label provider; an
		// exception from one provider is swallowed so that the remaining providers are still
		// disposed.
		getTable().addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent event) {
				Menu m = ((Table) event.getSource()).getMenu();
				if (m != null) m.dispose();

	              DynamicTableExtension[] extensions = getExtensions();
	              if (extensions == null) return;
	              for ( int i=0; i< extensions.length; ++i) {
	                  TableLabelProvider tableLabelProvider = extensions[i].getLabelProvider();
	                  if (tableLabelProvider != null ) {
	                      try {
	                          tableLabelProvider.dispose();
	                      } catch (Throwable e ) {

	                      }

	                  }
	              }
			}
		});

		// A right-click on the cursor pushes the current selection to the live-name provider again
		// before the context menu reads it; an empty selection leaves the provider unchanged.
		getTableCursor().addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent event) {
				if (SwtUtils.rightClick(event)) {
					IStructuredSelection sel = ((IStructuredSelection) getTableViewer().getSelection());
					if (sel == null || sel.size() == 0)
						return;
					setStructuredSelection(sel);
				}
			}
		});

		registerContextMenu();

		// Redraws the rows of the old selection, then pushes the new one to the live-name provider
		// and gives focus back to the table in a later asyncExec.
		getTableViewer().addSelectionChangedListener(new ISelectionChangedListener() {
				public void selectionChanged(SelectionChangedEvent event) {
					if (selection != null) {
			            Object[] deselectedElements = selection.toArray();
			            for (Object selectedObject : deselectedElements) {
			               getTableViewer().update(selectedObject, null); // redraw previously
			                                                               // selected rows
			            }
					}

					if (event.getSelection() instanceof IStructuredSelection) {
						IStructuredSelection sel = ((IStructuredSelection) event.getSelection());
						setStructuredSelection(sel);
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								if (getTable() != null && !getTable().isDisposed())
									getTableViewer().getTable().setFocus();
							}
						});
						// Saved only after the push, so the next change can redraw exactly these
						// rows.
						selection = sel;
					}
				}
			});

		// With a table cursor, the name is the column header, or the first selected person's
		// status message when the cursor is on column 0. Without a cursor, a person reads as name,
		// status text and optional message ("name, status: message"), and a group reads as its
		// name, its type and its online count.
		getTable().getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent e) {
				if (getTableCursor() != null) {
					e.result = getTable().getColumn(getTableCursor().getColumn()).getText();
					if (getTable().getSelectionCount() > 0 && getTableCursor().getColumn() == 0) {
						Object o = getTable().getSelection()[0].getData();
						if (o instanceof TablePerson) {
							Person p = ((TablePerson)o).getPerson();
							if (p != null) {
								e.result = p.getStatusMessage();
							}
						}
					}
				} else {
					if (getTable().getSelectionCount() > 0) {
						Object o = getTable().getSelection()[0].getData();
						if (o instanceof TablePerson) {
							String s = ((TablePerson)o).getName();
							Person p = ((TablePerson)o).getPerson();
							if (p != null) {
								s += ", "+ PeopleUtil.getStatusText(p.getStatus()); //$NON-NLS-1$
								String msg = p.getStatusMessage();
								s += msg !=null ? ": " + msg : ""; //$NON-NLS-1$  //$NON-NLS-2$
							}
							e.result = s;
						} else if (o instanceof TableGroup) {
							Group g = ((TableGroup)o).getGroup();
							if (g != null) {
								// A group type of "external" or "public" gets its own wording; any
								// other type, null included, is described as personal.
								if ("external".equals(g.getType())) { //$NON-NLS-1$
									e.result = g.getName() + " is an external group, " + g.getOnlinePersonCount() + " members online";
								} else if ("public".equals(g.getType())) { //$NON-NLS-1$
									e.result = g.getName() + " is a public group, " + g.getOnlinePersonCount() + " members online";
								} else {
									e.result = g.getName() + " is a personal group, " + g.getOnlinePersonCount() + " members online";
								}
							}
						}
					}
				}
			}
		});

		// category gives persons 1 and everything else 0. The compare method below reverses that
		// order for mixed wrapper pairs, so person rows sort before group rows, and pairs of the
		// same kind are ordered by the locale collator.
		this.getTableViewer().setSorter(new ViewerSorter(){
			public int category(Object obj) {
				if (obj instanceof TablePerson || obj instanceof Person) {
					return 1;
				}
				return 0;
			}

			@Override
			public int compare(Viewer viewer, Object e1, Object e2) {
				if (e1 instanceof Person && e2 instanceof Person) {
					Person p1 = (Person) e1;
					Person p2 = (Person) e2;
					int cat1 = category(p1);
					int cat2 = category(p2);
					if (cat1 == cat2) {
						return OSUtils.getCollator().compare(p1.getDisplayName(), p2.getDisplayName());
					}
				} else if (e1 instanceof Group && e2 instanceof Group) {
					Group g1 = (Group) e1;
					Group g2 = (Group) e2;
					int cat1 = category(g1);
					int cat2 = category(g2);
					if (cat1 == cat2) {
						return  OSUtils.getCollator().compare(g1.getName(),  g2 .getName());
					}
				}
				// Reached when a raw Group is paired with anything other than a Group, and the
				// group then sorts after the other element.
				if (e1 instanceof Group)
					return 1;

				if (e1 instanceof TablePerson && e2 instanceof TablePerson) {
					Person p1 = ((TablePerson) e1).getPerson();
					Person p2 = ((TablePerson) e2).getPerson();
					return OSUtils.getCollator().compare(p1.getDisplayName(), p2.getDisplayName());
				} else if (e1 instanceof TableGroup && e2 instanceof TableGroup) {
					Group g1 = ((TableGroup) e1).getGroup();
					Group g2 = ((TableGroup) e2).getGroup();
					return  OSUtils.getCollator().compare(g1.getName(),  g2 .getName());
				} else {
					// Mixed wrappers: a TablePerson against a TableGroup gives 0 - 1 = -1, so the
					// person comes first, and the reverse pair gives 1.
					return category(e2) - category(e1);
				}
			}
		});
	}

	/**
	 * One listener handles four event types. mouseDown suppresses hover cards while a button is
	 * held. MouseExit keeps the card open if the cursor is over the card's shell, so the user can
	 * move onto the card.
	 */
	private void setupHover() {
		Listener listener = new Listener() {
			private boolean mouseDown = false;

			public void handleEvent(Event event) {
				switch (event.type) {
				case SWT.MouseDown:
					mouseDown = true;
					break;
				case SWT.MouseUp:
					mouseDown = false;
					break;
				case SWT.MouseExit:
					if (card != null && !card.isDisposed()) {
						Rectangle r = card.getShell().getBounds();
						if (!r.contains(Display.getDefault().getCursorLocation())) {
							card.dispose();
							card = null;
						}
					}
					break;
				case SWT.MouseHover:
					if (!mouseDown) {
						Point p = new Point(event.x , event.y);

						// getItem returns null when the point is below the last row, and that case
						// also closes the card.
						TableItem ti = getTable().getItem(p);
						if (ti != null) {
							Object o = ti.getData();
							if (o instanceof TablePerson) {
								TablePerson tp = (TablePerson) ti.getData();
								showHoverCard(ti, tp.getPerson());
							} else if (o instanceof Person) {
								Person p2 = (Person) o;
								showHoverCard(ti, p2);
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
					}
					break;
				}
			}
		};
		getTable().addListener(SWT.MouseDown, listener);
		getTable().addListener(SWT.MouseUp, listener);
		getTable().addListener(SWT.MouseHover, listener);
		getTable().addListener(SWT.MouseExit, listener);
		// Disposes the card together with the table so it never outlives its parent shell.
		getTable().addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent event) {
				if (card != null && !card.isDisposed()) {
					card.dispose();
					card = null;
				}
			}
		});
	}

	/**
	 * If getSelectedPersons returns null because any selected element is not a person, the
	 * provider receives an empty selection; a mix of groups and persons therefore gives live-name
	 * menus nothing.
	 */
	private void setStructuredSelection(IStructuredSelection sel) {
		Person[] persons = getSelectedPersons(sel);
		if (persons != null && persons.length > 0) {
			IStructuredSelection structSel = LiveNameUtil.getStructuredSelection(persons, context);
			liveNameSelProvider.setSelection(structSel);
		} else {
			liveNameSelProvider.setSelection(StructuredSelection.EMPTY);
		}
	}

	/**
	 * Returns null at the first element that is neither a TablePerson nor a Person, and an empty
	 * array for an empty selection; a TablePerson whose person is null adds a null entry.
	 */
	private Person[] getSelectedPersons(IStructuredSelection sel) {
		ArrayList<Person> list = new ArrayList<Person>();
		for (Object o : sel.toArray()) {
			if (o instanceof TablePerson) {
				TablePerson p = (TablePerson) o;
				list.add(p.getPerson());
			} else if (o instanceof Person) {
				Person p = (Person) o;
				list.add(p);
			} else {
				return null;
			}
		}

		return list.toArray(new Person[list.size()]);
	}

	// Returns an array of the selected element(s). If some of the elements
	// represent groups and some
	// represent persons a mixed array is returned
	public Object[] getSelected() {
		// Returns null, not an empty array, when nothing is selected; the elements come straight
		// from the viewer, so they are whatever the model holds.
		IStructuredSelection sel = ((IStructuredSelection) getTableViewer().getSelection());
		if (sel == null || sel.size() == 0)
			return null;

		ArrayList<Object> list = new ArrayList<Object>();
		for (Object o : sel.toArray()) {
			list.add(o);
		}
		return list.toArray();
	}

	// This method returns the items in the table extracting from the model
	// elements representing
	// a group or person. This means that if the model contains TableGroups, it is
	// the corresponding
	// Group object that is returned. Never returns a table element
	public Object[] getItems() {
		// Wrappers whose payload is null are skipped, so the result can be shorter than the model;
		// returns null if the model was never set.
		if (model != null) {
			ArrayList<Object> list = new ArrayList<Object>();
			for (Object o : model) {
				if (o instanceof TablePerson) {
					TablePerson tp = (TablePerson) o;
					if (tp.getPerson() != null) {
						list.add(tp.getPerson());
					}
				} else if (o instanceof TableGroup) {
					TableGroup tg = (TableGroup) o;
					if (tg.getGroup() != null) {
						list.add(tg.getGroup());
					}
				}
			}
			return list.toArray();
		}
		return null;
	}

	// This method returns the model elements for the items in the table. Those
	// elements will be either
	// of TableGroup or TablePerson type
	public Object[] getTableItems() {
		// Returns a fresh array, so changing it does not change the model.
		if (model != null) {
			return model.toArray();
		}
		return null;
	}

	/**
	 * The first add creates the list and makes it the viewer input; later adds only append to the
	 * same list, and a refresh follows in both cases.
	 */
	public void add(Object o) {
		if (model == null) {
			model = new ArrayList<Object>();
			addObject(o);
			getTableViewer().setInput(model);
		} else {
			addObject(o);
		}
		getTableViewer().refresh();
	}

	/**
	 * Wrappers are looked up with the model's own equals test, while a raw Person or Group is
	 * compared with each wrapped payload; any other type gives false.
	 */
	public boolean contains(Object o) {
		if (model != null) {
			if (o instanceof TablePerson || o instanceof TableGroup) {
				return model.contains(o);
			} else {
				for (Object i : model) {
					if (o instanceof Person && i instanceof TablePerson) {
						Person tp = ((TablePerson) i).getPerson();
						if (tp != null && tp.equals(o)) {
							return true;
						}
					} else if (o instanceof Group && i instanceof TableGroup) {
						Group tp = ((TableGroup) i).getGroup();
						if (tp != null && tp.equals(o)) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * A raw Person or Group refreshes only the first wrapper whose payload equals it; wrappers are
	 * refreshed directly.
	 */
	public void refresh(Object o) {
		if (model != null) {
			if (o instanceof TablePerson || o instanceof TableGroup) {
				getTableViewer().refresh(o);
			} else {
				for (Object i : model) {
					if (o instanceof Person && i instanceof TablePerson) {
						Person tp = ((TablePerson) i).getPerson();
						if (tp != null && tp.equals(o)) {
							if (!getTableViewer().getTable().isDisposed())
								getTableViewer().refresh(i);
							break;
						}
					} else if (o instanceof Group && i instanceof TableGroup) {
						Group tp = ((TableGroup) i).getGroup();
						if (tp != null && tp.equals(o)) {
							getTableViewer().refresh(i);
							break;
						}
					}
				}
			}
		}
	}


	/**
	 * On the first call setInput loads every element, so no refresh is needed; later calls append
	 * and then refresh once for the whole array.
	 */
	public void add(Object[] o) {
		if (model == null) {
			model = new ArrayList<Object>();
			for (int i = 0; i < o.length; i++)
				addObject(o[i]);
			getTableViewer().setInput(model);
		} else {
			for (int i = 0; i < o.length; i++)
				addObject(o[i]);
			getTableViewer().refresh();
		}
	}

	/**
	 * addObject and removeObject both call this, so an override must return the same instance
	 * every time, or removal will not detach the listener that was attached.
	 */
	protected PropertyChangeListener getPropertyChangeListener() {
		return personListener;
	}

	/**
	 * Raw persons and groups are wrapped, and the listener is attached only to persons; other
	 * types are ignored, and no duplicate check is made.
	 */
	private void addObject(Object o) {
		if (o instanceof Person) {
			model.add(new TablePerson((Person) o));
			((Person) o).addPropertyChangeListener(getPropertyChangeListener());
		} else if (o instanceof Group) {
			model.add(new TableGroup((Group) o));
		} else if (o instanceof TablePerson) {
			model.add(o);
			((TablePerson)o).getPerson().addPropertyChangeListener(getPropertyChangeListener());
		} else if (o instanceof TableGroup) {
			model.add(o);
		}
	}

	/**
	 * Linear scan that returns the first wrapper whose person equals p.
	 */
	private TablePerson getTablePerson(Person p) {
		if (model == null || p == null)
			return null;
		for (Object o : model) {
			if (o instanceof TablePerson) {
				TablePerson tpp = (TablePerson) o;
				if (p.equals(tpp.getPerson())) {
					return tpp;
				}
			}
		}
		return null;
	}

	/**
	 * Empties the list in place, so it stays the viewer input; it does not go through
	 * removeObject, so person listeners stay attached.
	 */
	public void clear() {
		if (model != null) {
			model.clear();
			if (getTable() != null && !getTable().isDisposed())
				getTableViewer().refresh();
		}
	}

	/**
	 * The list is used as given, with no wrapping and no listener registration, so it should
	 * already hold wrappers.
	 */
	public void setModel(ArrayList<Object> model) {
		this.model = model;
		if (getTable() != null && !getTable().isDisposed())
			getTableViewer().setInput(this.model);
	}

	/**
	 * Keeps a row selected at the same index, clamped to the last row: removing the selected row
	 * at index 4 of 5 leaves 4 rows and selects index 3, and an emptied table gives -1 and selects
	 * nothing.
	 */
	public void remove(Object o) {
		if (model != null) {
			removeObject(o);
			if (getTable() != null && !getTable().isDisposed()) {
				int selIndex = getTable().getSelectionIndex();
				getTableViewer().refresh();
				if (selIndex >= getTable().getItemCount())
					selIndex = getTable().getItemCount() - 1;
				if (selIndex >= 0)
					select(selIndex);
			}
		}
	}

	/**
	 * Removes all the elements first and then refreshes once; unlike remove(Object), it does not
	 * restore a selection.
	 */
	public void remove(Object[] o) {
		if (model != null) {
			for (int i = 0; i < o.length; i++)
				removeObject(o[i]);
			if (getTable() != null && !getTable().isDisposed())
				getTableViewer().refresh();
		}
	}

	/**
	 * Wrappers are removed directly. A raw Person or Group removes the first matching wrapper and
	 * returns at once, so the for-each loop never continues over the list it has just changed,
	 * which would throw ConcurrentModificationException.
	 */
	private void removeObject(Object o) {
		if (o instanceof TablePerson) {
			((TablePerson)o).getPerson().removePropertyChangeListener(getPropertyChangeListener());
			model.remove(o);
		} else if (!(o instanceof TableGroup)) {
			for (Object i : model) {
				if (o instanceof Person && i instanceof TablePerson) {
					TablePerson tp = (TablePerson) i;
					if (tp.getPerson() != null && tp.getPerson().equals(o)) {
						((TablePerson)i).getPerson().removePropertyChangeListener(getPropertyChangeListener());
						model.remove(i);
						return;
					}
				} else if (o instanceof Group && i instanceof TableGroup) {
					TableGroup tp = (TableGroup) i;
					if (tp.getGroup() != null && tp.getGroup().equals(o)) {
						model.remove(i);
						return;
					}
				}
			}
		} else {
			model.remove(o);
		}
	}

	/**
	 * Removes through a copied array because removeObject changes the model, and going through
	 * removeObject detaches each person listener before the input is reset.
	 */
	public void removeAll() {
		if (model != null) {
			remove(model.toArray(new Object[model.size()]));
			if (getTable() != null && !getTable().isDisposed())
				getTableViewer().setInput(model);
		}
	}

	/**
	 * Detaches the listener from every person in the model by removing all elements.
	 */
	public void dispose() {
		if (model != null) {
			remove(model.toArray(new Object[model.size()]));
		}
	}


	/**
	 * Removes the element directly on the display thread; from any other thread it posts the
	 * removal and the cursor redraw with asyncExec.
	 */
	public void removeSelected(final Object tp) {
		if (SwtUtils.isCurrentThreadDisplayThread()) {
			remove(tp);
			getTableCursor().redraw();
		} else {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					remove(tp);
					// Force hot rectangle redraw again...
					getTableCursor().redraw();
				}
			});
		}
	}


	/**
	 * Both menus share the same live-name selection provider and the same Remove hook, one on the
	 * table and one on the table cursor, and both are disposed with the table.
	 */
	private void registerContextMenu() {
		LiveNameService s = LiveNameServiceUtil.getLiveNameService();
		final LiveNameContextMenu menu = s.createLiveNameContextMenu();

		liveNameSelProvider = LiveNameUtil.getSelectionProvider();
		// A null manager means this widget gets no Remove entry.
		final IMenuManager ctxtMgr = menu.registerContextMenu(getClass().getName(), getTableViewer().getTable(), liveNameSelProvider);
		if (ctxtMgr != null) {
			ctxtMgr.addMenuListener(new IMenuListener() {
				public void menuAboutToShow(IMenuManager manager) {
					addMenuItemsToContextMenu(manager);
				}
			});
		}

		// Add the table cursor to the context menu also
		final LiveNameContextMenu menu2 = s.createLiveNameContextMenu();
		final IMenuManager ctxtMgr2 = menu2.registerContextMenu(getClass().getName(), getTableCursor(), liveNameSelProvider);
		if (ctxtMgr2 != null) {
			ctxtMgr2.addMenuListener(new IMenuListener() {
				public void menuAboutToShow(IMenuManager manager) {
					addMenuItemsToContextMenu(manager);
				}
			});
		}

		getTable().addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent event) {
				menu.dispose();
				menu2.dispose();
			}
		});
	}


	/**
	 * Reads the live-name selection, which setStructuredSelection sets empty whenever a non-person
	 * row is selected, so Remove is offered only for person selections and only while isRemovable
	 * is true.
	 */
	protected void addMenuItemsToContextMenu(IMenuManager manager) {
		if (!isRemovable)
			return;
		IStructuredSelection selection = (IStructuredSelection) liveNameSelProvider.getSelection();
		if (selection != null && !selection.isEmpty()) {
			manager.add(new Separator());
			manager.add(removeAction);
		}
	}

	/**
	 * Removes only the first selected element; any exception during removal is swallowed.
	 */
	private class RemoveAction extends Action {
		RemoveAction() {
			super(Messages.remove);
		}

		public void run() {
			try {
				IStructuredSelection sel = (IStructuredSelection) getTableViewer().getSelection();
				removeSelected(sel.getFirstElement());
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Only a TablePerson opens a chat, by posting an ImTextConnectionOpen event that carries the
	 * community id, person id and contact id; when the person cannot accept chat, an error dialog
	 * is opened asynchronously on the workbench shell.
	 */
	protected void handleDoubleClick(IStructuredSelection selection) {
		Object o = selection.getFirstElement();
		if (o instanceof TablePerson) {
			final Person p = ((TablePerson)o).getPerson();
			if (p != null) {
				if (PeopleUtil.canAcceptChat(p)) {
					MessageEvent event = new MessageEvent(MessageEventConstants.ImTextConnectionOpen);
					event.setSourceID(getClass().getName());
					event.setProperty("connectionUID", p.getCommunityId()); //$NON-NLS-1$
					event.setProperty("partnerUID", p.getId()); //$NON-NLS-1$
					event.setProperty("partnerID", p.getContactId()); //$NON-NLS-1$
					MessageProcessor.getInstance().postMessageEvent(event);
				} else {
					final String msg = PeopleUtil.getCannotAcceptChatMsg(p);
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), Messages.unableToChatTitle, msg);
						}
					});
				}
			}
		}
	}


	public void setRemovable(boolean b) {
		isRemovable = b;
	}
}
