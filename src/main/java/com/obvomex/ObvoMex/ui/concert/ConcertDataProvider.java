package com.obvomex.ObvoMex.ui.concert;

import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.Concert;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.utils.OnResultListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the dates (concerts) of a ticket card from the server for a screen, which shows the wait
 * and then the list or the error.
 */
public class ConcertDataProvider {

    /**
     * The screen that shows the concerts of a card.
     */
    public interface ConcertView {
        void setConcertList(List<Concert> concerts);

        void showLoading();

        void hideLoading();

        void showError(Response response);
    }

    private ConcertView view;

    public ConcertDataProvider(ConcertView view) {
        this.view = view;
    }

    /**
     * The concerts of the ticket card's content; the answer goes to the screen unless it was
     * released meanwhile.
     */
    @SuppressWarnings("unchecked")
    public void requestConcerts(long contentId) {
        if (view == null) {
            return;
        }
        view.showLoading();
        RestContext.getConcertsAsync(String.valueOf(contentId), new OnResultListener<Response>() {
            @Override
            public void onResult(Response response) {
                if (view == null) {
                    return;
                }
                view.hideLoading();
                if (response != null && response.isSuccess() && response instanceof List) {
                    view.setConcertList(new ArrayList<Concert>((List<Concert>) response));
                } else {
                    view.showError(response);
                }
            }
        });
    }

    /**
     * The screen is going away: answers still on their way are dropped.
     */
    public void release() {
        view = null;
    }
}
