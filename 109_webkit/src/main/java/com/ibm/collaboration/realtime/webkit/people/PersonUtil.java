package com.ibm.collaboration.realtime.webkit.people;

/**
 * This class provides a set of static methods used by the classes implementing the realtime services people interfaces.
 */
public class PersonUtil {

    /** This attribute stores a reference to the logger for this class. */
    private static final java.util.logging.Logger logger = java.util.logging.Logger.getLogger(PersonUtil.class.getName());



	/* Don't instantiate this class */
	private PersonUtil() {
	}
	
	/** 
	 * This method builds the unique key for a person, in the form contactId::communityId.
	 * 
	 * @param contactId
	 * @param communityId
	 * @return the person key
	 */
	public static String getPersonKey(String contactId, String communityId) {
        if (logger.isLoggable(java.util.logging.Level.FINER)) {
            logger.entering(PersonUtil.class.getName(), "getPersonKey(contactId, communityId)", new Object[]{contactId,communityId});
		}

		String personKey;

		// Argument order is contactId then communityId, so "u1" and "c1" give "u1::c1". A null id
		// is appended as the text "null".
		StringBuffer sb = new StringBuffer();
		sb.append(contactId);
		sb.append("::");
		sb.append(communityId);
		personKey = sb.toString();

		return personKey;
	}

}
