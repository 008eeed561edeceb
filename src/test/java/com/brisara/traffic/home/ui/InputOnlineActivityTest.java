/*
 * Drives the online handling form for a mortgage order and a release order. Each is opened with
 * canEdit, bn, orderType and type extras. Submit checks the agent's ID number, then the phone
 * number, then the ID-card pictures, then the materials. A failure either reddens the cell's title
 * or shows a toast, and leaves the server order unchanged. Save writes the form onto the order's
 * loanInfo and stays on the page. Generate saves first and then starts SignActivity for a result.
 * A complete submit finishes the screen and moves the order to status "220".
 */
package com.brisara.traffic.home.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brisara.stubs.server.ServerData;
import com.brisara.traffic.R;
import com.brisara.traffic.jiepledge.view.FormItemCell;
import com.brisara.traffic.main.ui.UpImageFragment;
import com.brisara.traffic.online.SignActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The online handling form: its checks before a submit, a save that stays, a submit that sends the order on. */
@RunWith(RobolectricTestRunner.class)
public class InputOnlineActivityTest extends HomeScreenTest {

    /**
     * Each test sets this field before calling cell or assertMarked, which read their views from
     * it.
     */
    private InputOnlineActivity screen;

    private FormItemCell cell(int id) {
        return screen.findViewById(id);
    }

    /** The cell was marked: its title turns red. */
    private void assertMarked(int id) {
        // Compares against opaque 0xF53D3D, the red of a marked title. An unmarked cell keeps
        // another color and fails.
        assertEquals(0xFFF53D3D, ((TextView) cell(id).findViewById(R.id.tv_title)).getCurrentTextColor());
    }

    private String serverLoan(String key) {
        return loan(serverOrder("DY202405001"), key);
    }

    /**
     * Returns null when loanInfo lacks the key, so a field that was never saved reads as null
     * instead of throwing.
     */
    private static String loan(JsonObject order, String key) {
        JsonObject loan = order.getAsJsonObject("loanInfo");
        return loan.has(key) ? loan.get(key).getAsString() : null;
    }

    @Test
    public void refusesABadIdOrPhoneAndAMissingPictureThenSavesAndSubmits() throws Exception {
        screen = launch(InputOnlineActivity.class, new Intent().putExtra("canEdit", true).putExtra("bn", "DY202405001")
                .putExtra("orderType", "02").putExtra("type", "mortgage"));
        // Waiting for the server's VIN in its cell ensures the order detail is applied before any
        // cell is edited.
        await("order loaded", () -> "LSVAA2180E2000001".equals(cell(R.id.cell_vin).value()));
        UpImageFragment idCards = (UpImageFragment) screen.getSupportFragmentManager().findFragmentById(R.id.idCardFragmentContainer);
        UpImageFragment materials = (UpImageFragment) screen.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        // Two ID-card kinds and five material kinds must exist before addPicture can index them.
        await("image slots", () -> idCards.requireView().<ViewGroup>findViewById(R.id.ll_image).getChildCount() == 2
                && materials.requireView().<ViewGroup>findViewById(R.id.ll_image).getChildCount() == 5);

        cell(R.id.cell_agentNameCw).value("陈刚");
        // This number and the one used below differ only in the final digit. Only the one ending
        // in 6 passes the ID check, so this submit marks the ID cell.
        cell(R.id.cell_agentIdCardCw).value("110101198505050011");
        click(screen.findViewById(R.id.btn_submit));
        assertMarked(R.id.cell_agentIdCardCw);

        cell(R.id.cell_agentIdCardCw).value("110101198505050016");
        // Ten digits, one short of a mobile number, so the next submit marks the phone cell.
        cell(R.id.cell_agentMobileCw).value("1360000000");
        click(screen.findViewById(R.id.btn_submit));
        assertMarked(R.id.cell_agentMobileCw);
        // The refused submits saved nothing, so the field is still absent on the server.
        assertEquals(null, serverLoan("agentIdCardCw"));

        cell(R.id.cell_agentMobileCw).value("13600000001");
        click(screen.findViewById(R.id.btn_submit));
        // With valid fields, the first missing item reported is the owner's ID portrait side.
        assertEquals("请上传所有人身份证人像面", toast());

        // save keeps the form's values on the order and stays on the page
        click(screen.findViewById(R.id.btn_save));
        await("saved", () -> "110101198505050016".equals(serverLoan("agentIdCardCw")));
        assertFalse(screen.isFinishing());
        // Saving keeps status "12"; only a full submit changes it.
        assertEquals("12", serverOrder("DY202405001").get("status").getAsString());

        addPicture(idCards, 0);
        addPicture(idCards, 1);
        click(screen.findViewById(R.id.btn_submit));
        // Both ID pictures pass that check, and the first required material is reported next.
        assertEquals("请上传抵押登记申请表", toast());
        addPicture(materials, 0);
        addPicture(materials, 1);
        click(screen.findViewById(R.id.btn_submit));
        await("submitted", screen::isFinishing);
        assertEquals(1, stateChanges);
        JsonObject order = serverOrder("DY202405001");
        assertEquals("220", order.get("status").getAsString());
        // Four annexes: the two ID-card pictures and the two materials.
        assertEquals(4, order.getAsJsonArray("orderAnnexs").size());
    }

    @Test
    public void generateSavesThenOpensTheContractPage() throws Exception {
        screen = launch(InputOnlineActivity.class, new Intent().putExtra("canEdit", true).putExtra("bn", "DY202405001")
                .putExtra("orderType", "02").putExtra("type", "mortgage"));
        await("order loaded", () -> "LSVAA2180E2000001".equals(cell(R.id.cell_vin).value()));
        cell(R.id.cell_agentNameCw).value("陈刚");
        cell(R.id.cell_agentIdCardCw).value("110101198505050016");
        cell(R.id.cell_agentMobileCw).value("13600000001");
        cell(R.id.cell_agentName).value("陈刚");
        cell(R.id.cell_agentIdCard).value("110101198505050016");
        cell(R.id.cell_agentMobile).value("13600000001");
        // Both agent sets are filled first. Generate saves, so the mobile number reaches the
        // server before the contract page starts.
        click(screen.findViewById(R.id.btn_generate));
        await("saved", () -> "13600000001".equals(serverLoan("agentMobileCw")));
        await("contract page", () -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        Intent sign = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(SignActivity.class.getName(), sign.getComponent().getClassName());
        assertEquals("DY202405001", sign.getStringExtra("bn"));
    }

    @Test
    public void onlineReleaseFormRefusesABadIdSavesGeneratesTheContractAndSubmits() throws Exception {
        Intent form = new Intent().putExtra("canEdit", true).putExtra("bn", "JY202405031")
                .putExtra("orderType", "01").putExtra("type", "release");
        screen = launch(InputOnlineActivity.class, form);
        await("order loaded", () -> "LSVAA2180E2000031".equals(cell(R.id.cell_vin).value()));
        // A release order without a contract shows "需生成" on the generate button.
        assertEquals("需生成", ((TextView) screen.findViewById(R.id.btn_generate)).getText().toString());

        cell(R.id.cell_agentNameCw).value("陈刚");
        cell(R.id.cell_agentIdCardCw).value("110101198505050011");
        cell(R.id.cell_agentMobileCw).value("13600000001");
        click(screen.findViewById(R.id.btn_submit));
        assertMarked(R.id.cell_agentIdCardCw);

        cell(R.id.cell_agentIdCardCw).value("110101198505050016");
        click(screen.findViewById(R.id.btn_save));
        // Release orders are read through ServerData.releaseOrder, not serverOrder.
        await("saved", () -> "110101198505050016".equals(loan(ServerData.releaseOrder(server, "JY202405031"), "agentIdCardCw")));

        // generating saves, then the contract page generates; the form reopened shows it generated
        click(screen.findViewById(R.id.btn_generate));
        await("contract page", () -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        SignActivity sign = launch(SignActivity.class, shadowOf(screen).getNextStartedActivityForResult().intent);
        click(sign.findViewById(R.id.btn_submit));
        await("generated", () -> sign.findViewById(R.id.ll_status).getVisibility() == android.view.View.VISIBLE);
        // Reopening with the same intent reloads the order, which now reports the contract as
        // generated.
        InputOnlineActivity again = launch(InputOnlineActivity.class, form);
        await("state shown", () -> "已生成".equals(((TextView) again.findViewById(R.id.btn_generate)).getText().toString()));

        click(again.findViewById(R.id.btn_submit));
        await("submitted", again::isFinishing);
        // The release order reaches "220" without any pictures added in this test.
        assertEquals("220", ServerData.releaseOrder(server, "JY202405031").get("status").getAsString());
    }
}
