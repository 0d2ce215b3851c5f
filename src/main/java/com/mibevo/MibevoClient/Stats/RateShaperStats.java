/*
 * Holds five int counters for normal and retransmitted traffic (delays, a drop count and packet
 * counts) with value equality.
 */
package com.mibevo.MibevoClient.Stats;

public class RateShaperStats {
    public int delayNormal;
    public int delayRetransmit;
    public int dropNormal;
    public int packetsNormal;
    public int packetsRetransmit;

    @Override
    public boolean equals(Object obj) {

        boolean objectsMatch = false;

        if ((obj instanceof RateShaperStats)) {
            RateShaperStats stats = (RateShaperStats) obj;

            // All five fields are primitives, so == is exact; a null argument fails instanceof and
            // gives false.
            if ((this.delayNormal == stats.delayNormal) && (this.delayRetransmit == stats.delayRetransmit) && (this.dropNormal == stats.dropNormal)
                    && (this.packetsNormal == stats.packetsNormal) && (this.packetsRetransmit == stats.packetsRetransmit)) {
                objectsMatch = true;
            }
        }

        return objectsMatch;
    }
}
