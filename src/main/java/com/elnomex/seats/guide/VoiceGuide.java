/*
 * Inflates R.layout.mask_voice without a parent for the guideview O00000Oo interface; its int
 * methods return 2, 32, 10 and 30, and it is the only guide among these whose O00000o() returns
 * 30.
 */
package com.elnomex.seats.guide;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.binioter.guideview.O00000Oo;
import com.elnomex.seats.R;

public class VoiceGuide implements O00000Oo {

    @Override
    public View O000000o(LayoutInflater inflater) {
        LinearLayout mView = (LinearLayout) inflater.inflate(R.layout.mask_voice, null);

        return  mView;
    }

    @Override
    public int O000000o() {
        return 2;
    }

    @Override
    public int O00000Oo() {
        return 32;
    }

    @Override
    public int O00000o0() {
        return 10;
    }

    @Override
    public int O00000o() {
        return 30;
    }
}
