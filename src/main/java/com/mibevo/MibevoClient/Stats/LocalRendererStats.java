/*
 * Reports one local renderer's format, dimensions, frame intervals, and frame and pixel totals,
 * with equality over all nine fields.
 */
package com.mibevo.MibevoClient.Stats;

import com.mibevo.MibevoClient.Endpoint.MediaFormat;

public class LocalRendererStats {
    public MediaFormat format;
    public long frameIntervalMeasured;
    public long frameIntervalSet;
    public long height;
    public String id;
    public String name;
    public int totalFrames;
    public int totalPixels;
    public long width;

    @Override
    public boolean equals(Object obj) {

        boolean objectsMatch = false;

        if ((obj instanceof LocalRendererStats)) {
            LocalRendererStats stats = (LocalRendererStats) obj;

            // Dimensions and intervals are longs and totals are ints, all compared with ==; format
            // is compared by reference, and id and name with equals.
            if ((this.format == stats.format) && (this.frameIntervalMeasured == stats.frameIntervalMeasured) && (this.frameIntervalSet == stats.frameIntervalSet)
                    && (this.height == stats.height) && (this.id.equals(stats.id)) && (this.name.equals(stats.name))
                    && (this.totalFrames == stats.totalFrames) && (this.totalPixels == stats.totalPixels) && (this.width == stats.width)) {
                objectsMatch = true;
            }
        }

        return objectsMatch;
    }
}
