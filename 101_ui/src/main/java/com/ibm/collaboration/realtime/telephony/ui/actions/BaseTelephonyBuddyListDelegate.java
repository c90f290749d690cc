/*
 * Supplies the shared behaviour of buddy-list telephony actions: it gathers the people behind the
 * current selection, decides enablement and pushes enablement changes to the UI. Enablement splits
 * by placement. Menu-bar instances depend only on whether any community is logged in, while
 * toolbar instances collect the selected persons through ActionUtil and hand them to the
 * subclass's isEnabledForToolBar(List). Community login events, partner status changes and menu
 * opening all end in a property change on IAction.ENABLED, so listeners re-read isEnabled. Toolbar
 * refreshes are posted to the display thread and reach ImHub by action id.
 */
package com.ibm.collaboration.realtime.telephony.ui.actions;

import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.imhub.ImHub;
import com.ibm.collaboration.realtime.imhub.actions.ActionUtil;
import com.ibm.collaboration.realtime.imhub.actions.BuddyListAction;
import com.ibm.collaboration.realtime.imhub.model.GroupNode;
import com.ibm.collaboration.realtime.imhub.model.PartnerNode;
import com.ibm.collaboration.realtime.livenames.PersonSelection;
import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.IPersonProvider;
import com.ibm.collaboration.realtime.people.NestableGroup;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;

abstract public class BaseTelephonyBuddyListDelegate extends BuddyListAction
                                       implements IMenuListener, IPersonProvider {


  /**
   * With a null id, refreshStatus skips its toolbar update for as long as getId stays null.
   */
  public BaseTelephonyBuddyListDelegate() {
    //null id will prevent this from being used as a ImHub toolbar action
    super(null);
  }

  /**
   * Copies the id into a final local so the runnable posted with asyncExec can read it. The update
   * runs later on the UI thread and is dropped if ImHub has no default view by then.
   */
  public void refreshStatus() {
    // we only worry about the Toolbars
    final String id = this.getId();
    if (id != null && isToolBarAction()) {

      Display.getDefault().asyncExec(new Runnable() {
        public void run() {
          ImHub view = ImHub.getDefault();
          if (view != null) {
            view.updateToolbarAction(id);
          }
        }
      });
    }
  }

  /* (non-Javadoc)
   * @see com.ibm.collaboration.realtime.ui.util.IButton#getToolTipText()
   */
  public String getToolTipText() {
    return Messages.invite_to_call;
  }

  /* (non-Javadoc)
   * @see com.ibm.collaboration.realtime.people.IPersonProvider#getPersons()
   */
  public Person[] getPersons() {
    // A HashSet merges persons reached through several selected items, so a person selected both
    // directly and inside a selected group is returned once. The result order therefore does not
    // follow the selection order.
    HashSet people = new HashSet();
    // Any other kind of selection, including null, yields an empty array rather than null.
    if (getCurrentSelection() instanceof StructuredSelection) {
      StructuredSelection ss = (StructuredSelection) getCurrentSelection();
      Iterator iter = ss.iterator();
      while (iter.hasNext()) {
        Object selection = iter.next();
        if (selection instanceof Person) {
          Person person = (Person)selection;
          people.add(person);
        } else if (selection instanceof PartnerNode) {
          Person person = ((PartnerNode)selection).getPerson();
          people.add(person);
        } else if (selection instanceof Group) {
          Person[] persons = (Person[]) null;
          // Groups that are a NestableGroup are expanded with getAllPersons and others with
          // getPersons; a null array adds no one.
          if(selection instanceof NestableGroup) {
            NestableGroup nest = (NestableGroup)selection;
            persons = nest.getAllPersons();
          } else {
            persons = ((Group)selection).getPersons();
          }
          if(persons != null) {
            for(int i=0;i<persons.length;i++) {
              Person person = persons[i];
              people.add(person);
            }
          }
        } else if(selection instanceof GroupNode){
          Person [] persons = (Person[]) null;
          Group group = ((GroupNode)selection).getGroup();
          if(group instanceof NestableGroup) {
            NestableGroup nest = (NestableGroup)group;
            persons = nest.getAllPersons();
          } else {
            persons = group.getPersons();
          }
          if(persons != null) {
            for(int i=0;i<persons.length;i++) {
              Person person = persons[i];
              people.add(person);
            }
          }
        } else if (selection instanceof PersonSelection) {
          Person person = ((PersonSelection)selection).getPerson();
          people.add(person);
        }
      }
    }
    return (Person[])people.toArray(new Person[people.size()]);
  }

  /**
   *
   * @param person
   * @return true if the person can accept a chat
   */
  protected boolean accept(Person person) {
    // True only for a non-null person for whom PeopleUtil.canAcceptChat holds; null gives false
    // without calling PeopleUtil.
    boolean accept = false;

    if (person != null && PeopleUtil.canAcceptChat(person)) {
      accept = true;
    }

    return accept;
  }

  public void selectionChanged(SelectionChangedEvent event)
  {
	  super.selectionChanged(event);
  }

  /**
   * {@inheritDoc}
   */
  public void menuAboutToShow(IMenuManager manager) {
    // force action to refresh (and possibly disable itself)
    firePropertyChange(IAction.ENABLED, null, null);
  }

  protected void handleCommunityLoginEvent(CommunityLoginEvent event) {
    // Only login events of type 2 trigger a recheck; other event types leave enablement as it was.
    if(2 == event.getType() ) {
      checkActionSate();
    }
  }
  protected void handlePartnerStatusChange()
  {
	checkActionSate();
  }
  /**
   * Enables the action only for exactly one selected item. Zero or several items disable it, and a
   * single item takes the result of isEnabled. The cast assumes getCurrentSelection returns a
   * StructuredSelection or null. The property change is fired on every path so that bound widgets
   * refresh.
   */
  protected void checkActionSate() {
     // only a single selection can enable the action
     boolean enabled = false;
     StructuredSelection sel = (StructuredSelection)getCurrentSelection();
     if ( (sel != null) && (sel.size() > 0) ) {
       if (sel.size() > 1) {
         setEnabled(false);
       }
       else {
         enabled = isEnabled();
       }
       setEnabled( enabled );
     } else {
       setEnabled(false);
     }
     firePropertyChange(IAction.ENABLED, null, null);
   }

   /**
    * Utility method to check enablement based on selected and persons and
    * user/community partner status
    * @return true if action should be enabled
    */
   public boolean isEnabled() {
     boolean isEnabled = false;

     if (isToolBarAction() ) {
       isEnabled = isEnabledForToolBar();
     } else {
       isEnabled = isEnabledForMenuBar();
     }
     return isEnabled;
   }

  /**
   * True exactly when CommunityUtil reports any community logged in; the selection is not
   * consulted.
   */
  private boolean isEnabledForMenuBar() {
    boolean isEnabled;
    if ( CommunityUtil.isAnyCommunityLoggedIn()  ) {
      isEnabled = true;
    } else {
      isEnabled = false;
    }
    return  isEnabled;
  }

   /**
    * If in ImHub,
    * is the person feature enabled based on if we have any persons and if those
    * persons are partners or a community or if none are partners or a community?
    */
   private  boolean isEnabledForToolBar () {
     boolean isEnabled = false;

     // Reads the inherited selection field rather than getCurrentSelection and casts it to
     // StructuredSelection. A null or empty selection returns false without calling the subclass.
     if ( (selection != null) && (((StructuredSelection)selection).size() > 0) ) {
       StructuredSelection sel = (StructuredSelection)selection;
       ArrayList selPersons = ActionUtil.getAllPersons(sel);
        isEnabled = isEnabledForToolBar(selPersons);
     }

     return isEnabled;
   }

   /**
    * Subclasses decide toolbar enablement from the persons ActionUtil.getAllPersons found in a
    * non-empty selection.
    */
   protected abstract boolean isEnabledForToolBar(List selPersons);
}
