package com.obvomex.ObvoMex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obvomex.ObvoMex.ui.activity.AppLauncherActivity;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.home.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Instant;
import java.util.List;

/** A card's sale countdown (SaleTimerTask). */
@RunWith(RobolectricTestRunner.class)
public class TimersJobsTest {

    @Before
    public void server() throws Exception {
        AppTestSupport.serverUp();
        AppTestSupport.signIn("bob", "bob-pass");
    }

    @Test
    public void saleCardCountsDownToTheEndOfTheSale() throws Exception {
        View row = cardRow(openCard("961"), "Signed setlist (flash sale)");
        AppTestSupport.waitUntil("the countdown", () -> text(row, R.id.tvSec).length() > 0);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.sale_ends_in), text(row, R.id.text_sell_end));
        assertTrue(row.findViewById(R.id.btnBuy).isEnabled());
        long end = Instant.parse("2099-12-31T23:00:00Z").toEpochMilli();
        long shown = shownMillis(row);
        assertTrue(shown + " left", Math.abs(end - System.currentTimeMillis() - shown) < 10_000);

        // A few seconds later it shows less.
        Thread.sleep(2500);
        AppTestSupport.waitUntil("the next seconds", () -> shownMillis(row) <= shown - 2000);
    }

    @Test
    public void endedSaleSaysSoAndCannotBeBought() throws Exception {
        View row = cardRow(openCard("962"), "Tour poster (flash sale)");
        String ended = RuntimeEnvironment.getApplication().getString(R.string.sell_ended);
        AppTestSupport.waitUntil("the sale's state", () -> ended.equals(text(row, R.id.text_sell_end)));
        assertFalse(row.findViewById(R.id.btnBuy).isEnabled());
        assertEquals(View.GONE, row.findViewById(R.id.timeLayout).getVisibility());
    }

    // ---- the way there -----------------------------------------------------------------------

    /** A push about the card is tapped: the app starts and home opens the card on its own feed screen. */
    private static FeedActivity openCard(String cardId) throws Exception {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Bundle push = new Bundle();
        push.putString("alert", "Flash sale!");
        push.putString("card_id", cardId);
        new PushNotificationBuilder(RuntimeEnvironment.getApplication(), push);
        AppTestSupport.waitUntil("the notification", () -> !shadowOf(manager).getAllNotifications().isEmpty());
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        shown.get(shown.size() - 1).contentIntent.send();
        Intent launch = ToolsTestSupport.next(AppLauncherActivity.class);
        Robolectric.buildActivity(AppLauncherActivity.class, launch).setup();
        AppTestSupport.open(HomeActivity.class);
        Intent card = ToolsTestSupport.next(FeedActivity.class);
        return Robolectric.buildActivity(Class.forName(card.getComponent().getClassName()).asSubclass(FeedActivity.class), card).setup().get();
    }

    private static View cardRow(FeedActivity feed, String title) throws InterruptedException {
        ListView list = feed.findViewById(android.R.id.list);
        View[] row = new View[1];
        AppTestSupport.waitUntil("the card " + title, () -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (title.equals(text(list.getChildAt(i), R.id.tvTitleMerchandise))) {
                    row[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        return row[0];
    }

    private static String text(View row, int id) {
        TextView view = row.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    /** The time left the row shows (days, hours, minutes, seconds), in milliseconds. */
    private static long shownMillis(View row) {
        long seconds = 0;
        int[] ids = {R.id.tvDay, R.id.tvHour, R.id.tvMin, R.id.tvSec};
        long[] unit = {86_400, 3_600, 60, 1};
        for (int i = 0; i < ids.length; i++) {
            String value = text(row, ids[i]);
            if (!value.isEmpty()) {
                seconds += Long.parseLong(value) * unit[i];
            }
        }
        return seconds * 1000;
    }
}
