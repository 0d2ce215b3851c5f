/*
 * Carries six bandwidth and bit-rate counters as public longs and gives them value equality.
 */
package com.mibevo.MibevoClient.Stats;

public class BandwidthSummaryStats {
    public long actualEncoderBitRate;
    public long availableBandwidth;
    public long leakyBucketDelay;
    public long retransmitBitRate;
    public long targetEncoderBitRate;
    public long totalTransmitBitRate;

    @Override
    public boolean equals(Object obj) {

        boolean objectsMatch = false;

        // instanceof is false for null, so equals(null) returns false; otherwise all six longs
        // must match exactly.
        if ((obj instanceof BandwidthSummaryStats)) {
            BandwidthSummaryStats stats = (BandwidthSummaryStats) obj;

            // The && chain stops at the first unequal field.
            if ((this.actualEncoderBitRate == stats.actualEncoderBitRate) && (this.availableBandwidth == stats.availableBandwidth) && (this.leakyBucketDelay == stats.leakyBucketDelay)
                    && (this.retransmitBitRate == stats.retransmitBitRate) && (this.targetEncoderBitRate == stats.targetEncoderBitRate) && (this.totalTransmitBitRate == stats.totalTransmitBitRate)) {
                objectsMatch = true;
            }
        }

        return objectsMatch;
    }
}
