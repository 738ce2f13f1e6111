package com.obvomex.ObvoMex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckedTextView;
import android.widget.ListView;

import com.obvomex.ObvoMex.ui.activity.AppLauncherActivity;
import com.obvomex.ObvoMex.ui.activity.FragmentHostActivity;
import com.obvomex.ObvoMex.ui.fragment.LanguageFragment;
import com.obvomex.ObvoMex.ui.home.HomeActivity;
import com.obvomex.ObvoMex.utils.SharedPref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The language list (assets/locale.json) in its host screen; the one in use is checked; a choice is kept. */
@RunWith(RobolectricTestRunner.class)
public class LanguageJobsTest {

    private HomeActivity home;

    @Before
    public void home() throws Exception {
        AppTestSupport.serverUp();
        Robolectric.buildActivity(AppLauncherActivity.class).setup();
        home = AppTestSupport.open(HomeActivity.class);
    }

    @Test
    public void listMarksTheLanguageInUseAndKeepsTheChoice() throws Exception {
        FragmentHostActivity.start(home, LanguageFragment.class, null);
        FragmentHostActivity languages = AppTestSupport.open(FragmentHostActivity.class);
        ListView list = languages.findViewById(R.id.langList);
        assertEquals(List.of("English", "Español", "Français", "Português"), names(list));
        assertEquals(List.of("English"), checked(list));

        rows(list).get(2).performClick();
        SharedPref prefs = SharedPref.getInstance(home);
        assertEquals("fr", prefs.getLanguage());
        assertEquals("FR", prefs.getCountry());
        assertEquals(Locale.FRANCE, languages.getResources().getConfiguration().getLocales().get(0));

        // The app started again later shows French checked.
        FragmentHostActivity.start(home, LanguageFragment.class, null);
        ListView again = AppTestSupport.open(FragmentHostActivity.class).findViewById(R.id.langList);
        assertEquals(List.of("Français"), checked(again));
    }

    @Test
    public void languageNotOfferedFallsBackToTheFirstAndSavesIt() throws Exception {
        ObvoMexAppDelegate.mDefSysLanguage = "de";
        ObvoMexAppDelegate.mAppCountry = "DE";
        FragmentHostActivity.start(home, LanguageFragment.class, null);
        ListView list = AppTestSupport.open(FragmentHostActivity.class).findViewById(R.id.langList);
        assertEquals(List.of("English"), checked(list));
        assertEquals("en", SharedPref.getInstance(home).getLanguage());
        assertEquals("US", SharedPref.getInstance(home).getCountry());
    }

    /** The rows the list shows. */
    private static List<CheckedTextView> rows(ListView list) throws InterruptedException {
        AppTestSupport.waitUntil("the list's rows", () -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getCount());
        List<CheckedTextView> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add((CheckedTextView) list.getChildAt(i));
        }
        return rows;
    }

    private static List<String> names(ListView list) throws InterruptedException {
        List<String> names = new ArrayList<>();
        for (CheckedTextView row : rows(list)) names.add(row.getText().toString());
        return names;
    }

    private static List<String> checked(ListView list) throws InterruptedException {
        List<String> names = new ArrayList<>();
        for (CheckedTextView row : rows(list)) if (row.isChecked()) names.add(row.getText().toString());
        return names;
    }
}
