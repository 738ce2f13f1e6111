package com.obvomex.ObvoMex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.ui.activity.AppLauncherActivity;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.activity.PersonalInformationActivity;
import com.obvomex.ObvoMex.ui.activity.ProductVariantActivity;
import com.obvomex.ObvoMex.ui.custom.CTAButtonView;
import com.obvomex.ObvoMex.ui.custom.MultipleSelectedDropDownListLable;
import com.obvomex.ObvoMex.ui.home.HomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * What the shop and ticket tests share: a new buyer, the feed the app opens, its Buy button, the screens the purchase
 * chain starts (with the result each hands back), the pickers and dialogs the user answers.
 */
final class CommerceFlow {

    static final String SHIRT = "Tour 2025 shirt";
    static final String TICKETS = "Tour 2025 tickets";
    static final String PASSWORD = "shop-pass-1";

    private CommerceFlow() {
    }

    /** A buyer of their own (per-user limits and holds start from nothing), signed up and in with the app's requests. */
    static MainUser newBuyer() throws Exception {
        return AppTestSupport.signUp("buyer", PASSWORD);
    }

    /** The launcher opens home; its "Latest News" button opens the feed, whose first page is loaded. */
    static FeedActivity openFeed() throws Exception {
        Robolectric.buildActivity(AppLauncherActivity.class).setup();
        HomeActivity home = AppTestSupport.open(HomeActivity.class);
        CTAButtonView[] news = new CTAButtonView[1];
        AppTestSupport.waitUntil("the news button", () -> (news[0] = newsButton(home.getWindow().getDecorView())) != null);
        news[0].performClick();
        FeedActivity feed = AppTestSupport.open(FeedActivity.class);
        ListView list = feed.findViewById(android.R.id.list);
        AppTestSupport.waitUntil("the feed's cards", () -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
        return feed;
    }

    private static CTAButtonView newsButton(View view) {
        if (view instanceof CTAButtonView && ((CTAButtonView) view).getCtaButtonBean() != null
                && "Latest News".equals(((CTAButtonView) view).getCtaButtonBean().getTitle())) {
            return (CTAButtonView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CTAButtonView found = newsButton(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Scrolls the feed (paging on) to the card with this title and taps its Buy button. */
    static void tapBuy(FeedActivity feed, String title) throws Exception {
        ListView list = feed.findViewById(android.R.id.list);
        int position = -1;
        for (int page = 0; page < 10 && position < 0; page++) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                if (item instanceof NewsFeedItem && title.equals(((NewsFeedItem) item).getContent().getTitle())) {
                    position = i;
                    break;
                }
            }
            if (position < 0) {
                int before = list.getAdapter().getCount();
                list.setSelection(before - 1);
                AppTestSupport.waitUntil("the feed's next page", () -> list.getAdapter().getCount() > before);
            }
        }
        assertTrue("the card " + title + " in the feed", position >= 0);
        int at = position;
        list.setSelection(at);
        View[] row = new View[1];
        AppTestSupport.waitUntil("the card's row", () -> {
            int child = at - list.getFirstVisiblePosition();
            return child >= 0 && child < list.getChildCount() && (row[0] = list.getChildAt(child)) != null;
        });
        row[0].findViewById(R.id.btnBuy).performClick();
    }

    /** From the feed's Buy on the shirt to the product screen with its details and availability shown. */
    static ProductVariantActivity openShirt(FeedActivity feed) throws Exception {
        tapBuy(feed, SHIRT);
        ProductVariantActivity product = open(ProductVariantActivity.class);
        AppTestSupport.waitUntil("the product's price", () -> text(product, R.id.tcvPrice).length() > 0);
        return product;
    }

    /** The next screen the app started, created from its Intent (kept as the screen's getIntent()) and shown. */
    static <T extends Activity> T open(Class<T> screen) throws InterruptedException {
        return AppTestSupport.open(screen);
    }

    /** Hands the result a finished screen set back to the screen that started it for a result. */
    static void returnResult(Activity finished, Activity caller) {
        assertTrue(finished.getClass().getSimpleName() + " finished", finished.isFinishing());
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    static String text(Activity screen, int id) {
        View view = screen.findViewById(id);
        assertNotNull(screen.getResources().getResourceEntryName(id), view);
        return view instanceof MultipleSelectedDropDownListLable ? ((MultipleSelectedDropDownListLable) view).getText()
                : ((TextView) view).getText().toString();
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Taps the value shown with this text (a variant value) under the given view. */
    static void tapText(View root, String text) {
        // The lists lay out again (as the next frame would) before the user taps.
        shadowOf(Looper.getMainLooper()).idle();
        View found = withText(root, text);
        assertNotNull("a view showing " + text, found);
        found.performClick();
    }

    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The first list under this view. */
    static ListView listIn(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = listIn(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Opens a drop-down field's list and picks the choice with this label. */
    static void pick(MultipleSelectedDropDownListLable field, String label) {
        field.performClick();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (label.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                shadowOf(list).performItemClick(i);
                return;
            }
        }
        fail("no choice " + label);
    }

    /** The message of the dialog showing now, or null. */
    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return null;
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** Presses the positive (or only) button of the dialog showing now. */
    static void answerDialog(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("a dialog is showing", dialog != null && dialog.isShowing());
        ((AlertDialog) dialog).getButton(which).performClick();
        // The dialog hands the press on through the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fills the buyer's address on the personal information form (name and email are the user's own). */
    static void fillAddress(PersonalInformationActivity form) {
        type(form, R.id.etStreetAddress, "12 Rua Augusta");
        type(form, R.id.etCity, "Austin");
        type(form, R.id.etZipCode, "73301");
        pick(form.findViewById(R.id.btnCountry), "United States");
        pick(form.findViewById(R.id.btnState), "Texas");
    }

    static void assertStarted(Class<? extends Activity> screen, Intent intent) {
        assertNotNull(screen.getSimpleName() + " started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }
}
