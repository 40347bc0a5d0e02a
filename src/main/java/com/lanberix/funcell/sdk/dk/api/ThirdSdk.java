/*
 * Bridges the game to the BDGameSDK classes for init, login, payment, logout and activity
 * lifecycle, reporting each outcome back through PlatformInterface's static callbacks. A
 * constructor stores the app id, key and orientation, either passed in or read by readConfig from
 * an asset XML, and then calls doInit. doInit posts all setup to the UI thread, including the ad
 * page, analytics and the account-change and session listeners. Login and pay results arrive in
 * IResponse callbacks that map SDK result codes to PlatformInterface calls. The lifecycle methods
 * depend on the objects created in that posted setup task.
 */
package com.lanberix.funcell.sdk.dk.api;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.baidu.gamesdk.ActivityAdPage;
import com.baidu.gamesdk.ActivityAnalytics;
import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.BDGameSDKSetting;
import com.baidu.gamesdk.IResponse;
import com.baidu.platformsdk.PayOrderInfo;
import com.lanberix.funcell.common.sdk.api.IThirdPlatform;
import com.dravalix.PlatformInterface;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * sdk登录，登出 使用百度
 */
public class ThirdSdk implements IThirdPlatform{

	private static final String TAG = "ThirdSdk";
	
	/**
	 * Static, so one setting serves every instance. When non-null, doInit's UI task hands its id
	 * and key to BDGameSDK.oldDKSdkSetting before BDGameSDK.init.
	 */
	private static OldSdkSetting mOdSdkSetting; //旧用户的百度appid和appkey设置
	
	private Activity mContext;
	private int mAppId;
	private String mAppKey;
	private BDGameSDKSetting.Orientation mOrientation;
	
	/**
	 * Both are created inside doInit's UI-thread task, not in the constructor, so they stay null
	 * until that task has run.
	 */
	private ActivityAdPage mActivityAdPage;
	private ActivityAnalytics mActivityAnalytics;
	
	
	/**
	 * To take effect, this must be called before the UI-thread task posted by doInit runs, because
	 * that task reads the field only once.
	 */
	public static void setOdSdkSetting(OldSdkSetting oSdkSetting)
	{
		mOdSdkSetting = oSdkSetting;
	}
	
	/**
	 * 初始化百度sdk相关参数
	 * 
	 * @param context
	 * @param appid
	 * @param appkey
	 * @param orientation
	 */
	public ThirdSdk(Activity context, int appid, String appkey, BDGameSDKSetting.Orientation orientation)
	{
		// All three fields must be set before doInit, because the task it posts builds the SDK
		// settings from them.
		mContext = context;
		mAppId = appid;
		mAppKey = appkey;
		mOrientation = orientation;
		doInit();
	}
	
	
	
	/**
	 * Takes id, key and orientation from the asset config instead of from the caller.
	 */
	public ThirdSdk(Activity context)
	{
		mContext = context;
		readConfig();
		doInit();
	}
	
	
	
	/**
	 * Scans only the direct element children of the root. If several are named "channel", the last
	 * one wins.
	 */
	public void readConfig()
	{
		//从assets/funcellconfig.xml读取channel节点的appId、appKey和orientation
		try {
			InputStream file = mContext.getAssets().open("funcellconfig.xml");
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder(); 
			Document document;
			try { document = builder.parse(file); } finally { file.close(); }

			Element root = document.getDocumentElement();

			NodeList items = root.getChildNodes();
			for (int i = 0; i < items.getLength(); i++) { 
				Node configNode = items.item(i);

				if (configNode.getNodeType() == Node.ELEMENT_NODE) {

					Element configElement = (Element) configNode;

					if (configElement.getNodeName().equals("channel")) {
						// appId is parsed first, so a missing or non-numeric value throws before
						// appKey and orientation are assigned.
						mAppId = Integer.parseInt(configElement.getAttribute("appId"));
						mAppKey = configElement.getAttribute("appKey");
						
						// Only the exact, case-sensitive text "PORTRAIT" selects portrait. Any
						// other value gives LANDSCAPE.
						if (configElement.getAttribute("orientation").equals("PORTRAIT"))
							mOrientation = BDGameSDKSetting.Orientation.PORTRAIT;
						else
							mOrientation = BDGameSDKSetting.Orientation.LANDSCAPE ;
					}
				}
			}

			
			
		} catch (Exception e) {
			// Any failure, such as a missing asset, a parse error or a bad number, is only
			// printed. Construction then continues with whatever the fields already held, which is
			// 0 and null for a fresh instance.
			System.err.println(e); 
		}
	}
	
	
	@Override
	public void doInit() {
		
		// The work is posted rather than run inline, so the constructor returns before the SDK is
		// initialised and the ad and analytics fields are assigned.
		mContext.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				
				mActivityAnalytics = new ActivityAnalytics(mContext);
				
				//加载暂停窗口
				mActivityAdPage=new ActivityAdPage(mContext,
						new ActivityAdPage.Listener(){
					
					@Override
					public void onClose() {
						Log.d(TAG, "百度 关闭暂停页，CP可以让玩家继续游戏onClose()");	
						
					}
				});
				
		    	//旧用户的百度appid和appkey
				if (mOdSdkSetting != null)
				{
					Log.i(TAG, "oappid = " + mOdSdkSetting.getOldAppId());
					// This call comes before BDGameSDK.init so that the old id and key are in
					// place when init runs.
					BDGameSDK.oldDKSdkSetting(mOdSdkSetting.getOldAppId(), mOdSdkSetting.getOldAppKey());
				}
				
				
				//百度初始化参数
				BDGameSDKSetting mBDGameSDKSetting = new BDGameSDKSetting();
				// These values come from the constructor arguments or readConfig. If readConfig
				// failed, the id is 0 and the key null here.
				mBDGameSDKSetting.setAppID(mAppId);
				mBDGameSDKSetting.setAppKey(mAppKey);
				mBDGameSDKSetting.setDomain(BDGameSDKSetting.Domain.RELEASE);
				mBDGameSDKSetting.setOrientation(mOrientation);
				
				//百度初始化
				BDGameSDK.init(mContext, mBDGameSDKSetting, new IResponse<Void>() {

					@Override
					public void onResponse(int resultCode, String resultDesc, Void extraData) {
						Log.d(TAG,"百度init , this resultCode is " + resultCode
								 + " , resultDesc = " + resultDesc + " , extraData = " + extraData);
						// Result code 0 means success. Every other code is logged as a failure and
						// goes no further.
						switch (resultCode) 
						{
						case 0:
						{
							//初始化成功
							Log.i(TAG, "百度初始化成功");
							break;
						}
						default:
							//初始化失败
							Log.i(TAG, "百度初始化失败");
							
						}
						
						
					}
					
				});
				
				 //设置切换账号回调
				setSuspendWindowChangeAccountListener();
	            //设置会话失效回调
				setSessionInvalidListener();
				
				// Both listeners are registered right after the init call and before this query,
				// all in the same UI-thread task.
				BDGameSDK.getAnnouncementInfo(mContext);//查询游戏公告
			}
		});
	}

	@Override
	public void doLogin() {
		Log.e(TAG, "doLogin");
		
		// If a session already exists, the login UI is skipped and the stored token and uid are
		// reported directly.
		if (BDGameSDK.isLogined())
		{
			// PlatformInterface.LoginSuccess is invoked off the UI thread, in both this branch and
			// the fresh-login branch.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					String token = BDGameSDK.getLoginAccessToken();
					String uid = BDGameSDK.getLoginUid();
					
					Log.i(TAG, "baidu uid = " + uid);
					// The uid fills both the second and third arguments, and the token fills both
					// the first and last.
					PlatformInterface.LoginSuccess(token,  uid, uid, "", token);
				}
			}).start();
			
		}
		else
		{
			mContext.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					
					// BDGameSDK.login is started from the UI thread, and the result comes back
					// through onResponse.
					BDGameSDK.login(new IResponse<Void>() {
						
						@Override
						public void onResponse(int resultCode, String resultDesc, final Void extraData) {
							Log.d(TAG,"this resultCode is " + resultCode
									 + " , resultDesc = " + resultDesc + " , extraData = " + extraData);
							switch (resultCode) 
							{
								case 0:
								{
									//登录成功
									Log.d(TAG,"百度登录成功");
									
									// The float button is shown only after a fresh successful
									// login, not when an existing session is reused.
									BDGameSDK.showFloatView(mContext);//显示悬浮按钮
									
									
									new Thread(new Runnable() {
										@Override
										public void run() {
											String token = BDGameSDK.getLoginAccessToken();
											String uid = BDGameSDK.getLoginUid();
											
											Log.i(TAG, "baidu uid = " + uid);
											
											PlatformInterface.LoginSuccess(token,  uid, uid, "", token);
										}
									}).start();
									
									break;
								}
								// -20 is a cancel and reports LoginCancelNormal(1). Every other
								// non-zero code reports LoginCancelNormal(0).
								case -20:
								{
                    			    Log.d(TAG,"百度取消登录");
                    			
                    			    PlatformInterface.LoginCancelNormal(1);
                    			    break;
                    			}
								default:
				                    Log.d(TAG,"百度登录失败");
				                    
                                    PlatformInterface.LoginCancelNormal(0);
				    			
				    				
				    			} 
						}
						
					});
					
				}
			});
		}
		
		
	
		
	}

	@Override
	public void doCenter(int id, String name) {
		
	}

	@Override
	public void doRegister() {
		
	}

	@Override
	public void doPay(Bundle map) {
		
		
		// buildOrderInfo always returns a new object, so this null check never skips the payment.
		PayOrderInfo order = buildOrderInfo(map);
		
		if (order != null)
		{
			// Captured as a final local so the callback can query the order by the game's own
			// order id after a success.
			final String billNo = order.getCooperatorOrderSerial();
			BDGameSDK.pay(order, null, new IResponse<PayOrderInfo>(){

				@Override
				public void onResponse(int resultCode,
						String resultDesc, PayOrderInfo extraData) {
					Log.d(TAG,"pay ,this resultCode is " + resultCode
							 + " , resultDesc = " + resultDesc + " , extraData = " + extraData);
					String text = "";
					// On success the order result is fetched actively. The three failure, cancel
					// and unknown codes send an empty string to doPayCallback. Any other code
					// sends nothing and leaves the toast text empty.
					switch (resultCode) 
					{
						case 0:
						{
							text = "支付成功:" + resultDesc;
							
							PlatformInterface.getOrderListFromSDK(billNo);//主动查询订单结果
							break;
	                    }
						case -31:
						{
							text = "支付失败：" + resultDesc;
							PlatformInterface.doPayCallback("");
							break;
						}
						case -30:
						{
							text = "取消支付";
							PlatformInterface.doPayCallback("");
							break;
						}
						case -32:
						{
							text = "订单已经提交，支付结果未知";
							PlatformInterface.doPayCallback("");
							break;
						}
	                	}
					
					// The toast is shown for every result code, whether or not a case above
					// matched.
					Toast.makeText(mContext, text, Toast.LENGTH_LONG).show();
					
				}
				
			});
			
		}
		
	}

	@Override
	public void doAntiAddictionQuery(String id, String name) {
		
	}

	@Override
	public void doBBS() {
		
	}

	@Override
	public void doFeedback() {
		
	}

	@Override
	public void doSdkStatistics() {
		
	}

	@Override
	public void doSdkNotifyZone() {
		
	}

	@Override
	public void doLevelChange() {
		
	}

	@Override
	public void doSdkOther(int id, String name) {
		
	}

	@Override
	public String getPlatFormName() {
		return "duoku";
	}
	
	@Override
	public int getPlatFormId() {
		return 204;
	}
	
	@Override
	public int exitGame() {
		return 0;
	}

	@Override
	public void GameToPlatformLogout() {
		
		// Only the SDK session is ended here. The game is not notified; game-side logout
		// notification comes from the listeners set in doInit.
		BDGameSDK.logout();
	}

	
	
	//start-----sdk 生命周期函数-----
	public void onResume()
	{
		Log.d(TAG, "百度onResume()");
		
        // Requires doInit's UI task to have run first, because both objects are created there.
        mActivityAdPage.onResume();
        mActivityAnalytics.onResume();
        
	}
	
	public void onStop()
	{
		Log.d(TAG, "百度onStop()");
		mActivityAdPage.onStop();
	}
	
	
	public void onPause(){
		Log.d(TAG, "百度onPause()");
		mActivityAdPage.onPause();
		mActivityAnalytics.onPause();
		
	}
	
	
	public void onDestroy()
	{
		Log.d(TAG, "百度onDestroy()");
		mActivityAdPage.onDestroy();
		// The float button shown after login is closed before the SDK itself is destroyed.
		BDGameSDK.closeFloatView(mContext);//关闭悬浮按钮
		BDGameSDK.destroy();
	}
	
	
	//----- sdk 生命周期函数 -----end
	
	
	//设置切换账号回调
	private void setSuspendWindowChangeAccountListener() {
            BDGameSDK.setSuspendWindowChangeAccountListener(new IResponse<Void>() {

            

			public void onResponse(int resultCode,  String resultDesc,  Void extraData) {
				Log.d(TAG,"change account ,this resultCode is " + resultCode
						 + " , resultDesc = " + resultDesc + " , extraData = " + extraData);
		        // Only result code 0 is treated as an account switch, which logs the game out.
		        // Other codes are only logged.
		        switch (resultCode) 
			    {
							case 0:
							{
								PlatformInterface.PlatformToGameLogoutNormal();
								
							break;
								}
		    
		        }
			}
		});
	}
	
	//设置会话失效回调
    private void setSessionInvalidListener() {
        BDGameSDK.setSessionInvalidListener(new IResponse<Void>() {

     

			public void onResponse(int resultCode,  String resultDesc,  Void extraData) {
				// 会话失效，开发者需要重新登录或者重启游戏(如切换账号)
				    Log.d(TAG,"会话失效，开发者需要重新登录或者重启游戏");
			        // As with the account-change listener, only code 0 leads to
			        // PlatformInterface.PlatformToGameLogoutNormal.
			        switch (resultCode) 
				    {
						case 0:
						{
							//登出游戏即可
							PlatformInterface.PlatformToGameLogoutNormal();
							break;
                        }
				    }
		   }
	   
       });
    }
    
    
    
    private PayOrderInfo buildOrderInfo(Bundle bundle) {
		// Reads the order fields that the game puts into the Bundle. MONEY is a float amount in
		// whole currency units, converted to cents below.
		float moneyAmount = bundle.getFloat("MONEY");
		String cpOrderId = bundle.getString("ORDER_STRING");
		String goodsCode = bundle.getString("PAY_ITEM_STRING");
		
		bundle.getString("PAY_CALLBACK_URL");
		String goodsName = bundle.getString("PAY_ITEM_NAME");
		int goodsCount = bundle.getInt("PAY_ITEM_NUM");//购买道具数量
				
		// Converts to cents, rounded to the nearest cent, since a float such as 2.1 gives 209.99998.
		// For example, MONEY 6.5 gives 650.0, so the price sent is 650.
		Float money = (float) Math.round(moneyAmount * 100);
		
		
		
		Log.i(TAG, "moneyAmount = " + moneyAmount + " , itemID = " + goodsCode
				+ " , order = " + cpOrderId + " , itemName = " + goodsName
				+ " , itemNum = " + goodsCount + ", money=" + money.intValue() + " , " + PlatformInterface.getClientId());
		
		
		long totalAmount = money.longValue();  // 单位；分
		int ratio = 10;        // 比例      购买1单位货币可得到的游戏币个数
		// The client id is sent with the order as its ext info, and the same id appears in the log
		// line above.
		String extInfo = PlatformInterface.getClientId();// 透传参数
		
		
		
		PayOrderInfo order = new PayOrderInfo();
		order.setCooperatorOrderSerial(cpOrderId);
		order.setProductName(goodsName);
		order.setTotalPriceCent(totalAmount);
		order.setRatio(ratio);
		order.setExtInfo(extInfo);
		
		return order;
	}



	@Override
	public void startCopyFiles() {
		
	}



	@Override
	public void TotalUI(String str) {
		
	}

	
	@Override
	public void onStart() {
		
	}

	@Override
	public void onRestart() {
		
	}

	@Override
	public void onBackPressed() {
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		
	}

	@Override
	public void onNewIntent(Intent intent) {
		
	}
	

	@Override
	public void doFacebookShare(String name, String caption, String description, String picture, String resultCallback) {
		
	}


	private PlatformInterface.OnHideGmaeLogoCallback onHideGmaeLogoCallback;
	@Override
	public void showLogo() {
		
	}
	
	public void setOnHideGmaeLogoCallback(PlatformInterface.OnHideGmaeLogoCallback callback)
	{
		onHideGmaeLogoCallback = callback;
	}


	@Override
	public void doActivateStaticstics() {
		
	}



	@Override
	public String getDownloadUrl() {
		return null;
	}



	@Override
	public void doIntoGameStaticstics() {
		
	}
	
	

	/**
	 * Supplies the old app id and key as strings. Register an implementation through
	 * setOdSdkSetting before init runs.
	 */
	public interface OldSdkSetting
	{
		String getOldAppId();
		String getOldAppKey();
	}
	

}
