/*
 * Shows a modeless dialog that lists contacts in a three-column check table (check box, live
 * status icon, display name). The user can wipe the alerts of the checked contacts or of every
 * listed contact, and the alert store is saved afterwards. createDialogArea registers a live-name
 * listener and watches each contact before it builds the table; status events are pushed onto the
 * UI thread to set the icon in column 1. The Clear Selected button starts disabled, and a table
 * listener enables it while at least one row is checked. Every way of closing goes through
 * close(), which detaches the listener.
 */
package com.ibm.collaboration.realtime.alert.wizard;

import com.ibm.collaboration.realtime.alert.storage.AlertStorageMgr;
import com.ibm.collaboration.realtime.alertmanager.strings.Messages;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.people.alerts.Alert;
import com.ibm.collaboration.realtime.people.internal.livenames.LiveNameServiceUtil;
import com.ibm.rcp.realtime.livenames.LiveName;
import com.ibm.rcp.realtime.livenames.LiveNameContextMenu;
import com.ibm.rcp.realtime.livenames.LiveNameListener;
import com.ibm.rcp.realtime.livenames.LiveNameResolver;

import java.util.Vector;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Dialog displayed when removing all the alerts
 * A table is displayed containing the people for which an alert
 * exists.
 *
 */
public class AlertsByContactDialog extends Dialog {
    private static final int HORIZONTAL_MARGIN = 12;
    /**
     * Button ids; createButtonsForButtonBar creates the buttons with the literal values 200 and
     * 300, which buttonPressed matches against these constants.
     */
    private static final int CLEAR_SELECTED = 200;
    private static final int CLEAR_ALL = 300;

    /**
     * Held in the order returned by PeopleUtil.sortPersons; the content provider hands this array
     * to the table unchanged, so rows follow that order.
     */
    private final Person[] persons;
    private TableViewer personTableViewer;
    private final TableSelectionAdapter tableSelectionAdapter;
    private final PersonContentProvider personContentProvider;
    private final PersonLabelProvider personLabelProvider;
    private final LiveNameListener liveNameListener;
	/**
	 * Set by watchPeople only once the dialog area is built; it stays null if the dialog closes
	 * before that, which ignorePeople checks.
	 */
	private LiveNameResolver resolver;

    /**
     * Create dialog with given set of persons
     * @param parentShell
     * @param persons
     */
    public AlertsByContactDialog(Shell parentShell, Person[] persons) {
        super(parentShell);
        this.persons = PeopleUtil.sortPersons(persons);
        // MODELESS lets the user keep working in other windows while the dialog is open.
        setShellStyle(SWT.CLOSE | SWT.TITLE | SWT.MODELESS | SWT.BORDER | getDefaultOrientation());
        personContentProvider = new PersonContentProvider();
        personLabelProvider = new PersonLabelProvider();
    	tableSelectionAdapter = new TableSelectionAdapter();
        liveNameListener = new LiveNameAdapter();
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(Messages.remove_alerts_by_contact);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout (new FormLayout());
        Label alertLabel = new Label(composite, SWT.NONE);
        alertLabel.setText(Messages.select_to_remove_alerts);
        // Watching starts before the table exists; asyncExec defers any icon update until the UI
        // thread is free, which is after this method has assigned personTableViewer.
        watchPeople();
        personTableViewer = getTableViewer(composite, persons);
        Table personTable = personTableViewer.getTable();
        FormData labelFormData = new FormData();
        labelFormData.top = new FormAttachment(0, 10);
        labelFormData.left = new FormAttachment(0, HORIZONTAL_MARGIN);
        labelFormData.right = new FormAttachment(100, -HORIZONTAL_MARGIN);
        alertLabel.setLayoutData(labelFormData);
        FormData listFormData = new FormData();
        // The table sits 10 pixels below the label, aligned with its left edge, with a fixed
        // height of 100 so that longer lists scroll.
        listFormData.top = new FormAttachment(alertLabel, 10);
        listFormData.left = new FormAttachment(alertLabel, 0, SWT.LEFT);
        listFormData.right = new FormAttachment(100, -HORIZONTAL_MARGIN);
        listFormData.height = 100;
        personTable.setLayoutData(listFormData);
        return composite;
    }

    private TableViewer getTableViewer(Composite parent, Person[] persons) {
    	// SWT.CHECK puts a check box in column 0 of each row; the checked state is read back from
    	// the TableItems, not from the viewer.
    	TableViewer viewer = new TableViewer(parent, SWT.CHECK | SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL);
    	viewer.setContentProvider(personContentProvider);
    	viewer.setLabelProvider(personLabelProvider);
    	initTable(viewer);
    	// The live-name context menu is tied to this table and is disposed together with it by the
    	// dispose listener below.
    	final LiveNameContextMenu liveNamesCtxMenu = LiveNameServiceUtil.getLiveNameService().createLiveNameContextMenu();
    	liveNamesCtxMenu.registerContextMenu(getClass().getName(), viewer.getTable(), viewer);
    	viewer.getTable().addDisposeListener(new DisposeListener() {
    		public void widgetDisposed(DisposeEvent e) {
    			liveNamesCtxMenu.dispose();
    		}
    	});
    	// Input is set last, after the providers and columns exist, so rows are created with all
    	// three columns.
    	viewer.setInput(persons);
    	return viewer;
    }

    private void initTable(TableViewer viewer) {
    	Table table = viewer.getTable();
    	table.setHeaderVisible(false);
    	// Column 0 holds the check box and column 1 the status icon, both 25 pixels wide;
    	// doStatusChanged widens them when an icon is larger. Column 2 carries the display name.
    	int nWidth = 25;
    	new TableColumn(table, SWT.NONE).setWidth(nWidth);
    	new TableColumn(table, SWT.NONE).setWidth(nWidth);
    	new TableColumn(table, SWT.NONE).setWidth(150);
    	// SWT reports check-box toggles as Selection events, which TableSelectionAdapter uses to
    	// update the Clear Selected button.
    	table.addListener(SWT.Selection, tableSelectionAdapter);
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
		Button clearSelected = createButton(parent, 200, Messages.clear_selected, true);
		// Clear Selected is the default button but stays disabled until a row is checked.
		clearSelected.setEnabled(false);
    	createButton(parent, 300, Messages.clear_all, false);
        createButton(parent, IDialogConstants.CANCEL_ID, com.ibm.collaboration.realtime.imhub.strings.Messages.cancel, false);
    }

    @Override
    protected void buttonPressed(int buttonId) {
    	// For either clear action the dialog stays open if the user declines the confirmation; on
    	// confirm the alerts are cleared and saved, the return code becomes OK and the dialog
    	// closes. Cancel falls through to the Dialog default, which closes through the overridden
    	// close().
    	if (CLEAR_SELECTED == buttonId) {
        	boolean ok = MessageDialog.openConfirm(getShell(), Messages.alertmanager_alert_dialog_title, Messages.remove_each_alert_confirm);
        	if (ok) {
            	clearSelectedContactAlerts();
    	    	setReturnCode(IDialogConstants.OK_ID);
    	    	close();
        	}
    	} else if (CLEAR_ALL == buttonId) {
        	boolean ok = MessageDialog.openConfirm(getShell(), Messages.alertmanager_alert_dialog_title, Messages.remove_all_alerts_confirm);
        	if (ok) {
            	clearAllContactAlerts();
    	    	setReturnCode(IDialogConstants.OK_ID);
    	    	close();
        	}
    	} else {
    		super.buttonPressed(buttonId);
    	}
    }

    private void watchPeople() {
    	LiveNameResolver resolver = LiveNameServiceUtil.getLiveNameService().getLiveNameResolver();
        resolver.addLiveNameListener(liveNameListener);
        // Each contact is watched by contact id and community id; its status events reach
        // liveNameListener.
        for (Person person : persons) {
            resolver.watch(person.getContactId(), person.getCommunityId());
        }
    	// Kept so that close() removes the listener from the same resolver it was added to.
    	this.resolver = resolver;
    }

    private void clearAllContactAlerts() {
    	// Walks the table rows rather than the persons array; both hold the same contacts because
    	// the array is the viewer input.
    	TableItem[] items = personTableViewer.getTable().getItems();
    	for (TableItem item : items) {
    		Person person = (Person) item.getData();
    		clearAlerts(person);
		}
		// Alerts are saved once, after all persons have been cleared.
		AlertStorageMgr.getInstance().saveAlerts();
    }

    private void clearSelectedContactAlerts() {
    	TableItem[] items = personTableViewer.getTable().getItems();
    	for (TableItem item : items) {
    		// Only rows with a ticked check box are cleared.
    		if (item.getChecked()) {
        		Person person = (Person) item.getData();
        		clearAlerts(person);
    		}
		}
    	AlertStorageMgr.getInstance().saveAlerts();
    }

    private void clearAlerts(Person person) {
    	@SuppressWarnings("unchecked")
		Vector<Alert> alerts = (Vector) ((PersonInternal)person).getAlerts().clone();
    	alerts.clear();
    	((PersonInternal)person).setAlerts(alerts);
    }

    @Override
    public boolean close() {
		// Detaches the live-name listener before the shell goes away, whichever button or window
		// action closed the dialog.
		ignorePeople();
		return super.close();
    }

    private void ignorePeople() {
        if (resolver == null) {
            return;
        }
        resolver.removeLiveNameListener(liveNameListener);
    }

	private class PersonContentProvider implements IStructuredContentProvider {
		public Object[] getElements(Object inputElement) {
			// The viewer input is always the Person array passed to setInput, and it is returned
			// as is.
			return (Person[]) inputElement;
		}

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
	}

	private class PersonLabelProvider extends LabelProvider implements ITableLabelProvider {
    	public Image getColumnImage(Object element, int columnIndex) {
            return null; // not used for table, use LiveName image support instead
        }

        public String getColumnText(Object element, int columnIndex) {
            Person person = (Person) element;
            String text = null;
    		// Only column 2 gets text; columns 0 and 1 return null, so they show just the check
    		// box and the status icon.
    		if (columnIndex == 2) {
                text = person.getDisplayName();
            }
            return text;
        }
    }

	private class TableSelectionAdapter implements Listener {
        public void handleEvent (Event event) {
        	Table table = personTableViewer.getTable();
        	// Enabled when any row is checked. For example, ticking one of three rows enables
        	// Clear Selected, and unticking it again finds none checked and disables it.
        	if (event.widget == table) {
        		boolean allUnchecked = true;
        		TableItem[] items = table.getItems();
				for (TableItem item : items) {
					if (item.getChecked()) {
						allUnchecked = false;
						break;
					}
				}
        		getButton(CLEAR_SELECTED).setEnabled(!allUnchecked);
        	}
        }
	}

    private class LiveNameAdapter implements LiveNameListener {
		public void statusChanged(final String statusKey, final LiveName name) {
            // Events are ignored when they have no name, when PeopleUtil cannot find the contact,
            // or when the dialog shell is gone.
            if (name == null) {
                return;
            }
            final PersonInternal person = PeopleUtil.findPerson(name.getContactId(), name.getCommunityId());
            if (person == null) {
                return;
            }
            Shell shell = getShell();
            if (shell == null) {
                return;
            }
        	// asyncExec runs the icon update on the display's UI thread, whatever thread delivered
        	// the event.
        	shell.getDisplay().asyncExec(new Runnable() {
        		public void run() {
        			// The status image is read when the runnable runs, so it reflects the person's
        			// status at that moment.
        			doStatusChanged((Person) person, ((Person) person).getStatusImage());
        		}
        	});
		}

		public void resolveFailed(String contactKey, String reason) {
		}

		private void doStatusChanged(Person person, Image image) {
			Table table = personTableViewer.getTable();
			// The runnable may run after the dialog has closed, so a disposed table ends the
			// update.
			if (table.isDisposed()) {
				return;
			}
			for (TableItem item : table.getItems()) {
				Person candidate = (Person) item.getData();
				// Rows are matched with equals; only the first matching row is updated.
				if (candidate != null && candidate.equals(person)) {
					item.setImage(1, image);
					int imageWidth = image.getBounds().width;
					// Icons wider than the default 25 widen the columns: a 32-pixel icon gives
					// column 0 a width of 40 and column 1 a width of 32. Icons 25 pixels wide or
					// less leave the widths unchanged.
					if (image.getImageData() != null && imageWidth > 25) {
						TableColumn[] columns = table.getColumns();
						if (columns.length >= 2) {
							columns[0].setWidth(40);
							columns[1].setWidth(imageWidth);
						}
					}
					break;
				}
			}
		}
	}
}
