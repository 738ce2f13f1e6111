package com.obvomex.ObvoMex.ui.activity;

import android.os.Bundle;

import com.obvomex.ObvoMex.ui.fragment.forum.NewDiscussionFragment;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;

/**
 * Writes a forum post (REQUEST_CODE), edits one (REQUEST_CODE_EDIT, the post's Group bundle
 * under GROUP) or posts on the fan wall (NewDiscussionFragment's EXTRA_FAN_WALL_* extras). The
 * extras are the form's arguments; the form sets this screen's result (RESULT_OK with the post
 * under GROUP, or 451) and closes it.
 */
public class NewDiscussionActivity extends BaseActivity {

    public static final String GROUP = "GROUP";
    public static final int REQUEST_CODE = 301;
    public static final int REQUEST_CODE_EDIT = 302;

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
            getSegueBuilderTo(NewDiscussionFragment.class).withArgs(getIntent().getExtras()).segueTo();
        }
    }
}
