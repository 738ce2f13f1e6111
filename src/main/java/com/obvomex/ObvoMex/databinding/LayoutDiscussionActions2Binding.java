/*
 * Gives callers typed references to the discussion action bar's like, comment, menu and captioning
 * icons and its two text views, and toggles two views' visibility from a guest settings object.
 * Callers obtain the binding through inflate or bind, then call setLikecommentsh. That setter sets
 * dirty bit 0x2 and requests a rebind. executeBindings later reads the header flag from the
 * settings and leaves exactly one of actionsLayout and mboundView1 visible. The commentVisible
 * variable is only stored and returned; setting it changes no view.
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

public class LayoutDiscussionActions2Binding extends ViewDataBinding {

    /**
     * Null tells mapBindings there are no included layouts to resolve.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * Slots 3 to 8 are reached by id through this table. Slots 0 to 2 (the root, mboundView1 and
     * actionsLayout) are not listed here; the constructor clears their tags after mapping.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.ivLike, 3);
        sViewsWithIds.put(R.id.ivComment, 4);
        sViewsWithIds.put(R.id.ivCardActionMenu, 5);
        sViewsWithIds.put(R.id.closed_captioning_button, 6);
        sViewsWithIds.put(R.id.tv_comment, 7);
        sViewsWithIds.put(R.id.tvCardType, 8);
    }
    // views
    public final android.widget.LinearLayout actionsLayout;
    public final android.widget.ImageView closedCaptioningButton;
    public final android.widget.ImageView ivCardActionMenu;
    public final android.widget.ImageView ivComment;
    public final android.widget.ImageView ivLike;
    private final android.widget.RelativeLayout mboundView0;
    private final android.view.View mboundView1;
    public final com.obvomex.ObvoMex.ui.widget.base.BaseTextView tvCardType;
    public final com.obvomex.ObvoMex.ui.widget.base.BaseTextView tvComment;
    // variables
    private java.lang.Boolean mCommentVisible;
    /**
     * The settings object that decides visibility. When it is null, the header flag is treated as
     * false.
     */
    private com.obvomex.ObvoMex.data.like_comment_enable_disable.GuestUserSettings mLikecommentsh;

    /**
     * Bit 0x2 means mLikecommentsh changed and bit 0x4 means invalidateAll ran. The initial -1 is
     * replaced by 0x4 in the constructor.
     */
    private long mDirtyFlags = -1L;

    @SuppressWarnings("unchecked")
    public LayoutDiscussionActions2Binding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Nine slots cover indices 0 to 8, the largest being tvCardType's 8.
        final Object[] bindings = mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds);
        this.actionsLayout = (android.widget.LinearLayout) bindings[2];
        this.actionsLayout.setTag(null);
        this.closedCaptioningButton = (android.widget.ImageView) bindings[6];
        this.ivCardActionMenu = (android.widget.ImageView) bindings[5];
        this.ivComment = (android.widget.ImageView) bindings[4];
        this.ivLike = (android.widget.ImageView) bindings[3];
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.view.View) bindings[1];
        this.mboundView1.setTag(null);
        this.tvCardType = (com.obvomex.ObvoMex.ui.widget.base.BaseTextView) bindings[8];
        this.tvComment = (com.obvomex.ObvoMex.ui.widget.base.BaseTextView) bindings[7];
        setRootTag(root);
        // The first pass runs with null settings, so actionsLayout ends visible and mboundView1
        // gone.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning 0x4 drops any pending 0x2. That loses nothing, because 0x4 alone
                // already passes the 0x6 test in executeBindings.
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
        this.mCommentVisible = CommentVisible;
    }
    public java.lang.Boolean getCommentVisible() {
        return mCommentVisible;
    }
    public void setLikecommentsh(@Nullable com.obvomex.ObvoMex.data.like_comment_enable_disable.GuestUserSettings Likecommentsh) {
        this.mLikecommentsh = Likecommentsh;
        synchronized(this) {
            // ORing keeps a pending 0x4 from invalidateAll. Then notifyPropertyChanged(2) alerts
            // listeners registered for id 2, and requestRebind schedules executeBindings.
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
            // Snapshot and clear under the lock, so a setter call made during this pass leaves its
            // bit for the next pass.
            mDirtyFlags = 0;
        }
        int likecommentshLayoutVisibility = 0;
        int likecommentshLayoutVisibility1 = 0;
        com.obvomex.ObvoMex.data.like_comment_enable_disable.GuestUserSettings likecommentsh = mLikecommentsh;
        boolean likecommentshShowlikecmtshrheader = false;

        // 0x6 is 0x2 | 0x4, so visibilities are recomputed after a new settings object or a full
        // invalidate. For example, flags 0x2 give 0x2 & 0x6 = 0x2, which is nonzero, so this block
        // runs.
        if ((dirtyFlags & 0x6L) != 0) {

                // With null settings the header flag keeps its default of false.
                if (likecommentsh != null) {
                    // read likecommentsh.isShow_like_cmt_shr_header()
                    likecommentshShowlikecmtshrheader = likecommentsh.isShow_like_cmt_shr_header();
                }
            // Bits 0x8 to 0x40 are set only on the local copy, after mDirtyFlags was cleared, so
            // they never leave the binding pending.
            if((dirtyFlags & 0x6L) != 0) {
                if(likecommentshShowlikecmtshrheader) {
                        dirtyFlags |= 0x10L;
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x8L;
                        dirtyFlags |= 0x20L;
                }
            }


                // read likecommentsh.isShow_like_cmt_shr_header() ? View.GONE : View.VISIBLE
                likecommentshLayoutVisibility = ((likecommentshShowlikecmtshrheader) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                // read likecommentsh.isShow_like_cmt_shr_header() ? View.VISIBLE : View.GONE
                likecommentshLayoutVisibility1 = ((likecommentshShowlikecmtshrheader) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // Example: header true gives actionsLayout GONE and mboundView1 VISIBLE; false, or null
        // settings, gives the reverse. Views are touched only when the 0x6 test passes.
        if ((dirtyFlags & 0x6L) != 0) {

            this.actionsLayout.setVisibility(likecommentshLayoutVisibility);
            this.mboundView1.setVisibility(likecommentshLayoutVisibility1);
        }
    }
    @NonNull
    public static LayoutDiscussionActions2Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the app-wide default component; with attachToRoot true the layout is added to root.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static LayoutDiscussionActions2Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable androidx.databinding.DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates the layout and returns its binding.
        return (LayoutDiscussionActions2Binding)DataBindingUtil.<LayoutDiscussionActions2Binding>inflate(inflater, com.obvomex.ObvoMex.R.layout.layout_discussion_actions_2, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static LayoutDiscussionActions2Binding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static LayoutDiscussionActions2Binding inflate(@NonNull LayoutInflater inflater, @Nullable androidx.databinding.DataBindingComponent bindingComponent) {
        // Inflates with no parent and without attaching, then sends the view through bind's tag
        // check.
        return bind(inflater.inflate(com.obvomex.ObvoMex.R.layout.layout_discussion_actions_2, null, false), bindingComponent);
    }
    @NonNull
    public static LayoutDiscussionActions2Binding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static LayoutDiscussionActions2Binding bind(@NonNull View view, @Nullable androidx.databinding.DataBindingComponent bindingComponent) {
        // A view whose tag names another layout, or that has no tag, throws instead of being
        // mapped into the wrong fields.
        if (!"layout/layout_discussion_actions_2_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new LayoutDiscussionActions2Binding(bindingComponent, view);
    }
}
