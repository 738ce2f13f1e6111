package com.obvomex.ObvoMex.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Album;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.Playlist;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.Advertiser;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.ui.activity.AdvanceAudioPlayerActivity;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.DiscussionActivity;
import com.obvomex.ObvoMex.ui.activity.ForumActivity;
import com.obvomex.ObvoMex.ui.activity.FragmentHostActivity;
import com.obvomex.ObvoMex.ui.activity.ImageViewActivity;
import com.obvomex.ObvoMex.ui.activity.LiveCommentingVideoActivity;
import com.obvomex.ObvoMex.ui.activity.MyActivity;
import com.obvomex.ObvoMex.ui.activity.ParentBaseActivity;
import com.obvomex.ObvoMex.ui.activity.ProfileActivity;
import com.obvomex.ObvoMex.ui.fragment.ProfileFragment;
import com.obvomex.ObvoMex.ui.fragment.WebViewFragment;
import com.obvomex.ObvoMex.ui.fragment.WebViewFragmentWithCardUI;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

/**
 * Opens the app's screens with the extras each one reads.
 */
public final class ApplicationPager {

    /**
     * Whether the downloads list was opened from a download's notification.
     */
    public static final String EXTRA_AAP_FROM_NOTIFICATION = "aap_from_notification";

    /**
     * Extras of the conversation with a user: the user (a GuestUser bundle) and the user's id.
     */
    public static final String EXTRA_CONVERSATION_USER = "conversation_user";
    public static final String EXTRA_CONVERSATION_USER_ID = "conversation_user_id";

    private ApplicationPager() {
    }

    private static void start(Context context, Intent intent) {
        if (context == null) {
            return;
        }
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AndroidLogger.logException(e.getMessage());
        }
    }

    // ---- profile ----------------------------------------------------------------------------

    /**
     * A user's profile: user is a user bundle (GuestUser.toBundle) or a user; null is the
     * signed-in user's own.
     */
    public static void openProfile(FragmentActivity activity, Object user) {
        start(activity, profileIntent(activity, user));
    }

    /**
     * The profile screen opened on a given screen (ProfileActivity.ACTION_*), e.g. a gift.
     */
    public static void openProfile(FragmentActivity activity, Bundle extras, String action) {
        Intent intent = profileIntent(activity, extras);
        intent.setAction(action);
        start(activity, intent);
    }

    /**
     * As openProfile(activity, user), with the result going to fragment under requestCode.
     */
    public static void openProfile(FragmentActivity activity, Object user, Fragment fragment, int requestCode) {
        if (fragment == null || !fragment.isAdded()) {
            openProfile(activity, user);
            return;
        }
        fragment.startActivityForResult(profileIntent(activity, user), requestCode);
    }

    /**
     * The profile of the user with this user name (mentions, links).
     */
    public static void openUserProfile(Context context, String username) {
        if (StringUtils.isBlank(username)) {
            return;
        }
        Intent intent = new Intent(context, ProfileActivity.class);
        intent.putExtra(ProfileFragment.USERNAME, username.startsWith("@") ? username.substring(1) : username);
        start(context, intent);
    }

    /**
     * The advertiser of an ad card, by user name.
     */
    public static void openAdvertiserProfile(ParentBaseActivity activity, NewsFeedItem item) {
        Advertiser advertiser = item == null || item.getContent() == null ? null : item.getContent().getAdvertiser();
        if (advertiser == null || StringUtils.isBlank(advertiser.getUser_name())) {
            return;
        }
        Intent intent = new Intent(activity, ProfileActivity.class);
        intent.putExtra(ProfileFragment.USERNAME, advertiser.getUser_name());
        intent.putExtra("firstname", advertiser.getName());
        start(activity, intent);
    }

    private static Intent profileIntent(Context context, Object user) {
        Intent intent = new Intent(context, ProfileActivity.class);
        if (user instanceof Bundle) {
            intent.putExtras((Bundle) user);
        } else if (user instanceof Response) {
            intent.putExtras(((Response) user).toBundle());
        }
        return intent;
    }

    /**
     * "My activity" on the tab with this title.
     */
    public static void openMyActivityWithDesiredTab(FragmentActivity activity, String tabName) {
        Intent intent = new Intent(activity, MyActivity.class);
        intent.putExtra(MyActivity.TAB_NAME, tabName);
        start(activity, intent);
    }

    /**
     * The messages with a user: "my activity" on its messages tab, with the user.
     */
    public static void openConversationChat(Context activity, Object user, String userId) {
        Intent intent = new Intent(activity, MyActivity.class);
        intent.putExtra(MyActivity.TAB_NAME, activity.getString(R.string.title_messages));
        if (user instanceof Bundle) {
            intent.putExtra(EXTRA_CONVERSATION_USER, (Bundle) user);
        } else if (user instanceof Response) {
            intent.putExtra(EXTRA_CONVERSATION_USER, ((Response) user).toBundle());
        }
        intent.putExtra(EXTRA_CONVERSATION_USER_ID, userId);
        start(activity, intent);
    }

    // ---- discussions ----------------------------------------------------------------------------

    /**
     * The chat under a card. bundle: "newsfeeditem" (card or photo bundle), "group" (or null, the
     * group then being under SharedPref "group_key"), "status", "stream_url".
     */
    public static void openDiscussionChatWithCardUi(Context activity, Bundle bundle) {
        Intent intent = new Intent(activity, DiscussionActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        start(activity, intent);
    }

    /**
     * A live chat that is open: the same chat screen, with the chat input.
     */
    public static void openDiscussionChat(FragmentActivity activity, Bundle bundle) {
        openDiscussionChatWithCardUi(activity, bundle);
    }

    /**
     * A forum post's discussion, without a card.
     */
    public static void openDiscussionChatOnlyWithCardUi(Context activity, Group group) {
        if (group == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putBundle("group", group.toBundle());
        openDiscussionChatWithCardUi(activity, bundle);
    }

    public static void openDiscussionChatOnly(FragmentActivity activity, Group group) {
        openDiscussionChatOnlyWithCardUi(activity, group);
    }

    /**
     * The forum.
     */
    public static void openForumActivity(Context activity) {
        start(activity, new Intent(activity, ForumActivity.class));
    }

    /**
     * A live video chat; bundle holds "newsfeeditem".
     */
    public static void openVideoLiveChat(FragmentActivity activity, Bundle bundle) {
        Intent intent = new Intent(activity, VideoLiveChatActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        start(activity, intent);
    }

    /**
     * A video with its live comments; bundle holds "newsfeeditem".
     */
    public static void openLiveCommentingVideo(FragmentActivity activity, Bundle bundle) {
        Intent intent = new Intent(activity, LiveCommentingVideoActivity.class);
        intent.putExtras(bundle);
        start(activity, intent);
    }

    // ---- web views ---------------------------------------------------------------------------------

    /**
     * The in-app browser on a page of HTML a card carries.
     */
    public static void openWebView(BaseActivity activity, String internalContent, String cardType, CharSequence title) {
        Bundle args = new Bundle();
        args.putString(WebViewFragment.EXTRA_KEY_INTERNAL_CONTENT, internalContent);
        args.putString(WebViewFragment.EXTRA_KEY_CARD_TYPE, cardType);
        if (title != null) {
            args.putString(WebViewFragment.EXTRA_KEY_PAGE_TITLE, title.toString());
        }
        FragmentHostActivity.start(activity, WebViewFragment.class, args);
    }

    /**
     * The in-app browser: content is a URL (isUrl) or markdown/HTML to show. extras (title,
     * colours, a header key and value) go to the browser. alternativeSubscription marks the
     * page that sells a subscription on the web; restricted hides "open in browser".
     */
    public static void openInternalWebView(FragmentActivity activity, String content, boolean isUrl, Bundle extras,
                                           boolean alternativeSubscription, boolean restricted) {
        if (StringUtils.isBlank(content)) {
            return;
        }
        Bundle args = extras == null ? new Bundle() : new Bundle(extras);
        args.putString(isUrl ? WebViewFragment.EXTRA_KEY_URL : WebViewFragment.EXTRA_KEY_MARKDOWN_CONTENT, content);
        args.putBoolean(WebViewFragment.EXTRA_KEY_IS_ALTERNATIVE_SUBSCRIPTION, alternativeSubscription);
        args.putBoolean(WebViewFragment.EXTRA_KEY_RESTRICTED_INTERNAL_BROWSER, restricted);
        FragmentHostActivity.start(activity, WebViewFragment.class, args);
    }

    /**
     * A link in the device's browser; headers (may be null) go with the request.
     */
    public static void openLink(Context context, String url, Bundle headers) {
        if (StringUtils.isBlank(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.trim()));
        if (headers != null) {
            intent.putExtra(Browser.EXTRA_HEADERS, headers);
        }
        start(context, intent);
    }

    /**
     * A card full screen; bundle holds "newsfeeditem".
     */
    public static void openWebViewWithCard(BaseActivity activity, Bundle bundle) {
        FragmentHostActivity.start(activity, WebViewFragmentWithCardUI.class, bundle);
    }

    /**
     * An article (or an article ad) full screen.
     */
    public static void openArticle(ParentBaseActivity activity, NewsFeedItem item) {
        if (item == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putBundle("newsfeeditem", item.toBundle());
        FragmentHostActivity.start(activity, WebViewFragmentWithCardUI.class, bundle);
    }

    /**
     * The photo of a card, full screen.
     */
    public static void launchPhotoViewer(ParentBaseActivity activity, NewsFeedItem item) {
        String url = item == null ? null : item.getAftyDiscussionImageUrlForLargePhoto();
        if (StringUtils.isBlank(url)) {
            return;
        }
        Intent intent = new Intent(activity, ImageViewActivity.class);
        intent.setData(Uri.parse(url));
        start(activity, intent);
    }

    // ---- audio player -------------------------------------------------------------------------

    public static void openAdvancedAudioPlayer(FragmentActivity activity) {
        openAdvancedAudioPlayer(activity, null);
    }

    /**
     * The audio player; bundle is a track (NewsFeedItem bundle) to play, or the list to show
     * (AdvanceAudioPlayerActivity's extras).
     */
    public static void openAdvancedAudioPlayer(FragmentActivity activity, Bundle bundle) {
        Intent intent = new Intent(activity, AdvanceAudioPlayerActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        start(activity, intent);
    }

    /**
     * The tracks of an album.
     */
    public static void openAdvancedAudioPlayerWithAlbum(FragmentActivity activity, Album album) {
        openAdvancedAudioPlayer(activity, ConversionHelper.bundleFromObject(album));
    }

    /**
     * The tracks of a playlist card.
     */
    public static void openAdvancedAudioPlayerWithPlaylist(FragmentActivity activity, Playlist playlist) {
        openAdvancedAudioPlayer(activity, ConversionHelper.bundleFromObject(playlist));
    }

    /**
     * The songs downloaded to the device; fromNotification when a download's notification opened
     * it.
     */
    public static void openAdvancedAudioPlayerWithDownloads(FragmentActivity activity, boolean fromNotification) {
        Bundle bundle = new Bundle();
        bundle.putInt(AdvanceAudioPlayerActivity.EXTRA_TAB, Constants.Downloads);
        bundle.putBoolean(EXTRA_AAP_FROM_NOTIFICATION, fromNotification);
        openAdvancedAudioPlayer(activity, bundle);
    }
}
