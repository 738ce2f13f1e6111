package com.obvomex.ObvoMex.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.StringUtils;

/**
 * The profile screen's action 128: the member card of the user given as the argument (a GuestUser bundle): the
 * community, photo, name, user name, level (VIP programme first) and member number.
 */
public class DigitalIdFragment extends BaseFragment {

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.screensa_digital_id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.screensa_fragment_digital_id, container, false);
        GuestUser given = ConversionHelper.objectFromBundle(getArguments());
        GuestUser user = given != null ? given : AppSession.getInstance().getMainUser();
        view.findViewById(R.id.screensa_digital_id_card).setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(getActivity()));
        if (user == null) {
            return view;
        }
        if (AppSession.getInstance().getCommunity() != null) {
            ((TextView) view.findViewById(R.id.screensa_digital_id_community)).setText(AppSession.getInstance().getCommunity().getName());
        }
        ImageHelper.displayAvatarImage(user.getThumbImgUrl(), (ImageView) view.findViewById(R.id.screensa_digital_id_avatar));
        ((TextView) view.findViewById(R.id.screensa_digital_id_name)).setText(user.getDisplayName());
        if (!StringUtils.isBlank(user.getUsername())) {
            ((TextView) view.findViewById(R.id.screensa_digital_id_username)).setText("@" + user.getUsername());
        }
        ((TextView) view.findViewById(R.id.screensa_digital_id_level)).setText(levelOf(user));
        ((TextView) view.findViewById(R.id.screensa_digital_id_number)).setText(getString(R.string.screensa_member_number, user.getId()));
        return view;
    }

    private static String levelOf(GuestUser user) {
        String level = StringUtils.isBlank(user.getLevel()) ? "" : AppUtils.getSupporterLevelDisplay(user.getLevel().toLowerCase(), user.getDisplayLevel());
        if (!user.isObvoMexVip()) {
            return level == null ? "" : level;
        }
        ObvoMexClient client = AppSession.getInstance().getObvoMexClient();
        String vipName = client == null || client.getSubscription_controls() == null ? null
                : client.getSubscription_controls().getSubscription_program_name();
        if (StringUtils.isBlank(vipName)) {
            vipName = "VIP";
        }
        return StringUtils.isBlank(level) ? vipName : vipName + " - " + level;
    }
}
