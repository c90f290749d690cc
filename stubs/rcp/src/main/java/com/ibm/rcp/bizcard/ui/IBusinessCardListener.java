// Stand-in for the platform's business card service (a card server of another product, absent
// here): the members the client calls. No card server is reachable, so no card content is found.
package com.ibm.rcp.bizcard.ui;

/** Told about a card's events. */
public interface IBusinessCardListener {
}
