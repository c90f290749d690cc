/*
 * Shows a group's name and its sorted members in a read-only dialog. Members are supplied before
 * opening, through one of two setMembers overloads. ContactInfo members are shown as a plain list
 * of names and take precedence if both overloads were called. Person members are shown in a table
 * with status images, and each row keeps the person's id. Each Person gets a property-change
 * listener that refreshes its row image on the UI thread, and close removes those listeners.
 * Selecting a table row pops up that person's menu. The standard button bar is suppressed in
 * favour of the dialog's own OK button.
 */
package com.ibm.collaboration.realtime.imhub;

import com.ibm.collaboration.realtime.contacts.search.ContactInfo;
import com.ibm.collaboration.realtime.directory.ContactInfoComparator;
import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonComparator;
import com.ibm.collaboration.realtime.people.internal.ui.PersonMenu;
import com.ibm.collaboration.realtime.ui.util.ImageCache;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * This class displays the contents of a group in a read-only window.
 *
 */
public class GroupContentsDialog extends Dialog {

	/**
	 * Pixel inset shared by the name label's left edge and the right edges of the name text and OK
	 * button.
	 */
	private static final int HORIZONTAL_MARGIN = 12;

	/**
	 * Created once per dialog so the same adapter reference that was added to each Person can be
	 * removed again in close.
	 */
	private final TableSelectionAdapter tableSelectionAdapter;
	private final PersonAdapter personAdapter;
	
	protected Button okButton;

	private final Group group;
	/**
	 * Set by setMembers before the dialog opens; whichever array is non-null decides between a
	 * List and a Table.
	 */
	private ContactInfo[] contactInfoMembers;
	private Person[] personMembers;
	private Table memberTable;
	
	private final static boolean isModal = true;
	
	public GroupContentsDialog(Shell parentShell, Group group) {
		super(parentShell);
		this.group = group;
		
		personAdapter = new PersonAdapter();
		tableSelectionAdapter = new TableSelectionAdapter();
	}
    
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setImage(ImageCache.getImage("/images/ST_Logo_new_16x16.png"));
		shell.setText(Messages.groupContents); 
	}
	
	protected Control createDialogArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		FormLayout formLayout = new FormLayout();
		composite.setLayout(formLayout);
		
		Label nameLabel = new Label(composite, SWT.NONE);
		nameLabel.setText(Messages.groupName);
		
		Text nameText = new Text(composite, SWT.READ_ONLY | SWT.BORDER);
		nameText.setText(group.getName());

		Label membersLabel = new Label(composite, SWT.NONE);
		membersLabel.setText(Messages.members);
	
		// Must run after setMembers, because it reads the member arrays that setMembers fills.
		Control members = getMembersControl(composite);
		
		// button 
		okButton = new Button(composite, SWT.PUSH);
		okButton.setText(" " + Messages.ok + " "); 
		okButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				okPressed();
			}
		});
			
		// Making OK the default button means Enter triggers okPressed.
		Shell shell = this.getShell();
		if(shell != null) {
			shell.setDefaultButton(okButton);
		}
		

		// formdata...
		FormData nameLabelData = new FormData();
		nameLabelData.top = new FormAttachment(0,7);
		nameLabelData.left = new FormAttachment(0, HORIZONTAL_MARGIN);
		nameLabel.setLayoutData(nameLabelData);
		
		FormData nameTextData = new FormData();
		// The text is vertically centred on its label, sits 25 px to its right and stretches to
		// the right margin; 150 is its preferred width.
		nameTextData.top = new FormAttachment(nameLabel, 0, SWT.CENTER);
		nameTextData.left = new FormAttachment(nameLabel, 25);
		nameTextData.right = new FormAttachment(100,-HORIZONTAL_MARGIN);
		nameTextData.width = 150;
		nameText.setLayoutData(nameTextData);
		
		FormData membersLabelData = new FormData();
		membersLabelData.top = new FormAttachment(nameLabel, 22);
		membersLabelData.left = new FormAttachment(nameLabel, 0, SWT.LEFT);
		membersLabel.setLayoutData(membersLabelData);
		
		FormData membersData = new FormData();
		// The members control lines up with the label's top and the name text's left and right
		// edges, so the two fields form one column; its height is fixed at 100 px.
		membersData.top = new FormAttachment(membersLabel, 0, SWT.TOP);
		membersData.left = new FormAttachment(nameText, 0, SWT.LEFT);
		membersData.right = new FormAttachment(nameText, 0, SWT.RIGHT);
		membersData.height = 100;
		members.setLayoutData(membersData);
		
		FormData okData = new FormData();
		// OK sits 10 px below the members control, is right-aligned and sits 10 px above the
		// bottom edge, which closes the layout vertically.
		okData.top = new FormAttachment(members, 10);
		okData.right = new FormAttachment(100,-HORIZONTAL_MARGIN);
		okData.bottom = new FormAttachment(100, -10);
		okData.width = 75;
		okButton.setLayoutData(okData);
		return composite;
	}
	
	private Control getMembersControl(Composite parent) {
		Control members = null;
		if (contactInfoMembers != null) {
			members = getMembersComposite(parent, contactInfoMembers);
		} else if (personMembers != null) {
			members = getMembersComposite(parent, personMembers);
		}
		return members;
	}
	
	private List getMembersComposite(Composite parent, ContactInfo[] members) {
		List list = new List(parent, SWT.BORDER | SWT.V_SCROLL);
		for (int i = 0; i < contactInfoMembers.length; i++) {
			list.add(SwtUtils.getBIDIName(contactInfoMembers[i].getName()));
		}
		return list;
	}
	
	private Table getMembersComposite(Composite parent, Person[] members) {
		// SINGLE selection guarantees that the selection handler finds at most one selected row
		// and can read index 0.
		memberTable = new Table(parent, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION);
		memberTable.addListener(SWT.Selection, tableSelectionAdapter);
		
		for (int i = 0; i < personMembers.length; i++) {
			Person person = personMembers[i];
			// One listener per member keeps its status image live; the listeners are removed in
			// close.
			person.addPropertyChangeListener(personAdapter);
			String name = person.getDisplayName();
			Image statusImage = person.getStatusImage();
			
			TableItem item = new TableItem(memberTable, SWT.NONE);
			item.setText(name);
			// The item data holds the person's id, which both the popup handler and
			// doPropertyChange use to find the person.
			item.setData(person.getId());
			item.setImage(statusImage);
		}
		return memberTable;
	}
	
    public void handleEvent(Event event) {
    }
    
    /**
     * Returning the parent without adding anything suppresses the standard OK/Cancel bar; the
     * dialog's own OK button replaces it.
     */
    protected Control createButtonBar(Composite parent) {
    	return parent;
    }
    	
    public void setMembers(ContactInfo[] group) {
		this.contactInfoMembers = sortMembers(group);
	}
    
    public void setMembers(Person[] group) {
    	personMembers = sortMembers(group);
    }
    
    /**
     * Copies the members into a list and sorts it with PersonComparator, so the caller's array
     * keeps its order.
     */
    private Person[] sortMembers(Person[] group) {
    	ArrayList sortedMembers = new ArrayList();
    	for (int i = 0; i < group.length; i++) {
    		sortedMembers.add(group[i]);
    	}
    	Collections.sort(sortedMembers, PersonComparator.getInstance());
    	return (Person[]) sortedMembers.toArray(new Person[sortedMembers.size()]);
    }
    	 
    private ContactInfo[] sortMembers(ContactInfo[] group) {
    	ArrayList sortedMembers = new ArrayList();
    	for (int i = 0; i < group.length; i++) {
    		sortedMembers.add(group[i]);
    	}
    	Collections.sort(sortedMembers, ContactInfoComparator.getInstance());
    	return (ContactInfo[]) sortedMembers.toArray(new ContactInfo[sortedMembers.size()]);
    }
    
    
    
    /**
     * Listeners are removed before super.close disposes the widgets, so no later change targets
     * this dialog's table.
     */
    public boolean close() {
    	removePropertyChangeListener();
    	return super.close();
    }
    
    private void removePropertyChangeListener() {
    	if (personMembers == null) {
    		return;
    	}
    	for (int i = 0; i < personMembers.length; i++) {
    		personMembers[i].removePropertyChangeListener(personAdapter);
    	}
    }
    

    /**
     * This class responds to selection events in the members table.
     *
     */
    private class TableSelectionAdapter implements Listener {

		public void handleEvent(Event event) {
			if(event.widget == memberTable) {
				createMenu();
			}
		}

		private void createMenu() {
			// Reads the id stored on the selected row and looks the person up again, so the popup
			// menu appears as soon as a row is selected.
			String personId = (String) memberTable.getSelection()[0].getData();
			Person person = PeopleUtil.getPersonById(personId);
			Menu menu = PersonMenu.createPersonMenu(person, getShell());
			menu.setVisible(true);
		}
    	
    }

    
    private class PersonAdapter implements PropertyChangeListener {
    	
		public void propertyChange(final PropertyChangeEvent event) {
			// Property changes may arrive on any thread; asyncExec moves the update onto the UI
			// thread, and the disposal check inside run drops events that land after the table is
			// gone.
			getShell().getDisplay().asyncExec(new Runnable() {
				public void run() {
					if (memberTable == null || memberTable.isDisposed()) {
						return;
					}
					doPropertyChange(event);
				}
			});
		}

		private void doPropertyChange(PropertyChangeEvent event) {
			Person person = (Person)event.getSource();
			TableItem[] items = memberTable.getItems();
			for (int i = 0; i < items.length; i++) {
				TableItem item = items[i];
				String id = (String) item.getData();
				String personId = person.getId();
				// Rows are matched by id in a linear scan, and only the first matching row's image
				// is updated.
				if (id.equals(personId)) {
					Image statusImage = person.getStatusImage();
					item.setImage(statusImage);
					break;
				}
			}
		}
    }
}
