/*
 * Shows the conversation with the user passed in the "user" intent extra and lets the current user
 * send plain messages to them. onCreate clears the list and asks for the chat; gotChat marks it
 * viewed and loads its messages. From onStart the activity is a message observer, and
 * onNewMessages puts incoming messages from this user at the top of the list. A sent message is
 * added locally only after the server's onDone. A sign-in button opens the profile screen with
 * code 102, and the sign-in visibility is checked again when it returns.
 */
package com.valvobex.features.inbox;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.valvobex.api.ValvobexChat;
import com.valvobex.api.ValvobexEventListener;
import com.valvobex.api.ValvobexMessage;
import com.valvobex.api.ValvobexProtocolWrapper;
import com.valvobex.api.ValvobexUser;
import com.valvobex.events.ValvobexEventLogger;
import com.valvobex.features.ValvobexComposeActivity;
import com.valvobex.features.ValvobexListActivity;
import com.valvobex.features.profile.ValvobexProfileActivity;
import com.valvobex.general.ValvobexPreferences;
import com.valvobex.general.ValvobexResources;
import com.valvobex.service.ValvobexMessagesObserver;

import java.util.Date;
import java.util.List;

public class ValvobexChatActivity extends ValvobexListActivity<ValvobexMessage> implements ValvobexMessagesObserver
{
	private ValvobexUser user;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		adapter = new ValvobexChatAdapter(this);
		// Must be present: onNewMessages calls user.equals and getChat is sent this user.
		user = (ValvobexUser)getIntent().getSerializableExtra("user");
		listView.setAdapter(adapter);
		
		inflater.inflate(ValvobexResources.getResourceId("layout/valvobex_chat_title"), titleLayout);
		titleLayout.findViewById(ValvobexResources.getResourceId("id/valvobexCompose")).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ValvobexChatActivity.this, ValvobexComposeActivity.class);
				startActivityForResult(intent, 100);
			}});
		
		setCloseButton();
		
		Button signInButton = (Button)mainLayout.findViewById(ValvobexResources.getResourceId("id/valvobexSignInButton"));
		signInButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ValvobexEventLogger.instance.addEvent("chat-signin");
				Intent intent = new Intent(ValvobexChatActivity.this, ValvobexProfileActivity.class);
				startActivityForResult(intent, 102);
			}
		});
		
		signInButton.setText("Sign in to chat");
		
		updateSignInVisibility();
		
		updateData();
	}
	
	@Override
	protected void onComposeResult(final String message)
	{
		if (message != null && !message.equals(""))
		{
			ValvobexProtocolWrapper wrapper = new ValvobexProtocolWrapper(new ValvobexEventListener()
			{
				
				@Override
				public void onDone()
				{
					ValvobexChatActivity.this.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							ValvobexMessage messageObj = new ValvobexMessage();
							messageObj.sender = ValvobexPreferences.instance.user;
							messageObj.message = message;
							// Estimates server time from the local clock: with a local time of
							// 10,000 ms and a timeDiff of 2,000 the stored time is 8,000, so it
							// lines up with server-stamped messages.
							messageObj.time = new Date(System.currentTimeMillis() - ValvobexPreferences.instance.timeDiff);
							
							// The message is added to the list only after onDone confirms the
							// send.
							adapter.addObject(messageObj);
							adapter.notifyDataSetChanged();
							
							setProgressBar(false);
						}
					});
				}
				
			});
			
			// Type 0 is a plain chat message. ValvobexChatAdapter adds a prefix only for types 1 to
			// 4.
			wrapper.sendMessage(user, message, 0);
	
			setProgressBar(true);
		}
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		
		// Registration starts here, so onNewMessages is called only once the activity has started.
		valvobexAgent.registerMessageObserver(this);
	}
	
	@Override
	public boolean onNewMessages(List<ValvobexMessage> messages)
	{
		// Matching messages are inserted straight into the list from getObjects; updateList then
		// refreshes the view.
		List<ValvobexMessage> curMessages = adapter.getObjects();
		
		ValvobexMessage lastMessage = null;
		int i = 0;
		for(ValvobexMessage valvobexMessage : messages)
		{
			// Messages from any other sender are skipped. With i counting up, a batch A, B, C goes
			// in at 0, 1, 2, ahead of the older messages and in batch order.
			if (user.equals(valvobexMessage.sender))
			{
				// Holds the first matching message of the batch, and that is the one marked
				// viewed.
				if (lastMessage == null){
					lastMessage = valvobexMessage;
				}
				
				curMessages.add(i, valvobexMessage);
				i++;
			}
		}
		
		// Returns true only when at least one message in the batch came from this user.
		boolean returnValue = false;
		if (lastMessage != null){
			returnValue = true;
		
			ValvobexPreferences.instance.userInfo.setChatViewed(this, lastMessage);
		}
		
		updateList();
		
		return returnValue;
	}


	private void updateData()
	{
		setProgressBar(true);
		
		// Clears the old messages so nothing stale shows while the fetch is pending.
		adapter.setObjects(null);
		adapter.notifyDataSetChanged();
		
		ValvobexProtocolWrapper wrapper = new ValvobexProtocolWrapper(new ValvobexEventListener()
		{
			@Override
			public void gotChat(ValvobexChat chat)
			{
				// Marked viewed before the messages are shown.
				ValvobexPreferences.instance.userInfo.setChatViewed(ValvobexChatActivity.this, chat);
				
				adapter.setObjects(chat.messages);
				updateList();
			}
		});
		wrapper.getChat(user);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only the sign-in return (102) is handled here; every other code, compose's 100 included,
		// goes to the base class.
		if (requestCode == 102){
			updateSignInVisibility();
		}else{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
