/*
 * Extends DynamicTable with a viewer model that is built up one object at a time, and defines the
 * column id strings that the label provider matches. The first add creates the list and sets it as
 * the viewer's input; later adds append to that same list, and every add refreshes the viewer.
 */
package com.ibm.collaboration.realtime.imhub;

import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.internal.ui.TableGroup;
import com.ibm.collaboration.realtime.people.internal.ui.TablePerson;
import com.ibm.collaboration.realtime.ui.tableextension.DynamicTable;

import java.util.ArrayList;

import org.eclipse.swt.widgets.Composite;

/**
 * This class extends dynamic table methods
 */
public class CommunitiesTable extends DynamicTable {

	/**
	 * Column id values that CommunitiesProvider compares with the data stored on each column.
	 */
	public static final String ID_SERVER = "server";  //$NON-NLS-1$
	public static final String ID_NAME = "name";  //$NON-NLS-1$
	public static final String ID_TYPE = "type";  //$NON-NLS-1$
	public static final String ID_STATUS = "status";  //$NON-NLS-1$

	/**
	 * Stays null until the first add, which tells add that the viewer still needs its input.
	 */
	private ArrayList<Object> model = null;
	
	
	/**
	 * Contructs an instance of this class
	 */
	public CommunitiesTable() {
	}
  
  /**
   * Constructs an instance of this class
   * 
   * @param parent SWT parent
   * @param style SWT style
   */
  public CommunitiesTable(Composite parent, int style) {
    this();
    createControl(parent, style);
  }

	public void add(Object object) {
		if (model == null) {
			model = new ArrayList<Object>();
			// The object is added before setInput, so the viewer's first input already contains
			// it.
			addObject(object);
			getTableViewer().setInput(model);
		} else {
			addObject(object);
		}
		getTableViewer().refresh();
	}

	/**
	 * Person and Group are wrapped in TablePerson and TableGroup, and objects already of those
	 * types are added as they are. Any other object is dropped without an error, although add
	 * still refreshes the viewer.
	 */
	private void addObject(Object object) {
		if (object instanceof Person) {
			model.add(new TablePerson((Person)object));
		} else if (object instanceof Group) {
			model.add(new TableGroup((Group)object));
		} else if (object instanceof TablePerson) {
			model.add(object);
		} else if (object instanceof TableGroup) {
			model.add(object);
		}		
	}
	
}
