/*
 * Fetches metadata for a web link in the background and shows it as a preview card with image,
 * title, description, site icon and URL. When no data comes back, it falls back to the plain group
 * title. initializeWebLinkPreview stores the group title and the optional list adapter. It then
 * starts FetchWebLinkData on the shared thread pool with this view as listener. onPreExecute shows
 * the progress bar, and onPostExecute either notifies the adapter or binds the result through
 * loadLinkPreviewData, which expects the child views to exist.
 */
package com.obvomex.ObvoMex.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.LinkPreviewData;
import com.obvomex.ObvoMex.data.loader.BaseListAdapter;
import com.obvomex.ObvoMex.listeners.FetchLinkMetaDataListener;
import com.obvomex.ObvoMex.ui.custom.MakeMojiProxy;
import com.obvomex.ObvoMex.utils.FetchWebLinkData;

public class WebLinkUrlLayout extends RelativeLayout implements FetchLinkMetaDataListener {

    private Context mContext;
    private String groupTitle;
    /**
     * When set, fetched results are not bound here; the adapter is only notified to refresh.
     */
    private BaseListAdapter baseListAdapter;

    public WebLinkUrlLayout(Context context) {
        super(context);
        mContext = context;
    }

    public WebLinkUrlLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public WebLinkUrlLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    public <T> void initializeWebLinkPreview(String webUrl, int retryCount, String groupTitle, BaseListAdapter baseListAdapter) {
        this.baseListAdapter = baseListAdapter;
        this.groupTitle = groupTitle;

        // Uses the shared pool instead of AsyncTask's serial default executor, so several previews
        // can load at the same time.
        new FetchWebLinkData(this, webUrl, retryCount).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onPreExecute(int taskId) {
        if (findViewById(R.id.progressbar) != null) {
            findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPostExecute(int taskId, LinkPreviewData linkPreviewData) {

        // With an adapter, the linkPreviewData argument goes unused; only the progress bar is
        // hidden before the refresh.
        if (baseListAdapter != null) {

            if (findViewById(R.id.progressbar) != null) {
                findViewById(R.id.progressbar).setVisibility(View.GONE);
            }

            baseListAdapter.notifyDataSetChanged();
        } else {
            loadLinkPreviewData(linkPreviewData, groupTitle);
        }
    }

    /**
     * Binds one result into the card, and makes the card and its URL line open the link with an
     * ACTION_VIEW intent.
     */
    public void loadLinkPreviewData(LinkPreviewData linkPreviewData, String groupTitle) {

        TextView lblGroupTitle = findViewById(R.id.tvDiscussionTitle);
        ProgressBar progressBar = findViewById(R.id.progressbar);

        // Without data, the group title and the preview container stay visible, the container's
        // tag is cleared and the link card is hidden.
        if (linkPreviewData == null) {
            findViewById(R.id.lay_web_link_preview).setVisibility(View.VISIBLE);
            findViewById(R.id.lay_web_link_preview).setTag(null);

            lblGroupTitle.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            findViewById(R.id.weblink_layout).setVisibility(View.GONE);
            return;
        }

        int linkPreviewTextColor = Color.BLACK;

        if (linkPreviewData == null) {

            findViewById(R.id.weblink_layout).setVisibility(View.GONE);
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            lblGroupTitle.setVisibility(View.VISIBLE);
            return;
        }

        lblGroupTitle.setVisibility(View.GONE);

        // Colours come from the session client only when the client and its content bar colour
        // exist. An unparsable colour string is caught, which leaves black text or the current
        // background.
        if (AppSession.getInstance().getObvoMexClient() != null && AppSession.getInstance().getObvoMexClient().getContent_bar_bg_color() != null) {
            String linkPreviewBgColor = AppSession.getInstance().getObvoMexClient().getLink_preview_bg_color();

            if (AppSession.getInstance().getObvoMexClient() != null && AppSession.getInstance().getObvoMexClient().getLink_preview_text_color() != null) {
                try {
                    linkPreviewTextColor = Color.parseColor(AppSession.getInstance().getObvoMexClient().getLink_preview_text_color());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (!TextUtils.isEmpty(linkPreviewBgColor)) {
                try {
                    findViewById(R.id.weblink_layout).setBackgroundColor(Color.parseColor(linkPreviewBgColor));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        lblGroupTitle.setVisibility(View.VISIBLE);

        // Tries emoji-aware text first; any exception falls back to the plain title.
        if (MakeMojiProxy.isEnabled()) {

            try {
                MakeMojiProxy.setText(MakeMojiProxy.fromPlainText(groupTitle), findViewById(R.id.tvDiscussionTitle));
            } catch (Exception exception) {
                lblGroupTitle.setText(groupTitle);
            }
        } else {
            lblGroupTitle.setText(groupTitle);
        }

        if (!TextUtils.isEmpty(linkPreviewData.getImage())) {
            findViewById(R.id.img_link).setVisibility(View.VISIBLE);
            Glide.with(mContext).load(linkPreviewData.getImage()).into((AppCompatImageView) findViewById(R.id.img_link));
        } else {
            findViewById(R.id.img_link).setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(linkPreviewData.getTitle())) {
            ((TextView) findViewById(R.id.tv_link_title)).setText(linkPreviewData.getTitle());
            ((TextView) findViewById(R.id.tv_link_title)).setTextColor(linkPreviewTextColor);
            ((TextView) findViewById(R.id.tv_link_title)).setVisibility(View.VISIBLE);
        } else {
            ((TextView) findViewById(R.id.tv_link_title)).setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(linkPreviewData.getDescription())) {
            ((TextView) findViewById(R.id.tv_link_discription)).setText(linkPreviewData.getDescription());
            ((TextView) findViewById(R.id.tv_link_discription)).setTextColor(linkPreviewTextColor);
            ((TextView) findViewById(R.id.tv_link_discription)).setVisibility(View.VISIBLE);
        } else {
            ((TextView) findViewById(R.id.tv_link_discription)).setVisibility(View.GONE);
        }

        // Without an icon URL the icon view is left as it was; with one, the fallback drawable
        // shows while loading and on failure.
        if (!TextUtils.isEmpty(linkPreviewData.getIcon())) {
            Glide.with(mContext).load(linkPreviewData.getIcon())
                    .placeholder(R.drawable.weblink_icon)
                    .error(R.drawable.weblink_icon)
                    .into((ImageView) findViewById(R.id.img_link_icon));
        }

        // The URL is kept in the view tag and read back on click, so the listener opens whatever
        // the tag holds at that moment.
        if (!TextUtils.isEmpty(linkPreviewData.getUrl())) {
            TextView txtWebLinkUrl = findViewById(R.id.tv_url);
            txtWebLinkUrl.setText(linkPreviewData.getUrl());
            txtWebLinkUrl.setTag(linkPreviewData.getUrl());
            txtWebLinkUrl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    String webUrl = (String) view.getTag();
                    if (!TextUtils.isEmpty(webUrl)) {
                        Uri uri = Uri.parse(webUrl);
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        i.setData(uri);
                        getContext().startActivity(i);
                    }
                }
            });

            txtWebLinkUrl.setLinkTextColor(linkPreviewTextColor);
        }

        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        findViewById(R.id.weblink_layout).setVisibility(View.VISIBLE);
        // This view's tag holds the URL for the whole-card click below; with an empty or missing
        // URL that click does nothing.
        setTag(linkPreviewData.getUrl());

        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String webUrl = (String) view.getTag();

                if (!TextUtils.isEmpty(webUrl)) {
                    Uri uri = Uri.parse(webUrl);
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(uri);
                    getContext().startActivity(i);
                }
            }
        });
    }
}
