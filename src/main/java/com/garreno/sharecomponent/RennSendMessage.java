package com.garreno.sharecomponent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garreno.sharecomponent.message.RennImageMessage;
import com.garreno.sharecomponent.message.RennImgTextMessage;
import com.garreno.sharecomponent.message.RennMessage;
import com.garreno.sharecomponent.message.RennTextMessage;
import com.garreno.sharecomponent.message.RennVideoMessage;
import com.garreno.sharecomponent.message.RennVoiceMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands one message to the other app with an activity intent whose extras hold the message as a
 * bundle. The other app answers with the broadcast "android.intent.action.RENRENMESSAGERECEIVER"
 * + appId carrying "messageKey" and "code"; RennShareComponent's receiver finds the sender in
 * messageMap by that key. If no app on the device takes the intent, the listener is told at once
 * (code 1001) and nothing waits for a reply.
 */
public class RennSendMessage {

	/** The intent actions the other app listens for. */
	public static final String ACTION_TO_TALK = "com.garreno.sharecomponent.action.SEND_TO_TALK";
	public static final String ACTION_TO_RENN = "com.garreno.sharecomponent.action.SEND_TO_RENN";

	private static final String MESSAGECODE_1001 = "未找到人人客户端";

	/** Messages waiting for the other app's reply, by message key. */
	public static Map<String, RennSendMessage> messageMap = new HashMap<String, RennSendMessage>();

	private Context context;
	private RennShareComponent.SendMessageListener sendMessageListener;
	private String apiKey;
	private String appId;
	private RennMessage message;
	private MessageTarget messageType;

	public RennSendMessage(Context context) {
		this.context = context;
	}

	public RennShareComponent.SendMessageListener getSendMessageListener() {
		return sendMessageListener;
	}

	public RennSendMessage setSendMessageListener(RennShareComponent.SendMessageListener sendMessageListener) {
		this.sendMessageListener = sendMessageListener;
		return this;
	}

	public RennSendMessage setApiKey(String apiKey) {
		this.apiKey = apiKey;
		return this;
	}

	public RennSendMessage setAppId(String appId) {
		this.appId = appId;
		return this;
	}

	public RennMessage getMessage() {
		return message;
	}

	public RennSendMessage setMessage(RennMessage message) {
		this.message = message;
		return this;
	}

	public RennSendMessage setMessageType(MessageTarget messageType) {
		this.messageType = messageType;
		return this;
	}

	public void sendMessageToTalk() {
		send(ACTION_TO_TALK);
	}

	public void sendMessageToRenn() {
		send(ACTION_TO_RENN);
	}

	private void send(String action) {
		String messageKey = message.getMessageKey();
		Intent intent = new Intent(action);
		intent.putExtra("message", toBundle());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (context.getPackageManager().resolveActivity(intent, 0) == null) {
			if (sendMessageListener != null) {
				sendMessageListener.onSendMessageFailed(messageKey, new ShareMessageError(1001, MESSAGECODE_1001));
			}
			return;
		}
		messageMap.put(messageKey, this);
		try {
			context.startActivity(intent);
		} catch (RuntimeException e) {
			messageMap.remove(messageKey);
			if (sendMessageListener != null) {
				sendMessageListener.onSendMessageFailed(messageKey, new ShareMessageError(1001, MESSAGECODE_1001));
			}
		}
	}

	/**
	 * The message and the sender's identity, so that the other app can post it and reply.
	 */
	private Bundle toBundle() {
		Bundle bundle = new Bundle();
		bundle.putString("messageKey", message.getMessageKey());
		bundle.putString("appId", appId);
		bundle.putString("apiKey", apiKey);
		bundle.putString("packageName", context.getPackageName());
		bundle.putString("target", messageType == null ? null : messageType.name());
		if (message instanceof RennTextMessage) {
			RennTextMessage m = (RennTextMessage) message;
			bundle.putString("type", "text");
			bundle.putString("title", m.getTitle());
			bundle.putString("text", m.getText());
			bundle.putString("url", m.getUrl());
		} else if (message instanceof RennImageMessage) {
			RennImageMessage m = (RennImageMessage) message;
			bundle.putString("type", "image");
			bundle.putString("title", m.getTitle());
			bundle.putString("imageUrl", m.getImageUrl());
			bundle.putString("imageLocalPath", m.getImageLocalPath());
			bundle.putParcelable("thumbData", m.getThumbData());
		} else if (message instanceof RennImgTextMessage) {
			RennImgTextMessage m = (RennImgTextMessage) message;
			bundle.putString("type", "imgtext");
			bundle.putString("title", m.getTitle());
			bundle.putString("description", m.getDescription());
			bundle.putString("url", m.getUrl());
			bundle.putParcelable("thumbData", m.getThumbData());
		} else if (message instanceof RennVideoMessage) {
			RennVideoMessage m = (RennVideoMessage) message;
			bundle.putString("type", "video");
			bundle.putString("title", m.getTitle());
			bundle.putString("description", m.getDescription());
			bundle.putString("url", m.getUrl());
			bundle.putParcelable("thumbData", m.getThumbData());
		} else if (message instanceof RennVoiceMessage) {
			RennVoiceMessage m = (RennVoiceMessage) message;
			bundle.putString("type", "voice");
			bundle.putString("title", m.getTitle());
			bundle.putString("description", m.getDescription());
			bundle.putString("url", m.getUrl());
			bundle.putParcelable("thumbData", m.getThumbData());
		}
		return bundle;
	}
}
