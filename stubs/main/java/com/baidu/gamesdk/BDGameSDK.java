/*
 * Stand-in for the Baidu game SDK's entry point (com.baidu.gamesdk.BDGameSDK): sign-in, billing
 * and the SDK's own views, which can't be had here. It keeps what it is told and answers plainly:
 * init answers 0 when the setting has an app id and key; login answers loginResultCode (0 unless a
 * test sets it) and on 0 opens a session with a uid and token of its own; pay answers
 * payResultCode, unpaid (-31) unless a test sets it. The account-switch and session-invalid
 * listeners are kept for a test to call, and every other call is only recorded in CALLS.
 */
package com.baidu.gamesdk;

import android.app.Activity;

import com.baidu.platformsdk.PayOrderInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class BDGameSDK {
    public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());
    public static int loginResultCode = 0;
    public static int payResultCode = -31;
    public static BDGameSDKSetting setting;
    public static PayOrderInfo lastOrder;
    public static IResponse<Void> changeAccountListener;
    public static IResponse<Void> sessionInvalidListener;

    private static int sessions;
    private static String uid;
    private static String token;

    public static void oldDKSdkSetting(String appId, String appKey) {
        CALLS.add("oldDKSdkSetting " + appId + " " + appKey);
    }

    public static void init(Activity activity, BDGameSDKSetting bdGameSDKSetting, IResponse<Void> response) {
        setting = bdGameSDKSetting;
        boolean complete = setting.appId != 0 && setting.appKey != null && !setting.appKey.isEmpty();
        response.onResponse(complete ? 0 : -10, complete ? "init ok" : "no app id or key", null);
    }

    public static void setSuspendWindowChangeAccountListener(IResponse<Void> listener) {
        changeAccountListener = listener;
    }

    public static void setSessionInvalidListener(IResponse<Void> listener) {
        sessionInvalidListener = listener;
    }

    public static void getAnnouncementInfo(Activity activity) {
        CALLS.add("getAnnouncementInfo");
    }

    public static void login(IResponse<Void> response) {
        if (loginResultCode == 0) {
            uid = String.valueOf(++sessions);
            token = UUID.randomUUID().toString();
        }
        response.onResponse(loginResultCode, loginResultCode == 0 ? "login ok" : "login failed", null);
    }

    public static boolean isLogined() {
        return uid != null;
    }

    public static String getLoginUid() {
        return uid;
    }

    public static String getLoginAccessToken() {
        return token;
    }

    public static void logout() {
        uid = null;
        token = null;
    }

    public static void pay(PayOrderInfo order, String notifyUrl, IResponse<PayOrderInfo> response) {
        lastOrder = order;
        response.onResponse(payResultCode, payResultCode == 0 ? "paid" : "not paid", order);
    }

    public static void showFloatView(Activity activity) {
        CALLS.add("showFloatView");
    }

    public static void closeFloatView(Activity activity) {
        CALLS.add("closeFloatView");
    }

    public static void destroy() {
        CALLS.add("destroy");
    }
}
