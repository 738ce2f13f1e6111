package com.obvomex.ObvoMex.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Community;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Umbrella app: the communities of the app (the one it runs and those the user subscribes
 * to). With "browse_community_show_done" (a new user without any), "Done" goes on into the app
 * at the launcher.
 */
public class BrowseCommunitiesActivity extends BaseActivity {

    public static final String EXTRA_SHOW_DONE = "browse_community_show_done";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screensa_form);
        AppUtils.addToolBar(this);
        boolean showDone = getIntent().getBooleanExtra(EXTRA_SHOW_DONE, false);
        ActionBarUtils.setDisplayHomeAsUpEnabled(this, !showDone);
        ActionBarUtils.setTitle(this, getString(R.string.screensa_communities_title));

        List<Community> communities = new ArrayList<>();
        if (AppSession.getInstance().getCommunity() != null) {
            communities.add(AppSession.getInstance().getCommunity());
        }
        MainUser user = AppSession.getInstance().getMainUser();
        if (user != null && user.getCommunitySubscriptions() != null) {
            for (Community community : user.getCommunitySubscriptions()) {
                if (!contains(communities, community)) {
                    communities.add(community);
                }
            }
        }
        ((TextView) findViewById(R.id.screensa_form_message)).setText(communities.isEmpty()
                ? R.string.screensa_communities_none : R.string.screensa_communities_message);
        LinearLayout list = (LinearLayout) findViewById(R.id.screensa_form_fields);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        for (Community community : communities) {
            TextView row = new TextView(this);
            row.setText(community.getName());
            row.setPadding(0, padding, 0, padding);
            row.setTextSize(18);
            list.addView(row);
        }

        Button done = (Button) findViewById(R.id.screensa_form_button);
        done.setText(R.string.title_done);
        done.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(this));
        done.setVisibility(showDone ? View.VISIBLE : View.GONE);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BrowseCommunitiesActivity.this, AppLauncherActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });
    }

    private static boolean contains(List<Community> communities, Community community) {
        for (Community known : communities) {
            if (!StringUtils.isBlank(known.getName()) && known.getName().equals(community.getName())) {
                return true;
            }
        }
        return false;
    }
}
