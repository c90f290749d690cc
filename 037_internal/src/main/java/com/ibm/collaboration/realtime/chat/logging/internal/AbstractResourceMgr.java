package com.ibm.collaboration.realtime.chat.logging.internal;

import com.ibm.collaboration.realtime.chat.logging.IChatFolderResource;
import com.ibm.collaboration.realtime.chat.logging.IChatTranscript;
import com.ibm.collaboration.realtime.ui.util.HTMLUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base transcript resource search
 */
public abstract class AbstractResourceMgr {

    /**
     * <code>java.util.logging.Logger</code> instance used for logging
     */
    private static final Logger logger =
        Logger.getLogger(AbstractResourceMgr.class.getName());
    private static final String ANCHORTAGEND = "</a>";

    /**
     * Process the anchor tag entry
     * 
     * @param atag
     *            anchor string
     * @param date
     *            date to associate
     * @param list
     *            the <code>ArrayList</code> being filled
     * @return the <code>ArrayList</code>
     */
    private ArrayList<IChatFolderResource> processAnchorTag(final String atag,
                                                            final Date date,
                                                            final ArrayList<IChatFolderResource> list) {

        // A tag without an href is logged at FINE and dropped. The incoming list, possibly null,
        // is then returned unchanged.
        final String href = HTMLUtils.getTagParm(atag, "href");

        if (href != null) {
            final String name =
                atag.substring(0, atag.length() - ANCHORTAGEND.length());
            String fname = null;
            int start = 0;
            int angle = -1;

            // Finds the last '>' so the display text is whatever follows it. For example, <a
            // href="f">report.txt</a> gives "report.txt".
            while (start != -1) {
                if (name.indexOf(">", start) != -1) {
                    angle = name.indexOf(">", start);
                    start = angle + 1;
                } else {
                    start = -1;
                }
            }

            fname =
                HTMLUtils.replaceHTMLSymbolsInPlainText(name.substring(angle +
                                                                       1));
            // When the display text equals the href, the name is left empty.
            if (fname != null && fname.equals(href)) {
                /*
                 * filename is the same as the href, so don't show filename
                 */
                fname = "";
            }

            IChatFolderResource.Type type = null;
            // A case-insensitive "file" prefix makes a FILE resource; anything else is a LINK.
            if (href.toLowerCase().startsWith("file")) {
                type = IChatFolderResource.Type.FILE;
            } else {
                type = IChatFolderResource.Type.LINK;
            }

            ArrayList<IChatFolderResource> v = null;
            // The list is created on the first resource found, so callers get null until then.
            if (list == null) {
                v = new ArrayList<IChatFolderResource>();
            } else {
                v = list;
            }

            v.add(createResource(date, href, fname, type));
            return v;
        } else {
            if (logger.isLoggable(Level.FINE)) {
                logger.log(Level.FINE, "Bad tag: " + atag);
            }
        }

        return list;
    }

    /**
     * Search for resources in the content of a transcript
     * 
     * @param contents
     *            the contents of the transcript
     * @param date
     *            the date to associate with the resource
     * @return <code>ArrayList</code>
     */
    public ArrayList<IChatFolderResource> findResources(final String contents,
                                                        final Date date) {
        ArrayList<IChatFolderResource> vector = null;
        int offset1 = 0;

        // Returns null, not an empty list, when no complete anchor is found. Only the lowercase
        // "<a " followed by a space is matched. An opening with no closing "</a>" after it
        // advances one character and searches again.
        while ((offset1 = contents.indexOf("<a ", offset1)) != -1) {
            final int offset2 = contents.indexOf(ANCHORTAGEND, offset1);

            if (offset2 == -1) {
                offset1++;
            } else {
                final String atag =
                    contents.substring(offset1,
                                       offset2 + ANCHORTAGEND.length());
                vector = processAnchorTag(atag, date, vector);
                // Resumes after the closing "</a>", so one tag is never processed twice.
                offset1 += atag.length();
            }
        }

        return vector;
    }

    /**
     * Create the Folder resource
     * 
     * @param date
     *            date to associate
     * @param url
     *            href, url upon which to open
     * @param name
     *            <code>String</code> name to display
     * @param type
     *            the resource <code>Type</code>
     * @return the created <code>IChatFolderResource</code>
     */
    protected abstract IChatFolderResource createResource(final Date date,
                                                          final String url,
                                                          final String name,
                                                          final IChatFolderResource.Type type);

    /**
     * Get all the resources for the transcripts
     * 
     * @param transcripts
     *            the <code>IChatTranscript</code> to search
     * @return an array of <code>IChatFolderResource</code>
     */
    public IChatFolderResource[] getResources(final IChatTranscript[] transcripts) {
        final ArrayList<IChatFolderResource> vector = new ArrayList<IChatFolderResource>();
        if (transcripts != null) {
            for (int i = 0; i < transcripts.length; i++) {
                final ArrayList<IChatFolderResource> v =
                    findResources(transcripts[i].getContents(),
                                  transcripts[i].getDate());
                // A null result means the transcript had no usable anchors.
                if (v != null) {
                    vector.addAll(v);
                }
            }
        }
        return vector
            .toArray(new IChatFolderResource[vector.size()]);
    }

}
