package com.obvomex.ObvoMex.ui.activity;

import android.os.Bundle;

import com.obvomex.ObvoMex.ui.fragment.activity.DiscussionChatFragmentwithCardUi;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;

/**
 * The discussion chat under a card, photo or forum post. Its extras are the chat's arguments
 * (see ApplicationPager.openDiscussionChatWithCardUi).
 */
public class DiscussionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.addToolBar(this);
        ActionBarUtils.setDisplayHomeAsUpEnabled(this, true);
    }

    @Override
    protected void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState == null && !isFinishing()) {
            getSegueBuilderTo(DiscussionChatFragmentwithCardUi.class).withArgs(getIntent().getExtras()).segueTo();
        }
    }
}
