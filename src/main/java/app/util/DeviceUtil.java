/*
 * Android device helpers, all called statically. They cover dialing, mobile-number checks and
 * formatting, converting design units to screen pixels against a 750 by 1334 reference, EUC-KR
 * byte counts, system-bar heights, lock, screen and foreground checks, shrinking a picked image
 * into a JPEG file, and sound playback. The pixel-scaling methods depend on the bar-height
 * getters, and saveScaledImage hands its file work to FileUtil. Many methods catch every
 * exception, log it under the tag "Function" and return a default such as false, 0 or an empty
 * string instead of throwing.
 */
package app.util;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;

import app.api.SoundResources;
import app.api.UserSettings;
import app.util.log.ExceptionFormatter;

import java.io.IOException;
import java.util.List;

/**
 * 안드로이드 시스템 함수 처리
 */
public class DeviceUtil {

    /**
     * 전화를 걸 때 사용하는 함수
     */
    public static void callPhone(Context context, String phoneNumber) {
        // ACTION_DIAL only opens the dialer with the number filled in; the user still places the
        // call. A null or empty number does nothing, and a failure such as no app handling the
        // intent is logged.
        try {
            if (phoneNumber != null && !"".equals(phoneNumber)) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + phoneNumber));
                context.startActivity(intent);
            }
        } catch (Exception ex) {
            Log.e("Function", ExceptionFormatter.format(ex));
        }
    }

    /**
     * Separators are stripped first, so "011 234 5678" becomes "0112345678": 10 digits, prefix
     * 011, all digits, giving true. A null argument throws NullPointerException from
     * stripSeparators rather than returning false.
     */
    public static boolean isMobileNumber(String mobile) {
        String mob = stripSeparators(mobile);
        boolean result = true;

        if (mob.isEmpty())
            return false;

        // Only lengths of 10 to 12 characters after stripping can pass; any other length gives
        // false.
        if (mob.length() >= 10 && mob.length() <= 12) {
            String prefix = mob.substring(0, 3);

            if (!("050".equals(prefix) ||
                    "010".equals(prefix) ||
                    "011".equals(prefix) ||
                    "016".equals(prefix) ||
                    "017".equals(prefix) ||
                    "018".equals(prefix) ||
                    "019".equals(prefix))) {
                return false;
            }
            // Rejects any character that stripSeparators leaves in place and that is not a digit,
            // such as a letter or a slash.
            if (mob.matches("[0-9]*") == false) {
                return false;
            }

            for (int i = 0; i < mob.length(); i++) {
                String s = mob.substring(i, i + 1);

                if (s.compareTo("0") < 0 || s.compareTo("9") > 0) {
                    result = false;
                    break;
                }
            }

            return result;
        } else {
            return false;
        }
    }

    /**
     * 픽셀단위로 변환
     *
     * @param context 컨텍스트
     * @param width   폭
     * @return 變換値
     */
    public static float scaleToWidthFloat(Context context, float width) {
        // The screen width is treated as 750 units. On a display 1440 pixels wide, 75 units gives
        // 75 x 1440 / 750 = 144.0.
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int displayWidth = displayMetrics.widthPixels;
        return width * ((float) displayWidth / 750);
    }

    /**
     * 픽셀단위로 변환
     *
     * @param context 컨텍스트
     * @param height  높이
     * @return 變換値
     */
    public static int scaleToHeight(Context context, float height) {
        // Height is scaled against 1334 units of usable height, which is the display height minus
        // the status and navigation bars. Example: 2400 - 72 - 96 = 2232 pixels, so 100 units
        // gives 100 x 2232 / 1334, about 167.3, truncated to 167.
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int displayHeight = displayMetrics.heightPixels;
        int statusBarHeight = getStatusBarHeight(context);
        int navigationBarHeight = getNavigationBarHeight(context);
        displayHeight = displayHeight - statusBarHeight - navigationBarHeight;
        return (int) (height * ((float) displayHeight / 1334));
    }

    /**
     * 픽셀단위로 변환
     *
     * @param context 컨텍스트
     * @param width   폭
     * @return 變換値
     */
    public static int scaleToWidth(Context context, float width) {
        // Same as scaleToWidthFloat, but the int cast truncates toward zero, so a result of 0.9
        // pixels becomes 0.
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int displayWidth = displayMetrics.widthPixels;
        return (int) (width * ((float) displayWidth / 750));
    }

    /**
     * EUC-KR 인코딩한 byte 길이 취득
     *
     * @param text 문자열
     * @return EUC-KR 인코딩한 byte 길이
     */
    public static int getEucKrByteLength(String text) {
        int result = 0;
        try {
            // U+0013 characters are removed before counting. In EUC-KR a Hangul syllable takes two
            // bytes and ASCII takes one, so "가a" counts 3. A null text or an encoding failure is
            // logged and gives 0.
            text = text.replace(Character.toString('\u0013'), "");
            result = (text.getBytes("EUC-KR")).length;
        } catch (Exception ex) {
            Log.e("Function", ExceptionFormatter.format(ex));
        }
        return result;
    }

    /**
     * 네비게이션 바 높이를 구합니다.
     *
     * @param context 컨텍스트
     * @return 네비게이션 바 높이
     */
    public static int getNavigationBarHeight(Context context) {
        // Looks up the framework's named dimension. getIdentifier returns 0 when no such name
        // exists, and then a height of 0 pixels is reported.
        int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            /** 실제 높이를 px 구한다 */
            return context.getResources().getDimensionPixelSize(resourceId);
        } else {
            return 0;
        }
    }

    /**
     * 상단 상태바의 높이를 구합니다.
     *
     * @param context 컨텍스트
     * @return status바 높이
     */
    public static int getStatusBarHeight(Context context) {
        // Same lookup as getNavigationBarHeight, for the status bar; scaleToHeight subtracts both
        // values.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            /** 실제 높이를 px 구한다 */
            return context.getResources().getDimensionPixelSize(resourceId);
        } else {
            return 0;
        }
    }

    /**
     * 잠금화면인지를 판정한다.
     *
     * @param context 컨텍스트
     * @return 잠금 화면의 경우에는 true
     */
    public static boolean isKeyguardLocked(Context context) {
        try {
            // Any failure, such as a missing service, is logged and reported as not locked.
            KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            return keyguardManager.inKeyguardRestrictedInputMode();
        } catch (Exception ex) {
            Log.e("Function", ExceptionFormatter.format(ex));
        }
        return false;
    }

    /**
     * LCD전원이 켜져 있는지를 판정한다.
     *
     * @param context 컨텍스트
     * @return LCD전원이 켜져 있는 경우 true
     */
    public static boolean isScreenOn(Context context) {
        try {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

            // isInteractive exists from API 20; older releases use isScreenOn. True comes only
            // from these calls, and an exception gives false.
            final int nSdkVersionCode = Build.VERSION.SDK_INT;
            if (nSdkVersionCode >= Build.VERSION_CODES.KITKAT_WATCH) {
                if (powerManager.isInteractive()) {
                    return true;
                }
            } else if ((nSdkVersionCode < Build.VERSION_CODES.KITKAT_WATCH)) {
                if (powerManager.isScreenOn()) {
                    return true;
                }
            }
        } catch (Exception ex) {
            Log.e("Function", ExceptionFormatter.format(ex));
        }
        return false;
    }

    /**
     * 진행중인 작업내역을 조사한다.
     *
     * @param context 컨텍스트
     * @return 프로세스중의 경우에는 true
     */
    public static boolean isAppInForeground(Context context) {
        try {
            boolean isInForeground = false;
            final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Above API 20, only the first entry in the process list is compared with this
            // package, and it counts only while in the foreground; the nested loop before it only
            // logs names. A null list falls through and returns false.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
                if (runningAppProcesses != null) {
                    for (int i = 0; i < runningAppProcesses.size(); i++) {
                        for (int j = 0; j < (runningAppProcesses.get(i).pkgList).length; j++) {
                            Log.d("Function", (runningAppProcesses.get(i).pkgList)[j]);
                        }
                    }
                    // An empty process list makes get(0) throw; the catch below turns that into
                    // false.
                    ActivityManager.RunningAppProcessInfo runningAppProcess = runningAppProcesses.get(0);
                    for (int i = 0; i < runningAppProcess.pkgList.length; i++) {
                        Log.d("Function", runningAppProcess.pkgList[i]);
                        if (context.getPackageName().equals(runningAppProcess.pkgList[i])
                                && runningAppProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                            return true;
                        }
                    }
                    return false;
                }
            } else {
                // Up to API 20 the package of the top activity in the first running task decides
                // the result. An empty task list throws, and the catch turns that into false.
                List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(Integer.MAX_VALUE);
                ComponentName componentInfo = runningTasks.get(0).topActivity;
                if (componentInfo.getPackageName().equals(context.getPackageName()))
                    isInForeground = true;
            }
            return isInForeground;
        } catch (Exception ex) {
            Log.e("Function", ExceptionFormatter.format(ex));
        }
        return false;
    }


    /**
     * 그룹화문자를 넣거나 제거한다.
     *
     * @param mobileNumber 핸드폰번호
     * @return 그룹화된 핸드폰번호
     */
    public static String formatGroupedNumber(String mobileNumber) {
        // Hyphens are removed first. Results shorter than 12 characters come back without
        // grouping. Otherwise the first 12 characters are grouped 4-4-4 and any characters after
        // them are dropped, so "123456789012" gives "1234-5678-9012". A null number is logged and
        // gives an empty string.
        String returnValue = "";
        try {
            String mobile = mobileNumber.replace("-", "");
            if (mobile.length() < 12)
                return mobile;
            returnValue = mobile.substring(0, 4) + "-" + mobile.substring(4, 8) + "-" + mobile.substring(8, 12);
        } catch (Exception ex) {
            Log.e("Function", ExceptionFormatter.format(ex));
        }
        return returnValue;
    }

    /**
     * 문자열을 전화번호로 바꿈.
     *
     * @param str 문자열
     * @return 변경된 전화번호
     */
    public static String stripSeparators(String str) {
        // The character class removes hyphens, commas, periods, spaces and parentheses; a null
        // string throws NullPointerException.
        return str.replaceAll("[-,., ()]", "");
    }

    /**
     * 이미지를 크기에 맞게 저장한다.
     */
    public static void saveScaledImage(Context context, Uri selectedImage, String saveTo, int width, int height) throws IOException {
        Bitmap bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), selectedImage);

        // scaleFactor is the fraction to remove from both sides, so the aspect ratio is kept. For
        // a landscape image the target box is width by height; the larger overflow decides the
        // factor. Example: 4000x3000 into 1000x800 gives overflows of 3000 and 2200, so the factor
        // is 3000/4000 = 0.75 and the result is 1000x750.
        double scaleFactor;
        int imageWidth = bitmap.getWidth();
        int imageHeight = bitmap.getHeight();

        if (imageWidth > imageHeight) {
            if ((imageWidth - width) <= (imageHeight - height)) {
                scaleFactor = (double) (imageHeight - height) / (double) imageHeight;
            } else {
                scaleFactor = (double) (imageWidth - width) / (double) imageWidth;
            }
        } else {
            // For a portrait image the target box is turned: the image width is compared with
            // height and the image height with width. Example: 3000x4000 into 1000x800 gives
            // overflows of 2200 and 3000, so the factor is 0.75 and the result is 750x1000.
            if ((imageWidth - height) <= (imageHeight - width)) {
                scaleFactor = (double) (imageHeight - width) / (double) imageHeight;
            } else {
                scaleFactor = (double) (imageWidth - height) / (double) imageWidth;
            }
        }

        // Any existing file at saveTo is removed before writing; the result of the delete is not
        // checked.
        FileUtil.deleteFile(saveTo);

        // A factor below 1 resizes the image. For an image smaller than the target the factor is
        // negative and the image grows: 500x400 into 1000x800 gives -400/400 = -1, so the result
        // is 1000x800. A factor of 1 or more arises only with a target side of 0 or less, and then
        // the original size is kept.
        if (scaleFactor < 1) {
            int scaledWidth = (int) ((double) imageWidth - ((double) imageWidth * scaleFactor));
            int scaledHeight = (int) ((double) imageHeight - ((double) imageHeight * scaleFactor));
            bitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
        }

        // The image is written as JPEG at quality 100. An IOException from loading or saving
        // reaches the caller.
        FileUtil.saveBitmapAsJpeg(bitmap, saveTo);
    }

    /**
     * 효과음 플레이한다.
     */
    public static void playSoundEffect(Context context, int soundCode) {
        try {
            // The URI string comes from SoundResources for soundCode. prepareAsync returns at
            // once: onPrepared starts the sound and onCompletion releases the player, so this
            // method does not wait for playback.
            Uri uri = Uri.parse(new SoundResources().getResourceUri(context, soundCode));
            final MediaPlayer mp = new MediaPlayer();
            mp.setDataSource(context, uri);
            // Plays on the ring stream, so the ring volume applies.
            mp.setAudioStreamType(AudioManager.STREAM_RING);

            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });

            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });

            mp.prepareAsync();
        } catch (Exception ex) {
            Log.e("Function", ExceptionFormatter.format(ex));
        }
    }

    /**
     * 경보음을 플레이한다.
     * 진동 모드나 일반 모드인 경우에는 진동도 동작시킨다.
     */
    public static void playAlertWithVibration(Context context, int msgType, int index) {
        try {
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

            // The sound is chosen through SoundResources from msgType, index and the ringtone
            // saved in UserSettings.
            Uri uri = Uri.parse(new SoundResources().getSoundUri(context, msgType, index, UserSettings.getInstance().getRingTone()));
            final Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            final MediaPlayer mp = new MediaPlayer();
            mp.setDataSource(context, uri);
            mp.setAudioStreamType(AudioManager.STREAM_RING);

            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });

            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Vibrates for one second only in vibrate or normal ringer mode. In silent
                    // mode only the sound is started.
                    if (am.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE || am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                        vibrator.vibrate(1000L);
                    }
                    mp.start();
                }
            });

            mp.prepareAsync();
        } catch (Exception ex) {
            Log.e("Function", ExceptionFormatter.format(ex));
        }
    }
}
