/*
 * Turns the vCard text of a contact message into a confirm dialog and, on its save button, into an
 * insert intent for the device's contacts app. selectedContactDialog parses the vCard once with
 * VCardParser and keeps the three fields in a final array that the click listener reuses, so
 * saveContact gets exactly what the dialog showed. If no contacts app can take the intent, an info
 * dialog is shown instead.
 */
package com.dordarex.spikaenterprisev2.chat.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.dordarex.spikaenterprisev2.R;
import com.dordarex.spikaenterprisev2.dialogs.NotifyDialog;

/**
 * Opens received content that the app does not show itself.
 */
public class OpenDownloadedFile {

    /**
     * Shows the contact of a contact message (its vCard text) and, on confirm, hands it to the
     * contacts app as a new contact.
     */
    public static void selectedContactDialog(String vCard, final Activity activity) {
        final String[] contact = VCardParser.getNameAndFirstPhoneAndFirstEmail(vCard, activity.getString(R.string.no_name));

        StringBuilder text = new StringBuilder(contact[1]);
        if (!TextUtils.isEmpty(contact[2])) {
            if (text.length() > 0) text.append("\n");
            text.append(contact[2]);
        }

        NotifyDialog dialog = NotifyDialog.startConfirm(activity, contact[0], text.toString());
        dialog.setTwoButtonListener(new NotifyDialog.TwoButtonDialogListener() {
            @Override
            public void onOkClicked(NotifyDialog dialog) {
                dialog.dismiss();
                saveContact(activity, contact[0], contact[1], contact[2]);
            }

            @Override
            public void onCancelClicked(NotifyDialog dialog) {
                dialog.dismiss();
            }
        });
        dialog.setButtonsText(activity.getString(R.string.cancel), activity.getString(R.string.chat_save_contact));
    }

    private static void saveContact(Activity activity, String name, String phone, String email) {
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
        // An empty phone or email is left out of the intent, but the name always goes in, even
        // when it is the no_name fallback.
        if (!TextUtils.isEmpty(phone)) {
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, phone);
        }
        if (!TextUtils.isEmpty(email)) {
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL, email);
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            NotifyDialog.startInfo(activity, activity.getString(R.string.contact_error_title), activity.getString(R.string.e_something_went_wrong));
        }
    }
}
