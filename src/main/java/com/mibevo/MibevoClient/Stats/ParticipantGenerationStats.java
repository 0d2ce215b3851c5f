/*
 * Holds camera id and name, an enabled flag, frame interval, dimensions, pixel rate, id and name,
 * compared field by field.
 */
package com.mibevo.MibevoClient.Stats;

public class ParticipantGenerationStats {
    public String cameraId;
    public String cameraName;
    public boolean enabled;
    public long frameInterval;
    public long height;
    public String id;
    public String name;
    public long pixelRate;
    public long width;

    @Override
    public boolean equals(Object obj) {

        boolean objectsMatch = false;

        if ((obj instanceof ParticipantGenerationStats)) {
            ParticipantGenerationStats stats = (ParticipantGenerationStats) obj;

            // The four strings use equals and the five primitives use ==. pixelRate is its own
            // field and is compared directly, not derived from width, height and frame interval.
            if ((this.cameraId.equals(stats.cameraId)) && (this.cameraName.equals(stats.cameraName)) && (this.enabled == stats.enabled)
                    && (this.frameInterval == stats.frameInterval) && (this.height == stats.height) && (this.id.equals(stats.id))
                    && (this.name.equals(stats.name)) && (this.pixelRate == stats.pixelRate) && (this.width == stats.width)) {
                objectsMatch = true;
            }
        }

        return objectsMatch;
    }
}
