/*
 * Renders one inbox row per chat. The base adapter's getView supplies the row, and this replaces
 * its content with a feed item. The item shows the other user's display name, the chat's first
 * message and its time, a new-message marker and the user's photo. Tapping the photo opens that
 * user's profile with request code 101.
 */
package com.valvobex.features.inbox;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvobex.api.ValvobexChat;
import com.valvobex.api.ValvobexMessage;
import com.valvobex.features.ValvobexItemAdapter;
import com.valvobex.features.profile.ValvobexProfileActivity;
import com.valvobex.general.ValvobexPreferences;
import com.valvobex.general.ValvobexResources;
import com.valvobex.utils.ValvobexDisplayUtils;
import com.valvobex.utils.ValvobexTimeUtils;

public class ValvobexInboxAdapter extends ValvobexItemAdapter<ValvobexChat>
{
	private ValvobexInboxActivity activity;
	
	public ValvobexInboxAdapter(ValvobexInboxActivity ctx)
	{
		super(ctx);
		activity = ctx;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{				
		// Runs first; its returned view is what this method returns, and contentView is filled
		// after it.
		View v = super.getView(position, convertView, parent);
		// Clears the content left by a recycled row, so a second item isn't stacked inside it.
		contentView.removeAllViewsInLayout();
		inflater.inflate(ValvobexResources.getResourceId("layout/valvobex_feed_item"), contentView);
		
		final ValvobexChat chat = objects.get(position);
		
		TextView userNameText = (TextView)contentView.findViewById(ValvobexResources.getResourceId("id/valvobexFeedItemUserName"));
		userNameText.setText(ValvobexDisplayUtils.getDisplayName(chat.user));
		
		TextView messageText = (TextView)contentView.findViewById(ValvobexResources.getResourceId("id/valvobexFeedItemMessage"));
		// Each chat needs at least one message; the first stands for the chat in the row.
		ValvobexMessage message = chat.messages.get(0);
		messageText.setText(message.message);
		
		TextView timeText = (TextView)contentView.findViewById(ValvobexResources.getResourceId("id/valvobexFeedItemTime"));
		timeText.setText(ValvobexTimeUtils.getServerTimeIntervalString(message.time));
		
		// A null result means no image is available yet, and the placeholder drawable is shown
		// instead.
		Bitmap userBitmap = imageRepository.getImage(chat.user.getPhotoUrl());
		
		// The marker is set both ways because a recycled row may still show it from another chat.
		if (ValvobexPreferences.instance.userInfo.hasNewMessages(chat))
		{
			contentView.findViewById(ValvobexResources.getResourceId("id/valvobexNewMessageNotification")).setVisibility(View.VISIBLE);
		}else{
			contentView.findViewById(ValvobexResources.getResourceId("id/valvobexNewMessageNotification")).setVisibility(View.GONE);
		}
		
		ImageView userImage = (ImageView)contentView.findViewById(ValvobexResources.getResourceId("id/valvobexFeedItemUserImage"));
		userImage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(activity, ValvobexProfileActivity.class);
				// chat is final, so each listener opens the profile of its own row's user even
				// after the row is reused.
				intent.putExtra("user", chat.user);
				activity.startActivityForResult(intent, 101);
			}
		});
		
		if (userBitmap != null)
		{
			userImage.setImageBitmap(userBitmap);
		}
		else
		{
			userImage.setImageResource(ValvobexResources.getResourceId("drawable/valvobex_user_empty"));
		}
		
		return v;
	}
}
