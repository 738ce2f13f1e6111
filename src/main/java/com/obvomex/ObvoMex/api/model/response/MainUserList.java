package com.obvomex.ObvoMex.api.model.response;

import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;

import org.json.JSONObject;

/**
 * A page of users (friend finder).
 */
public class MainUserList extends ResponseList<MainUser> {
    private static final long serialVersionUID = 1L;

    private static final APIParsingModule<ResponseList<MainUser>> PAGE_PARSER = APIParsingModule.listOf(MainUser.class);

    public static final APIParsingModule<MainUserList> PARSER = new APIParsingModule<MainUserList>() {
        @Override
        public MainUserList parse(RequestType requestType, JSONObject json, RestError restError) {
            ResponseList<MainUser> page = PAGE_PARSER.parse(requestType, json, restError);
            MainUserList list = new MainUserList();
            list.addAll(page);
            list.setRestError(page.getRestError());
            list.setPageInfo(page.getPageInfo());
            return list;
        }
    };
}
