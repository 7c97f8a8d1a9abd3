// Stand-in for the JPay billing SDK, which can't be had here: it takes no payment and answers every charge unpaid.
package com.jpay.sdk;

import android.content.Context;
import android.util.Log;

public class JPay {
    public interface IChargeResult {
        void onChargeResult(int retCode, String retMsg);
    }

    private static final JPay instance = new JPay();

    public static JPay getInstance() {
        return instance;
    }

    public void init(Context context, String cId, String vCode, String appId, String channelId) {
        Log.d("JPay", "init cId:" + cId + " appId:" + appId + " channel:" + channelId);
    }

    public void charge(String cId, String vCode, String price, String name, String orderId, String desc, String extra, IChargeResult result) {
        Log.d("JPay", "charge price:" + price + " orderId:" + orderId);
        result.onChargeResult(1, "unpaid");
    }
}
