/*
 * Wraps a list of latency probe results with list-based equality.
 */
package com.mibevo.MibevoClient.Stats;

import java.util.ArrayList;

public class LatencyTestStats {
    public ArrayList<LatencyTestDataStats> latencyTestDataStats;

    @Override
    public boolean equals(Object obj) {

        boolean objectsMatch = false;

        if ((obj instanceof LatencyTestStats)) {
            LatencyTestStats stats = (LatencyTestStats) obj;

            // ArrayList.equals matches only same-size lists whose entries are equal in the same
            // order.
            if ((this.latencyTestDataStats.equals(stats.latencyTestDataStats))) {
                objectsMatch = true;
            }
        }

        return objectsMatch;
    }
}
