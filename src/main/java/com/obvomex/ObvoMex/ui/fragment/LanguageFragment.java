/*
 * Lists the locales from the bundled locale.json asset in a ListView and marks one as selected.
 * initLocaleList parses the JSON with Gson and selects the entry whose language and country match
 * the app delegate's default system values, ignoring case. If nothing matches, the first entry is
 * selected and its language and country are saved in SharedPref. If the asset cannot be read, the
 * list stays null and no adapter is set.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ObvoMexAppDelegate;
import com.obvomex.ObvoMex.dao.ObvoMexLocale;
import com.obvomex.ObvoMex.ui.adapter.LanguageAdapter;
import com.obvomex.ObvoMex.utils.SharedPref;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class LanguageFragment extends BaseFragment {

    ListView langListView;
    LanguageAdapter mLaguageAdapter;
    List<ObvoMexLocale> localeList;

    /**
     * Becomes true once initLocaleList has selected an entry, and is passed to LanguageAdapter.
     */
    boolean isDefaultLanguageStatus = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_language, container, false);

        langListView = (ListView) view.findViewById(R.id.langList);

        initLocaleList();
        if (localeList != null) {
            mLaguageAdapter = new LanguageAdapter(getActivity(), localeList, isDefaultLanguageStatus);
            langListView.setAdapter(mLaguageAdapter);
        }
        return view;
    }

    /**
     * Reads the whole asset into a buffer sized by available() and decodes it with the platform
     * default charset; returns null when an IOException occurs.
     */
    private String readLanguageList() {

        String json = null;
        AssetManager assetmgr = this.getActivity().getAssets();
        try {
            InputStream is = assetmgr.open("locale.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer);
        } catch (IOException ex) {
            ex.printStackTrace();

        }

        return json;
    }

    private void initLocaleList() {

        String lang = readLanguageList();
        if (lang != null) {
            // TypeToken carries the generic List type so Gson builds ObvoMexLocale elements.
            localeList = (List<ObvoMexLocale>) new Gson().fromJson(lang, new TypeToken<List<ObvoMexLocale>>() {
            }.getType());
            // find the selected language
            String systemLang = ObvoMexAppDelegate.mDefSysLanguage;
            String systemCountry = ObvoMexAppDelegate.mAppCountry;

            // Matching needs both values; the first locale matching both language and country
            // wins, because of the break.
            if ((systemLang != null) && (systemCountry != null)) {
                for (ObvoMexLocale locale : localeList) {
                    if ((locale.getLanguage().equalsIgnoreCase(systemLang)) && (locale.getCountry().equalsIgnoreCase(systemCountry))) {
                        locale.setIsSelected(true);
                        isDefaultLanguageStatus = true;
                        break;
                    }
                }
            }

            // The fallback selects the first entry, so the asset is expected to list at least one
            // locale.
            if (!isDefaultLanguageStatus) {
                localeList.get(0).setIsSelected(true);
                SharedPref.getInstance(this.getActivity()).setLocaleLanguage(localeList.get(0).getLanguage());
                SharedPref.getInstance(this.getActivity()).setLocaleCountry(localeList.get(0).getCountry());
                isDefaultLanguageStatus = true;
            }

        }
    }
}
