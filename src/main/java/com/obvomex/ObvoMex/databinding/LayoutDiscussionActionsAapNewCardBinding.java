/*
 * Drives visibility in a card action row that also carries like and comment count labels, taking
 * its input from a GuestUserSettings value. Of the two setters, only setLikecommentsh marks bit
 * 0x2 and requests a rebind. executeBindings then takes and clears the bits under the instance
 * lock, reads three of the settings' flags and applies them. show_like alone hides or shows the
 * like icon, the comment icon and both count labels together. show_share controls the menu icon,
 * and show_like_cmt_shr_header swaps the action row with mboundView1. Each factory ends in the
 * constructor, which maps the views and calls invalidateAll for the first pass.
 */
package com.obvomex.ObvoMex.databinding;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.data.like_comment_enable_disable.GuestUserSettings;

public class LayoutDiscussionActionsAapNewCardBinding extends ViewDataBinding  {

    /**
     * No included layouts are declared, so the include table is null.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * Three views with ids but no binding expressions take slots 8 to 10, after the tagged views
     * in slots 0 to 7.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.closed_captioning_button, 8);
        sViewsWithIds.put(R.id.tv_comment, 9);
        sViewsWithIds.put(R.id.tvCardType, 10);
    }
    // views
    @NonNull
    public final android.widget.LinearLayout actionsLayout;
    /**
     * Found by id and never changed by executeBindings, so its binding tag is not cleared.
     */
    @NonNull
    public final android.widget.ImageView closedCaptioningButton;
    @NonNull
    public final android.widget.ImageView ivCardActionMenu;
    @NonNull
    public final android.widget.ImageView ivComment;
    @NonNull
    public final android.widget.ImageView ivLike;
    @NonNull
    public final com.obvomex.ObvoMex.ui.widget.base.BaseTextView tvCardType;
    @NonNull
    public final com.obvomex.ObvoMex.ui.widget.base.BaseTextView tvComment;
    /**
     * Count label whose visibility follows show_like, the same as the like icon.
     */
    @NonNull
    public final com.obvomex.ObvoMex.ui.widget.base.BaseTextView tvCommentCount;
    @NonNull
    public final com.obvomex.ObvoMex.ui.widget.base.BaseTextView tvLikeCount;
    // variables
    @Nullable
    private Boolean mCommentVisible;
    /**
     * Input for every visibility set here; null behaves as all flags false.
     */
    @Nullable
    private GuestUserSettings mLikecommentsh;

    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    /**
     * Always given the opposite visibility of actionsLayout.
     */
    @NonNull
    private final android.view.View mboundView1;
    /**
     * 0x2 marks a new likecommentsh and 0x4 a full rebind; the initial all-ones value is replaced
     * by 0x4 in the constructor.
     */
    private long mDirtyFlags = -1L;

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces every pending bit with 0x4, which the 0x6 mask in executeBindings still
                // catches.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Nonzero means executeBindings has not yet run for the latest changes.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Dispatches on binding variable id; a value of the wrong type fails the cast with
        // ClassCastException.
        if (3 == variableId) {
            setCommentVisible((Boolean) variable);
        }
        else if (2 == variableId) {
            setLikecommentsh((GuestUserSettings) variable);
        }
        else {
            // Reports that this binding has no variable with the given id.
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Stores the value only; no dirty bit, notification or rebind follows.
     */
    public void setCommentVisible(@Nullable Boolean CommentVisible) {
        this.mCommentVisible = CommentVisible;
    }
    @Nullable
    public Boolean getCommentVisible() {
        return mCommentVisible;
    }

    public void setLikecommentsh(@Nullable GuestUserSettings Likecommentsh) {
        this.mLikecommentsh = Likecommentsh;
        // Marked under the lock that executeBindings holds while it takes and clears the bits.
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        // Listeners registered for id 2 hear about the change.
        notifyPropertyChanged(2);
        // The views are updated in a later executeBindings pass.
        super.requestRebind();
    }
    @Nullable
    public GuestUserSettings getLikecommentsh() {
        return mLikecommentsh;
    }

    /**
     * No observable fields were registered, so nothing reacts here.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshot-and-clear under the lock keeps a change made mid-pass for the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        // likecommentsh
        GuestUserSettings likecommentsh = mLikecommentsh;
        // Defaults stand when likecommentsh is null.
        int likecommentshShowLikeViewGONEViewVISIBLE = 0;
        int likecommentshShowLikeCmtShrHeaderDataShowLikeCmtShrHeaderViewGONEViewVISIBLE = 0;
        boolean likecommentshShowLikeDataShowLike = false;
        boolean likecommentshShowShareDataShowShare = false;
        int likecommentshShowLikeCmtShrHeaderDataShowLikeCmtShrHeaderViewVISIBLEViewGONE = 0;
        int likecommentshShowShareViewINVISIBLEViewVISIBLE = 0;
        boolean likecommentshShowLikeCmtShrHeaderDataShowLikeCmtShrHeader = false;

        // Runs for a new likecommentsh (0x2) or a full invalidate (0x4).
        if ((dirtyFlags & 0x6L) != 0) {



                // Null settings leave show_like, show_share and show_like_cmt_shr_header false.
                if (likecommentsh != null) {
                    // read likecommentsh.showLike
                    likecommentshShowLikeDataShowLike = likecommentsh.isShow_like();
                    // read likecommentsh.showShare
                    likecommentshShowShareDataShowShare = likecommentsh.isShow_share();
                    // read likecommentsh.showLikeCmtShrHeader
                    likecommentshShowLikeCmtShrHeaderDataShowLikeCmtShrHeader = likecommentsh.isShow_like_cmt_shr_header();
                }
            // Branch bits are set on the local copy only and never reach mDirtyFlags.
            if((dirtyFlags & 0x6L) != 0) {
                if(likecommentshShowLikeDataShowLike) {
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x20L;
                }
            }
            if((dirtyFlags & 0x6L) != 0) {
                if(likecommentshShowShareDataShowShare) {
                        dirtyFlags |= 0x100L;
                }
                else {
                        dirtyFlags |= 0x80L;
                }
            }
            if((dirtyFlags & 0x6L) != 0) {
                if(likecommentshShowLikeCmtShrHeaderDataShowLikeCmtShrHeader) {
                        dirtyFlags |= 0x10L;
                        dirtyFlags |= 0x400L;
                }
                else {
                        dirtyFlags |= 0x8L;
                        dirtyFlags |= 0x200L;
                }
            }


                // read likecommentsh.showLike ? View.GONE : View.VISIBLE
                likecommentshShowLikeViewGONEViewVISIBLE = ((likecommentshShowLikeDataShowLike) ? (View.GONE) : (View.VISIBLE));
                // read likecommentsh.showShare ? View.INVISIBLE : View.VISIBLE
                likecommentshShowShareViewINVISIBLEViewVISIBLE = ((likecommentshShowShareDataShowShare) ? (View.INVISIBLE) : (View.VISIBLE));
                // read likecommentsh.showLikeCmtShrHeader ? View.GONE : View.VISIBLE
                likecommentshShowLikeCmtShrHeaderDataShowLikeCmtShrHeaderViewGONEViewVISIBLE = ((likecommentshShowLikeCmtShrHeaderDataShowLikeCmtShrHeader) ? (View.GONE) : (View.VISIBLE));
                // read likecommentsh.showLikeCmtShrHeader ? View.VISIBLE : View.GONE
                likecommentshShowLikeCmtShrHeaderDataShowLikeCmtShrHeaderViewVISIBLEViewGONE = ((likecommentshShowLikeCmtShrHeaderDataShowLikeCmtShrHeader) ? (View.VISIBLE) : (View.GONE));
        }
        // Example: show_like true hides ivLike, ivComment, tvLikeCount and tvCommentCount with
        // GONE; show_like_cmt_shr_header true hides actionsLayout and shows mboundView1.
        if ((dirtyFlags & 0x6L) != 0) {

            this.actionsLayout.setVisibility(likecommentshShowLikeCmtShrHeaderDataShowLikeCmtShrHeaderViewGONEViewVISIBLE);
            // INVISIBLE keeps the menu icon's space when show_share is true.
            this.ivCardActionMenu.setVisibility(likecommentshShowShareViewINVISIBLEViewVISIBLE);
            // ivComment takes the show_like value, since this pass reads no show_comment flag.
            this.ivComment.setVisibility(likecommentshShowLikeViewGONEViewVISIBLE);
            this.ivLike.setVisibility(likecommentshShowLikeViewGONEViewVISIBLE);
            this.mboundView1.setVisibility(likecommentshShowLikeCmtShrHeaderDataShowLikeCmtShrHeaderViewVISIBLEViewGONE);
            this.tvCommentCount.setVisibility(likecommentshShowLikeViewGONEViewVISIBLE);
            this.tvLikeCount.setVisibility(likecommentshShowLikeViewGONEViewVISIBLE);
        }
    }
        /** Creates the view and initializes it. */
    @NonNull
    public static LayoutDiscussionActionsAapNewCardBinding inflate(
            @NonNull LayoutInflater inflater) {
        // Uses the default component kept by DataBindingUtil.
        return inflate(inflater,
                DataBindingUtil.getDefaultComponent());
    }

    /** Creates the view and initializes it. */
    @NonNull
    public static LayoutDiscussionActionsAapNewCardBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable DataBindingComponent bindingComponent) {
        // Inflated without a parent, then validated and wrapped by bind.
        return bind(inflater.inflate(com.obvomex.ObvoMex.R.layout.layout_discussion_actions_aap_new_card,
                null, false), bindingComponent);
    }

    /** Creates the view and initializes it. */
    @NonNull
    public static LayoutDiscussionActionsAapNewCardBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passes the default component to the four-argument overload.
        return inflate(inflater, parent, attachToParent,
                DataBindingUtil.getDefaultComponent());
    }

    /** Creates the view and initializes it. */
    @NonNull
    public static LayoutDiscussionActionsAapNewCardBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent,
            @Nullable DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates and binds, attaching only when attachToParent is true.
        return DataBindingUtil.<LayoutDiscussionActionsAapNewCardBinding>inflate(inflater, com.obvomex.ObvoMex.R.layout.layout_discussion_actions_aap_new_card,
                parent, attachToParent, bindingComponent);
    }

    /**
     * Binds an existing view with the default component.
     */
    public static LayoutDiscussionActionsAapNewCardBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    /** Binds the incoming view and returns the corresponding binding object. */
    @NonNull
    public static LayoutDiscussionActionsAapNewCardBinding bind(@NonNull View view,
            @Nullable DataBindingComponent bindingComponent) {
        // A root whose tag does not name this layout, including a null tag, makes bind throw.
        if (!"layout/layout_discussion_actions_aap_new_card_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new LayoutDiscussionActionsAapNewCardBinding(bindingComponent, view);
    }


   /**
    * The 0 passed to super is the observable-field count.
    */
   public LayoutDiscussionActionsAapNewCardBinding(@Nullable DataBindingComponent bindingComponent, @Nullable View root) {
       super(bindingComponent, root, 0);
       // 11 slots: tagged views fill 0 to 7 and views found through sViewsWithIds fill 8 to 10.
       final Object[] bindings = mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds);
       this.actionsLayout = (android.widget.LinearLayout) bindings[2];
       // Clearing the inflation tag here is done only for views bound by tag, not for those found
       // by id.
       this.actionsLayout.setTag(null);
       this.closedCaptioningButton = (android.widget.ImageView) bindings[8];
       this.ivCardActionMenu = (android.widget.ImageView) bindings[7];
       this.ivCardActionMenu.setTag(null);
       this.ivComment = (android.widget.ImageView) bindings[5];
       this.ivComment.setTag(null);
       this.ivLike = (android.widget.ImageView) bindings[3];
       this.ivLike.setTag(null);
       this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
       this.mboundView0.setTag(null);
       this.mboundView1 = (android.view.View) bindings[1];
       this.mboundView1.setTag(null);
       // Found by id, so no tag is cleared.
       this.tvCardType = (com.obvomex.ObvoMex.ui.widget.base.BaseTextView) bindings[10];
       this.tvComment = (com.obvomex.ObvoMex.ui.widget.base.BaseTextView) bindings[9];
       this.tvCommentCount = (com.obvomex.ObvoMex.ui.widget.base.BaseTextView) bindings[6];
       this.tvCommentCount.setTag(null);
       this.tvLikeCount = (com.obvomex.ObvoMex.ui.widget.base.BaseTextView) bindings[4];
       this.tvLikeCount.setTag(null);
       // Attaches this binding to the root view so it can be retrieved from that view.
       setRootTag(root);
       // Queues the first pass with bit 0x4 so the views reflect the current settings or the null
       // defaults.
       invalidateAll();
   }
}
