/*
 * Holds one resource found in a chat transcript (its date, location, type and name) and converts
 * it to and from a "resource" XML element. createElement writes the four values as attributes,
 * with the date formatted as yyyyMMdd, and createFromElement rebuilds an instance from the SAX
 * attributes of such an element. Because only the day is written, the time of day is lost in a
 * round trip.
 */
package com.ibm.collaboration.realtime.chat.logging.internal.file;

import com.ibm.collaboration.realtime.chat.logging.IChatFolderResource;
import com.ibm.icu.text.SimpleDateFormat;

import java.util.Date;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.Attributes;

public class FolderResource implements IChatFolderResource {
    
    /**
     * After createFromElement this holds the start of the stored day, or the current time if the
     * date attribute could not be parsed.
     */
    private Date m_Date;
    private String m_Location;
    private Type m_Type;
    private String m_Name;
    
    /* XML file constants */
    
    public final static String FR_ELEM_NAME = "resource";
    private final static String FR_ELEM_RDATE = "date";
    private final static String FR_ELEM_RLOCATION = "location";
    private final static String FR_ELEM_RTYPE = "type";
    private final static String FR_ELEM_RNAME = "name";
    

    public FolderResource() {}
    
    public String toString() {
        return "m_Date=" + m_Date + "; m_Location=" + m_Location + "; m_Type=" + m_Type + "; m_Name=" + m_Name;        
    }
    
    public Date getDate() {
        toString();
        return m_Date;
    }
    
    public void setDate(Date date) {
        m_Date = date;
    }
    
    public String getLocation() {
        return m_Location;
    }
    
    public void setLocation(String location) {
        m_Location = location;
    }

    public Type getType() {
        return m_Type;
    }
    
    public void setType(Type type) {
        m_Type = type;
    }

    public String getName() {
        return m_Name;
    }
    
    public void setName(String name) {
        m_Name = name;
    }
    
    
    
    /**
     * Returns null when doc is null. Otherwise the element is created in doc but not attached, so
     * the caller must append it. Each attribute node is attached before its value is set, and
     * setValue then changes the attached node.
     */
    public static Element createElement(Document doc, IChatFolderResource fr) {
        Element elem = null;
        
        if (doc != null) {
            elem = doc.createElement(FolderResource.FR_ELEM_NAME);

            Attr attr = null;

            attr = doc.createAttribute(FolderResource.FR_ELEM_RDATE);
            elem.setAttributeNode(attr);
            attr.setValue((new SimpleDateFormat("yyyyMMdd")).format(fr.getDate()));

            attr = doc.createAttribute(FolderResource.FR_ELEM_RLOCATION);
            elem.setAttributeNode(attr);
            attr.setValue(fr.getLocation());

            attr = doc.createAttribute(FolderResource.FR_ELEM_RTYPE);
            elem.setAttributeNode(attr);
            // The type is written with toString and read back with Type.valueOf, so a round trip
            // works only while toString yields a name that valueOf accepts.
            attr.setValue(fr.getType().toString());

            attr = doc.createAttribute(FolderResource.FR_ELEM_RNAME);
            elem.setAttributeNode(attr);
            attr.setValue(fr.getName());
        }

        return elem;
    }

    /**
     * Build from the attributes of a resource element after parsing the XML file
     * 
     * @param att
     * @return the resource, or null if there are no attributes
     */
    public static FolderResource createFromElement(Attributes att) {
        FolderResource fr = null;
        
        if (att != null) {
            fr = new FolderResource();

            fr.setLocation(att.getValue(FolderResource.FR_ELEM_RLOCATION));
            
            try {
                // Any failure in parsing the date attribute dates the resource now, instead of
                // failing the whole element.
                fr.setDate((new SimpleDateFormat("yyyyMMdd")).parse(att.getValue(FolderResource.FR_ELEM_RDATE)));
            }
            catch (Throwable ex) {
                fr.setDate(new Date());
            }
            
            fr.setType(Type.valueOf(att.getValue(FolderResource.FR_ELEM_RTYPE)));
            fr.setName(att.getValue(FolderResource.FR_ELEM_RNAME));
        }

        return fr;
    }

}
