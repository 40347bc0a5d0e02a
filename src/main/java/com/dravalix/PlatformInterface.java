/*
 * The game's door to the channel SDK. PlatformInit keeps the Activity and the platform bridge
 * that Funcell123PluginInterface builds; the game's login, pay and logout calls are handed on to
 * that bridge, and the bridge reports each outcome back through the static callbacks here, which
 * send it to the game's SDK_Object receiver as a message named after the callback.
 */
package com.dravalix;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

import com.lanberix.funcell.common.sdk.api.IThirdPlatform;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public class PlatformInterface {

	private static final String TAG = "PlatformInterface";

	private static String mEngineName;
	private static Activity mActivity;
	private static IThirdPlatform mPlatform;
	private static FrameLayout mLayout;

	public interface OnHideGmaeLogoCallback {
	}

	public static void setEngineName(String engineName) {
		mEngineName = engineName;
	}

	public static void PlatformInit(Activity activity, IThirdPlatform platform, FrameLayout layout) {
		mActivity = activity;
		mPlatform = platform;
		mLayout = layout;
	}

	public static void doLogin() {
		mPlatform.doLogin();
	}

	public static void doPay(Bundle bundle) {
		mPlatform.doPay(bundle);
	}

	public static void GameToPlatformLogout() {
		mPlatform.GameToPlatformLogout();
	}

	public static String getClientId() {
		return String.valueOf(mPlatform.getPlatFormId());
	}

	public static void LoginSuccess(String token, String uid, String userName, String extra, String session) {
		try {
			JSONObject obj = new JSONObject();
			obj.put("token", token);
			obj.put("uid", uid);
			obj.put("userName", userName);
			obj.put("extra", extra);
			obj.put("session", session);
			sendToGame("LoginSuccess", obj.toString());
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	public static void LoginCancelNormal(int code) {
		sendToGame("LoginCancelNormal", String.valueOf(code));
	}

	public static void PlatformToGameLogoutNormal() {
		sendToGame("PlatformToGameLogoutNormal", "");
	}

	public static void doPayCallback(String order) {
		sendToGame("doPayCallback", order);
	}

	public static void getOrderListFromSDK(String billNo) {
		doPayCallback(billNo);
	}

	private static void sendToGame(String method, String arg) {
		Log.d(TAG, method + " " + arg);
		if ("unity".equals(mEngineName)) {
			UnityPlayer.UnitySendMessage("SDK_Object", method, arg);
		}
	}
}
