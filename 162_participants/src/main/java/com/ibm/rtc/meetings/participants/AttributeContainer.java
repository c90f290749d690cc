/*
 * Stores Attribute objects keyed by name, one per name. Subclasses write through the protected
 * methods, while readers get one Attribute, its value, or a copy of the map.
 */
package com.ibm.rtc.meetings.participants;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds a set of named attributes.
 *
 */

public class AttributeContainer {

	private Map<String, Object> attributesByName = new HashMap<String, Object>();
    private String name = null;

	public AttributeContainer(String name){
		this.name = name;
	}

    protected void updateAttribute(String attrName, Object attrValue, long timestamp){
        getAttributeWithName(attrName);

        // A new Attribute owned by this container replaces any earlier one under the same name.
        Attribute newAttribute = new Attribute(this, attrName, attrValue, timestamp);
        attributesByName.put(attrName, newAttribute);
    }


    protected void removeAttribute(String attrName){
        attributesByName.remove(attrName);
    }


    public void dispose(){
        attributesByName.clear();
    }

	public Attribute getAttributeWithName(String attrName){
		return (Attribute)attributesByName.get(attrName);
	}

    public Object getAttributeValue(String attrName){
        Attribute attrib = getAttributeWithName(attrName);
        if (attrib != null){
            return attrib.getValue();
        } else {
            return null;
        }
    }

	public Map<String, Object> getAttributes(){
		// A shallow copy, so callers can change the map without touching the container; its values
		// are Attribute objects.
		return new HashMap<String, Object>(
				this.attributesByName);
	}

    public String getName(){
        return name;
    }

}
