package com.ibm.collaboration.realtime.login;

import org.eclipse.core.runtime.jobs.IJobChangeListener;

/**
 * Options for a user-context reset. Unless they are set, delay is 0, the listener is null,
 * logoutFirst and openLoginWindow are false, and deleteCredStore is true.
 */
public class ResetUserContext {

    private long delay;
    /**
     * Defaults to true, so the credential store is deleted and re-created unless a caller opts
     * out.
     */
    private boolean deleteCredStore = true;
    /**
     * Stays null unless set, so users of it must allow for no listener.
     */
    private IJobChangeListener listener;
    private boolean logoutFirst;
    private boolean openLoginWindow;

    public ResetUserContext() {
    }

    /**
     * @return delay
     */
    public long getDelay() {
        return delay;
    }

    /**
     * Set the delay used for the reset.
     *
     * @param delay
     */
    public void setDelay(long delay) {
        this.delay = delay;
    }

    /**
     * @return true if we need to delete the credential store
     */
    public boolean deleteCredStore() {
        return deleteCredStore;
    }

    /**
     * Set this to false if you don't want to delete/re-create the credential store during the reset.
     * The default is true.
     *
     * @param deleteCredStore
     */
    public void setDeleteCredStore(boolean deleteCredStore) {
        this.deleteCredStore = deleteCredStore;
    }

    /**
     * @return the {@link IJobChangeListener} that needs to be notified as login is completed
     */
    public IJobChangeListener getJobChangeListener() {
        return listener;
    }

    /**
     * Set an {@link IJobChangeListener} to be notified when the login is complete.
     *
     * @param listener
     */
    public void setJobChangeListener(IJobChangeListener listener) {
        this.listener = listener;
    }

    /**
     * @return true if logout before reset
     */
    public boolean logoutFirst() {
        return logoutFirst;
    }

    /**
     * @param doLogout
     */
    public void setLogoutFirst(boolean doLogout) {
        this.logoutFirst = doLogout;
    }

    /**
     *
     * @return true if open login window
     */
    public boolean openLoginWindow() {
        return openLoginWindow;
    }

    /**
     *
     * @param openLoginWindow
     */
    public void setOpenLoginWindow(boolean openLoginWindow) {
        this.openLoginWindow = openLoginWindow;
    }
}
