/*
 * Response base that fills the app version, platform name and device uid when it is constructed,
 * and receives errorCode and errorMessage from the reply. handleResult turns a non-success code
 * into an event flag and a dialog.
 */
package app.model2;

import android.content.Context;
import android.os.Handler;

import app.model.EventCode;
import app.model.ResultCode;
import app.api.ApiMessage;
import app.api.AppConstants;
import app.api.UserSettings;
import app.util.KeyValue;

public class CommonResponse extends ReflectiveModel {
	public KeyValue<String, Integer> appVersion = new KeyValue<String, Integer>("appVersion", AppConstants.getVersionCode());
	public KeyValue<String, String> phoneType = new KeyValue<String, String>("phoneType", AppConstants.getPlatformName());
	/**
	 * Sent and read under the key uid, not deviceUid.
	 */
	public KeyValue<String, String> deviceUid = new KeyValue<String, String>("uid", UserSettings.getInstance().getDeviceUid());
	public KeyValue<String, Integer> errorCode = new KeyValue<String, Integer>("errorCode", 0);
	public KeyValue<String, String> errorMessage = new KeyValue<String, String>("errorMessage", "");

	/**
	 * Returns true only for the success code. Otherwise it shows the server's errorMessage in a
	 * MessageDialog and returns false.
	 */
	public boolean handleResult(Context context, Handler handler) {
		if (errorCode.getValue() == ResultCode.Success.getCode()) {
			return true;
		}

		ApiMessage message = new ApiMessage();
		// Codes other than the three below leave the flag at EventCode.None, so the dialog still
		// appears but carries no event.
		EventCode event = EventCode.None;
		if(errorCode.getValue() == ResultCode.App_Invalid_Version.getCode()) {
			event = EventCode.AppVersionFail;
		}
		else if(errorCode.getValue() == ResultCode.App_Befor_Login.getCode()) {
			event = EventCode.AppLogout;
		}
		else if(errorCode.getValue() == ResultCode.Permission_Deny.getCode()) {
			event = EventCode.AppClose;
		}
		message.setFlags(event.getCode());

		app.dialog.MessageDialog.getInstance().show(context, handler, message, errorMessage.getValue());

		return false;
	}

}
