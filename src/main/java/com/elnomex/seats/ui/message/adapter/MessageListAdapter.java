/*
 * Loads and shows the current user's messages page by page and draws one row per message. loadMore
 * asks DataManager for the next page of 20, filtered by messageType: all messages, device-category
 * messages, or keyword matches. It appends the page to the caller's messages list and switches the
 * empty view and footer. getInfiniteScrollListView fills a recycled ViewHolder, picking the text,
 * icon and title colour from the category, type and read flag; formatTime turns the receive time
 * into a label relative to now. In select mode each row shows a checkbox whose state comes from
 * selectedIds, a list the adapter shares with its caller.
 */
package com.elnomex.seats.ui.message.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnomex.seats.ble.UserSession;
import com.elnomex.seats.util.AppUtils;
import com.elnomex.seats.util.LogUtils;
import com.elnomex.seats.R;
import com.elnomex.seats.app.SeatsApp;
import com.elnomex.seats.model.database.DataManager;
import com.elnomex.seats.model.bean.Message;
import com.elnomex.seats.ui.message.MessageListActivity;
import com.elnomex.seats.widget.BaseListAdapter;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MessageListAdapter extends BaseListAdapter {
	/**
	 * The caller's list, kept by reference: loadMore appends to it in place, so the caller sees
	 * every loaded page.
	 */
	private List<Message> messages;
	/**
	 * Read only to tick checkboxes in select mode; the adapter never adds to or removes from it.
	 */
	private List<String> selectedIds;
	private Context context;
	private ListView listView;
	private TextView emptyView;
	private View footerView;
	/**
	 * Zero-based page index passed to getMessages; it advances only after a full page of 20, so a
	 * short page is never requested past.
	 */
	private int currentPage = 0;
	/**
	 * True until the first loadMore call; that call decides whether the empty view starts visible.
	 */
	private boolean firstLoad = true;
	private int messageType = MessageListActivity.MSG_TYPE_MY;
	private String keyword;
	
	private boolean selectMode = false;

	public MessageListAdapter(ListView listView, Context context, List<Message> messages, List<String> selectedIds, TextView emptyView, View footerView, int type, String key) {
		this.listView = listView;
		this.context = context;
		this.messages = messages;
		this.selectedIds = selectedIds;
		this.emptyView = emptyView;
		this.footerView = footerView;
		this.messageType = type;
		this.keyword = key;
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void loadMore() {
		List<Message> list = null;
		LogUtils.logDebug(TAG, "curPage = " + currentPage);

		startLoading();
		// pages of 20 messages
		if (MessageListActivity.MSG_TYPE_MY == messageType) {
			// Only these three message types load anything; for any other type list stays null,
			// which shows the empty view on page 0 and otherwise returns before
			// notifyDataSetChanged.
			list = DataManager.getInstance().getMessages(currentPage, 20, UserSession.getInstance().getUser().getOpenId(), null, null);
		} else if (MessageListActivity.MSG_TYPE_DEVICE == messageType) {
			list = DataManager.getInstance().getMessages(currentPage, 20, UserSession.getInstance().getUser().getOpenId(),
					"categoryDevice", null);
		} else if (MessageListActivity.MSG_TYPE_OTHER == messageType) {
			list = DataManager.getInstance().getMessages(currentPage, 20, UserSession.getInstance().getUser().getOpenId(), null, keyword);
		}
		// On the first call an empty result also hides the footer.
		if (firstLoad) {
			firstLoad = false;
			if(list == null || list.isEmpty()) {
				emptyView.setVisibility(View.VISIBLE);
				footerView.setVisibility(View.GONE);
			}else {
				emptyView.setVisibility(View.GONE);
			}
		}
		// Only an empty first page counts as no messages; an empty later page goes to the else
		// branch, where size 0 < 20 marks the end and appends nothing.
		boolean noMessages = (currentPage == 0) && (list == null || list.isEmpty());
		if (noMessages) {
			emptyView.setVisibility(View.VISIBLE);
			setNoMoreData();
			footerView.setVisibility(View.GONE);
			
		} else {
			emptyView.setVisibility(View.GONE);

			if(list == null) {
				return;
			}
			// Example: a page of 20 rows marks more data and moves currentPage from 2 to 3; a page
			// of 7 marks the end and leaves currentPage at 2.
			if (list.size() < 20) {
				setNoMoreData();
			} else {
				setMoreDataAvailable();
				currentPage++;
			}

			messages.addAll(list);
			// Targets getCount() - 19. With 40 rows after a second full page it scrolls to
			// position 21.
			listView.smoothScrollToPosition(getCount() - 20 + 1);
		}
		notifyDataSetChanged();
	}

	@Override
	public View getInfiniteScrollListView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A view is inflated and its holder built only when nothing is recycled; reused views get
		// their holder back from the tag.
		if (convertView == null) {
    		convertView = View.inflate(context, R.layout.msg_list_item, null);
    		holder = new ViewHolder();
    		holder.icon = (ImageView) convertView.findViewById(R.id.img_msg_icon);
    		holder.titleView = (TextView) convertView.findViewById(R.id.txt_title);
    		holder.contentView = (TextView) convertView.findViewById(R.id.txt_content);
    		holder.timeView = (TextView) convertView.findViewById(R.id.txt_msg_recv_time);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.select_flag);
    		convertView.setTag(holder);
        }else {
        	holder = (ViewHolder) convertView.getTag();
        }
		
		if(selectMode) {
			holder.checkBox.setVisibility(View.VISIBLE);
			holder.timeView.setVisibility(View.GONE);
			// The checked state is set in both branches because a recycled row keeps the checkbox
			// state of the message it showed before.
			if(selectedIds.contains(messages.get(position).getId())) {
				holder.checkBox.setChecked(true);
			}else {
				holder.checkBox.setChecked(false);
			}
		}else {
			holder.checkBox.setVisibility(View.GONE);
			holder.timeView.setVisibility(View.VISIBLE);
		}
		
		Message message = messages.get(position);
		holder.titleView.setText(message.getTitle());
		// Device messages show their content only for feedbackRsp and the device name otherwise;
		// official messages show their description; all others show their content.
		if ("categoryDevice".equals(message.getCategory())) {
			if ("feedbackRsp".equals(message.getType())) {
				holder.contentView.setText(message.getContent());
			} else {
				holder.contentView.setText(message.getDeviceName());
			}
		} else if ("categoryOfficial".equals(message.getCategory())) {
			holder.contentView.setText(message.getDescription());
		} else {
			holder.contentView.setText(message.getContent());
		}
		
		// The label stays empty when the receive time is null or not a number; a parse failure is
		// only logged.
		String recvTime = "";
		if(message.getRecvTime() != null) {
			try {
				Long recvTimes = Long.parseLong(message.getRecvTime());
				recvTime = formatTime(recvTimes);
			}catch (Exception e) {
				LogUtils.logError(TAG, "getInfiniteScrollListView parseLong error:" + e.getMessage());
			}
		}
		holder.timeView.setText(recvTime);
	
		// Only "0" counts as unread; any other value, null included, takes the read styling.
		// Official category takes precedence over the alarm type when choosing the icon.
		if ("0".equals(message.getIsRead())) {
			if ("categoryOfficial".equals(message.getCategory())) {
				holder.icon.setImageResource(R.mipmap.icon_msg_official_unread);
			}else if ("typeAlarm".equals(message.getType())) {
				holder.icon.setImageResource(R.mipmap.icon_msg_alarm_unread);
			}else {
				holder.icon.setImageResource(R.mipmap.icon_msg_notify_unread);
			}
			holder.titleView.setTextColor(ContextCompat.getColor(this.context, R.color.text_color));
		}else {
			if ("categoryOfficial".equals(message.getCategory())) {
				holder.icon.setImageResource(R.mipmap.icon_msg_official_read);
			}else if ("typeAlarm".equals(message.getType())) {
				holder.icon.setImageResource(R.mipmap.icon_msg_alarm_read);
			}else {
				holder.icon.setImageResource(R.mipmap.icon_msg_notify_read);
			}
			holder.titleView.setTextColor(ContextCompat.getColor(this.context, R.color.c9));
		}
		return convertView;
	}
	
	/**
	 * Builds a time label in the default calendar. Another year gives yyyy-M-d HH:mm. In the same
	 * week with a non-Sunday message: same weekday gives HH:mm, the day before gives the yesterday
	 * string plus HH:mm, and other days give the weekday name. Example: DAY_OF_WEEK runs from
	 * Sunday=1 to Saturday=7, so a Tuesday (3) message seen on Wednesday (4) matches 3 == 4 - 1
	 * and becomes yesterday plus HH:mm. Anything not matched falls through to MM-dd HH:mm.
	 */
	private String formatTime(Long time) {
		Calendar currentCalendar = Calendar.getInstance();
		currentCalendar.setTimeInMillis(time);
		Calendar nowCalandar = Calendar.getInstance();
		nowCalandar.setTime(new Date());
		String recvTime="";
		if(currentCalendar.get(Calendar.YEAR) == nowCalandar.get(Calendar.YEAR)){
			int currentWeek = currentCalendar.get(Calendar.WEEK_OF_YEAR);
			int nowWeek = nowCalandar.get(Calendar.WEEK_OF_YEAR);
			int currentDay = currentCalendar.get(Calendar.DAY_OF_WEEK);
			int nowDay = nowCalandar.get(Calendar.DAY_OF_WEEK);
			// Sunday messages are kept out of this branch; they are handled by the two branches
			// below.
			if(currentWeek == nowWeek && currentDay != Calendar.SUNDAY) {
				if(currentDay == nowDay) {
					recvTime = AppUtils.formatDate(time, "HH:mm");
				}else if(currentDay == nowDay - 1) { //昨天
					recvTime = SeatsApp.getInstance().getString(R.string.yesterday)+AppUtils.formatDate(time, "HH:mm");
				}else {
					recvTime = AppUtils.formatDate(time, "EEEE HH:mm");
					if(recvTime.contains(SeatsApp.getInstance().getString(R.string.msg_week))) {//星期+日期格式优化
						recvTime = recvTime.replaceAll(SeatsApp.getInstance().getString(R.string.msg_week), SeatsApp.getInstance().getString(R.string.msg_week1));
					}
				}
			}else if(currentWeek == nowWeek && nowDay == Calendar.SUNDAY) {
				recvTime = AppUtils.formatDate(time, "HH:mm");
			}else if(currentWeek == nowWeek - 1 && nowDay == Calendar.SUNDAY && currentDay != Calendar.SUNDAY) {
				if(currentDay == Calendar.SATURDAY) { //昨天
					recvTime = SeatsApp.getInstance().getString(R.string.yesterday)+AppUtils.formatDate(time, "HH:mm");
				}else {
					recvTime = AppUtils.formatDate(time, "EEEE HH:mm");
					if(recvTime.contains(SeatsApp.getInstance().getString(R.string.msg_week))) {//星期+日期格式优化
						recvTime = recvTime.replaceFirst(SeatsApp.getInstance().getString(R.string.msg_week), SeatsApp.getInstance().getString(R.string.msg_week1));
					}
				}
			}else {
				recvTime = AppUtils.formatDate(time, "MM-dd HH:mm");
			}
		}else {
			recvTime = AppUtils.formatDate(time, "yyyy-M-d HH:mm");
		}
		return recvTime;
	}

	/**
	 * Only sets the page index; it neither clears messages nor resets firstLoad.
	 */
	public void setCurrentPage(int page) {
		this.currentPage = page;
	}

	public boolean isSelectMode() {
		return selectMode;
	}

	/**
	 * Does not notify the list, so visible rows switch between checkbox and time only when they
	 * are next bound.
	 */
	public void setSelectMode(boolean selectMode) {
		this.selectMode = selectMode;
	}

	/**
	 * Caches a row's child views so binding skips findViewById on recycled rows.
	 */
	public class ViewHolder{
		public ImageView icon;
		public TextView timeView;
		public TextView contentView;
		public TextView titleView;
		public CheckBox checkBox;
	}
}
