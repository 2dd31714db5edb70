/*
 * Lists feedback targets in feedback_list_item_view rows. Each row shows the target name, and a
 * row whose bean reports isSeleted gets the focus colour and a visible img_sel marker.
 */
package com.elnomex.seats.ui.main.adapter;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elnomex.seats.R;
import com.elnomex.seats.app.SeatsApp;
import com.elnomex.seats.model.bean.FeedbackTargetBean;

import java.util.List;

public class FeedbackTargetAdapter extends BaseQuickAdapter<FeedbackTargetBean, BaseViewHolder> {
    public FeedbackTargetAdapter(List<FeedbackTargetBean> feedbackTargetBeen) {
        super(R.layout.feedback_list_item_view, feedbackTargetBeen);
    }

    @Override
    protected void convert(BaseViewHolder helper, FeedbackTargetBean item) {
        helper.setText(R.id.tv_target_name, item.getTargetName());

        ((TextView) helper.getView(R.id.tv_target_name)).setTextColor(item.isSeleted() ?
                ContextCompat.getColor(SeatsApp.getInstance(), R.color.text_focus_color) :
                ContextCompat.getColor(SeatsApp.getInstance(), R.color.text_content_color));

        // INVISIBLE rather than GONE keeps the marker's space, so row content stays in place
        // whether or not the row is selected.
        helper.getView(R.id.img_sel).setVisibility(item.isSeleted() ? View.VISIBLE : View.INVISIBLE);
    }
}
