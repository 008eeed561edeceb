/*
 * Tests UpImageFragment together with its ImageGridView rows, and PicUp's uploads, against a
 * StubServer rebuilt from the seed before each test. setUp grants the storage and camera
 * permissions and attaches a fresh fragment to a bare AppCompatActivity; each test then feeds it
 * an ImageConfig parsed from inline JSON. One test fills a required kind through the picker's
 * result, one uploads a PNG and fetches it again from its signed address, and one uploads a
 * two-page PDF and opens it in PDFActivity. Asynchronous work is waited on through await and
 * waitFor, which idle the main looper.
 */
package com.brisara.traffic.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.brisara.stubs.server.StubServer;
import com.brisara.traffic.R;
import com.brisara.traffic.main.bean.Annex;
import com.brisara.traffic.main.bean.ImageConfig;
import com.brisara.traffic.main.bean.User;
import com.brisara.traffic.main.ui.PDFActivity;
import com.brisara.traffic.main.ui.UpImageFragment;
import com.brisara.traffic.main.utils.PicUp;
import com.brisara.traffic.main.utils.SignUtil;
import com.brisara.traffic.main.utils.UpImage;
import com.brisara.traffic.main.view.ImageGridView;
import com.brisara.traffic.util.ToolsTestBase;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import io.reactivex.Observable;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** The image slot (UpImageFragment + ImageGridView) and PicUp's uploads against stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class UploadSlotsTest {
    private StubServer server;
    private AppCompatActivity host;
    private UpImageFragment slot;

    @Before
    public void setUp() throws Exception {
        try (Reader seed = Files.newBufferedReader(Paths.get("stubs/server/seed.json"), StandardCharsets.UTF_8)) {
            server = new StubServer(seed).start(StubServer.PORT);
        }
        // The permissions are granted before the fragment exists, so a cell tap starts the picker
        // instead of asking for permission.
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        slot = new UpImageFragment();
        // commitNow attaches the fragment synchronously, so requireView works as soon as setUp
        // returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, slot).commitNow();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void requiredKindMakesTheSlotIncompleteUntilItHasAPicture() throws Exception {
        // Kind A has required 1 and kind B has required 0; only A's grid shows tv_is_need, and
        // only A keeps the slot incomplete.
        slot.setImageConfig(config("{\"files\":[{\"attrCode\":\"A\",\"attrName\":\"车辆照片\",\"num\":1,\"required\":1,\"fileExt\":[\"png\"]},"
                + "{\"attrCode\":\"B\",\"attrName\":\"其他照片\",\"num\":1,\"required\":0,\"fileExt\":[\"png\"]}]}"), null);
        ImageGridView required = grid(0);
        assertEquals(View.VISIBLE, required.findViewById(R.id.tv_is_need).getVisibility());
        assertEquals(View.GONE, grid(1).findViewById(R.id.tv_is_need).getVisibility());
        assertFalse(slot.isComplete());

        // a tap on the required kind's empty cell opens the picker; its answer comes back through the slot
        cell(required, 0).performClick();
        Intent picker = shadowOf(host).getNextStartedActivity();
        // A tap on an empty cell of the required kind starts the picker activity.
        assertNotNull(picker);
        File photo = png();
        // The result goes to the fragment itself with REQUEST_SINGLE and the "single" path, as the
        // picker's answer would.
        slot.onActivityResult(ImageGridView.REQUEST_SINGLE, Activity.RESULT_OK, new Intent().putExtra("single", photo.getPath()));

        assertTrue(slot.isComplete());
        assertEquals(1, slot.getAnnexItem().size());
        // The annex item carries the kind's attrCode as fileType and the picked file's path as
        // imagePath.
        assertEquals("A", slot.getAnnexItem().get(0).fileType);
        assertEquals(photo.getPath(), slot.getAnnexItem().get(0).imagePath);
    }

    @Test
    public void picUpSendsThePickedImageAndItIsServedAtItsSignedAddress() throws Exception {
        logIn();
        // PicUp.up sends the list and emits it with fileSno filled in from the server's answer.
        List<UpImage> sent = await(PicUp.up(new ArrayList<>(Collections.singletonList(new UpImage(png().getPath(), "A")))));

        String sno = sent.get(0).fileSno;
        assertNotNull(sno);
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(SignUtil.getImageUrl(sno)).build()).execute()) {
            assertEquals(200, r.code());
            // The server holds the compressed copy written to temp/photo.png on external storage,
            // so the downloaded bytes are compared with that file and not with the original.
            File compressed = new File(android.os.Environment.getExternalStorageDirectory(), "temp/photo.png");
            assertArrayEquals(Files.readAllBytes(compressed.toPath()), r.body().bytes());
        }
        // the address is signed: another key's signature is refused
        String forged = SignUtil.getImageUrl("other.png").replace("other.png", sno);
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(forged).build()).execute()) {
            assertEquals(403, r.code());
        }
    }

    @Test
    public void uploadedPdfIsDownloadedAndOpensWithItsPageCount() throws Exception {
        logIn();
        File pdf = new File(RuntimeEnvironment.getApplication().getCacheDir(), "contract.pdf");
        // A hand-written PDF whose page tree has /Count 2; ISO-8859-1 keeps each char to one byte.
        Files.write(pdf.toPath(), ("%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n"
                + "2 0 obj << /Type /Pages /Kids [3 0 R 4 0 R] /Count 2 >> endobj\n"
                + "3 0 obj << /Type /Page /Parent 2 0 R >> endobj\n4 0 obj << /Type /Page /Parent 2 0 R >> endobj\n%%EOF\n")
                .getBytes(StandardCharsets.ISO_8859_1));
        // The fileSno that upPdf returns is used to describe an already uploaded annex for the
        // slot.
        String sno = await(PicUp.upPdf(null, pdf.getPath(), new ArrayList<>(Collections.singletonList(
                new UpImage(pdf.getPath(), "DYHT", "pdf"))))).get(0).fileSno;

        Annex.Items uploaded = new Annex.Items();
        uploaded.fileType = "DYHT";
        uploaded.fileSno = sno;
        uploaded.fileSuffix = "pdf";
        // A DYHT kind that already has an uploaded PDF, with no local file, counts as complete for
        // isComplete2.
        slot.setImageConfig(config("{\"files\":[{\"attrCode\":\"DYHT\",\"attrName\":\"抵押合同\",\"num\":1,\"required\":1,\"fileExt\":[\"pdf\"]}]}"),
                new ArrayList<>(Collections.singletonList(uploaded)));
        assertTrue(slot.isComplete2());

        // The watch button downloads the file before it starts PDFActivity, so the intent is
        // waited for.
        cell(grid(0), 0).findViewById(R.id.iv_watch).performClick();
        Intent open = waitFor(() -> shadowOf(host).getNextStartedActivity());
        assertEquals(PDFActivity.class.getName(), open.getComponent().getClassName());
        // The downloaded file matches the uploaded PDF byte for byte.
        assertArrayEquals(Files.readAllBytes(pdf.toPath()), Files.readAllBytes(new File(open.getData().getPath()).toPath()));

        PDFActivity viewer = Robolectric.buildActivity(PDFActivity.class, open).setup().get();
        // The viewer opens on page 1 and takes the total of 2 from the document.
        assertEquals("当前第 1 页 / 共 2 页", ((TextView) viewer.findViewById(R.id.tv_page)).getText().toString());
    }

    private static ImageConfig config(String json) {
        return new Gson().fromJson(json, ImageConfig.class);
    }

    private ImageGridView grid(int i) {
        // Child i of ll_image is the grid for the config's i-th kind, in the order the files list
        // gives.
        return (ImageGridView) ((LinearLayout) slot.requireView().findViewById(R.id.ll_image)).getChildAt(i);
    }

    private View cell(ImageGridView grid, int i) {
        RecyclerView list = grid.findViewById(R.id.recycler_view);
        // The list is measured 1080 px wide and laid out so that child i exists to be clicked.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        list.layout(0, 0, 1080, 1000);
        return list.getChildAt(i);
    }

    private static File png() throws Exception {
        // The same cache file is overwritten on each call.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB);
        javax.imageio.ImageIO.write(image, "png", file);
        return file;
    }

    /** What LoginActivity does: the AES-encrypted account and password, the User stored under "USER". */
    private void logIn() {
        ToolsTestBase.logIn("zhangwei", "Zw123456");
    }

    private static <T> T await(Observable<T> observable) throws InterruptedException {
        AtomicReference<T> value = new AtomicReference<>();
        AtomicReference<Throwable> error = new AtomicReference<>();
        // value holds the first onNext item, and error holds any failure.
        observable.subscribe(value::set, error::set);
        T result = waitFor(() -> {
            // An error fails at once from inside the supplier instead of running out the 10 s
            // wait; since RxJava 2 does not emit nulls, a non-null value means the answer arrived.
            if (error.get() != null) throw new AssertionError(error.get());
            return value.get();
        });
        return result;
    }

    /** Idles the main looper while the io threads answer, until the supplier gives a value. */
    private static <T> T waitFor(Supplier<T> supplier) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        T value;
        // The supplier is polled for up to 10 s with looper idling and a 10 ms sleep between
        // tries; a null after that fails with "no answer within 10 s".
        while ((value = supplier.get()) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("no answer within 10 s", value);
        return value;
    }
}
