/*
 * Exercises payment end to end. pay creates a server order, the channel pay plugin or the fake pay
 * finishes it, and pay/getAmount queries pass paid amounts to the data plugins, whose AppLog
 * events the tests read. Rec records every ISdkEventListener callback in order, and its await
 * polls that list, so tests wait for the n-th result of a kind instead of relying on timing.
 * Backend switches such as ispu, mest, percent and payHeart are set before the pay they should
 * affect, and settle drains requests and the main looper between steps. The heartbeat test also
 * fires AlarmManager alarms through its shadow.
 */
package com.ixdevel.mwsdk.internal.biz;

import static com.ixdevel.mwsdk.internal.biz.NetTest.awaitRequests;
import static com.ixdevel.mwsdk.internal.biz.NetTest.config;
import static com.ixdevel.mwsdk.internal.biz.NetTest.field;
import static com.ixdevel.mwsdk.internal.biz.NetTest.post;
import static com.ixdevel.mwsdk.internal.biz.NetTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.bytedance.applog.AppLog;
import com.ixdevel.game.GameActivity;
import com.ixdevel.game.TestApp;
import com.ixdevel.mwsdk.CHPlatform;
import com.ixdevel.mwsdk.ISdkEventListener;
import com.ixdevel.mwsdk.InitResult;
import com.ixdevel.mwsdk.LoginResult;
import com.ixdevel.mwsdk.PayParams;
import com.ixdevel.mwsdk.PayResult;
import com.ixdevel.mwsdk.UserExtraData;
import com.ixdevel.mwsdk.fake.FakeDialogs;
import com.ixdevel.mwsdk.internal.PluginFactory;
import com.ixdevel.mwsdk.internal.biz.http.Params;
import com.ixdevel.mwsdk.internal.biz.pay.IOUtils;
import com.ixdevel.mwsdk.internal.biz.pay.PayByHeart;
import com.ixdevel.mwsdk.plugin.EventManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.weldeno.external.WeldeNo;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.mibetia.supersdk.channel.SdkCallback;

/** Payment, the fake pay, pay reports to the data plugins and the heartbeat. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PayTest {

    @Test
    public void payCreatesServerOrderThenChannelPluginPays() {
        TestApp.startToGame();
        // Rec has to be installed before pay is called, or early callbacks would be lost.
        Rec rec = listen();
        CHPlatform.getInstance().pay(order("cp1", 600));
        // Without a WeldeNo pay answer the channel payment fails, yet the result still carries the
        // server order number, which starts with MS.
        PayResult unpaid = rec.await(PayResult.class, 1);
        Map<String, String> sent = awaitRequests("pay/orderInfo", 1).get(0);
        assertEquals("cp1", sent.get("cpon"));
        assertEquals("600", sent.get("amt"));
        assertFalse(unpaid.isSuccess());
        assertTrue(unpaid.getCpOrder().startsWith("MS"));

        WeldeNo.setPayAnswer(true);
        CHPlatform.getInstance().pay(order("cp2", 600));
        PayResult paid = rec.await(PayResult.class, 2);
        assertTrue(paid.isSuccess());
        assertTrue(paid.getSdkOrder().startsWith("WN"));
        // After a channel success the SDK queries pay/getAmount, passing the MS order as mno.
        assertEquals(paid.getCpOrder(), awaitRequests("pay/getAmount", 1).get(0).get("mno"));
    }

    @Test
    public void orderRules() {
        TestApp.startToGame();
        Rec rec = listen();
        TestApp.backend.setPercent("90");
        // In RMB mode the price goes out in yuan, so 650 becomes "6.5"; the backend's percent is
        // stored as CH_Price_Discount.
        CHPlatform.getInstance().switchRMBModel();
        CHPlatform.getInstance().pay(order("cp1", 650));
        rec.await(PayResult.class, 1);
        assertEquals("6.5", awaitRequests("pay/orderInfo", 1).get(0).get("amt"));
        assertEquals("90", InternalConfig.getInstance().getSDKParams().getString("CH_Price_Discount"));

        // An order reply with no data gives error -11 and still reports the cp order of the
        // request.
        new PayOrderRequest(order("cp2", 600), rec).onPayOrderResponse(new JSONObject());
        assertEquals(-11, rec.await(PayResult.class, 2).getErrorCode());
        assertEquals("cp2", rec.await(PayResult.class, 2).getCpOrder());
    }

    @Test
    public void withoutPayPluginFakePayPostsTestPay() throws Exception {
        TestApp.startToGame();
        Rec rec = listen();
        ((Map<?, ?>) field(PluginFactory.getInstance(), "pluginTypes")).remove(2);
        EventManager.getInstance().report();
        CHPlatform.getInstance().pay(order("cp1", 600));
        PayResult paid = rec.await(PayResult.class, 1);
        assertTrue(paid.isSuccess());
        assertEquals(paid.getCpOrder(), awaitRequests("test/pay", 1).get(0).get("msdkOrderNo"));

        // The backend answers 404 for an order it does not know; the code reaches both the
        // listener and an alert's message.
        FakeDialogs.postFakePay(order("MSnone", 600));
        assertEquals(404, rec.await(PayResult.class, 2).getErrorCode());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("code : 404"));

        // The debug channel asks first: pay less one (checked) or the normal price.
        config("CH_MOD", "2");
        config("CH_BATCH_NUMBER", "201909031400");
        CHPlatform.getInstance().pay(order("cp3", 600));
        // Positive pays one less, 599 with ca "1"; negative below keeps 600 with ca "0".
        amountDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Map<String, String> less = awaitRequests("pay/orderInfo", 2).get(1);
        assertEquals("599", less.get("amt"));
        assertEquals("1", less.get("ca"));
        rec.await(PayResult.class, 3);
        CHPlatform.getInstance().pay(order("cp4", 600));
        amountDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Map<String, String> normal = awaitRequests("pay/orderInfo", 3).get(2);
        assertEquals("600", normal.get("amt"));
        assertEquals("0", normal.get("ca"));
    }

    @Test
    public void paidAmountsReachDataPluginsByIspu() throws Exception {
        GameActivity game = TestApp.startToGame();
        Rec rec = listen();
        CHPlatform.getInstance().login(game);
        rec.await(LoginResult.class, 1);
        TestApp.waitFor(appLogHas("register"));
        WeldeNo.setPayAnswer(true);

        payAndSettle(600);
        // Purchases reach AppLog in yuan, so a price of 600 is reported as 6.
        assertEquals("[6]", purchases());
        // With ispu 1 and a puid naming TouTiaoData, this pay is not reported, so the list stays
        // at [6].
        TestApp.backend.setIspu(1);
        TestApp.backend.setPuid("[{\"id\":\"1\",\"name\":\"com.ixdevel.mwsdk.TouTiaoData\"}]");
        payAndSettle(600);
        assertEquals("[6]", purchases());
        TestApp.backend.setIspu(2);
        // With ispu 2 and amli amounts 300 and 200, the 500 paid is reported as 3 at once and 2
        // after one minute of looper time.
        TestApp.backend.setAmli("[{\"order_amt\":300},{\"order_amt\":200}]");
        payAndSettle(500);
        assertEquals("[6, 3]", purchases());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals("[6, 3, 2]", purchases());
        TestApp.backend.setIspu(3);
        // With ispu 3 and mest 2, the 600 is held in the merge index. With mest 1 the next 600 is
        // added to it, 600 + 600 = 1200 reported as 12, and the index goes back to 0.
        TestApp.backend.setMest(2);
        payAndSettle(600);
        String user = InternalConfig.getInstance().getChUserID();
        assertEquals(600, IOUtils.getMergeIndex(game, user));
        TestApp.backend.setMest(1);
        payAndSettle(600);
        assertEquals("[6, 3, 2, 12]", purchases());
        assertEquals(0, IOUtils.getMergeIndex(game, user));

        PayResult silver = PayResult.createSuccessResult();
        silver.setCpOrder("MSsilver");
        silver.setSdkOrder("ch_silver:88");
        // An sdk order with the ch_silver: prefix causes no getAmount query, so the count stays at
        // the five pays above. The listener gets only the part after the colon, 88.
        CHPlatform.getInstance().getSdkEventManager().onPayResult(silver);
        settle();
        assertEquals(5, TestApp.backend.requests("pay/getAmount").size());
        assertEquals("88", rec.await(PayResult.class, 6).getSdkOrder());
    }

    @Test
    public void getAmountRetriesNegativeCodesTwice() throws Exception {
        TestApp.start(false);
        // A 404 is not retried, so only one request is made.
        new GetAmountAction("MSnone").execute();
        settle();
        assertEquals(1, TestApp.backend.requests("pay/getAmount").size());

        final AtomicInteger asked = new AtomicInteger();
        HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        broken.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws java.io.IOException {
                asked.incrementAndGet();
                // The reply is the three bytes "oop", which is not JSON, so parsing fails with a
                // negative code.
                ex.sendResponseHeaders(200, 3);
                ex.getResponseBody().write("oops".getBytes(), 0, 3);
                ex.close();
            }
        });
        broken.start();
        System.setProperty("mwsdk.api.url", "http://127.0.0.1:" + broken.getAddress().getPort() + "/");
        new GetAmountAction("MS1").execute();
        settle();
        broken.stop(0);
        // One attempt plus two retries gives three requests.
        assertEquals(3, asked.get());
    }

    @Test
    public void heartbeatAfterLoginAndEnterGameEveryFiveMinutesUntilLogoutOrExit() throws Exception {
        GameActivity game = TestApp.startToGame();
        Rec rec = listen();
        // A payHeart status of 1 is what PayByHeart must reach before the paid-elsewhere check
        // below.
        TestApp.backend.setPayHeart("{\"status\":1}");
        CHPlatform sdk = CHPlatform.getInstance();
        sdk.login(game);
        rec.await(LoginResult.class, 1);
        awaitRequests("stat/heartBeat", 1);
        sdk.setRoleInfo(role());
        // Role info set after login sends a second beat carrying the role id, role name, OAID and
        // pow.
        Map<String, String> beat = awaitRequests("stat/heartBeat", 2).get(1);
        assertEquals("10001", beat.get("cprid"));
        assertEquals("勇者", beat.get("rn"));
        assertEquals(InternalConfig.getInstance().getOAID(), beat.get("oaid"));
        assertTrue(beat.containsKey("pow"));
        TestApp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PayByHeart.getInstance().getStatus() == 1;
            }
        });

        // An order paid elsewhere: the server tells the next beat.
        sdk.pay(order("cp1", 600));
        Params paid = new Params();
        paid.setUrl("test/pay");
        paid.setKV("msdkOrderNo", rec.await(PayResult.class, 1).getCpOrder());
        assertEquals("200 main", post(paid));
        ShadowAlarmManager alarms = shadowOf(game.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
        // The next beat is scheduled about five minutes ahead, 300000 ms with 30 s of tolerance.
        assertEquals(300000, next.getTriggerAtMs() - System.currentTimeMillis(), 30000);
        alarms.fireAlarm(next);
        // The beat after an order paid elsewhere carries isfa "1", and that purchase then reaches
        // AppLog.
        assertEquals("1", awaitRequests("stat/heartBeat", 3).get(2).get("isfa"));
        TestApp.waitFor(appLogHas("purchase"));
        assertEquals("[6]", purchases());

        sdk.logout();
        rec.await(String.class, "logout");
        // After logout the broadcast sends no beat, so the count stays at 3; new role info below
        // starts the beats again.
        game.sendBroadcast(new Intent("game_heart"));
        settle();
        assertEquals(3, TestApp.backend.requests("stat/heartBeat").size());
        sdk.setRoleInfo(role());
        awaitRequests("stat/heartBeat", 4);
        sdk.exit(true);
        rec.await(String.class, "exit");
        game.sendBroadcast(new Intent("game_heart"));
        settle();
        // After exit the broadcast sends no beat either, so the count stays at 4.
        assertEquals(4, TestApp.backend.requests("stat/heartBeat").size());
    }

    private static void payAndSettle(int price) throws Exception {
        CHPlatform.getInstance().pay(order("cp" + price, price));
        settle();
    }

    private static PayParams order(String cpOrder, int price) {
        PayParams params = new PayParams();
        params.setOrderID(cpOrder);
        params.setPrice(price);
        params.setProductName("gems");
        params.setServerId("1");
        params.setRoleId("10001");
        return params;
    }

    private static UserExtraData role() {
        UserExtraData data = new UserExtraData();
        data.setDataType(2);
        data.setServerID("1");
        data.setRoleID("10001");
        data.setRoleName("勇者");
        data.setRoleLevel("1");
        return data;
    }

    /** The amounts of the purchases the data plugin told AppLog. */
    private static String purchases() {
        return appLog("purchase", "amount").toString();
    }

    private static List<Object> appLog(String event, String field) {
        List<Object> values = new ArrayList<>();
        // The loop iterates over a copy of AppLog.EVENTS, so events added while it reads do not
        // disturb it.
        for (Map<String, Object> entry : new ArrayList<>(AppLog.EVENTS)) {
            if (event.equals(entry.get("event"))) {
                values.add(entry.get(field));
            }
        }
        return values;
    }

    private static Callable<Boolean> appLogHas(final String event) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !appLog(event, "event").isEmpty();
            }
        };
    }

    private static AlertDialog amountDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getTitle().toString().contains("模拟修改金额"));
        return dialog;
    }

    private static Rec listen() {
        Rec rec = new Rec();
        SdkCallback.setMainActivityListener(rec);
        return rec;
    }

    /** What the SDK tells the game, in order. */
    static final class Rec implements ISdkEventListener {
        final List<Object> got = new ArrayList<>();

        @Override
        public void onResult(int code, int status, String msg) {
            got.add(code + "," + status);
        }

        @Override
        public void onLoginResult(LoginResult result) {
            got.add(result);
        }

        @Override
        public void onSwitchLogin(LoginResult result) {
            got.add(result);
        }

        @Override
        public void onLogout() {
            got.add("logout");
        }

        @Override
        public void onPayResult(PayResult result) {
            got.add(result);
        }

        @Override
        public void onInitResult(InitResult result) {
            got.add(result);
        }

        @Override
        public void onExit() {
            got.add("exit");
        }

        /** Waits for the n-th callback of that kind; for strings, n may be the string itself. */
        <T> T await(final Class<T> kind, final Object n) {
            final Object[] found = new Object[1];
            TestApp.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    int seen = 0;
                    for (Object o : got) {
                        // A String n matches by equality. An Integer n counts only instances of
                        // kind, and the match is the n-th one; the Integer test comes first, so
                        // seen advances only for Integer n.
                        if (kind.isInstance(o) && (n.equals(o) || n instanceof Integer && ++seen == (Integer) n)) {
                            found[0] = o;
                            return true;
                        }
                    }
                    return false;
                }
            });
            return kind.cast(found[0]);
        }
    }
}
