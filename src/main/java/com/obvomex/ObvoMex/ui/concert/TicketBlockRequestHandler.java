package com.obvomex.ObvoMex.ui.concert;

import com.obvomex.ObvoMex.api.model.response.BlockSeatsResponse;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.utils.OnResultListener;

/**
 * Holds (blocks) seats of a concert for the user while they buy them; once held, the screen goes
 * on to the buyer's details with the hold.
 */
public class TicketBlockRequestHandler {

    /**
     * The screen the tickets are picked on.
     */
    public interface View {
        void showLoading();

        void hideLoading();

        void showError(Response response);

        void navigateToUserInfoScreen(BlockSeatsResponse response);
    }

    private View view;

    public TicketBlockRequestHandler(View view) {
        this.view = view;
    }

    public void requestBlockConcertTicket(String concertId, int ticketCount) {
        if (view == null) {
            return;
        }
        view.showLoading();
        RestContext.blockSeatsAsync(concertId, ticketCount, new OnResultListener<Response>() {
            @Override
            public void onResult(Response response) {
                if (view == null) {
                    return;
                }
                view.hideLoading();
                if (response != null && response.isSuccess() && response instanceof BlockSeatsResponse) {
                    view.navigateToUserInfoScreen((BlockSeatsResponse) response);
                } else {
                    view.showError(response);
                }
            }
        });
    }

    /**
     * The screen is going away: an answer still on its way is dropped.
     */
    public void release() {
        view = null;
    }
}
