/*
 * Groups error and warning log entries into two lists and compares them by value.
 */
package com.mibevo.MibevoClient.Stats;

import java.util.ArrayList;

public class LogStats {
    public ArrayList<LogDataStats> logErrorDataStats;
    public ArrayList<LogDataStats> logWarningDataStats;

    @Override
    public boolean equals(Object obj) {

        boolean objectsMatch = false;

        if ((obj instanceof LogStats)) {
            LogStats stats = (LogStats) obj;

            // Each list must match in size and order; the same entries cannot stand in for each
            // other across the error and warning lists.
            if ((this.logErrorDataStats.equals(stats.logErrorDataStats)) && (this.logWarningDataStats.equals(stats.logWarningDataStats))) {
                objectsMatch = true;
            }
        }

        return objectsMatch;
    }
}
