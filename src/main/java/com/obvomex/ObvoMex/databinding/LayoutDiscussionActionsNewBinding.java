/*
 * Holds the views of an inflated discussion-actions row and sets the visibility of its like,
 * comment, share-menu and header views from a GuestUserSettings value. The constructor looks up
 * eleven views, clears the binding tags on the eight found by tag and starts a full bind.
 * setLikecommentsh marks the settings dirty and requests another pass. executeBindings takes a
 * snapshot of mDirtyFlags and clears it under the object's lock, reads four show flags and writes
 * seven visibilities. The static inflate and bind methods create instances, and bind rejects a
 * root whose tag does not belong to this layout.
 */
package com.obvomex.ObvoMex.databinding;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.data.like_comment_enable_disable.GuestUserSettings;
import com.obvomex.ObvoMex.ui.widget.base.BaseTextView;

public class LayoutDiscussionActionsNewBinding extends ViewDataBinding {

    /**
     * There are no included layouts, so mapBindings receives null for them.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    private static final SparseIntArray sViewsWithIds;

    static {

        // Only three views are found by id; slots 0 to 7 belong to the tagged views that the
        // constructor clears.
        sViewsWithIds = new SparseIntArray();

        sViewsWithIds.put(R.id.closed_captioning_button, 8);

        sViewsWithIds.put(R.id.tv_comment, 9);

        sViewsWithIds.put(R.id.tvCardType, 10);

    }



    private Boolean mCommentVisible;



    /**
     * Supplies the four show flags for executeBindings. When it is null, every flag is false,
     * which leaves all seven bound views in their visible state.
     */
    private GuestUserSettings mLikecommentsh;



    public final LinearLayout actionsLayout;

    public final ImageView closedCaptioningButton;

    public final ImageView ivCardActionMenu;

    public final ImageView ivComment;

    public final ImageView ivLike;

    private final RelativeLayout mboundView0;

    private final View mboundView1;

    public final BaseTextView tvCardType;

    public final BaseTextView tvComment;

    public final BaseTextView tvCommentCount;

    public final BaseTextView tvLikeCount;

    /**
     * Pending-work bits: 0x2 is set by setLikecommentsh and 0x4 by invalidateAll. The constructor
     * replaces the starting -1 with 0x4.
     */
    private long mDirtyFlags = -1L;



    public LayoutDiscussionActionsNewBinding(DataBindingComponent bindingComponent, View root) {

        super(bindingComponent, root, 0);

        // Eleven slots, indices 0 to 10, covering every index read below.
        final Object[] bindings = mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds);

        this.actionsLayout = (LinearLayout) bindings[2];

        // Each view found by its binding tag has the tag cleared once it is stored; this applies
        // to slots 0 to 7.
        this.actionsLayout.setTag(null);

        this.closedCaptioningButton = (ImageView) bindings[8];

        this.ivCardActionMenu = (ImageView) bindings[7];

        this.ivCardActionMenu.setTag(null);

        this.ivComment = (ImageView) bindings[5];

        this.ivComment.setTag(null);

        this.ivLike = (ImageView) bindings[3];

        this.ivLike.setTag(null);

        this.mboundView0 = (RelativeLayout) bindings[0];

        this.mboundView0.setTag(null);

        this.mboundView1 = (View) bindings[1];

        this.mboundView1.setTag(null);

        this.tvCardType = (BaseTextView) bindings[10];

        this.tvComment = (BaseTextView) bindings[9];

        this.tvCommentCount = (BaseTextView) bindings[6];

        this.tvCommentCount.setTag(null);

        this.tvLikeCount = (BaseTextView) bindings[4];

        this.tvLikeCount.setTag(null);

        // Stores this binding on the root view so that DataBindingUtil can find it from the view
        // later.
        setRootTag(root);

        // Forces the first bind, so the visibilities are set even if no settings ever arrive.
        invalidateAll();
    }



    @Override
    public void invalidateAll() {
        synchronized (this) {
            // This overwrites rather than ORs, so after it runs only 0x4 is pending, and that bit
            // passes the 0x6 test in executeBindings.
            mDirtyFlags = 0x4L;
        }

        requestRebind();
    }



    @Override
    public boolean hasPendingBindings() {

        synchronized (this) {

            // Any nonzero value means a bind is still due.
            if (mDirtyFlags != 0) {

                return true;

            }

        }

        return false;
    }



    @Override
    public boolean setVariable(int variableId, Object variable) {

        boolean variableSet = true;

        // 3: commentVisible, 2: likecommentsh
        if (3 == variableId) {

            // A non-Boolean value throws a ClassCastException here; null is stored as is.
            setCommentVisible((java.lang.Boolean) variable);

        } else if (2 == variableId) {

            setLikecommentsh((GuestUserSettings) variable);

        } else {

            // False tells the caller that this binding does not know the given variable id.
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



    public void setLikecommentsh(GuestUserSettings Likecommentsh) {

        this.mLikecommentsh = Likecommentsh;

        synchronized (this) {

            // Setting the bit before requestRebind ensures that the scheduled pass sees the new
            // settings.
            mDirtyFlags |= 0x2L;

        }

        // Tells registered property-change listeners that variable id 2 changed.
        notifyPropertyChanged(2);

        super.requestRebind();

    }

    public GuestUserSettings getLikecommentsh() {

        return mLikecommentsh;
    }



    @Override
    protected void executeBindings() {

        long dirtyFlags = 0;

        synchronized (this) {

            // Taking the snapshot and clearing it under one lock means bits set by a concurrent
            // setter survive for the next pass.
            dirtyFlags = mDirtyFlags;

            mDirtyFlags = 0;

        }

        GuestUserSettings likecommentsh = mLikecommentsh;
        boolean showLike = false;


        int likeVISIBLE = 0;
        int ivCardActionMenuVISIBLE = 0;
        int actionsVISIBLE = 0;
        int commentVISIBLE = 0;


        int headerVISIBLE = 0;
        boolean showShare = false;

        boolean showCardHeader = false;

        boolean showComment = false;



        // Runs when 0x2 or 0x4 is pending. For example, a setLikecommentsh call on a clean binding
        // leaves 0x2, and 0x2 & 0x6 = 2 is nonzero.
        if ((dirtyFlags & 0x6L) != 0) {

            // When this is null, all four flags keep their false defaults.
            if (likecommentsh != null) {

                showLike = likecommentsh.isShow_like();

                showShare = likecommentsh.isShow_share();

                showCardHeader = likecommentsh.isShow_like_cmt_shr_header();

                showComment = likecommentsh.isShow_comment();

            }

            // The branch bits below are added only to the local copy and are not written back to
            // mDirtyFlags.
            if ((dirtyFlags & 0x6L) != 0) {

                if (showLike) {

                    dirtyFlags |= 0x40L;

                } else {

                    dirtyFlags |= 0x20L;

                }

            }

            if ((dirtyFlags & 0x6L) != 0) {

                if (showShare) {

                    dirtyFlags |= 0x100L;

                } else {

                    dirtyFlags |= 0x80L;

                }

            }

            if ((dirtyFlags & 0x6L) != 0) {

                if (showCardHeader) {

                    dirtyFlags |= 0x10L;

                    dirtyFlags |= 0x400L;

                } else {

                    dirtyFlags |= 0x8L;

                    dirtyFlags |= 0x200L;

                }

            }

            if ((dirtyFlags & 0x6L) != 0) {

                if (showComment) {

                    dirtyFlags |= 0x1000L;

                } else {

                    dirtyFlags |= 0x800L;

                }

            }

            // A true like flag hides both ivLike and tvLikeCount.
            likeVISIBLE = ((showLike) ? (View.GONE) : (View.VISIBLE));

            // Share uses INVISIBLE rather than GONE, so the hidden menu icon still takes up its
            // space in the layout.
            ivCardActionMenuVISIBLE = ((showShare) ? (View.INVISIBLE) : (View.VISIBLE));

            // the header flag hides actionsLayout and shows mboundView1
            headerVISIBLE = ((showCardHeader) ? (View.GONE) : (View.VISIBLE));

            actionsVISIBLE = ((showCardHeader) ? (View.VISIBLE) : (View.GONE));

            // For example, with show_comment true and every other flag false, ivComment and
            // tvCommentCount become GONE, while the like views, the menu and actionsLayout are
            // VISIBLE and mboundView1 is GONE.
            commentVISIBLE = ((showComment) ? (View.GONE) : (View.VISIBLE));

        }

        // This is guarded by the same mask, so the zero defaults, which equal View.VISIBLE, are
        // never written when nothing relevant changed.
        if ((dirtyFlags & 0x6L) != 0) {

            this.actionsLayout.setVisibility(headerVISIBLE);

            this.ivCardActionMenu.setVisibility(ivCardActionMenuVISIBLE);

            // ivComment and tvCommentCount share commentVISIBLE, so they always show or hide
            // together.
            this.ivComment.setVisibility(commentVISIBLE);

            this.ivLike.setVisibility(likeVISIBLE);

            this.mboundView1.setVisibility(actionsVISIBLE);

            this.tvCommentCount.setVisibility(commentVISIBLE);

            this.tvLikeCount.setVisibility(likeVISIBLE);

        }

    }



    public static LayoutDiscussionActionsNewBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {

        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static LayoutDiscussionActionsNewBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {

        // Inflates the layout through DataBindingUtil and casts the returned binding to this type.
        return (LayoutDiscussionActionsNewBinding)DataBindingUtil.<ViewDataBinding>inflate(inflater, com.obvomex.ObvoMex.R.layout.layout_discussion_actions_new, root, attachToRoot, bindingComponent);

    }

    public static LayoutDiscussionActionsNewBinding inflate(LayoutInflater inflater) {

        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static LayoutDiscussionActionsNewBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {

        // With a null parent and attachToRoot false, the inflated root receives no parent layout
        // params before the tag check in bind.
        return bind(inflater.inflate(com.obvomex.ObvoMex.R.layout.layout_discussion_actions_new, null, false), bindingComponent);
    }

    public static LayoutDiscussionActionsNewBinding bind(View view) {

        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static LayoutDiscussionActionsNewBinding bind(View view, DataBindingComponent bindingComponent) {

        // Only a root tagged with this layout's own tag string is accepted; any other tag,
        // including none, throws.
        if (!"layout/layout_discussion_actions_new_0".equals(view.getTag())) {

            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());

        }

        return new LayoutDiscussionActionsNewBinding(bindingComponent, view);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {

        // The constructor registered zero observed fields, so no field change is ever handled
        // here.
        return false;
    }

}
