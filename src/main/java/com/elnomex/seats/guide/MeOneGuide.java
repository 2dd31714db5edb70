/*
 * Inflates R.layout.mask_me_1 without a parent as the view for the guideview O00000Oo interface,
 * casting its root to LinearLayout, and returns the constants 4, 32, 0 and 10 from the four int
 * methods.
 */
package com.elnomex.seats.guide;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.binioter.guideview.O00000Oo;
import com.elnomex.seats.R;

public class MeOneGuide implements O00000Oo{
    @Override
    public View O000000o(LayoutInflater inflater) {
        LinearLayout mView = (LinearLayout) inflater.inflate(R.layout.mask_me_1, null);
        return mView;
    }

    @Override
    public int O000000o() {
        return 4;
    }

    @Override
    public int O00000Oo() {
        return 32;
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
