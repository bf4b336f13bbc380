/*
 * Requests the app's runtime permissions and reacts to a denial. The constructor fixes the
 * permission list. requestAppPermissions asks only for permissions not yet granted and sends the
 * user to the overlay settings screen. handlePermissionResult, fed from the activity's permission
 * callback, shows a dialog when the phone permission is refused. The context passed in must be an
 * Activity, because it is cast for the requests.
 */
package app.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;

import app.api.ApiMessage;
import app.dialog.MessageDialog;
import app.model.EventCode;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {

    private List<String> permissionList;

    public PermissionHelper() {
        permissionList = new ArrayList<>();

        //전화걸기 및 관리 권한 등록
        String callPermission = Manifest.permission.READ_PHONE_STATE;
        // Above API 29, READ_PHONE_NUMBERS replaces READ_PHONE_STATE; handlePermissionResult
        // applies the same version test, so it matches the permission that was actually requested.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            callPermission = Manifest.permission.READ_PHONE_NUMBERS;
        }
        permissionList.add(callPermission);

        //연락처 접근(읽기) 권한 등록
        permissionList.add(Manifest.permission.READ_CONTACTS);
    }

    /**
     * 앱에서 필요로 하는 권한 요청하기
     */
    public void requestAppPermissions(Context context) {
        // Runtime permission requests exist only from API 23, so this method does nothing on older
        // releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionListForRequest = new ArrayList<>();
            for (int i = 0; i < permissionList.size(); i++) {
                if (context.checkSelfPermission(permissionList.get(i)) != PackageManager.PERMISSION_GRANTED)
                    permissionListForRequest.add(permissionList.get(i));
            }
            // The permission request and the overlay settings screen both use request code 1.
            if (permissionListForRequest.size() > 0)
                ((Activity) context).requestPermissions(permissionListForRequest.toArray(new String[0]), 1);

            //다른 앱 위에 그리기 권한 등록
            if (!Settings.canDrawOverlays(context)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
                ((Activity) context).startActivityForResult(intent, 1);
            }
        }
    }

    /**
     * 권한 요청에 대한 처리 결과
     */
    public void handlePermissionResult(Context context, Handler handler, int requestCode, String[] permissions, int[] grantResults) {
        // Only the first denied phone permission shows the dialog and ends the loop. A denied
        // contacts permission shows nothing, and requestCode is not checked.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
                continue;

            if ((Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q && Manifest.permission.READ_PHONE_STATE.equals(permissions[i])) ||
                    (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q && Manifest.permission.READ_PHONE_NUMBERS.equals(permissions[i]))) {
                ApiMessage resultMsg = new ApiMessage();
                resultMsg.setFlags(EventCode.PermissionGranted.getCode());
                MessageDialog.getInstance().show(context, handler, resultMsg, "전화걸기 및 관리 권한을 거부하시면 안심전화로 걸려온 전화일때 알림기능을 받으실 수 없습니다.\n전화걸기 및 관리 권한을 허용해 주시기 바랍니다.");
                break;
            }
        }
    }
}
