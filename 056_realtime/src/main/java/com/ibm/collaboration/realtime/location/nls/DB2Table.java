/*
 * Holds a table's title, schema and postal flag as plain mutable state; the three-argument
 * constructor fills each field through its setter, and isPostal starts false otherwise.
 */
package com.ibm.collaboration.realtime.location.nls;

class DB2Table {

	private String title;

	private String schema;

	private boolean isPostal = false;

	DB2Table() {};

	DB2Table(String ptitle, boolean pisPostal, String pschema) {

		setPostal(pisPostal);
		setTitle(ptitle);
		setSchema(pschema);

	}

	String getSchema() {
		return schema;
	}

	String getTitle() {
		return title;
	}

	void setSchema(String string) {
		this.schema = string;
	}

	void setTitle(String string) {
		this.title = string;
	}

	boolean isPostal() {
		return isPostal;
	}

	void setPostal(boolean b) {
		isPostal = b;
	}

	void importFromFile() {};

}
