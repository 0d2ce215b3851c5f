/*
 * Shows a list of CallLogModel entries in a RecyclerView, one item_call_log row each, with the
 * other user's name and avatar, a status line, an outcome icon and a details line of time and
 * duration. onBindViewHolder fills each recycled ViewHolder from the entry at its position. It
 * builds the text through generateCallStatus and generateOtherDetails, which in turn use
 * generateDateCall and modifiedCallDuration. The list is held by reference and changed in place by
 * setData, addData, clearData and removeCallLog, each of which notifies the adapter so rows
 * rebind. Row clicks and long clicks go to an optional OnItemClickedListener set through
 * setListener.
 */
package com.dordarex.spikaenterprisev2.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordarex.spikaenterprisev2.R;
import com.dordarex.spikaenterprisev2.models.CallLogModel;
import com.dordarex.spikaenterprisev2.utils.Utils;
import com.dordarex.spikaenterprisev2.utils.UtilsImage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CallLogsRecyclerViewAdapter extends RecyclerView.Adapter<CallLogsRecyclerViewAdapter.ViewHolder> {

    /**
     * Callback for row taps; both methods receive the CallLogModel bound to the tapped row.
     */
    public interface OnItemClickedListener {
        void onItemClicked(CallLogModel callLog);
        void onItemLongClicked(CallLogModel callLog);
    }

    /**
     * Backing list. The constructor keeps the caller's list itself, so setData, addData and the
     * removal methods also change that list, and getData returns it live.
     */
    private List<CallLogModel> data;
    private Context context;
    private OnItemClickedListener onItemClickedListener;

    public CallLogsRecyclerViewAdapter(List<CallLogModel> data, Context context) {
        this.data = data;
        this.context = context;
    }

    public void setListener(OnItemClickedListener listener) {
        onItemClickedListener = listener;
    }

    /**
     * Copies the given entries into the existing list instead of replacing it, creating an empty
     * ArrayList first when the field is null, then rebinds every row.
     */
    public void setData(List<CallLogModel> data) {
        if (this.data == null) {
            this.data = new ArrayList<>();
        }
        this.data.clear();
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Appends to the end and reports only the new range: with 10 rows and 5 added, preSize is 10
     * and positions 10 to 14 are announced as inserted. Here data.size() is the parameter's size,
     * the count of added entries.
     */
    public void addData(List<CallLogModel> data) {
        if (this.data == null) {
            this.data = new ArrayList<>();
        }

        int preSize = this.data.size();
        this.data.addAll(data);
        notifyItemRangeInserted(preSize, data.size());
    }

    public void clearData() {
        data.clear();
        notifyDataSetChanged();
    }

    /**
     * List.remove(Object) drops the first entry equal to model; if none matches, the list is
     * unchanged but all rows still rebind.
     */
    public void removeCallLog(CallLogModel model) {
        data.remove(model);
        notifyDataSetChanged();
    }

    public List<CallLogModel> getData() {
        return data;
    }

    /**
     * Inflates item_call_log with attachToRoot false, since RecyclerView adds the view to its
     * parent itself.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_call_log, parent, false));
    }

    /**
     * Every visual property is set in both branches because holders are recycled: a row that
     * skipped a setter would keep the look of whatever entry it showed before.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final CallLogModel callLog = data.get(position);
        holder.name.setText(callLog.targetUser.name);

        // Shows the progress bar and clears the old picture before the avatar for this user is
        // requested from UtilsImage, with avatar_male passed as the fallback drawable.
        holder.progressForAvatar.setVisibility(View.VISIBLE);
        holder.avatar.setImageDrawable(null);
        String url = Utils.getAvatarUrl(callLog.targetUser);
        UtilsImage.setImageWithLoader(holder.avatar, R.drawable.avatar_male, holder.progressForAvatar, url);

        holder.callStatus.setText(generateCallStatus(callLog, context));

        // A callType of 2 puts the video selector drawable left of the details text; any other
        // value uses the audio one.
        if (callLog.callType == 2) {
            holder.callOtherDetails.setCompoundDrawablesWithIntrinsicBounds(R.drawable.video_icon_selector, 0, 0, 0);
        } else {
            holder.callOtherDetails.setCompoundDrawablesWithIntrinsicBounds(R.drawable.audio_icon_selector, 0, 0, 0);
        }

        // New missed calls get red status and details text and an activated details view, which
        // can switch the selector drawable's state; other calls go back to best_gray and not
        // activated.
        if (callLog.isNewMissedCall) {
            holder.callStatus.setTextColor(ContextCompat.getColor(context, R.color.red_color));
            holder.callOtherDetails.setTextColor(ContextCompat.getColor(context, R.color.red_color));
            holder.callOtherDetails.setActivated(true);
        } else {
            holder.callStatus.setTextColor(ContextCompat.getColor(context, R.color.best_gray));
            holder.callOtherDetails.setTextColor(ContextCompat.getColor(context, R.color.best_gray));
            holder.callOtherDetails.setActivated(false);
        }

        // The icon depends on who started the call. As initiator, status 2 or 7 shows busy, 3 or 4
        // shows missed, and anything else shows outgoing. As receiver, 3, 4 or 6 shows missed and
        // anything else shows incoming.
        if (callLog.isMeInitiator) {
            if (callLog.callStatus == 2) {
                holder.callStatusIV.setImageResource(R.drawable.call_log_busy);
            } else if (callLog.callStatus == 4) {
                holder.callStatusIV.setImageResource(R.drawable.call_log_missed);
            } else if (callLog.callStatus == 3) {
                holder.callStatusIV.setImageResource(R.drawable.call_log_missed);
            } else if (callLog.callStatus == 7) {
                holder.callStatusIV.setImageResource(R.drawable.call_log_busy);
            } else {
                holder.callStatusIV.setImageResource(R.drawable.call_log_outgoing);
            }
        } else {
            if (callLog.callStatus == 4) {
                holder.callStatusIV.setImageResource(R.drawable.call_log_missed);
            } else if (callLog.callStatus == 6) {
                holder.callStatusIV.setImageResource(R.drawable.call_log_missed);
            } else if (callLog.callStatus == 3) {
                holder.callStatusIV.setImageResource(R.drawable.call_log_missed);
            } else {
                holder.callStatusIV.setImageResource(R.drawable.call_log_incoming);
            }
        }

        holder.callOtherDetails.setText(generateOtherDetails(callLog, context));

        // Listeners are set again on each bind so they capture this position's callLog, not the
        // one the recycled holder showed before; with no listener set, taps do nothing.
        holder.parentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickedListener != null) {
                    onItemClickedListener.onItemClicked(callLog);
                }
            }
        });

        // The long click reports onItemLongClicked. Returning true consumes it, so no click
        // follows the long press.
        holder.parentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onItemClickedListener != null) {
                    onItemClickedListener.onItemLongClicked(callLog);
                }
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Builds the status line from three parts: a missed prefix for status 6, the call kind (video
     * for callType 2, otherwise audio) followed by call_lower_case, and a rejected suffix for
     * status 4 or canceled for 3. Status 2 and 7 return user_busy or user_unreachable alone. For
     * example, status 4 with callType 2 gives make_video_call, call_lower_case and rejected joined
     * by spaces.
     */
    private String generateCallStatus(CallLogModel callLog, Context context) {
        String first = callLog.callStatus == 6 ? context.getString(R.string.missed) + " " : "";
        String third = callLog.callStatus == 4 ? " "+ context.getString(R.string.rejected) : "";
        if (callLog.callStatus == 3) {
            third = " "+ context.getString(R.string.canceled);
        }
        String second = callLog.callType == 2 ? context.getString(R.string.make_video_call) + " " + context.getString(R.string.call_lower_case) :
                context.getString(R.string.make_audio_call) + " " + context.getString(R.string.call_lower_case);

        if (callLog.callStatus == 2) return context.getString(R.string.user_busy);
        if (callLog.callStatus == 7) {
            return context.getString(R.string.user_unreachable);
        }

        return first + second + third;
    }

    /**
     * Joins " @ ", the formatted call time and, only when callDuration is above zero, the duration
     * in parentheses, such as " @ 14:05 (1m 15s)".
     */
    private String generateOtherDetails(CallLogModel model, Context context) {
        String first = " @ ";

        String second = generateDateCall(model.timeOfCall, context.getResources());
        String third = "";

        if (model.callDuration > 0)
            third = " (" + modifiedCallDuration(model.callDuration) + ")";

        return first + second + third;
    }

    /**
     * today -> time (k:mm)
     * yesterday -> "yesterday" string
     * within the last few days -> day of week
     * otherwise -> d/M/yy
     */
    private String generateDateCall(long timestamp, Resources res) {
        String stringDate;
        Calendar calendar = Calendar.getInstance();
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTimeInMillis(timestamp);

        // Compares the year and day of year of now against the call time; both must match for the
        // call to count as today, shown as k:mm, where k gives hours 1 to 24.
        if (calendar.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR) && calendar.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR)) {
            stringDate = Utils.generateDate("k:mm", timestamp);
            return stringDate;
        }

        // Moving the current calendar back one day lets the same comparison test for yesterday.
        // This changes calendar itself, so the later step of four more days counts from here.
        calendar.add(Calendar.DAY_OF_YEAR, -1);
        if (calendar.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR) && calendar.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR)) {
            return res.getString(R.string.yesterday);
        }

        // The calendar is now five days before today. Within the same year, a call whose day of
        // year is strictly later gets its weekday name: with today at day 100, calls on days 96 to
        // 98 show a weekday (99 and 100 were caught above), and day 95 or earlier shows d/M/yy.
        calendar.add(Calendar.DAY_OF_YEAR, -4);
        if (calendar.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR) && calendar.get(Calendar.DAY_OF_YEAR) < calendar2.get(Calendar.DAY_OF_YEAR)) {
            stringDate = Utils.generateDate("EEEE", timestamp);
        } else {
            stringDate = Utils.generateDate("d/M/yy", timestamp);
        }

        return stringDate;
    }

    /**
     * Converts milliseconds to whole seconds, rounding anything under one second up to 1s. Under a
     * minute gives "Ns", under an hour "Nm Ns", and otherwise hours, leftover minutes and seconds:
     * 75000 ms gives 1m 15s, and 3723500 ms is 3723 s or 62 min, giving 1h 2m 3s.
     */
    private String modifiedCallDuration(long duration) {
        String display = "";
        long callSeconds = duration / 1000;
        if (callSeconds == 0) callSeconds = 1;

        if (callSeconds < 60) {
            display = callSeconds + "s";
        } else {
            long callMinutes = callSeconds / 60;
            long restSeconds = callSeconds % 60;
            if (callMinutes < 60) {
                display = callMinutes + "m " + restSeconds + "s";
            } else {
                long hours = callMinutes / 60;
                long restMinutes = callMinutes % 60;
                long callSecondsTmp = callSeconds % 3600;
                long finalCallSeconds = callSecondsTmp % 60;
                display = hours + "h " + restMinutes + "m " + finalCallSeconds + "s";
            }
        }
        return display;
    }

    /**
     * Looks up the row's child views once when the row is inflated, so binding does not search the
     * view tree again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView name;
        TextView callStatus;
        TextView callOtherDetails;
        ImageView callStatusIV;
        RelativeLayout parentView;
        ProgressBar progressForAvatar;
        ImageView avatar;

        ViewHolder(View v) {
            super(v);
            name = (TextView) v.findViewById(R.id.nameOfUser);
            callStatus = (TextView) v.findViewById(R.id.callStatusTV);
            callOtherDetails = (TextView) v.findViewById(R.id.callOtherDetailsTV);
            parentView = (RelativeLayout) v.findViewById(R.id.parentView);
            progressForAvatar = (ProgressBar) v.findViewById(R.id.avatarProgressBar);
            avatar = (ImageView) v.findViewById(R.id.avatar);
            callStatusIV = (ImageView)v.findViewById(R.id.callStatusIV);
        }
    }
}
