/*
 * Describes one local video source (format, dimensions, frame intervals, target bit rate, frame
 * total) plus lists of local and remote renderer streams, with deep equality over all of them.
 */
package com.mibevo.MibevoClient.Stats;

import com.mibevo.MibevoClient.Endpoint.MediaFormat;

import java.util.ArrayList;

public class LocalVideoSourceStats {
    public MediaFormat format;
    public long frameIntervalMeasured;
    public long frameIntervalSet;
    public long height;
    public String id;
    /**
     * Compared by ArrayList.equals, so entry order matters and each entry uses
     * LocalRendererStreamStats.equals.
     */
    public ArrayList<LocalRendererStreamStats> localRendererStreams;
    public String name;
    public ArrayList<RemoteRendererStreamStats> remoteRendererStreams;
    public int targetBitRate;
    public int totalFrames;
    public long width;

    @Override
    public boolean equals(Object obj) {

        boolean objectsMatch = false;

        if ((obj instanceof LocalVideoSourceStats)) {
            LocalVideoSourceStats stats = (LocalVideoSourceStats) obj;

            // format is matched by reference and the other scalars by == or String.equals,
            // stopping at the first difference.
            if ((this.format == stats.format) && (this.frameIntervalMeasured == stats.frameIntervalMeasured) && (this.frameIntervalSet == stats.frameIntervalSet)
                    && (this.height == stats.height) && (this.id.equals(stats.id)) && (this.localRendererStreams.equals(stats.localRendererStreams))
                    && (this.name.equals(stats.name)) && (this.remoteRendererStreams.equals(stats.remoteRendererStreams)) && (this.targetBitRate == stats.targetBitRate)
                    && (this.totalFrames == stats.totalFrames) && (this.width == stats.width)) {
                objectsMatch = true;
            }
        }

        return objectsMatch;
    }
}
