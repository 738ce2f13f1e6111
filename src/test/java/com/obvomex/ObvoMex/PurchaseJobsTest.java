package com.obvomex.ObvoMex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.ui.activity.DialogActivity;
import com.obvomex.ObvoMex.ui.activity.FeaturedFeedActivity;
import com.obvomex.ObvoMex.ui.activity.FeaturedFeedListActivity;
import com.obvomex.ObvoMex.ui.fragment.BecomeVIPFragment;
import com.obvomex.ObvoMex.ui.fragment.utils.SendRequestToTAMMAlreadyPurchased;
import com.obvomex.ObvoMex.ui.home.HomeActivity;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.SharedPref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The modal host, the VIP popup, restoring a Play subscription, one-off purchases. The store is the
 * app's unpaid stand-in; where a test needs the store to know products, hold a purchase or take a payment, the
 * test-only ShadowStore does it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowStore.class, instrumentedPackages = "com.android.billingclient.api")
public class PurchaseJobsTest {

    @Before
    public void server() throws Exception {
        AppTestSupport.serverUp();
        ShadowStore.reset();
        // as in a new app process: no purchases cached from another test's store, no card kept by another test's popup
        InAppItemsBean.getInstance().setPurchasedItems(null);
        SharedPref.getInstance(RuntimeEnvironment.getApplication()).removeSavedNewsFeedItem();
    }

    /** The subscription tile's Builder.show() opens the host with the requested VIP popup, closable. */
    @Test
    public void modalHostShowsTheRequestedFragment() throws Exception {
        AppTestSupport.register("modal");
        HomeActivity home = GatesTestSupport.home();
        GatesTestSupport.forgetStarted();
        GatesTestSupport.tile(home, "subs").performClick();
        Intent shown = GatesTestSupport.started(DialogActivity.class);
        assertEquals(BecomeVIPFragment.class.getName(), shown.getStringExtra("fragment_class_name"));
        assertTrue(shown.getBooleanExtra("close_button_enabled", false));
        DialogActivity host = Robolectric.buildActivity(DialogActivity.class, shown).setup().get();
        AppTestSupport.waitUntil("the VIP popup", () -> host.getSupportFragmentManager().findFragmentByTag(BecomeVIPFragment.class.getName()) instanceof BecomeVIPFragment);
        assertEquals(View.VISIBLE, host.getIvClose().getVisibility());
        host.getIvClose().performClick();
        assertTrue(host.isFinishing());
    }

    /** The popup for a VIP-or-coins card spends the coins on the server and unlocks the card there. */
    @Test
    public void vipPopupSpendsCoins() throws Exception {
        MainUser user = AppTestSupport.register("popup");
        HomeActivity home = GatesTestSupport.home();
        GatesTestSupport.forgetStarted();
        assertFalse(ContentAccessUtil.userHasAccess(home, GatesTestSupport.card("108"), null));
        DialogActivity popup = popup(GatesTestSupport.started(DialogActivity.class));
        GatesTestSupport.row(popup.findViewById(R.id.lvSkus), "to unlock this item").performClick();
        AlertDialog confirm = (AlertDialog) GatesTestSupport.dialogSaying("You spent 50 Coins to unlock this content.");
        confirm.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        AppTestSupport.waitUntil("the popup to close", popup::isFinishing);
        MainUser[] onServer = new MainUser[1];
        AppTestSupport.waitUntil("the card unlocked on the server", () -> {
            try {
                onServer[0] = GatesTestSupport.userOnServer(user.getId());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return onServer[0].hasUnlockedContent("108");
        });
        assertEquals(0, onServer[0].getCoinBalance(), 0);
    }

    /** Rules: a subscription the store lists is not paid for (the purchase error shows); the web link opens the web page. */
    @Test
    public void vipPopupSubscribesUnpaidOrOnTheWeb() throws Exception {
        AppTestSupport.register("subscribe");
        ShadowStore.products.add(new String[]{Constants.IAP_VIP_MONTHLY, "subs"});
        ShadowStore.products.add(new String[]{Constants.IAP_VIP_YEARLY, "subs"});
        HomeActivity home = GatesTestSupport.home();
        GatesTestSupport.forgetStarted();
        GatesTestSupport.tile(home, "subs").performClick();
        DialogActivity popup = popup(GatesTestSupport.started(DialogActivity.class));
        ListView skus = popup.findViewById(R.id.lvSkus);
        GatesTestSupport.row(skus, Constants.IAP_VIP_YEARLY);
        GatesTestSupport.row(skus, Constants.IAP_VIP_MONTHLY).performClick();
        GatesTestSupport.dialogSaying("The purchase could not be completed.");
        assertNull(GatesTestSupport.broadcast("user_vip_purchase_success"));

        GatesTestSupport.forgetStarted();
        GatesTestSupport.row(skus, "Join on the web").performClick();
        Intent web = org.robolectric.Shadows.shadowOf(popup.getApplication()).getNextStartedActivity();
        assertNotNull("the web page opens", web);
        assertTrue(web.toUri(0), web.toUri(0).contains("http://localhost:8180/pages/vip")
                || web.toUri(0).contains("http%3A%2F%2Flocalhost%3A8180%2Fpages%2Fvip"));
    }

    /** A Play subscription bought for the user's email, unknown to the server, is reported to it. */
    @Test
    public void playSubscriptionIsRestored() throws Exception {
        MainUser user = AppTestSupport.register("restore");
        String token = "restore-" + System.nanoTime();
        ShadowStore.owned.add(new String[]{"subs", ShadowStore.purchase(Constants.IAP_VIP_MONTHLY, token, user.getEmail())});
        HomeActivity home = GatesTestSupport.home();
        GatesTestSupport.forgetStarted();
        GatesTestSupport.tile(home, "subs").performClick();
        Intent restore = GatesTestSupport.started(DialogActivity.class);
        assertEquals(SendRequestToTAMMAlreadyPurchased.class.getName(), restore.getStringExtra("fragment_class_name"));
        assertEquals(token, restore.getStringExtra("token"));
        assertEquals(0, restore.getIntExtra("type", -1));
        assertEquals(Constants.IAP_VIP_MONTHLY, restore.getStringExtra("subs_name"));

        org.robolectric.Shadows.shadowOf(home.getApplication()).clearBroadcastIntents();
        DialogActivity host = Robolectric.buildActivity(DialogActivity.class, restore).setup().get();
        // the broadcast follows only the server's acceptance of the reported purchase
        AppTestSupport.waitUntil("user_vip_purchase_success", () -> GatesTestSupport.broadcast("user_vip_purchase_success") != null);
        assertTrue(host.isFinishing());
        // VIP only as the server says: the stand-in records the store's receipt without verifying it
        assertFalse(AppSession.getInstance().getMainUser().isObvoMexVip());
    }

    /** Rules: nothing to restore without a purchase, nor for a purchase made for another account or of another product. */
    @Test
    public void onlyTheUsersVipPurchaseIsRestored() throws Exception {
        MainUser user = AppTestSupport.register("norestore");
        HomeActivity home = GatesTestSupport.home();
        GatesTestSupport.forgetStarted();
        GatesTestSupport.tile(home, "subs").performClick();
        assertOffered(GatesTestSupport.started(DialogActivity.class));

        ShadowStore.owned.add(new String[]{"subs", ShadowStore.purchase(Constants.IAP_VIP_MONTHLY, "other-" + System.nanoTime(), "someone@example.org")});
        ShadowStore.owned.add(new String[]{"subs", ShadowStore.purchase("obvomex.card.poster", "poster-" + System.nanoTime(), user.getEmail())});
        GatesTestSupport.tile(home, "subs").performClick();
        assertOffered(GatesTestSupport.started(DialogActivity.class));
        assertNull(GatesTestSupport.broadcast("user_vip_purchase_success"));
    }

    /** A card sold in the store, bought from its topic's feed, is unlocked on the server under its product. */
    @Test
    public void oneOffPurchaseUnlocksTheCard() throws Exception {
        MainUser user = AppTestSupport.register("iap");
        ShadowStore.products.add(new String[]{"obvomex.card.poster", "inapp"});
        ShadowStore.nextPayment = ShadowStore.purchase("obvomex.card.poster", "poster-" + System.nanoTime(), user.getEmail());
        FeaturedFeedActivity shop = shop(GatesTestSupport.home());
        GatesTestSupport.feedCard(shop, "923", true).performClick();
        GatesTestSupport.dialogSaying("$4.99").findViewById(R.id.button_buy_inapp).performClick();
        AppTestSupport.waitUntil("the unlock on the server", () -> {
            try {
                return GatesTestSupport.userOnServer(user.getId()).hasUnlockedContent("obvomex.card.poster");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertTrue(ContentAccessUtil.userHasAccess(shop, GatesTestSupport.card("923"), null));
    }

    /** Rules: unknown product details or an unpaid purchase show their errors; the VIP popup's item purchase is broadcast. */
    @Test
    public void oneOffPurchaseErrorsAndBroadcast() throws Exception {
        MainUser user = AppTestSupport.register("iaprules");
        HomeActivity home = GatesTestSupport.home();
        FeaturedFeedActivity shop = shop(home);
        GatesTestSupport.feedCard(shop, "923", false).performClick();
        GatesTestSupport.dialogSaying("The product details could not be loaded.");

        ShadowStore.products.add(new String[]{"obvomex.card.poster", "inapp"});
        ShadowStore.products.add(new String[]{"obvomex.card.vinyl", "inapp"});
        shop = shop(home);
        GatesTestSupport.feedCard(shop, "923", true).performClick();
        GatesTestSupport.dialogSaying("$4.99").findViewById(R.id.button_buy_inapp).performClick();
        GatesTestSupport.dialogSaying("The purchase could not be completed.");
        assertFalse(GatesTestSupport.userOnServer(user.getId()).hasUnlockedContent("obvomex.card.poster"));

        ShadowStore.nextPayment = ShadowStore.purchase("obvomex.card.vinyl", "vinyl-" + System.nanoTime(), user.getEmail());
        GatesTestSupport.forgetStarted();
        GatesTestSupport.feedCard(shop, "924", true).performClick();
        DialogActivity popup = popup(GatesTestSupport.started(DialogActivity.class));
        GatesTestSupport.row(popup.findViewById(R.id.lvSkus), "Or purchase $4.99").performClick();
        AppTestSupport.waitUntil("user_product_purchase_success", () -> GatesTestSupport.broadcast("user_product_purchase_success") != null);
        assertEquals("obvomex.card.vinyl", GatesTestSupport.broadcast("user_product_purchase_success").getStringExtra("purchase_product_id"));
    }

    /** The Shop topic, opened from the menu. */
    private static FeaturedFeedActivity shop(HomeActivity home) throws Exception {
        FeaturedFeedListActivity menu = GatesTestSupport.menu(home);
        GatesTestSupport.menuRow(menu, "Shop").performClick();
        return AppTestSupport.open(FeaturedFeedActivity.class);
    }

    private static DialogActivity popup(Intent shown) throws InterruptedException {
        assertEquals(BecomeVIPFragment.class.getName(), shown.getStringExtra("fragment_class_name"));
        DialogActivity popup = Robolectric.buildActivity(DialogActivity.class, shown).setup().get();
        AppTestSupport.waitUntil("the popup's choices", () -> !GatesTestSupport.rows((ListView) popup.findViewById(R.id.lvSkus)).isEmpty());
        return popup;
    }

    private static void assertOffered(Intent shown) {
        assertEquals(BecomeVIPFragment.class.getName(), shown.getStringExtra("fragment_class_name"));
        assertNull(shown.getStringExtra("token"));
    }
}
