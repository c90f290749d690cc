/*
 * Adapts the telephony person action to DialogActionRunnable so that a dialog can offer a call for
 * the people it has selected. setSelection keeps only the Person objects of a structured selection
 * and hands them to the PersonAction, and run then delegates to that action. setSelection must
 * come before run for the action to act on the intended persons.
 */
package com.ibm.collaboration.realtime.telephony.ui.actions;

import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.actions.PersonAction;
import com.ibm.collaboration.realtime.people.internal.PeoplePlugin;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.ui.DialogActionRunnable;

import java.util.ArrayList;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;

public class CallOfflineUserDialogAction implements DialogActionRunnable
{
  /**
   * Looked up from PeoplePlugin by the telephony person action's id once per instance, when the
   * instance is created.
   */
  PersonAction personAction = PeoplePlugin.getDefault().
      getPersonAction("com.ibm.collaboration.realtime.telephony.ui.actions.TelephonyPersonAction");



  /* (non-Javadoc)
   * @see com.ibm.collaboration.realtime.ui.DialogActionRunnable#setSelection(org.eclipse.jface.viewers.ISelection)
   */
  public void setSelection(final ISelection selection) {

    // Non-structured selections leave the action's persons untouched. Elements that are not a
    // Person are dropped, so a selection without any persons passes an empty array.
    if(selection instanceof StructuredSelection) {
      StructuredSelection ss = (StructuredSelection)selection;
      Object [] objs = ss.toArray();
      ArrayList list= new ArrayList();
      for(int j=0;j<objs.length;j++) {
        if (objs[j] instanceof Person) {
          list.add(objs[j]);
        }
      }
      Person [] persons = (Person [])list.toArray(new Person[list.size()]);
      personAction.setPersons(persons);
    }
  }

  /* (non-Javadoc)
   * @see com.ibm.collaboration.realtime.ui.DialogActionRunnable#run()
   */
  public void run() {
    personAction.run();
  }

  /* (non-Javadoc)
   * @see com.ibm.collaboration.realtime.ui.DialogActionRunnable#getLabel()
   */
  public String getLabel() {
    return Messages.call;
  }


}
