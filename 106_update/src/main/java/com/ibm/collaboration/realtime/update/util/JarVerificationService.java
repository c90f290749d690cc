/*
 * Answers jar verification prompts from the update manager without asking the user. Corrupted
 * entries and cancelled verifications abort, an unknown error reports an error, and any other code
 * installs with one-time trust. The constructors settle a shell: the given one, or else the active
 * shell of the default display, fetched on the UI thread, or a shell on a new display.
 */
package com.ibm.collaboration.realtime.update.util;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.update.core.IVerificationListener;
import org.eclipse.update.core.IVerificationResult;

public class JarVerificationService implements IVerificationListener {

    private Shell shell;
    private static final int lastVerifyCode = -1;
    private final Map processed = new HashMap();

    public JarVerificationService() {
        this(null);
    }

    public JarVerificationService(Shell aShell) {
        this.shell = aShell;
        if (this.shell == null) {
            Display disp = Display.getDefault();
            if (disp == null) {
                this.shell = new Shell(new Display());
            } else {
                final Display disp_final = disp;
                // syncExec runs the lookup on the UI thread and blocks until it is done, so the
                // shell is assigned before the constructor returns; it is null if no window is
                // active.
                disp.syncExec(new Runnable() {
                    public void run() {
                        shell = disp_final.getActiveShell();
                    }
                });
            }
        }
    }

    private int openWizard(IVerificationResult result) {
        return 3;
    }

    /**
     * @see IVerificationListener#prompt(IVerificationResult result)
     */
    public int prompt(IVerificationResult verificationResult) {
        switch (verificationResult.getVerificationCode()) {
            case IVerificationResult.TYPE_ENTRY_CORRUPTED:
            case IVerificationResult.VERIFICATION_CANCELLED:
                return CHOICE_ABORT;
            case IVerificationResult.UNKNOWN_ERROR:
                return CHOICE_ERROR;
            default:
                // Every code not listed above, whatever its signing state, falls through to a
                // one-time install.
                return CHOICE_INSTALL_TRUST_ONCE;
        }
    }

    /**
     * Determines if this jar has already been seen by this listener instance
     * @param verificationResult
     * @return
     */
    private boolean see(IVerificationResult verificationResult) {
        // The key joins the feature's versioned identifier and the jar's identifier with a slash.
        // A jar counts as seen only when its last-modified value equals the cached one; a new or
        // changed timestamp replaces the cache entry and returns false.
        String key = verificationResult.getFeature().getVersionedIdentifier().toString() + "/" + verificationResult.getContentReference().getIdentifier();
        Long value = new Long(verificationResult.getContentReference().getLastModified());
        Long cachedValue = (Long)processed.get(key);
        if (value.equals(cachedValue)) {
            return true;
        }
        processed.put(key,value);
        return false;
    }
}
