package com.ibm.collaboration.realtime.brokerbridge;

import com.ibm.micro.admin.PersistenceDefinition;

/**
 * BridgeMbPersistenceDef is a template class used to define the persistence
 * definition for the broker of the bridge.
 *
 * @see com.ibm.micro.admin.PersistenceDefinition
 */
public class BridgeMbPersistenceDef implements PersistenceDefinition {
   /**
    * 1024 is returned by getMaxLogSize until setLogSize is called.
    */
   private long _logSize = 1024; // Size of the log file
   /**
    * The store sizes and persistence type start at 0. Every value is passed through exactly as
    * set.
    */
   private long _maxStore = 0; // Max size of store used for persistence
   private long _minStore = 0; // Min size of store used for persistence
   private int _persType = 0; // Type of persistence

   /**
    * Get size of the log file
    *
    * @return Log file size
    */
   @Override
   public long getMaxLogSize() {
      return _logSize;
   }

   /**
    * Get max store size
    *
    * @return Max size of store used for persistence
    */
   @Override
   public long getMaxObjectStoreSize() {
      return _maxStore;
   }

   /**
    * Get min store size
    *
    * @return Min size of store used for persistence
    */
   @Override
   public long getMinObjectStoreSize() {
      return _minStore;
   }

   /**
    * Get persistence type
    *
    * @return Type of persistence to be used
    */
   @Override
   public int getPersistenceType() {
      return _persType;
   }

   /**
    * Set max size of log file
    *
    * @param logSize
    *           Log file size
    */
   public void setLogSize(long logSize) {
      // setLogSize feeds getMaxLogSize despite the differing name. There are no range checks, so
      // zero or negative values are returned as given.
      _logSize = logSize;
   }

   /**
    * Set max size of store file used for persistence
    *
    * @param maxStore
    *           Max store size
    */
   public void setMaxObjectStoreSize(long maxStore) {
      _maxStore = maxStore;
   }

   /**
    * Set min size of store file used for persistence
    *
    * @param minStore
    *           Min store size
    */
   public void setMinObjectStoreSize(long minStore) {
      _minStore = minStore;
   }

   /**
    * Set type of persistence
    *
    * @param persType
    *           Persistence type, see {@link #getPersistenceType}
    */
   public void setPersistenceType(int persType) {
      _persType = persType;
   }
}
