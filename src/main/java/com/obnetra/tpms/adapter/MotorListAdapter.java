/*
 * Feeds the drawer's list with one row per MotorDetial, in list order. Rows are recycled, and
 * getView rewrites every field on each one, so a reused row never keeps the previous vehicle's
 * name, picture or marks. The list is kept by reference. The selected sn and edit mode are final,
 * so changing either one means building a new adapter.
 */
package com.obnetra.tpms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnetra.tpms.R;
import com.obnetra.tpms.bean.MotorDetial;

import java.util.List;

/**
 * The vehicle list of the drawer: nickname and picture of each vehicle, a mark on the selected
 * one, and a delete mark on every row in edit mode.
 */
public class MotorListAdapter extends BaseAdapter {
    private final Context context;
    private final List<MotorDetial> motors;
    private final String selectedSn;
    private final boolean editMode;

    public MotorListAdapter(Context context, List<MotorDetial> motors, String selectedSn, boolean editMode) {
        this.context = context;
        this.motors = motors;
        this.selectedSn = selectedSn;
        this.editMode = editMode;
    }

    @Override
    public int getCount() {
        return motors.size();
    }

    @Override
    public Object getItem(int position) {
        return motors.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids change whenever the list is reordered or
        // shortened.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflating with the parent but attachToRoot false gives the row the parent's layout
        // params; the ListView adds the row itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_motor_list, parent, false);
        }
        MotorDetial motor = motors.get(position);
        ((TextView) convertView.findViewById(R.id.tv_motor_name)).setText(motor.getNickName());
        ImageView typeImage = convertView.findViewById(R.id.iv_motor_type);
        // Type 1 shows the scooter picture, 2 the racing one and 3 the motorcycle. Every other
        // value falls to the default picture, including 4 and the 0 stored when no type was set.
        switch (motor.getType()) {
            case 1:
                typeImage.setImageResource(R.mipmap.imag_motor_scooter);
                break;
            case 2:
                typeImage.setImageResource(R.mipmap.imag_motor_racing);
                break;
            case 3:
                typeImage.setImageResource(R.mipmap.imag_motor_cycle);
                break;
            default:
                typeImage.setImageResource(R.mipmap.image_freego_learn_car);
                break;
        }
        // Compares from the vehicle's side, so a vehicle without an sn is never marked. A null
        // selectedSn marks no row, because equals(null) is false. Two vehicles sharing one sn
        // would both be marked.
        boolean selected = motor.getSn() != null && motor.getSn().equals(selectedSn);
        convertView.findViewById(R.id.tv_motor_selected).setVisibility(selected ? View.VISIBLE : View.GONE);
        // Both marks are set to VISIBLE or GONE on every call, because a recycled row may still
        // carry the opposite state.
        convertView.findViewById(R.id.tv_motor_delete).setVisibility(editMode ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
