/*
 * Walks the find-ID screen end to end. It launches the app, reaches the login screen, registers a
 * member under a fresh phone number and opens the find screen. It checks the hints and button
 * labels in layout order, then sends a code, reads that code back from the stub, and expects the
 * dialog that carries the member's id.
 */
package com.tallaren.mova;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.api.UserSettings;
import stub.backend.BackendStub;

/** The find-ID screen speaks Korean, in the other screens' words. */
@RunWith(RobolectricTestRunner.class)
public class FindIdTest {
    @Test
    public void findIdInKorean() throws Exception {
        UserSettings.getInstance().reset();
        BackendStub stub = TestBackend.start();
        TestBackend.launch();
        Activity login = TestBackend.awaitNext();
        // A number from MainScreenTest's nanoTime generator, so each run registers a new member.
        String phone = MainScreenTest.phone();
        String id = TestBackend.newMember(login, phone);
        login.findViewById(R.id.btnIdPwdFind).performClick();
        Activity find = TestBackend.next();

        List<EditText> fields = TestBackend.views(find.getWindow().getDecorView(), EditText.class);
        assertEquals(List.of("이름", "휴대폰 번호", "인증번호"), fields.stream().map(f -> f.getHint().toString()).collect(Collectors.toList()));
        assertEquals(List.of("인증번호 발송", "아이디/비밀번호 찾기"), TestBackend.views(find.getWindow().getDecorView(), Button.class)
                .stream().map(b -> b.getText().toString()).collect(Collectors.toList()));

        fields.get(0).setText("김찾기");
        fields.get(1).setText(phone);
        find.findViewById(R.id.btnCertSend).performClick();
        TestBackend.await(() -> TestBackend.dialogWith("인증번호가 발송됐습니다.") != null);
        // The code is read only after the sent-code dialog appears, so it is the one issued by the
        // click above.
        fields.get(2).setText(stub.lastCertCode(phone));
        find.findViewById(R.id.btnFind).performClick();
        // The expected text stops before the temporary password value, which the test cannot know
        // in advance.
        TestBackend.await(() -> TestBackend.dialogWith("아이디: " + id + "\n임시 비밀번호: ") != null);
    }
}
