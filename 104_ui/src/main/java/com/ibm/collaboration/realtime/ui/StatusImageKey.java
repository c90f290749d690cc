package com.ibm.collaboration.realtime.ui;

import org.eclipse.swt.graphics.Image;

/**
 * Describes one status image: a base image (a community icon) with the overlay of a status and
 * the extensions drawn over it. {@link #getKey()} names the image in the cache of
 * {@link ImageMgr}, so keys describing the same picture share one image.
 */
public class StatusImageKey {

	private final Image image;
	private final String baseKey;
	private int status;
	private String statusExtension;
	private String otherStatusExtension;
	private int baseImgTransparencyPercent;
	private boolean showOfflineOverlay;
	private boolean forceUpdate;
	private boolean cacheImg = true;

	/**
	 * @param image the base image
	 * @param baseKey names the base image, e.g. "c1_img/a.png"
	 */
	public StatusImageKey(Image image, String baseKey) {
		this.image = image;
		this.baseKey = baseKey;
	}

	/**
	 * The cache key of the image this key describes, e.g. "c1_img/a.png:1:40:external:alertMeWhen".
	 */
	public String getKey() {
		StringBuffer sb = new StringBuffer(baseKey);
		sb.append(':').append(status).append(':').append(baseImgTransparencyPercent);
		if (statusExtension != null)
			sb.append(':').append(statusExtension);
		if (otherStatusExtension != null)
			sb.append(':').append(otherStatusExtension);
		if (showOfflineOverlay)
			sb.append(":offline"); //$NON-NLS-1$
		return sb.toString();
	}

	/** The key without the status extensions. */
	String getKeyNoExtension() {
		return baseKey + ':' + status + ':' + baseImgTransparencyPercent + (showOfflineOverlay ? ":offline" : ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public Image getImage() {
		return image;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getStatusExtension() {
		return statusExtension;
	}

	public void setStatusExtension(String statusExtension) {
		this.statusExtension = statusExtension;
	}

	public String getOtherStatusExtension() {
		return otherStatusExtension;
	}

	public void setOtherStatusExtension(String otherStatusExtension) {
		this.otherStatusExtension = otherStatusExtension;
	}

	public int getBaseImgTransparencyPercent() {
		return baseImgTransparencyPercent;
	}

	public void setBaseImgTransparencyPercent(int percent) {
		this.baseImgTransparencyPercent = percent;
	}

	/** True when status 0 (offline) gets the offline overlay instead of no overlay. */
	public boolean isShowOfflineOverlay() {
		return showOfflineOverlay;
	}

	public void setShowOfflineOverlay(boolean showOfflineOverlay) {
		this.showOfflineOverlay = showOfflineOverlay;
	}

	/** True when the image is drawn anew even if the cache holds one. */
	public boolean isForceUpdate() {
		return forceUpdate;
	}

	public void setForceUpdate(boolean forceUpdate) {
		this.forceUpdate = forceUpdate;
	}

	/** False when the drawn image is not kept in the cache: the caller then owns it. */
	public boolean isCacheImg() {
		return cacheImg;
	}

	public void setCacheImg(boolean cacheImg) {
		this.cacheImg = cacheImg;
	}
}
