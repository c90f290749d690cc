package com.ibm.collaboration.realtime.community.internal.config;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.osgi.util.NLS;

/**
 * Contains a set of AltCommunityConfigInfo objects and
 * can create an AltCommunityConfigLoginContext holding all of
 * them.
 */
public class AltCommunityConfigContainer {
    private final static Logger logger = 
        Logger.getLogger(AltCommunityConfigContainer.class.getName());
    /**
     * merge swaps in a new list instead of editing this one, so a list obtained earlier from
     * getAltCommunityConfigInfos does not see merged changes.
     */
    private ArrayList<AltCommunityConfigInfo> altConfigInfos =
        new ArrayList<AltCommunityConfigInfo>();
    private String host;

    public static final String lineSeparator = 
        System.getProperty("line.separator");

    public AltCommunityConfigContainer(String host) {
        this.host = host;
    }

    public synchronized void add(AltCommunityConfigInfo altCommunityConfigInfo) {
        this.altConfigInfos.add(altCommunityConfigInfo);
    }

    public List<AltCommunityConfigInfo> getAltCommunityConfigInfos() {
        return this.altConfigInfos;
    }

    /**
     * Merge the other AltCommunityConfigContainer with
     * "this" AltCommunityConfigContainer.
     * 
     * @param other The other AltCommunityConfigContainer to merge
     * into "this."
     * @return Whether or not the resulting set of
     * AltCommunityConfigInfos has changed, due to the other 
     * AltCommunityConfigContainer providing new info or updated info.
     */
    public synchronized boolean merge(AltCommunityConfigContainer other) {
        boolean changed = false;

        // Create a clone list to work from and only set the live alt config
        // infos at the end.
        final ArrayList<AltCommunityConfigInfo> workingAltConfigInfos =
            (ArrayList<AltCommunityConfigInfo>) this.altConfigInfos.clone();

        // Built only when FINE is loggable, so the null checks below skip all message formatting
        // otherwise.
        final StringBuilder logBuilder =
            (logger.isLoggable(Level.FINE) ? new StringBuilder() : null);
        if (logBuilder != null) {
            logBuilder.append(
                "Merging other AltCommunityConfigContainer:");
        }

        // loop through all newly loaded AltCommunityConfigInfos
        for (AltCommunityConfigInfo newAltCommunityConfigInfo :
            other.getAltCommunityConfigInfos()) {
            // The lookup reads the list as it stood before this merge, not the working copy, so
            // entries added earlier in this loop are not found here.
            AltCommunityConfigInfo currentAltCommunityConfigInfo =
                this.getAltCommunityConfigInfoById(
                    newAltCommunityConfigInfo.getId());

            // If we don't already have this one, add it
            if (currentAltCommunityConfigInfo == null) {
                if (logBuilder != null) {
                    logBuilder.append(lineSeparator);
                    logBuilder.append(NLS.bind(
                        "Adding alt config [{0}]", newAltCommunityConfigInfo));
                }

                workingAltConfigInfos.add(newAltCommunityConfigInfo);
                changed = true;
            }

            // If we already have this alt config loaded and the values have
            // changed, we determine changed status and set the "changed"
            // variable accordingly.
            else if (!currentAltCommunityConfigInfo.equals(
                    newAltCommunityConfigInfo)) {
                // Any field difference counts, as judged by AltCommunityConfigInfo.equals on raw
                // strings: weight "10" versus "010" is a difference. The higher origin weight
                // wins; on a tie the incoming info wins.
                int currentWeight = 
                    currentAltCommunityConfigInfo.getOriginWeight();
                int newWeight = newAltCommunityConfigInfo.getOriginWeight();

                // The weight of the current is equal to the weight of the new
                // so we can just replace the existing with the updated info
                if (currentWeight == newWeight) {
                    if (logBuilder != null) {
                        logBuilder.append(lineSeparator);
                        logBuilder.append(NLS.bind(
                            "Replacing equally weighted alt config [{0}] with new alt config [{1}]",
                            currentAltCommunityConfigInfo, newAltCommunityConfigInfo));
                    }

                    // The clone is shallow, so the working list holds this same object and remove
                    // finds it. The replacement is appended, so list order shifts.
                    workingAltConfigInfos.remove(currentAltCommunityConfigInfo);
                    workingAltConfigInfos.add(newAltCommunityConfigInfo);
                    changed = true;
                }

                // Our weight is greater. We don't want to change anything, so we don't
                // set the changed variable.
                else if (currentWeight > newWeight) {
                    if (logBuilder != null) {
                        logBuilder.append(lineSeparator);
                        logBuilder.append(NLS.bind(
                            "Keeping my higher weighted alt config [{0}] in favor of new alt config [{1}]",
                            currentAltCommunityConfigInfo, newAltCommunityConfigInfo));
                    }
                }

                // The weight of the new is greater so we will replace the
                // existing with the new and have something changed.
                else {
                    if (logBuilder != null) {
                        logBuilder.append(lineSeparator);
                        logBuilder.append(NLS.bind(
                            "Replacing lower weighted alt config [{0}] with new alt config [{1}]",
                            currentAltCommunityConfigInfo, newAltCommunityConfigInfo));
                    }

                    workingAltConfigInfos.remove(currentAltCommunityConfigInfo);
                    workingAltConfigInfos.add(newAltCommunityConfigInfo);
                    changed = true;
                }
            }

            // The new one is exactly the same as the existing so just log that
            else {
                if (logBuilder != null) {
                    logBuilder.append(lineSeparator);
                    logBuilder.append(NLS.bind(
                        "Retaining alt config as is [{0}]", currentAltCommunityConfigInfo));
                }
            }
        }

        if (logBuilder != null) {
            logger.fine(logBuilder.toString());
        }

        // Set the real alt config infos to our working list
        this.altConfigInfos = workingAltConfigInfos;

        return changed;
    }

    /**
     * Returns the first info whose id equals the argument, or null when none matches. Every stored
     * info needs a non-null id, or the comparison throws.
     */
    public AltCommunityConfigInfo getAltCommunityConfigInfoById(String altConfigId) {
        AltCommunityConfigInfo altCommunityConfigInfo = null;
        for (final AltCommunityConfigInfo altCommunityConfigInfoTemp : this.altConfigInfos) {
            if (altCommunityConfigInfoTemp.getId().equals(altConfigId)) {
                altCommunityConfigInfo = altCommunityConfigInfoTemp;
                break;
            }
        }

        return altCommunityConfigInfo;
    }

    /**
     * Copies every info into a new login context under the lock, so a concurrent merge cannot swap
     * the list mid-loop.
     */
    public synchronized AltCommunityConfigLoginContext getAltCommunityConfigLoginContext(String cookie) {
        AltCommunityConfigLoginContext loginContext = 
            new AltCommunityConfigLoginContext(cookie, this.host);

        for (final AltCommunityConfigInfo altCommunityConfigInfo :
                this.altConfigInfos) {
            loginContext.add(altCommunityConfigInfo);
        }

        return loginContext;
    }
}
