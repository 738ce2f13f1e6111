package com.obvomex.ObvoMex.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.FeedCompletionResponse;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.QuizQuestion;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.fragment.QuizFlowCompletedFragment;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Takes a quiz card (extra_quiz_feed_item: the card as JSON) one question at a time and
 * ends in its result (QuizFlowCompletedFragment): the right answers, and the points earned, which
 * are the card's points in proportion to the right answers. The result screen saves them
 * (savePointsOnserver): the coins go to the user, the server counts the quiz as done, and the
 * feeds hear ACTION_USER_FEED_COMPLETE ("item": the card id).
 */
public class QuizFlowActivity extends BaseActivity implements View.OnClickListener {

    public static final String EXTRA_QUIZ = "extra_quiz_feed_item";
    private static final String ACTION_USER_FEED_COMPLETE = "com.obvomex.ObvoMex.intent.action.ACTION_USER_FEED_COMPLETE";

    private NewsFeedItem item;
    private final List<QuizQuestion> questions = new ArrayList<>();
    private int questionIndex;
    private int rightAnswers;
    private boolean pointsSaved;

    private View questionLayout;
    private TextView tvProgress;
    private TextView tvQuestion;
    private RadioGroup rgAnswers;
    private Button btnNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        item = ConversionHelper.objectFromJson(getIntent().getStringExtra(EXTRA_QUIZ), NewsFeedItem.class);
        if (item == null || item.getContent() == null) {
            finish();
            return;
        }
        if (item.getContent().getQuestions() != null) {
            questions.addAll(item.getContent().getQuestions());
        }
        setContentView(R.layout.activity_quiz_flow);
        ActionBarUtils.setTitle(this, item.getContent().getTitle());
        questionLayout = findViewById(R.id.quiz_question_layout);
        tvProgress = (TextView) findViewById(R.id.quiz_progress);
        tvQuestion = (TextView) findViewById(R.id.quiz_question);
        rgAnswers = (RadioGroup) findViewById(R.id.quiz_answers);
        btnNext = (Button) findViewById(R.id.quiz_next);
        int themeColor = AppUtils.getObvomexPrimaryColorCms(this);
        tvProgress.setTextColor(themeColor);
        btnNext.setBackgroundColor(themeColor);
        btnNext.setOnClickListener(this);
        if (questions.isEmpty()) {
            showDialogWithOneButton(getString(R.string.screensb_quiz_no_questions));
            questionLayout.setVisibility(View.GONE);
            return;
        }
        showQuestion();
    }

    private void showQuestion() {
        QuizQuestion question = questions.get(questionIndex);
        tvProgress.setText(getString(R.string.screensb_quiz_progress, questionIndex + 1, questions.size()));
        tvQuestion.setText(question.getQuestion());
        // The group is emptied without its listener, so the Next button follows only the new
        // question's choice.
        rgAnswers.setOnCheckedChangeListener(null);
        rgAnswers.clearCheck();
        rgAnswers.removeAllViews();
        rgAnswers.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                btnNext.setEnabled(checkedId != -1);
            }
        });
        List<String> answers = question.getAnswers();
        if (answers != null) {
            for (int i = 0; i < answers.size(); i++) {
                RadioButton answer = new RadioButton(this);
                answer.setId(View.generateViewId());
                answer.setTag(i);
                answer.setText(answers.get(i));
                rgAnswers.addView(answer);
            }
        }
        btnNext.setEnabled(false);
        btnNext.setText(questionIndex == questions.size() - 1 ? getString(R.string.screensb_quiz_finish) : getString(R.string.next));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.quiz_next) {
            return;
        }
        View checked = rgAnswers.findViewById(rgAnswers.getCheckedRadioButtonId());
        if (checked == null) {
            return;
        }
        if ((Integer) checked.getTag() == questions.get(questionIndex).getCorrect_answer()) {
            rightAnswers++;
        }
        questionIndex++;
        if (questionIndex < questions.size()) {
            showQuestion();
        } else {
            questionLayout.setVisibility(View.GONE);
            getSegueBuilderTo(QuizFlowCompletedFragment.class).segueTo();
        }
    }

    // ---- for QuizFlowCompletedFragment --------------------------------------------------------

    public int getRightAnswersNo() {
        return rightAnswers;
    }

    public int getTotalQuestions() {
        return questions.size();
    }

    /**
     * The card's points in proportion to the right answers, e.g. 100 points and 3 of 4 right
     * give 75.
     */
    public double getPoints() {
        if (questions.isEmpty()) {
            return 0;
        }
        return Math.round((double) item.getContent().getTotal_points() * rightAnswers / questions.size());
    }

    /**
     * The quiz card's picture, or null.
     */
    public String getImageUrl() {
        if (item.getContent().getImages() != null && item.getContent().getImages().getThumbnail() != null) {
            return item.getContent().getImages().getThumbnail().getOriginalUrl();
        }
        return null;
    }

    /**
     * Once per quiz taken: the points earned go to the user's coins, and the server counts the
     * quiz as done for the user.
     */
    public void savePointsOnserver() {
        if (pointsSaved) {
            return;
        }
        pointsSaved = true;
        double points = getPoints();
        if (points > 0) {
            CoinManager.incrementUserBalanceAsync(points, true, -1, new OnResultListener<Response>() {
                @Override
                public void onResult(Response response) {
                    if (!response.isSuccess()) {
                        AndroidLogger.logErrorMessage("Quiz points not saved: " + response.getHttpStatusCode());
                    }
                }
            });
        }
        RestContext.feedCompletionAsync(item.getId(), item.getType(), new OnResultListener<Response>() {
            @Override
            public void onResult(Response response) {
                if (!response.isSuccess()) {
                    showResponseError(response);
                    return;
                }
                MainUser mainUser = AppSession.getInstance().getMainUser();
                if (mainUser != null) {
                    if (response instanceof FeedCompletionResponse) {
                        mainUser.setUser_attempts(((FeedCompletionResponse) response).getUser_attempts());
                    }
                    mainUser.addUnlockedContent(String.valueOf(item.getId()));
                    AppDelegate.getUserManager().save();
                }
                Intent intent = new Intent(ACTION_USER_FEED_COMPLETE).setPackage(getPackageName());
                intent.putExtra("item", item.getId());
                sendBroadcast(intent);
            }
        });
    }

    /**
     * Shares the result: the quiz picture when it has loaded, and a line with the score and the
     * card's link.
     */
    public void onShareButtonClicked(Bitmap image, View resultView, View shareButton) {
        String text = getString(R.string.screensb_quiz_share_text, String.valueOf(rightAnswers), String.valueOf(questions.size()),
                item.getContent().getTitle());
        String link = AppUtils.getShareUrl(true, item.getId(), false);
        if (!StringUtils.isBlank(link)) {
            text = text + " " + link;
        }
        Intent share = new Intent(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_TEXT, text);
        String imageUri = image == null ? null
                : MediaStore.Images.Media.insertImage(getContentResolver(), image, item.getContent().getTitle(), null);
        if (imageUri != null) {
            share.setType("image/*");
            share.putExtra(Intent.EXTRA_STREAM, Uri.parse(imageUri));
        } else {
            share.setType("text/plain");
        }
        startActivity(Intent.createChooser(share, getString(R.string.cta_action_share)));
    }

    /**
     * Done: back to where the quiz was started.
     */
    public void onDoneButtonClicked(boolean quizCompleted) {
        if (quizCompleted) {
            setResult(RESULT_OK);
        }
        finish();
    }

    /**
     * "Take another quiz": the feed of quiz cards.
     */
    public void onErnMorePointsButtonClicked() {
        Intent intent = new Intent(this, FeedActivity.class);
        intent.putExtra(FeedActivity.TAB_NAME, item.getType());
        startActivity(intent);
        finish();
    }
}
