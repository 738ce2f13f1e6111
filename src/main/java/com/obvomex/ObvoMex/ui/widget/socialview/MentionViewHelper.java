package com.obvomex.ObvoMex.ui.widget.socialview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.style.CharacterStyle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListPopupWindow;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

/**
 * Adds @mentions to a post's EditText. With mentioning enabled, typing "@" and a few letters
 * looks those letters up among the community's users and offers the matches in a popup under the
 * anchor view; picking one puts "@Display Name" in the text, marked in the link colour. The text
 * sent to the server (getRealText) names every mention by user name instead: "@username".
 */
public class MentionViewHelper {

    /**
     * Letters typed after the "@" before users are looked up.
     */
    private static final int MIN_QUERY_LENGTH = 2;

    private final Context context;
    private final EditText editText;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private View popupAnchorView;
    private int hyperLinkColor;
    private ListPopupWindow popup;
    /**
     * The query whose answer is awaited; older answers are dropped.
     */
    private String pendingQuery;

    /**
     * Marks one mention in the text, holding the user name it stands for.
     */
    private class MentionSpan extends CharacterStyle {
        final String username;
        /**
         * The text the mention showed when made; once it reads otherwise it names no one.
         */
        final String shown;

        MentionSpan(String username, String shown) {
            this.username = username;
            this.shown = shown;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(hyperLinkColor != 0 ? hyperLinkColor : ds.linkColor);
        }
    }

    public MentionViewHelper(Context context, EditText editText) {
        this.context = context;
        this.editText = editText;
        this.popupAnchorView = editText;
    }

    public void setPopupAnchorView(View anchorView) {
        this.popupAnchorView = anchorView;
    }

    public void setHyperLinkColor(int color) {
        this.hyperLinkColor = color;
        editText.invalidate();
    }

    /**
     * Shows text that names mentions as "@username", marking each of them.
     */
    public void setText(String text) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
        Matcher matcher = MentionTextView.MENTION.matcher(builder);
        while (matcher.find()) {
            builder.setSpan(new MentionSpan(matcher.group(1), matcher.group()), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        editText.setText(builder);
        editText.setSelection(editText.length());
    }

    /**
     * The text with every mention written as "@username".
     */
    public CharSequence getRealText() {
        Editable text = editText.getText();
        SpannableStringBuilder real = new SpannableStringBuilder(text);
        MentionSpan[] spans = real.getSpans(0, real.length(), MentionSpan.class);
        // From the end backwards, so the positions of the spans not yet replaced stay right.
        java.util.Arrays.sort(spans, (a, b) -> real.getSpanStart(b) - real.getSpanStart(a));
        for (MentionSpan span : spans) {
            int start = real.getSpanStart(span);
            int end = real.getSpanEnd(span);
            real.removeSpan(span);
            real.replace(start, end, "@" + span.username);
        }
        return real;
    }

    /**
     * Starts offering users for an "@" being typed.
     */
    public void setMentioningEnabled() {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                dropBrokenMentions(s);
                String query = getTypedQuery();
                if (query == null || query.length() < MIN_QUERY_LENGTH) {
                    pendingQuery = null;
                    dismissPopup();
                } else if (!query.equals(pendingQuery)) {
                    searchUsers(query);
                }
            }
        });
    }

    /**
     * A mention edited inside no longer names its user, so it goes back to plain text.
     */
    private void dropBrokenMentions(Editable s) {
        for (MentionSpan span : s.getSpans(0, s.length(), MentionSpan.class)) {
            int start = s.getSpanStart(span);
            int end = s.getSpanEnd(span);
            if (start < 0 || !s.subSequence(start, end).toString().equals(span.shown)) {
                s.removeSpan(span);
            }
        }
    }

    /**
     * The letters after an "@" that ends at the cursor, or null when the cursor is not in such a
     * word (or is in a mention already made).
     */
    private String getTypedQuery() {
        int cursor = editText.getSelectionStart();
        Editable text = editText.getText();
        if (cursor <= 0 || cursor > text.length()) {
            return null;
        }
        int at = cursor - 1;
        while (at >= 0 && !Character.isWhitespace(text.charAt(at)) && text.charAt(at) != '@') {
            at--;
        }
        if (at < 0 || text.charAt(at) != '@' || (at > 0 && !Character.isWhitespace(text.charAt(at - 1)))) {
            return null;
        }
        if (text.getSpans(at, cursor, MentionSpan.class).length > 0) {
            return null;
        }
        return text.subSequence(at + 1, cursor).toString();
    }

    private void searchUsers(final String query) {
        pendingQuery = query;
        new Thread(new Runnable() {
            @Override
            public void run() {
                RequestBuilder.PageBuilder builder = RequestBuilder.getPageBuilder();
                builder.setQ(query);
                final Response response = AppDelegate.getAPIClient().requestSync(RequestType.SearchUsers, builder.build());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (query.equals(pendingQuery)) {
                            onUsersFound(response);
                        }
                    }
                });
            }
        }).start();
    }

    @SuppressWarnings("unchecked")
    private void onUsersFound(Response response) {
        if (response == null || !response.isSuccess() || !(response instanceof List)) {
            dismissPopup();
            return;
        }
        final List<MainUser> users = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (Object item : (List<Object>) response) {
            if (item instanceof MainUser && !StringUtils.isBlank(((MainUser) item).getUsername())) {
                MainUser user = (MainUser) item;
                users.add(user);
                names.add(StringUtils.isBlank(user.getDisplayName()) ? user.getUsername() : user.getDisplayName());
            }
        }
        if (users.isEmpty() || popupAnchorView.getWindowToken() == null) {
            dismissPopup();
            return;
        }
        if (popup == null) {
            popup = new ListPopupWindow(context);
            popup.setAnchorView(popupAnchorView);
            popup.setModal(false);
        }
        popup.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, names));
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                insertMention(users.get(position));
                dismissPopup();
            }
        });
        popup.show();
    }

    /**
     * Replaces the "@letters" being typed with the user's display name, marked as a mention.
     */
    private void insertMention(MainUser user) {
        String query = getTypedQuery();
        if (query == null) {
            return;
        }
        pendingQuery = null;
        Editable text = editText.getText();
        int end = editText.getSelectionStart();
        int start = end - query.length() - 1;
        String shown = "@" + (StringUtils.isBlank(user.getDisplayName()) ? user.getUsername() : user.getDisplayName());
        text.replace(start, end, shown + " ");
        text.setSpan(new MentionSpan(user.getUsername(), shown), start, start + shown.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private void dismissPopup() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }
}
