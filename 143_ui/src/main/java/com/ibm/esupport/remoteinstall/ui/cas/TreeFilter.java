/*
 * Filters a tree of agents, brands and features by the text set through setFilterText, matching
 * feature names as a plain substring, case-insensitively. An agent or brand stays visible only
 * while some feature below it matches. An agent without brands is matched by its own label.
 */
package com.ibm.esupport.remoteinstall.ui.cas;

import com.ibm.esupport.remoteinstall.ui.cas.tree.CASAgent;
import com.ibm.esupport.remoteinstall.ui.cas.tree.CASFeature;
import com.ibm.esupport.remoteinstall.ui.cas.tree.CASFeatureBrand;
import com.ibm.esupport.remoteinstall.ui.nls.Messages;

import java.util.TreeSet;
import java.util.regex.Pattern;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class TreeFilter extends ViewerFilter {	
 	/**
 	 * A null value, or one equal to the localized default prompt, means no filtering.
 	 */
 	String filterText;	
 	final String defaultFilterText = Messages.getString("Wizard.default.filterText"); //$NON-NLS-1$
 
	/**
	 * Tries each element type by cast in turn; an element of none of the three types is kept.
	 */
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		boolean result = true;
		try {
			CASAgent agent = (CASAgent)element;
			result = hasChildren(agent);
		} catch (ClassCastException ccEx) {
			try {
				CASFeatureBrand brand = (CASFeatureBrand)element;
				result = hasChildren(brand);
			} catch (ClassCastException ccEx0) {
				try {
					CASFeature feature = (CASFeature)element;
					result = contains(feature.getFeature().getName());				
				} catch (ClassCastException ccEx1) {
					// other element types are always shown
				}
			}
		}		
		return result;
	}
	
	private boolean contains(String value) {
	    // Pattern.quote makes the filter literal, so "a.b" matches only "a.b" and not "axb". With
	    // the filter "db", the name "DB2 Tools" matches through the (?i) flag.
	    final String filter = (filterText != null && !defaultFilterText.equals(filterText)) ? filterText : ""; //$NON-NLS-1$
		boolean result = false;
		if (filter.equals("")) { //$NON-NLS-1$
		    result = true; // an empty filter matches everything
		} else {
			if (value.matches("(?i).*"+Pattern.quote(filter)+".*")) { //$NON-NLS-1$ //$NON-NLS-2$
				result = true;
			}
		}
		return result;
	}
	
	private boolean hasChildren(CASFeatureBrand brand) {
	    TreeSet<CASFeature> featureSet = brand.getFeatureSet();
	    for (CASFeature aFeature: featureSet) {
	        if (contains(aFeature.getFeature().getName())) {
	            return true;
	        }
	    }
	    return false;
	    
	}
	
	private boolean hasChildren(CASAgent agent) {
	    TreeSet<CASFeatureBrand>brandsList = agent.getBrandsList();  
	    if (brandsList.isEmpty()) return contains(agent.getAgent().getAgentLabel());
	    for (CASFeatureBrand aBrand: brandsList) {	       
           if (hasChildren(aBrand)) return true;
	    }
	    return false;
	}
	
	public void setFilterText(String filterTextStr) {
	    filterText = filterTextStr;
	}
}
