/*
 * Gives callers typed references to a discussion action bar's like, comment and menu icons and
 * comment label, and drives five visibilities from one guest settings object. Callers inflate or
 * bind the layout, then pass settings through setLikecommentsh or setVariable with id 2. The
 * setter sets bit 0x2 and requests a rebind, and executeBindings reads four flags from the
 * settings and turns each into a visibility. The header flag chooses between actionsLayout and
 * mboundView1. The like, comment and share flags hide their matching icon when true.
 * commentVisible is only stored and returned.
 */
package com.obvomex.ObvoMex.databinding;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.obvomex.ObvoMex.R;

public class LayoutDiscussionActionsAapBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Only tv_comment, slot 6, is reached by id. Slots 0 to 5 are not listed here; the
        // constructor clears their tags after mapping. That includes the three icons, whose
        // visibility executeBindings sets.
        sViewsWithIds.put(R.id.tv_comment, 6);
    }
    // views
    public final android.widget.LinearLayout actionsLayout;
    public final android.widget.ImageView ivCardActionMenu;
    public final android.widget.ImageView ivComment;
    public final android.widget.ImageView ivLike;
    private final android.widget.RelativeLayout mboundView0;
    private final android.view.View mboundView1;
    public final com.obvomex.ObvoMex.ui.widget.base.BaseTextView tvComment;
    // variables
    private java.lang.Boolean mCommentVisible;
    /**
     * The settings object that decides every visibility below; when it is null, all four flags are
     * treated as false.
     */
    private com.obvomex.ObvoMex.data.like_comment_enable_disable.GuestUserSettings mLikecommentsh;

    /**
     * Bit 0x2 means mLikecommentsh changed and bit 0x4 means invalidateAll ran. The initial -1 is
     * replaced by 0x4 in the constructor.
     */
    private long mDirtyFlags = -1L;

    @SuppressWarnings("unchecked")
    public LayoutDiscussionActionsAapBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Seven slots cover indices 0 to 6, the largest being tvComment's 6.
        final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.actionsLayout = (android.widget.LinearLayout) bindings[2];
        this.actionsLayout.setTag(null);
        this.ivCardActionMenu = (android.widget.ImageView) bindings[5];
        // The tag is cleared because executeBindings sets this icon's visibility; the like and
        // comment icons below are handled the same way.
        this.ivCardActionMenu.setTag(null);
        this.ivComment = (android.widget.ImageView) bindings[4];
        this.ivComment.setTag(null);
        this.ivLike = (android.widget.ImageView) bindings[3];
        this.ivLike.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.view.View) bindings[1];
        this.mboundView1.setTag(null);
        this.tvComment = (com.obvomex.ObvoMex.ui.widget.base.BaseTextView) bindings[6];
        setRootTag(root);
        // The first pass runs with null settings: all three icons and actionsLayout end visible
        // and mboundView1 gone.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning 0x4 drops any pending 0x2, which is harmless because 0x4 alone already
                // passes the 0x6 test in executeBindings.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Ids 3 and 2 select the two variables. Any other id is left unset and reported with
        // false. A value of the wrong type throws ClassCastException at the cast.
        if (3 == variableId) {
            setCommentVisible((java.lang.Boolean) variable);
        }
        else if (2 == variableId) {
            setLikecommentsh((com.obvomex.ObvoMex.data.like_comment_enable_disable.GuestUserSettings) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setCommentVisible(@Nullable java.lang.Boolean CommentVisible) {
        // Unlike setLikecommentsh, this neither sets a dirty bit nor requests a rebind, and
        // executeBindings never reads the value.
        this.mCommentVisible = CommentVisible;
    }
    public java.lang.Boolean getCommentVisible() {
        return mCommentVisible;
    }
    public void setLikecommentsh(@Nullable com.obvomex.ObvoMex.data.like_comment_enable_disable.GuestUserSettings Likecommentsh) {
        this.mLikecommentsh = Likecommentsh;
        synchronized(this) {
            // ORing keeps a pending 0x4. Then notifyPropertyChanged(2) alerts listeners registered
            // for id 2, and requestRebind schedules executeBindings.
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
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Snapshot and clear under the lock, so a setter call during this pass leaves its bit
            // for the next pass.
            mDirtyFlags = 0;
        }
        int likecommentshLayoutVisibility = 0;
        int likecommentshIvCardActionMenuVisibility = 0;
        int likecommentshLayoutVisibility1 = 0;
        com.obvomex.ObvoMex.data.like_comment_enable_disable.GuestUserSettings likecommentsh = mLikecommentsh;
        int likecommentshIvCommentVisibility = 0;
        boolean likecommentshShowcomment = false;
        boolean likecommentshShowlikecmtshrheader = false;
        boolean likecommentshShowlike = false;
        boolean likecommentshShowshare = false;
        int likecommentshIvLikeVisibility = 0;

        // 0x6 is 0x2 | 0x4, so a new settings object or a full invalidate recomputes all five
        // visibilities. For example, settings with like true, comment false, share true and header
        // false give ivLike GONE, ivComment VISIBLE, ivCardActionMenu INVISIBLE, actionsLayout
        // VISIBLE and mboundView1 GONE.
        if ((dirtyFlags & 0x6L) != 0) {

                // All four reads happen in one place, so a null settings object leaves every flag
                // false instead of throwing.
                if (likecommentsh != null) {
                    // read likecommentsh.isShow_comment()
                    likecommentshShowcomment = likecommentsh.isShow_comment();
                    // read likecommentsh.isShow_like_cmt_shr_header()
                    likecommentshShowlikecmtshrheader = likecommentsh.isShow_like_cmt_shr_header();
                    // read likecommentsh.isShow_like()
                    likecommentshShowlike = likecommentsh.isShow_like();
                    // read likecommentsh.isShow_share()
                    likecommentshShowshare = likecommentsh.isShow_share();
                }
            // These branch bits from 0x20 to 0x1000 are set only on the local copy, after
            // mDirtyFlags was cleared, so they never leave the binding pending.
            if((dirtyFlags & 0x6L) != 0) {
                if(likecommentshShowcomment) {
                        dirtyFlags |= 0x1000L;
                }
                else {
                        dirtyFlags |= 0x800L;
                }
            }
            if((dirtyFlags & 0x6L) != 0) {
                if(likecommentshShowlikecmtshrheader) {
                        dirtyFlags |= 0x10L;
                        dirtyFlags |= 0x400L;
                }
                else {
                        dirtyFlags |= 0x8L;
                        dirtyFlags |= 0x200L;
                }
            }
            if((dirtyFlags & 0x6L) != 0) {
                if(likecommentshShowshare) {
                        dirtyFlags |= 0x100L;
                }
                else {
                        dirtyFlags |= 0x80L;
                }
            }
            if((dirtyFlags & 0x6L) != 0) {
                if(likecommentshShowlike) {
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x20L;
                }
            }

                // read likecommentsh.isShow_comment() ? View.GONE : View.VISIBLE
                likecommentshIvCommentVisibility = ((likecommentshShowcomment) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                // read likecommentsh.isShow_like_cmt_shr_header() ? View.GONE : View.VISIBLE
                likecommentshLayoutVisibility = ((likecommentshShowlikecmtshrheader) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                // read likecommentsh.isShow_share() ? View.INVISIBLE : View.VISIBLE
                likecommentshIvCardActionMenuVisibility = ((likecommentshShowshare) ? (android.view.View.INVISIBLE) : (android.view.View.VISIBLE));
                // read likecommentsh.isShow_like_cmt_shr_header() ? View.VISIBLE : View.GONE
                likecommentshLayoutVisibility1 = ((likecommentshShowlikecmtshrheader) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                // read likecommentsh.isShow_like() ? View.GONE : View.VISIBLE
                likecommentshIvLikeVisibility = ((likecommentshShowlike) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
        }
        // Share maps to INVISIBLE, so the menu icon still takes up its space in the layout. Like
        // and comment use GONE, which frees the space. Views are touched only when the 0x6 test
        // passes.
        if ((dirtyFlags & 0x6L) != 0) {

            this.actionsLayout.setVisibility(likecommentshLayoutVisibility);
            this.ivCardActionMenu.setVisibility(likecommentshIvCardActionMenuVisibility);
            this.ivComment.setVisibility(likecommentshIvCommentVisibility);
            this.ivLike.setVisibility(likecommentshIvLikeVisibility);
            this.mboundView1.setVisibility(likecommentshLayoutVisibility1);
        }
    }
    @NonNull
    public static LayoutDiscussionActionsAapBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the app-wide default component; with attachToRoot true the layout is added to root.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static LayoutDiscussionActionsAapBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable androidx.databinding.DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates the layout and returns its binding.
        return (LayoutDiscussionActionsAapBinding)DataBindingUtil.<LayoutDiscussionActionsAapBinding>inflate(inflater, com.obvomex.ObvoMex.R.layout.layout_discussion_actions_aap, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static LayoutDiscussionActionsAapBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static LayoutDiscussionActionsAapBinding inflate(@NonNull LayoutInflater inflater, @Nullable androidx.databinding.DataBindingComponent bindingComponent) {
        // Inflates with no parent and without attaching, then sends the view through bind's tag
        // check.
        return bind(inflater.inflate(com.obvomex.ObvoMex.R.layout.layout_discussion_actions_aap, null, false), bindingComponent);
    }
    @NonNull
    public static LayoutDiscussionActionsAapBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static LayoutDiscussionActionsAapBinding bind(@NonNull View view, @Nullable androidx.databinding.DataBindingComponent bindingComponent) {
        // A view whose tag names another layout, or that has no tag, throws instead of being
        // mapped into the wrong fields.
        if (!"layout/layout_discussion_actions_aap_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new LayoutDiscussionActionsAapBinding(bindingComponent, view);
    }
}
