/*
 * Adapts a list of MessageItem rows to a chat screen. It picks one of four row views by each
 * item's type and recycles them through the view tag. Types 2 and 3 are chat rows for the other
 * side and for the user. Both receive the adapter as their image-click listener, and its
 * openImageViewer opens the gallery. The keyword and message click listener are passed only when a
 * row is first created, so they must be set before getView builds rows.
 */
package cn.ralvitor.ecalendar.tools.life.message;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.ralvitor.ecalendar.common.customviews.imageviewer.ImageViewer;
import cn.ralvitor.ecalendar.tools.life.message.views.CardMessageItemView;
import cn.ralvitor.ecalendar.tools.life.message.views.ChatMessageItemView;
import cn.ralvitor.ecalendar.tools.life.message.views.TextMessageItemView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;

public class PrivateMessageAdapter extends BaseAdapter implements ChatMessageItemView.MessageItemListener{

	private Context context;
	private ArrayList<MessageItem> items;
	private String keyword;
	private ChatMessageItemView.MessageClickListener listener;
	
	public PrivateMessageAdapter(Context context) {
		this.context = context;
	}
	
	/**
	 * The list is kept by reference, not copied; changes to it show only after the adapter is
	 * notified.
	 */
	public void setItems(ArrayList<MessageItem> items) {
		this.items = items;
	}
	
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
	public void setMessageClickListener(ChatMessageItemView.MessageClickListener listener){
		this.listener = listener;
	}
	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * getItemViewType returns MessageItem.type directly, so every type must lie in 0..3 for
	 * ListView recycling to work.
	 */
	@Override
	public int getViewTypeCount() {
		return 4;
	}
	
	@Override
	public int getItemViewType(int position) {
		return items.get(position).type;
	}

	/**
	 * ListView hands back a convertView only from the same view type, so each case can cast the
	 * tag to the class it created.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final MessageItem item = (MessageItem) getItem(position);
		switch (getItemViewType(position)) {
		case 0:{// time line
			TextMessageItemView itemView;
			if (convertView == null) {
				itemView = new TextMessageItemView(context);
				convertView = itemView.getView();
				convertView.setTag(itemView);
			} else {
				itemView = (TextMessageItemView) convertView.getTag();
			}
			itemView.setTime(item.time);
		}
			break;
		case 1:{// card
			final CardMessageItemView itemView;
			if (convertView == null) {
				itemView = new CardMessageItemView(context);
				convertView = itemView.getView();
				convertView.setTag(itemView);
			} else {
				itemView = (CardMessageItemView) convertView.getTag();
			}
			itemView.setText(item.text);
		}
			break;
		case 2:{// message from the other side
			final ChatMessageItemView itemView;
			if (convertView == null) {
				itemView = new ChatMessageItemView(context, 0);
				itemView.setImageClickListener(this);
				itemView.setMessageClickListener(this.listener);
				convertView = itemView.getView();
				convertView.setTag(itemView);
			} else {
				itemView = (ChatMessageItemView) convertView.getTag();
			}
			itemView.setData(item.message);
		}
			break;
		case 3:{// own message
			final ChatMessageItemView itemView;
			if (convertView == null) {
				itemView = new ChatMessageItemView(context, 1);
				itemView.setImageClickListener(this);
				// The keyword is given only at creation; a recycled row keeps the keyword it was
				// built with.
				itemView.setKeyword(keyword);
				itemView.setMessageClickListener(this.listener);
				convertView = itemView.getView();
				convertView.setTag(itemView);
			} else {
				itemView = (ChatMessageItemView) convertView.getTag();
			}
			itemView.setData(item.message);
		}
			break;
		default:
			break;
		}
		return convertView;
	}

	/**
	 * Gathers the content of every image message (message type 2) among chat rows, in list order,
	 * and opens the viewer at the tapped one. A positive messageId is matched by id; otherwise a
	 * non-empty localMsgId is compared. For example, images at rows 1, 4 and 7 with the tap on row
	 * 4 give three paths and index 1. With no images or no match, nothing opens.
	 */
	@Override
	public void openImageViewer(long messageId, String localMsgId) {
		ArrayList<String> paths = new ArrayList<>();
		int index = -1;
		for(int i = 0; i < getCount(); i++){
			if(getItemViewType(i) != 2 && getItemViewType(i) != 3){
				continue;
			}
			final MessageItem item = (MessageItem) getItem(i);
			if(item.message != null && item.message.type == 2){
				paths.add(item.message.content);
				// After the first match, later images are still collected but not matched again.
				if(index != -1){
					continue;
				}
				if(messageId > 0){
					if(item.message.messageId == messageId){
						index = paths.size() - 1;
					}
				}else if(!TextUtils.isEmpty(localMsgId) && TextUtils.equals(localMsgId, item.message.localMsgId)){
					index = paths.size() - 1;
				}
			}
		}
		if(paths.size() == 0 || index == -1){
			return;
		}
		// Failures to start the viewer are printed rather than thrown.
		try {
			Intent intent = new Intent(context,ImageViewer.class);
			intent.putExtra("pic_paths",paths.toArray(new String[paths.size()]));
			intent.putExtra("position",index);
			context.startActivity(intent);
		}catch (Exception e){
			ThrowableExtension.printStackTrace(e);
		}
	}
}
