/*
 * Bottom tab bar fragment: each RadioButton in the tab group forwards clicks to the host
 * activity's Handler as a content-swap message carrying the button's tag.
 */
package com.dalritro.ierp.frame;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dskhekwds.dskjhewjd.R;

public class FragmentBottombar extends BaseFragmentNoTitleBar 
        implements View.OnClickListener {

    private RadioGroup tabGroup;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_bottombar, container, false);
        tabGroup = (RadioGroup) v.findViewById(R.id.group_tabs);
        for (int i = 0, len = tabGroup.getChildCount(); i < len; ++i) {
            View tabNode = tabGroup.getChildAt(i);
            // Children that are not RadioButtons get no listener and so never trigger a swap.
            if (!(tabNode instanceof RadioButton)) {
                continue;
            }
            tabNode.setOnClickListener(this);
        }
        return v;
    }

    @Override
    public void onClick(View v) {
        // The handler is null until onAttach runs, so clicks that arrive before attachment are
        // dropped rather than sent.
        if (getHandler() != null) {
            getHandler().obtainMessage(R.id.MESSAGE_MAIN_SWAPCONTENT, v.getTag()).sendToTarget();
        }
    }

}
