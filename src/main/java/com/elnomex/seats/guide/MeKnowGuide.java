/*
 * Builds the guideview O00000Oo mask from R.layout.mask_me_2 and wires its bt_i_know button to
 * post QUIT_MASK_GUIDE on the default EventBus; the int methods return 4, 32, 0 and 10, the same
 * values as MeOneGuide.
 */
package com.elnomex.seats.guide;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.binioter.guideview.O00000Oo;
import com.elnomex.seats.R;
import com.elnomex.seats.eventbus.AppRelatedEvent;

import org.greenrobot.eventbus.EventBus;

public class MeKnowGuide implements O00000Oo{
    @Override
    public View O000000o(LayoutInflater inflater) {
        LinearLayout mView = (LinearLayout) inflater.inflate(R.layout.mask_me_2, null);
        View mTvKnow = mView.findViewById(R.id.bt_i_know);
        // findViewById returns null when mask_me_2 has no bt_i_know view; the check then skips the
        // listener and the mask is still returned, but nothing on it posts the quit event.
        if (mTvKnow != null) {
            mTvKnow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This view does not close itself; it only sends an AppRelatedEvent with
                    // QUIT_MASK_GUIDE through EventBus, and whatever receives it has to act.
                    EventBus.getDefault().post(new AppRelatedEvent(AppRelatedEvent.MessageId.QUIT_MASK_GUIDE));
                }
            });
        }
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
