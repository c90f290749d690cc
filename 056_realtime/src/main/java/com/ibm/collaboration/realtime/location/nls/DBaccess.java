package com.ibm.collaboration.realtime.location.nls;

import com.ibm.collaboration.realtime.location.soap.objects.EditPostalLocationRequest;
import com.ibm.collaboration.realtime.location.soap.objects.EditPostalLocationResponse;
import com.ibm.collaboration.realtime.location.soap.objects.FindLocationRequest;
import com.ibm.collaboration.realtime.location.soap.objects.FindLocationResponse;
import com.ibm.collaboration.realtime.location.soap.objects.GetLocationRequest;
import com.ibm.collaboration.realtime.location.soap.objects.GetLocationResponse;
import com.ibm.collaboration.realtime.location.soap.objects.PlacesIveBeenRequest;
import com.ibm.collaboration.realtime.location.soap.objects.PlacesIveBeenResponse;
import com.ibm.collaboration.realtime.location.soap.objects.UpdateLocationRequest;
import com.ibm.collaboration.realtime.location.soap.objects.UpdateLocationResponse;
import com.ibm.collaboration.realtime.locationawareness.Location;
import com.ibm.collaboration.realtime.locationawareness.LocationPlugin;
import com.ibm.collaboration.realtime.locationawareness.NetLocation;
import com.ibm.collaboration.realtime.locationawareness.VoteSummary;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * Has no instance state; every member is static. Each query or update helper call opens and closes
 * its own connection unless it is handed a SharedConnection.
 */
class DBaccess {

    /**
     * Filled by getConnection on its first call through a JNDI lookup and reused afterwards. A
     * failed lookup leaves it null, so the next call tries the lookup again.
     */
    private static DataSource nlsDataSource = null;
    /**
     * Assigned in the static initializer from the plugin's logger, after the plugin has been
     * forced to initialize.
     */
    private static final Logger log;

    /**
     * Listed in the ignoredErrors argument of doTableUpdate, so an INSERT of a row that is already
     * there is reported as 0 updated rows instead of an exception; editPostalLocation also
     * compares against it to word its error message.
     */
    final static int ENTRY_ALREADY_EXISTS_SQL_CODE = -803;//operation resulted in a duplicate key value
    /**
     * The NAME, TABLE and SCHEMA variants below hold the same value, so a check against any one of
     * them matches the same error code.
     */
    final static int NAME_ALREADY_EXISTS_SQL_CODE = -601;//The object name ____ already exists in the database.
    final static int TABLE_ALREADY_EXISTS_SQL_CODE = -601;//CREATE TABLE: The object name ____ already exists in the database.
    final static int SCHEMA_ALREADY_EXISTS_SQL_CODE = -601;//table already exists in the schema.
    /**
     * The UNDEFINED_NAME, NO_SUCH_TABLE and NO_SUCH_SCHEMA constants are likewise equal to each
     * other.
     */
    final static int UNDEFINED_NAME_SQL_CODE = -204;
    final static int NO_SUCH_TABLE_SQL_CODE = -204;//DROP TABLE: "____" is an undefined name.
    final static int NO_SUCH_SCHEMA_SQL_CODE = -204;//table does not exist in schema ____

    /**
     * Compared with String.equals against the request's IPv4 netmask in getSharedLocation; a match
     * marks the connection as dial-in.
     */
    final static String DIALUP_NETMASK = "255.255.255.255";
    /**
     * IPv6 netmasks arrive as a prefix-length string, so the comparison is against the text "128"
     * rather than a dotted mask.
     */
    final static String DIALUP6_NETMASK = "128";

    /**
     * Raw map from two-letter ISO country code to display name, written only by the static
     * initializer and read by getCountryName.
     */
    static private final HashMap countryNamesMap;

    static {
        LocationPlugin.getDefault();    // make sure the plugin is initialized before taking its logger
        log = LocationPlugin.logger;

        // Locale.getISOCountries returns two-letter codes, which are the keys used for the country
        // codes stored in the postal tables.
        String[] ISOCountryCodes = Locale.getISOCountries();
        countryNamesMap = new HashMap(ISOCountryCodes.length);
        for (int i=0; i<ISOCountryCodes.length; i++) {
            // getDisplayCountry() with no argument renders the name in the JVM's default display
            // locale, so the "en" language passed here does not choose the output language; with
            // an English default, "US" maps to "United States".
            countryNamesMap.put (ISOCountryCodes[i], new Locale("en", ISOCountryCodes[i]).getDisplayCountry());
        }
    }

    /**
     * Looks up the personal location text this user saved for the exact subnet/netmask/MAC triple.
     * It returns true and fills the response only when a description is found; no row or a
     * database error gives false, and an error is also written into the response's error info.
     */
    static boolean getPersonalLocation(GetLocationRequest glReq, GetLocationResponse glResp) {
        String description;

        description = null;

        try {
            // The four-way join walks user ID to mapping to net address and personal location, so
            // a user who has no mapping for this triple produces zero rows.
            Object[][] result = doTableQuery(
                "SELECT NLS_PERSONAL_LOCATIONS.DESCRIPTION" +
                    " FROM NLS_USER_IDS, NLS_NET_ADDRS, NLS_PERSONAL_NET_ADDR_MAPS, NLS_PERSONAL_LOCATIONS" +
                    " WHERE NLS_USER_IDS.USER_ID = ?" +
                    " AND NLS_NET_ADDRS.SUBNET = ?" +
                    " AND NLS_NET_ADDRS.NETMASK = ?" +
                    " AND NLS_NET_ADDRS.MAC_ADDR = ?" +
                    " AND NLS_PERSONAL_NET_ADDR_MAPS.USER_IDS_ID = NLS_USER_IDS.ID" +
                    " AND NLS_PERSONAL_NET_ADDR_MAPS.NET_ADDRS_ID = NLS_NET_ADDRS.ID" +
                    " AND NLS_PERSONAL_LOCATIONS.ID = NLS_PERSONAL_NET_ADDR_MAPS.PERSONAL_LOCATIONS_ID "
                , new String[] {
                    glReq.getUserID(), 
                    glReq.getNetLocation().getSubnetID(),
                    glReq.getNetLocation().getNetmask(),
                    glReq.getNetLocation().getMacAddr()
                });
            // Only the first row's first column is used; with an empty result description stays
            // null and the method returns false.
            if (result.length > 0 && result[0] != null && result[0].length > 0) {
                description = (String)result[0][0];
            }
        }
        catch (DBException e) {
            // The error is recorded, but the method still falls through to the null check and
            // returns false.
            glResp.setErrorInfo("DBaccess.DBException: " + e);
        }

        if (description != null) {
            glResp.setPersonalLocation(description);
            return true;
        }
        return false;
    }

    /**
     * Fills the response with the shared location currently mapped to this network address, then
     * overrides the description with "VPN dial-in" for dial-up netmasks. Its only return value is
     * true, whether or not a row was found or the query failed.
     */
    static boolean getSharedLocation(GetLocationRequest glReq, GetLocationResponse glResp) {
        Object[] result;

        result = null;

        try {
            // Uses NLS_SHARED_NET_ADDR_MAPS, which updateLocation rewrites after each vote to
            // point at the top-voted postal code, so this reflects the current vote winner for the
            // address.
            Object[][] rows = doTableQuery(
                "SELECT NLS_POSTAL_CODES.POSTAL_CODE, NLS_POSTAL_CODES.COUNTRY_CODE, NLS_SHARED_LOCATIONS.DESCRIPTION, NLS_POSTAL_CODES.CITY, NLS_POSTAL_CODES.STATE_PROVINCE, NLS_POSTAL_CODES.TIMEZONE" +
                    " FROM NLS_NET_ADDRS, NLS_SHARED_NET_ADDR_MAPS, NLS_POSTAL_CODES, NLS_SHARED_LOCATIONS" +
                    " WHERE NLS_NET_ADDRS.SUBNET = ?" +
                    " AND NLS_NET_ADDRS.NETMASK = ?" +
                    " AND NLS_NET_ADDRS.MAC_ADDR = ?" +
                    " AND NLS_SHARED_NET_ADDR_MAPS.NET_ADDRS_ID = NLS_NET_ADDRS.ID" +
                    " AND NLS_SHARED_LOCATIONS.ID = NLS_SHARED_NET_ADDR_MAPS.SHARED_LOCATIONS_ID" +
                    " AND NLS_POSTAL_CODES.ID = NLS_SHARED_NET_ADDR_MAPS.POSTAL_CODES_ID "
                    , new String[] {
                        glReq.getNetLocation().getSubnetID(),
                        glReq.getNetLocation().getNetmask(),
                        glReq.getNetLocation().getMacAddr()
                    });
            // Only the first joined row is kept; an empty result leaves result null and the
            // response fields untouched.
            if (rows.length > 0 && rows[0] != null) {
                result = rows[0];
            }
        }
        catch (DBException e) {
            glResp.setErrorInfo("DBaccess.DBException: " + e);
        }

        // Row columns follow the SELECT order: postal code, country code, description, city,
        // state/province, timezone.
        if (result != null && result.length > 2) {
            glResp.setSharedPostalCode((String)result[0]);
            glResp.setSharedCountryCode((String)result[1]);
            glResp.setSharedPostalLocation((String)result[2]);
            glResp.setSharedCity((String)result[3]);
            glResp.setSharedStateProvince((String)result[4]);
            glResp.setSharedTimezone((String)result[5]);
        }

        //dial-up netmasks (IPv4 or IPv6) are reported as VPN dial-in
        try {
            // InetAddress.getByName parses an IP literal without a network lookup; a name that
            // cannot be resolved raises UnknownHostException, which is only logged, and the
            // dial-in override is skipped.
            if (InetAddress.getByName(glReq.getNetLocation().getIpAddress()) instanceof Inet6Address) {
                // Example: an IPv6 client whose netmask string is "128" gets its description
                // replaced by "VPN dial-in", overriding any description set from the database
                // above.
                if (glReq.getNetLocation().getNetmask().equals(DIALUP6_NETMASK)) {
                    glResp.setSharedPostalLocation("VPN dial-in");
                }
            } else if (glReq.getNetLocation().getNetmask().equals(DIALUP_NETMASK)) {
                glResp.setSharedPostalLocation("VPN dial-in");
            }
        } catch (UnknownHostException e) {
            log.log(Level.WARNING, e.getMessage(), e);
        }

        return true;
    }

    /**
     * Records one report from a user at a network address. It first makes sure the address and
     * user rows exist. If a personal location is given, it upserts the user's personal mapping. If
     * a postal code and country are given, it ensures the postal code and its shared location
     * exist, moves the user's previous vote to the new postal code, rebuilds the ranked vote list,
     * and points the address's shared mapping at the top-voted postal code. It returns true on
     * success, or false with error info on a DBException.
     */
    static boolean updateLocation(UpdateLocationRequest req, UpdateLocationResponse resp) {

        // Stays false; it is only returned from the DBException path.
        boolean successStatus = false;
        String subnetID;
        String netmask;
        String macAddr;
        String userID;
        String personalLocation;
        String postalCode;
        String countryCode;
        String city;
        String stateProvince;
        String timezone;
        String postalLocation;
        Integer sharedLocationID;

        // Non-null only while the postal-code transaction is open; the finally clause rolls back
        // whatever it still holds.
        SharedConnection sharedConn = null;

        try {
            subnetID = req.getNetLocation().getSubnetID();
            netmask = req.getNetLocation().getNetmask();
            macAddr = req.getNetLocation().getMacAddr();
            userID = req.getUserID();
            personalLocation = req.getPersonalLocation();
            postalCode = req.getPostalCode();
            countryCode = req.getCountryCode();
            city = req.getCity();
            stateProvince = req.getStateProvince();
            timezone = req.getTimezone();

            // Remains null when no postal code is given; in the postal branch it first holds
            // "postal country" text and is later replaced by the stored shared description.
            postalLocation=null;
            
            // Duplicate-key errors are ignored so a repeat report reuses the existing row; this
            // must run first because every later statement finds the address ID by subselect on
            // SUBNET, NETMASK and MAC_ADDR.
            doTableUpdate(
                "INSERT INTO NLS_NET_ADDRS(SUBNET, NETMASK, MAC_ADDR) VALUES(?,?,?)", 
                new String[] {subnetID, netmask, macAddr}, new int[] {ENTRY_ALREADY_EXISTS_SQL_CODE});
            // Same pattern for the user row, needed before any personal mapping, last-vote or
            // vote-count row can resolve USER_IDS_ID.
            doTableUpdate(
                "INSERT INTO NLS_USER_IDS(USER_ID) VALUES(?)", 
                new String[] {req.getUserID()}, new int[] {ENTRY_ALREADY_EXISTS_SQL_CODE});


            if (personalLocation != null) {
                // A duplicate-key error is ignored, so an existing description row is reused by
                // the DESCRIPTION subselects that follow.
                doTableUpdate(
                    "INSERT INTO NLS_PERSONAL_LOCATIONS(DESCRIPTION) VALUES(?)", 
                    new String[] {personalLocation}, new int[] {ENTRY_ALREADY_EXISTS_SQL_CODE});

                log.log(Level.FINE,"PersonalNetMapsLocationUpdate: "+personalLocation+" "+userID+" "+subnetID+" "+netmask+" "+macAddr);
                // Update-then-insert-then-update upsert: change the existing mapping if there is
                // one; if no row matched, insert it; if that insert hits a duplicate key because
                // another request inserted it in between, repeat the update. Example: a user's
                // first report at an address updates 0 rows, then the insert adds 1.
                if (doTableUpdate(
                    "UPDATE NLS_PERSONAL_NET_ADDR_MAPS " +
                        "SET PERSONAL_LOCATIONS_ID = ( " +
                            "SELECT ID FROM NLS_PERSONAL_LOCATIONS " +
                                "WHERE DESCRIPTION = ? " +
                            ") " +
                        "WHERE USER_IDS_ID = ( " +
                            "SELECT ID FROM NLS_USER_IDS " +
                                "WHERE USER_ID = ? " +
                            ") " +
                        "AND NET_ADDRS_ID = ( " +
                            "SELECT ID FROM NLS_NET_ADDRS " +
                                "WHERE SUBNET = ? " +
                                "AND NETMASK = ? " +
                                "AND MAC_ADDR = ? " +
                            ")"
                    , new String[] {personalLocation, userID, subnetID, netmask, macAddr}
                    , null) == 0) {
                    // Set as soon as the update matches nothing, even if the insert below then
                    // finds the mapping already present.
                    resp.setNewPersonalLocation(true);
                    log.log(Level.FINE,"PersonalNetMapsLocationInsert: "+personalLocation+" "+userID+" "+subnetID+" "+netmask+" "+macAddr);
                    // INSERT ... SELECT over a cross join of three tables, where each WHERE filter
                    // narrows its table to the row for this user, address or description, giving
                    // one mapping row with all three IDs.
                    if (doTableUpdate(
                        "INSERT INTO NLS_PERSONAL_NET_ADDR_MAPS(NET_ADDRS_ID, USER_IDS_ID, PERSONAL_LOCATIONS_ID) "+
                        "SELECT NLS_NET_ADDRS.ID, NLS_USER_IDS.ID, NLS_PERSONAL_LOCATIONS.ID FROM NLS_NET_ADDRS, NLS_USER_IDS, NLS_PERSONAL_LOCATIONS " +
                            "WHERE NLS_USER_IDS.USER_ID = ? "+
                            "AND NLS_NET_ADDRS.SUBNET = ? " +
                            "AND NLS_NET_ADDRS.NETMASK = ? " +
                            "AND NLS_NET_ADDRS.MAC_ADDR = ? " +
                            "AND NLS_PERSONAL_LOCATIONS.DESCRIPTION = ?"
                        , new String[] {userID, subnetID, netmask, macAddr, personalLocation}
                        , new int[] {ENTRY_ALREADY_EXISTS_SQL_CODE}) == 0) {
                            
                        log.log(Level.FINE,"PersonalNetMapsLocationUpdate (retry): "+personalLocation+" "+userID+" "+subnetID+" "+netmask+" "+macAddr);
                        //try the same update again
                        doTableUpdate(
                            "UPDATE NLS_PERSONAL_NET_ADDR_MAPS " +
                                "SET PERSONAL_LOCATIONS_ID = ( " +
                                    "SELECT ID FROM NLS_PERSONAL_LOCATIONS " +
                                        "WHERE DESCRIPTION = ? " +
                                    ") " +
                                "WHERE USER_IDS_ID = ( " +
                                    "SELECT ID FROM NLS_USER_IDS " +
                                        "WHERE USER_ID = ? " +
                                    ") " +
                                "AND NET_ADDRS_ID = ( " +
                                    "SELECT ID FROM NLS_NET_ADDRS " +
                                        "WHERE SUBNET = ? " +
                                        "AND NETMASK = ? " +
                                        "AND MAC_ADDR = ? " +
                                    ")"
                            , new String[] {personalLocation, userID, subnetID, netmask, macAddr}
                            , null);    //let any remaining exception bubble up
                    }  //end if insert failed
                }  //end if update matched no mapping
                // Echoes the personal location back to the client so it sees the value that was
                // stored.
                resp.setPersonalLocation(req.getPersonalLocation());  //send back to client normalized version
            }  //end if personal location

            // The postal steps need both codes; with either one null, the whole vote section is
            // skipped and only the address, user and personal steps above take effect.
            if (postalCode != null && countryCode != null) {

                // Builds the postal code and country code joined by a space, e.g. "10001" and "US"
                // give "10001 US", used as the description of a newly created shared location.
                postalLocation = standInPostalLocation(req);

                log.log(Level.FINE,"PostalCodeInsert (stand-in): "+postalCode+"/"+countryCode+" "+city+" "+stateProvince+" "+timezone);
                //Locking order: NLS_POSTAL_CODES, NLS_SHARED_LOCATIONS 
                sharedConn = new SharedConnection();
                // A non-zero count means the postal code row was new; a duplicate is ignored and
                // returns 0, which skips creating a shared location. The new row starts with
                // SHARED_LOCATIONS_ID 0 until the UPDATE below links it.
                if (doTableUpdate(
                    sharedConn,
                    "INSERT INTO NLS_POSTAL_CODES(POSTAL_CODE, COUNTRY_CODE, SHARED_LOCATIONS_ID, TYPE, CITY, STATE_PROVINCE, TIMEZONE) VALUES(?,?,?,?,?,?,?)", 
                    new Object[] {postalCode, countryCode, new Integer(0), DBSQL.POSTAL_CODE_TYPE_USER_ADDED, city, stateProvince, timezone}, new int[] {ENTRY_ALREADY_EXISTS_SQL_CODE}) != 0) {
                    //We have a new postal code; add the new shared location

                    resp.setNewSharedLocation(true);

                    log.log(Level.FINE,"SharedLocationInsert (stand-in): "+postalLocation);
                    // Runs on the same shared connection as the postal insert, so the code, its
                    // location and the link are committed or rolled back together.
                    doTableUpdate(
                        sharedConn,
                        "INSERT INTO NLS_SHARED_LOCATIONS(DESCRIPTION) VALUES(?)",
                        new String[] {postalLocation}, new int[] {ENTRY_ALREADY_EXISTS_SQL_CODE});
                    //Update the new postal code with a link to the new Location 
                    doTableUpdate(
                        sharedConn,
                        "UPDATE NLS_POSTAL_CODES SET SHARED_LOCATIONS_ID = (SELECT ID FROM NLS_SHARED_LOCATIONS WHERE DESCRIPTION = ?) WHERE POSTAL_CODE = ? AND COUNTRY_CODE = ? AND CITY = ? AND STATE_PROVINCE = ? AND TIMEZONE = ?", 
                        new String[] {postalLocation, postalCode, countryCode, city, stateProvince, timezone}, null);
                }

                // Commit and close the shared connection; if a failure occurs before this point,
                // the finally clause rolls it back.
                sharedConn.commitAndClose();
                // Cleared only after a successful commit; if commitAndClose throws, sharedConn
                // stays set and the finally clause rolls it back.
                sharedConn = null;

                //Always get back the "current" location, so that the postal code's "shared" location ID is always returned.
                Object[][] result = doTableQuery(
                    // select the location and its rowID, because we need that rowID if the user wants to edit the location's text.
                    "SELECT NLS_SHARED_LOCATIONS.DESCRIPTION, NLS_SHARED_LOCATIONS.ID FROM NLS_SHARED_LOCATIONS, NLS_POSTAL_CODES" +
                        " WHERE NLS_POSTAL_CODES.POSTAL_CODE = ?" +
                        " AND NLS_POSTAL_CODES.COUNTRY_CODE = ?" +
                        " AND NLS_POSTAL_CODES.SHARED_LOCATIONS_ID = NLS_SHARED_LOCATIONS.ID "
                , new String[] {postalCode, countryCode});
                // When found, postalLocation takes the stored description, which may have been
                // changed by editPostalLocation, and the row ID is returned so the client can edit
                // that location later. If several postal rows share the code and country, only the
                // first row is used.
                if (result.length > 0 && result[0] != null) {
                    // Save location only if found
                    postalLocation = (String) result[0][0];	//Restore stand-in from Location record, which may have been updated by edit
                    sharedLocationID = (Integer) result[0][1];
                    resp.setSharedLocationID(sharedLocationID);
                }
            }  //end if postal code

            //Get and remove the last vote for this user/subnet/netmask/macAddr combination 
            Object[][] postalCodes = doTableQuery(
                "SELECT NLS_POSTAL_CODES.POSTAL_CODE, NLS_POSTAL_CODES.COUNTRY_CODE, " +
                    " \tNLS_POSTAL_CODES.CITY, NLS_POSTAL_CODES.STATE_PROVINCE, NLS_POSTAL_CODES.TIMEZONE" +
                    " FROM NLS_LAST_VOTES, NLS_NET_ADDRS, NLS_USER_IDS, NLS_POSTAL_CODES" +
                    " WHERE NLS_LAST_VOTES.POSTAL_CODES_ID = NLS_POSTAL_CODES.ID" +
                    " AND NLS_USER_IDS.USER_ID = ?" +
                    " AND NLS_NET_ADDRS.SUBNET = ?" +
                    " AND NLS_NET_ADDRS.NETMASK = ?" +
                    " AND NLS_NET_ADDRS.MAC_ADDR = ?" +
                    " AND NLS_LAST_VOTES.USER_IDS_ID = NLS_USER_IDS.ID" +
                    " AND NLS_LAST_VOTES.NET_ADDRS_ID = NLS_NET_ADDRS.ID "
                , new String[] {
                    userID, subnetID,
                    netmask, macAddr});
            // The previous vote is moved only when a new postal vote is being cast and a last-vote
            // row exists for this user/address. The length check matches the five selected
            // columns. Example: a user who voted 10001/US here and now votes 94105/US has the
            // 10001 count lowered by one and the old last-vote row deleted before the new one is
            // written.
            if (postalCode != null && countryCode != null && postalCodes.length > 0 && postalCodes[0] != null && postalCodes[0].length == 5) {
                String previousPostalCode = (String)postalCodes[0][0];
                String previousCountryCode = (String)postalCodes[0][1];
                String previousCity = (String)postalCodes[0][2];
                String previousStateProvince = (String)postalCodes[0][3];
                String previousTimezone = (String)postalCodes[0][4];
                log.log(Level.FINE,"LastVoteQuery: "+userID+"/"+subnetID+"/"+netmask+"/"+macAddr+", response "+previousPostalCode+" "+previousCountryCode);

                // Decrement the vote count of the previous vote
                log.log(Level.FINE,"NetworkVoteCountUpdate (decrement): "+subnetID+"/"+netmask+"/"+macAddr+" "+previousPostalCode+" "+previousCountryCode+" "+previousCity+" "+previousStateProvince+" "+previousTimezone);
                // The bound Integer(-1) is added to VOTE_COUNT and TIMESTAMP is reset to its
                // default; if no count row matches, 0 rows change and nothing is raised, because a
                // zero count is not an error.
                doTableUpdate(
                    "UPDATE NLS_NET_ADDR_VOTECOUNTS " +
                        "SET VOTE_COUNT = ( ? + VOTE_COUNT ), TIMESTAMP = DEFAULT " +
                        "WHERE POSTAL_CODES_ID = ( " +
                            "SELECT ID FROM NLS_POSTAL_CODES " +
                                "WHERE POSTAL_CODE = ? " +
                                "AND COUNTRY_CODE = ? " +
                                "AND CITY = ? " +
                                "AND STATE_PROVINCE = ? " +
                                "AND TIMEZONE = ?" +
                            ") " +
                        "AND NET_ADDRS_ID = ( " +
                            "SELECT ID FROM NLS_NET_ADDRS " +
                                "WHERE SUBNET = ? " +
                                "AND NETMASK = ? " +
                                "AND MAC_ADDR = ? " +
                            ")"
                    , new Object[] {
                        new Integer(-1),
                        previousPostalCode, previousCountryCode, previousCity, previousStateProvince, previousTimezone,
                        subnetID, netmask, macAddr}
                    , null);

                //Delete the last vote
                log.log(Level.FINE,"NetworkLastVoteDelete: "+userID+"/"+subnetID+"/"+netmask+"/"+macAddr);
                // Removing the old last-vote row comes before the insert below, which passes no
                // ignored errors, so the insert does not collide with the user's earlier row for
                // this address.
                doTableUpdate(
                    "DELETE FROM NLS_LAST_VOTES " +
                        "WHERE NLS_LAST_VOTES.USER_IDS_ID = (SELECT ID FROM NLS_USER_IDS WHERE USER_ID = ?) " + 
                        "AND NLS_LAST_VOTES.NET_ADDRS_ID = (SELECT ID FROM NLS_NET_ADDRS WHERE SUBNET = ? AND NETMASK = ? AND MAC_ADDR = ?)"
                    , new String[] {userID, subnetID, netmask, macAddr}, null);
            }

            if (postalCode != null && countryCode != null) {

                log.log(Level.FINE,"LastVoteInsert: "+userID+"/"+subnetID+"/"+netmask+"/"+macAddr+" "+postalCode+" "+countryCode+" "+city+" "+stateProvince+" "+timezone);
                // Every foreign key is resolved by subselect, so the address, user and postal code
                // rows created earlier must already exist.
                doTableUpdate(
                    "INSERT INTO NLS_LAST_VOTES(NET_ADDRS_ID, USER_IDS_ID, POSTAL_CODES_ID) " +
                        "VALUES( " +
                            "( SELECT ID FROM NLS_NET_ADDRS WHERE SUBNET = ? AND NETMASK = ? AND MAC_ADDR = ? ), " +
                            "( SELECT ID FROM NLS_USER_IDS WHERE USER_ID = ? ), " +
                            "( SELECT ID FROM NLS_POSTAL_CODES WHERE POSTAL_CODE = ? AND COUNTRY_CODE = ? AND CITY = ? AND STATE_PROVINCE = ? AND TIMEZONE = ? ) " +
                        ")"
                    , new String[] {
                        subnetID, netmask, macAddr,
                        userID, postalCode, countryCode, city, stateProvince, timezone
                    }, null);
                //Increment vote count for this network/location

                log.log(Level.FINE,"NetworkVoteCountUpdate (increment): "+subnetID+"/"+netmask+"/"+macAddr+" "+postalCode+" "+countryCode+" "+city+" "+stateProvince+" "+timezone);
                // Same upsert pattern as the personal mapping, applied to the vote counter: add 1
                // to an existing count; if no count row exists, insert one starting at 1; if that
                // insert hits a duplicate key from a concurrent request, repeat the increment.
                // Re-voting the same postal code is decremented above and incremented here,
                // leaving the count unchanged but refreshing its timestamp.
                if (doTableUpdate(
                    "UPDATE NLS_NET_ADDR_VOTECOUNTS " +
                        "SET VOTE_COUNT = ( ? + VOTE_COUNT ), TIMESTAMP = DEFAULT " +
                        "WHERE POSTAL_CODES_ID = ( " +
                            "SELECT ID FROM NLS_POSTAL_CODES " +
                                "WHERE POSTAL_CODE = ? " +
                                "AND COUNTRY_CODE = ? " +
                                "AND CITY = ? " +
                                "AND STATE_PROVINCE = ? " +
                                "AND TIMEZONE = ?" +
                            ") " +
                        "AND NET_ADDRS_ID = ( " +
                            "SELECT ID FROM NLS_NET_ADDRS " +
                                "WHERE SUBNET = ? " +
                                "AND NETMASK = ? " +
                                "AND MAC_ADDR = ? " +
                            ")"
                    , new Object[] {
                        new Integer(1), 
                        postalCode, countryCode, city, stateProvince, timezone,
                        subnetID, netmask, macAddr}
                    , null) == 0) {

                    //No vote count row yet: insert one; if it already exists by now, retry the update.

                    log.log(Level.FINE,"NetworkVoteCountInsert: "+subnetID+"/"+netmask+"/"+macAddr+" "+postalCode+" "+countryCode+" "+city+" "+stateProvince+" "+timezone);
                    // Starts the count at a literal 1, so this path never double-counts the vote
                    // that the failed UPDATE did not apply.
                    if (doTableUpdate(
                        "INSERT INTO NLS_NET_ADDR_VOTECOUNTS(VOTE_COUNT, TIMESTAMP, POSTAL_CODES_ID, NET_ADDRS_ID) " +
                            "VALUES (1, DEFAULT, " +
                            "(SELECT ID FROM NLS_POSTAL_CODES " +
                                "WHERE POSTAL_CODE = ? AND COUNTRY_CODE = ? AND CITY = ? AND STATE_PROVINCE = ? AND TIMEZONE = ?" +
                            "), " +
                            "(SELECT ID FROM NLS_NET_ADDRS " +
                                "WHERE SUBNET = ? AND NETMASK = ? AND MAC_ADDR = ? " +
                            ") " +
                        ") "
                    , new String[] {
                        postalCode, countryCode, city, stateProvince, timezone,
                        subnetID, netmask, macAddr}
                    , new int[] {ENTRY_ALREADY_EXISTS_SQL_CODE}) == 0) {

                        // Reached only when the insert was ignored as a duplicate, i.e. a row
                        // appeared after the first UPDATE matched nothing.
                        log.log(Level.FINE,"NetworkVoteCountUpdate (retry increment): "+subnetID+"/"+netmask+"/"+macAddr+" "+postalCode+" "+countryCode+" "+city+" "+stateProvince+" "+timezone);
                        doTableUpdate(
                            "UPDATE NLS_NET_ADDR_VOTECOUNTS " +
                                "SET VOTE_COUNT = ( ? + VOTE_COUNT ), TIMESTAMP = DEFAULT " +
                                "WHERE POSTAL_CODES_ID = ( " +
                                    "SELECT ID FROM NLS_POSTAL_CODES " +
                                        "WHERE POSTAL_CODE = ? " +
                                        "AND COUNTRY_CODE = ? " +
                                        "AND CITY = ? " +
                                        "AND STATE_PROVINCE = ? " +
                                        "AND TIMEZONE = ?" +
                                    ") " +
                                "AND NET_ADDRS_ID = ( " +
                                    "SELECT ID FROM NLS_NET_ADDRS " +
                                        "WHERE SUBNET = ? " +
                                        "AND NETMASK = ? " +
                                        "AND MAC_ADDR = ? " +
                                    ")"
                            , new Object[] {
                                new Integer(1), 
                                postalCode, countryCode, city, stateProvince, timezone,
                                subnetID, netmask, macAddr}
                            , null);    // let any remaining exception bubble up
                    }  //end if insert failed
                }  //end if update failed

                // to keep track of where the current user stands
                boolean outVoted = false;

                //Get the list of known locations, ordered by most votes, build array of lightweight location objects
                Object[][] listResult = doTableQuery(
                    "SELECT NLS_POSTAL_CODES.POSTAL_CODE, NLS_POSTAL_CODES.COUNTRY_CODE, NLS_SHARED_LOCATIONS.DESCRIPTION, NLS_NET_ADDR_VOTECOUNTS.VOTE_COUNT, NLS_POSTAL_CODES.TYPE, NLS_POSTAL_CODES.CITY, NLS_POSTAL_CODES.STATE_PROVINCE, NLS_POSTAL_CODES.TIMEZONE " +
                        "FROM NLS_NET_ADDRS, NLS_NET_ADDR_VOTECOUNTS, NLS_POSTAL_CODES, NLS_SHARED_NET_ADDR_MAPS, NLS_SHARED_LOCATIONS " +
                        "WHERE NLS_NET_ADDRS.SUBNET = ? " +
                        "AND NLS_NET_ADDRS.NETMASK = ? " +
                        "AND NLS_NET_ADDRS.MAC_ADDR = ? " +
                        "AND NLS_NET_ADDR_VOTECOUNTS.NET_ADDRS_ID = NLS_NET_ADDRS.ID " +
                        "AND NLS_POSTAL_CODES.ID = NLS_NET_ADDR_VOTECOUNTS.POSTAL_CODES_ID " +
                        "AND NLS_SHARED_NET_ADDR_MAPS.NET_ADDRS_ID = NLS_NET_ADDRS.ID " +
                        "AND NLS_SHARED_LOCATIONS.ID = NLS_POSTAL_CODES.SHARED_LOCATIONS_ID " +
                        "ORDER BY NLS_NET_ADDR_VOTECOUNTS.VOTE_COUNT DESC, NLS_NET_ADDR_VOTECOUNTS.TIMESTAMP "  // earliest timestamp first if tie vote count
                , new String[] {
                    subnetID, netmask, macAddr
                });
                // The join requires an NLS_SHARED_NET_ADDR_MAPS row for this address, and that row
                // is only written at the end of this method. So the first postal vote at an
                // address returns zero rows and takes the first-vote branch below. Rows are
                // ordered by vote count descending, earliest timestamp first on ties.
                log.log(Level.FINE,"OrderedVotesQuery: count = "+listResult.length+" for "+subnetID+"/"+netmask+"/"+macAddr);

                // The list is capped at NLSProperties.MAX_VOTELIST_SIZE; e.g. 12 rows with a cap
                // of 10 keep the top 10, and a user whose choice ranks 11th is not found in the
                // loop.
                VoteSummary[] votes = new VoteSummary[listResult.length < NLSProperties.MAX_VOTELIST_SIZE ? 
                    listResult.length : NLSProperties.MAX_VOTELIST_SIZE];
                for (int i=0; i<votes.length; i++) {
                    votes[i] = new VoteSummary();
                    votes[i].setPostalCode((String)listResult[i][0]);
                    votes[i].setCountryCode((String)listResult[i][1]);
                    votes[i].setPostalLocation((String)listResult[i][2]);  // note that there is no personal location, since it may vary by user
                    // Column 4 (TYPE) is skipped here; only the top row's TYPE is read later,
                    // straight from listResult.
                    votes[i].setVoteCount(((Integer)listResult[i][3]).intValue());
                    votes[i].setCity((String)listResult[i][5]);
                    votes[i].setStateProvince((String)listResult[i][6]);  
                    votes[i].setTimezone((String)listResult[i][7]);
                    log.log(Level.FINE,"vote record "+i+" : "+votes[i].getPostalCode()+" "+votes[i].getCountryCode()+" "+votes[i].getCity()+" "+
                           votes[i].getStateProvince()+" "+votes[i].getTimezone()+" "+votes[i].getPostalLocation()+" "+votes[i].getVoteCount());

                    // Matches on postal and country code only; if several rows share them, each
                    // match overwrites the response, so the last one wins.
                    if (votes[i].getPostalCode().equals(postalCode) && votes[i].getCountryCode().equals(countryCode)) {
                        log.log(Level.FINE,"Found my vote record at index="+i);
                        // Example: the user's postal code sits at index 2, so another location
                        // leads and outVoted is true; at index 0 the user's choice is the shared
                        // one.
                        outVoted = (i != 0);
                        resp.setUpdateOutVoted(outVoted);
                        VoteSummary personalVote = new VoteSummary();
                        personalVote.setPostalCode(postalCode);
                        personalVote.setCountryCode(countryCode);
                        personalVote.setPostalLocation(votes[i].getPostalLocation());
                        personalVote.setVoteCount(votes[i].getVoteCount());
                        personalVote.setCity(votes[i].getCity());
                        personalVote.setStateProvince(votes[i].getStateProvince());  
                        personalVote.setTimezone(votes[i].getTimezone());
                        resp.setPersonalVoteSummary(personalVote);
                    } 
                }  // end for votes

                // Empty list: the user's vote is the only one known, so a one-entry list is built
                // from the request values with count 1, and the same values become the personal
                // summary.
                if (votes.length == 0) {
                    // This is the first vote for this network:
                    //	return a list containing just the location voted for.
                    VoteSummary vote;
                    votes = new VoteSummary[1];
                    votes[0] = new VoteSummary();
                    votes[0].setPostalCode(postalCode);
                    votes[0].setCountryCode(countryCode);
                    votes[0].setPostalLocation(postalLocation);
                    votes[0].setCity(city);
                    votes[0].setStateProvince(stateProvince);  
                    votes[0].setTimezone(timezone);
                    votes[0].setVoteCount(1);
                    resp.setUpdateOutVoted(false);
                    vote = new VoteSummary();
                    vote.setPostalCode(postalCode);
                    vote.setCountryCode(countryCode);
                    vote.setPostalLocation(postalLocation);
                    vote.setCity(city);
                    vote.setStateProvince(stateProvince);  
                    vote.setTimezone(timezone);
                    vote.setVoteCount(1);
                    //write it to the response now 
                    resp.setPersonalVoteSummary(vote);
                    log.log(Level.FINE,"first vote for this network");
                } else if (votes[0].getVoteCount() == 1 && (votes.length == 1 || votes[1].getVoteCount() == 0) &&
                    (((Integer)listResult[0][4]).intValue() == DBSQL.POSTAL_CODE_TYPE_USER_ADDED || ((Integer)listResult[0][4]).intValue() == DBSQL.POSTAL_CODE_TYPE_USER_ADDED_WITH_LOCATION)) {
                    // The condition holds when the top entry has exactly one vote, no runner-up
                    // has votes, and its postal code was user-added; its only effect here is this
                    // FINE log line.
                    log.log(Level.FINE,"only one vote for this network - allow editing"); 
                }
                // The top-ranked entry, or the entry just built on a first vote, is reported as
                // the shared location.
                resp.setSharedVoteSummary(votes[0]);

                // Fallback for when the user's record fell outside the capped list: the response
                // still gets a personal summary built from the request, with a count of 1.
                if (resp.getPersonalVoteSummary() == null) {
                    VoteSummary vote;
                    vote = new VoteSummary();
                    vote.setPostalCode(postalCode);
                    vote.setCountryCode(countryCode);
                    vote.setPostalLocation(postalLocation);
                    vote.setCity(city);
                    vote.setStateProvince(stateProvince);  
                    vote.setTimezone(timezone);
                    vote.setVoteCount(1);
                    //write it to the response now
                    resp.setPersonalVoteSummary(vote);
                }

                // The full capped list is sent only when the client asked for it; the shared and
                // personal summaries are set either way.
                if (req.isRequestVoteList()) {
                    resp.setVoteList(votes);
                }

                //Set top postal code for this network in map table.  
                String topPostalCode = votes[0].getPostalCode();
                // Taken from votes[0], so on a first vote these are the request's own values, and
                // the shared map points at the user's choice.
                String topCountryCode = votes[0].getCountryCode();
                String topPostalLocation = votes[0].getPostalLocation();
                String topCity = votes[0].getCity();
                String topStateProvince = votes[0].getStateProvince();  
                String topTimezone = votes[0].getTimezone();

                log.log(Level.FINE,"SharedNetMapsUpdate: "+subnetID+"/"+netmask+"/"+macAddr+" "+topPostalLocation+" "+topPostalCode+" "+topCountryCode+" "+topCity+" "+topStateProvince+" "+topTimezone);
                // Points the address's shared mapping at the top postal code and copies that
                // postal row's SHARED_LOCATIONS_ID, which getSharedLocation later reads. It uses
                // the same update/insert/retry pattern as above.
                if (doTableUpdate(
                    "UPDATE NLS_SHARED_NET_ADDR_MAPS " +
                        "SET SHARED_LOCATIONS_ID = (SELECT SHARED_LOCATIONS_ID FROM NLS_POSTAL_CODES WHERE POSTAL_CODE = ? AND COUNTRY_CODE = ? AND CITY = ? AND STATE_PROVINCE = ? AND TIMEZONE = ?)," +
                        "POSTAL_CODES_ID = (SELECT ID FROM NLS_POSTAL_CODES WHERE POSTAL_CODE = ? AND COUNTRY_CODE = ? AND CITY = ? AND STATE_PROVINCE = ? AND TIMEZONE = ?) " +
                        "WHERE NET_ADDRS_ID = (SELECT ID FROM NLS_NET_ADDRS WHERE SUBNET = ? AND NETMASK = ? AND MAC_ADDR = ? )"
                , new Object[] {
                    topPostalCode, topCountryCode, topCity, topStateProvince, topTimezone,
                    topPostalCode, topCountryCode, topCity, topStateProvince, topTimezone,
                    subnetID, netmask, macAddr}
                , null) == 0) {

                    //No Update matched, do an INSERT.
                    log.log(Level.FINE,"SharedNetMapsInsert: "+subnetID+"/"+netmask+"/"+macAddr+" "+topPostalCode+" "+topCountryCode);
                    // The insert selects the postal row by postal code and country only, while the
                    // UPDATE forms also match city, state/province and timezone.
                    if (doTableUpdate(
                        "INSERT INTO NLS_SHARED_NET_ADDR_MAPS(NET_ADDRS_ID, POSTAL_CODES_ID, SHARED_LOCATIONS_ID) " +
                            "SELECT NLS_NET_ADDRS.ID, NLS_POSTAL_CODES.ID, NLS_POSTAL_CODES.SHARED_LOCATIONS_ID " +
                            "FROM NLS_NET_ADDRS, NLS_POSTAL_CODES " +
                            "WHERE NLS_NET_ADDRS.SUBNET = ? AND NLS_NET_ADDRS.NETMASK = ? AND NLS_NET_ADDRS.MAC_ADDR = ? " +
                            "AND NLS_POSTAL_CODES.POSTAL_CODE = ? AND NLS_POSTAL_CODES.COUNTRY_CODE = ? "
                    , new String[] {subnetID, netmask, macAddr, topPostalCode, topCountryCode}
                    , new int[] {ENTRY_ALREADY_EXISTS_SQL_CODE}) == 0) {

                        // Reached when the insert was ignored as a duplicate because a concurrent
                        // request created the mapping first.
                        log.log(Level.FINE,"SharedNetMapsUpdate (retry): "+subnetID+"/"+netmask+"/"+macAddr+" "+topPostalLocation+" "+topPostalCode+" "+topCountryCode);
                        //try the same update again
                        doTableUpdate(
                            "UPDATE NLS_SHARED_NET_ADDR_MAPS " +
                                "SET SHARED_LOCATIONS_ID = (SELECT SHARED_LOCATIONS_ID FROM NLS_POSTAL_CODES WHERE POSTAL_CODE = ? AND COUNTRY_CODE = ? AND CITY = ? AND STATE_PROVINCE = ? AND TIMEZONE = ?)," +
                                "POSTAL_CODES_ID = (SELECT ID FROM NLS_POSTAL_CODES WHERE POSTAL_CODE = ? AND COUNTRY_CODE = ? AND CITY = ? AND STATE_PROVINCE = ? AND TIMEZONE = ?) " +
                                "WHERE NET_ADDRS_ID = (SELECT ID FROM NLS_NET_ADDRS WHERE SUBNET = ? AND NETMASK = ? AND MAC_ADDR = ? )"
                        , new Object[] {
                            topPostalCode, topCountryCode, topCity, topStateProvince, topTimezone,
                            topPostalCode, topCountryCode, topCity, topStateProvince, topTimezone,
                            subnetID, netmask, macAddr}
                        , null);
                    } 
                }  //end if update failed

            }    // end if postal code        
            // Statements run before a failure that did not use the shared connection have already
            // been executed on their own connections when the DBException path below runs.
            return true;

        }
        catch (DBException e) {
            // The DBException text goes into the response, and false tells the caller the update
            // did not complete.
            resp.setErrorInfo("DBaccess.DBException: " + e);
            return successStatus;
        } finally {
            // Runs on every exit; a still-open shared connection means commitAndClose was never
            // reached, so its postal-code work is rolled back and any error from that is ignored.
            if (sharedConn != null) {
                try {
                    sharedConn.rollbackAndClose();
                } catch (Throwable t) {
                    // ignore
                } finally {
                    sharedConn = null;
                }
            }
        }
    }

    /*
     *  findLocation:  Find shared locations matching the query, with their vote counts
     */
    static boolean findLocation(FindLocationRequest req, FindLocationResponse resp) {

        // Searches all vote counts whose postal code matches four case-insensitive substring
        // filters and returns the capped list in vote order. Each filter is upper-cased and
        // wrapped in %, so city "york" becomes "%YORK%" and matches "New York". An empty filter
        // becomes "%%", which matches any non-null value. The request values must be non-null,
        // because toUpperCase on null throws a NullPointerException that the DBException handler
        // does not catch.
        String upperCountry;
        String upperCity;
        String upperState;
        String upperTimezone;

        try {
            upperCountry = "%"+req.getCountryCode().toUpperCase()+"%";
            upperCity = "%"+req.getCity().toUpperCase()+"%";
            upperState = "%"+req.getStateProvince().toUpperCase()+"%";
            upperTimezone = "%"+req.getTimezone().toUpperCase()+"%";

            Object[][] listResult;
            // One row per (network address, postal code) count, so a postal code voted for at
            // several addresses appears several times, each with that address's count.
            listResult = doTableQuery(
                "SELECT NLS_POSTAL_CODES.POSTAL_CODE, NLS_POSTAL_CODES.COUNTRY_CODE, NLS_SHARED_LOCATIONS.DESCRIPTION, NLS_NET_ADDR_VOTECOUNTS.VOTE_COUNT, NLS_POSTAL_CODES.CITY, NLS_POSTAL_CODES.STATE_PROVINCE, NLS_POSTAL_CODES.TIMEZONE " +
                    "FROM NLS_POSTAL_CODES, NLS_NET_ADDR_VOTECOUNTS, NLS_SHARED_LOCATIONS " +
                    "WHERE UPPER(COUNTRY_CODE) LIKE ? " +
                    "AND UPPER(CITY) LIKE ? " +
                    "AND UPPER(STATE_PROVINCE) LIKE ? " +
                    "AND UPPER(TIMEZONE) LIKE ? " +
                    "AND NLS_NET_ADDR_VOTECOUNTS.POSTAL_CODES_ID = NLS_POSTAL_CODES.ID " +
                    "AND NLS_POSTAL_CODES.SHARED_LOCATIONS_ID = NLS_SHARED_LOCATIONS.ID " +
                    "ORDER BY NLS_NET_ADDR_VOTECOUNTS.VOTE_COUNT DESC"
            , new String[] {upperCountry, upperCity, upperState, upperTimezone});
            log.log(Level.FINE,"PostalCodeGetVotes: count = "+listResult.length+" for "+upperCountry+"/"+upperCity+"/"+upperState+"/"+upperTimezone);

            // Capped to MAX_VOTELIST_SIZE like the list in updateLocation; with fewer rows, the
            // array is exactly the row count, possibly 0.
            VoteSummary[] votes = new VoteSummary[listResult.length < NLSProperties.MAX_VOTELIST_SIZE ?	
                listResult.length : NLSProperties.MAX_VOTELIST_SIZE]; 
            for (int i=0; i<votes.length; i++) {
                votes[i] = new VoteSummary();
                votes[i].setPostalCode((String)listResult[i][0]);
                votes[i].setCountryCode((String)listResult[i][1]);
                votes[i].setPostalLocation((String)listResult[i][2]);
                votes[i].setVoteCount(((Integer)listResult[i][3]).intValue());
                votes[i].setCity((String)listResult[i][4]);
                votes[i].setStateProvince((String)listResult[i][5]);
                votes[i].setTimezone((String)listResult[i][6]);
                log.log(Level.FINE,"vote record "+i+" : "+votes[i].getPostalCode()+" "+votes[i].getCountryCode()+" "+votes[i].getCity()+" "+
                       votes[i].getStateProvince()+" "+votes[i].getTimezone()+" "+votes[i].getPostalLocation()+" "+votes[i].getVoteCount());
            }
            resp.setVoteList(votes);
            return true;

        }
        catch (DBException e) {
            // Errors are reported only through the response's error info; both returns give true.
            resp.setErrorInfo("DBaccess.DBException: " + e);
        }

        return true;
    }

    /**
     * Renames a postal code and rewrites the text of its shared location. It returns the status
     * text it also stores in the response: "OK" on success, otherwise the accumulated messages.
     * The postal update doubles as a check that the old code, country and shared location ID
     * belong together; only then is the description changed.
     */
    static String editPostalLocation(EditPostalLocationRequest req, EditPostalLocationResponse resp) {

        String errorInfo = "";

        try {
            String postalCode = req.getExistingPostalCode();
            String revisedPostalCode = req.getRevisedPostalCode();
            String countryCode = req.getCountryCode();
            String location = req.getLocation();
            // Expected to be the NLS_SHARED_LOCATIONS.ID that updateLocation returns through
            // setSharedLocationID.
            Integer sharedLocationID = new Integer(req.getDatabaseRowID());

            // remove any country name from the end of the location string to avoid labeling it twice
            String countryName = getCountryName(countryCode);
            // Strips a trailing country name, ignoring case, so the name is not repeated. Example
            // for "US" named "United States": "Springfield, united states" becomes "Springfield,"
            // and then "Springfield", and the line below produces "Springfield, United States". An
            // unknown code falls back to the code itself as the name.
            if (location.toUpperCase().endsWith(countryName.toUpperCase())) {
                location = location.substring(0, location.length() - countryName.length()).trim();
            }
            // Runs after the trim above, so a comma left in front of the removed country name is
            // dropped.
            if (location.endsWith(",")) {
                location = location.substring(0, location.length() - 1);
            }

            // The stored text always ends with ", " plus the country name, whether or not the
            // client included it.
            location = location+ ", " + countryName;	// add the country name back at the end

            // modify the postal code entry first; a revised postal code that already exists raises an 'already exists' error
            if (doTableUpdate(
                "UPDATE NLS_POSTAL_CODES SET POSTAL_CODE = ?,TYPE = ? WHERE POSTAL_CODE = ? AND COUNTRY_CODE = ? AND SHARED_LOCATIONS_ID = ? "
            , new Object[] {revisedPostalCode, DBSQL.POSTAL_CODE_TYPE_USER_ADDED_WITH_LOCATION, postalCode, countryCode, sharedLocationID}
            , null) == 0) {
                // Zero rows means no postal row has this old code, country and shared location ID
                // together, so the description is left unchanged.
                errorInfo += "verification of existing data failed ";
            } else {

                // Runs only after the postal row was verified and renamed; a zero count here means
                // no shared location row has that ID.
                if (doTableUpdate(
                    "UPDATE NLS_SHARED_LOCATIONS SET DESCRIPTION = ? WHERE ID = ? "
                    , new Object[] {location, sharedLocationID}
                    , null) == 0) {
                    errorInfo += "update of shared location failed ";
                } else {
                    //send back the normalized response
                    resp.setLocation(location);
                    resp.setCountryCode(countryCode);
                    // The response carries the normalized text and the revised code so the client
                    // can show what was stored.
                    resp.setPostalCode(revisedPostalCode);
                }
            }
        } catch (DBException e) {
            // The postal update passes no ignored errors, so a duplicate revised code arrives here
            // as a DBException whose wrapped SQLException carries the duplicate-key code.
            SQLException innerException = e.getException();
            if (innerException != null && innerException.getErrorCode() == ENTRY_ALREADY_EXISTS_SQL_CODE) {
                errorInfo += "DBaccess.DBException: revised postal code already exists.";
            }
            else {
                errorInfo += "DBaccess.DBException: " + e + "\n";
            }
        }

        // An empty message means both updates changed rows; any other text is logged at WARNING.
        if (errorInfo.length() == 0) {
            errorInfo = "OK";
        } else {
            log.log(Level.WARNING,"DBaccess.editPostalLocation: " + errorInfo);
        }
        resp.setErrorInfo(errorInfo);
        return errorInfo;

    }

    /**
     * Lists every postal code this user has a last vote for, at any address, with its shared
     * description. The IN subquery collapses repeats, so a postal code voted for at three
     * addresses appears once. An empty result yields an empty array, and both returns give true;
     * errors go only into the response.
     */
    static boolean getPlacesIveVoted(PlacesIveBeenRequest req, PlacesIveBeenResponse resp) {

        try {
            Object[][] rows = doTableQuery(
                "SELECT \tNLS_POSTAL_CODES.POSTAL_CODE, NLS_POSTAL_CODES.COUNTRY_CODE, \tNLS_POSTAL_CODES.CITY, NLS_POSTAL_CODES.STATE_PROVINCE, NLS_POSTAL_CODES.TIMEZONE, \tNLS_SHARED_LOCATIONS.DESCRIPTION "+
                    "FROM \tNLS_POSTAL_CODES, NLS_SHARED_LOCATIONS "+
                    "WHERE \tNLS_POSTAL_CODES.ID IN (SELECT NLS_LAST_VOTES.POSTAL_CODES_ID FROM NLS_LAST_VOTES, NLS_USER_IDS WHERE NLS_USER_IDS.USER_ID = ? AND NLS_LAST_VOTES.USER_IDS_ID = NLS_USER_IDS.ID) "+
                    "AND \tNLS_SHARED_LOCATIONS.ID = NLS_POSTAL_CODES.SHARED_LOCATIONS_ID"
            , new String[] {req.getUserID()});

            Location[] locations = new Location[rows.length];
            for (int i=0; i<rows.length; i++) {
                locations[i] = new Location();
                locations[i].setPostalCode((String)rows[i][0]);
                locations[i].setCountryCode((String)rows[i][1]);
                locations[i].setCity((String)rows[i][2]);  
                locations[i].setStateProvince((String)rows[i][3]);  
                locations[i].setTimezone((String)rows[i][4]);
                locations[i].setPostalLocation((String)rows[i][5]);
            }
            resp.setLocations(locations);
            return true;

        }
        catch (DBException e) {
            resp.setErrorInfo("DBaccess.DBException: " + e);
        }

        return true;
    }

    /**
     * Deletes personal location texts that no personal mapping refers to any more, such as texts
     * left behind when updateLocation re-pointed a mapping. Database errors are swallowed, so
     * callers learn nothing of a failure.
     */
    static void purgeOrphans() {

        try {
            //Get rid of orphaned personal locations
            doTableUpdate(
                "DELETE FROM NLS_PERSONAL_LOCATIONS WHERE ID NOT IN (SELECT PERSONAL_LOCATIONS_ID FROM NLS_PERSONAL_NET_ADDR_MAPS)"
                ,new Object[] {}
                ,null);
        } catch (DBException e1) {
            // Ignore this error
        }
    }

    /*
     *  adminAddPostalLocation
     *  Add a postal code and map it to a location.
     *
     *  If forceMapping == false, and postal code is already mapped, do nothing and return "already mapped" message
     *  If forceMapping == true, it doesn't matter whether postal code was already mapped, do mapping, and return "mapped to" message
     */

    static String adminAddPostalLocation(String postalCode, String countryCode, String location, boolean forceMapping) {

        // Admin path that adds a postal code with a system-admin type and empty city,
        // state/province and timezone, and maps it to a location text. It returns a human-readable
        // report. The postal insert, location insert and link update share one connection, so they
        // commit together or are rolled back in the finally clause.
        String errorInfo = "";
        SharedConnection conn = null;
        int updateCount;
        boolean mappingChanged;

        mappingChanged = false;

        try {
            conn = new SharedConnection();
            updateCount = doTableUpdate(
                conn,
                "INSERT INTO NLS_POSTAL_CODES(POSTAL_CODE, COUNTRY_CODE, SHARED_LOCATIONS_ID, TYPE, CITY, STATE_PROVINCE, TIMEZONE) VALUES(?,?,?,?,?,?,?)", 
                new Object[] {postalCode, countryCode, new Integer(0), DBSQL.POSTAL_CODE_TYPE_SYSADMIN_ADDED, "", "", ""},	//use empty city; stateProv; timezone
                new int[] {ENTRY_ALREADY_EXISTS_SQL_CODE});
            // updateCount is 0 when the postal code already existed (duplicate ignored). Without
            // forceMapping, that case only reports the existing mapping; with it, the code is
            // re-linked to the given location.
            if (forceMapping || updateCount != 0) {
                //We have a new postal code (or a forced mapping); add the shared location
                log.log(Level.FINE,"admin SharedLocationInsert: "+location);
                // A duplicate description is ignored, so an existing location with the same text
                // is reused and several postal codes can share it.
                doTableUpdate(
                    conn,
                    "INSERT INTO NLS_SHARED_LOCATIONS(DESCRIPTION) VALUES(?)",
                    new String[] {location}, new int[] {ENTRY_ALREADY_EXISTS_SQL_CODE});

                // Matches city, state/province and timezone against empty strings, so only the
                // admin-style row with empty fields is re-linked, not user-added rows for the same
                // postal code.
                doTableUpdate(
                    conn,
                    "UPDATE NLS_POSTAL_CODES SET SHARED_LOCATIONS_ID = (SELECT ID FROM NLS_SHARED_LOCATIONS WHERE DESCRIPTION = ?) WHERE POSTAL_CODE = ? AND COUNTRY_CODE = ? AND CITY = ? AND STATE_PROVINCE = ? AND TIMEZONE = ?", 
                    new String[] {location, postalCode, countryCode, "", "", ""}, null);

                mappingChanged = true;

                errorInfo += postalCode+"/"+countryCode+" mapped to "+location+" in database.\n";
            }
            // Commit happens before nulling conn, so a failed commit still leaves conn set for the
            // rollback in the finally clause.
            conn.commitAndClose();
            conn = null;

            if (!mappingChanged) {	// if the record pre-existed and we're not forcing a mapping, we get here

                // Shown when the postal code exists but its SHARED_LOCATIONS_ID matches no
                // location row.
                String existingLocation = "(unknown)";
                Object[][] result = doTableQuery(
                    "SELECT NLS_SHARED_LOCATIONS.DESCRIPTION, NLS_SHARED_LOCATIONS.ID FROM NLS_SHARED_LOCATIONS, NLS_POSTAL_CODES" +
                        " WHERE NLS_POSTAL_CODES.POSTAL_CODE = ?" +
                        " AND NLS_POSTAL_CODES.COUNTRY_CODE = ?" +
                        " AND NLS_POSTAL_CODES.SHARED_LOCATIONS_ID = NLS_SHARED_LOCATIONS.ID "
                , new String[] {postalCode, countryCode});
                if (result.length > 0 && result[0] != null) {
                    existingLocation = (String)result[0][0];
                }
                errorInfo += postalCode+"/"+countryCode+" was already mapped to "+existingLocation+" in database.\n";
            }

        } catch (DBException e) {
            // The report collects the exception text alongside any earlier lines; the caller gets
            // a string rather than an exception.
            errorInfo += "DBaccess.DBException: " + e + "\n";

        } finally {
            // Non-null only if the commit above was not reached, so the uncommitted inserts are
            // rolled back and any error from that is ignored.
            if (conn != null) {
                try {
                    conn.rollbackAndClose();
                } catch (Throwable t) {
                    // ignore
                } finally {
                    conn = null;
                }
            }
        }
        return errorInfo;
    }


    /*
     *  exportUserData:  Write vote and personal location data to the log in raw form
     */
    static boolean exportUserData() {

        // Dumps every last vote and every personal mapping as comma-separated lines to the logger
        // at FINE level, so the output appears only when that level is enabled for the logger.
        // Both queries run on one connection and are closed in the finally clause; an SQLException
        // makes the result false.
        boolean successStatus;
        Connection connection;
        PreparedStatement statement;
        ResultSet resultSet;

        String userID;
        String personalLocation;
        String postalCode;
        String countryCode;
        String subnetID;
        String netmask;
        String macAddr;

        successStatus = true;
        connection = null;
        statement = null;
        resultSet = null;

        try {
            connection = getConnection();

            statement = connection.prepareStatement(
                "SELECT NLS_USER_IDS.USER_ID, NLS_NET_ADDRS.SUBNET, NLS_NET_ADDRS.NETMASK, NLS_NET_ADDRS.MAC_ADDR, NLS_POSTAL_CODES.POSTAL_CODE, NLS_POSTAL_CODES.COUNTRY_CODE " +
                    "FROM NLS_LAST_VOTES, NLS_USER_IDS, NLS_NET_ADDRS, NLS_POSTAL_CODES " +
                    "WHERE NLS_USER_IDS.ID = NLS_LAST_VOTES.USER_IDS_ID " +
                    "AND NLS_NET_ADDRS.ID = NLS_LAST_VOTES.NET_ADDRS_ID " +
                    "AND NLS_POSTAL_CODES.ID = NLS_LAST_VOTES.POSTAL_CODES_ID " +
                    "ORDER BY NLS_USER_IDS.USER_ID, NLS_POSTAL_CODES.COUNTRY_CODE, NLS_POSTAL_CODES.POSTAL_CODE"
            );
            // The ResultSet returned by executeQuery is discarded and fetched again through
            // getResultSet.
            statement.executeQuery();
            resultSet = statement.getResultSet();
            log.log(Level.FINE,"DBaccess.exportUserData: start exporting vote data");
            while (resultSet.next()) {
                userID =  (String)resultSet.getObject(1);
                subnetID = (String)resultSet.getObject(2);
                netmask = (String)resultSet.getObject(3);
                macAddr = (String)resultSet.getObject(4);
                postalCode = (String)resultSet.getObject(5);
                countryCode = (String)resultSet.getObject(6);

                log.log(Level.FINE,userID+","+subnetID+","+netmask+","+macAddr+","+postalCode+","+countryCode);
            }
            log.log(Level.FINE,"DBaccess.exportUserData: end exporting vote data");
            // Closed and nulled before the variables are reused, so the finally clause only closes
            // what is still open.
            resultSet.close(); resultSet = null;
            statement.close(); statement = null;

            statement = connection.prepareStatement(
                "SELECT NLS_USER_IDS.USER_ID, NLS_NET_ADDRS.SUBNET, NLS_NET_ADDRS.NETMASK, NLS_NET_ADDRS.MAC_ADDR, NLS_PERSONAL_LOCATIONS.DESCRIPTION " +
                    "FROM NLS_USER_IDS, NLS_NET_ADDRS, NLS_PERSONAL_LOCATIONS, NLS_PERSONAL_NET_ADDR_MAPS " +
                    "WHERE NLS_USER_IDS.ID = NLS_PERSONAL_NET_ADDR_MAPS.USER_IDS_ID " +
                    "AND NLS_NET_ADDRS.ID = NLS_PERSONAL_NET_ADDR_MAPS.NET_ADDRS_ID " +
                    "AND NLS_PERSONAL_LOCATIONS.ID = NLS_PERSONAL_NET_ADDR_MAPS.PERSONAL_LOCATIONS_ID " +
                    "ORDER BY NLS_USER_IDS.USER_ID "
            );
            statement.executeQuery();
            resultSet = statement.getResultSet();
            log.log(Level.FINE,"DBaccess.exportUserData: start exporting personal location data");
            while (resultSet.next()) {
                userID =  (String)resultSet.getObject(1);
                subnetID = (String)resultSet.getObject(2);
                netmask = (String)resultSet.getObject(3);
                macAddr = (String)resultSet.getObject(4);
                personalLocation = (String)resultSet.getObject(5);

                log.log(Level.FINE,userID+","+subnetID+","+netmask+","+macAddr+","+personalLocation);
            }
            log.log(Level.FINE,"DBaccess.exportUserData: end exporting personal location data");
            resultSet.close(); resultSet = null;
            statement.close(); statement = null;

        }
        catch (SQLException sqe) {
            successStatus = false;
            log.log(Level.WARNING,"DBaccess.exportUserData: exception executing statement SELECT NLS_USER_IDS.USER_ID, NLS_NET_ADDRS.SUBNET, NLS_NET_ADDRS.NETMASK, NLS_NET_ADDRS.MAC_ADDR, NLS_POSTAL_CODES.POSTAL_CODE, NLS_POSTAL_CODES.COUNTRY_CODE FROM NLS_LAST_VOTES, NLS_USER_IDS, NLS_NET_ADDRS, NLS_POSTAL_CODES WHERE NLS_USER_IDS.ID = NLS_LAST_VOTES.USER_IDS_ID AND NLS_NET_ADDRS.ID = NLS_LAST_VOTES.NET_ADDRS_ID AND NLS_POSTAL_CODES.ID = NLS_LAST_VOTES.POSTAL_CODES_ID ORDER BY NLS_USER_IDS.USER_ID, NLS_POSTAL_CODES.COUNTRY_CODE, NLS_POSTAL_CODES.POSTAL_CODE\nException follows:");
            DBException.listSQLExceptions(sqe);
        }
        finally {
            try {
                if (resultSet != null) {
                    resultSet.close(); resultSet = null;
                }
            } catch (Exception nls_e) {
                ;
            }

            try {
                if (statement != null) {
                    statement.close();
                    statement = null;
                }
            } catch (Exception nls_e) {
                ;
            }
            try {
                if (connection != null) {
                    connection.close();
                    connection = null;
                }
            } catch (Exception nls_e) {
                ;
            }
        }

        return successStatus;

    }

    /*
     *	importPersonalLocations - Import new userID/subnetInfo/personal location info from CSV file
     */
    static String importPersonalLocations(String importFileName) {

        File inputFile;
        // Fields are assigned in the try below; a FileNotFoundException returns before anything
        // reads them, which lets the finally clause use them.
        FileInputStream inputStream;
        BufferedInputStream bis;
        int nLine;
        String line;
        String failMessage;

        String userID;
        String subnetID;
        String netmask;
        String macAddr;
        String personalLocation;
        String errorInfo;

        failMessage = "";

        inputFile = new File(importFileName);
        // Missing or unreadable files are reported at once with a message, without the "lines
        // processed" suffix added at the end.
        if (!inputFile.exists() || !inputFile.canRead()) {
            failMessage = "Can't read input file \""+importFileName+"\"";
            return failMessage;
        }

        try {
            inputStream = new FileInputStream(importFileName);
            bis = new BufferedInputStream(inputStream);
        } catch (FileNotFoundException fnfe) {
            failMessage = "Can't find input file \""+importFileName+"\"";
            return failMessage;
        }
        nLine = 0;

        String result = "";	
        log.log(Level.FINE,"DBaccess.importPersonalLocations: beginning load from file "+importFileName);

        try {
            // Each line must hold five double-quoted fields: user ID, subnet, netmask, MAC
            // address, personal location. Each line becomes an UpdateLocationRequest sent through
            // NLSService.updateLocation, and processing stops at the first parse or update error.
            while ((line = getLine(bis)) != null) {
                log.log(Level.FINE,"DBaccess.importPersonalLocations: importing line: "+line);
                line += ",";	// every quoted token, including the last one, is now terminated by "\","

                // Counts every line read, including the one that stopped the import, so the final
                // count shows where processing ended.
                nLine++;

                int commaQuoteIndex = line.indexOf("\",");
                // Each field must begin with a quote and end at the next quote-comma pair; for
                // "u1", that pair is at index 3, so substring(1, 3) gives u1 and the remainder
                // starts at index 5. A value containing a quote-comma pair of its own is cut short
                // there.
                if (commaQuoteIndex == -1 || !line.startsWith("\"")) {
                    result += "Parse failed for first token on line "+nLine+": \""+line+"\"\n";
                    break;
                }
                userID = line.substring(1, commaQuoteIndex);
                line = line.substring(commaQuoteIndex + 2);

                commaQuoteIndex = line.indexOf("\",");
                if (commaQuoteIndex == -1 || !line.startsWith("\"")) {
                    result += "Parse failed for second token on line "+nLine+": \""+line+"\"\n";
                    break;
                }
                subnetID = line.substring(1, commaQuoteIndex);
                line = line.substring(commaQuoteIndex + 2);

                commaQuoteIndex = line.indexOf("\",");
                if (commaQuoteIndex == -1 || !line.startsWith("\"")) {
                    result += "Parse failed for third token on line "+nLine+": \""+line+"\"\n";
                    break;
                }
                netmask = line.substring(1, commaQuoteIndex);
                line = line.substring(commaQuoteIndex + 2);

                commaQuoteIndex = line.indexOf("\",");
                if (commaQuoteIndex == -1 || !line.startsWith("\"")) {
                    result += "Parse failed for fourth token on line "+nLine+": \""+line+"\"\n";
                    break;
                }
                macAddr = line.substring(1, commaQuoteIndex);
                line = line.substring(commaQuoteIndex + 2);

                commaQuoteIndex = line.indexOf("\",");
                if (commaQuoteIndex == -1 || !line.startsWith("\"")) {
                    result += "Parse failed for fifth token on line "+nLine+": \""+line+"\"\n";
                    break;
                }
                personalLocation = line.substring(1, commaQuoteIndex);
                line = line.substring(commaQuoteIndex + 2);

                //We expect no more fields on this line

                NetLocation location = new NetLocation();
                // The file carries no IP address, so the subnet ID fills that field as well.
                location.setIpAddress(subnetID);
                location.setSubnetID(subnetID);
                location.setNetmask(netmask);
                location.setMacAddr(macAddr);

                UpdateLocationRequest request = new UpdateLocationRequest();
                request.setUserID(userID);
                request.setNetLocation(location);
                // Null postal and country codes keep updateLocation out of all its postal and vote
                // steps, so only the address, user and personal mapping rows are written.
                request.setPostalCode(null);
                request.setCountryCode(null);
                request.setPersonalLocation(personalLocation);

                UpdateLocationResponse response = NLSService.updateLocation(request);

                errorInfo = response.getErrorInfo();
                // Any non-empty error text from the service stops the import, and the message
                // includes the offending row's network data.
                if (errorInfo != null && errorInfo.length() != 0) {
                    result += "updateLocation error: "+errorInfo+"\ndata: "+subnetID+","+netmask+","+macAddr+","+personalLocation+"\n";
                    break;
                }
            }  //end while getLine
        } catch (IOException e) {
            result += "IOException reading "+importFileName+" after "+nLine+" lines.\n"+e.toString()+"\n";
        } finally {
            try {
                bis.close();	//closing these closes the file properly
                inputStream.close();
            } catch (Exception e) {
                result += "Exception closing stream: "+e.toString()+"\n";
            }
        }
        if (result.length() == 0) result = "OK\n";
        result += nLine+" lines processed\n";
        log.log(Level.FINE,"DBaccess.importPersonalLocations: load ended. Status: "+result);
        return result;

    }


    /**
     * Reads one line byte by byte: a carriage return ends the line, line feeds are dropped, so
     * both CR and CR LF endings work. It returns null at end of input or when the line has no
     * bytes, so an empty line ends the callers' loops just like end of file.
     */
    private static String getLine(BufferedInputStream bis) throws IOException {

        int value;
        byte[] nextLine;
        int nBytes;
        String returnLine;

        returnLine = null;
        // A line longer than 1500 bytes is returned in 1500-byte pieces, because the loop stops
        // when the buffer is full and the next call continues from there.
        nextLine = new byte[1500];      // maximum line length
        nBytes = 0;
        while (nBytes < nextLine.length && (value = bis.read()) != -1) {
            if (value == 0x0d) break;
            if (value == 0x0a) continue;
            nextLine[nBytes++] = (byte)value;
        }

        if (nBytes > 0) {
            // The deprecated constructor with high byte 0 turns each byte into the char with the
            // same value 0 to 255, so non-ASCII bytes become Latin-1 characters rather than being
            // decoded as UTF-8.
            returnLine = new String(nextLine, 0, 0, nBytes);
        }
        return returnLine;

    }

    /*
     *	importSharedLocations - Import new userID/subnet/postalCode info (locations set separately) from CSV file
     */
    static String importSharedLocations(String importFileName) {

        File inputFile;
        FileInputStream inputStream;
        BufferedInputStream bis;
        int nLine;
        String line;

        String failMessage;
        String userID;
        String subnetID;
        String netmask;
        String macAddr;
        String postalCode;
        String countryCode;
        String errorInfo;

        failMessage = "";

        inputFile = new File(importFileName);
        if (!inputFile.exists() || !inputFile.canRead()) {
            failMessage = "Can't read input file \""+importFileName+"\"";
            return failMessage;
        }

        try {
            inputStream = new FileInputStream(importFileName);
            bis = new BufferedInputStream(inputStream);
        } catch (FileNotFoundException fnfe) {
            failMessage = "Can't find input file \""+importFileName+"\"";
            return failMessage;
        }
        nLine = 0;

        String result = "";	
        log.log(Level.FINE,"DBaccess.importSharedLocations: beginning load from file "+importFileName);

        try {
            // Same quoted-CSV format and stop-at-first-error rules as importPersonalLocations, but
            // with six fields: user ID, subnet, netmask, MAC address, postal code, country code.
            while ((line = getLine(bis)) != null) {
                log.log(Level.FINE,"DBaccess.importPersonalLocations: importing line: "+line);
                line += ",";	// every quoted token, including the last one, is now terminated by "\","

                nLine++;

                int commaQuoteIndex = line.indexOf("\",");
                if (commaQuoteIndex == -1 || !line.startsWith("\"")) {
                    result += "Parse failed for first token on line "+nLine+": \""+line+"\"\n";
                    break;
                }
                userID = line.substring(1, commaQuoteIndex);
                line = line.substring(commaQuoteIndex + 2);

                commaQuoteIndex = line.indexOf("\",");
                if (commaQuoteIndex == -1 || !line.startsWith("\"")) {
                    result += "Parse failed for second token on line "+nLine+": \""+line+"\"\n";
                    break;
                }
                subnetID = line.substring(1, commaQuoteIndex);
                line = line.substring(commaQuoteIndex + 2);

                commaQuoteIndex = line.indexOf("\",");
                if (commaQuoteIndex == -1 || !line.startsWith("\"")) {
                    result += "Parse failed for third token on line "+nLine+": \""+line+"\"\n";
                    break;
                }
                netmask = line.substring(1, commaQuoteIndex);
                line = line.substring(commaQuoteIndex + 2);

                commaQuoteIndex = line.indexOf("\",");
                if (commaQuoteIndex == -1 || !line.startsWith("\"")) {
                    result += "Parse failed for fourth token on line "+nLine+": \""+line+"\"\n";
                    break;
                }
                macAddr = line.substring(1, commaQuoteIndex);
                line = line.substring(commaQuoteIndex + 2);

                commaQuoteIndex = line.indexOf("\",");
                if (commaQuoteIndex == -1 || !line.startsWith("\"")) {
                    result += "Parse failed for fifth token on line "+nLine+": \""+line+"\"\n";
                    break;
                }
                postalCode = line.substring(1, commaQuoteIndex);
                line = line.substring(commaQuoteIndex + 2);

                commaQuoteIndex = line.indexOf("\",");
                if (commaQuoteIndex == -1 || !line.startsWith("\"")) {
                    result += "Parse failed for sixth token on line "+nLine+": \""+line+"\"\n";
                    break;
                }
                countryCode = line.substring(1, commaQuoteIndex);
                line = line.substring(commaQuoteIndex + 2);

                //We expect no more fields on this line

                NetLocation location = new NetLocation();
                location.setIpAddress(subnetID);
                location.setSubnetID(subnetID);
                location.setNetmask(netmask);
                location.setMacAddr(macAddr);

                UpdateLocationRequest request = new UpdateLocationRequest();
                request.setUserID(userID);
                request.setNetLocation(location);
                request.setPostalCode(postalCode);
                request.setCountryCode(countryCode);
                // A null personal location skips updateLocation's personal step, so each line only
                // casts a vote for the postal code at that address.
                request.setPersonalLocation(null);

                UpdateLocationResponse response = NLSService.updateLocation(request);

                errorInfo = response.getErrorInfo();
                if (errorInfo != null && errorInfo.length() != 0) {
                    result += "updateLocation error: "+errorInfo+"\ndata: "+subnetID+","+netmask+","+macAddr+","+postalCode+","+countryCode+"\n";
                    break;
                }
            }  //end while getLine
        } catch (IOException e) {
            result += "IOException reading "+importFileName+" after "+nLine+" lines.\n"+e.toString()+"\n";
        } finally {
            try {
                bis.close();	//closing these closes the file properly
                inputStream.close();
            } catch (Exception e) {
                result += "Exception closing stream: "+e.toString()+"\n";
            }
        }
        if (result.length() == 0) result = "OK\n";
        result += nLine+" lines processed\n";
        // The result text follows the same layout as importPersonalLocations: the error messages
        // or "OK", then the number of lines read.
        return result;

    }

    /**
     * Falls back to the code itself when the map has no entry, so editPostalLocation still appends
     * something readable, e.g. "XX" for an unknown code.
     */
    private static String getCountryName(String code) {

        String name;

        name = (String)countryNamesMap.get(code);
        if (name == null)
            name = code;
        return name;
    }

    /**
     * Concatenates postal and country code with one space, e.g. "10001" and "US" give "10001 US".
     */
    private static String standInPostalLocation(UpdateLocationRequest request) {
        return request.getPostalCode() + " " + request.getCountryCode();
    }

    /*
     * Perform a table query and return the rows obtained; a failure throws a DBException
     */

    static Object[][] doTableQuery(String queryString, Object[] args) throws DBException {

        // Runs one SELECT on a fresh connection, binding args in order to parameters 1..n. Each
        // row is copied into an Object[] sized to the column count, and the rows come back as an
        // array that is empty rather than null when nothing matches. On SQLException, the
        // statement and its arguments are logged and a DBException is thrown; result set,
        // statement and connection are always closed. args must not be null, since its length is
        // read.
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;

        Object[][] result;
        Object[] nextRow = null;
        ArrayList list = new ArrayList();

        try {
            connection = getConnection();

            statement = connection.prepareStatement(queryString);
            for (int i = 0; i < args.length; i++) {
                statement.setObject(i + 1, args[i]);
            }
            statement.executeQuery();
            resultSet = statement.getResultSet();
            while (resultSet.next()) {
                // Each row's array length equals the SELECT's column count, which is why callers
                // can index columns by their position in the SELECT list.
                nextRow = new Object[resultSet.getMetaData().getColumnCount()];
                for (int i = 0; i < nextRow.length; i++) {
                    nextRow[i] = resultSet.getObject(i + 1);
                }
                list.add(nextRow);
            }
        } catch (SQLException e) {
            String argsList = "[" + queryString + "] with arglist={";
            for (int i = 0; i < args.length; i++) {
                argsList += (i != 0 ? ", " : "") + args[i];
            }
            argsList += "}";
            log.log(Level.WARNING,"DBaccess: exception executing statement " + argsList + "\nException follows:");
            // The SQLException is kept inside the DBException so callers such as
            // editPostalLocation can inspect its error code.
            throw new DBException(DBException.listSQLExceptions(e), e);
        } finally {
            try {
                if (resultSet != null) {
                    resultSet.close();
                }
            } catch (Exception e) {
                ;
            }
            try {
                if (statement != null) {
                    statement.close();
                }
            } catch (Exception e) {
                ;
            }
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (Exception e) {
                ;
            }
        }

        result = new Object[list.size()][];
        for (int i = 0; i < result.length; i++) {
            result[i] = (Object[]) list.get(i);
        }
        return result;

    }

    /*
     * doTableUpdate:  INSERT or UPDATE table rows and return the update count.
     *   An SQL error whose code is listed in ignoredErrors is ignored (the update count is then 0);
     *   any other SQL error throws a DBException.
     */

    static int doTableUpdate(String queryString, Object[] args, int[] ignoredErrors) throws DBException {

        // Convenience form that runs the statement on its own connection, closed when the call
        // returns.
        return doTableUpdate(null, queryString, args, ignoredErrors);
    }

    /**
     * Runs one INSERT, UPDATE, DELETE or DDL statement and returns its update count. With a
     * SharedConnection, the statement runs on that connection and the connection is left open for
     * the caller to commit or roll back. An SQL error whose code appears in ignoredErrors returns
     * 0: e.g. a duplicate insert with {-803} returns 0 instead of throwing. A null ignoredErrors
     * makes every SQL error throw.
     */
    static int doTableUpdate(SharedConnection sharedConn, String queryString, Object[] args, int[] ignoredErrors) throws DBException {

        Connection connection;
        PreparedStatement statement;

        int updateCount;
        int totalUpdateCount;

        connection = null;
        statement = null;
        totalUpdateCount = 0;

        // Built before execution so that both the trace log and the exception path can name the
        // exact statement and arguments.
        String argsList = "[" + queryString + "] with arglist={";
        for (int i = 0; i < args.length; i++) {
            argsList += (i != 0 ? ", " : "") + args[i];
        }
        argsList += "}";

        try {
            if (sharedConn != null) {
                connection = sharedConn.getConnection();
            } else {
                connection = getConnection();
            }

            statement = connection.prepareStatement(queryString);
            log.log(Level.FINE,"DBaccess.doTableUpdate: " + argsList);
            for (int i = 0; i < args.length; i++) {
                statement.setObject(i + 1, args[i]);
                log.log(Level.FINE,String.valueOf(args[i]));
            }
            statement.executeUpdate();

            updateCount = statement.getUpdateCount();
            log.log(Level.FINE,"DBaccess.doTableUpdate: updateCount=" + updateCount);
            // Only one statement runs per call, so the total equals this statement's count.
            totalUpdateCount += updateCount;

        } catch (SQLException e) {
            int i;
            boolean ignoreErrorFound = false;
            // Compares the vendor error code from getErrorCode, so the list must hold
            // database-specific codes such as the constants above.
            if (ignoredErrors != null) {
                int errorCode = e.getErrorCode();
                for (i = 0; i < ignoredErrors.length; i++) {
                    if (ignoredErrors[i] == errorCode) {
                        ignoreErrorFound = true;
                        break;
                    }
                }
            }
            log.log(Level.FINE,"DBaccess.doTableUpdate: exception exectuing statement " + argsList);

            // An ignored error leaves totalUpdateCount at 0, which callers read as "row already
            // there" or "nothing matched".
            if (ignoreErrorFound == false)  {	// if we are not ignoring the error(s)
                log.log(Level.FINE,"DBaccess.doTableUpdate: exception executing statement " + argsList + "\nException follows:");
                throw new DBException(DBException.listSQLExceptions(e), e);
            }
        } finally {
            try {
                if (statement != null) {
                    statement.close();
                }
            } catch (Exception e) {
                ;
            }
            try {
                // The shared connection is not closed here; its owner ends it with commitAndClose
                // or rollbackAndClose.
                if (sharedConn == null && connection != null) {
                    connection.close();
                }
            } catch (Exception e) {
                ;
            }
        }
        return totalUpdateCount;

    }

    /**
     * Replaces the contents of NLS_POSTAL_CODES and NLS_SHARED_LOCATIONS from delimited files
     * named <schema>.postal_codes and <schema>.postal_locations in NLS_DATA_DIR, writing load
     * messages to a progress file in NLS_LOG_DIR. It returns the accumulated status lines. Any
     * precheck problem returns before connecting, and the second load runs only if the first
     * succeeded.
     */
    static String zapAndLoadPostalTables(String schema) {

        String result = "";
        Connection connection = null;
        PreparedStatement statement = null;
        boolean failed = false;
        
        String codesPathname = NLSProperties.NLS_DATA_DIR + File.separator + schema + ".postal_codes";
        File codesFile = new File(codesPathname);
        String locationsPathname = NLSProperties.NLS_DATA_DIR + File.separator + schema + ".postal_locations";
        File locationsFile = new File(locationsPathname);
        String mapsPathname = NLSProperties.NLS_DATA_DIR + File.separator + schema + ".postal_maps";
        File mapsFile = new File(mapsPathname);
        String progressPathname = NLSProperties.NLS_LOG_DIR + File.separator + "zapAndLoadPostalTables.progress";
        File progressFile = new File(progressPathname);

        // The checks accumulate rather than stop at the first, so one call reports every missing
        // or unreadable input file.
        if (!codesFile.exists() || !codesFile.canRead()) {
            result += codesPathname+" does not exist or is not readable\n";
        }
        if (!locationsFile.exists() || !locationsFile.canRead()) {
            result += locationsPathname+" does not exist or is not readable\n";
        }
        if (!mapsFile.exists() || !mapsFile.canRead()) {
            result += mapsPathname+" does not exist or is not readable\n";
        }

        try {
            // The progress file is deleted and created again so it holds only the messages from
            // this run.
            if (progressFile.exists()) {
                if (!progressFile.delete()) {
                    result += "Could not delete "+progressFile.getCanonicalPath();
                }
            }
        } catch (IOException ioe) {
            result += "IOException deleting "+progressPathname+", "+ioe;
        }

        try {
            if (!progressFile.createNewFile() || !progressFile.canWrite()) {
                result += "Cannot create writable file "+progressFile.getCanonicalPath();
            }
        } catch (IOException ioe) {
            result += "IOException creating "+progressPathname+", "+ioe;
        }

        // Any text at this point is a precheck failure, and nothing has touched the database yet.
        if (result.length() != 0) {
            return result;
        }

        try {

            connection = getConnection();

            try {
                statement = connection.prepareStatement(
                    "LOAD CLIENT FROM ? OF DEL MODIFIED BY " +
                        "CHARDEL0x25 COLDEL0x7c IDENTITYOVERRIDE " +
                        "METHOD P (1, 2, 3, 4) " +
                        "MESSAGES ? REPLACE INTO NLS_POSTAL_CODES (ID, POSTAL_CODE, COUNTRY_CODE, SHARED_LOCATIONS_ID) " +
                        "STATISTICS YES WITH DISTRIBUTION AND DETAILED INDEXES ALL " +
                        "NONRECOVERABLE INDEXING MODE AUTOSELECT "
                );
                // Parameter 1 is the data file and parameter 2 the file that receives the load
                // messages.
                statement.setString(1, codesPathname);
                statement.setString(2, progressPathname);

                statement.execute();
                // Warnings are logged but do not count as failure; only an SQLException sets
                // failed.
                printWarnings(statement.getWarnings());
                statement.close();
                log.log(Level.FINE,"DBaccess.zapAndLoadPostalTables: create NLS_POSTAL_CODES OK");
                result += "DBaccess.zapAndLoadPostalTables: create NLS_POSTAL_CODES OK"+"\n";
                statement = null;
            } catch (SQLException e) {
                log.log(Level.WARNING,"DBaccess.zapAndLoadPostalTables: create NLS_POSTAL_CODES: SQLException "+e);
                result += "DBaccess.zapAndLoadPostalTables: create NLS_POSTAL_CODES: SQLException "+e+"\n";
                failed = true;
                DBException.listSQLExceptions(e);
            }

            printWarnings(connection.getWarnings());
            // Stops before loading shared locations when the postal-code load failed; the warnings
            // on the connection are still logged first.
            if (failed) return result;

            try {
                statement = connection.prepareStatement(
                    "LOAD CLIENT FROM ? OF DEL MODIFIED BY " +
                        "CHARDEL0x25 COLDEL0x7c IDENTITYOVERRIDE " +
                        "METHOD P (1, 2) " +
                        "MESSAGES ? REPLACE INTO NLS_SHARED_LOCATIONS (ID, DESCRIPTION) " +
                        "STATISTICS YES WITH DISTRIBUTION AND DETAILED INDEXES ALL " +
                        "NONRECOVERABLE INDEXING MODE AUTOSELECT "
                );
                statement.setString(1, locationsPathname);
                statement.setString(2, progressPathname);

                statement.execute();
                printWarnings(statement.getWarnings());
                statement.close();
                log.log(Level.FINE,"DBaccess.zapAndLoadPostalTables: create NLS_SHARED_LOCATIONS OK");
                result += "DBaccess.zapAndLoadPostalTables: create NLS_SHARED_LOCATIONS OK"+"\n";
                statement = null;
            } catch (SQLException e) {
                log.log(Level.WARNING,"DBaccess.zapAndLoadPostalTables: create NLS_SHARED_LOCATIONS: SQLException "+e);
                result += "DBaccess.zapAndLoadPostalTables: create NLS_SHARED_LOCATIONS: SQLException "+e+"\n";
                failed = true;
                DBException.listSQLExceptions(e);
            }

            printWarnings(connection.getWarnings());
            if (failed) return result;

        } catch (SQLException e) {
            // Reached mainly from getConnection; each load statement has its own handler above.
            log.log(Level.WARNING,"DBaccess.zapAndLoadPostalTables: getConnection: SQLException "+e);
            result += "DBaccess.zapAndLoadPostalTables: getConnection: SQLException "+e+"\n";
            failed = true;
            DBException.listSQLExceptions(e);

        }
        finally {
            try {
                if (statement != null) {
                    statement.close();
                    statement = null;
                }
            } catch (SQLException sqe) {
                ;
            }
            try {
                if (connection != null) {
                    connection.close();
                    connection = null;
                }
            } catch (SQLException sqe) {
                ;
            }
        }

        return result;

    }

    /**
     * Restarts the ID sequence of the named table at nextID, e.g. so rows inserted after a bulk
     * load get IDs above the loaded ones. The table name is written into the statement text
     * because identifiers cannot be bound as parameters. It returns "OK" or the DBException text.
     */
    static String setNextID(String tableName, int nextID) {

        String result = "";

        result = "OK";

        try {
            doTableUpdate("ALTER TABLE "+tableName+" ALTER ID RESTART WITH "+nextID, new Object[] {}, null);

        } catch (DBException e) {
            result = "DBaccess.DBException: " + e;
        }

        return result;
    }

    /**
     * Drops and recreates every table described in DBdefinitions.dbTableDefinitions, using each
     * entry's key as table name and its schema text as the column list. Postal tables are left
     * untouched unless zapPostalTables is true. A failed create is logged and changes the result
     * text, but the loop continues with the remaining tables.
     */
    static String createNLSTables(boolean zapPostalTables) {

        String result = "NLS tables created OK";
        String createSQLString = null;
        Connection connection = null;
        Statement statement = null;
        String nextKey;
        DB2Table nextTable;

        try {
            connection = getConnection();

            statement = connection.createStatement();

            // Table order follows the enumeration of the definitions map, not any dependency order
            // between the tables.
            for (Enumeration keys = DBdefinitions.dbTableDefinitions.keys(); keys.hasMoreElements();) {
                nextKey = (String)keys.nextElement();
                nextTable = (DB2Table)DBdefinitions.dbTableDefinitions.get(nextKey);

                // With zapPostalTables false, postal tables are neither dropped nor recreated, so
                // their loaded data survives.
                if (zapPostalTables || !nextTable.isPostal()) {	// skip creating the postal tables if running in this mode

                    createSQLString = "create table "+nextKey+"("+nextTable.getSchema()+")";
                    try {
                        //Drop this table first, ignoring the error if it does not exist
                        try {
                            log.log(Level.FINE,"DBaccess.createTables: createNLSTables: dropping "+nextKey);
                            // The drop's failure, for instance when the table does not exist yet,
                            // is swallowed so the create can still run.
                            statement.executeUpdate("drop table "+nextKey);
                        } catch (Exception sqle) {
                        }
                        statement.executeUpdate(createSQLString);
                        log.log(Level.FINE,"DBaccess.createTables: createNLSTables: OK: "+createSQLString);
                        printWarnings(statement.getWarnings());
                    } catch (SQLException e) {

                        log.log(Level.WARNING,"DBaccess.createTables: createNLSTables: SQLException on:"+createSQLString);
                        DBException.listSQLExceptions(e);
                        // Only the first reported text matters, since every failure writes the
                        // same message.
                        result = "NLS table create failed, see logs";

                    }
                } else {
                    log.log(Level.FINE,"DBaccess.createTables: zapPostalTables == false; skipping "+nextKey);
                }
            }
            printWarnings(connection.getWarnings());
        } catch (SQLException e) {
            DBException.listSQLExceptions(e);
            result = "NLS table create failed, see logs";
        }
        finally {
            try {
                if (statement != null) {
                    statement.close();
                    statement = null;
                }
            } catch (SQLException sqe) {
                ;
            }
            try {
                if (connection != null) {
                    connection.close();
                    connection = null;
                }
            } catch (SQLException sqe) {
                ;
            }
        }

        return result;

    }



    /*
     * authenticateDBUser()
     *  validate a user by connecting to the NLS database with the given credentials
     */
    public static boolean authenticateDBUser(String userID, String password) {
        // Treats a successful connection with the given credentials, including setting the current
        // schema, as proof of a valid database user. The connection is closed right away and no
        // data is read. A null or blank user is rejected without contacting the database.
        Connection dbConnection = null;
        boolean result;

        result = false;
        if (userID == null || userID.trim().length() == 0) {
            log.log(Level.WARNING,"DBaccess.authenticateDBUser: failed, attempt was with null or blank user");
        } else {
            try {
                dbConnection = getConnection(userID, password);
                result = true;
            } catch (SQLException e) {
                log.log(Level.WARNING,"DBaccess.authenticateDBUser: failed, attempt was with "+userID+", exception was "+e.toString());
            } finally {
                try {
                    // Closes only an open connection; a close failure is logged but does not
                    // change the result, which was already set to true.
                    if (dbConnection != null && ! dbConnection.isClosed()) {
                        dbConnection.close();
                    }
                } catch (SQLException ee) {
                    log.log(Level.WARNING,"DBaccess.authenticateDBUser: got exception trying to close connection: "+ee.toString());
                }
            }
        }
        return result;
    }

    /*
     * getConfigServerName - Look up a parameter value in the WMM config database
     */
    static String getConfigServerName(String paramName) {

        // Reads one value from the config table of a separate data source and returns it as a
        // String. It returns null when the connection or schema switch fails, when the query
        // fails, or when zero rows or more than one row match. A JNDI lookup failure throws a
        // RuntimeException instead.
        String queryString;
        Object[] fieldObjects;
        DataSource dataSource = null;
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;

        Object[][] result;
        Object[] nextRow = null;
        ArrayList list = new ArrayList();

        queryString = new String("SELECT value" +
            " FROM config " +
            "WHERE param = ?");
        fieldObjects = new Object[] {paramName};

        // dataSource is a local that starts null, so the JNDI lookup runs on every call, unlike
        // the cached nlsDataSource.
        if (dataSource == null) {
            try {
                dataSource = (DataSource) new InitialContext().lookup("java:comp/env/jdbc/wmmcfg");
            } catch (NamingException ne) {
                String msg = "DBaccess.getConnection: exception attempting to look up java:comp/env/jdbc/wmmcfg: " + ne;
                log.log(Level.WARNING,msg);
                throw new RuntimeException(msg);
            }
        }

        try {
            connection = dataSource.getConnection();
            // Setting the current schema lets the unqualified config table name resolve within the
            // WMM schema.
            statement = connection.prepareStatement("set current schema = 'WMM'");
            statement.execute();
        } catch (SQLException e) {
            if (connection != null) {
                try {
                    connection.close();
                } catch (Exception ee) {
                    ;		//ignore this
                }
            }
            if (log.isLoggable(Level.INFO)) {
                log.log(Level.INFO,"DBaccess.getConnection: exception on getConnection java:comp/env/jdbc/wmmcfg: " + e);
            }
            // Returns null for a connection problem instead of throwing, so callers treat it like
            // a missing value.
            return null;
        } finally {
            try {
                if (statement != null) {
                    statement.close();
                }
            } catch (Exception ee) {
                ;
            }
        }

        try {
            statement = connection.prepareStatement(queryString);
            for (int i = 0; i < fieldObjects.length; i++) {
                statement.setObject(i + 1, fieldObjects[i]);
            }
            statement.executeQuery();
            resultSet = statement.getResultSet();
            while (resultSet.next()) {
                nextRow = new Object[resultSet.getMetaData().getColumnCount()];
                for (int i = 0; i < nextRow.length; i++) {
                    nextRow[i] = resultSet.getObject(i + 1);
                }
                list.add(nextRow);
            }
        } catch (SQLException e) {
            String argsList = "[" + queryString + "] with arglist={";
            for (int i = 0; i < fieldObjects.length; i++) {
                argsList += (i != 0 ? ", " : "") + fieldObjects[i];
            }
            argsList += "}";
            if (log.isLoggable(Level.INFO)) {
                log.log(Level.INFO,"DBaccess: Exception getting parameter from Config DB, defaulting to null\n" + argsList);
            }
            return null;
        } finally {
            // Each close sits in its own catch of Exception, which also absorbs the
            // NullPointerException when resultSet was never assigned.
            try {
                resultSet.close();
            } catch (Exception e) {
                ;
            }
            try {
                statement.close();
            } catch (Exception e) {
                ;
            }
            try {
                connection.close();
            } catch (Exception e) {
                ;
            }
        }

        result = new Object[list.size()][];
        for (int i = 0; i < result.length; i++) {
            result[i] = (Object[]) list.get(i);
        }

        // Example: no matching row gives null, and two rows for the same param also give null;
        // only a single row's first column is returned.
        if (result.length != 1) return null;	//multiple values not expected
        return (String) result[0][0];

    }

    /**
     * Uses the data source's default credentials.
     */
    protected static Connection getConnection() throws SQLException {
           return getConnection(null, null);
    }

    /**
     * Returns an open connection whose current schema is NLS_SCHEMA; the caller owns it and must
     * close it. The data source is looked up once and cached, and a lookup failure is thrown as a
     * RuntimeException. On an SQLException the connection is closed and the exception is rethrown.
     */
    protected static Connection getConnection(String userID, String password) throws SQLException {
        Connection connection;
        PreparedStatement statement;

        connection = null;
        statement = null;

        if (nlsDataSource == null) {
            try {
                nlsDataSource = (DataSource) new InitialContext().lookup(NLSProperties.DATASOURCE_NAME);
            } catch (NamingException ne) {
                String msg = "DBaccess.getConnection: exception attempting to look up " + NLSProperties.DATASOURCE_NAME + ": " + ne;
                log.log(Level.WARNING,msg);
                throw new RuntimeException(msg);
            }
        }


        try {
            // A non-null userID selects the credentials form, as authenticateDBUser uses;
            // everything else uses the data source's default login.
            if (userID != null) {
                connection = nlsDataSource.getConnection(userID, password);
            } else {
                connection = nlsDataSource.getConnection();
            }

            // Every unqualified NLS_ table name in this class's SQL resolves against this schema,
            // so the setting has to be made on each new connection.
            statement = connection.prepareStatement("set current schema = '" + NLSProperties.NLS_SCHEMA + "'");
            statement.execute();
        } catch (SQLException e) {
            if (connection != null) {
                try {
                    connection.close();
                } catch (Exception ee) {
                    ;		//ignore this
                }
            }
            log.log(Level.WARNING,"DBaccess.getConnection: exception on getConnection for "+userID+"/"+NLSProperties.DATASOURCE_NAME+": "+e);
            // The half-opened connection was closed above, so the caller gets only the exception
            // and nothing to clean up.
            throw e;
        } finally {
            try {
                if (statement != null) {
                    statement.close();
                }
            } catch (Exception ee) {
                ;
            }
        }

        return connection;

    }

    //   Prints SQL warning
    static private void printWarnings(SQLWarning warnings) {
        // Logs each warning in the chain (message, SQL state, vendor code) at WARNING, under a
        // single header line; a null chain logs nothing.
        String info1;
        String info2;
        String info3;
     
        if (warnings == null) {
            return;
        }

        log.log(Level.WARNING,"\n------- Warning ----------");
        while (warnings != null) {
            info1 = "Message: " + warnings.getMessage();
            info2 = "SQLState: " + warnings.getSQLState();
            info3 = "Vendor Error Code: " + warnings.getErrorCode() + "\n";
            log.log(Level.WARNING,info1);
            log.log(Level.WARNING,info2);
            log.log(Level.WARNING,info3);
            warnings = warnings.getNextWarning();
        }
    }
}
