package com.ibm.esupport.client.update.core;

import java.util.HashSet;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class is a HashSet that only allows one release of
 * a given ID.  It replaces any previous entry in 
 * the existing hashset with the same ID when the added
 * entry has a greater version, so that the newer entry
 * supercedes the old entry. 
 *  
 */

public class ISAUniqueIDHashSet extends HashSet<IISAFeature> {

    //serial version ID to shut off warnings.
    private static final long serialVersionUID = 0L;

    private static final Logger logger = ISAUpdateManagerLogger.logger;
    /**
     * override method add(IISAFeature)
     */
    public boolean add(IISAFeature isaFeature) {
        boolean addFeature = false;
        IISAFeature feature = isaFeature;
        Object oldEntry = getEntry(feature);

        //An entry already exists in the table with the same ID, so replace
        //the old entry with this entry unless the new entry is not a greater
        //version than the old. 
        if (oldEntry != null) {
            if (feature.isGreaterThan((IISAFeature) oldEntry)) {
                logger.log(Level.FINEST, "AISUM0033W", feature.getIdAndVersionAndUpdateSiteAsString());
                // The old entry is removed first so that at most one entry per id remains.
                this.remove(oldEntry);
                addFeature = true;
                super.add(isaFeature);
            }

        } else {
            addFeature = true;
            super.add(isaFeature);
        }
        return addFeature;
    }

    /*
     * getEntry
     */
    private Object getEntry(Object key) {
        // Linear scan by id, so each add takes time proportional to the set size. Keys that are
        // not features give null.
        if (key instanceof IISAFeature) {
            Iterator entries = iterator();
            IISAFeature feature = (IISAFeature) key;
            while (entries.hasNext()) {
                IISAFeature o = (IISAFeature) entries.next();
                if (feature.getId().equals(o.getId())) {
                    return o;
                }
            }
            return null;

        } else {
            return null;
        }

    }

}
