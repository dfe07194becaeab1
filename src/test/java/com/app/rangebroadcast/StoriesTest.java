/*
 * Exercises the stories tab (index 5) and the collection tab (index 6) of MainActivity against the
 * app's database and each test's own external storage. Each test builds a fresh MainActivity
 * through openTab and drives it by clicks. Picker answers are handed in through deliver while the
 * host is paused. The stories list is read back through grid as a string of header texts and
 * "tile" marks. Activities the screen starts are rebuilt from their recorded intents, so viewers
 * and Backup run as if Android had started them. setUp resets the state that would otherwise carry
 * over between tests in one JVM.
 */
package com.app.rangebroadcast;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.support.v4.content.FileProvider;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.app.rangebroadcast.activity.MainActivity;
import com.app.rangebroadcast.activity.ViewSavedStoriesActivity;
import com.app.rangebroadcast.database.DataBaseHelper;
import com.app.rangebroadcast.module.SectionImage;
import com.app.rangebroadcast.my_collections.ViewMyCollectionActivity;
import com.app.rangebroadcast.util.Backup;
import com.app.rangebroadcast.util.Constant;
import com.app.rangebroadcast.util.Prefs;

import com.bumptech.glide.Glide;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.app.rangebroadcast.TestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Stories (tab 5) with its viewer and backups, and the collection (tab 6) with its viewer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoriesTest {

    /**
     * Package of the Drive app. No activity of it is installed until midway through the upload
     * test.
     */
    static final String DRIVE = "com.google.android.apps.docs";
    /**
     * Taken once, when the class loads. TODAY has the form 05-03-2024, MONTH is the English month
     * name, and HEADER is the section header text, e.g. "March 2024".
     */
    static final String TODAY = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(new Date());
    static final String MONTH = new SimpleDateFormat("MMMM", Locale.ENGLISH).format(new Date());
    static final String HEADER = new SimpleDateFormat("MMMM yyyy", Locale.ENGLISH).format(new Date());

    /**
     * Replaced by every openTab call; grid, menu and deliver act on the latest one.
     */
    ActivityController<MainActivity> main;
    /**
     * The tests' own helper on the app's database: rows inserted here show in the app, and the
     * app's deletions show here.
     */
    DataBaseHelper db;
    File sd;

    @Before
    public void setUp() throws Exception {
        // Each test starts from the same Firestore seed.
        TestSupport.seedFirestore();
        // Glide outlives the test's Application in this JVM: start it afresh.
        Glide.tearDown();
        db = new DataBaseHelper(RuntimeEnvironment.getApplication());
        sd = Environment.getExternalStorageDirectory();
        // FileProvider keeps its roots from the first call; each test has its own external storage folder.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @Test
    public void addsAPictureThroughThePickerThenViewsAndDeletesIt() throws Exception {
        // An empty database shows no rows and shows the import hint.
        openTab(5);
        assertEquals("", grid());
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.layout_import_info).getVisibility());

        // A file that is not a picture is handed on but not stored.
        main.get().findViewById(R.id.add_item).performClick();
        File notes = new File(sd, "notes.txt");
        Files.write(notes.toPath(), "not a picture".getBytes("UTF-8"));
        // deliver consumes the picker request. The app then starts an ACTION_SEND for the file but
        // adds nothing to the grid.
        deliver(Uri.fromFile(notes));
        assertEquals(Intent.ACTION_SEND, shadowOf(main.get()).getNextStartedActivity().getAction());
        assertEquals("", grid());

        main.get().findViewById(R.id.add_item).performClick();
        // From here on, starting an activity that no installed app handles throws, as on a device.
        // With nothing to take the send, the app shows the toast asserted next.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        deliver(Uri.fromFile(png(new File(sd, "pick.png"), Color.RED)));
        // No WhatsApp installed: the story is stored all the same.
        assertEquals("Whatsapp have not been installed", ShadowToast.getTextOfLatestToast());
        // One picture gives a header row and a tile, and db.getimges() counts both, hence 2.
        assertEquals(HEADER + ";tile;", grid());
        assertEquals(2, db.getimges().size());

        RecyclerView rv = main.get().findViewById(R.id.storyies_view);
        // Position 0 is the month header; position 1 is the tile.
        row(rv, 1).performClick();
        Intent open = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(ViewSavedStoriesActivity.class.getName(), open.getComponent().getClassName());
        ViewSavedStoriesActivity viewer = Robolectric.buildActivity(ViewSavedStoriesActivity.class, open).setup().get();
        assertEquals(TODAY, ((TextView) viewer.findViewById(R.id.tv_story_date)).getText().toString());
        assertNotNull(TestSupport.loadedFile((ImageView) viewer.findViewById(R.id.iv_story)));
        viewer.findViewById(R.id.btn_delete_story).performClick();
        // Deleting finishes the viewer. MainActivity reloads only on resume, hence the pause and
        // resume.
        assertTrue(viewer.isFinishing());

        main.pause().resume();
        assertEquals("", grid());
    }

    @Test
    public void aBusinessUsersStoriesAreKeptApartAndRefreshReloads() throws Exception {
        // A personal story is stored before the business package is chosen, and the business grid
        // stays empty: each package reads its own table.
        db.insert_stories(story(), MONTH, TODAY);
        Prefs.putString("package", Constant.WHATSAPP_FOR_BUSINESS);
        openTab(5);
        assertEquals("", grid());

        main.get().findViewById(R.id.add_item).performClick();
        Uri picked = Uri.fromFile(png(new File(sd, "pick.png"), Color.RED));
        deliver(picked);
        // The send targets the business package and carries the picked Uri unchanged as
        // EXTRA_STREAM. Without checkActivities the start is only recorded.
        Intent send = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Constant.WHATSAPP_FOR_BUSINESS, send.getPackage());
        assertEquals(picked, send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(HEADER + ";tile;", grid());

        // Inserted without going through the screen; it appears only after refresh, as a second
        // tile under the same header.
        db.insert_stories_business(story(), MONTH, TODAY);
        main.get().findViewById(R.id.refresh_stories).performClick();
        assertEquals(HEADER + ";tile;tile;", grid());
        // A second of looper time lets the progress bar be hidden.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(View.GONE, main.get().findViewById(R.id.pBar).getVisibility());

        // The viewer deletes from the business table; the personal story stays.
        RecyclerView rv = main.get().findViewById(R.id.storyies_view);
        // Row 2 is the second tile, the one inserted straight into the business table.
        row(rv, 2).performClick();
        Robolectric.buildActivity(ViewSavedStoriesActivity.class, shadowOf(main.get()).getNextStartedActivity())
                .setup().get().findViewById(R.id.btn_delete_story).performClick();
        main.pause().resume();
        assertEquals(HEADER + ";tile;", grid());
        // The personal table still holds its header and tile.
        assertEquals(2, db.getimges().size());
    }

    @Test
    public void storiesGroupUnderMonthAndYearInCalendarOrder() {
        // The first value is both the story text and the month; the date becomes the title. The
        // rows are out of order, with two in March 2024.
        String[][] rows = {{"March", "05-03-2024"}, {"June", "01-06-2024"}, {"January", "20-01-2025"}, {"March", "09-03-2024"}};
        // Each insert reports that it stored its row, the first one too.
        for (String[] row : rows) {
            assertTrue(db.insert_stories(row[0], row[0], row[1]));
            assertTrue(db.insert_stories_business(row[0], row[0], row[1]));
        }
        // Sections follow month-of-year order (January, March, June) whatever the year, so January
        // 2025 comes first. The two March rows keep their date order.
        String expected = "[January 2025] 20-01-2025 [March 2024] 05-03-2024 09-03-2024 [June 2024] 01-06-2024 ";
        assertEquals(expected, titles(db.getimges()));
        assertEquals(expected, titles(db.getbusiness_imges()));
    }

    @Test
    public void exportsTheDatabaseAndImportsItBackThroughThePicker() throws Exception {
        db.insert_stories(story(), MONTH, TODAY);
        openTab(5);
        // Exporting writes RANGE-BROADCAST/BACKUP.db. Here only its non-zero length is checked.
        menu(R.id.expoert_db);
        assertEquals("Backup Save to RANGE-BROADCAST/BACKUP.db", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(sd, "RANGE-BROADCAST/BACKUP.db").length() > 0);

        // Index 0 is the header and index 1 is the only story. Removing the story empties the
        // grid, so the import must restore it.
        db.removeStoryById(db.getimges().get(1).id);
        main.get().findViewById(R.id.refresh_stories).performClick();
        assertEquals("", grid());

        menu(R.id.import_db);
        assertEquals("Find BACKUP.db", ShadowToast.getTextOfLatestToast());
        // A document Uri on the external-storage provider with a "primary:" path, pointing at the
        // exported file.
        deliver(DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:RANGE-BROADCAST/BACKUP.db"));
        assertEquals("Backup Imported successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(HEADER + ";tile;", grid());

        // A file that is not there leaves the database as it was.
        menu(R.id.import_db);
        deliver(DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:RANGE-BROADCAST/none.db"));
        // The failed import leaves the restored story in place.
        assertEquals("Operation faild , Try again! ", ShadowToast.getTextOfLatestToast());
        assertEquals(HEADER + ";tile;", grid());
    }

    @Test
    public void uploadToDriveExportsAndSharesTheBackupFile() throws Exception {
        openTab(5);
        menu(R.id.upload_gdrive);
        Intent open = shadowOf(main.get()).getNextStartedActivity();
        // Backup is built from the intent the menu started. With no Drive activity it shows a
        // toast and finishes at once.
        Backup backup = Robolectric.buildActivity(Backup.class, open).setup().get();
        assertEquals("Google Drive is not installed", ShadowToast.getTextOfLatestToast());
        assertTrue(backup.isFinishing());

        // Installs a Drive activity that takes ACTION_SEND of any type. The same intent then opens
        // a fresh Backup that gets past the check.
        TestSupport.install(DRIVE, "Upload", new IntentFilter(Intent.ACTION_SEND, "*/*"));
        backup = Robolectric.buildActivity(Backup.class, open).setup().get();
        Intent share = shadowOf(backup).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(DRIVE, share.getPackage());
        File file = new File(sd, "RANGE-BROADCAST/BACKUP.db");
        // The shared Uri comes from the app's provider authority. setUp's cache clear keeps its
        // root on this test's storage.
        assertEquals(FileProvider.getUriForFile(backup, "com.app.rangebroadcast.provider", file), share.getParcelableExtra(Intent.EXTRA_STREAM));
        // Every SQLite file begins with this header text, so this shows the export wrote a
        // database file.
        assertEquals("SQLite format 3", new String(Arrays.copyOf(Files.readAllBytes(file.toPath()), 15), "US-ASCII"));
    }

    @Test
    public void aBusinessUsersAvatarComesFromStorageElseThePlaceholder() throws Exception {
        // Each number follows the case named in its trailing comment. The avatar's centre pixel
        // tells the Storage image from the placeholder.
        int placeholder = Color.rgb(144, 164, 174);
        assertEquals(Color.rgb(30, 90, 200), avatar("+15550100101"));
        assertEquals(placeholder, avatar("+15550100104")); // its image is not in Storage
        assertEquals(placeholder, avatar("+15550100199")); // no business
    }

    // Leaving before the avatar's address comes back: nothing is loaded and nothing breaks.
    @Test
    public void anAvatarAnsweredAfterTheUserLeftIsDropped() {
        // The same number as the first avatar case, whose image would load.
        Prefs.putString("mobile_number", "+15550100101");
        main = Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.idle();
        ((TabLayout) main.get().findViewById(R.id.tabs)).getTabAt(5).select();
        ImageView avatar = main.get().findViewById(R.id.send);
        assertNotNull(avatar);
        // Destroyed before any idle, so the avatar lookup answers after the activity is gone. Any
        // drawable passes except one Picasso loaded.
        main.pause().stop().destroy();
        TestSupport.idle();
        assertFalse(avatar.getDrawable() != null && avatar.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));
    }

    @Test
    public void theCollectionShowsTheSaveDirectoryNewestFirstAndOpensAFile() throws Exception {
        File dir = new File(sd, "RANGE-BROADCAST");
        png(new File(dir, "one.png"), Color.RED);
        openTab(6);
        GridView grid = main.get().findViewById(R.id.grid_view);
        // Only the one picture is listed at first.
        assertEquals(1, grid.getCount());
        assertNotNull(TestSupport.loadedFile((ImageView) grid.getChildAt(0).findViewById(R.id.img_theme)));

        Map<String, Integer> colors = new HashMap<>();
        colors.put(png(new File(dir, "two.png"), Color.GREEN).getAbsolutePath(), Color.GREEN);
        colors.put(png(new File(dir, "three.png"), Color.BLUE).getAbsolutePath(), Color.BLUE);
        colors.put(new File(dir, "one.png").getAbsolutePath(), Color.RED);
        // The empty clip.mp4 is not in the array the viewer receives, which holds only the three
        // pictures.
        new File(dir, "clip.mp4").createNewFile();
        // Whatever order the file system lists them in, the first it lists is made the newest.
        List<String> newestFirst = new ArrayList<>();
        // Each png gets a time one minute before the previous one (1699999940000, then
        // 1699999880000, then 1699999820000), so listing order becomes newest-first order.
        long time = 1700000000000L;
        for (File f : dir.listFiles()) {
            if (f.getName().endsWith(".png")) {
                f.setLastModified(time -= 60000);
                newestFirst.add(f.getAbsolutePath());
            }
        }
        // Reopened so the collection reads the folder again, with the new files and times.
        openTab(6);
        grid = main.get().findViewById(R.id.grid_view);
        // Position 1 is the second newest file. The viewer's intent carries every path under
        // FileArray, newest first.
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        Intent open = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(newestFirst, open.getStringArrayListExtra("FileArray"));
        // MainActivity is stopped before the viewer is set up, as when the viewer covers it.
        main.pause().stop();
        ViewMyCollectionActivity viewer = Robolectric.buildActivity(ViewMyCollectionActivity.class, open).setup().get();
        // Pixel (4,4) lies inside the 8×8 one-colour picture, so its colour shows which file was
        // loaded: the one at position 1.
        assertEquals((int) colors.get(newestFirst.get(1)), ((BitmapDrawable) TestSupport.loadedFile((ImageView) viewer.findViewById(R.id.iv_collection_file))).getBitmap().getPixel(4, 4));
    }

    // --- helpers ---

    void openTab(int index) {
        // The idle before selecting lets the activity's first loads settle; the one after lets the
        // tab's fragment load.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.idle();
        ((TabLayout) main.get().findViewById(R.id.tabs)).getTabAt(index).select();
        TestSupport.idle();
    }

    /** The stories grid as the user sees it: headers by their text, each picture as "tile". */
    String grid() {
        TestSupport.idle();
        RecyclerView rv = main.get().findViewById(R.id.storyies_view);
        StringBuilder s = new StringBuilder();
        // Stops at once when the list is not VISIBLE, giving "". A header row is a bare TextView;
        // any other row counts as a tile. For example, a header and one picture give "March
        // 2024;tile;".
        for (int i = 0; rv.getVisibility() == View.VISIBLE && i < rv.getAdapter().getItemCount(); i++) {
            View v = row(rv, i);
            s.append(v instanceof TextView ? ((TextView) v).getText() : "tile").append(';');
        }
        return s.toString();
    }

    static String titles(List<SectionImage> items) {
        StringBuilder s = new StringBuilder();
        for (SectionImage item : items) {
            // A section prints as "[title] " and an item as "title ", matching the expected
            // strings above.
            s.append(item.section ? "[" + item.title + "] " : item.title + " ");
        }
        return s.toString();
    }

    void menu(int item) {
        // The listener gets the item found by id, as a tap on it would.
        main.get().findViewById(R.id.import_export).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        ((ShadowPopupMenu) Shadow.extract(popup)).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        TestSupport.idle();
    }

    /** The document picker answers the request the fragment started, while the host is paused, as Android does. */
    void deliver(Uri picked) {
        // Takes the next started intent as the request, so it must follow the click that opened
        // the picker with no other start pending.
        Intent request = shadowOf(main.get()).getNextStartedActivity();
        main.pause();
        shadowOf(main.get()).receiveResult(request, Activity.RESULT_OK, new Intent().setData(picked));
        main.resume();
        TestSupport.idle();
    }

    /** The avatar's colour once Picasso has put its image in (a PicassoDrawable). */
    int avatar(String mobile) throws InterruptedException {
        // Stores the number the screen reads, then opens a fresh MainActivity on tab 5.
        Prefs.putString("mobile_number", mobile);
        openTab(5);
        ImageView view = main.get().findViewById(R.id.send);
        // Polls for up to 10 seconds, matching the drawable's class by its simple name.
        TestSupport.await(10, () -> view.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));
        Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // The centre pixel sets the loaded image apart from the placeholder by colour.
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    static File png(File file, int color) throws Exception {
        // An 8×8 ARGB_8888 bitmap filled with one colour and written losslessly, so every pixel
        // reads back as that colour. Parent folders are made first.
        Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    String story() throws Exception {
        // The story is the Base64 text of a blue PNG, which the grid shows as a tile. s.png is
        // rewritten on each call.
        return Base64.encodeToString(Files.readAllBytes(png(new File(sd, "s.png"), Color.BLUE).toPath()), Base64.DEFAULT);
    }
}
