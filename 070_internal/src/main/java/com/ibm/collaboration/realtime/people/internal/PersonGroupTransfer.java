/*
 * Moves people and groups through SWT drag-and-drop and clipboard transfers as UTF-8 text. On the
 * way out, javaToNative writes one line per Person or Group in an Object array: a type header,
 * then the id. On the way in, nativeToJava splits that text into lines and resolves each id back
 * to a live object through the people and group services. A single shared instance is handed out.
 */
package com.ibm.collaboration.realtime.people.internal;

import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.StringTokenizer;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;

public class PersonGroupTransfer extends ByteArrayTransfer {
	
	private static final String PERSON_TYPE_NAME = "Person";
	private static final String GROUP_TYPE_NAME = "Group";
	
	/**
	 * Builds a new instance only if the eagerly set field is still null.
	 */
	public static PersonGroupTransfer getInstance() {
		if (_instance == null) {
			_instance = new PersonGroupTransfer();
		}
		
		return _instance;
	}
	
	private static final int PERSON_TYPE_ID = registerType(PERSON_TYPE_NAME);
	private static final int GROUP_TYPE_ID = registerType(GROUP_TYPE_NAME);
	
	private static PersonGroupTransfer _instance = new PersonGroupTransfer();
	
	private PersonGroupTransfer() {
		
	}

	/**
	 * Input that is not an Object array, or an unsupported data type, leaves transferData
	 * untouched, and elements that are neither Person nor Group are skipped. For example, a person
	 * with id p1 and a group with id g1 give "Person: p1\nGroup: g1\n".
	 */
	public void javaToNative(Object object, TransferData transferData) {
		if (!(object instanceof Object[])) {
			return;
		}
		
		if (isSupportedType(transferData)) {
			Object[] objects = (Object[])object;
			byte[] bytes = null;
			
			// An IOException is swallowed, so no bytes are set on transferData.
			try {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(bos);
				
				int numOfObjects = objects.length;
				Object element;
				for (int i=0;i<numOfObjects;i++) {
					if (objects[i] instanceof Person) {
						element = (Person)objects[i];
						dos.write(PERSON_TYPE_NAME.concat(": ").getBytes("UTF-8"));
						dos.write(((Person)element).getId().getBytes("UTF-8"));
						dos.write("\n".getBytes("UTF-8"));
					} else if (objects[i] instanceof Group) {
						element = (Group)objects[i];
						dos.write(GROUP_TYPE_NAME.concat(": ").getBytes("UTF-8"));
						dos.write(((Group)element).getId().getBytes("UTF-8"));
						dos.write("\n".getBytes("UTF-8"));
					}
				}
				bytes = bos.toByteArray();
				dos.close();
				super.javaToNative(bytes, transferData);
			} catch (IOException e) {
				// swallow it
			}
		}
	}
	
	/**
	 * Returns null if the type is unsupported, no bytes arrive or reading fails. Otherwise it
	 * returns an array, possibly empty, of the objects whose ids resolve.
	 */
	public Object nativeToJava(TransferData transferData) {
		if (isSupportedType(transferData)) {
			byte[] bytes = (byte[]) super.nativeToJava(transferData);
			
			if(bytes == null) {
				return null;
			}
			
			Object[] objects = new Object[0];
			try {
				ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
				DataInputStream dis = new DataInputStream(bis);
				String personHeader = PERSON_TYPE_NAME.concat(": ");
				String groupHeader = GROUP_TYPE_NAME.concat(": ");
				
				int len;
				// Reads everything available at once and splits it on newlines. Each trimmed line
				// is tested against the Person header first, then the Group header, and blank
				// lines are skipped.
				while((dis.available() > 0)) {
					len = dis.available();
					byte[] buf = new byte[len];
					dis.read(buf);

					StringTokenizer tokens = new StringTokenizer(new String(buf,"UTF-8"), "\n");
					
					while(tokens.hasMoreTokens()) {
						Object element = null;
						int index = -1;
						String s = tokens.nextToken().trim();
						
						if (s.length() != 0 ){
							if ((index = s.indexOf(personHeader)) > -1 ) {
								element = PeopleUtil.getPersonById(s.substring(index + personHeader.length()).trim());
							} else if ((index = s.indexOf(groupHeader)) > -1) {
								String id = s.substring(index + groupHeader.length()).trim();
								element = GroupUtil.getGroupService().getGroupById(id);
							}
	
							// Ids that do not resolve give null and are dropped. The array grows
							// by one slot per hit.
							if (element != null) {
								Object[] copy = new Object[objects.length+1];
								System.arraycopy(objects, 0, copy, 0, objects.length);
								copy[objects.length] = element;
								objects = copy;
							}
						}
					}
				}
				dis.close();
			} catch (IOException e) {
				return null;
			}
			
			return objects;
		}
		
		return null;
	}
	
	public boolean isSupportedType(TransferData transferData) {
		// Only the first id from getTypeIds, the Person type, is accepted, so mixed person and
		// group lines are written and read under that one type.
		if (transferData.type == this.getTypeIds()[0]) {
			return true;
		}
		
		return false;
	}
	
	protected String[] getTypeNames() {
		return new String[]{PERSON_TYPE_NAME, GROUP_TYPE_NAME};
	}
	
	protected int[] getTypeIds() {
		return new int[]{PERSON_TYPE_ID, GROUP_TYPE_ID};
	}
}
