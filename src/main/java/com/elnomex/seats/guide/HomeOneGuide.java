/*
 * Inflates R.layout.mask_home_1 without a parent for the guideview O00000Oo interface and answers
 * its four int methods with constants 1, 16, 0 and 10; it is the only guide among these whose
 * O000000o() returns 1.
 */
package com.elnomex.seats.guide;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.binioter.guideview.O00000Oo;
import com.elnomex.seats.R;

public class HomeOneGuide implements O00000Oo{
    @Override
    public View O000000o(LayoutInflater inflater) {
        LinearLayout mView = (LinearLayout) inflater.inflate(R.layout.mask_home_1, null);
        return mView;
    }

    @Override
    public int O000000o() {
        return 1;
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
