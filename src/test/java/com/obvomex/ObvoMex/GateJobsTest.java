package com.obvomex.ObvoMex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.ui.activity.DialogActivity;
import com.obvomex.ObvoMex.ui.activity.ProfileActivity;
import com.obvomex.ObvoMex.ui.activity.TransparentActivity;
import com.obvomex.ObvoMex.ui.fragment.BecomeVIPFragment;
import com.obvomex.ObvoMex.ui.home.HomeActivity;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The content access gate and coins and status, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GateJobsTest {

    @Before
    public void server() throws Exception {
        AppTestSupport.serverUp();
    }

    /** A coin card asks before spending; OK spends the coins on the server and unlocks the card there. */
    @Test
    public void coinCardIsUnlockedWithCoins() throws Exception {
        MainUser user = AppTestSupport.register("coins");
        HomeActivity home = GatesTestSupport.home();
        NewsFeedItem card = GatesTestSupport.card("921");
        assertEquals(NewsFeedItem.UNLOCK_TYPE_COIN, card.getUnlockType());

        assertFalse(ContentAccessUtil.userHasAccess(home, card, null));
        Dialog confirm = GatesTestSupport.dialogSaying("You spent 40 Coins to unlock this content.");
        ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();

        AppTestSupport.waitUntil("the unlock on the server", () -> {
            try {
                return GatesTestSupport.userOnServer(user.getId()).hasUnlockedContent("921");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals(10, GatesTestSupport.userOnServer(user.getId()).getCoinBalance(), 0);
        assertTrue("the card opens now", ContentAccessUtil.userHasAccess(home, GatesTestSupport.card("921"), null));
    }

    /** Rules: each lock type shows its own prompt and keeps the card shut; level and VIP open their cards. */
    @Test
    public void eachLockShowsItsPrompt() throws Exception {
        AppTestSupport.register("locks");
        HomeActivity home = GatesTestSupport.home();
        GatesTestSupport.forgetStarted();

        // VIP or coins (4): the VIP popup, told the card, its cost and the lock
        assertFalse(ContentAccessUtil.userHasAccess(home, GatesTestSupport.card("108"), null));
        Intent vipOrCoins = GatesTestSupport.started(DialogActivity.class);
        assertEquals(BecomeVIPFragment.class.getName(), vipOrCoins.getStringExtra("fragment_class_name"));
        assertEquals("108", vipOrCoins.getStringExtra(DialogActivity.ID));
        assertEquals(50, vipOrCoins.getDoubleExtra(DialogActivity.ACCESS_COIN_COST, 0), 0);
        assertEquals(4, vipOrCoins.getIntExtra(DialogActivity.UNLOCK_TYPE, 0));

        // VIP only (2): the VIP popup, with nothing about a card
        assertFalse(ContentAccessUtil.userHasAccess(home, GatesTestSupport.card("130"), null));
        Intent vip = GatesTestSupport.started(DialogActivity.class);
        assertEquals(BecomeVIPFragment.class.getName(), vip.getStringExtra("fragment_class_name"));
        assertFalse(vip.hasExtra(DialogActivity.ID));

        // level (3): the status warning
        assertFalse(ContentAccessUtil.userHasAccess(home, GatesTestSupport.card("922"), null));
        GatesTestSupport.dialogSaying("Your Coins level is not high enough for this content.");

        // in-app purchase (6): handed to the caller
        String[] asked = new String[1];
        NewsFeedItem poster = GatesTestSupport.card("923");
        assertEquals(NewsFeedItem.UNLOCK_TYPE_IN_APP_PURCHASE, poster.getUnlockType());
        assertFalse(ContentAccessUtil.userHasAccess(home, poster, sku -> asked[0] = "asked"));
        assertEquals("asked", asked[0]);

        // an open card opens with no prompt
        assertTrue(ContentAccessUtil.userHasAccess(home, GatesTestSupport.card("101"), null));
        assertNull(org.robolectric.Shadows.shadowOf(home.getApplication()).getNextStartedActivity());

        // Gold opens the Gold-or-coins card, VIP the VIP card
        AppTestSupport.signIn("frank", "frank-pass");
        assertTrue(ContentAccessUtil.userHasAccess(home, GatesTestSupport.card("921"), null));
        AppTestSupport.signIn("alice", "alice-pass");
        assertTrue(ContentAccessUtil.userHasAccess(home, GatesTestSupport.card("130"), null));
    }

    /** Rules: a guest is sent to sign in for restricted content; a short balance warns and offers coins, spending nothing. */
    @Test
    public void guestsSignInAndShortBalancesBuyCoins() throws Exception {
        HomeActivity home = GatesTestSupport.home();
        assertTrue(AppSession.getInstance().getMainUser().isGuest());
        GatesTestSupport.forgetStarted();
        assertFalse(ContentAccessUtil.userHasAccess(home, GatesTestSupport.card("108"), null));
        assertTrue(GatesTestSupport.started(TransparentActivity.class).getBooleanExtra(TransparentActivity.EXTRA_GUEST_SIGN_IN, false));

        MainUser user = AppTestSupport.register("short");
        Response[] spent = new Response[1];
        CoinManager.decrementUserBalanceAsync(20, r -> spent[0] = r);
        AppTestSupport.waitUntil("the spend", () -> spent[0] != null);
        assertTrue(spent[0].isSuccess());
        assertFalse(ContentAccessUtil.userHasAccess(home, GatesTestSupport.card("921"), null));
        Dialog warning = GatesTestSupport.dialogSaying("You do not have enough Coins. Buy more to unlock this content.");
        ((AlertDialog) warning).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Intent buyCoins = GatesTestSupport.started(ProfileActivity.class);
        assertEquals("show_purchase_coin", buyCoins.getAction());
        // the coin shop opens; the unpaid store sells no packs
        ProfileActivity shop = org.robolectric.Robolectric.buildActivity(ProfileActivity.class, buyCoins).setup().get();
        GatesTestSupport.waitForText(shop.getWindow().getDecorView(), "Coins can't be bought right now.");
        MainUser onServer = GatesTestSupport.userOnServer(user.getId());
        assertEquals(30, onServer.getCoinBalance(), 0);
        assertFalse(onServer.hasUnlockedContent("921"));
    }

    /** Coins earned for an action and coins spent reach the server; the balance read back through the app agrees. */
    @Test
    public void coinsAreEarnedSpentAndReadBack() throws Exception {
        MainUser user = AppTestSupport.register("earn");
        assertTrue(coins(r -> CoinManager.incrementUserBalanceAsync(7, true, 7, r)).isSuccess());
        assertEquals(57, AppSession.getInstance().getMainUser().getCoinBalance(), 0);
        assertTrue(coins(r -> CoinManager.decrementUserBalanceAsync(17, r)).isSuccess());
        assertEquals(40, CoinManager.getUserBalanceFromResponse(coins(CoinManager::getUserBalanceAsync)), 0);
        MainUser onServer = GatesTestSupport.userOnServer(user.getId());
        assertEquals(40, onServer.getCoinBalance(), 0);
        assertEquals("earning raises the score", 7, onServer.getScore(), 0);
    }

    /** Rules: nothing is spent beyond the balance; the level follows the score by the client's thresholds. */
    @Test
    public void overspendingFailsAndLevelsFollowTheScore() throws Exception {
        MainUser user = AppTestSupport.register("level");
        assertFalse(coins(r -> CoinManager.decrementUserBalanceAsync(51, r)).isSuccess());
        assertEquals(50, AppSession.getInstance().getMainUser().getCoinBalance(), 0);
        assertEquals(50, GatesTestSupport.userOnServer(user.getId()).getCoinBalance(), 0);

        assertTrue(coins(r -> CoinManager.incrementUserBalanceAsync(25000, true, 3, r)).isSuccess());
        assertEquals("bronze up to 25000", "bronze", GatesTestSupport.userOnServer(user.getId()).getLevel().toLowerCase());
        assertTrue(coins(r -> CoinManager.incrementUserBalanceAsync(1, true, 11, r)).isSuccess());
        assertEquals("silver from 25001", "silver", GatesTestSupport.userOnServer(user.getId()).getLevel().toLowerCase());
        assertEquals(25001, AppSession.getInstance().getMainUser().getScore(), 0);
    }

    private static Response coins(java.util.function.Consumer<com.obvomex.ObvoMex.utils.OnResultListener<Response>> call) throws Exception {
        Response[] answer = new Response[1];
        call.accept(r -> answer[0] = r);
        AppTestSupport.waitUntil("the coins request", () -> answer[0] != null);
        return answer[0];
    }
}
