/*
 * Shows a list of menu items in a translucent dialog positioned next to an anchor view on screen.
 * displayDialog sizes the window from dimension resources and the item count. It then picks a spot
 * below the anchor if enough screen height remains, otherwise above it, and makes one of several
 * arrow layouts visible to match. Taps on the list go to the OnPopupItemClickListener with the
 * item's id and the caller's data, then the dialog closes. Listeners must be set before a tap for
 * it to have effect, and each call to displayDialog replaces any dialog still showing.
 */
package com.obvomex.ObvoMex.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ui.adapter.PopupAdapter;
import com.obvomex.ObvoMex.ui.adapter.PopupItem;

import java.util.List;

public class Popup {
    public static final String TAG = "Popup";

    /**
     * Measured once from the default display when the Popup is built; it decides whether the popup
     * fits below the anchor.
     */
    private int screenHeight;
    private Context ctx;

    private DefaultPopupClickListener defaultPopupClickListener;
    private OnPopupItemClickListener popupListener;
    private Dialog dialog;


    public Popup(Context ctx) {
        this.ctx = ctx;

        WindowManager windowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenHeight = size.y;
    }

    public void setDefaultPopupClickListener(DefaultPopupClickListener defaultPopupClickListener) {
        this.defaultPopupClickListener = defaultPopupClickListener;
    }

    public void setPopupItemClickListener(OnPopupItemClickListener popupListener) {
        this.popupListener = popupListener;
    }

    public Dialog getPopupDialog() {
        return dialog;
    }

    public void displayDialog(View btnShowPopup, View view, boolean moveRight, final List<PopupItem> popupItems, final Object data) {
        // Only the latest dialog is kept in the field, so a dialog still showing from an earlier
        // call is cancelled first.
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }

        int arr[] = new int[2];
        int title[] = new int[2];

        // arr receives the anchor view's screen x and y, and all window offsets below are computed
        // from it.
        view.getLocationOnScreen(arr);
        btnShowPopup.getLocationOnScreen(title);

        dialog = new Dialog(ctx, android.R.style.Theme_Translucent_NoTitleBar);
        Window window1 = dialog.getWindow();
        window1.setGravity(Gravity.CENTER);
        // Window width is 30 px plus space_180; height is popup_item_height times the item count.
        // For example, 3 items at 48 px each give a 144 px tall window.
        window1.setLayout(30 + (int) ctx.getResources().getDimension(R.dimen.space_180), ((int) ctx.getResources().getDimension(R.dimen.popup_item_height) * popupItems.size()));
        dialog.setTitle(null);
        dialog.setContentView(R.layout.popup_content);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        // TOP|LEFT gravity replaces the CENTER set above, so wmlp.x and wmlp.y act as offsets from
        // the screen's top-left corner.
        wmlp.gravity = Gravity.TOP | Gravity.LEFT;

        RelativeLayout rlv5 = (RelativeLayout) dialog.findViewById(R.id.rlv5);
        RelativeLayout rlv6 = (RelativeLayout) dialog.findViewById(R.id.rlv6);
        RelativeLayout rlv7 = (RelativeLayout) dialog.findViewById(R.id.rlv7);
        RelativeLayout rlv1 = (RelativeLayout) dialog.findViewById(R.id.rlv1);
        RelativeLayout rlv2 = (RelativeLayout) dialog.findViewById(R.id.rlv2);
        RelativeLayout rlv3 = (RelativeLayout) dialog.findViewById(R.id.rlv3);
        ListView mListView = (ListView) dialog.findViewById(R.id.lv_title);
        mListView.setAdapter(new PopupAdapter(ctx, popupItems));

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // With no item listener set, a tap neither calls anything nor dismisses the
                // dialog.
                if (popupListener != null) {
                    popupListener.onPopupItemClick(popupItems.get(position).getId(), data, defaultPopupClickListener);
                    dialog.dismiss();
                }
            }
        });

        // This estimate is used only to choose above or below, and it differs from the window
        // height set earlier. For example, 4 items with space_30 = 30 and space_10 = 10 give 130
        // px.
        int popupHeightSize = (int) (popupItems.size() * ctx.getResources().getDimension(R.dimen.space_30) + ctx.getResources().getDimension(R.dimen.space_10));

        // The popup goes below the anchor when the room from the anchor's bottom to the screen's
        // bottom is at least the estimate. For example, a screen 1920 px tall with the anchor at y
        // 1700 and 100 px high leaves 120 px, which is under 130, so the popup goes above.
        if (screenHeight - arr[1] - view.getHeight() >= popupHeightSize) {
            if (moveRight) {
                rlv6.setVisibility(View.VISIBLE);
                // With moveRight, the popup's left edge sits space_160 short of the anchor's right
                // edge.
                wmlp.x = (int) (arr[0] + view.getWidth() - ctx.getResources().getDimension(R.dimen.space_160));  //x position
                wmlp.y = arr[1] + view.getHeight();   //y position
            } else {
                // When the anchor is no wider than btnShowPopup, the popup lines up with the
                // anchor's left edge; otherwise it is centred on the anchor.
                if (view.getWidth() <= btnShowPopup.getWidth()) {
                    rlv7.setVisibility(View.VISIBLE);
                    wmlp.x = (int) (arr[0]);  //x position
                    wmlp.y = arr[1] + view.getHeight();   //y position

                } else {
                    rlv5.setVisibility(View.VISIBLE);
                    // Centres btnShowPopup's width on the anchor, using its on-screen x in
                    // arr[0].
                    wmlp.x = (int) (arr[0] + view.getWidth() / 2 - (btnShowPopup.getWidth() / 2));  //x position
                    wmlp.y = arr[1] + view.getHeight();   //y position
                }
            }

        } else {
            if (view.getWidth() <= btnShowPopup.getWidth() && moveRight) {
                rlv2.setVisibility(View.VISIBLE);
                ((RelativeLayout.LayoutParams) rlv2.getLayoutParams()).leftMargin = (int) (view.getX() + view.getWidth() / 2 - rlv2.getWidth() / 2);
                wmlp.x = (int) (arr[0] + view.getWidth() - ctx.getResources().getDimension(R.dimen.space_160));  //x position
                // Above the anchor, the three branches lift the window by different amounts: the
                // height estimate, the item height times the count, or btnShowPopup's height.
                wmlp.y = arr[1] - popupHeightSize;   //y position
            } else {
                if (view.getWidth() <= btnShowPopup.getWidth()) {
                    rlv3.setVisibility(View.VISIBLE);
                    wmlp.x = (int) (arr[0]);  //x position
                    wmlp.y = arr[1] - (int) ctx.getResources().getDimension(R.dimen.popup_item_height) * popupItems.size();   //y position

                } else {
                    rlv1.setVisibility(View.VISIBLE);
                    wmlp.x = (int) (arr[0] + view.getWidth() / 2 - (btnShowPopup.getWidth() / 2));  //x position
                    wmlp.y = arr[1] - btnShowPopup.getHeight();   //y position
                }
            }

        }

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
            }
        });

        dialog.show();
    }


    /**
     * This listener is never called by Popup itself; it is only handed through to the item
     * listener along with each tap.
     */
    public interface DefaultPopupClickListener {
        public void onDefaultPopupClick(int viewId, Object data);
    }

    public interface OnPopupItemClickListener {
        public void onPopupItemClick(int menuId, Object data, DefaultPopupClickListener defaultPopupClickListener);
    }

}
