/*
 * Runs a dialog where the user types a name, searches the directories and picks one person from a
 * table of matches showing title and email. Callers may seed it with setName and setMatches before
 * it opens; createDialogArea builds the widgets and fills the table from the stored matches. The
 * search button calls doSearch, which runs a background Job and hands the results back on the UI
 * thread through setMatches. While an array of matches is shown, the dialog listens for property
 * changes on each person and refreshes that person's row. Those listeners are removed when the
 * matches are replaced or the table is disposed.
 */
package com.ibm.collaboration.realtime.livetext.ui;

import com.ibm.collaboration.realtime.contacts.search.DirectoryInfo;
import com.ibm.collaboration.realtime.livetext.LiveTextUtil;
import com.ibm.collaboration.realtime.livetext.strings.Messages;
import com.ibm.collaboration.realtime.people.PeopleServiceInternal;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.internal.ui.PersonTable;
import com.ibm.collaboration.realtime.people.internal.ui.TablePerson;
import com.ibm.collaboration.realtime.ui.tableextension.DynamicTableColumn;
import com.ibm.collaboration.realtime.ui.tableextension.DynamicTableExtension;
import com.ibm.collaboration.realtime.ui.tableextension.TableLabelProvider;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

/**Dialog which allows the user to search for a person.
 * 
 */
public class DlgIdentifyPerson extends Dialog implements PropertyChangeListener {

	//Table columns
	private static final String COL_TITLE = "title"; //$NON-NLS-1$
	/**
	 * The label provider compares each column's "id" data against these two constants to decide
	 * which directory field to show.
	 */
	private static final String COL_EMAIL = "email"; //$NON-NLS-1$
	
	//Widgets
	private Text txtSearch;
	private Button btnSearch;
	private PersonTable tblPersons;

	private String curName; //The currently typed name to search for.
	/**
	 * While this array is current, each non-null entry has this dialog registered as a property
	 * change listener, so it must be detached before the array is replaced.
	 */
	private Person[] matches = null; //The list of matches from the search
	/**
	 * Returned by getSelectedPerson. fillTable resets it to null, and the selection listener sets
	 * it whenever a TablePerson is selected.
	 */
	private Person selPerson = null; //The user's currently selected person
	
	public DlgIdentifyPerson(Shell parentShell){
		super(parentShell);
		// Adds resizing to the default dialog style; the table's layout lets it absorb the extra
		// space.
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}
	
	public void setName(String name){
		curName = name;
	}
	
	/**
	 * Detaches from the previous array first. If the dialog area is not built yet, fillTable
	 * returns at once and the listeners are added later, when createDialogArea calls fillTable.
	 */
	public void setMatches(Person[] people){
		removePersonListeners();
		matches = people;
		fillTable();
	}
	
	public Person getSelectedPerson(){
		return selPerson;
	}
	
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.identifyPersonDialogTitle);
	}
	
	protected Control createDialogArea(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);

		Label label = new Label(comp, SWT.NONE);
		label.setText(Messages.identifyPersonDialogSearchPrompt);

		txtSearch = new Text(comp, SWT.BORDER);
		btnSearch = new Button(comp, SWT.PUSH);
		btnSearch.setText(Messages.identifyPersonDialogSearchButton);
		
		Label lblMatches = new Label(comp, SWT.WRAP);
		lblMatches.setText(Messages.identifyPersonDialogMatchesPrompt);
		
		tblPersons = new PersonTable(comp, SWT.FULL_SELECTION | SWT.BORDER);
		tblPersons.getTable().setHeaderVisible(true);
		
		DynamicTableExtension dte = new DynamicTableExtension();

		DynamicTableColumn column = new DynamicTableColumn();
		column.id = COL_TITLE;
		column.label = Messages.identifyPersonDialogMatchesTitle; 
		column.index = 0;
		column.alignment = SWT.LEFT;
		column.width = 125;
		dte.addColumn(column);

		column = new DynamicTableColumn();
		column.id = COL_EMAIL;
		column.label = Messages.identifyPersonDialogMatchesEmail; 
		column.index = 1;
		column.alignment = SWT.LEFT;
		column.width = 125;
		dte.addColumn(column);

		dte.setLabelProvider(new TableLabelProvider() {
			public void dispose() {}
			public Image getColumnImage(Object element, int columnIndex){
				return null;
			};
			// Only the title and email columns get text; any other column gets "". Each falls back
			// to its "none" message when the row is not a TablePerson, when the person or its
			// DirectoryInfo is null, or when the field is null or empty. For example, a Title of
			// "" gives identifyPersonDialogMatchesNoTitle.
			public String getColumnText(Object element,	int columnIndex) {
				TableColumn column = getColumn(columnIndex);
				if (column != null) {
					String columnID = (String) column.getData("id"); //$NON-NLS-1$
					if (columnID != null) {
						if (columnID.equals(COL_TITLE) || columnID.equals(COL_EMAIL)) {
							if(element instanceof TablePerson){
								TablePerson per = (TablePerson)element;
								Person person = per.getPerson();
								if(person != null){
									DirectoryInfo info = person.getDirectoryInfo();
									if(info != null){
										if(columnID.equals(COL_TITLE)){
											String title = (String)info.get("Title"); //$NON-NLS-1$
											if(title != null && title.length() > 0){
												return title;
											}
										}else if(columnID.equals(COL_EMAIL)){
											String mail = (String)info.get("MailAddress"); //$NON-NLS-1$
											if(mail != null && mail.length() > 0){
												return mail;
											}
										}
									}
								}
							}
							if(columnID.equals(COL_TITLE)){
								return Messages.identifyPersonDialogMatchesNoTitle;
							}else if(columnID.equals(COL_EMAIL)){
								return Messages.identifyPersonDialogMatchesNoEmail;
							}
						}
					}
				}
				return "";
			}});

		tblPersons.addExtension(dte);
		
		FormLayout layout = new FormLayout();
		layout.marginWidth = 8;
		layout.marginTop = 8;
		// The dialog area's parent in a JFace Dialog uses a GridLayout, hence the GridData below.
		// Inside it, a FormLayout places the widgets.
		comp.setLayout(layout);

		GridData gdMain = new GridData();
		gdMain.horizontalAlignment = SWT.FILL;
		gdMain.verticalAlignment = SWT.FILL;
		gdMain.grabExcessVerticalSpace = true;			
		gdMain.grabExcessHorizontalSpace = true;		
		comp.setLayoutData(gdMain);

		//First row
		FormData fd = new FormData();
		fd.left = new FormAttachment(0, 0);
		// The top offsets of 3, 1 and 0 for the label, text and button line the three controls up
		// in one row.
		fd.top = new FormAttachment(0, 3);
		label.setLayoutData(fd);
		
		fd = new FormData();
		fd.left = new FormAttachment(label, 10);
		// The text stretches between the label and the button, so only the text field widens when
		// the dialog is resized.
		fd.right = new FormAttachment(btnSearch, -10);
		fd.top = new FormAttachment(0, 1);
		txtSearch.setLayoutData(fd);
		
		fd = new FormData();
		fd.right = new FormAttachment(100, 0);
		fd.top = new FormAttachment(0, 0);
		btnSearch.setLayoutData(fd);

		//Second row
		fd = new FormData();
		fd.left = new FormAttachment(0, 0);
		fd.right = new FormAttachment(100, 0);
		fd.top = new FormAttachment(btnSearch, 10);
		lblMatches.setLayoutData(fd);

		fd = new FormData();
		fd.left = new FormAttachment(0, 0);
		fd.top = new FormAttachment(lblMatches, 10);
		fd.right = new FormAttachment(100, 0);
		// Attaching the bottom edge to 100% lets the table take all the remaining height; 100 is
		// its preferred height.
		fd.bottom = new FormAttachment(100, 0);
		fd.height = 100;
		tblPersons.getTable().setLayoutData(fd);
	
		//Actions to add
		txtSearch.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e) {
				prepSearchButton();
			}});
		
		// While the search field has focus, Enter presses Search instead of OK; the default button
		// goes back to OK when focus leaves.
		txtSearch.addFocusListener(new FocusAdapter(){
			public void focusGained(FocusEvent e){
				getShell().setDefaultButton(btnSearch);
				super.focusGained(e);
			}
			public void focusLost(FocusEvent e){
				getShell().setDefaultButton(getButton(OK));
				super.focusLost(e);
			}
		});

		btnSearch.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				doSearch();
			}
		});
		
		tblPersons.getTable().addTraverseListener(new TraverseListener(){
			public void keyTraversed(TraverseEvent e) {
				// Enter in the table accepts the selection only when a row is selected, so an
				// empty table never closes the dialog.
				if(e.detail == SWT.TRAVERSE_RETURN){
					if(tblPersons.getTable().getSelectionIndex() != -1){
						buttonPressed(Dialog.OK);
					}
				}
			}});
		
		//When the table selection changes, find the selected person in the table.
		tblPersons.getTableViewer().addSelectionChangedListener(new ISelectionChangedListener(){
			public void selectionChanged(SelectionChangedEvent event) {
				//And update the OK button
				prepOKButton();
				
				// A selection that is empty or not a TablePerson leaves selPerson unchanged.
				Object selected = ((StructuredSelection)event.getSelection()).getFirstElement();
				if(null != selected && selected instanceof TablePerson){
					selPerson = ((TablePerson)selected).getPerson();
				}
			}});
		
		tblPersons.getTableViewer().addDoubleClickListener(new IDoubleClickListener(){
			public void doubleClick(DoubleClickEvent event) {
				if(event.getSelection() instanceof IStructuredSelection){
					IStructuredSelection pers = (IStructuredSelection)event.getSelection();
					if(null != pers){
						buttonPressed(Dialog.OK);
					}
				}
			}
		});
		
		//When the table is disposed, I need to remove all the people listeners.
		tblPersons.getTable().addDisposeListener(new DisposeListener(){
			public void widgetDisposed(DisposeEvent e) {
				removePersonListeners();
				PeopleServiceInternal pi = PeopleUtil.getPeopleService();
				// The rows are already detached here, so the people service can clean its cache of
				// people no longer in use.
				pi.cleanPersonCache(500);//Clean the people cache of any unused people
			}
		});
		
		//Initialize the values of things
		if(curName != null){
			txtSearch.setText(curName);
		}
		prepSearchButton();
		fillTable();
		return comp;
	}
	
	/**This fills the table with the result of a search. */
	private void doSearch(){
		// The name is trimmed. A blank name returns before the button is disabled, so the button
		// state stays unchanged.
		final String name = txtSearch.getText().trim();
		if(name.equals("")) return; //$NON-NLS-1$
		// The button stays disabled until the job's UI callback re-enables it, which prevents
		// overlapping searches from the same dialog.
		btnSearch.setEnabled(false);
		
		Job job = new Job("DlgIdentifyPersonSearch") { //$NON-NLS-1$
			public IStatus run(IProgressMonitor monitor) {
				// The directory search runs on the job thread. Its results reach the widgets only
				// through asyncExec, because SWT widgets may be touched only on the UI thread.
				final Person[] results = LiveTextUtil.searchDirectories(name);
				Display.getDefault().asyncExec(new Runnable(){
					public void run() {
						// The dialog may have closed while the search ran; touching disposed
						// widgets would throw.
						if(btnSearch.isDisposed()){
							return;
						}
						btnSearch.setEnabled(true);
						// With no results, a warning names the searched text and the table keeps
						// its earlier matches.
						if(results == null || results.length == 0){
							MessageDialog.openWarning(getShell(), Messages.identifyPersonDialogTitle, NLS.bind(Messages.noMatchesFoundMessage, name));
						}else{
							//There were some matches.  Add them to the table
							setMatches(results);
						}
					}});
				return Status.OK_STATUS;
			}
		};
		// A system job is hidden from the platform's progress views.
		job.setSystem(true);
		job.schedule();
	}
	
	/**This sets the values of the table fields. */
	private void fillTable(){
		// This is called before the widgets exist when setMatches runs ahead of createDialogArea.
		if(tblPersons == null) return;
		
		tblPersons.removeAll();
		tblPersons.clear();
		selPerson = null;

		if(matches != null){
			tblPersons.add(matches);
			if(matches.length > 0){
				// The first row is selected by default, so OK can be pressed immediately after a
				// search.
				tblPersons.select(0); //Default to the first item in the list
			}
		}
		// Listeners are attached after the rows are added, so refreshes from property changes
		// target rows that exist.
		addPersonListeners();
		prepOKButton();
	}
	
	/**This sets the state of the search button, which is based on if there's something typed. */
	private void prepSearchButton(){
		boolean btn = true;
		if(txtSearch.getText().trim().length() == 0){
			btn = false;
		}
		btnSearch.setEnabled(btn);
	}
	
	/**This enables the OK button only if there's something selected in the table. */
	private void prepOKButton(){
		// The enable state is computed now, but applied later through asyncExec. On the first fill
		// the OK button is still null, because JFace creates the button bar after the dialog area.
		// Display.getCurrent requires this method to run on the UI thread.
		final boolean bEnable = (tblPersons.getTable().getSelectionIndex() == -1) ? false : true;
		Display.getCurrent().asyncExec(new Runnable(){
			public void run() {
				if(getButton(OK) != null){
					getButton(OK).setEnabled(bEnable);
				}
			}});
	}
	
	/**
	 * Person events may arrive on any thread, so the row refresh is posted to the UI thread.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		if(evt.getSource() instanceof Person){
			final Person person = (Person)evt.getSource();
			Display.getDefault().asyncExec(new Runnable(){
				public void run() {
					tblPersons.refresh(person);
				}});
		}
	}
	
	private void removePersonListeners(){
		if(matches != null){
			for(int i = 0; i < matches.length; i++){
				Person p = matches[i];
				if(p != null){
					p.removePropertyChangeListener(this);
				}
			}
		}
	}
	
	private void addPersonListeners(){
		if(matches != null){
			//Add the listeners
			ArrayList<Person> loadData = new ArrayList<Person>();
			for(int i = 0; i < matches.length; i++){
				Person p = matches[i];
				if(p != null){
					DirectoryInfo info = p.getDirectoryInfo();
					//See if I need to load data
					if(info == null || (info.getSize() == 1 && info.get("Name") != null)){ //$NON-NLS-1$
						loadData.add(p);
					}
					p.addPropertyChangeListener(this);
				}
			}
			if(loadData.size() > 0){
				PeopleServiceInternal pi = PeopleUtil.getPeopleService();
				if(pi != null){
					// All incomplete people are loaded in a single call. If the people service is
					// unavailable, the rows simply keep their fallback texts.
					pi.loadPersonData(loadData.toArray(new Person[loadData.size()]));
				}
			}
		}		
	}
}
