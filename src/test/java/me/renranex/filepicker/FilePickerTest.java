/*
 * Exercises the file picker end to end: fake files are written to Robolectric's external storage,
 * Dart calls openFilePicker through DartEnd, and the test builds each Activity the code asks to
 * start from its recorded intent. Rows are tapped with synthetic touch events. Activities built
 * this way are not linked, so passResult hands each finishing Activity's result to the one that
 * asked, in reverse order of starting. Dart's replies pile up in answers, and names checks the
 * shape of each picked-file map before returning its paths. Each test gets a fresh DartEnd and
 * file tree from setUp.
 */
package me.renranex.filepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.SystemClock;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.pds.DartEnd;
import com.mivano.databox.sd_filepicker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


/** sd_filepicker's openFilePicker from the Dart end, through FilePickerActivity and VolumePathActivity. */
@RunWith(RobolectricTestRunner.class)
public class FilePickerTest {
    /**
     * Recreated in setUp, so no pick state carries from one test to the next.
     */
    private DartEnd app;
    private File root;
    /**
     * Receives Dart's reply to each openFilePicker call in order, so the first pick answers index
     * 0 and a later pick answers index 1.
     */
    private final List<Object> answers = new ArrayList<>();

    @Before
    public void setUp() throws IOException {
        // Read permission and a mounted storage state are in place before any picker Activity is
        // built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        root = Environment.getExternalStorageDirectory();
        // Listed as: docs/, a.jpg, b.txt, c.mp4 (folders first, hidden files left out).
        write(new File(root, "b.txt"));
        write(new File(root, "a.jpg"));
        write(new File(root, "c.mp4"));
        write(new File(root, ".hidden"));
        write(new File(root, "docs/d.pdf"));
        // The engine starts only after the files exist.
        app = DartEnd.start();
    }

    /**
     * Creates parent folders as needed and writes 2048 zero bytes, which the list shows as "2KB".
     */
    private static void write(File f) throws IOException {
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[2048]);
        }
    }

    /** Dart calls openFilePicker; answers the request MainActivity made for FilePickerActivity. */
    private IntentForResult open(int max) {
        Map<String, Object> args = new HashMap<>();
        args.put("maxSelectCount", max);
        app.invokeAsync("sd_filepicker", "openFilePicker", args, answers);
        IntentForResult started = shadowOf(app.activity).getNextStartedActivityForResult();
        assertEquals(FilePickerActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(145, started.requestCode);
        return started;
    }

    /**
     * Builds the Activity from the intent the code asked to start, then blocks until its list
     * shows the given number of rows.
     */
    private <T extends Activity> T start(Class<T> cls, IntentForResult started, int listId, int rows) {
        T activity = Robolectric.buildActivity(cls, started.intent).setup().get();
        waitRows(activity, listId, rows);
        return activity;
    }

    /**
     * Waits until the adapter has rows items and that many children are laid out, so tap can find
     * each view holder. For rows == 0 there are no children to wait for. The 5000 limit is passed
     * to waitUntil.
     */
    private void waitRows(Activity activity, int listId, int rows) {
        RecyclerView list = activity.findViewById(listId);
        app.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows
                && (rows == 0 || list.getChildCount() == rows), 5000);
    }

    /** A finger's tap on a row of the list. */
    private void tap(Activity activity, int listId, int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so a tap
        // must follow waitRows.
        RecyclerView list = activity.findViewById(listId);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        int[] listAt = new int[2];
        int[] at = new int[2];
        list.getLocationInWindow(listAt);
        row.getLocationInWindow(at);
        // Touch coordinates are relative to the list. With the list at window y 100 and a row at y
        // 160 of height 80, y = 160 - 100 + 40 = 100, the row's middle, and x sits 2 px inside its
        // left edge.
        float x = at[0] - listAt[0] + 2;
        float y = at[1] - listAt[1] + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // DOWN and UP at the same time and point make a tap rather than a drag. The idle that
        // follows lets the click's work finish.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        app.idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean checked(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.rv_list_file_picker);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        return ((CheckBox) row.findViewById(R.id.cb_list_file_picker)).isChecked();
    }

    /** Confirms, then hands the activity's result back to the one that asked for it. */
    private void passResult(Activity from, Activity to, IntentForResult request) {
        // Confirm and cancel both must finish the Activity before its result is passed on.
        assertTrue(from.isFinishing());
        // The original request code is reused so the caller matches the result to its request.
        shadowOf(to).callOnActivityResult(request.requestCode, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        app.idle();
    }

    @SuppressWarnings("unchecked")
    private static List<String> names(Object answer) {
        List<String> names = new ArrayList<>();
        for (Map<String, String> file : (List<Map<String, String>>) answer) {
            assertEquals(new File(file.get("relativePath")).getName(), file.get("originalFilename"));
            assertEquals(String.valueOf(file.get("relativePath").hashCode()), file.get("localIdentifier"));
            names.add(file.get("relativePath"));
        }
        return names;
    }

    @Test
    public void picksTwoFilesAcrossFoldersAndAnswersDart() {
        IntentForResult request = open(5);
        // At the root the four rows are docs, a.jpg, b.txt and c.mp4, so row 1 is a.jpg.
        FilePickerActivity picker = start(FilePickerActivity.class, request, R.id.rv_list_file_picker, 4);
        RecyclerView list = picker.findViewById(R.id.rv_list_file_picker);
        assertEquals("docs", ((TextView) list.getChildAt(0).findViewById(R.id.tv_list_file_picker)).getText().toString());
        assertEquals("2KB", ((TextView) list.getChildAt(1).findViewById(R.id.size_list_file_picker)).getText().toString());
        // Confirm stays disabled while nothing is picked.
        assertFalse(picker.findViewById(R.id.btn_confirm_file_picker).isEnabled());

        tap(picker, R.id.rv_list_file_picker, 1);          // a.jpg
        assertTrue(checked(picker, 1));
        tap(picker, R.id.rv_list_file_picker, 0);          // into docs/
        waitRows(picker, R.id.rv_list_file_picker, 1);
        // Entering docs adds to the path bar, which the test expects to hold three entries.
        assertEquals(3, ((RecyclerView) picker.findViewById(R.id.rv_nav_file_picker)).getAdapter().getItemCount());
        tap(picker, R.id.rv_list_file_picker, 0);          // d.pdf
        // The count covers picks in every folder, so a.jpg from the root and d.pdf from docs make
        // 2.
        assertEquals("Done (2)", text(picker, R.id.btn_confirm_file_picker));
        picker.findViewById(R.id.btn_go_back_file_picker).performClick();   // back up, picks kept
        waitRows(picker, R.id.rv_list_file_picker, 4);
        assertTrue(checked(picker, 1));
        assertFalse(picker.findViewById(R.id.tv_empty_list).isShown());

        picker.findViewById(R.id.btn_confirm_file_picker).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        passResult(picker, app.activity, request);
        // A single confirm answers Dart exactly once.
        assertEquals(1, answers.size());
        List<String> paths = names(answers.get(0));
        assertEquals(2, paths.size());
        assertTrue(paths.contains(new File(root, "a.jpg").getAbsolutePath()));
        assertTrue(paths.contains(new File(root, "docs/d.pdf").getAbsolutePath()));
    }

    @Test
    public void overTheLimitShowsTheTipAndKeepsTheCount() {
        // With d.pdf gone, docs is empty and the root holds three files.
        new File(root, "docs/d.pdf").delete();
        FilePickerActivity picker = start(FilePickerActivity.class, open(2), R.id.rv_list_file_picker, 4);
        Button all = picker.findViewById(R.id.btn_selected_all_file_picker);
        // Select all would pick three files against a limit of two, so it shows the tip and picks
        // none.
        all.performClick();                                        // three files, limit two
        assertEquals("You can pick up to 2 files", ShadowToast.getTextOfLatestToast());
        assertEquals("Done (0)", text(picker, R.id.btn_confirm_file_picker));

        tap(picker, R.id.rv_list_file_picker, 1);
        tap(picker, R.id.rv_list_file_picker, 2);
        // Clears the earlier toast so the next check sees only what the third tap shows.
        ShadowToast.reset();
        tap(picker, R.id.rv_list_file_picker, 3);
        assertEquals("You can pick up to 2 files", ShadowToast.getTextOfLatestToast());
        // The third pick is refused: its row stays unchecked and the count stays at 2.
        assertFalse(checked(picker, 3));
        assertEquals("Done (2)", text(picker, R.id.btn_confirm_file_picker));
        assertEquals("2 selected", text(picker, R.id.tv_toolbar_title_file_picker));

        tap(picker, R.id.rv_list_file_picker, 2);           // a second tap unpicks
        assertEquals("Done (1)", text(picker, R.id.btn_confirm_file_picker));

        tap(picker, R.id.rv_list_file_picker, 0);           // the empty folder shows the empty view
        waitRows(picker, R.id.rv_list_file_picker, 0);
        assertTrue(picker.findViewById(R.id.tv_empty_list).isShown());
        assertEquals(View.GONE, picker.findViewById(R.id.rv_list_file_picker).getVisibility());
    }

    @Test
    public void selectAllWithinTheLimitThenDeselect() {
        // The limit equals the three files, so select all can pick every one.
        FilePickerActivity picker = start(FilePickerActivity.class, open(3), R.id.rv_list_file_picker, 4);
        Button all = picker.findViewById(R.id.btn_selected_all_file_picker);
        all.performClick();
        app.idle();
        assertEquals("Done (3)", text(picker, R.id.btn_confirm_file_picker));
        assertEquals("Deselect all", all.getText().toString());
        // Select all skips the docs folder row.
        assertFalse(checked(picker, 0));
        all.performClick();
        assertEquals("Done (0)", text(picker, R.id.btn_confirm_file_picker));
        assertEquals("Select all", all.getText().toString());
    }

    @Test
    public void cancelAnswersAnEmptyListAndASecondCallWorks() {
        IntentForResult first = open(1);
        FilePickerActivity picker = start(FilePickerActivity.class, first, R.id.rv_list_file_picker, 4);
        // Going back at the root cancels the picker instead of moving up a folder.
        picker.findViewById(R.id.btn_go_back_file_picker).performClick();    // at the root: cancel
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        passResult(picker, app.activity, first);
        // A cancel answers Dart with an empty list rather than an error.
        assertEquals(List.of(List.of()), answers);

        IntentForResult second = open(1);
        // A call while a pick is open is refused; the open pick still answers its caller.
        assertEquals("400", assertThrows(DartEnd.DartError.class,
                () -> app.invoke("sd_filepicker", "openFilePicker", Map.of("maxSelectCount", 1))).code);
        // The second request was opened before the refused call, so it is still the pick that
        // answers.
        picker = start(FilePickerActivity.class, second, R.id.rv_list_file_picker, 4);
        // Row 3 is c.mp4.
        tap(picker, R.id.rv_list_file_picker, 3);
        picker.findViewById(R.id.btn_confirm_file_picker).performClick();
        passResult(picker, app.activity, second);
        assertEquals(2, answers.size());
        assertEquals(List.of(new File(root, "c.mp4").getAbsolutePath()), names(answers.get(1)));
    }

    @Test
    public void volumeListWithoutMountedStorageTellsTheUser() {
        // Unmounted storage makes the volume screen show a toast as soon as it is created.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        Robolectric.buildActivity(VolumePathActivity.class).setup();
        assertEquals("External storage is not available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void volumeListOpensAPickerOnAVolumeAndThePickReachesDart() throws IOException {
        // The card folder lives under the cache dir and gets a second volume, so the volume list
        // has two rows in the order the volumes are added.
        File card = new File(RuntimeEnvironment.getApplication().getCacheDir(), "card");
        write(new File(card, "e.png"));
        StorageManager storage = (StorageManager) RuntimeEnvironment.getApplication().getSystemService(Context.STORAGE_SERVICE);
        // Clears the default volume list so only the two volumes added below are listed.
        shadowOf(storage).resetStorageVolumeList();
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("primary", root, "Internal", UserHandle.CURRENT, Environment.MEDIA_MOUNTED).build());
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("card", card, "Card", UserHandle.CURRENT, Environment.MEDIA_MOUNTED).build());

        IntentForResult request = open(5);
        FilePickerActivity picker = start(FilePickerActivity.class, request, R.id.rv_list_file_picker, 4);
        assertEquals("Storage", ((TextView) ((RecyclerView) picker.findViewById(R.id.rv_nav_file_picker))
                .getChildAt(0).findViewById(R.id.tv_btn_nav_file_picker)).getText().toString());
        // The path bar's first entry, labelled Storage, opens VolumePathActivity for a result.
        tap(picker, R.id.rv_nav_file_picker, 0);
        IntentForResult toVolumes = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(VolumePathActivity.class.getName(), toVolumes.intent.getComponent().getClassName());

        VolumePathActivity volumes = start(VolumePathActivity.class, toVolumes, R.id.rv_list_root_path, 2);
        RecyclerView rows = volumes.findViewById(R.id.rv_list_root_path);
        assertEquals(root.getPath(), ((TextView) rows.getChildAt(0).findViewById(R.id.tv_list_path_name)).getText().toString());
        assertEquals(card.getPath(), ((TextView) rows.getChildAt(1).findViewById(R.id.tv_list_path_name)).getText().toString());
        // Picking the card row starts a new FilePickerActivity rooted on that volume, where e.png
        // is the only row.
        tap(volumes, R.id.rv_list_root_path, 1);
        IntentForResult toCard = shadowOf(volumes).getNextStartedActivityForResult();
        assertNotNull(toCard);

        FilePickerActivity cardPicker = start(FilePickerActivity.class, toCard, R.id.rv_list_file_picker, 1);
        tap(cardPicker, R.id.rv_list_file_picker, 0);
        cardPicker.findViewById(R.id.btn_confirm_file_picker).performClick();
        // The result passes back through each Activity in reverse order of starting: card picker
        // to volumes, volumes to the first picker, and that picker to MainActivity, which answers
        // Dart.
        passResult(cardPicker, volumes, toCard);
        passResult(volumes, picker, toVolumes);
        passResult(picker, app.activity, request);
        assertEquals(List.of(new File(card, "e.png").getAbsolutePath()), names(answers.get(0)));
    }
}
