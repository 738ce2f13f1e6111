package com.obvomex.ObvoMex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.SubscriptionResponse;
import com.obvomex.ObvoMex.api.model.response.newsubscriptionflow.PackagePlan;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.activity.newsubscriptionimpl.ShippingInfoActivity;
import com.obvomex.ObvoMex.ui.activity.newsubscriptionimpl.SubscriptionPackagesActivity;
import com.obvomex.ObvoMex.ui.home.HomeActivity;
import com.obvomex.ObvoMex.utils.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A subscription package bought in the store (the test-only ShadowStore takes the payment; the app's stand-in
 * never does), saved on the server, and its merchandise claimed with a shipping address.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowStore.class, instrumentedPackages = "com.android.billingclient.api")
public class SubscriptionJobsTest {

    @Before
    public void server() throws Exception {
        AppTestSupport.serverUp();
        ShadowStore.reset();
        ShadowStore.products.add(new String[]{"obvomex.vip.monthly", "subs"});
        ShadowStore.products.add(new String[]{"obvomex.vipmerch.monthly", "subs"});
    }

    /** A merchandise package is bought, saved on the server, and its shipping address claimed there. */
    @Test
    public void merchandisePackageIsClaimedWithAnAddress() throws Exception {
        MainUser user = AppTestSupport.register("merch");
        ShadowStore.nextPayment = ShadowStore.purchase("obvomex.vipmerch.monthly", "merch-" + System.nanoTime(), user.getEmail());
        SubscriptionPackagesActivity packages = packages(GatesTestSupport.home());
        period(packages, "9.99").performClick();

        Intent claim = GatesTestSupport.started(ShippingInfoActivity.class);
        assertEquals(42, ((PackagePlan) claim.getSerializableExtra("package_plans")).get_id());
        assertEquals(0, claim.getIntExtra("subscription_type", -1));
        ShippingInfoActivity shipping = org.robolectric.Robolectric.buildActivity(ShippingInfoActivity.class, claim).setup().get();
        GatesTestSupport.waitForText(shipping.getWindow().getDecorView(), "Thank you for choosing VIP + Merch for your");
        fill(shipping, "Mia", "Costa", "Berlin", "Torstrasse 1", "10119");
        choose(shipping.findViewById(R.id.btn_country), "Germany");
        shipping.findViewById(R.id.tv_continue).performClick();

        Dialog claimed = GatesTestSupport.dialogSaying("Subscription claimed");
        claimed.findViewById(R.id.tv_claimed_ok).performClick();
        assertTrue(shipping.isFinishing());
        MainUser onServer = GatesTestSupport.userOnServer(user.getId());
        assertEquals("Berlin", onServer.getCity());
        assertEquals("10119", onServer.getZipcode());
        assertEquals("DE", onServer.getCountry());
    }

    /** Rules: an unpaid package opens no claim; a package without merchandise needs none; the claim form wants a name and back stays. */
    @Test
    public void onlyPaidMerchandisePackagesAreClaimed() throws Exception {
        MainUser user = AppTestSupport.register("nomerch");
        HomeActivity home = GatesTestSupport.home();
        SubscriptionPackagesActivity packages = packages(home);
        period(packages, "9.99").performClick();
        GatesTestSupport.dialogSaying("The purchase could not be completed.");
        assertNull(org.robolectric.Shadows.shadowOf(home.getApplication()).getNextStartedActivity());

        ShadowStore.nextPayment = ShadowStore.purchase("obvomex.vip.monthly", "vip-" + System.nanoTime(), user.getEmail());
        period(packages, "4.99").performClick();
        GatesTestSupport.dialogSaying("Thank you. Your VIP subscription is active.");
        assertNull(org.robolectric.Shadows.shadowOf(home.getApplication()).getNextStartedActivity());

        ShadowStore.nextPayment = ShadowStore.purchase("obvomex.vipmerch.monthly", "merch-" + System.nanoTime(), user.getEmail());
        period(packages, "9.99").performClick();
        ShippingInfoActivity shipping = org.robolectric.Robolectric.buildActivity(ShippingInfoActivity.class,
                GatesTestSupport.started(ShippingInfoActivity.class)).setup().get();
        fill(shipping, "", "Costa", "Berlin", "Torstrasse 1", "10119");
        shipping.findViewById(R.id.tv_continue).performClick();
        GatesTestSupport.dialogSaying("Please enter your first name.");
        shipping.onBackPressed();
        assertFalse(shipping.isFinishing());
        assertNull(GatesTestSupport.userOnServer(user.getId()).getCity());
    }

    /** The packages screen as the menu's packages shortcut opens it: with the user's subscription, to manage it. */
    private static SubscriptionPackagesActivity packages(HomeActivity home) throws Exception {
        Response[] subscription = new Response[1];
        new Thread(() -> subscription[0] = RestContext.getSubscription()).start();
        AppTestSupport.waitUntil("the subscription", () -> subscription[0] != null);
        GatesTestSupport.forgetStarted();
        assertFalse(AppUtils.openPackagePlanActivity(home, (SubscriptionResponse) subscription[0]));
        SubscriptionPackagesActivity packages = AppTestSupport.open(SubscriptionPackagesActivity.class);
        GatesTestSupport.waitForText(packages.getWindow().getDecorView(), "VIP + Merch");
        return packages;
    }

    /** The package period button showing the price, as the packages list draws it. */
    private static View period(SubscriptionPackagesActivity packages, String price) throws InterruptedException {
        ListView list = packages.findViewById(R.id.lv_packages);
        for (View row : GatesTestSupport.rows(list)) {
            for (TextView button : GatesTestSupport.find(row, TextView.class)) {
                if (button.hasOnClickListeners() && button.getText().toString().endsWith(": " + price)) {
                    return button;
                }
            }
        }
        throw new AssertionError("no period priced " + price + ": " + GatesTestSupport.texts(list));
    }

    private static void fill(ShippingInfoActivity shipping, String first, String last, String city, String address, String zip) {
        ((EditText) shipping.findViewById(R.id.et_first_name)).setText(first);
        ((EditText) shipping.findViewById(R.id.et_last_name)).setText(last);
        ((EditText) shipping.findViewById(R.id.et_city)).setText(city);
        ((EditText) shipping.findViewById(R.id.et_address)).setText(address);
        ((EditText) shipping.findViewById(R.id.et_zip_code)).setText(zip);
    }

    /** Picks the choice in a drop-down's list, as the user does. */
    private static void choose(View dropDown, String choice) throws InterruptedException {
        dropDown.performClick();
        AlertDialog list = (AlertDialog) GatesTestSupport.dialogSaying("");
        ListView items = list.getListView();
        assertNotNull(items);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (choice.equals(String.valueOf(items.getAdapter().getItem(i)))) {
                items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
                return;
            }
        }
        throw new AssertionError("no choice " + choice);
    }
}
