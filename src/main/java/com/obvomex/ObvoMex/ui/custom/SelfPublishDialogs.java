package com.obvomex.ObvoMex.ui.custom;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.request.volley.multipart.MultipartModel;
import com.obvomex.ObvoMex.api.model.response.VerifyDetailBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.picker.SelfPublishImagePicker;
import com.obvomex.ObvoMex.ui.activity.PublishActivity;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.SelfPublishData;

import java.util.ArrayList;
import java.util.List;

/**
 * The step before publishing a post of one kind (TYPE_*): the feed topic it goes to (among
 * those the user may publish in) and who may open it (levels, VIP, coins). Next then goes on by
 * kind: audio opens PublishActivity; a photo is picked with the image picker (the picked file goes
 * to PublishActivity with getAccessLevelList); a video goes back through OnNextClick.onNextClick;
 * a live chat or live video through OnNextClick.onLiveChatChosen.
 */
public class SelfPublishDialogs extends AlertDialog {

    public static final int TYPE_AUDIO = 1;
    public static final int TYPE_PHOTO = 2;
    public static final int TYPE_VIDEO = 3;
    public static final int TYPE_LIVE_CHAT = 4;
    public static final int TYPE_LIVE_VIDEO_CHAT = 5;

    /**
     * The access level entries of getAccessLevelList; coins add "coin_access:&lt;cost&gt;".
     */
    public static final String ACCESS_VIP = "vip_access";
    public static final String ACCESS_PLATINUM = "platinum_access";
    public static final String ACCESS_GOLD = "gold_access";
    public static final String ACCESS_SILVER = "silver_access";
    public static final String ACCESS_BRONZE = "bronze_access";
    public static final String ACCESS_COIN = "coin_access";

    public interface OnNextClick {
        /**
         * A video is to be chosen next, for these access levels.
         */
        void onNextClick(int type, ArrayList<String> accessLevelList);

        /**
         * A live chat (type 4) or live video (type 5) is to be started with this access.
         */
        void onLiveChatChosen(int type, MultipartModel multipartModel);
    }

    private final FragmentActivity activity;
    private final int type;
    private final SelfPublishImagePicker imagePicker;
    private final List<Integer> topicIds = new ArrayList<>();
    private final Spinner topicSpinner;
    private final CheckBox vip;
    private final CheckBox platinum;
    private final CheckBox gold;
    private final CheckBox silver;
    private final CheckBox bronze;
    private final CheckBox coin;
    private final EditText coinCost;
    private OnNextClick onNextClickListener;
    private ArrayList<String> accessLevelList = new ArrayList<>();

    /**
     * @param type        one of TYPE_*
     * @param imagePicker the picker for a photo post; null for the other kinds
     */
    public SelfPublishDialogs(FragmentActivity activity, int type, SelfPublishImagePicker imagePicker) {
        super(activity);
        this.activity = activity;
        this.type = type;
        this.imagePicker = imagePicker;

        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_self_publish_access, null);
        topicSpinner = (Spinner) view.findViewById(R.id.self_publish_topic);
        vip = (CheckBox) view.findViewById(R.id.self_publish_vip);
        platinum = (CheckBox) view.findViewById(R.id.self_publish_platinum);
        gold = (CheckBox) view.findViewById(R.id.self_publish_gold);
        silver = (CheckBox) view.findViewById(R.id.self_publish_silver);
        bronze = (CheckBox) view.findViewById(R.id.self_publish_bronze);
        coin = (CheckBox) view.findViewById(R.id.self_publish_coin);
        coinCost = (EditText) view.findViewById(R.id.self_publish_coin_cost);
        coin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                coinCost.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
        fillTopics(view);

        setTitle(titleOf(type));
        setView(view);
        setButton(BUTTON_NEGATIVE, activity.getString(R.string.cancel), (DialogInterface.OnClickListener) null);
        // The positive button's own listener is set in show(), so a wrong coin cost keeps the dialog.
        setButton(BUTTON_POSITIVE, activity.getString(R.string.baseui_next), (DialogInterface.OnClickListener) null);
    }

    private static int titleOf(int type) {
        switch (type) {
            case TYPE_AUDIO:
                return R.string.baseui_self_publish_audio;
            case TYPE_PHOTO:
                return R.string.baseui_self_publish_photo;
            case TYPE_VIDEO:
                return R.string.baseui_self_publish_video;
            case TYPE_LIVE_CHAT:
                return R.string.baseui_self_publish_chat;
            default:
                return R.string.baseui_self_publish_video_chat;
        }
    }

    /**
     * The topics the user may publish in (the self-publish details), by name; the choice is
     * hidden when there is at most one.
     */
    private void fillTopics(View view) {
        List<String> names = new ArrayList<>();
        VerifyDetailBean detail = AppDelegate.getInstance().getUserSelfPublishDetail();
        if (detail != null && detail.getSelf_publish_featured_feed_ids() != null) {
            for (Integer id : detail.getSelf_publish_featured_feed_ids()) {
                FeaturedFeeds feed = id == null ? null : AppSession.getInstance().getFeaturedFeedByID(id);
                if (feed != null) {
                    topicIds.add(id);
                    names.add(feed.getName());
                }
            }
        }
        topicSpinner.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item, names));
        int visibility = names.size() > 1 ? View.VISIBLE : View.GONE;
        topicSpinner.setVisibility(visibility);
        view.findViewById(R.id.self_publish_topic_label).setVisibility(visibility);
    }

    public void setOnNextClickListener(OnNextClick listener) {
        this.onNextClickListener = listener;
    }

    /**
     * Who may open the post, as chosen with Next; empty means everyone.
     */
    public ArrayList<String> getAccessLevelList() {
        return accessLevelList;
    }

    @Override
    public void show() {
        super.show();
        Button next = getButton(BUTTON_POSITIVE);
        if (next != null) {
            next.setTextColor(AppUtils.getObvomexPrimaryColorCms(activity));
            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onNext();
                }
            });
        }
        Button cancel = getButton(BUTTON_NEGATIVE);
        if (cancel != null) {
            cancel.setTextColor(AppUtils.getObvomexPrimaryColorCms(activity));
        }
    }

    private void onNext() {
        int cost = 0;
        if (coin.isChecked()) {
            try {
                cost = Integer.parseInt(coinCost.getText().toString().trim());
            } catch (NumberFormatException e) {
                cost = 0;
            }
            if (cost <= 0) {
                coinCost.setError(activity.getString(R.string.baseui_self_publish_coin_cost_error));
                return;
            }
        }
        if (!topicIds.isEmpty()) {
            int position = Math.max(0, topicSpinner.getSelectedItemPosition());
            SelfPublishData.getInstance().setSelectedFeedCategoryId(topicIds.get(position));
        }
        accessLevelList = new ArrayList<>();
        addIfChecked(vip, ACCESS_VIP);
        addIfChecked(platinum, ACCESS_PLATINUM);
        addIfChecked(gold, ACCESS_GOLD);
        addIfChecked(silver, ACCESS_SILVER);
        addIfChecked(bronze, ACCESS_BRONZE);
        if (coin.isChecked()) {
            accessLevelList.add(ACCESS_COIN + ":" + cost);
        }
        dismiss();

        switch (type) {
            case TYPE_AUDIO:
                Intent intent = new Intent(activity, PublishActivity.class);
                intent.putExtra("Type", TYPE_AUDIO);
                intent.putExtra("AccessLevel", accessLevelList);
                activity.startActivity(intent);
                break;
            case TYPE_PHOTO:
                if (imagePicker != null) {
                    imagePicker.pick();
                }
                break;
            case TYPE_VIDEO:
                if (onNextClickListener != null) {
                    onNextClickListener.onNextClick(type, accessLevelList);
                }
                break;
            default:
                if (onNextClickListener != null) {
                    onNextClickListener.onLiveChatChosen(type, new MultipartModel(vip.isChecked(), platinum.isChecked(),
                            gold.isChecked(), silver.isChecked(), bronze.isChecked(), coin.isChecked(), cost));
                }
                break;
        }
    }

    private void addIfChecked(CheckBox box, String level) {
        if (box.isChecked()) {
            accessLevelList.add(level);
        }
    }
}
