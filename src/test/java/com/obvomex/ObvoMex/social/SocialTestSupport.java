package com.obvomex.ObvoMex.social;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvomex.ObvoMex.AppTestSupport;
import com.obvomex.ObvoMex.ui.activity.AppLauncherActivity;
import com.obvomex.ObvoMex.ui.home.HomeActivity;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** What the social job tests share: a signed-in user's home screen, and finding what a screen shows. */
final class SocialTestSupport {

    private SocialTestSupport() {
    }

    /** Signs the user in, starts the launcher and opens the home screen it goes to. */
    static HomeActivity home(String username, String password) throws Exception {
        AppTestSupport.serverUp();
        AppTestSupport.online();
        AppTestSupport.signIn(username, password);
        Robolectric.buildActivity(AppLauncherActivity.class).setup();
        return AppTestSupport.open(HomeActivity.class);
    }

    /** Starts the launcher without signing in and opens the home screen a guest gets. */
    static HomeActivity guestHome() throws Exception {
        AppTestSupport.serverUp();
        AppTestSupport.online();
        Robolectric.buildActivity(AppLauncherActivity.class).setup();
        return AppTestSupport.open(HomeActivity.class);
    }

    /** The shown view whose text is text (the first in the tree), or null. */
    static TextView findText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static TextView findText(Activity screen, String text) {
        return findText(screen.getWindow().getDecorView(), text);
    }

    /** All texts shown under root. */
    static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    static List<String> texts(Activity screen) {
        return texts(screen.getWindow().getDecorView());
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** The first shown view of that class under root (breadth first), or null. */
    static <T extends View> T find(View root, Class<T> type) {
        java.util.ArrayDeque<View> queue = new java.util.ArrayDeque<>();
        queue.add(root);
        while (!queue.isEmpty()) {
            View view = queue.poll();
            if (view.getVisibility() != View.VISIBLE) continue;
            if (type.isInstance(view)) return type.cast(view);
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) queue.add(((ViewGroup) view).getChildAt(i));
            }
        }
        return null;
    }

    /** Each row of the list (its adapter's view for the position), as the texts it shows. */
    static List<List<String>> rows(android.widget.ListView list) {
        List<List<String>> out = new ArrayList<>();
        android.widget.ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (row != null) out.add(texts(row));
        }
        return out;
    }

    /** The row view of the list at the first position whose row shows text. */
    static View row(android.widget.ListView list, String text) {
        android.widget.ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (row != null && texts(row).contains(text)) return row;
        }
        return null;
    }

    /** Lets the app's requests and the screen's frames run for a while (for what has no single sign to wait on). */
    static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            AppTestSupport.waitUntil("idle", () -> true);
            Thread.sleep(50);
        }
    }

    /** The dialog on screen showing this text, or null. */
    static android.app.Dialog dialogShowing(String text) {
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains(text)) return dialog;
        }
        return null;
    }

    /** The dialog on screen holding a view with this id, or null. */
    static android.app.Dialog dialogWith(int viewId) {
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(viewId) != null) return dialog;
        }
        return null;
    }

    /** Whether a dialog on screen shows this text. */
    static boolean dialogShows(String text) {
        return dialogShowing(text) != null;
    }

    /** Picks the item shown with this text in the open popup list (Popup's dialog). */
    static void pickPopupItem(String text) {
        android.widget.ListView items = null;
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(com.obvomex.ObvoMex.R.id.lv_title) != null) {
                items = dialog.findViewById(com.obvomex.ObvoMex.R.id.lv_title);
            }
        }
        assertNotNull("a popup", items);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            View row = items.getAdapter().getView(i, null, items);
            if (texts(row).contains(text)) {
                items.performItemClick(row, i, items.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no popup item " + text + " in " + texts(items.getAdapter().getView(0, null, items)));
    }

    /** The values of one column of a table of the app's local database (DataContext's), as the rows hold them. */
    static List<String> column(String table, String column) {
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        List<String> out = new ArrayList<>();
        try (android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openDatabase(
                app.getDatabasePath(com.obvomex.ObvoMex.data.DataContext.DATABASE_NAME).getPath(), null,
                android.database.sqlite.SQLiteDatabase.OPEN_READONLY);
             android.database.Cursor rows = db.rawQuery("SELECT " + column + " FROM " + table, null)) {
            while (rows.moveToNext()) out.add(rows.getString(0));
        }
        return out;
    }

    /** Lays the list out so that its rows exist as views. */
    static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
    }

    /** Clicks the view: it must be there. */
    static void click(View view) {
        assertNotNull("a view to click", view);
        view.performClick();
    }
}
