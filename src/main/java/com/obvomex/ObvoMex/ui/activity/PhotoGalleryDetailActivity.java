package com.obvomex.ObvoMex.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.CoverPhotoBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.GalleryDetailTheme;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.SingleCard;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.adapter.GalleryDetailListAdapter;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.LikeAndCommentTracker;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The photos of a gallery card, in its colours ("GALLERY_THEME": a GalleryDetailTheme bundle
 * whose id is the gallery's). A photo opens full screen; like, comment (the photo's discussion,
 * chat) and share work per photo.
 */
public class PhotoGalleryDetailActivity extends BaseActivity implements GalleryDetailListAdapter.OnClickListener {

    public static final String EXTRA_GALLERY_THEME = "GALLERY_THEME";

    private GalleryDetailTheme theme;
    private final List<CoverPhotoBean> photos = new ArrayList<>();
    private GalleryDetailListAdapter adapter;
    private ListView listView;
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screensa_activity_photo_gallery);
        AppUtils.addToolBar(this);
        ActionBarUtils.setDisplayHomeAsUpEnabled(this, true);
        ActionBarUtils.makeActionBarThemeColored(this);

        theme = ConversionHelper.objectFromBundle(getIntent().getBundleExtra(EXTRA_GALLERY_THEME));
        if (theme == null) {
            theme = new GalleryDetailTheme();
        }
        JSONObject themeJson = themeJson(theme);
        String title = themeJson.optString("gallery_header_title", "");
        ActionBarUtils.setTitle(this, StringUtils.isBlank(title) ? getString(R.string.view_gallery) : title);

        listView = (ListView) findViewById(R.id.screensa_gallery_list);
        emptyView = (TextView) findViewById(R.id.screensa_gallery_empty);
        applyColours();
        adapter = new GalleryDetailListAdapter(this, photos, this, theme);
        listView.setAdapter(adapter);
        loadPhotos(themeJson.optLong("_id", 0));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // likes and comments made in a photo's discussion
        if (adapter == null) {
            return;
        }
        for (CoverPhotoBean photo : photos) {
            LikeAndCommentTracker.LikeAndComments counts = LikeAndCommentTracker.getInstance().getItem(photo.get_id());
            if (counts != null) {
                photo.setTotalComments(counts.comments);
                photo.setLikes_count(counts.likes);
                photo.setHas_liked(counts.hasLiked);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The theme as the server wrote it (the model keeps its id and header title to itself).
     */
    private static JSONObject themeJson(GalleryDetailTheme theme) {
        try {
            return new JSONObject(ConversionHelper.objectToJson(theme));
        } catch (JSONException | RuntimeException e) {
            return new JSONObject();
        }
    }

    private void applyColours() {
        try {
            if (!StringUtils.isBlank(theme.getBackground_color())) {
                listView.setBackgroundColor(Color.parseColor(theme.getBackground_color()));
            }
            if (!StringUtils.isBlank(theme.getList_seperator_color())) {
                listView.setDivider(new ColorDrawable(Color.parseColor(theme.getList_seperator_color())));
                listView.setDividerHeight((int) (8 * getResources().getDisplayMetrics().density));
            }
        } catch (IllegalArgumentException e) {
            AndroidLogger.logException(e.getMessage());
        }
    }

    private void loadPhotos(long galleryId) {
        final View loader = getLoaderView();
        if (loader != null) {
            loader.setVisibility(View.VISIBLE);
        }
        RestContext.getSingleCardAsync(String.valueOf(galleryId), this, new OnResultListener<Response>() {
            @Override
            public void onResult(Response response) {
                if (isFinishing()) {
                    return;
                }
                if (loader != null) {
                    loader.setVisibility(View.GONE);
                }
                NewsFeedItem card = response.isSuccess() && response instanceof SingleCard ? ((SingleCard) response).getCard() : null;
                if (card == null) {
                    showResponseError(response);
                } else if (card.getContent() != null && card.getContent().getCover_images() != null) {
                    photos.clear();
                    photos.addAll(card.getContent().getCover_images());
                    adapter.notifyDataSetChanged();
                }
                emptyView.setText(R.string.screensa_gallery_empty);
                emptyView.setVisibility(photos.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onImageClicked(View v, int position, CoverPhotoBean photo) {
        AppUtils.sendInteractionEventForCoverPhoto(photo);
        photo.setTheme(theme);
        Intent intent = new Intent(this, ImageViewActivity.class);
        intent.setAction(ImageViewActivity.ACTION_PHOTO_GALLERY);
        intent.setData(Uri.parse(StringUtils.isBlank(photo.getLarge_url()) ? photo.getOriginal_url() : photo.getLarge_url()));
        intent.putExtra(ImageViewActivity.EXTRA_PHOTO, photo.toBundle());
        startActivity(intent);
    }

    @Override
    public void onLikeClicked(View v, int position, final CoverPhotoBean photo) {
        MainUser user = AppSession.getInstance().getMainUser();
        if (!checkGuestUserWithWarning() || user == null || photo.isLikedBy(user.getId()) || photo.getHas_liked() == 1) {
            return;
        }
        photo.setHas_liked(1);
        photo.setLikes_count(photo.getLikes_count() + 1);
        adapter.notifyDataSetChanged();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Response response = RestContext.likePhotoGalleryItem(photo);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!response.isSuccess()) {
                            photo.setHas_liked(0);
                            photo.setLikes_count(photo.getLikes_count() - 1);
                            adapter.notifyDataSetChanged();
                        }
                        LikeAndCommentTracker.getInstance().addItem(photo.get_id(), photo.getLikes_count(),
                                photo.getTotalComments(), photo.getAftyDiscussionId(), photo.getHas_liked());
                    }
                });
            }
        }, "gallery-like").start();
    }

    /**
     * The photo's discussion, with the photo as its card.
     */
    @Override
    public void onCommentClicked(View v, int position, final CoverPhotoBean photo) {
        final String groupId = photo.getAftyDiscussionId();
        if (StringUtils.isBlank(groupId)) {
            showWarning(R.string.no_comments_available);
            return;
        }
        showProgressDialog(R.string.dialog_msg_wait);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Response response = RestContext.getGroup(groupId);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        if (!response.isSuccess()) {
                            showResponseError(response);
                            return;
                        }
                        LikeAndCommentTracker.getInstance().addItem(photo.get_id(), photo.getLikes_count(),
                                photo.getTotalComments(), photo.getAftyDiscussionId(), photo.getHas_liked());
                        photo.setTheme(theme);
                        SharedPref.getInstance(PhotoGalleryDetailActivity.this)
                                .setValueByKey("group_key", new Gson().toJson((Group) response));
                        Bundle bundle = new Bundle();
                        bundle.putBundle("group", null);
                        bundle.putBundle("newsfeeditem", photo.toBundle());
                        ApplicationPager.openDiscussionChatWithCardUi(PhotoGalleryDetailActivity.this, bundle);
                    }
                });
            }
        }, "gallery-discussion").start();
    }

    @Override
    public void onShareClicked(View v, int position, CoverPhotoBean photo) {
        if (checkGuestUserWithWarning()) {
            showCardMenu(photo, listView, v);
        }
    }
}
