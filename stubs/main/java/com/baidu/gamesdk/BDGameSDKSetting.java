/*
 * Stand-in for the Baidu game SDK's init setting (com.baidu.gamesdk.BDGameSDKSetting): it only
 * keeps the values it is given, for the BDGameSDK stand-in and the tests to read.
 */
package com.baidu.gamesdk;

public class BDGameSDKSetting {
    public enum Orientation { PORTRAIT, LANDSCAPE }

    public enum Domain { RELEASE }

    public int appId;
    public String appKey;
    public Domain domain;
    public Orientation orientation;

    public void setAppID(int appId) {
        this.appId = appId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setDomain(Domain domain) {
        this.domain = domain;
    }

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }
}
