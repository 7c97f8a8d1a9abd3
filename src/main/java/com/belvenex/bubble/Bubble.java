/*
 * Runs the Cocos2d-x Lua game as an Android activity and connects it to the JPay billing SDK.
 * onCreate stores the instance in s_instance, reads the channel ID from manifest meta-data, builds
 * a query string of device details, sets up JPay and the charge callback, and then tells native
 * code that the app info is ready. Static methods such as payForProduct and
 * getFirstEnterRequestData read s_instance, so onCreate must run before they are called. Payment
 * requests go through mPayHandler to JPay, and results go back to native code through the native
 * callbacks.
 */
package com.belvenex.bubble;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.jpay.sdk.JPay;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;

public class Bubble extends Cocos2dxActivity {
    static {
        // Loads the native library that holds the native methods declared below; it runs once when
        // the class is first loaded, before any of them can be called.
        System.loadLibrary("cocos2dlua");
    }
    
    static Bubble s_instance = null;
    String mFirstEnterRequestData  = null;
    
    static String jpay_cId		= "YOUR_JPAY_CID";
    static String jpay_vCode	= "YOUR_JPAY_VCODE";
    static String jpay_appId	= "YOUR_JPAY_APP_ID";
    /**
     * Default channel; initAppInfo overwrites it from manifest meta-data before initPhoneInfo and
     * JPay init read it.
     */
    static int 	channel_ID	= 30001;
    static int game_ID		= 10007;
    
    private JPay.IChargeResult	mChargeResultCb = null;
    
    Map<String, PayInfo>	mPayInfos = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState); 
    	
    	s_instance = this;
    	
    	// Order matters: initAppInfo must set channel_ID before initPhoneInfo copies it into the
    	// request string and before JPay init receives it.
    	initAppInfo();
    	initPhoneInfo();
    	
    	JPay.getInstance().init(this, jpay_cId, jpay_vCode, jpay_appId, Integer.toString(channel_ID));
    	initChargeResult();
    	
    	Log.d("bubble", "nativeOnAppInfoInit");
    	nativeOnAppInfoInit();
    }
    
    private void initAppInfo() {
    	Log.d("bubble", "initAppInfo");
    	try {
    		ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
    		// Bundle.getInt returns 0 when CHANNEL_ID is absent, so a missing entry gives channel
    		// 0 rather than keeping 30001.
    		channel_ID = appInfo.metaData.getInt("CHANNEL_ID");

    	} catch (PackageManager.NameNotFoundException e) {
    		e.printStackTrace();
    	}
    }
    
    private void initPhoneInfo() {
    	TelephonyManager tm =(TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

	    String model = android.os.Build.MODEL;// 手机型号
	    String imei = tm.getDeviceId(); 
	    String networkType = Integer.toString(tm.getNetworkType());
	    // Uri.encode percent-escapes the model so spaces cannot split the query, e.g. "Pixel 5"
	    // becomes "Pixel%205".
	    String product = Uri.encode(model);
	    String system = "Android";
	    String sign = "YOUR_SIGN";
	    String version = android.os.Build.VERSION.SDK_INT + "";
	    String channelID = channel_ID + "";

	    // The other values are appended unescaped; with game 10007 and channel 30001 the string
	    // contains "game_id=10007" and ends with "channelID=30001".
	    mFirstEnterRequestData = "product="+product+"&imei="+imei+"&networkInfo="+networkType+"&game_id="+game_ID+"&sign="+sign+"&version="+version+"&system="+system+"&channelID="+channelID;
	    Log.d("bubble", "mFirstEnterRequestData:" + mFirstEnterRequestData);
	    
    }
    
    public static int getChannelID(){
    	Log.d("bubble", "channel_ID:" + channel_ID);
    	return channel_ID;
    }
    
    
    /**
     * Reads through s_instance, so a call before onCreate throws NullPointerException.
     */
    public static String getFirstEnterRequestData(){
    	Log.d("bubble", "getFirstEnterRequestData:" + s_instance.mFirstEnterRequestData);
    	return s_instance.mFirstEnterRequestData;
    }
 
    private void initChargeResult() {
	mChargeResultCb = new JPay.IChargeResult() {
	    @Override
	    public void onChargeResult(int retCode, String retMsg) {
	    	Log.d("bubble", "onChargeResult" + retMsg);
		// Code 0 reports success and code 1 reports failure, each with a toast and a native call;
		// code 4 calls only the cancel callback, with no toast; any other code only shows retMsg
		// and reaches no native callback.
		if(retCode == 0){
		    Toast.makeText(s_instance, "支付成功", Toast.LENGTH_SHORT).show();
		    nativeOnPaySuccessful();
		} else if(retCode == 1 ){
		    Toast.makeText(s_instance, "支付失败", Toast.LENGTH_SHORT).show();
		    nativeOnPayFailed();
		} else if(retCode == 4){
		    nativeOnPayCanceled();
		} else {
		    Toast.makeText(s_instance, retMsg, Toast.LENGTH_SHORT).show();
		}
	    }
	};
    }
    
    class PayInfo {
	public String	price	= "0";
	public int		orderID	= 0;
    }
    
    public PayInfo createPayInfo(String price ,int orderID){
    	PayInfo payInfo = new PayInfo();
    	payInfo.price = price;
    	payInfo.orderID = orderID;
    	return payInfo;
    }
    /**
     * Can be called from any thread; it posts a message with what 1, carrying the price and order
     * ID, and mPayHandler performs the charge on its own thread.
     */
    public static void payForProduct(String price ,int orderID) {
    	Log.d("bubble", "payForProduct:" + price + "orderID:" + orderID);

		Message msg = new Message();
		msg.what = 1;
		msg.obj = s_instance.createPayInfo(price, orderID);
		s_instance.mPayHandler.sendMessage(msg);
    }
    
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this activity, so
     * handleMessage runs on that thread.
     */
    private Handler mPayHandler = new Handler() {
    
    	@Override
    	public void handleMessage(Message msg) {
    		// Only what 1 is handled; the handler ignores other messages.
    		if (msg.what == 1) {
    			PayInfo payInfo = (PayInfo)msg.obj;
    			String orderid = Integer.toString(payInfo.orderID);
    			Log.d("bubble", "price:" + payInfo.price);
    			Log.d("bubble", "orderid:" + orderid);
				// The order ID is passed as a decimal string, e.g. 42 becomes "42"; the result
				// comes back through mChargeResultCb.
				JPay.getInstance().charge(jpay_cId, jpay_vCode, payInfo.price, "", orderid, "", "", mChargeResultCb );
    		}
    	}
    };
 
    /**
     * Implemented in the loaded native library; the charge callback picks one of the three pay
     * callbacks by result code.
     */
    private static native void nativeOnPayCanceled();
    private static native void nativeOnPaySuccessful();
    private static native void nativeOnPayFailed();

    private static native void nativeOnAppInfoInit();
    
    /**
     * Logging only: this method and the other umeng methods below write their arguments under the
     * "bubble" tag and send nothing elsewhere.
     */
    static void umengStartLevel(String level)
    {
        Log.d("bubble", "StartLevel:" + level);
    }
    static void umengFailLevel(String level)
    {
        Log.d("bubble", "FailLevel:" + level);
    }
    static void umengFinishLevel(String level)
    {
        Log.d("bubble", "FinishLevel:" + level);
    }
    
    static void umengPay(double money,double coin,int source)
    {
        Log.d("bubble", "umengPay - money:" + money + " coin:" + coin + " source:" + source) ;
    }
    
    static void umengPayForItem(double money,String itemID, int itemCount, double goldPerItem,int source){
        Log.d("bubble", "umengPayForItem - itemID:" + itemID  + " money:" + money + " itemCount:" + itemCount + " goldPerItem:" + goldPerItem + "source:" + source) ;
    }
    
    static void umengBuy(String item,int number,double price){
    	Log.d("bubble", "umengBuy - itemID:" + item  + " number:" + number + " price:" + price) ;
    }
    
    static void umengEventByMap(String eventID,String key,String value)
    {
    	Log.d("bubble", "umengEventByMap - eventID:" + eventID  + " key:" + key + " value:" + value) ;
    	HashMap<String,String> map = new HashMap<String,String>();
    	map.put(key,value);
    }
    
    static void umengEvent(String eventID)
    {
    	Log.d("bubble", "umengEvent - eventID:" + eventID) ;
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }
    
    @Override
    public void onPause() {
        super.onPause();
        
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	// The back key ends the whole process at once, so the super call below is reached only for
	// other keys.
	if (keyCode == KeyEvent.KEYCODE_BACK){
	    android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	return super.onKeyDown(keyCode, event);
    }
}
