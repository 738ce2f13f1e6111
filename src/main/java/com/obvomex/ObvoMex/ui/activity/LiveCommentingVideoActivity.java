/*
 * Plays a news feed item's video in a player fragment above a comment list fragment and rearranges
 * both when the orientation changes. onCreate reads the item from the intent, sizes the two
 * fragments, installs a custom action bar and registers itself as the player's zoom callback, then
 * runs updateLayout for the current orientation after 500 ms. In landscape the support action bar
 * is hidden in favour of an overlay bar, the window goes fullscreen and the comments can be
 * toggled; in portrait the normal bar and status bar come back. initActionbarViews rebinds the
 * shared icon fields to whichever bar was set up last, so later clicks, like counts and scale-icon
 * updates act on that bar.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.ui.fragment.LiveCommentingVideoCommentListFragment;
import com.obvomex.ObvoMex.ui.fragment.LiveCommentingVideoPlayFragment;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.OnItemRefreshListener;
import com.obvomex.ObvoMex.utils.StringUtils;

public class LiveCommentingVideoActivity extends BaseActivity implements View.OnClickListener, LiveCommentingVideoPlayFragment.VideoZoomListertenerCallback {
    private NewsFeedItem newsFeedItem;
    private View videoFragment, commentFragment, overlay_actionbar, portraitView;
    private ImageView like_icon, videoScaleIcon;
    private ImageView icon_question;
    private TextView tvLikeCount;
    /**
     * Starts false, so the first landscape layout hides the comments; only the hide-comments icon
     * flips it, and portrait leaves it alone, so the choice is restored on the next landscape
     * layout.
     */
    private boolean landscapeCommentsVisible;
    private LiveCommentingVideoPlayFragment liveCommentingVideoPlayFragment;
    // hide comments icon
    private ImageView ivHideComments;
    /**
     * Set only through the player's isVideoScaledWithCropping callback; it picks zoomOut or zoomIn
     * on the scale click and which scale icon is shown.
     */
    private boolean scaleTypeWithCropping;
    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity; its
     * pending callback is dropped in onDestroy.
     */
    private Handler updateUIHandler = new Handler() ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_commenting_video);
        AppUtils.changeStatusBarStuff(this);
        // Expects the launching intent to carry a bundle under "newsfeeditem", which
        // ConversionHelper turns back into the item.
        newsFeedItem = (NewsFeedItem) ConversionHelper.objectFromBundle(getIntent().getExtras().getBundle("newsfeeditem"));
        overlay_actionbar = findViewById(R.id.ovrlay_actionbar);
        videoFragment = findViewById(R.id.fragment_commenting_videoplayer);
        liveCommentingVideoPlayFragment = (LiveCommentingVideoPlayFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_commenting_videoplayer);
        commentFragment = findViewById(R.id.fragment_commentlist);
        // Needs videoFragment and commentFragment looked up first, because it edits their
        // RelativeLayout params.
        setHeightOfCommentFragment(false);
        // Must run before any updateLayout, since it binds ivHideComments and the other icon
        // fields that updateLayout and onClick use.
        setCustomActionBar();
        liveCommentingVideoPlayFragment.setVideoCallback(this);

        // Applies the orientation layout half a second after creation; onDestroy removes this
        // callback so it cannot run after the activity is gone.
        updateUIHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateLayout(getResources().getConfiguration());
            }
        },500);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateLayout(newConfig);
    }

    /**
     * Called from the delayed post in onCreate and from onConfigurationChanged; orientations other
     * than landscape or portrait change nothing.
     */
    private void updateLayout(Configuration newConfig) {
        final LiveCommentingVideoCommentListFragment activityFragment = (LiveCommentingVideoCommentListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_commentlist);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setHeightOfCommentFragment(true);
            hideActionBar();
            // The window's own attributes object is changed and handed back through setAttributes
            // so the fullscreen flag is applied.
            getWindow().getAttributes().flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(getWindow().getAttributes());
            // Sticky immersive mode hides the navigation bar; a swipe shows it only for a moment
            // before it hides again.
            hideNevigation(findViewById(android.R.id.content).getRootView());
            ivHideComments.setVisibility(View.VISIBLE);

            // Restores the landscape visibility chosen with the toggle, with the icon tinted
            // primary when comments are shown and white when hidden.
            if (landscapeCommentsVisible) {
                commentFragment.setVisibility(View.VISIBLE);
                ivHideComments.setColorFilter(AppUtils.getObvomexPrimaryColorCms(this));
            } else {
                ivHideComments.setColorFilter(Color.WHITE);
                commentFragment.setVisibility(View.GONE);
            }

            if (activityFragment != null) {
                activityFragment.updateViewOnConfigrationChanged(true);
            }

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setHeightOfCommentFragment(false);
            overlay_actionbar.setVisibility(View.GONE);
            ActionBarUtils.show(this);
            // Rebinds the icon fields to the portrait bar, since landscape left them pointing at
            // the overlay bar.
            initActionbarViews(portraitView);
            makevisibleStatusBar();
            ivHideComments.setVisibility(View.GONE);
            // Comments are always shown in portrait, whatever the landscape toggle holds.
            commentFragment.setVisibility(View.VISIBLE);


            if (activityFragment != null) {
                activityFragment.updateViewOnConfigrationChanged(false);
            }


        }

    }

    private void hideNevigation(View decorView) {
        int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        decorView.setSystemUiVisibility(uiOptions);
    }

    private void makevisibleStatusBar() {
        View decorView = findViewById(android.R.id.content).getRootView();
        int uiOptions = View.SYSTEM_UI_FLAG_VISIBLE;
        decorView.setSystemUiVisibility(uiOptions);
         getWindow().getAttributes().flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(getWindow().getAttributes());

    }

    /**
     * Both cases give the comment list half the display height; for example, with a height of 2000
     * px the comments get 1000 px and the portrait video gets 700 px (35%), while in landscape the
     * video fills its parent.
     */
    private void setHeightOfCommentFragment(boolean alignToCenter) {
        RelativeLayout.LayoutParams videoViews = (RelativeLayout.LayoutParams) videoFragment.getLayoutParams();
        RelativeLayout.LayoutParams commentFragmentViews = (RelativeLayout.LayoutParams) commentFragment.getLayoutParams();
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;

        if (alignToCenter) {
            commentFragmentViews.height = (int) (height * 0.50);
            videoViews.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        } else {
            commentFragmentViews.height = (int) (height * 0.50);
            videoViews.height = (int) (height * 0.35);
        }
    }

    /**
     * Inflates the portrait bar, installs it as the support action bar's custom view, and starts
     * with the overlay bar hidden.
     */
    private void setCustomActionBar() {

        overlay_actionbar.setVisibility(View.GONE);

        portraitView = LayoutInflater.from(this).inflate(R.layout.live_commenting_custom_actionbar, null);
        ActionBarUtils.setCustomView(this, portraitView);
        ActionBarUtils.setDisplayShowCustomEnabled(this, true);
        // The cast works only when the action bar is backed by a Toolbar, and the parent exists
        // only after setCustomView has attached the view.
        Toolbar parent = (Toolbar) portraitView.getParent();
        parent.setPadding(0, 0, 0, 0);//for tab otherwise give space in tab
        parent.setContentInsetsAbsolute(0, 0);
        ActionBarUtils.setTitle(this, "");

        initActionbarViews(portraitView);

        AppUtils.setStatusBarStuffBlack(this);
        makevisibleStatusBar();

    }


    /**
     * Swaps the support action bar for the overlay bar in the layout and brings it in front of the
     * video so it stays visible over it.
     */
    private void hideActionBar() {

        ActionBarUtils.hide(this);
        overlay_actionbar.setVisibility(View.VISIBLE);
        overlay_actionbar.bringToFront();

        initActionbarViews(overlay_actionbar);
    }

    /**
     * Both the portrait bar and the overlay layout must contain every id looked up here, and this
     * activity handles clicks for both bars.
     */
    private void initActionbarViews(View view) {
        final ImageView liveIcon = (ImageView) view.findViewById(R.id.ivlive_icon);
        final ImageView ivCardActionMenu = ((ImageView) view.findViewById(R.id.ivCardActionMenu));
        ImageView toolbar_back_btn = (ImageView) view.findViewById(R.id.toolbar_back_btn);
        like_icon = (ImageView) view.findViewById(R.id.ivLike);
        videoScaleIcon = (ImageView) view.findViewById(R.id.ivScaleVideo);

        icon_question = (ImageView) view.findViewById(R.id.live_commenting_question);
        tvLikeCount = (TextView) view.findViewById(R.id.tvlike_count);
        ivHideComments = (ImageView) view.findViewById(R.id.ivHideComments);

        ivCardActionMenu.setOnClickListener(this);
        like_icon.setOnClickListener(this);
        videoScaleIcon.setOnClickListener(this);
        icon_question.setOnClickListener(this);
        toolbar_back_btn.setOnClickListener(this);
        ivHideComments.setOnClickListener(this);

        // The question icon shows only when the item exists and its content enables it; the pinch
        // icon below follows the same rule.
        if (newsFeedItem != null && newsFeedItem.getContent().isEnable_question_button()) {
            icon_question.setVisibility(View.VISIBLE);
        } else {
            icon_question.setVisibility(View.GONE);
        }
        if (newsFeedItem != null && newsFeedItem.getContent().showPinchIcon()) {
            videoScaleIcon.setVisibility(View.VISIBLE);
        } else {
            videoScaleIcon.setVisibility(View.GONE);
        }

        setLikeCount();

        ObvoMexClient obvoMexClient = AppSession.getInstance().getObvoMexClient();

        ImageLoader.getInstance().loadImageSync(obvoMexClient.getLive_streaming_icon());
        liveIcon.setVisibility(newsFeedItem.getContent().isEnable_live_streaming() ? View.VISIBLE : View.GONE);
        // Picasso loads the client's live-streaming icon into liveIcon asynchronously.
        Picasso.with(this).load(AppDelegate.getInstance().getObvomexClient().getLive_streaming_icon()).into(liveIcon);
        AppUtils.changeLikeCommentShareOnCondition(like_icon, null, ivCardActionMenu);

        setCommenticon();
        updateScaleIcon();

    }

    /**
     * A client icon value of 1 selects the newer icon set; any other value, or an exception while
     * reading it, keeps iconValue at 0 and selects the older set.
     */
    private void setCommenticon() {
        int iconValue = 0;

        try {
            iconValue = AppSession.getInstance().getObvoMexClient().getClient_icon().getIcon_value();
        } catch (Exception e) {
        }

        // Maps every value to 1 or 0, so for example an icon value of 2 gives 0 and picks the
        // older drawables.
        int drawableValue = (iconValue == 1) ? 1 : 0;

        icon_question.setImageResource(drawableValue != 0 ? R.drawable.ic_icon_question : R.drawable.ic_combined_shape);
        ivHideComments.setImageResource(drawableValue != 0 ? R.drawable.comment_new : R.drawable.discussion_post_icon_comment);
        like_icon.setImageResource(drawableValue != 0 ? R.drawable.like_new : R.drawable.discussion_post_icon_like);

    }

    /**
     * The count and tint are redrawn even when the count is zero. A liked item (has_liked
     * == 1) is tinted with the primary colour, otherwise white.
     */
    private void setLikeCount() {
        // The null checks let this run before a bar is bound; it reads the item field each time,
        // so it shows whatever state the item holds at that moment.
        if (newsFeedItem != null && tvLikeCount != null) {
            tvLikeCount.setText(StringUtils.formatRelativeNumber(newsFeedItem.getLikes_count()));
            if (newsFeedItem.getHas_liked() == 1) {

                like_icon.setColorFilter(AppUtils.getObvomexPrimaryColorCms(LiveCommentingVideoActivity.this));
            } else {
                like_icon.setColorFilter(Color.WHITE);
            }
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivCardActionMenu:
                // A guest user gets the warning from checkGuestUserWithWarning and the menu does
                // not open; the like case below follows the same rule.
                if (!checkGuestUserWithWarning()) {
                    return;
                }
                showCardMenu(newsFeedItem, findViewById(R.id.linear_root), view);
                break;

            case R.id.ivHideComments:
                // The views are updated from the old value before it flips; for example, with
                // false the comments appear, the icon turns primary and the flag becomes true.
                if (landscapeCommentsVisible) {
                    commentFragment.setVisibility(View.GONE);
                    ivHideComments.setColorFilter(Color.WHITE);

                } else {
                    commentFragment.setVisibility(View.VISIBLE);
                    ivHideComments.setColorFilter(AppUtils.getObvomexPrimaryColorCms(LiveCommentingVideoActivity.this));
                }
                landscapeCommentsVisible = !landscapeCommentsVisible;
                break;

            case R.id.toolbar_back_btn:
                finish();
                break;

            case R.id.ivLike:
                if (!checkGuestUserWithWarning()) {
                    return;
                }
                // The refresh callback ignores the item it receives and redraws from the
                // activity's own newsFeedItem field.
                requestLike(newsFeedItem, new OnItemRefreshListener() {
                    @Override
                    public void onItemRefresh(NewsFeedItem newsFeedItem) {
                        setLikeCount();
                    }
                });

                break;

            case R.id.ivScaleVideo:
                // Cropped video is zoomed out, otherwise zoomed in; the fragment then reports the
                // new mode through isVideoScaledWithCropping, which updates the flag and the icon.
                if (scaleTypeWithCropping) {
                    liveCommentingVideoPlayFragment.zoomOut();
                } else {
                    liveCommentingVideoPlayFragment.zoomIn();
                }
                break;

            case R.id.live_commenting_question:

                // Passes the item's live-question email and title to SubmitQuestionActivity under
                // the "email" and "title" keys.
                Intent intent = new Intent(LiveCommentingVideoActivity.this, SubmitQuestionActivity.class);
                intent.putExtra("email", newsFeedItem.getContent().getLive_question_email());
                intent.putExtra("title", newsFeedItem.getContent().getTitle());
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the delayed updateLayout post, which is the only thing this handler holds.
        updateUIHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void isVideoScaledWithCropping(boolean zoomedWithCropping) {
        this.scaleTypeWithCropping = zoomedWithCropping;
        updateScaleIcon();
    }

    private void updateScaleIcon(){
        videoScaleIcon.setImageResource(scaleTypeWithCropping? R.drawable.icon_scalein : R.drawable.icon_scaleout);
    }
}
