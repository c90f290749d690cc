/*
 * Holds one location profile's settings: phone numbers, time zones, place fields, a sharing flag,
 * a personal location and a list of network address entries. String setters ignore null and store
 * the trimmed value, so those fields stay non-null. The displayed profile name and equality both
 * depend on the plugin's global manual-mode flag. In manual mode the personal location decides;
 * otherwise the network address list does.
 */
package com.ibm.collaboration.realtime.locationawareness;

import com.ibm.collaboration.realtime.location.strings.Messages;

import java.util.Vector;

/**
 * Location profile settings.
 */

public class LocProfileConfig {

    private String profile_name = "";
    private String prim_tel = "";
    private String sec_tel = "";

    private String timezone = "";
    private String actualTimezone = "";
    private String ibm_loc = "";
    private boolean share_loc = true;
    /**
     * Elements added through addLocation_ips are String arrays; equals also handles plain String
     * elements.
     */
    private Vector net_addr = new Vector(); // string or string array, BEWARE !

    private String city = "";
    private String state = "";
    private String postal_code = "";
    private String country = "";

    private String personal_loc = "";

    public LocProfileConfig() {
    }

    /**
     * Vector.add keeps the array itself, so later changes to it show through this profile.
     */
    public void addLocation_ips(final String[] locip) {
        net_addr.add(locip);
    }

    public String getIbm_loc() {
        return ibm_loc;
    }

    public void setIbm_loc(final String ibm_loc) {
        if (ibm_loc != null) {
            this.ibm_loc = ibm_loc.trim();
        }
    }

    public String getPrim_tel() {
        return prim_tel;
    }

    public void setPrim_tel(final String prim_tel) {
        if (prim_tel != null) {
            this.prim_tel = prim_tel.trim();
        }
    }

    /**
     * The stored profile_name is not consulted here. In auto mode the first address entry must be
     * a String array of at least two items, and they are joined with a space, e.g. {"a", "b"}
     * gives "a b". With no entries a fixed message string is returned.
     */
    public String getProfile_name() {
        String profName = ""; // empty but not null string
        // preference ManualMode value determines the profile name
        if (LocationPlugin.getDefault().getManualMode()) {
            profName = getPersonal_loc();
        } else if (net_addr.size() > 0) {
            String[] curr = (String[]) net_addr.get(0);
            profName = curr[0] + " " + curr[1];
        } else {
            profName = Messages.LocationAwarenessPlugIn_197;
        }
        return profName;
    }

    public void setProfile_name(final String profile_name) {
        if (profile_name != null) {
            this.profile_name = profile_name.trim();
        }
    }

    public String getSec_tel() {
        return sec_tel;
    }

    public void setSec_tel(final String sec_tel) {
        if (sec_tel != null) {
            this.sec_tel = sec_tel.trim();
        }
    }

    public boolean isShare_loc() {
        return share_loc;
    }

    public void setShare_loc(final boolean share_loc) {
        this.share_loc = share_loc;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(final String timezone) {
        if (timezone != null) {
            this.timezone = timezone.trim();
        }
    }

    public String getActualTimezone() {
        return actualTimezone;
    }

    public void setActualTimezone(final String actualTimezone) {
        if (actualTimezone != null) {
            this.actualTimezone = actualTimezone.trim();
        }
    }

    public String getCity() {
        return city;
    }

    public void setCity(final String city) {
        if (city != null) {
            this.city = city.trim();
        }
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(final String country) {
        if (country != null) {
            this.country = country.trim();
        }
    }

    public String getPostal_code() {
        return postal_code;
    }

    public void setPostal_code(final String postal_code) {
        if (postal_code != null) {
            this.postal_code = postal_code.trim();
        }
    }

    public String getState() {
        return state;
    }

    public void setState(final String state) {
        if (state != null) {
            this.state = state.trim();
        }
    }

    /**
     * Returns the live vector, so callers that modify it modify this profile.
     */
    public Vector getNetAddr() {
        return net_addr;
    }

    /**
     * Stores the reference as given; it must not be null for getProfile_name and equals to work.
     */
    public void setNetAddr(final Vector netAddr) {
        this.net_addr = netAddr;
    }

    public String getPersonal_loc() {
        return this.personal_loc;
    }

    public void setPersonal_loc(final String personalLocation) {
        if (personalLocation != null) {
            this.personal_loc = personalLocation.trim();
        }
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj != null && obj instanceof LocProfileConfig) {
            LocProfileConfig lpc = (LocProfileConfig) obj;
            /* Must only compare based on the choice made out of Manual/Auto modes */
            if (LocationPlugin.getDefault().getManualMode()) {
                if (lpc.getPersonal_loc().equals(this.personal_loc)) {
                    return true;
                }
                return false;
            }
            /* case for Auto mode */
            Vector clpcAddr = lpc.getNetAddr();
            // Order matters: lists holding the same entries in different positions are unequal.
            if (clpcAddr.size() != net_addr.size()) {
                return false;
            }
            for (int i = 0; i < clpcAddr.size(); i++) {
                if (clpcAddr.elementAt(i) instanceof String && net_addr.elementAt(i) instanceof String) {
                    if (!((String) clpcAddr.elementAt(i)).equals((String) net_addr.elementAt(i))) {
                        return false;
                    }
                } else if (clpcAddr.elementAt(i) instanceof String[] && net_addr.elementAt(i) instanceof String[]) {
                    String[] clpcAddr1 = (String[]) clpcAddr.elementAt(i);
                    String[] netAddr1 = (String[]) net_addr.elementAt(i);
                    if (clpcAddr1.length != netAddr1.length) {
                        return false;
                    }
                    for (int j = 0; j < clpcAddr1.length; j++) {
                        String cs = clpcAddr1[j];
                        String ns = netAddr1[j];
                        // Two null entries at the same position count as equal; a null against a
                        // non-null does not.
                        if ((cs == null && ns != null) || (cs != null && ns == null)) {
                            return false;
                        }
                        if (cs != null && !cs.equals(ns)) {
                            return false;
                        }
                    }
                } else if (!clpcAddr.elementAt(i).equals(net_addr.elementAt(i))) {
                    // Mixed kinds, such as a String against a String array, reach the general
                    // equals above and compare unequal.
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // With assertions enabled this throws AssertionError. Otherwise every instance hashes to
        // 42, so hash-based collections still work but put all profiles in one bucket.
        assert false : "hashCode not designed";
        return 42; // any arbitrary constant will do
    }

}
