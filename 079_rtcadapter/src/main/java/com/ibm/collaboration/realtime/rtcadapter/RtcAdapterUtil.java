/*
 * Text helpers for chat: building chat tools for a meeting, reducing HTML to plain text while
 * keeping link targets, and converting between strings and UTF-8 bytes.
 */
package com.ibm.collaboration.realtime.rtcadapter;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.meeting.MediaInfo;
import com.ibm.collaboration.realtime.meeting.Meeting;
import com.ibm.collaboration.realtime.meeting.Tool;
import com.ibm.collaboration.realtime.meeting.ToolFactory;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RtcAdapterUtil {
    
    /**
     * Matches an opening anchor tag with any attributes but no nested angle brackets.
     */
    private static Pattern linkPattern = Pattern.compile("<a(?:[^<>]*)>");

    /**
     * Returns null when toolIds is null. Otherwise it returns one chat tool per entry, each
     * created with the community's provider id, so community must be non-null in that case.
     */
    public static Tool[] getTools(String[] toolIds, Meeting meeting, CommunityInternal community) {
        Tool[] tools = null;
        
        if (toolIds != null) {
            tools = new Tool[toolIds.length];
            for (int i=0; i < toolIds.length; i++) {
                tools[i] = ToolFactory.createTool(new MediaInfo("Chat"), meeting, community.getProviderId());
            }
        }
        
        return tools;
    }
    
    
    /**
     * Replaces each link with its href value and drops the link's inner text, then removes any
     * remaining tags. For example, "see <a href=\"x\">here</a> now" becomes "see x now".
     */
    public static String stripHtml(String message) {
        Matcher matcher = linkPattern.matcher(message);
        StringBuilder buf = new StringBuilder();
        
        int idx = 0;
        
        while (matcher.find()) {
            String group = matcher.group();
            String nonLink = message.substring(idx, matcher.start());
            
            String url = "";
            
            // A link whose href is missing or unquoted contributes an empty string.
            int hrefStart = group.indexOf("href=\"");
            if (hrefStart != -1) {
                hrefStart += "href=\"".length();
                
                int hrefEnd = group.indexOf("\"", hrefStart);
                if (hrefEnd != -1) {
                    url = group.substring(hrefStart, hrefEnd);
                }
            }

            buf.append(nonLink).append(url);
            
            int closeIdx = message.indexOf("</a>", matcher.end());
            // With no closing tag, scanning resumes after the opening tag, so the link text is
            // kept and only its markup is later removed.
            idx = closeIdx != -1 ? closeIdx + "</a>".length() : matcher.end();
        }
        
        buf.append(message.substring(idx));
        
        // clean up non-link markup
        message = buf.toString();
        // Other tags such as <b> are removed, while entities such as &amp; are left as they are.
        return message.replaceAll("<(?:[^<>]*)>", "");
    }

    public static String getUTFString(byte[] data) {
        String message;
        
        try {
            message = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            message = new String(data);
        }
        
        return message;
    }


    public static byte[] getUTFBytes(String message) {
        byte[] data;
        
        try {
            data = message.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            data = message.getBytes();
        }
        
        return data;
    }
}
