package com.obvomex.ObvoMex;

import static com.obvomex.ObvoMex.CommerceFlow.answerDialog;
import static com.obvomex.ObvoMex.CommerceFlow.dialogMessage;
import static com.obvomex.ObvoMex.CommerceFlow.open;
import static com.obvomex.ObvoMex.CommerceFlow.pick;
import static com.obvomex.ObvoMex.CommerceFlow.returnResult;
import static com.obvomex.ObvoMex.CommerceFlow.tapText;
import static com.obvomex.ObvoMex.CommerceFlow.text;
import static com.obvomex.ObvoMex.CommerceFlow.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.obvomex.ObvoMex.api.model.request.TicketPurchaseRequest;
import com.obvomex.ObvoMex.api.model.response.CombinationInfo;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.MerchandiseResponseBean;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.VariantsAvailabilityBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.Concert;
import com.obvomex.ObvoMex.api.model.response.obvomex.ProductForPurchase;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.activity.AddCreditCardActivity;
import com.obvomex.ObvoMex.ui.activity.OrderConfirmationActivity;
import com.obvomex.ObvoMex.ui.activity.OrderConfirmationProductsActivity;
import com.obvomex.ObvoMex.ui.activity.PersonalInformationActivity;
import com.obvomex.ObvoMex.ui.activity.ProductDetailsActivity;
import com.obvomex.ObvoMex.ui.activity.ProductVariantActivity;
import com.obvomex.ObvoMex.ui.concert.ConcertActivity;
import com.obvomex.ObvoMex.ui.concert.ConcertDetailActivity;
import com.obvomex.ObvoMex.ui.concert.ConcertPickerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/**
 * Buying from the feed's Buy button, a shirt (variants, hold, review, buyer details, card, confirmation) and
 * concert tickets (date, count, hold, expiry), each from the app's start with a buyer of its own, checked against what
 * the screens show and what the server then holds.
 */
@RunWith(RobolectricTestRunner.class)
public class CommerceJobsTest {

    /** The shirt's variant combinations (seed): S/Black, S/White (sold out), M/Black. */
    static final int S_BLACK = 101;
    static final int M_BLACK = 103;

    @Before
    public void server() throws Exception {
        AppTestSupport.serverUp();
    }

    /** What the server says is left of a combination: {in all, for the signed-in user}, read with the app's request. */
    static int[] left(int combination) {
        Response answer = RestContext.getMerchandiseAvailability(Arrays.asList(String.valueOf(combination)));
        assertTrue("availability", answer.isSuccess());
        CombinationInfo info = ((VariantsAvailabilityBean) answer).getCombinationInfo().get(0);
        return new int[]{info.getTotalRemainingInventory(), info.getRemainingCombinationPerUser()};
    }

    /** The tickets of a concert the signed-in user may still buy, read with the app's request. */
    @SuppressWarnings("unchecked")
    static int ticketsLeft(String concertId) throws Exception {
        Response[] answer = new Response[1];
        RestContext.getConcertsAsync("5118", r -> answer[0] = r);
        AppTestSupport.waitUntil("the concerts", () -> answer[0] != null);
        for (Concert concert : (List<Concert>) answer[0]) {
            if (concertId.equals(concert.getId())) return concert.getTicketAvailability().getRemainingTicketPerUser();
        }
        throw new AssertionError("no concert " + concertId);
    }

    /** The user's coins as the server has them, read with the app's request. */
    static double coins(MainUser user) {
        return ((MainUser) RestContext.getUser(user.get_id())).getCoinBalance();
    }

    /** Feed → Buy on the shirt → the product → Continue with the first values (S/Black), one of it. */
    static ProductDetailsActivity holdOneShirt() throws Exception {
        ProductVariantActivity product = CommerceFlow.openShirt(CommerceFlow.openFeed());
        product.findViewById(R.id.tvContinue).performClick();
        return open(ProductDetailsActivity.class);
    }

    @Test
    public void picksVariantsAndHoldsStock() throws Exception {
        CommerceFlow.newBuyer();
        ProductVariantActivity product = CommerceFlow.openShirt(CommerceFlow.openFeed());
        assertEquals(CommerceFlow.SHIRT, text(product, R.id.tvPName));
        assertEquals("$25.00", text(product, R.id.tcvPrice));
        int[] before = left(M_BLACK);
        assertEquals(product.getString(R.string.remaining, String.format("%,d", left(S_BLACK)[0])), text(product, R.id.tvStockAlert));

        View variants = product.findViewById(R.id.rvVariant);
        tapText(variants, "White");
        assertEquals(product.getString(R.string.out_of_stock), text(product, R.id.tvStockAlert));
        assertFalse("Continue on a sold-out combination", product.findViewById(R.id.tvContinue).isEnabled());
        tapText(variants, "M");
        tapText(variants, "Black");
        assertTrue(product.findViewById(R.id.tvContinue).isEnabled());
        pick(product.findViewById(R.id.btnQty), "2");
        product.findViewById(R.id.tvContinue).performClick();

        ProductDetailsActivity details = open(ProductDetailsActivity.class);
        MerchandiseResponseBean hold = details.getIntent().getParcelableExtra("merchandise_info");
        assertNotNull("the hold", hold.getPurchaseId());
        ProductForPurchase bought = details.getIntent().getBundleExtra("productBundle").getParcelable("product");
        assertEquals(2, bought.getQuantity());
        assertEquals("$50.00", text(details, R.id.tvTotal));
        assertEquals("Tour 2025 shirt", text(details, R.id.tvTitle));
        int[] after = left(M_BLACK);
        assertEquals("held in all", before[0] - 2, after[0]);
        assertEquals("held for the buyer", before[1] - 2, after[1]);
    }

    @Test
    public void reviewCountsDownAndBackReleasesTheHold() throws Exception {
        CommerceFlow.newBuyer();
        ProductDetailsActivity details = holdOneShirt();
        assertEquals(2, left(S_BLACK)[1]);
        String start = text(details, R.id.tvTime);
        assertTrue(start, start.contains("10:00") || start.contains("09:59"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(text(details, R.id.tvTime), text(details, R.id.tvTime).contains("08:5"));
        assertEquals("$25.00", text(details, R.id.tvTotal));

        details.onBackPressed();
        assertEquals(details.getString(R.string.confirm_cancel_booking_of_product_dialog), dialogMessage());
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        AppTestSupport.waitUntil("the hold released", details::isFinishing);
        assertEquals(5, shadowOf(details).getResultCode());
        assertEquals("the buyer may hold all 3 again", 3, left(S_BLACK)[1]);
    }

    @Test
    public void buyerDetailsAreCheckedAndTheAddressSaved() throws Exception {
        MainUser buyer = CommerceFlow.newBuyer();
        ProductDetailsActivity details = holdOneShirt();
        MerchandiseResponseBean hold = details.getIntent().getParcelableExtra("merchandise_info");
        details.findViewById(R.id.tvBuy).performClick();
        PersonalInformationActivity form = open(PersonalInformationActivity.class);
        assertEquals(buyer.getEmail(), text(form, R.id.etRegisterEmail));

        type(form, R.id.etRegisterEmail, "");
        form.findViewById(R.id.btnsave_continue).performClick();
        assertEquals(form.getString(R.string.err_enter_details), dialogMessage());
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        type(form, R.id.etRegisterEmail, buyer.getEmail());
        form.findViewById(R.id.btnsave_continue).performClick();
        assertEquals(form.getString(R.string.err_enter_first_name), dialogMessage());
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        type(form, R.id.user_firstname, "Ada");
        type(form, R.id.user_lastname, "Obi");
        CommerceFlow.fillAddress(form);
        type(form, R.id.etZipCode, "73");
        form.findViewById(R.id.btnsave_continue).performClick();
        assertEquals(form.getString(R.string.err_enter_valid_zip_code), dialogMessage());
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        type(form, R.id.etZipCode, "73301");
        form.findViewById(R.id.save_address_checkbox).performClick();
        form.findViewById(R.id.btnsave_continue).performClick();

        AddCreditCardActivity pay = open(AddCreditCardActivity.class);
        TicketPurchaseRequest order = pay.getIntent().getParcelableExtra(AddCreditCardActivity.EXTRA_PURCHASE_TICKET_REQ);
        assertEquals(hold.getPurchaseId(), order.getSeat_id());
        assertEquals("Ada", order.getFirst_name());
        assertEquals("US", order.getCountry());
        assertEquals(1, pay.getIntent().getIntExtra(AddCreditCardActivity.NAVIGATION_FROM, 0));
        AppTestSupport.waitUntil("the card form (no saved card)", () -> pay.findViewById(R.id.etCardNumber) != null);
        MainUser saved = (MainUser) RestContext.getUser(buyer.get_id());
        assertEquals("12 Rua Augusta", saved.getAddress());
        assertEquals("Austin", saved.getCity());
        assertEquals("73301", saved.getZipcode());
    }

    @Test
    public void paysWithTheSavedCard() throws Exception {
        MainUser buyer = CommerceFlow.newBuyer();
        // The card was saved before (its token comes from the card service, which has no network here).
        assertTrue(RestContext.saveCreditCard("tok_visa_" + System.nanoTime() % 10000 + "4242", true).isSuccess());
        ProductVariantActivity product = CommerceFlow.openShirt(CommerceFlow.openFeed());
        product.findViewById(R.id.tvContinue).performClick();
        ProductDetailsActivity details = open(ProductDetailsActivity.class);
        MerchandiseResponseBean hold = details.getIntent().getParcelableExtra("merchandise_info");
        details.findViewById(R.id.tvBuy).performClick();
        PersonalInformationActivity form = open(PersonalInformationActivity.class);
        type(form, R.id.user_firstname, "Ada");
        type(form, R.id.user_lastname, "Obi");
        CommerceFlow.fillAddress(form);
        form.findViewById(R.id.btnsave_continue).performClick();
        AddCreditCardActivity pay = open(AddCreditCardActivity.class);
        AppTestSupport.waitUntil("the saved card", () -> pay.findViewById(R.id.pay_now) != null);
        assertEquals("xxxx xxxx xxxx 4242", text(pay, R.id.card_no));

        double coinsBefore = coins(buyer);
        pay.findViewById(R.id.pay_now).performClick();
        OrderConfirmationProductsActivity done = open(OrderConfirmationProductsActivity.class);
        assertEquals("$25.00", text(done, R.id.total_price));
        assertEquals(buyer.getEmail(), text(done, R.id.receipt_email_to_address));
        assertEquals(CommerceFlow.SHIRT, text(done, R.id.title_product));
        Response release = RestContext.unBlockMerchandise(hold.getPurchaseId());
        assertFalse("a paid hold is not released", release.isSuccess());
        assertEquals(2, left(S_BLACK)[1]);
        AppTestSupport.waitUntil("the merch coin", () -> coins(buyer) == coinsBefore + 1);

        // Back on the confirmation (as Done) closes the product chain down to the product screen.
        done.onBackPressed();
        returnResult(done, pay);
        returnResult(pay, form);
        returnResult(form, details);
        returnResult(details, product);
        assertTrue("the product screen closes", product.isFinishing());
    }

    @Test
    public void confirmationClosesTheWholeChain() throws Exception {
        CommerceFlow.newBuyer();
        ConcertActivity concerts = openTickets();
        ConcertDetailActivity held = holdTickets(concerts, "603", 1);
        assertEquals(held.getString(R.string.proceed), text(held, R.id.tvBuy));
        held.findViewById(R.id.tvBuy).performClick();
        PersonalInformationActivity form = open(PersonalInformationActivity.class);
        assertEquals(form.getString(R.string.confirm), text(form, R.id.save_continue));
        type(form, R.id.user_firstname, "Ada");
        type(form, R.id.user_lastname, "Obi");
        form.findViewById(R.id.btnsave_continue).performClick();

        OrderConfirmationActivity confirmation = open(OrderConfirmationActivity.class);
        assertEquals("1", text(confirmation, R.id.no_of_tickets));
        assertEquals("$0.00", text(confirmation, R.id.total_price));
        assertTrue(text(confirmation, R.id.concert_place), text(confirmation, R.id.concert_place).contains("Harbour Park"));
        confirmation.findViewById(R.id.btn_done).performClick();
        assertEquals(5, shadowOf(confirmation).getResultCode());
        returnResult(confirmation, form);
        returnResult(form, held);
        returnResult(held, concerts);
        assertTrue("the ticket screen closes", concerts.isFinishing());
        assertEquals("the free ticket is bought", 1, ticketsLeft("603"));
    }

    @Test
    public void concertTicketsAreHeldUntilTheTimeRunsOut() throws Exception {
        CommerceFlow.newBuyer();
        ConcertActivity concerts = openTickets();
        assertEquals(4, ticketsLeft("601"));
        ConcertDetailActivity held = holdTickets(concerts, "601", 2);
        assertTrue(text(concerts, R.id.pricePerTicket), text(concerts, R.id.pricePerTicket).contains("$49.00"));
        assertEquals("$98.00", text(held, R.id.tvTotal));
        assertEquals(2, ticketsLeft("601"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        DialogFragment timeUp = null;
        for (Fragment f : held.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && f.getView() != null) timeUp = (DialogFragment) f;
        }
        assertNotNull("the time-up dialog", timeUp);
        assertEquals(held.getString(R.string.session_expire),
                ((TextView) timeUp.getView().findViewById(R.id.frg_dialog_message)).getText().toString());
        timeUp.getView().findViewWithTag("ok").performClick();
        AppTestSupport.waitUntil("the seats released", held::isFinishing);
        returnResult(held, concerts);
        assertTrue(concerts.isFinishing());
        assertEquals(4, ticketsLeft("601"));
    }

    /** Feed → Buy on the tickets card → the ticket screen. */
    static ConcertActivity openTickets() throws Exception {
        CommerceFlow.tapBuy(CommerceFlow.openFeed(), CommerceFlow.TICKETS);
        return open(ConcertActivity.class);
    }

    /** Picks this date (concert) and this many tickets, and continues to the held seats. */
    static ConcertDetailActivity holdTickets(ConcertActivity concerts, String concertId, int count) throws Exception {
        concerts.findViewById(R.id.selectConcertView).performClick();
        ConcertPickerActivity picker = open(ConcertPickerActivity.class);
        ListView dates = CommerceFlow.listIn(picker.getWindow().getDecorView());
        AppTestSupport.waitUntil("the dates", () -> dates.getAdapter().getCount() == 3);
        int at = -1;
        for (int i = 0; i < dates.getAdapter().getCount(); i++) {
            if (concertId.equals(((Concert) dates.getAdapter().getItem(i)).getId())) at = i;
        }
        assertTrue(concertId, at >= 0);
        shadowOf(dates).performItemClick(at);
        returnResult(picker, concerts);
        concerts.findViewById(R.id.selectTicketCountView).performClick();
        Dialog countDialog = ShadowDialog.getLatestDialog();
        ListView counts = countDialog.findViewById(R.id.list);
        counts.getAdapter().getView(count - 1, null, counts).performClick();
        assertEquals(String.valueOf(count), text(concerts, R.id.ticketCountTextView));
        concerts.findViewById(R.id.btnContinue).performClick();
        return open(ConcertDetailActivity.class);
    }
}
