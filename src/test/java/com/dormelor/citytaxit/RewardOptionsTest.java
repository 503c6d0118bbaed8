/*
 * Tests the rewards screen, a ViewPager whose tabs show the reward history, the referred drivers
 * and transfers. setUp gives driver ME the token tok-rewards on the server and in preferences,
 * rewards of 20000 and -5000, an account balance of 1000 and two referred drivers. A controller is
 * kept so that one test can drive the lifecycle. openTransferTab and dialogSaying poll until the
 * screen has caught up with the server's answers. The last test holds three routes open past
 * destroy and waits until every held request finishes.
 */
package com.dormelor.citytaxit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import app.model.AppHelper;
import app.res.ResourceIds;
import app.res.StringIds;
import backend.CityPointsEndpoints;
import backend.DispatchServer;
import backend.ProfileEndpoints;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import network.RequestQueueProvider;

@RunWith(RobolectricTestRunner.class)
public class RewardOptionsTest {
    private static final String ME = "1020304050";
    private DispatchServer server;
    private ActivityController<RewardOptions> controller;
    private RewardOptions screen;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        // The same token on both sides lets the screen's requests pass the server's check.
        server.drivers.get(ME).token = "tok-rewards";
        new AppHelper().persistValue(RuntimeEnvironment.getApplication(), "token", "tok-rewards");
        // 20000 - 5000 = 15000, the figure the balance labels are expected to show.
        CityPointsEndpoints.reward(ME, 20000, "Referido Ana");
        CityPointsEndpoints.reward(ME, -5000, "Paso a saldo");
        ProfileEndpoints.balances.put(ME, 1000L);
        List<JSONObject> referred = new ArrayList<>();
        referred.add(new JSONObject().put("created_at", "2026-11-02").put("driver", new JSONObject().put("name", "Ana").put("lastname", "Gómez").put("photo", "http://127.0.0.1:1/ana.png")));
        referred.add(new JSONObject().put("created_at", "2026-11-20").put("driver", new JSONObject().put("name", "Luis").put("lastname", "Rojas").put("photo", "http://127.0.0.1:1/luis.png")));
        CityPointsEndpoints.referred.put(ME, referred);
        // Robolectric does not start content providers by itself, so Picasso's provider is set up
        // before the screen loads the referred drivers' photos.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        controller = Robolectric.buildActivity(RewardOptions.class).setup();
        screen = controller.get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private void openTransferTab() {
        ((ViewPager) screen.findViewById(ResourceIds.viewPager)).setCurrentItem(2);
        // Page 2's views exist only once the pager has created that page, hence the null check
        // before reading the labels.
        StandIn.until(() -> screen.findViewById(ResourceIds.balance_ppr) != null && text(ResourceIds.balance_ppr).equals("15000")
                && text(ResourceIds.account_balance).equals("1000"));
    }

    private void dialogSaying(int text) {
        StandIn.until(() -> ShadowDialog.getLatestDialog() != null && StandIn.withText(
                ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen.getString(text)) != null);
    }

    @Test
    public void theRewardsAndReferredTabsShowTheirLists() throws Exception {
        StandIn.until(() -> text(ResourceIds.balance).equals("$15000"));
        ListView history = screen.findViewById(ResourceIds.rewards_list);
        StandIn.until(() -> history.getAdapter().getCount() == 2);
        // Position 0 holds the -5000 entry recorded second, shown with a "$" prefix.
        assertEquals("$-5000", ((TextView) history.getAdapter().getView(0, null, history).findViewById(ResourceIds.value)).getText().toString());
        // a history whose newest entry lacks its keys empties the list it was refilling
        CityPointsEndpoints.rewardHistory.get(ME).add(0, new JSONObject().put("id", "3"));
        ViewPager pager = screen.findViewById(ResourceIds.viewPager);
        // Moving to tab 1 and back to tab 0 makes the history load again, now with an entry that
        // only has an id.
        pager.setCurrentItem(1);
        pager.setCurrentItem(0);
        StandIn.until(() -> history.getAdapter().getCount() == 0);
        assertEquals(0, history.getCount());

        ListView referred = screen.findViewById(ResourceIds.referred_list);
        StandIn.until(() -> referred.getAdapter() != null);
        assertEquals(2, referred.getAdapter().getCount());
        TextView title = referred.getAdapter().getView(0, null, referred).findViewById(ResourceIds.image_item_title);
        // A referred driver's title joins the name and last name with a space.
        assertEquals("Ana Gómez", title.getText().toString());
    }

    @Test
    public void rewardsGoToTheBalanceOrToABankAccount() {
        openTransferTab();
        screen.findViewById(ResourceIds.send).performClick();
        // Sending with no value is stopped by a toast before any request.
        assertEquals(screen.getString(StringIds.empty_value), ShadowToast.getTextOfLatestToast());
        ((TextView) screen.findViewById(ResourceIds.pps_value)).setText("4000");
        screen.findViewById(ResourceIds.send).performClick();
        dialogSaying(StringIds.transfer_success);
        // Moving 4000 gives 1000 + 4000 = 5000 on the account and 15000 - 4000 = 11000 in points.
        StandIn.until(() -> text(ResourceIds.account_balance).equals("5000") && text(ResourceIds.balance_ppr).equals("11000"));

        screen.findViewById(ResourceIds.method_one).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The bank-transfer dialog opens showing the 11000 left in points.
        assertEquals("11000", ((TextView) dialog.findViewById(ResourceIds.balance)).getText().toString());
        ((TextView) dialog.findViewById(ResourceIds.amount)).setText("12000");
        ((TextView) dialog.findViewById(ResourceIds.account)).setText("0011223344");
        dialog.findViewById(ResourceIds.transfer).performClick();
        // 12000 is more than 11000, so it is refused on the device.
        assertEquals(screen.getString(StringIds.insufficient_balance), ShadowToast.getTextOfLatestToast());
        ((TextView) dialog.findViewById(ResourceIds.amount)).setText("6000");
        ((TextView) dialog.findViewById(ResourceIds.account)).setText("12345");
        dialog.findViewById(ResourceIds.transfer).performClick();
        // The account "12345" is refused, while "0011223344" below is accepted.
        assertEquals(screen.getString(StringIds.invalid_account), ShadowToast.getTextOfLatestToast());
        ((TextView) dialog.findViewById(ResourceIds.account)).setText("0011223344");
        dialog.findViewById(ResourceIds.transfer).performClick();
        // 11000 - 6000 = 5000 once the server records the transfer with method "1" and amount
        // "6000".
        StandIn.until(() -> text(ResourceIds.balance_ppr).equals("5000"));
        assertEquals("1", CityPointsEndpoints.moneyTransfers.get(0).get("method"));
        assertEquals("6000", CityPointsEndpoints.moneyTransfers.get(0).get("amount"));
    }

    @Test
    public void aRefusedTransferSaysSoAndWhatsappOpensTheChat() {
        openTransferTab();
        ((TextView) screen.findViewById(ResourceIds.pps_value)).setText("90000");
        screen.findViewById(ResourceIds.send).performClick();
        dialogSaying(StringIds.pps_transfer_error);
        assertEquals(Long.valueOf(15000), CityPointsEndpoints.rewards.get(ME));

        screen.findViewById(ResourceIds.whatsapp).performClick();
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        // The WhatsApp button opens an ACTION_VIEW intent on the api.whatsapp.com send address.
        assertTrue(chat.getDataString().startsWith("https://api.whatsapp.com/send"));
    }

    @Test
    public void answersThatArriveAfterTheScreenIsLeftAreDropped() throws Exception {
        openTransferTab();
        // All three routes block on the latch and then answer 401, so their answers arrive only
        // after the activity is destroyed.
        CountDownLatch gate = new CountDownLatch(1);
        for (String route : new String[]{"GET /reward/balance", "GET /referred/drivers", "POST /reward/transfer/pps"}) {
            server.on(route, call -> {
                gate.await();
                call.status = 401;
                return "{}";
            });
        }
        // A concurrent set is used because Volley may report queue events from more than one
        // thread.
        Set<Request<?>> held = ConcurrentHashMap.newKeySet();
        RequestQueueProvider.getInstance(screen).getRequestQueue().addRequestEventListener((request, event) -> {
            // Requests are tracked from queued until finished, and only those whose URL ends in
            // reward/balance, drivers or pps.
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED && request.getUrl().matches(".*/(reward/balance|drivers|pps)")) held.add(request);
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) held.remove(request);
        });
        ((TextView) screen.findViewById(ResourceIds.pps_value)).setText("4000");
        // The send queues the pps transfer, and moving to tab 0 queues the other loads, so at
        // least three requests are held when destroy runs.
        screen.findViewById(ResourceIds.send).performClick();
        ((ViewPager) screen.findViewById(ResourceIds.viewPager)).setCurrentItem(0);
        controller.pause().resume().pause().stop().destroy();
        assertTrue(held.size() >= 3);
        gate.countDown();
        // Passes once every held request has reported finished after the gate opens.
        StandIn.until(held::isEmpty);
    }
}
