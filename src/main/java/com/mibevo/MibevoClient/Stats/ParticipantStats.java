/*
 * Groups one participant's id, name, user id, and lists of remote camera, microphone and
 * window-share stats, compared by value.
 */
package com.mibevo.MibevoClient.Stats;

import java.util.ArrayList;

public class ParticipantStats {
    public String id;
    public String name;
    public ArrayList<RemoteVideoSourceStats> remoteCameraStats;
    public ArrayList<RemoteMicrophoneStats> remoteMicrophoneStats;
    public ArrayList<RemoteVideoSourceStats> remoteWindowShareStats;
    public String userId;

    @Override
    public boolean equals(Object obj) {

        boolean objectsMatch = false;

        if ((obj instanceof ParticipantStats)) {
            ParticipantStats stats = (ParticipantStats) obj;

            // The three lists are compared by ArrayList.equals, which calls each element's equals
            // in order; the camera and window-share lists share RemoteVideoSourceStats.
            if ((this.id.equals(stats.id)) && (this.name.equals(stats.name)) && (this.remoteCameraStats.equals(stats.remoteCameraStats))
                    && (this.remoteMicrophoneStats.equals(stats.remoteMicrophoneStats)) && (this.remoteWindowShareStats.equals(stats.remoteWindowShareStats)) && (this.userId.equals(stats.userId))) {
                objectsMatch = true;
            }
        }

        return objectsMatch;
    }
}
