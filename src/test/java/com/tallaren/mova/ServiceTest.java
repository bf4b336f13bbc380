/*
 * Opens the service screen from a logged-in member's main screen and checks each of its rows: the
 * auto-login switch, the customer-centre call, terms, insurance and log-out. It then checks every
 * call row of the insurance screen. Before each test, setUp clears the in-memory settings and
 * makes sure the BackendStub is running.
 */
package com.tallaren.mova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.api.AppConstants;
import app.api.UserSettings;

/** The service screen (auto-login switch, log-out, customer centre, terms, insurance) and the insurance screen. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

    @Before
    public void setUp() throws Exception {
        UserSettings.getInstance().reset();
        TestBackend.start();
    }

    private static Activity openService(Activity main) throws Exception {
        // MainScreenTest.drop runs before the settings button, which must then open
        // ServiceActivity.
        MainScreenTest.drop();
        main.findViewById(R.id.btnSetting).performClick();
        Activity service = TestBackend.next();
        assertEquals(ServiceActivity.class, service.getClass());
        return service;
    }

    @Test
    public void autoLoginSwitchLogoutAndRows() throws Exception {
        Activity service = openService(TestBackend.logIn(TestBackend.newMember(RuntimeEnvironment.getApplication(), MainScreenTest.phone()), "pw"));
        ToggleButton autoLogin = service.findViewById(R.id.btnIdPwdSave);
        // A new member starts with auto-login off.
        assertFalse(autoLogin.isChecked());
        autoLogin.performClick();

        // the next start logs the member in by itself
        UserSettings.getInstance().reset();
        // The in-memory settings are cleared, so only the saved switch can take this launch past
        // the log-in screen.
        TestBackend.launch();
        Activity main = TestBackend.awaitNext();
        assertEquals(MainActivity.class, main.getClass());

        service = openService(main);
        assertTrue(((ToggleButton) service.findViewById(R.id.btnIdPwdSave)).isChecked());
        service.findViewById(R.id.btnCustomerCenter).performClick();
        // A dial intent has no component, so it is read straight from the started list;
        // TestBackend.next would pass over it.
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:" + AppConstants.getCustomerPhone()), dial.getData());
        service.findViewById(R.id.btnTerms).performClick();
        assertEquals(PolicyActivity.class, TestBackend.next().getClass());
        service.findViewById(R.id.insurenceCallCenter).performClick();
        assertEquals(InsuranceActivity.class, TestBackend.next().getClass());

        service.findViewById(R.id.btnLogout).performClick();
        assertEquals(LoginActivity.class, TestBackend.awaitNext().getClass());
        // Log-out returns to the log-in screen and finishes both screens above it.
        assertTrue(main.isFinishing() && service.isFinishing());
    }

    @Test
    public void eachInsuranceCallDialsItsRow() throws Exception {
        Activity service = openService(TestBackend.logIn(TestBackend.newMember(RuntimeEnvironment.getApplication(), MainScreenTest.phone()), "pw"));
        // One pass per row plus one more: each tap finishes the insurance screen, so it is
        // reopened every time, and the last opening only checks the count before leaving.
        for (int row = 0; ; row++) {
            service.findViewById(R.id.insurenceCallCenter).performClick();
            Activity insurance = TestBackend.next();
            // A call row is a layout with three children: a TextView in the middle holding the
            // number and an ImageView last, which is tapped.
            List<LinearLayout> rows = TestBackend.views(insurance.getWindow().getDecorView(), LinearLayout.class).stream()
                    .filter(r -> r.getChildCount() == 3 && r.getChildAt(1) instanceof TextView && r.getChildAt(2) instanceof ImageView)
                    .collect(Collectors.toList());
            assertEquals(11, rows.size());
            if (row == rows.size()) {
                break;
            }
            rows.get(row).getChildAt(2).performClick();
            Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_DIAL, dial.getAction());
            // The number dialled must be the one the row shows.
            assertEquals(Uri.parse("tel:" + ((TextView) rows.get(row).getChildAt(1)).getText()), dial.getData());
            assertTrue(insurance.isFinishing());
        }
    }
}
