/*
 * Holds the views of an inflated discussion-actions row as fields and sets their visibility from a
 * GuestUserSettings value. The constructor looks up the views, clears their binding tags and marks
 * everything dirty. setLikecommentsh adds a dirty bit and asks for a rebind. executeBindings then
 * reads the settings and sets the visibility of actionsLayout, mboundView1 and tvLikeCount.
 * mDirtyFlags is the state shared between the setters and the bind pass, and it is only read or
 * written while holding the object's lock. The static inflate and bind methods create instances.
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

public class LayoutDiscussionActionsNew2Binding extends ViewDataBinding {

    /**
     * There are no included layouts, so mapBindings receives null for them.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    private static final SparseIntArray sViewsWithIds;

    static {

        // Maps view ids to slots in the bindings array for views found by id. Slots 0 to 3 are not
        // listed here; they belong to the views whose tags the constructor later clears.
        sViewsWithIds = new SparseIntArray();

        sViewsWithIds.put(R.id.ivLike, 4);

        sViewsWithIds.put(R.id.ivComment, 5);

        sViewsWithIds.put(R.id.tv_comment_count, 6);

        sViewsWithIds.put(R.id.ivCardActionMenu, 7);

        sViewsWithIds.put(R.id.closed_captioning_button, 8);

        sViewsWithIds.put(R.id.tv_comment, 9);

        sViewsWithIds.put(R.id.tvCardType, 10);

    }



    private Boolean mCommentVisible;



    /**
     * Supplies the show flags that executeBindings reads. When it is null, every flag stays false.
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
     * Bit set of pending work: 0x2 means mLikecommentsh changed and 0x4 means a full rebind. The
     * starting value -1 is replaced by 0x4 when the constructor calls invalidateAll.
     */
    private long mDirtyFlags = -1L;



    public LayoutDiscussionActionsNew2Binding(DataBindingComponent bindingComponent, View root) {

        super(bindingComponent, root, 0);

        // Eleven slots, indices 0 to 10, one for each index read below.
        final Object[] bindings = mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds);

        this.actionsLayout = (LinearLayout) bindings[2];

        // The binding tag is needed only to find the view, so it is cleared afterwards. Only
        // actionsLayout, mboundView0, mboundView1 and tvLikeCount are tag-found here.
        this.actionsLayout.setTag(null);

        this.closedCaptioningButton = (ImageView) bindings[8];

        this.ivCardActionMenu = (ImageView) bindings[7];

        this.ivComment = (ImageView) bindings[5];

        this.ivLike = (ImageView) bindings[4];

        this.mboundView0 = (RelativeLayout) bindings[0];

        this.mboundView0.setTag(null);

        this.mboundView1 = (View) bindings[1];

        this.mboundView1.setTag(null);

        this.tvCardType = (BaseTextView) bindings[10];

        this.tvComment = (BaseTextView) bindings[9];

        this.tvCommentCount = (BaseTextView) bindings[6];

        this.tvLikeCount = (BaseTextView) bindings[3];

        this.tvLikeCount.setTag(null);

        // Stores this binding on the root view so that DataBindingUtil can find it from the view
        // later.
        setRootTag(root);

        // Schedules the first bind, so the views get visibilities even if no settings are ever
        // set.
        invalidateAll();
    }



    @Override
    public void invalidateAll() {
        synchronized (this) {
            // This is an assignment, not an OR, so earlier bits are dropped and only the
            // full-rebind bit remains. Because 0x4 & 0x6 is nonzero, the next executeBindings
            // applies every visibility.
            mDirtyFlags = 0x4L;
        }

        requestRebind();
    }



    @Override
    public boolean hasPendingBindings() {

        synchronized (this) {

            // Any set bit counts as pending, not only 0x2 or 0x4.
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

            // A value that is not a Boolean fails this cast with a ClassCastException; null passes
            // through.
            setCommentVisible((java.lang.Boolean) variable);

        } else if (2 == variableId) {

            setLikecommentsh((GuestUserSettings) variable);

        } else {

            // Returning false tells the caller that this binding has no variable with that id.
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

            // The bit must be set before requestRebind so that the pass it schedules sees the
            // change.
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

            // Copying and clearing together under the lock means a setter that runs during this
            // pass sets fresh bits for the next pass instead of losing them.
            dirtyFlags = mDirtyFlags;

            mDirtyFlags = 0;

        }

        GuestUserSettings likecommentsh = mLikecommentsh;
        boolean showLike = false;

        int tvLikeCountVISIBLE = 0;
        boolean showCardHeader = false;

        int headerVISIBLE = 0;
        int actionsVISIBLE = 0;



        // The mask 0x6 covers both the settings bit 0x2 and the full-rebind bit 0x4. For example,
        // right after construction dirtyFlags is 0x4, and 0x4 & 0x6 = 4, so this block runs.
        if ((dirtyFlags & 0x6L) != 0) {

            // With null settings, both flags stay false, so tvLikeCount and actionsLayout end up
            // VISIBLE and mboundView1 GONE.
            if (likecommentsh != null) {

                showLike = likecommentsh.isShow_like();

                showCardHeader = likecommentsh.isShow_like_cmt_shr_header();

            }

            // The branch bits set below change only the local copy; mDirtyFlags was already
            // cleared above.
            if ((dirtyFlags & 0x6L) != 0) {

                if (showLike) {

                    dirtyFlags |= 0x40L;

                } else {

                    dirtyFlags |= 0x20L;

                }

            }

            if ((dirtyFlags & 0x6L) != 0) {

                if (showCardHeader) {

                    dirtyFlags |= 0x10L;

                    dirtyFlags |= 0x100L;

                } else {

                    dirtyFlags |= 0x8L;

                    dirtyFlags |= 0x80L;

                }

            }

            // A true isShow_like result hides tvLikeCount, and false shows it.
            tvLikeCountVISIBLE = ((showLike) ? (View.GONE) : (View.VISIBLE));

            // the header flag hides actionsLayout and shows mboundView1
            headerVISIBLE = ((showCardHeader) ? (View.GONE) : (View.VISIBLE));

            // This is always the opposite of headerVISIBLE, so exactly one of actionsLayout and
            // mboundView1 is VISIBLE and the other GONE.
            actionsVISIBLE = ((showCardHeader) ? (View.VISIBLE) : (View.GONE));

        }

        // Uses the same mask as above, so the views are touched only when the values were just
        // computed. Otherwise the zero defaults, which equal View.VISIBLE, would be written.
        if ((dirtyFlags & 0x6L) != 0) {

            this.actionsLayout.setVisibility(headerVISIBLE);

            this.mboundView1.setVisibility(actionsVISIBLE);

            this.tvLikeCount.setVisibility(tvLikeCountVISIBLE);

        }

    }



    public static LayoutDiscussionActionsNew2Binding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {

        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static LayoutDiscussionActionsNew2Binding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {

        // Inflates the layout through DataBindingUtil and casts the returned binding to this type.
        return (LayoutDiscussionActionsNew2Binding)DataBindingUtil.<ViewDataBinding>inflate(inflater, com.obvomex.ObvoMex.R.layout.layout_discussion_actions_new_2, root, attachToRoot, bindingComponent);

    }

    public static LayoutDiscussionActionsNew2Binding inflate(LayoutInflater inflater) {

        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static LayoutDiscussionActionsNew2Binding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {

        // Inflates with no parent and attachToRoot false, so the root gets no layout params from a
        // parent; bind then checks its tag.
        return bind(inflater.inflate(com.obvomex.ObvoMex.R.layout.layout_discussion_actions_new_2, null, false), bindingComponent);
    }

    public static LayoutDiscussionActionsNew2Binding bind(View view) {

        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static LayoutDiscussionActionsNew2Binding bind(View view, DataBindingComponent bindingComponent) {

        // The root must carry this exact layout tag; a view from another layout, or one with no
        // tag, is rejected with the exception below.
        if (!"layout/layout_discussion_actions_new_2_0".equals(view.getTag())) {

            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());

        }

        return new LayoutDiscussionActionsNew2Binding(bindingComponent, view);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {

        // The superclass was given zero observed fields in the constructor, so there is no field
        // change to handle.
        return false;
    }

}
