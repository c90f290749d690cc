package com.ibm.esupport.managers.casemgr;

import com.ibm.esupport.managers.IDisplayable;
import com.ibm.esupport.managers.INavigatable;

/**
 * An item of a case: the case itself, an incident, a folder, a note or a file.
 */
public interface ICaseItem extends IDisplayable, INavigatable {
	/** @return the case this item belongs to (a case returns itself) */
	public ICase getCase();
}
