package com.obvomex.ObvoMex.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.obvomex.ObvoMex.ui.fragment.WebViewFragment;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

/**
 * A full screen that shows one fragment (the in-app browser, a card full screen), given by class
 * name with its arguments as the other extras. Back goes back in the browser's pages first.
 */
public class FragmentHostActivity extends BaseActivity {

    private static final String EXTRA_FRAGMENT_CLASS_NAME = "fragment_class_name";

    public static void start(Context context, Class<? extends Fragment> fragmentClass, Bundle args) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, FragmentHostActivity.class);
        if (args != null) {
            intent.putExtras(args);
        }
        intent.putExtra(EXTRA_FRAGMENT_CLASS_NAME, fragmentClass.getName());
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.addToolBar(this);
        ActionBarUtils.setDisplayHomeAsUpEnabled(this, true);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null || isFinishing()) {
            return;
        }
        String className = getIntent().getStringExtra(EXTRA_FRAGMENT_CLASS_NAME);
        if (StringUtils.isBlank(className)) {
            finish();
            return;
        }
        try {
            Class<? extends Fragment> fragmentClass = (Class<? extends Fragment>) Class.forName(className);
            Bundle args = new Bundle(getIntent().getExtras());
            args.remove(EXTRA_FRAGMENT_CLASS_NAME);
            getSegueBuilderTo(fragmentClass).withArgs(args).segueTo();
        } catch (ClassNotFoundException | ClassCastException e) {
            AndroidLogger.logException(e.getMessage());
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(getContentContainerId());
        if (fragment instanceof WebViewFragment) {
            ((WebViewFragment) fragment).webviewBack();
            return;
        }
        super.onBackPressed();
    }
}
