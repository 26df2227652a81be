/*
 * Robolectric tests for the photo gallery and its full-photo screen. Each test opens Gallery70971,
 * and the tests that need thumbnails wait through settle until the pictures decoded in the
 * background arrive. The tests drive taps, long-press menus built by longPress, Up and permission
 * results. They check the intents started, the files written, the media-store rows and the toasts.
 * The wallpaper tests open the screen through openGalleryWithLegacyMediaStore and unwrap the
 * intents they start with chooserTarget.
 */
package melnobex.spider.wallpapers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.ImageView;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Gallery70971Test {
    /**
     * Asset folder of the photos. It must match the prefix that Gallery70971_Content builds.
     */
    private static final String FOLDER = "Gallery70971/gallery_518762_182190_70971/";
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private final Application app = RuntimeEnvironment.getApplication();

    /** Runs the main looper until the condition holds, so pictures decoded in the background arrive. */
    static boolean settle(final BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of idling and a 10 ms sleep, about five seconds, before giving up.
        // Idling runs the callbacks that ImageCache posts to the main handler, and the sleep gives
        // its worker thread time to decode.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Returns the final check instead of failing, so each caller asserts it or ignores it.
        return condition.getAsBoolean();
    }

    private static Gallery70971 openGallery() {
        // setupActivity takes the screen through create, start and resume. Idling then runs
        // whatever setup posted to the main looper.
        final Gallery70971 gallery = Robolectric.setupActivity(Gallery70971.class);
        shadowOf(Looper.getMainLooper()).idle();
        return gallery;
    }

    private static View cell(final Gallery70971 gallery, final int position) {
        // Only cells already laid out have a holder. Any other position gives null, and this line
        // then throws.
        return gallery.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The long-press menu of the cell at that position, as the view builds it. */
    private static ContextMenuBuilder longPress(final Gallery70971 gallery, final int position) {
        final ContextMenuBuilder menu = new ContextMenuBuilder(gallery);
        // createContextMenu fills the menu through the cell's own handlers, the same call a long
        // press makes.
        cell(gallery, position).createContextMenu(menu);
        return menu;
    }

    private byte[] asset(final String path) throws IOException {
        try (InputStream stream = this.app.getAssets().open(path)) {
            // Raw bytes of an asset, used to compare copies and streamed data byte for byte.
            return stream.readAllBytes();
        }
    }

    /**
     * The host's media store refuses rows that name their own _data path, as a device does for apps
     * on scoped storage. This app targets 28, whose legacy storage lets it insert them, so the tests
     * use Robolectric's plain resolver, which records the insert and answers a row uri.
     */
    private static Gallery70971 openGalleryWithLegacyMediaStore() {
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null);
        return openGallery();
    }

    private static Intent chooserTarget(final Intent chooser) {
        // Fails at once if the started intent is not a chooser, then unwraps the intent the
        // chooser offers.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    @Config(qualifiers = "w1920dp-h1080dp-mdpi")
    public void opensWithTitleGridAndOneCellPerPhoto() {
        final Gallery70971 gallery = openGallery();
        assertEquals("Spider Wallpapers", gallery.getTitle().toString());
        final String[] photos = this.app.getResources().getStringArray(R.array.Gallery70971_photo_index_files);
        // The adapter count and the laid-out child count both equal the photo count, so on this
        // wide screen every cell is laid out without scrolling.
        assertEquals(photos.length, gallery.recyclerView.getAdapter().getItemCount());
        assertEquals(photos.length, gallery.recyclerView.getChildCount());
        // The worked example of onCreate: 1920x1080 gives 6 columns of 320 px.
        assertEquals(6, ((GridLayoutManager) gallery.recyclerView.getLayoutManager()).getSpanCount());
        assertEquals(320, cell(gallery, 0).findViewById(R.id.thumbnail).getLayoutParams().width);
        assertEquals(1, gallery.recyclerView.getItemDecorationCount());
        // The layout must contain the ad area even when nothing is loaded into it.
        assertNotNull(gallery.findViewById(R.id.contentAdLayout));
    }

    @Test
    public void thumbnailReachesItsCell() throws InterruptedException {
        final Gallery70971 gallery = openGallery();
        final ImageView thumbnail = cell(gallery, 1).findViewById(R.id.thumbnail);
        // Decoding runs on ImageCache's worker thread, so the test waits for the callback on the
        // main thread.
        assertTrue(settle(() -> thumbnail.getDrawable() != null));
        // photo2.png is 96x64.
        assertEquals(96, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth());
        // A null tag shows the callback matched its path and cleared the tag after setting the
        // picture.
        assertNull(thumbnail.getTag());
        // A second load is a cache hit, returned at once.
        assertNotNull(ImageCache.getInstance(gallery).loadDrawable(FOLDER + "photo2.png", null));
    }

    @Test
    public void lateThumbnailDoesNotReplaceTheViewsLaterPath() {
        final ImageView view = new ImageView(this.app);
        final BitmapDrawable first = new BitmapDrawable(this.app.getResources(), (Bitmap) null);
        // The view has been bound to photo2 since photo1's load began.
        view.setTag(FOLDER + "photo2.png");
        // photo1's callback arrives late, and its path no longer matches the tag.
        new ImageLoadCallback(view, FOLDER + "photo1.jpg").imageLoaded(first);
        assertNull(view.getDrawable());
        // Nothing is set, and the newer tag stays in place for photo2's own callback.
        assertEquals(FOLDER + "photo2.png", view.getTag());
    }

    @Test
    public void longPressOffersWallpaperAndShareForThatPosition() {
        // Position 2 is the third cell.
        final ContextMenuBuilder menu = longPress(openGallery(), 2);
        assertEquals("Photo", menu.getHeaderTitle().toString());
        assertEquals(2, menu.size());
        assertEquals(1, menu.getItem(0).getGroupId());
        assertEquals(2, menu.getItem(0).getItemId());
        assertEquals("Set as wallpaper", menu.getItem(0).getTitle().toString());
        assertEquals(3, menu.getItem(1).getGroupId());
        // The item ids match the pressed position 2, and the group ids tell the wallpaper item
        // from the share item.
        assertEquals(2, menu.getItem(1).getItemId());
    }

    @Test
    public void tapOpensTheFullPhotoOfThatIndex() throws InterruptedException {
        final Gallery70971 gallery = openGallery();
        // Robolectric records the started intent instead of opening the screen, so the test builds
        // the next screen from that intent itself.
        cell(gallery, 2).performClick();
        final Intent intent = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Gallery70971_Content.class.getName(), intent.getComponent().getClassName());
        // The default of -1 makes a missing extra fail instead of reading as 0.
        assertEquals(2, intent.getIntExtra("index_position", -1));
        // The screen is built with the recorded intent, so getIntent returns it with the index.
        final Gallery70971_Content content = Robolectric.buildActivity(Gallery70971_Content.class, intent).setup().get();
        final ImageView photo = content.findViewById(R.id.photo);
        assertTrue(settle(() -> photo.getDrawable() != null));
        // photo3.jpg is the only 80x80 photo.
        assertEquals(80, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
        assertEquals(80, ((BitmapDrawable) photo.getDrawable()).getBitmap().getHeight());

        // Up on the detail screen returns to the gallery.
        assertTrue(shadowOf(content).clickMenuItem(android.R.id.home));
        // The detail screen finishes instead of starting its parent.
        assertTrue(content.isFinishing());
    }

    @Test
    public void upGoesToTheParentClass() {
        final Gallery70971 gallery = openGallery();
        // The Up arrow is shown because the gallery says its parent is reachable.
        assertTrue((gallery.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertTrue(shadowOf(gallery).clickMenuItem(android.R.id.home));
        final Intent intent = shadowOf(gallery).getNextStartedActivity();
        // Up starts the first class named in activity_000_classes.
        assertEquals(this.app.getResources().getStringArray(R.array.activity_000_classes)[0], intent.getComponent().getClassName());
        // CLEAR_TOP makes the platform reuse the parent if it is already on the back stack, and
        // close the screens above it, instead of adding a new copy.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void wallpaperWithPermissionCopiesThePhotoAndOffersSetAs() throws IOException {
        // The permission is granted up front, so the copy runs without the permission dialog.
        shadowOf(this.app).grantPermissions(STORAGE);
        final Gallery70971 gallery = openGalleryWithLegacyMediaStore();
        final File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Spider Wallpapers");

        // Item 0 of cell 1 is the wallpaper action for photo2.png.
        assertTrue(gallery.onContextItemSelected(longPress(gallery, 1).getItem(0)));
        // The saved file must be a byte-for-byte copy of the asset, with the asset's extension
        // kept.
        assertArrayEquals(asset(FOLDER + "photo2.png"), Files.readAllBytes(new File(folder, "wallpaper.png").toPath()));
        final Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals("Set as", chooser.getStringExtra(Intent.EXTRA_TITLE));
        final Intent attach = chooserTarget(chooser);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // The attach intent offers the copy as an image to apps that set wallpapers.
        assertEquals("image/*", attach.getType());
        final ContentValues row = shadowOf(this.app.getContentResolver()).getInsertStatements().get(0).getContentValues();
        // The first recorded insert is the media-store row, and its _data points at the copied
        // file.
        assertEquals(new File(folder, "wallpaper.png").getAbsolutePath(), row.getAsString("_data"));
        // The chooser target's data is the row uri that the media store answered, not a file uri.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.getAuthority(), attach.getData().getAuthority());

        // A second save, made while wallpaper.png already exists, is expected under the name
        // wallpaper1.png.
        gallery.onContextItemSelected(longPress(gallery, 1).getItem(0));
        assertTrue(new File(folder, "wallpaper1.png").exists());
    }

    @Test
    public void wallpaperWithoutPermissionAsksFirst() {
        final Gallery70971 gallery = openGalleryWithLegacyMediaStore();
        final ShadowActivity shadow = shadowOf(gallery);
        // With a rationale to show, the screen explains itself in a dialog before asking.
        shadowOf(this.app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);

        gallery.onContextItemSelected(longPress(gallery, 0).getItem(0));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(this.app.getString(R.string.file_save_permission_request), shadowOf(dialog).getMessage().toString());
        // Declining the dialog must send no permission request.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadow.getLastRequestedPermission());

        gallery.onContextItemSelected(longPress(gallery, 0).getItem(0));
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Accepting the dialog sends the request, and the test expects request code 2 for the
        // storage permission alone.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadow.getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[] { STORAGE }, shadow.getLastRequestedPermission().requestedPermissions);

        // Without a rationale the request goes out at once.
        shadowOf(this.app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, false);
        // This press of cell 1 is the photo that the granted result later sets.
        gallery.onContextItemSelected(longPress(gallery, 1).getItem(0));
        assertEquals(2, shadow.getLastRequestedPermission().requestCode);

        // Denied or interrupted results do nothing; a granted one sets the remembered photo.
        shadow.clearNextStartedActivities();
        // -1 is the platform's denied result.
        gallery.onRequestPermissionsResult(2, new String[] { STORAGE }, new int[] { -1 });
        gallery.onRequestPermissionsResult(2, new String[0], new int[0]);
        assertNull(shadow.getNextStartedActivity());
        // 0 is the platform's granted result, which starts the set-as chooser without a new press.
        gallery.onRequestPermissionsResult(2, new String[] { STORAGE }, new int[] { 0 });
        assertEquals(Intent.ACTION_ATTACH_DATA, chooserTarget(shadow.getNextStartedActivity()).getAction());
    }

    @Test
    public void wallpaperWithoutChooserAppIsSetDirectly() {
        shadowOf(this.app).grantPermissions(STORAGE);
        // checkActivities makes startActivity throw when no app resolves the intent, which is the
        // case the screen handles by setting the wallpaper itself.
        shadowOf(this.app).checkActivities(true);
        final Gallery70971 gallery = openGalleryWithLegacyMediaStore();

        gallery.onContextItemSelected(longPress(gallery, 0).getItem(0));
        // The photo reaches the system wallpaper through WallpaperManager.
        assertNotNull(shadowOf(WallpaperManager.getInstance(this.app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        // The broadcast stands for the platform's notice after the change. The screen answers it
        // with a toast for the change it made.
        this.app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Wallpaper set successfully", ShadowToast.getTextOfLatestToast());

        // A later change by someone else shows no toast.
        ShadowToast.reset();
        // A second notice, with no new set by the screen, must pass without a toast.
        this.app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void shareStreamsTheAssetThroughTheAppsProvider() throws IOException {
        final Gallery70971 gallery = openGallery();
        // Item 1 of cell 0 is the share action for photo1.jpg.
        assertTrue(gallery.onContextItemSelected(longPress(gallery, 0).getItem(1)));
        final Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals("Share using", chooser.getStringExtra(Intent.EXTRA_TITLE));
        final Intent send = chooserTarget(chooser);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        final Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Reading through the resolver goes through FileAssetProvider, so the streamed bytes must
        // equal the asset.
        try (InputStream in = this.app.getContentResolver().openInputStream(stream)) {
            assertArrayEquals(asset(FOLDER + "photo1.jpg"), in.readAllBytes());
        }
        try {
            // A path with no asset makes openAssetFile throw FileNotFoundException, and the
            // resolver passes it on to the caller.
            this.app.getContentResolver().openInputStream(Uri.parse("content://melnobex.spider.wallpapers.provider.FileAssetProvider/" + FOLDER + "none.jpg"));
            fail("a missing asset opened");
        }
        catch (FileNotFoundException expected) {
        }
    }
}
