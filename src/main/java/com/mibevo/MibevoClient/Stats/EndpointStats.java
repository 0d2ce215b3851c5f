/*
 * Gathers one endpoint's statistics: host and OS details, byte counters, timing figures, and
 * nested lists of device, network, log and user stats. Equality is a deep, field-by-field
 * comparison that hands off to the equals methods of the nested stats types.
 */
package com.mibevo.MibevoClient.Stats;

import java.util.ArrayList;

public class EndpointStats {
    public String applicationTag;
    public String buildTag;
    public long bytesReceivedTcp;
    public long bytesReceivedUdp;
    public long bytesSentTcp;
    public long bytesSentUdp;
    /**
     * connectTime and timeStamp are held as strings, so equality is textual: the same instant
     * written differently does not match.
     */
    public String connectTime;
    public String id;
    public String libraryVersion;
    /**
     * Camera, monitor and window-share entries all use LocalVideoSourceStats, so they share that
     * class's equality rules.
     */
    public ArrayList<LocalVideoSourceStats> localCameraStats;
    public ArrayList<LocalMicrophoneStats> localMicrophoneStats;
    public ArrayList<LocalVideoSourceStats> localMonitorStats;
    public ArrayList<LocalRendererStats> localRendererStats;
    public ArrayList<LocalSpeakerStats> localSpeakerStats;
    public ArrayList<LocalVideoSourceStats> localWindowShareStats;
    public LogStats logStats;
    public long loginTimeConsumedMs;
    public long maxBitRate;
    public long maxEncodePixelRateInitial;
    public long mediaEnableTimeConsumedMs;
    public long mediaRouteAcquireTimeConsumedMs;
    public ArrayList<NetworkInterfaceStats> networkInterfaceStats;
    public String osName;
    public String osVersion;
    public String processorBrand;
    public int processorLogicalCores;
    public String processorModel;
    public int processorPhysicalCores;
    public int processorSpeed;
    public long roomEnterTimeConsumedMs;
    public String timeStamp;
    public ArrayList<UserStats> userStats;

    @Override
    public boolean equals(Object obj) {

        boolean objectsMatch = false;

        // A null argument fails the instanceof test and yields false.
        if ((obj instanceof EndpointStats)) {
            EndpointStats stats = (EndpointStats) obj;

            // Strings are compared with String.equals and primitives with ==. Each list uses
            // ArrayList.equals, which needs equal sizes and equal elements in the same order, so
            // the same entries in a different order do not match. equals is called on this
            // object's references, so they must be non-null; a null on the other side just makes
            // that field unequal. logStats uses LogStats.equals. Evaluation stops at the first
            // mismatch.
            if ((this.applicationTag.equals(stats.applicationTag)) && (this.buildTag.equals(stats.buildTag)) && (this.bytesReceivedTcp == stats.bytesReceivedTcp)
                    && (this.bytesReceivedUdp == stats.bytesReceivedUdp) && (this.bytesSentTcp == stats.bytesSentTcp) && (this.bytesSentUdp == stats.bytesSentUdp)
                    && (this.connectTime.equals(stats.connectTime)) && (this.id.equals(stats.id)) && (this.libraryVersion.equals(stats.libraryVersion))
                    && (this.localCameraStats.equals(stats.localCameraStats)) && (this.localMicrophoneStats.equals(stats.localMicrophoneStats)) && (this.localMonitorStats.equals(stats.localMonitorStats))
                    && (this.localRendererStats.equals(stats.localRendererStats)) && (this.localSpeakerStats.equals(stats.localSpeakerStats)) && (this.localWindowShareStats.equals(stats.localWindowShareStats))
                    && (this.logStats.equals(stats.logStats)) && (this.loginTimeConsumedMs == stats.loginTimeConsumedMs) && (this.maxBitRate == stats.maxBitRate)
                    && (this.maxEncodePixelRateInitial == stats.maxEncodePixelRateInitial) && (this.mediaEnableTimeConsumedMs == stats.mediaEnableTimeConsumedMs) && (this.mediaRouteAcquireTimeConsumedMs == stats.mediaRouteAcquireTimeConsumedMs)
                    && (this.networkInterfaceStats.equals(stats.networkInterfaceStats)) && (this.osName.equals(stats.osName)) && (this.osVersion.equals(stats.osVersion))
                    && (this.processorBrand.equals(stats.processorBrand)) && (this.processorLogicalCores == stats.processorLogicalCores) && (this.processorModel.equals(stats.processorModel))
                    && (this.processorPhysicalCores == stats.processorPhysicalCores) && (this.processorSpeed == stats.processorSpeed) && (this.roomEnterTimeConsumedMs == stats.roomEnterTimeConsumedMs)
                    && (this.timeStamp.equals(stats.timeStamp)) && (this.userStats.equals(stats.userStats))) {
                objectsMatch = true;
            }
        }

        return objectsMatch;
    }
}
