/*
 * Binds the portrait video-player metadata overlay layout. It holds typed references to the
 * layout's views and sets the visibility of the comment icon and the action-menu icon from a
 * GuestUserSettings variable. The constructor looks the views up once through mapBindings, using
 * sViewsWithIds for views with ids and binding tags for the rest. Setting the settings variable
 * marks a dirty bit and requests a rebind. The data binding framework then runs executeBindings,
 * which reads show_share and show_comment and applies them; mDirtyFlags is shared between the
 * setters and that pass and is changed only under the object's lock.
 */
package com.obvomex.ObvoMex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.obvomex.ObvoMex.R;

@SuppressWarnings("unchecked")
public class PortraitAvpMetadataOverlayBinding extends ViewDataBinding {

    /**
     * Passed to mapBindings as the include table; it is null, so no included layouts are resolved.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps each view id to its slot in the bindings array built by mapBindings. Slots 3 to 22 are
     * filled this way, while slots 0 to 2 have no entry here and are found by their binding tags.
     */
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.image_container, 3);
        sViewsWithIds.put(R.id.meta_data_logo, 4);
        sViewsWithIds.put(R.id.meta_data_logo_rect, 5);
        sViewsWithIds.put(R.id.text_with_cast_button_layout, 6);
        sViewsWithIds.put(R.id.meta_title_layout, 7);
        sViewsWithIds.put(R.id.meta_data_title, 8);
        sViewsWithIds.put(R.id.meta_data_feed_topic, 9);
        sViewsWithIds.put(R.id.media_route_button, 10);
        sViewsWithIds.put(R.id.video_overlay_controls, 11);
        sViewsWithIds.put(R.id.closed_captioning_button_portrait, 12);
        sViewsWithIds.put(R.id.iv_metadata_Like, 13);
        sViewsWithIds.put(R.id.user_title_layout, 14);
        sViewsWithIds.put(R.id.topRightLayout, 15);
        sViewsWithIds.put(R.id.levelLayout, 16);
        sViewsWithIds.put(R.id.ivVipIcon, 17);
        sViewsWithIds.put(R.id.tvLevel, 18);
        sViewsWithIds.put(R.id.coinAmountLayout, 19);
        sViewsWithIds.put(R.id.tvCoinOr, 20);
        sViewsWithIds.put(R.id.ivCoinIcon, 21);
        sViewsWithIds.put(R.id.tvCoinAmount, 22);
    }

    // views
    public final android.widget.RelativeLayout bottomMetaDataBar;
    public final android.widget.ImageView closedCaptioningButtonPortrait;
    public final android.widget.RelativeLayout coinAmountLayout;
    public final android.widget.LinearLayout imageContainer;
    public final android.widget.ImageView ivCoinIcon;
    public final android.widget.ImageView ivMetaDataCardActionMenu;
    public final android.widget.ImageView ivMetadataComment;
    public final android.widget.ImageView ivMetadataLike;
    public final android.widget.ImageView ivVipIcon;
    public final android.widget.LinearLayout levelLayout;
    public final androidx.mediarouter.app.MediaRouteButton mediaRouteButton;
    public final android.widget.TextView metaDataFeedTopic;
    public final com.obvomex.ObvoMex.ui.widget.CircularImageView metaDataLogo;
    public final android.widget.ImageView metaDataLogoRect;
    public final android.widget.TextView metaDataTitle;
    public final android.widget.LinearLayout metaTitleLayout;
    public final android.widget.LinearLayout textWithCastButtonLayout;
    public final android.widget.LinearLayout topRightLayout;
    public final android.widget.TextView tvCoinAmount;
    public final android.widget.TextView tvCoinOr;
    public final android.widget.TextView tvLevel;
    public final android.widget.LinearLayout userTitleLayout;
    public final android.widget.LinearLayout videoOverlayControls;
    // variables
    private Boolean mCommentVisible;
    /**
     * Supplies the show_share and show_comment flags read in executeBindings; it may be null, and
     * then both flags count as false.
     */
    private com.obvomex.ObvoMex.data.like_comment_enable_disable.GuestUserSettings mLikecommentsh;

    /**
     * Pending-change bits: 0x2 marks a new likecommentsh value and 0x4 marks a full invalidate.
     * The initial -1 is replaced by 0x4 when the constructor calls invalidateAll.
     */
    private long mDirtyFlags = -1;

    public PortraitAvpMetadataOverlayBinding(DataBindingComponent bindingComponent, View root) {
        // The third argument is the count of observed local fields; it is 0, which is why
        // onFieldChange has nothing to react to and returns false.
        super(bindingComponent, root, 0);
        // Walks the inflated tree once and returns 23 slots, one per tracked view, with the same
        // indexes as sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 23, sIncludes, sViewsWithIds);
        this.bottomMetaDataBar = (android.widget.RelativeLayout) bindings[0];
        // The root, the comment icon and the action-menu icon are found by binding tags rather
        // than ids, so each tag is cleared once resolved; the two icons are the views that
        // executeBindings updates.
        this.bottomMetaDataBar.setTag(null);
        this.closedCaptioningButtonPortrait = (android.widget.ImageView) bindings[12];
        this.coinAmountLayout = (android.widget.RelativeLayout) bindings[19];
        this.imageContainer = (android.widget.LinearLayout) bindings[3];
        this.ivCoinIcon = (android.widget.ImageView) bindings[21];
        this.ivMetaDataCardActionMenu = (android.widget.ImageView) bindings[2];
        this.ivMetaDataCardActionMenu.setTag(null);
        this.ivMetadataComment = (android.widget.ImageView) bindings[1];
        this.ivMetadataComment.setTag(null);
        this.ivMetadataLike = (android.widget.ImageView) bindings[13];
        this.ivVipIcon = (android.widget.ImageView) bindings[17];
        this.levelLayout = (android.widget.LinearLayout) bindings[16];
        this.mediaRouteButton = (androidx.mediarouter.app.MediaRouteButton) bindings[10];
        this.metaDataFeedTopic = (android.widget.TextView) bindings[9];
        this.metaDataLogo = (com.obvomex.ObvoMex.ui.widget.CircularImageView) bindings[4];
        this.metaDataLogoRect = (android.widget.ImageView) bindings[5];
        this.metaDataTitle = (android.widget.TextView) bindings[8];
        this.metaTitleLayout = (android.widget.LinearLayout) bindings[7];
        this.textWithCastButtonLayout = (android.widget.LinearLayout) bindings[6];
        this.topRightLayout = (android.widget.LinearLayout) bindings[15];
        this.tvCoinAmount = (android.widget.TextView) bindings[22];
        this.tvCoinOr = (android.widget.TextView) bindings[20];
        this.tvLevel = (android.widget.TextView) bindings[18];
        this.userTitleLayout = (android.widget.LinearLayout) bindings[14];
        this.videoOverlayControls = (android.widget.LinearLayout) bindings[11];
        // Links the root view back to this binding, then invalidateAll schedules the first
        // executeBindings pass.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Replaces all pending bits with 0x4 alone, which falls inside the 0x6 mask in
        // executeBindings and forces both visibilities to be recomputed.
        synchronized (this) {
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit, whether 0x2 from setLikecommentsh or 0x4 from invalidateAll, means a
            // pass is still pending.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Id 3 routes to setCommentVisible and id 2 to setLikecommentsh. Any other id is ignored
        // and reported with false, and a value of the wrong type makes the cast throw.
        if (3 == variableId) {
            setCommentVisible((Boolean) variable);
        } else if (2 == variableId) {
            setLikecommentsh((com.obvomex.ObvoMex.data.like_comment_enable_disable.GuestUserSettings) variable);
        } else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setCommentVisible(Boolean CommentVisible) {
        this.mCommentVisible = CommentVisible;
    }

    public Boolean getCommentVisible() {
        return mCommentVisible;
    }

    public void setLikecommentsh(com.obvomex.ObvoMex.data.like_comment_enable_disable.GuestUserSettings Likecommentsh) {
        this.mLikecommentsh = Likecommentsh;
        // Records bit 0x2 before notifying and requesting a rebind, so the scheduled
        // executeBindings sees it and refreshes both icons.
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    public com.obvomex.ObvoMex.data.like_comment_enable_disable.GuestUserSettings getLikecommentsh() {
        return mLikecommentsh;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshot and clear the bits under the lock, so a setter running during this pass sets
        // fresh bits and schedules another pass instead of being lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean likecommentshShowShare = false;
        boolean likecommentshShowComment = false;
        com.obvomex.ObvoMex.data.like_comment_enable_disable.GuestUserSettings likecommentsh = mLikecommentsh;
        int likecommentshShowShareViewGONEViewVISIBLE = 0;
        int likecommentshShowCommentViewGONEViewVISIBLE = 0;

        // Bits 0x2 and 0x4 both mean the settings may have changed.
        if ((dirtyFlags & 0x6L) != 0) {



                // A null settings object leaves both flags false, so both icons end up VISIBLE.
                if (likecommentsh != null) {
                    // read likecommentsh.show_share
                    likecommentshShowShare = likecommentsh.isShow_share();
                    // read likecommentsh.show_comment
                    likecommentshShowComment = likecommentsh.isShow_comment();
                }
            if((dirtyFlags & 0x6L) != 0) {
                if(likecommentshShowShare) {
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x20L;
                }
            }
            if((dirtyFlags & 0x6L) != 0) {
                if(likecommentshShowComment) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }


                // read likecommentsh.show_share ? View.GONE : View.VISIBLE
                likecommentshShowShareViewGONEViewVISIBLE = likecommentshShowShare ? android.view.View.GONE : android.view.View.VISIBLE;
                // read likecommentsh.show_comment ? View.GONE : View.VISIBLE
                likecommentshShowCommentViewGONEViewVISIBLE = likecommentshShowComment ? android.view.View.GONE : android.view.View.VISIBLE;
        }
        // A true flag maps to GONE and false to VISIBLE; show_share drives the action-menu icon
        // and show_comment the comment icon. Example: show_share true with show_comment false
        // hides the menu icon and shows the comment icon.
        if ((dirtyFlags & 0x6L) != 0) {

            this.ivMetaDataCardActionMenu.setVisibility(likecommentshShowShareViewGONEViewVISIBLE);
            this.ivMetadataComment.setVisibility(likecommentshShowCommentViewGONEViewVISIBLE);
        }
    }

    /**
     * Inflates through DataBindingUtil, which creates and binds this class for the layout; the
     * default component is used when none is given.
     */
    public static PortraitAvpMetadataOverlayBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static PortraitAvpMetadataOverlayBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return DataBindingUtil.<PortraitAvpMetadataOverlayBinding>inflate(inflater, R.layout.portrait_avp_metadata_overlay, root, attachToRoot, bindingComponent);
    }
    public static PortraitAvpMetadataOverlayBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    /**
     * Inflates without a parent, then bind checks the root tag before constructing the binding.
     */
    public static PortraitAvpMetadataOverlayBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.portrait_avp_metadata_overlay, null, false), bindingComponent);
    }
    public static PortraitAvpMetadataOverlayBinding bind(android.view.View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static PortraitAvpMetadataOverlayBinding bind(android.view.View view, DataBindingComponent bindingComponent) {
        // The root tag written for this layout must match exactly; any other view, or one with no
        // tag, is rejected with a RuntimeException before any view lookup.
        if (!"layout/portrait_avp_metadata_overlay_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new PortraitAvpMetadataOverlayBinding(bindingComponent, view);
    }
}
