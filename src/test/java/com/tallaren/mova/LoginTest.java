package com.tallaren.mova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.api.UserSettings;
import app.database.MovaDao;
import app.model.SaveOption;
import app.util.format.NumberFormatter;
import stub.backend.BackendStub;

/** Jobs 2, 3 and 6 from the log-in screen: log in, find ID/password, app update. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private Activity login;

    @Before
    public void setUp() throws Exception {
        UserSettings.getInstance().reset();
        TestBackend.launch();
        login = TestBackend.awaitNext();
        assertTrue(login instanceof LoginActivity);
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static void awaitDialog(String text) throws Exception {
        TestBackend.await(() -> TestBackend.dialogWith(text) != null);
    }

    @Test
    public void emptyIdOrPasswordIsRefused() throws Exception {
        login.findViewById(R.id.imgLogin).performClick();
        awaitDialog("아이디를 입력해 주시기 바랍니다.");
        type(login, R.id.edUserId, "tester");
        login.findViewById(R.id.imgLogin).performClick();
        awaitDialog("비밀번호를 입력해 주시기 바랍니다.");
    }

    @Test
    public void sendKeyInPasswordLogsInLikeTheButton() throws Exception {
        EditText password = login.findViewById(R.id.editUserPwd);
        password.onEditorAction(EditorInfo.IME_ACTION_SEND);
        awaitDialog("아이디를 입력해 주시기 바랍니다.");
        type(login, R.id.edUserId, "tester");
        type(login, R.id.editUserPwd, "test1234");
        password.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertTrue(TestBackend.awaitNext() instanceof MainActivity);
    }

    @Test
    public void rightPairOpensMainAndIsSaved() throws Exception {
        type(login, R.id.edUserId, "tester");
        type(login, R.id.editUserPwd, "test1234");
        login.findViewById(R.id.btnIdPwdSave).performClick();
        login.findViewById(R.id.imgLogin).performClick();
        assertTrue(TestBackend.awaitNext() instanceof MainActivity);

        UserSettings.getInstance().reset();
        new MovaDao().loadUser(RuntimeEnvironment.getApplication());
        assertEquals("tester", UserSettings.getInstance().getUuid());
        assertEquals("test1234", NumberFormatter.toDisplay(UserSettings.getInstance().getAccount()));
        assertEquals(SaveOption.Yes.getCode(), UserSettings.getInstance().getCount());
    }

    @Test
    public void wrongPairShowsServerMessage() throws Exception {
        type(login, R.id.edUserId, "tester");
        type(login, R.id.editUserPwd, "wrong");
        login.findViewById(R.id.imgLogin).performClick();
        awaitDialog("아이디 또는 비밀번호가 일치하지 않습니다.");
        assertNull(TestBackend.next());
    }

    @Test
    public void findIdWithCertificationCode() throws Exception {
        BackendStub stub = TestBackend.start();
        String phone = "010" + String.format("%08d", System.nanoTime() % 100000000L);
        String id = TestBackend.newMember(login, phone);

        login.findViewById(R.id.btnIdPwdFind).performClick();
        Activity find = TestBackend.next();
        assertTrue(find instanceof FindIdActivity);
        type(find, R.id.editName, "김찾기");
        type(find, R.id.editPhone, phone);
        find.findViewById(R.id.btnCertSend).performClick();
        TestBackend.await(() -> stub.lastCertCode(phone) != null);

        type(find, R.id.editCertCode, "x" + stub.lastCertCode(phone));
        find.findViewById(R.id.btnFind).performClick();
        awaitDialog("인증번호가 일치하지 않거나 유효시간이 지났습니다.");

        type(find, R.id.editCertCode, stub.lastCertCode(phone));
        find.findViewById(R.id.btnFind).performClick();
        awaitDialog(id);
    }

    @Test
    public void invalidVersionOpensTheDownloadUrl() throws Exception {
        BackendStub stub = TestBackend.start();
        stub.setMinAppVersion(2);
        try {
            type(login, R.id.edUserId, "tester");
            type(login, R.id.editUserPwd, "test1234");
            login.findViewById(R.id.imgLogin).performClick();
            awaitDialog("새 버전이 나왔습니다.");
            TestBackend.dialogWith("새 버전이 나왔습니다.").findViewById(R.id.btnClose).performClick();
            TestBackend.await(() -> {
                Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return intent != null && Intent.ACTION_VIEW.equals(intent.getAction())
                        && Uri.parse("https://app.example/download/android").equals(intent.getData());
            });
        } finally {
            stub.setMinAppVersion(1);
        }
    }
}
