/*
 * Supplies a three-page tab host. getPageCount fixes the count at three, and getPageTitle and
 * getItem map positions 0, 1 and 2 to my-discussions, conversations and notifications, in that
 * order. App actions raised inside it are passed upward, to the parent fragment first and
 * otherwise to the activity.
 */
package com.obvomex.ObvoMex.ui.fragment.activity;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ui.fragment.AppNavigator;
import com.obvomex.ObvoMex.ui.fragment.TabPageFragment;

public class ActivityTabFragment extends TabPageFragment implements AppNavigator {
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected CharSequence getTitle() {
        return super.getTitle();
    }

    /**
     * Any position outside 0–2 throws, so these titles must stay in step with getItem and
     * getPageCount.
     */
    @Override
    public CharSequence getPageTitle(int position) {

        switch (position) {
            case 0:
                return getString(R.string.title_page_my_discussions);
            case 1:
                return getString(R.string.title_page_conversations);
            case 2:
                return getString(R.string.title_page_notifications);
            default:
                throw new IllegalArgumentException("position > count");
        }
    }

    /**
     * Each call builds a new child fragment with an empty argument bundle; nothing is cached here.
     */
    @Override
    public Fragment getItem(int position) {

        switch (position) {
            case 0:
                return Fragment.instantiate(getActivity(), MyDiscussionsFragment.class.getName(), new Bundle(0));
            case 1:
                return Fragment.instantiate(getActivity(), ConversationsFragment.class.getName(), new Bundle(0));
            case 2:
                return Fragment.instantiate(getActivity(), NotificationsFragment.class.getName(), new Bundle(0));
            default:
                throw new IllegalArgumentException("position > count");
        }
    }

    @Override
    public void onContentFragmentChanged(Fragment f) {
    }

    /**
     * Only the nearest navigator receives the action. When the parent fragment is one, the
     * activity is not told, and when neither is, the action is dropped.
     */
    @Override
    public void onShowAppAction(int action, Object value) {
        if (getParentFragment() instanceof AppNavigator) {
            ((AppNavigator) getParentFragment()).onShowAppAction(action, value);
        } else {
            if (getActivity() instanceof AppNavigator) {
                ((AppNavigator) getActivity()).onShowAppAction(action, value);
            }
        }
    }

    /**
     * Must equal the number of cases handled in getPageTitle and getItem.
     */
    @Override
    public int getPageCount() {
        return 3;
    }

}
