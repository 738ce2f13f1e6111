/*
 * Gives callers typed references to every view in the product variant screen's layout: the image
 * pager and its indicator, price and stock text, variant list, quantity control, gift-message
 * inputs, continue button and web view. Instances come only from the static inflate and bind
 * methods. Those methods check the root view's tag before the constructor walks the hierarchy once
 * and fills every field. No binding variables are declared, so executeBindings has nothing to push
 * into views and only clears the dirty state that invalidateAll sets.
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

public class ActivityProductVariantBinding extends ViewDataBinding {

    /**
     * Null tells mapBindings there are no included layouts to resolve for this layout.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * Maps each view id to its slot in the array that mapBindings returns. Slots 2 to 18 are
     * reached through this table. Slots 0 and 1 are the root and its first child, which have no
     * entry here; the constructor clears their tags after mapping.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.vpImg, 2);
        sViewsWithIds.put(R.id.ivEmptyView, 3);
        sViewsWithIds.put(R.id.circularPagerIndicator, 4);
        sViewsWithIds.put(R.id.tvPName, 5);
        sViewsWithIds.put(R.id.tcvPrice, 6);
        sViewsWithIds.put(R.id.tvStockAlert, 7);
        sViewsWithIds.put(R.id.rvVariant, 8);
        sViewsWithIds.put(R.id.btnQty, 9);
        sViewsWithIds.put(R.id.send_as_gift_checkbox, 10);
        sViewsWithIds.put(R.id.input_box_send_as_a_gift, 11);
        sViewsWithIds.put(R.id.etGiftComments, 12);
        sViewsWithIds.put(R.id.char_limit, 13);
        sViewsWithIds.put(R.id.btnsave_continue, 14);
        sViewsWithIds.put(R.id.tvContinue, 15);
        sViewsWithIds.put(R.id.tvTitle, 16);
        sViewsWithIds.put(R.id.tvDescription, 17);
        sViewsWithIds.put(R.id.webView, 18);
    }
    // views
    public final com.obvomex.ObvoMex.ui.custom.MultipleSelectedDropDownListLable btnQty;
    public final android.widget.RelativeLayout btnsaveContinue;
    public final com.obvomex.ObvoMex.ui.widget.base.BaseTextView charLimit;
    public final com.obvomex.ObvoMex.ui.widget.CirclePageIndicator circularPagerIndicator;
    public final com.obvomex.ObvoMex.ui.widget.base.BaseCustomEditText etGiftComments;
    public final android.widget.LinearLayout inputBoxSendAsAGift;
    public final android.widget.ImageView ivEmptyView;
    /**
     * These two have no id, so they stay private and are held only so their tags can be cleared in
     * the constructor.
     */
    private final androidx.core.widget.NestedScrollView mboundView0;
    private final android.widget.LinearLayout mboundView1;
    public final androidx.recyclerview.widget.RecyclerView rvVariant;
    public final android.widget.CheckBox sendAsGiftCheckbox;
    public final com.obvomex.ObvoMex.ui.widget.RobotoRegularTextView tcvPrice;
    public final com.obvomex.ObvoMex.ui.widget.base.BaseTextView tvContinue;
    public final com.obvomex.ObvoMex.ui.widget.RobotoMediumTextView tvDescription;
    public final com.obvomex.ObvoMex.ui.widget.RobotoBoldTextView tvPName;
    public final com.obvomex.ObvoMex.ui.widget.RobotoItalicTextView tvStockAlert;
    public final com.obvomex.ObvoMex.ui.widget.RobotoMediumTextView tvTitle;
    public final com.obvomex.ObvoMex.ui.widget.CustomViewPager vpImg;
    public final android.webkit.WebView webView;

    /**
     * Starts with every bit set so the binding counts as pending from the start; the constructor's
     * call to invalidateAll then replaces it with 0x1.
     */
    private long mDirtyFlags = -1L;

    @SuppressWarnings("unchecked")
    public ActivityProductVariantBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Scans the root's hierarchy once and returns 19 slots, enough for index 18, the largest
        // used below. A smaller size would make those array reads throw
        // ArrayIndexOutOfBoundsException.
        final Object[] bindings = mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds);
        this.btnQty = (com.obvomex.ObvoMex.ui.custom.MultipleSelectedDropDownListLable) bindings[9];
        this.btnsaveContinue = (android.widget.RelativeLayout) bindings[14];
        this.charLimit = (com.obvomex.ObvoMex.ui.widget.base.BaseTextView) bindings[13];
        this.circularPagerIndicator = (com.obvomex.ObvoMex.ui.widget.CirclePageIndicator) bindings[4];
        this.etGiftComments = (com.obvomex.ObvoMex.ui.widget.base.BaseCustomEditText) bindings[12];
        this.inputBoxSendAsAGift = (android.widget.LinearLayout) bindings[11];
        this.ivEmptyView = (android.widget.ImageView) bindings[3];
        this.mboundView0 = (androidx.core.widget.NestedScrollView) bindings[0];
        // Clearing the tag removes the marker used to locate this view during mapping, so it is
        // not left on the view.
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.rvVariant = (androidx.recyclerview.widget.RecyclerView) bindings[8];
        this.sendAsGiftCheckbox = (android.widget.CheckBox) bindings[10];
        this.tcvPrice = (com.obvomex.ObvoMex.ui.widget.RobotoRegularTextView) bindings[6];
        this.tvContinue = (com.obvomex.ObvoMex.ui.widget.base.BaseTextView) bindings[15];
        this.tvDescription = (com.obvomex.ObvoMex.ui.widget.RobotoMediumTextView) bindings[17];
        this.tvPName = (com.obvomex.ObvoMex.ui.widget.RobotoBoldTextView) bindings[5];
        this.tvStockAlert = (com.obvomex.ObvoMex.ui.widget.RobotoItalicTextView) bindings[7];
        this.tvTitle = (com.obvomex.ObvoMex.ui.widget.RobotoMediumTextView) bindings[16];
        this.vpImg = (com.obvomex.ObvoMex.ui.widget.CustomViewPager) bindings[2];
        this.webView = (android.webkit.WebView) bindings[18];
        // Stores this binding on the root view so DataBindingUtil can return the same instance for
        // that view later.
        setRootTag(root);
        // Marks the binding dirty and schedules its first executeBindings pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs because 0x1 is the only bit this class uses, so any
                // nonzero value means a rebind is due.
                mDirtyFlags = 0x1L;
        }
        // requestRebind schedules executeBindings instead of running it here.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Reads under the same lock as the writers so a flag set on another thread is seen.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // With no declared variables, every id is accepted and nothing is stored, so true says
        // nothing about the id passed.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so a field change never triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        // Copies and clears the flags under the lock, so a request made during this pass is kept
        // for the next one. No view is updated because no variables exist to apply.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    @NonNull
    public static ActivityProductVariantBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the app-wide default component. With attachToRoot true, the inflated layout is
        // added to root.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityProductVariantBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable androidx.databinding.DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates the layout and returns its binding, resolving layout params
        // against root when one is given.
        return (ActivityProductVariantBinding)DataBindingUtil.<ActivityProductVariantBinding>inflate(inflater, com.obvomex.ObvoMex.R.layout.activity_product_variant, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ActivityProductVariantBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityProductVariantBinding inflate(@NonNull LayoutInflater inflater, @Nullable androidx.databinding.DataBindingComponent bindingComponent) {
        // Inflates with no parent and without attaching, then sends the result through bind and
        // its tag check.
        return bind(inflater.inflate(com.obvomex.ObvoMex.R.layout.activity_product_variant, null, false), bindingComponent);
    }
    @NonNull
    public static ActivityProductVariantBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityProductVariantBinding bind(@NonNull View view, @Nullable androidx.databinding.DataBindingComponent bindingComponent) {
        // The root's tag names the layout it came from. A view from any other layout, or one with
        // no tag, throws here instead of being mapped into the wrong fields.
        if (!"layout/activity_product_variant_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityProductVariantBinding(bindingComponent, view);
    }
}
