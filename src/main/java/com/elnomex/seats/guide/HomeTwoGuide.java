/*
 * Implements the guideview O00000Oo interface with R.layout.mask_home_2, inflated without a parent
 * and given an empty listener that also makes its root clickable; the int methods return 4, 16, 0
 * and 10, the same values as AddDeviceGuide.
 */
package com.elnomex.seats.guide;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.binioter.guideview.O00000Oo;
import com.elnomex.seats.R;

public class HomeTwoGuide implements O00000Oo{
    @Override
    public View O000000o(LayoutInflater inflater) {
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.mask_home_2, null);
        // 拦截点击，不做处理
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        return view;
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
