package com.dallalor.zenratia.bean;

import java.util.Map;

/**
 * The result map Alipay's payV2 returns: resultStatus "9000" means paid, memo says why not.
 */
public class AliPayResult {
    private String resultStatus;
    private String memo;

    public AliPayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }
}
