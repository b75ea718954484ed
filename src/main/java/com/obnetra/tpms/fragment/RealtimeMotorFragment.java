/*
 * Inflates the fragment_motor_realtime layout and looks up five text views from rootView. While
 * the view exists, it keeps the host activity registered with the event bus, and onDestroyView
 * unregisters it.
 */
package com.obnetra.tpms.fragment;

import android.widget.TextView;

import com.obnetra.tpms.R;
import com.obnetra.tpms.base.BaseFragment;
import com.obnetra.tpms.util.EventBusUtils;

public class RealtimeMotorFragment extends BaseFragment {

    private TextView tempFrontText;
    private TextView tempUnitRearText;
    private TextView pressUnitFrontText;
    private TextView pressUnitRearText;
    private TextView closeVoiceText;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_motor_realtime;
    }

    @Override
    protected void initView() {
        // This registers the host activity, not this fragment. onDestroyView unregisters the same
        // activity, so the two calls must stay paired.
        EventBusUtils.registerEventBus(getActivity());
        initViews();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBusUtils.unregisterEventBus(getActivity());
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void handleClick(int viewId) {

    }

    /**
     * Needs rootView to be set before it runs, because every lookup reads from it.
     */
    private void initViews() {
        closeVoiceText = (TextView) rootView.findViewById(R.id.tv_close_voice);
        pressUnitFrontText = (TextView) rootView.findViewById(R.id.tv_press_unit_front);
        pressUnitRearText = (TextView) rootView.findViewById(R.id.tv_press_unit_rear);
        tempFrontText = (TextView) rootView.findViewById(R.id.tv_temp_front);
        tempUnitRearText = (TextView) rootView.findViewById(R.id.tv_temp_unit_rear);
    }
}
