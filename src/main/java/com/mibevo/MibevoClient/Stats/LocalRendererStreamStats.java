/*
 * Holds per-stream renderer figures: buffer size and drops, dimensions, id and name.
 */
package com.mibevo.MibevoClient.Stats;

public class LocalRendererStreamStats {
    public int bufferDropped;
    public int bufferSize;
    public long height;
    public String id;
    public String name;
    public long width;

    @Override
    public boolean equals(Object obj) {

        boolean objectsMatch = false;

        if ((obj instanceof LocalRendererStreamStats)) {
            LocalRendererStreamStats stats = (LocalRendererStreamStats) obj;

            // Only id and name go through String.equals; the four numeric fields use ==, and the
            // first mismatch ends the check.
            if ((this.bufferDropped == stats.bufferDropped) && (this.bufferSize == stats.bufferSize) && (this.height == stats.height)
                    && (this.id.equals(stats.id)) && (this.name.equals(stats.name)) && (this.width == stats.width)) {
                objectsMatch = true;
            }
        }

        return objectsMatch;
    }
}
