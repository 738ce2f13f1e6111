/*
 * Shows a list of PopupItem entries as rows with an icon and a name, each row's background painted
 * with the primary color from AppUtils. The list is held by the reference passed to the
 * constructor; a null list gives zero rows. Rows are inflated once and then reused through
 * PopupItemHolder.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.utils.AppUtils;

import java.util.List;

public class PopupAdapter extends BaseAdapter {

    private Context context;
    private List<PopupItem> popupItemList;

    public PopupAdapter(Context context, List<PopupItem> popupItemList) {
        this.context = context;
        this.popupItemList = popupItemList;
    }

    @Override
    public int getCount() {
        if (popupItemList != null) {
            return popupItemList.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        PopupAdapter.PopupItemHolder popupItemHolder;
        if (view == null) {
            view = View.inflate(context, R.layout.textview_item, null);
            popupItemHolder = new PopupItemHolder(view);
            // The background is set only at inflation, because every row uses the same color and a
            // reused view already has it.
            view.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(context));
            view.setTag(popupItemHolder);
        } else {
            popupItemHolder = (PopupItemHolder) view.getTag();

        }

        // Icon and name are reset on every bind, so a reused view shows the current entry and not
        // its previous one.
        popupItemHolder.icon_image.setImageResource(popupItemList.get(position).getImageResId());
        popupItemHolder.name_title.setText(popupItemList.get(position).getName());

        return view;
    }

    private static class PopupItemHolder {
        ImageView icon_image;
        TextView name_title;

        private PopupItemHolder(View view) {
            name_title = (TextView) view.findViewById(R.id.name_title);
            icon_image = (ImageView) view.findViewById(R.id.icon_image);

        }
    }
}
