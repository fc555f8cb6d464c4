/*
 * Turns Android permission name strings into user-facing labels from the app's string resources
 * and joins them into one display text. getPermissionLabels maps each permission to a group label
 * and keeps one copy of each label, in order of first appearance. joinLabels joins the labels with
 * "、" and falls back to an unknown-permission label when there are none. getPermissionsText runs
 * those two steps in sequence; getPermissionHint does the same and then appends a purpose phrase
 * picked from the first permission. Some labels depend on the running SDK level or on which other
 * permissions appear in the same list.
 */
package com.my.banana.permission;

import android.content.Context;
import android.os.Build;

import com.my.banana.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Has only static methods and keeps no state, so each result depends only on the context's
 * resources, the given list and the device's SDK level.
 */
public final class PermissionMessages {

    /**
     * Chains label lookup and joining, so unrecognised or empty input still yields text: for
     * [CAMERA, RECORD_AUDIO] the result is the camera label, "、", then the microphone label, and
     * for a null or empty list it is the unknown-permission label. A null context passes the first
     * step but then reaches getString inside joinLabels.
     */
    public static
    String getPermissionsText(Context context, List<String> permissions) {
        List<String> labels = getPermissionLabels(context, permissions);
        return joinLabels(context, labels);
    }

    /**
     * Builds a new list by walking the permissions in order and switching on each string;
     * permissions of one group share a label, and strings matched by no case add nothing. A null
     * context or null list returns the empty list before any resource is read. A null element
     * inside the list throws NullPointerException, since a switch on a String dereferences it.
     */
    public static
    List<String> getPermissionLabels(Context context, List<String> permissions) {
        List<String> labels = new ArrayList<>();
        if (context == null) {
            return labels;
        }
        if (permissions == null) {
            return labels;
        }
        for (String permission : permissions) {
            switch (permission) {
                case "android.permission.SEND_SMS":
                case "android.permission.RECEIVE_SMS":
                case "android.permission.READ_SMS":
                case "android.permission.RECEIVE_WAP_PUSH":
                case "android.permission.RECEIVE_MMS": {
                    String label = context.getString(R.string.common_permission_sms);
                    // The contains check keeps each label once, because several permissions map to
                    // one label: [READ_SMS, SEND_SMS] yields a single SMS label. Every case below
                    // repeats this check.
                    if (!labels.contains(label)) {
                        labels.add(label);
                    }
                    break;
                }
                case "android.permission.ANSWER_PHONE_CALLS":
                case "android.permission.READ_PHONE_NUMBERS":
                case "android.permission.CALL_PHONE":
                case "com.android.voicemail.permission.ADD_VOICEMAIL":
                case "android.permission.USE_SIP":
                case "android.permission.READ_PHONE_STATE": {
                    String label = context.getString(R.string.common_permission_phone);
                    if (!labels.contains(label)) {
                        labels.add(label);
                    }
                    break;
                }
                case "android.permission.GET_ACCOUNTS":
                case "android.permission.READ_CONTACTS":
                case "android.permission.WRITE_CONTACTS": {
                    String label = context.getString(R.string.common_permission_contacts);
                    if (!labels.contains(label)) {
                        labels.add(label);
                    }
                    break;
                }
                case "android.permission.READ_CALL_LOG":
                case "android.permission.WRITE_CALL_LOG":
                case "android.permission.PROCESS_OUTGOING_CALLS": {
                    String label;
                    // From Android Q on, call-log permissions get their own label; below Q they
                    // reuse the phone label, so [CALL_PHONE, READ_CALL_LOG] there gives one phone
                    // entry after the contains check.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        label = context.getString(R.string.common_permission_call_logs);
                    } else {
                        label = context.getString(R.string.common_permission_phone);
                    }
                    if (!labels.contains(label)) {
                        labels.add(label);
                    }
                    break;
                }
                case "android.permission.READ_CALENDAR":
                case "android.permission.WRITE_CALENDAR": {
                    String label = context.getString(R.string.common_permission_calendar);
                    if (!labels.contains(label)) {
                        labels.add(label);
                    }
                    break;
                }
                case "android.permission.BODY_SENSORS":
                case "android.permission.BODY_SENSORS_BACKGROUND": {
                    String label;
                    // The test reads the whole list, not the current element, so both sensor
                    // permissions resolve to the same label within one call:
                    // [BODY_SENSORS_BACKGROUND] alone gives the background label, while
                    // [BODY_SENSORS, BODY_SENSORS_BACKGROUND] gives the plain body-sensors label
                    // once.
                    if (!permissions.contains("android.permission.BODY_SENSORS")) {
                        label = context.getString(R.string.common_permission_body_sensors_background);
                    } else {
                        label = context.getString(R.string.common_permission_body_sensors);
                    }
                    if (!labels.contains(label)) {
                        labels.add(label);
                    }
                    break;
                }
                case "android.permission.ACCESS_FINE_LOCATION":
                case "android.permission.ACCESS_COARSE_LOCATION":
                case "android.permission.ACCESS_BACKGROUND_LOCATION": {
                    String label;
                    // The background label is used only on Q and above when the list has neither
                    // fine nor coarse location: [ACCESS_BACKGROUND_LOCATION] on Q gives it, but
                    // adding ACCESS_FINE_LOCATION makes every location entry use the plain
                    // location label. Below Q all three give the plain label.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !permissions.contains("android.permission.ACCESS_FINE_LOCATION") && !permissions.contains("android.permission.ACCESS_COARSE_LOCATION")) {
                        label = context.getString(R.string.common_permission_location_background);
                    } else {
                        label = context.getString(R.string.common_permission_location);
                    }
                    if (!labels.contains(label)) {
                        labels.add(label);
                    }
                    break;
                }
                case "android.permission.RECORD_AUDIO": {
                    String label = context.getString(R.string.common_permission_microphone);
                    if (!labels.contains(label)) {
                        labels.add(label);
                    }
                    break;
                }
                case "android.permission.ACTIVITY_RECOGNITION": {
                    String label = context.getString(R.string.common_permission_activity_recognition_api29);
                    if (!labels.contains(label)) {
                        labels.add(label);
                    }
                    break;
                }
                case "android.permission.CAMERA": {
                    String label = context.getString(R.string.common_permission_camera);
                    if (!labels.contains(label)) {
                        labels.add(label);
                    }
                    break;
                }
                case "android.permission.MANAGE_EXTERNAL_STORAGE": {
                    String label = context.getString(R.string.common_permission_storage);
                    if (!labels.contains(label)) {
                        labels.add(label);
                    }
                    break;
                }
                case "android.permission.ACCESS_MEDIA_LOCATION": {
                    // Below Q this permission adds no label, so a list holding only it ends up
                    // empty and the joined text becomes the unknown-permission label.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        String label = context.getString(R.string.common_permission_access_media_location);
                        if (!labels.contains(label)) {
                            labels.add(label);
                        }
                    }
                    break;
                }
                case "android.permission.WRITE_SETTINGS": {
                    String label = context.getString(R.string.common_permission_modify_system_settings);
                    if (!labels.contains(label)) {
                        labels.add(label);
                    }
                    break;
                }
                case "android.permission.REQUEST_INSTALL_PACKAGES": {
                    String label = context.getString(R.string.common_permission_install_unknown_apps);
                    if (!labels.contains(label)) {
                        labels.add(label);
                    }
                    break;
                }
                case "android.permission.NOTIFICATION_SERVICE": {
                    String label = context.getString(R.string.common_permission_allow_notifications);
                    if (!labels.contains(label)) {
                        labels.add(label);
                    }
                    break;
                }
                case "android.permission.PACKAGE_USAGE_STATS": {
                    String label = context.getString(R.string.common_permission_apps_with_usage_access);
                    if (!labels.contains(label)) {
                        labels.add(label);
                    }
                    break;
                }
                case "android.permission.SCHEDULE_EXACT_ALARM": {
                    String label = context.getString(R.string.common_permission_alarms_reminders);
                    if (!labels.contains(label)) {
                        labels.add(label);
                    }
                    break;
                }
                case "android.permission.ACCESS_NOTIFICATION_POLICY": {
                    String label = context.getString(R.string.common_permission_do_not_disturb_access);
                    if (!labels.contains(label)) {
                        labels.add(label);
                    }
                    break;
                }
                case "android.permission.SYSTEM_ALERT_WINDOW": {
                    String label = context.getString(R.string.common_permission_display_over_other_apps);
                    if (!labels.contains(label)) {
                        labels.add(label);
                    }
                    break;
                }
                case "android.permission.BIND_NOTIFICATION_LISTENER_SERVICE": {
                    String label = context.getString(R.string.common_permission_allow_notifications_access);
                    if (!labels.contains(label)) {
                        labels.add(label);
                    }
                    break;
                }
                case "android.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS": {
                    String label = context.getString(R.string.common_permission_ignore_battery_optimize);
                    if (!labels.contains(label)) {
                        labels.add(label);
                    }
                    break;
                }
                case "android.permission.BIND_VPN_SERVICE": {
                    String label = context.getString(R.string.common_permission_vpn);
                    if (!labels.contains(label)) {
                        labels.add(label);
                    }
                    break;
                }
                case "android.permission.PICTURE_IN_PICTURE": {
                    String label = context.getString(R.string.common_permission_picture_in_picture);
                    if (!labels.contains(label)) {
                        labels.add(label);
                    }
                    break;
                }
                case "com.android.permission.GET_INSTALLED_APPS": {
                    String label = context.getString(R.string.common_permission_get_installed_apps);
                    if (!labels.contains(label)) {
                        labels.add(label);
                    }
                    break;
                }
                // Any other string, including platform permissions not listed above, is skipped
                // without changing the order of the labels already collected.
                default:
                    break;
            }
        }
        return labels;
    }

    /**
     * Joins labels in list order with "、" between them and none at either end, so [A, B, C]
     * becomes "A、B、C". A null or empty list returns the unknown-permission resource string; the
     * context is read only in that branch, so a non-empty list works even with a null context.
     */
    public static
    String joinLabels(Context context, List<String> labels) {
        if (labels == null || labels.isEmpty()) {
            return context.getString(R.string.common_permission_unknown);
        }
        StringBuilder builder = new StringBuilder();
        for (String label : labels) {
            // An empty builder means nothing has been written yet, so the first label goes in
            // without a separator.
            if (builder.length() == 0) {
                builder.append(label);
            } else {
                builder.append("、");
                builder.append(label);
            }
        }
        return builder.toString();
    }

    /**
     * Builds the same joined label text as getPermissionsText, then appends a fixed phrase chosen
     * by the first permission alone: [CAMERA, RECORD_AUDIO] gives both labels followed by the
     * camera phrase, while [RECORD_AUDIO, CAMERA] gets the audio phrase. The list must be non-null
     * and non-empty, because the label step tolerates null or empty input but get(0) then throws
     * NullPointerException or IndexOutOfBoundsException.
     */
    public static
    String getPermissionHint(Context context, List<String> permissions) {
        String permissionHint = PermissionMessages.joinLabels(context, PermissionMessages.getPermissionLabels(context, permissions));
        switch (permissions.get(0)) {
            case "android.permission.RECORD_AUDIO":
                permissionHint += ("用于录制音频");
                break;
            case "android.permission.CAMERA":
                permissionHint += ("用于拍照");
                break;
            case "android.permission.MANAGE_EXTERNAL_STORAGE":
                permissionHint += ("用于选择文件,存储导出作品");
                break;
            // Any other first permission leaves the joined label text unchanged.
            default:
        }
        return permissionHint;
    }
}
