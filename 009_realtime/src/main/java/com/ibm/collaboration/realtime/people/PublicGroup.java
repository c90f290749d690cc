package com.ibm.collaboration.realtime.people;

/**
 * A group identified by a collaboration-assigned id within one community.
 */
public interface PublicGroup extends Group {
    
   /**
    * @return the collaboration(rtc) assigned group id for this group. 
    */
   public String getPublicGroupId();
   
   /**
    * @return the communityId associated with this <code>PublicGroup</code>.
    */
   public String getCommunityId();
}
