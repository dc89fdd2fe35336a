/*
 * Sends share messages to the Renren client and relays its reply broadcasts to listeners. One
 * process-wide instance comes from getInstance, which must precede init; init stores the
 * credentials and registers a receiver whose action name ends with the app ID. sendMessage keys
 * each message, using a random UUID if it has none, and hands it to a RennSendMessage. A reply is
 * matched by key in RennSendMessage.messageMap and reported to that message's listener as success,
 * cancel or failure.
 */
package com.garreno.sharecomponent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import com.garreno.sharecomponent.message.RennMessage;

import java.util.UUID;

/**
 * 人人客户端分享组件入口类
 * 
 * 类说明 ： 该类实现了人人客户端分享消息的入口方法
 * 
 */
public class RennShareComponent {

	/*
	 * 分享组件提示信息定义
	 */
	private static final String MESSAGECODE_1002 = "人人客户端处发送消息失败";
	private static final String MESSAGECODE_1003 = "发送的消息不能为null";
	private static final String MESSAGECODE_1004 = "消息发送至的入口不能为null";

	private SendMessageListener mSendMessageListener;
	private static RennShareComponent mInstance;
	private String appId;
	private String apiKey;
	private String secretKey;
	/**
	 * Static, so it outlives any one instance; getInstance clears a leftover one, and init
	 * registers only while this is null.
	 */
	private static BroadcastReceiver mSendMessageReceiver;
	private Context rennContext;
	private ShareValueStorage valueStorage;

	public void setSendMessageListener(SendMessageListener mSendMessageListener) {
		this.mSendMessageListener = mSendMessageListener;
	}

	public void init(String appId, String apiKey, String secretKey) {
		if (appId == null || apiKey == null || secretKey == null) {
			throw new IllegalArgumentException(
					"arguments in init can not be NULL");
		}
		this.appId = appId;
		this.apiKey = apiKey;
		this.secretKey = secretKey;
		// appId must already be set here because it forms the registered action name; the null
		// check stops a second init from registering twice.
		if (mSendMessageReceiver == null) {
			registerReceiver();
		}
		broadcastCount=0;
	}

	private void registerReceiver() {
		try {
			mSendMessageReceiver = new SendMessageReceiver();
			// Registered on the application context, so the receiver is not tied to whichever
			// context was last passed in.
			rennContext.getApplicationContext().registerReceiver(
					mSendMessageReceiver,
					new IntentFilter(
							"android.intent.action.RENRENMESSAGERECEIVER"
									+ appId));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setContext(Context context) {
		rennContext = context;
	}

	private RennShareComponent(Context context) {
		rennContext = context;
		valueStorage = ShareValueStorage.getInstance(context);
	}

	/**
	 * 获取分享组件实例，保证单例
	 * 
	 * @param context
	 *            Context实例
	 * @return RennShareComponent实例
	 */
	public synchronized static RennShareComponent getInstance(Context context) {
		// With no instance yet, a receiver left in the static field is unregistered and cleared so
		// that the next init registers a fresh one.
		if (mInstance == null) {
			if (mSendMessageReceiver != null) {
				try {
					context.unregisterReceiver(mSendMessageReceiver);
					mSendMessageReceiver = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			mInstance = new RennShareComponent(context);
		} else {
			// Later calls keep the existing instance and its credentials, and only swap the
			// context.
			mInstance.setContext(context);
		}
		return mInstance;
	}

	/**
	 * Counts reply broadcasts; init resets it to zero.
	 */
	private static int broadcastCount = 0;

	private class SendMessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			broadcastCount++;
			String appname = intent.getStringExtra("appname");
			if (!TextUtils.isEmpty(appname)) {
				valueStorage.putValue("appname", appname);
			}
			String appicon = intent.getStringExtra("appicon");
			if (!TextUtils.isEmpty(appicon)) {
				valueStorage.putValue("appicon", appicon);
			}
			String code = intent.getStringExtra("code");
			String messageKey = intent.getStringExtra("messageKey");
			Bundle args = intent.getBundleExtra("args");
			// Only keys still pending in messageMap are handled. The entry is removed before
			// dispatch, so a repeated broadcast for the same key gives no second callback, and a
			// code other than success, cancel or failed drops the message silently.
			if (!TextUtils.isEmpty(messageKey)
					&& RennSendMessage.messageMap.containsKey(messageKey)) {
				RennSendMessage message = RennSendMessage.messageMap
						.get(messageKey);
				RennSendMessage.messageMap.remove(messageKey);
				// Calls the listener captured on the message when it was sent, not the one
				// currently set on this component.
				if ("success".equals(code)) {
					message.getSendMessageListener().onSendMessageSuccess(
							messageKey, args);
				} else if ("cancel".equals(code)) {
					message.getSendMessageListener().onSendMessageCanceled(
							messageKey);
				} else if ("failed".equals(code)) {
					ShareMessageError error = new ShareMessageError(1002,
							MESSAGECODE_1002
									+ message.getMessage().getMessageKey());
					message.getSendMessageListener().onSendMessageFailed(
							messageKey, error);
				}
			}
		}
	}

	/**
	 * 分享到人人客户端
	 * 
	 * @param message
	 *            分享消息
	 * @param messageTarget
	 *            消息目标地址
	 */
	public void sendMessage(RennMessage message, MessageTarget messageTarget) {
		// A null message still reports failure 1003 under a fresh random key, so a listener must
		// already be set.
		if (message == null) {
			UUID uuid = UUID.randomUUID();
			String messageKey = uuid.toString();
			ShareMessageError error = new ShareMessageError(1003,
					MESSAGECODE_1003);
			mSendMessageListener.onSendMessageFailed(messageKey, error);
		} else {
			RennSendMessage mRennSendMessage = new RennSendMessage(rennContext);
			mRennSendMessage.setSendMessageListener(mSendMessageListener)
					.setApiKey(apiKey).setAppId(appId).setMessage(message)
					.setMessageType(messageTarget);
			String messageKey = message.getMessageKey();
			// An empty key is replaced with a random UUID and stored on the message before any
			// send call.
			if (TextUtils.isEmpty(messageKey)) {
				UUID uuid = UUID.randomUUID();
				messageKey = uuid.toString();
				message.setMessageKey(messageKey);
			}
			if (messageTarget == MessageTarget.TO_TALK) {
				mRennSendMessage.sendMessageToTalk();
			} else if (messageTarget == MessageTarget.TO_RENREN) {
				mRennSendMessage.sendMessageToRenn();
			} else {
				ShareMessageError error = new ShareMessageError(1004,
						MESSAGECODE_1004);
				mSendMessageListener.onSendMessageFailed(messageKey, error);
			}
		}
	}

	public static interface SendMessageListener {

		/**
		 * 消息发送成功回调
		 * 
		 * @param messageKey
		 *            消息的key
		 * @param args
		 *            Bundle类型，来自人人客户端返回的数据
		 */
		void onSendMessageSuccess(String messageKey, Bundle args);

		/**
		 * 消息发送取消回调
		 * 
		 * @param messageKey
		 *            消息的key
		 */
		void onSendMessageCanceled(String messageKey);

		/**
		 * 消息发送失败回调
		 * 
		 * @param messageKey
		 *            消息的key
		 * @param error
		 *            失败原因
		 */
		void onSendMessageFailed(String messageKey, ShareMessageError error);
	}
}
