package com.ibm.collaboration.realtime.buddylist;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;

import java.util.EventObject;

/**
 * Carries the result of a provider operation: the list, a failure reason and code, and the
 * community it concerns.
 */
public class BuddyListProviderEvent extends EventObject {
	/**
	 * Fixed so that serialized events stay compatible when this class changes.
	 */
	static final long serialVersionUID = -3158273091839628421L;

	/**
	 * These codes also start at 1, the same as BuddyListEvent's codes, so compare them only
	 * against this class's constants.
	 */
	public final static int TYPE_BL_RETRIEVAL_SUCCEEDED = 1;
    public final static int TYPE_BL_RETRIEVAL_FAILED = 2;
	public final static int TYPE_BL_IMPORT = 3;
	public final static int TYPE_BL_UPDATED = 4;

	private final int type;
    private final BuddyList buddyList;
	private final String failureReason;
	private final int failureCode;
    private final CommunityInternal community;
	
	/**
	 * Constructor
	 * 
	 * @param source object which initiated the event
	 * @param type type of the event
     * @param community related community
	 */
    public BuddyListProviderEvent(Object source, int type, BuddyList value,
            String failureReason, CommunityInternal community) {
        // When no failure code is given, it defaults to -1.
        this(source, type, value, failureReason, community, -1);
	}

    /**
     * Constructor
     * 
     * @param source object which initiated the event
     * @param type type of the event
     * @param failureReason
     * @param community related community
     */
    public BuddyListProviderEvent(Object source, int type, BuddyList value,
            String failureReason, CommunityInternal community, int failureCode) {
        super(source);
        this.type = type;
        this.buddyList = value;
        this.failureReason = failureReason;
        this.community = community;
        this.failureCode = failureCode;
    }

	public int getType() {
		return type;
	}
	
	public String getFailureReason() {
		return failureReason;
	}
	
	public int getFailureCode() {
		return failureCode;
	}
	
    public BuddyList getBuddyList() {
        return buddyList;
    }

    public CommunityInternal getCommunity() {
        return community;
    }
}
