// Stand-in for the Qiyu customer-service SDK (com.qiyukf) notification settings.
package com.qiyukf.nimlib.sdk;

public class StatusBarNotificationConfig {
}
