/*
 * Keeps two static maps shared by every instance: receiver id to notification id, and notification
 * id to context, so a reply from a receiver can be traced back to the notification it answers.
 * Each save gives the context a fresh notification id, first detaching every receiver from any
 * older context. It links the receivers only when replies are allowed. Removing receivers shrinks
 * a context's receiver array and drops the context once none are left. Public methods lock on the
 * class object, and a timer clears both maps on a fixed period.
 */
package com.ibm.collaboration.realtime.notifications.announce;

import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * In-memory store of notification contexts, keyed by receiver id and by notification id.
 */
public class NotificationContextCache implements INotificationContextStore {
    /**
     * Receiver id to notification id; a receiver is linked to at most one notification, so a newer
     * save replaces its older link.
     */
    private static HashMap<String, String> _identifyCache = new HashMap<String, String>();
    private static HashMap<String, Object> _contexCache = new HashMap<String, Object>();
    /**
     * Limit on receiver entries: once the map holds more than 500, the next receiver saved clears
     * both maps first.
     */
    private static int _maxSize = 500;
    
    // single instance
    private static NotificationContextCache notificationContextCache = new NotificationContextCache();
    
    /**
     * Each construction schedules its own clearing timer when getMinToClear is positive, which it
     * is here (720); this includes the static instance made when the class loads.
     */
    public NotificationContextCache() {
        if (this.getMinToClear() > 0) {
            timeToClear(this.getMinToClear());
        }
    }
    
    public static NotificationContextCache getInstance() {
        return notificationContextCache;
    }
    
    @Override
    public void saveNotificationContext(NotificationContext context) {
        synchronized (NotificationContextCache.class) {
            saveContext(context);
        }
    }
    
    private void saveContext(Object context) {
        String customizeStr1 = null;
        String customizeStr2 = null;
        int customizeInt1 = 0;
        
        if (context instanceof NotificationContext) {
            String[] allReceivers = ((NotificationContext) context).getReceiverId();
            // One id is made per save and shared by all its receivers, so every receiver of the
            // call maps to the same context object.
            String notifId = "NOTIF$" + MessageProcessor.generateUniqueID();
            boolean allowResponse = ((NotificationContext) context).isAllowResponse();
            
            for (int i = 0; i < allReceivers.length; i++) {
                // Checked per receiver, so a long receiver list can trigger a clear part way
                // through, wiping entries added earlier in this same call.
                if (_identifyCache.size() > _maxSize) {
                    this.removeAll();
                }
                
                String oldNotifId = this.getOriginalNotifId(allReceivers[i]);
                
                // the receiver already have and existing notif id
                if (oldNotifId != null) {
                    // 1 remove his old notif id from cache
                    _identifyCache.remove(allReceivers[i]);
                    
                    // 2 remove his old notif id from the array of the notif id
                    String[] existingReceivers = this.getReceiverId(_contexCache, oldNotifId);
                    // The array is copied into a modifiable list; only the first matching entry is
                    // removed.
                    List<String> allReceiversList = new ArrayList<String>(Arrays.asList(existingReceivers));
                    
                    for (int j = 0; j < allReceiversList.size(); j++) {
                        if (allReceiversList.get(j).equals(allReceivers[i])) {
                            allReceiversList.remove(j);
                            break;
                        }
                    }

                    String[] receivers = allReceiversList.toArray(new String[0]);
                    
                    // Example: an old context with receivers [a, b]; saving a new notification for
                    // a leaves [b], and a later save for b leaves it empty, so the old context is
                    // dropped.
                    if (receivers.length <= 0) {
                        _contexCache.remove(oldNotifId);
                    } else {
                        this.setRecieverIds(_contexCache.get(oldNotifId), receivers);
                    }
                    
                    // 3 add the receivers notif id & whole context if allow reply
                    if (allowResponse) {
                        // When replies are not allowed, the receiver's old link is still removed
                        // above but no new one is added, so hasReceiver returns false for it.
                        _identifyCache.put(allReceivers[i], notifId);
                        _contexCache.put(notifId, context);
                    }
                } else {
                    if (allowResponse) {
                        _identifyCache.put(allReceivers[i], notifId);
                        _contexCache.put(notifId, context);
                    }                    
                }
            }
        }
    }
    
    @Override
    public NotificationContext[] getAllNotificationContexts() {
        synchronized (NotificationContextCache.class) {
            // The array is sized from the map and filled in map iteration order; saveContext
            // stores only NotificationContext values, so every slot is filled.
            NotificationContext[] allNotifs = new NotificationContext[_contexCache.size()];
            
            int i = 0;
            for (Object value : _contexCache.values()) {
                if (value instanceof NotificationContext) {
                    allNotifs[i] = (NotificationContext) value;
                    i++;
                }
            }
            
            return allNotifs;
        }
    }
    
    private String getOriginalNotifId(String userId) {
        String oldNotifId = null;
        if (_identifyCache.get(userId) != null
                && _identifyCache.get(userId) instanceof String) {
            oldNotifId = _identifyCache.get(userId);
        }
        return oldNotifId;
    }

    @Override
    public void removeAll() {
        synchronized (NotificationContextCache.class) {
            _identifyCache.clear();
            _contexCache.clear();
        }
    }
    @Override
    public boolean hasReceiver(String receiverId) {
        boolean ret = false;
        synchronized (NotificationContextCache.class) {
            // True only if the receiver is linked to a notification that allowed replies, since
            // only those saves add links.
            if (this.getOriginalNotifId(receiverId) != null) {
                ret = true;
            }
        }
        return ret;
    }
    @Override
    public void removeNotificationById(String[] id) {
        synchronized (NotificationContextCache.class) {
            for(int i=0;i<id.length;i++){
                String groupNotifId = null;
                // An id with no link leaves groupNotifId null; nothing is stored under a null key,
                // so the lookup below returns null and the id is skipped.
                if(_identifyCache.get(id[i])!=null){
                    groupNotifId = _identifyCache.get(id[i]);
                    _identifyCache.remove(id[i]);
                }
                String[] array = null;
                String[] existingReceivers = this.getReceiverId(_contexCache, groupNotifId);
                if (existingReceivers == null) {
                    continue;
                }
                List<String> allReceivers = new ArrayList<String>(Arrays.asList(existingReceivers));
                for (int j = 0; j < allReceivers.size(); j++) {
                    if (allReceivers.get(j).equals(id[i])) {
                        allReceivers.remove(j);
                        break;
                    }
                }

                array = allReceivers.toArray(new String[0]);
                
                if (array.length <= 0) {
                    _contexCache.remove(groupNotifId);
                } else {
                    this.setRecieverIds(_contexCache.get(groupNotifId), array);
                }
            }
        }
    }
    
    @Override
    public NotificationContext getNotificationContextById(String id) {
        NotificationContext notifContext = null; 

        synchronized (NotificationContextCache.class) {
            // The argument is a receiver id, not a notification id: it is resolved through the
            // receiver map first, and null is returned when either lookup finds nothing.
            String notifId = _identifyCache.get(id);
            if (_contexCache.get(notifId) instanceof NotificationContext) {
                notifContext = (NotificationContext) _contexCache.get(notifId);
            }
        }
        
        return notifContext;
    }

    private String[] getReceiverId(HashMap<String, Object> contextCache, String id) {
        String[] receivers = null;
        
        Object obj = contextCache.get(id);
        if (obj != null && obj instanceof NotificationContext) {
            receivers = ((NotificationContext) obj).getReceiverId();
        }
        
        return receivers;
    }
    
    /**
     * Replaces the receiver array only when the object is a NotificationContext and both arguments
     * are non-null; otherwise it does nothing.
     */
    private void setRecieverIds(Object obj, String[] array) {
        if (obj != null) { 
            if (array != null) {
                if (obj instanceof NotificationContext) {
                    ((NotificationContext) obj).setReceiverId(array);
                }
            }
        }
    }
    
    @Override
    public int getMinToClear() {
        // Minutes between clears: 720 is 12 hours.
        return 720;
    }
    
    private void timeToClear(int time) {
        // 720 minutes times 60 times 1000 gives 43,200,000 ms, used both as the first delay and as
        // the repeat period.
        final int exeTime = time * 60 * 1000; // switch to milliseconds
        
        Timer timer = new Timer("NotificationContextCacheRemoveAllTimer");
        timer.schedule(new TimerTask() {
            
            @Override
            public void run() {
                removeAll();
            }
        }, exeTime, exeTime);
    }
}
