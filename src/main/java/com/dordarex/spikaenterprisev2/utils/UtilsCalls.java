/*
 * Records finished or failed calls in the call log and opens the call screen. Each public save
 * method fixes a status code and whether the local user started the call, converts isVideo to a
 * call type, and hands off to saveCall. saveCall builds a CallLogModel, stores it through
 * CallLogJsonDB and, once storage calls back, broadcasts "REFRESH_CALL_LOGS" locally so listeners
 * can reload. startCall only forwards its arguments to MibevoActivity.
 */
package com.dordarex.spikaenterprisev2.utils;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.dordarex.spikaenterprisev2.SpikaApp;
import com.dordarex.spikaenterprisev2.call.vidyoconnector.MibevoActivity;
import com.dordarex.spikaenterprisev2.database.tables.CallLogJsonDB;
import com.dordarex.spikaenterprisev2.models.CallLogModel;
import com.dordarex.spikaenterprisev2.models.UserModel;

import java.util.List;

public class UtilsCalls {

    // call type: 2 = video, 1 = audio
    public static void saveIncomingRejected(boolean isVideo, long timeOfCall, UserModel userModel) {
        // saveOutgoingUserRejected also uses status 4; the two are told apart only by
        // isMeInitiator, which is false here.
        saveCall(4, false, timeOfCall, userModel, 0, isVideo ? 2 : 1);
    }

    public static void saveIncomingCanceled(boolean isVideo, long timeOfCall, UserModel userModel) {
        // Status 6 is the only status that saveCall flags as a new missed call.
        saveCall(6, false, timeOfCall, userModel, 0, isVideo ? 2 : 1);
    }

    public static void saveOutgoingCancelCall(boolean isVideo, long timeOfCall, UserModel userModel) {
        saveCall(3, true, timeOfCall, userModel, 0, isVideo ? 2 : 1);
    }

    public static void saveOutgoingUserBusy(boolean isVideo, long timeOfCall, UserModel userModel) {
        saveCall(2, true, timeOfCall, userModel, 0, isVideo ? 2 : 1);
    }

    public static void saveOutgoingUserUnreachable(boolean isVideo, long timeOfCall, UserModel userModel) {
        saveCall(7, true, timeOfCall, userModel, 0, isVideo ? 2 : 1);
    }

    public static void saveOutgoingUserRejected(boolean isVideo, long timeOfCall, UserModel userModel) {
        saveCall(4, true, timeOfCall, userModel, 0, isVideo ? 2 : 1);
    }

    public static void saveOutgoingSuccessCall(boolean isVideo, long timeOfCall, UserModel userModel, long durationInSecond) {
        // Only the two success methods pass a real duration; every other outcome stores 0.
        saveCall(1, true, timeOfCall, userModel, durationInSecond, isVideo ? 2 : 1);
    }

    public static void saveIncomingSuccessCall(boolean isVideo, long timeOfCall, UserModel userModel, long durationInSecond) {
        saveCall(1, false, timeOfCall, userModel, durationInSecond, isVideo ? 2 : 1);
    }

    private static void saveCall(int callStatus, boolean isMeInitiator, long timeOfCall, UserModel userModel, long durationInSecond, int callType) {
        CallLogModel callLogModel = new CallLogModel();
        callLogModel.timeOfCall = timeOfCall;
        callLogModel.callDuration = durationInSecond;
        callLogModel.isMeInitiator = isMeInitiator;
        callLogModel.callStatus = callStatus;
        callLogModel.targetUser = userModel;
        callLogModel.callType = callType;
        // The id is the call time as text, for example timeOfCall 1500 gives "1500". Two logs with
        // the same timeOfCall therefore get the same id.
        callLogModel._id = String.valueOf(timeOfCall);

        // status 6 is an incoming call canceled by the caller, shown as a new missed call
        if (callStatus == 6) {
            callLogModel.isNewMissedCall = true;
        } else {
            callLogModel.isNewMissedCall = false;
        }

        // The refresh broadcast is sent from the database callback, so it follows the stored
        // result rather than the addCallLog call itself. It uses the application context, so no
        // activity needs to be alive to send it.
        CallLogJsonDB.addCallLog(callLogModel, new CallLogJsonDB.OnDatabaseFinish() {
            @Override
            public void onGetCallLogs(List<CallLogModel> list) {
                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(SpikaApp.getAppContext());
                localBroadcastManager.sendBroadcast(new Intent("REFRESH_CALL_LOGS"));
            }
        });
    }

    public static void startCall(Activity activity, UserModel userModel, boolean isVideo, boolean acceptWithCamera, boolean isIncoming, String mibevoToken) {
        MibevoActivity.startActivity(activity, userModel, isVideo, acceptWithCamera, isIncoming, mibevoToken);
    }
}
