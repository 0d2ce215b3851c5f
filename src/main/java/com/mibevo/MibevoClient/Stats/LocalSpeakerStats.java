/*
 * Describes one local speaker's audio format and sample-rate settings and compares seven fields by
 * value.
 */
package com.mibevo.MibevoClient.Stats;

import com.mibevo.MibevoClient.Endpoint.MediaFormat;

public class LocalSpeakerStats {
    public int bitsPerSample;
    public MediaFormat format;
    public String id;
    public String name;
    public int numberOfChannels;
    /**
     * sampleRateMeasured and sampleRateSet are compared separately, so equal settings with
     * different measurements do not match.
     */
    public int sampleRateMeasured;
    public int sampleRateSet;

    @Override
    public boolean equals(Object obj) {

        boolean objectsMatch = false;

        if ((obj instanceof LocalSpeakerStats)) {
            LocalSpeakerStats stats = (LocalSpeakerStats) obj;

            // Unlike LocalMicrophoneStats, no stream lists are compared here; format is matched by
            // reference, and id and name by String.equals.
            if ((this.bitsPerSample == stats.bitsPerSample) && (this.format == stats.format) && (this.id.equals(stats.id))
                    && (this.name.equals(stats.name)) && (this.numberOfChannels == stats.numberOfChannels) && (this.sampleRateMeasured == stats.sampleRateMeasured)
                    && (this.sampleRateSet == stats.sampleRateSet)) {
                objectsMatch = true;
            }
        }

        return objectsMatch;
    }
}
