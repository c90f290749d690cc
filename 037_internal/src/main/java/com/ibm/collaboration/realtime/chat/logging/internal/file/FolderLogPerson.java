/*
 * Holds one person's chat-history folder record and converts it to and from a folder XML element.
 * createElement writes the fields as attributes of a DOM element, and createFromElement rebuilds
 * an instance from SAX attributes. Both use the same attribute names, so a record written by one
 * can be read back by the other. The community host is handled differently on each side:
 * createElement derives it from the community id, while createFromElement stores the parsed value
 * in a field that only it can set.
 */
package com.ibm.collaboration.realtime.chat.logging.internal.file;

import com.ibm.collaboration.realtime.im.community.CommunityUtil;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.Attributes;

public class FolderLogPerson {

	/**
	 * Public name of the per-record element; the private constants below are the attribute names
	 * shared by createElement and createFromElement.
	 */
	public static final String FLP_ELEM_NAME = "folder";
	static private final String FLP_ELEM_ID = "id";
	static private final String FLP_ELEM_EXT = "isExternal";
	static private final String FLP_ELEM_ANON = "isAnonymous";
	static private final String FLP_ELEM_COMM = "communityId";
	static private final String FLP_ELEM_DN = "displayName";
	static private final String FLP_ELEM_FP = "folderPath";
	static private final String FLP_ELEM_GWCOMM = "gwComm";
	static private final String FLP_ELEM_COMM_HOST = "communityHost";

	private String itsContactId;
	private boolean itsIsExternal;
	private boolean itsIsAnonymous ;
	private String itsCommunityId;
	/**
	 * Filled only from parsed attributes through the private setter; createElement never reads
	 * this field and computes the host from the community id instead.
	 */
	private String itsCommunityHost;
	private String itsDisplayName;
	private String itsFolderName;
	/**
	 * Optional: written as an attribute only when non-null, and left null after parsing when the
	 * attribute is absent.
	 */
	private String itsGWCommId;
	
	public String getCommunityId() {
		return itsCommunityId;
	}

	public void setCommunityId(String itsCommunityId) {
		this.itsCommunityId = itsCommunityId;
	}

	public String getCommunityHost() {
		return itsCommunityHost;
	}

	private void setCommunityHost(String itsCommunityHost) {
		this.itsCommunityHost = itsCommunityHost;
	}

	public String getGWCommId() {
		return itsGWCommId;
	}
	
	public void setGWCommId(String gwCommId) {
		this.itsGWCommId = gwCommId;
	}

	public String getContactId() {
		return itsContactId;
	}

	public void setContactId(String itsContactId) {
		this.itsContactId = itsContactId;
	}

	public String getDisplayName() {
		return itsDisplayName;
	}

	public void setDisplayName(String itsDisplayName) {
		this.itsDisplayName = itsDisplayName;
	}

	public String getFolderName() {
		return itsFolderName;
	}

	public void setFolderName(String itsFolderName) {
		this.itsFolderName = itsFolderName;
	}

	public boolean isExternal() {
		return itsIsExternal;
	}

	public void setIsExternal(boolean isExternal) {
		this.itsIsExternal = isExternal;
	}

	public boolean isAnonymous() {
		return this.itsIsAnonymous;
	}
	
	public void setIsAnonymous(boolean bAnon) {
		this.itsIsAnonymous = bAnon;
	}
	
	/**
	 * Returns null when doc is null; otherwise returns a new, unattached element that the caller
	 * must append. Each attribute node is attached to the element before its value is set.
	 */
	public Element createElement(Document doc)
	{
		Element res = null;
		
		if (doc != null)
		{
			res = doc.createElement(FLP_ELEM_NAME);
			
			Attr attID = doc.createAttribute(FLP_ELEM_ID);
			res.setAttributeNode(attID);
			attID.setValue(getContactId());

			Attr attExternal = doc.createAttribute(FLP_ELEM_EXT);
			res.setAttributeNode(attExternal);
			attExternal.setValue(Boolean.toString(isExternal()));
			
			Attr attAnon = doc.createAttribute(FLP_ELEM_ANON);
			res.setAttributeNode(attAnon);
			attAnon.setValue(Boolean.toString(isAnonymous()));

			Attr attCommId = doc.createAttribute(FLP_ELEM_COMM);
			res.setAttributeNode(attCommId);
			attCommId.setValue(getCommunityId());

			Attr attCommHost = doc.createAttribute(FLP_ELEM_COMM_HOST);
			// Example: a record with community id X gets its communityHost from
			// CommunityUtil.getCommunityHost(X), even if a different host was parsed into the
			// field earlier.
			String commHost = CommunityUtil.getCommunityHost(getCommunityId());			
			res.setAttributeNode(attCommHost);
			attCommHost.setValue(commHost);

			Attr attDispName = doc.createAttribute(FLP_ELEM_DN);
			res.setAttributeNode(attDispName);
			attDispName.setValue(getDisplayName());

			Attr attFolderName = doc.createAttribute(FLP_ELEM_FP);
			res.setAttributeNode(attFolderName);
			attFolderName.setValue(getFolderName());

			if (getGWCommId() != null) {
				Attr attGWCommId = doc.createAttribute(FLP_ELEM_GWCOMM);
				res.setAttributeNode(attGWCommId);
				attGWCommId.setValue(getGWCommId());
			}
		}
		
		return res;
	}

	/**
	 * Returns null for null attributes. A missing string attribute leaves the matching field null,
	 * since SAX getValue returns null for absent names.
	 */
	public static FolderLogPerson createFromElement(Attributes attributes)
	{
		FolderLogPerson res = null;
		if (attributes != null)
		{
			res = new FolderLogPerson();
			//ContactId
			res.setContactId(attributes.getValue(FLP_ELEM_ID));
			//IsExternal
			String temp = attributes.getValue(FLP_ELEM_EXT);
			// Only the exact lowercase string "true" sets the flag. A missing attribute, "TRUE" or
			// "yes" all give false.
			boolean bExt = ((temp != null) && (temp.equals("true")));
			res.setIsExternal(bExt);
			//IsAnon
			String temp2 = attributes.getValue(FLP_ELEM_ANON);
			// The same local variable is reused for the anonymous flag, with the same exact-match
			// rule.
			bExt = ((temp2 != null) && (temp2.equals("true")));
			res.setIsAnonymous(bExt);
			//CommunityId
			res.setCommunityId(attributes.getValue(FLP_ELEM_COMM));
			//Community host
			res.setCommunityHost(attributes.getValue(FLP_ELEM_COMM_HOST));
			//DisplayName
			res.setDisplayName(attributes.getValue(FLP_ELEM_DN));
			//FolderName
			res.setFolderName(attributes.getValue(FLP_ELEM_FP));
			//GWCommId
			res.setGWCommId(attributes.getValue(FLP_ELEM_GWCOMM));
		}
		return res;
	}
	
}
