/*
 * Shows a non-paged list of forum groups, either every group or only the current user's, chosen by
 * the groupType index passed in the fragment arguments, and lets the user join or leave a group
 * from buttons in each row. Row button taps arrive in onClick, which either starts a join request
 * at once or asks for confirmation before leaving. Join and leave each run a blocking API call on
 * a new thread and then post the changes to the list, and to the main user's forum group list,
 * back to the UI thread. Both onCreateView and createAdapter call extractArgs, so currentGroup is
 * set before the request type or the adapter mode is chosen.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.GroupItem;
import com.obvomex.ObvoMex.api.model.response.JoinGroup;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.data.loader.BaseListAdapter;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.adapter.GroupAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.fragment.dialog.ButtonDialogFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import java.util.ArrayList;
import java.util.List;

public class GroupFragment extends BaseAPIListFragment<GroupItem> implements OnSubItemClickListener<GroupItem> {

    /**
     * Argument key whose int value is a groupType ordinal; extractArgs uses it as an index into
     * groupType.values().
     */
    public static final String GROUP_TYPE = "group_type";
    public static final int GROUP_FILTER_PAGE_REQUEST = 8888;
    /**
     * Stays ALL_GROUP when the fragment has no arguments; it decides both the request type and
     * whether the adapter is built in my-group mode.
     */
    public groupType currentGroup = groupType.ALL_GROUP;
    SharedPref prefs;
    private GroupAdapter mAdapter;

    @Override
    public void onClick(View v, final GroupItem groupItem, final int position) {
        // Dispatches on the id of the tapped sub-view: join starts straight away, leave goes
        // through a dialog first, and any other id is ignored.
        switch (v.getId()) {
            case R.id.item_group_btn_join:
                joinGroup(groupItem, position);
                break;
            case R.id.item_group_btn_leave:
                askUserConfirmation(groupItem, position);
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        setFromUserSearchFragment(true);
    }

    /**
     * Builds a dialog titled with the client name and two buttons; only the "ok" key reaches
     * leaveGroup, while "cancel" or any other key does nothing.
     */
    private void askUserConfirmation(final GroupItem groupItem, final int position) {

        ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(getString(R.string.client_name),
                getString(R.string.message_leave_group),
                ButtonDialogFragment.class.getSimpleName());
        builder.addButton("ok", getString(R.string.button_ok));
        builder.addButton("cancel", getString(R.string.cancel));

        builder.setListener(new IDialogListener() {

            @Override
            public void onDialogAction(String arg0, String buttonKey) {
                if (buttonKey.equals("cancel"))
                    return;

                if (buttonKey.equals("ok")) {

                    leaveGroup(groupItem, position);

                }
            }
        }).showDialog(getBaseActivity());

    }

    /**
     * Sends JoinForumGroup with the group's cms id as the "id" query parameter on a background
     * thread, because requestSync blocks. A reply of "approved" maps to JOINED and adds the group
     * to the main user's forum groups. "pending" maps to REQUESTED and shows the server message as
     * a warning. Any other non-blank status keeps JOIN. A failed reply or a blank status goes to
     * showResponseError.
     */
    private void joinGroup(final GroupItem groupItem, final int position) {
        showProgressDialog(R.string.dialog_msg_wait);

        new Thread(new Runnable() {
            @Override
            public void run() {
                final APIRequest.Builder request = RequestBuilder.getBuilder();
                request.setQueryParameter("id", "" + groupItem.getCms_id());
                JoinGroup response = (JoinGroup) AppDelegate.getAPIClient().requestSync(RequestType.JoinForumGroup, request.build());
                // The progress dialog is closed as soon as the reply arrives, before success is
                // checked, so it closes on the error path too.
                dismissProgressDialog();
                String memberStatus = response.getStatus();
                int status = GroupItem.groupState.JOIN.ordinal();
                if (response.isSuccess() && !StringUtils.isBlank(memberStatus)) {

                    final boolean approved = memberStatus.equals("approved");
                    if (approved) {
                        status = GroupItem.groupState.JOINED.ordinal();
                    } else if (memberStatus.equals("pending")) {
                        status = GroupItem.groupState.REQUESTED.ordinal();
                        showWarningDialog(response.getMessage());
                    }
                    // Copied into a final local so the UI-thread runnable can capture it.
                    final int finalStatus = status;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The passed item is changed only when the status moved off JOIN; the
                            // adapter's row at the same position is then set to the same status
                            // and the list is redrawn.
                            if (finalStatus != GroupItem.groupState.JOIN.ordinal()) {
                                groupItem.setMembership_status(finalStatus);
                            }
                            if (approved) {
                                AppDelegate.getInstance().getMainUser().getForum_groups().add(groupItem);
                            }
                            // This local shadows the outer groupItem and refers to the adapter's
                            // own row at the tapped position.
                            GroupItem groupItem = (GroupItem) mAdapter.getItem(position);
                            groupItem.setMembership_status(finalStatus);
                            mAdapter.notifyDataSetChanged();
                        }
                    });


                } else {
                    showResponseError(response);
                }
            }
        }).start();
    }

    /**
     * Sends LeftForumGroup with the group's cms id on a background thread. Before switching
     * threads it looks up the index of this group with AppUtils.getItemPositionFromList; that
     * index is later removed from the main user's forum groups. On success the adapter is refilled
     * from AppUtils.getAllGroupList() and the group is dropped from the saved group filter.
     */
    private void leaveGroup(final GroupItem groupItem, final int position) {

        showProgressDialog(R.string.dialog_msg_wait);

        new Thread(new Runnable() {
            @Override
            public void run() {

                final APIRequest.Builder request = RequestBuilder.getBuilder();
                request.setQueryParameter("id", "" + groupItem.getCms_id());

                Response response = (Response) AppDelegate.getAPIClient().requestSync(RequestType.LeftForumGroup, request.build());
                final int leavedGroupIndex = AppUtils.getItemPositionFromList(groupItem);

                dismissProgressDialog();
                if (response.isSuccess()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Any exception in this UI update is logged by its message only, so
                            // the steps after the one that failed are skipped.
                            try {
                                // -1 means the group was not found, so nothing is removed from the
                                // user's list.
                                if (leavedGroupIndex != -1) {
                                    AppDelegate.getInstance().getMainUser().getForum_groups().remove(leavedGroupIndex);
                                }
                                mAdapter.clear();
                                mAdapter.addAll(AppUtils.getAllGroupList());
                                mAdapter.notifyDataSetChanged();

                                // Shows the empty-state text once no groups remain after the
                                // refill.
                                if (mAdapter.getCount() == 0)
                                    getNoContentTextView().setVisibility(View.VISIBLE);
                                // Passes the cms id, the _id and the forum flag, the ids as
                                // strings, so the saved filter selection forgets this group.
                                prefs.removeItemIfExist(groupItem.getCms_id() + "", groupItem.get_id() + "", groupItem.isForum_enabled());

                            } catch (Exception e) {
                                AndroidLogger.logException(e.getMessage());
                            }
                        }
                    });
                } else {
                    showResponseError(response);

                }
            }
        }).start();
    }

    /**
     * Arguments are read and prefs is set before the superclass builds the view; leaveGroup later
     * relies on prefs being set.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        extractArgs();
        prefs = SharedPref.getInstance(getActivity());
        setLoderView(((BaseActivity) getBaseActivity()).getLoaderView());
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setListView();
    }

    /**
     * Gives the list a group-specific divider drawn 1 pixel high.
     */
    private void setListView() {
        ListView list = getListView();
        Drawable divider = getResources().getDrawable(R.drawable.divider_group);
        list.setDivider(divider);
        list.setDividerHeight(1);
    }

    /**
     * Reads the arguments again so the my-group flag passed to GroupAdapter matches them.
     * Registers this fragment as the row-button listener and keeps the adapter in mAdapter, which
     * join and leave update by position.
     */
    @Override
    protected BaseListAdapter<GroupItem> createAdapter() {
        extractArgs();
        GroupAdapter adapter = new GroupAdapter(getActivity(), currentGroup == groupType.MY_GROUP);
        adapter.setOnSubItemClickListener(this);
        mAdapter = adapter;
        return mAdapter;
    }

    /**
     * For the my-groups request, the main user's id goes in as a path id; the all-groups request
     * needs no parameters.
     */
    @Override
    protected APIRequest.Builder getRequestBuilder() {
        APIRequest.Builder request = RequestBuilder.getBuilder();
        if (getRequestType() == RequestType.GetMyForumGroup) {
            request.setPathIds(AppDelegate.getInstance().getMainUser().getId());
        }

        return request;
    }

    @Override
    protected boolean isPagingEnabled() {

        return false;
    }

    @Override
    protected RequestType getRequestType() {
        if (currentGroup == groupType.ALL_GROUP)
            return RequestType.GetAllForumGroup;
        else
            return RequestType.GetMyForumGroup;
    }

    /**
     * Without arguments currentGroup is left as it is. A bundle without the key reads 0, which is
     * ALL_GROUP; a value outside 0..1 throws ArrayIndexOutOfBoundsException from values().
     */
    private void extractArgs() {

        Bundle args = getArguments();
        if (args == null)
            return;

        int index = args.getInt(GROUP_TYPE);
        currentGroup = groupType.values()[index];
    }

    @Override
    protected String getNoContentText() {
        return getString(R.string.empty_text_no_group_available);
    }

    @Override
    protected void showDummyContent() {

    }

    @Override
    protected boolean pullDownRefreshEnabled() {
        return false;
    }

    /**
     * Returns early until the adapter exists. In my-group mode, each loaded group whose cms id is
     * missing from AppUtils.getAllGroupList() is marked JOINED and appended to that list. For
     * example, if ids 5 and 7 are loaded and the list already holds 5, only 7 is added.
     */
    @Override
    protected void onDataUpdated() {
        super.onDataUpdated();

        if (mAdapter == null)
            return;

        if (getRequestType() == RequestType.GetMyForumGroup) {
            ArrayList<GroupItem> localList = AppUtils.getAllGroupList();
            List<GroupItem> updateList = mAdapter.getAllItems();
            for (int i = 0; i < updateList.size(); i++) {
                GroupItem loadItem = updateList.get(i);
                if (!isInLoaclList(loadItem, localList)) {
                    loadItem.setMembership_status(GroupItem.groupState.JOINED.ordinal());
                    localList.add(loadItem);
                }
            }

        }
    }

    /**
     * Linear scan comparing cms ids with ==; returns true on the first match and false for an
     * empty list.
     */
    private boolean isInLoaclList(GroupItem loadItem, ArrayList<GroupItem> localList) {

        for (int index = 0; index < localList.size(); index++) {
            GroupItem groupItem = localList.get(index);
            if (loadItem.getCms_id() == groupItem.getCms_id()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Ordinals are what the GROUP_TYPE argument carries: 0 for all groups and 1 for the user's
     * groups.
     */
    public enum groupType {
        ALL_GROUP, MY_GROUP
    }

}
