/*
 * Buddy list action that opens the screen capture shell. It is enabled by the AllowImageCaptures
 * policy of the default community and hidden by the hideScreenCapture preference. isEnabled stores
 * the value it last reported, and handlePolicyChanged compares that value with the current policy.
 * It fires an enabled-state change only when the two differ.
 */
package com.ibm.collaboration.realtime.imhub.actions;

import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.policy.Policy;
import com.ibm.collaboration.realtime.policy.PolicyCache;
import com.ibm.collaboration.realtime.ui.widgets.ScreenShotShell;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;

public class TakeScreenshot extends BuddyListAction {
    private boolean                isEnabled;

    public void run() {
        ScreenShotShell shell = new ScreenShotShell();
        shell.open();
    }

    /*
     * (non-Javadoc)
     * @see
     * com.ibm.collaboration.realtime.imhub.actions.BuddyListAction#getImageDescriptor()
     */
    public ImageDescriptor getImageDescriptor() {
        return null;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.action.Action#isEnabled()
     */
    public boolean isEnabled() {
        // Cached so that handlePolicyChanged can tell whether the state listeners last saw is out
        // of date.
        isEnabled = getIsEnabled();
        return isEnabled;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.action.Action#isVisible()
     */
    public boolean isVisible() {
        // The preference defaults to false, so the action is visible unless hideScreenCapture is
        // set to true.
        return !Platform.getPreferencesService().getBoolean("com.ibm.collaboration.realtime", "hideScreenCapture", false,
                null);
    }

    @Override
    protected void handlePolicyChanged(MessageEvent e) {
        if ("AllowImageCaptures".equals((String) e.getProperty("policyKey"))
                && CommunityUtil.isDefaultCommunity((String) e.getProperty("connectionUID"))) {
            if (isEnabled != getIsEnabled()) {
                // Null old and new values just tell listeners to ask isEnabled again, and that
                // call also refreshes the cached value.
                firePropertyChange(IAction.ENABLED, null, null);
            }
        }
    }

    /**
     * Shared with TakeScreenshotDelegate. Returns true only when the policy exists and its value
     * is Boolean true, and false otherwise.
     */
    static boolean getIsEnabled() {
        Policy imagePolicy = PolicyCache.getInstance().getDefaultCommunityPolicy("AllowImageCaptures",
                (byte) 2, true);
        if (null != imagePolicy) {
            Boolean b = (Boolean) imagePolicy.getAttrValue();
            if (b) {
                return true;
            }
        }
        return false;
    }

}
