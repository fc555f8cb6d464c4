/*
 * Wraps the map as given; getResultStatus returns null until parseResult has run, and stays null
 * when the map is null or lacks the key.
 */
package com.my.banana.pay.payinfo;

import java.util.Map;

/**
 * The result map Alipay's PayTask.payV2 returns; resultStatus "9000" is paid, "8000" pending.
 */
public class PayResult {
    private final Map<String, String> rawResult;
    private String resultStatus;

    public PayResult(Map<String, String> rawResult) {
        this.rawResult = rawResult;
    }

    public void parseResult() {
        if (rawResult != null) {
            resultStatus = rawResult.get("resultStatus");
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
