package com.ibm.collaboration.realtime.directory.ldap;

import com.ibm.collaboration.realtime.contacts.search.DirectoryInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * Which LDAP attribute holds which piece of directory information. The mapping file has one line
 * per attribute: the LDAP attribute, then the DirectoryInfo key it fills (e.g. mail=MailAddress).
 */
public class LdapMapping {

	/** The DirectoryInfo key of the Notes mail address. */
	public static final String NOTES_MAIL = "NotesMailAddress"; //$NON-NLS-1$

	public String NAME = "cn"; //$NON-NLS-1$
	public String MAIL_ADDRESS = "mail"; //$NON-NLS-1$
	public String NOTES_MAIL_ADDRESS = "notesemail"; //$NON-NLS-1$

	private final Properties mapping = new Properties();

	public void load(InputStream in) throws IOException {
		try {
			mapping.load(in);
		} finally {
			in.close();
		}
		for (Iterator i = mapping.entrySet().iterator(); i.hasNext();) {
			Map.Entry entry = (Map.Entry) i.next();
			if (DirectoryInfo.NAME.equals(entry.getValue())) {
				NAME = (String) entry.getKey();
			} else if (DirectoryInfo.MAIL_ADDRESS.equals(entry.getValue())) {
				MAIL_ADDRESS = (String) entry.getKey();
			} else if (NOTES_MAIL.equals(entry.getValue())) {
				NOTES_MAIL_ADDRESS = (String) entry.getKey();
			}
		}
	}

	/** The mapped attributes, or the name and mail attributes when nothing is mapped. */
	public String[] getDefaultAttributes() {
		if (mapping.isEmpty()) {
			return new String[] { NAME, MAIL_ADDRESS };
		}
		return mapping.keySet().toArray(new String[mapping.size()]);
	}

	/** The DirectoryInfo key an LDAP attribute fills; an unmapped attribute keeps its own name. */
	public String getDirInfoConstant(String ldapAttribute) {
		return mapping.getProperty(ldapAttribute, ldapAttribute);
	}

	/** The LDAP attribute that fills a DirectoryInfo key; null when none does. */
	public String getLdapAttribute(String dirInfoConstant) {
		for (Iterator i = mapping.entrySet().iterator(); i.hasNext();) {
			Map.Entry entry = (Map.Entry) i.next();
			if (entry.getValue().equals(dirInfoConstant)) {
				return (String) entry.getKey();
			}
		}
		return null;
	}
}
