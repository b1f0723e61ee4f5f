/*
 * Robolectric tests of DictMain that check three things: startup installs the database file on
 * external storage, a startup whose copy failed leaves no file behind so the next startup copies
 * it again, and typing a query fills the result list. The type helper enters text and reads each
 * adapter row back as "key: description".
 */
package beltevia.MedicalAbbreviationDict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DictMainTest {
    // DictMain keeps the external storage folder of the first test that loads it
    private static final File DATABASE = new File(Environment.getExternalStorageDirectory(), "data/MedicalAbbreviationDict/appdata");
    /**
     * Built per test instance, so the database is already installed before any test body runs.
     */
    private final DictMain activity = Robolectric.buildActivity(DictMain.class).setup().get();

    private List<String> type(String query) {
        ((EditText) activity.findViewById(R.id.query_edit)).setText(query);
        ListView list = (ListView) activity.findViewById(R.id.result_list);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Reading through the adapter with a null convertView inflates every row, including
            // rows the list never laid out.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.entryRow)).getText() + ": "
                + ((TextView) row.findViewById(R.id.descRow)).getText());
        }
        return rows;
    }

    @Test
    public void startInstallsDatabaseAndShowsSearchListAndBanner() {
        // The file must hold at least 4 * 2048 = 8192 bytes.
        assertTrue(DATABASE.length() >= 4 * 2048);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.query_edit).getVisibility());
        assertEquals(0, ((ListView) activity.findViewById(R.id.result_list)).getAdapter().getCount());
        View banner = activity.findViewById(R.id.adView);
        assertTrue(banner instanceof AdView && banner.isShown() && banner.getBackground() != null);
    }

    @Test
    public void startAfterACopyFailedOnAFullDiskCopiesTheDatabaseAgain() throws Exception {
        // Deleted first because createSymbolicLink fails when the path already exists.
        DATABASE.delete();
        // a full disk: every write to /dev/full fails with "No space left on device"
        Files.createSymbolicLink(DATABASE.toPath(), Paths.get("/dev/full"));
        try {
            // Startup may throw here; only the file left afterwards matters.
            Robolectric.buildActivity(DictMain.class).setup();
        } catch (RuntimeException databaseNotThere) {
        }
        // NOFOLLOW_LINKS checks the link itself, because following it would find /dev/full and
        // report true.
        assertFalse(Files.exists(DATABASE.toPath(), LinkOption.NOFOLLOW_LINKS));
        Robolectric.buildActivity(DictMain.class).setup();
        assertTrue(DATABASE.length() >= 4 * 2048);
    }

    @Test
    public void typingListsEntriesWhoseKeyStartsWithTheQuery() {
        List<String> bp = Arrays.asList("BP: Blood pressure", "BPM: Beats per minute", "BPH: Benign prostatic hyperplasia");
        assertEquals(bp, type("bp"));
        // Matching ignores case.
        assertEquals(bp, type("BP"));
        // Both entries sharing the key are listed, in order.
        assertEquals(Arrays.asList("MS: Multiple sclerosis", "MS: Mitral stenosis"), type("ms"));
        // "pm" occurs inside BPM but not at its start.
        assertEquals(0, type("pm").size());
        assertEquals(0, type("").size());
    }
}
