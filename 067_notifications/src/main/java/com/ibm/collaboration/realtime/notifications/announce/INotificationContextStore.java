package com.ibm.collaboration.realtime.notifications.announce;

/**
 * Keeps sent notification contexts so that replies from receivers can be matched to the
 * notification they answer.
 */
public interface INotificationContextStore {
    public static final int MEMORY = 1;
    public static final int FILE = 2;
    
    public void saveNotificationContext(NotificationContext context);
    public NotificationContext getNotificationContextById(String id);
    public NotificationContext[] getAllNotificationContexts();
    public void removeAll();
    public void removeNotificationById(String[] id);
    public boolean hasReceiver(String receiverId);
    
    /**
     * Cache with the min time to remove all
     * 
     * @return 0, means no need clear,
     * default 720 min = 12 hours
     */
    public int getMinToClear();
}
