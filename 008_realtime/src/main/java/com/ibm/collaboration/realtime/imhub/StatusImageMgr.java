package com.ibm.collaboration.realtime.imhub;

import com.ibm.collaboration.realtime.buddylist.internal.BuddyListMgr;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.im.community.ICommunityIcon;
import com.ibm.collaboration.realtime.imhub.actions.CommunityStatusAction;
import com.ibm.collaboration.realtime.imhub.actions.CommunityStatusActionMgr;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.ui.ImageMgr;
import com.ibm.collaboration.realtime.ui.StatusImageKey;

import java.util.ArrayList;
import java.util.List;

/**
 * This class manages modifications to the status image keys and status image overlays for the Person's and CommunityAction's.
 */
public class StatusImageMgr
{
  /**
   * Eagerly created singleton. The private constructor forces access through getInstance.
   */
  private static StatusImageMgr statusImgMgr = new StatusImageMgr();

  private StatusImageMgr()
  {
  }

  protected static StatusImageMgr getInstance()
  {
    return statusImgMgr;
  }
  
  protected void refreshPersonStatusImages(boolean forceUpdate)
  {
    Person[] personArray = PeopleUtil.getPersons();
    refreshPersonStatusImages(personArray, forceUpdate);
  }

  /**
   * Accepts an array of Person's, which is later used to batch update the ImHubTreeMgr with.
   * 
   * @param personArray
   *          an array of PersonInternal objects that need to have their PersonInternal.statusImgKey refreshed.
   * @param forceUpdate
   *          specifies whether or not to refresh the model of the ImHubTreeMgr
   */
  protected void refreshPersonStatusImages(Person[] personArray, boolean forceUpdate)
  {
    // Only the first person seen from each community contributes its key for disposal. Every
    // person still has its key cleared.
    List<String> communityIdList = new ArrayList<String>();
    
    ImHubTreeMgr ihtm = BuddyListMgr.getInstance().getImHubTreeMgr();
    // Updates are paused while keys are cleared so the tree is not updated per person. The later
    // call with (false, true) ends the pause.
    ihtm.setPauseUpdates(true);
    
    List<StatusImageKey> statusImgKeyList = new ArrayList<StatusImageKey>();

    // loop through the PersonInternal'S and null out the statusImgKey
    for (Person personEntry : personArray)
    {
      PersonInternal person = (PersonInternal) personEntry;
      // only proceed if this set of status image overlays hasn't been encountered already
      if (communityIdList.contains(person.getCommunityId()) == false)
      {
        communityIdList.add(person.getCommunityId());
        StatusImageKey statusImgKey = person.getStatusImgKey();
        if (statusImgKey != null)
          statusImgKeyList.add(statusImgKey);
      }

      person.setStatusImgKey(null);
    }

    ihtm.setPauseUpdates(false, true);
		if (forceUpdate) {
			ihtm.refreshModel();
		}

    // after the refresh has occurred remove the status image overlays for the PersonInternal's that have been refreshed.
    for (StatusImageKey statusImgKey : statusImgKeyList)
    {
      disposeStatusImageOverlays(statusImgKey);
    }
  }


  /**
   * Order matters: the old icon and old action key are captured before setIcon and refreshImage
   * replace them. The in-use check runs after setIcon, so this community no longer counts as a
   * user of the old icon.
   */
  protected void updateCommunityIcon(CommunityInternal community, ICommunityIcon updatedIcon)
  {
    ICommunityIcon oldIcon = community.getIcon();

      community.setIcon(updatedIcon);

      CommunityStatusAction tmpCommunityStatusAction = CommunityStatusActionMgr.getInstance().getCommunityStatusAction(community.getId());
      StatusImageKey oldStatusImageKey = tmpCommunityStatusAction.getStatusImgKey();

      tmpCommunityStatusAction.refreshImage();

      // don't dispose of the the status image overlays if the same original icon is in-use
      if (isCommunityIconInUse(oldIcon) == false)
      {
        disposeStatusImageOverlays(oldStatusImageKey);
      }

    Person[] personArray = PeopleUtil.getPersonsInCommunity(community.getId());
    refreshPersonStatusImages(personArray, true);
  }

  /**
   * Leaves the key mutated, with status 8. Status 4 is not among those removed.
   */
  private void disposeStatusImageOverlays(StatusImageKey statusImgKey)
  {
    // remove the overlaid image for every status the key can represent
    statusImgKey.setStatus(1);
    ImageMgr.getInstance().removeOverlaidImage(statusImgKey.getKey());
    statusImgKey.setStatus(2);
    ImageMgr.getInstance().removeOverlaidImage(statusImgKey.getKey());
    statusImgKey.setStatus(3);
    ImageMgr.getInstance().removeOverlaidImage(statusImgKey.getKey());
    statusImgKey.setStatus(5);
    ImageMgr.getInstance().removeOverlaidImage(statusImgKey.getKey());
    statusImgKey.setStatus(9);
    ImageMgr.getInstance().removeOverlaidImage(statusImgKey.getKey());
    statusImgKey.setStatus(6);
    ImageMgr.getInstance().removeOverlaidImage(statusImgKey.getKey());
    statusImgKey.setStatus(7);
    ImageMgr.getInstance().removeOverlaidImage(statusImgKey.getKey());
    statusImgKey.setStatus(8);
    ImageMgr.getInstance().removeOverlaidImage(statusImgKey.getKey());
  }
  
  /**
   * Linear scan using equals over all communities. It stops at the first match.
   */
  protected boolean isCommunityIconInUse(ICommunityIcon communityIcon)
  {
    boolean foundIt = false;

    List<CommunityInternal> communityList = (List<CommunityInternal>) (List) CommunityUtil.getAllCommunities();
    for (CommunityInternal community : communityList)
    {
      ICommunityIcon tmpIcon = community.getIcon();
      if (tmpIcon.equals(communityIcon))
      {
        foundIt = true;
        break;
      }
    }

    return foundIt;
  }


}
