/*
 * Checks the channel bridge that Funcell123Plugin.init sets up: how the BDGameSDK setting comes
 * from the funcellconfig.xml channel element or from the ThirdSdk constructor, and how login, pay
 * and logout results reach the game as SDK_Object messages recorded in UnityPlayer.MESSAGES. The
 * tests drive PlatformInterface as the game would and steer outcomes through BDGameSDK's static
 * result codes and listeners. setUp and tearDown reset those statics, and tearDown also clears the
 * old-setting hook, because all of them outlive a single test.
 */
package com.dravalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.BDGameSDKSetting;
import com.calsavik.packplugin.Funcell123Plugin;
import com.dravalix.xiyou.AppHarness;
import com.dravalix.xiyou.MainActivity;
import com.lanberix.funcell.sdk.dk.api.ThirdSdk;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChannelTest {
    private Activity activity;

    @Before
    public void setUp() {
        AppHarness.reset();
    }

    @After
    public void tearDown() {
        ThirdSdk.setOdSdkSetting(null);
        AppHarness.reset();
    }

    /**
     * A null config keeps whatever asset is in place. The messages sent during init are cleared,
     * so each test sees only what its own calls produce.
     */
    private void startPlugin(String config) throws Exception {
        if (config != null) AppHarness.useConfig(config);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Funcell123Plugin.init(activity, "unity");
        UnityPlayer.MESSAGES.clear();
    }

    @Test
    public void channelInitFromTheAssetAndFromTheOtherConstructor() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // These are the values and the release domain that the packaged asset's channel element
        // gives.
        assertSetting(1000000, "placeholder-app-key", BDGameSDKSetting.Orientation.LANDSCAPE);
        assertEquals(BDGameSDKSetting.Domain.RELEASE, BDGameSDK.setting.domain);

        startPlugin("<config><channel appId=\"42\" appKey=\"key42\" orientation=\"PORTRAIT\"/></config>");
        assertSetting(42, "key42", BDGameSDKSetting.Orientation.PORTRAIT);

        // With an old-setting hook set, the constructor still builds the setting from its own
        // arguments, but it also passes the hook's id and key to the SDK, recorded as
        // "oldDKSdkSetting 7 oldKey".
        ThirdSdk.setOdSdkSetting(new ThirdSdk.OldSdkSetting() {
            public String getOldAppId() {
                return "7";
            }

            public String getOldAppKey() {
                return "oldKey";
            }
        });
        new ThirdSdk(activity, 5, "key5", BDGameSDKSetting.Orientation.LANDSCAPE);
        assertSetting(5, "key5", BDGameSDKSetting.Orientation.LANDSCAPE);
        assertTrue(BDGameSDK.CALLS.contains("oldDKSdkSetting 7 oldKey"));
    }

    @Test
    public void missingOrMalformedChannelLeavesTheSettingEmpty() throws Exception {
        startPlugin("<config><push status=\"disable\"/></config>");
        assertSetting(0, null, null);
        // appId "x42" is not a number, so the whole channel element is dropped, key and
        // orientation included; the SDK is still asked for its announcement info.
        startPlugin("<config><channel appId=\"x42\" appKey=\"key42\" orientation=\"PORTRAIT\"/></config>");
        assertSetting(0, null, null);
        assertTrue(BDGameSDK.CALLS.contains("getAnnouncementInfo"));
    }

    @Test
    public void loginReportsTheSessionAndReusesIt() throws Exception {
        startPlugin(null);
        PlatformInterface.doLogin();
        JSONObject login = loginSuccess();
        assertEquals(BDGameSDK.getLoginUid(), login.getString("uid"));
        assertEquals(BDGameSDK.getLoginAccessToken(), login.getString("token"));
        assertEquals(1, Collections.frequency(BDGameSDK.CALLS, "showFloatView"));

        UnityPlayer.MESSAGES.clear();
        // The second login gets a failing code yet yields the identical LoginSuccess and no second
        // showFloatView, so a live session is reused rather than asked for again.
        BDGameSDK.loginResultCode = -1;
        PlatformInterface.doLogin();
        assertEquals(login.toString(), loginSuccess().toString());
        assertEquals(1, Collections.frequency(BDGameSDK.CALLS, "showFloatView"));
    }

    @Test
    public void loginCancelAndFailure() throws Exception {
        startPlugin(null);
        // Expected: -20 is reported as cancel code 1 and -1 as code 0, and neither leaves a
        // session.
        BDGameSDK.loginResultCode = -20;
        PlatformInterface.doLogin();
        BDGameSDK.loginResultCode = -1;
        PlatformInterface.doLogin();
        assertEquals(Arrays.asList("SDK_Object.LoginCancelNormal(1)", "SDK_Object.LoginCancelNormal(0)"),
                UnityPlayer.MESSAGES);
        assertFalse(BDGameSDK.isLogined());
    }

    @Test
    public void payReportsTheOrderOnlyWhenPaid() throws Exception {
        startPlugin(null);
        Bundle order = new Bundle();
        order.putFloat("MONEY", 6.5f);
        order.putString("ORDER_STRING", "order-9");
        order.putString("PAY_ITEM_NAME", "Gems");
        order.putInt("PAY_ITEM_NUM", 65);

        PlatformInterface.doPay(order);
        // reset leaves payResultCode at -31, so this pay fails with a toast. The order built from
        // the bundle can still be checked: MONEY 6.5 becomes 650 cents, with ratio 10 and ext info
        // "204".
        assertEquals("支付失败：not paid", ShadowToast.getTextOfLatestToast());
        assertEquals("order-9", BDGameSDK.lastOrder.getCooperatorOrderSerial());
        assertEquals("Gems", BDGameSDK.lastOrder.productName);
        assertEquals(650, BDGameSDK.lastOrder.totalPriceCent);
        assertEquals(10, BDGameSDK.lastOrder.ratio);
        assertEquals("204", BDGameSDK.lastOrder.extInfo);
        // Every failing code, the first -31 included, sends an empty doPayCallback; only 0 sends
        // the order id.
        for (int code : new int[] {-30, -32, 0}) {
            BDGameSDK.payResultCode = code;
            PlatformInterface.doPay(order);
        }
        assertEquals(Arrays.asList("SDK_Object.doPayCallback()", "SDK_Object.doPayCallback()",
                "SDK_Object.doPayCallback()", "SDK_Object.doPayCallback(order-9)"), UnityPlayer.MESSAGES);
        assertEquals("支付成功:paid", ShadowToast.getTextOfLatestToast());
        // 2.1f lies slightly below 2.1, so 210 cents rather than 209 shows that the amount is
        // rounded, not cut off.
        order.putFloat("MONEY", 2.1f);
        PlatformInterface.doPay(order);
        assertEquals(210, BDGameSDK.lastOrder.totalPriceCent);
    }

    @Test
    public void logoutEndsTheSessionAndTheListenersLogTheGameOut() throws Exception {
        startPlugin(null);
        PlatformInterface.doLogin();
        loginSuccess();
        UnityPlayer.MESSAGES.clear();

        PlatformInterface.GameToPlatformLogout();
        assertFalse(BDGameSDK.isLogined());
        // Code 1 on either listener changes nothing; only code 0 logs the game out with
        // PlatformToGameLogoutNormal.
        BDGameSDK.changeAccountListener.onResponse(1, "not switched", null);
        BDGameSDK.sessionInvalidListener.onResponse(1, "still valid", null);
        assertTrue(UnityPlayer.MESSAGES.isEmpty());
        BDGameSDK.changeAccountListener.onResponse(0, "switched", null);
        BDGameSDK.sessionInvalidListener.onResponse(0, "invalid", null);
        assertEquals(Arrays.asList("SDK_Object.PlatformToGameLogoutNormal()",
                "SDK_Object.PlatformToGameLogoutNormal()"), UnityPlayer.MESSAGES);
    }

    /**
     * Waits for at least one message, since login results may come from another thread, then
     * parses the JSON between "SDK_Object.LoginSuccess(" and the closing parenthesis.
     */
    private static JSONObject loginSuccess() throws Exception {
        String message = AppHarness.messages(1).get(0);
        String prefix = "SDK_Object.LoginSuccess(";
        assertTrue(message, message.startsWith(prefix));
        return new JSONObject(message.substring(prefix.length(), message.length() - 1));
    }

    private static void assertSetting(int appId, String appKey, BDGameSDKSetting.Orientation orientation) {
        assertEquals(appId, BDGameSDK.setting.appId);
        assertEquals(appKey, BDGameSDK.setting.appKey);
        assertEquals(orientation, BDGameSDK.setting.orientation);
    }
}
