/*
 * Holds, as package-level string constants, the SQL that the location service runs against its
 * NLS_ tables: user IDs, networks (subnet, netmask, MAC), personal and shared locations, postal
 * codes, last votes and per-network vote counts. Nearly every statement takes ? placeholders,
 * which must be bound in the order they appear in the text. Many statements resolve foreign keys
 * through subqueries or joins on natural keys rather than taking IDs. So the user, network,
 * location and postal rows must exist first: a map insert then finds nothing to join, and a VALUES
 * subquery yields NULL.
 */
package com.ibm.collaboration.realtime.location.nls;

class DBSQL {

    /**
     * Bind user ID, subnet, netmask, MAC; the joins go through the personal map's three foreign
     * keys, so an empty result means that user has no location mapped on that network.
     */
    final static String sqlPersonalLocationQuery =
        "SELECT NLS_PERSONAL_LOCATIONS.DESCRIPTION "
            + "FROM "
            + "NLS_USER_IDS, "
            + "NLS_NET_ADDRS, "
            + "NLS_PERSONAL_NET_ADDR_MAPS, "
            + "NLS_PERSONAL_LOCATIONS "
            + "WHERE "
            + "NLS_USER_IDS.USER_ID = ? AND "
            + "NLS_NET_ADDRS.SUBNET = ? AND "
            + "NLS_NET_ADDRS.NETMASK = ? AND "
            + "NLS_NET_ADDRS.MAC_ADDR = ? AND "
            + "NLS_PERSONAL_NET_ADDR_MAPS.USER_IDS_ID = NLS_USER_IDS.ID AND "
            + "NLS_PERSONAL_NET_ADDR_MAPS.NET_ADDRS_ID = NLS_NET_ADDRS.ID AND "
            + "NLS_PERSONAL_LOCATIONS.ID = NLS_PERSONAL_NET_ADDR_MAPS.PERSONAL_LOCATIONS_ID ";

    /**
     * Obtain descriptive shared location information from subnet, netmask
     * and MAC address.
     */
    final static String sqlSharedLocationQuery =
        "SELECT "
            + "NLS_POSTAL_CODES.POSTAL_CODE, "
            + "NLS_POSTAL_CODES.COUNTRY_CODE, "
            + "NLS_SHARED_LOCATIONS.DESCRIPTION, "
            + "NLS_POSTAL_CODES.CITY, "
            + "NLS_POSTAL_CODES.STATE_PROVINCE, "
            + "NLS_POSTAL_CODES.TIMEZONE "
            + "FROM "
            + "NLS_NET_ADDRS, "
            + "NLS_SHARED_NET_ADDR_MAPS, "
            + "NLS_POSTAL_CODES, "
            + "NLS_SHARED_LOCATIONS "
            + "WHERE "
            + "NLS_NET_ADDRS.SUBNET = ? AND "
            + "NLS_NET_ADDRS.NETMASK = ? AND "
            + "NLS_NET_ADDRS.MAC_ADDR = ? AND "
            + "NLS_SHARED_NET_ADDR_MAPS.NET_ADDRS_ID = NLS_NET_ADDRS.ID AND "
            	+ "NLS_SHARED_LOCATIONS.ID = NLS_SHARED_NET_ADDR_MAPS.SHARED_LOCATIONS_ID AND "
            + "NLS_POSTAL_CODES.ID = NLS_SHARED_NET_ADDR_MAPS.POSTAL_CODES_ID ";

    /**
     * Only the description is supplied, so later statements find this row by description, for
     * example sqlPersonalNetMapsInsert and sqlPersonalNetMapsLocationUpdate.
     */
    final static String sqlPersonalLocationInsert =
        "INSERT INTO " + "NLS_PERSONAL_LOCATIONS(DESCRIPTION) VALUES(?)";

    /**
     * Must run before any statement here that turns USER_ID into an ID, or those subqueries and
     * joins find no user.
     */
    final static String sqlUserIDInsert = "INSERT INTO " + "NLS_USER_IDS(USER_ID) VALUES(?)";

    /**
     * A network is identified by this triple; every network lookup in this class matches all three
     * columns, so a changed MAC is a different network.
     */
    final static String sqlNetAddrInsert =
        "INSERT INTO " + "NLS_NET_ADDRS(SUBNET, NETMASK, MAC_ADDR) VALUES(?,?,?)";

    /**
     * INSERT ... SELECT over a filtered cross join: nothing is inserted if the user, network or
     * description is missing, and one map row per match is inserted if a description repeats. Bind
     * user ID, subnet, netmask, MAC, description.
     */
    final static String sqlPersonalNetMapsInsert =
        "INSERT INTO "
            + "NLS_PERSONAL_NET_ADDR_MAPS(NET_ADDRS_ID, USER_IDS_ID, PERSONAL_LOCATIONS_ID) "
            + "SELECT NLS_NET_ADDRS.ID, NLS_USER_IDS.ID, NLS_PERSONAL_LOCATIONS.ID "
            + "FROM NLS_NET_ADDRS, NLS_USER_IDS, NLS_PERSONAL_LOCATIONS "
            + "WHERE NLS_USER_IDS.USER_ID = ? AND "
            + "NLS_NET_ADDRS.SUBNET = ? AND "
            + "NLS_NET_ADDRS.NETMASK = ? AND "
            + "NLS_NET_ADDRS.MAC_ADDR = ? AND "
            + "NLS_PERSONAL_LOCATIONS.DESCRIPTION = ?";

    /**
     * Bind description, user ID, subnet, netmask, MAC. Each scalar subquery must return at most
     * one row, so a repeated description makes the update fail. The location it replaces may be
     * left unreferenced, which sqlPersonalLocationsOrphanDelete clears.
     */
    final static String sqlPersonalNetMapsLocationUpdate =
        "UPDATE NLS_PERSONAL_NET_ADDR_MAPS SET "
            + "PERSONAL_LOCATIONS_ID = ( SELECT ID FROM NLS_PERSONAL_LOCATIONS WHERE "
            + "DESCRIPTION = ? ) WHERE "
            + "USER_IDS_ID = ( SELECT ID FROM NLS_USER_IDS WHERE "
            + "USER_ID = ? ) AND "
            + "NET_ADDRS_ID = ( SELECT ID FROM NLS_NET_ADDRS WHERE "
            + "SUBNET = ? AND "
            + "NETMASK = ? AND "
            + "MAC_ADDR = ? )";

    // Removes personal locations no longer referenced by any personal map
    final static String sqlPersonalLocationsOrphanDelete =
        "DELETE FROM NLS_PERSONAL_LOCATIONS WHERE ID NOT IN "
            + "(SELECT PERSONAL_LOCATIONS_ID FROM NLS_PERSONAL_NET_ADDR_MAPS)";

    /**
          * UPDATE NLS_POSTAL_CODES SET POSTAL_CODE = ?,TYPE = ? WHERE POSTAL_CODE =
          * ? AND COUNTRY_CODE = ? AND SHARED_LOCATIONS_ID = ?
          **/
    final static String sqlPostalCodesUserUpdate =
        "UPDATE NLS_POSTAL_CODES SET "
            + "POSTAL_CODE = ?,"
        + "TYPE = ? "
        + "WHERE "
        + "POSTAL_CODE = ? AND "
        + "COUNTRY_CODE = ? AND "
        + "SHARED_LOCATIONS_ID = ? ";

    /**
     * Renames a shared location by its ID (bind description, then ID). Every postal code and
     * shared map that holds that ID shows the new text without being touched.
     */
    final static String sqlSharedLocationUpdate =
        "UPDATE NLS_SHARED_LOCATIONS SET " + "DESCRIPTION = ? " + "WHERE " + "ID = ? ";

    /**
     * Bind postal code and country; returns each linked shared location's description and ID. That
     * ID is what sqlSharedLocationUpdate and sqlPostalCodeLocationIDInsert take.
     */
    final static String sqlPostalLocationQuery =
        "SELECT " + "NLS_SHARED_LOCATIONS.DESCRIPTION, NLS_SHARED_LOCATIONS.ID " + "FROM " + "NLS_SHARED_LOCATIONS, NLS_POSTAL_CODES " + "WHERE " + "NLS_POSTAL_CODES.POSTAL_CODE = ? AND " + "NLS_POSTAL_CODES.COUNTRY_CODE = ? AND " + "NLS_POSTAL_CODES.SHARED_LOCATIONS_ID = NLS_SHARED_LOCATIONS.ID ";

    /**
     * The shared location ID is copied from the matched postal row, not bound. Because only code
     * and country are matched, a code stored under several cities or timezones produces one map
     * row each. Bind subnet, netmask, MAC, postal code, country.
     */
    final static String sqlSharedNetMapsInsert =
        "INSERT INTO "
            + "NLS_SHARED_NET_ADDR_MAPS(NET_ADDRS_ID, POSTAL_CODES_ID, SHARED_LOCATIONS_ID) "
            + "SELECT NLS_NET_ADDRS.ID, NLS_POSTAL_CODES.ID, NLS_POSTAL_CODES.SHARED_LOCATIONS_ID "
            + "FROM NLS_NET_ADDRS, NLS_POSTAL_CODES "
            + "WHERE NLS_NET_ADDRS.SUBNET = ? AND "
            + "NLS_NET_ADDRS.NETMASK = ? AND "
            + "NLS_NET_ADDRS.MAC_ADDR = ? AND "
            + "NLS_POSTAL_CODES.POSTAL_CODE = ? AND "
            + "NLS_POSTAL_CODES.COUNTRY_CODE = ? ";

    /**
     * The same five postal values are bound twice, at positions 1-5 and 6-10, then subnet,
     * netmask, MAC at 11-13. If no postal row matches, both columns are set to NULL. If no network
     * matches, the WHERE compares with NULL and no row changes.
     */
    final static String sqlSharedNetMapsUpdate =
        "UPDATE NLS_SHARED_NET_ADDR_MAPS SET "
            + "SHARED_LOCATIONS_ID = (SELECT SHARED_LOCATIONS_ID FROM "
            + "NLS_POSTAL_CODES WHERE "
            + "POSTAL_CODE = ? AND "
            + "COUNTRY_CODE = ? AND "
            + "CITY = ? AND "
            + "STATE_PROVINCE = ? AND "
            + "TIMEZONE = ?),"
            + "POSTAL_CODES_ID = (SELECT ID FROM "
            + "NLS_POSTAL_CODES WHERE "
            + "POSTAL_CODE = ? AND "
            + "COUNTRY_CODE = ? AND "
            + "CITY = ? AND "
            + "STATE_PROVINCE = ? AND "
            + "TIMEZONE = ?) "
            + "WHERE "
            + "NET_ADDRS_ID = (SELECT ID FROM "
            + "NLS_NET_ADDRS WHERE "
            + "SUBNET = ? AND "
            + "NETMASK = ? AND "
            + "MAC_ADDR = ? )";

    /**
     * Bind user ID, subnet, netmask, MAC; returns the full postal key of that user's last vote on
     * that network, or no row if none is stored.
     */
    final static String sqlLastVoteQuery =
    	"SELECT " +
    	"NLS_POSTAL_CODES.POSTAL_CODE, NLS_POSTAL_CODES.COUNTRY_CODE,  " +
    	"\tNLS_POSTAL_CODES.CITY, NLS_POSTAL_CODES.STATE_PROVINCE, NLS_POSTAL_CODES.TIMEZONE " +
    	"FROM " +
    	"NLS_LAST_VOTES, NLS_NET_ADDRS, NLS_USER_IDS, NLS_POSTAL_CODES " +
    	"WHERE " +
    	"NLS_LAST_VOTES.POSTAL_CODES_ID = NLS_POSTAL_CODES.ID AND " +
    	"NLS_USER_IDS.USER_ID = ? AND " +
    	"NLS_NET_ADDRS.SUBNET = ? AND " +
    	"NLS_NET_ADDRS.NETMASK = ? AND " +
    	"NLS_NET_ADDRS.MAC_ADDR = ? AND " +
    	"NLS_LAST_VOTES.USER_IDS_ID = NLS_USER_IDS.ID AND " +
    	"NLS_LAST_VOTES.NET_ADDRS_ID = NLS_NET_ADDRS.ID ";
    
    /**
     * Same bind order as the query above. If the user or network lookup finds nothing, the
     * comparison is with NULL and nothing is deleted.
     */
    final static String sqlLastVoteDelete =
		"DELETE FROM " +
		"NLS_LAST_VOTES " +
		"WHERE " +	
        	"NLS_LAST_VOTES.USER_IDS_ID = (SELECT ID FROM NLS_USER_IDS WHERE USER_ID = ?) AND " +
        	"NLS_LAST_VOTES.NET_ADDRS_ID = (SELECT ID FROM NLS_NET_ADDRS WHERE SUBNET = ? AND NETMASK = ? AND MAC_ADDR = ?)";

    /**
     * Matches the new postal code by code and country only, unlike sqlLastVoteInsert, so the
     * subquery fails when that pair names several postal rows. Bind postal code, country, user ID,
     * subnet, netmask, MAC.
     */
    final static String sqlLastVoteUpdate =
		"UPDATE " +
		"NLS_LAST_VOTES SET " +
			"POSTAL_CODES_ID = " +
				"( SELECT ID FROM NLS_POSTAL_CODES WHERE " +
				"POSTAL_CODE = ? AND " +
				"COUNTRY_CODE = ?" +
				" ) " +
			"WHERE " +
			"USER_IDS_ID = ( SELECT ID FROM NLS_USER_IDS WHERE " +
			"USER_ID = ? " +
			")" +
			"AND " +
			"NET_ADDRS_ID = ( SELECT ID FROM NLS_NET_ADDRS WHERE " +
			"SUBNET = ? AND " +
			"NETMASK = ? AND " +
			"MAC_ADDR = ? " +
			") ";
    
    /**
     * The bind order differs from the update: subnet, netmask, MAC, user ID, then postal code,
     * country, city, state, timezone. A subquery that matches nothing inserts NULL for that column
     * instead of skipping the row.
     */
    final static String sqlLastVoteInsert =
		"INSERT INTO NLS_LAST_VOTES(NET_ADDRS_ID, USER_IDS_ID, POSTAL_CODES_ID) " +
		"VALUES( " +
			"( SELECT ID FROM NLS_NET_ADDRS WHERE " +
				"SUBNET = ? AND " +
				"NETMASK = ? AND " +
				"MAC_ADDR = ?" +
				" ), " +
			"( SELECT ID FROM NLS_USER_IDS WHERE " +
				"USER_ID = ?" +
				" ), " +
			"( SELECT ID FROM NLS_POSTAL_CODES WHERE " +
				"POSTAL_CODE = ? AND " +
				"COUNTRY_CODE = ? AND " +
				"CITY = ? AND " +
				"STATE_PROVINCE = ? AND " +
				"TIMEZONE = ?" +
				" )" +
			" )";
    
    /**
     * If a vote count for an entry already exists, add the given amount to
     * the vote count and update the timestamp
     */
    final static String sqlNetworkVoteCountUpdate =
    	"UPDATE NLS_NET_ADDR_VOTECOUNTS SET " +
    	"VOTE_COUNT = ( ? + VOTE_COUNT ), " +
    	"TIMESTAMP = DEFAULT" +
    	" " +
    	"WHERE " +
    	"POSTAL_CODES_ID = ( SELECT ID FROM NLS_POSTAL_CODES WHERE " +
    	"POSTAL_CODE = ? AND " +
    	"COUNTRY_CODE = ? AND " +
    	"CITY = ? AND " +
    	"STATE_PROVINCE = ? AND " +
    	"TIMEZONE = ?" +

    	") AND " +   	
    	"NET_ADDRS_ID = ( SELECT ID FROM NLS_NET_ADDRS WHERE " +
    	"SUBNET = ? AND " +
    	"NETMASK = ? AND " +
    	"MAC_ADDR = ? " +
    	")";
    
    /**
     * A new pair starts at a count of 1, so one insert and two sqlNetworkVoteCountUpdate runs with
     * an amount of 1 give 3. Bind the same values as that update except its leading amount: postal
     * code, country, city, state, timezone, subnet, netmask, MAC.
     */
    final static String sqlNetworkVoteCountInsert =
    	"INSERT INTO " +
        "NLS_NET_ADDR_VOTECOUNTS(VOTE_COUNT, TIMESTAMP, POSTAL_CODES_ID, NET_ADDRS_ID) " +
        "VALUES (1, " +
        "DEFAULT, " +
        "(SELECT ID FROM NLS_POSTAL_CODES WHERE " +
        "POSTAL_CODE = ? AND " +
    	"COUNTRY_CODE = ? AND " +
    	"CITY = ? AND " +
    	"STATE_PROVINCE = ? AND " +
    	"TIMEZONE = ?" +
        "), " +
        "(SELECT ID FROM NLS_NET_ADDRS WHERE SUBNET = ? AND NETMASK = ? AND MAC_ADDR = ? ) " +
        ") ";

    /**
     * Voted shared locations for a network, highest vote count first and
     * older timestamps first on equal counts.
     */
    final static String sqlOrderedVotesQuery =
        "SELECT " +
        "NLS_POSTAL_CODES.POSTAL_CODE, " +
        "NLS_POSTAL_CODES.COUNTRY_CODE, " +
        "NLS_SHARED_LOCATIONS.DESCRIPTION, " +
        "NLS_NET_ADDR_VOTECOUNTS.VOTE_COUNT, " +
        "NLS_POSTAL_CODES.TYPE, " +
        "NLS_POSTAL_CODES.CITY, " +
        "NLS_POSTAL_CODES.STATE_PROVINCE, " +
        "NLS_POSTAL_CODES.TIMEZONE " +
        "FROM " +
        "NLS_NET_ADDRS, " +
        "NLS_NET_ADDR_VOTECOUNTS, " +
        "NLS_POSTAL_CODES, " +
        "NLS_SHARED_NET_ADDR_MAPS, " +
        "NLS_SHARED_LOCATIONS " +
        "WHERE " +
        "NLS_NET_ADDRS.SUBNET = ? AND " + //network (subnet)
    "NLS_NET_ADDRS.NETMASK = ? AND " + //network	(netmask)
    "NLS_NET_ADDRS.MAC_ADDR = ? AND " + //network	(macaddress)
    "NLS_NET_ADDR_VOTECOUNTS.NET_ADDRS_ID = NLS_NET_ADDRS.ID AND " +
    "NLS_POSTAL_CODES.ID = NLS_NET_ADDR_VOTECOUNTS.POSTAL_CODES_ID AND " +
    "NLS_SHARED_NET_ADDR_MAPS.NET_ADDRS_ID = NLS_NET_ADDRS.ID AND " +
    "NLS_SHARED_LOCATIONS.ID = NLS_POSTAL_CODES.SHARED_LOCATIONS_ID " +
        "ORDER BY NLS_NET_ADDR_VOTECOUNTS.VOTE_COUNT DESC, NLS_NET_ADDR_VOTECOUNTS.TIMESTAMP ";

    /**
     * Takes the shared location ID directly. Bind postal code, country, location ID, type (for
     * example one of the POSTAL_CODE_TYPE_ values below), city, state, timezone.
     */
    final static String sqlPostalCodeLocationIDInsert =
        "INSERT INTO "
            + "NLS_POSTAL_CODES(POSTAL_CODE, COUNTRY_CODE, SHARED_LOCATIONS_ID, TYPE, CITY, STATE_PROVINCE, TIMEZONE) "
            + "VALUES(?,?,?,?,?,?,?)";

    /**
     * Same columns as the ID variant, but the third placeholder is a description that is resolved
     * to an ID. A repeated description makes the subquery fail, and an unknown one stores NULL.
     */
    final static String sqlPostalCodeLocationInsert =
        "INSERT INTO "
            + "NLS_POSTAL_CODES(POSTAL_CODE, COUNTRY_CODE, SHARED_LOCATIONS_ID, TYPE, CITY, STATE_PROVINCE, TIMEZONE) "
            + "VALUES(?,?,(SELECT ID FROM "
            + "NLS_SHARED_LOCATIONS WHERE "
            + "DESCRIPTION = ? ),?,?,?,?)";

    /**
     * Moves one postal row, matched on all five natural-key columns, to the shared location with
     * the bound description. The description is bound first, then the five key values.
     */
    final static String sqlPostalCodeLocationIDUpdate =
        "UPDATE NLS_POSTAL_CODES SET " + "SHARED_LOCATIONS_ID = "
            + "(SELECT ID FROM NLS_SHARED_LOCATIONS WHERE "
            + "DESCRIPTION = ?) WHERE "
            + "POSTAL_CODE = ? AND COUNTRY_CODE = ? AND CITY = ? AND STATE_PROVINCE = ? AND TIMEZONE = ?";

    /**
     * Takes a description only; postal codes are linked to the new row by that same text through
     * sqlPostalCodeLocationInsert or sqlPostalCodeLocationIDUpdate.
     */
    final static String sqlSharedLocationInsert =
        "INSERT INTO " + "NLS_SHARED_LOCATIONS(DESCRIPTION) " + "VALUES(?)";

    /**
     * Values written to NLS_POSTAL_CODES.TYPE. Each is a separately boxed Integer, so compare them
     * with equals, not ==.
     */
    final static Integer POSTAL_CODE_TYPE_SYSTEM_BULK_LOAD = new Integer(0);
    final static Integer POSTAL_CODE_TYPE_USER_ADDED = new Integer(1);
    final static Integer POSTAL_CODE_TYPE_SYSADMIN_ADDED = new Integer(2);
    final static Integer POSTAL_CODE_TYPE_USER_ADDED_WITH_LOCATION = new Integer(3);

    /**
     * DB2 LOAD text: the placeholders are the delimited input file and the messages file. METHOD P
     * maps file fields 1-4 to ID, POSTAL_CODE, COUNTRY_CODE and SHARED_LOCATIONS_ID, and
     * IDENTITYOVERRIDE keeps the file's IDs. CITY, STATE_PROVINCE, TIMEZONE and TYPE are not
     * loaded.
     */
    final static String sqlZapAndLoadPostalCodesTable =
        "LOAD CLIENT FROM ? OF DEL "
            + "MODIFIED BY CHARDEL0x25 COLDEL0x7c IDENTITYOVERRIDE "
            + "METHOD P (1, 2, 3, 4) "
            + "MESSAGES ? "
            + "REPLACE INTO NLS_POSTAL_CODES (ID, POSTAL_CODE, COUNTRY_CODE, SHARED_LOCATIONS_ID) "
            + "STATISTICS YES WITH DISTRIBUTION AND DETAILED INDEXES ALL NONRECOVERABLE INDEXING MODE AUTOSELECT "; //REPLACE -> Zap table contents. See other options for append options (aka load mode)

    /**
     * Same options as the postal-code load, with fields 1 and 2 going to ID and DESCRIPTION. The
     * postal-code file refers to these IDs, so the two files must agree on them.
     */
    final static String sqlZapAndLoadPostalLocationsTable =
        "LOAD CLIENT FROM ? OF DEL "
            + "MODIFIED BY CHARDEL0x25 COLDEL0x7c IDENTITYOVERRIDE METHOD P (1, 2) "
            + "MESSAGES ? "
            + "REPLACE INTO NLS_SHARED_LOCATIONS (ID, DESCRIPTION) "
            + "STATISTICS YES WITH DISTRIBUTION AND DETAILED INDEXES ALL NONRECOVERABLE INDEXING MODE AUTOSELECT "; //REPLACE -> Zap table contents. See other options for append options (aka load mode)

    /**
     * Lists every last vote as user, network triple, postal code and country, sorted by user,
     * country, then code. Inner joins leave out any vote whose user, network or postal row is
     * missing.
     */
    final static String sqlExportVoteData =
        "SELECT NLS_USER_IDS.USER_ID, NLS_NET_ADDRS.SUBNET, NLS_NET_ADDRS.NETMASK, "
            + "NLS_NET_ADDRS.MAC_ADDR, NLS_POSTAL_CODES.POSTAL_CODE, "
            + "NLS_POSTAL_CODES.COUNTRY_CODE "
            + "FROM NLS_LAST_VOTES, NLS_USER_IDS, NLS_NET_ADDRS, NLS_POSTAL_CODES "
            + "WHERE NLS_USER_IDS.ID = NLS_LAST_VOTES.USER_IDS_ID AND "
            + "NLS_NET_ADDRS.ID = NLS_LAST_VOTES.NET_ADDRS_ID AND "
            + "NLS_POSTAL_CODES.ID = NLS_LAST_VOTES.POSTAL_CODES_ID "
            + "ORDER BY NLS_USER_IDS.USER_ID, NLS_POSTAL_CODES.COUNTRY_CODE, "
            + "NLS_POSTAL_CODES.POSTAL_CODE";

    /**
     * Lists every personal mapping as user, network triple and description, sorted only by user,
     * so rows within one user come in no fixed order.
     */
    final static String sqlExportPersonalLocationData =
        "SELECT NLS_USER_IDS.USER_ID, NLS_NET_ADDRS.SUBNET, NLS_NET_ADDRS.NETMASK, "
            + "NLS_NET_ADDRS.MAC_ADDR, NLS_PERSONAL_LOCATIONS.DESCRIPTION "
            + "FROM NLS_USER_IDS, NLS_NET_ADDRS, "
            + "NLS_PERSONAL_LOCATIONS, NLS_PERSONAL_NET_ADDR_MAPS "
            + "WHERE NLS_USER_IDS.ID = NLS_PERSONAL_NET_ADDR_MAPS.USER_IDS_ID AND "
            + "NLS_NET_ADDRS.ID = NLS_PERSONAL_NET_ADDR_MAPS.NET_ADDRS_ID AND "
            + "NLS_PERSONAL_LOCATIONS.ID = NLS_PERSONAL_NET_ADDR_MAPS.PERSONAL_LOCATIONS_ID "
            + "ORDER BY NLS_USER_IDS.USER_ID ";

    /**
     * Compares four LIKE patterns with upper-cased columns, so a pattern must itself be upper case
     * to match; '%' matches any value. Vote counts are joined only through postal codes, so counts
     * from different networks come back as separate rows, highest first.
     */
    final static String sqlPostalCodeGetVotes =
        "SELECT NLS_POSTAL_CODES.POSTAL_CODE, NLS_POSTAL_CODES.COUNTRY_CODE, "
            + "NLS_SHARED_LOCATIONS.DESCRIPTION, NLS_NET_ADDR_VOTECOUNTS.VOTE_COUNT, "
            + "NLS_POSTAL_CODES.CITY, NLS_POSTAL_CODES.STATE_PROVINCE, NLS_POSTAL_CODES.TIMEZONE "
            + "FROM "
            + "NLS_POSTAL_CODES, NLS_NET_ADDR_VOTECOUNTS, NLS_SHARED_LOCATIONS "
            + "WHERE UPPER(COUNTRY_CODE) LIKE ? AND "
            + "UPPER(CITY) LIKE ? AND "
            + "UPPER(STATE_PROVINCE) LIKE ? AND "
            + "UPPER(TIMEZONE) LIKE ? AND "
            + "NLS_NET_ADDR_VOTECOUNTS.POSTAL_CODES_ID = NLS_POSTAL_CODES.ID AND "
            + "NLS_POSTAL_CODES.SHARED_LOCATIONS_ID = NLS_SHARED_LOCATIONS.ID "
            + "ORDER BY NLS_NET_ADDR_VOTECOUNTS.VOTE_COUNT DESC";

    /**
     * Bind the user ID only. Returns each postal code that is a last vote of that user on any
     * network, with its shared description; IN turns a code voted on several networks into one
     * row.
     */
    final static String sqlGetPlacesVoted =
    	"SELECT " +
    	"\tNLS_POSTAL_CODES.POSTAL_CODE, NLS_POSTAL_CODES.COUNTRY_CODE, " +
    	"\tNLS_POSTAL_CODES.CITY, NLS_POSTAL_CODES.STATE_PROVINCE, NLS_POSTAL_CODES.TIMEZONE, " +
    	"\tNLS_SHARED_LOCATIONS.DESCRIPTION " +
    	"FROM " +
    	"\tNLS_POSTAL_CODES, NLS_SHARED_LOCATIONS " +
    	"WHERE " +
    	"\tNLS_POSTAL_CODES.ID IN (SELECT NLS_LAST_VOTES.POSTAL_CODES_ID FROM NLS_LAST_VOTES, NLS_USER_IDS WHERE " +
    	"NLS_USER_IDS.USER_ID = ? AND " +
    	"NLS_LAST_VOTES.USER_IDS_ID = NLS_USER_IDS.ID) AND " +
    	"\tNLS_SHARED_LOCATIONS.ID = NLS_POSTAL_CODES.SHARED_LOCATIONS_ID";
    
    /**
     * Reads one configuration value by parameter name; returns no row when the name is absent.
     */
    final static String sqlGetConfigParameter =
    	"SELECT value FROM config WHERE param = ?";
    
}
