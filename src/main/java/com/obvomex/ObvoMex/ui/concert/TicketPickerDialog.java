/*
 * Shows a centered, untitled dialog that lists ticket counts from 1 up to the number passed in,
 * one row each. The constructor stores the count and the listener and builds the whole view at
 * once, so the list is ready before the dialog is shown. Tapping a row marks it as selected, hands
 * its number to the listener and closes the dialog.
 */
package com.obvomex.ObvoMex.ui.concert;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvomex.ObvoMex.R;

import java.util.ArrayList;
import java.util.List;

class TicketPickerDialog extends Dialog {

    private OnTicketItemClickListener listener;
    private int totalTicket;

    TicketPickerDialog(Context context, int numberOfTicket, final OnTicketItemClickListener itemClickListener) {
        super(context);
        this.totalTicket = numberOfTicket;
        this.listener = itemClickListener;
        init();
    }

    /**
     * Must run after totalTicket is set, since the list is filled from it; the constructor keeps
     * that order.
     */
    private void init() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_dropdown_list);

        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        // Copies the current window attributes and overrides only the size, so the dialog spans
        // the screen width and is as tall as its content.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;

        window.setAttributes(layoutParams);

        TextView cancel = (TextView) findViewById(R.id.pop_up_cancel);
        RelativeLayout rlSpinner = (RelativeLayout) findViewById(R.id.list_layout);
        rlSpinner.setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        cancel.setText(getContext().getString(R.string.hint_select_concert));

        // The spinner area and the done button of the shared dropdown layout are hidden, because
        // tapping a row both picks a value and closes the dialog.
        rlSpinner.setVisibility(View.GONE);

        TextView done = (TextView) findViewById(R.id.pop_up_done);
        done.setVisibility(View.GONE);

        ListView lv = (ListView) findViewById(R.id.list);
        TicketListAdapter itemListAdapter = new TicketListAdapter();

        // Holds 1 through totalTicket in order; for 3 this is [1, 2, 3], and a count of 0 or less
        // leaves the list empty.
        List<Integer> listOfTicket = new ArrayList<>();
        for (int i = 1; i <= totalTicket; i++) {
            listOfTicket.add(i);
        }
        itemListAdapter.setStringList(listOfTicket);
        lv.setAdapter(itemListAdapter);
        itemListAdapter.notifyDataSetChanged();
    }

    private class TicketListAdapter extends BaseAdapter {
        /**
         * Position of the last tapped row; -1 means nothing is selected yet.
         */
        int selectedItemIndex = -1;
        private List<Integer> strinList;

        void setStringList(List<Integer> selterList) {
            strinList = selterList;
        }

        @Override
        public int getCount() {
            return strinList.size();
        }

        @Override
        public Object getItem(int position) {
            return strinList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            HolderView holderView;
            if (convertView == null) {
                holderView = new HolderView();
                Context context = getContext();
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_selected_option, parent, false);
                holderView.retailType = (TextView) convertView.findViewById(R.id.group_name);
                holderView.status = (ImageView) convertView.findViewById(R.id.item_group_iv_status);
                // The check icon is shown only on the row whose position matches
                // selectedItemIndex, and this is set when the row view is first inflated.
                holderView.status.setVisibility(selectedItemIndex != position ? View.GONE : View.VISIBLE);
                convertView.setTag(holderView);
            } else {
                holderView = (HolderView) convertView.getTag();
            }

            // Row text is the ticket number itself, so position 0 shows 1.
            holderView.retailType.setText(String.valueOf(getItem(position)));
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedItemIndex = position;
                    notifyDataSetChanged();
                    // The Integer item is unboxed for the int callback, and the dialog closes
                    // right after, so each showing reports a single pick.
                    listener.onTicketItemClick((Integer) getItem(position));
                    dismiss();
                }
            });
            return convertView;
        }

        private class HolderView {
            public TextView retailType;
            public ImageView status;
        }

    }

    interface OnTicketItemClickListener {
        void onTicketItemClick(int selectedTicket);
    }
}
