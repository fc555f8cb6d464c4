// Stand-in for the Qiyu customer-service SDK (com.qiyukf) user info.
package com.qiyukf.unicorn.api;

public class YSFUserInfo {
    public String userId;
    public String authToken;
    public String data;
}
