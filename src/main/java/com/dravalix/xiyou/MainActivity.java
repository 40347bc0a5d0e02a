/*
 * Hosts the Unity player inside a NativeActivity, relays lifecycle, touch and key events to it,
 * and reports device state back to Unity as messages to the SDK_Object receiver. When the
 * funcellconfig.xml asset exists, a static flag turns on forwarding of every lifecycle call to the
 * packaged plugin. A handler on the main thread runs deferred work in order: a memory clean posted
 * from onCreate, and the init step posted by findLoginType, which registers the battery and signal
 * listeners. Static fields hold the activity, the handler and the system services, so the static
 * helpers work only after onCreate.
 */
package com.dravalix.xiyou;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.NativeActivity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.CellSignalStrength;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.calsavik.packplugin.Funcell123Plugin;
import com.calsavik.xiyou.R;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class MainActivity extends NativeActivity{
    protected UnityPlayer mUnityPlayer;
    private Button tvXiaomiTip;
    private static BatteryReceiver mBatteryReceiver;
    /**
     * Holds the last mobile-signal level on the 1 to 5 scale of dbmToLevel, starting at 5.
     */
    int gsmLevel =  5;
    private static MyPhoneStateListener MyListener;
    private static TelephonyManager Tel;
	private static XiyouHandler2 hd2;
	private static boolean isSkipMP4 = false;
	/**
	 * Starts true, so touches are swallowed from launch until a finger lifts or setisMP4Playing
	 * clears it.
	 */
	private static boolean isMP4Playing = true;
	
	private static String funcellConfig = "funcellconfig.xml";
	/**
	 * Becomes true once the config asset opens, and gates every Funcell123Plugin forward in this
	 * class.
	 */
	private static boolean bisSDKLogin = false;

    // Setup activity layout
    @Override protected void onCreate (Bundle savedInstanceState)
    {
    	// Window features must be requested before any content is set, so this runs ahead of the
    	// super call and setContentView.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	super.onCreate(savedInstanceState);
    	mainActivity =this;
    	hd2 = new XiyouHandler2();
    	// Opening the asset throws when it is absent, which leaves the flag false. The memory
    	// clean is queued on hd2 and runs only after onCreate returns, by which time
    	// mActivityManager is set.
    	try {
    		InputStream config = getAssets().open(funcellConfig);
    		if(config!= null)
			{
    			config.close();
    			
    			clearMemory();
				bisSDKLogin = true;
			}
		} catch (Exception e) {
		}
    	// Passing null stops the NativeActivity from handing the window surface to its native
    	// callbacks, which leaves the UnityPlayer view to render.
    	getWindow().takeSurface(null);
        getWindow().setFormat(PixelFormat.RGBX_8888);
        
        mActivityManager  = (ActivityManager)getSystemService (Service.ACTIVITY_SERVICE);

		/**
		 * 保持屏幕常亮
		 */
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mUnityPlayer = new UnityPlayer(this);
        // Fullscreen is the default when Unity's settings carry no hide_status_bar entry.
        if (mUnityPlayer.getSettings().getBoolean("hide_status_bar", true))
            getWindow().setFlags (WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                  WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
        // The plugin is initialized only after the Unity view exists, and Unity is told to apply
        // the SDK settings right after.
        if(bisSDKLogin)
        {
        	Funcell123Plugin.init(this,"unity");
        	sendU3dMessage("SetSDKSetting");
        }
    }
   

    // Quit Unity
    @Override protected void onDestroy ()
    {
    	mUnityPlayer.quit();
    	// Unregisters the receiver that init registered, if it ran since the last destroy, and
    	// stops the signal listener.
    	if (mBatteryReceiver != null) unregisterReceiver(mBatteryReceiver);
    	mBatteryReceiver = null;
    	if (Tel != null) Tel.listen(MyListener, PhoneStateListener.LISTEN_NONE);
    	if(bisSDKLogin)
    	{
    		Funcell123Plugin.onDestroy();
    	}
        super.onDestroy();
    }

    // Pause Unity
    @Override protected void onPause()
    {
        super.onPause();
        if(bisSDKLogin)
        {
        	Funcell123Plugin.onPause();
        }
        mUnityPlayer.pause();
    }

    // Resume Unity
    @Override protected void onResume()
    {
        super.onResume();
        if(bisSDKLogin)
        {
        	Funcell123Plugin.onResume();
        }
        mUnityPlayer.resume();
    }

    // Low Memory Unity
    @Override public void onLowMemory()
    {
        super.onLowMemory();
        sendU3dMessage("onLowMemory");
    }

    /**
     * Calls the named method on the SDK_Object receiver with an empty argument. The JSON overload
     * further down sends a serialized object instead.
     */
    private static void sendU3dMessage(String func) {
		UnityPlayer.UnitySendMessage("SDK_Object", func, "");
	}
    
    @Override public void onBackPressed()
    {
    	super.onBackPressed();
    	if(bisSDKLogin)
        {
        	Funcell123Plugin.onBackPressed();
        }
    	sendU3dMessage("onBackPressed");
    }

    @Override public void onConfigurationChanged(Configuration newConfig)
    {
    	super.onConfigurationChanged(newConfig);
    	
    	if(bisSDKLogin)
        {
        	Funcell123Plugin.onConfigurationChanged(newConfig);
        }
    	mUnityPlayer.configurationChanged(newConfig);
    }

    @Override public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    @Override public boolean onTouchEvent(MotionEvent event)
    {
        return mUnityPlayer.injectEvent(event);
    }

    /*API12*/ public boolean onGenericMotionEvent(MotionEvent event)
    {
        return mUnityPlayer.injectEvent(event);
    }

	// Pass any events not handled by (unfocused) views straight to UnityPlayer
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) { return mUnityPlayer.injectEvent(event); }
    @Override public boolean onKeyUp(int keyCode, KeyEvent event)
    { 
    	switch(keyCode)
    	{
    	// A released back key reaches Unity twice: once as an onBackPressed message and once as
    	// the raw event.
    	case KeyEvent.KEYCODE_BACK:
    		sendU3dMessage("onBackPressed");    		
    		break;

    	}
    	return mUnityPlayer.injectEvent(event);
    }

    // ACTION_MULTIPLE key events go straight to UnityPlayer
    @Override public boolean dispatchKeyEvent(KeyEvent event)
    {
    	if(event.getAction() == KeyEvent.ACTION_MULTIPLE)
    		return mUnityPlayer.injectEvent(event);
    	return super.dispatchKeyEvent(event);
    }
    
    @Override
	public boolean dispatchTouchEvent(MotionEvent event) {
    	
    	// While the intro plays, every touch is consumed and returns false without reaching any
    	// view. The first ACTION_UP ends that mode and marks it skipped, and later touches
    	// dispatch normally.
    	boolean ret =false; 
		if(isMP4Playing)
		{
			if(event.getAction() == MotionEvent.ACTION_UP)
			{
				isSkipMP4=true;
				isMP4Playing=false;
			}
		}
		else{
			 ret = super.dispatchTouchEvent(event);
		}
		return ret;
	}
	
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	super.onActivityResult(requestCode, resultCode, data);
        if(bisSDKLogin)
        {
        	Funcell123Plugin.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    @Override protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if(bisSDKLogin)
        {
        	Funcell123Plugin.onSaveInstanceState(outState);
        }
    }
    
    @Override protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        if(bisSDKLogin)
        {
        	Funcell123Plugin.onNewIntent(intent);
        }
    }

    @Override 
    protected void onStart(){
    	super.onStart();
    	if(bisSDKLogin)
        {
        	Funcell123Plugin.onStart();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if(bisSDKLogin)
        {
        	Funcell123Plugin.onRestart();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        if(bisSDKLogin)
        {
        	Funcell123Plugin.onStop();
        }
    }
 
    
    private WindowManager mWindowManager = null;
    private WindowManager.LayoutParams wmParams = null;
    /**
     * Prepares parameters for an 800 by 160 overlay window that never takes focus and passes
     * touches outside it to the windows below. createFloatView reads these fields, so this must
     * run first.
     */
    private void initFloatImage() {
    	// 获取WindowManager
    	mWindowManager = (WindowManager)getApplicationContext()
    			.getSystemService(Context.WINDOW_SERVICE);
    	//设置LayoutParams(全局变量）相关参数
    	wmParams = new WindowManager.LayoutParams();
    	wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;   // 系统窗口，一般都在应用程序窗口之上

    	wmParams.format = PixelFormat.RGBA_8888;
    	/** 
    	 *悬浮窗口永远不会获得焦点，窗口区域之外的触摸事件传给后面的窗口
    	 */
    	wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
    	| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
    	
    	/**
    	 *  调整悬浮窗口大小
    	 */
    	System.out.println("*************" + wmParams.y);

    	wmParams.width = 800;

    	wmParams.height = 160;

    	}

    @SuppressLint("NewApi")
    private void createFloatView() {
    	// Builds a button that opens the system settings screen and adds it as an overlay, using
    	// the parameters from initFloatImage.
    	tvXiaomiTip = new Button(this);
    	tvXiaomiTip.setText(R.string.settingTip);
    	tvXiaomiTip.setAlpha(0.8f);
    	tvXiaomiTip.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(Settings.ACTION_SETTINGS);
				startActivity(intent);
			}
		});
    	wmParams.gravity = Gravity.TOP;
    	mWindowManager.addView(tvXiaomiTip, wmParams);
}

    public void init()
    {
    	// Runs on hd2 after findLoginType posts INIT_AFTER_UNITY. The receiver stored here is the
    	// one onDestroy unregisters.
    	Log.d("unity","init()");
    	//电池事件接收器
    	IntentFilter  mBatteryFilter = new IntentFilter (Intent.ACTION_BATTERY_CHANGED);
		mBatteryReceiver = new BatteryReceiver();
		mainActivity.registerReceiver(mBatteryReceiver,mBatteryFilter);
		
		//获取手机信号变化
		MyListener   = new MyPhoneStateListener();          
		Tel = (TelephonyManager) mainActivity.getSystemService(Service.TELEPHONY_SERVICE);
		Tel.listen(MyListener  , PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
		
		dialogIfMIUI2();
    }
    
    public void dialogIfMIUI2() {
    	String s = getDeviceInfo();
    	Log.d("unity",s);
		// Only devices whose manufacturer string contains this name get the tip.
		if(s.contains("Xiaomi"))
		{
			SharedPreferences sp = this.getSharedPreferences("data", MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			int value = sp.getInt("showTimes", 1);
			Log.d("unity",""+value+"value");
			// showTimes starts at 1 and rises after each showing, so the tip appears at most three
			// times: values 1, 2 and 3 show it, and 4 stops it.
			if(value<=3)
			{
				initFloatImage();
				createFloatView();
				// The timer removes the overlay after 1000 * 10 ms, which is ten seconds, and does
				// so on the timer's own thread, which then ends.
				final Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						mWindowManager.removeView(tvXiaomiTip);
						timer.cancel();
					}
				}, 1000 * 10);
				editor.putInt("showTimes", value+1);
				editor.commit();
			}
			
		}
    }
    
    /**
     * Maps a signal strength in dBm to a 1 to 5 scale by thresholds. For example, -73 fails -65
     * but meets -80, giving 4, and anything below -100 gives 1.
     */
    public static int dbmToLevel(int dbm)
    {
        int level = 0;
        if (dbm >= -65)
        {
            level = 5;
        } 
        else if (dbm >= -80)
        {
            level = 4;
        } 
        else if (dbm >= -90)
        {
            level = 3;
        } 
        else if (dbm >= -100)
        {
            level = 2;
        }
        else
        {
            level = 1;
        }
        return level;
    }
    
    //获取手机信号 类
    private class MyPhoneStateListener extends PhoneStateListener  
    {  
        /* Get the Signal strength from the provider, each time there is an update 
         * 从提供商获取到信号的强弱，每次都会更改强度
         * */  
        @Override  
        public void onSignalStrengthsChanged(SignalStrength signalStrength)   
        {  
            super.onSignalStrengthsChanged(signalStrength);  
          
           // Converts the GSM ASU reading to dBm, so ASU 20 gives 20 * 2 - 113 = -73 dBm. 99 is the
           // unknown reading that LTE and CDMA give: the dBm then comes from the strongest cell that
           // reports one (none counts as no signal), or before API 29 from the CDMA reading.
           int asu = signalStrength.getGsmSignalStrength();
           int gsmDbm = asu * 2 - 113;// 将其转化为dbm
           if (asu == 99 && Build.VERSION.SDK_INT < 29) gsmDbm = signalStrength.getCdmaDbm();
           else if (asu == 99)
           {
               gsmDbm = -113;
               for (CellSignalStrength cell : signalStrength.getCellSignalStrengths())
                   gsmDbm = Math.max(gsmDbm, cell.getDbm());
           }
           
            // gsmLevel always tracks the mobile signal, whichever network is active.
            MainActivity.this.gsmLevel = dbmToLevel(gsmDbm);  
            int connectedType = getConnectedType();
            JSONObject obj =new JSONObject();
            // The level stays 0 when the active network is neither Wi-Fi nor mobile, including the
            // -1 returned when nothing is connected. Wi-Fi uses the RSSI from getWifiRssi in place
            // of the GSM value.
            int level = 0;
        	if(connectedType == ConnectivityManager.TYPE_WIFI)
        	{
        		
        		level = dbmToLevel(getWifiRssi());
        	}
        	else if(connectedType ==  ConnectivityManager.TYPE_MOBILE)
        	{
        		level = dbmToLevel(gsmDbm);
        	}
            
            try {
            	obj.put("type", connectedType);
            	obj.put("level", level);
            	// Unity receives a JSON pair such as type 1 for Wi-Fi with level 4.
            	sendU3dMessage("setSignalStrength", obj);
            } catch (Exception e) {
            }
        }  
  
    }; 
    public int getWifiRssi()
    {
         WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);  
        WifiInfo winfo = wifiManager.getConnectionInfo();
        return winfo.getRssi();
    }
    /**
     * 打开系统WiFi设置界面
     */
    public static void openWiFiSettingActivity() {
        mainActivity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }
    //=====================unity3d 调用的函数 用 UnitySendMessage=====================	
    public static void setBatteryToUnity(int p)
    {
    	 try {  
    		 JSONObject obj =new JSONObject();
    		 obj.put( "battery", p );    	
    		 sendU3dMessage("setBatteryToUnity", obj);
        } catch (Exception e) {  
        	Log.d("unity",e.toString());
        }   
    }
    //获取网络状态
    public static int getConnectedType() { 
    	// Returns -1 before onCreate has stored the activity or when no available network is
    	// active. Otherwise it returns the ConnectivityManager type constant.
    	if(mainActivity !=null)
    	{
		ConnectivityManager connectMgr = (ConnectivityManager)  
				mainActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = connectMgr.getActiveNetworkInfo(); 
		if (mNetworkInfo != null && mNetworkInfo.isAvailable()) {
			return mNetworkInfo.getType();
		}
    	}
		return -1;
	} 
	//============================================================================
    
    //手机设备
    public static String getDeviceInfo()
    {
    	return Build.MANUFACTURER;
    }
    private static void sendU3dMessage(String func,JSONObject jsonObj)
    {
		UnityPlayer.UnitySendMessage("SDK_Object", func, jsonObj.toString());
		Log.d("unity","sendU3dMessage" +func +  "    " + jsonObj.toString() );
    }
    
    protected static ActivityManager mActivityManager = null;
    public static double GetFreeDiskspaceMByte()
    {   
    	// Gives the available external storage in MiB: block size times free blocks, shifted right
    	// by 20, so 2,147,483,648 bytes gives 2048.
    	StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());   
    	long size = (long)stat.getBlockSize() * stat.getAvailableBlocks();   
    	return size >> 20;   
    }  
	public static int getSystemFreeMemory()
	{
		// Returns 0 until onCreate fetches the ActivityManager, and the handlers' threshold of 300
		// counts that 0 as low memory.
		if(mActivityManager ==null)
			return 0;
        ActivityManager.MemoryInfo minfo = new ActivityManager.MemoryInfo();
        mActivityManager.getMemoryInfo(minfo);
        long iFreeMem = minfo.availMem;
        
        Log.d("unity","getSystemFreeMemory()="+iFreeMem / (1024 * 1024));
        
        // availMem is in bytes, so shifting by 20 gives MiB.
        return (int)(iFreeMem >> 20);
	}
	// 获取应用所占用的内存大小
	
	public static int getUsedMemoryBySelf() {
		if(mActivityManager ==null)
			return 0;
		int memSize = 0;
		try {
			int pid = android.os.Process.myPid();
			// getTotalPss reports kilobytes, and the shift by 10 below converts that to megabytes,
			// so 153600 kB becomes 150. A failure leaves the result at 0.
			Debug.MemoryInfo[] mInfo = mActivityManager.getProcessMemoryInfo(new int[] { pid });
			if (mInfo != null && mInfo[0] != null) {
				memSize = mInfo[0].getTotalPss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		memSize = memSize >> 10;
		Log.d("unity","getUsedMemoryBySelf()="+memSize);
		return memSize;
	}
    
//-------------------------------内存优化-------------------------------------
  public static void deleteFile(File mFile) {
	  	// Deletes depth-first: files go directly, and directories go after their contents. An
	  	// empty or unlistable directory is removed at once, and a path that is neither a file nor
	  	// a directory is left alone.
	  	if(mFile.isFile())
    	{
    		mFile.delete();
    	}
  		else if(mFile.isDirectory())
    	{
  			File files [] = mFile.listFiles();
    	      if(files==null || files.length == 0){
    	    	  mFile.delete();
    	          return;
    	      }

    	      for(int i = 0; i < files.length; i++){
    	          deleteFile(files[i]);
    	      }
    	      mFile.delete();
    	    }
  } 
    
    //清理内存
    public void clearMemory()
    {
    	// Posts the clean rather than running it, so it happens on hd2's thread after the current
    	// main-thread work finishes.
    	Message m =new Message();
		m.obj=mainActivity;
		m.what=XiyouHandler2.CLEAR_MEMORY;		
		hd2.sendMessage(m);
    }
    
	/**
	 * Created on the main thread in onCreate, so its messages run on the main looper. As an inner
	 * class it can call the activity's init directly.
	 */
	class XiyouHandler2 extends Handler {
		public static final int CLEAR_MEMORY = 1;
		public static final int INIT_AFTER_UNITY = 2;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case CLEAR_MEMORY:
				Log.d("unity", "CLEAR_MEMORY called at line ");
				// Cleans only when getSystemFreeMemory reports less than 300 MiB free.
				if (MainActivity.getSystemFreeMemory() < 300) {
					Funcell123Plugin.cleanMemory(mainActivity
							.getApplicationContext());
				}
				break;
			case INIT_AFTER_UNITY:
				init();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Needs onCreate to have run, because it reads assets through mainActivity and posts to hd2.
	 * Whether or not the asset opens, it always queues INIT_AFTER_UNITY.
	 */
	public static void findLoginType()
	{
		 try {
			 Log.d("unity","###call     findLoginType");
				InputStream config = mainActivity.getAssets().open(funcellConfig);
				if(config!= null)
				{
					config.close();
					bisSDKLogin = true;
					sendU3dMessage("SetSDKSetting");
				}
			} catch (Exception e) {
			}
		 
			Message m =new Message();
			m.obj=mainActivity;
			m.what=XiyouHandler2.INIT_AFTER_UNITY;		
			hd2.sendMessage(m);
	}
	
	private void setResFolder(String resFolderName)
	{
		 try {
			  JSONObject obj =new JSONObject();
	    	  obj.put( "ResFolderName", resFolderName );
	    	  // Unity receives the folder name under the key ResFolderName.
	    	  sendU3dMessage("setAndroidResFolder", obj);
			} catch (Exception e) {
			}
		 
	}
	
	//清理sd里的res文件夹
	public void delResOnFirstRun()
	{
		SharedPreferences sharedPreferences = getSharedPreferences("DSGL", MODE_PRIVATE);      
		 // isFirstRun defaults to true, so the first call deletes the package-named folder on
		 // external storage and then stores false. Later calls do nothing.
		 boolean isFirstRun = sharedPreferences.getBoolean("isFirstRun", true);    
		if(isFirstRun)
		{
			
			File f = new File(Environment.getExternalStorageDirectory().getPath()+"/"+getPackageName());
			 if(f.exists())
			 {
				 deleteFile(f);
			 }
			 
			SharedPreferences.Editor editor = sharedPreferences.edit();  
			editor.putBoolean("isFirstRun", false);            
			editor.commit(); // 提交修改 
		 
		}
	}
	
	public static void setisMP4Playing(boolean is)
	{
		// Setting this true again makes dispatchTouchEvent swallow touches until the next finger
		// lift.
		isMP4Playing = is;
	}
	/**
	 * Set in onCreate and read by every static helper, and null until then.
	 */
	public static Activity mainActivity = null;
}
