package com.tallaren.mova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.api.UserSettings;
import app.database.MovaDao;
import app.model.SaveOption;
import app.util.format.NumberFormatter;

/** Job 1: the launcher gets a private key, then logs the saved user in or opens the log-in screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void setUp() {
        UserSettings.getInstance().reset();
    }

    @Test
    public void noSavedUserOpensLogin() throws Exception {
        TestBackend.launch();
        assertTrue(TestBackend.awaitNext() instanceof LoginActivity);
        assertTrue(!UserSettings.getInstance().getPrivateKey().isEmpty());
    }

    @Test
    public void savedUserIsLoggedInAndOpensMain() throws Exception {
        UserSettings.getInstance().setUuid("tester");
        UserSettings.getInstance().setAccount(NumberFormatter.encode("test1234"));
        UserSettings.getInstance().setCount(SaveOption.Yes.getCode());
        new MovaDao().saveUser(RuntimeEnvironment.getApplication());
        UserSettings.getInstance().reset();

        TestBackend.launch();
        assertTrue(TestBackend.awaitNext() instanceof MainActivity);
        assertEquals("홍길동", UserSettings.getInstance().getToken());
        assertTrue(UserSettings.getInstance().getUserId() > 0);
    }
}
