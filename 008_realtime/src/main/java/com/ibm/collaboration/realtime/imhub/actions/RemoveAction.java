/*
 * Removes the selected contacts and groups from the contact list after the user confirms. When
 * exactly one selected person has no partner node anywhere in the tree, it instead opens the
 * add-contact wizard for that person. getText sets the removeAction flag that run and isEnabled
 * then read, so menuAboutToShow reloads the selection and recomputes the text before the menu
 * opens. run pauses tree updates and picks the node to select once the removal is done. It then
 * removes persons before groups, saves the buddy list and applies that selection. A remove-all
 * choice made in a dialog reaches removePerson through a data entry on the person.
 */
package com.ibm.collaboration.realtime.imhub.actions;

import com.ibm.collaboration.realtime.addpartnerwizard.CreateWizardAction;
import com.ibm.collaboration.realtime.alert.storage.AlertStorageMgr;
import com.ibm.collaboration.realtime.buddylist.BuddyListUtil;
import com.ibm.collaboration.realtime.buddylist.internal.BuddyListMgr;
import com.ibm.collaboration.realtime.imhub.ImHub;
import com.ibm.collaboration.realtime.imhub.ImHubTreeMgr;
import com.ibm.collaboration.realtime.imhub.ImHubUtil;
import com.ibm.collaboration.realtime.imhub.model.GroupNode;
import com.ibm.collaboration.realtime.imhub.model.Node;
import com.ibm.collaboration.realtime.imhub.model.PartnerNode;
import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.people.PrivateGroup;
import com.ibm.collaboration.realtime.people.actions.GroupAction;
import com.ibm.collaboration.realtime.people.internal.GroupUtil;
import com.ibm.collaboration.realtime.ui.util.ImageCache;
import com.ibm.rcp.jface.viewers.TableViewer;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Vector;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;

public class RemoveAction extends GroupAction implements IMenuListener {
  /**
   * Set by getText: true means run removes the selection, false means run opens the add-contact
   * wizard. It starts true, so the action removes until getText first decides otherwise.
   */
  private boolean removeAction = true;
  
  /**
   * Key of the per-person data flag set when the user picks remove-all in
   * warnPersonDeletionMultipleInstances; removePerson reads it and resets it to FALSE after use.
   */
  private final static String	DELETE_ALL_INSTANCES = "delete-all-instances";

  public RemoveAction() {
    super(Messages.removeFromContactListMenuItem, 1);
  }

  /**
   * In remove mode nothing happens unless the action is enabled and warn returns true; in add mode
   * the wizard opens only for exactly one selected person.
   */
  public void run() {
    if(removeAction) {
    		if(this.isEnabled()) {
    			if(this.warn()) {
    			    ImHubTreeMgr imHubTreeMgr = BuddyListMgr.getInstance().getImHubTreeMgr();
    			    try {
    					// Updates stay paused for the whole removal so the tree is not rebuilt
    					// item by item; the finally block resumes them even when removal throws.
    					imHubTreeMgr.setPauseUpdates(true);
    					imHubTreeMgr.enableUpdatePause(false);
    					// Stays null when the viewer is not a tree, the selection is empty or no
    					// candidate is found, and then no selection is set afterwards.
    					Node nextDesiredItemToSelect = null;
    				    
						// The next node is chosen from the current tree before anything is
						// removed, since those items are gone afterwards. Only the first selected
						// element decides which sibling list is searched.
						if(imHubTreeMgr.getController() instanceof TreeViewer) {
							StructuredSelection selection = (StructuredSelection) ((TreeViewer) imHubTreeMgr.getController()).getSelection();
							if(selection.size() > 0) {
								Object selectedObject = selection.getFirstElement();
								if(selectedObject instanceof GroupNode) {
									GroupNode groupNode = (GroupNode) selectedObject;
									Group selectedGroup = groupNode.getParentGroup();
									TreeItem[] listOfTreeItems = null;
									// A group with no parent group is top level, so its siblings
									// are the tree's root items; otherwise they are the children
									// of the parent group's tree item.
									if(selectedGroup == null) {
										listOfTreeItems = ((TreeViewer) imHubTreeMgr.getController()).getTree().getItems();
									} else {
										listOfTreeItems = ((TreeItem) imHubTreeMgr.getGroupTreeItem(selectedGroup)).getItems();
									}
									// Stays 0 if the group is not found among the siblings, so the
									// downward search then starts at the second item and the
									// upward search is skipped.
									int indexOfSelectedItem = 0;
									for(int i=0; i<listOfTreeItems.length; i++) {
										Node nodeToCheck = (Node) listOfTreeItems[i].getData();
										if(nodeToCheck instanceof GroupNode) {
											if(((GroupNode) nodeToCheck).equals(selectedObject)) {
												indexOfSelectedItem = i;
											}
										}
									}
									/* try the items below the selectedGroupNode */
									for(int i=indexOfSelectedItem+1; i<listOfTreeItems.length; i++) {
										// A sibling qualifies only if it matches no selected
										// element. Example: siblings A, B, C, D with B and C
										// selected and B first; index is 1, C at 2 is skipped as
										// selected, and D at 3 is chosen.
										boolean goodCandidate = false;
										TreeItem candidate = listOfTreeItems[i];
										for(Object selectedNode : selection.toList()) {
											if(((Node)candidate.getData()).equals(selectedNode)) {
												goodCandidate = true;
												break;
											}
										}
										if(!goodCandidate) {
											nextDesiredItemToSelect = (Node) candidate.getData();
											break;
										}
									}
									/* try the items above the selectedGroupNode */
									if(nextDesiredItemToSelect == null) {
										// Scans from the first sibling downward, so the topmost
										// unselected sibling above the selection is picked, not
										// the one right above it.
										for(int i=0; i<indexOfSelectedItem; i++) {
											boolean goodCandidate = false;
											TreeItem candidate = listOfTreeItems[i];
											for(Object selectedNode : selection.toList()) {
												if(((Node)candidate.getData()).equals(selectedNode)) {
													goodCandidate = true;
													break;
												}
											}
											if(!goodCandidate){
												nextDesiredItemToSelect = (Node) candidate.getData();
												break;
											}
										}
									}
									// With no unselected sibling left, the group's parent node is
									// chosen instead, if it has one.
									if(nextDesiredItemToSelect == null) {
										Node parentNodeOfSelectedGroup = groupNode.getParent();
										if(parentNodeOfSelectedGroup != null)
											nextDesiredItemToSelect = parentNodeOfSelectedGroup;
									}
								}
								if(selectedObject instanceof PartnerNode) {
									// For a contact, the siblings are the children of its parent
									// group's tree item, searched the same way: first below, then
									// from the top.
									TreeItem partnerTreeItem = (TreeItem) imHubTreeMgr.getGroupTreeItem(((PartnerNode) selectedObject).getParentGroup());
									TreeItem[] listOfTreeItems = partnerTreeItem.getItems();
									int indexOfSelectedItem= 0;
									for(int i=0; i<listOfTreeItems.length; i++) {
										Node nodeToCheck = (Node) listOfTreeItems[i].getData();
										if(nodeToCheck instanceof PartnerNode) {
											if(((PartnerNode) nodeToCheck).equals(selectedObject)) {
												indexOfSelectedItem = i;
											}
										}
									}
									/* try the items below the selectedPartnerNode */
									for(int i=indexOfSelectedItem+1; i<listOfTreeItems.length; i++) {
										boolean goodCandidate = false;
										TreeItem candidate = listOfTreeItems[i];
										for(Object selectedNode : selection.toList()) {
											if(((Node)candidate.getData()).equals(selectedNode)) {
												goodCandidate = true;
												break;
											}
										}
										if(!goodCandidate) {
											nextDesiredItemToSelect = (Node) candidate.getData();
											break;
										}
									}
									/* try the items above the selectedPartnerNode */
									if(nextDesiredItemToSelect == null) {
										for(int i=0; i<indexOfSelectedItem; i++) {
											boolean goodCandidate = false;
											TreeItem candidate = listOfTreeItems[i];
											for(Object selectedNode : selection.toList()) {
												if(((Node)candidate.getData()).equals(selectedNode)) {
													goodCandidate = true;
													break;
												}
											}
											if(!goodCandidate){
												nextDesiredItemToSelect = (Node) candidate.getData();
												break;
											}
										}
									}
									// If every contact in the group is selected, the group node
									// itself is selected afterwards.
									if(nextDesiredItemToSelect == null) {
										nextDesiredItemToSelect = (Node) partnerTreeItem.getData();
									}
								}
							}
						}
	
						// Persons are removed first, then groups, each from the lists last set
						// through setPersons and setGroups.
						removePersons();
					removeGroups();
						
						// re-enable updates
						imHubTreeMgr.enableUpdatePause(true);
						// Updates resume here so the saved list and the selection below follow the
						// removals; the finally block repeats these two calls on every path,
						// including a throw.
						imHubTreeMgr.setPauseUpdates(false, false);
	
						// Update the tree selecting the node that follows next to the last selected element from the original list
						BuddyListMgr.getInstance().saveBuddyList();
						
	    				// A tree viewer gets the node picked above as its selection and then a
	    				// refresh; a table viewer has its current selection set again.
	    				if(imHubTreeMgr.getController() instanceof TreeViewer) {
	    					if(nextDesiredItemToSelect != null) {
	    						((TreeViewer) imHubTreeMgr.getController()).setSelection(new StructuredSelection(nextDesiredItemToSelect));
	    					}
							((TreeViewer) imHubTreeMgr.getController()).refresh();
	    				} else if(imHubTreeMgr.getController() instanceof TableViewer) {
	    					ISelection tempSelection = ((TableViewer) imHubTreeMgr.getController()).getSelection();
	    					((TableViewer) imHubTreeMgr.getController()).setSelection(tempSelection);
	    				}
	    			} finally {
	    				// Runs even if removal throws, so enableUpdatePause is always turned back
	    				// on and tree updates are resumed.
	    				imHubTreeMgr.enableUpdatePause(true);
	    				imHubTreeMgr.setPauseUpdates(false, false);
	    			}
				}
    		}
    } else {
      // In add mode, a selection of zero or several persons does nothing.
      if(getPersons() != null) {
        if(getPersons().length == 1) {
          CreateWizardAction createWizardAction = new CreateWizardAction(getPersons()[0]);
          createWizardAction.run();
        }
      }
    }
  }

  // Ask the user to confirm the deletion of the selected groups and contacts.
  private boolean warn() {
	    // Returns true unless a dialog is cancelled or closed; a selection matching none of the
	    // checks below returns true without any dialog.
	    boolean bContinue = true;
		PrivateGroup selectedGroup = null;
	    
		Shell shell = ImHubUtil.getShell();
		String[] buttons = new String[] { IDialogConstants.OK_LABEL,
				IDialogConstants.CANCEL_LABEL };
		String message = null;
		Image img = ImageCache.getImage("/images/ST_Logo_new_16x16.png");

		// The checks run in order: mixed or multi-group selections, then a single public or
		// external group, then a single private group, and only then contacts.
		if(isMixedSelection() || areMultipleGroupsSelected()) {
			// there's a mix of selection, display general warning
			message = Messages.deleteGroupsOrPartnersConfirm;
	        // Default button index 1 makes Cancel the default, so pressing Enter does not confirm.
	        MessageDialog md = new MessageDialog(shell,
				  Messages.groupSlashPartnerDeletion, img, message,
	                  MessageDialog.QUESTION,
	                  buttons, 1);
			md.open();
			
            // Closing the dialog without pressing a button gives SWT.DEFAULT, which is treated
            // like Cancel.
            int returnCode = md.getReturnCode();

            // 'Cancel' button pressed
            if (returnCode == IDialogConstants.CANCEL_ID ||
      			  returnCode == SWT.DEFAULT) {
		              bContinue = false;
            }
			return bContinue;
		}
		
		if(isSinglePublicGroupSelected() || isSingleExternalGroupSelected()) {
			Group group = getGroups()[0];
			message = NLS.bind(Messages.removeTheGroupConfirm, group.getName());
	        MessageDialog md = new MessageDialog(shell,
				  Messages.groupSlashPartnerDeletion, img, message,
	                  MessageDialog.QUESTION,
	                  buttons, 1);
			md.open();
			
            int returnCode = md.getReturnCode();

            // 'Cancel' button pressed
            if (returnCode == IDialogConstants.CANCEL_ID ||
      			  returnCode == SWT.DEFAULT) {
		              bContinue = false;
            }

            return bContinue;
		}
		
		if(isSinglePrivateGroupSelected()) {
			selectedGroup = (PrivateGroup) getGroups()[0];
			// A private group with members gets the warning that its contacts go with it; an empty
			// one gets the plain confirmation.
			if(!GroupUtil.isEmpty(selectedGroup)) {
				message = NLS.bind(Messages.removing_the_group_will_also_remove, selectedGroup.getName());
		        MessageDialog md = new MessageDialog(shell,
					  Messages.groupSlashPartnerDeletion, img, message,
		                  MessageDialog.QUESTION,
		                  buttons, 1);
				md.open();
				
	            int returnCode = md.getReturnCode();
	
	            // 'Cancel' button pressed
	            if (returnCode == IDialogConstants.CANCEL_ID ||
	      			  returnCode == SWT.DEFAULT) {
			              bContinue = false;
	            }
			} else {
				message = NLS.bind(Messages.removeTheGroupConfirm, selectedGroup.getName());
		        MessageDialog md = new MessageDialog(shell,
					  Messages.groupSlashPartnerDeletion, img, message,
		                  MessageDialog.QUESTION,
		                  buttons, 1);
				md.open();
				
	            int returnCode = md.getReturnCode();

	            // 'Cancel' button pressed
	            if (returnCode == IDialogConstants.CANCEL_ID ||
	      			  returnCode == SWT.DEFAULT) {
			              bContinue = false;
	            }
			}
            return bContinue;
		}
		
		// A single contact goes through warnSinglePersonDeletion, whose dialogs can also mark the
		// person for removal of every instance.
		if(isSinglePersonSelected()) {
			PersonInternal personInternal = (PersonInternal) getPersons()[0];
			bContinue = warnSinglePersonDeletion(personInternal, shell);
		} else if(areMultiplePersonsSelected()) {
			// offer to remove the alerts of the selected contacts along with them
			Person[] persons = getPersons();
			// The alerts toggle is offered only when at least one selected contact has alerts; its
			// initial state comes from the stored preference.
			if(containAlerts(persons)) {
	        		String msg = Messages.removeContacts;
					
		            String sli = Messages.alsoRemoveAlertsMulti;
		            String[] btns = new String[] { IDialogConstants.YES_LABEL,
		              	  IDialogConstants.CANCEL_LABEL };
		            MessageDialogWithToggle dlg = new MessageDialogWithToggle(shell,
		            			Messages.groupSlashPartnerDeletion, img, msg, MessageDialog.QUESTION,
		            				btns, 0, sli,getDeleteAlertsPref());
		            // The store and key tie the toggle to the same key that getDeleteAlertsPref
		            // and saveDeleteAlertsPref use.
		            dlg.setPrefStore(com.ibm.collaboration.realtime.imhub.ImHub.getDefault().getPreferenceStore());
		            dlg.setPrefKey("deleteAlertsWithContacts");
		            dlg.open();
					
		            // Only Yes continues. On Yes with the toggle checked, alerts are cleared here,
		            // before any contact is removed in run.
		            bContinue = (IDialogConstants.YES_ID == dlg.getReturnCode());

		            if (bContinue) {
			              if (dlg.getToggleState()) {
			            	  deleteAlerts(persons);
			              }
			              // The toggle state is stored only on Yes, so cancelling leaves the
			              // preference as it was.
			              saveDeleteAlertsPref(dlg.getToggleState());
		            }
			} else {
				String msg = Messages.removeContacts;
		        MessageDialog md = new MessageDialog(shell, Messages.groupSlashPartnerDeletion, img, msg, MessageDialog.QUESTION, buttons, 1);
				md.open();
				
		        int returnCode = md.getReturnCode();

		        // 'Cancel' button pressed
		        if (returnCode == IDialogConstants.CANCEL_ID ||
      			  returnCode == SWT.DEFAULT)  {
		              bContinue = false;
		        }
			}		
        }
		return bContinue;
  }

  /**
   * Returns false without a dialog when the person has no partner node or the node's parent group
   * is public, so run then removes nothing. The node's parent is cast to GroupNode.
   */
  private boolean warnSinglePersonDeletion(PersonInternal personInternal, Shell shell) {
	boolean confirmed = false;
	PartnerNode partnerNode = ActionUtil.getPartnerNode(personInternal);

	if(partnerNode != null && !GroupUtil.isPublicGroup(((GroupNode) partnerNode.getParent()).getGroup())) {
		// Several instances in the tree get the three-button dialog; a single instance gets the
		// plain confirmation.
		if(multipleInstancesExistInList(personInternal)) {
			confirmed = warnPersonDeletionMultipleInstances(personInternal, shell);
	    } else {
	    	confirmed = warnPersonDeletionSingleInstance(personInternal, shell);
	    }
	}
	return confirmed;
  }
  
  // Display a confirmation dialog allowing the user to choose whether to delete all instances
  // of person or just the one selected.
  private boolean warnPersonDeletionMultipleInstances(PersonInternal personInternal, Shell shell)
  {
	boolean confirmed;
	Vector alerts = personInternal.getAlerts();
	Image img = ImageCache.getImage("/images/ST_Logo_new_16x16.png");

	// Button order fixes the results: index 0 removes the selected instance, 1 removes all
	// instances, and 2 cancels.
	String[] buttons = 
	{ 
		Messages.removeSelected, 
		Messages.removeAll, 
		Messages.cancel
	};
	    
	// check open alert
	if( ( alerts != null ) && ( alerts.size() > 0 ) )
	{
		String msg = MessageFormat.format(Messages.removeContact, personInternal.getDisplayName() );
		    
		String sli = NLS.bind(Messages.alsoRemoveAlerts,personInternal.getDisplayName());
	
		MessageDialogWithToggle dlg = new MessageDialogWithToggle(shell,
					Messages.groupSlashPartnerDeletion, img, msg, MessageDialog.QUESTION,
						buttons, 0, sli,getDeleteAlertsPref());
		dlg.setPrefStore(ImHub.getDefault().getPreferenceStore());
		dlg.setPrefKey("deleteAlertsWithContacts");
		dlg.open();
				    
		// the toggle dialog numbers custom buttons from 256 on
		int ch = dlg.getReturnCode();
		// 256 is remove-selected and 257 is remove-all; any other code, including closing the
		// dialog, cancels.
		if (256 == ch) {
			confirmed = true;
		} else if (257 == ch) {
			confirmed = true;
			// Read later by removePerson after run goes ahead; it is never set on cancel.
			personInternal.setData(DELETE_ALL_INSTANCES, Boolean.TRUE);
		} else {
			confirmed = false;
		}
			
		if (confirmed) {
	        // Alerts are cleared and saved and the status refreshed right away, before the contact
	        // is removed in run.
	        if (dlg.getToggleState()) {
		        personInternal.clearAlerts();
		        AlertStorageMgr.getInstance().saveAlerts();
		        personInternal.refreshStatus();
	        }
	        saveDeleteAlertsPref(dlg.getToggleState());
	   }
	} else {
		// Without alerts, the plain dialog returns the button index: 0 removes the selected
		// instance, 1 removes all, anything else cancels.
		String msg = NLS.bind(Messages.removeContact, personInternal.getDisplayName() );
	    MessageDialog md = new MessageDialog(shell, Messages.groupSlashPartnerDeletion, img, msg,
		    			MessageDialog.QUESTION, buttons, 0 );
	    md.open();
	    int ch = md.getReturnCode();

	    if (0 == ch) {
	    	confirmed = true;
	    } else if (1 == ch) {
	    	confirmed = true;
	    	personInternal.setData(DELETE_ALL_INSTANCES, Boolean.TRUE);
	    } else {
	    	confirmed = false;
	    }
	}	
	return confirmed;
  }
  
  // Display a confirmation dialog for removing a person that appears only once in the list.
  private boolean warnPersonDeletionSingleInstance(PersonInternal personInternal, Shell shell) {
	boolean confirmed = false;
	Image img = ImageCache.getImage("/images/ST_Logo_new_16x16.png");
	String msg = null;
	    
	// check open alert
	Vector alerts = personInternal.getAlerts();
	// With alerts, a Yes/Cancel dialog carries the toggle; only Yes confirms.
	if( ( alerts != null ) && ( alerts.size() > 0 ) ) {
		msg = MessageFormat.format(Messages.removeContact, personInternal.getDisplayName() );
		    
		String sli = NLS.bind(Messages.alsoRemoveAlerts, personInternal.getDisplayName() );
		String[] buttons = new String[] { IDialogConstants.YES_LABEL,
					IDialogConstants.CANCEL_LABEL };
		MessageDialogWithToggle dlg = new MessageDialogWithToggle(shell,
				Messages.groupSlashPartnerDeletion, img, msg, MessageDialog.QUESTION,
					buttons, 0, sli,getDeleteAlertsPref());
		dlg.setPrefStore(com.ibm.collaboration.realtime.imhub.ImHub.getDefault().getPreferenceStore());
		dlg.setPrefKey("deleteAlertsWithContacts");
		dlg.open();
			    
		confirmed = (IDialogConstants.YES_ID == dlg.getReturnCode());
			
		if (confirmed) {
			if (dlg.getToggleState()) {
				personInternal.clearAlerts();
		        AlertStorageMgr.getInstance().saveAlerts();
		        personInternal.refreshStatus();
			}
			saveDeleteAlertsPref(dlg.getToggleState());
		}
			    
	} else {
		// Without alerts, the OK/Cancel dialog has Cancel as default, and open returns the button
		// index, so only 0 (OK) confirms.
		String message = NLS.bind(Messages.removeContact, personInternal.getDisplayName());
			    
	    String[] buttons = new String[] { IDialogConstants.OK_LABEL,
					IDialogConstants.CANCEL_LABEL };
	    MessageDialog md = new MessageDialog(shell,
	    		Messages.groupSlashPartnerDeletion, img, message, MessageDialog.QUESTION,
					buttons, 1);
	    int returnCode = md.open();
			    
		if (returnCode == 0) {
	      confirmed = true;
	    }
	}
	return confirmed;	
  }  
  
  /**
   * True only when the tree holds more than one partner node for the person; a null result counts
   * as not multiple.
   */
  private boolean multipleInstancesExistInList(Person person) {
	    PartnerNode[] partnerNodes = BuddyListMgr.getInstance().getImHubTreeMgr().getPartnerNodes(person, true);
	    if(partnerNodes != null && partnerNodes.length > 1) {
	    	return true;
	    }
	    return false;
  }
  
  /**
   * Used as the initial toggle state; the dialogs store it back only when the user confirms.
   */
  private boolean getDeleteAlertsPref() {
	  return ImHub.getDefault().getPrefAsBoolean("deleteAlertsWithContacts");
  }

  private void saveDeleteAlertsPref(boolean pref) {
	  ImHub.getDefault().storePref("deleteAlertsWithContacts", pref);
  }

  /**
   * True as soon as one person has a non-empty alert list; every element is cast to
   * PersonInternal.
   */
  private boolean containAlerts(Person[] persons) {
	for(int i = 0; i < persons.length; i++) {
		PersonInternal pe = (PersonInternal)persons[i];
		if(pe.getAlerts() != null && pe.getAlerts().size() > 0) {
			return true;
		}
	 }
	 return false;
  }
  /**
   * Alerts are saved after each person whose list is cleared, so storage is written once per such
   * person.
   */
  private void deleteAlerts(Person[] persons) {
    for(int i = 0; i < persons.length; i++) {
      PersonInternal pe = (PersonInternal)persons[i];
      if(pe.getAlerts() != null && pe.getAlerts().size() > 0) {
      	pe.clearAlerts();
      	AlertStorageMgr.getInstance().saveAlerts();
      }
    }
  }
  
  /**
   * Besides returning the label, this sets removeAction. Only one selected person with no partner
   * node from ActionUtil and zero or null nodes from the tree switches to add mode. Every other
   * case, including no persons or several, selects remove. Example: one person with zero partner
   * nodes gives addToContactList and removeAction false.
   */
  public String getText() {
    Person[] persons = getPersons();
    if (persons != null && persons.length==1) {
      PartnerNode node = ActionUtil.getPartnerNode(persons[0]);
      if (node != null) {
        removeAction = true;
        return Messages.removeFromContactList;
      } else {
      	PartnerNode[] partnerNodes = BuddyListMgr.getInstance().getImHubTreeMgr().getPartnerNodes(persons[0], true);
      	if(partnerNodes == null || partnerNodes.length == 0) {
	        removeAction = false;
	        return Messages.addToContactList;
      	}
      	removeAction = true;
        return Messages.removeFromContactList;
      }
    }
    removeAction = true;
    return Messages.removeFromContactList;
  }

  /**
   * In add mode the action is always enabled; in remove mode validateSelection must pass.
   */
  public boolean isEnabled() {
   boolean enabled = true;
   if(removeAction && !validateSelection(getGroups(), getPersons())) {
      enabled = false;
   }
   return enabled;
  }

  /**
   * Needs at least one group or person. A contact in a public or external group may be removed
   * only when that group is also selected. Example: contact X in public group P; the selection {X}
   * is refused, while {X, P} is allowed.
   */
  public boolean validateSelection(Group[] groups, Person[] persons) {
    boolean hasGroups = groups!=null && groups.length > 0;
    boolean hasPersons = persons!=null && persons.length > 0;
    boolean enabled = hasGroups || hasPersons;
    if (enabled) {
    	ArrayList<Group> tempGroups = new ArrayList<Group>();
    	if(groups != null) {
		    for(int i=0; i<groups.length; i++) {
		    	tempGroups.add(groups[i]);
		    }
    	}
	    // Persons without a partner node are not checked against any group.
	    for(Person person : hasPersons ? persons : new Person[0]) {
	        PartnerNode partnerNode = ActionUtil.getPartnerNode(person);
	    	if(partnerNode != null) {
	    		Group parentGroup = partnerNode.getParentGroup();
	    		if(GroupUtil.isPublicGroup(parentGroup) && !tempGroups.contains(parentGroup)) {
	    			// contact's public group is not selected so cannot delete contact
	    			return false;
	    		}
	    		if(GroupUtil.isExternalGroup(parentGroup) && !tempGroups.contains(parentGroup)) {
	    			// contact's external group is not selected so cannot delete contact
	    			return false;
	    		}
	    	}
	    }
    }
    return enabled;
  }
  
  /**
   * The old text is read with the old selection; then the selection is reloaded and the text
   * recomputed, which also resets removeAction.
   */
  public void menuAboutToShow(IMenuManager manager) {
    String curText = this.getText();
    setPersons(BuddyListUtil.getSelectedPersons());
    setGroups(BuddyListUtil.getSelectedGroups());
    String newText = this.getText();
    // The text event fires only when the label changed, while enabled is re-announced every time
    // with null values.
    if (newText != null && newText.compareTo(curText) != 0) {
      this.setText(getText());
      this.firePropertyChange("text", curText, newText);
    }
    firePropertyChange("enabled", null, null);
  }
  
  private void removePersons() {
    Person[] persons = getPersons();
    // Each selected person is removed in turn; confirmation already happened in warn.
    for (Person person : persons) {
      removePerson((PersonInternal)person);
    }
  }

  public void removePerson(PersonInternal person) {
	// With the remove-all flag set, every private-group instance is removed and the flag is reset
	// to FALSE, so later removals start from one instance.
	Boolean deleteAllInstances = (Boolean) person.getData(DELETE_ALL_INSTANCES);
	
	if (deleteAllInstances != null && deleteAllInstances.equals(Boolean.TRUE)) {
		removeAllPersonInstances(person);
		person.setData(DELETE_ALL_INSTANCES, Boolean.FALSE);
	} else {
		// Without the flag, only the instance found by ActionUtil is removed from its private
		// group, or all instances when none is found.
		PartnerNode partnerNode = ActionUtil.getPartnerNode(person);
	    if(null == partnerNode) {
	    	removeAllPersonInstances(person);
	    } else {
    		Group group = partnerNode.getParentGroup();
    		if(GroupUtil.isPrivateGroup(group)) {
    	          PrivateGroup pg = (PrivateGroup)group;
    	          pg.removePerson(partnerNode.getPerson());
    			  // The partner-removed event is sent only on this single-instance private-group
    			  // path.
    			  com.ibm.collaboration.realtime.imhub.ImHubUtil.sendPartnerRemovedEvent(person, group);
    		}
	    }
	}
	// The person leaves the people service on every path, whether or not a tree instance was
	// removed.
	PeopleUtil.getPeopleService().remove(person);
  }
  
  /**
   * Only instances in private groups are removed; nodes in other groups stay. A null node list
   * means there is nothing to remove.
   */
  private void removeAllPersonInstances(Person person) {
	PartnerNode[] partnerNodes = BuddyListMgr.getInstance().getImHubTreeMgr().getPartnerNodes(person, true);
	if (partnerNodes == null) {
		return;
	}
	for (PartnerNode partnerNode : partnerNodes) {
		Group group = partnerNode.getParentGroup();
		if (GroupUtil.isPrivateGroup(group)) {
	          PrivateGroup pg = (PrivateGroup)group;
	          pg.removePerson(partnerNode.getPerson());
		} 
	}
  }

  /**
   * A null group array or null entries in it are skipped.
   */
  private void removeGroups() {
    Group[] groups = getGroups();
    if (groups != null) {
    	for (Group group : groups) {
        if (group != null) {
          removeGroup(group);
        }
      }
    }
  }
  
  /**
   * A subgroup of a private group is detached through that parent; any other group with a tree
   * node has its node removed. The group is then removed and the event sent even when no node was
   * found.
   */
  public void removeGroup(Group group) {
    GroupNode node = ActionUtil.getGroupNode(group);
    if(node != null) {
      Group parentGroup = node.getParentGroup();
      if(parentGroup != null && GroupUtil.isPrivateGroup(parentGroup)) {
        ((PrivateGroup) parentGroup).removeSubGroup(group);
      } else {
    	node.remove();
      }
    }
    GroupUtil.removeGroup(group);
    ImHubUtil.sendGroupRemovedEvent(group);
  }
}
