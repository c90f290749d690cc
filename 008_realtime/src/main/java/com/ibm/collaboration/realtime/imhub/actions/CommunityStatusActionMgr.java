/*
 * Single process-wide cache of CommunityStatusAction objects keyed by community id. It creates an
 * action on first request and disposes actions when they are removed or cleared. The map is a
 * plain HashMap with no synchronization.
 */
package com.ibm.collaboration.realtime.imhub.actions;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;

import java.util.HashMap;

public class CommunityStatusActionMgr {

   private static CommunityStatusActionMgr commStatusActionMgr = new CommunityStatusActionMgr();
   
   private final HashMap<String,CommunityStatusAction> communityStatusActions = new HashMap<String,CommunityStatusAction>();
   
   private CommunityStatusActionMgr() {
   }

   public static CommunityStatusActionMgr getInstance() {
      return commStatusActionMgr;
   }
   
   /**
    * Creates and caches an action only when the community exists; an unknown id returns null and
    * caches nothing. New actions are stored under the community's own id.
    */
   public CommunityStatusAction getCommunityStatusAction(String id) {
      CommunityStatusAction action = communityStatusActions.get(id);
      if (action == null) {

        CommunityInternal community = CommunityUtil.getCommunity(id);
        if (community != null) {

           action = new CommunityStatusAction(community);
            
           communityStatusActions.put(community.getId(),action);
        }
      }
      return action;
   }
   
   /**
    * Removes the action under its community id and disposes it, which also unregisters it from the
    * community.
    */
   public void removeCommunityStatusAction(CommunityStatusAction action) {
      communityStatusActions.remove(action.getCommunityId());
      action.dispose();
   }
   
   /**
    * Entries are disposed and dropped, so their community listeners are released.
    * removeCommunityStatusAction disposes.
    */
   public void clearCommunityStatusActions(){
      // The values are copied before clear, so disposal walks a snapshot while the map is already
      // empty.
      CommunityStatusAction[] actions = communityStatusActions.values().toArray(new CommunityStatusAction[0]);
      communityStatusActions.clear();
      for (CommunityStatusAction action : actions) {
         action.dispose();
      }
   }

}
