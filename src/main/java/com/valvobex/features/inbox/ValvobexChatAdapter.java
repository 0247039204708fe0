/*
 * Renders each chat message on one of two sides. Messages whose sender isMe go on the right, with
 * a prefix naming message types 1 to 4, the types the feedback menu sets. All other messages go on
 * the left as plain text. Both sides show a time string from getServerTimeIntervalString.
 */
package com.valvobex.features.inbox;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvobex.api.ValvobexMessage;
import com.valvobex.features.ValvobexItemAdapter;
import com.valvobex.general.ValvobexResources;
import com.valvobex.utils.ValvobexTimeUtils;

public class ValvobexChatAdapter extends ValvobexItemAdapter<ValvobexMessage>
{
	
	public ValvobexChatAdapter(Context ctx)
	{
		super(ctx);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = inflater.inflate(ValvobexResources.getResourceId("layout/valvobex_chat_item"), null);
		}
		
		ValvobexMessage message = objects.get(position);
		boolean isSender = false;
		// A null sender or null userId counts as the other side; both are checked before isMe is
		// called.
		if (message.sender != null && message.sender.userId != null && message.sender.isMe())
		{
			isSender = true;
		}
		
		// Both layouts get their visibility set each time, because a recycled view may last have
		// shown the other side.
		if (!isSender){
			convertView.findViewById(ValvobexResources.getResourceId("id/valvobexChatItemLeftLayout")).setVisibility(View.VISIBLE);
			convertView.findViewById(ValvobexResources.getResourceId("id/valvobexChatItemRightLayout")).setVisibility(View.GONE);
			
			TextView messageText = (TextView)convertView.findViewById(ValvobexResources.getResourceId("id/scringoChatItemMessage1"));
			messageText.setText(message.message);
			
			TextView timeText = (TextView)convertView.findViewById(ValvobexResources.getResourceId("id/scringoChatItemTime1"));
			timeText.setText(ValvobexTimeUtils.getServerTimeIntervalString(message.time));
		}else{
			convertView.findViewById(ValvobexResources.getResourceId("id/valvobexChatItemLeftLayout")).setVisibility(View.GONE);
			convertView.findViewById(ValvobexResources.getResourceId("id/valvobexChatItemRightLayout")).setVisibility(View.VISIBLE);
			
			TextView messageText = (TextView)convertView.findViewById(ValvobexResources.getResourceId("id/scringoChatItemMessage2"));
			
			String messageTextStr;
			// Type 0, which chat sends use, and any type outside 1 to 4 show the text with no
			// prefix.
			if (message.messageType == 1){
				messageTextStr = "Suggested a feature: " + message.message;
			}else if (message.messageType == 2){
				messageTextStr = "Reported a bug: " + message.message;
			}else if (message.messageType == 3){
				messageTextStr = "Asked a question: " + message.message;
			}else if (message.messageType == 4){
				messageTextStr = "Sent feedback: " + message.message;
			}else{
				messageTextStr = message.message;
			}
			messageText.setText(messageTextStr);
			
			TextView timeText = (TextView)convertView.findViewById(ValvobexResources.getResourceId("id/scringoChatItemTime2"));
			timeText.setText(ValvobexTimeUtils.getServerTimeIntervalString(message.time));
		}
		
		return convertView;
	}
}
