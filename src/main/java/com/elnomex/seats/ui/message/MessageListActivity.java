/*
 * Shows a paged list of stored messages and lets the user select and delete them. processLogic
 * reads the message type and an optional device id from the launch intent, then builds a
 * MessageListAdapter that shares the messages and selectedIds lists with this activity, and
 * requests the first page. A long press or the edit button switches into select mode: the back bar
 * is hidden, the selection bar and delete button are shown, and loading is set to SCROLL_NONE.
 * cancelSel reverses this. Deleting removes the selected ids from the database, drops the matching
 * entries from the shared list and posts a delete event on EventBus.
 */
package com.elnomex.seats.ui.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.jpush.android.api.JPushInterface;

import com.elnomex.seats.R;
import com.elnomex.seats.app.SeatsApp;
import com.elnomex.seats.base.BaseActivity;
import com.elnomex.seats.contract.message.MessageListContract;
import com.elnomex.seats.eventbus.MsgReceiverEvent;
import com.elnomex.seats.model.bean.Message;
import com.elnomex.seats.model.database.DataManager;
import com.elnomex.seats.presenter.message.MessageListPresenter;
import com.elnomex.seats.ui.message.adapter.MessageListAdapter;
import com.elnomex.seats.util.AppUtils;
import com.elnomex.seats.widget.InfiniteScrollListView;
import com.gyf.barlibrary.ImmersionBar;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MessageListActivity extends BaseActivity<MessageListPresenter> implements MessageListContract.View{
    private static final String TAG = MessageListActivity.class.getSimpleName();

    @BindView(R.id.tv_title)
    TextView mTitleTv;

    @BindView(R.id.title_bar)
    View mTitleBar;

    @BindView(R.id.title_bar_back_layout)
    View mBackTitleBarlayout;

    @BindView(R.id.btn_edit)
    View mEditBtn;

    @BindView(R.id.title_bar_sel_layout)
    View mSelTitleBarlayout;

    @BindView(R.id.tv_sel_all)
    TextView mTitleSelAll;

    @BindView(R.id.msg_list)
    InfiniteScrollListView mMsgListView;

    @BindView(R.id.no_msg_txt)
    TextView mNoMsgTv;

    @BindView(R.id.btn_msg_delete)
    Button mMsgDelTv;

    private MessageListAdapter adapter;
    private InfiniteScrollListView.LoadingMode loadingMode = InfiniteScrollListView.LoadingMode.SCROLL_TO_BOTTOM;
    private InfiniteScrollListView.StopPosition stopPosition = InfiniteScrollListView.StopPosition.REMAIN_UNCHANGED;

    /**
     * Both lists are handed to the adapter in processLogic, so the adapter and this activity work
     * on the same instances; assigning a new list to either field would break that link.
     * selectedIds holds message ids, not positions.
     */
    private List<String> selectedIds = new ArrayList<>();
    private List<Message> messages = new ArrayList<>();

    /**
     * Values of the loadMsgType extra; any value other than MSG_TYPE_MY gets the device-message
     * title.
     */
    public static int MSG_TYPE_MY = 0; //帐号消息
    public static int MSG_TYPE_DEVICE = 1;  //设备消息
    public static int MSG_TYPE_OTHER = 2;

    @Override
    protected int getLayoutId(){
        return R.layout.activity_message_list;
    }

    @Override
    protected void processLogic(){
        ImmersionBar.setTitleBar(this, mTitleBar);
        // A missing extra defaults to account messages. The type and the device id, which may be
        // null, are passed on to the adapter.
        int msgLoadType = getIntent().getIntExtra("loadMsgType", MSG_TYPE_MY);
        if (MSG_TYPE_MY == msgLoadType){
            mTitleTv.setText(R.string.my_message);
        }else {
            mTitleTv.setText(R.string.device_message);
        }
        String deviceId = getIntent().getStringExtra("intent_device_id");
        adapter = new MessageListAdapter(mMsgListView, this, messages, selectedIds,
                mNoMsgTv, mEditBtn, msgLoadType,deviceId);
        adapter.loadMore();
        mMsgListView.setAdapter(adapter);
        mMsgListView.setOnItemClickListener(new MessageItemClickListener());
        mMsgListView.setOnItemLongClickListener(new MessageItemLongClickListener());
        mMsgListView.setStopPosition(stopPosition);
        mMsgListView.setLoadingMode(loadingMode);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The progress view is inflated with no parent and given to the list as its loading
        // indicator.
        View loading = inflater.inflate(R.layout.loading_data_progress, null);
        mMsgListView.setLoadingView(loading);
    }

    class MessageItemClickListener implements AdapterView.OnItemClickListener{
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // In select mode a tap flips the row's checkbox and the message's id in selectedIds
            // together, so the two stay in step. The row's checkbox is reached through the
            // ViewHolder stored in the view's tag.
            if (adapter.isSelectMode()) {
                MessageListAdapter.ViewHolder holder = (MessageListAdapter.ViewHolder) view.getTag();
                if (holder.checkBox.isChecked()) {
                    holder.checkBox.setChecked(false);
                    selectedIds.remove(messages.get(position).getId());
                } else {
                    holder.checkBox.setChecked(true);
                    selectedIds.add(messages.get(position).getId());
                }
                updateDeleteButton();
            } else  {
                // Outside select mode a position equal to the adapter count is not opened. Any
                // other position opens MessageDetailActivity, with the whole Message passed as a
                // Serializable under msgInfo.
                if (position != adapter.getCount()){
                    Message message = messages.get(position);
                    Intent intent = new Intent(MessageListActivity.this, MessageDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("msgInfo", message);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        }
    }

    class MessageItemLongClickListener implements AdapterView.OnItemLongClickListener{
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // The first long press enters select mode with the pressed row already checked, so
            // selectedIds starts with that one id. A long press while already selecting changes
            // nothing, but returning true still consumes the event, so no item click follows.
            if (!adapter.isSelectMode()) {
                adapter.setSelectMode(true);
                selectedIds.clear();
                mSelTitleBarlayout.setVisibility(View.VISIBLE);
                mMsgDelTv.setVisibility(View.VISIBLE);
                mBackTitleBarlayout.setVisibility(View.GONE);
                mEditBtn.setVisibility(View.GONE);
                // Loading stays at SCROLL_NONE for as long as select mode lasts; cancelSel sets
                // SCROLL_TO_BOTTOM back.
                adapter.setLoadingMode(InfiniteScrollListView.LoadingMode.SCROLL_NONE);
                mMsgListView.resetState();

                MessageListAdapter.ViewHolder holder = (MessageListAdapter.ViewHolder) view.getTag();
                holder.checkBox.setChecked(true);
                selectedIds.add(messages.get(position).getId());
                adapter.notifyDataSetChanged();
                updateDeleteButton();
            }
            return true;
        }
    }

    @OnClick(R.id.btn_edit)
    public void editMessage(){
        // This is the same switch as a long press but with nothing selected, so the delete button
        // starts disabled.
        adapter.setSelectMode(true);
        selectedIds.clear();
        mSelTitleBarlayout.setVisibility(View.VISIBLE);
        mMsgDelTv.setVisibility(View.VISIBLE);
        mBackTitleBarlayout.setVisibility(View.GONE);
        mEditBtn.setVisibility(View.GONE);
        adapter.setLoadingMode(InfiniteScrollListView.LoadingMode.SCROLL_NONE);
        mMsgListView.resetState();

        adapter.notifyDataSetChanged();
        updateDeleteButton();
    }

    @OnClick(R.id.tv_cancel)
    public void cancelSel(){
        adapter.setSelectMode(false);
        mSelTitleBarlayout.setVisibility(View.GONE);
        mMsgDelTv.setVisibility(View.GONE);
        mEditBtn.setVisibility(View.VISIBLE);
        mBackTitleBarlayout.setVisibility(View.VISIBLE);

        // If messages remain, only a redraw is needed. An empty list, for example after deleting
        // every message, restarts paging from page 0.
        if(messages.size()>0){
            adapter.notifyDataSetChanged();
        }else{
            adapter.setCurrentPage(0);
            adapter.loadMore();
        }
        adapter.setLoadingMode(InfiniteScrollListView.LoadingMode.SCROLL_TO_BOTTOM);
    }

    @OnClick(R.id.tv_sel_all)
    public void selOrDeSelAll(){
        // The label's current text decides the action. If it reads the select-all string, each
        // loaded message id is added once, skipping ids already present; otherwise the selection
        // is cleared. updateDeleteButton then flips the label.
        if(mTitleSelAll.getText().equals(getString(R.string.sel_all))){
            for(Message info: messages){
                if (!selectedIds.contains(info.getId())){
                    selectedIds.add(info.getId());
                }
            }
        }else{
            selectedIds.clear();
        }
        updateDeleteButton();
        adapter.notifyDataSetChanged();
    }

    @OnClick(R.id.btn_msg_delete)
    public void deleteMsg(){
        // An empty selection only shows a hint. Otherwise each non-empty id is deleted from the
        // database, the in-memory list is trimmed, the selection is cleared, and cancelSel leaves
        // select mode, reloading from page 0 if nothing is left.
        if(selectedIds.isEmpty()){
            AppUtils.showMessage(getString(R.string.tip_select));
        }else {
            for(String id: selectedIds){
                if(!TextUtils.isEmpty(id))
                    DataManager.getInstance().deleteMessage(id);
            }
            removeMessages(messages, selectedIds);
            selectedIds.clear();
            adapter.notifyDataSetChanged();
            cancelSel();
        }
    }

    @OnClick(R.id.back_img)
    public void onBack(){
        finish();
    }

    @Override
    public void showList() {
        // Paging restarts: the page counter is reset to 0 and the shared list is emptied before
        // the adapter loads again.
        adapter.setCurrentPage(0);
        messages.clear();
        adapter.loadMore();
    }

    private void updateDeleteButton(){
        // The selected count is the format argument of the label. At 0 the button is disabled.
        String deleteTitle = getString(R.string.txt_btn_delete, selectedIds.size());
        mMsgDelTv.setText(deleteTitle);
        if (selectedIds.size() == 0){
            mMsgDelTv.setEnabled(false);
        }else {
            mMsgDelTv.setEnabled(true);
        }

        // The label switches to deselect-all only when every loaded message is selected and there
        // is at least one, for example 5 of 5. With 0 of 0 it stays select-all.
        if (selectedIds.size() == messages.size() && selectedIds.size() > 0) {
            mTitleSelAll.setText(getString(R.string.deselect_all));
        } else {
            mTitleSelAll.setText(getString(R.string.sel_all));
        }
    }

    /**
     * For each id, the first message with that id is found, its push notification is cleared if it
     * is unread, and it is collected. removeAll runs after the loops so the list is not changed
     * while being iterated. The event is posted even when nothing matched.
     */
    private void removeMessages(List<Message> msgs, List<String> removeIds){
        List<Message> removeMsgs = new ArrayList<>();
        for(String removeId: removeIds) {
            for (Message msg : msgs) {
                if (removeId.equals(msg.getId())) {
                    if (!msg.isRead()) {
                        JPushInterface.clearNotificationById(SeatsApp.getInstance(), msg.getNotificationId());
                    }
                    removeMsgs.add(msg);
                    break;
                }
            }
        }

        msgs.removeAll(removeMsgs);

        //发送删除消息事件
        EventBus.getDefault().post(new MsgReceiverEvent(MsgReceiverEvent.MessageId.DELETE_MESSAGE));
    }
}
