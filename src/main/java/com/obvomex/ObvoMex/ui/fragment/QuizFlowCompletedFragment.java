/*
 * Builds the quiz-completed screen from the state of the hosting QuizFlowActivity. It asks the
 * activity to save the points on the server, then shows the points with the client's coin name,
 * the correct-answer count and the quiz image. The header takes the stored theme colour, and the
 * share button is kept as wide as the take-another-quiz button. Clicks on share, done and
 * take-another-quiz go back to the activity, and the loaded image bitmap is passed along for
 * sharing.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.ui.activity.QuizFlowActivity;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;

public class QuizFlowCompletedFragment extends BaseFragment implements View.OnClickListener{

    public static final String TAG = "QuizFlowCompletedFragment";

    private Button btnShare;
    private Button takeAnotherQuizButton;
    private TextView tvDone;
    private TextView tvRightAnswer;



    private TextView tvpoints;
    private QuizFlowActivity qa;

    private RelativeLayout actionBar;
    View relativeQuizFlow;
    private String coinName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_quiz_flow_completed, null, false);
        // The default coin label is lower-cased using the default locale. A non-blank coin name
        // from the session's client replaces it unchanged.
        coinName = getString(R.string.label_coins).toLowerCase();
        if (AppSession.getInstance().getObvoMexClient() != null && !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name())) {
            coinName = AppSession.getInstance().getObvoMexClient().getCoins_name();
        }

        tvpoints = (TextView) view.findViewById(R.id.tvpointsCompleted);
        tvRightAnswer=(TextView) view.findViewById(R.id.tvQuestionCorrect);
        btnShare = (Button) view.findViewById(R.id.btnShareQuizPoint);
        btnShare.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
        takeAnotherQuizButton= (Button) view.findViewById(R.id.btnTakeAnotherQuiz);
        pbImageLoading = (ProgressBar) view.findViewById(R.id.pbImageLoading_quiz_completed);
        ivImage = (ImageView) view.findViewById(R.id.ivImage_quiz_completed);
        imageView_layout = (RelativeLayout) view.findViewById(R.id.image_view_layout_completed);
        tvDone = (TextView) view.findViewById(R.id.quiz_flow_completed_done);
        tvpoints.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
        AppUtils.changeIndeterminateProgressColor(getContext(), pbImageLoading);

        relativeQuizFlow = view.findViewById(R.id.relativeQuizFlow);
        actionBar = (RelativeLayout) view.findViewById(R.id.quiz_flow_completed_actionbar);
        FeaturedFeeds featureFeeds = SharedPref.getInstance(getActivity()).getMainThemeInfoObject();
        // The header uses the saved theme's header colour string when one is present, and black
        // otherwise.
        if (featureFeeds != null && !StringUtils.isBlank(featureFeeds.getHeader_theme_color())) {
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(featureFeeds.getHeader_theme_color())));
        }  else {
            int defaultColor = Color.parseColor("#000000");
            actionBar.setBackgroundDrawable(new ColorDrawable(defaultColor));
        }


        qa = (QuizFlowActivity) getActivity();
        if (qa != null) {
            // Runs every time this view is created with a host activity, before the points are
            // shown.
            qa.savePointsOnserver();
            // The points text is the value formatted by StringUtils.formatRelativeNumber, then a
            // space, then the coin name.
            tvpoints.setText(StringUtils.formatRelativeNumber(qa.getPoints())+" "+coinName);
        }
        // The correct-answer count and the question total are passed to the format string as text.
        tvRightAnswer.setText(getString(R.string.and_got_correct_amswer,qa.getRightAnswersNo()+"", qa.getTotalQuestions()+""));
        takeAnotherQuizButton.setText(getString(R.string.earn_more_take_another_quiz,coinName));
        populateImage(qa.getImageUrl());
        btnShare.setOnClickListener(this);
        tvDone.setOnClickListener(this);
        takeAnotherQuizButton.setOnClickListener(this);
        takeAnotherQuizButton.setVisibility(View.VISIBLE);

        // The listener stays registered and runs on every layout pass. Resizing only when the
        // widths differ stops it requesting layout again once they match.
        takeAnotherQuizButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
            if (btnShare.getLayoutParams().width != takeAnotherQuizButton.getWidth()) {
            btnShare.getLayoutParams().width=takeAnotherQuizButton.getWidth();
            btnShare.requestLayout();
            }
            }
        });
        return view;
    }

    private ProgressBar pbImageLoading;
    private ImageView ivImage;
    private RelativeLayout imageView_layout;
    private Bitmap bitmapimage;


    private void populateImage(String image){
        // The spinner starts hidden and is shown only by the loader's start callback.
        pbImageLoading.setVisibility(View.GONE);
        if (!StringUtils.isBlank(image)) {
            ivImage.setVisibility(View.VISIBLE);
            ImageHelper.displayDefaultImage(image, ivImage, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View loadingView) {
                    AppUtils.changeIndeterminateProgressColor(getContext(), pbImageLoading);
                    pbImageLoading.setVisibility(View.VISIBLE);
                    ivImage.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View loadingView, FailReason failReason) {
                    pbImageLoading.setVisibility(View.GONE);
                    ivImage.setVisibility(View.GONE);

                }

                @Override
                public void onLoadingComplete(String imageUri, View loadingView, Bitmap loadedImage) {
                    pbImageLoading.setVisibility(View.GONE);
                    ivImage.setVisibility(View.VISIBLE);
                    // The bitmap is kept for sharing. It stays null until a load completes, so
                    // sharing earlier or after a failed load passes null.
                    bitmapimage=loadedImage;
                }

                @Override
                public void onLoadingCancelled(String imageUri, View loadingView) {
                    pbImageLoading.setVisibility(View.GONE);
                    // A cancelled load leaves the image view visible even though no bitmap was
                    // stored.
                    ivImage.setVisibility(View.VISIBLE);

                }
            });
        } else {
            // With no image URL the whole image area is hidden, not just the image view.
            imageView_layout.setVisibility(View.GONE);
            ivImage.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View v) {
        // Views are matched by id, so each of the three buttons must have a distinct id in the
        // layout.
        if (v.getId() == btnShare.getId()) {
            qa.onShareButtonClicked(bitmapimage, relativeQuizFlow, v);
        } else if (v.getId() == tvDone.getId()) {
            qa.onDoneButtonClicked(true);
        } else if (v.getId() == takeAnotherQuizButton.getId()) {
           qa.onErnMorePointsButtonClicked();
        }
    }
}
