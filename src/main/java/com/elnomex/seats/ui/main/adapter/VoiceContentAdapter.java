/*
 * Shows voice conversation lines in voice_list_item_view rows, styling answers differently from
 * other lines.
 */
package com.elnomex.seats.ui.main.adapter;

import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elnomex.seats.R;
import com.elnomex.seats.app.SeatsApp;
import com.elnomex.seats.model.bean.VoiceBean;

import java.util.List;

public class VoiceContentAdapter extends BaseQuickAdapter<VoiceBean, BaseViewHolder> {
    public VoiceContentAdapter(List<VoiceBean> voiceBeans) {
        super(R.layout.voice_list_item_view, voiceBeans);
    }

    @Override
    protected void convert(BaseViewHolder helper, VoiceBean item) {
        // Answers are shown as they are, in the focus colour; other lines are passed as the
        // argument of the voice_speak_show format string and drawn in the content colour.
        helper.setText(R.id.tv_voice_content, item.isAnswer() ? item.getContent() : SeatsApp.getInstance().getString(R.string.voice_speak_show, item.getContent()));
        int textColorId = item.isAnswer() ? R.color.text_focus_color : R.color.text_content_color;
        ((TextView) helper.getView(R.id.tv_voice_content)).setTextColor(ContextCompat.getColor(SeatsApp.getInstance(), textColorId));
    }
}
