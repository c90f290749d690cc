/*
 * Moves a header drag's type string through SWT drag and drop as bytes, under a single registered
 * type. MyType is the Java form of that payload.
 */
package com.ibm.rcp.swt.swidgets.table;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;

/**
 * Carries a dragged column header inside the application: the drag type names what is dragged.
 */
class STableHeaderTransfer extends ByteArrayTransfer {

	private static final String TYPE_NAME = "com.ibm.rcp.swt.swidgets.table.STableHeaderTransfer"; //$NON-NLS-1$

	/**
	 * Registered once, at class initialization. The same id and name are reported by getTypeIds
	 * and getTypeNames.
	 */
	private static final int TYPE_ID = registerType(TYPE_NAME);

	private static final STableHeaderTransfer INSTANCE = new STableHeaderTransfer();

	/**
	 * What a header drag carries.
	 */
	static class MyType {
		String dragType;
	}

	static STableHeaderTransfer getInstance() {
		return INSTANCE;
	}

	protected int[] getTypeIds() {
		return new int[] { TYPE_ID };
	}

	protected String[] getTypeNames() {
		return new String[] { TYPE_NAME };
	}

	public void javaToNative(Object object, TransferData transferData) {
		if (!(object instanceof MyType) || !isSupportedType(transferData)) {
			return;
		}
		String type = ((MyType) object).dragType;
		// A null dragType is sent as zero bytes. getBytes here and new String in nativeToJava both
		// use the platform default charset, so the text round-trips within one application.
		super.javaToNative((type == null ? "" : type).getBytes(), transferData); //$NON-NLS-1$
	}

	public Object nativeToJava(TransferData transferData) {
		byte[] bytes = (byte[]) super.nativeToJava(transferData);
		// When no data arrives for this type, null is passed on rather than an empty MyType.
		if (bytes == null) {
			return null;
		}
		MyType type = new MyType();
		type.dragType = new String(bytes);
		return type;
	}
}
