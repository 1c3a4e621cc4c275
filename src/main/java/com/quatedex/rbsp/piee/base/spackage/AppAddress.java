/*
 * Plain mutable holder pairing an application code with a gate code; both start null and pass
 * through the accessors unchanged.
 */
package com.quatedex.rbsp.piee.base.spackage;

public class AppAddress {

    private String appCode;

    private String gateCode;

    public String getAppCode() {
        return appCode;
    }

    public String getGateCode() {
        return gateCode;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public void setGateCode(String gateCode) {
        this.gateCode = gateCode;
    }


}
