package com.obvomex.ObvoMex.data.converters;

import com.obvomex.ObvoMex.api.model.response.Directmessage;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.dao.DirectMessage;
import com.obvomex.ObvoMex.dao.Interaction;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.StringUtils;

/**
 * Turns API answers into the rows the device keeps (dao package): an Interaction answer into an
 * Interaction, a Directmessage into a DirectMessage. The signed-in user tells which side of a
 * direct message is the other party, whose id is the conversation's id.
 */
public class DaoConverter {

    private DaoConverter() {
    }

    /**
     * Null when the answer is not of the kind the row is made from.
     */
    @SuppressWarnings("unchecked")
    public static <T> T convert(Class<T> type, Response response, MainUser mainUser) {
        if (type == Interaction.class && response instanceof com.obvomex.ObvoMex.api.model.response.Interaction) {
            return (T) toInteraction((com.obvomex.ObvoMex.api.model.response.Interaction) response);
        }
        if (type == DirectMessage.class && response instanceof Directmessage) {
            return (T) toDirectMessage((Directmessage) response, mainUser);
        }
        return null;
    }

    private static Interaction toInteraction(com.obvomex.ObvoMex.api.model.response.Interaction source) {
        GuestUser by = source.getCreated_by();
        GuestUser to = source.getRecipient();
        return new Interaction(null, source.get_id(), source.getType(), source.getAction(),
                ConversionHelper.parseObvomexDate(source.getCreated_at()),
                by == null ? null : by.getId(), by == null ? null : by.getUsername(),
                by == null ? null : by.getFirstName(), by == null ? null : by.getLastName(),
                by == null ? null : by.getThumbImgUrl(),
                to == null ? null : to.getId(), to == null ? null : to.getUsername(),
                to == null ? null : to.getFirstName(), to == null ? null : to.getLastName(),
                to == null ? null : to.getThumbImgUrl(),
                source.getGroup_id(), source.getGroup_name(), source.getForum_group_name(), source.getHas_read(),
                source.getMilestone(), source.getQuantity(), source.getReferer(),
                source.getSwag() == null ? null : ConversionHelper.objectToJson(source.getSwag()),
                source.getText(), source.getUser_points());
    }

    private static DirectMessage toDirectMessage(Directmessage source, MainUser mainUser) {
        GuestUser by = source.getCreated_by();
        GuestUser to = source.getRecipient();
        String conversationId = source.getConversation_id();
        if (StringUtils.isBlank(conversationId)) {
            boolean sentByMe = by != null && mainUser != null && mainUser.getId() != null && mainUser.getId().equals(by.getId());
            GuestUser other = sentByMe ? to : by;
            conversationId = other == null ? null : other.getId();
        }
        return new DirectMessage(null, ConversionHelper.parseObvomexDate(source.getCreated_at()), conversationId,
                source.get_id(), source.getText(), source.getPhoto_url(), source.getHas_read(), source.getDeleted(),
                by == null ? null : by.getId(), null, null,
                to == null ? null : to.getId(), null, null,
                by == null ? null : by.getUsername(), to == null ? null : to.getUsername(),
                by == null ? null : by.getImgUrl(), by == null ? null : by.getThumbImgUrl(),
                by == null ? null : by.getVerified(),
                to == null ? null : to.getVerified(), to == null ? null : to.getImgUrl(),
                to == null ? null : to.getThumbImgUrl(),
                to == null ? null : to.getFirstName(), to == null ? null : to.getLastName(),
                by == null ? null : by.getFirstName(), by == null ? null : by.getLastName(),
                by == null ? null : by.getVerified_user_label(), by == null ? null : by.getVerified_user_icon(),
                by != null && by.isTaggedUser(), to != null && to.isTaggedUser());
    }
}
