package com.obvomex.ObvoMex.ui.fragment.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.data.LockedContentCard;
import com.obvomex.ObvoMex.listeners.OnBottomSheetClick;
import com.obvomex.ObvoMex.ui.adapter.AccessLevelAdapter;

import java.util.ArrayList;

/**
 * The ways to unlock a locked card (packages, coins, user level), from the bottom of the screen.
 * Arguments: "map", the LockedContentCard list; "bundle_extras_key", the card. A chosen package
 * closes the sheet.
 */
public class AccessLevelBottomSheetFragment extends BottomSheetDialogFragment implements OnBottomSheetClick {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_access_level_bottom_sheet, container, false);
        ArrayList<LockedContentCard> items = null;
        if (getArguments() != null) {
            @SuppressWarnings("unchecked")
            ArrayList<LockedContentCard> given = (ArrayList<LockedContentCard>) getArguments().getSerializable("map");
            items = given;
        }
        RecyclerView list = (RecyclerView) view.findViewById(R.id.access_level_sheet_list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setAdapter(new AccessLevelAdapter(this, getActivity(), items == null ? new ArrayList<LockedContentCard>() : items));
        return view;
    }

    @Override
    public void onClicked() {
        dismissAllowingStateLoss();
    }
}
