/*
 * Records one speaker stream's figures (thresholds, delay, played and last-played counts, overrun
 * and underrun counts, energy, format and activity flag) and checks all seventeen fields for
 * equality.
 */
package com.mibevo.MibevoClient.Stats;

import com.mibevo.MibevoClient.Endpoint.MediaFormat;

public class LocalSpeakerStreamStats {
    public int bitsPerSample;
    public long delay;
    public MediaFormat format;
    /**
     * The five threshold fields are compared separately; nothing here orders them relative to one
     * another.
     */
    public long highThreshold;
    public long highestThreshold;
    public boolean isActive;
    public int lastEnergy;
    public long lastPlayed;
    public long lowThreshold;
    public long lowestThreshold;
    public long maxThreshold;
    public String name;
    public int numberOfChannels;
    public long overrun;
    public long played;
    public int sampleRate;
    public long underrun;

    @Override
    public boolean equals(Object obj) {

        boolean objectsMatch = false;

        if ((obj instanceof LocalSpeakerStreamStats)) {
            LocalSpeakerStreamStats stats = (LocalSpeakerStreamStats) obj;

            // name is the only field compared with equals, and format the only reference compared
            // with ==; every other field is a primitive. This class is the element type of
            // LocalMicrophoneStats.localSpeakerStreams, so any change here also changes microphone
            // equality.
            if ((this.bitsPerSample == stats.bitsPerSample) && (this.delay == stats.delay) && (this.format == stats.format)
                    && (this.highThreshold == stats.highThreshold) && (this.highestThreshold == stats.highestThreshold) && (this.isActive == stats.isActive)
                    && (this.lastEnergy == stats.lastEnergy) && (this.lastPlayed == stats.lastPlayed) && (this.lowThreshold == stats.lowThreshold)
                    && (this.lowestThreshold == stats.lowestThreshold) && (this.maxThreshold == stats.maxThreshold) && (this.name.equals(stats.name))
                    && (this.numberOfChannels == stats.numberOfChannels) && (this.overrun == stats.overrun) && (this.played == stats.played)
                    && (this.sampleRate == stats.sampleRate) && (this.underrun == stats.underrun)) {
                objectsMatch = true;
            }
        }

        return objectsMatch;
    }
}
