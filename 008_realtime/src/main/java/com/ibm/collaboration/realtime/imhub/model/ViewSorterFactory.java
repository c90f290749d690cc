package com.ibm.collaboration.realtime.imhub.model;

import com.ibm.collaboration.realtime.imhub.ImHub;

import org.eclipse.jface.viewers.ViewerSorter;

/**
 * Provides the ViewerSorter for the partner list.
 *
 */
public class ViewSorterFactory {
  
  /**
   * A single instance is created when the class loads.
   */
  private static ViewSorterFactory factory = new ViewSorterFactory();
  
  public static ViewSorterFactory getInstance(){
    return factory;
  }

  /**
   * Retrieves an implementation of ViewerSorter, depeding on what needs to be sorted in the
   * partner list.
   * <ul>
   *   <li>Partners and groups: Returns a PartnerListSorter.</li>
   *   <li>Only partners: Returns a ContactsOnlySorter</li>
   *   <li>Only groups: returns a GroupsOnlySorter.</li>
   *   <li>Neither: returns null.</li>
   * </ul>
   * @return ViewerSorter to be attached to the partner list tree.    
   */  
  public ViewerSorter getViewSorter(){
    
    ViewerSorter viewSorter = null;

    // Preferences are read on every call, so each new sorter matches the current settings.
    boolean sortGroups = ImHub.getDefault().getPrefAsBoolean("sortGroups"); //$NON-NLS-1$
    boolean sortContacts = ImHub.getDefault().getPrefAsBoolean("sortContacts"); //$NON-NLS-1$
      
    // With both preferences off, null is returned and the tree keeps its unsorted order.
    if (sortGroups && !sortContacts)
      viewSorter = GroupsOnlySorter.getInstance();
    else if (!sortGroups && sortContacts)
      viewSorter = ContactsOnlySorter.getInstance();
    else if (sortGroups && sortContacts)
      viewSorter = PartnerListSorter.getInstance();
    else
      viewSorter = null;
    
    return viewSorter;
  }
  
}
