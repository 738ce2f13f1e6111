/*
 * Binds a discussion action row to two inputs: a nullable Boolean commentVisible, tracked as dirty
 * bit 0x1, and a GuestUserSettings value, tracked as bit 0x2, with 0x4 meaning rebind everything.
 * Each setter sets its bit under the instance lock, notifies listeners and queues a rebind.
 * executeBindings snapshots and clears the bits, then recomputes only the outputs whose input bits
 * are set. The comment icon depends on both inputs: it is GONE unless commentVisible is true, and
 * only then is show_comment read, gated by the local bit 0x40. The other views depend on the
 * settings alone, and every factory reaches the constructor, which maps views and calls
 * invalidateAll.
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

public class LayoutDiscussionActionsBinding extends ViewDataBinding  {

    /**
     * No included layouts, so mapBindings gets a null include table.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * Three id-only views take slots 6 to 8, after the tagged views in slots 0 to 5.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.closed_captioning_button, 6);
        sViewsWithIds.put(R.id.tv_comment, 7);
        sViewsWithIds.put(R.id.tvCardType, 8);
    }
    // views
    @NonNull
    public final android.widget.LinearLayout actionsLayout;
    /**
     * Found by id; no binding expression touches it.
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
    // variables
    @Nullable
    private Boolean mCommentVisible;
    /**
     * Settings for every view here; null acts as all flags false.
     */
    @Nullable
    private GuestUserSettings mLikecommentsh;

    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    /**
     * Given the opposite visibility of actionsLayout on every pass that updates them.
     */
    @NonNull
    private final android.view.View mboundView1;
    /**
     * Bits: 0x1 commentVisible, 0x2 likecommentsh, 0x4 full rebind; the all-ones start is replaced
     * by 0x4 in the constructor.
     */
    private long mDirtyFlags = -1L;

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites pending bits with 0x4, which both the 0x7 and 0x6 masks in
                // executeBindings match.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True while any input change has not been applied to the views.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Id 3 is commentVisible and id 2 is likecommentsh; a value of another type throws
        // ClassCastException from the cast.
        if (3 == variableId) {
            setCommentVisible((Boolean) variable);
        }
        else if (2 == variableId) {
            setLikecommentsh((GuestUserSettings) variable);
        }
        else {
            // False signals an id this binding does not own.
            variableSet = false;
        }
            return variableSet;
    }

    public void setCommentVisible(@Nullable Boolean CommentVisible) {
        this.mCommentVisible = CommentVisible;
        synchronized(this) {
            // Bit 0x1 makes the next pass recompute ivComment, the only view that reads
            // commentVisible.
            mDirtyFlags |= 0x1L;
        }
        // Notifies listeners registered for id 3.
        notifyPropertyChanged(3);
        // Queues a rebind rather than updating ivComment here.
        super.requestRebind();
    }
    @Nullable
    public Boolean getCommentVisible() {
        return mCommentVisible;
    }

    public void setLikecommentsh(@Nullable GuestUserSettings Likecommentsh) {
        this.mLikecommentsh = Likecommentsh;
        synchronized(this) {
            // Bit 0x2 triggers both the ivComment block and the settings-only block, since
            // ivComment reads show_comment too.
            mDirtyFlags |= 0x2L;
        }
        // Notifies listeners registered for id 2.
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    @Nullable
    public GuestUserSettings getLikecommentsh() {
        return mLikecommentsh;
    }

    /**
     * The constructor registers no observable fields, so this returns false.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Clearing under the lock keeps a setter call made during this pass for a later pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        // commentVisible
        Boolean commentVisible = mCommentVisible;
        // likecommentsh
        GuestUserSettings likecommentsh = mLikecommentsh;
        int likecommentshShowLikeViewGONEViewVISIBLE = 0;
        boolean likecommentshShowLikeDataShowLike = false;
        boolean likecommentshShowLikeCmtShrHeaderDataShowLikeCmtShrHeader = false;
        boolean likecommentshShowCommentDataShowComment = false;
        int likecommentshShowCommentViewGONEViewVISIBLE = 0;
        boolean safeUnboxCommentVisible = false;
        int commentVisibleLikecommentshShowCommentViewGONEViewVISIBLEViewGONE = 0;
        int likecommentshShowLikeCmtShrHeaderDataShowLikeCmtShrHeaderViewGONEViewVISIBLE = 0;
        boolean likecommentshShowShareDataShowShare = false;
        int likecommentshShowLikeCmtShrHeaderDataShowLikeCmtShrHeaderViewVISIBLEViewGONE = 0;
        int likecommentshShowShareViewINVISIBLEViewVISIBLE = 0;

        // safeUnbox turns a null commentVisible into false; this runs when either input or a full
        // invalidate is pending.
        if ((dirtyFlags & 0x7L) != 0) {

                // read ViewDataBinding.safeUnbox(commentVisible)
                safeUnboxCommentVisible = ViewDataBinding.safeUnbox(commentVisible);
            // In the local copy 0x40 means commentVisible is true and 0x20 false; 0x40 decides
            // below whether show_comment is read at all.
            if((dirtyFlags & 0x7L) != 0) {
                if(safeUnboxCommentVisible) {
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x20L;
                }
            }
        }
        // The settings-only views run on 0x2 or 0x4, not on a commentVisible change alone.
        if ((dirtyFlags & 0x6L) != 0) {



                // Null settings leave show_like, show_like_cmt_shr_header and show_share false.
                if (likecommentsh != null) {
                    // read likecommentsh.showLike
                    likecommentshShowLikeDataShowLike = likecommentsh.isShow_like();
                    // read likecommentsh.showLikeCmtShrHeader
                    likecommentshShowLikeCmtShrHeaderDataShowLikeCmtShrHeader = likecommentsh.isShow_like_cmt_shr_header();
                    // read likecommentsh.showShare
                    likecommentshShowShareDataShowShare = likecommentsh.isShow_share();
                }
            // These branch bits stay in the local copy and never reach mDirtyFlags.
            if((dirtyFlags & 0x6L) != 0) {
                if(likecommentshShowLikeDataShowLike) {
                        dirtyFlags |= 0x100L;
                }
                else {
                        dirtyFlags |= 0x80L;
                }
            }
            if((dirtyFlags & 0x6L) != 0) {
                if(likecommentshShowLikeCmtShrHeaderDataShowLikeCmtShrHeader) {
                        dirtyFlags |= 0x10L;
                        dirtyFlags |= 0x1000L;
                }
                else {
                        dirtyFlags |= 0x8L;
                        dirtyFlags |= 0x800L;
                }
            }
            if((dirtyFlags & 0x6L) != 0) {
                if(likecommentshShowShareDataShowShare) {
                        dirtyFlags |= 0x400L;
                }
                else {
                        dirtyFlags |= 0x200L;
                }
            }


                // read likecommentsh.showLike ? View.GONE : View.VISIBLE
                likecommentshShowLikeViewGONEViewVISIBLE = ((likecommentshShowLikeDataShowLike) ? (View.GONE) : (View.VISIBLE));
                // read likecommentsh.showLikeCmtShrHeader ? View.GONE : View.VISIBLE
                likecommentshShowLikeCmtShrHeaderDataShowLikeCmtShrHeaderViewGONEViewVISIBLE = ((likecommentshShowLikeCmtShrHeaderDataShowLikeCmtShrHeader) ? (View.GONE) : (View.VISIBLE));
                // read likecommentsh.showLikeCmtShrHeader ? View.VISIBLE : View.GONE
                likecommentshShowLikeCmtShrHeaderDataShowLikeCmtShrHeaderViewVISIBLEViewGONE = ((likecommentshShowLikeCmtShrHeaderDataShowLikeCmtShrHeader) ? (View.VISIBLE) : (View.GONE));
                // read likecommentsh.showShare ? View.INVISIBLE : View.VISIBLE
                likecommentshShowShareViewINVISIBLEViewVISIBLE = ((likecommentshShowShareDataShowShare) ? (View.INVISIBLE) : (View.VISIBLE));
        }
        // only evaluated when commentVisible is true
        if ((dirtyFlags & 0x40L) != 0) {

                // Any pending input bit recomputes 0x40, so a new likecommentsh with
                // commentVisible true also reaches this read.
                if (likecommentsh != null) {
                    // read likecommentsh.showComment
                    likecommentshShowCommentDataShowComment = likecommentsh.isShow_comment();
                }
            // 0x4000 and 0x2000 record the show_comment branch locally.
            if((dirtyFlags & 0x40L) != 0) {
                if(likecommentshShowCommentDataShowComment) {
                        dirtyFlags |= 0x4000L;
                }
                else {
                        dirtyFlags |= 0x2000L;
                }
            }


                // read likecommentsh.showComment ? View.GONE : View.VISIBLE
                likecommentshShowCommentViewGONEViewVISIBLE = ((likecommentshShowCommentDataShowComment) ? (View.GONE) : (View.VISIBLE));
        }
        // Example: commentVisible true and show_comment false give VISIBLE; commentVisible null
        // unboxes to false and gives GONE without reading show_comment.
        if ((dirtyFlags & 0x7L) != 0) {

                // read commentVisible ? (likecommentsh.showComment ? View.GONE : View.VISIBLE) : View.GONE
                commentVisibleLikecommentshShowCommentViewGONEViewVISIBLEViewGONE = ((safeUnboxCommentVisible) ? (likecommentshShowCommentViewGONEViewVISIBLE) : (View.GONE));
        }
        // Applied when either input or a full invalidate is pending, since ivComment depends on
        // both.
        if ((dirtyFlags & 0x7L) != 0) {

            this.ivComment.setVisibility(commentVisibleLikecommentshShowCommentViewGONEViewVISIBLEViewGONE);
        }
        // These views depend only on likecommentsh, so a commentVisible change alone skips them.
        if ((dirtyFlags & 0x6L) != 0) {

            this.actionsLayout.setVisibility(likecommentshShowLikeCmtShrHeaderDataShowLikeCmtShrHeaderViewGONEViewVISIBLE);
            // INVISIBLE keeps the menu icon's space when show_share is true.
            this.ivCardActionMenu.setVisibility(likecommentshShowShareViewINVISIBLEViewVISIBLE);
            this.ivLike.setVisibility(likecommentshShowLikeViewGONEViewVISIBLE);
            // Example: show_like_cmt_shr_header true makes this VISIBLE while actionsLayout goes
            // GONE.
            this.mboundView1.setVisibility(likecommentshShowLikeCmtShrHeaderDataShowLikeCmtShrHeaderViewVISIBLEViewGONE);
        }
    }
        /** Creates the view and initializes it. */
    @NonNull
    public static LayoutDiscussionActionsBinding inflate(
            @NonNull LayoutInflater inflater) {
        // Uses the default component held by DataBindingUtil.
        return inflate(inflater,
                DataBindingUtil.getDefaultComponent());
    }

    /** Creates the view and initializes it. */
    @NonNull
    public static LayoutDiscussionActionsBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable DataBindingComponent bindingComponent) {
        // Inflated with a null parent, then checked and wrapped by bind.
        return bind(inflater.inflate(com.obvomex.ObvoMex.R.layout.layout_discussion_actions,
                null, false), bindingComponent);
    }

    /** Creates the view and initializes it. */
    @NonNull
    public static LayoutDiscussionActionsBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Forwards to the four-argument overload with the default component.
        return inflate(inflater, parent, attachToParent,
                DataBindingUtil.getDefaultComponent());
    }

    /** Creates the view and initializes it. */
    @NonNull
    public static LayoutDiscussionActionsBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent,
            @Nullable DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates and binds, attaching only when attachToParent is true.
        return DataBindingUtil.<LayoutDiscussionActionsBinding>inflate(inflater, com.obvomex.ObvoMex.R.layout.layout_discussion_actions,
                parent, attachToParent, bindingComponent);
    }

    /**
     * Binds an existing view using the default component.
     */
    public static LayoutDiscussionActionsBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    /** Binds the incoming view and returns the corresponding binding object. */
    @NonNull
    public static LayoutDiscussionActionsBinding bind(@NonNull View view,
            @Nullable DataBindingComponent bindingComponent) {
        // Throws when the root's tag does not name this layout, a null tag included.
        if (!"layout/layout_discussion_actions_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        // The tag check has passed, so the root is mapped by the constructor.
        return new LayoutDiscussionActionsBinding(bindingComponent, view);
    }


   /**
    * The 0 given to super is the observable-field count, matching onFieldChange.
    */
   public LayoutDiscussionActionsBinding(@Nullable DataBindingComponent bindingComponent, @Nullable View root) {
       super(bindingComponent, root, 0);
       // Nine slots: tagged views fill 0 to 5 and sViewsWithIds fills 6 to 8.
       final Object[] bindings = mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds);
       this.actionsLayout = (android.widget.LinearLayout) bindings[2];
       // Inflation tags are cleared only on views bound by tag; closedCaptioningButton, tvCardType
       // and tvComment keep theirs.
       this.actionsLayout.setTag(null);
       this.closedCaptioningButton = (android.widget.ImageView) bindings[6];
       this.ivCardActionMenu = (android.widget.ImageView) bindings[5];
       this.ivCardActionMenu.setTag(null);
       this.ivComment = (android.widget.ImageView) bindings[4];
       this.ivComment.setTag(null);
       this.ivLike = (android.widget.ImageView) bindings[3];
       this.ivLike.setTag(null);
       this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
       this.mboundView0.setTag(null);
       this.mboundView1 = (android.view.View) bindings[1];
       this.mboundView1.setTag(null);
       this.tvCardType = (com.obvomex.ObvoMex.ui.widget.base.BaseTextView) bindings[8];
       this.tvComment = (com.obvomex.ObvoMex.ui.widget.base.BaseTextView) bindings[7];
       // Stores this binding on the root view for later lookup.
       setRootTag(root);
       // Sets 0x4 and queues the first pass, which applies both inputs or their null defaults.
       invalidateAll();
   }
}
