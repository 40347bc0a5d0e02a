/*
 * Connects an Activity to a third-party SDK wrapper and three optional modules (stats, crash
 * reporting and push), and forwards Activity lifecycle events to them. init stores the Activity
 * and builds the SDK wrapper. It then reads an XML asset whose flags decide which optional modules
 * start, and the same flags later gate the stats resume and pause calls. All state is static, so
 * one Activity drives everything, and init must run before any forward has an effect.
 */
package com.dravalix;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.lanberix.funcell.sdk.crash.api.ThirdCrash;
import com.lanberix.funcell.sdk.dk.api.ThirdSdk;
import com.lanberix.funcell.sdk.push.api.ThirdPush;
import com.lanberix.funcell.sdk.takingdata.api.ThirdStats;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Funcell123PluginInterface {
	
	private static ThirdSdk thirdSdk = null;
	private static boolean isPackTalkingdata = false;
	private static boolean isPackCrash = false;
	private static boolean isPackPush = false;
	private static Activity mContext = null;
	public static void init(Activity context, String engineName) {
		mContext = context;
		PlatformInterface.setEngineName(engineName);
		thirdSdk = new ThirdSdk(context);
		PlatformInterface.PlatformInit(context, thirdSdk, new FrameLayout(context));
		// This must come after mContext is set, because readConfig opens the asset through it, and
		// before the three checks below, because every flag stays false until the config sets it.
		readConfig();
		if(isPackTalkingdata) ThirdStats.init(context);
		if(isPackCrash) ThirdCrash.Instance().init(mContext);
		if(isPackPush) ThirdPush.Instance().init(mContext);
	}

	public static void readConfig()
	{
		try 
		{
			InputStream file = mContext.getAssets().open("funcellconfig.xml");
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder(); 
			Document dom;
			try { dom = db.parse(file); } finally { file.close(); }
			Element rootElem = dom.getDocumentElement();
			NodeList list = rootElem.getChildNodes();
			for(int i =0;i<list.getLength();i++)
			{
				// Only element nodes count, so text and comment nodes between tags are
				// skipped. Only direct children of the root are examined, and when a name repeats,
				// the last element wins.
				if(list.item(i).getNodeType() == Node.ELEMENT_NODE) 
				{
					Element el = (Element) list.item(i); 
					if(el.getNodeName().equals("talkingdata"))
					{
						// Only the exact value enable turns a module on, and any other status
						// clears its flag. A module with no element keeps whatever flag it already
						// had.
						if(el.getAttribute("status").equals("enable"))
						{
							isPackTalkingdata=true;
						}
						else {
							isPackTalkingdata=false;
						}
					}
					else if(el.getNodeName().equals("crash"))
					{
						if(el.getAttribute("status").equals("enable"))
						{
							isPackCrash=true;
						}
						else {
							isPackCrash=false;
						}
					}
					else if(el.getNodeName().equals("push"))
					{
						if(el.getAttribute("status").equals("enable"))
						{
							isPackPush=true;
						}
						else {
							isPackPush=false;
						}
					}
				}
				
			}
		} 
		catch (Exception e) 
		{
			// A missing or malformed asset only prints the error. Flags set before the failure
			// keep their values, so by default no optional module starts.
			System.err.println(e);
		}
	}
	
	public static void onStart() 
	{
		// The null check makes every forward do nothing until init has created the SDK wrapper.
		if(thirdSdk != null) thirdSdk.onStart();
		
	}
	
	public static void onRestart() 
	{
		if(thirdSdk != null) thirdSdk.onRestart();
		
	}
	
	
	public static void onResume() 
	{
		if(thirdSdk != null) thirdSdk.onResume();
		// The stats module is notified only when the config enabled it at init time.
		if(isPackTalkingdata) ThirdStats.onResume();
	}

	

	public static void onPause() 
	{
		if(thirdSdk != null) thirdSdk.onPause();
		if(isPackTalkingdata) ThirdStats.onPause();
	}

	

	public static void onStop() 
	{
		if(thirdSdk != null) thirdSdk.onStop();
		
	}

	

	public static void onBackPressed() 
	{
		if(thirdSdk != null) thirdSdk.onBackPressed();
		
	}

	

	public static void onDestroy() 
	{
		if(thirdSdk != null) thirdSdk.onDestroy();
		
	}

	
	public static void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		if(thirdSdk != null) thirdSdk.onActivityResult(requestCode, resultCode, data);
		
	}

	
	public static void onConfigurationChanged(Configuration newConfig) 
	{
		if(thirdSdk != null) thirdSdk.onConfigurationChanged(newConfig);
	}

	

	public static void onSaveInstanceState(Bundle outState) 
	{
		if(thirdSdk != null) thirdSdk.onSaveInstanceState(outState);
	}

	

	public static void onNewIntent(Intent intent) 
	{
		if(thirdSdk != null) thirdSdk.onNewIntent(intent);
	}
}
