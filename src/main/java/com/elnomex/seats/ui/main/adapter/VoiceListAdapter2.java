/*
 * Renders a chat-style list of VoiceBean messages, placing answers in a left-hand layout and other
 * lines in a right-hand one. getItemViewType picks the layout for each row, onCreateViewHolder
 * inflates it, and onBindViewHolder fills a VoiceViewHolder, leaving only the last row masked.
 * replaceItems and onBindViewHolder share lastBoundCount, so the optional OnLastItemBoundListener
 * fires once when a list grows and its new last row is bound.
 */
package com.elnomex.seats.ui.main.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnomex.seats.R;
import com.elnomex.seats.model.bean.VoiceBean;

import java.util.ArrayList;
import java.util.List;

public class VoiceListAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public enum Item_Type {
        LEFT_LAYOUT,
        RIGHT_LAYOUT
    }

    /**
     * The adapter's own copy of the data; the constructor and replaceItems copy the caller's
     * elements in, so later edits to the caller's list are not seen.
     */
    private List<VoiceBean> items = new ArrayList<>();

    private Context context;

    private OnLastItemBoundListener lastItemListener;

    /**
     * Size of the list already announced to the listener; replaceItems sets it to the old size so
     * that a longer new list counts as new.
     */
    private int lastBoundCount;

    public VoiceListAdapter2(Context context, List<VoiceBean> beans){
        items.clear();
        items.addAll(beans);
        this.context = context;
    }

    public void setLastItemListener(OnLastItemBoundListener lastItemListener) {
        this.lastItemListener = lastItemListener;
    }

    public static interface OnLastItemBoundListener {
        void onItemBound(VoiceViewHolder holder);
    }

    public class VoiceViewHolder extends RecyclerView.ViewHolder {

        public View rootView;
        public ImageView avatarImg;
        public ImageView progressImg;
        public View contentLayout;
        public TextView contentText;
        public TextView maskText;
        /**
         * Mirrors the bound bean's isAnswer and is set on each bind.
         */
        public boolean answer;

        public VoiceViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            avatarImg = itemView.findViewById(R.id.img_avatar);
            progressImg = itemView.findViewById(R.id.img_progress);
            contentLayout = itemView.findViewById(R.id.content_layout);
            contentText = itemView.findViewById(R.id.tv_content);
            maskText = itemView.findViewById(R.id.tv_mask);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutId;
        // Any viewType other than the left ordinal falls through to the right layout.
        if (viewType == Item_Type.LEFT_LAYOUT.ordinal()) {
            layoutId = R.layout.voice_list_item_view_left;
        } else {
            layoutId = R.layout.voice_list_item_view_right;
        }
        View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        VoiceViewHolder viewHolder = new VoiceViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof VoiceViewHolder) {
            // Every row first gets the masked, avatar-hidden look, and only rows other than the
            // last have it undone below, so the last message always stays masked.
            VoiceBean model = items.get(position);
            if (model.isAnswer()) {
                ((VoiceViewHolder) holder).avatarImg.setImageResource(R.mipmap.icon_voice_robot);
                ((VoiceViewHolder) holder).answer = true;
            } else {
                ((VoiceViewHolder) holder).avatarImg.setImageResource(R.mipmap.icon_voice_user);
                ((VoiceViewHolder) holder).answer = false;
            }
            ((VoiceViewHolder) holder).contentText.setText(model.getContent());
            ((VoiceViewHolder) holder).maskText.setVisibility(View.VISIBLE);
            ((VoiceViewHolder) holder).avatarImg.setVisibility(View.INVISIBLE);

            // Notify only once per newly added last item
            if (position == items.size() - 1) {
                // Example: replaceItems with 4 beans after an empty list sets this to 0, so
                // binding position 3 fires the listener and stores 4, and scrolling that row back
                // into view fires nothing. Shrinking from 4 to 3 leaves it at 4, so no callback
                // fires.
                if (lastBoundCount < items.size()) {
                    // The count is updated even when no listener is set, so a listener set later
                    // only hears about lists that grow again.
                    if (lastItemListener != null) {
                        lastItemListener.onItemBound((VoiceViewHolder) holder);
                    }
                    lastBoundCount = items.size();
                }
            } else {
                ((VoiceViewHolder) holder).maskText.setVisibility(View.GONE);
                ((VoiceViewHolder) holder).avatarImg.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {

        // Answers map to LEFT_LAYOUT and everything else to RIGHT_LAYOUT, matching
        // onCreateViewHolder.
        return items.get(position).isAnswer() ? Item_Type.LEFT_LAYOUT.ordinal() : Item_Type.RIGHT_LAYOUT.ordinal();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void replaceItems(List<VoiceBean> beans) {
        // Read before clearing, so this holds the previous length and not the new one.
        lastBoundCount = items.size();

        items.clear();
        items.addAll(beans);
        // A full refresh rebinds every row, so the last-row check runs again against the new size.
        notifyDataSetChanged();
    }
}
