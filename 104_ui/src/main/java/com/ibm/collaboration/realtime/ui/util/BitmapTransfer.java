/*
 * Carries SWT image data on the clipboard as PNG bytes under the "image/png" type, through one
 * shared instance. Writing accepts an ImageData or a non-empty array of them; reading decodes the
 * bytes back to a single ImageData, or null when nothing arrives or the bytes can't be decoded.
 */
package com.ibm.collaboration.realtime.ui.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;

/**
 * Clipboard transfer of a bitmap: an ImageData, carried as PNG bytes.
 */
public class BitmapTransfer extends ByteArrayTransfer {

	private static final String TYPE_NAME = "image/png"; //$NON-NLS-1$
	private static final int TYPE_ID = registerType(TYPE_NAME);
	private static final BitmapTransfer instance = new BitmapTransfer();

	private BitmapTransfer() {
	}

	public static BitmapTransfer getInstance() {
		return instance;
	}

	protected void javaToNative(Object object, TransferData transferData) {
		if (!validate(object) || !isSupportedType(transferData))
			return;
		ImageLoader loader = new ImageLoader();
		// From an array only the first image is written, so any images after it are lost.
		loader.data = new ImageData[] { object instanceof ImageData[] ? ((ImageData[]) object)[0] : (ImageData) object };
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		loader.save(out, SWT.IMAGE_PNG);
		super.javaToNative(out.toByteArray(), transferData);
	}

	protected Object nativeToJava(TransferData transferData) {
		byte[] bytes = (byte[]) super.nativeToJava(transferData);
		if (bytes == null)
			return null;
		try {
			return new ImageLoader().load(new ByteArrayInputStream(bytes))[0];
		} catch (SWTException e) {
			return null;
		}
	}

	protected String[] getTypeNames() {
		return new String[] { TYPE_NAME };
	}

	protected int[] getTypeIds() {
		return new int[] { TYPE_ID };
	}

	protected boolean validate(Object object) {
		return object instanceof ImageData || (object instanceof ImageData[] && ((ImageData[]) object).length > 0);
	}
}
