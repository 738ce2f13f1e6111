/*
 * Shows one page of a paged strip of featured feed topics, three tiles per page, with arrows that
 * move the surrounding ViewPager. getInstance puts the page index and page count in the arguments
 * bundle and holds the full list and tile shape in fields. onCreateView reads those, applies the
 * session theme color and builds the tiles for its slice of the list. Tapping a tile passes
 * through userHasAccess; coin-locked items go on through unlockCoinCard and a confirmation dialog
 * to requestUnlockCard, which charges the balance asynchronously and then records and reports the
 * unlock. setViewPager must be called before an arrow is tapped, because the arrow handlers read
 * mViewPager directly.
 */
package com.obvomex.ObvoMex.ui.home;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.FTThemeBean;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.DialogActivity;
import com.obvomex.ObvoMex.ui.activity.FeaturedFeedActivity;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.activity.ProfileActivity;
import com.obvomex.ObvoMex.ui.custom.FeedImageView;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScreenSlidePageFragment extends Fragment {
    /**
     * Zero-based page number read from the arguments; it selects which slice of featuredFeedsList
     * this page shows and which arrows are hidden.
     */
    int index;
    private int mNumPages;
    private ViewPager mViewPager;
    /**
     * Tiles per page, so page 1 covers list positions 3 to 5.
     */
    private final int MAX_VISIBLE = 3;
    /**
     * Full list shared by all pages and set through getInstance; while it is null,
     * initFeedsContainer adds no tiles.
     */
    List<FeaturedFeeds> featuredFeedsList;
    /**
     * Chooses between the square ImageView and the FeedImageView in setlogoImage.
     */
    private ObvoMexClient.SHAPE_FEED_TOPIC feedTopicShape;
    /**
     * Theme font color string, taken from the session theme bean; if it is missing or fails to
     * parse, tile text falls back to grey in initFeedsContainer.
     */
    private String fontColor;
    private BaseActivity baseActivity;

    private Map<String, Integer> iconCategoryMap = new HashMap<>();

    /**
     * Bundle keys shared by getInstance, which writes the arguments, and onCreateView, which reads
     * them.
     */
    private static final String POSITION = "position";
    private static final String NUM_PAGES = "pageNumber";

    /**
     * Needed by both arrow click handlers, so it must be set before the page can be tapped.
     */
    public void setViewPager(ViewPager mViewPager) {
        this.mViewPager = mViewPager;
    }


    /**
     * Reads index and page count, requires a BaseActivity host, themes the title and arrows, hides
     * the arrows at the ends and then fills the tile row.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout resource that'll be returned
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.layout_featured_feeds, container, false);
        Bundle args = getArguments();
        // Without arguments both values stay 0, so the left arrow hides and, since mNumPages - 1
        // is -1, the right arrow stays visible.
        if (getArguments() != null) {
            index = args.getInt(POSITION);
            mNumPages = args.getInt(NUM_PAGES);
        }
        // Later code calls BaseActivity methods for guest checks, progress dialogs and error
        // display, so any other host is rejected at once.
        if (!(getActivity() instanceof BaseActivity)) {
            throw new RuntimeException("Parent activity must be BaseActivity here.");
        }
        baseActivity = (BaseActivity) getActivity();

        final TextView textView = (TextView) rootView.findViewById(R.id.textView1);
        final ImageView leftArrow = (ImageView) rootView.findViewById(R.id.left_arrow);
        final ImageView rightArrow = (ImageView) rootView.findViewById(R.id.right_arrow);

        // With no theme bean, the title text and arrow tints stay as the layout defines them.
        FTThemeBean bean = AppSession.getInstance().getFtThemeBean();
        if (bean != null) {
            fontColor = bean.getFtFont();
            if (!StringUtils.isBlank(bean.getFtTitle())) {
                textView.setText(bean.getFtTitle());
            }

            // Grey is the fallback when the theme font string cannot be parsed by
            // Color.parseColor.
            int color = Color.parseColor("#A9A9A9");
            try {
                color = Color.parseColor(bean.getFtFont());
            } catch (Exception e) {
                // keep the default grey for an invalid theme color
            }
            textView.setTextColor(color);
            leftArrow.setColorFilter(color);
            rightArrow.setColorFilter(color);
        }

        // The first page has no previous page and the last none after it; with mNumPages 3, page 2
        // hides its right arrow.
        if (index == 0)
            leftArrow.setVisibility(View.INVISIBLE);
        if (index == mNumPages - 1)
            rightArrow.setVisibility(View.INVISIBLE);

        final LinearLayout feedsContainer = rootView.findViewById(R.id.feeds_container);
        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Steps from the pager's current item rather than this fragment's index, animating
                // the scroll to the neighbouring page.
                int currentPager = mViewPager.getCurrentItem();
                int targetPage = currentPager - 1;
                mViewPager.setCurrentItem(targetPage, true);
            }
        });

        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int currentPager = mViewPager.getCurrentItem();
                int targetPage = currentPager + 1;
                mViewPager.setCurrentItem(targetPage, true);
            }
        });
        initFeedsContainer(feedsContainer, inflater);
        return rootView;
    }

    /**
     * Inflates one weighted tile per item in this page's slice, each showing a logo and name and
     * opening a feed screen when tapped.
     */
    private void initFeedsContainer(final ViewGroup container, LayoutInflater inflater) {
        if (featuredFeedsList != null) {
            container.removeAllViews();
            // fromIndex simplifies to index * 3; with 7 items, page 2 gives 6 to 9, and toIndex is
            // then clamped to 7, so one tile is shown.
            int fromIndex = (index + 1) * MAX_VISIBLE - 3;
            int toIndex = (index + 1) * MAX_VISIBLE;
            if (toIndex > featuredFeedsList.size()) {
                toIndex = featuredFeedsList.size();
            }

            //convert dp to pixel
            final int pixelMargin = (int) (2 * Resources.getSystem().getDisplayMetrics().density);
            for (int i = fromIndex; i < toIndex; i++) {
                View itemView = inflater.inflate(R.layout.featured_feeds_item, container, false);
                ((LinearLayout.LayoutParams) itemView.getLayoutParams()).weight = 1.0f;
                // toIndex is 3 only on page 0 with at least three items, so only that page's
                // middle tile gets side margins; on page 1, for example, toIndex is 6.
                if (toIndex == 3 && i == 1) {
                    ((LinearLayout.LayoutParams) itemView.getLayoutParams()).setMargins(pixelMargin, 0, pixelMargin, 0);
                }
                final FeaturedFeeds feedBean = featuredFeedsList.get(i);
                setlogoImage(itemView, feedBean);
                final TextView textView = (TextView) itemView.findViewById(R.id.text1);
                AppSession.getInstance().getFtThemeBean();
                try {
                    // A null or unparseable fontColor lands in the catch and gives grey text.
                    textView.setTextColor(Color.parseColor(fontColor));
                } catch (Exception e) {
                    textView.setTextColor(Color.parseColor("#A9A9A9"));
                }
                textView.setText(feedBean.getName());
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // When Constants.IS_TAB_BAR_ENABLED is false, tapping a tile does nothing.
                        if (Constants.IS_TAB_BAR_ENABLED) {
                            // The id -1 opens the general FeedActivity with no access check;
                            // setlogoImage gives the same id the community icon.
                            if (feedBean.get_id() == (-1)) {
                                Intent intent = new Intent(baseActivity, FeedActivity.class);
                                startActivity(intent);
                            } else {
                                // The view event is sent before the access check, so it is logged
                                // even when userHasAccess refuses.
                                AppUtils.sendFeedTopicViewEvent(feedBean.getName());
                                if (!userHasAccess(feedBean)) {
                                    return;
                                }
                                Intent intent = new Intent(baseActivity, FeaturedFeedActivity.class);
                                // FeaturedFeedActivity reads these extras to know which feed to
                                // show and which screen launched it.
                                intent.putExtra("selected_featured_feed_id", feedBean.get_id());
                                intent.putExtra("selected_featured_feed_name", feedBean.getName());

                                intent.putExtra("extra_from_class", HomeActivity.class.getName());
                                // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing instance of
                                // the activity in the task forward instead of stacking a new one.
                                intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                startActivity(intent);
                            }
                        }

                    }
                });
                container.addView(itemView);
            }
        }
    }

    /**
     * Picks the logo URL and shows it in whichever of the two image views matches feedTopicShape,
     * hiding the other.
     */
    private void setlogoImage(View view, FeaturedFeeds feedBean) {
        FeedImageView imageView = (FeedImageView) view.findViewById(R.id.image1);
        ImageView squareImg = (ImageView) view.findViewById(R.id.image_square);
        String url;
        // Only the id -1 entry with a blank logo falls back to the community icon.
        if (feedBean.get_id() == -1 && StringUtils.isBlank(feedBean.getLogo_image())) {
            url = AppSession.getInstance().getCommunity().getIconUrl();
        } else {
            url = feedBean.getLogo_image();
        }
        if (feedTopicShape == ObvoMexClient.SHAPE_FEED_TOPIC.SQUARE) {
            imageView.setVisibility(View.GONE);
            squareImg.setVisibility(View.VISIBLE);
            AppUtils.setDownloadedImage(url, squareImg);
        } else {
            imageView.setVisibility(View.VISIBLE);
            squareImg.setVisibility(View.GONE);
            imageView.setImage(url);
        }

    }

    /**
     * Returns true only when no lock case applies; each lock case returns false, and its prompt is
     * shown only when baseActivity.checkGuestUserWithWarning() returns true.
     */
    private boolean userHasAccess(final FeaturedFeeds item) {
        // For a guest on an age- or gender-restricted item, the guest check's result is returned
        // as is, so the tile can still open.
        if (AppSession.getInstance().getMainUser().isGuest() && item.isRestrictedByAgeOrGender()) {
            return baseActivity.checkGuestUserWithWarning();
        }

        // Unlock types 4 and 2 show the VIP popup, with type 4 also passing the item's bundle;
        // type 1 starts the coin unlock; type 3 shows a not-enough-status message; any other value
        // allows access.
        switch (item.getUnlockType()) {
            case 4:
                if (baseActivity.checkGuestUserWithWarning()) {
                    new DialogActivity.Builder(getActivity()).vipPopUpType(item.getAccess().isLockedForTrialUser(),
                            AppSession.getInstance().getMainUser().isObvoMexVip()).
                            withExtras(item.toBundle()).dimBackground(true).enableCloseButton(true).show();
                }
                return false;
            case 2:
                if (baseActivity.checkGuestUserWithWarning()) {
                    new DialogActivity.Builder(getActivity()).vipPopUpType(item.getAccess().isLockedForTrialUser(),
                            AppSession.getInstance().getMainUser().isObvoMexVip()).dimBackground(true).enableCloseButton(true).show();
                }
                return false;

            case 1:
                if (baseActivity.checkGuestUserWithWarning()) {
                    unlockCoinCard(item);
                }
                return false;
            case 3:
                // Uses the lowercased coin label unless the client defines a non-blank coin name
                // of its own.
                String coinName = getString(R.string.label_coins).toLowerCase();
                if (AppSession.getInstance().getObvoMexClient() != null
                        && !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name())) {
                    coinName = AppSession.getInstance().getObvoMexClient().getCoins_name();
                }

                if (baseActivity.checkGuestUserWithWarning()) {
                    AlertDialog dialog = new AlertDialog.Builder(getActivity())
                            .setMessage(getString(R.string.warning_msg_not_enough_status, coinName))
                            .setNeutralButton(R.string.button_ok, null)
                            .show();

                    // Dialog buttons exist only after show(), so the color is applied afterwards
                    // and guarded against null.
                    Button btn = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                    if (btn != null) {
                        btn.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
                    }
                }
                return false;
        }
        return true;
    }

    /**
     * Compares the item's coin cost with the user's balance: cost 50 against balance 30 shows the
     * shortfall dialog, while a balance of exactly 50 goes to the spend confirmation.
     */
    private void unlockCoinCard(final FeaturedFeeds item) {
        String coinName = getString(R.string.label_coins).toLowerCase();
        if (AppSession.getInstance().getObvoMexClient() != null
                && !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name())) {
            coinName = AppSession.getInstance().getObvoMexClient().getCoins_name();
        }

        MainUser mainUser = AppSession.getInstance().getMainUser();
        if (item.getAccess().getCoinAccessCost() > mainUser.getCoinBalance()) {
            // Captured once as a final value so the OK listener can decide later whether to open
            // the purchase screen.
            final boolean canPurchaseCoins = AppSession.getInstance().getObvoMexClient().canPurchaseCoins();
            String message = AppSession.getInstance().getObvoMexClient().canPurchaseCoins()
                    ? getString(R.string.warning_msg_not_enough_coins, coinName)
                    : getString(R.string.warning_msg_not_enough_coins_purchase_disabled, coinName, coinName);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                    .setMessage(message)
                    .setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // OK leads to the coin purchase screen only when purchases are
                            // allowed; otherwise it simply closes the dialog.
                            if (canPurchaseCoins) {
                                Intent intent = new Intent(getActivity(), ProfileActivity.class);
                                intent.setAction("show_purchase_coin");
                                startActivity(intent);
                            }
                        }
                    });
            // A cancel choice makes sense only when OK would navigate away, so it is added only in
            // that case.
            if (canPurchaseCoins) {
                builder.setNegativeButton(R.string.cancel, null);
            }
            AlertDialog dialog = builder.show();

            Button btn = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
            if (btn != null) {
                btn.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
            }
            btn = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            if (btn != null) {
                btn.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
            }
        } else {
            // The cost is formatted for the default locale, so 1500 shows as "1,500" in a US
            // locale.
            new AlertDialog.Builder(getActivity())
                    .setMessage(getString(R.string.warning_msg_spent_coins,
                            NumberFormat.getInstance().format(item.getAccess().getCoinAccessCost()), coinName))
                    .setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Coins are charged only after the user confirms here.
                            requestUnlockCard(item);
                        }
                    })
                    .setNegativeButton(R.string.cancel, null).show();
        }
    }

    /**
     * Shows a wait dialog, then asks CoinManager to subtract the item's cost; the rest happens in
     * the result callback.
     */
    private void requestUnlockCard(final FeaturedFeeds item) {
        baseActivity.showProgressDialog(R.string.dialog_msg_wait);
        CoinManager.decrementUserBalanceAsync(item.getAccess().getCoinAccessCost(), new OnResultListener<Response>() {
            @Override
            public void onResult(Response response) {
                // The result may arrive after the fragment is detached, and then all UI work is
                // skipped.
                if (!isAlive()) return;

                dismissProgressDialog();
                if (!response.isSuccess()) {
                    baseActivity.showResponseError(response);
                    return;
                }

                // After a successful charge, the unlock is recorded on the local user and then
                // sent as an UnlockContent request with the user id and item id as path ids; that
                // request's result is not handled here.
                MainUser mainUser = AppSession.getInstance().getMainUser();
                mainUser.addUnlockedContent(item.getIDWithName());
                APIRequest.Builder builder = RequestBuilder.getBuilder();
                builder.setPathIds(mainUser.getId(), item.getIDWithName());
                AppDelegate.getAPIClient().request(RequestType.UnlockContent, builder.build());
            }
        });
    }

    /**
     * Closes the host's progress dialog only while this fragment is attached.
     */
    public final void dismissProgressDialog() {
        if (isAlive()) {
            baseActivity.dismissProgressDialog();
        }
    }

    /**
     * True only while the fragment is added and still has an activity, which the dialog and
     * activity calls need.
     */
    private boolean isAlive() {
        return isAdded() && getActivity() != null;
    }


    /**
     * Builds a page: index and page count go into the arguments, while the list and shape are set
     * directly on the instance.
     */
    public static ScreenSlidePageFragment getInstance(int index, List<FeaturedFeeds> list, int numPages, ObvoMexClient.SHAPE_FEED_TOPIC feedTopicShape) {
        ScreenSlidePageFragment fragment = new ScreenSlidePageFragment();
        fragment.setList(list, feedTopicShape);

        Bundle args = new Bundle();
        args.putInt(POSITION, index);
        args.putInt(NUM_PAGES, numPages);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores the shared list itself and the tile shape used by setlogoImage.
     */
    private void setList(List<FeaturedFeeds> list, ObvoMexClient.SHAPE_FEED_TOPIC feedTopicShape) {
        featuredFeedsList = list;
        this.feedTopicShape = feedTopicShape;
    }
}
