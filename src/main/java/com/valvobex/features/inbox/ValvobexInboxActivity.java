package com.valvobex.features.inbox;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.valvobex.api.ValvobexChat;
import com.valvobex.api.ValvobexEventListener;
import com.valvobex.api.ValvobexMessage;
import com.valvobex.api.ValvobexProtocolWrapper;
import com.valvobex.controller.ValvobexController;
import com.valvobex.features.ValvobexListActivity;
import com.valvobex.general.ValvobexPreferences;
import com.valvobex.general.ValvobexResources;
import com.valvobex.service.ValvobexMessagesObserver;

import java.util.List;

/**
 * The current user's chats, latest first. A row opens the chat; the row's photo opens the other
 * user's profile. Shown messages count as seen, so the panel's new-message dot is cleared.
 */
public class ValvobexInboxActivity extends ValvobexListActivity<ValvobexChat> implements ValvobexMessagesObserver
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		adapter = new ValvobexInboxAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent intent = new Intent(ValvobexInboxActivity.this, ValvobexChatActivity.class);
				intent.putExtra("user", adapter.getObjects().get(position).user);
				startActivityForResult(intent, 101);
			}
		});

		inflater.inflate(ValvobexResources.getResourceId("layout/valvobex_default_title"), titleLayout);
		setFeatureTitle("Inbox");
		setCloseButton();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		valvobexAgent.registerMessageObserver(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// The inbox shows every chat with its unread marker, so the panel's dot is no longer needed.
		ValvobexPreferences.instance.userInfo.displayNewMessage = false;
		ValvobexPreferences.instance.write();
		if (ValvobexController.instance.activity != null)
		{
			ValvobexController.instance.displayNewMessageNotificationIfNecessary();
		}

		// Reloaded on every return, so markers of chats read meanwhile go away.
		updateData();
	}

	/**
	 * Incoming messages are shown here as refreshed chats.
	 */
	@Override
	public boolean onNewMessages(List<ValvobexMessage> messages)
	{
		updateData();
		return true;
	}

	private void updateData()
	{
		setProgressBar(true);

		ValvobexProtocolWrapper wrapper = new ValvobexProtocolWrapper(new ValvobexEventListener()
		{
			@Override
			public void gotInbox(List<ValvobexChat> chats)
			{
				adapter.setObjects(chats);
				updateList();
			}

			@Override
			public void onError(Exception e)
			{
				setProgressBar(false);
			}
		});
		wrapper.getInbox();
	}
}
