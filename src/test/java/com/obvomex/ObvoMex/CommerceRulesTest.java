package com.obvomex.ObvoMex;

import static com.obvomex.ObvoMex.CommerceFlow.answerDialog;
import static com.obvomex.ObvoMex.CommerceFlow.dialogMessage;
import static com.obvomex.ObvoMex.CommerceFlow.open;
import static com.obvomex.ObvoMex.CommerceFlow.pick;
import static com.obvomex.ObvoMex.CommerceFlow.text;
import static com.obvomex.ObvoMex.CommerceFlow.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.obvomex.ObvoMex.api.model.response.ListCardResponse;
import com.obvomex.ObvoMex.api.model.response.MerchandiseResponseBean;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.activity.AddCreditCardActivity;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.activity.PersonalInformationActivity;
import com.obvomex.ObvoMex.ui.activity.ProductDetailsActivity;
import com.obvomex.ObvoMex.ui.activity.ProductVariantActivity;
import com.obvomex.ObvoMex.ui.concert.ConcertActivity;
import com.obvomex.ObvoMex.ui.concert.ConcertDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The rules the shop rests on: the per-user limit, the card checks (and the card service needing the network), a
 * payment for a hold no longer in force, held seats let go on the way back, taking a saved card away, and leaving
 * while a card is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class CommerceRulesTest {

    @Before
    public void server() throws Exception {
        AppTestSupport.serverUp();
    }

    /** Feed → shirt (S/Black, one) → held → Buy → the buyer's form filled → the payment screen. */
    static AddCreditCardActivity toPayment(FeedActivity feed) throws Exception {
        ProductVariantActivity product = CommerceFlow.openShirt(feed);
        product.findViewById(R.id.tvContinue).performClick();
        ProductDetailsActivity details = open(ProductDetailsActivity.class);
        details.findViewById(R.id.tvBuy).performClick();
        PersonalInformationActivity form = open(PersonalInformationActivity.class);
        type(form, R.id.user_firstname, "Ada");
        type(form, R.id.user_lastname, "Obi");
        CommerceFlow.fillAddress(form);
        form.findViewById(R.id.btnsave_continue).performClick();
        return open(AddCreditCardActivity.class);
    }

    /** A card the buyer saved before (its token comes from the card service, which has no network here). */
    static void savedCard() {
        assertTrue(RestContext.saveCreditCard("tok_visa_" + System.nanoTime() % 10000 + "4242", true).isSuccess());
    }

    @Test
    public void theLimitPerBuyerStopsContinue() throws Exception {
        CommerceFlow.newBuyer();
        FeedActivity feed = CommerceFlow.openFeed();
        ProductVariantActivity product = CommerceFlow.openShirt(feed);
        pick(product.findViewById(R.id.btnQty), "3");
        product.findViewById(R.id.tvContinue).performClick();
        open(ProductDetailsActivity.class);

        ProductVariantActivity again = CommerceFlow.openShirt(feed);
        assertEquals(again.getString(R.string.message_user_merchandise_limit), dialogMessage());
        assertFalse("Continue", again.findViewById(R.id.tvContinue).isEnabled());
    }

    @Test
    public void cardDetailsAreCheckedAndTheCardServiceNeedsTheNetwork() throws Exception {
        CommerceFlow.newBuyer();
        AddCreditCardActivity pay = toPayment(CommerceFlow.openFeed());
        AppTestSupport.waitUntil("the card form", () -> pay.findViewById(R.id.etCardNumber) != null);
        type(pay, R.id.etNameOnCard, "Ada Obi");
        String[][] cards = {
                {"4242424242424241", "12/2030", "123", pay.getString(R.string.err_enter_valid_card_no)},
                {"4242424242424242", "13/2030", "123", pay.getString(R.string.err_enter_valid_expiry_date)},
                {"378282246310005", "12/2030", "123", pay.getString(R.string.err_enter_valid_cvv)},
        };
        for (String[] card : cards) {
            type(pay, R.id.etCardNumber, card[0]);
            type(pay, R.id.etExpirationDate, card[1]);
            type(pay, R.id.etCVV, card[2]);
            pay.findViewById(R.id.btnSaveCreditCard).performClick();
            assertEquals(card[0] + " " + card[1] + " " + card[2], card[3], dialogMessage());
            answerDialog(DialogInterface.BUTTON_POSITIVE);
        }

        type(pay, R.id.etCardNumber, "4242424242424242");
        type(pay, R.id.etExpirationDate, "12/2030");
        type(pay, R.id.etCVV, "123");
        pay.findViewById(R.id.btnSaveCreditCard).performClick();
        AppTestSupport.waitUntil("the card service's answer", () -> ShadowToast.getTextOfLatestToast() != null);
        assertFalse(ShadowToast.getTextOfLatestToast().isEmpty());
        assertNull("no card kept", ((ListCardResponse) RestContext.getCreditCards()).getCard());
        assertFalse("still on the payment screen", pay.isFinishing());
    }

    @Test
    public void aHoldNoLongerInForceIsNotPaid() throws Exception {
        CommerceFlow.newBuyer();
        savedCard();
        FeedActivity feed = CommerceFlow.openFeed();
        AddCreditCardActivity pay = toPayment(feed);
        AppTestSupport.waitUntil("the saved card", () -> pay.findViewById(R.id.pay_now) != null);
        MerchandiseResponseBean hold = pay.getIntent().getParcelableExtra(AddCreditCardActivity.EXTRA_MERCHANDISE_INFO);
        // The hold ends meanwhile.
        assertTrue(RestContext.unBlockMerchandise(hold.getPurchaseId()).isSuccess());

        pay.findViewById(R.id.pay_now).performClick();
        AppTestSupport.waitUntil("the session-expired message", () -> pay.getString(R.string.session_expire).equals(dialogMessage()));
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        CommerceFlow.assertStarted(FeedActivity.class, next);
        assertTrue(pay.isFinishing());
    }

    @Test
    public void backingOutOfHeldSeatsReleasesThem() throws Exception {
        CommerceFlow.newBuyer();
        ConcertActivity concerts = CommerceJobsTest.openTickets();
        ConcertDetailActivity held = CommerceJobsTest.holdTickets(concerts, "601", 1);
        assertEquals(3, CommerceJobsTest.ticketsLeft("601"));
        held.onBackPressed();
        assertEquals(held.getString(R.string.confirm_cancel_booking_of_product_dialog), dialogMessage());
        answerDialog(DialogInterface.BUTTON_NEGATIVE);
        assertFalse("No keeps the seats", held.isFinishing());
        held.onBackPressed();
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        AppTestSupport.waitUntil("the seats released", held::isFinishing);
        assertEquals(5, shadowOf(held).getResultCode());
        assertEquals(4, CommerceJobsTest.ticketsLeft("601"));
    }

    @Test
    public void aSavedCardIsRemovedInSettings() throws Exception {
        CommerceFlow.newBuyer();
        savedCard();
        // The saved-card settings mode has no launcher in the app: started as its extra says.
        Intent settings = new Intent(RuntimeEnvironment.getApplication(), AddCreditCardActivity.class)
                .putExtra(AddCreditCardActivity.IS_FROM_SETTINGS, true);
        AddCreditCardActivity cards = Robolectric.buildActivity(AddCreditCardActivity.class, settings).setup().get();
        AppTestSupport.waitUntil("the saved card", () -> cards.findViewById(R.id.remove) != null);
        assertEquals("xxxx xxxx xxxx 4242", text(cards, R.id.card_no));
        assertEquals(View.VISIBLE, cards.findViewById(R.id.remove).getVisibility());
        assertEquals(View.GONE, cards.findViewById(R.id.use_another_card).getVisibility());

        cards.findViewById(R.id.remove).performClick();
        AppTestSupport.waitUntil("the card form", () -> cards.findViewById(R.id.etCardNumber) != null);
        assertEquals(cards.getString(R.string.save_card), text(cards, R.id.save_continue));
        assertNull("the card is gone", ((ListCardResponse) RestContext.getCreditCards()).getCard());
    }

    @Test
    public void leavingWhileTheCardIsSentKeepsTheAppUp() throws Exception {
        CommerceFlow.newBuyer();
        Intent settings = new Intent(RuntimeEnvironment.getApplication(), AddCreditCardActivity.class)
                .putExtra(AddCreditCardActivity.IS_FROM_SETTINGS, true);
        ActivityController<AddCreditCardActivity> screen = Robolectric.buildActivity(AddCreditCardActivity.class, settings).setup();
        AddCreditCardActivity cards = screen.get();
        AppTestSupport.waitUntil("the card form", () -> cards.findViewById(R.id.etCardNumber) != null);
        type(cards, R.id.etNameOnCard, "Ada Obi");
        type(cards, R.id.etCardNumber, "4242424242424242");
        type(cards, R.id.etExpirationDate, "12/2030");
        type(cards, R.id.etCVV, "123");
        cards.findViewById(R.id.btnSaveCreditCard).performClick();
        // The user leaves before the card service answers.
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("nothing shown on the closed screen", ShadowToast.getLatestToast());
    }
}
