package com.obvomex.ObvoMex.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * A tab of a TabHostFragment: its title and the fragment (class and arguments) it shows.
 */
public class Tab {

    private final String title;
    private final Class<? extends Fragment> fragmentClazz;
    private final Bundle bundle;

    public Tab(String title, Class<? extends Fragment> fragmentClazz) {
        this(title, fragmentClazz, null);
    }

    public Tab(String title, Class<? extends Fragment> fragmentClazz, Bundle bundle) {
        this.title = title;
        this.fragmentClazz = fragmentClazz;
        this.bundle = bundle;
    }

    public String getTitle() {
        return title;
    }

    public Class<? extends Fragment> getFragmentClazz() {
        return fragmentClazz;
    }

    /**
     * The fragment's arguments; null when it takes none.
     */
    public Bundle getBundle() {
        return bundle;
    }
}
