/*
 * Holds a fixed path and image as a community icon that can never be removed, with equality
 * decided by the image alone.
 */
package com.ibm.collaboration.realtime.community.internal;

import com.ibm.collaboration.realtime.im.community.ICommunityIcon;

import org.eclipse.swt.graphics.Image;

/*
 * Simple implementation of the ICommunityIcon interface.
 */
class DefaultCommunityIcon implements ICommunityIcon {
  private final String path;
  private final Image img;

  DefaultCommunityIcon(String path, Image img) {
    this.path = path;
    this.img = img;
  }

  public String getPath() {
    return this.path;
  }

  @Override
  public Image getImage() {
    return this.img;
  }

  public boolean isRemovable() {
    return false;
  }

  @Override
  public boolean equals(Object obj) {
    boolean equals = false;

    // Any ICommunityIcon with an equal image matches, whatever its path. When this icon's image is
    // null the result is false, even against itself.
    if (obj instanceof ICommunityIcon) {
      ICommunityIcon other = (ICommunityIcon) obj;

      if (this.img != null) equals = this.img.equals(other.getImage());
    }

    return equals;
  }

  /**
   * Every instance returns the same value; with assertions enabled the call fails with an
   * AssertionError instead.
   */
  @Override
  public int hashCode() {
    assert (false) : "hashCode not designed";
    return 42;
  }
}
