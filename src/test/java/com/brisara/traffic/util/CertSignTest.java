/*
 * Tests the sign-in fragment hosted in a bare AppCompatActivity, against the stub server with the
 * device's location mode set for each test. A user with the authority signs in and gets a row
 * listed with its address and time. A user without it is refused, and the host closes. With
 * location off, or the permissions denied, a dialog with the matching hint appears and nothing is
 * listed. open attaches the fragment with commitNow and settles, so views and dialogs can be read
 * right after it.
 */
package com.brisara.traffic.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.brisara.traffic.R;
import com.brisara.traffic.util.ui.CertSignFragment;
import com.hjq.permissions.PermissionFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Daily sign-in (CertSignFragment, the first tab of CertificateManagerActivity) against stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class CertSignTest extends ToolsTestBase {
    /**
     * The two location permissions, always granted or denied together.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
    private AppCompatActivity host;
    private CertSignFragment sign;

    @Before
    public void setUp() throws Exception {
        startServer(seed -> { });
        // Location services are on by default; the permission test turns them off before opening
        // the fragment.
        locationService(Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
    }

    @Test
    public void signsWithTheDevicesLocationAndListsTodaysSignIns() throws Exception {
        logIn("zhangwei", "Zw123456");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        open();
        // Nothing is listed before the first sign-in.
        assertEquals(0, list().getChildCount());

        sign.requireView().findViewById(R.id.sign).performClick();
        // A successful sign-in adds exactly one row to the list.
        waitFor(() -> list().getChildCount() == 1 ? true : null);
        // the stand-in location setting (string resource location_address) went to the server and back
        assertEquals(host.getString(R.string.location_address), text(list().getChildAt(0), R.id.addr));
        // The time is shown as hours and minutes, HH:mm.
        assertTrue(text(list().getChildAt(0), R.id.time).matches("\\d\\d:\\d\\d"));
        assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
        settle();
        assertTrue(!host.isFinishing());
    }

    @Test
    public void userWithoutCertAuthorityIsTurnedAwayAndRefusedBySigning() throws Exception {
        logIn("lina", "Ln654321");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        open();
        sign.requireView().findViewById(R.id.sign).performClick();
        waitFor(() -> "签到失败".equals(ShadowToast.getTextOfLatestToast()) ? true : null);
        // By now at least two toasts have been shown, and the failure is one of them.
        assertTrue(ShadowToast.shownToastCount() >= 2);
        assertEquals(0, list().getChildCount());
        settle();
        // signHis reports the user's authCode; without APP_CW the screen closes with its notice
        assertTrue(ShadowToast.showedToast("该用户无权限使用此功能"));
        // Without the authority, the host activity finishes.
        assertTrue(host.isFinishing());
    }

    @Test
    public void signingWithoutPermissionOrLocationServiceShowsTheMatchingHint() throws Exception {
        logIn("zhangwei", "Zw123456");
        // The mode is off before the fragment opens, so its check on opening shows the service
        // hint.
        locationService(Settings.Secure.LOCATION_MODE_OFF);
        open();
        assertEquals(host.getString(R.string.location_service_hint), dialogTitle());

        locationService(Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        // With the service back on, the tap asks for permissions through the library's
        // PermissionFragment.
        sign.requireView().findViewById(R.id.sign).performClick();
        settle();
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (f instanceof PermissionFragment) {
                // Hands that fragment a result that denies both permissions, as if the user
                // declined.
                f.onRequestPermissionsResult(0x5150, LOCATION, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
            }
        }
        assertEquals(host.getString(R.string.location_perms_hint), dialogTitle());
        settle();
        // No row is added when the permissions are denied.
        assertEquals(0, list().getChildCount());
    }

    private void open() throws Exception {
        // A plain AppCompatActivity serves as the host instead of the tab screen.
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        sign = CertSignFragment.newInstance();
        // commitNow attaches the fragment synchronously, so requireView works as soon as this
        // returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, sign).commitNow();
        settle();
    }

    private LinearLayout list() {
        return sign.requireView().findViewById(R.id.sign_list);
    }

    private static String dialogTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString();
    }

    private static void locationService(int mode) {
        // Sets the device's LOCATION_MODE in the secure settings, the mode the fragment's location
        // check sees.
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.LOCATION_MODE, mode);
    }
}
