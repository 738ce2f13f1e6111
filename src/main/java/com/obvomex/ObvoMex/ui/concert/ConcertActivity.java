/*
 * Lets the user pick one concert and a ticket count for a news feed item, shown under a copy of
 * that item's merchandise card whose taps do nothing. onCreate reads the item from the intent,
 * builds the card and asks ConcertDataProvider for concerts, which come back through
 * setConcertList, either directly or via the local "action_concert" broadcast. Picking a concert
 * in ConcertPickerActivity returns to onConcertItemClick, which sets the ticket price and builds
 * the count dialog. A positive count enables Continue, which asks TicketBlockRequestHandler to
 * block seats; its callback navigateToUserInfoScreen opens ConcertDetailActivity. The static
 * themeAttr, textviews and feedType are shared by every instance and by the card view holders.
 */
package com.obvomex.ObvoMex.ui.concert;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.CompoundButtonCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.BillingManager;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.BlockSeatsResponse;
import com.obvomex.ObvoMex.api.model.response.GroupItem;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.Concert;
import com.obvomex.ObvoMex.api.model.response.obvomex.Ecommerce;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeedFilter;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedThemeInfo;
import com.obvomex.ObvoMex.api.model.response.obvomex.SubscriptionControlBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.data.LockedContentCard;
import com.obvomex.ObvoMex.ui.SensibleLinkMovementMethod;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.ImageViewActivity;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.ui.widget.CustomEditText;
import com.obvomex.ObvoMex.ui.widget.IncludeLIkeCommentBarNew;
import com.obvomex.ObvoMex.ui.widget.IncludeLIkeCommentBarOld;
import com.obvomex.ObvoMex.ui.widget.TagView;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.DiscountCodeUtils;
import com.obvomex.ObvoMex.utils.FontManager;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.ImageUtils;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.StrippedEditTextBackground;
import com.obvomex.ObvoMex.utils.ThemeUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

/**
 * Serves as the view for ConcertDataProvider and TicketBlockRequestHandler and as the listener for
 * TicketPickerDialog. Most public callbacks below are therefore driven by those objects, not by
 * this class.
 */
public class ConcertActivity extends BaseActivity
        implements View.OnClickListener, ConcertDataProvider.ConcertView, TicketBlockRequestHandler.View,
        TicketPickerDialog.OnTicketItemClickListener {
    /**
     * Request codes let onActivityResult tell the concert picker's result apart from the result of
     * the ticket flow started in navigateToUserInfoScreen.
     */
    private static final int REQUEST_CODE_CONCERT_PICKER = 101;
    private static final int REQUEST_CODE_TICKET_INITIATED = 102;
    /**
     * start() stores the item's bundle under this key and initObjects reads it back, so both must
     * use the same key.
     */
    private static final String BUNDLE_EXTRA_KEY = "newsfeeditem";
    /**
     * Only shapes the counter text under the gift comment box. The counter shows this limit minus
     * the current length.
     */
    private static final int MAX_CHAR_COUNT_FOR_GIFT_COMMENTS = 250;
    private static final String QUANTITY = "Quantity";
    /**
     * Public and static, so one value is shared by all instances. populateUserInfo uses it as the
     * header theme when the item has none, and the featured-feed branches of the text colouring
     * read it.
     */
    public static NewsFeedThemeInfo themeAttr;
    /**
     * Static list that view holders fill with their text views when the feed type is
     * FEATURED_FEED. The featured branches of setTextColor and setTextColorForNewCard colour this
     * list instead of the list passed in.
     */
    public static List<TextView> textviews = new ArrayList<>();
    /**
     * Private and static. The view holder constructors and the text colouring read it to choose
     * between the shared textviews list and each holder's own localTextViews.
     */
    private static FeedType feedType = FeedType.REGULAR_FEED;
    private ConcertDataProvider dataProvider;
    private ObvoMexClient.SHAPE_FEED_TOPIC feedTopicShape;
    private boolean doShowTimeStamp;
    /**
     * -1 until a concert is picked. It is passed to ConcertPickerActivity so the picker knows the
     * current choice, and the picker sends back the index it chose.
     */
    private int selectedConcertIndex = -1;
    /**
     * Owned by this activity and refilled in place by setConcertList. The same instance is handed
     * to the concert picker.
     */
    private ArrayList<Concert> concertList = new ArrayList<>();
    private NewsFeedItem item;
    private TextView concertTitle;
    private View selectConcertView;
    private View selectTicketCountView;
    private TextView ticketCountTextView;
    private TextView pricePerTicket;
    private View btnContinue;
    /**
     * 0 until the user picks a count in the dialog. resetTicketView sets it back to 0 whenever
     * another concert is chosen.
     */
    private int selectedTicketCount;
    /**
     * The concert last returned by the picker, or null before any choice. onClick and
     * navigateToUserInfoScreen both check it before use.
     */
    private Concert concert;
    /**
     * Null until a concert with tickets left for this user is picked; resetTicketView clears it on
     * every new pick. showDropDownOption does nothing while it is null.
     */
    private TicketPickerDialog dialog;
    private FrameLayout cardFrame;
    private CardLayout cardLayoutType;
    /**
     * Screen width in pixels from initObjects. setImage uses it as the card image width and scales
     * the height to match.
     */
    private int width;
    /**
     * Set by populateThemeInfo and populateThemeInfoForNewCard, then read by the non-featured text
     * colouring. getMerchandiseView therefore populates the theme before it calls setTextColor.
     */
    private NewsFeedThemeInfo cardThemeAttr;
    /**
     * Word for the coin currency, shown after the coin amount on the access overlay.
     */
    private String coinsStr;
    private CheckBox sendAsAGift;
    private CustomEditText inputSendAsAGift;
    private TicketBlockRequestHandler request;
    private DisplayImageOptions imageOptions;
    /**
     * Singular and plural ticket names, from the client's ecommerce settings when present, else
     * string resources. The singular appears lowercased in the price line; the plural fills the
     * count hint.
     */
    private String ticketStr;
    private String ticketsStr;
    private RelativeLayout rl_merchandise_discount_layout;
    private LinearLayout ll_discount_info;
    private TextView tv_vip_discount_info;
    /**
     * Lets another screen push a fresh concert list over a local broadcast. It is registered in
     * onCreate and unregistered in onDestroy, so it only runs while this activity exists.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the parcelable list from the "list" extra and passes it to setConcertList,
            // which replaces the current list.
            ArrayList<Concert> concertList = intent.getParcelableArrayListExtra("list");
            setConcertList(concertList);
        }
    };

    /**
     * Turns the item into a Bundle with toBundle and nests it under BUNDLE_EXTRA_KEY. initObjects
     * turns it back into an item with ConversionHelper.
     */
    public static void start(Context context, NewsFeedItem item) {
        Intent intent = new Intent(context, ConcertActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBundle(BUNDLE_EXTRA_KEY, item.toBundle());
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initObjects sets item, ticket names and layout type, which the action
        // bar, the views and the card need. findViews must run before addCardView, because
        // addCardView passes the discount views it looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_concert);
        initObjects();
        setCustomActionBar();
        findViews();
        addCardView();
        // The answer comes back asynchronously through the ConcertView callbacks, such as
        // setConcertList or showError.
        requestConcerts();
        // Listens only for the "action_concert" action on the app's local broadcast manager.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("action_concert"));
        // Created last. It is only used once Continue is tapped, and Continue stays disabled until
        // a concert and a count have been picked.
        request = new TicketBlockRequestHandler(this);
    }

    private void initObjects() {
        dataProvider = new ConcertDataProvider(this);
        // Rebuilds the item passed through start(). Playback is then marked off so the card copy
        // starts in a stopped state.
        item = (NewsFeedItem) ConversionHelper.objectFromBundle(getIntent().getBundleExtra(BUNDLE_EXTRA_KEY));
        item.getContent().setPlaying(false);
        // A boolean resource picks between the old and the new card layout. That choice steers
        // every populate and colour method below.
        cardLayoutType = getResources().getBoolean(R.bool.IS_CARD_LAYOUT_NEW) ? CardLayout.NEW_CARD : CardLayout.OLD_CARD;
        feedTopicShape = AppSession.getInstance().getObvoMexClient().getShape();
        doShowTimeStamp = AppDelegate.getInstance().doShowTimeStamp();
        Display display = getWindowManager().getDefaultDisplay();

        // Square feed topics use the rectangular avatar image options; every other shape uses the
        // default avatar options.
        if (feedTopicShape == ObvoMexClient.SHAPE_FEED_TOPIC.SQUARE) {
            imageOptions = ImageHelper.sRectAvatarImageOption;
        } else {
            imageOptions = ImageHelper.sAvatarImageOption;
        }

        // Fills DisplayMetrics from the default display. Only the width in pixels is kept.
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        width = outMetrics.widthPixels;
        // Defaults to the lowercased coins label. When the client supplies a non-blank coins name,
        // that name is used exactly as given, without lowercasing.
        coinsStr = getString(R.string.label_coins).toLowerCase();
        if (AppSession.getInstance().getObvoMexClient() != null && !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name())) {
            coinsStr = AppSession.getInstance().getObvoMexClient().getCoins_name();
        }

        // Each ticket name falls back to its string resource on its own. So a client with only a
        // singular name still gets the resource plural.
        ObvoMexClient obvoMexClient = AppSession.getInstance().getObvoMexClient();
        if (obvoMexClient != null && obvoMexClient.getEcommerce() != null) {
            Ecommerce ecommerce = obvoMexClient.getEcommerce();
            ticketStr = ecommerce.getTicketName() != null ? ecommerce.getTicketName() : getString(R.string.title_ticket);
            ticketsStr = ecommerce.getTicketNamePlural() != null ? ecommerce.getTicketNamePlural() : getString(R.string.title_tickets);
        } else {
            ticketStr = getString(R.string.title_ticket);
            ticketsStr = getString(R.string.title_tickets);
        }
    }

    private void requestConcerts() {
        // Asks for the concerts that belong to this item's content id.
        dataProvider.requestConcerts(item.getContent().getId());
    }

    private void findViews() {
        btnContinue = findViewById(R.id.btnContinue);
        pricePerTicket = (TextView) findViewById(R.id.pricePerTicket);

        // The CMS primary colour tints the price text, the Continue background and the stripped
        // backgrounds of both selector rows.
        pricePerTicket.setTextColor(AppUtils.getObvomexPrimaryColorCms(this));
        btnContinue.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(this));
        selectConcertView = findViewById(R.id.selectConcertView);
        selectTicketCountView = findViewById(R.id.selectTicketCountView);
        StrippedEditTextBackground.setBackground(selectConcertView, AppUtils.getObvomexPrimaryColorCms(this));
        StrippedEditTextBackground.setBackground(selectTicketCountView, AppUtils.getObvomexPrimaryColorCms(this));

        FontManager.setFont(this, "Roboto-Medium.ttf", (TextView) findViewById(R.id.continueText));
        concertTitle = (TextView) findViewById(R.id.concertTitle);
        ticketCountTextView = (TextView) findViewById(R.id.ticketCountTextView);

        FontManager.setFont(this, "Roboto-Regular.ttf", concertTitle, ticketCountTextView, pricePerTicket);

        btnContinue.setOnClickListener(this);
        selectConcertView.setOnClickListener(this);
        selectTicketCountView.setOnClickListener(this);

        cardFrame = (FrameLayout) findViewById(R.id.cardFrame);
        // Until a count is picked, the count row shows a hint built from the plural ticket name.
        ticketCountTextView.setText(getString(R.string.hint_number_of_tickets, ticketsStr));
        // Both controls start disabled. Picking a concert enables the count row, and picking a
        // count enables Continue.
        setTicketCountViewEnabled(false);
        setContinueButtonEnabled(false);

        final LinearLayout input_box = (LinearLayout) findViewById(R.id.input_box_send_as_a_gift);
        inputSendAsAGift = (CustomEditText) findViewById(R.id.etGiftComments);
        // SRC_ATOP tints only the drawn pixels of the edit text background, giving its underline
        // the primary colour.
        inputSendAsAGift.getBackground().setColorFilter(AppUtils.getObvomexPrimaryColorCms(this), PorterDuff.Mode.SRC_ATOP);
        final TextView textCount = (TextView) findViewById(R.id.char_limit);
        // Starts at the full limit. Example: with 250 allowed, the counter shows 250 before
        // anything is typed.
        textCount.setText(getString(R.string.gift_char_max, MAX_CHAR_COUNT_FOR_GIFT_COMMENTS));
        rl_merchandise_discount_layout = (RelativeLayout) findViewById(R.id.rl_merchandise_discount_layout);
        tv_vip_discount_info = (TextView) findViewById(R.id.tv_vip_discount_info);
        ll_discount_info = (LinearLayout) findViewById(R.id.ll_discount_info);

        inputSendAsAGift.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the characters remaining. Example: after 10 typed characters it shows 250
                // - 10 = 240.
                textCount.setText(getString(R.string.gift_char_max, MAX_CHAR_COUNT_FOR_GIFT_COMMENTS - s.length()));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        sendAsAGift = (CheckBox) findViewById(R.id.send_as_gift_checkbox);
        // The gift checkbox shows only when the content enables the gift option.
        if (item.getContent().isEnable_gift_option()) {
            sendAsAGift.setVisibility(View.VISIBLE);
        } else {
            sendAsAGift.setVisibility(View.GONE);
        }
        // The checkbox tint comes from a colour state list built from the primary colour and the
        // system darker gray.
        CompoundButtonCompat.setButtonTintList(sendAsAGift, AppUtils.getColorStateListCms(AppUtils.getObvomexPrimaryColorCms(this), getResources().getColor(android.R.color.darker_gray)));

        // The gift comment box is shown only while the checkbox is checked.
        // navigateToUserInfoScreen reads the checked state and the trimmed comment text.
        sendAsAGift.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    input_box.setVisibility(View.VISIBLE);
                } else {
                    input_box.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Adds the card copy first. Only a logged-in user who is not VIP then gets the merchandise VIP
     * discount check, with a price of 0 because no concert is chosen yet; it fills the discount
     * views passed in.
     */
    private void addCardView() {
        cardFrame.addView(getMerchandiseView());
        MainUser mainUser = AppSession.getInstance().getMainUser();
        if (mainUser != null && !mainUser.isObvoMexVip()) {
            DiscountCodeUtils.checkIfMerchandiseVipDiscountExist(this, item, 0.0F, rl_merchandise_discount_layout, tv_vip_discount_info, ll_discount_info);
        }
    }

    /**
     * Inflates a custom action bar with a back button and the item's title.
     */
    private void setCustomActionBar() {
        View customActionBarView = LayoutInflater.from(this).inflate(R.layout.custom_action_bar_concert, null);
        ImageView homeButton = (ImageView) customActionBarView.findViewById(R.id.home_button_ic);
        TextView actionBarTitle = (TextView) customActionBarView.findViewById(R.id.custom_header_title);
        actionBarTitle.setText(item.getContent().getTitle());

        FontManager.setFont(this, "Roboto-Medium.ttf", actionBarTitle);
        homeButton.setImageResource(R.drawable.ic_action_back);
        homeButton.setOnClickListener(this);

        ActionBarUtils.setCustomView(this, customActionBarView);
        ActionBarUtils.setDisplayShowCustomEnabled(this, true);
        // Relies on setCustomView having attached the view to a Toolbar. Clearing that toolbar's
        // padding and content insets lets the custom view span its full width.
        Toolbar parent = (Toolbar) customActionBarView.getParent();
        parent.setPadding(0, 0, 0, 0);
        parent.setContentInsetsAbsolute(0, 0);

        // An empty default title keeps the action bar from drawing its own title next to the
        // custom one.
        ActionBarUtils.setTitle(this, "");

        // Header tint, title colour and background come from AppUtils helpers, so this bar follows
        // the app's header styling.
        AppUtils.changeHeaderImageViewTintColor(this, homeButton);
        AppUtils.setTextColorOnToggle(this, actionBarTitle);
        AppUtils.changeHeaderBackgroundFromApi(this, customActionBarView);
    }

    @Override
    public void onClick(View v) {
        // Routes taps by view id. Continue only sends a block request once a concert is set,
        // asking for selectedTicketCount seats.
        if (v.getId() == R.id.btnContinue) {
            if (concert != null) {
                request.requestBlockConcertTicket(concert.getId(), selectedTicketCount);
            }
        } else if (v.getId() == R.id.selectConcertView) {
            // Opens the picker with the current index, the loaded list and the content id. The
            // result returns under REQUEST_CODE_CONCERT_PICKER.
            ConcertPickerActivity.startActivityForResult(this, REQUEST_CODE_CONCERT_PICKER, selectedConcertIndex, concertList, item.getContent().getId());
        } else if (v.getId() == R.id.selectTicketCountView) {
            // The count row is only clickable once setTicketCountViewEnabled(true) has run.
            showDropDownOption();
        } else if (v.getId() == R.id.home_button_ic) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK from the picker with the "server_error" flag closes this screen. Otherwise the
        // chosen concert and its index, or -1 when the index is missing, are applied.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_CONCERT_PICKER) {
            if (data.getBooleanExtra("server_error", false)) {
                finish();
            } else {
                onConcertItemClick((Concert) data.getParcelableExtra("data"), data.getIntExtra("index", -1));
            }
        } else if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_TICKET_INITIATED) {
            finish();
        } else if (resultCode == 5) {
            finish();
        }
    }

    private void showDropDownOption() {
        // The dialog exists only after a concert with tickets left was picked, and this check
        // keeps it from being shown twice.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Stores the choice, shows the address and formatted start date on two lines, and reveals the
     * price line.
     */
    public void onConcertItemClick(Concert concert, int selectedConcertIndex) {
        this.selectedConcertIndex = selectedConcertIndex;
        this.concert = concert;
        concertTitle.setText(String.format("%s\n%s", concert.getAddress(), DateUtils.getFormattedDateForConcert(concert.getStartTime())));
        pricePerTicket.setVisibility(View.VISIBLE);
        // The VIP discount path runs only when the content carries discount info that reports a
        // discount as available. The helper call refreshes the discount views using this concert's
        // price.
        if (item != null && item.getContent().getVip_discount_info() != null && item.getContent().getVip_discount_info().isVip_discount_available()) {
            DiscountCodeUtils.checkIfMerchandiseVipDiscountExist(this, item, Float.valueOf(concert.getPrice()), rl_merchandise_discount_layout, tv_vip_discount_info, ll_discount_info);
            MainUser mainUser = AppSession.getInstance().getMainUser();
            // Turns the percentage into a fraction. Example: 25 becomes 0.25.
            float discountPrice = (item.getContent().getVip_discount_info().getDiscount_percentage() / 100.0F);
            // Example: a price of "20" with a fraction of 0.25 gives a discount of 5.
            float vipDiscount = Float.parseFloat(concert.getPrice()) * discountPrice;
            // The discount applies only to a non-zero price and a logged-in VIP user. Example: 20
            // - 5 = 15 is shown as the price text, the formatted 15, and the lowercased ticket
            // name.
            if (Float.parseFloat(concert.getPrice()) != 0 && mainUser != null && mainUser.isObvoMexVip()) {
                float price = Float.parseFloat(concert.getPrice()) - vipDiscount;
                pricePerTicket.setText(String.format(Locale.getDefault(), "%s: %s/%s", getString(R.string.price_text), AppUtils.formatPrice((price)), ticketStr.toLowerCase()));
                // Writes the discounted price back into the concert as a string such as "15.0".
                // The concert later passed to ConcertDetailActivity therefore carries the reduced
                // price.
                concert.setPrice(price + "");
            } else {
                pricePerTicket.setText(String.format(Locale.getDefault(), "%s: %s/%s", getString(R.string.price_text), AppUtils.formatPrice(Float.parseFloat(concert.getPrice())), ticketStr.toLowerCase()));
            }
        } else {
            // Without discount info the price line shows the concert's own price, formatted per
            // ticket.
            pricePerTicket.setText(String.format(Locale.getDefault(), "%s: %s/%s", getString(R.string.price_text), AppUtils.formatPrice(Float.parseFloat(concert.getPrice())), ticketStr.toLowerCase()));
        }

        // Clears any count and dialog from the previous concert before this concert's limits are
        // applied.
        resetTicketView();
        // The dialog offers up to the remaining tickets per user. With no availability info or
        // zero tickets left, the count row stays disabled and Continue can't be enabled.
        if (concert.getTicketAvailability() != null && concert.getTicketAvailability().getRemainingTicketPerUser() > 0) {
            setTicketCountViewEnabled(true);
            dialog = new TicketPickerDialog(this, concert.getTicketAvailability().getRemainingTicketPerUser(), this);
        }

    }

    /**
     * Puts the count row and Continue back into their initial disabled state with the plural hint
     * showing.
     */
    private void resetTicketView() {
        selectedTicketCount = 0;
        dialog = null;
        setTicketCountViewEnabled(false);
        ticketCountTextView.setText(getString(R.string.hint_number_of_tickets, ticketsStr));
        setContinueButtonEnabled(false);
    }

    /**
     * Disabled controls are shown at 30% opacity and made unclickable, so onClick never sees taps
     * on them.
     */
    private void setTicketCountViewEnabled(boolean enabled) {
        selectTicketCountView.setAlpha(enabled ? 1f : 0.3f);
        selectTicketCountView.setClickable(enabled);
    }

    private void setContinueButtonEnabled(boolean enabled) {
        btnContinue.setAlpha(enabled ? 1f : 0.3f);
        btnContinue.setClickable(enabled);
    }

    @Override
    public void onTicketItemClick(int count) {
        // Shows the picked number in place of the hint. Only a positive count enables Continue; a
        // zero leaves its state as it was.
        this.selectedTicketCount = count;
        ticketCountTextView.setText(String.valueOf(count));
        if (selectedTicketCount > 0) {
            setContinueButtonEnabled(true);
        }
    }

    @Override
    public void setConcertList(List<Concert> items) {
        // Clears the list and refills it, keeping the same list instance that is handed to the
        // picker.
        concertList.clear();
        concertList.addAll(items);
    }

    @Override
    public void navigateToUserInfoScreen(BlockSeatsResponse response) {
        // Runs after the seat block request succeeds. The gift flag and the trimmed gift comment
        // are copied onto the concert before it and the block response go to
        // ConcertDetailActivity.
        if (concert != null) {
            concert.setAGift(sendAsAGift.isChecked());
            concert.setGiftComments(inputSendAsAGift.getText().toString().trim());
            ConcertDetailActivity.startActivityForResult(this, REQUEST_CODE_TICKET_INITIATED, concert, selectedTicketCount, item.getContent().getTitle(), response);
        } else {
            AndroidLogger.logMessage("Concert object is not available");
        }
    }

    @Override
    public void showLoading() {
        // Shows and hides the base activity's progress dialog around the provider and handler
        // requests.
        showProgressDialog(R.string.dialog_msg_wait);
    }

    @Override
    public void hideLoading() {
        dismissProgressDialog();
    }

    @Override
    public void showError(Response response) {
        // With no response at all, a generic error dialog appears and its OK button closes the
        // activity.
        if (response == null) {
            showDialogWithOneButton(getString(R.string.vr_something_went_wrong), getString(R.string.button_ok), new IDialogListener() {
                @Override
                public void onDialogAction(String action, String value) {
                    ConcertActivity.this.finish();
                }
            }, false);
        } else if (response.getHttpStatusCode() > 499 && response.getHttpStatusCode() < 600) {
            String message = getString(R.string.vr_something_went_wrong);
            showMsgServerError(message);
            showDialogWithOneButton(getString(R.string.vr_something_went_wrong), getString(R.string.button_ok), new IDialogListener() {
                @Override
                public void onDialogAction(String action, String value) {
                    ConcertActivity.this.finish();
                }
            }, false);
        } else {
            showResponseError(response);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the broadcast receiver and releases both the provider and the request
        // handler, so no callback reaches this activity after it is destroyed.
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        dataProvider.release();
        request.release();

    }

    /**
     * Builds the card copy at the top of the screen. The view holder constructor registers its
     * text views first, then the header, image and theme are filled in. The theme must come before
     * setTextColor because it sets cardThemeAttr. The Buy button is hidden.
     */
    private View getMerchandiseView() {
        View itemView = View.inflate(this, cardLayoutType == CardLayout.NEW_CARD ? R.layout.item_newsfeed_merchandise_new : R.layout.item_newsfeed_merchandise, null);
        MerchandiseViewHolder viewHolder = new MerchandiseViewHolder(itemView);
        itemView.setTag(viewHolder);
        populateUserInfo(item, viewHolder, true);
        populateCardImageInfo(item, viewHolder);
        populateThemeInfo(item, viewHolder, viewHolder.btnBuy);
        viewHolder.tvTitle.setText(getSpannableString(item.getContent().getTitle()));
        viewHolder.tvCaption.setText(getSpannableString(item.getContent().getCaption()));
        viewHolder.btnBuy.setVisibility(View.GONE);

        // Setting a listener makes these layouts clickable, so taps on the card are consumed and
        // do nothing.
        View.OnClickListener onNoOperationClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //do nothing
            }
        };

        viewHolder.merchandiseLayout.setOnClickListener(onNoOperationClickListener);
        viewHolder.cardLayout.setOnClickListener(onNoOperationClickListener);

        setTextColor(viewHolder.localTextViews, viewHolder);
        return itemView;
    }

    private void populateThemeInfo(NewsFeedItem item, BaseViewHolder viewHolder, Button btnLink) {
        // The new card layout has its own theme method. The old path below sets background, shadow
        // and button colours.
        if (cardLayoutType == CardLayout.NEW_CARD) {
            populateThemeInfoForNewCard(item, viewHolder, btnLink);
        } else {
            NewsFeedThemeInfo cardThemeAttr = item.getThemeInfo();

            if (cardThemeAttr != null) {
                try {
                    // Color.parseColor throws on a malformed value. The exception is logged, and
                    // the remaining colour steps in this block are skipped.
                    viewHolder.rootView.setBackgroundColor(Color.parseColor(cardThemeAttr.getCard_bg_color()));
                    if (!StringUtils.isBlank(cardThemeAttr.getCard_shadow_color()))
                        viewHolder.cardShadow.setBackgroundColor(Color.parseColor(cardThemeAttr.getCard_shadow_color()));
                    else
                        viewHolder.cardShadow.setBackgroundColor(ContextCompat.getColor(this, R.color.default_shadow_color));
                    if (btnLink != null) {
                        // The call-to-action button takes the card title colour.
                        ThemeUtils.setBtnCallToActionTheme(this, btnLink, Color.parseColor(cardThemeAttr.getCard_title_color()));
                    }
                } catch (Exception e) {
                    AndroidLogger.logException(e.getMessage());
                }
                // The theme is recorded even when parsing failed, so setTextColor still tries its
                // colours.
                this.cardThemeAttr = cardThemeAttr;
            } else {
                // Without a theme the card uses a white background, the default shadow colour and
                // the primary colour on the button.
                if (btnLink != null) {
                    ThemeUtils.setBtnCallToActionTheme(this, btnLink, getThemeColor());
                }
                viewHolder.rootView.setBackgroundColor(ContextCompat.getColor(this, android.R.color.white));
                viewHolder.cardShadow.setBackgroundColor(ContextCompat.getColor(this, R.color.default_shadow_color));
                this.cardThemeAttr = null;
            }
        }
    }

    /**
     * Takes any number of buttons and skips null entries. Each gets the light font and, when a
     * title colour exists, that colour as its theme.
     */
    private void populateThemeInfoForNewCard(NewsFeedItem item, BaseViewHolder viewHolder, Button... buttons) {
        NewsFeedThemeInfo cardThemeAttr = item.getThemeInfo();
        if (cardThemeAttr != null) {
            try {
                viewHolder.rootView.setBackgroundColor(Color.parseColor(cardThemeAttr.getCard_bg_color()));
                // The new layout may lack a shadow view, so every shadow update checks for null.
                if (!StringUtils.isBlank(cardThemeAttr.getCard_shadow_color()) && viewHolder.cardShadow != null)
                    viewHolder.cardShadow.setBackgroundColor(Color.parseColor(cardThemeAttr.getCard_shadow_color()));
                else if (viewHolder.cardShadow != null) {
                    viewHolder.cardShadow.setBackgroundColor(ContextCompat.getColor(this, R.color.default_shadow_color));
                }

                for (Button btn : buttons) {
                    if (btn != null) {
                        FontManager.setFont(this, "Roboto-Light.ttf", btn);
                    }

                    if (btn != null && cardThemeAttr.getCard_title_color() != null) {
                        ThemeUtils.setBtnCallToActionTheme(this, btn, Color.parseColor(cardThemeAttr.getCard_title_color()));
                    }
                }
                // The header area gets its own background colour when the layout has one and the
                // theme sets it.
                if (viewHolder.userProfileLayout != null && cardThemeAttr.getHeader_background_color() != null) {
                    viewHolder.userProfileLayout.setBackgroundColor(Color.parseColor(cardThemeAttr.getHeader_background_color()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Saved for the later text colouring. It stays null when the item has no theme, so the
            // default colours apply.
            this.cardThemeAttr = cardThemeAttr;
        } else {
            // Without a theme each button gets the light font and the primary colour, and the card
            // turns white with the default shadow.
            for (Button btn : buttons) {
                if (btn != null) {
                    FontManager.setFont(this, "Roboto-Light.ttf", btn);
                    ThemeUtils.setBtnCallToActionTheme(this, btn, getThemeColor());
                }
            }
            viewHolder.rootView.setBackgroundColor(ContextCompat.getColor(this, android.R.color.white));
            viewHolder.cardShadow.setBackgroundColor(ContextCompat.getColor(this, R.color.default_shadow_color));
            this.cardThemeAttr = null;
        }
    }

    private void populateCardImageInfo(final NewsFeedItem item, final BaseViewHolder viewHolder) {

        // A tap on the image opens the full-size viewer only when a feed filter exists for this
        // card type and that filter does not lock photos to content.
        viewHolder.ivImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                FeedFilter filter = AppSession.getInstance().getFeedsFilterByCardType(item.getType());

                if (filter != null && !filter.isLockPhotoToContent()) {

                    Intent intent = new Intent(getBaseContext(), ImageViewActivity.class);
                    // Content with child card type 1 opens its card image; other content opens the
                    // large photo URL.
                    intent.setData(Uri.parse((item.getContent().getChild_card_type() == 1) ? item.getContent().getCard_image() : item.getAftyDiscussionImageUrlForLargePhoto()));
                    startActivity(intent);
                }
            }
        });
        // The spinner stays hidden until setImage's listener reports that loading has started.
        viewHolder.pbImageLoading.setVisibility(View.GONE);

        if (viewHolder.access_level_overlay != null) {
            viewHolder.access_level_overlay.setVisibility(View.GONE);
        }

        // Types are compared lowercased, so "Video" and "video" match. Video-like types show the
        // play icon, and so does a social item whose action is "video" in any case.
        if (item.getType().toLowerCase().equals("video")) {
            viewHolder.ivVideoPlayerState.setVisibility(View.VISIBLE);
        } else if (item.getType().toLowerCase().equals("movie")) {
            viewHolder.ivVideoPlayerState.setVisibility(View.VISIBLE);
        } else if (item.getType().toLowerCase().equals("movieextra")) {
            viewHolder.ivVideoPlayerState.setVisibility(View.VISIBLE);
        } else if (item.getType().toLowerCase().equals("episode")) {
            viewHolder.ivVideoPlayerState.setVisibility(View.VISIBLE);
        } else if (item.getType().toLowerCase().equals("seasonextra")) {
            viewHolder.ivVideoPlayerState.setVisibility(View.VISIBLE);
        } else if (item.getType().toLowerCase().equals("socialitem")
                && !StringUtils.isBlank(item.getContent().getAction())
                && item.getContent().getAction().equalsIgnoreCase("video")) {
            viewHolder.ivVideoPlayerState.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ivVideoPlayerState.setVisibility(View.GONE);
        }

        // For unlock types 1 to 5 with no image URL, the community hero image is used instead.
        String cardImageUrl = item.getAftyDiscussionImageUrl();

        int unlockType = item.getUnlockType();
        boolean isLocked = unlockType == 2
                || unlockType == 4
                || unlockType == 1
                || unlockType == 3
                || unlockType == 5;
        if (isLocked && StringUtils.isBlank(cardImageUrl)) {
            cardImageUrl = AppSession.getInstance().getCommunity().getHeroImageUrl();
        }

        // This card copy never shows the social layout.
        if (viewHolder.relativeLayoutSocial != null) {
            viewHolder.relativeLayoutSocial.setVisibility(View.GONE);
        }

        viewHolder.ivImage.setVisibility(View.VISIBLE);
        setImage(cardImageUrl, viewHolder, item);
    }

    private void setImage(String cardImageUrl, final BaseViewHolder viewHolder, final NewsFeedItem item) {
        // A blank URL hides the image and only brings the play icon forward.
        if (!StringUtils.isBlank(cardImageUrl)) {
            viewHolder.ivImage.setVisibility(View.VISIBLE);
            ImageHelper.displayDefaultImage(cardImageUrl, viewHolder.ivImage, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    // Reserves space before the bitmap arrives when the feed gives both
                    // dimensions; the non-zero check keeps the division safe. Example: a 1080x720
                    // image on a 1440-pixel screen gets 720 * (1440 / 1080) = 960 pixels of
                    // height.
                    if (item.getFeed_image_width() != 0 && item.getFeed_image_height() != 0) {
                        viewHolder.ivImage.getLayoutParams().width = width;
                        viewHolder.ivImage.getLayoutParams().height = (int) (item.getFeed_image_height() * (width / (float) item.getFeed_image_width()));
                    }
                    // The spinner is brought in front of the image and tinted before it is shown.
                    viewHolder.pbImageLoading.bringToFront();
                    AppUtils.changeIndeterminateProgressColor(getBaseContext(), viewHolder.pbImageLoading);

                    viewHolder.pbImageLoading.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // On failure the play icon is still brought forward and the spinner is hidden.
                    highlightPlayButton(viewHolder);
                    viewHolder.pbImageLoading.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    viewHolder.pbImageLoading.setVisibility(View.GONE);
                    // Resizes again from the actual bitmap. Example: an 800x600 bitmap on a
                    // 1080-pixel screen gets 600 * 1.35 = 810 pixels of height.
                    viewHolder.ivImage.getLayoutParams().width = width;
                    viewHolder.ivImage.getLayoutParams().height = (int) (loadedImage.getHeight() * (width / (float) loadedImage.getWidth()));

                    // Unlock types 1 through 8 take this path. It can swap the bitmap for a
                    // blurred one and show the access overlay.
                    if (item.getUnlockType() == 2
                            || item.getUnlockType() == 4
                            || item.getUnlockType() == 1
                            || item.getUnlockType() == 3
                            || item.getUnlockType() == 5
                            || item.getUnlockType() == 6
                            || item.getUnlockType() == 7
                            || item.getUnlockType() == 8) {
                        try {
                            Bitmap bitmap = loadedImage;

                            // Blurs only when the item asks for it. Live chat content also gets a
                            // fixed colour filter drawn over the image.
                            if (item.isShowBlurImage()) {
                                bitmap = ImageUtils.blur(AppDelegate.getInstance().getContext(), loadedImage);
                            }
                            ImageView imageView = (ImageView) view;
                            imageView.setImageBitmap(bitmap);
                            if (item.getContent().isLive_chat_created()) {
                                imageView.setColorFilter(Color.parseColor("#88000000"), PorterDuff.Mode.SRC_ATOP);
                            }
                        } catch (NoSuchMethodError e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The overlay appears only for blurred images of types that are not
                        // video-like. Video-like cards keep the play icon instead, and other cards
                        // hide the overlay.
                        if (viewHolder.access_level_overlay != null) {
                            if (item.isShowBlurImage() &&
                                    !(item.getType().toLowerCase().equals("video")
                                            || item.getType().toLowerCase().equals("movie")
                                            || item.getType().toLowerCase().equals("movieextra")
                                            || item.getType().toLowerCase().equals("episode")
                                            || item.getType().toLowerCase().equals("seasonextra")
                                            || (item.getType().toLowerCase().equals("socialitem")
                                            && item.getContent().getAction() != null
                                            && item.getContent().getAction().equalsIgnoreCase("video")))) {
                                showAccessLevelOverlay(item, viewHolder);
                            } else {
                                viewHolder.access_level_overlay.setVisibility(View.GONE);
                            }
                        }

                        // Sets the play icon again from the same type rules used in
                        // populateCardImageInfo, after the bitmap has been replaced.
                        if (item.getType().toLowerCase().equals("video")
                                || item.getType().toLowerCase().equals("movie")
                                || item.getType().toLowerCase().equals("episode")
                                || item.getType().toLowerCase().equals("seasonextra")
                                || item.getType().toLowerCase().equals("movieextra")
                                || (item.getType().toLowerCase().equals("socialitem")
                                && item.getContent().getAction() != null
                                && item.getContent().getAction().equalsIgnoreCase("video"))) {
                            viewHolder.ivVideoPlayerState.setVisibility(View.VISIBLE);
                        } else {
                            viewHolder.ivVideoPlayerState.setVisibility(View.GONE);
                        }
                    } else {
                        // Unlock types outside 1 to 8 never show the overlay.
                        if (viewHolder.access_level_overlay != null) {
                            viewHolder.access_level_overlay.setVisibility(View.GONE);
                        }
                        if (item.getType().toLowerCase().equals("video")
                                || item.getType().toLowerCase().equals("movie")
                                || item.getType().toLowerCase().equals("episode")
                                || item.getType().toLowerCase().equals("seasonextra")
                                || item.getType().toLowerCase().equals("movieextra")
                                || (item.getType().toLowerCase().equals("socialitem")
                                && item.getContent().getAction() != null
                                && item.getContent().getAction().equalsIgnoreCase("video"))) {
                            viewHolder.ivVideoPlayerState.setVisibility(View.VISIBLE);
                        } else {
                            viewHolder.ivVideoPlayerState.setVisibility(View.GONE);
                        }
                    }

                    // Brought forward last so the play icon sits above the image and any overlay.
                    highlightPlayButton(viewHolder);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    // A cancelled load hides the spinner but leaves the image view visible.
                    viewHolder.pbImageLoading.setVisibility(View.GONE);
                    viewHolder.ivImage.setVisibility(View.VISIBLE);
                }
            });
        } else {
            highlightPlayButton(viewHolder);
            viewHolder.ivImage.setVisibility(View.GONE);
        }
    }

    private void highlightPlayButton(BaseViewHolder viewHolder) {
        // Layouts without a play icon view are skipped.
        if (viewHolder.ivVideoPlayerState != null) {
            viewHolder.ivVideoPlayerState.bringToFront();
        }
    }

    private void populateUserInfo(final NewsFeedItem item, BaseViewHolder viewHolder, boolean isLoadingAvatar) {
        // Fills the card header. The new layout has its own method; the old path below handles the
        // old layout.
        if (cardLayoutType == CardLayout.NEW_CARD) {
            populateUserInfoForNewCard(item, viewHolder, isLoadingAvatar);
        } else {
            // No-op listeners make the header parts clickable, so taps on them do nothing.
            viewHolder.ivUserPicture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //do nothing
                }
            });

            viewHolder.ivUserPictureSquare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //do nothing
                }
            });

            viewHolder.userTitleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //do nothing
                }
            });

            viewHolder.tvUserName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //do nothing
                }
            });

            viewHolder.tvUserSubHeaderText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //do nothing
                }
            });

            // Uses the item's theme when present, else the shared static themeAttr. The result may
            // still be null.
            NewsFeedThemeInfo themeInfo;
            if (item.getThemeInfo() != null) {
                themeInfo = item.getThemeInfo();
            } else {
                themeInfo = themeAttr;
            }

            ImageView ivUserPic = viewHolder.ivUserPicture;
            // Square feed topics use the square avatar view and hide the round one; other shapes
            // do the reverse.
            if (feedTopicShape == ObvoMexClient.SHAPE_FEED_TOPIC.SQUARE) {
                viewHolder.ivUserPicture.setVisibility(View.GONE);
                viewHolder.ivUserPictureSquare.setVisibility(View.VISIBLE);
                ivUserPic = viewHolder.ivUserPictureSquare;
            } else {
                viewHolder.ivUserPicture.setVisibility(View.VISIBLE);
                viewHolder.ivUserPictureSquare.setVisibility(View.GONE);
            }

            // With a theme, the header shows the theme's logo and name. Without one, it shows the
            // community icon and the client's card header title. isLoadingAvatar controls only the
            // image load.
            if (themeInfo != null) {
                if (isLoadingAvatar) {
                    ImageHelper.displayAvatarImage(themeInfo.getLogo_image(), ivUserPic, imageOptions);
                }
                viewHolder.tvUserName.setText(themeInfo.getName());
            } else {
                if (isLoadingAvatar) {
                    ImageHelper.displayAvatarImage(AppSession.getInstance().getCommunity().getIconUrl(), ivUserPic, imageOptions);
                }
                viewHolder.tvUserName.setText(AppSession.getInstance().getObvoMexClient().getCard_header_title());
            }

            // The byline line is shown only when the helper returns non-blank text for this theme.
            String byline = AppUtils.getBylineText(themeInfo);
            if (!StringUtils.isBlank(byline)) {
                viewHolder.tvUserSubHeaderText.setVisibility(View.VISIBLE);
                viewHolder.tvUserSubHeaderText.setText(byline);
            } else {
                viewHolder.tvUserSubHeaderText.setVisibility(View.GONE);
            }

            // Collects the chips shown in the locked-content bottom sheet. It is final because the
            // click listener below captures it.
            final ArrayList<LockedContentCard> lockedItems = new ArrayList<LockedContentCard>();
            viewHolder.locked_layout.setVisibility(View.GONE);
            // The locked badge is a third of the system display width. Example: 1080 pixels gives
            // 360.
            int displayWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
            viewHolder.locked_layout.setLayoutParams(new LinearLayout.LayoutParams(displayWidth / 3, LinearLayout.LayoutParams.WRAP_CONTENT));

            // The relative timestamp is set only when the app enables timestamps; otherwise tvTime
            // keeps its layout visibility.
            if (doShowTimeStamp) {
                viewHolder.tvTime.setVisibility(View.VISIBLE);
                viewHolder.tvTime.setText(DateUtils.timeDiffBetweenNow(item.getCardDate(), this, false));
            }

            // Chip of item type 1 that carries the coin icon and amount. It is added to the list
            // only if an amount ends up non-empty.
            LockedContentCard lockedContentCard = new LockedContentCard();
            lockedContentCard.setItemType(1);
            int unlockType = item.getUnlockType();
            // Unlock type 6 always shows the locked badge.
            if (unlockType == 6) {
                viewHolder.locked_layout.setVisibility(View.VISIBLE);
                if (unlockType == 6 || unlockType == 7) {
                    BillingManager.Sku itemDetailSku = item.getSku();
                    if (itemDetailSku != null) {
                        itemDetailSku.getPrice();
                    }
                }
            }

            if (item.getAccess() != null) {
                List<String> accessLevels = item.getAccess().getAccessLevels();
                // Any access level shows the badge. The chip list gets the user's access level
                // text first, then the VIP chip when "VIP" is among the levels.
                if (accessLevels.size() > 0) {
                    viewHolder.locked_layout.setVisibility(View.VISIBLE);

                    LockedContentCard vipCard = new LockedContentCard();
                    vipCard.setItemType(2);

                    SubscriptionControlBean subscriptionControlBean = AppSession.getInstance().getObvoMexClient().getSubscription_controls();
                    // The VIP chip takes its icon and program name from the subscription controls
                    // when they are set, and falls back to the title "VIP".
                    if (subscriptionControlBean != null && accessLevels.contains("VIP")) {
                        if (!StringUtils.isBlank(subscriptionControlBean.getSubscription_small_icon())) {
                            vipCard.setVipIconUrl(subscriptionControlBean.getSubscription_small_icon());
                        }

                        if (!StringUtils.isBlank(subscriptionControlBean.getSubscription_program_name())) {
                            vipCard.setTitle(subscriptionControlBean.getSubscription_program_name());
                        } else if (accessLevels.contains("VIP")) {
                            vipCard.setTitle("VIP");
                        }

                    } else if (accessLevels.contains("VIP")) {
                        vipCard.setTitle("VIP");
                    }

                    if (!TextUtils.isEmpty(item.getAccess().getUserAccessLevelText())) {
                        LockedContentCard accessLevelsCard = new LockedContentCard();
                        accessLevelsCard.setItemType(2);
                        accessLevelsCard.setTitle(item.getAccess().getUserAccessLevelText());
                        lockedItems.add(accessLevelsCard);
                    }
                    if (accessLevels.contains("VIP")) {
                        lockedItems.add(vipCard);
                    }
                }

                int unlockContentType = item.getUnlockType();

                // Live chat or self-published content shows a coin amount only when the local
                // user's verified flag is "true", ignoring case, and the coin cost is above zero.
                if ((item.getContent().isLive_chat_created() || item.getContent().isSelf_published())) {
                    if (!StringUtils.isBlank(AppDelegate.getInstance().getDataContext().getLocalUser().getIsVerified()) && AppDelegate.getInstance().getDataContext().getLocalUser().getIsVerified().equalsIgnoreCase("true") && item.getAccess().getCoinAccessCost() > 0.0 ) {
                        viewHolder.locked_layout.setVisibility(View.VISIBLE);
                        String coinAmount = "";
                        String coinUrl = "";
                        if (AppSession.getInstance().getObvoMexClient() != null) {
                            coinUrl = AppSession.getInstance().getObvoMexClient().getCoins_icon();
                            lockedContentCard.setCoinIconUrl(coinUrl);
                        }
                        // formatRelativeNumber turns the cost into display text for the chip.
                        coinAmount = StringUtils.formatRelativeNumber(item.getAccess().getCoinAccessCost());
                        lockedContentCard.setCoinAmount(coinAmount);
                    }
                }

                // Unlock types 1, 4, 6 and 7 set the coin icon and a coin amount. For 6 and 7 the
                // amount stays empty and overwrites any amount set above, so no coin chip is
                // added.
                if (unlockContentType == 1
                    || unlockContentType == 4
                || unlockContentType == 6
                || unlockContentType == 7) {

                    viewHolder.locked_layout.setVisibility(View.VISIBLE);
                    String coinAmount = "";
                    String coinUrl = "";
                    if (AppSession.getInstance().getObvoMexClient() != null) {
                        coinUrl = AppSession.getInstance().getObvoMexClient().getCoins_icon();
                        lockedContentCard.setCoinIconUrl(coinUrl);
                    }

                    if (unlockContentType == 6 ||  unlockContentType == 7) {
                        item.getSku();
                    } else if ("reward".equals(item.getType())) {
                        coinAmount = StringUtils.formatRelativeNumber(item.getContent().getPointCost());
                    } else {
                        coinAmount = StringUtils.formatRelativeNumber(item.getAccess().getCoinAccessCost());
                    }
                    lockedContentCard.setCoinAmount(coinAmount);
                }

            }

            // Added last, so the list order is access level text, VIP, then coins.
            if (!TextUtils.isEmpty(lockedContentCard.getCoinAmount())) {
                lockedItems.add(lockedContentCard);
            }

            // The chips are stored as the badge's tag, and a tap on the badge opens them in the
            // locked-content bottom sheet.
            viewHolder.locked_layout.setTag(lockedItems);
            viewHolder.locked_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.setContentLockedOnBottomSheet(ConcertActivity.this, lockedItems, item);
                }
            });

        }

        // Group tags are filled for both card layouts, but only while groups are active.
        if (AppUtils.isGroupActive()) {
            setGroupTags(viewHolder.tagView, item);
        }
    }

    private void setGroupTags(TagView tagView, NewsFeedItem item) {
        ArrayList<GroupItem> tagGroups = item.getForum_groups();
        // A null or empty group list hides the tag view. Otherwise the view is shown and given
        // every group.
        if (tagGroups == null) {
            tagView.setVisibility(View.GONE);
            return;
        }
        if (tagGroups.size() == 0) {
            tagView.setVisibility(View.GONE);
            return;
        }
        tagView.setVisibility(View.VISIBLE);
        tagView.addTags(tagGroups);
    }

    /**
     * Chooses the overlay text from getUnlockType1. The overlay is made visible whatever the
     * value, so for values not listed its texts keep their layout defaults.
     */
    private void showAccessLevelOverlay(NewsFeedItem item, BaseViewHolder viewHolder) {
        int unlockType = item.getUnlockType1();
        // Type 2 shows the VIP-only text with the VIP name, the large VIP icon and the tap-to-join
        // text.
        if (unlockType == 2) {
            viewHolder.vip_only_text.setText(String.format(
                    getString(R.string.vip_only_text),
                    AppUtils.getVIPName(this)));
            viewHolder.ivVipIconOverlay.setVisibility(View.VISIBLE);
            viewHolder.tap_to_join_text.setVisibility(View.VISIBLE);
            AppUtils.setVIPIconLarge(viewHolder.ivVipIconOverlay);
        } else if (unlockType == 4 || unlockType == 5 || unlockType == 7 || unlockType == 8) {
            viewHolder.vip_only_text.setText(getString(R.string.content_is_locked) + " " + getString(R.string.tap_to_unlock));
            viewHolder.ivVipIconOverlay.setVisibility(View.GONE);
            viewHolder.tap_to_join_text.setVisibility(View.GONE);
        } else if (unlockType == 1 || unlockType == 6) {
            viewHolder.ivVipIconOverlay.setVisibility(View.VISIBLE);
            viewHolder.tap_to_join_text.setVisibility(View.VISIBLE);
            String currency = "";
            // Type 6 shows the SKU price with "tap to purchase", or the local currency symbol when
            // there is no SKU, and hides the icon and join text.
            if (unlockType == 6) {
                viewHolder.tap_to_join_text.setVisibility(View.GONE);
                viewHolder.ivVipIconOverlay.setVisibility(View.GONE);
                BillingManager.Sku itemDetailsSku = item.getSku();
                if (itemDetailsSku != null) {
                    viewHolder.vip_only_text.setText(itemDetailsSku.getPrice() + " - " + getString(R.string.tap_to_purchase));
                } else {
                    viewHolder.vip_only_text.setText(getCurrency() + " - " + getString(R.string.tap_to_purchase));
                }
            } else {
                // Type 1 shows the amount followed by the coins word, with the client's coin icon.
                // Example: a cost formatted as "50" shows "50 " plus coinsStr.
                String amount = null;
                if (AppSession.getInstance().getObvoMexClient() != null) {
                    currency = coinsStr;
                    ImageHelper.displayDefaultImage(AppSession.getInstance().getObvoMexClient().getCoins_icon(), viewHolder.ivVipIconOverlay);
                }
                viewHolder.ivVipIconOverlay.setVisibility(View.VISIBLE);

                if ("reward".equals(item.getType())) {
                    amount = StringUtils.formatRelativeNumber(item.getContent().getPointCost());
                } else {
                    amount = StringUtils.formatRelativeNumber(item.getAccess().getCoinAccessCost());
                }
                viewHolder.vip_only_text.setText(amount + " " + currency);
                viewHolder.tap_to_join_text.setText(getString(R.string.tap_to_unlock));
            }
        } else if (unlockType == 3) {
            viewHolder.vip_only_text.setText(item.getAccess().getAccessLevelDisplayText(this) + ", " + getString(R.string.tap_to_unlock));
            viewHolder.ivVipIconOverlay.setVisibility(View.GONE);
            viewHolder.tap_to_join_text.setVisibility(View.GONE);
        }
        viewHolder.access_level_overlay.setVisibility(View.VISIBLE);
    }

    public String getCurrency() {
        // Symbol of the currency for the default locale's country, in the default display locale.
        // Example: for Locale.US it is "$".
        return Currency.getInstance(Locale.getDefault()).getSymbol();
    }

    /**
     * Same header logic as the old path of populateUserInfo. It also shows or hides tvDivisionView
     * along with the coin amount, and sets the chips and badge listener only when access info
     * exists.
     */
    private void populateUserInfoForNewCard(NewsFeedItem item, BaseViewHolder viewHolder, boolean isLoadingAvatar) {
        viewHolder.ivUserPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //do nothing
            }
        });

        viewHolder.ivUserPictureSquare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //do nothing
            }
        });

        viewHolder.userTitleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //do nothing
            }
        });

        viewHolder.tvUserName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //do nothing
            }
        });

        viewHolder.tvUserSubHeaderText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //do nothing
            }
        });

        NewsFeedThemeInfo themeInfo;
        if (item.getThemeInfo() != null) {
            themeInfo = item.getThemeInfo();
        } else {
            themeInfo = themeAttr;
        }

        ImageView ivUserPic = viewHolder.ivUserPicture;
        if (feedTopicShape == ObvoMexClient.SHAPE_FEED_TOPIC.SQUARE) {
            viewHolder.ivUserPicture.setVisibility(View.GONE);
            viewHolder.ivUserPictureSquare.setVisibility(View.VISIBLE);
            ivUserPic = viewHolder.ivUserPictureSquare;
        } else {
            viewHolder.ivUserPicture.setVisibility(View.VISIBLE);
            viewHolder.ivUserPictureSquare.setVisibility(View.GONE);
        }

        if (themeInfo != null) {
            if (isLoadingAvatar) {
                ImageHelper.displayAvatarImage(themeInfo.getLogo_image(), ivUserPic, imageOptions);
            }
            viewHolder.tvUserName.setText(themeInfo.getName());
        } else {
            if (isLoadingAvatar) {
                ImageHelper.displayAvatarImage(AppSession.getInstance().getCommunity().getIconUrl(), ivUserPic, imageOptions);
            }
            viewHolder.tvUserName.setText(AppSession.getInstance().getObvoMexClient().getCard_header_title());
        }

        String byline = AppUtils.getBylineText(themeInfo);
        if (!StringUtils.isBlank(byline)) {
            viewHolder.tvUserSubHeaderText.setVisibility(View.VISIBLE);
            viewHolder.tvUserSubHeaderText.setText(byline);
        } else {
            viewHolder.tvUserSubHeaderText.setVisibility(View.GONE);
        }

        final ArrayList<LockedContentCard> lockedItems = new ArrayList<LockedContentCard>();
        viewHolder.locked_layout.setVisibility(View.GONE);
        // A third of the system display width, as in the old layout.
        int displayWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        viewHolder.locked_layout.setLayoutParams(new LinearLayout.LayoutParams(displayWidth / 3, LinearLayout.LayoutParams.WRAP_CONTENT));

        if (doShowTimeStamp) {
            viewHolder.tvTime.setVisibility(View.VISIBLE);
            viewHolder.tvTime.setText(DateUtils.timeDiffBetweenNow(item.getCardDate(), this, false));
        }

        LockedContentCard lockedContentCard = new LockedContentCard();
        lockedContentCard.setItemType(1);
        int unlockType = item.getUnlockType();
        if (unlockType == 6) {
            viewHolder.locked_layout.setVisibility(View.VISIBLE);
            if (unlockType == 6 || unlockType == 7) {
                BillingManager.Sku itemDetailSku = item.getSku();
                if (itemDetailSku != null) {
                    itemDetailSku.getPrice();
                }
            }
        }

        if (item.getAccess() != null) {
            List<String> accessLevels = item.getAccess().getAccessLevels();
            if (accessLevels.size() > 0) {
                viewHolder.locked_layout.setVisibility(View.VISIBLE);

                LockedContentCard vipCard = new LockedContentCard();
                vipCard.setItemType(2);

                SubscriptionControlBean subscriptionControlBean = AppSession.getInstance().getObvoMexClient().getSubscription_controls();
                if (subscriptionControlBean != null && accessLevels.contains("VIP")) {
                    if (!StringUtils.isBlank(subscriptionControlBean.getSubscription_small_icon())) {
                        vipCard.setVipIconUrl(subscriptionControlBean.getSubscription_small_icon());
                    }

                    if (!StringUtils.isBlank(subscriptionControlBean.getSubscription_program_name())) {
                        vipCard.setTitle(subscriptionControlBean.getSubscription_program_name());
                    } else if (accessLevels.contains("VIP")) {
                        vipCard.setTitle("VIP");
                    }

                } else if (accessLevels.contains("VIP")) {
                    vipCard.setTitle("VIP");
                }

                if (!TextUtils.isEmpty(item.getAccess().getUserAccessLevelText())) {
                    LockedContentCard accessLevelsCard = new LockedContentCard();
                    accessLevelsCard.setItemType(2);
                    accessLevelsCard.setTitle(item.getAccess().getUserAccessLevelText());
                    lockedItems.add(accessLevelsCard);
                }
                if (accessLevels.contains("VIP")) {
                    lockedItems.add(vipCard);
                }
            }

            int unlockContentType = item.getUnlockType();

            // Shows the division view only when the verified-user coin amount is shown, and hides
            // it on every other path.
            if ((item.getContent().isLive_chat_created() || item.getContent().isSelf_published())) {
                if (!StringUtils.isBlank(AppDelegate.getInstance().getDataContext().getLocalUser().getIsVerified()) && AppDelegate.getInstance().getDataContext().getLocalUser().getIsVerified().equalsIgnoreCase("true") && item.getAccess().getCoinAccessCost() > 0.0 ) {
                    viewHolder.locked_layout.setVisibility(View.VISIBLE);
                    String coinAmount = "";
                    String coinUrl = "";
                    if (AppSession.getInstance().getObvoMexClient() != null) {
                        coinUrl = AppSession.getInstance().getObvoMexClient().getCoins_icon();
                    lockedContentCard.setCoinIconUrl(coinUrl);
                    }
                    coinAmount = StringUtils.formatRelativeNumber(item.getAccess().getCoinAccessCost());
                    lockedContentCard.setCoinAmount(coinAmount);
                    if (viewHolder.tvDivisionView != null) {
                        viewHolder.tvDivisionView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (viewHolder.tvDivisionView != null) {
                        viewHolder.tvDivisionView.setVisibility(View.GONE);
                    }
                }
            } else {
                if (viewHolder.tvDivisionView != null) {
                    viewHolder.tvDivisionView.setVisibility(View.GONE);
                }
            }

            // The same unlock type rule as the old layout. The division view is shown whenever
            // these types set a coin line and hidden otherwise.
            if (unlockContentType == 1
                    || unlockContentType == 4
                    || unlockContentType == 6
                    || unlockContentType == 7) {

                viewHolder.locked_layout.setVisibility(View.VISIBLE);
                String coinAmount = "";
                String coinUrl = "";
                if (AppSession.getInstance().getObvoMexClient() != null) {
                    coinUrl = AppSession.getInstance().getObvoMexClient().getCoins_icon();
                    lockedContentCard.setCoinIconUrl(coinUrl);
                }

                if (unlockContentType == 6 ||  unlockContentType == 7) {
                    item.getSku();
                } else if ("reward".equals(item.getType())) {
                    coinAmount = StringUtils.formatRelativeNumber(item.getContent().getPointCost());
                } else {
                    coinAmount = StringUtils.formatRelativeNumber(item.getAccess().getCoinAccessCost());
                }
                lockedContentCard.setCoinAmount(coinAmount);
                if (viewHolder.tvDivisionView != null) {
                    viewHolder.tvDivisionView.setVisibility(View.VISIBLE);
                }
            } else {
                if (viewHolder.tvDivisionView != null) {
                    viewHolder.tvDivisionView.setVisibility(View.GONE);
                }
            }

            // Unlike the old layout, this check sits inside the access block, so items without
            // access info get no coin chip and no badge listener.
            if (!TextUtils.isEmpty(lockedContentCard.getCoinAmount())) {
                lockedItems.add(lockedContentCard);
            }

            viewHolder.locked_layout.setTag(lockedItems);
            viewHolder.locked_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.setContentLockedOnBottomSheet(ConcertActivity.this, lockedItems, item);
                }
            });
        }
        if (AppUtils.isGroupActive()) {
            setGroupTags(viewHolder.tagView, item);
        }
    }

    /**
     * Wraps each "#tag" in a span that does nothing on click and draws no underline. Tag names are
     * searched with a leading "#", so each span is one longer than the name. Example: in "Live
     * #tour now", tag "tour" at index 5 spans 5 to 10.
     */
    public SpannableStringBuilder getSpannableString(String s) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(s);
        ArrayList<String> tags = AppUtils.getSubStringWithHashTag(s);
        for (int i = 0; i < tags.size(); i++) {
            final String tagName = tags.get(i);
            ArrayList<Integer> indexOfSubStrings = AppUtils.getIndexOfSubString(s, "#" + tagName);
            for (int j = 0; j < indexOfSubStrings.size(); j++) {
                ssb.setSpan(
                        new ClickableSpan() {
                            @Override
                            public void updateDrawState(TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setUnderlineText(false);
                            }

                            @Override
                            public void onClick(View view) {
                            }
                        },
                        indexOfSubStrings.get(j),
                        indexOfSubStrings.get(j) + tagName.length() + 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return ssb;
    }

    /**
     * Colours the card text for the old layout. Each branch also links web, email and map text and
     * sets the link movement method. A parse error stops the loop and is caught, so later views
     * keep their colours.
     */
    private void setTextColor(ArrayList<TextView> textViews, BaseViewHolder viewHolder) {
        if (cardLayoutType == CardLayout.NEW_CARD) {
            setTextColorForNewCard(textViews);
        } else {
            try {
                // The featured feed colours the shared static textviews from themeAttr. Caption
                // ids take the text colour when it is set, and every other id takes the title
                // colour.
                if (getFeedType() == FeedType.FEATURED_FEED) {
                    if (themeAttr != null && !TextUtils.isEmpty(themeAttr.getCard_title_color())) {
                        for (TextView tv : textviews) {
                            if (tv != null) {
                                if (themeAttr.getCard_text_color() != null && (tv.getId() == R.id.tvCaption || tv.getId() == R.id.tvVideoCaption || tv.getId() == R.id.tvChallengeCaption || tv.getId() == R.id.tvDiscussionCaption || tv.getId() == R.id.tvQuizCaption || tv.getId() == R.id.tvCaptionArticle || tv.getId() == R.id.tvCaptionMerchandise || tv.getId() == R.id.tvCaptionsocial || tv.getId() == R.id.tvAlbumName || tv.getId() == R.id.tvGalleryCaption)) {
                                    tv.setTextColor(Color.parseColor(themeAttr.getCard_text_color()));
                                } else {
                                    tv.setTextColor(Color.parseColor(themeAttr.getCard_title_color()));
                                }
                                tv.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.MAP_ADDRESSES);
                                tv.setMovementMethod(new SensibleLinkMovementMethod());
                                // The link colour is applied only when it starts with "#". Any
                                // other form, or none, keeps the default link colour.
                                if (themeAttr.getCard_link_color() != null && themeAttr.getCard_link_color().startsWith("#")) {
                                    tv.setLinkTextColor(Color.parseColor(themeAttr.getCard_link_color()));
                                }
                            }
                        }
                    }
                } else if (cardThemeAttr != null && !TextUtils.isEmpty(cardThemeAttr.getCard_title_color())) {
                    for (TextView tv : textViews) {
                        if (tv != null) {
                            if (cardThemeAttr.getCard_text_color() != null && (tv.getId() == R.id.tvCaption || tv.getId() == R.id.tvVideoCaption || tv.getId() == R.id.tvChallengeCaption || tv.getId() == R.id.tvDiscussionCaption || tv.getId() == R.id.tvQuizCaption || tv.getId() == R.id.tvCaptionArticle || tv.getId() == R.id.tvCaptionMerchandise || tv.getId() == R.id.tvCaptionsocial || tv.getId() == R.id.tvGalleryCaption || tv.getId() == R.id.tvAlbumName)) {
                                tv.setTextColor(Color.parseColor(cardThemeAttr.getCard_text_color()));
                            } else {
                                tv.setTextColor(Color.parseColor(cardThemeAttr.getCard_title_color()));
                            }
                            tv.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.MAP_ADDRESSES);
                            tv.setMovementMethod(new SensibleLinkMovementMethod());
                            if (cardThemeAttr.getCard_link_color() != null && cardThemeAttr.getCard_link_color().startsWith("#")) {
                                tv.setLinkTextColor(Color.parseColor(cardThemeAttr.getCard_link_color()));
                            }
                        }
                    }
                } else {
                    // With no usable theme, captions and other text get fixed default colours and
                    // links take the primary colour.
                    for (TextView tv : textViews) {
                        if (tv != null) {
                            if (tv.getId() == R.id.tvCaption || tv.getId() == R.id.tvVideoCaption || tv.getId() == R.id.tvChallengeCaption || tv.getId() == R.id.tvDiscussionCaption || tv.getId() == R.id.tvQuizCaption || tv.getId() == R.id.tvCaptionArticle || tv.getId() == R.id.tvCaptionMerchandise || tv.getId() == R.id.tvCaptionsocial || tv.getId() == R.id.tvGalleryCaption || tv.getId() == R.id.tvAlbumName) {
                                tv.setTextColor(Color.parseColor("#7a787a"));
                            } else {
                                tv.setTextColor(Color.parseColor("#545454"));
                            }
                            tv.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.MAP_ADDRESSES);
                            tv.setMovementMethod(new SensibleLinkMovementMethod());
                            tv.setLinkTextColor(getThemeColor());
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The new-layout version also sets fonts. Captions are light, titles medium, and header ids
     * such as name, level, time and coins take the header text colour. Any exception is logged.
     */
    private void setTextColorForNewCard(ArrayList<TextView> textViews) {
        try {
            if (getFeedType() == FeedType.FEATURED_FEED) {
                if (themeAttr != null && !TextUtils.isEmpty(themeAttr.getCard_title_color())) {
                    for (TextView tv : textviews) {
                        if (tv != null) {
                            if (themeAttr.getCard_text_color() != null && (tv.getId() == R.id.tvCaption || tv.getId() == R.id.tvVideoCaption || tv.getId() == R.id.tvChallengeCaption || tv.getId() == R.id.tvDiscussionCaption || tv.getId() == R.id.tvQuizCaption || tv.getId() == R.id.tvCaptionArticle || tv.getId() == R.id.tvCaptionMerchandise || tv.getId() == R.id.tvCaptionsocial || tv.getId() == R.id.tvAlbumName || tv.getId() == R.id.tvGalleryCaption)) {
                                tv.setTextColor(Color.parseColor(themeAttr.getCard_text_color()));
                                FontManager.setFont(this, "Roboto-Light.ttf", tv);
                            } else if (tv.getId() == R.id.tvTitle || tv.getId() == R.id.tvVideoTitle || tv.getId() == R.id.tvPollsTitle || tv.getId() == R.id.tvChallengeTitle || tv.getId() == R.id.tvDiscussionTitle || tv.getId() == R.id.tvQuizTitle || tv.getId() == R.id.tvGIFTitle || tv.getId() == R.id.tvTitleArticle || tv.getId() == R.id.tvTitleMerchandise || tv.getId() == R.id.tvTitlesocial || tv.getId() == R.id.tvGalleryTitle) {
                                FontManager.setFont(this, "Roboto-Medium.ttf", tv);
                                tv.setTextColor(Color.parseColor(themeAttr.getCard_title_color()));
                            } else if (tv.getId() == R.id.tvUserName || tv.getId() == R.id.tvUserLevel || tv.getId() == R.id.ivtvTime || tv.getId() == R.id.tvCoinAmount || tv.getId() == R.id.tvDivisionView || tv.getId() == R.id.tvLevel) {
                                if (themeAttr.getHeader_text_color() != null) {
                                    FontManager.setFont(this, "Roboto-Light.ttf", tv);
                                    tv.setTextColor(Color.parseColor(themeAttr.getHeader_text_color()));
                                }
                            } else {
                                if (themeAttr.getCard_title_color() != null) {
                                    FontManager.setFont(this, "Roboto-Light.ttf", tv);
                                    tv.setTextColor(Color.parseColor(themeAttr.getCard_title_color()));
                                }
                            }
                            tv.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.MAP_ADDRESSES);
                            tv.setMovementMethod(new SensibleLinkMovementMethod());
                            if (themeAttr.getCard_link_color() != null && themeAttr.getCard_link_color().startsWith("#")) {
                                tv.setLinkTextColor(Color.parseColor(themeAttr.getCard_link_color()));
                            }
                        }
                    }
                }
            } else if (cardThemeAttr != null && !TextUtils.isEmpty(cardThemeAttr.getCard_title_color())) {
                for (TextView tv : textViews) {
                    if (tv != null) {
                        if (cardThemeAttr.getCard_text_color() != null && (tv.getId() == R.id.tvCaption || tv.getId() == R.id.tvVideoCaption || tv.getId() == R.id.tvChallengeCaption || tv.getId() == R.id.tvDiscussionCaption || tv.getId() == R.id.tvQuizCaption || tv.getId() == R.id.tvCaptionArticle || tv.getId() == R.id.tvCaptionMerchandise || tv.getId() == R.id.tvCaptionsocial || tv.getId() == R.id.tvGalleryCaption || tv.getId() == R.id.tvAlbumName)) {
                            FontManager.setFont(this, "Roboto-Light.ttf", tv);
                            tv.setTextColor(Color.parseColor(cardThemeAttr.getCard_text_color()));
                        } else if (tv.getId() == R.id.tvTitle || tv.getId() == R.id.tvVideoTitle || tv.getId() == R.id.tvPollsTitle || tv.getId() == R.id.tvChallengeTitle || tv.getId() == R.id.tvDiscussionTitle || tv.getId() == R.id.tvGIFTitle || tv.getId() == R.id.tvQuizTitle || tv.getId() == R.id.tvTitleArticle || tv.getId() == R.id.tvTitleMerchandise || tv.getId() == R.id.tvTitlesocial || tv.getId() == R.id.tvGalleryTitle) {
                            FontManager.setFont(this, "Roboto-Medium.ttf", tv);
                            tv.setTextColor(Color.parseColor(cardThemeAttr.getCard_title_color()));
                        } else if (tv.getId() == R.id.tvUserName || tv.getId() == R.id.tvUserLevel || tv.getId() == R.id.ivtvTime || tv.getId() == R.id.tvCoinAmount || tv.getId() == R.id.tvDivisionView || tv.getId() == R.id.tvLevel) {
                            FontManager.setFont(this, "Roboto-Light.ttf", tv);
                            if (cardThemeAttr.getHeader_text_color() != null) {
                                tv.setTextColor(Color.parseColor(cardThemeAttr.getHeader_text_color()));
                            }
                        } else {
                            if (cardThemeAttr.getCard_title_color() != null) {
                                FontManager.setFont(this, "Roboto-Light.ttf", tv);
                                tv.setTextColor(Color.parseColor(cardThemeAttr.getCard_title_color()));
                            }
                        }
                        tv.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.MAP_ADDRESSES);
                        tv.setMovementMethod(new SensibleLinkMovementMethod());
                        if (cardThemeAttr.getCard_link_color() != null && cardThemeAttr.getCard_link_color().startsWith("#")) {
                            tv.setLinkTextColor(Color.parseColor(cardThemeAttr.getCard_link_color()));
                        }
                    }
                }
            } else {
                // Without a theme, titles get the medium font and the darker fixed colour; every
                // other text gets the light font and the lighter fixed colour.
                for (TextView tv : textViews) {
                    if (tv != null) {
                        if (tv.getId() == R.id.tvCaption || tv.getId() == R.id.tvVideoCaption || tv.getId() == R.id.tvChallengeCaption || tv.getId() == R.id.tvDiscussionCaption || tv.getId() == R.id.tvQuizCaption || tv.getId() == R.id.tvCaptionArticle || tv.getId() == R.id.tvCaptionMerchandise || tv.getId() == R.id.tvCaptionsocial || tv.getId() == R.id.tvGalleryCaption || tv.getId() == R.id.tvAlbumName) {
                            FontManager.setFont(this, "Roboto-Light.ttf", tv);
                            tv.setTextColor(Color.parseColor("#7a787a"));
                        } else if (tv.getId() == R.id.tvTitle || tv.getId() == R.id.tvVideoTitle || tv.getId() == R.id.tvPollsTitle || tv.getId() == R.id.tvChallengeTitle || tv.getId() == R.id.tvDiscussionTitle || tv.getId() == R.id.tvQuizTitle || tv.getId() == R.id.tvTitleArticle || tv.getId() == R.id.tvTitleMerchandise || tv.getId() == R.id.tvTitlesocial || tv.getId() == R.id.tvGalleryTitle) {
                            FontManager.setFont(this, "Roboto-Medium.ttf", tv);
                            tv.setTextColor(Color.parseColor("#545454"));
                        } else {
                            FontManager.setFont(this, "Roboto-Light.ttf", tv);
                            tv.setTextColor(Color.parseColor("#7a787a"));
                        }
                        tv.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.MAP_ADDRESSES);
                        tv.setMovementMethod(new SensibleLinkMovementMethod());
                        tv.setLinkTextColor(getThemeColor());
                    }
                }
            }
        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
        }
    }

    private int getThemeColor() {
        // Primary colour from the CMS settings, used for default button and link colours.
        return AppUtils.getObvomexPrimaryColorCms(this);
    }

    public FeedType getFeedType() {
        // Reads the static feed type shared by every instance.
        return feedType;
    }

    /**
     * Chosen once in initObjects from a boolean resource.
     */
    public enum CardLayout {
        OLD_CARD,
        NEW_CARD
    }

    /**
     * FEATURED_FEED sends the holders' text views to the static textviews list and colours them
     * from themeAttr; REGULAR_FEED keeps them per holder.
     */
    public enum FeedType {
        FEATURED_FEED,
        REGULAR_FEED
    }

    /**
     * Adds the merchandise title, caption, layout and Buy button. The superclass constructor runs
     * first, so the header text views are registered before the title and caption.
     */
    private class MerchandiseViewHolder extends BaseViewHolder {
        TextView tvTitle;
        TextView tvCaption;
        View merchandiseLayout;
        Button btnBuy;

        private MerchandiseViewHolder(View rootView) {
            super(rootView);
            tvTitle = (TextView) rootView.findViewById(R.id.tvTitleMerchandise);
            tvCaption = (TextView) rootView.findViewById(R.id.tvCaptionMerchandise);
            merchandiseLayout = rootView.findViewById(R.id.merchandiseLayout);
            btnBuy = (Button) rootView.findViewById(R.id.btnBuy);
            if (feedType == FeedType.FEATURED_FEED) {
                textviews.add(tvTitle);
                textviews.add(tvCaption);
            } else {
                this.localTextViews.add(tvTitle);
                this.localTextViews.add(tvCaption);
            }
        }
    }

    /**
     * Finds the card views shared by every card type; ids missing from the inflated layout leave
     * their fields null. It also hides the parts this screen does not use.
     */
    private abstract class BaseViewHolder {
        View rootView;
        View cardShadow;
        View userProfileLayout;
        View discussionActionsLayout;
        ImageView ivUserPicture;
        TagView tagView;
        ImageView ivUserPictureSquare;
        TextView tvUserName;
        TextView tvUserSubHeaderText;
        TextView tvDivisionView;
        TextView tvTime;
        LinearLayout userTitleLayout;
        TextView tvChallengeEarnText;
        View cardLayout;
        TextView tvComment;
        TextView tvLikeCount;
        TextView tvCommentCount;
        ImageView ivLike;
        ImageView ivComment;
        ImageView ivCardActionMenu;
        ImageView ivImage;
        ImageView ivSocialBlur1;
        ImageView ivSocialBlur2;
        ImageView ivPhoto;
        ImageView ivThumbnail;
        RelativeLayout relativeLayoutSocial;
        private final ImageView rowDivider;
        ProgressBar pbImageLoading;
        LinearLayout access_level_overlay;
        ImageView ivVipIconOverlay;
        TextView vip_only_text;
        TextView tap_to_join_text;
        ImageView ivVideoPlayerState;
        View locked_layout;
        public ArrayList<TextView> localTextViews = new ArrayList<TextView>();

        private BaseViewHolder(View rootView) {
            this.rootView = rootView;
            this.cardShadow = rootView.findViewById(R.id.cardShadow);
            if (feedType == FeedType.FEATURED_FEED) {
                try {
                    // In the featured feed the card takes its colours from the static themeAttr. A
                    // missing theme or a bad colour is caught, and the lookups below still run.
                    rootView.setBackgroundColor(Color.parseColor(themeAttr.getCard_bg_color()));
                    cardShadow.setBackgroundColor(Color.parseColor(themeAttr.getCard_shadow_color()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            this.userProfileLayout = rootView.findViewById(R.id.userProfileLayout);
            this.discussionActionsLayout = rootView.findViewById(R.id.actionsLayout);
            // Hides the actions layout, so the card copy shows no card actions.
            this.discussionActionsLayout.setVisibility(View.GONE);
            this.ivUserPicture = (ImageView) rootView.findViewById(R.id.ivUserPicture);
            this.tagView = (TagView) rootView.findViewById(R.id.tag_group);
            this.ivUserPictureSquare = (ImageView) rootView.findViewById(R.id.ivUserPictureSquare);
            this.tvUserName = (TextView) rootView.findViewById(R.id.tvUserName);
            this.tvUserSubHeaderText = (TextView) rootView.findViewById(R.id.tvUserLevel);
            this.tvDivisionView = (TextView) rootView.findViewById(R.id.tvDivisionView);
            this.tvTime = (TextView) rootView.findViewById(R.id.ivtvTime);
            this.userTitleLayout = (LinearLayout) rootView.findViewById(R.id.user_title_layout);
            this.tvChallengeEarnText = (TextView) rootView.findViewById(R.id.tvChallengeEarnText);
            this.cardLayout = rootView.findViewById(R.id.cardLayout);
            // Hides every like and comment bar, old or new, that is a direct child of the card
            // layout.
            if (this.cardLayout != null) {
                LinearLayout parent = (LinearLayout) this.cardLayout;
                for (int i = 0; i < parent.getChildCount(); i++) {
                    if (parent.getChildAt(i) instanceof IncludeLIkeCommentBarNew || parent.getChildAt(i) instanceof IncludeLIkeCommentBarOld) {
                        parent.getChildAt(i).setVisibility(View.GONE);
                    }
                }
            }
            this.tvComment = (TextView) rootView.findViewById(R.id.tv_comment);
            this.tvLikeCount = (TextView) rootView.findViewById(R.id.tv_like_count);
            this.tvCommentCount = (TextView) rootView.findViewById(R.id.tv_comment_count);
            this.ivLike = (ImageView) rootView.findViewById(R.id.ivLike);
            this.ivComment = (ImageView) rootView.findViewById(R.id.ivComment);
            this.ivCardActionMenu = (ImageView) rootView.findViewById(R.id.ivCardActionMenu);
            this.ivImage = (ImageView) rootView.findViewById(R.id.ivImage);
            this.ivSocialBlur1 = (ImageView) rootView.findViewById(R.id.ivBlurSocial);
            this.ivSocialBlur2 = (ImageView) rootView.findViewById(R.id.ivBlurSocial_copy);
            this.ivPhoto = (ImageView) rootView.findViewById(R.id.ivImage_photo);
            this.ivThumbnail = (ImageView) rootView.findViewById(R.id.ivImage_thumb);
            this.relativeLayoutSocial = (RelativeLayout) rootView.findViewById(R.id.rlParent);
            this.pbImageLoading = (ProgressBar) rootView.findViewById(R.id.pbImageLoading);
            this.access_level_overlay = (LinearLayout) rootView.findViewById(R.id.access_level_overlay);
            this.ivVipIconOverlay = (ImageView) rootView.findViewById(R.id.ivVipIconOverlay);
            this.vip_only_text = (TextView) rootView.findViewById(R.id.vip_only_text);
            this.tap_to_join_text = (TextView) rootView.findViewById(R.id.tap_to_join_text);
            this.ivVideoPlayerState = (ImageView) rootView.findViewById(R.id.ivVideoPlayerState);
            this.rowDivider = (ImageView) rootView.findViewById(R.id.divider_newsfeeditem);
            locked_layout = rootView.findViewById(R.id.locked_layout);
            if (this.rowDivider != null) {
                this.rowDivider.setVisibility(View.GONE);
            }

            // The shadow is hidden here, so the colours set later by the theme methods do not
            // show.
            if (cardShadow != null) {
                cardShadow.setVisibility(View.GONE);
            }


            // Registers the header text views for colouring; entries may be null, and the
            // colouring loops skip them. The challenge text is added only when the layout has it.
            if (feedType == FeedType.FEATURED_FEED) {
                textviews.add(this.tvUserName);
                textviews.add(this.tvUserSubHeaderText);
                textviews.add(this.tvDivisionView);
                textviews.add(this.tvComment);
                textviews.add(tvTime);
                if (this.tvChallengeEarnText != null) {
                    textviews.add(this.tvChallengeEarnText);
                }
            } else {
                this.localTextViews.add(this.tvUserName);
                this.localTextViews.add(this.tvUserSubHeaderText);
                this.localTextViews.add(this.tvDivisionView);
                this.localTextViews.add(this.tvComment);

                this.localTextViews.add(tvTime);
                if (this.tvChallengeEarnText != null) {
                    this.localTextViews.add(this.tvChallengeEarnText);
                }
            }
        }
    }
}
