/*
 * Turns a numeric error code from a server response into a localized message for display. The
 * single static method switches on the code and reads the matching string resource from the
 * supplied Resources, so the text follows the device's locale. Codes 4000001 through 4000077 are
 * mapped, except 4000067. Any other value yields the generic unknown-error string with the raw
 * code appended, so a caller always gets some text back. No state is kept between calls, and the
 * cases can be read in any order.
 */
package com.dordarex.spikaenterprisev2.utils;

import android.content.res.Resources;

import com.dordarex.spikaenterprisev2.R;

public class ErrorUtils {

    /**
     * Pure lookup: the result depends only on errorCode and the strings in res. res must be
     * non-null, because every branch, the default included, calls getString on it. Callers receive
     * display text only and cannot recover the code from the result, except in the default case
     * where the code is embedded in the string.
     */
    public static String parseError(Resources res, int errorCode) {
        // Left without an initializer on purpose: every case and the default assign it before
        // breaking, and the compiler would reject the return below if a new case forgot to.
        String error;

        switch (errorCode) {
            // Cases match by value, so placing this code ahead of 4000001 changes nothing. A new
            // code can go anywhere in the switch, but a duplicate label is a compile error.
            case 4000042:
                error = res.getString(R.string.response_code_update_outgoing_hook_wrong_hook_id);
                break;

            // 4000001 to 4000007 read the sign-in strings: missing user id, password or
            // organization id, then wrong secret, wrong organization, wrong credentials and
            // invalid token.
            case 4000001:
                error = res.getString(R.string.response_code_sign_in_no_user_id);
                break;

            case 4000002:
                error = res.getString(R.string.response_code_sign_in_no_password);
                break;

            case 4000003:
                error = res.getString(R.string.response_code_sign_in_no_organization_id);
                break;

            case 4000004:
                error = res.getString(R.string.response_code_sign_in_wrong_secret);
                break;

            case 4000005:
                error = res.getString(R.string.response_code_sign_in_wrong_organization_id);
                break;

            case 4000006:
                error = res.getString(R.string.response_code_sign_in_wrong_user_credentials);
                break;

            case 4000007:
                error = res.getString(R.string.response_code_sign_in_invalid_token);
                break;

            // 4000008 to 4000011 cover profile updates (name, file) and password updates (current,
            // new).
            case 4000008:
                error = res.getString(R.string.response_code_update_profile_invalid_name);
                break;

            case 4000009:
                error = res.getString(R.string.response_code_update_profile_invalid_file);
                break;

            case 4000010:
                error = res.getString(R.string.response_code_update_password_wrong_current_password);
                break;

            case 4000011:
                error = res.getString(R.string.response_code_update_password_wrong_new_password);
                break;

            // 4000012 to 4000019 cover room updates, leaving a room, and the online-status, user,
            // group and room detail lookups.
            case 4000012:
                error = res.getString(R.string.response_code_update_room_wrong_room_id);
                break;

            case 4000013:
                error = res.getString(R.string.response_code_update_room_wrong_room_name);
                break;

            case 4000014:
                error = res.getString(R.string.response_code_update_room_wrong_file);
                break;

            case 4000015:
                error = res.getString(R.string.response_code_leave_room_wrong_room_id);
                break;

            case 4000016:
                error = res.getString(R.string.response_code_get_online_status_invalid_user_id);
                break;

            case 4000017:
                error = res.getString(R.string.response_code_user_detail_invalid_user_id);
                break;

            case 4000018:
                error = res.getString(R.string.response_code_group_detail_invalid_group_id);
                break;

            case 4000019:
                error = res.getString(R.string.response_code_room_detail_invalid_room_id);
                break;

            // 4000020 to 4000024 are the message-id checks for adding to and removing from
            // favorites.
            case 4000020:
                error = res.getString(R.string.response_code_add_to_favorite_no_message_id);
                break;

            case 4000021:
                error = res.getString(R.string.response_code_add_to_favorite_invalid_message_id);
                break;

            case 4000022:
                error = res.getString(R.string.response_code_add_to_favorite_existed_message_id);
                break;

            case 4000023:
                error = res.getString(R.string.response_code_remove_from_favorite_no_message_id);
                break;

            case 4000024:
                error = res.getString(R.string.response_code_remove_from_favorite_invalid_message_id);
                break;

            // 4000025 to 4000028 are errors for adding users to, and removing users from, a room.
            case 4000025:
                error = res.getString(R.string.response_code_add_user_to_room_wrong_room_id);
                break;

            case 4000026:
                error = res.getString(R.string.response_code_add_user_to_room_wrong_user_id);
                break;

            case 4000027:
                error = res.getString(R.string.response_code_remove_users_from_room_wrong_room_id);
                break;

            case 4000028:
                error = res.getString(R.string.response_code_remove_users_from_room_wrong_user_id);
                break;

            case 4000029:
                error = res.getString(R.string.response_code_forward_message_invalid_chat_id);
                break;

            case 4000030:
                error = res.getString(R.string.response_code_forward_message_invalid_message_id);
                break;

            // 4000029 to 4000032 cover forwarding a message, saving the push token and the
            // stickers organization check.
            case 4000031:
                error = res.getString(R.string.response_code_save_push_token_wrong_token);
                break;

            case 4000032:
                error = res.getString(R.string.response_code_stickers_wrong_organization_id);
                break;

            // 4000033 to 4000049 are inbound and outgoing hook errors. 4000042 belongs to this
            // group but is handled at the top of the switch.
            case 4000033:
                error = res.getString(R.string.response_code_add_inbound_hook_wrong_target_type);
                break;

            case 4000034:
                error = res.getString(R.string.response_code_add_inbound_hook_wrong_target_id);
                break;

            case 4000035:
                error = res.getString(R.string.response_code_add_inbound_hook_wrong_user_id);
                break;

            case 4000036:
                error = res.getString(R.string.response_code_add_outgoing_hook_wrong_url);
                break;

            case 4000037:
                error = res.getString(R.string.response_code_add_outgoing_hook_wrong_user_id);
                break;

            case 4000038:
                error = res.getString(R.string.response_code_update_inbound_hook_wrong_target_type);
                break;

            case 4000039:
                error = res.getString(R.string.response_code_update_inbound_hook_wrong_target_id);
                break;

            case 4000040:
                error = res.getString(R.string.response_code_update_inbound_hook_wrong_hook_id);
                break;

            case 4000041:
                error = res.getString(R.string.response_code_update_outgoing_hook_wrong_url);
                break;

            case 4000043:
                error = res.getString(R.string.response_code_remove_inbound_hook_wrong_hook_id);
                break;

            case 4000044:
                error = res.getString(R.string.response_code_remove_outgoing_hook_wrong_hook_id);
                break;

            case 4000045:
                error = res.getString(R.string.response_code_add_outgoing_hook_wrong_target_type);
                break;

            case 4000046:
                error = res.getString(R.string.response_code_add_outgoing_hook_wrong_target_id);
                break;

            case 4000047:
                error = res.getString(R.string.response_code_update_outgoing_hook_wrong_target_type);
                break;

            case 4000048:
                error = res.getString(R.string.response_code_update_inbound_hook_wrong_target_id);
                break;

            case 4000049:
                error = res.getString(R.string.response_code_inbound_hook_wrong_identifier);
                break;

            case 4000050:
                error = res.getString(R.string.response_code_sign_in_no_organization_id_2);
                break;

            // 4000051 and 4000052 are invalid-parameter responses for ping and log-in.
            case 4000051:
                error = res.getString(R.string.response_code_ping_ok_invalid_param);
                break;

            case 4000052:
                error = res.getString(R.string.response_code_log_in_invalid_param);
                break;

            // 4000053 to 4000055 are call request parameter errors: invalid user id, no media type
            // and no reject type.
            case 4000053:
                error = res.getString(R.string.response_code_calling_invalid_param_invalid_user_id);
                break;

            case 4000054:
                error = res.getString(R.string.response_code_calling_invalid_param_no_media_type);
                break;

            case 4000055:
                error = res.getString(R.string.response_code_calling_invalid_param_no_reject_type);
                break;

            // 4000056 to 4000061 cover a failed send, the room limit, mute and block parameter
            // errors, a blocked user and a wrong uuid.
            case 4000056:
                error = res.getString(R.string.response_code_failed_to_send_message);
                break;

            case 4000057:
                error = res.getString(R.string.response_code_max_room_number);
                break;

            case 4000058:
                error = res.getString(R.string.response_code_mute_wrong_param);
                break;

            case 4000059:
                error = res.getString(R.string.response_code_block_wrong_param);
                break;

            case 4000060:
                error = res.getString(R.string.response_code_user_blocked);
                break;

            case 4000061:
                error = res.getString(R.string.response_code_wrong_uuid);
                break;
            // 4000062 to 4000066 are sign-up errors.
            case 4000062:
                error = res.getString(R.string.response_code_sign_up_no_organization);
                break;

            case 4000063:
                error = res.getString(R.string.response_code_sign_up_already_signed_up);
                break;
            case 4000064:
                error = res.getString(R.string.response_code_sign_up_invalid_activation_code);
                break;
            case 4000065:
                error = res.getString(R.string.response_code_sign_up_invalid_user_name);
                break;
            case 4000066:
                error = res.getString(R.string.response_code_sign_up_invalid_password);
                break;
            // 4000067 has no case, so a response carrying it reaches the default and shows the
            // generic text with the code appended.
            case 4000068:
                error = res.getString(R.string.response_code_message_list_invalid_params);
                break;

            case 4000069:
                error = res.getString(R.string.response_code_file_upload_failed);
                break;

            // 4000070 to 4000076 are send-message and delete-message checks for missing fields.
            case 4000070:
                error = res.getString(R.string.response_code_send_message_no_room_id);
                break;

            case 4000071:
                error = res.getString(R.string.response_code_send_message_no_user_id);
                break;

            case 4000072:
                error = res.getString(R.string.response_code_send_message_no_type);
                break;

            case 4000073:
                error = res.getString(R.string.response_code_send_message_no_message);
                break;

            case 4000074:
                error = res.getString(R.string.response_code_send_message_no_location);
                break;

            case 4000075:
                error = res.getString(R.string.response_code_delete_message_no_message_id);
                break;

            case 4000076:
                error = res.getString(R.string.response_code_delete_message_no_user_id);
                break;

            // 4000077 is the highest mapped code; anything above it falls to the default.
            case 4000077:
                error = res.getString(R.string.response_code_socket_unknown_error);
                break;

            // This covers any code not listed, including 0 and negative values. Example: errorCode
            // 5000000 produces the error_unknown string followed by ":: CODE: 5000000".
            default:
                error = res.getString(R.string.error_unknown) + ":: CODE: " + errorCode;
                break;
        }

        return error;
    }

}
