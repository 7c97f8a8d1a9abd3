/*
 * Runs the Bubble activity under Robolectric and checks what it reports to the JPay SDK, the
 * engine (the "cocos2dlua" log tag), the analytics log, toasts and the process. build() gives an
 * unstarted controller, and each test calls setup() to run the lifecycle before reading Bubble's
 * static getters. log() flattens one tag's messages so assertions can match a substring with
 * contains. The JPay class shown logs each init and charge and answers every charge with code 1
 * and "unpaid".
 */
package com.belvenex.bubble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.jpay.sdk.JPay;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BubbleTest {

    /**
     * Returns the controller without starting it, so a test can set shadow values such as the
     * phone's before setup() creates the activity.
     */
    private static ActivityController<Bubble> build() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.belvenex.bubble");
        return Robolectric.buildActivity(Bubble.class, launch);
    }

    /**
     * Joins every message logged under the tag, one per line, so a check matches text from any
     * entry; with no entries it returns an empty string.
     */
    private static String log(String tag) {
        StringBuilder all = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            all.append(item.msg).append('\n');
        }
        return all.toString();
    }

    @Test
    public void startReadsTheChannelInitialisesJPayAndTellsTheEngine() {
        ActivityController<Bubble> controller = build().setup();
        assertEquals(30001, Bubble.getChannelID());
        assertTrue(log("JPay").contains("init cId:YOUR_JPAY_CID appId:YOUR_JPAY_APP_ID channel:30001"));
        assertTrue(log("cocos2dlua").contains("nativeOnAppInfoInit"));
        controller.pause().stop().destroy();
    }

    @Test
    public void firstEnterRequestDataCarriesThePhoneAndChannel() {
        ActivityController<Bubble> controller = build();
        TelephonyManager phone = controller.get().getSystemService(TelephonyManager.class);
        // These shadow values are set before setup() so that they are in place when the activity
        // starts.
        shadowOf(phone).setDeviceId("356938035643809");
        shadowOf(phone).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        ShadowBuild.setModel("Pixel 8 Pro");
        controller.setup();
        String data = Bubble.getFirstEnterRequestData();
        // The model's spaces appear URL-encoded as %20, and networkInfo=13 is the value of
        // TelephonyManager.NETWORK_TYPE_LTE set above.
        assertTrue(data, data.startsWith("product=Pixel%208%20Pro&imei=356938035643809&networkInfo=13&game_id=10007&"));
        assertTrue(data, data.endsWith("&version=35&system=Android&channelID=30001"));
    }

    @Test
    public void payForProductChargesAndReportsTheUnpaidAnswer() throws Exception {
        build().setup();
        // payForProduct is called from a separate thread and joined; idling the main looper
        // afterwards runs anything posted to it, such as the toast, before the assertions.
        Thread engine = new Thread(() -> Bubble.payForProduct("6.00", 42));
        engine.start();
        engine.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(log("JPay").contains("charge price:6.00 orderId:42"));
        // The JPay charge answers code 1, which is expected to give the failure toast and
        // nativeOnPayFailed.
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertTrue(log("cocos2dlua").contains("nativeOnPayFailed"));
    }

    @Test
    public void chargeResultsReachToastsAndEngine() throws Exception {
        Bubble bubble = build().setup().get();
        // The private result callback is read by reflection so that result codes can be fed to it
        // directly, without a charge.
        Field field = Bubble.class.getDeclaredField("mChargeResultCb");
        field.setAccessible(true);
        JPay.IChargeResult result = (JPay.IChargeResult) field.get(bubble);
        result.onChargeResult(0, "");
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertTrue(log("cocos2dlua").contains("nativeOnPaySuccessful"));
        result.onChargeResult(4, "");
        // Code 4 is expected to show no toast, so the count stays at the one toast shown for the
        // success above.
        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(log("cocos2dlua").contains("nativeOnPayCanceled"));
        // A code outside those tested above is expected to show the SDK's message text as the
        // toast.
        result.onChargeResult(7, "network busy");
        assertEquals("network busy", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void analyticsReportsReachTheLog() {
        Bubble.umengStartLevel("3");
        Bubble.umengFailLevel("4");
        Bubble.umengFinishLevel("5");
        Bubble.umengPay(6.0, 60.0, 1);
        Bubble.umengPayForItem(2.0, "bomb", 3, 10.0, 1);
        Bubble.umengBuy("hammer", 2, 1.5);
        Bubble.umengEventByMap("share", "where", "wechat");
        Bubble.umengEvent("open");
        String log = log("bubble");
        for (String report : new String[] {"StartLevel:3", "FailLevel:4", "FinishLevel:5", "umengPay - money:6.0 coin:60.0 source:1",
                "umengPayForItem - itemID:bomb money:2.0 itemCount:3 goldPerItem:10.0source:1", "umengBuy - itemID:hammer number:2 price:1.5",
                "umengEventByMap - eventID:share key:where value:wechat", "umengEvent - eventID:open"}) {
            assertTrue(report, log.contains(report));
        }
    }

    @Test
    public void backKeyKillsTheGameOtherKeysDoNot() {
        Bubble bubble = build().setup().get();
        // The pid is taken first so that wasKilled checks the same process the back key should
        // end.
        int pid = android.os.Process.myPid();
        // A volume key goes first to show that a key other than back leaves the process running.
        bubble.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(ShadowProcess.wasKilled(pid));
        bubble.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(ShadowProcess.wasKilled(pid));
    }
}
