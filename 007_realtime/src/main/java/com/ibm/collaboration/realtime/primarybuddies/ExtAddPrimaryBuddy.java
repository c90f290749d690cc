/*
 * Menu action that adds the selected non-anonymous people to the primary buddies list and to the
 * PrimaryBuddiesFilter. selectionChanged stores the latest structured selection in ss. It enables
 * the action only when the action would add someone new. run and the enablement check both read
 * that stored selection through getSelectedPersons, so run acts on whatever selectionChanged last
 * recorded.
 */
package com.ibm.collaboration.realtime.primarybuddies;

import com.ibm.collaboration.realtime.livenames.PersonSelection;
import com.ibm.collaboration.realtime.matrix.PrimaryBuddiesFilter;
import com.ibm.collaboration.realtime.matrixlist.MatrixListItem;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Adds the selected persons to My Primary Buddies.
 * Checks whether Person entries are different from My Primary Buddies
 * entries before allowing the addition to the current content
 * of My Primary Buddies view.
 *
 */
public class ExtAddPrimaryBuddy implements IObjectActionDelegate
{
    public ExtAddPrimaryBuddy() {
    }


    /**
     * Last structured selection seen, or null when the selection was of another kind.
     */
    IStructuredSelection ss;
    /* (non-Javadoc)
     * @see org.eclipse.ui.IObjectActionDelegate#setActivePart(org.eclipse.jface.action.IAction, org.eclipse.ui.IWorkbenchPart)
     */
    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
     */
    public void run(IAction action) {

        // Persons are added to the list only when one exists, but they always go to the filter,
        // which is created when none is the default yet.
        if(PrimaryBuddiesList.getDefault()!=null)
                PrimaryBuddiesList.getDefault().addPersons(getSelectedPersons(), -1);

        if (PrimaryBuddiesFilter.getDefault() == null) {
            // Create the filter if it does not exist yet.
            new PrimaryBuddiesFilter();
        }
        // getSelectedPersons builds a fresh array from ss on each call, so both targets receive
        // the same people as long as ss has not changed in between.
        PrimaryBuddiesFilter.getDefault().addPersons(getSelectedPersons());

    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
     */
    @SuppressWarnings("unchecked")
    public void selectionChanged(IAction action, ISelection selection) {
        if(selection instanceof IStructuredSelection)
            ss=(IStructuredSelection)selection;
        else
            ss=null;

        // Enabled when at least one selected person has an id that matches no PrimaryBuddy in the
        // list. Example: selecting A and B while the list holds A enables the action because B is
        // new. Without a list, any non-empty selection enables it.
        boolean enable = false;
        ArrayList alPrimeItems = null;

        if(PrimaryBuddiesList.getDefault()!=null)
            alPrimeItems = PrimaryBuddiesList.getDefault().getItems();

        if (alPrimeItems != null) {
            Person[] persons = getSelectedPersons();
            if (persons != null) {
                for (Person person : persons) {
                    boolean includePerson = true;
                    Iterator it = alPrimeItems.iterator();
                    while (it.hasNext()) {
                        // Each list item is cast to a MatrixListItem whose data is a PrimaryBuddy;
                        // items whose data is null never count as matches.
                        PrimaryBuddy buddy = (PrimaryBuddy)((MatrixListItem)it.next()).getData();
                        if (buddy != null && person.getId().compareTo(buddy.getId()) == 0) {
                            includePerson = false;
                            break;
                        }
                    }
                    if (includePerson) {
                        enable = true;
                        break;
                    }
                }
            }
        } else {
            Person[] selectedPersons = getSelectedPersons();
            if(selectedPersons != null && selectedPersons.length > 0)
                enable = true;
        }

        action.setEnabled(enable);
    }

    /**
     * Returns an empty array, never null, when there is no structured selection. Otherwise it
     * keeps only PersonSelection elements, skips anonymous people and preserves selection order.
     */
    protected Person[] getSelectedPersons(){

        if(ss==null)
            return new Person[0];

        List<Person> list = new ArrayList<Person>();
        Iterator it = ss.toList().iterator();
        while (it.hasNext()) {
          Object o = it.next();
          if (o instanceof PersonSelection) {
            Person eoe = ((PersonSelection)o).getPerson();
            if (!(PeopleUtil.isAnonymous(eoe)))
              list.add(eoe);
          }
        }

        return list.toArray(new Person[list.size()]);
    }
}
