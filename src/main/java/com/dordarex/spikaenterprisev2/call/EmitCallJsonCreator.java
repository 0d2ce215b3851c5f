/*
 * Builds the small JSON payloads sent for call signalling. Each static factory puts the peer user
 * id into a fresh JSONObject, adding the media type for a request or the reason for a rejection. A
 * JSONException during put is only printed, and the object is returned as far as it was filled.
 */
package com.dordarex.spikaenterprisev2.call;

import org.json.JSONException;
import org.json.JSONObject;

public class EmitCallJsonCreator {

    /**
     * Integer codes written to the mediaType field of a call request.
     */
    public static final class MediaType{

        public static final int AUDIO = 1;
        public static final int VIDEO = 2;
    }

    /**
     * Integer codes for the rejectType field; the activity below sends USER_REJECTED (3).
     */
    public static final class RejectType{

        public static final int USER_OFFLINE = 1;
        public static final int USER_BUSY = 2;
        public static final int USER_REJECTED = 3;
    }

    public static JSONObject createEmitCallRequestMessage(String userId, boolean isVideo){

        // Audio (1) is the default, and only isVideo true switches the payload to 2.
        int mediaType = MediaType.AUDIO;
        if(isVideo) mediaType = MediaType.VIDEO;

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("userId", userId);
            jsonObject.put("mediaType", mediaType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    public static JSONObject createEmitCallCancelMessage(String userId){

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    public static JSONObject createEmitCallAnswerMessage(String userId){

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * rejectType is stored as given, without checking it against RejectType.
     */
    public static JSONObject createEmitCallRejectedMessage(String userId, int rejectType){

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("userId", userId);
            jsonObject.put("rejectType", rejectType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

}
