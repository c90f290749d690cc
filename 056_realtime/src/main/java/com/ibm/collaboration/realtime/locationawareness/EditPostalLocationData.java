package com.ibm.collaboration.realtime.locationawareness;

/*
 * A class used for holding data that was used in editing a "postal" type location for 
 * a given contact in the Locations admin dialog.
 */
public class EditPostalLocationData {
   String userID;          // the contact (buddy list entry) that is the target of the edit
   String existingPostalCode;
   String revisedPostalCode;
   String newLocation;
   String countryCode;
   /**
    * Boxed, so it may be null.
    */
   Integer databaseRowID;
   
   /**
    * The revised postal code comes before the existing one in the arguments, unlike the field
    * order. Callers must not swap them.
    */
   EditPostalLocationData(String userID, String newLocation, String revisedPostalCode, 
                           String existingPostalCode, String countryCode, Integer databaseRowID) {
      this.userID = userID;
      this.newLocation = newLocation;
      this.existingPostalCode = existingPostalCode;
      this.revisedPostalCode = revisedPostalCode;
      this.countryCode = countryCode;
      this.databaseRowID = databaseRowID;
   }
}
