/*
 * Robolectric tests, run under a landscape TV configuration, that drive the VIP centre, the points
 * shop and the card screen through their request paths and check toasts, view visibility and
 * started intents. settle() lets replies from the HTTP worker reach the paused main looper, and
 * field() reads private state such as the order number and the poll timer. setUp and tearDown save
 * and restore the static media base URL and stop any loopback server, so no test leaks into the
 * next.
 */
package com.garmerio.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.garmerio.video.vip.CardActivity;
import com.garmerio.video.vip.ShopActivity;
import com.garmerio.video.vip.VipActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import app.AppConfig;
import app.AppUtils;

/** VIP centre, points shop and card activation: with no server, each ends unpaid. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-television-mdpi")
public class VipTest {

    private String baseUrl;
    private HttpServer server;

    @Before
    public void setUp() {
        baseUrl = AppConfig.mediaBaseUrl;
        // The field is static, so it is zeroed before each test and again before each step whose
        // toasts are counted; an earlier toast time then cannot carry over.
        AppUtils.lastToastTime = 0;
    }

    @After
    public void tearDown() {
        AppConfig.mediaBaseUrl = baseUrl;
        if (server != null) server.stop(0);
    }

    /** Lets the main looper run while the HTTP layer's worker answers. */
    private static void settle() throws InterruptedException {
        // Twenty rounds of draining the main looper with 25 ms sleeps give the worker about half a
        // second of real time, and the last idle runs whatever it posted during the final sleep.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField sees only fields declared on the runtime class itself, so a field it
        // inherits gives NoSuchFieldException.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void vipCentreOpensItsPagesAndAnOrderEndsUnpaid() throws Exception {
        VipActivity activity = Robolectric.buildActivity(VipActivity.class).setup().get();
        settle();
        assertTrue(ShadowToast.shownToastCount() > 0);

        activity.findViewById(R.id.vip_shop_layout).performClick();
        // getNextStartedActivity removes the intent it returns, so the next check sees only the
        // card screen's intent and the final assertNull sees none.
        assertEquals(ShopActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.vip_card).performClick();
        assertEquals(CardActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.requestOrder(1, "");
        assertEquals(View.GONE, activity.findViewById(R.id.vip_buy_layout).getVisibility());
        AppUtils.lastToastTime = 0;
        settle();
        int toasts = ShadowToast.shownToastCount();
        AppUtils.lastToastTime = 0;
        // The order number is read after the first order settles; the refused second call must
        // leave it unchanged and add exactly one toast.
        String order = (String) field(activity, "orderNo");
        activity.requestOrder(1, "");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("a second order within 30 s is refused", toasts + 1, ShadowToast.shownToastCount());
        assertEquals(order, field(activity, "orderNo"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void orderPollingStopsAfterFiveMinutes() throws Exception {
        VipActivity activity = Robolectric.buildActivity(VipActivity.class).setup().get();
        activity.requestOrder(1, "");
        Handler timer = (Handler) field(activity, "timerHandler");
        // The test posts the poll itself and then advances 60 s of looper time; the runnable still
        // being queued shows that it reschedules itself.
        timer.post((Runnable) field(activity, "pollRunnable"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(timer.hasCallbacks((Runnable) field(activity, "pollRunnable")));
        // five minutes after the order (the poll reads the wall clock)
        Field ordered = VipActivity.class.getDeclaredField("lastRequestTime");
        ordered.setAccessible(true);
        // Moving the order time back takes the place of waiting, since idleFor advances the
        // looper's clock and not System.currentTimeMillis.
        ordered.setLong(activity, System.currentTimeMillis() - 300000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Within the next 5 s of looper time the poll runs again, finds the limit passed, stops
        // rescheduling and shows the buy layout again.
        assertFalse(timer.hasCallbacks((Runnable) field(activity, "pollRunnable")));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vip_buy_layout).getVisibility());
    }

    @Test
    public void shopRequestsItsGoodsAndEndsInTheErrorPath() throws Exception {
        int toasts = ShadowToast.shownToastCount();
        ShopActivity activity = Robolectric.buildActivity(ShopActivity.class).setup().get();
        settle();
        assertTrue(ShadowToast.shownToastCount() > toasts);
        assertNull(((RecyclerView) activity.findViewById(R.id.points_recyclerview)).getAdapter());
    }

    @Test
    public void shopShowsItsEmptyHintWhenTheAnswerHoldsNoGoods() throws Exception {
        server = answering("{}");
        // The server bound port 0, so its real port is read back from getAddress().
        AppConfig.mediaBaseUrl = "http://localhost:" + server.getAddress().getPort() + "/";
        ShopActivity activity = Robolectric.buildActivity(ShopActivity.class).setup().get();
        // Up to 100 settle() calls, about 50 s, because a real socket round trip takes no fixed
        // time; the loop exits as soon as the hint shows.
        for (int i = 0; i < 100 && activity.emptyLayout.getVisibility() != View.VISIBLE; i++) settle();
        assertEquals(View.VISIBLE, activity.emptyLayout.getVisibility());
        assertNull(activity.recyclerView.getAdapter());
    }

    @Test
    public void cardActivationSendsEvenAnEmptyCodeAndEndsInTheErrorPath() throws Exception {
        CardActivity activity = Robolectric.buildActivity(CardActivity.class).setup().get();
        // The input starts empty and the click still goes through: one new toast and an unfinished
        // activity show the error path.
        assertEquals("", ((EditText) activity.findViewById(R.id.input)).getText().toString());
        int toasts = ShadowToast.shownToastCount();
        activity.findViewById(R.id.vip_but).performClick();
        settle();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNull(next);
    }

    /** A loopback server that answers every request with this body. */
    static HttpServer answering(String text) throws IOException {
        // Port 0 lets the system choose a free port, and backlog 0 takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = text.getBytes(StandardCharsets.UTF_8);
            // The length is the byte count, 2 for "{}"; close() ends the exchange so the client
            // receives the whole answer.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }
}
