/*
 * Shows a paged list of audio feed items in a RecyclerView, each row holding a title, an album, an
 * expandable description, a duration, a release date, a thumbnail, lock badges and a download
 * progress bar. Items live in one list where a null entry stands for a loading row at the end, and
 * getItemViewType maps such an entry to the spinner layout. A full bind fills every field of a
 * row, while highlight and download-progress changes are sent as RowUpdater payloads so that only
 * the background or the progress bar is rebound. Progress reports are matched to rows by id and
 * cached by position in downloadingQueue, and taps are passed with the row position to the
 * OnItemClickListener.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItemContent;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedPagination;
import com.obvomex.ObvoMex.api.model.response.obvomex.SubscriptionControlBean;
import com.obvomex.ObvoMex.data.LockedContentCard;
import com.obvomex.ObvoMex.ui.fragment.AudioPlayerFragment;
import com.obvomex.ObvoMex.ui.widget.ExpandableTextView;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AudioPlayerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  private static final int MAX_LINES = 3;
  private final RowUpdater rowUpdater;
  /**
   * Values returned by getItemViewType and checked in onCreateViewHolder.
   */
  private final int VIEW_TYPE_ITEM = 0;
  private final int VIEW_TYPE_LOADING = 1;
  private int highlightingColor;
  private Context mContext;
  private boolean isDownloadTab;
  private NewsFeedPagination pagination;
  private OnItemClickListener itemClickListener;
  private ArrayList<NewsFeedItem> items;
  /**
   * Index of the row drawn with highlightingColor; as an int field it starts at 0, so the first
   * row is highlighted until setCurrentAudioPosition is called.
   */
  private int currentAudioPosition;
  /**
   * Maps a row position to the item whose download progress was last accepted at that position, so
   * later reports for the same id skip the linear scan in updateDownloading.
   */
  private HashMap<Integer, NewsFeedItem> downloadingQueue;
  private int aapColor;
  private boolean isDeleteButtonShow;
  private boolean doShowMoreControls;
  private android.graphics.drawable.Drawable progressDrawable;

  /**
   * Tells the payload bind which part of a row to refresh; DEFAULT_TYPE matches no case in that
   * switch, so a payload still carrying it changes nothing.
   */
  enum updater_type {
    ROW_BG_UPDATER, DOWNLLOAD_PROGRESS_UPDATER,
    DEFAULT_TYPE
  }

  public AudioPlayerAdapter(Context context, boolean isDeleteButtonShow, boolean isDownloadTab, boolean doShowMoreControls) {
    mContext = context;
    this.isDeleteButtonShow = isDeleteButtonShow;
    this.isDownloadTab = isDownloadTab;
    this.doShowMoreControls = doShowMoreControls;
    items = new ArrayList<>();
    rowUpdater = new RowUpdater();
    downloadingQueue = new HashMap<>();
  }

  public void setPagination(NewsFeedPagination pagination) {
    this.pagination = pagination;
  }

  public NewsFeedPagination getPagination() {
    return pagination;
  }

  private void setTitleAndAlbumName(NewsFeedItem item, AudioRowHolder holder) {
    if (item != null && item.getContent() != null) {
      NewsFeedItemContent newsFeedItemContent = item.getContent();
      holder.tvTitle.setText(newsFeedItemContent.getName());
      String albumName = null;
      if (item.getContent().getAlbum() != null) {
        albumName = item.getContent().getAlbum().getTitle();
      }
      holder.tvAlbumName.setVisibility(View.VISIBLE);
      if (!StringUtils.isBlank(albumName)) {
        holder.tvAlbumName.setText(albumName);
      } else {
        holder.tvAlbumName.setVisibility(View.GONE);
      }
      // The aap_description is preferred, and the caption is used only when that description is
      // blank.
      String description = StringUtils.isBlank(newsFeedItemContent.getAap_description()) ? newsFeedItemContent.getCaption() : newsFeedItemContent.getAap_description();
      if (!StringUtils.isBlank(description)) {
        // The HTML line breaks become real line separators before the text is measured, so the
        // line count below includes them.
        description = description.replaceAll("<br>", System.getProperty("line.separator"));
        holder.tvdescription.setVisibility(View.VISIBLE);
        holder.tvdescription.setText(description);
        // The line count is read in a posted Runnable because it is only known after the TextView
        // has been laid out, and a count taken during binding would not yet reflect the new text.
        holder.tvdescription.post(new Runnable() {
          @Override
          public void run() {
            int totalLines = holder.tvdescription.getLineCount();
            // For example, a description that wraps to 5 lines exceeds MAX_LINES of 3, so the
            // arrow is widened and its click toggles the ExpandableTextView and swaps the up and
            // down icons.
            if (totalLines > MAX_LINES) {
              setVisible(holder.ivMoreLess, true);
              holder.ivMoreLess.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                  holder.tvdescription.toggle();
                  holder.ivMoreLess.setImageResource(holder.tvdescription.isExpanded() ? R.drawable.aap_up_arrow : R.drawable.down_arrow);
                }
              });
            } else {
              setVisible(holder.ivMoreLess, false);
            }

          }
        });
      } else {
        holder.tvdescription.setVisibility(View.GONE);
      }
    }
  }

  // Hides the view by shrinking its width to 1px instead of changing its visibility
  private void setVisible(ImageView ivMoreLess, boolean isVisible) {
    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ivMoreLess.getLayoutParams();
    // The visible width is taken from the view's own max width, so that value must be set in the
    // layout for the arrow to show.
    params.width = isVisible ? ivMoreLess.getMaxWidth() : 1;
    ivMoreLess.setLayoutParams(params);
  }

  private void setOnClickListener(View view, final int position) {
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (itemClickListener != null) {
          // The position captured at bind time is passed along, so a listener sees the index the
          // row had when it was last fully bound.
          itemClickListener.onItemClick(view, position);
        }
      }
    });
  }

  public void setHighlightedColor(int highlightedColor) {
    highlightingColor = highlightedColor;
  }

  public void setRowColor(int rowColor) {
    aapColor = rowColor;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    if (viewType == VIEW_TYPE_ITEM) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_aap_video_list, parent, false);
      return new AudioRowHolder(view);
    } else {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
      return new LoadingViewHolder(view);
    }
  }

  @Override
  public int getItemViewType(int position) {
    // A null entry, as appended by addLoader, gets the loading layout; every other entry gets an
    // audio row.
    return (items.get(position) == null) ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
  }

  @Override
  public synchronized void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    if (holder instanceof AudioRowHolder) {
      final AudioRowHolder audioRowHolder = (AudioRowHolder) holder;
      NewsFeedItem item = getItem(position);
      setTitleAndAlbumName(item, audioRowHolder);
      // Lock badges are reset and rebuilt on each bind because holders are recycled between items
      // with different access.
      setSubscriberInfo(item, audioRowHolder, position);
      setOtherFields(item, audioRowHolder);
      // Recycled rows are always given a color here, transparent when not current, so a highlight
      // cannot carry over to another item.
      audioRowHolder.rowBg.setBackgroundColor((position == currentAudioPosition) ? highlightingColor : Color.TRANSPARENT);

      if (isDownloadTab) {
        // On the download tab the thumbnail comes from the local file path, and if loading fails
        // while the device is online the image is fetched again for this item.
        String downloadedThumbImagePath = item.getContent().getImages().getPromo().getDownloadedUrl();

        ImageHelper.displayAapLocalImage(downloadedThumbImagePath, audioRowHolder.ivLogo, new ImageLoadingListener() {
          @Override
          public void onLoadingStarted(String s, View view) {

          }

          @Override
          public void onLoadingFailed(String s, View view, FailReason failReason) {
            if (AppDelegate.getInstance().isOnline()) {
              AppUtils.redownloadImage(null, audioRowHolder.ivLogo, null, item, false);
            }
          }

          @Override
          public void onLoadingComplete(String s, View view, Bitmap bitmap) {

          }

          @Override
          public void onLoadingCancelled(String s, View view) {

          }
        });

      } else {
        // The getter chain for the remote thumbnail URL may hit a missing image or promo object,
        // so any exception is logged and the row keeps whatever image it had.
        try {
          ImageHelper.displayAapThumbImage(item.getContent().getImages().getPromo().getOriginalUrl(), audioRowHolder.ivLogo);
        } catch (Exception e) {
          AndroidLogger.logException(e.getMessage());
        }
      }
      if (isDeleteButtonShow) {
        audioRowHolder.ivDelete.setVisibility(View.VISIBLE);
        setOnClickListener(audioRowHolder.ivDelete, position);
      } else {
        audioRowHolder.ivDelete.setVisibility(View.GONE);
      }
      handleDeleteButton(audioRowHolder, position);
      handleAddToPlaylistButton(audioRowHolder, position);
      // On the download tab the bar is set to 100 and then hidden; elsewhere it is shown only
      // while the item reports itself as downloading, with the item's own percent.
      if (item.isDownloading() || isDownloadTab) {
        setProgressBar(audioRowHolder.progressBar);
        audioRowHolder.progressBar.setProgress(isDownloadTab ? 100 : item.getPercent());
        if (isDownloadTab) {
          audioRowHolder.progressBar.setVisibility(View.GONE);
        } else {
          audioRowHolder.progressBar.setVisibility(View.VISIBLE);
        }
      } else {
        audioRowHolder.progressBar.setVisibility(View.GONE);
      }
      audioRowHolder.tvDownloadedDate.setVisibility(View.GONE);
      String downloadedDate = item.getDownloadedDate();
      if (isDownloadTab && !StringUtils.isBlank(downloadedDate)) {
        audioRowHolder.tvDownloadedDate.setVisibility(View.VISIBLE);
        audioRowHolder.tvDownloadedDate.setText(downloadedDate);
      }
    }
  }

  private void setProgressBar(ProgressBar progressBar) {
    LayerDrawable progressDrawable = (LayerDrawable) progressBar.getProgressDrawable();
    android.graphics.drawable.Drawable myTintedDrawable = progressDrawable.findDrawableByLayerId(android.R.id.progress);
    // Only the progress layer of the bar's LayerDrawable is tinted with the primary color using
    // SRC_IN, so the track keeps its own color; the cast requires the bar to use a layer-list
    // progress drawable.
    myTintedDrawable.setColorFilter(AppUtils.getObvomexPrimaryColorCms(mContext), android.graphics.PorterDuff.Mode.SRC_IN);
    progressBar.setProgressDrawable(progressDrawable);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
    // This locks the same monitor as the synchronized full bind and updateDownloading, so a
    // progress update cannot change the item or the queue while a row is being bound.
    synchronized (this) {
      if (holder instanceof AudioRowHolder) {
        final AudioRowHolder audioRowHolder = (AudioRowHolder) holder;
        // RecyclerView passes an empty list when no payload applies, and then the row is fully
        // bound; the root click listener is attached only in this path.
        if (payloads == null || payloads.isEmpty()) {
          onBindViewHolder(audioRowHolder, position);
          setOnClickListener(audioRowHolder.rootView, position);
        }
        for (int i = 0; i < payloads.size(); i++) {
          Object obj = (Object) payloads.get(i);
          if (obj != null && obj instanceof RowUpdater) {
            RowUpdater objRowUpdater = (RowUpdater) obj;
            switch (objRowUpdater.updatertype) {
              case DOWNLLOAD_PROGRESS_UPDATER:
                NewsFeedItem item = getItem(position);
                // The percent stored by updateDownloading is read back from the item, and a
                // finished or cancelled download resets the bar to 0 and hides it.
                if (item.isDownloading() || isDownloadTab) {
                  audioRowHolder.progressBar.setVisibility(View.VISIBLE);
                  setProgressBar(audioRowHolder.progressBar);
                  audioRowHolder.progressBar.setProgress(isDownloadTab ? 100 : item.getPercent());
                } else {
                  audioRowHolder.progressBar.setProgress(0);
                  audioRowHolder.progressBar.setVisibility(View.GONE);
                }
                break;
              case ROW_BG_UPDATER:
                audioRowHolder.rowBg.setBackgroundColor((position == currentAudioPosition) ? highlightingColor : Color.TRANSPARENT);
                break;
            }
          }
        }
      }
    }
  }

  private void handleAddToPlaylistButton(AudioRowHolder audioRowHolder, int position) {
    if (doShowMoreControls) {
      audioRowHolder.ivAddToPlaylist.setVisibility(View.VISIBLE);
      setOnClickListener(audioRowHolder.ivAddToPlaylist, position);
    }
  }

  private void handleDeleteButton(AudioRowHolder audioRowHolder, int position) {
    if (isDeleteButtonShow) {
      audioRowHolder.ivDelete.setVisibility(View.VISIBLE);
      setOnClickListener(audioRowHolder.ivDelete, position);
    } else {
      audioRowHolder.ivDelete.setVisibility(View.GONE);
    }
  }

  private void setOtherFields(final NewsFeedItem item, AudioRowHolder audioRowHolder) {
    if (item != null && item.getContent() != null) {
      NewsFeedItemContent newsFeedItemContent = item.getContent();
      String formatedDuration = AppUtils.getFormatedDuration(newsFeedItemContent.getDuration());
      if (StringUtils.isBlank(formatedDuration)) {
        audioRowHolder.tvDuration.setText("");
        // INVISIBLE keeps the duration's space in the layout, while a blank release date below
        // uses GONE and frees its space.
        audioRowHolder.tvDuration.setVisibility(View.INVISIBLE);
      } else {
        audioRowHolder.tvDuration.setVisibility(View.VISIBLE);
        audioRowHolder.tvDuration.setText(formatedDuration);
      }
      String relaseDate = DateUtils.formatReleaseDate(newsFeedItemContent.getRelease_date());
      audioRowHolder.tvReleaseDate.setVisibility(View.VISIBLE);
      if (StringUtils.isBlank(relaseDate)) {
        audioRowHolder.tvReleaseDate.setVisibility(View.GONE);
      } else {
        audioRowHolder.tvReleaseDate.setText(mContext.getString(R.string.released_date) + " " + relaseDate);
      }
    }

  }

  public NewsFeedItem getItem(int index) {
    // An index past the end returns the last item instead of failing; on an empty list the
    // fallback index is -1, which ArrayList rejects with an exception.
    if (index < items.size()) {
      return items.get(index);
    } else {
      return items.get(items.size() - 1);
    }
  }


  @Override
  public int getItemCount() {
    return items.size();
  }


  public void add(NewsFeedItem item) {
    // Items are kept unique by id, and loader nulls are skipped in the id scan; nothing is
    // notified here, so the caller must refresh the list itself.
    if (item != null && !contains(item.getId())) {
      items.add(item);
    }
  }

  private boolean contains(String id) {
    int size = getItemCount();
    for (int i = 0; i < size; i++) {
      NewsFeedItem item = getItem(i);
      if (item != null && item.getId().equals(id)) {
        return true;
      }
    }
    return false;
  }

  public void addAll(List<NewsFeedItem> moveResults) {
    // Unlike add, this neither checks ids for duplicates nor notifies RecyclerView.
    items.addAll(moveResults);
  }

  public void removeAll() {
    if (items != null) {
      items.clear();
    }
  }

  public ArrayList<NewsFeedItem> getItems() {
    return items;
  }

  public void updateList(List<NewsFeedItem> newitems) {
    if (items == null) {
      return;
    }
    // For example, with 10 rows and 5 new items, rows 10 to 14 are reported as inserted, so
    // existing rows are not rebound.
    int lastPosition = items.size();
    items.addAll(newitems);
    notifyItemRangeInserted(lastPosition, newitems.size());
  }


  public static class AudioRowHolder extends AvpViewHolder {
    public final ImageView ivLogo;
    public final ImageView ivDelete;
    public final ImageView ivAddToPlaylist;
    public String description;
    public int position;
    public int lineCount;
    public ImageView ivMoreLess;
    public ProgressBar progressBar;
    private final View rowBg;
    private final TextView tvDuration;
    private final TextView tvReleaseDate;
    private final TextView tvTitle;
    private final ExpandableTextView tvdescription;
    private final TextView tvAlbumName;
    private final TextView tvDownloadedDate;
    private View rootView;

    /**
     * Only the adapter's onCreateViewHolder builds these holders, looking every view up once so
     * that binding does no further lookups.
     */
    private AudioRowHolder(View view) {
      super(view);
      tvTitle = (TextView) view.findViewById(R.id.textview_row_title);
      tvdescription = (ExpandableTextView) view.findViewById(R.id.textview_row_description);
      ivLogo = (ImageView) view.findViewById(R.id.meta_data_logo);
      ivDelete = (ImageView) view.findViewById(R.id.ivDelete);
      ivAddToPlaylist = (ImageView) view.findViewById(R.id.iv_more_options);
      rowBg = view.findViewById(R.id.row_root_layout);
      tvDuration = (TextView) view.findViewById(R.id.textview_row_duration);
      tvReleaseDate = (TextView) view.findViewById(R.id.textview_row_release_date);
      tvAlbumName = (TextView) view.findViewById(R.id.textview_row_album_name);
      ivMoreLess = (ImageView) view.findViewById(R.id.iv_more_less);
      tvDownloadedDate = (TextView) view.findViewById(R.id.textview_row_downloaded_date);
      progressBar = (ProgressBar) view.findViewById(R.id.progress_download);

      rootView = view;
    }

  }

  public static class AvpViewHolder extends RecyclerView.ViewHolder {
    /**
     * locked_layout may be null when the inflated layout has no view with that id, which
     * setSubscriberInfo checks before use.
     */
    View rootView, locked_layout;

    public AvpViewHolder(View view) {
      super(view);
      rootView = view;
      locked_layout = view.findViewById(R.id.locked_layout);
    }
  }

  /**
   * An inner, non-static class so its constructor can use the adapter's context to color the
   * spinner.
   */
  private class LoadingViewHolder extends RecyclerView.ViewHolder {
    public ProgressBar progressBar;

    public LoadingViewHolder(View view) {
      super(view);
      progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
      AppUtils.changeIndeterminateProgressColor(mContext, progressBar);
    }
  }

  public interface OnItemClickListener {
    void onItemClick(View view, int position);
  }

  /**
   * When the new position equals the current one, the same row is simply notified twice.
   */
  public void setCurrentAudioPosition(int position) {
    RowUpdater bgUpdater = new RowUpdater();
    bgUpdater.updatertype = updater_type.ROW_BG_UPDATER;
    // The old row is notified first to clear its highlight, then the new row to set it. Both
    // payloads are a RowUpdater of their own, so a later progress notify does not change their
    // type before the rows are rebound.
    notifyItemChanged(currentAudioPosition, bgUpdater);
    currentAudioPosition = position;
    notifyItemChanged(currentAudioPosition, bgUpdater);
  }

  public int getCurrentAudioPosition() {
    return currentAudioPosition;
  }


  public void setItemClickListener(OnItemClickListener listener) {
    this.itemClickListener = listener;
  }

  /**
   * A single shared instance is reused as the payload for every progress notify; highlight
   * notifies use an instance of their own.
   */
  private class RowUpdater {
    public updater_type updatertype = updater_type.DEFAULT_TYPE;
  }

  // Only the first entry of the downloading queue is checked
  public void updateDownloadeditem(AudioPlayerFragment audioPlayerFragment) {
    // HashMap iteration order is not insertion order, so the one entry checked is whichever entry
    // the map yields first, and the loop ends after it.
    for (Map.Entry<Integer, NewsFeedItem> entry : downloadingQueue.entrySet()) {
      Integer postion = entry.getKey();
      NewsFeedItem item = entry.getValue();
      boolean isOffline = audioPlayerFragment.checkExistingFile(item, false);
      if (isOffline) {
        // Set just before notifying, because the shared updater may still carry the DEFAULT_TYPE.
        rowUpdater.updatertype = updater_type.DOWNLLOAD_PROGRESS_UPDATER;
        notifyItemChanged(postion, rowUpdater);
      }
      break;
    }
  }

  /**
   * Progress for an item is stored on the list's own NewsFeedItem, matched by id, and then that
   * row alone is rebound through the shared progress payload.
   */
  public synchronized void updateDownloading(NewsFeedItem item, int percent, boolean isDownloading) {
    try {
      // A report of 0 is raised to 1 so that it exceeds the default stored percent of 0 and the
      // bar appears as soon as a download starts.
      if (percent == 0) {
        percent = 1;
      }
      for (Map.Entry<Integer, NewsFeedItem> entry : downloadingQueue.entrySet()) {
        Integer postion = entry.getKey();
        NewsFeedItem downloadig = entry.getValue();
        if (downloadig != null && downloadig.getId().equals(item.getId())) {
          // A report is accepted when it moves forward, when the stored value is already 100 (so a
          // restart can begin again), or when the reporting item is no longer downloading; for
          // example, stored 40 and reported 30 during a download is ignored.
          if (percent > downloadig.getPercent() || downloadig.getPercent() == 100 || !item.isDownloading()) {
            // A stopped download stores 0, which hides the bar on the next payload bind.
            downloadig.setPercent(isDownloading ? percent : 0);
            downloadig.setIsDownloading(isDownloading);
            rowUpdater.updatertype = updater_type.DOWNLLOAD_PROGRESS_UPDATER;
            notifyItemChanged(postion, rowUpdater);

          }
          return;
        }
      }

      // Items not yet in the queue are found by a linear scan, and the matching index becomes the
      // queue key for later reports.
      int size = getItemCount();
      for (int i = 0; i < size; i++) {
        NewsFeedItem newsFeedItem = getItem(i);
        if (newsFeedItem != null && newsFeedItem.getId().equals(item.getId())) {
          if (percent > newsFeedItem.getPercent() || newsFeedItem.getPercent() == 100 || !item.isDownloading()) {
            downloadingQueue.put(i, newsFeedItem);
            newsFeedItem.setPercent(isDownloading ? percent : 0);
            newsFeedItem.setIsDownloading(isDownloading);
            rowUpdater.updatertype = updater_type.DOWNLLOAD_PROGRESS_UPDATER;
            notifyItemChanged(i, rowUpdater);
          }
          return;
        }
      }
    } catch (IllegalStateException ex) {
      AndroidLogger.logException(ex.getMessage());
    }
  }

  public void setSubscriberInfo(final NewsFeedItem item, AvpViewHolder avpViewHolder, int position) {
    if (avpViewHolder.locked_layout != null) {
      avpViewHolder.locked_layout.setVisibility(View.GONE);
    }
    final ArrayList<LockedContentCard> lockedItems = new ArrayList<>();
    if (item.getAccess() != null) {
      List<String> levels = item.getAccess().getAccessLevels();
      // Any non-empty access level list shows the lock, but a card for it is added only when the
      // list contains "VIP".
      boolean isIconVisisble = levels.size() > 0;
      if (isIconVisisble) {
        if (avpViewHolder.locked_layout != null) {
          avpViewHolder.locked_layout.setVisibility(View.VISIBLE);
        }
        LockedContentCard lockedContentCard = new LockedContentCard();
        lockedContentCard.setItemType(2);
        SubscriptionControlBean bean = AppSession.getInstance().getObvoMexClient().getSubscription_controls();
        // With subscription controls present, the VIP card takes its small icon (which depends on
        // whether the item is locked for trial users) and the program name, falling back to the
        // title "VIP" when the name is blank.
        if (bean != null && levels.contains("VIP")) {
          String imgUrl = bean.getSubscription_small_icon(item.getAccess().isLockedForTrialUser());
          if (!StringUtils.isBlank(imgUrl)) {
            lockedContentCard.setVipIconUrl(imgUrl);
          }
          if (!StringUtils.isBlank(bean.getSubscription_program_name())) {
            lockedContentCard.setTitle(bean.getSubscription_program_name());
          } else {
            if (levels.contains("VIP")) {
              lockedContentCard.setTitle("VIP");
            }
          }
        } else if (levels.contains("VIP")) {
          lockedContentCard.setTitle("VIP");
        }
        if (levels.contains("VIP")) {
          lockedItems.add(lockedContentCard);
        }
        // Text describing the user's access level becomes a second type-2 card of its own.
        if (!TextUtils.isEmpty(item.getAccess().getUserAccessLevelText())) {
          LockedContentCard card = new LockedContentCard();
          card.setItemType(2);
          card.setTitle(item.getAccess().getUserAccessLevelText());
          lockedItems.add(card);
        }

      }
      int unlockType = item.getUnlockType();

      LockedContentCard card = new LockedContentCard();
      card.setItemType(1);

      if (item.getContent().isLive_chat_created() || item.getContent().isSelf_published()) {
        // For live chat or self-published content, a coin price is shown only to a user whose
        // verified flag is the string "true" and only when the coin cost is above zero.
        if (AppDelegate.getInstance().getDataContext().getLocalUser().getIsVerified().equalsIgnoreCase("true") && item.getAccess().getCoinAccessCost() > 0) {
          if (avpViewHolder.locked_layout != null) {
            avpViewHolder.locked_layout.setVisibility(View.VISIBLE);
          }
          if (AppSession.getInstance().getObvoMexClient() != null) {
            card.setCoinIconUrl(AppSession.getInstance().getObvoMexClient().getCoins_icon());
          }
          card.setCoinAmount(StringUtils.formatRelativeNumber(item.getAccess().getCoinAccessCost()));
        }
      }


      // Unlock types 1 and 4 always carry a price: reward items use their point cost and other
      // items their coin access cost, and this overwrites any amount set just above.
      if (unlockType == 1 || unlockType == 4) {
        if (avpViewHolder.locked_layout != null) {
          avpViewHolder.locked_layout.setVisibility(View.VISIBLE);
        }
        if (AppSession.getInstance().getObvoMexClient() != null) {
          card.setCoinIconUrl(AppSession.getInstance().getObvoMexClient().getCoins_icon());
        }
        String cost = "reward".equals(item.getType()) ? StringUtils.formatRelativeNumber(item.getContent().getPointCost()) : StringUtils.formatRelativeNumber(item.getAccess().getCoinAccessCost());
        card.setCoinAmount(cost);
      }
      // The coin card joins the list only if one of the branches above gave it an amount.
      if (!TextUtils.isEmpty(card.getCoinAmount())) {
        lockedItems.add(card);
      }
      if (avpViewHolder.locked_layout != null) {
        // The cards are stored in the tag and captured by the click listener, which opens them in
        // a bottom sheet for this item.
        avpViewHolder.locked_layout.setTag(lockedItems);
        avpViewHolder.locked_layout.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            AppUtils.setContentLockedOnBottomSheet(mContext, lockedItems, item);
          }
        });
      }
    } else {
      avpViewHolder.locked_layout.setVisibility(View.GONE);
    }
  }

  public void addLoader(){
    // The loader is appended only after at least one real item, so an empty list never shows just
    // a spinner; the whole list is then redrawn.
    if(items != null && items.size() > 0) {
      items.add(null);
      notifyDataSetChanged();
    }
  }

  public void removeLoader(){
    if(items != null && items.size() > 0) {
      // Only a trailing null is removed, so calling this when no loader is present leaves the list
      // unchanged.
      if(items.get(items.size() -1 ) == null){
        items.remove(items.size() -1);
        notifyDataSetChanged();
      }
    }
  }


}
