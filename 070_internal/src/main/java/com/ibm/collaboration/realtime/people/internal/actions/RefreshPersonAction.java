/*
 * Context-menu action that refreshes the data of the selected persons. run first writes a
 * "refreshPerson" preference in the form "userId,email" for each selected person, saving the
 * preferences each time, and then asks the people service to reload all of them.
 */
package com.ibm.collaboration.realtime.people.internal.actions;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.people.PeopleApiPlugin;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.people.actions.PersonAction;
import com.ibm.collaboration.realtime.people.internal.PeopleInternalUtil;

/**
 * Action for the context menu for a person refresh
 *
 */
public class RefreshPersonAction extends PersonAction {
  public static final String ACTION_ID = RefreshPersonAction.class.getName();

  public RefreshPersonAction() {
  }

  @Override
  public void run() {
    Person selectedPerson[] = getPersons();
    if (selectedPerson != null && selectedPerson.length > 0) {
      /* Force an update of change event */
      notifyPersonRefreshPropertyChanged(selectedPerson);
      PeopleUtil.getPeopleService().loadPersonData(selectedPerson);
    }
  }

  @Override
  public boolean isEnabled() {
    // Enabled only when isSinglePersonSelected returns true, although run itself handles any
    // number of persons.
    return isSinglePersonSelected();
  }

  /**
   * Each person must be a PersonInternal, since both calls cast it. Every iteration overwrites the
   * same key, so only the last person's value remains. When no community is found, clientUserId
   * keeps the previous person's id, or is null for the first person, which Java concatenates as
   * "null".
   */
  private void notifyPersonRefreshPropertyChanged(Person person[]) {
    String clientUserId = null;
    for (int i = 0; i < person.length; i++) {
      Person p = person[i];
      String MailAddress = PeopleInternalUtil.getEmail((PersonInternal) p);
      CommunityInternal communityInternal;

      communityInternal = CommunityUtil.getCommunity(((PersonInternal) p).getCommunityProviderId());
      if (communityInternal != null) {
        clientUserId = communityInternal.getUserId();
      }
      String tmp1 = clientUserId + "," + MailAddress;
      PeopleApiPlugin.getDefault().getPluginPreferences().setValue("refreshPerson", tmp1);
      PeopleApiPlugin.getDefault().savePluginPreferences();
    }
  }
}
