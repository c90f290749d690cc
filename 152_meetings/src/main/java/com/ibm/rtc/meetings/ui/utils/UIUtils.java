/*
 * Static helpers for meeting UI code. Most read one meeting-policy value from the shared
 * PolicyCache, keyed by server URL, owner id and policy name, and fall back to a fixed default
 * when that policy is absent. The access-policy pair parses a comma-separated list into a
 * lowercase set and maps that set to an STPolicy.AccessPolicy level. Other helpers show a share
 * confirmation dialog, check a preference and per-community policies, or pull PIN fields out of a
 * JSON call-data string; those JSON readers return empty values instead of throwing.
 */
package com.ibm.rtc.meetings.ui.utils;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.policy.Policy;
import com.ibm.rtc.meetings.policy.PolicyCache;
import com.ibm.rtc.meetings.policy.PolicyUtil;
import com.ibm.rtc.meetings.policy.STPolicy;
import com.ibm.rtc.meetings.ui.dialogs.MeetingMessageDialog;
import com.ibm.rtc.meetings.ui.strings.Messages;
import com.ibm.rtc.meetings.util.MeetingRoomInfo;

import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

public class UIUtils {
	
	public static int showShareConfirmDialog(Shell shell, String presenterName){
		MeetingMessageDialog messageDialog = new MeetingMessageDialog(
				shell, Messages.shareConfirmDlgTitle,
				NLS.bind(Messages.shareConfirmDlgMsg, presenterName),
				MessageDialog.WARNING, new String[]{MeetingMessageDialog.OK, MeetingMessageDialog.CANCEL}, 0, 16384);
		
		// The dialog returns the index of the pressed button, and Window.OK and CANCEL are 0 and
		// 1, matching the OK and Cancel buttons. Those two indexes are turned into SWT.OK and
		// SWT.CANCEL. Any other code, such as a close without a button, is returned unchanged.
		int result = messageDialog.open();
		if (result == MessageDialog.OK )
			result = SWT.OK;
		else if (result == MessageDialog.CANCEL)
			result = SWT.CANCEL;
		
		return result;
	}
	
	public static boolean isCloud(Session session){
		
		boolean isCloud = false;
		
		PolicyCache pc = PolicyUtil.getPolicyCache();
		
		// The lookup is keyed by the session's host URL and space owner. The result is true only
		// when the value equals the fixed environment string, ignoring case.
		Policy p = pc.getPolicyById(session.getHostURL(), session.getSpaceOwnerId(), "customEnvironment");
		
		if(p != null){
		
			isCloud = "lotuslive".equalsIgnoreCase(p.getValue());
			
		}
		
		return isCloud;
	}
	
	public static int byPassPwd(MeetingRoomInfo roomInfo){
		
		// The default of 2 is returned when no bypass policy exists. A non-numeric policy value
		// makes Integer.valueOf throw NumberFormatException.
		int byPwd = 2;
		
		PolicyCache pc = PolicyUtil.getPolicyCache();
		
		Policy p = pc.getPolicyById(roomInfo.meetingServerUrl, roomInfo.roomOwnerId, "meeting.password.bypass");
		
		if(p != null){
		
			byPwd = Integer.valueOf(p.getValue());
			
		}
		
		return byPwd;
	}
	
	public static long lgMtgThreshold(MeetingRoomInfo roomInfo){
		
		// The large-meeting threshold defaults to 1000000 when the policy is missing.
		// lgMtgThresholdInSession does the same lookup from an explicit URL and owner id instead
		// of a MeetingRoomInfo.
		long lgM = 1000000;
		
		PolicyCache pc = PolicyUtil.getPolicyCache();
		
		Policy p = pc.getPolicyById(roomInfo.meetingServerUrl, roomInfo.roomOwnerId, "meeting.server.largeMeetingThreshold");
		
		if(p != null){
		
			lgM = Long.valueOf(p.getValue());
			
		}
		
		return lgM;
	}
	
	public static long lgMtgThresholdInSession(String meetingServerUrl, String roomOwnerId){
		
		long lgM = 1000000;
		
		PolicyCache pc = PolicyUtil.getPolicyCache();
		
		Policy p = pc.getPolicyById(meetingServerUrl, roomOwnerId, "meeting.server.largeMeetingThreshold");
		
		if(p != null){
		
			lgM = Long.valueOf(p.getValue());
			
		}
		
		return lgM;
	}
	
	
	public static long appShareAutoDisableThreshold(MeetingRoomInfo roomInfo) {
		// The default here is 0, unlike the large-meeting threshold. The InSession variant below
		// takes the URL and owner id directly.
		long lgM = 0;

		PolicyCache pc = PolicyUtil.getPolicyCache();

		Policy p = pc.getPolicyById(roomInfo.meetingServerUrl, roomInfo.roomOwnerId, "meeting.server.appShareAutoDisableThreshold");

		if (p != null) {

			lgM = Long.valueOf(p.getValue());

		}

		return lgM;
	}
	
	public static long appShareAutoDisableThresholdInSession(String meetingServerUrl, String roomOwnerId) {
		long lgM = 0;

		PolicyCache pc = PolicyUtil.getPolicyCache();

		Policy p = pc.getPolicyById(meetingServerUrl, roomOwnerId, "meeting.server.appShareAutoDisableThreshold");

		if (p != null) {

			lgM = Long.valueOf(p.getValue());

		}

		return lgM;
	}
	
	/**
	 * Null input returns null, but an empty string returns an empty set, and getAccessPolicy
	 * treats these two cases differently. Items are lowercased and trimmed, and empty items
	 * between commas are skipped. For example, "Authentic, orgA" gives {"authentic", "orga"}.
	 */
	public static HashSet<String> getAccessPolicyMap(String strAMap){
		HashSet<String> result = new HashSet<String>();
		if(strAMap != null && strAMap.length() > 0){
			String[] accessMap = strAMap.split(",");
			for (String accessItem: accessMap)
			{
				if(accessItem != null && accessItem.length() > 0)
					result.add(accessItem.toLowerCase().trim());	
			}
		}else if (strAMap == null){
			result = null;
		}
		return result;
	}
	
	public static STPolicy.AccessPolicy getAccessPolicy(String strAMap){
		//default policy is everyone
		STPolicy.AccessPolicy advPolicy = STPolicy.AccessPolicy.EVERYONE;
		HashSet<String> pMap = getAccessPolicyMap(strAMap);
		// Traced cases: null gives NOT_APPLY; "" or "guest" gives EVERYONE; "authentic" gives
		// AUTH_USERS; "authentic,orgA" gives ORG_USERS. Any second entry next to "authentic"
		// raises the level to ORG_USERS.
		if(pMap == null){
			//not applicable
			advPolicy = STPolicy.AccessPolicy.NOT_APPLY;
		}else{
			if(pMap.size() > 0 && pMap.contains("authentic")){
				advPolicy = STPolicy.AccessPolicy.AUTH_USERS;
				if(pMap.size() > 1){
					advPolicy = STPolicy.AccessPolicy.ORG_USERS;
				}
			}
		}		
		return advPolicy;
	}
	
	/**
	 * The stricter of the two password policies wins. If the second policy is absent, pwdSTS
	 * copies pwddirect, so a single value stands alone. With both absent the result is 0. For
	 * example, direct=1 and second=2 return 2.
	 */
	public static int getPwdPolicy(MeetingRoomInfo roomInfo){
		int pwddirect = 0;
		PolicyCache pc = PolicyUtil.getPolicyCache();
		
		Policy pDirect = pc.getPolicyById(roomInfo.meetingServerUrl, roomInfo.roomOwnerId, "meetingroomcenter.passwords");
		Policy pSTS = pc.getPolicyById(roomInfo.meetingServerUrl, roomInfo.roomOwnerId, "ms.25");
		
		if(pDirect != null && pDirect.getValue() != null){
			pwddirect = Integer.parseInt(pDirect.getValue());
		}
		
		int pwdSTS = pwddirect;
		if(pSTS != null && pSTS.getValue() != null){
			pwdSTS = Integer.parseInt(pSTS.getValue());
		}
		
		return Math.max(pwddirect, pwdSTS);
	}
	
	public static boolean isSCMVPolicyEnabled(){
		boolean ret = false;
		try {
			// This returns false at once unless the preference is set. Otherwise it returns true
			// on the first community whose av.allowWebClientMeetings value is above 0. Any
			// exception, including a non-Integer attribute, is printed and leaves the result
			// false.
			boolean isAllowMVinSC = Platform.getPreferencesService().getBoolean("com.ibm.collaboration.realtime.telephony.ui", "isAllowMVinSC", false, null);
			if(isAllowMVinSC){
				List<CommunityInternal> list = (List<CommunityInternal>) (List) CommunityUtil.getAllCommunities();
				for(CommunityInternal c : list){
					Map<?,?> pc = com.ibm.collaboration.realtime.policy.PolicyCache.getInstance().getPolicies(c.getId());
					if(pc != null){
						com.ibm.collaboration.realtime.policy.Policy op = (com.ibm.collaboration.realtime.policy.Policy)pc.get("av.allowWebClientMeetings");
						if(op != null){
							int itemNumber = (Integer)op.getAttrValue();
							if(itemNumber > 0){
								ret = true;
								break;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
		
	}
	
	public static char[] getArcadinModeratorPin(String callDataJs){
		char[] arcadinpin = new char[0];
		try {
			// A null or malformed string, a missing key or a wrong type each throw inside the try,
			// and every such case yields an empty array.
			JSONObject JsObj = JSONObject.parse(callDataJs);
			JSONObject serviceProviders = (JSONObject)JsObj.get("serviceProviderList");
			JSONObject arkadinService = (JSONObject)serviceProviders.get("com.arkadin.tcspi.conferencing.audio.ArkadinConferencingService");
			String code = (String)arkadinService.get("ModeratorPin");
			return code.toCharArray();
		} catch (Exception e) {
			return arcadinpin;
		}
	}
	
	public static String getArcadinParcipantPin(String callDataJs){
		String arcadinpin = "";
		try {
			JSONObject JsObj = JSONObject.parse(callDataJs);
			JSONObject serviceProviders = (JSONObject)JsObj.get("serviceProviderList");
			JSONObject arkadinService = (JSONObject)serviceProviders.get("com.arkadin.tcspi.conferencing.audio.ArkadinConferencingService");
			// The fourth element of optionValues is read. A non-empty value is prefixed with the
			// localized participant-code label and " : ", while an empty value is returned bare.
			JSONArray optionValues = (JSONArray)arkadinService.get("optionValues");
			arcadinpin = (String)optionValues.get(3);
			if(arcadinpin != null && !arcadinpin.equalsIgnoreCase("")){
				String arcadincode_label = Messages.participantCode + " : ";
				arcadinpin = arcadincode_label + arcadinpin;
			}
		} catch (Exception e) {
			// missing or malformed call data yields the value read so far
		}
		return arcadinpin;
	}
}
