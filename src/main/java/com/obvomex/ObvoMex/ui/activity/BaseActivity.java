package com.obvomex.ObvoMex.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.BillingManager;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.exeption.ErrorFilling;
import com.obvomex.ObvoMex.api.exeption.InvalidData;
import com.obvomex.ObvoMex.api.model.response.Album;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Playlist;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.UserSubscription;
import com.obvomex.ObvoMex.api.model.response.obvomex.CoverPhotoBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.api.model.response.obvomex.SubscriptionControlBean;
import com.obvomex.ObvoMex.audioplayer.MusicBar;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.adapter.PopupItem;
import com.obvomex.ObvoMex.ui.fragment.AppNavigator;
import com.obvomex.ObvoMex.ui.fragment.AudioPlayerFragment;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.fragment.TabHostFragment;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.GroupClickListener;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.LikeAndCommentTracker;
import com.obvomex.ObvoMex.utils.OnItemRefreshListener;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.Popup;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.SharingUtils;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's full screens. Gives them a layout with a toolbar (shown by
 * AppUtils.addToolBar) and a content area that {@link #getSegueBuilderTo} fills with fragments,
 * the billing manager, the back-button hook of the shown fragment, and the card actions shared by
 * the feed, the players and the chat (open the discussion, like, coins, card menu).
 * <p>
 * Lifecycle hooks: {@link #onActivityCreated} once onCreate is done, {@link #onMusicBarShowHide}
 * on every resume, {@link #onActivityDestroyed} on destroy. A screen that
 * {@link #requiresSession() requires a session} goes back to the launcher when the app has none
 * (client settings and a user), as after the process was restarted; the launcher opens it again
 * once it has loaded them.
 */
public abstract class BaseActivity extends ParentBaseActivity {

    /**
     * A fragment that wants the back button first; true means it used it.
     */
    public interface BackButtonListener {
        boolean onBackButtonPressed();
    }

    private static final int REQUEST_CODE_PERMISSIONS = 4001;
    private static final String KEY_PERMISSION_ALERT_SHOWN = "permission_alert_shown";
    private static final String TAG_TABS = "tab_host";

    private BillingManager billingManager;
    private BackButtonListener backButtonListener;
    private View loaderView;

    /**
     * The card whose discussion was opened by openDiscussion; its counts are read back from the
     * LikeAndCommentTracker when this screen is resumed.
     */
    private NewsFeedItem discussionItem;
    private OnItemRefreshListener discussionRefreshListener;

    // ---- lifecycle ----------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (requiresSession() && !hasSession()) {
            Intent intent = new Intent(this, AppLauncherActivity.class).putExtra(AppLauncherActivity.EXTRA_SENT_SCREEN, getIntent());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
        setContentView(R.layout.activity_base);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        onActivityCreated(savedInstanceState);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // Taken before any fragment view is added, so it is the screen's own loader.
        loaderView = findViewById(R.id.loaderview);
    }

    @Override
    protected void onResume() {
        super.onResume();
        onMusicBarShowHide();
        refreshDiscussionItem();
    }

    /**
     * The screen's fragments hear about the new intent too.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BaseFragment) {
                ((BaseFragment) fragment).onNewIntent(intent);
            }
        }
    }

    @Override
    protected void onDestroy() {
        onActivityDestroyed();
        super.onDestroy();
    }

    /**
     * Runs once onCreate (the subclass's included) is done, with the content in place.
     */
    protected void onActivityCreated(Bundle savedInstanceState) {
    }

    /**
     * Runs when the screen is destroyed, before the activity itself is.
     */
    protected void onActivityDestroyed() {
    }

    /**
     * Runs on every resume: the audio player's bar may show over this screen. Screens that play
     * video turn it off.
     */
    protected void onMusicBarShowHide() {
        MusicBar.getMusicBarInstance(getApplicationContext()).setIsAvailable(true);
    }

    /**
     * Whether this screen needs the app's session (client settings and a user).
     */
    protected boolean requiresSession() {
        return true;
    }

    private static boolean hasSession() {
        return AppSession.getInstance().getObvoMexClient() != null && AppSession.getInstance().getMainUser() != null;
    }

    @Override
    public void onBackPressed() {
        if (backButtonListener != null && isAttached(backButtonListener) && backButtonListener.onBackButtonPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private static boolean isAttached(BackButtonListener listener) {
        return !(listener instanceof Fragment) || ((Fragment) listener).isAdded();
    }

    public void setBackButtonListener(BackButtonListener listener) {
        this.backButtonListener = listener;
    }

    /**
     * Whether the screen was started with this intent action.
     */
    protected boolean isAction(String action) {
        return getIntent() != null && action != null && action.equals(getIntent().getAction());
    }

    /**
     * The screen's full-size loading indicator (R.id.loaderview of its layout).
     */
    public View getLoaderView() {
        return loaderView;
    }

    /**
     * Closes the screen's side drawer (R.id.drawerLayout), if it has one, and keeps it closed.
     */
    public void setDrawerCloseState() {
        View view = findViewById(R.id.drawerLayout);
        if (view instanceof DrawerLayout) {
            DrawerLayout drawerLayout = (DrawerLayout) view;
            drawerLayout.closeDrawers();
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    // ---- fragments -------------------------------------------------------------------------------

    /**
     * Starts moving the screen's content to a new fragment of this class.
     */
    public SegueBuilder getSegueBuilderTo(Class<? extends Fragment> fragmentClass) {
        return new SegueBuilder(fragmentClass);
    }

    /**
     * The content area: R.id.base_fragment_container of the layout, or the whole window when the
     * screen's own layout has none.
     */
    protected int getContentContainerId() {
        return findViewById(R.id.base_fragment_container) != null ? R.id.base_fragment_container : android.R.id.content;
    }

    /**
     * Shows a TabHostFragment as the content; this activity, a TabHostFragment.TabListener, gives
     * the tabs.
     */
    public void enableTabs() {
        if (isFinishing() || getSupportFragmentManager().findFragmentByTag(TAG_TABS) != null) {
            return;
        }
        getSupportFragmentManager().beginTransaction()
                .replace(getContentContainerId(), new TabHostFragment(), TAG_TABS)
                .commitAllowingStateLoss();
    }

    /**
     * Moves the content to a new fragment: its arguments, whether the move slides in, and whether
     * back returns to the fragment it replaces.
     */
    public class SegueBuilder {
        private final Class<? extends Fragment> fragmentClass;
        private Bundle args;
        private boolean animate;
        private boolean addToBackStack;

        SegueBuilder(Class<? extends Fragment> fragmentClass) {
            this.fragmentClass = fragmentClass;
        }

        public SegueBuilder withArgs(Bundle args) {
            this.args = args;
            return this;
        }

        public SegueBuilder animate(boolean animate) {
            this.animate = animate;
            return this;
        }

        public SegueBuilder addToBackStack() {
            this.addToBackStack = true;
            return this;
        }

        /**
         * Replaces the content and returns the new fragment; null when the screen is closing.
         */
        public Fragment segueTo() {
            if (isFinishing()) {
                return null;
            }
            Fragment fragment = Fragment.instantiate(BaseActivity.this, fragmentClass.getName(),
                    args == null ? new Bundle() : new Bundle(args));
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (animate) {
                transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right,
                        android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }
            transaction.replace(getContentContainerId(), fragment, fragmentClass.getName());
            if (addToBackStack) {
                transaction.addToBackStack(fragmentClass.getName());
            }
            transaction.commitAllowingStateLoss();
            if (BaseActivity.this instanceof AppNavigator) {
                ((AppNavigator) BaseActivity.this).onContentFragmentChanged(fragment);
            }
            return fragment;
        }
    }

    // ---- billing ------------------------------------------------------------------------------

    /**
     * This screen's connection to the store, made on first use (see createBillingManager).
     */
    public BillingManager getBillingManager() {
        if (billingManager == null) {
            billingManager = createBillingManager();
        }
        return billingManager;
    }

    /**
     * Hook: makes this screen's billing manager.
     */
    protected BillingManager createBillingManager() {
        return new BillingManager(this);
    }

    /**
     * Whether this screen has made (and so bound) its billing manager.
     */
    protected boolean isServiceBound() {
        return billingManager != null;
    }

    /**
     * A VIP subscription was bought: the server is told (with the fixed-period dates when the
     * community sells one), and on success the user is a VIP and the screens hear
     * "user_vip_purchase_success".
     */
    public void vipSubscriptionCancelOrRenew(BillingManager.Purchase purchase, BillingManager.Sku sku) {
        if (purchase == null) {
            return;
        }
        String productId = purchase.getProductId();
        int subscriptionType = 0;
        if (productId.equals(getString(R.string.IAP_VIP_YEARLY))) {
            subscriptionType = 1;
        } else if (productId.equals(getString(R.string.IAP_VIP_NON_RENEWABLE))) {
            subscriptionType = 3;
        }
        String start = "";
        String end = "";
        ObvoMexClient client = AppSession.getInstance().getObvoMexClient();
        SubscriptionControlBean controls = client == null ? null : client.getSubscription_controls();
        if (controls != null) {
            start = controls.getFixed_price_start_date();
            end = controls.getFixed_price_end_date();
        }
        String name = sku != null && sku.getTitle() != null ? String.valueOf(sku.getTitle()) : productId;
        showProgressDialog(R.string.dialog_msg_wait);
        RestContext.sendingPurchaseDetails(purchase.getPurchaseToken(), subscriptionType, name, null, start, end,
                new OnResultListener<Response>() {
                    @Override
                    public void onResult(Response response) {
                        dismissProgressDialog();
                        if (!response.isSuccess()) {
                            showResponseError(response);
                            return;
                        }
                        MainUser user = AppSession.getInstance().getMainUser();
                        // VIP as the server has verified the purchase, not on the store's word alone.
                        if (user != null && response instanceof UserSubscription) {
                            user.setIs_obvomex_vip(((UserSubscription) response).is_obvomex_vip());
                            AppDelegate.getUserManager().save();
                        }
                        sendBroadcast(new Intent("user_vip_purchase_success").setPackage(getPackageName()));
                    }
                });
    }

    // ---- messages -----------------------------------------------------------------------------

    public void showProgressDialogOnUIThread() {
        showProgressDialog(R.string.dialog_msg_wait);
    }

    /**
     * A short notice at the bottom of the screen.
     */
    public void showWarning(final String message) {
        if (StringUtils.isBlank(message)) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseActivity.this, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    public void showWarning(int messageResId) {
        showWarning(getString(messageResId));
    }

    /**
     * What is wrong with a form the user filled in (sign-in, profile).
     */
    public void showErrorMessage(ErrorFilling errorFilling) {
        showWarningDialog(getErrorFillingText(errorFilling));
    }

    /**
     * What is wrong with the registration form: every field that failed, one a line.
     */
    public void showErrorMessageRegister(ErrorFilling errorFilling) {
        StringBuilder text = new StringBuilder();
        if (errorFilling.getErrors() != null) {
            for (InvalidData invalid : errorFilling.getErrors()) {
                if (invalid != null && !StringUtils.isBlank(invalid.getMessage())) {
                    if (text.length() > 0) {
                        text.append('\n');
                    }
                    text.append(invalid.getMessage());
                }
            }
        }
        showWarningDialog(text.length() > 0 ? text.toString() : getErrorFillingText(errorFilling));
    }

    private String getErrorFillingText(ErrorFilling errorFilling) {
        return StringUtils.isBlank(errorFilling.getMessage()) ? getString(R.string.warning_msg_undefined_error)
                : errorFilling.getMessage();
    }

    /**
     * Explains why permissions are needed; "Request" asks for them.
     */
    public void showAlertDialog(String title, String message, final String[] permissions) {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.baseui_permission_request, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(BaseActivity.this, permissions, REQUEST_CODE_PERMISSIONS);
                    }
                })
                .create();
        alertDialog.show();
        Button button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (button != null) {
            button.setTextColor(AppUtils.getObvomexPrimaryColorCms(this));
            button.setAllCaps(false);
        }
    }

    /**
     * Tells the user once (the first time it is called on this device) why the app asks for
     * permissions.
     */
    public void showPermissionAlert(Context context, String message) {
        SharedPref prefs = SharedPref.getInstance(context);
        if (Boolean.parseBoolean(prefs.getValueByKey(KEY_PERMISSION_ALERT_SHOWN, "false"))) {
            return;
        }
        prefs.setValueByKey(KEY_PERMISSION_ALERT_SHOWN, "true");
        showDialogWithOneButton(message);
    }

    // ---- session ------------------------------------------------------------------------------

    /**
     * Signs out (the stored user and the session token go) and starts the app again at the
     * launcher.
     */
    public void logoutAndGoToLoginScreen() {
        AppDelegate.getUserManager().setUser(null);
        AppSession.getInstance().setMainUser(null);
        SharedPref.getInstance(this).setAccessToken(null);
        SharedPref.getInstance(this).setKeyOpenidAccessToken(null);
        Intent intent = new Intent(this, AppLauncherActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    // ---- cards ----------------------------------------------------------------------------------

    /**
     * The discussion under a card. Signed-in users always get it (one is made when the card
     * has none yet); guests only when it exists and has comments. A live chat opens the plain
     * discussion chat when open (status), else the chat under the card. When this screen comes
     * back, listener gets the card with the like and comment counts the chat left.
     */
    public void openDiscussion(final NewsFeedItem item, final boolean status, final Fragment fragment,
                               final OnItemRefreshListener listener) {
        if (item == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Group group = getGroup(item, fragment);
                if (group == null) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) {
                            return;
                        }
                        LikeAndCommentTracker tracker = LikeAndCommentTracker.getInstance();
                        tracker.clearTrackerArrayList();
                        tracker.addItem(item.getId(), item.getLikes_count(), item.getTotalComments(), item.getHas_liked());
                        // The chat reads the group from SharedPref "group_key"; the "group" entry is null.
                        SharedPref.getInstance(BaseActivity.this).setValueByKey("group_key", new Gson().toJson(group));
                        Bundle bundle = new Bundle();
                        bundle.putBundle("group", null);
                        bundle.putBundle("newsfeeditem", item.toBundle());
                        bundle.putBoolean("status", status);
                        if (item.getStream_url() != null) {
                            bundle.putString("stream_url", item.getStream_url());
                        }
                        if (item.getContent() != null && item.getContent().isLiveVideoChat() && !status) {
                            showDialogWithOneButton(getString(R.string.msg_card_not_accessible), getString(R.string.button_ok), null);
                            return;
                        }
                        discussionItem = item;
                        discussionRefreshListener = listener;
                        if (item.getContent() != null && item.getContent().isLive_commentingEnable()) {
                            // A video with live comments plays above its discussion.
                            ApplicationPager.openLiveCommentingVideo(BaseActivity.this, bundle);
                        } else if (item.getContent() != null && item.getContent().isLiveVideoChat()) {
                            // An open live video chat: the list's screen starts it, else it opens here.
                            if (fragment instanceof GroupClickListener) {
                                ((GroupClickListener) fragment).onGroupLiveChat(bundle);
                            } else {
                                ApplicationPager.openVideoLiveChat(BaseActivity.this, bundle);
                            }
                        } else if (status) {
                            ApplicationPager.openDiscussionChat(BaseActivity.this, bundle);
                        } else {
                            ApplicationPager.openDiscussionChatWithCardUi(BaseActivity.this, bundle);
                        }
                    }
                });
            }
        }).start();
    }

    private void refreshDiscussionItem() {
        if (discussionItem == null) {
            return;
        }
        NewsFeedItem item = discussionItem;
        OnItemRefreshListener listener = discussionRefreshListener;
        discussionItem = null;
        discussionRefreshListener = null;
        LikeAndCommentTracker.LikeAndComments counts = LikeAndCommentTracker.getInstance().getItem(item.getId());
        if (counts != null) {
            item.setLikes_count(counts.likes);
            item.setTotalComments(counts.comments);
            item.setHas_liked(counts.hasLiked);
        }
        if (listener != null) {
            listener.onItemRefresh(item);
        }
    }

    /**
     * The discussion group of a card, made when the card has none yet (its id is then kept on the
     * card). Blocks: call it off the main thread. Null, with the reason shown, when there is none
     * to open (a guest on a card without comments, or a failed request).
     */
    public Group getGroup(final NewsFeedItem item, Fragment fragment) {
        MainUser user = AppSession.getInstance().getMainUser();
        String groupId = item.getAftyDiscussionId();
        boolean showMessages = fragment == null || fragment.isAdded();
        if ((user != null && !user.isGuest()) || (!StringUtils.isBlank(groupId) && item.getTotalComments() != 0)) {
            if (StringUtils.isBlank(groupId)) {
                Response response = RestContext.createAltGroup(this, item);
                if (response.isSuccess()) {
                    Group group = (Group) response;
                    item.setAftyDiscussionId(group.getId());
                    return group;
                }
                if (showMessages) {
                    if (response.getHttpStatusCode() == 451 && user != null && !user.isEmailVerified()) {
                        startActivity(new Intent(this, ReminderVerifyEmailActivity.class));
                    } else {
                        showResponseError(response);
                    }
                }
                return null;
            }
            Response response = RestContext.getGroup(groupId);
            if (response.isSuccess()) {
                return (Group) response;
            }
            if (showMessages) {
                showResponseError(response);
            }
            return null;
        }
        if (showMessages) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(BaseActivity.this, R.string.no_comments_available, Toast.LENGTH_SHORT).show();
                }
            });
        }
        return null;
    }

    /**
     * Likes a card at once (count and flag), earns the like coins, and tells the server; a failed
     * request takes the like back. listener gets the card with its counts on the main thread.
     */
    public void requestLike(final NewsFeedItem item, final OnItemRefreshListener listener) {
        final MainUser user = AppSession.getInstance().getMainUser();
        if (item == null || user == null || item.isLikedBy(user.getId())) {
            return;
        }
        ObvoMexClient client = AppSession.getInstance().getObvoMexClient();
        if (client != null && client.getCoin_earned() != null) {
            rewardCoins(client.getCoin_earned().getLike(), "", "", false, true, -1);
        }
        item.setLikes_count(item.getLikes_count() + 1);
        item.setHas_liked(1);
        notifyItemRefresh(item, listener);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Response response = RestContext.likeNewsFeedItem(BaseActivity.this, item);
                if (response == null || !response.isSuccess()) {
                    item.setLikes_count(item.getLikes_count() - 1);
                    item.setHas_liked(0);
                    notifyItemRefresh(item, listener);
                }
                LikeAndCommentTracker.getInstance().addItem(item.getId(), item.getLikes_count(),
                        item.getTotalComments(), item.getHas_liked());
            }
        }).start();
    }

    private void notifyItemRefresh(final NewsFeedItem item, final OnItemRefreshListener listener) {
        if (listener == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onItemRefresh(item);
            }
        });
    }

    /**
     * Credits coins to a signed-in (not guest) user. Articles and products earn at most twice a
     * day each; videos once in three minutes (unless fixed). coinEventType is the server's
     * reward code (5 sweepstake, 6 video, 7 article, 9 product; -1 none); silent rewards show no
     * popup.
     */
    public void rewardCoins(double amount, String contentType, String contentAction, boolean isFixedReward,
                            boolean silentTransaction, int coinEventType) {
        rewardCoins(amount, 0, contentType, contentAction, isFixedReward, silentTransaction, coinEventType);
    }

    /**
     * As rewardCoins above, for a reward the CMS counts under its own id (rewardId).
     */
    public void rewardCoins(double amount, int rewardId, String contentType, String contentAction, boolean isFixedReward,
                            boolean silentTransaction, int coinEventType) {
        MainUser user = AppSession.getInstance().getMainUser();
        if (user == null || user.isGuest()) {
            return;
        }
        String type = contentType == null ? "" : contentType.toLowerCase();
        SharedPref prefs = SharedPref.getInstance(this);
        if (type.equals("product") || type.equals("article")) {
            String today = DateUtils.getTodayDate();
            if (today.equals(prefs.getCurrentDate())) {
                if ((type.equals("product") && prefs.getProductCount() >= 2)
                        || (type.equals("article") && prefs.getArticleCount() >= 2)) {
                    return;
                }
            } else {
                prefs.setCurrentDate(today);
                prefs.setArticleCount(0);
                prefs.setProductCount(0);
            }
            if (type.equals("product")) {
                prefs.setProductCount(prefs.getProductCount() + 1);
            } else {
                prefs.setArticleCount(prefs.getArticleCount() + 1);
            }
        } else if (!isFixedReward && (type.equals("video")
                || (type.equals("socialitem") && "video".equalsIgnoreCase(contentAction)))) {
            if (!AppUtils.isTimeIsGreatorThanThreeMinute(System.currentTimeMillis(), prefs.getTimeofVedioReward())) {
                return;
            }
            prefs.saveTimeofVedioReward(System.currentTimeMillis());
        }
        CoinManager.incrementUserBalanceAsync(amount, rewardId, silentTransaction, coinEventType, new OnResultListener<Response>() {
            @Override
            public void onResult(Response response) {
                if (!response.isSuccess()) {
                    showMsgServerError(getString(R.string.error_message_coin_api_failed));
                }
            }
        });
    }

    /**
     * The album player, when the album has tracks; otherwise a notice.
     */
    public void openPlayerForAlbum(NewsFeedItem item, FragmentActivity activity) {
        if (item.getContent() != null && item.getContent().getActive_audio_tracks_count() > 0) {
            Album album = new Album();
            album.setContent(item.getContent());
            ApplicationPager.openAdvancedAudioPlayerWithAlbum(activity, album);
        } else {
            showDialogWithOneButton(AppUtils.getSongName(activity, AudioPlayerFragment.screen_type.ALBUM));
        }
    }

    /**
     * The playlist player, when the playlist has tracks; otherwise a notice.
     */
    public void openPlayerForPlaylist(NewsFeedItem item, FragmentActivity activity) {
        if (item.getContent() != null && item.getContent().getActive_audio_tracks_count() > 0) {
            Playlist playlist = new Playlist();
            playlist.setContent(item.getContent());
            ApplicationPager.openAdvancedAudioPlayerWithPlaylist(activity, playlist);
        } else {
            showDialogWithOneButton(AppUtils.getSongName(activity, AudioPlayerFragment.screen_type.PLAYLIST));
        }
    }

    // ---- card menu ------------------------------------------------------------------------------

    /**
     * The share menu of a card or photo, next to anchor.
     */
    public void showCardMenu(Object data, View container, View anchor) {
        showCardMenu(data, container, anchor, null);
    }

    /**
     * The menu of a card, photo or forum post (a Group) next to anchor: share by mail, text,
     * Facebook or Twitter, copy the link; for a post also report, and delete when it is the
     * user's own. Report and delete go to listener.
     */
    public void showCardMenu(final Object data, View container, View anchor, final Popup.DefaultPopupClickListener listener) {
        List<PopupItem> items = new ArrayList<>();
        ObvoMexClient client = AppSession.getInstance().getObvoMexClient();
        if (client == null || client.isShared_by_email()) {
            items.add(popupItem(Constants.PopupId.MAIL, R.string.baseui_share_mail));
        }
        if (client == null || client.isShared_by_sms()) {
            items.add(popupItem(Constants.PopupId.SMS, R.string.baseui_share_sms));
        }
        items.add(popupItem(Constants.PopupId.FACEBOOK, R.string.baseui_share_facebook));
        items.add(popupItem(Constants.PopupId.TWITTER, R.string.baseui_share_twitter));
        items.add(popupItem(Constants.PopupId.COPYLINK, R.string.baseui_copy_link));
        if (data instanceof Group) {
            items.add(popupItem(Constants.PopupId.MENU_REPORT, R.string.popup_report));
            if (AppUtils.isSameUser((Group) data)) {
                items.add(popupItem(Constants.PopupId.MENU_DELETE_DISCUSSION, R.string.popup_delete));
            }
        }
        Popup popup = AppUtils.showPopup(this, container, anchor, data, items);
        popup.setDefaultPopupClickListener(listener);
        popup.setPopupItemClickListener(new Popup.OnPopupItemClickListener() {
            @Override
            public void onPopupItemClick(int menuId, Object clicked, Popup.DefaultPopupClickListener defaultListener) {
                onCardMenuItemClick(menuId, clicked, defaultListener);
            }
        });
    }

    private PopupItem popupItem(Constants.PopupId id, int nameResId) {
        return new PopupItem(id.ordinal(), getString(nameResId), 0);
    }

    private void onCardMenuItemClick(int menuId, Object data, Popup.DefaultPopupClickListener listener) {
        Constants.PopupId id = Constants.PopupId.values()[menuId];
        String url = getShareUrl(data);
        String text = getShareText(data);
        switch (id) {
            case MAIL:
                if (data instanceof Group) {
                    SharingUtils.shareViaEmail((Group) data, this);
                } else {
                    AppUtils.openMailClient(this, "mailto:?subject=" + android.net.Uri.encode(text)
                            + "&body=" + android.net.Uri.encode(url == null ? text : url));
                }
                break;
            case SMS:
                SharingUtils.shareViaSMS(url == null ? text : text + "\n" + url, null, this);
                break;
            case FACEBOOK:
                SharingUtils.shareViaFBGroup(this, url, null);
                break;
            case TWITTER:
                SharingUtils.shareViaTwitterGroup(this, url, null);
                break;
            case COPYLINK:
                if (url != null) {
                    AppUtils.copyStringToClipboard(this, url);
                }
                break;
            default:
                if (listener != null) {
                    listener.onDefaultPopupClick(menuId, data);
                }
                break;
        }
    }

    private static String getShareUrl(Object data) {
        if (data instanceof NewsFeedItem) {
            return AppUtils.getShareUrl(true, ((NewsFeedItem) data).getId(), false);
        } else if (data instanceof Group) {
            return AppUtils.getShareUrl(false, ((Group) data).getId(), false);
        } else if (data instanceof CoverPhotoBean) {
            return ((CoverPhotoBean) data).getOriginal_url();
        }
        return null;
    }

    private String getShareText(Object data) {
        if (data instanceof NewsFeedItem && ((NewsFeedItem) data).getContent() != null
                && !StringUtils.isBlank(((NewsFeedItem) data).getContent().getTitle())) {
            return ((NewsFeedItem) data).getContent().getTitle();
        } else if (data instanceof Group && !StringUtils.isBlank(((Group) data).getName())) {
            return ((Group) data).getName();
        } else if (data instanceof CoverPhotoBean && !StringUtils.isBlank(((CoverPhotoBean) data).getImage_caption())) {
            return ((CoverPhotoBean) data).getImage_caption();
        }
        return getString(R.string.client_name);
    }
}
