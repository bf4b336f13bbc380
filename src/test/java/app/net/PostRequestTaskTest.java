/*
 * Runs the app's request path against the test backend started in setUp. A PrivateKey request
 * comes first; its reply supplies the key and leaves a session id. Then a Login request follows.
 * login returns the reply header so each test can judge it with handleResult: the right password
 * gives true, and a wrong one gives false and a dialog showing the server's error message.
 */
package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.api.ApiMessage;
import app.api.AppConstants;
import app.api.UserSettings;
import app.model.EventCode;
import app.model.PageSection;
import app.model.ResultCode;
import app.model2.CommonResponse;
import app.model2.MemberProfile;
import app.model2.NoFieldRequest;
import app.model2.PrivateKeyRequest;
import app.model2.ReflectiveModel;
import app.model2.UserLoginRequest;
import com.tallaren.mova.TestBackend;

/** The app's PostRequestTask against the backend stand-in: private key, then log-in. */
@RunWith(RobolectricTestRunner.class)
public class PostRequestTaskTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        // Settings start fresh, so the session-id check in login reflects only this test's key
        // request.
        UserSettings.getInstance().reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private ApiMessage post(EventCode event, ReflectiveModel body) throws Exception {
        ApiMessage reply = TestBackend.post(activity, event, body);
        // Only the transport code is asserted. A refused login also arrives as Success, with the
        // refusal in its header.
        assertEquals(ResultCode.Success.getCode(), reply.getCode());
        return reply;
    }

    private CommonResponse login(String password) throws Exception {
        ApiMessage keyReply = post(EventCode.PrivateKey, new NoFieldRequest());
        PrivateKeyRequest key = new PrivateKeyRequest();
        key.loadFrom(keyReply.getParams().get(PageSection.BODY.getKey()).asMap());
        assertFalse(key.privateKey.getValue().isEmpty());
        assertFalse(UserSettings.getInstance().getSessionId().isEmpty());
        // The key is stored before the Login post, so that request runs with this session's key.
        UserSettings.getInstance().setPrivateKey(key.privateKey.getValue());

        UserLoginRequest body = new UserLoginRequest();
        body.userId.setValue("tester");
        body.userPwd.setValue(password);
        body.groupId.setValue(AppConstants.getCompanyCode());
        ApiMessage reply = post(EventCode.Login, body);
        CommonResponse header = new CommonResponse();
        header.loadFrom(reply.getParams().get(PageSection.HEADER.getKey()).asMap());
        // The body is read only when errorCode is 0; a refused login is not expected to carry a
        // profile.
        if (header.errorCode.getValue() == 0) {
            MemberProfile profile = new MemberProfile();
            profile.loadFrom(reply.getParams().get(PageSection.BODY.getKey()).asMap());
            assertTrue(profile.userIdx.getValue() > 0);
        }
        return header;
    }

    @Test
    public void privateKeyThenLogin() throws Exception {
        // The handler passed is null, so handleResult is judged only by its return value.
        assertTrue(login("test1234").handleResult(activity, null));
    }

    @Test
    public void wrongPasswordShowsTheServerMessage() throws Exception {
        CommonResponse header = login("wrong");
        assertFalse(header.handleResult(activity, null));
        assertFalse(header.errorMessage.getValue().isEmpty());
        assertNotNull(TestBackend.dialogWith(header.errorMessage.getValue()));
    }
}
