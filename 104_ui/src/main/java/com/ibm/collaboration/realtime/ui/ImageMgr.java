package com.ibm.collaboration.realtime.ui;

import com.ibm.collaboration.realtime.ui.util.ImageCache;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.Plugin;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * Images of people and groups: the images of this plug-in, the status overlays, and the status
 * images drawn from a base image (a community icon), a status overlay and the overlays of the
 * status extensions. Drawn status images are cached under their {@link StatusImageKey#getKey()}
 * until removed.
 */
public class ImageMgr {

	private static final String OVERLAY_DIR = "images/overlays/"; //$NON-NLS-1$
	private static final String GROUP_DIR = "images/groups/"; //$NON-NLS-1$
	private static final int BLANK_SIZE = 16;

	private static ImageMgr instance;

	private final Map<String, Image> overlaid = new HashMap<String, Image>();
	private final Set<String> tagged = new HashSet<String>();
	private final Map<String, Image> blanks = new HashMap<String, Image>();
	private boolean showChatSystemIcon = true;
	private boolean showStatusOverlay = true;
	private int iconOffset = 0;
	private int defaultBaseImgTransparencyPercent = 0;

	private ImageMgr() {
	}

	public static synchronized ImageMgr getInstance() {
		if (instance == null)
			instance = new ImageMgr();
		return instance;
	}

	/** The image of this plug-in at the path, e.g. "images/Image_Placeholder.png"; a blank one when missing. */
	public Image getImage(String path) {
		return getImage(UiPlugin.getDefault(), path);
	}

	/** The image of the plug-in at the path; a blank one when missing. */
	public Image getImage(Plugin plugin, String path) {
		Image img = plugin != null ? ImageCache.getImage(plugin, path) : null;
		return img != null && !img.isDisposed() ? img : getBlank(path);
	}

	private synchronized Image getBlank(String path) {
		Image img = blanks.get(path);
		if (img == null || img.isDisposed()) {
			ImageData data = new ImageData(BLANK_SIZE, BLANK_SIZE, 32, new PaletteData(0xFF0000, 0xFF00, 0xFF));
			data.alphaData = new byte[BLANK_SIZE * BLANK_SIZE];
			img = new Image(Display.getDefault(), data);
			blanks.put(path, img);
		}
		return img;
	}

	public Image getOfflineOverlay() { return getImage(OVERLAY_DIR + "offline.png"); } //$NON-NLS-1$
	public Image getOnlineOverlay() { return getImage(OVERLAY_DIR + "online.png"); } //$NON-NLS-1$
	public Image getAwayOverlay() { return getImage(OVERLAY_DIR + "away.png"); } //$NON-NLS-1$
	public Image getDndOverlay() { return getImage(OVERLAY_DIR + "dnd.png"); } //$NON-NLS-1$
	public Image getInMeetingOverlay() { return getImage(OVERLAY_DIR + "inmeeting.png"); } //$NON-NLS-1$
	public Image getConnectingOverlay() { return getImage(OVERLAY_DIR + "connecting.png"); } //$NON-NLS-1$
	public Image getAlertOverlay() { return getImage(OVERLAY_DIR + "alert.png"); } //$NON-NLS-1$
	public Image getQuestionOverlay() { return getImage(OVERLAY_DIR + "question.png"); } //$NON-NLS-1$
	public Image getInvalidOverlay() { return getImage(OVERLAY_DIR + "invalid.png"); } //$NON-NLS-1$
	public Image getMobileOverlay() { return getImage(OVERLAY_DIR + "mobile.png"); } //$NON-NLS-1$
	public Image getExternalOverlay() { return getImage(OVERLAY_DIR + "external.png"); } //$NON-NLS-1$
	public Image getExternalOfflineOverlay() { return getImage(OVERLAY_DIR + "external_offline.png"); } //$NON-NLS-1$
	public Image getVoiceJamOverlay() { return getImage(OVERLAY_DIR + "voicejam.png"); } //$NON-NLS-1$
	public Image getImOfflineOverlay() { return getImage(OVERLAY_DIR + "im_offline.png"); } //$NON-NLS-1$
	public Image getImOnlineOverlay() { return getImage(OVERLAY_DIR + "im_online.png"); } //$NON-NLS-1$
	public Image getImPartialOverlay() { return getImage(OVERLAY_DIR + "im_partial.png"); } //$NON-NLS-1$

	public Image getGroupImage() { return getImage(GROUP_DIR + "group.png"); } //$NON-NLS-1$
	public Image getDynamicGroupImage() { return getImage(GROUP_DIR + "dynamic_group.png"); } //$NON-NLS-1$
	public Image getPublicGroupImage() { return getImage(GROUP_DIR + "public_group.png"); } //$NON-NLS-1$
	public Image getPublicGroupOfflineImage() { return getImage(GROUP_DIR + "public_group_offline.png"); } //$NON-NLS-1$
	public Image getPublicGroupSubscriptionPendingImage() { return getImage(GROUP_DIR + "public_group_pending.png"); } //$NON-NLS-1$

	/**
	 * The overlay of a status code of a person: 0 offline (only with showOffline), 1 active,
	 * 2 and 4 away, 3 do not disturb, 5 in a meeting, 6..8 and 10 the mobile forms of active,
	 * away, do not disturb and in a meeting, 9 connecting; null for other codes.
	 */
	Image getStatusOverlay(int status, boolean showOffline) {
		switch (status) {
		case 0: return showOffline ? getOfflineOverlay() : null;
		case 1: case 6: return getOnlineOverlay();
		case 2: case 4: case 7: return getAwayOverlay();
		case 3: case 8: return getDndOverlay();
		case 5: case 10: return getInMeetingOverlay();
		case 9: return getConnectingOverlay();
		default: return null;
		}
	}

	/**
	 * The status image the key describes, drawn once and cached under its key unless the key
	 * asks for a fresh image (then the caller owns it). Null for a null key.
	 */
	public Image getStatusImage(StatusImageKey key) {
		if (key == null)
			return null;
		String k = key.getKey();
		synchronized (this) {
			Image img = overlaid.get(k);
			if (img != null && !img.isDisposed() && !key.isForceUpdate())
				return img;
			img = drawStatusImage(key, true);
			if (key.isCacheImg())
				putOverlaidImage(k, img);
			return img;
		}
	}

	/**
	 * A new image of the key's status without the extension overlays; the caller disposes it.
	 * Null for a null key.
	 */
	public Image getStatusImageNoExtention(StatusImageKey key) {
		return key == null ? null : drawStatusImage(key, false);
	}

	private Image drawStatusImage(StatusImageKey key, boolean withExtensions) {
		Image base = showChatSystemIcon ? key.getImage() : null;
		int baseAlpha = 100 - key.getBaseImgTransparencyPercent();
		int status = key.getStatus();
		Image[] overlays = new Image[4];
		if (showStatusOverlay)
			overlays[0] = getStatusOverlay(status, key.isShowOfflineOverlay());
		if (status >= 6 && status <= 10 && status != 9)
			overlays[1] = getMobileOverlay();
		if (withExtensions) {
			String ext = key.getStatusExtension();
			if (StatusExtension.EXT_EXTERNAL.equals(ext))
				overlays[2] = getExternalOverlay();
			else if (StatusExtension.EXT_EXTERNAL_OFFLINE.equals(ext))
				overlays[2] = getExternalOfflineOverlay();
			if (StatusExtension.EXT_ALERT_ME_WHEN.equals(key.getOtherStatusExtension()))
				overlays[3] = getAlertOverlay();
		}
		ImageData data = newCanvas(base != null ? base : overlays[0]);
		if (base != null && !base.isDisposed())
			blend(data, base.getImageData(), iconOffset, 0, baseAlpha);
		for (int i = 0; i < overlays.length; i++) {
			if (overlays[i] != null && !overlays[i].isDisposed()) {
				ImageData od = overlays[i].getImageData();
				// status bottom-left, mobile bottom-right, external top-left, alert top-right
				int x = (i % 2 == 0) ? 0 : data.width - od.width;
				int y = (i < 2) ? data.height - od.height : 0;
				blend(data, od, x, y, 100);
			}
		}
		return new Image(Display.getDefault(), data);
	}

	/** A new image: the overlay drawn over the base at its bottom-left corner. The caller owns it. */
	public Image createImageOverlay(Image base, Image overlay) {
		ImageData data = newCanvas(base);
		if (base != null)
			blend(data, base.getImageData(), iconOffset, 0, 100);
		if (overlay != null) {
			ImageData od = overlay.getImageData();
			blend(data, od, 0, data.height - od.height, 100);
		}
		return new Image(Display.getDefault(), data);
	}

	/**
	 * A new image: the overlay drawn over the base with the given opacity percent (100 opaque).
	 * The caller owns it.
	 */
	public Image createImageOverlayAlpha(Image base, Image overlay, int alphaPercent) {
		ImageData data = newCanvas(base);
		if (base != null)
			blend(data, base.getImageData(), 0, 0, 100);
		if (overlay != null)
			blend(data, overlay.getImageData(), 0, 0, alphaPercent);
		return new Image(Display.getDefault(), data);
	}

	private ImageData newCanvas(Image base) {
		int w = BLANK_SIZE, h = BLANK_SIZE;
		if (base != null && !base.isDisposed()) {
			w = base.getBounds().width;
			h = base.getBounds().height;
		}
		ImageData data = new ImageData(w + iconOffset, h, 32, new PaletteData(0xFF0000, 0xFF00, 0xFF));
		data.alphaData = new byte[data.width * data.height];
		return data;
	}

	/** Draws src over dst at (x, y) with the opacity percent, blending by each pixel's alpha. */
	private static void blend(ImageData dst, ImageData src, int x0, int y0, int percent) {
		ImageData mask = src.getTransparencyType() == SWT.TRANSPARENCY_MASK
				|| src.getTransparencyType() == SWT.TRANSPARENCY_PIXEL ? src.getTransparencyMask() : null;
		for (int y = 0; y < src.height; y++) {
			int dy = y + y0;
			if (dy < 0 || dy >= dst.height)
				continue;
			for (int x = 0; x < src.width; x++) {
				int dx = x + x0;
				if (dx < 0 || dx >= dst.width)
					continue;
				int a = mask != null ? (mask.getPixel(x, y) != 0 ? 255 : 0) : src.getAlpha(x, y);
				a = a * percent / 100;
				if (a == 0)
					continue;
				RGB s = src.palette.getRGB(src.getPixel(x, y));
				RGB d = dst.palette.getRGB(dst.getPixel(dx, dy));
				int da = dst.getAlpha(dx, dy);
				int oa = a + da * (255 - a) / 255;
				int r = oa == 0 ? 0 : (s.red * a + d.red * da * (255 - a) / 255) / oa;
				int g = oa == 0 ? 0 : (s.green * a + d.green * da * (255 - a) / 255) / oa;
				int b = oa == 0 ? 0 : (s.blue * a + d.blue * da * (255 - a) / 255) / oa;
				dst.setPixel(dx, dy, dst.palette.getPixel(new RGB(r, g, b)));
				dst.setAlpha(dx, dy, oa);
			}
		}
	}

	/** Caches the image under the key; a different image cached before is disposed. */
	public synchronized void putOverlaidImage(String key, Image img) {
		Image old = overlaid.put(key, img);
		if (old != null && old != img && !old.isDisposed())
			old.dispose();
	}

	/** Marks the image cached under the key as shown by an action. */
	public synchronized void tagOverlaidImage(String key) {
		tagged.add(key);
	}

	/** Disposes and forgets the image cached under the key. */
	public synchronized void removeOverlaidImage(String key) {
		tagged.remove(key);
		Image old = overlaid.remove(key);
		if (old != null && !old.isDisposed())
			old.dispose();
	}

	public boolean showChatSystemIcon() {
		return showChatSystemIcon;
	}

	public void setShowChatSystemIcon(boolean show) {
		showChatSystemIcon = show;
	}

	public boolean showStatusOverlay() {
		return showStatusOverlay;
	}

	public void setShowStatusOverlay(boolean show) {
		showStatusOverlay = show;
	}

	/** Pixels left free before the base image (room for the status overlay). */
	public int getIconOffset() {
		return iconOffset;
	}

	public void setIconOffset(int offset) {
		iconOffset = offset;
	}

	public int getDefaultBaseImgTransparencyPercent() {
		return defaultBaseImgTransparencyPercent;
	}

	public void setDefaultBaseImgTransparencyPercent(int percent) {
		defaultBaseImgTransparencyPercent = percent;
	}
}
