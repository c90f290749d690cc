/*
 * Keeps the invitation participant list in an SWT table. Rows can be added by drag and drop, by
 * addPerson or addPersons, or replaced with setParticipants. They can be removed with the DEL key,
 * through the table's removeSelected, or with removeParticipants. Registered
 * ParticpantTableListener objects can veto each single add or remove before it happens. After a
 * change, each PropertyChangeListener gets a "persons" event carrying the TablePerson arrays from
 * before and after. When header counting is on, column 1's header is rebuilt with the new
 * participant count after each change.
 */
package com.ibm.collaboration.realtime.invitations.widgets;

import com.ibm.collaboration.realtime.invitations.strings.Messages;
import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.NestableGroup;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.people.internal.PersonGroupTransfer;
import com.ibm.collaboration.realtime.people.internal.ui.PersonTable;
import com.ibm.collaboration.realtime.people.internal.ui.TablePerson;
import com.ibm.collaboration.realtime.ui.util.ImageCache;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Provides a table with persons
 */
public class ParticipantsTable extends Composite {

	/**
	 * Property name for the events fired after the list changes; old and new values are arrays
	 * from getTablePersons.
	 */
	public final static String PERSONS_PROPERTY = "persons";

	private static final boolean _hasSpeaker = true;

	private PersonTable _PersonTable;

	public static int PEOPLE_COLUMN = 0;

	public static int SPEKER_COLUMN = 1;

	public static int MICROPHONE_COLUMN = 2;

	public static int CAMERA_COLUMN = 3;

	public static int EMAIL_COLUMN = 4;

	/**
	 * Set by setNameColumnHeaderText; when true, each list change rebinds the column 1 header with
	 * the current participant count.
	 */
	private boolean _updateNameCol;

	/**
	 * Template given to Messages.bind with the participant count as its argument.
	 */
	private String _nameColHeader;

	/**
	 * Created lazily by addListener; it may hold the same listener more than once, and that
	 * listener is then notified once per entry.
	 */
	ArrayList<PropertyChangeListener> listeners;

	/**
	 * Created lazily by addPLListener; these listeners are asked before each single add or remove
	 * and can veto it.
	 */
	ListenerList _participantsListListneres;

	public ParticipantsTable(Composite parent, int style) {
		super(parent, style);
		setLayout(new FillLayout());
		createParticipantsTable();
	}

	private void createParticipantsTable() {
		// create the table viewer
		_PersonTable = new PersonTable() {
			// Sends the table's own removal path through removeParticipants, so the user confirms
			// and the veto listeners run; selections that are not TablePerson are ignored.
			@Override
			public void removeSelected(Object selection) {
				if (selection instanceof TablePerson) {
					ArrayList<TablePerson> list = new ArrayList<TablePerson>(1);
					list.add((TablePerson) selection);
					ParticipantsTable.this.removeParticipants(list, true);
				}
			}
		};
		// SWT.MULTI allows the multi-row selections that the DEL and select-all keys act on.
		_PersonTable.createControl(this, SWT.MULTI
				| SWT.BORDER
				| SWT.V_SCROLL
				| SWT.FULL_SELECTION);

		_PersonTable.getTable().setHeaderVisible(true);
		_PersonTable.getTable().setLinesVisible(false);

		_PersonTable.getTableViewer().getTable().addKeyListener(
				new KeyListener() {

					// The modifier test uses exact equality with SWT.CTRL, so pressing Ctrl with
					// another modifier such as Shift does not select all.
					public void keyPressed(KeyEvent e) {
						// if DEL is pressed
						if (e.keyCode == SWT.DEL) {
							// Remove Selected
							TableItem[] items = _PersonTable.getTable()
									.getSelection();
							// Holds the raw item data; removeParticipants skips entries that are
							// not TablePerson.
							ArrayList<Object> list = new ArrayList<Object>(
									items.length);
							for (TableItem item : items) {
								list.add(item.getData());
							}
							removeParticipants(list, true);
						}
						// if CTRL-A is pressed
						else if ((e.stateMask == SWT.CTRL) && (e.keyCode == 97)) {
							// Select all
							_PersonTable.getTable().selectAll();
						}
					}

					public void keyReleased(KeyEvent e) {
					}
				});

		initParticipantsTableDND();
	}

	protected void initParticipantsTableDND() {

		try {

			DropTarget target = new DropTarget(_PersonTable.getTable(),
					DND.DROP_COPY
							| DND.DROP_MOVE
							| DND.DROP_TARGET_MOVE
							| DND.DROP_LINK);

			TextTransfer textTransfer = TextTransfer.getInstance();
			PersonGroupTransfer personGroupTransfer = PersonGroupTransfer
					.getInstance();

			// The person/group transfer is listed before plain text, so a drag offering both
			// formats is read as objects.
			target.setTransfer(new Transfer[] { personGroupTransfer,
					textTransfer });

			target.addDropListener(new DropTargetAdapter() {

				// A dropped Person is added with notifyAdd true, so a veto reason is shown to the
				// user. The NestableGroup branch comes before the Group branch, so an object that
				// is both is expanded through getAllPersons.
				public void drop(DropTargetEvent event) {
					if (event.data instanceof Object[]) {

						for (Object eventObj : (Object[]) event.data) {

							if (eventObj instanceof Person) {
								addPerson((Person) eventObj, true);
							} else if (eventObj instanceof NestableGroup) {
								addPersons(((NestableGroup) eventObj)
										.getAllPersons());
							} else if (eventObj instanceof Group) {
								addPersons(((Group) eventObj).getPersons());
							}
						}
					} else if (event.data instanceof String) {
						// Text is split on tabs; for example "x\ty" looks up two ids. Each person
						// is added without showing an error dialog if vetoed.
						final StringTokenizer st = new StringTokenizer(
								(String) event.data, "\t");
						while (st.hasMoreTokens()) {
							PersonInternal p = PeopleUtil
									.getPersonById(st.nextToken());
							addPerson(p, false);
						}
					}

				}
			});

		} catch (Error e) {
			// drop support could not be set up; the table works without it
		}
	}

	/**
	 * Sets the persons in the table overwriting existing persons.
	 * 
	 * @param persons
	 *            participants Participants can be {@link TablePerson} or
	 *            {@link Person}
	 */
	public void setParticipants(List<?> persons) {
		// The snapshot is taken before clearing, so the event reports the full previous list.
		TablePerson[] oldTableParticipants = getTablePersons();

		// The table is cleared even when persons is null, so passing null empties it. This path
		// skips the duplicate filter and the veto listeners.
		_PersonTable.removeAll();

		if (persons != null) {

			ArrayList<TablePerson> list = new ArrayList<TablePerson>(
					persons.size());
			for (Object person : persons) {
				TablePerson tPerson = null;
				if (person instanceof Person) {
					tPerson = new TablePerson((Person) person);
				} else if (person instanceof TablePerson) {
					tPerson = (TablePerson) person;
				}
				list.add(tPerson);
			}

			TablePerson[] pers = list.toArray(new TablePerson[list.size()]);
			_PersonTable.add(pers);
		}

		if (_updateNameCol) {
			TableColumn tc = getPersonSTable().getTable().getColumn(1);
			tc.setText(Messages.bind(_nameColHeader, getParticipants().length));
		}

		notifyListeners(PERSONS_PROPERTY,
				oldTableParticipants,
				getTablePersons());
	}

	/**
	 * 
	 * @return the participants
	 */
	public Person[] getParticipants() {
		// Rows whose TablePerson has no Person are skipped, so the result can be shorter than the
		// row count.
		if (_PersonTable.getPersons() != null) {
			ArrayList<Person> list = new ArrayList<Person>();
			for (TablePerson person : _PersonTable.getPersons()) {
				if (person.getPerson() != null) {
					list.add(person.getPerson());
				}
			}
			return list.toArray(new Person[0]);
		} else {
			return new Person[0];
		}
	}

	/**
	 * 
	 * @return the participants
	 */
	public TablePerson[] getTablePersons() {
		return _PersonTable.getPersons();
	}

	public void addPerson(Person person, boolean notifyAdd) {
		// Returns early when the person is already a participant, judged by equals through
		// List.contains.
		if (filterNewPersons(new Person[] { person }).length == 0) {
			return;
		}

		ParticipantsTableEvent e = new ParticipantsTableEvent(this, person);
		// A veto shows an error dialog only when notifyAdd is true and the listener supplied a
		// non-empty reason.
		boolean doit = notifyBeforeAddingPerson(e);
		if (!doit) {
			if (notifyAdd && ((e.reason != null) && (e.reason.length() > 0))) {
				MessageDialog.openError(getShell(), Messages.errorAddingToInvite, e.reason);
			}
			return;
		}

		// The snapshot is taken after the checks, so a rejected add fires no property event.
		TablePerson[] oldTableParticipants = getTablePersons();

		TablePerson p = new TablePerson(person);
		_PersonTable.add(p);

		if (_updateNameCol) {
			TableColumn tc = getPersonSTable().getTable().getColumn(1);
			tc.setText(Messages.bind(_nameColHeader, getParticipants().length));
		}

		notifyListeners(PERSONS_PROPERTY,
				oldTableParticipants,
				getTablePersons());
	}

	/**
	 * Replaces the event's source with this table. Listeners run in order and the first one that
	 * sets doit to false stops the loop. Exceptions, including a failed cast, are swallowed, so a
	 * throwing listener neither vetoes nor stops later listeners.
	 */
	private boolean notifyBeforeAddingPerson(ParticipantsTableEvent pe) {
		pe.setSource(this);
		if (_participantsListListneres != null) {
			final Object[] pll = _participantsListListneres.getListeners();
			for (final Object element : pll) {
				try {
					final ParticpantTableListener l = (ParticpantTableListener) element;
					if (l == null) {
						continue;
					}
					l.beforePersonAdded(pe);
					if (pe.doit == false) {
						return false;
					}
				} catch (final Throwable t) {
				}
			}
		}
		return true;
	}

	/**
	 * The event is only built when listeners exist. As with adding, the first veto wins, but any
	 * reason the listener sets is ignored.
	 */
	private boolean notifyBeforeRemovingPerson(Person person) {
		if (_participantsListListneres != null) {

			ParticipantsTableEvent pe = new ParticipantsTableEvent(this, person);
			final Object[] pll = _participantsListListneres.getListeners();
			for (final Object element : pll) {
				try {
					final ParticpantTableListener l = (ParticpantTableListener) element;
					if (l == null) {
						continue;
					}
					l.beforePersonRemoved(pe);
					if (pe.doit == false) {
						return false;
					}
				} catch (final Throwable t) {
				}
			}
		}
		return true;
	}

	/**
	 * Calls addPerson with notifyAdd false, so vetoed members of a group are skipped without a
	 * message.
	 */
	public void addPersons(Person[] persons) {
		for (Person person : persons) {
			addPerson(person, false);
		}
	}

	/**
	 * Returns the inputs that are not yet participants. The HashSet also merges duplicates within
	 * the input and loses their order; for example, input [A, B, A] with A already listed gives
	 * [B].
	 */
	private Person[] filterNewPersons(Person[] person) {
		HashSet<Person> p = new HashSet<Person>();

		Person[] participants = getParticipants();

		List<Person> participantList = Arrays.asList(participants);
		for (Person person2 : person) {
			if (!participantList.contains(person2)) {
				p.add(person2);
			}
		}

		return p.toArray(new Person[p.size()]);
	}

	public boolean getHasSpeakerTool() {
		return _hasSpeaker;
	}

	/**
	 * Returns SWT.CANCEL when confirmation is not given. Otherwise it returns SWT.OK, even if
	 * every removal was vetoed.
	 */
	public int removeParticipants(List<?> tablePersons, boolean confirm) {
		if (confirm) {
			String[] labels = { IDialogConstants.OK_LABEL,
					IDialogConstants.CANCEL_LABEL };
			Image image = ImageCache.getImage("/images/ST_Logo_new_16x16.png");
			MessageDialog dialog = new MessageDialog(
					Display.getCurrent().getActiveShell(),
					Messages.removeInviteesErrorTitle,
					image,
					Messages.removeUserMsg,
					MessageDialog.QUESTION,
					labels,
					MessageDialog.CANCEL);
			int userSelection = dialog.open();
			// Only index 0, the OK label, proceeds; any other dialog result cancels.
			if (userSelection != 0) {
				return SWT.CANCEL;
			}
		}

		TablePerson[] oldTableParticipants = getTablePersons();
		// Each TablePerson is checked against the veto listeners on its own, so a vetoed entry
		// stays while the others are removed.
		for (int i = tablePersons.size() - 1; i >= 0; i--) {
			if (tablePersons.get(i) instanceof TablePerson) {
				TablePerson tablePerson = (TablePerson) tablePersons.get(i);
				if (notifyBeforeRemovingPerson(tablePerson.getPerson())) {
					_PersonTable.remove(tablePerson);
				}
			}
		}

		if (_updateNameCol) {
			TableColumn tc = getPersonSTable().getTable().getColumn(1);
			tc.setText(Messages.bind(_nameColHeader, getParticipants().length));
		}

		// Fires even when nothing was removed, with equal old and new contents.
		notifyListeners(PERSONS_PROPERTY,
				oldTableParticipants,
				getTablePersons());

		return SWT.OK;
	}

	/**
	 * 
	 * @return The table of persons for the participants
	 */
	public PersonTable getPersonSTable() {
		return _PersonTable;
	}

	/**
	 * 
	 * @param text
	 *            The name for the column header
	 * @param add
	 *            If true, add the number of participants to the text
	 */
	public void setNameColumnHeaderText(String text, boolean add) {
		_updateNameCol = add;
		_nameColHeader = text;

		// Column 1 must already exist; the header is rewritten at once rather than waiting for the
		// next change.
		TableColumn tc = getPersonSTable().getTable().getColumn(1);

		if (add) {
			// With add true, text is a bind template; for example a template with a count slot and
			// three participants shows 3 in the header.
			tc.setText(Messages.bind(text, getParticipants().length));
		} else {
			tc.setText(text);
		}
	}

	public boolean isEmpty() {
		// Counts raw table items, including rows that getParticipants would skip.
		if (getPersonSTable().getTable().getItemCount() > 0) {
			return false;
		} else {
			return true;
		}
	}

	public void addListener(PropertyChangeListener listener) {
		if (listeners == null) {
			listeners = new ArrayList<PropertyChangeListener>();
		}

		listeners.add(listener);
	}

	public void removeListener(PropertyChangeListener listener) {
		if (listeners != null) {
			// Removes one occurrence only, so a listener added twice stays registered once.
			listeners.remove(listener);
		}
	}

	/**
	 * for knowing when people are added, removed
	 * 
	 * @param listener
	 */
	public void addPLListener(final ParticpantTableListener listener) {
		if (_participantsListListneres == null) {
			// IDENTITY compares listeners by reference, and ListenerList ignores a second add of
			// the same object.
			_participantsListListneres = new ListenerList(ListenerList.IDENTITY);
		}
		_participantsListListneres.add(listener);
	}

	/**
	 * for knowing when people are added, removed
	 * 
	 * @param listener
	 */
	public void removePLListener(final ParticpantTableListener listener) {
		if (_participantsListListneres != null) {
			_participantsListListneres.remove(listener);
		}
	}

	/**
	 * Public, so callers can fire arbitrary properties. A new event is built for each listener,
	 * and exceptions are swallowed so one failing listener does not block the rest.
	 */
	public void notifyListeners(String property, Object oldValue, Object newValue) {
		if (listeners != null) {
			for (PropertyChangeListener listener : listeners) {
				try {
					if (listener == null) {
						continue;
					}
					listener.propertyChange(new PropertyChangeEvent(this,
							property,
							oldValue,
							newValue));

				} catch (Throwable t) {
				}
			}
		}
	}
}
