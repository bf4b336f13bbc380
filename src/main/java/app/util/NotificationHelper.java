/*
 * Posts a system notification for an arriving message and can clear all of them. showNotification
 * picks one of two inner workers by API level. Both follow the same steps: create the
 * high-importance channel on API 26 and later, build a tap intent to the splash screen, and fill a
 * NotificationCompat builder from the message. They then try to download the message's image and
 * attach it as a big picture, and post under the message id. The workers differ only in thread and
 * network timeouts, and a failed image download still lets the notification post.
 */
package app.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import app.api.AppConstants;
import app.model.MessageList;
import app.util.log.ExceptionFormatter;

import com.tallaren.mova.R;
import com.tallaren.mova.SplashActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 알림 메세지를 표시하는 클래스
 */
public class NotificationHelper {
    /**
     * Log tag for image-download failures in both workers.
     */
    private final String TAG = NotificationHelper.class.getName();

    /**
     * 등록된 알림 메세지 모두 제거
     */
    public static void cancelAllNotifications(Context context) {
        // Removes every notification this app has posted.
        NotificationManager nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nManager.cancelAll();
    }

    /**
     * 메세지가 도착했을 때 알림을 표시한다.
     */
    public void showNotification(Context context, MessageList.MessageItem messageItem) {
        // From API 30 the runnable's run() is called directly, so the whole build, including the
        // image download, happens on the calling thread. Earlier releases use the AsyncTask, so
        // the same work runs in the background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            new NotificationRunnable(context, messageItem).run();
        } else {
            // Arguments are passed in the order doInBackground reads them: the context first, then
            // the message.
            new NotificationTask().execute(context, messageItem);
        }
    }

    /**
     * AsyncTask를 이용해서 알림을 표시하는 쓰레드
     */
    private class NotificationTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            Context context = (Context) params[0];
            MessageList.MessageItem messageItem = (MessageList.MessageItem) params[1];

            NotificationManager nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating a channel whose id already exists does not add a second one, so
                // repeating this for each message is allowed.
                nManager.createNotificationChannel(new NotificationChannel("mova-01", "mova", NotificationManager.IMPORTANCE_HIGH));
            }

            Intent intent = new Intent(context, SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("NOTIFICATION_CLICK", true);
            // Request code 1 and an equal intent on every call yield the same PendingIntent.
            // FLAG_UPDATE_CURRENT refreshes its extras, so every notification opens SplashActivity
            // with NOTIFICATION_CLICK set to true. Android 12 and later require a mutability flag
            // such as FLAG_IMMUTABLE on PendingIntents.
            PendingIntent pIntent = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // Newlines in the message become spaces in the single-line content text and in the
            // big-picture summary.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "mova-01")
                    .setTicker(messageItem.getTitle())
                    .setDefaults(20)
                    .setContentIntent(pIntent)
                    .setColor(NotificationCompat.COLOR_DEFAULT)
                    .setSmallIcon(R.mipmap.ic_notification)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                    .setContentTitle(messageItem.getTitle())
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setContentText(messageItem.getMessage().replaceAll("\n", " "));

            try {
                // The picture URL is the server URL followed by the item's getImageName() value. Any
                // fetch or decode failure is logged, and the notification is still posted without
                // the picture style.
                String url = String.format("%s%s", AppConstants.getServerUrl(), messageItem.getImageName());
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                // Timeouts of 1 s to connect and 2 s to read limit how long the image fetch can
                // delay the notification.
                conn.setConnectTimeout(1000);
                conn.setReadTimeout(2000);
                InputStream content = (InputStream) conn.getContent();
                Bitmap bmp = BitmapFactory.decodeStream(content);
                content.close();
                conn.disconnect();

                NotificationCompat.BigPictureStyle bigViewStyle = new NotificationCompat.BigPictureStyle();
                bigViewStyle.setBigContentTitle(messageItem.getTitle());
                bigViewStyle.setSummaryText(messageItem.getMessage().replaceAll("\n", " "));
                bigViewStyle.bigPicture(bmp);
                builder.setStyle(bigViewStyle);
            } catch (Exception ex) {
                Log.e(TAG, ExceptionFormatter.format(ex));
            }
            // Below API 16 the older getNotification is used, and build otherwise. Posting with
            // the message id replaces an earlier notification that has the same id instead of
            // adding another.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                nManager.notify(messageItem.getId(), builder.getNotification());
            } else {
                nManager.notify(messageItem.getId(), builder.build());
            }


            return null;
        }
    }

    /**
     * Runs the same steps as NotificationTask, on whatever thread calls run().
     */
    private class NotificationRunnable implements Runnable {
        private Context context;
        private MessageList.MessageItem item;

        public NotificationRunnable(Context context, MessageList.MessageItem item) {
            this.context = context;
            this.item = item;
        }

        @Override
        public void run() {
            NotificationManager nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                nManager.createNotificationChannel(new NotificationChannel("mova-01", "mova", NotificationManager.IMPORTANCE_HIGH));
            }

            Intent intent = new Intent(context, SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("NOTIFICATION_CLICK", true);
            PendingIntent pIntent = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "mova-01")
                    .setTicker(item.getTitle())
                    .setDefaults(20)
                    .setContentIntent(pIntent)
                    .setColor(NotificationCompat.COLOR_DEFAULT)
                    .setSmallIcon(R.mipmap.ic_notification)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                    .setContentTitle(item.getTitle())
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setContentText(item.getMessage().replaceAll("\n", " "));

            try {
                // Uses longer timeouts than the AsyncTask path: 10 s to connect and 5 s to read,
                // so the caller can wait about that long before the notification is posted.
                String url = String.format("%s%s", AppConstants.getServerUrl(), item.getImageName());
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(5000);
                InputStream content = (InputStream) conn.getContent();
                Bitmap bmp = BitmapFactory.decodeStream(content);
                content.close();
                conn.disconnect();

                NotificationCompat.BigPictureStyle bigViewStyle = new NotificationCompat.BigPictureStyle();
                bigViewStyle.setBigContentTitle(item.getTitle());
                bigViewStyle.setSummaryText(item.getMessage().replaceAll("\n", " "));
                bigViewStyle.bigPicture(bmp);
                builder.setStyle(bigViewStyle);
            } catch (Exception ex) {
                Log.e(TAG, ExceptionFormatter.format(ex));
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                nManager.notify(item.getId(), builder.getNotification());
            } else {
                nManager.notify(item.getId(), builder.build());
            }
        }
    }
}
