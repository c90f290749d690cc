/*
 * Toolbar action for the buddy list that hands its work to a ChatAction set with
 * setStraightToNway(true) and keeps its own enabled state in step with the current selection.
 * Selection changes, logouts and partner status changes all call checkActionSate. That method
 * turns the selection into persons, keeps only those who can chat, and enables the action only
 * when at least one remains and all of them share one community. The public static helpers
 * getAllPersons and getChattablePersons do the selection-to-person conversion.
 */
package com.ibm.collaboration.realtime.imhub.actions;

import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.imhub.model.GroupNode;
import com.ibm.collaboration.realtime.imhub.model.Node;
import com.ibm.collaboration.realtime.imhub.model.PartnerNode;
import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.livenames.PersonSelection;
import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.NestableGroup;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.internal.BaseGroup;
import com.ibm.collaboration.realtime.people.internal.PeoplePlugin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;

public class ChatButtonAction extends BuddyListAction  {

  public ChatButtonAction() {
    super();
    ChatAction chatAction = new ChatAction();
    chatAction.setStraightToNway(true);
    setBuddyListDelegate(chatAction);
  }

  public void selectionChanged(SelectionChangedEvent event) {
    super.selectionChanged(event);
    checkActionSate();
  }

  protected void handleCommunityLoginEvent(CommunityLoginEvent event) {
    // Only logout events trigger a re-check; login and other event types leave the enabled state
    // as it is.
    if (CommunityLoginEvent.TYPE_LOGGED_OUT == event.getType())
      checkActionSate();
  }

  protected void handlePartnerStatusChange() {
    checkActionSate();
  }

  public String getToolTipText() {
    return Messages.chatWithDots;
  
  }

  public static HashSet<Person> getChattablePersons(ISelection selection) {
    ArrayList<Person> allPersons = getAllPersons(selection);
    HashSet<Person> chattablePersons = new HashSet<Person>();
    // A lone selected person who can be chatted with offline is accepted even if canAcceptChat
    // would reject them. With two or more persons only canAcceptChat counts, so offline-only
    // contacts drop out of a group chat.
    if (1 == allPersons.size()) {
      Person p = allPersons.get(0);
      if (PeoplePlugin.getDefault().canOfflineChatWith(p)) {
        chattablePersons.add(p);
        return chattablePersons;
      }
    }
    for(Person p : allPersons) {
      if (! PeopleUtil.canAcceptChat(p))
        continue;
      chattablePersons.add(p);
    }
    return chattablePersons;
  }

  /**
   * Flattens the selection into a list of distinct persons in selection order, using contains
   * (Person equality) to skip repeats. A selection that is not a StructuredSelection, or elements
   * of other types, add nothing, so the result may be empty but never null.
   */
  public static ArrayList<Person> getAllPersons(ISelection selection) {
    ArrayList<Person> allPersons = new ArrayList<Person>();
    
    if (selection instanceof StructuredSelection) {
      StructuredSelection structuredSelection = (StructuredSelection)selection;
      // persons keeps its value across loop iterations, so the contains checks below are what stop
      // a group's members from being added twice.
      Person[] persons = null;
      List list = structuredSelection.toList();
      for (Object obj : list) {
        if (obj instanceof Person) {
          Person p = (Person)obj;
          if (! allPersons.contains(p))
            allPersons.add(p);
        } else if (obj instanceof PartnerNode) {
          PartnerNode pn = (PartnerNode) obj;
          Person p = pn.getPerson();
          if (! allPersons.contains(p))
            allPersons.add(p);

        } else if (obj instanceof GroupNode) {
          GroupNode gn = (GroupNode) obj;
          // getChildrenRecursive reaches partners in nested subgroups too; child nodes that are
          // not PartnerNodes, such as groups, are skipped.
          Node[] nodes = gn.getChildrenRecursive();
          for (int i = 0; i < nodes.length; ++i) {
            if (nodes[i] instanceof PartnerNode) {
              PartnerNode pn  = (PartnerNode) nodes[i];
              if (! allPersons.contains(pn.getPerson()))
                allPersons.add(pn.getPerson());
            }
          }
        } else if (obj instanceof NestableGroup) {
          // NestableGroup is tested before BaseGroup, so an object that is both contributes
          // getAllPersons rather than only its direct getPersons.
          NestableGroup g = (NestableGroup) obj;
          persons = g.getAllPersons();
        } else if (obj instanceof BaseGroup) {
          Group g = (Group) obj;
          persons = g.getPersons();
        } else if (obj instanceof PersonSelection) {
          PersonSelection psel = (PersonSelection)obj;
          Person p = psel.getPerson();
          if (!allPersons.contains(p)) {
            allPersons.add(p);
          }
        }
        if (persons != null) {
          for (int i = 0; i < persons.length; ++i) {
            Person p = persons[i];
            if (! allPersons.contains(p))
              allPersons.add(p);
          }
        }

      }
    }
    return allPersons;
  }

  /**
   * The action stays enabled for a null or empty selection and is disabled only when a non-empty
   * selection yields no chattable persons or persons from more than one community. Example:
   * persons in communities A, A and B give enabled == false.
   */
  protected void checkActionSate() {
    boolean enabled = true;
    
    // The cast assumes the inherited selection is null or a StructuredSelection.
    StructuredSelection structuredSelection = (StructuredSelection)selection;
    if (structuredSelection != null && structuredSelection.size() > 0) {
      HashSet<Person> chattablePersons = getChattablePersons(structuredSelection);

      if (0 == chattablePersons.size())
        enabled = false;
      else {
        // Verify that all of the persons being chatted with are in the same community
        String currentCommunityId = null;
        // Each community id is compared with the first one seen; the first mismatch disables the
        // action and stops the scan.
        for (Person chatablePerson : chattablePersons) {
          String communityId = chatablePerson.getCommunityId();
          if (null == currentCommunityId) {
            currentCommunityId = communityId;
            continue;
          }
          if (! currentCommunityId.equals(communityId)) {
            enabled = false;
            break;
          }
        }
      }
    }
    setEnabled(enabled);
    // Fires the property change with null values so that listeners re-read the enabled state.
    firePropertyChange("enabled", null, null);
  }
}
