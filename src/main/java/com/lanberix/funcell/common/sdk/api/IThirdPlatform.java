/*
 * What a channel SDK bridge offers the game: init, login, pay, logout and the other platform
 * calls, the platform's name and id, and the Activity lifecycle forwards. ThirdSdk implements it
 * and PlatformInterface hands the game's calls on to it.
 */
package com.lanberix.funcell.common.sdk.api;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public interface IThirdPlatform {
	void doInit();

	void doLogin();

	void doCenter(int id, String name);

	void doRegister();

	void doPay(Bundle map);

	void doAntiAddictionQuery(String id, String name);

	void doBBS();

	void doFeedback();

	void doSdkStatistics();

	void doSdkNotifyZone();

	void doLevelChange();

	void doSdkOther(int id, String name);

	String getPlatFormName();

	int getPlatFormId();

	int exitGame();

	void GameToPlatformLogout();

	void startCopyFiles();

	void TotalUI(String str);

	void onStart();

	void onRestart();

	void onBackPressed();

	void onActivityResult(int requestCode, int resultCode, Intent data);

	void onConfigurationChanged(Configuration newConfig);

	void onSaveInstanceState(Bundle outState);

	void onNewIntent(Intent intent);

	void doFacebookShare(String name, String caption, String description, String picture, String resultCallback);

	void showLogo();

	void doActivateStaticstics();

	String getDownloadUrl();

	void doIntoGameStaticstics();
}
