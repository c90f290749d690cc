/*
 * Represents a required reference to another feature, built either from an Eclipse IImport or from
 * an isaImport site entry, and records whether an ISA feature requires it. Equality and hashing
 * use only the id and the match rule, and getProvisioningMatch turns the match rule into a value
 * the provisioning service accepts.
 */
package com.ibm.esupport.client.update.core;

import com.ibm.esupport.client.update.isasitedata.isaImport;

import org.eclipse.update.core.IImport;

/**
 * This class represents a reference to another feature.  Used
 * as an item in the isa.xml file.
 *  
 */
public class ISARequiredReference extends ISAFeatureDependent {

    private boolean requiredFromISAFeature = false;

    /**
     * Constructor
     */
    public ISARequiredReference(IImport importItem) {

        // The placeholder match rule is replaced at once by setMatch with the import's integer
        // rule.
        super(importItem.getVersionedIdentifier(), "unknownRule");
        int rule = importItem.getRule();
        setMatch(rule);
    }

    /**
     * Constructor
     */
    public ISARequiredReference(isaImport isaImport) {
        super(isaImport.getFeature(), isaImport.getVersion(), isaImport.getMatch());
    }

    /**
     * Version is ignored, so two references with the same id and rule are equal even when their
     * versions differ. hashCode adds the same two hashes, so equal objects hash alike.
     */
    public boolean equals(Object other) {
        if (other instanceof ISARequiredReference) {
            ISARequiredReference o = (ISARequiredReference) other;
            if (o.getId().equals(this.getId()) && o.getMatch().equals(this.getMatch())) {
                return true;
            } else {
                return false;
            }

        } else {
            return false;
        }
    }

    public int hashCode() {
        return this.getId().hashCode() + this.getMatch().hashCode();
    }

    /*
     * getProvisioningMatch
     */
    public String getProvisioningMatch() {
        // Known rules pass through unchanged; any other value, such as the unknownRule
        // placeholder, becomes compatible.
        if (this.getMatch().equals("equivalent")) {
            return "equivalent";
        } else if (this.getMatch().equals("greaterOrEqual")) {
            return "greaterOrEqual";
        } else if (this.getMatch().equals("perfect")) {
            return "perfect";
        } else if (this.getMatch().equals("compatible")) {
            return "compatible";
        } else {
            return "compatible";
        }

    }

    /**
     * @return Returns the requiredFromISAFeature.
     */
    public boolean requiredByISAFeature() {
        return requiredFromISAFeature;
    }

    /**
     * @param requiredFromISAFeature The requiredFromISAFeature to set.
     */
    public void setRequiredByISAFeature(boolean requiredFromISAFeature) {
        this.requiredFromISAFeature = requiredFromISAFeature;
    }

}
