/*
 * Plugin activator that publishes the instance most recently built by the platform as a static
 * shared reference and hands out cached SWT icons. Each icon getter builds its image from a
 * bundle-relative path on first call and returns that same Image afterwards. stop disposes
 * whichever icons were created and clears the shared reference, so images fetched earlier must not
 * be used after stop.
 */
package com.ibm.collaboration.realtime.bcs.application.skilltap;

import com.ibm.collaboration.realtime.ui.RtcUIPlugin;

import org.eclipse.swt.graphics.Image;
import org.osgi.framework.BundleContext;

public class SkillTapActivator extends RtcUIPlugin {
	// Image
  private Image icon48 = null;
  private Image icon32 = null;
  private Image icon16 = null;
  private Image iconDisabled = null;

	// The shared instance.
	private static SkillTapActivator plugin;
	
	/**
	 * The constructor.
	 */
	public SkillTapActivator() {
		// The static field is set here rather than in start, so getDefault already works while the
		// plugin is starting.
		plugin = this;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
		// After this, getDefault returns null until a new instance is constructed.
		plugin = null;
    if (icon48 != null) {
      icon48.dispose();
      icon48 = null;
    }
    if (icon32 != null) {
      icon32.dispose();
      icon32 = null;
    }
    if (icon16 != null) {
      icon16.dispose();
      icon16 = null;
    }
    // Each disposed field is reset to null, so a later getter call creates a fresh image instead
    // of returning a disposed one.
    if (iconDisabled != null) {
      iconDisabled.dispose();
      iconDisabled = null;
    }
  }
	
	/**
	 * Returns the shared instance.
	 */
	public static SkillTapActivator getDefault() {
		return plugin;
	}

  public Image getImageIcon48() {
    if (icon48 == null) {
      // The image is built only on the first call; this class, not the caller, owns and disposes
      // it.
      icon48 = getImageDescriptor("icon/Skill_Tap_48x48.png").createImage();
    }
    return icon48;
  }

  public Image getImageIcon32() {
    if (icon32 == null) {
      icon32 = getImageDescriptor("icon/icon32.png").createImage();
    }
    return icon32;
  }

  public Image getImageIcon16() {
    if (icon16 == null) {
        icon16 = getImageDescriptor("icon/icon.png").createImage();
    }
    return icon16;
  }

  public Image getImageIconDisabled() {
    if (iconDisabled == null) {
      iconDisabled = getImageDescriptor("icon/oneui/icon_d.png").createImage();
    }
    return iconDisabled;
  }

}
