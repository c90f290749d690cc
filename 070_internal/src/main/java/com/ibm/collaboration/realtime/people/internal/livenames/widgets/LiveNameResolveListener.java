package com.ibm.collaboration.realtime.people.internal.livenames.widgets;

/**
 * Listener interface for an object that is interested in hearing about live
 * name resolve events. Applications desiring live name resolve notification
 * should implement this interface, and add themselves as a live name resolve
 * listener as needed.
 */
public interface LiveNameResolveListener {
    /**
     * Handle a live name resolution success event.
     * 
     * <B>Caution: this method MUST NOT do substantial work.</B> To do so would
     * block the live name listener and perhaps cause de-serialization of
     * presence packets. This handler would normally do nothing more than drop
     * the data in a queue. You should also note that the
     * {@code lookupName} parameter might be a UID (internally called contactId
     * to distinguish it from an email address). If the client needs an email
     * address and not a contactId then it must either implement
     * {@link LiveNameResolveListener2} or it must do it's own lookup on the
     * returned resolvedName if it's set, or call CommunityInternal.getUserId
     * if it is not set.
     * 
     * @param lookupName the name that was looked up. This might be a UID (not
     *            to be confused with a user Id) or possibly an email address
     * @param communityId community that the name was resolved against
     * @param userResId resource Id
     * @param resolvedName full name. May be null
     */
    public void handleResolveSuccess(String lookupName, String communityId, String userResId, String resolvedName);

    /**
     * Handle a live name resolution failure. Note that unlike
     * {@link LiveNameResolveListener#handleResolveSuccess(String, String, String, String)}
     * the listener does not need to be concerned about the protocol used to
     * resolve names (e.g. contactId vs email address).
     * 
     * <B>Caution: this method MUST NOT do substantial work.</B> To do so would
     * block the live name listener. This handler would normally do nothing more
     * than drop the data in a queue.
     * 
     * @param lookupName the name that was looked up
     * @param communityId community that the name was resolved against. In some
     *            cases it may be unknown which community the name was resolved
     *            against or it might have failed to be resolved across any of
     *            the known communities. If this is the case the community Id
     *            will be set to null.
     */
    public void handleResolveFailure(String lookupName, String communityId);
}
