/*
 * A named string property with a type, a read-only flag and an optional link to an earlier
 * Property. The constructors chain so that each one ends in the name-and-value constructor, which
 * sets the type to the application public type by default.
 */
package com.ibm.collaboration.realtime.telephony.tcspi;

public class Property {
   public static final String SYSTEM_PROPERTY_TYPE = "com.ibm.telephony.conferencing.property.SystemPropertyType";
   public static final String APPLICATION_PUBLIC_PROPERTY_TYPE = "com.ibm.telephony.conferencing.property.ApplicationPublicPropertyType";
   public static final String APPLICATION_PRIVATE_PROPERTY_TYPE = "com.ibm.telephony.conferencing.property.ApplicationPrivatePropertyType";
   
   public static final String FALSE = "false";
   public static final String TRUE = "true";
   
   private String type = null;
   private String name = null;
   private String value = null;
   private boolean readOnly = false; 
   private Property previousState = null;
   
   /**
    * Copies the type, name, value and read-only flag, but the new object's previousState stays
    * null.
    */
   public Property(Property originalProperty) {
      this(originalProperty.getType(), originalProperty.getName(), 
            originalProperty.getValue(), originalProperty.isReadOnly());
   }
   
   public Property(String name, String value) { 
      this.type  = Property.APPLICATION_PUBLIC_PROPERTY_TYPE;
      this.name  = name;
      this.value = value;
   }
      
   public Property(String type, String name, String value) {
      this(name, value);
      // Assigned after the chained call so that the given type replaces the public-type default.
      this.type = type;
   } 
   
   public Property(String type, String name, String value, boolean readOnly) {
      this(type, name, value);
      this.readOnly = readOnly;
   }
   
   public String getName() {
      return this.name;
   }
   
   public String getValue() {
      return this.value;
   }
   
   /**
    * Compares with "true" while ignoring case, so "True" gives true and "yes" or "1" gives false;
    * a null value throws NullPointerException.
    */
   public boolean getBooleanValue() {
      return getValue().equalsIgnoreCase(Property.TRUE);
   }
   
   public void setValue(String value) {
      this.value = value;
   }
   
   public String getType() {
      return this.type;
   }
   
   public boolean isReadOnly() {
      return this.readOnly;
   }
     
   public Property getPreviousState() {
      return previousState;
   }

   public void setPreviousState(Property previousState) {
      this.previousState = previousState;
   }
   
   @Override
   public String toString() {
    return "Name: " + getName() + " Type: " + getType() + 
           " ReadOnly: " + isReadOnly() +
           " Value: " + getValue();
   }
}
