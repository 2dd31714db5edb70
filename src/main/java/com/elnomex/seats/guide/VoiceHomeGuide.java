/*
 * Inflates R.layout.mask_home_voice without a parent for the guideview O00000Oo interface and
 * returns 2, 16, -25 and 0 from its int methods; -25 from O00000o0() is the only negative constant
 * among these guides.
 */
package com.elnomex.seats.guide;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.binioter.guideview.O00000Oo;
import com.elnomex.seats.R;

public class VoiceHomeGuide implements O00000Oo{
    @Override
    public View O000000o(LayoutInflater inflater) {
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.mask_home_voice, null);
        return view;
    }

    @Override
    public int O000000o() {
        return 2;
    }

    @Override
    public int O00000Oo() {
        return 16;
    }

    @Override
    public int O00000o0() {
        return -25;
    }

    @Override
    public int O00000o() {
        return 0;
    }
}
