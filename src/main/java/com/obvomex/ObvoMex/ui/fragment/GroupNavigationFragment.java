/*
 * Drawer panel that lists the groups the user can filter by: forum groups when hosted in
 * ForumActivity, feed groups otherwise, with a leading select-all row when more than one group is
 * listed. The saved selection is a SharedPref string of ids, each wrapped in underscores.
 * getGroupList marks the items from it, counts them into totalSelectedItem and sets doAddAll, and
 * these values go to GroupNavigationAdapter. Apply notifies the GroupApplyCallback and closes the
 * right-hand drawer; Remove clears the saved selection first. setDrawer must be called before
 * either button is tapped, since both close mDrawerLayout.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.GroupItem;
import com.obvomex.ObvoMex.utils.DividerItemDecoration;
import com.obvomex.ObvoMex.ui.activity.ForumActivity;
import com.obvomex.ObvoMex.ui.adapter.GroupNavigationAdapter;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.SharedPref;

import java.util.ArrayList;
import java.util.List;

public class GroupNavigationFragment extends BaseFragment {

    private TextView tvNoContent;
    private TextView tvHeader;

    private DrawerLayout mDrawerLayout;
    private RecyclerView recyclerView;
    private GroupNavigationAdapter groupNavigationAdapter;
    private LinearLayoutManager layoutManager;
    private GroupApplyCallback groupApplyCallback;
    private SharedPref prefs;
    /**
     * True when hosted in ForumActivity; it picks forum or feed groups, which id is matched, which
     * saved selection is read, and which name the header shows.
     */
    private boolean showOnlyForumEnabled;
    private boolean doAddAll;
    /**
     * Number of selected rows, plus one whenever the select-all row is added. getGroupList adds to
     * it, so refreshGroupFilter sets it back to 0 first.
     */
    private int totalSelectedItem;
    private LinearLayout buttonContainer;

    public void setDrawer(DrawerLayout drawerLayout) {
        this.mDrawerLayout = drawerLayout;
    }

    public void setGroupApplyCallback(GroupApplyCallback groupApplyCallback) {
        this.groupApplyCallback = groupApplyCallback;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.navigation_fragment, container, false);
        showOnlyForumEnabled = (getActivity() instanceof ForumActivity);
        prefs = SharedPref.getInstance(getActivity());
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        tvHeader = (TextView) rootView.findViewById(R.id.tvHeader);
        tvNoContent = (TextView) rootView.findViewById(R.id.tvNoContent);
        buttonContainer = (LinearLayout) rootView.findViewById(R.id.ll_button_container);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

        // getGroupList must run before the adapter is built, because it sets the totalSelectedItem
        // and doAddAll values the constructor takes. It also needs the views found above, because
        // it toggles their visibility.
        List<GroupItem> groupItemList = getGroupList();
        groupNavigationAdapter = new GroupNavigationAdapter(getContext(), prefs, showOnlyForumEnabled, totalSelectedItem, doAddAll);
        groupNavigationAdapter.addAll(groupItemList);
        recyclerView.setAdapter(groupNavigationAdapter);

        final Button btnApply = (Button) rootView.findViewById(R.id.button_apply);
        btnApply.setVisibility(View.VISIBLE);
        btnApply.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(getActivity()));
        btnApply.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The callback is optional, but the drawer is closed either way.
                if (groupApplyCallback != null)
                    groupApplyCallback.onApplyGroupFilter();
                mDrawerLayout.closeDrawer(Gravity.RIGHT);
            }
        });

        final Button btnRemove = (Button) rootView.findViewById(R.id.button_remove);
        btnRemove.setVisibility(View.VISIBLE);
        btnRemove.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(getActivity()));
        btnRemove.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clears the saved selection for the current list kind before the callback, so the
                // callback sees no filter.
                resetGroupFilter(showOnlyForumEnabled);
                if (groupApplyCallback != null)
                    groupApplyCallback.onApplyGroupFilter();
                mDrawerLayout.closeDrawer(Gravity.RIGHT);
            }
        });

        return rootView;
    }

    private List<GroupItem> getGroupList() {
        String selectedGroup = prefs.getGroupList(showOnlyForumEnabled);
        List<GroupItem> addNewList = new ArrayList<>();
        ArrayList<GroupItem> groupList;
        if (showOnlyForumEnabled) {
            groupList = AppUtils.getAllForumGroupList();
        } else {
            groupList = AppUtils.getAllFeedGroupList();
        }
        int selctedGrp = 0;
        for (int i = 0; i < groupList.size(); i++) {
            GroupItem item = groupList.get(i);
            addNewList.add(item);
            // A forum group with _id 12 gives "_12_"; the underscores mean id 1, as "_1_", does
            // not match inside "_12_".
            String propId = "_" + (showOnlyForumEnabled ? item.get_id() : item.getCms_id()) + "_";
            if (selectedGroup.contains(propId)) {
                item.setLocallySelected(true);
                selctedGrp++;
                // selctedGrp decides whether select-all is checked; totalSelectedItem is handed to
                // the adapter.
                totalSelectedItem++;
            } else {
                item.setLocallySelected(false);
            }
        }
        // Select-all is checked only when every group is selected: 3 of 3 selected gives checked,
        // 2 of 3 gives unchecked. It adds one to totalSelectedItem whether checked or not.
        if (addNewList.size() > 1)//Add this select all item only if size greater than 1
        {
            addNewList.add(0, getAllGoupItem(groupList.size() == selctedGrp));
            totalSelectedItem++;
            doAddAll = true;
        } else {
            doAddAll = false;
        }
        // With no groups, the empty text is shown and the Apply/Remove buttons are hidden.
        if (addNewList.size() == 0) {
            tvNoContent.setVisibility(View.VISIBLE);
            buttonContainer.setVisibility(View.GONE);
        } else {
            tvNoContent.setVisibility(View.GONE);
            buttonContainer.setVisibility(View.VISIBLE);
        }
        tvHeader.setText(getGroupHeader());
        tvHeader.setVisibility(View.VISIBLE);
        return addNewList;
    }


    /**
     * Fills the same format string with the client's feed name, or with its forum name in forum
     * mode.
     */
    private String getGroupHeader() {
        if (!showOnlyForumEnabled) {
            return String.format(getActivity().getString(R.string.filter_forum), AppSession.getInstance().getObvoMexClient().getFeed_name());
        }
        return String.format(getActivity().getString(R.string.filter_forum), AppSession.getInstance().getObvoMexClient().getForum_name());
    }

    /**
     * Title-only item with no ids; its checked state mirrors whether every group is selected.
     */
    private GroupItem getAllGoupItem(boolean isChecked) {
        GroupItem item = new GroupItem();
        item.setTitle(getActivity().getString(R.string.select_all_groups));
        item.setLocallySelected(isChecked);
        return item;
    }

    /**
     * Clears the saved selection for the given kind, resets the adapter's selection and redraws
     * it.
     */
    public void resetGroupFilter(boolean isForum) {
        prefs.clearGroupList(isForum);
        groupNavigationAdapter.resetGroupFilter();
        groupNavigationAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds the rows from the saved selection; doAddAll is pushed to the adapter before addAll,
     * and the new total after it.
     */
    public void refreshGroupFilter() {
        totalSelectedItem = 0;
        List<GroupItem> items = getGroupList();
        groupNavigationAdapter.clear();
        groupNavigationAdapter.setDoAddAll(doAddAll);
        groupNavigationAdapter.addAll(items);
        groupNavigationAdapter.setTotalSelectedItems(totalSelectedItem);
        groupNavigationAdapter.notifyDataSetChanged();
    }

    public interface GroupApplyCallback {
        void onApplyGroupFilter();
    }

}
