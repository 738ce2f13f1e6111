package com.obvomex.ObvoMex.ui.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.StringUtils;

/**
 * A question for the people of a live video. The question goes by mail to the video's
 * question address ("email"), with the video's title ("title") as the subject.
 */
public class SubmitQuestionActivity extends BaseActivity {

    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_TITLE = "title";

    private EditText questionText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screensa_form);
        AppUtils.addToolBar(this);
        ActionBarUtils.setDisplayHomeAsUpEnabled(this, true);
        ActionBarUtils.setTitle(this, getString(R.string.screensa_question_title));

        final String email = getIntent().getStringExtra(EXTRA_EMAIL);
        final String title = getIntent().getStringExtra(EXTRA_TITLE);
        ((TextView) findViewById(R.id.screensa_form_message)).setText(StringUtils.isBlank(title) ? "" : title);
        questionText = new EditText(this);
        questionText.setHint(R.string.screensa_question_hint);
        questionText.setMinLines(4);
        ((LinearLayout) findViewById(R.id.screensa_form_fields)).addView(questionText);

        Button submit = (Button) findViewById(R.id.screensa_form_button);
        submit.setText(R.string.screensa_question_submit);
        submit.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(this));
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit(email, title);
            }
        });
    }

    private void submit(String email, String title) {
        String question = questionText.getText().toString().trim();
        if (question.isEmpty()) {
            questionText.setError(getString(R.string.screensa_question_empty));
            return;
        }
        if (StringUtils.isBlank(email)) {
            showWarningDialog(getString(R.string.screensa_question_no_address));
            return;
        }
        AppUtils.openMailClient(this, "mailto:" + email.trim()
                + "?subject=" + Uri.encode(title == null ? "" : title)
                + "&body=" + Uri.encode(question));
        finish();
    }
}
