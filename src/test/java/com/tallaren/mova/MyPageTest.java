package com.tallaren.mova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.api.AppConstants;
import app.api.UserSettings;
import app.database.MovaDao;
import app.model.EventCode;
import app.model.PageSection;
import app.model2.UserDetailRequest;
import app.model2.UserRequest;
import app.util.format.NumberFormatter;

/** My page: loads the member, saves name, 2nd phone, password, phone and photo; refusals of the password change. */
@RunWith(RobolectricTestRunner.class)
public class MyPageTest {
    private String phone;
    private Activity main;

    /** A fresh member logged in on a phone whose own number is the member's; returns my page with its data loaded. */
    @Before
    public void setUp() throws Exception {
        UserSettings.getInstance().reset();
        TestBackend.start();
        phone = MainScreenTest.phone();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS);
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(phone);
        String id = TestBackend.newMember(RuntimeEnvironment.getApplication(), phone);
        main = TestBackend.logIn(id, "pw");
        MainScreenTest.drop();
    }

    private Activity openMyPage() throws Exception {
        main.findViewById(R.id.btnUserSetting).performClick();
        Activity page = TestBackend.next();
        assertEquals(MyPageActivity.class, page.getClass());
        TestBackend.await(() -> field(page, 0).length() > 0);
        return page;
    }

    @Test
    public void savesInfoPasswordPhoneAndPhoto() throws Exception {
        Activity page = openMyPage();
        assertEquals(UserSettings.getInstance().getUuid(), field(page, 0).getText().toString());
        assertEquals("김찾기", field(page, 3).getText().toString());
        assertEquals(phone, field(page, 4).getText().toString());

        String newPhone = MainScreenTest.phone(), second = MainScreenTest.phone();
        field(page, 1).setText("pw");
        field(page, 2).setText("pw2");
        field(page, 3).setText("김바뀜");
        field(page, 4).setText(newPhone);
        field(page, 5).setText(second);
        TestBackend.pickPhoto(page);
        List<String> calls = TestBackend.capture();
        try {
            page.findViewById(R.id.btnOk).performClick();
            TestBackend.await(page::isFinishing);
            TestBackend.idle();
        } finally {
            TestBackend.release();
        }
        assertEquals(1, calls.stream().filter(s -> s.startsWith("[stub] /app/upload/fileUpload -> 0")).count());
        assertEquals(1, calls.stream().filter(s -> s.startsWith("[stub] /app/user/profileModify -> 0")).count());

        assertEquals("김바뀜", UserSettings.getInstance().getToken());
        String photo = UserSettings.getInstance().getDeviceId();
        Bitmap sent;
        try (InputStream in = new URL(AppConstants.getServerUrl() + photo).openStream()) {
            sent = BitmapFactory.decodeStream(in);
        }
        // back on the main screen, the drawer shows the new photo
        main.findViewById(R.id.btnNavigation).performClick();
        TestBackend.await(() -> {
            main.findViewById(R.id.drawer_layout).computeScroll();
            return shown(main.findViewById(R.id.nav_view), sent);
        });

        // the password is kept for the next start, and the server has the rest
        String id = UserSettings.getInstance().getUuid();
        UserSettings.getInstance().reset();
        new MovaDao().loadUser(main);
        assertEquals("pw2", NumberFormatter.toDisplay(UserSettings.getInstance().getAccount()));
        main = TestBackend.logIn(id, "pw2");
        MainScreenTest.drop();
        Activity again = openMyPage();
        assertEquals("김바뀜", field(again, 3).getText().toString());
        assertEquals(second, field(again, 5).getText().toString());
        TestBackend.await(() -> shown(again.getWindow().getDecorView(), sent));
        UserRequest me = new UserRequest();
        me.userIdx.setValue(UserSettings.getInstance().getUserId());
        UserDetailRequest info = new UserDetailRequest();
        info.loadFrom(TestBackend.post(main, EventCode.MyInfo, me).getParams().get(PageSection.BODY.getKey()).asMap());
        assertEquals(newPhone, info.phoneNo.getValue());
    }

    @Test
    public void passwordChangeNeedsTheRightOldPassword() throws Exception {
        Activity page = openMyPage();
        field(page, 2).setText("pw2");
        page.findViewById(R.id.btnOk).performClick();
        assertTrue(TestBackend.dialogWith("비밀번호 수정은 기존비밀번호가 필요합니다.") != null);
        TestBackend.dialogWith("비밀번호 수정은 기존비밀번호가 필요합니다.").findViewById(R.id.btnClose).performClick();

        field(page, 1).setText("wrong");
        page.findViewById(R.id.btnOk).performClick();
        TestBackend.await(() -> TestBackend.dialogWith("현재 비밀번호가 일치하지 않습니다.") != null);
        assertTrue(!page.isFinishing());
        assertEquals("pw", NumberFormatter.toDisplay(UserSettings.getInstance().getAccount()));
    }

    /** Whether an image view under root shows the picture. */
    private static boolean shown(View root, Bitmap picture) {
        return TestBackend.views(root, ImageView.class).stream().anyMatch(v -> v.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) v.getDrawable()).getBitmap().sameAs(picture));
    }

    // ---------------------------------------------------------------- helpers

    /** My page's fields in screen order: id, old password, new password, name, phone, 2nd phone. */
    private static EditText field(Activity page, int i) {
        return TestBackend.views(page.getWindow().getDecorView(), EditText.class).get(i);
    }
}
