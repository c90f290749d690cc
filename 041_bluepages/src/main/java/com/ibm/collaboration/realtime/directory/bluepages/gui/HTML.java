/*
 * Builds an HTML business card for one directory person and returns a head of stylesheet links
 * followed by a layout table. getHTML first stores in the isOnlineAction field whether the current
 * search action is an online search. That flag then steers getAddress and nameToValueTranslator
 * between live directory lookups and the attributes already held on the record, so these helpers
 * rely on getHTML having set it first. The detail rows come from a colon-separated configuration
 * list: each field name is mapped to a display value and escaped before it goes into the markup.
 * Static helpers turn a plugin file into a local path for the background image and detect Windows
 * from the os.name property.
 */
package com.ibm.collaboration.realtime.directory.bluepages.gui;

import com.ibm.collaboration.realtime.directory.bluepages.BluePages;
import com.ibm.collaboration.realtime.directory.bluepages.BluePagesPlugin;
import com.ibm.collaboration.realtime.directory.bluepages.BluepagesData;
import com.ibm.collaboration.realtime.directory.bluepages.RecordAndPerson;
import com.ibm.collaboration.realtime.directory.bluepages.actions.OnlineSearchAction;
import com.ibm.collaboration.realtime.directory.bluepages.lookup.BluePagesLookup;
import com.ibm.collaboration.realtime.people.internal.PeoplePlugin;

import java.io.File;
import java.net.URL;
import java.util.Hashtable;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.Bundle;

public class HTML {

	/**
	 * Overwritten by each getHTML call, so an instance keeps only the last card body it built.
	 */
	private String html = "";

	private String head = ""; 

	/**
	 * Starts as true, so getAddress or nameToValueTranslator called before any getHTML call take
	 * the online branches.
	 */
	private boolean isOnlineAction = true; 

	public String getHTML(RecordAndPerson r) {
		String pathStateLoc = PeoplePlugin.getDefault().getStateLocation().toString();
		// The image directory is placed under the people plugin's state location, in a PersonCache
		// folder named per community, and is handed to the action's getImageURL.
		String pathCacheLoc = pathStateLoc + File.separator + "PersonCache" + File.separator + RecordAndPerson.getCommunity();
		
		// Any action that is not an OnlineSearchAction counts as offline, which later suppresses
		// lookups and several detail fields.
		if( !(BluePages.bpGUI.bpsp.getAction().getAction() instanceof OnlineSearchAction))
			isOnlineAction = false; 
		else
			isOnlineAction = true; 

		// getFilePath returns null when neither the bundle nor the working directory has the
		// image.
		String backGroundImageLoc = getFilePath(BluePagesPlugin.getDefault(), "images"+File.separator+"businessCard_bg.gif");
		// A missing detailFields property falls back to the plugin's default list inside
		// getDetailsFromConfig.
		String[] details = getDetailsFromConfig(BluePagesPlugin.getDefault().getProperty("detailFields"));

		r.getBpData().getUID();
		String name = r.getBpData().getName(); 
		String empType = r.getBpData().getEmployeeType(); 
		r.getBpData().getDepartment(); 
		String jobTitle = r.getBpData().getJobTitle(); 
		
		// When online, getAddress performs a detailed lookup on the person's work location before
		// formatting.
		String address = getAddress(r.getBpData()); 
		// checkForNullShort maps null, empty or the literal text "null" to "N/A", so the location
		// line always shows three values.
		String building = checkForNullShort((String) r.getBpData().getAttribute("buildingname")); 
		String floor = checkForNullShort((String) r.getBpData().getAttribute("floor")); 
		String office = checkForNullShort((String) r.getBpData().getAttribute("physicaldeliveryofficename")); 
		
		String imageURL = BluePages.bpGUI.bpsp.getAction().getAction().getImageURL(r.getBpData().getUID(), r.getBpData().getEmail(), pathCacheLoc); 

		head = "<head><link rel='stylesheet' type='text/css' media='screen' href='http://intranet.example/ui/v8/css/screen.css' /><link rel='stylesheet' type='text/css' media='screen' href='http://intranet.example/ui/v8/css/interior.css' /><link rel='stylesheet' type='text/css' media='screen' href='http://intranet.example/bluepages/css/bluepages.css' /><link rel='stylesheet' type='text/css' media='screen' href='http://intranet.example/ui/v8/css/icons.css' /><link rel='stylesheet' type='text/css' media='screen' href='http://intranet.example/ui/v8/css/interior-1-col.css' /></head> "; 

		// The first table holds a 128-pixel photo cell beside the name, job title, employee type,
		// address and location line, followed by a dotted rule.
		html = "<table height='100%' width='100%' border='0' cellspacing='0' cellpadding='0' summary='layout'> "+
		"<tr><td  valign='top' background='file:///" + backGroundImageLoc + "' width='75%' height='100%'>" +
		"<span id='trl-business-card' class='access'></span>" +
		"<div id='business-card'>"+
		"<table width='98%' border='0' cellspacing='0' cellpadding='0' summary='layout'>"+
		"<tr>"+
		"<td width='128'>" +
		"<div style='margin-bottom:10px;'><img src="+"'"+ escapeHtml(imageURL) +"'"+ " alt='Photo'" + 
		" style='width:115px;height:115px;' /></div>" +
		"</td>"+
		"<td style='horizontal-align:left;'> "+ 
		"<strong style='display: inline'> " + escapeHtml(name) + "</strong>&nbsp; " + " <br> "+ 
		"<font size = 2>"+ escapeHtml(jobTitle) +"<br>"+ " Employee Type: "+ escapeHtml(empType) + "<br>" + "<br>" + address + "<br>" + 
		" Building: "+ escapeHtml(building)+ "  | Floor: " + escapeHtml(floor) + "  | Office: " +  escapeHtml(office) + "<br>" + "</font>" +
		"</td>"+ "</tr>"+
		"<tr>"+
		"<td colspan='2'>"+
		"<div class='hrule-dots' style='padding-top: 3px; padding-bottom: 3px'>&nbsp;</div>"+
		"</td>"+
		"</tr>"+
		"</table>"+ 
		"<table width='98%' border='0' cellspacing='0' cellpadding='0' summary='layout'>";

		// One row is added per configured field name, in list order; a name the translator does
		// not recognise yields an empty value cell.
		for(int ii = 0; ii < details.length; ii++){
			html += "<tr>";
			if (details[ii].equals("Email")) {
				// checkForNull returns "Information not available" for a missing address, and that
				// placeholder is shown as plain text instead of a mailto link.
				if (nameToValueTranslator(r, details[ii]).equals("Information not available")) 
					html += "<td width='115'> <font size = 2>E-mail: </font></td> <td colspan='2'>"+ "<font size = 2>"+ escapeHtml(nameToValueTranslator(r, details[ii])) + "</font>" + "</a></td></tr>"; 
				else
					html += "<td width='115'> <font size = 2>E-mail: </font></td> <td colspan='2'><a href='mailto:"+ escapeHtml(nameToValueTranslator(r, details[ii])) + "'>"+ "<font size = 2>" + escapeHtml(nameToValueTranslator(r, details[ii])) + "</font>" + "</a></td></tr>";
			}else{
				// The label is the configured field name itself. For online fields such as
				// Manager, each row triggers its own directory lookup.
				html += "<td width='115'>" + "<font size = 2>" + escapeHtml(details[ii]) + ": </font>" + "</td>"	+ "<td colspan='2'>" + "<font size = 2>" + escapeHtml(nameToValueTranslator(r, details[ii])) + "</font>" + "</td></tr>"; 
			}
		}
		html += "<tr>"+
		"<td colspan='2'>"+
		"<div class='hrule-dots' style='padding-top: 3px; padding-bottom: 3px'>&nbsp;</div>"+
		"</td>"+
		"</tr>"+
		"</table>"+
		"</div>"+
		"</td>"+
		"</tr>"+
		"</table>"; 

		return head+html; 
	}//END: getHTML

	/**
	 * With no worklocation attribute there is nothing to format, so a fixed placeholder is
	 * returned. Offline, results stays null, and getBusinessAddress receives null instead of
	 * lookup data.
	 */
	public String getAddress(BluepagesData bpData){
		if(bpData.getAttribute("worklocation") == null)
			return "Address not available";
		Hashtable results= null;
		if(isOnlineAction)
			results = BluePagesLookup.doDetailedLookup((String)bpData.getAttribute("worklocation"), false);
		return bpData.getBusinessAddress(results);
	}

	/**
	 * Treats null, the empty string and the literal text "null" as missing. For example, an
	 * attribute whose toString is "null" shows "Information not available".
	 */
	public String checkForNull(Object obj){
		if(obj == null || obj.toString().equals("") || obj.toString().equals("null"))
			return "Information not available"; 
		else 
			return obj.toString(); 
	}

	/**
	 * Replaces the five characters that are special in HTML text and in quoted attributes; for
	 * example "O'Neil & Co" becomes "O&#39;Neil &amp; Co". A null input stays null, which string
	 * concatenation then renders as "null".
	 */
	private static String escapeHtml(String text) {
		if (text == null)
			return null;
		StringBuffer sb = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * The short form of checkForNull, used for the compact building, floor and office line.
	 */
	public String checkForNullShort(String str){
		if(str == null || str.equals("") || str.equals("null"))
			return "N/A"; 
		else 
			return str; 
	}

	/**
	 * Read and lower-cased once, when the class loads.
	 */
	public final static String osName = System.getProperty("os.name").toLowerCase(); 

	public static boolean isWin32() {
		// True only when the name starts with "win", as in "windows 10"; a "win" found later in
		// the name does not count.
		if(osName.indexOf("win")==0) {
			return true; 
		}
		else {
			return false; 
		}
	}

	/**
	 * Resolves a path relative to the plugin bundle into a local file-system path, or returns
	 * null. It first searches the bundle; failing that, it tries the path relative to the working
	 * directory and accepts it only if that file exists and can be read.
	 */
	public static String getFilePath(Plugin plugin, String fileRelativePath)
	{
		Bundle bundle = plugin.getBundle(); 
		URL url = FileLocator.find(bundle, new Path(fileRelativePath), null); 
		String filePath = null; 
		if (url != null)
		{
			URL fileURL = url; 
			try {
				// A bundleentry URL is not a file URL, so FileLocator.toFileURL converts it. If
				// that throws, the original URL is kept and, since it is not a file URL, the
				// method returns null.
				if (url.getProtocol().equals("bundleentry"))
					fileURL = FileLocator.toFileURL(url);
			} catch (Throwable ex) {
				fileURL = url; 
			}
			if (fileURL.getProtocol().equals("file") == true)
			{
				filePath = fileURL.getFile(); 
				// For example, "/C:/plugins/images/x.gif" becomes "C:/plugins/images/x.gif". The
				// length check (more than 3) keeps charAt(2) within range.
				if (isWin32() == true) // Remove the extra '/' char added to indicate drive letter; 
				{
					int fpLen = filePath.length();
					if (fpLen > 3)
					{
						char firstChar = filePath.charAt(0); 
						if ((firstChar == '\\') || (firstChar == '/'))
						{
							char c_2 = filePath.charAt(2); 
							if (c_2 == ':')
							{
								filePath = filePath.substring(1); 
							}
						}
					}
				}
			}
		}
		else
		{
			File inputFile = new File(fileRelativePath); 
			if ((inputFile.exists() == true) && (inputFile.canRead() == true))
			{
				filePath = inputFile.getAbsolutePath(); 
			}
		}

		return filePath; 
	}

	/**
	 * Splits the colon separated list of detail fields, or returns the
	 * plugin defaults if none are configured.
	 */
	protected String[] getDetailsFromConfig(String details)
	{
		String[] detailsArray = null; 

		if (details != null)
		{
			// StringTokenizer skips empty tokens, so "Phone::Email" gives two entries. An empty
			// string gives a zero-length array, so no detail rows are drawn.
			StringTokenizer st = new StringTokenizer(details, ":");
			int count = st.countTokens(); 
			detailsArray = new String[count]; 
			int index = 0;
			while (st.hasMoreTokens()) {
				detailsArray[index] = st.nextToken(); 
				index += 1;
			}
		}
		else
			detailsArray = com.ibm.collaboration.realtime.directory.bluepages.BluePagesPlugin.getDefault().DEFAULT_DETAILS;
		return detailsArray;
	}

	/**
	 * Is the provided attribute value NULL?
	 * In addition to NULL-ness, also check for case where the
	 * attribute value can be an empty string.
	 */
	private boolean isAttrValNull(Object obj)
	{
		// Unlike checkForNull, the literal text "null" counts as a present value here.
		if (( obj == null ) || (obj.toString().equals("")))
			return true; 
		else 
			return false; 
	}

	/**
	 * Maps a detail field name to its display value for the given person.
	 */
	private String nameToValueTranslator(RecordAndPerson r, String name){
		// Stays empty when name matches none of the branches below.
		String value = "";
		if(name.equals("Notes mail")) {
			// Calls the record directly, with no placeholder if the ID is missing.
			value = r.getBpData().getNotesID(true);
		} else if (name.equals("Tieline")) { 
			value = checkForNull(r.getBpData().getAttribute("tieline")); 
		} else if(name.equals("Phone")) {
			value = checkForNull(r.getBpData().getAttribute("telephonenumber"));
		} else if(name.equals("Email")) { 
			value = checkForNull(r.getBpData().getAttribute("emailaddress")); 
		} else if(name.equals("Mail Drop")) {
			value = (!isAttrValNull(r.getBpData().getAttribute("internalmaildrop")))?(String)r.getBpData().getAttribute("internalmaildrop") : "No internal mail drop";
		} else if(name.equals("Business Fax")) {
			value = (!isAttrValNull(r.getBpData().getAttribute("FascimileTelephoneNumber")))?(String)r.getBpData().getAttribute("FascimileTelephoneNumber") : "No fax number";
		} else if(name.equals("Alternate Phone")) { 
			// Offline the alternate phone attributes are ignored and the placeholder is shown.
			if( isOnlineAction ) {
				value = getAlternatePhone(r.getBpData().getAttribute("alternatetelephonenumber"), r.getBpData().getAttribute("alternatetieline"));
			}
			else
				value = "No alternate phone";
		} else if(name.equals("Mobile Phone")) {
			value = (!isAttrValNull(r.getBpData().getAttribute("mobile")))? (String)r.getBpData().getAttribute("mobile") : "No mobile number";
		} else if(name.equals("Pager Info")) {
			if( isOnlineAction ) 
				value = getPagerNumber(r.getBpData().getAttribute("pager"), r.getBpData().getAttribute("pagerid"), r.getBpData().getAttribute("pagertype"), r.getBpData().getAttribute("pagerserviceprovider"));
			else
				value = "No Pager Info"; 
		} else if(name.equals("Div/Dept")) { 
			// Combines division and department; getDivDept supplies "None" for whichever part is
			// missing.
			value = getDivDept(r.getBpData().getAttribute("div"), r.getBpData().getAttribute("dept"));
		} else if(name.equals("Department Name")) {
			if( isOnlineAction ) {
				String dept = null;
				// Online, the divdept value is used as a lookup key and the returned title is
				// shown. A null result or a missing title gives the placeholder. Offline, the raw
				// dept attribute is shown instead.
				if((dept=(String) r.getBpData().getAttribute("divdept")) != null){
					Hashtable results = BluePagesLookup.doShortLookup(dept, new String[]{"title"});
					if(results !=null){
						value = (results.get("title") != null) ? (String)results.get("title") : "No department information";
					} else {
						value = "No department information";
					}
				} else {
					value = "No department information";
				}
			} else {
				value = (!isAttrValNull(r.getBpData().getAttribute("dept")))? (String)r.getBpData().getAttribute("dept") : "No department information";
			}
		} else if(name.equals("Manager")) { 
			if( isOnlineAction ) {
				String manager = null;
				// The manager attribute is looked up and its callupname is shown. Offline, the raw
				// attribute value appears instead of a resolved name.
				if((manager=(String)r.getBpData().getAttribute("manager")) != null){
					Hashtable results = BluePagesLookup.doShortLookup(manager, new String[]{"callupname"});
					if(results !=null){
						value = (results.get("callupname") != null) ? (String)results.get("callupname") : "No manager information";
					} else {
						value = "No manager information";
					}
				} else {
					value = "No manager information"; 
				}	
			} else {
				value = (!isAttrValNull(r.getBpData().getAttribute("manager"))) ? (String)r.getBpData().getAttribute("manager") : "No manager information";
			}
		} else if(name.equals("Assistant")) { 		
			if( isOnlineAction ) {
				String assistant = null;
				// The assistant is resolved from the secretary attribute. Offline there is no
				// fallback to the raw value.
				if((assistant=(String)r.getBpData().getAttribute("secretary")) != null){ 
					Hashtable results = BluePagesLookup.doShortLookup(assistant, new String[]{"callupname"});
					if(results !=null){
						value = (results.get("callupname") != null) ? (String)results.get("callupname") : "No assistant information";
					} else {
						value = "No assistant information";
					}
				} else {
					value = "No assistant information";
				}
			} else {
				value = "No assistant information";
			}
		} else if(name.equals("Backup")) { 
			if( isOnlineAction ) {
				String backup = null;
				// Same lookup pattern as the assistant, keyed on the backup attribute.
				if((backup=(String)r.getBpData().getAttribute("backup")) != null){  
					Hashtable results = BluePagesLookup.doShortLookup(backup, new String[]{"callupname"});
					if(results !=null){
						value = (results.get("callupname") != null) ? (String)results.get("callupname") : "No backup information";
					} else {
						value = "No backup information";
					}
				} else {
					value = "No backup information";
				}
			} else {
				value = "No backup information";
			}
		} else if(name.equals("Is Manager")) { 
			String isMan = (!isAttrValNull(r.getBpData().getAttribute("ismanager")))? (String)r.getBpData().getAttribute("ismanager") : "No"; 
			// Only the exact value "Y" shows Yes. "y", "Yes" or a missing attribute all show No.
			if( (isMan != null) && (isMan.compareTo("Y") == 0) )
				value = "Yes"; 
			else 
				value = "No"; 
		} else if(name.equals("Shift")) {
			if( isOnlineAction ) 
				value = (r.getBpData().getAttribute("shift") != null) ? (String)r.getBpData().getAttribute("shift") : "No shift info";
			else
				value = "No shift info";
		} else if(name.equals("Directory")) {
			if( isOnlineAction )
				value = (r.getBpData().getAttribute("directoryalias") != null) ? (String)r.getBpData().getAttribute("directoryalias") : "No directory info";
			else
				value = "No directory info";
		} else if(name.equals("Work Location")) {
			// Online, workloc is preferred and locationcity is used only when workloc is absent.
			// Offline, only workloc is consulted.
			Object shortInfo = r.getBpData().getAttribute("workloc");
			if (isOnlineAction ) {
				Object detailedInfo = r.getBpData().getAttribute("locationcity"); 
				value = getLocation(shortInfo, detailedInfo);
			}
			else {
				value = (shortInfo != null)? shortInfo.toString() : "No location info available";
			}
		}

		return value;
	}

	/**
	 * 
	 * @param location1
	 * @param location2
	 * @return string representation of location1 or 2
	 */
	private String getLocation(Object location1, Object location2) {

		// Returns the first argument that is not null, in order, or the placeholder when both are
		// null.
		if(location1 != null)
			return location1.toString();
		else if(location2 != null)
			return location2.toString();
		else 
			return "No location info available";
	}


	/**
	 * 
	 * @param div
	 * @param dept
	 * @return string representation of div/dept
	 */
	private String getDivDept(Object div, Object dept){

		// A missing or empty dept becomes "None". The placeholder is returned only when both parts
		// are missing. For example, div "12" with dept null gives "12 / None", and div null with
		// dept "ABC" gives "None / ABC".
		if(dept == null || dept.toString().equals(""))
			dept = "None";

		if(div == null || div.toString().equals("")){
			div = "None";

			if(dept.toString().compareTo("None") == 0){
				return "No div / dept info";
			}
		}
		return div + " / " + dept;
	}

	/**
	 * 
	 * @param phone
	 * @param tieline
	 * @return string representation of phone/tieline
	 */
	private String getAlternatePhone(Object phone, Object tieline){

		Object phoneLoc = phone;
		Object tielineLoc = tieline; 

		// Joins both numbers with " / " when both exist, otherwise returns whichever one is
		// present. For example, phone "555-0100" with tieline null gives "555-0100".
		if(phoneLoc != null){
			if(tielineLoc != null){
				return phoneLoc.toString() +" / " + tielineLoc.toString();
			} else {
				return phoneLoc.toString();
			}
		} else {
			if(tielineLoc != null){
				return tielineLoc.toString();
			} else {
				return "No alternate phone";
			}
		}
	}

	/**
	 * 
	 * @param pager
	 * @param pagerId
	 * @param pagerType
	 * @param serviceProv
	 * @return string representation of pager info
	 */
	private String getPagerNumber(Object pager, Object pagerId, Object pagerType, Object serviceProv){

		Object pagerNo = pager;
		Object pId = pagerId;
		Object pType = pagerType;
		Object serv = serviceProv;

		// Each present part gets a label, and every part except the pager ID ends with a newline.
		// The order is number, provider, type, then ID. For example, pager "555" with the rest
		// null gives "Number: 555\n".
		if(pagerNo != null)
			pagerNo = "Number: "+ pagerNo + "\n";
		if(serv != null)
			serv = "Provider: "+serv+"\n";
		if(pType != null)
			pType = "Type: "+ pType + "\n";
		if(pId != null)
			pId = "Pager ID: "+ pId;

		Object pager1 = (pagerNo != null)? pagerNo : "";
		Object pager2 = (serv != null)? serv : "";
		Object pager3 = (pType != null)? pType : "";
		Object pager4 = (pId != null)? pId : ""; 

		Object pagerFinal = pager1.toString() + pager2.toString() + pager3.toString() + pager4.toString(); 

		// Reached with an empty string only when all four inputs were null.
		if(pagerFinal.toString().length() == 0)
			return "No pager information";

		return pagerFinal.toString(); 
	}
}
