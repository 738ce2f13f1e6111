/*
 * Keeps one process-wide countdown for a purchase hold on a concert seat or merchandise item and
 * shows the time left on a bound TextView. init stores the id to release and its kind, setView
 * binds the label, and startTimer runs a one-second tick that updates the stored remaining time
 * and the label. When time runs out with no payment in progress, stopTimer shows a session-expired
 * dialog whose OK releases the hold; stopTimer(false) releases it at once. Releasing needs a bound
 * view, since the activity is taken from the TextView's context.
 */
package com.obvomex.ObvoMex.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ui.concert.UnBlockSeatAsyncTask;
import com.obvomex.ObvoMex.ui.fragment.dialog.ButtonDialogFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.ui.merchandise.UnBlockMerchandiseAsyncTask;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import java.util.Locale;

public class CountDownSingleton {
    /**
     * Tick period in milliseconds, so the label updates once per second.
     */
    private static final long TIME_INTERVAL = 1000;

    private static CountDownSingleton ourInstance;

    private CountDownTimer countDownTimer;
    private TextView tvTime;
    private Context mContext;
    /**
     * Milliseconds left at the last tick; reset to 0 on finish and in stopTimer, and used by
     * setView to fill a newly bound label.
     */
    private long mCTime;
    private String unblock_id;
    private boolean isConcert;
    /**
     * While true, an expiring timer shows no time-up dialog and releases nothing.
     */
    private boolean isPaymentRunning;

    // check timer is running for payment
    public boolean isPaymentRunning() {
        return isPaymentRunning;
    }

    public long getCTime() {
        return mCTime;
    }

    public void setCTime(long mCTime) {
        this.mCTime = mCTime;
    }

    // stop count down timer or timer stop due to timeout
    public boolean timerSelfStop = false;

    /**
     * Created on first call with no locking; the instance and its state last for the whole
     * process.
     */
    public static CountDownSingleton getInstance() {
        if (ourInstance == null) {
            ourInstance = new CountDownSingleton();
        }
        return ourInstance;
    }

    public void startTimer(long totalMillis) {

        // Ticks every second; this replaces the stored timer, and an earlier one is cancelled
        // first.
        if (countDownTimer != null)
            countDownTimer.cancel();
        // CountDownTimer calls back on the thread that created it, so startTimer should run on the
        // main thread for the TextView updates to be allowed.
        countDownTimer = new CountDownTimer(totalMillis, TIME_INTERVAL) {
            @Override
            public void onTick(long millisUntilFinished) {
                setCTime(millisUntilFinished);
                setTimeOnText(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                setCTime(0);
                setTimeOnText(0);

                // check payment is running or not
                if (!isPaymentRunning()) {
                    stopTimer(true);
                }
            }
        }.start();
    }

    public void setTimeOnText(long totalMillis) {
        // Splits the milliseconds into minutes and seconds, e.g. 125000 ms gives 125 s, then 2
        // minutes and 5 seconds, shown as " 02:05 " inside the time_left_for_purchase string.
        int seconds = (int) (totalMillis / 1000);
        int minutes = seconds / 60;
        int hours = minutes / 60;

        seconds = seconds % 60;

        // With no bound label nothing is shown, but the tick still stores the remaining time.
        if (tvTime != null) {
            String sTimeLeft = "";
            if (hours > 0) {
                sTimeLeft = " " + String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds) + " ";
            }
            sTimeLeft = " " + String.format("%02d", minutes) + ":" + String.format("%02d", seconds) + " ";
            tvTime.setText(String.format(Locale.getDefault(),tvTime.getContext().getString(R.string.time_left_for_purchase), sTimeLeft));
            AndroidLogger.logMessage("::mTime::" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds) + " sec");
        }
    }

    /**
     * With selfStop true (expiry), the time-up dialog is shown unless a payment is running; with
     * false, the hold is released at once. In both cases the remaining time is zeroed and the
     * timer cancelled.
     */
    public void stopTimer(boolean selfStop) {
        setCTime(0);
        if (countDownTimer != null)
            countDownTimer.cancel();
        timerSelfStop = selfStop;

        if (timerSelfStop) {
            if (!isPaymentRunning())
                showTimeUpDialog();
        } else {
            unBlockApiCall();
        }
    }

    private void unBlockApiCall() {
        // Does nothing without an id from init; the release task gets the activity behind the
        // bound label, so setView must have been called first.
        if (!TextUtils.isEmpty(unblock_id)) {
            timerSelfStop = false;
            if (isConcert) {
                new UnBlockSeatAsyncTask(unblock_id, (FragmentActivity) tvTime.getContext(), false).execute();
            } else {
                new UnBlockMerchandiseAsyncTask(unblock_id, (FragmentActivity) tvTime.getContext(), false).execute();
            }
        }
    }

    public void setView(TextView tvTime, LinearLayout llTimer) {
        this.tvTime = tvTime;
        setTimeOnText(getCTime());
    }


    public void showTimeUpDialog() {
        if (tvTime.getContext() == null) {
            return;
        }
        // The dialog uses the label's context, which must be a FragmentActivity for the cast in
        // showDialogWithOneButton.
        mContext = tvTime.getContext();
        showDialogWithOneButton(mContext.getString(R.string.session_expire), mContext.getString(R.string.button_ok),
                new IDialogListener() {
                    @Override
                    public void onDialogAction(String callingTag, String optionTag) {
                        if (optionTag.equals("ok")) {
                            unBlockApiCall();
                        }
                    }
                });
    }

    public void showDialogWithOneButton(String title, String okBtn, IDialogListener listener) {
        // An IllegalStateException while showing the fragment is logged and the dialog is skipped,
        // so the app does not crash.
        try {
            ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(mContext.getString(R.string.client_name),
                    title, "ButtonDialogFragment");
            builder.addButton("ok", okBtn);
            if (listener != null)
                builder.setListener(listener);
            builder.showDialog((FragmentActivity) mContext);
        } catch (IllegalStateException e) {
            AndroidLogger.logException(e.getMessage());
        }
    }

    /**
     * Call this before the timer ends or is stopped so the release knows which hold to free;
     * isConcert selects the seat task instead of the merchandise task.
     */
    public void init(String id, boolean isConcert) {
        this.unblock_id = id;
        this.isConcert = isConcert;
    }

    // update running the timer status
    public void setPaymentRunning(boolean isPaymentRunning) {
        this.isPaymentRunning = isPaymentRunning;
    }
}
