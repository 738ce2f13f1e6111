/*
 * Binds a card's action row to a GuestUserSettings value, turning its four flags into visibility
 * for the like icon, the comment icon, the overflow menu icon, the action row and a separate view
 * shown instead of that row. setLikecommentsh records dirty bit 0x2 in mDirtyFlags and requests a
 * rebind. executeBindings later takes and clears the bits under the instance lock and applies the
 * settings to the views. Every inflate overload and bind ends in the constructor, which maps the
 * views and schedules the first full pass through invalidateAll.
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

public class LayoutDiscussionActionsAapCardBinding extends ViewDataBinding  {

    /**
     * The layout has no included layouts, so mapBindings receives no include table.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * Views that have an id but no binding expression go in slots 6 and 7, after the tagged views
     * in slots 0 to 5, and mapBindings finds them by id.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tv_comment, 6);
        sViewsWithIds.put(R.id.tvCardType, 7);
    }
    // views
    @NonNull
    public final android.widget.LinearLayout actionsLayout;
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
     * The settings whose flags drive every visibility change here; a null value counts as all four
     * flags false.
     */
    @Nullable
    private GuestUserSettings mLikecommentsh;

    /**
     * Root RelativeLayout from slot 0; its binding tag is cleared in the constructor.
     */
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    /**
     * Slot 1 view whose visibility is always the opposite of actionsLayout's, since both come from
     * show_like_cmt_shr_header in the same block.
     */
    @NonNull
    private final android.view.View mboundView1;
    /**
     * Bit 0x2 means likecommentsh changed and 0x4 means rebind everything; it starts as all ones,
     * and the constructor narrows it to 0x4 through invalidateAll.
     */
    private long mDirtyFlags = -1L;

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites rather than ORs, so a pending 0x2 is dropped; the 0x6 mask in
                // executeBindings still matches on 0x4 alone.
                mDirtyFlags = 0x4L;
        }
        // Schedules executeBindings rather than running it here, so several changes fold into one
        // pass.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero bit means a pass is still owed.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Ids 3 and 2 are the binding variable ids for commentVisible and likecommentsh; the cast
        // throws ClassCastException when the value has another type.
        if (3 == variableId) {
            setCommentVisible((Boolean) variable);
        }
        else if (2 == variableId) {
            setLikecommentsh((GuestUserSettings) variable);
        }
        else {
            // False tells the caller this binding has no variable with that id.
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Only stores the value; unlike setLikecommentsh it sets no dirty bit, sends no notification
     * and queues no rebind.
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
        // Set under the same lock executeBindings uses to take and clear the flags, so a change
        // made during a pass is kept for the next one.
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        // Tells listeners registered for id 2 that likecommentsh changed.
        notifyPropertyChanged(2);
        // Views change later, in executeBindings, not inside this setter.
        super.requestRebind();
    }
    @Nullable
    public GuestUserSettings getLikecommentsh() {
        return mLikecommentsh;
    }

    /**
     * The constructor registers zero observable fields, so no field change can arrive and none
     * triggers a rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and clearing under the lock means setters running during this pass mark bits for
        // a fresh pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        // likecommentsh
        GuestUserSettings likecommentsh = mLikecommentsh;
        // These defaults hold when likecommentsh is null: every flag is false.
        int likecommentshShowLikeViewGONEViewVISIBLE = 0;
        boolean likecommentshShowLikeDataShowLike = false;
        boolean likecommentshShowShareDataShowShare = false;
        int likecommentshShowLikeCmtShrHeaderDataShowLikeCmtShrHeaderViewGONEViewVISIBLE = 0;
        int likecommentshShowShareViewINVISIBLEViewVISIBLE = 0;
        int likecommentshShowLikeCmtShrHeaderDataShowLikeCmtShrHeaderViewVISIBLEViewGONE = 0;
        int likecommentshShowCommentViewGONEViewVISIBLE = 0;
        boolean likecommentshShowLikeCmtShrHeaderDataShowLikeCmtShrHeader = false;
        boolean likecommentshShowCommentDataShowComment = false;

        // 0x6 matches both a new likecommentsh (0x2) and a full invalidate (0x4).
        if ((dirtyFlags & 0x6L) != 0) {



                // With null settings all four flags stay false, so the three icons and
                // actionsLayout end up VISIBLE and mboundView1 GONE.
                if (likecommentsh != null) {
                    // read likecommentsh.showLike
                    likecommentshShowLikeDataShowLike = likecommentsh.isShow_like();
                    // read likecommentsh.showShare
                    likecommentshShowShareDataShowShare = likecommentsh.isShow_share();
                    // read likecommentsh.showLikeCmtShrHeader
                    likecommentshShowLikeCmtShrHeaderDataShowLikeCmtShrHeader = likecommentsh.isShow_like_cmt_shr_header();
                    // read likecommentsh.showComment
                    likecommentshShowCommentDataShowComment = likecommentsh.isShow_comment();
                }
            // These bits record which branch each flag took, in the local copy only; mDirtyFlags
            // is not touched.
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
            if((dirtyFlags & 0x6L) != 0) {
                if(likecommentshShowCommentDataShowComment) {
                        dirtyFlags |= 0x1000L;
                }
                else {
                        dirtyFlags |= 0x800L;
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
                // read likecommentsh.showComment ? View.GONE : View.VISIBLE
                likecommentshShowCommentViewGONEViewVISIBLE = ((likecommentshShowCommentDataShowComment) ? (View.GONE) : (View.VISIBLE));
        }
        // Example: show_like true, show_share true, show_like_cmt_shr_header false and
        // show_comment false give ivLike GONE, ivCardActionMenu INVISIBLE, actionsLayout VISIBLE,
        // mboundView1 GONE and ivComment VISIBLE.
        if ((dirtyFlags & 0x6L) != 0) {

            this.actionsLayout.setVisibility(likecommentshShowLikeCmtShrHeaderDataShowLikeCmtShrHeaderViewGONEViewVISIBLE);
            // INVISIBLE rather than GONE keeps the menu icon's space in the row when show_share is
            // true.
            this.ivCardActionMenu.setVisibility(likecommentshShowShareViewINVISIBLEViewVISIBLE);
            this.ivComment.setVisibility(likecommentshShowCommentViewGONEViewVISIBLE);
            this.ivLike.setVisibility(likecommentshShowLikeViewGONEViewVISIBLE);
            this.mboundView1.setVisibility(likecommentshShowLikeCmtShrHeaderDataShowLikeCmtShrHeaderViewVISIBLEViewGONE);
        }
    }
        /** Creates the view and initializes it. */
    @NonNull
    public static LayoutDiscussionActionsAapCardBinding inflate(
            @NonNull LayoutInflater inflater) {
        // Falls back to the default component held by DataBindingUtil.
        return inflate(inflater,
                DataBindingUtil.getDefaultComponent());
    }

    /** Creates the view and initializes it. */
    @NonNull
    public static LayoutDiscussionActionsAapCardBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent, so no parent layout params apply, then runs through bind and
        // its tag check.
        return bind(inflater.inflate(com.obvomex.ObvoMex.R.layout.layout_discussion_actions_aap_card,
                null, false), bindingComponent);
    }

    /** Creates the view and initializes it. */
    @NonNull
    public static LayoutDiscussionActionsAapCardBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        return inflate(inflater, parent, attachToParent,
                DataBindingUtil.getDefaultComponent());
    }

    /** Creates the view and initializes it. */
    @NonNull
    public static LayoutDiscussionActionsAapCardBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent,
            @Nullable DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates the layout and builds the binding, attaching to parent only
        // when attachToParent is true.
        return DataBindingUtil.<LayoutDiscussionActionsAapCardBinding>inflate(inflater, com.obvomex.ObvoMex.R.layout.layout_discussion_actions_aap_card,
                parent, attachToParent, bindingComponent);
    }

    public static LayoutDiscussionActionsAapCardBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    /** Binds the incoming view and returns the corresponding binding object. */
    @NonNull
    public static LayoutDiscussionActionsAapCardBinding bind(@NonNull View view,
            @Nullable DataBindingComponent bindingComponent) {
        // The root's tag must name this layout; any other tag, null included, throws before a
        // binding is made.
        if (!"layout/layout_discussion_actions_aap_card_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new LayoutDiscussionActionsAapCardBinding(bindingComponent, view);
    }


   /**
    * Zero is passed as the observable-field count, which matches onFieldChange returning false.
    */
   public LayoutDiscussionActionsAapCardBinding(@Nullable DataBindingComponent bindingComponent, @Nullable View root) {
       super(bindingComponent, root, 0);
       // Walks the view tree into an 8-slot array: tagged views fill slots 0 to 5 and
       // sViewsWithIds fills 6 and 7.
       final Object[] bindings = mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds);
       this.actionsLayout = (android.widget.LinearLayout) bindings[2];
       // Clears the binding tag left by inflation on each view bound by tag; tvCardType and
       // tvComment were found by id and keep their tags.
       this.actionsLayout.setTag(null);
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
       this.tvCardType = (com.obvomex.ObvoMex.ui.widget.base.BaseTextView) bindings[7];
       this.tvComment = (com.obvomex.ObvoMex.ui.widget.base.BaseTextView) bindings[6];
       // Stores this binding on the root so it can be looked up from the view.
       setRootTag(root);
       // Sets bit 0x4 and queues the first executeBindings, which applies the current settings or
       // the null defaults.
       invalidateAll();
   }
}
