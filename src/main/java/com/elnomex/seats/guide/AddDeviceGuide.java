/*
 * Supplies a guide mask for the guideview library's O00000Oo interface: O000000o(LayoutInflater)
 * inflates R.layout.mask_add_device without a parent and casts its root to LinearLayout, and the
 * four int methods return the fixed values 4, 16, 0 and 10.
 */
package com.elnomex.seats.guide;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.binioter.guideview.O00000Oo;
import com.elnomex.seats.R;

public class AddDeviceGuide implements O00000Oo{
    @Override
    public View O000000o(LayoutInflater inflater) {
        LinearLayout mView = (LinearLayout) inflater.inflate(R.layout.mask_add_device, null);
        return  mView;
    }

    @Override
    public int O000000o() {
        return 4;
    }

    @Override
    public int O00000Oo() {
        return 16;
    }

    @Override
    public int O00000o0() {
        return 0;
    }

    @Override
    public int O00000o() {
        return 10;
    }
}
