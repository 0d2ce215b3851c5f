package com.dordarex.spikaenterprisev2.registration;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

/**
 * Turns an incoming SMS into the in-app broadcast "SMS_RECEIVED" (extra msg_body, the whole text),
 * which InsertSMSCodeActivity listens for to fill in the activation code.
 */
public class SmsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(intent.getAction())) return;

        SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        // Nothing is broadcast when the intent holds no messages.
        if (messages == null || messages.length == 0) return;

        // A long SMS arrives in several parts; they are joined back into one text.
        StringBuilder body = new StringBuilder();
        for (SmsMessage message : messages) {
            // Parts without a body are skipped; if all of them are, an empty text is still
            // broadcast.
            if (message != null && message.getMessageBody() != null) {
                body.append(message.getMessageBody());
            }
        }

        Intent codeIntent = new Intent("SMS_RECEIVED");
        codeIntent.putExtra("msg_body", body.toString());
        // The package limits the broadcast, and so the SMS text, to this app.
        codeIntent.setPackage(context.getPackageName());
        context.sendBroadcast(codeIntent);
    }
}
