/*
 * Tracks, for each message sender, the id of the last message the user viewed, and compares it
 * with incoming messages to decide whether anything is new. The map is keyed by an identifier
 * built from a user's appId and userId. It is saved to a private file with Java serialization on
 * every change and loaded back by readChangeNumberMap. setChatViewed records ids, while
 * hasNewMessages and isNewMessage read the map, treating a larger message id as newer.
 */
package com.valvobex.general;

import android.content.Context;

import com.valvobex.api.ValvobexChat;
import com.valvobex.api.ValvobexMessage;
import com.valvobex.api.ValvobexUser;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ValvobexUserInfo {
	public String userId;
	public int messagesChangeNumber = 0;
	public int feedChangeNumber = 0;
	
	public boolean displayNewMessage;
	
	public long facebookId;
	/**
	 * A new identifier object is built for each lookup, so a hit depends on ValvobexUserIdentifier
	 * comparing by value in equals and hashCode.
	 */
	public Map<ValvobexUserIdentifier, Integer> lastViewedChangeNumberMap = new HashMap<ValvobexUserIdentifier, Integer>();

	public String facebookAuthToken;
	public long facebookAuthExpires;
	
	public long twitterId;
	public String twitterAuthToken;
	public String twitterAuthSecret;

	public boolean wantFeed;

	private static final String USER_MESSAGES_MAP_FILE_NAME = "userMessagesMap.dat";

	public void writeChangeNumberMap(Context context) {
		// Mode 0 is private, and each call overwrites the whole file. On failure the error is
		// printed, the file is closed and the in-memory map keeps its values.
		try (ObjectOutputStream outputStream = new ObjectOutputStream(context.openFileOutput(USER_MESSAGES_MAP_FILE_NAME, 0))) {
			 outputStream.writeObject(lastViewedChangeNumberMap);
			 outputStream.flush();
			 outputStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the whole map object, so any entries put before this call are dropped when the file
	 * loads successfully.
	 */
	@SuppressWarnings("unchecked")
	public void readChangeNumberMap(Context context) {
		// On any failure the file is closed and the current map is kept unchanged.
		try (ObjectInputStream inputStream = new ObjectInputStream(context.openFileInput(USER_MESSAGES_MAP_FILE_NAME))) {
			 lastViewedChangeNumberMap = (Map<ValvobexUserIdentifier, Integer>)inputStream.readObject();
			 inputStream.close();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			//ignore - this is normal for the first time
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Marks the chat read up to the first message its user sent. Nothing changes when the chat has
	 * no user, no user id, no messages, or no message from its user.
	 */
	public void setChatViewed(Context context, ValvobexChat chat) {
		if ((chat.user == null) || (chat.user.userId == null) || (chat.messages == null) || (chat.messages.size() == 0)) {
			return;
		}
		
		ValvobexMessage oneMessage = getLastUserMessage(chat);
		if (oneMessage == null){
			return;
		}
		setChatViewed(context, oneMessage);
	}
	
	/**
	 * Stores the messageId as the change number, keyed by the sender, e.g. message 42 from user U
	 * stores U -> 42 and rewrites the file. The value is put without comparison, so a lower id
	 * replaces a higher one.
	 */
	public void setChatViewed(Context context, ValvobexMessage message) {
		int newChangeNumber = message.messageId;
		
		ValvobexUserIdentifier userIdentifier = getUserIdentifier(message.sender);
		
		this.lastViewedChangeNumberMap.put(userIdentifier, newChangeNumber);
		writeChangeNumberMap(context);
	}
	
	private ValvobexUserIdentifier getUserIdentifier(ValvobexUser user) {
		ValvobexUserIdentifier userIdentifier = new ValvobexUserIdentifier();
		userIdentifier.appId = user.appId;
		userIdentifier.userId = user.userId;
		return userIdentifier;
	}
	
	// first message in the chat sent by the chat's user, or null if there is none
	private ValvobexMessage getLastUserMessage(ValvobexChat chat) {
		// The caller must guarantee at least one message. A match depends on ValvobexUser.equals.
		int i = 0;
		// Example: with senders [other, user, user], the message at index 1 is returned. If no
		// sender equals chat.user, the loop reaches the list size and returns null.
		ValvobexMessage oneMessage = chat.messages.get(i);
		while (! oneMessage.sender.equals(chat.user)) {
			i++;
			if (i == chat.messages.size()) {
				return null;
			}

			oneMessage = chat.messages.get(i);
		}		

		return oneMessage;
	}
	
	/**
	 * Example: if 40 is stored for the chat's user and the current id is 42, this returns true. If
	 * 42 or more is stored, it returns false, and a user with no stored entry returns true.
	 */
	public boolean hasNewMessages(ValvobexChat chat) {
		if ((chat.user == null) || (chat.user.userId == null) || (chat.messages == null) || (chat.messages.size() == 0)) {
			return false;
		}
		
		ValvobexMessage oneMessage = getLastUserMessage(chat);
		if (oneMessage == null){
			return false;
		}
		int currentChangeNumber = oneMessage.messageId;
		
		ValvobexUserIdentifier userIdentifier = getUserIdentifier(chat.user);
		
		Integer knownChangeNumber = lastViewedChangeNumberMap.get(userIdentifier);
		if (knownChangeNumber == null) {
			return true;
		}
		if (knownChangeNumber < currentChangeNumber) {
			return true;
		}
		return false;
	}
	
	/**
	 * Unlike hasNewMessages, each message is checked against its own sender, and the first unseen
	 * one returns true. An empty list returns false.
	 */
	public boolean isNewMessage(List<ValvobexMessage> messages) {		
		for (ValvobexMessage oneMessage : messages) {
			ValvobexUserIdentifier userIdentifier = getUserIdentifier(oneMessage.sender);
			
			Integer knownChangeNumber = lastViewedChangeNumberMap.get(userIdentifier);
			if ((knownChangeNumber == null) || (knownChangeNumber < oneMessage.messageId)) {
				return true;
			}
		}
		return false;
	}
}
