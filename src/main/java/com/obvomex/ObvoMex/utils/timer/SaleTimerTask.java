/*
 * Counts down sale end times for product items in a NewsFeedAdapter and refreshes their list rows
 * on each timer tick. Each run walks the adapter's items. For products it formats the remaining
 * time into day, hour, minute and second text on the item, then lowers the remaining time by 1000
 * ms, plus elapsed_time once per item. It posts a UI-thread update for every row whose view holder
 * is in viewHolderMap. updateView sets the visibility of the sale layout, timer and buy button
 * from the item's sale flags and stores the holder back into the map. Holders must first be put
 * there through getViewHolderMap. finishTask makes later runs return at once.
 */
package com.obvomex.ObvoMex.utils.timer;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.ui.adapter.NewsFeedAdapter;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class SaleTimerTask extends TimerTask
{
    private NewsFeedAdapter mAdapter;
    private Activity mContext;
    /**
     * Set by finishTask; once true, every later run returns without touching items or views.
     */
    private boolean finishIt;
    /**
     * Keyed by ListView position including header rows, not by adapter index.
     */
    private HashMap<Integer,NewsFeedAdapter.MerchandiseViewHolder> viewHolderMap;
    private List<Response> itemList;
    private SimpleDateFormat mDateFormat;
    private ListView listView = null;
    /**
     * Milliseconds taken once off each product's remaining time on its first tick; set from
     * outside through setElapsed_time.
     */
    private transient long  elapsed_time = 0;



    public SaleTimerTask(Activity context, List<Response> itemLists, ListView listView,NewsFeedAdapter newsFeedAdapter)
    {
        this.itemList = itemLists;
        this.mAdapter = newsFeedAdapter;
        this.mContext = context;
        this.listView = listView;
        this.viewHolderMap = new HashMap<>();
    }

    public long getElapsed_time() {
        return elapsed_time;
    }

    public void setElapsed_time(long elapsed_time) {
        this.elapsed_time = elapsed_time;
    }

    /**
     * Returns the live map, so holders registered by the caller are the ones run will refresh.
     */
    public HashMap<Integer,NewsFeedAdapter.MerchandiseViewHolder> getViewHolderMap() {
        return viewHolderMap;
    }

    @Override
    public void run() {
        if(finishIt){
            return;
        }
        for (int i = 0; i < mAdapter.getAllItems().size(); i++)
        {
            // With one header view, adapter index 0 maps to list position 1.
            final int finalI = i+listView.getHeaderViewsCount(); // List view offset
            final NewsFeedItem item = (NewsFeedItem) mAdapter.getAllItems().get(i);
            if(item.isProduct()){
                // The text is built from the remaining time before this run's decrement.
                updateTimeString(item.getSaleEndTimeLeft(),item);

                // Example: 90000 ms left and elapsed_time 5000 gives 90000 − 1000 − 5000 = 84000
                // on the first run, then 83000 on the next.
                long time_diff = item.getSaleEndTimeLeft() - 1000;

                // The per-item flag keeps elapsed_time from being subtracted more than once,
                // across all runs.
                if(!item.isIs_elapsed_time_subs()){
                    time_diff =  time_diff - elapsed_time;
                    item.setIs_elapsed_time_subs(true);
                    AndroidLogger.logMessage("time left = "+time_diff);
                }
                item.setSaleEndTimeLeft(time_diff);
                AndroidLogger.logMessage("item.isIs_elapsed = "+item.isIs_elapsed_time_subs());
            }

          // Posted for every item, product or not, so non-product rows still pass through
          // updateView.
          mContext.runOnUiThread(new Runnable() {
                @Override
                public void run(){
                    // Rows with no registered holder are skipped on this tick.
                    if(viewHolderMap.containsKey(finalI)) {
                        updateView( finalI,item,viewHolderMap.get(finalI));
                    }
                }
            });
        }
    }

    public void finishTask(){
         finishIt = true;
    }


    private void updateTimeString(long saleEndTimeLeft, NewsFeedItem item) {
            long hours , minutes , seconds ,day;
            // Example: 90061000 ms gives 1 day, 1 hour, 1 minute and 1 second, because each unit
            // is taken modulo the next larger unit.
            day = TimeUnit.MILLISECONDS.toDays(saleEndTimeLeft);
            hours = TimeUnit.MILLISECONDS.toHours(saleEndTimeLeft) % TimeUnit.DAYS.toHours(1);
            minutes = TimeUnit.MILLISECONDS.toMinutes(saleEndTimeLeft) % TimeUnit.HOURS.toMinutes(1);
            seconds = TimeUnit.MILLISECONDS.toSeconds(saleEndTimeLeft) % TimeUnit.MINUTES.toSeconds(1);

                // Day is null when zero, so updateView blanks it. Hour becomes "0" when days
                // remain, so 86430000 ms gives day "1", hour "0", and it is null only when both
                // are zero.
                item.setDayText((day > 0) ? Long.toString(day) : null);
                item.setHourText((hours > 0) ? Long.toString(hours) : (item.getDayText() != null) ? Long.toString(0L) : null);
                item.setMinText(Long.toString(minutes));
                item.setSecText(Long.toString(seconds));

            // Plural label only for more than one day.
            item.setDayLable((day > 1L) ? " days : " : " day : ");
            item.setHourLable((hours != 0) ? " : " : " : " );
            item.setMinLable((minutes > 1) ? " : " : " : ");
            item.setSecLable("  ");
    }

    /**
     * A disabled button is drawn at 70% alpha, an enabled one at full opacity.
     */
    private void enableBuyNowBtn(NewsFeedAdapter.MerchandiseViewHolder h, Boolean enable){
        if(h!=null && h.btnBuy !=null) {
            h.btnBuy.setEnabled(enable);
            h.btnBuy.setAlpha(enable ? 1.0f : 0.7f);
        }
    }

    /**
     * Applies the theme's card title color through Color.parseColor at 70% alpha; nothing changes
     * if the item, its theme or the color string is missing.
     */
    private void setTextColorAlpha(NewsFeedItem item, TextView tv) {
        if(item!=null && item.getThemeInfo()!=null && !TextUtils.isEmpty(item.getThemeInfo().getCard_title_color())){
            tv.setTextColor(Color.parseColor(item.getThemeInfo().getCard_title_color()));
            tv.setAlpha(0.7f);
        }
    }

    private void updateView(final int position, final NewsFeedItem item, final NewsFeedAdapter.MerchandiseViewHolder h) {
        // Without an activity there is no UI thread to post to.
        if(mContext == null)
            return ;

        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (h != null) {

                        // Branch order matters: an ended sale wins first, then non-products, and
                        // only a running product sale shows the countdown.
                        if (item.getContent().isEnable_sale_time()) { //sale timer enabled
                            if (item.isSaleEnded()) { //sale ended
                                if (h.sale_layout.getVisibility() == View.GONE)
                                    h.sale_layout.setVisibility(View.VISIBLE);

                                if (h.text_sell_end.getVisibility() == View.GONE)
                                    h.text_sell_end.setVisibility(View.VISIBLE);

                                if (h.timeLayout.getVisibility() == View.VISIBLE)
                                    h.timeLayout.setVisibility(View.GONE);
                                h.text_sell_end.setText(mContext.getString(R.string.sell_ended));

                                enableBuyNowBtn(h, false);

                            } else if (!item.isProduct()) {

                                // Non-product rows with a sale timer hide the sale layout and keep
                                // the buy button disabled.
                                if (h.sale_layout.getVisibility() == View.VISIBLE)
                                    h.sale_layout.setVisibility(View.GONE);

                                enableBuyNowBtn(h, false);

                            } else { //sale timer running

                                if (item.isProduct()) {

                                    if (item.getDayText() != null) {
                                        // Parses the text written by updateTimeString and
                                        // zero-pads it, so "5" shows as "05".
                                        h.tvDay.setText(String.format(Locale.getDefault(), "%02d", Integer.parseInt(item.getDayText())));
                                        h.labelDay.setText(item.getDayLable());
                                    } else {
                                        h.tvDay.setText("");
                                        h.labelDay.setText("");
                                    }

                                    if (item.getHourText() != null) {
                                        h.tvHour.setText(String.format(Locale.getDefault(), "%02d", Integer.parseInt(item.getHourText())));
                                        h.labelHour.setText(item.getHourLable());
                                    } else {
                                        h.tvHour.setText("");
                                        h.labelHour.setText("");
                                    }

                                    h.tvMin.setText(String.format(Locale.getDefault(), "%02d", Integer.parseInt(item.getMinText())));
                                    h.labelMin.setText(item.getMinLable());

                                    h.tvSec.setText(String.format(Locale.getDefault(), "%02d", Integer.parseInt(item.getSecText())));
                                    h.lableSec.setText(item.getSecLable());

                                    if (h.sale_layout.getVisibility() == View.GONE)
                                        h.sale_layout.setVisibility(View.VISIBLE);

                                    if (h.timeLayout.getVisibility() == View.GONE)
                                        h.timeLayout.setVisibility(View.VISIBLE);

                                    // While the countdown runs, the same text view shows the "sale
                                    // ends in" caption instead of the ended message.
                                    h.text_sell_end.setText(mContext.getString(R.string.sale_ends_in));
                                    enableBuyNowBtn(h, true);
                                }
                            }

                        } else { //sale timer not enabled

                            // With the sale timer off, the sale layout is hidden whatever the item
                            // type.
                            if (h.sale_layout.getVisibility() == View.VISIBLE)
                                h.sale_layout.setVisibility(View.GONE);

                            // Products are always buyable here; non-products only when they have
                            // no sale end time.
                            if(item.isProduct()) {
                                enableBuyNowBtn(h, true);
                            }else{
                                enableBuyNowBtn(h, false);
                                if(TextUtils.isEmpty(item.getContent().getSale_end_time()))//also verify sale_end_time
                                    enableBuyNowBtn(h, true);
                            }

                      }

                        // Stores the holder under this position so the next tick refreshes it,
                        // replacing any earlier entry.
                        viewHolderMap.put(position,h);
                    }
                }catch (Exception e){
                    // Any exception from this row's update, such as a parse failure, is printed
                    // and kept from leaving the UI-thread runnable.
                    e.printStackTrace();
                }
            }
        });
    }


}
