// Stand-in for the old WeChat SDK (com.tencent.mm.sdk): the answer WeChat hands back (command type, error code 0 = ok).
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
    public int errCode;
    public String errStr;
    private final int type;

    public BaseResp(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
