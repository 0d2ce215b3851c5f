/*
 * Holds one latency probe result, with its location and a response flag, compared field by field.
 */
package com.mibevo.MibevoClient.Stats;

public class LatencyTestDataStats {
    public String address;
    public int latencyMs;   // ms
    public double latitude;
    public double longitude;
    public String name;
    public boolean responseReceived;

    @Override
    public boolean equals(Object obj) {

        boolean objectsMatch = false;

        if ((obj instanceof LatencyTestDataStats)) {
            LatencyTestDataStats stats = (LatencyTestDataStats) obj;

            // latitude and longitude use double ==, so NaN never matches itself and 0.0 matches
            // -0.0; the strings use equals.
            if ((this.address.equals(stats.address)) && (this.latencyMs == stats.latencyMs) && (this.latitude == stats.latitude)
                    && (this.longitude == stats.longitude) && (this.name.equals(stats.name)) && (this.responseReceived == stats.responseReceived)) {
                objectsMatch = true;
            }
        }

        return objectsMatch;
    }
}
