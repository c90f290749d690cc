/*
 * Adds a fixed enabled flag to UMVersionIdentifier. Every constructor passes its other arguments
 * unchanged to the matching superclass constructor. The class also serves as a Comparator that
 * orders by id and version first, and then by the flag.
 */
package com.ibm.esupport.remoteinstall.cas;

import com.ibm.esupport.client.update.core.model.UMVersionIdentifier;
import com.ibm.esupport.remoteinstall.UMVersionIdComparator;

import java.util.Comparator;

import org.eclipse.core.runtime.PluginVersionIdentifier;
import org.eclipse.update.core.VersionedIdentifier;

/**
 * This class extends UMVersionIdentifer to add the "enabled" field
 */
public class CASUMVersionIdentifier extends UMVersionIdentifier implements Comparator<CASUMVersionIdentifier>{

    /**
     * Assigned once in each constructor and never changed afterwards.
     */
    private final boolean enabled;


    public CASUMVersionIdentifier(boolean enabled) {
        super();
        this.enabled = enabled;
    }

    public CASUMVersionIdentifier(VersionedIdentifier ver, boolean enabled) {
        super(ver);
        this.enabled = enabled;
    }

    public CASUMVersionIdentifier(String id, String version, boolean enabled) {
        super(id, version);
        this.enabled = enabled;
    }

    public CASUMVersionIdentifier(String id, int major, int minor, int service, String qualifier,boolean enabled) {
        super(id, major, minor, service, qualifier);
        this.enabled = enabled;
    }

    public CASUMVersionIdentifier(String id, int major, int minor, int service,boolean enabled) {
        super(id, major, minor, service);
        this.enabled = enabled;
    }

    public CASUMVersionIdentifier(String id, PluginVersionIdentifier ver,boolean enabled) {
        super(id, ver);
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * The default comparator
     */
    public int compare( final CASUMVersionIdentifier ver1, final CASUMVersionIdentifier ver2 ){

        // basic id & version compare
        int versionDiff = new UMVersionIdComparator().compare(ver1, ver2);

        // if same, order by enablement flag, disabled first
        if (versionDiff == 0 && ver1.isEnabled() != ver2.isEnabled()){
            // The flags differ here. If ver1 is disabled and ver2 is enabled, the result is -1, so
            // ver1 sorts first. If ver1 is enabled and ver2 is disabled, the result stays 1.
            versionDiff = 1;
            if (ver2.isEnabled()){
                versionDiff = -1;
            }

        }
        return versionDiff;
    }

}
