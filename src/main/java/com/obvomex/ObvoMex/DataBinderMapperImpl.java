package com.obvomex.ObvoMex;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obvomex.ObvoMex.databinding.ActivityProductVariantBinding;
import com.obvomex.ObvoMex.databinding.LayoutDiscussionActions2Binding;
import com.obvomex.ObvoMex.databinding.LayoutDiscussionActionsAapBinding;
import com.obvomex.ObvoMex.databinding.LayoutDiscussionActionsAapCardBinding;
import com.obvomex.ObvoMex.databinding.LayoutDiscussionActionsAapNewCardBinding;
import com.obvomex.ObvoMex.databinding.LayoutDiscussionActionsBinding;
import com.obvomex.ObvoMex.databinding.LayoutDiscussionActionsNew2Binding;
import com.obvomex.ObvoMex.databinding.LayoutDiscussionActionsNewBinding;
import com.obvomex.ObvoMex.databinding.LayoutDiscussionActionsNewCrBinding;
import com.obvomex.ObvoMex.databinding.PortraitAvpMetadataOverlayBinding;

import java.util.HashMap;

/**
 * Normally written by the data-binding compiler: builds the app's committed *Binding class for a layout id.
 * Each binding layout's root carries the tag "layout/&lt;name&gt;_0"; a root with another tag is refused.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    private static final int LAYOUT_ACTIVITYPRODUCTVARIANT = 1;
    private static final int LAYOUT_LAYOUTDISCUSSIONACTIONS = 2;
    private static final int LAYOUT_LAYOUTDISCUSSIONACTIONS2 = 3;
    private static final int LAYOUT_LAYOUTDISCUSSIONACTIONSAAP = 4;
    private static final int LAYOUT_LAYOUTDISCUSSIONACTIONSAAPCARD = 5;
    private static final int LAYOUT_LAYOUTDISCUSSIONACTIONSAAPNEWCARD = 6;
    private static final int LAYOUT_LAYOUTDISCUSSIONACTIONSNEW = 7;
    private static final int LAYOUT_LAYOUTDISCUSSIONACTIONSNEW2 = 8;
    private static final int LAYOUT_LAYOUTDISCUSSIONACTIONSNEWCR = 9;
    private static final int LAYOUT_PORTRAITAVPMETADATAOVERLAY = 10;

    private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(10);

    static {
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_product_variant, LAYOUT_ACTIVITYPRODUCTVARIANT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_discussion_actions, LAYOUT_LAYOUTDISCUSSIONACTIONS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_discussion_actions_2, LAYOUT_LAYOUTDISCUSSIONACTIONS2);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_discussion_actions_aap, LAYOUT_LAYOUTDISCUSSIONACTIONSAAP);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_discussion_actions_aap_card, LAYOUT_LAYOUTDISCUSSIONACTIONSAAPCARD);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_discussion_actions_aap_new_card, LAYOUT_LAYOUTDISCUSSIONACTIONSAAPNEWCARD);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_discussion_actions_new, LAYOUT_LAYOUTDISCUSSIONACTIONSNEW);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_discussion_actions_new_2, LAYOUT_LAYOUTDISCUSSIONACTIONSNEW2);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_discussion_actions_new_cr, LAYOUT_LAYOUTDISCUSSIONACTIONSNEWCR);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.portrait_avp_metadata_overlay, LAYOUT_PORTRAITAVPMETADATAOVERLAY);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if (localizedLayoutId > 0) {
            final Object tag = view.getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch (localizedLayoutId) {
                case LAYOUT_ACTIVITYPRODUCTVARIANT:
                    if ("layout/activity_product_variant_0".equals(tag)) {
                        return new ActivityProductVariantBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_product_variant is invalid. Received: " + tag);
                case LAYOUT_LAYOUTDISCUSSIONACTIONS:
                    if ("layout/layout_discussion_actions_0".equals(tag)) {
                        return new LayoutDiscussionActionsBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_discussion_actions is invalid. Received: " + tag);
                case LAYOUT_LAYOUTDISCUSSIONACTIONS2:
                    if ("layout/layout_discussion_actions_2_0".equals(tag)) {
                        return new LayoutDiscussionActions2Binding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_discussion_actions_2 is invalid. Received: " + tag);
                case LAYOUT_LAYOUTDISCUSSIONACTIONSAAP:
                    if ("layout/layout_discussion_actions_aap_0".equals(tag)) {
                        return new LayoutDiscussionActionsAapBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_discussion_actions_aap is invalid. Received: " + tag);
                case LAYOUT_LAYOUTDISCUSSIONACTIONSAAPCARD:
                    if ("layout/layout_discussion_actions_aap_card_0".equals(tag)) {
                        return new LayoutDiscussionActionsAapCardBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_discussion_actions_aap_card is invalid. Received: " + tag);
                case LAYOUT_LAYOUTDISCUSSIONACTIONSAAPNEWCARD:
                    if ("layout/layout_discussion_actions_aap_new_card_0".equals(tag)) {
                        return new LayoutDiscussionActionsAapNewCardBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_discussion_actions_aap_new_card is invalid. Received: " + tag);
                case LAYOUT_LAYOUTDISCUSSIONACTIONSNEW:
                    if ("layout/layout_discussion_actions_new_0".equals(tag)) {
                        return new LayoutDiscussionActionsNewBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_discussion_actions_new is invalid. Received: " + tag);
                case LAYOUT_LAYOUTDISCUSSIONACTIONSNEW2:
                    if ("layout/layout_discussion_actions_new_2_0".equals(tag)) {
                        return new LayoutDiscussionActionsNew2Binding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_discussion_actions_new_2 is invalid. Received: " + tag);
                case LAYOUT_LAYOUTDISCUSSIONACTIONSNEWCR:
                    if ("layout/layout_discussion_actions_new_cr_0".equals(tag)) {
                        return new LayoutDiscussionActionsNewCrBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_discussion_actions_new_cr is invalid. Received: " + tag);
                case LAYOUT_PORTRAITAVPMETADATAOVERLAY:
                    if ("layout/portrait_avp_metadata_overlay_0".equals(tag)) {
                        return new PortraitAvpMetadataOverlayBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for portrait_avp_metadata_overlay is invalid. Received: " + tag);
            }
        }
        return null;
    }

    /** None of the app's binding layouts has a merge root, so there is never more than one root view. */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        if (views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if (localizedLayoutId > 0) {
            final Object tag = views[0].getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
        return tmpVal == null ? 0 : tmpVal;
    }

    @Override
    public String convertBrIdToString(int localId) {
        return InnerBrLookup.sKeys.get(localId);
    }

    private static class InnerBrLookup {
        static final SparseArray<String> sKeys = new SparseArray<String>(3);

        static {
            sKeys.put(0, "_all");
            sKeys.put(2, "likecommentsh");
            sKeys.put(3, "commentVisible");
        }
    }

    private static class InnerLayoutIdLookup {
        static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(10);

        static {
            sKeys.put("layout/activity_product_variant_0", R.layout.activity_product_variant);
            sKeys.put("layout/layout_discussion_actions_0", R.layout.layout_discussion_actions);
            sKeys.put("layout/layout_discussion_actions_2_0", R.layout.layout_discussion_actions_2);
            sKeys.put("layout/layout_discussion_actions_aap_0", R.layout.layout_discussion_actions_aap);
            sKeys.put("layout/layout_discussion_actions_aap_card_0", R.layout.layout_discussion_actions_aap_card);
            sKeys.put("layout/layout_discussion_actions_aap_new_card_0", R.layout.layout_discussion_actions_aap_new_card);
            sKeys.put("layout/layout_discussion_actions_new_0", R.layout.layout_discussion_actions_new);
            sKeys.put("layout/layout_discussion_actions_new_2_0", R.layout.layout_discussion_actions_new_2);
            sKeys.put("layout/layout_discussion_actions_new_cr_0", R.layout.layout_discussion_actions_new_cr);
            sKeys.put("layout/portrait_avp_metadata_overlay_0", R.layout.portrait_avp_metadata_overlay);
        }
    }
}
