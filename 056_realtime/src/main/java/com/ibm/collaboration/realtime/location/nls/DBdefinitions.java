package com.ibm.collaboration.realtime.location.nls;

import java.util.Hashtable;

/*
 * Database table definitions for the Network Location Service.
 */
class DBdefinitions {
	
	// a HashTable of all of the tables that we've defined
	//  The index is the table name; the payload is a DB2Table object
	
	static Hashtable dbTableDefinitions = new Hashtable(20);
	
	// we instantiate the table definitions, which define the table schemas
	//  and put them in the dbTablesDefinitions table of this class
	static {
		
		// table NLS_USER_IDS
		DB2Table tab = new DB2Table(
				"NLS_USER_IDS", false,
				"ID integer not null primary key generated always as identity, " +
				"USER_ID\tvarchar(254) not null unique "
		);
		// ID columns are generated always as identity, so DB2 assigns them and inserts must leave
		// ID out. The map is keyed by getTitle(), so a later definition with the same title
		// replaces an earlier one.
		dbTableDefinitions.put(tab.getTitle(), tab);

		// table NLS_PERSONAL_LOCATIONS
		tab = new DB2Table(
				"NLS_PERSONAL_LOCATIONS", false,
				"ID integer not null primary key generated always as identity, " +
				"DESCRIPTION\tvarchar(254) not null unique"
		);
		dbTableDefinitions.put(tab.getTitle(), tab);

		// table NLS_POSTAL_CODES
		tab = new DB2Table(
				"NLS_POSTAL_CODES", true,
				"ID integer not null primary key generated always as identity, " +
				"POSTAL_CODE\tvarchar(20) not null, " +
				"COUNTRY_CODE\tvarchar(5) not null, " +
				"CITY\t\t\t\t\tvarchar(30) not null, " +
				"STATE_PROVINCE\t\t\tvarchar(30) not null, " +
				"TIMEZONE\t\t\t\tvarchar(30) not null, " +
				"SHARED_LOCATIONS_ID integer not null, " +
				"TYPE \t\t\t\tinteger not null, " +
				"unique(POSTAL_CODE, COUNTRY_CODE, CITY, STATE_PROVINCE, TIMEZONE) "
		);
		// The five columns POSTAL_CODE, COUNTRY_CODE, CITY, STATE_PROVINCE and TIMEZONE are unique
		// together. Two rows may share a postal code if any of the other four differ.
		dbTableDefinitions.put(tab.getTitle(), tab);
		
		// table NLS_SHARED_LOCATIONS
		tab = new DB2Table(
				"NLS_SHARED_LOCATIONS", true,
				"ID integer not null primary key generated always as identity, " +
				"DESCRIPTION varchar(254) not null unique "
		);
		dbTableDefinitions.put(tab.getTitle(), tab);

		// table NLS_NET_ADDRS
		tab = new DB2Table(
				"NLS_NET_ADDRS", false,
				"ID integer not null primary key generated always as identity, " +
				"SUBNET \t\tvarchar(20)\tnot null, " +
				"NETMASK\t\tvarchar(20)\tnot null, " +
				"MAC_ADDR\t\tvarchar(20) not null, " +
				"unique(SUBNET, NETMASK, MAC_ADDR) "
		);
		dbTableDefinitions.put(tab.getTitle(), tab);

		// table NLS_SHARED_NET_ADDR_MAPS
		tab = new DB2Table(
				"NLS_SHARED_NET_ADDR_MAPS", false,
				"NET_ADDRS_ID\t\tinteger not null unique, " +
				"SHARED_LOCATIONS_ID\tinteger  not null, " +
				"POSTAL_CODES_ID\tinteger  not null "
		);
		// NET_ADDRS_ID is unique here, so each network address maps to at most one shared location
		// and one postal code.
		dbTableDefinitions.put(tab.getTitle(), tab);
		
		// table NLS_PERSONAL_NET_ADDR_MAPS
		tab = new DB2Table(
				"NLS_PERSONAL_NET_ADDR_MAPS", false,
				"NET_ADDRS_ID \t \tinteger not null, " +
				"USER_IDS_ID\t\tinteger not null, " +
				"PERSONAL_LOCATIONS_ID integer not null, " +
				"unique(NET_ADDRS_ID, USER_IDs_ID)"
		);
		// At most one personal mapping per network address and user pair.
		dbTableDefinitions.put(tab.getTitle(), tab);
		
		// table NLS_NET_ADDR_VOTECOUNTS
		tab = new DB2Table(
				"NLS_NET_ADDR_VOTECOUNTS", false,
				"NET_ADDRS_ID\t\tinteger not null, " +
				"POSTAL_CODES_ID\tinteger not null, " +
				"VOTE_COUNT\t\t\tinteger\tnot null, " +
				"TIMESTAMP\t\t\ttimestamp not null with default, " +
				"unique(NET_ADDRS_ID, POSTAL_CODES_ID) "
		);
		// One vote-count row per network address and postal code pair. DB2 fills TIMESTAMP with
		// the current timestamp when an insert leaves it out.
		dbTableDefinitions.put(tab.getTitle(), tab);

		// table NLS_LAST_VOTES
		tab = new DB2Table(
				"NLS_LAST_VOTES", false,
				"NET_ADDRS_ID\t\tinteger not null, " +
				"USER_IDS_ID\t\tinteger not null, " +
				"POSTAL_CODES_ID\tinteger not null, " +
				"unique(NET_ADDRS_ID, USER_IDS_ID) "
		);
		// Keeps only one last vote per user per network address.
		dbTableDefinitions.put(tab.getTitle(), tab);
	}

}
