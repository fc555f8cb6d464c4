// Stand-in for the Alibaba NUI speech SDK (com.alibaba.idst.nui) result.
package com.alibaba.idst.nui;

public class AsrResult {
    public String asrResult;
}
