/*
 * Connects the buddy-list tree to SWT drag and drop, acting both as the drag source and, through
 * ViewerDropAdapter, as the drop target. When dragging, the selected partner and group nodes
 * become transfer data: group objects, a newline-separated id list, a vCard temp file, HTML mailto
 * links or plain text. Before the text forms are built, any person without a mail address gets a
 * blocking directory lookup. Three pieces of state tie the calls together: dragStart captures the
 * selection, dragSetData records the dragged nodes, and dragOver keeps currentDropLocation
 * current. performDrop treats a drop as internal when dragged nodes were recorded and as external
 * otherwise.
 */
package com.ibm.collaboration.realtime.imhub;

import com.ibm.collaboration.realtime.addpartnerwizard.AddContactDialog;
import com.ibm.collaboration.realtime.buddylist.internal.BuddyListMgr;
import com.ibm.collaboration.realtime.buddylist.internal.BuddyListSizeHelper;
import com.ibm.collaboration.realtime.buddylist.internal.BuddyScrubDialog;
import com.ibm.collaboration.realtime.contacts.search.DirectoryInfo;
import com.ibm.collaboration.realtime.imhub.model.GroupNode;
import com.ibm.collaboration.realtime.imhub.model.Node;
import com.ibm.collaboration.realtime.imhub.model.NodeUtil;
import com.ibm.collaboration.realtime.imhub.model.PartnerNode;
import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.PeopleServiceInternal;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonEvent;
import com.ibm.collaboration.realtime.people.PersonListener;
import com.ibm.collaboration.realtime.people.PrivateGroup;
import com.ibm.collaboration.realtime.people.internal.GroupUtil;
import com.ibm.collaboration.realtime.people.internal.PersonGroupTransfer;
import com.ibm.collaboration.realtime.people.internal.PersonImpl;
import com.ibm.collaboration.realtime.ui.dnd.PersonIdTransfer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.operation.ModalContext;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.HTMLTransfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.progress.UIJob;

public class DragNDropProvider extends ViewerDropAdapter implements DragSourceListener 
{


	/**
	 * Nodes from this tree being dragged, set at the end of dragSetData; non-null tells
	 * performDrop that the drop is internal, so dragFinished, performInternalDrop and dragStart
	 * (for a non-tree source) reset it to null.
	 */
	private Node[] _draggingNodes = null;
	/**
	 * One of the ViewerDropAdapter LOCATION_* values, recomputed in dragOver and forced to
	 * LOCATION_NONE where insertion is not allowed; validateDrop, getDropIndex, moveNode and
	 * isMoveDown read it.
	 */
	private int currentDropLocation = LOCATION_NONE;

	/**
	 * Milliseconds; getDragLookupTimeout falls back to it when the preference is unset or not
	 * positive.
	 */
	private final static long LOOKUP_TIMER = 7000L;	// 7 seconds default

	private static final Logger logger = Logger
			.getLogger(DragNDropProvider.class.getPackage().getName());

	/**
	 * Set by the constructor, so it always holds the most recently created provider and is null
	 * until one exists.
	 */
	private static DragNDropProvider instance = null;

	protected static DragNDropProvider getInstance(){
		return instance;
	}

	public DragNDropProvider(TreeViewer viewer) {
		super(viewer);
		setFeedbackEnabled(true);
		setScrollExpandEnabled(true);
		instance = this;
	}


	public void dragFinished(DragSourceEvent event) 
	{
		((Tree)BuddyListMgr.getInstance().getImHubTreeMgr().getControl()).setInsertMark(null, true);	
		// Reset here so that the drag state does not leak into the next drag, where a leftover
		// node list would turn an external drop into an internal one.
		currentDropLocation = LOCATION_NONE;
		_draggingNodes = null;
	}




	/**
	 * Called by SWT once for each transfer type the drop target asks for, so the same selection
	 * may be encoded several times. PersonGroupTransfer is checked first, then PersonIdTransfer;
	 * any other type, including HTML and file, takes the text path.
	 */
	public void dragSetData(DragSourceEvent event) 
	{
		
		boolean isVCard = false;
		boolean isGroup = false;
		boolean isHTML = false;
		boolean isLocalIdList = false;
		
		isGroup = PersonGroupTransfer.getInstance().isSupportedType(event.dataType);
		isHTML = HTMLTransfer.getInstance().isSupportedType(event.dataType);
		isVCard = FileTransfer.getInstance().isSupportedType(event.dataType);

		isLocalIdList = PersonIdTransfer.getInstance().isSupportedType(event.dataType);


		// Default text, so that the dropped data is never empty
		String textToDrop = " ";

		Node[] transferredNodes = getDragNodes();
		if(transferredNodes != null) {
			ArrayList<Object> personList = new ArrayList<Object>();
			for(int i = 0; i < transferredNodes.length; i++) {
				if(transferredNodes[i] instanceof PartnerNode) {
					PartnerNode partnerNode = (PartnerNode)transferredNodes[i];
					personList.add(partnerNode.getPerson());
				}
				else if(transferredNodes[i] instanceof GroupNode) {
					GroupNode groupNode = (GroupNode)transferredNodes[i];
					// Only the group transfer carries a Group object itself; every other format
					// expands the group into all persons below it. Duplicates are not removed, so
					// a person selected both directly and through a group appears twice.
					if(isGroup) {
						personList.add(groupNode.getGroup());
					}
					else
					{
						PartnerNode[] groupPersons = groupNode.getPartnerChildrenRecursive();
						if(groupPersons != null)
						{
							for (int j = 0; j < groupPersons.length; j++) 
							{
								personList.add(groupPersons[j].getPerson());
							}
						}
					}
				}
			}

			String firstName = "";
			String mailAddr = "";
			
			if(isGroup) {
				event.data = personList.toArray(new Object[personList.size()]);
			}
			else if (isLocalIdList) {
				StringBuilder contacts = new StringBuilder();
				for (Object nextPerson : personList) {
					String personId = ((Person)nextPerson).getId();
					contacts.append(personId);
					contacts.append("\n");
				}
				// The trailing space keeps the data non-empty; ids "a" and "b" give "a\nb\n ".
				contacts.append(" ");
				event.data = contacts.toString();
			}
			else {


				// Default the behavior to text; if the results are empty
				// the " " string is dropped
				event.data = textToDrop;


				// Persons with no directory info or an empty MailAddress are looked up first, so
				// the second loop below reads fresh directory data. Each entry is cast to
				// PersonImpl, so a Person of another class here would throw ClassCastException.
				List<Person> lookupPersons = new ArrayList<Person>();
				for (Iterator iterator = personList.iterator(); iterator.hasNext();) {					
					PersonImpl nextPerson = (PersonImpl) iterator.next();
					DirectoryInfo directoryInfo = nextPerson.getDirectoryInfo();
					if (directoryInfo != null ) {
						mailAddr = (String) directoryInfo.get("MailAddress");
						if (mailAddr == null || mailAddr.length()==0) {
							lookupPersons.add(nextPerson.getPerson());
						}
					}else {
						lookupPersons.add(nextPerson.getPerson());
					}
				}
			
				if (lookupPersons.isEmpty() == false) {
					// Blocks until every lookup answers or the timeout passes; a timeout does not
					// stop the drag, and entries still missing data fall back to the shorter forms
					// below.
					lookupDraggedPersons(lookupPersons.toArray(new Person[lookupPersons.size()]));
				}
				
				StringBuilder builder = new StringBuilder();
				for (Iterator iterator = personList.iterator(); iterator.hasNext();) {					
					Person nextPerson = (Person) iterator.next();
					DirectoryInfo directoryInfo = nextPerson.getDirectoryInfo();
					if(directoryInfo != null) {
						firstName = (String) directoryInfo.get("Name");
						mailAddr = (String) directoryInfo.get("MailAddress");

						// A Name holding an "@" with no MailAddress is taken as the address, and
						// the name is dropped.
						if (mailAddr == null && firstName != null && firstName.contains("@")) {
							mailAddr = firstName;
							firstName = null;
						}


						if (isVCard) {

							String orgAddr = (String) directoryInfo.get("Address");
							String orgName = (String) directoryInfo.get("Company");
							String lastName = (String) directoryInfo.get("LastName");
							String phoneNumber = (String) directoryInfo.get("Telephone");
							String jobTitle = (String) directoryInfo.get("Title");

							String nickName = nextPerson.getDisplayName();
							
							
							final String ReturnNewline = "\r\n";
							// Writes one vCard 2.1 entry per person; all entries are concatenated
							// into one file.
							builder.append("BEGIN:VCARD" + "\n" + "VERSION:2.1" + ReturnNewline);
							if (firstName != null) {
								builder.append("FN:" + firstName + ""+ ReturnNewline);
								if (lastName != null) {	                
									// The given name is what is left of firstName once lastName's
									// length is cut off its end: "First Last" (10 chars) with
									// "Last" (4) gives substring(0,6) = "First ", trimmed to
									// "First", so "N:Last;First". Math.max gives an empty given
									// name when lastName is the longer one.
									builder.append("N:"+ lastName + ";"+ firstName.substring(0,Math.max(0, firstName.length() - lastName.length())).trim() + ReturnNewline);
								}
							}
							if (mailAddr != null)
								builder.append("EMAIL;INTERNET:"+ mailAddr + ReturnNewline);
							if (nickName != null)
								builder.append("NICKNAME:"+ nickName + ReturnNewline);
							if (orgName != null)
								builder.append("ORG:"+ orgName+ ReturnNewline);
							if (jobTitle != null)
								builder.append("TITLE:"+ jobTitle+ ReturnNewline);
							if (phoneNumber != null)
								builder.append("TEL:+"+ phoneNumber+ ReturnNewline);
							if (orgAddr != null) {
				
								
								// Newlines in the address become ';' so that the ADR property
								// stays on one line.
								builder.append("ADR;WORK:"+ orgAddr.replaceAll("\n", ";")+ ReturnNewline);
							}
							
							builder.append("END:VCARD" + ReturnNewline);
						}else if(isHTML && mailAddr != null) {
							builder.append("<A HREF=\"mailto:" + mailAddr);
							if (firstName==null) {
								builder.append("\">" + mailAddr + "</a>");
							}else {
								builder.append("\">" + firstName + "</a>");
							}
						}
						else {

							// Use the preference setting to determine the format of the dropped text

							String localTextFormat = ImHub.getDefault().getPref(ImHub.PROP_DND_RESULT_TEXT_FORMAT);

							// The preference values "name" and "email" (any case) each emit that
							// single field only when it is present; otherwise both are written as
							// "Name" <mail>, with either part left out when null.
							if ((localTextFormat != null) && localTextFormat.equalsIgnoreCase("name") && (firstName != null)) {
								builder.append(firstName);
							}else if ((localTextFormat != null) && localTextFormat.equalsIgnoreCase("email") && (mailAddr != null)) {
								builder.append(mailAddr);
							}else {
								if (firstName != null)
									builder.append("\""+ firstName + "\"");
								if (mailAddr != null) {
									if (firstName != null)
										builder.append(" ");
									builder.append("<"+ mailAddr+ ">");
								}
							}
						}
					}else {
						// Without directory info, only the quoted name is available.
						builder.append("\""+ nextPerson.getName() + "\"");
					}

					if (iterator.hasNext()) {
						// Entries are joined with ", ", so two persons give "A", "B" with their
						// surrounding quotes.
						builder.append(", ");
					}
				}	

				// firstName and mailAddr still hold the last person's values. The temp file is
				// named after that person, with "st_vcard" used when that name is shorter than
				// three characters.
				if (isVCard) {

					String fileName=null;   	
					if (firstName != null && firstName.length()>0) {    	    	
						fileName = firstName;
					}else if (mailAddr != null){
						// Uses the part before '@' as the file name, or the whole address when it
						// has no '@'.
						int pos = mailAddr.indexOf("@");
						if (pos>=0) {
							fileName = mailAddr.substring(0,pos);
						}
						else
							fileName = mailAddr;
					}

					String vcard = builder.toString();    	    	
					try {
						// File.createTempFile rejects prefixes shorter than three characters,
						// which this default avoids.
						if (fileName == null || fileName.length() < 3) {
							fileName = "st_vcard";
						}
						File tmpFile = File.createTempFile(fileName,".vcf");
						// The file must outlive this call because the drop target reads it later;
						// it is removed only when the JVM exits.
						tmpFile.deleteOnExit();
						FileWriter fw = new FileWriter(tmpFile);
						try {
							fw.append(vcard);
						} finally {
							fw.close();
						}
						// FileTransfer expects an array of paths. If an IOException occurs,
						// event.data keeps the " " string set earlier.
						event.data = new String[]{tmpFile.getAbsolutePath()};
					} catch (IOException e) {
						if (logger.isLoggable(Level.WARNING)) {
							logger.log(Level.WARNING, "", e);
						}
					}
				}else {
					builder.append(" ");
					event.data = builder.toString();   
				}
			}
		}
		// Recorded even when no nodes were found, which leaves the drop treated as external.
		_draggingNodes = transferredNodes;
	}



	/**
	 * ModalContext.run with fork set to true runs the lookup on another thread and keeps the
	 * display's event loop running while this call waits. Any exception, including an interrupt,
	 * is only logged at FINE, and the drag continues with the data already present.
	 */
	private void lookupDraggedPersons(final Person[] lookupPersons) {
		IRunnableWithProgress runnableWithProgress = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				doLookupDraggedPersons(lookupPersons);
			}
		};

		try {
			ModalContext.run(runnableWithProgress, true, new NullProgressMonitor(), Display.getDefault());
		} catch (Exception ex) {
			if(logger.isLoggable(Level.FINE))
				logger.log(Level.FINE, ex.getMessage(), ex);
		}

	}

	private long getDragLookupTimeout() 
	{
		// The int preference is widened to long; a value of 0 or less yields 7000, while 3000
		// gives a 3000 ms wait.
		long timeout = (long) ImHub.getDefault().getPrefAsInt("dragLookupTimeout");
		if ( timeout <= 0)
			timeout = LOOKUP_TIMER;

		return timeout;
	}

	/**
	 * Keeps the persons whose data is still pending. Events arrive on another thread, so the set
	 * is a Vector and completion is signalled through this object's monitor.
	 */
	private class PersonEventAdapter  implements PersonListener 
	{
		Vector<Person> lookupPersons;
		boolean lookupComplete;

		PersonEventAdapter(Person[] persons) {
			lookupPersons = new Vector<Person>(persons.length);
			for (int i = 0; i < persons.length; i++) {
				lookupPersons.add(persons[i]);
			}
		}

		public void handlePersonEvent(PersonEvent e) {
			// event type 4: person data updated
			if(4 == e.getType()) {
				Person p = e.getPerson();
				// contains and remove go by equals, and remove drops only the first match, so a
				// person listed twice needs two events before the set is empty.
				if(lookupPersons.contains(p)) {
					lookupPersons.remove(p);
					if (lookupPersons.isEmpty())
						notifyAllLookupComplete();
				}
			}
		}
		void notifyAllLookupComplete() {
			// The flag is set and the waiter woken under the same monitor that
			// doLookupDraggedPersons waits on, so the wake-up is not missed between its check and
			// its wait.
			synchronized (this) {
				lookupComplete=true;
				notifyAll();
			}
		}
	}


	private void doLookupDraggedPersons(Person[] persons) {
		PeopleServiceInternal servicePl = PeopleUtil.getPeopleService();

		PersonEventAdapter personEventAdapter = new PersonEventAdapter(persons);
		// The listener is registered before the load request so that answers arriving at once are
		// still counted.
		servicePl.registerPersonListener(personEventAdapter);
		servicePl.loadPersonData(persons);

		// wait for response
		while (personEventAdapter.lookupComplete==false) {
			try {

				synchronized (personEventAdapter) {
					personEventAdapter.wait(getDragLookupTimeout());
					
					if (personEventAdapter.lookupComplete) {
						if(logger.isLoggable(Level.FINE))
							logger.fine("Directory lookup complete");
					}
					else {
						if(logger.isLoggable(Level.FINE))
							logger.fine("Failed to lookup all persons");  
						break;
					}
				}
			} catch (InterruptedException e) {
				if(logger.isLoggable(Level.FINE))
					logger.log(Level.FINE, e.getMessage(), e);
			}
		}

		// Unregistered whether the lookup completed or timed out, so later person events no longer
		// reach this adapter.
		servicePl.unregisterPersonListener(personEventAdapter);
	}



	/**
	 * Filters the captured selection down to partner and group nodes, keeping selection order. It
	 * returns null when no selection was captured and an empty array when nothing in it qualifies.
	 */
	private Node[] getDragNodes() 
	{
		Node[] transferedNodes = null;
		if(sel != null) {
			Object[] objects = sel.toArray();
			Vector<Node> vobjects = new Vector<Node>();
			for(int i = 0; i < objects.length; i++) {
				Object o = objects[i];
				if(o instanceof PartnerNode) {
					PartnerNode partnerNode = (PartnerNode)o;
					vobjects.add(partnerNode);
				}
				if(o instanceof GroupNode) {
					GroupNode groupNode = (GroupNode)o;
					vobjects.add(groupNode);
				}
			}
			transferedNodes = vobjects.toArray(new Node[vobjects.size()]);
		}
		return transferedNodes;
	}

	private IStructuredSelection sel;

	public void dragStart(DragSourceEvent event) {
		DragSource dragWgt = (DragSource)event.widget;
		// A selection is captured only when the drag starts from a Tree; any other source clears
		// the state, so the drop path treats the drag as external.
		if(dragWgt != null && (dragWgt.getControl() instanceof Tree))
		{
			sel = (IStructuredSelection)((TreeViewer)BuddyListMgr.getInstance().getImHubTreeMgr().getController()).getSelection();
		}
		else
		{
			sel = null;
			_draggingNodes = null;
		}
		// Hides the business-card popup so that it does not cover the drag feedback.
		Object toolTipHandlerObj = getViewer().getData("toolTipHandler");
		if(toolTipHandlerObj instanceof ToolTipHandler)
			((ToolTipHandler)toolTipHandlerObj).hideBusinessCard(true);
	}

	/**
	 * Finds the target's position among its parent's children and adds one for AFTER, ON and NONE.
	 * For example, the third child (i = 2) gives 3 when AFTER and 2 when BEFORE. A target with no
	 * parent gives -1, which becomes 0 except for BEFORE, and a null target gives -1.
	 */
	private int getDropIndex(Node targetNode) {
		int dropIndex = -1;

		if (targetNode != null) {
			Node targetParent = targetNode.getParent();

			if (targetParent != null) {
				Node[] children = targetParent.getChildren();

				for(int i = 0; i < children.length; i++) {
					if(children[i] == targetNode) {
						dropIndex = i;
						break;
					}
				}
			}

			if ((currentDropLocation == LOCATION_AFTER) ||
					(currentDropLocation == LOCATION_ON) || 
					(currentDropLocation == LOCATION_NONE)) {
				dropIndex++;
			}
		}
		return dropIndex;
	}

	public boolean performDrop(Object data) {
		Node targetNode = (Node)getCurrentTarget();

		int dropIndex = getDropIndex(targetNode);

		// _draggingNodes is only non-null when the drag began in this tree and dragSetData ran,
		// which marks the drop as internal.
		if(_draggingNodes == null && data != null) {
			performExternalDrop(data, dropIndex);
		}
		else {
			//the drop is source drop
			performInternalDrop(targetNode, dropIndex);
		}

		// The list is saved after both kinds of drop, and true is returned regardless of what the
		// drop handlers did.
		BuddyListMgr.getInstance().saveBuddyList(true);


		return true;
	}

	// External Drop
	private void performExternalDrop(Object data, int dropIndex) {
		if (data instanceof InterPluginDataTransporter[]) {
			// transported persons are not handled here
		}
		// String objects should be processed as mail addresses
		else if(data instanceof String) {
			String contacts = (String)data;
			// Tokens are split on commas, semicolons, CR and LF, then trimmed.
			String TOKEN_DELIM = ",;\r\n";

			final List mailTokens = new java.util.ArrayList<String>();

			StringTokenizer tokenizer = new StringTokenizer(contacts, TOKEN_DELIM );
			while(tokenizer.hasMoreTokens()) {
				String token = tokenizer.nextToken().trim();
				// Only allow 4 or less words
				int wordcount = countWords(token);

				if (wordcount > 4)		// check if token is a word or sentence
					continue;
				if (isURL(token))		// check if token is a URL
					continue;
				mailTokens.add(token);
			}

			// A partner target stands for its parent group; any other target is cast to GroupNode.
			Node targetNode = (Node)getCurrentTarget();
			Group parentGroup;
			if(targetNode instanceof PartnerNode) {
				parentGroup = ((PartnerNode)targetNode).getParentGroup();
			}
			else {
				parentGroup = ((GroupNode)targetNode).getGroup();
			}
			final Group group = parentGroup;
			// The dialog opens only for a private group with at least one token. A UIJob runs it
			// later on the UI thread, so the drop handler returns first, and setSystem keeps the
			// job out of the progress views.
			if(parentGroup instanceof PrivateGroup && !mailTokens.isEmpty()) {
				// invoke 'Add contact' control and resolve given text messages
				UIJob job = new UIJob("") {
					public IStatus runInUIThread(IProgressMonitor monitor) {
						AddContactDialog dialog = new AddContactDialog(BuddyListMgr.getInstance()
								.getImHubTreeMgr().getControl().getShell(), group);
						dialog.setResolverMode(mailTokens);
						dialog.open();
						return Status.OK_STATUS;
					}
				};
				job.setSystem(true);
				job.schedule();
			}
		}
		else if(data instanceof List) {
			// invoke 'Add contact' control and resolve given text messages
			Node targetNode = (Node)getCurrentTarget();
			Group group;
			if(targetNode instanceof PartnerNode) {
				group = ((PartnerNode)targetNode).getParentGroup();
			}
			else {
				group = ((GroupNode)targetNode).getGroup();
			}
			// List data opens the dialog right away on the target's group, without the
			// private-group check used for strings.
			AddContactDialog dialog = new AddContactDialog(BuddyListMgr.getInstance().getImHubTreeMgr().getControl()
					.getShell(), group);
			dialog.setResolverMode((List)data);
			dialog.open();
		}
		else if(data instanceof Object[]) {
			Node targetNode = (Node)getCurrentTarget();
			Group group;
			if(targetNode instanceof PartnerNode) {
				group = ((PartnerNode)targetNode).getParentGroup();
			}
			else {
				group = ((GroupNode)targetNode).getGroup();
			}

			// Persons and groups can only be added to a private group; anything else is ignored.
			if(group instanceof PrivateGroup==false)
				return;

			Object[] objects = (Object[])data;
			ArrayList<Object> groupAndPartners = new ArrayList<Object>();
			int totalCount = 0;
			for(int i=0;i<objects.length;i++) {
				if(objects[i] instanceof Person) {
					groupAndPartners.add(objects[i]);
					totalCount++;
				}
				else if(objects[i] instanceof Group) {
					groupAndPartners.add(objects[i]);
					// A group counts as its person count, so two persons plus a group of five give
					// a total of 7 for the size check.
					totalCount += ((Group)objects[i]).getPersonCount();
				}
			}

			if(totalCount > 0) {
				addMixedGroupAndPerson((PrivateGroup)group, groupAndPartners.toArray(), totalCount);
			}
		}
	}

	/**
	 * Checks the contact-list size limit before making any change. When the current count plus
	 * totalCount exceeds the limit, a confirm dialog appears and, if accepted, the scrub dialog
	 * opens; nothing is added either way. With limit 200 and 195 contacts, adding 7 gives 202 and
	 * is refused. A limit of -1 means no limit.
	 */
	private void addMixedGroupAndPerson(PrivateGroup insGroup , 
			Object[] groupAndPartners,
			int totalCount)
	{
		if (BuddyListSizeHelper.getInstance().limitContactListSize() == true) {

			int maxSize = BuddyListSizeHelper.getInstance().getContactListSizeLimit();
			if (-1 != maxSize) {		
				if (BuddyListSizeHelper.getInstance().getContactListPersonCount() + totalCount > maxSize) {
					String message = NLS.bind(Messages.contactListImportWarning, Integer.valueOf(maxSize));
					if (MessageDialog.openConfirm(ImHubUtil.getShell(), Messages.contactListSize, message)) {
						BuddyScrubDialog dialog = new BuddyScrubDialog(ImHubUtil.getShell());
						dialog.open();
					}
					return;
				}
			}
		}


		for(int i=0;i<groupAndPartners.length;i++) {
			if(groupAndPartners[i] instanceof Person) {
				insGroup.addPerson((Person)groupAndPartners[i]);    	
				ImHubUtil.sendPartnerAddedEvent((Person)groupAndPartners[i], insGroup);
			}
			else if(groupAndPartners[i] instanceof Group) {
				// A dropped group is copied into a new private subgroup with the same name and
				// persons, and only one group-added event is sent for it, not one event per
				// member.
				PrivateGroup privGroup = GroupUtil.getGroupService().getNewPrivateGroup();
				privGroup.setName(((Group)groupAndPartners[i]).getName());
				Person[] persons = ((Group)groupAndPartners[i]).getPersons();
				if(persons != null) {
					for(int k = 0; k < persons.length; k++) {
						privGroup.addPerson(persons[k]);
					}
				}
				insGroup.addSubGroup(privGroup);
				ImHubUtil.sendGroupAddedEvent(privGroup);
			}
		}
	}

	private boolean isURL(String contact) {
		// Any token containing "://" counts as a URL, whatever its scheme.
		return contact.contains("://");
	}

	private int countWords(String contact) {
		int count = 0;
		int idx = 0;
		// indexOf starts one past the last hit, so "a b c" finds spaces at 1 and 3 and returns 3,
		// while an empty or one-word token returns 1.
		while(idx != -1) {
			idx = contact.indexOf(' ', idx+1);
			count++;
		}
		return count;
	}

	private void performInternalDrop(Node targetNode, int dropIndex) {
		Node targetParent = targetNode.getParent();
		ArrayList<Node> resultNodes = new ArrayList<Node>();

		// Partners are moved in the first pass and groups in the second, each node at the same
		// dropIndex. When isMoveDown is false the nodes are handled last to first.
		if(isMoveDown(_draggingNodes, targetNode, dropIndex)) {
			for(int i = 0; i < _draggingNodes.length; i++) {
				Node newNode = moveNode(_draggingNodes[i], targetNode, dropIndex, targetParent, true);
				if(newNode != null)
					resultNodes.add(newNode);
			}
			for(int i = 0; i < _draggingNodes.length; i++) {
				Node newNode = moveNode(_draggingNodes[i], targetNode, dropIndex, targetParent, false);
				if(newNode != null)
					resultNodes.add(newNode);
			}
		}
		else {
			for(int i = _draggingNodes.length - 1; i >= 0; i--) {
				Node newNode = moveNode(_draggingNodes[i], targetNode, dropIndex, targetParent, true);
				if(newNode != null)
					resultNodes.add(newNode);
			}
			for(int i = _draggingNodes.length - 1; i >= 0; i--) {
				Node newNode = moveNode(_draggingNodes[i], targetNode, dropIndex, targetParent, false);
				if(newNode != null)
					resultNodes.add(newNode);
			}
		}

		// Nodes for which moveNode returned null are left out of the new selection. The viewer is
		// refreshed before selecting so that the moved nodes exist in the tree.
		BuddyListMgr.getInstance().getImHubTreeMgr().initExpandedState();
		_draggingNodes = null;
		Node[] resultNodesArr = resultNodes.toArray(new Node[resultNodes.size()]);

		((TreeViewer)BuddyListMgr.getInstance().getImHubTreeMgr().getController()).refresh();
		((TreeViewer)BuddyListMgr.getInstance().getImHubTreeMgr().getController()).setSelection(new StructuredSelection(resultNodesArr));
	}
	/**
	 * Person/group transfers use their own rules. For other transfers, a private-group target
	 * always accepts the drop. A non-private group accepts it only for NONE, or for BEFORE when
	 * the group can sit beside the target: the target's parent is a private group outside the
	 * dragged groups, or the parent is top level. A partner target accepts only when its parent
	 * group is private.
	 */
	public boolean validateDrop(Object target, int operation, TransferData transferType) {


		// Validation for common DragNDrop
		boolean valid = false;
		int transferID = (int) transferType.type;
		// person/group transfer type
		if(PersonGroupTransfer.getInstance().isSupportedType(transferType)) {
			//add new dnd transfer for dnd operation to and from buddy and pending tree
			return validatePersonGroupDrop(target, operation, transferType);
		}

		Node targetNode = (Node)target;
		// normal node dnd, not group
		if(targetNode instanceof GroupNode) {
			if(((GroupNode)targetNode).isPrivateGroup()) {
				valid = true;
			}else if(currentDropLocation == LOCATION_NONE) {
				valid = true;
			}else if(currentDropLocation == LOCATION_BEFORE) {
				// check if group can be the parent
				Node parentNode = ((GroupNode)targetNode).getParent();
				if(parentNode instanceof GroupNode) {
					if(((GroupNode)parentNode).isPrivateGroup()) {
						// can't be children of it's subgroups
						if(isDraggingToSubgroup(((GroupNode)parentNode)) == false)
							valid = true;
					}
				}
				else {
					if(parentNode.getParent() == null)//root
						valid = true;
				}
			}
		}
		// check if partner can be children of group node
		else if(targetNode instanceof PartnerNode) {
			PartnerNode partner = (PartnerNode)targetNode;
			GroupNode parentGroup = (GroupNode)partner.getParent();
			if(parentGroup.isPrivateGroup())
				valid = true;
		}
		return valid;
	}

	/**
	 * A private-group target accepts at any location; any other target accepts only for BEFORE or
	 * AFTER, and only when its parent is a private group.
	 */
	public boolean validatePersonGroupDrop(Object target, int operation, TransferData transferType) {


		boolean valid = false;

		Node targetNode = (Node)target;
		// normal node dnd, not group
		if(targetNode instanceof GroupNode) {
			if(((GroupNode)targetNode).isPrivateGroup()) {
				valid = true;
			}
		}

		// check if partner can be children of group node
		else if((currentDropLocation == LOCATION_BEFORE) || 
				(currentDropLocation == LOCATION_AFTER)) {
			if(targetNode != null) {
				Node parentNode = targetNode.getParent();
				if(parentNode instanceof GroupNode) {
					if(((GroupNode)parentNode).isPrivateGroup()) {
						valid = true;
					}
				}
			}
		}
		return valid;

	}

	protected int determineLocation(DropTargetEvent event) 
	{
		if (!(event.item instanceof Item)) {
			return LOCATION_NONE;
		}

		Item item = (Item)event.item;
		Point point = new Point(event.x, event.y);

		// DropTargetEvent gives display coordinates, which are converted to the tree's coordinates
		// so that they compare with the item bounds.
		Point coordinates = BuddyListMgr.getInstance().getImHubTreeMgr().getControl().toControl(point);

		if (item != null) {
			Rectangle bounds = getBounds(item);
			if (bounds == null) {
				return LOCATION_NONE;
			}
			// Within 5 pixels of the item's top edge counts as BEFORE and within 5 of its bottom
			// edge as AFTER. With bounds y=100, height=20, a pointer at y=103 is BEFORE, at 117 is
			// AFTER (120-117=3), and at 110 is ON.
			if (coordinates.y - bounds.y < 5) {
				return LOCATION_BEFORE;
			}
			if (bounds.y + bounds.height - coordinates.y < 5) {
				return LOCATION_AFTER;
			}		
		}
		return LOCATION_ON;
	}

	public void dragOver(DropTargetEvent event) 
	{
		// The superclass computes its own location and feedback first; the location is then
		// recomputed here and narrowed to what this tree allows.
		super.dragOver(event);

		if (event.item instanceof TreeItem) {
			TreeItem selItem = ((TreeItem)event.item);
			Tree tree = (Tree)BuddyListMgr.getInstance().getImHubTreeMgr().getControl();

			currentDropLocation = determineLocation(event);

			Object object = selItem.getData();
			if(object instanceof PartnerNode && ((currentDropLocation == LOCATION_BEFORE) || 
					(currentDropLocation == LOCATION_AFTER))) {
				GroupNode parentNode = ((PartnerNode)object).getParentGroupNode();
				// Items cannot be inserted between partners of a non-private group, so the drop
				// falls back to the group itself as NONE.
				if(!parentNode.isPrivateGroup()) {
					tree.setInsertMark(null, true);	
					currentDropLocation = LOCATION_NONE;
				}
				else {
					//can't drag into subgroup of itself
					if(isDraggingToSubgroup(parentNode)) {
						currentDropLocation = LOCATION_NONE;
						event.detail = DND.DROP_NONE;
						return;
					}
					// An insert mark is drawn here only for BEFORE; AFTER keeps its location
					// without a mark.
					if(currentDropLocation == LOCATION_BEFORE) {
						tree.setInsertMark(selItem, true);
						currentDropLocation = LOCATION_BEFORE;
					}
					else if(currentDropLocation == LOCATION_AFTER) {
						currentDropLocation = LOCATION_AFTER;
					}
				}
			}
			else if(object instanceof GroupNode && ((currentDropLocation == LOCATION_AFTER)||
					(currentDropLocation == LOCATION_BEFORE))) {
				if(currentDropLocation == LOCATION_AFTER) {			            	
					//can't drag into subgroup of itself
					if(isDraggingToSubgroup((GroupNode)object)) {
						currentDropLocation = LOCATION_NONE;
						event.detail = DND.DROP_NONE;
						return;
					}
				}
				// A drop within this tree's own control moves the nodes; a drop from any other
				// control copies them.
				tree.setInsertMark(selItem, (currentDropLocation == LOCATION_BEFORE));
				Object sourceObj = event.getSource();
				if(sourceObj instanceof DropTarget)
				{
					Control dropCnt = ((DropTarget)sourceObj).getControl();
					if(dropCnt.equals(BuddyListMgr.getInstance().getImHubTreeMgr().getControl()))
						event.detail = DND.DROP_MOVE;
					else
						event.detail = DND.DROP_COPY;
				}
				else
					event.detail = DND.DROP_COPY;
			}
			else {
				// For ON and NONE, a group cannot go into one of the dragged groups' own subgroups
				// and groups cannot land on a partner. Otherwise the location becomes NONE, which
				// makes getDropIndex add one.
				if(object instanceof GroupNode) {
					if(isDraggingToSubgroup((GroupNode)object)) {
						currentDropLocation = LOCATION_NONE;
						event.detail = DND.DROP_NONE;
						return;
					}
				}
				else if(object instanceof PartnerNode) {
					if(isDraggingGroups()) {
						currentDropLocation = LOCATION_NONE;
						event.detail = DND.DROP_NONE;
						return;
					}
				}
				tree.setInsertMark(null, true);	
				currentDropLocation = LOCATION_NONE;
			}
		}
	}




	// check current dragging groups are the subgroup of the group node
	private boolean isDraggingToSubgroup(GroupNode targetGroup) {
		// Reads the dragged nodes from the selection on every call. It returns true as soon as the
		// target is a subgroup of any dragged group, as judged by NodeUtil.isFirstSubgroupOfSecond
		// with the target as its first argument.
		Node[] dragingNodes = getDragNodes();
		if(dragingNodes != null && dragingNodes.length > 0) {
			for(int i = 0; i < dragingNodes.length; i++) {
				if(dragingNodes[i] instanceof GroupNode) {
					GroupNode group = (GroupNode)dragingNodes[i];
					if(NodeUtil.isFirstSubgroupOfSecond(targetGroup, group))
						return true;
				}
			}
		}
		else {
			return false;
		}
		return false;
	}

	// check if any groups are being dragged
	private boolean isDraggingGroups() {
		// Like isDraggingToSubgroup, this reads the current selection rather than _draggingNodes.
		Node[] dragingNodes = getDragNodes();
		if(dragingNodes != null && dragingNodes.length > 0) {
			for(int i = 0; i < dragingNodes.length; i++) {
				if(dragingNodes[i] instanceof GroupNode) {
					return true;
				}
			}
		}
		else {
			return false;
		}
		return false;
	}

	/**
	 * Returns null when the node's kind does not match the pass, so each node is handled only once
	 * across the two passes. Partners are copied or moved according to the current operation.
	 * Groups are always moved: beside the target, into targetParent, for BEFORE and AFTER, and
	 * into the target otherwise.
	 */
	private Node moveNode(Node dragingNode, 
			Node targetNode, 
			int dropIndex, 
			Node targetParent, 
			boolean partnerPass)
	{
		Node newNode = null;
		if(dragingNode instanceof PartnerNode && partnerPass) {
			PartnerNode partner = (PartnerNode)dragingNode; 
			if(getCurrentOperation() == DND.DROP_COPY) {
				newNode = NodeUtil.copyPartnerNode(partner, targetNode, dropIndex);
			}
			else {
				newNode = NodeUtil.movePartnerNode(partner, targetNode, dropIndex);
			}
		}
		else if(dragingNode instanceof GroupNode && !partnerPass) {
			GroupNode group = (GroupNode)dragingNode;
			if(targetNode != null && (currentDropLocation == LOCATION_BEFORE || 
					currentDropLocation == LOCATION_AFTER)) {
				newNode = NodeUtil.moveGroupNode(group, targetParent, dropIndex);
			}
			else
				newNode = NodeUtil.moveGroupNode(group, targetNode, dropIndex);
		}
		return newNode;
	}
	//check the move is down or not when move multiple items
	private boolean isMoveDown(Node[] movingNodes, Node targetNode, int dropIndex) {
		boolean isMovingDown = true;
		if(movingNodes != null && movingNodes.length > 1) {
			for(int i = 0; i < movingNodes.length; i++) {
				Node movingNode = movingNodes[i];
				if(movingNode instanceof PartnerNode) {
					PartnerNode partnerNode = (PartnerNode)movingNode;
					if(getCurrentOperation() != DND.DROP_COPY) {
						int index = NodeUtil.getIndexOfPartnerNode(partnerNode, targetNode);
						if(index > dropIndex)
							return false;
					}
				}
				else if(movingNode instanceof GroupNode) {
					GroupNode groupNode = (GroupNode)movingNode;
					if(targetNode != null && (currentDropLocation == LOCATION_BEFORE || 
							currentDropLocation == LOCATION_AFTER)) {
						Node parentNode = targetNode.getParent();
						//get the actual index of group node, group children come after the partner children
						//for example, drag group node 3 to group node 1
						//0 -> partner 1
						//1 -> subgroup 1
						//2 -> subgroup 2
						//3 -> subgroup 3
						int index = NodeUtil.getIndexOfGroupNode(groupNode, parentNode);
						if(index == -1)
							return false;
						else {
							if(parentNode instanceof GroupNode) {
								Person[] children = ((GroupNode)parentNode).getGroup().getPersons();
								if(children != null && children.length > 0) {
									// Group positions are shifted by the parent's person count
									// because partner children come first: with 2 persons, group
									// index 1 becomes 3, and against dropIndex 2 the move counts
									// as upward.
									index += children.length;
								}
							}
						}
						if(index > dropIndex)
							return false;
					}
				}
			}
		}
		return isMovingDown;
	}
}
