/*
 * A single shared JFace sorter for the contact tree. category ranks groups 1, partners 2 and
 * anything else 3, and compare orders two nodes by their text using the platform collator.
 */
package com.ibm.collaboration.realtime.imhub.model;

import com.ibm.collaboration.realtime.util.OSUtils;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

/**
 * A class that sorts nodes in the PartnerList belonging to the contact list
 * tree.
 */
public class PartnerListSorter extends ViewerSorter {
  private static PartnerListSorter sorter = new PartnerListSorter();

  public static PartnerListSorter getInstance() {
    return sorter;
  }

  private PartnerListSorter() {
    // nothing needed
  }

  public int category(Object element) {
    if (element instanceof GroupNode) {
      return 1;
    } else if (element instanceof PartnerNode) {
      return 2;
    }
    return 3;
  }

  public int compare(Viewer viewer, Object e1, Object e2) {
    // Both elements are cast to Node, so only nodes may reach this sorter; the collator applies
    // locale-aware string ordering.
    String text1 = ((Node) e1).getText();
    String text2 = ((Node) e2).getText();
    return OSUtils.getCollator().compare(text1, text2);
  }
}
