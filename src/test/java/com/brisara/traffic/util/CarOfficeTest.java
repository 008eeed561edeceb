/*
 * Walks the car-office policy flow against a running test server. It logs in, opens the tabbed
 * list and checks the filing tab's first two rows, then searches by part of a name and clears the
 * search. Next it opens the edit form for the first row, checks that an empty required field is
 * rejected and saves a new fee. Finally it confirms the fee both through the API and in the list
 * once the result is fed back. The steps must run in this order, because each reuses rows or the
 * captured intent from the one before.
 */
package com.brisara.traffic.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.brisara.basic.utils.BodyCreater;
import com.brisara.traffic.R;
import com.brisara.traffic.api.Api;
import com.brisara.traffic.jiepledge.view.TrafficCheckBox;
import com.brisara.traffic.util.bean.CarOfficePage;
import com.brisara.traffic.util.ui.CarOfficeActivity;
import com.brisara.traffic.util.ui.CarOfficeFragment;
import com.brisara.traffic.util.ui.UpDataCarOfficeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Car-office policies (CarOfficeActivity's tabs, search) and editing one (UpDataCarOfficeActivity). */
@RunWith(RobolectricTestRunner.class)
public class CarOfficeTest extends ToolsTestBase {

    @Test
    public void listsSearchesAndUpdatesAFilingPolicy() throws Exception {
        // The seed callback adds nothing, so the rows asserted below come from the server as it
        // starts.
        startServer(seed -> { });
        logIn("zhangwei", "Zw123456");
        ActivityController<CarOfficeActivity> controller = Robolectric.buildActivity(CarOfficeActivity.class).setup();
        CarOfficeActivity offices = controller.get();
        View filing = tab(offices, 0).requireView();
        // The supplier returns null until at least two rows are shown, so the wait ends only once
        // both offices are listed.
        List<View> rows = waitFor(() -> rows(filing).size() >= 2 ? rows(filing) : null);
        assertEquals("示例市车管所", text(rows.get(0), R.id.tv_dealerName));
        assertEquals("营业执照、授权委托书", text(rows.get(0), R.id.tv_recordMaterial));
        assertEquals("2天4小时", text(rows.get(0), R.id.tv_recordEstimateTime));
        // the county office has no filing policy yet
        assertEquals(View.GONE, rows.get(1).findViewById(R.id.ll_details).getVisibility());
        // the test's own layout of the rows can start a load of page 2: let it answer before searching
        settle();

        ((EditText) offices.findViewById(R.id.et_input)).setText("县");
        // Searching "县" must narrow the list to the county office, which the wait detects as the
        // first row's name changing to it.
        offices.findViewById(R.id.iv_search).performClick();
        waitFor(() -> rows(filing).size() >= 1 && text(rows(filing).get(0), R.id.tv_dealerName).equals("示例县车管分所") ? true : null);
        // As after the first load, pending requests are allowed to answer before the input changes
        // again.
        settle();

        ((EditText) offices.findViewById(R.id.et_input)).setText("");
        // Clearing the input restores the unfiltered list, and the wait requires the city office
        // back in first place, not just two rows.
        List<View> all = waitFor(() -> rows(filing).size() >= 2 && text(rows(filing).get(0), R.id.tv_dealerName).equals("示例市车管所") ? rows(filing) : null);
        all.get(0).findViewById(R.id.tv_updata).performClick();
        // The edit screen is started for a result with request code 100. Its intent is reused to
        // build the form and later to feed the result back.
        ShadowActivity.IntentForResult edit = shadowOf(offices).getNextStartedActivityForResult();
        assertEquals(100, edit.requestCode);

        // Building the form from the captured intent opens it on the first row's policy.
        UpDataCarOfficeActivity form = Robolectric.buildActivity(UpDataCarOfficeActivity.class, edit.intent).setup().get();
        LinearLayout materials = form.findViewById(R.id.ll_recordMaterial);
        // Waits for three material checkboxes. The first is checked and the third unchecked,
        // matching the saved policy.
        waitFor(() -> materials.getChildCount() == 3 ? true : null);
        assertEquals("是", text(form.getWindow().getDecorView(), R.id.tv_trusteeFinicalRecords));
        assertTrue(((TrafficCheckBox) materials.getChildAt(0)).isChecked());
        assertTrue(!((TrafficCheckBox) materials.getChildAt(2)).isChecked());

        // a required field left empty is named, nothing is sent
        ((EditText) form.findViewById(R.id.et_recordFee)).setText("");
        form.findViewById(R.id.tv_sure).performClick();
        assertEquals("请输入所需费用", ShadowToast.getTextOfLatestToast());

        ((EditText) form.findViewById(R.id.et_recordFee)).setText("260");
        form.findViewById(R.id.tv_sure).performClick();
        waitFor(() -> form.isFinishing() ? true : null);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // Reads the record straight from the API, filtered by "示例市" with page 1 and size 10, so
        // the check does not depend on the list UI.
        CarOfficePage saved = Api.getDefaultService().getPageCarOffices(BodyCreater.getInstance()
                .put("page", 1).put("size", 10).put("dealerName", "示例市").create()).blockingFirst().data.records.get(0);
        assertEquals("260", saved.dealerRuleBeians.get(0).recordFee);

        // RESULT_OK reloads the tabs
        shadowOf(offices).receiveResult(edit.intent, Activity.RESULT_OK, null);
        // The fee cell shows the stored value with "元" appended, so 260 appears as "260元".
        waitFor(() -> rows(filing).size() >= 2 && text(rows(filing).get(0), R.id.tv_recordFee).equals("260元") ? true : null);
    }

    /**
     * Returns the index-th CarOfficeFragment in fragment-manager order. The counter i only
     * advances on matches because && short-circuits, so with fragments [other, A, B], index 1
     * yields B. The helper returns null while too few exist, which lets the outer wait retry.
     */
    private static CarOfficeFragment tab(CarOfficeActivity activity, int index) throws InterruptedException {
        return waitFor(() -> {
            int i = 0;
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof CarOfficeFragment && i++ == index) return (CarOfficeFragment) f;
            }
            return null;
        });
    }
}
