// Stand-in for the old WeChat SDK (com.tencent.mm.sdk): a request WeChat hands to the app.
package com.tencent.mm.sdk.modelbase;

public class BaseReq {
}
