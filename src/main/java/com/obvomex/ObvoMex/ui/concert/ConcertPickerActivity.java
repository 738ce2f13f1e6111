package com.obvomex.ObvoMex.ui.concert;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.Concert;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.FontManager;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The dates (concerts) of a ticket card to pick one from. The list the caller has is shown at
 * once and loaded again from the server; the fresh list also goes to the caller as the local
 * broadcast "action_concert" ("list"). The result (RESULT_OK) holds the concert picked ("data")
 * and its position ("index"), or "server_error" when the list could not be loaded.
 */
public class ConcertPickerActivity extends BaseActivity
        implements ConcertDataProvider.ConcertView, AdapterView.OnItemClickListener, View.OnClickListener {

    private static final String EXTRA_SELECTED_INDEX = "selected_index";
    private static final String EXTRA_CONCERTS = "concert_list";
    private static final String EXTRA_CONTENT_ID = "content_id";

    private final ArrayList<Concert> concerts = new ArrayList<>();
    private ConcertDataProvider dataProvider;
    private ArrayAdapter<Concert> adapter;

    /**
     * @param selectedIndex the position picked before, -1 for none
     * @param concerts      the concerts known so far (may be empty)
     * @param contentId     the ticket card's content, whose concerts are loaded
     */
    public static void startActivityForResult(Activity activity, int requestCode, int selectedIndex,
                                              ArrayList<Concert> concerts, long contentId) {
        Intent intent = new Intent(activity, ConcertPickerActivity.class);
        intent.putExtra(EXTRA_SELECTED_INDEX, selectedIndex);
        intent.putParcelableArrayListExtra(EXTRA_CONCERTS, concerts);
        intent.putExtra(EXTRA_CONTENT_ID, contentId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<Concert> known = getIntent().getParcelableArrayListExtra(EXTRA_CONCERTS);
        if (known != null) {
            concerts.addAll(known);
        }
        ListView listView = new ListView(this);
        adapter = new ConcertAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        setContentView(listView);
        int selectedIndex = getIntent().getIntExtra(EXTRA_SELECTED_INDEX, -1);
        if (selectedIndex >= 0 && selectedIndex < concerts.size()) {
            listView.setSelection(selectedIndex);
        }
        setCustomActionBar();

        dataProvider = new ConcertDataProvider(this);
        dataProvider.requestConcerts(getIntent().getLongExtra(EXTRA_CONTENT_ID, 0));
    }

    private void setCustomActionBar() {
        View customActionBarView = LayoutInflater.from(this).inflate(R.layout.custom_action_bar_concert, null);
        ImageView homeButton = (ImageView) customActionBarView.findViewById(R.id.home_button_ic);
        TextView actionBarTitle = (TextView) customActionBarView.findViewById(R.id.custom_header_title);
        actionBarTitle.setText(getString(R.string.hint_select_concert));
        FontManager.setFont(this, "Roboto-Medium.ttf", actionBarTitle);
        homeButton.setOnClickListener(this);

        ActionBarUtils.setCustomView(this, customActionBarView);
        ActionBarUtils.setDisplayShowCustomEnabled(this, true);
        if (customActionBarView.getParent() instanceof Toolbar) {
            Toolbar parent = (Toolbar) customActionBarView.getParent();
            parent.setPadding(0, 0, 0, 0);
            parent.setContentInsetsAbsolute(0, 0);
        }
        ActionBarUtils.setTitle(this, "");
        AppUtils.changeHeaderImageViewTintColor(this, homeButton);
        AppUtils.setTextColorOnToggle(this, actionBarTitle);
        AppUtils.changeHeaderBackgroundFromApi(this, customActionBarView);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.home_button_ic) {
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent data = new Intent();
        data.putExtra("data", concerts.get(position));
        data.putExtra("index", position);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void setConcertList(List<Concert> items) {
        concerts.clear();
        concerts.addAll(items);
        adapter.notifyDataSetChanged();
        Intent intent = new Intent("action_concert");
        intent.putParcelableArrayListExtra("list", new ArrayList<>(concerts));
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void showLoading() {
        showProgressDialog(R.string.dialog_msg_wait);
    }

    @Override
    public void hideLoading() {
        dismissProgressDialog();
    }

    /**
     * No answer or a server failure (5xx) ends the picking (the caller closes too); other errors
     * are shown and the known list stays.
     */
    @Override
    public void showError(Response response) {
        if (response == null || (response.getHttpStatusCode() > 499 && response.getHttpStatusCode() < 600)) {
            Intent data = new Intent();
            data.putExtra("server_error", true);
            setResult(RESULT_OK, data);
            finish();
        } else {
            showResponseError(response);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dataProvider.release();
    }

    /**
     * A concert a row: its date, then its venue and address.
     */
    private class ConcertAdapter extends ArrayAdapter<Concert> {

        ConcertAdapter() {
            super(ConcertPickerActivity.this, android.R.layout.simple_list_item_2, android.R.id.text1, concerts);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = super.getView(position, convertView, parent);
            Concert concert = getItem(position);
            TextView date = (TextView) row.findViewById(android.R.id.text1);
            TextView place = (TextView) row.findViewById(android.R.id.text2);
            date.setText(DateUtils.getFormattedDateForConcert(concert.getStartTime()));
            StringBuilder where = new StringBuilder();
            if (!StringUtils.isBlank(concert.getVenueName())) {
                where.append(concert.getVenueName());
            }
            if (!StringUtils.isBlank(concert.getAddress())) {
                if (where.length() > 0) {
                    where.append('\n');
                }
                where.append(concert.getAddress());
            }
            place.setText(where);
            return row;
        }
    }
}
