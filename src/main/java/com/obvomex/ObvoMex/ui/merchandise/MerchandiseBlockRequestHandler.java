package com.obvomex.ObvoMex.ui.merchandise;

import com.obvomex.ObvoMex.api.model.response.MerchandiseResponseBean;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.utils.OnResultListener;

/**
 * Holds (blocks) a quantity of one product variant for the user while they buy it; once held, the
 * screen goes on to the order review with the hold.
 */
public class MerchandiseBlockRequestHandler {

    /**
     * The screen the variant and quantity are picked on.
     */
    public interface View {
        void showLoading();

        void hideLoading();

        void showError(Response response);

        void navigateToUserInfoScreen(MerchandiseResponseBean responseBean);
    }

    private View view;

    public MerchandiseBlockRequestHandler(View view) {
        this.view = view;
    }

    /**
     * @param variantCombinationId the variant combination picked
     * @param quantity             how many, as typed
     */
    public void requestBlockMerchandise(int variantCombinationId, String quantity) {
        if (view == null) {
            return;
        }
        view.showLoading();
        RestContext.blockMerchandiseAsync(variantCombinationId, quantity, new OnResultListener<Response>() {
            @Override
            public void onResult(Response response) {
                if (view == null) {
                    return;
                }
                view.hideLoading();
                if (response != null && response.isSuccess() && response instanceof MerchandiseResponseBean) {
                    view.navigateToUserInfoScreen((MerchandiseResponseBean) response);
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
