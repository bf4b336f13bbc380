/*
 * Handles the app's Firebase messages. A new registration token is stored in UserSettings, and
 * each data message is either shown as call information or turned into a stored message and
 * announced. For an ordinary message the order is fixed: the item is inserted through MovaDao,
 * then the main screen's handler, if one is registered, gets RecvPushMsg, then one of three
 * displays is chosen from the screen and app state. Any exception is logged, and the rest of that
 * message's handling is skipped.
 */
package com.tallaren.mova;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import app.api.ActivityRegistry;
import app.api.ApiMessage;
import app.api.UserSettings;
import app.database.MovaDao;
import app.model.EventCode;
import app.model.MessageList;
import app.model.ReplyState;
import app.util.DeviceUtil;
import app.util.NotificationHelper;
import app.util.log.ExceptionFormatter;

/**
 * Description : 푸시 메시지 수신
 * Receives the server's data messages, whose keys are those of MessageListRequest.MessageItem.
 * A push that carries "callInfo" is the text for the incoming-call view (CallInfoToast).
 */
public class PushMessageService extends FirebaseMessagingService {
    private final String logTag = getClass().getName();

    @Override
    public void onNewToken(String token) {
        UserSettings.getInstance().setPushToken(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            Map<String, String> data = remoteMessage.getData();
            // A callInfo push takes priority over every other key and returns before anything is
            // stored or sent to the main screen.
            if (data.containsKey("callInfo")) {
                // 착신 정보: the overlay is a window, so it is added on the main thread.
                new Handler(Looper.getMainLooper()).post(() -> CallInfoToast.getInstance().showMessage(this, data.get("callInfo")));
                return;
            }

            MessageList.MessageItem item = new MessageList.MessageItem();
            // A missing numeric key falls back to "0" and a missing text key to an empty string,
            // so a push carrying only a message is stored with id 0. A present but non-numeric
            // value throws NumberFormatException, and nothing is stored.
            item.setId(Integer.parseInt(data.getOrDefault("msgId", "0")));
            item.setUserIdx(Integer.parseInt(data.getOrDefault("userIdx", "0")));
            item.setRecvTime(data.getOrDefault("sendTime", ""));
            item.setTitle(data.getOrDefault("subject", ""));
            item.setMessage(data.getOrDefault("message", ""));
            item.setImageName(data.getOrDefault("imageName", ""));
            item.setImageLink(data.getOrDefault("imageLink", ""));
            item.setMsgType(Integer.parseInt(data.getOrDefault("msgType", "0")));
            item.setCallbackNo(data.getOrDefault("callbackNo", ""));
            // Every new item starts in the BeforSend reply state.
            item.setReplyState(ReplyState.BeforSend.getCode());
            new MovaDao().insertMessage(this, item);

            // 메인화면에 알려서 메시지 화면을 갱신한다.
            Handler mainHandler = ActivityRegistry.getInstance().getMainHandler();
            // When no main screen has registered a handler, the item is only stored.
            if (mainHandler != null) {
                ApiMessage apiMessage = new ApiMessage();
                apiMessage.setData(item);
                mainHandler.sendMessage(Message.obtain(mainHandler, EventCode.RecvPushMsg.getCode(), apiMessage));
            }

            // Screen off or locked wins over the foreground check. For example, a locked phone
            // with the app open still gets the full-screen PushMsgPowerActivity, not the toast.
            if (!DeviceUtil.isScreenOn(this) || DeviceUtil.isKeyguardLocked(this)) {
                // The first of the five alerts; PushMsgPowerActivity plays the rest.
                DeviceUtil.playAlertWithVibration(this, item.getMsgType(), 0);
                startActivity(new Intent(this, PushMsgPowerActivity.class).putExtra("OBJECT", item).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } else if (DeviceUtil.isAppInForeground(this)) {
                // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a service
                // context, not from an activity.
                startActivity(new Intent(this, PushMsgToastActivity.class).putExtra("OBJECT", item).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } else {
                // Screen on, unlocked and the app in the background: only a system notification is
                // shown.
                new NotificationHelper().showNotification(this, item);
            }
        } catch (Exception e) {
            Log.e(logTag, ExceptionFormatter.format(e));
        }
    }
}
