/*
 * A table of persons only, with a status-image column and a name column that are both rendered by
 * PersonGroupStatusProvider. The add overloads drop anything that is not a person, so every row's
 * data can be read back as a TablePerson by the getters.
 */
package com.ibm.collaboration.realtime.people.internal.ui;

import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.strings.Messages;
import com.ibm.collaboration.realtime.ui.tableextension.DynamicTableColumn;
import com.ibm.collaboration.realtime.ui.tableextension.DynamicTableExtension;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public class PersonTable extends PersonGroupTable {

	public PersonTable() {
	}

	/**
	 * @param parent
	 * @param style
	 */
	public PersonTable(Composite parent, int style) {
		super(parent, style);
	}

	@Override
	protected void addTableExtensions() {
		// Column ids "status" and "name" match the ids the label provider checks; no "community"
		// column is set up here.
		DynamicTableExtension extension = new DynamicTableExtension();
		DynamicTableColumn column = null;

		column = new DynamicTableColumn();
		column.id = "status";
		column.label = "";
		column.index = 0;
		column.alignment = SWT.LEFT;
		// The status column has an empty label and a narrow 40-pixel width because it shows only
		// the image.
		column.width = 40;
		extension.addColumn(column);

		column = new DynamicTableColumn();
		column.id = "name";
		column.label = Messages.table_name;
		column.index = 1;
		column.alignment = SWT.LEFT;
		column.width = 150;
		extension.addColumn(column);

		extension.setLabelProvider(new PersonGroupStatusProvider());
		addExtension(extension);
	}

	@Override
	public void add(Object object) {
		// Other objects, such as groups, are ignored without any error.
		if (object instanceof TablePerson || object instanceof Person) {
			super.add(object);
		}
	}

	@Override
	public void add(Object[] objectArray) {
		// The check is on the array's runtime type, so an Object[] that holds only Person objects
		// is still ignored.
		if (objectArray instanceof Person[] || objectArray instanceof TablePerson[]) {
			super.add(objectArray);
		}
	}

	/**
	 * Return the persons in the table.
	 * 
	 * @return the persons, or <code>null</code> if there is no table
	 */
	public TablePerson[] getPersons() {
		TablePerson[] _persons = null;
		Table table = getTable();
		if (table != null) {
			// The array has one slot per table item, in row order; each item's data is cast to
			// TablePerson.
			_persons = new TablePerson[table.getItemCount()];
			for (int i = 0; i < table.getItemCount(); i++) {
				TableItem item = table.getItem(i);
				TablePerson tablePerson = (TablePerson) item.getData();
				_persons[i] = tablePerson;
			}
		}
		return _persons;
	}

	/**
	 * @return selected people
	 */
	public TablePerson[] getSelectedPersons() {
		// The selection is cast to IStructuredSelection and each element to TablePerson.
		IStructuredSelection sel = (IStructuredSelection) getTableViewer().getSelection();
		if (sel != null && sel.size() != 0) {
			List<TablePerson> personsList = new ArrayList<TablePerson>();
			for (Object p : sel.toArray()) {
				personsList.add((TablePerson) p);
			}
			return personsList.toArray(new TablePerson[personsList.size()]);
		} else {
			// An empty selection yields null, not an empty array, so callers must check for null.
			return null;
		}
	}
}
