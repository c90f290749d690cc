package com.ibm.collaboration.realtime.privacy;

/**
 * People to allow or deny entry.
 */
public class PrivacyList extends PersonList {

  /**
   * PersonList holds the members; this class only adds the exclusive flag.
   */
  private boolean isExclusive;

  public PrivacyList(boolean isExclusive) {
    this.isExclusive = isExclusive;
  }

  /**
   * @return the exclusive
   */
  public boolean isExclusive() {
    return isExclusive;
  }

  /**
   * @param exclusive the exclusive to set
   */
  public void setIsExclusive(boolean exclusive) {
    this.isExclusive = exclusive;
  }

}
