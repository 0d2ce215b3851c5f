/*
 * Describes one local microphone: capture format, channel and sample-rate settings, audio
 * processing figures, and lists of local and remote speaker stream stats. All of these are
 * compared by value.
 */
package com.mibevo.MibevoClient.Stats;

import com.mibevo.MibevoClient.Endpoint.MediaFormat;

import java.util.ArrayList;

public class LocalMicrophoneStats {
    public int aecEchoCoupling;
    public int agcAverageGain;
    public int bitsPerSample;
    public MediaFormat format;
    public String id;
    public ArrayList<LocalSpeakerStreamStats> localSpeakerStreams;
    public String name;
    public int noiseSuppressionSnr;
    public int numberOfChannels;
    public ArrayList<RemoteSpeakerStreamStats> remoteSpeakerStreams;
    /**
     * The measured and set sample rates are separate fields, and both must match for equality.
     */
    public int sampleRateMeasured;
    public int sampleRateSet;

    @Override
    public boolean equals(Object obj) {

        boolean objectsMatch = false;

        if ((obj instanceof LocalMicrophoneStats)) {
            LocalMicrophoneStats stats = (LocalMicrophoneStats) obj;

            // format is compared with ==, so both objects must hold the same MediaFormat
            // reference. The two stream lists are compared in order through their elements'
            // equals, which nests LocalSpeakerStreamStats equality inside this one.
            if ((this.aecEchoCoupling == stats.aecEchoCoupling) && (this.agcAverageGain == stats.agcAverageGain)
                    && (this.bitsPerSample == stats.bitsPerSample) && (this.format == stats.format) && (this.id.equals(stats.id))
                    && (this.localSpeakerStreams.equals(stats.localSpeakerStreams)) && (this.name.equals(stats.name)) && (this.noiseSuppressionSnr == stats.noiseSuppressionSnr)
                    && (this.numberOfChannels == stats.numberOfChannels) && (this.remoteSpeakerStreams.equals(stats.remoteSpeakerStreams)) && (this.sampleRateMeasured == stats.sampleRateMeasured)
                    && (this.sampleRateSet == stats.sampleRateSet)) {
                objectsMatch = true;
            }
        }

        return objectsMatch;
    }
}
