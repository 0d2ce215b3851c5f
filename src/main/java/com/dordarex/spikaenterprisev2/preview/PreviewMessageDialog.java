package com.dordarex.spikaenterprisev2.preview;

import android.content.Context;

import com.dordarex.spikaenterprisev2.R;
import com.dordarex.spikaenterprisev2.dialogs.BasicDialog;
import com.dordarex.spikaenterprisev2.models.Message;
import com.dordarex.spikaenterprisev2.models.User;
import com.dordarex.spikaenterprisev2.utils.Utils;

/**
 * Details of one message: sender, time, delivery state of own messages, the attached file and the
 * deletion time. One OK button closes it.
 */
public class PreviewMessageDialog extends BasicDialog
{

    private PreviewMessageDialog(Context context, String details)
    {
        super(context, context.getString(R.string.details), details, false);
    }

    public static PreviewMessageDialog startDialog(Context context, Message message, User activeUser)
    {
        return new PreviewMessageDialog(context, generateDetails(context, message, activeUser));
    }

    private static String generateDetails(Context context, Message message, User activeUser)
    {
        // A message without a sender is a local one, so it is the active user's own.
        boolean isMine = message.user == null || message.user._id == null || message.user._id.equals(activeUser.userID);
        // Day and month have no leading zeros, and hours run 0 to 23.
        String format = "d.M.yyyy. HH:mm:ss";

        StringBuilder details = new StringBuilder();
        // Own messages use the active user's name, since a local message may carry no sender.
        details.append(context.getString(R.string.message_details_from, isMine ? activeUser.name : message.user.name));
        details.append("\n").append(context.getString(R.string.message_details_time, Utils.generateDate(format, message.created)));

        if (isMine)
        {
            String status;
            // status 1 shows as sending and 3 as not sent; any other value, 0 included, shows as
            // sent.
            if (message.status == 1) status = context.getString(R.string.message_details_sending);
            else if (message.status == 3) status = context.getString(R.string.message_details_not_sent);
            else status = context.getString(R.string.message_details_sent);
            details.append("\n").append(context.getString(R.string.message_details_status, status));
        }

        if (message.file != null && message.file.file != null)
        {
            // A null or non-numeric size leaves the size empty, but the file line is still shown.
            String size = "";
            try
            {
                size = Utils.readableFileSize(Long.parseLong(message.file.file.size));
            }
            catch (NumberFormatException e)
            {
                e.printStackTrace();
            }
            details.append("\n").append(context.getString(R.string.message_details_file, message.file.file.name, size));
        }

        // 0 or less means the message is not deleted.
        if (message.deleted > 0)
        {
            details.append("\n").append(context.getString(R.string.message_details_deleted, Utils.generateDate(format, message.deleted)));
        }

        return details.toString();
    }
}
