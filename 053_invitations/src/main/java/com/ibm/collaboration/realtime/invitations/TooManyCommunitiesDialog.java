/*
 * Shows a chooser for when the people picked for a chat or meeting belong to different
 * communities. setUsers groups the given people by community id and keeps each community from
 * CommunityUtil.getAllCommunities that has at least one of them, in that list's order.
 * createDialogArea lists those communities, shows the members of the selected one in a
 * ParticipantsTable, and records that member list in resultList, which getSelectedPersons returns.
 * Double-clicking a community or a person closes the dialog with the OK code. Call setUsers and
 * setAction before opening, because the dialog area reads the grouped data and the action when it
 * is built; setHeader works before or after.
 */
package com.ibm.collaboration.realtime.invitations;

import com.ibm.collaboration.realtime.im.community.Community;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.invitations.strings.Messages;
import com.ibm.collaboration.realtime.invitations.widgets.ParticipantsTable;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.internal.ui.TablePerson;
import com.ibm.collaboration.realtime.ui.tableextension.TableLabelProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * The dialog registers itself as its shell's dispose listener, so widgetDisposed releases the
 * grouped data when the window closes.
 */
public class TooManyCommunitiesDialog extends Dialog implements DisposeListener {

	private TableViewer communityTableViewer;
	/**
	 * Compared with CHAT and MEETING to pick the explanatory text; any other value leaves that
	 * label empty.
	 */
	private int action = 0;
	/**
	 * Maps a person's community id to the people from setUsers with that id, in input order;
	 * resultList points at one of these lists.
	 */
	private HashMap<String, ArrayList<Person>> personsInCommunities;
	private ArrayList<Person> personList;
	/**
	 * Stays null until a community or person is selected, then changes on each selection, so it
	 * can be non-null after Cancel; callers must use the return code to tell OK from Cancel.
	 */
	private ArrayList<Person> resultList;
	/**
	 * People whose community id matches none of these communities are grouped in the map but never
	 * shown.
	 */
	private ArrayList<CommunityInternal> communities;
	private ParticipantsTable pTable;
	private String header = "";

	class MyContentProvider implements IStructuredContentProvider {
		public Object[] getElements(Object inputElement) {
			// The only input ever set is the communities list.
			return ((ArrayList) inputElement).toArray();
		}

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

		}
	}

	class MyLabelProvider extends TableLabelProvider {

		/**
		 * The table argument is not used.
		 */
		public MyLabelProvider(Table table) {
		}

		public Image getColumnImage(Object element, int columnIndex) {

			// Column 0 is icon-only and column 1 is text-only, matching the two columns made in
			// createDialogArea.
			if (columnIndex == 0) {
				return ((CommunityInternal) element).getIcon().getImage();
			}

			return null;
		}

		public String getColumnText(Object element, int columnIndex) {

			if (columnIndex == 1) {
				return ((CommunityInternal) element).getAliasWithUserId();
			}

			return null;
		}

		public void dispose() {
		}
	}
	public static final int CHAT = 0;
	public static final int MEETING = 1;

	public TooManyCommunitiesDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		FormData formData;

		composite.setLayout(new FormLayout());

		// error message explaining the users are in different communities
		Label Errormsg = new Label(composite, SWT.WRAP);
		formData = new FormData();
		formData.top = new FormAttachment(0, 5);
		formData.right = new FormAttachment(100, -5);
		formData.left = new FormAttachment(0, 5);
		Errormsg.setLayoutData(formData);

		// Read while the area is built, so calling setAction after the dialog opens does not
		// change this text.
		if (action == CHAT) {
			Errormsg.setText(Messages.sameCommunityErrorMsgChat);
		} else if (action == MEETING) {
			Errormsg.setText(Messages.sameCommunityErrorMsgMeeting);
		}
		

		// prompt to select a community
		Label pleaseSelect = new Label(composite, SWT.WRAP);

		formData = new FormData();
		formData.left = new FormAttachment(Errormsg, 0, SWT.LEFT);

		formData.right = new FormAttachment(Errormsg, 0, SWT.RIGHT);

		formData.top = new FormAttachment(Errormsg, 10, SWT.BOTTOM);
		pleaseSelect.setLayoutData(formData);
		pleaseSelect.setText(Messages.pleaseSelectuserandCommunity);

		communityTableViewer = new TableViewer(composite, SWT.SINGLE
				| SWT.FULL_SELECTION | SWT.BORDER);

		Table table = communityTableViewer.getTable();

		formData = new FormData();
		formData.left = new FormAttachment(pleaseSelect, 0, SWT.LEFT);
		formData.top = new FormAttachment(pleaseSelect, 15, SWT.BOTTOM);
		formData.right = new FormAttachment(0, 330);

		table.setLayoutData(formData);


		communityTableViewer.setLabelProvider(new MyLabelProvider(communityTableViewer.getTable()));

		// This layout data replaces the one set above, so the table takes the error label's width
		// and sits directly under the prompt.
		formData = new FormData();
		formData.right = new FormAttachment(Errormsg, 0, SWT.RIGHT);
		formData.left = new FormAttachment(Errormsg, 0, SWT.LEFT);
		formData.top = new FormAttachment(pleaseSelect, 0, SWT.BOTTOM);

		table.setLayoutData(formData);

		TableColumn tc = new TableColumn(table,SWT.NONE);
		tc.setAlignment(SWT.CENTER);
		tc.setWidth(34);
		tc.setToolTipText(Messages.communityMembersMessageIconTootltip);
		
		tc = new TableColumn(table,SWT.NONE);
		tc.setWidth(200);
		tc.setText(Messages.community);
		tc.setToolTipText(Messages.community);
				
		
		Label currentParticipants = new Label(composite, SWT.WRAP);
		formData = new FormData();
		formData.left = new FormAttachment(table, 0, SWT.LEFT);
		formData.top = new FormAttachment(table, 15, SWT.BOTTOM);
		formData.right = new FormAttachment(0, 330);
		currentParticipants.setLayoutData(formData);
		currentParticipants.setText(Messages.communityMembersMessage);

		pTable = new ParticipantsTable(composite, SWT.NONE);
		formData = new FormData();
		formData.top = new FormAttachment(currentParticipants, 5, SWT.BOTTOM);
		formData.left = new FormAttachment(pleaseSelect, 0, SWT.LEFT);
		formData.right = new FormAttachment(pleaseSelect, 0, SWT.RIGHT);
		// Only the participants table is attached to the dialog's bottom edge, so it takes up any
		// extra height on resize.
		formData.bottom = new FormAttachment(100, -5);
		pTable.setLayoutData(formData);
		
		
		pTable.getPersonSTable().getTable().addMouseListener(new MouseListener(){

			@Override
			public void mouseDoubleClick(MouseEvent e) {
				// A double-click on a person selects that person's whole community group, not the
				// single person.
				TableItem[] selectedItems = pTable.getPersonSTable().getTable().getSelection();
				TablePerson   selectedPerson  = (TablePerson) selectedItems[0].getData();
                Person p = selectedPerson.getPerson();
                //get community for person
			String communityId = p.getCommunityId();
			
				resultList = personsInCommunities.get(communityId);
				// 0 is the JFace OK return code, so this ends the dialog as if OK were pressed.
				setReturnCode(0);
				close(); // dispose
				
				
			}

			@Override
			public void mouseDown(MouseEvent e) {
				
				
			}

			@Override
			public void mouseUp(MouseEvent e) {
				
				
			}
			
		});
		/////////////// listeners:
		
		table.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				// The table is SWT.SINGLE, so index 0 is the one selected row; its data is the
				// CommunityInternal the viewer placed there.
				CommunityInternal com = (CommunityInternal) table
						.getSelection()[0].getData();
				updatePersontable(com);
	

			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
		

			}

		});
		
		table.addMouseListener(new MouseListener(){

			@Override
			public void mouseDoubleClick(MouseEvent e) {
		
				CommunityInternal com = (CommunityInternal) table
						.getSelection()[0].getData();
		
				resultList = personsInCommunities.get(com.getId());
				setReturnCode(0);
				close(); // dispose
				
				
			}

			@Override
			public void mouseDown(MouseEvent e) {
				
				
			}

			@Override
			public void mouseUp(MouseEvent e) {
				
				
			}
			
		});

		// Registered here because the shell exists only once the dialog is being created.
		getShell().addDisposeListener(this);
		getShell().setText(header);

		communityTableViewer.setContentProvider(new MyContentProvider());
		// The content provider must be set before setInput so the viewer can build rows from the
		// list.
		communityTableViewer.setInput(communities);
		
		
		
		
		pTable.getPersonSTable().getTable().addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			@Override
			public void widgetSelected(SelectionEvent e) {

			    TablePerson[] selectedPersons = pTable.getPersonSTable().getSelectedPersons();
			    TablePerson   selectedPerson  = selectedPersons[0];
			    Person p = selectedPerson.getPerson();
			    //get community for person
			    String communityId = p.getCommunityId();
			
				// Selecting a person only records that person's community group; the dialog stays
				// open.
				resultList = personsInCommunities.get(communityId);
				
			}
		});
		
		// SWT's setSelection does not fire selection listeners, so the person table is filled by
		// hand; this step needs at least one community row.
		table.setSelection(0);
		CommunityInternal com = (CommunityInternal) table
				.getSelection()[0].getData();
		updatePersontable(com);


		return composite;
	}

	protected void createButtonsForButtonBar(Composite parent) {
		// create OK and Cancel buttons by default
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL,
				true);
		createButton(parent, IDialogConstants.CANCEL_ID,
				IDialogConstants.CANCEL_LABEL, false);
		
	}

	protected Point getInitialSize() {
		// Fixed width and height; the community table is sized against the width through the
		// 330-pixel attachment.
		return new Point(343, 432);
	}

	public void setAction(int action) {
		this.action = action;
	}

	public void setUsers(ArrayList<Person> personList) {

		this.personList = personList;
	
		personsInCommunities = new HashMap<String, ArrayList<Person>>();
		communities = new ArrayList<CommunityInternal>();
		// For example, A and B in community x and C in y give the map {x:[A,B], y:[C]}.
		for (Person person : this.personList) {
			String commName = person.getCommunityId();
			ArrayList<Person> persons = personsInCommunities.get(commName);
			if (persons == null) {
				persons = new ArrayList<Person>();
				personsInCommunities.put(commName, persons);
			}
			persons.add(person);
		}

		// Walking the full community list keeps its order and drops ids with no people here.
		for (CommunityInternal community : (List<CommunityInternal>) (List) CommunityUtil
				.getAllCommunities()) {
			ArrayList<Person> persons = personsInCommunities.get(community
					.getId());
			if (persons != null) {
				communities.add(community);
			}
		}
	
		// Refreshes the table when setUsers is called after the dialog area exists.
		if (communityTableViewer != null) {
			communityTableViewer.setContentProvider(new MyContentProvider());
			communityTableViewer.setInput(communities);
		}
		
		if(pTable != null){
			if(!pTable.isDisposed()){
			}
		}

	}

	private void updatePersontable(Community com) {
		ArrayList<Person> persons = personsInCommunities.get(com.getId());
		// An empty list is used for a community with nobody, so the person table is cleared and
		// resultList becomes empty rather than null.
		if (persons == null) {
			persons = new ArrayList<Person>();
		}
		pTable.setParticipants(persons);
		resultList = persons;
	}

	public ArrayList<Person> getSelectedPersons() {
		return resultList;
	}

	@Override
	public void widgetDisposed(DisposeEvent e) {
		pTable.dispose();
		if(personsInCommunities != null)
		{
			// Clearing the map removes its entries but not the lists, so a list already returned
			// by getSelectedPersons keeps its people.
			personsInCommunities.clear();
		}
		personsInCommunities = null;
		// personList is the same list the caller passed to setUsers, so this empties it for the
		// caller too; it also needs setUsers to have run.
		personList.clear();
		personList = null;

	}

	public void setHeader(String header) {
		this.header  = header;
		
		// Before the shell exists, the header is only stored and is applied when the dialog area
		// is created.
		if(getShell() != null){
			if(!getShell().isDisposed()){
				getShell().setText(this.header);
			}
		}
		
	}

}
