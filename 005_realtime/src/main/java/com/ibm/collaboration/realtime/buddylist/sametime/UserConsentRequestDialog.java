/*
 * Modal dialog that lists persons, in sorted order, in a checkbox table and reports which ones the
 * user checked. Select All and Deselect All change every row's check state and keep the dialog
 * open. Any other button, in practice Finish, splits the rows into checked and unchecked persons
 * and closes the dialog. Callers read the two arrays after the dialog closes. Both arrays stay
 * null unless that button was pressed. The layout places an info icon at the top left, with
 * wrapping text to its right and a label and the table below them.
 */
package com.ibm.collaboration.realtime.buddylist.sametime;

import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Pops up a window with list of users to join IM
 */
public class UserConsentRequestDialog extends Dialog {

	/**
	 * Holds the persons in the order returned by PeopleUtil.sortPersons. This is the order of the
	 * table rows.
	 */
	private final Person[] persons;
	private TableViewer personTableViewer;
	private final PersonContentProvider personContentProvider;
	private final PersonLabelProvider personLabelProvider;
	/**
	 * Both result arrays are null until the dialog closes through buttonPressed. Closing it with
	 * Escape or the window's close box leaves them null.
	 */
	private Person[] selectedPersons;
	private Person[] unSelectedPersons;

	public UserConsentRequestDialog(Shell parent, Person[] persons) {
		super(parent);
		this.persons = PeopleUtil.sortPersons(persons);
		personContentProvider = new PersonContentProvider();
		personLabelProvider = new PersonLabelProvider();
	}

	@Override
	protected void configureShell(Shell newShell) {

		super.configureShell(newShell);
		newShell.setText(Messages.sametime);
	}

	@Override
	protected Control createDialogArea(Composite parent) {

		Composite composite = new Composite(parent, SWT.NONE);
		// FormLayout positions each control by attachments to the composite's edges or to other
		// controls, as set below.
		composite.setLayout(new FormLayout());

		Label infoLabel = new Label(composite, SWT.NONE);
		infoLabel.setImage(getInfoImage(parent.getDisplay()));

		Label consentLabel = new Label(composite, SWT.WRAP);
		consentLabel.setText(Messages.usersWantConsent);

		Label selectLabel = new Label(composite, SWT.NONE);
		selectLabel.setText(Messages.selectUsersToApprove);

		personTableViewer = getTableViewer(composite, persons);
		Table personTable = personTableViewer.getTable();

		FormData data = new FormData();
		// The icon sits 10 pixels from the top and 12 pixels from the left of the composite.
		data.top = new FormAttachment(0, 10);
		data.left = new FormAttachment(0, 12);
		infoLabel.setLayoutData(data);

		data = new FormData();
		// The consent text shares the icon's top edge and starts 10 pixels right of it. The width
		// hint of 300 sets the width at which SWT.WRAP breaks lines.
		data.top = new FormAttachment(infoLabel, 0, SWT.TOP);
		data.left = new FormAttachment(infoLabel, 10);
		data.right = new FormAttachment(100, -12);
		data.width = 300;
		consentLabel.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(consentLabel, 10);
		// The select label lines up with the table's left edge, which is 30 pixels in from the
		// composite's edge.
		data.left = new FormAttachment(personTable, 0, SWT.LEFT);
		selectLabel.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(selectLabel, 10);
		// The table is inset 30 pixels on each side and 100 pixels high. Longer lists scroll
		// because of SWT.V_SCROLL.
		data.left = new FormAttachment(0, 30);
		data.right = new FormAttachment(100, -30);
		data.height = 100;
		personTable.setLayoutData(data);

		return composite;
	}

	private Image getInfoImage(Display display) {
		return display.getSystemImage(SWT.ICON_INFORMATION);
	}

	private TableViewer getTableViewer(Composite parent, Person[] persons) {

		// SWT.CHECK puts a checkbox in the first column of every row. The checked state is read
		// back in setSelectedPersons.
		TableViewer tableViewer = new TableViewer(parent, SWT.CHECK | SWT.BORDER | SWT.FULL_SELECTION
				| SWT.V_SCROLL);
		tableViewer.setContentProvider(personContentProvider);
		tableViewer.setLabelProvider(personLabelProvider);

		// Columns must exist before setInput, so that the label provider has columns to fill when
		// the rows are created.
		initTable(tableViewer);

		tableViewer.setInput(persons);
		return tableViewer;
	}

	private void initTable(TableViewer tableViewer) {

		Table table = tableViewer.getTable();
		// There are three columns. Column 0, 35 pixels wide, shows only the checkbox because the
		// label provider gives it no text or image. Column 1, 25 pixels, holds the status image.
		// Column 2, 150 pixels, holds the display name.
		table.setHeaderVisible(false);
		TableColumn column1 = new TableColumn(table, SWT.NONE);
		column1.setWidth(35);
		TableColumn column2 = new TableColumn(table, SWT.NONE);
		column2.setWidth(25);
		TableColumn column3 = new TableColumn(table, SWT.NONE);
		column3.setWidth(150);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Select All is created as the default button, so pressing Enter checks every row rather
		// than finishing.
		createButton(parent, IDialogConstants.SELECT_ALL_ID, Messages.selectAll, true);
		createButton(parent, IDialogConstants.DESELECT_ALL_ID, Messages.deSelectAll, false);
		createButton(parent, IDialogConstants.FINISH_ID, IDialogConstants.FINISH_LABEL, false);
	}

	@Override
	protected void buttonPressed(int buttonId) {

		// Select All and Deselect All return without closing. Any other id, such as FINISH_ID,
		// records the results and closes.
		if (IDialogConstants.SELECT_ALL_ID == buttonId) {
			setTableCheckedState(true);
		} else if (IDialogConstants.DESELECT_ALL_ID == buttonId) {
			setTableCheckedState(false);
		} else {
			// Results are read before close(), because closing disposes the table and its items.
			setSelectedPersons();
			close();
		}
	}

	private void setSelectedPersons() {

		List<Person> selectedList = new ArrayList<Person>();
		List<Person> unselectedList = new ArrayList<Person>();
		TableItem[] items = personTableViewer.getTable().getItems();
		// The viewer stores each row's Person as that item's data, so the cast holds for rows
		// built from the input array.
		for (TableItem item : items) {
			if (item.getChecked()) {
				selectedList.add((Person) item.getData());
			} else {
				unselectedList.add((Person) item.getData());
			}
		}

		// Both arrays follow table order and may be empty. For example, with rows A, B and C and
		// only B checked, the result is selected {B} and unselected {A, C}.
		selectedPersons = selectedList.toArray(new Person[selectedList.size()]);
		unSelectedPersons = unselectedList.toArray(new Person[unselectedList.size()]);
	}

	public Person[] getSelectedPersons() {
		return selectedPersons;
	}

	public Person[] getUnSelectedPersons() {
		return unSelectedPersons;
	}

	/**
	 * Only the checkboxes change here. The result arrays are set only when the dialog finishes.
	 */
	private void setTableCheckedState(boolean state) {

		TableItem[] items = personTableViewer.getTable().getItems();
		for (TableItem item : items) {
			item.setChecked(state);
		}
	}

	private class PersonContentProvider implements IStructuredContentProvider {

		@Override
		public Object[] getElements(Object inputElement) {
			// The input is always the Person[] passed to setInput in getTableViewer, so the cast
			// holds for this viewer.
			return (Person[]) inputElement;
		}

		@Override
		public void dispose() {
			// nop
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			// nop
		}

	}

	private class PersonLabelProvider extends LabelProvider implements ITableLabelProvider {

		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			Image image = null;
			// Only column 1 gets an image, the person's status image. Columns 0 and 2 return null.
			if (columnIndex == 1 && (element instanceof Person)) {
				image = ((Person) element).getStatusImage();
			}
			return image;
		}

		@Override
		public String getColumnText(Object element, int columnIndex) {

			Person p = (Person) element;
			String text = null;
			// Only column 2 gets text, the display name. A null result leaves the other columns
			// without text.
			if (columnIndex == 2) {
				text = p.getDisplayName();
			}
			return text;
		}
	}
}
