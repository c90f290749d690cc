/*
 * Extends the community provider contract with a reset that takes an integer direction.
 */
package com.ibm.collaboration.realtime.im.community;

public interface ICommunityProvider2 extends ICommunityProvider {
   public void reset(int direction);
}
