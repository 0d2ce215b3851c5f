/*
 * Pairs a log message name with its occurrence count.
 */
package com.mibevo.MibevoClient.Stats;

public class LogDataStats {
    public String name;
    public int occurances;

    @Override
    public boolean equals(Object obj) {

        boolean objectsMatch = false;

        if ((obj instanceof LogDataStats)) {
            LogDataStats stats = (LogDataStats) obj;

            // Both the name text and the exact count must match.
            if ((this.name.equals(stats.name)) && (this.occurances == stats.occurances)) {
                objectsMatch = true;
            }
        }

        return objectsMatch;
    }
}
