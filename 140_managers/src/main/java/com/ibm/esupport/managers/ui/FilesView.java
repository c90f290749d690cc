/*
 * Builds an SWT panel holding a label and a multi-select table with name, size and last-modified
 * columns, filled with ten placeholder rows, plus a pop-up menu attached to the table, its
 * composite and the shell. Constructing with a parent composite gives that parent a grid layout
 * and size. createView must run after a parent is set, since it builds every widget inside parent.
 * Selecting a row reads an Integer stored under the "type" key on that row and hands it to the
 * helper that updates the menus. main shows the view in its own shell and runs the event loop
 * until that shell is disposed.
 */
package com.ibm.esupport.managers.ui;

import com.ibm.esupport.managers.ui.internal.nls.UIStrings;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class FilesView {
	protected Composite parent = null;
	protected Menu[] menus = null;
	public Menu[] getMenus(){
	    return menus;
	}
	protected Shell shell = null;
	protected Table table = null;

    /**
     * Returns the bounds of the given table item's cell.
     * 
     * @param i the table item
     * @param c the column index
     */
    protected static Rectangle getBounds(Item i, int c){
    	// The item must be a TableItem or the cast fails; the column index picks which cell's
    	// bounds are returned.
    	return ((TableItem) i).getBounds(c);
    }
    
	protected FilesView(Composite parent) {
	    if (this.parent == null){
	        // The passed composite becomes the parent, its shell is cached for the pop-up menu,
	        // and it gets a grid layout with 4-pixel spacing and a 650 by 500 size.
	        this.parent = parent;
	        shell = this.parent.getShell();
	        GridLayout gridLayout = new GridLayout();
	        gridLayout.horizontalSpacing = 4;
	        gridLayout.verticalSpacing = 4;
	        this.parent.setLayout(gridLayout);
	        this.parent.setSize(650,500);
	    }
	}
    
    /**
     * Leaves parent and shell null; setParent must be called before createView, and
     * createPopUpMenu then takes the shell from the composite.
     */
    public FilesView(){
    }
    
	public void createView(){
		// Widths line up by index with the titles, so both arrays must keep the same length: name
		// 250, size 100 and last modified 300 pixels.
		int [] columnWidths = new int [] {250, 100, 300};
		String [] columnTitles = new String [] {UIStrings.COLUMN_TITLE_NAME, UIStrings.COLUMN_TITLE_SIZE, UIStrings.COLUMN_TITLE_LAST_MODIFIED};
		
		Composite c = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		c.setLayout(layout);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 1;
		c.setLayoutData(gd);
		
		
		Label tableLabel = new Label(c, SWT.NONE);
		//Label Layout Data
		GridData ldVScroll = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_FILL);
		tableLabel.setLayoutData(ldVScroll);
		tableLabel.setText(ResourceManagementUIHelper.getNLSText(UIStrings.TABLE_TITLE));
		
		table = new Table(c, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
		GridData tableGridData = new GridData(GridData.FILL_BOTH);
		table.setLayoutData(tableGridData);
		// The menus must exist before the table's menu is set, since menus[0] is read on the next
		// line.
		createPopUpMenu(c);
		table.setMenu(menus[0]);
		// Create the table title columns.
		for(int x = 0; x < columnTitles.length; x++){
			TableColumn column = new TableColumn(table, SWT.NONE);
			column.setText(columnTitles[x]);
			column.setWidth(columnWidths[x]);
		}
		
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		for(int x = 0; x < 10; x++){
			// Create the table rows and fill with dummy data.
			TableItem item = new TableItem(table, SWT.NONE);
			// Row x shows the name title with x appended and the size title with x*100 appended,
			// so row 3 reads the name title plus "3" and the size title plus "300".
			item.setText(new String[] { UIStrings.COLUMN_TITLE_NAME+x, UIStrings.COLUMN_TITLE_SIZE+(x*100), UIStrings.COLUMN_TITLE_LAST_MODIFIED } );
		}
		table.addSelectionListener(getSelectionListener(table));
	}
	
	
	public static void main(String[] args) {
		Display display = new Display();
		Shell shell = new Shell(display);
		FilesView w = new FilesView(shell);	
		w.createView();
		
		shell.setText(UIStrings.WINDOW_TITLE);
		shell.open();
		
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		display.dispose();
	}
	
	public Composite getParent(){
		return parent;
	}
	
	public void setParent(Composite p){
		parent = p;
	}
	
	
	protected void createPopUpMenu(Composite parent) {
		// Only the first menu in the returned array is used, set on both the shell and the given
		// composite.
		menus = ResourceManagementUIHelper.createPopUpMenus(parent, "what the");
		
		// With the no-argument constructor no shell was cached, so it is taken from the composite
		// here.
		if(shell == null)
			shell = parent.getShell();
		shell.setMenu(menus[0]);
		parent.setMenu(menus[0]);
	}
	
	public Table getTable(){
		return table;
	}
	
	/**
	 * This selection listener should be added to the table
	 * This will update the menus
	 */
	protected SelectionListener getSelectionListener(Table t) {
		final TableItem defaultTreeItem = null;
		
		final Table table = t;
		return(new SelectionListener() {
			public void widgetSelected(SelectionEvent ev) {
				// Only the first selected row drives the menu when several are selected; an empty
				// selection leaves the menu unchanged.
				TableItem[] items = table.getSelection();
				if(items == null || items.length == 0)
					return;
				setNewMenu(items[0]);
			}
			
			// Default selection, such as a double-click or Enter on a row, updates the menus the
			// same way as a plain selection.
			public void widgetDefaultSelected(SelectionEvent ev) {
				TableItem[] items = table.getSelection();
				if(items == null || items.length == 0)
					return;
				setNewMenu(items[0]);
			}
			
			private void setNewMenu(TableItem item){
				// A row without an Integer under the "type" key leaves the menu as it is.
				if(item.getData("type") == null)
					return;
				int type = ((Integer)item.getData("type")).intValue();
				// The row's type number, the shared menus and this view's shell, table and parent
				// are handed to the helper to update the menus.
				ResourceManagementUIHelper.updateMenu(menus, type, shell, table, parent);
			}
		});
	}
}
