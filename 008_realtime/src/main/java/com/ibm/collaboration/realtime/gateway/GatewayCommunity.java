/*
 * Holds one gateway community's settings: fixed name, predefined name and clearing-house and
 * internal flags set at construction, plus a changeable config origin and a list of domains that
 * only grows.
 */
package com.ibm.collaboration.realtime.gateway;

import java.util.ArrayList;

class GatewayCommunity
{
    /**
     * Origin labels for setConfigOrigin, which stores any string without checking it against
     * these.
     */
    final static String CONFIG_ORIGIN_LOCAL = "local"; //$NON-NLS-1$
    final static String CONFIG_ORIGIN_REMOTE = "remote"; //$NON-NLS-1$
    private final String name;
    private final String preDefinedName;
    private final ArrayList<String> domains;
    private final boolean isClearingHouse;
    private final boolean isInternalCommunity;
    /**
     * The only non-final field, null until setConfigOrigin is called.
     */
    private String origin;

    protected GatewayCommunity(String name, String preDefinedName, boolean isClearingHouse, boolean isInternalCommunity)
    {
        this.name = name;
        this.preDefinedName = preDefinedName;
        this.isClearingHouse = isClearingHouse;
        this.isInternalCommunity = isInternalCommunity;
        this.domains = new ArrayList<String>();
    }

    protected boolean isClearingHouse()
    {
        return this.isClearingHouse;
    }

    protected boolean isInternalCommunity()
    {
        return this.isInternalCommunity;
    }

    protected String getName()
    {
        return this.name;
    }

    protected void setConfigOrigin(String origin)
    {
        this.origin = origin;
    }

    protected String getConfigOrigin()
    {
        return this.origin;
    }

    protected String getPreDefinedName()
    {
        return this.preDefinedName;
    }

    protected String[] getDomains()
    {
        // Builds a new array on each call, so changing it leaves the stored domains untouched;
        // with no domains added it is empty.
        return this.domains.toArray(new String[this.domains.size()]);
    }

    protected void addDomain(String domain)
    {
        // No check is made, so duplicates are kept, and getDomains returns domains in the order
        // added.
        this.domains.add(domain);
    }
}
