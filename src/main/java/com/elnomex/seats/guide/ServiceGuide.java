/*
 * Provides the guideview O00000Oo interface with a parentless view from R.layout.mask_service_1
 * and the constants 2, 48, 30 and 10; its 48 from O00000Oo() is the largest value any of these
 * guides returns there.
 */
package com.elnomex.seats.guide;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.binioter.guideview.O00000Oo;
import com.elnomex.seats.R;

public class ServiceGuide implements O00000Oo{
    @Override
    public View O000000o(LayoutInflater inflater) {
        LinearLayout mView = (LinearLayout) inflater.inflate(R.layout.mask_service_1, null);
        return mView;
    }

    @Override
    public int O000000o() {
        return 2;
    }

    @Override
    public int O00000Oo() {
        return 48;
    }

    @Override
    public int O00000o0() {
        return 30;
    }

    @Override
    public int O00000o() {
        return 10;
    }
}
