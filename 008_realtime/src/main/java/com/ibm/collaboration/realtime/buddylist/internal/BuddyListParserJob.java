/*
 * Runs BuddyListParser as a background job over one input source and keeps the parsed list for the
 * caller to read afterwards. The resolution and merge flags are read when run builds the parser,
 * so their setters must be called before the job runs. For a local list, source 1, it records a
 * load-end performance event when tracking is on. data is an attachment that the job stores and
 * returns without using it.
 */
package com.ibm.collaboration.realtime.buddylist.internal;

import com.ibm.collaboration.realtime.util.PerformanceMgr;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.xml.sax.InputSource;

class BuddyListParserJob extends BuddyListJob {

    private final InputSource inputSrc;

    private final int blSource;

    /**
     * Stored and returned unchanged; run never reads it.
     */
    private Object data;

    private boolean resolveBuddyListCommunities;
    private boolean mergeCommunitiesByHost;

    /**
     * Null until run finishes; after that it holds whatever the parser produced, which is an empty
     * list if parsing failed.
     */
    private BuddyListImpl buddyList;

    BuddyListParserJob(InputSource inputSrc, int blSource) {
        super("BuddyListParserJob"); //$NON-NLS-1$
        this.inputSrc = inputSrc;
        this.blSource = blSource;
    } //BuddyListParserJob

    int getBuddyListSource() {
        return blSource;
    } //getBuddyListSource

    void setData(Object data) {
        this.data = data;
    } //setData

    Object getData() {
        return data;
    } //getData

    void setResolveBuddyListCommunities(boolean resolve) {
        resolveBuddyListCommunities = resolve;
    }

    void setMergeCommunitiesByHost(boolean merge) {
        mergeCommunitiesByHost = merge;
    }

    @Override
    protected IStatus run(IProgressMonitor monitor) {
        // The status is always OK, because parse handles its own exceptions; a failed parse shows
        // up only as an empty list.
        IStatus status = Status.OK_STATUS;

        BuddyListParser parser = new BuddyListParser(resolveBuddyListCommunities, mergeCommunitiesByHost, blSource);
        parser.parse(inputSrc);
        buddyList = parser.getBuddyList();

        // 1 = local buddy list
        if (PerformanceMgr.trackPerformanceEvents() && 1 == blSource) {
            PerformanceMgr.trackPerformanceEvent("load.buddylist.local.end", System.currentTimeMillis()); //$NON-NLS-1$
        }

        return status;
    }

    BuddyListImpl getBuddyList() {
        return buddyList;
    }
} //BuddyListParserJob
