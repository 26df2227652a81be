/*
 * Shows a grid of photos bundled as app assets, and lets the user open one, share it, or set it as
 * wallpaper from a long-press menu. The nested adapter reads thumbnail names from a string array
 * resource and binds them through an image cache. Taps go back to the activity through the
 * PhotoClickListener interface, which opens a detail screen. The wallpaper action first checks the
 * storage permission and keeps the position in pendingPosition. It then either streams the asset
 * straight into WallpaperManager, or copies it to the public Pictures folder, registers it with
 * MediaStore and offers an ATTACH_DATA chooser. The wallpaperPending flag ties the direct path to
 * a receiver that lives from onCreate to onDestroy and shows a success toast when the system
 * reports a wallpaper change.
 */
package melnobex.spider.wallpapers;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Gallery70971 extends AndromoActivity implements PhotoClickListener {
	/**
	 * Shared by all instances; read only by isParentReachable to test the "material" feature.
	 */
	private static AndromoActivity.FeatureChecker featureChecker;
	/**
	 * Both flags are set once in the static block. The view holder reads them to decide which
	 * context menu entries exist, and the menu handler checks them again.
	 */
	private static boolean shareEnabled;
	private static boolean wallpaperEnabled;
	PhotoAdapter photoAdapter;
	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;
	/**
	 * Request code passed to requestPermissions by the rationale dialog. The menu handler sets it
	 * to 2, which is the case that onRequestPermissionsResult handles.
	 */
	int pendingRequestCode;
	/**
	 * -1 means the colour is not resolved yet; onCreate fills it from ThemeHelper.
	 */
	int themeColor;
	private int columnCount;
	private int columnWidth;
	/**
	 * 1 selects a grid and adds spacing; 0 or any other value gives a single-column list.
	 */
	private int layoutType;
	/**
	 * An inner-class instance, so its onReceive reads and clears this activity's wallpaperPending.
	 */
	private final BroadcastReceiver wallpaperReceiver = new Gallery70971.WallpaperSetReceiver();

	/**
	 * Adapter position of the photo waiting for the permission result, so the grant callback knows
	 * which image to set.
	 */
	private int pendingPosition;
	/**
	 * True from just before a direct setStream until the change broadcast arrives or the stream
	 * fails.
	 */
	private boolean wallpaperPending;
	private int selectedIndex;

    static {
        Gallery70971.shareEnabled = true;
        Gallery70971.wallpaperEnabled = !SupportChecker.isWallpaperUnsupported();
        Gallery70971.featureChecker = new AndromoActivity.FeatureChecker();
    }

    /**
     * Sizes start at zero because they depend on the display and are computed in onCreate; the
     * grid layout is the default.
     */
    public Gallery70971() {
        super();
        this.themeColor = -1;
        this.selectedIndex = -1;
        this.wallpaperPending = false;
        this.columnWidth = 0;
        this.columnCount = 0;
        this.layoutType = 1;
    }

    private Uri copyImageToStorage(final int index, final boolean useWallpaperFileNaming) {
        final String photoPath = this.getPhotoPath(index);
        File file = null;
        if (photoPath != "") {
            final Uri photoUri = Uri.parse(photoPath);
            if (photoUri != null) {
                String lastPathSegment = photoUri.getLastPathSegment();
                // Keeps the extension with its dot, for example "forest.jpg" gives ".jpg".
                String extension = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
                // With wallpaper naming the base name becomes "wallpaper" and the extension is
                // kept, so repeated sets produce wallpaper.jpg, wallpaper1.jpg and so on.
                if (useWallpaperFileNaming) {
                    if (lastPathSegment != null && !"".equals(lastPathSegment)) {
                        extension = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
                        lastPathSegment = "wallpaper";
                    }
                    else {
                        lastPathSegment = "wallpaper";
                        extension = ".jpg";
                    }
                }
                else if (lastPathSegment == null || "".equals(lastPathSegment)) {
                    lastPathSegment = "image";
                    extension = ".jpg";
                }
                File directory;
                // getExternalStoragePublicDirectory exists from Froyo onward; older builds
                // assemble the same Pictures path by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Spider Wallpapers");
                }
                else {
                    directory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Spider Wallpapers");
                }
                // Created on first use, together with any missing parent folders.
                if (!directory.exists()) {
                    directory.mkdirs();
                }
                final String absolutePath = directory.getAbsolutePath();
                String filePath = null;
                if (absolutePath != null) {
                    // Picks a free name, such as wallpaper2.jpg when wallpaper.jpg and
                    // wallpaper1.jpg already exist.
                    filePath = uniqueFilePath(absolutePath, lastPathSegment, extension);
                }
                final Uri fileUri = (filePath != null) ? Uri.parse(filePath) : null;
                if (fileUri != null) {
                    file = new File(fileUri.getPath());
                }
                if (file != null) {
                    try {
                        // The asset is opened by its path relative to the assets root, the same
                        // string getPhotoPath builds.
                        copyAsset(this.getResources().getAssets().openFd(photoPath), file);
                        // Broadcasts the scan request so MediaStore and gallery apps index the new
                        // file; setAsWallpaper then looks it up by path.
                        this.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", fileUri));
                    }
                    catch (IOException ex) {
                        ex.printStackTrace();
                        // A partial copy must not be found or offered as the wallpaper.
                        file.delete();
                    }
                }
                return fileUri;
            }
        }
        return null;
    }

    // Appends a counter to the base name until no file of that name exists in the directory.
    private static String uniqueFilePath(final String directory, final String baseName, final String extension) {
        String fileName = baseName + extension;
        File file = new File(directory, fileName);
        // The counter starts at 1 for the first clash, so the unnumbered name is always tried
        // first.
        int counter = 0;
        while (file.exists()) {
            counter++;
            fileName = baseName + counter + extension;
            file = new File(directory, fileName);
        }
        return "file://" + directory + File.separator + fileName;
    }

    /**
     * Streams the asset into the file in 8 KB chunks. Read or write errors are printed and
     * rethrown, so the caller can delete the partial file. Closing the buffered output flushes its
     * last bytes, which is why a failure while closing is rethrown as well.
     */
    private static void copyAsset(final AssetFileDescriptor assetFileDescriptor, final File file) throws IOException {
        InputStream inputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        try {
            final byte[] buffer = new byte[8192];
            inputStream = new BufferedInputStream(assetFileDescriptor.createInputStream());
            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file));
            while (true) {
                final int read = inputStream.read(buffer);
                // read returns -1 only at the end of the stream; a return of 0 just loops again.
                if (read == -1) {
                    break;
                }
                bufferedOutputStream.write(buffer, 0, read);
            }
        }
        catch (IOException ex) {
            ex.printStackTrace();
            throw ex;
        }
        finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (bufferedOutputStream != null) {
                    bufferedOutputStream.close();
                }
            }
            catch (IOException ex2) {
                ex2.printStackTrace();
                throw ex2;
            }
        }
    }

    /**
     * Maps an index to an asset path by putting the gallery folder in front of the file name from
     * the photo_files array. An out-of-range index throws, and an empty entry gives "". Callers
     * pass adapter positions, which count the photo_index_files array, so a position picks the
     * same photo only when both arrays list the photos in the same order.
     */
    private String getPhotoPath(final int index) {
        final String[] photoFiles = this.getResources().getStringArray(melnobex.spider.wallpapers.R.array.Gallery70971_photo_files);
        if (photoFiles[index] != "") {
            return "Gallery70971/gallery_518762_182190_70971/" + photoFiles[index];
        }
        return "";
    }

    /**
     * Sets the photo at this position as wallpaper. Older builds without chooser support stream
     * the asset straight into WallpaperManager. Otherwise the photo is saved to storage, a
     * MediaStore content Uri is found or created for it, and the user picks an app to apply it.
     */
    private void setAsWallpaper(final int position) {
        if (Gallery70971.wallpaperEnabled) {
            // Older devices without chooser support get the wallpaper set directly.
            final boolean setDirectly = Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperFallback.isChooserSupported();
            if (setDirectly) {
                final String photoPath = this.getPhotoPath(position);
                if (photoPath != "") {
                    // try-with-resources closes the asset stream once setStream returns or throws.
                    try (final InputStream stream = this.getResources().getAssets().open(photoPath)) {
                        // The flag is raised before setStream so the WALLPAPER_CHANGED broadcast
                        // this causes finds it set. A failure lowers it again, so a later
                        // unrelated change shows no toast.
                        this.wallpaperPending = true;
                        WallpaperManager.getInstance(this).setStream(stream);
                        this.getActivityTitleForAnalytics();
                    }
                    catch (IOException ex) {
                        this.wallpaperPending = false;
                        Toast.makeText(this, melnobex.spider.wallpapers.R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (Gallery70971.wallpaperEnabled) {
                final String photoPath2 = this.getPhotoPath(position);
                if (photoPath2 != "") {
                    // wallpaperEnabled is true in this branch, so the copy always uses the
                    // "wallpaper" naming.
                    final File file = new File(this.copyImageToStorage(position, Gallery70971.wallpaperEnabled).getPath());
                    final String absolutePath = file.getAbsolutePath();
                    // Looks for an existing MediaStore row whose _data column equals the file
                    // path. A match with _id 42 becomes the content Uri EXTERNAL_CONTENT_URI/42.
                    final Cursor query = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { "_id" }, "_data=? ", new String[] { absolutePath }, null);
                    Uri uri;
                    if (query != null && query.moveToFirst()) {
                        uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(query.getInt(query.getColumnIndex("_id"))));
                    }
                    else {
                        // If the scanner has not indexed the file yet, a row is inserted with only
                        // its path. insert may return null, and then nothing is launched.
                        uri = null;
                        if (file.exists()) {
                            final ContentValues contentValues = new ContentValues();
                            contentValues.put("_data", absolutePath);
                            uri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                        }
                    }
                    // The cursor is closed on both branches once the id has been read.
                    if (query != null) {
                        query.close();
                    }
                    if (uri != null) {
                        // ATTACH_DATA with an image type lists apps that can use the picture, such
                        // as a launcher or wallpaper picker; some apps read the type from the
                        // "mimeType" extra instead of the intent type.
                        final Intent intent = new Intent("android.intent.action.ATTACH_DATA");
                        intent.setDataAndType(uri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        // Lets the chosen app open the content Uri.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        final Intent chooser = Intent.createChooser(intent, this.getString(melnobex.spider.wallpapers.R.string.set_as_chooser_title));
                        // Needed when the chooser is started outside an activity task; here it
                        // also opens the chooser in its own task.
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        this.getActivityTitleForAnalytics();
                        try {
                            this.startActivity(chooser);
                        }
                        catch (ActivityNotFoundException ex2) {
                            if (WallpaperFallback.isAvailable()) {
                                WallpaperFallback.open(this);
                            }
                            else {
                                try {
                                    if (photoPath2 != "") {
                                        try (final InputStream stream = this.getResources().getAssets().open(photoPath2)) {
                                            this.wallpaperPending = true;
                                            WallpaperManager.getInstance(this).setStream(stream);
                                            this.getActivityTitleForAnalytics();
                                        }
                                        catch (IOException ex3) {
                                            this.wallpaperPending = false;
                                            Toast.makeText(this, melnobex.spider.wallpapers.R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                                catch (NullPointerException ex4) {}
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Opens the detail activity, looked up by name, at the tapped index. A missing class makes the
     * tap do nothing.
     */
    @Override
    public final void onPhotoClick(final int index_position) {
        try {
            final Intent intent = new Intent(this, Class.forName("melnobex.spider.wallpapers.Gallery70971_Content"));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // CLEAR_TOP removes any activities above an existing instance of the detail screen in
            // this task, instead of stacking a new copy. The index travels in the "index_position"
            // extra.
            intent.putExtra("index_position", index_position);
            Navigator.navigate(this, intent);
        }
        catch (ClassNotFoundException ex) {}
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        // The screen title also serves as the analytics title.
        return this.getString(melnobex.spider.wallpapers.R.string.Gallery70971_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Parent activity class names come from a resource array, not from code.
        return this.getResources().getStringArray(melnobex.spider.wallpapers.R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Up navigation to the parent is offered only when the "material" feature is enabled.
        return Gallery70971.featureChecker.isEnabled(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(final MenuItem menuItem) {
        final int itemId = menuItem.getItemId();
        if (itemId == RecyclerView.NO_POSITION) {
            return super.onContextItemSelected(menuItem);
        }
        switch (menuItem.getGroupId()) {
            default: {
                return super.onContextItemSelected(menuItem);
            }
            // Group 2 is not added by this screen's holder. It breaks out of the switch and is
            // reported as handled.
            case 2: {
                break;
            }
            case 3: {
                if (Gallery70971.shareEnabled) {
                    Intent chooser = null;
                    if (Gallery70971.shareEnabled) {
                        final Intent intent = new Intent("android.intent.action.SEND");
                        // The MIME type is always image/jpeg, whatever the file's extension.
                        intent.setType("image/jpeg");
                        final String photoPath = this.getPhotoPath(itemId);
                        if (photoPath != "") {
                            // The asset is shared through the app's FileAssetProvider authority
                            // with the asset path appended, so receiving apps read it without a
                            // copy being written to storage.
                            intent.putExtra("android.intent.extra.STREAM", Uri.parse("content://melnobex.spider.wallpapers.provider.FileAssetProvider/" + photoPath));
                            chooser = Intent.createChooser(intent, this.getString(melnobex.spider.wallpapers.R.string.share_using));
                        }
                    }
                    // The chooser stays null when the position has no path. The item is still
                    // reported as handled, with nothing shown.
                    if (chooser != null) {
                        this.startActivity(chooser);
                        return true;
                    }
                }
                break;
            }
            case 1: {
                if (Gallery70971.wallpaperEnabled) {
                    // Both values are stored before the permission check, because the grant may
                    // arrive later in onRequestPermissionsResult or through the rationale dialog.
                    this.pendingRequestCode = 2;
                    this.pendingPosition = itemId;
                    // Writing to the public Pictures folder needs this permission.
                    if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                        // When the system advises explaining first, a dialog is shown and its OK
                        // button makes the request. Either way true is returned now, and the
                        // wallpaper is set later if the permission is granted.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                            final String message = this.getString(melnobex.spider.wallpapers.R.string.file_save_permission_request);
                            final PermissionRequestListener permissionListener = new PermissionRequestListener(this);
                            new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, permissionListener).setNegativeButton(android.R.string.cancel, permissionListener).create().show();
                            return true;
                        }
                        ActivityCompat.requestPermissions(this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, 2);
                        return true;
                    }
                    else {
                        // With the permission already granted, the wallpaper is set at once.
                        this.setAsWallpaper(this.pendingPosition);
                    }
                }
                break;
            }
        }
        return true;
    }

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        final IntentFilter intentFilter = new IntentFilter("android.intent.action.WALLPAPER_CHANGED");
        this.registerReceiver(this.wallpaperReceiver, intentFilter);
        if (this.themeColor == -1) {
            this.themeColor = ThemeHelper.getThemeColor(this);
        }
        this.setToolbarTitle(melnobex.spider.wallpapers.R.string.Gallery70971_activity_title);
        this.recyclerView = this.findViewById(melnobex.spider.wallpapers.R.id.recycler);
        if (this.recyclerView != null) {
            final Display defaultDisplay = ((WindowManager)this.getSystemService("window")).getDefaultDisplay();
            // Thumbnails are about a third of the shorter side, stretched so whole columns fill the width.
            this.columnWidth = Math.min(defaultDisplay.getWidth() / 3, defaultDisplay.getHeight() / 3);
            this.columnCount = defaultDisplay.getWidth() / this.columnWidth;
            // If the division left a remainder, a column is added. A 1080x1920 screen gives width
            // min(360,640)=360 and 1080/360=3 columns, with no remainder. A 1920x1080 screen gives
            // 360, then 1920/360=5 with 5<5.33, so 6 columns.
            if (this.columnCount < defaultDisplay.getWidth() / (double) this.columnWidth) {
                ++this.columnCount;
            }
            // The width is recomputed so the columns exactly fill the screen, rounded down: for
            // 1920 with 6 columns, 320 each.
            this.columnWidth = defaultDisplay.getWidth() / this.columnCount;
            this.recyclerView.setHasFixedSize(true);
            // layoutType is always 1 from the constructor, so the grid branch runs unless it is
            // changed first.
            switch (this.layoutType) {
                case 1: {
                    this.layoutManager = new GridLayoutManager(this, this.columnCount);
                    break;
                }
                case 0: {
                    this.layoutManager = new LinearLayoutManager(this);
                    break;
                }
                default: {
                    this.layoutManager = new LinearLayoutManager(this);
                    break;
                }
            }
            this.recyclerView.setLayoutManager(this.layoutManager);
            this.photoAdapter = new PhotoAdapter(this, this.columnWidth, this);
            if (this.layoutType == 1) {
                // Spacing is added only between grid cells; the list layouts get none.
                this.recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0f));
            }
            this.recyclerView.setAdapter(photoAdapter);
        }
        // The ad container is looked up on each load; a second attempt happens in onDelayedAdLoad.
        AdLoader.loadAd(this, this.findViewById(melnobex.spider.wallpapers.R.id.contentAdLayout));
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, this.findViewById(melnobex.spider.wallpapers.R.id.contentAdLayout));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver in onCreate.
        this.unregisterReceiver(this.wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        switch (requestCode) {
            // Matches the request code 2 used by the menu handler and passed by the rationale
            // dialog.
            case 2: {
                // An empty grantResults means the request was interrupted, and nothing happens.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setAsWallpaper(this.pendingPosition);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        // The layout supplies the recycler and the contentAdLayout views that onCreate looks up; a
        // missing recycler only skips the grid setup.
        this.setContentView(melnobex.spider.wallpapers.R.layout.photo_index_main);
    }

    /**
     * Builds square thumbnail cells for the names in the photo_index_files array, read once at
     * construction. Cells get the computed column width and report taps to the given listener.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter
    {
        private final LayoutInflater inflater;
        String[] photoFiles;
        Resources resources;
        private int thumbnailSize;
        private ImageCache imageLoader;
        private PhotoClickListener clickListener;

        {
            this.imageLoader = null;
        }

        /**
         * Field initializers run before the constructor body, so this id is already set when the
         * constructor reads the array.
         */
        int photoFilesResId = melnobex.spider.wallpapers.R.array.Gallery70971_photo_index_files;


        public PhotoAdapter(final Context context, final int size, final PhotoClickListener clickListener) {
            this.inflater = LayoutInflater.from(context);
            // The loader comes from ImageCache and serves every cell this adapter binds.
            this.imageLoader = ImageCache.getInstance(context);
            this.resources = context.getResources();
            this.photoFiles = this.resources.getStringArray(photoFilesResId);
            this.thumbnailSize = size;
            this.clickListener = clickListener;
        }

        @Override
        public final int getItemCount() {
            return this.photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
            final PhotoViewHolder photoViewHolder = (PhotoViewHolder)viewHolder;
            if (photoViewHolder != null && photoViewHolder.thumbnail != null) {
                // The path is stored as the view's tag before loading. If the cache already holds
                // the drawable, it is shown at once and the tag is cleared; otherwise the callback
                // created here gets the path and the view.
                final String path = "Gallery70971/gallery_518762_182190_70971/" + this.photoFiles[position];
                final ImageLoadCallback imageLoadCallback = new ImageLoadCallback(photoViewHolder.thumbnail, path);
                photoViewHolder.thumbnail.setTag(path);
                final BitmapDrawable drawable = this.imageLoader.loadDrawable(path, imageLoadCallback);
                if (drawable != null) {
                    photoViewHolder.thumbnail.setImageDrawable(drawable);
                    photoViewHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
            // Each cell is inflated from index_grid_entry without attaching it to the parent; the
            // RecyclerView adds it itself.
            return new PhotoViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(melnobex.spider.wallpapers.R.layout.index_grid_entry, viewGroup, false), this.thumbnailSize, this.clickListener);
        }

        /**
         * Each holder listens for taps and long presses on its whole cell.
         */
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener
        {
            ImageView thumbnail;
            private PhotoClickListener listener;

            {
                this.thumbnail = null;
            }

            public PhotoViewHolder(final View view, final int size, final PhotoClickListener listener) {
                super(view);
                this.listener = listener;
                view.setOnClickListener(this);
                // With both actions turned off no context menu is registered, so a long press does
                // nothing.
                if (Gallery70971.wallpaperEnabled || Gallery70971.shareEnabled) {
                    view.setOnCreateContextMenuListener(this);
                }
                this.thumbnail = view.findViewById(melnobex.spider.wallpapers.R.id.thumbnail);
                if (this.thumbnail != null) {
                    // The thumbnail is made a square of the column width computed in onCreate.
                    this.thumbnail.setLayoutParams(new LinearLayout.LayoutParams(size, size));
                }
            }

            @Override
            public final void onClick(final View view) {
                if (this.listener != null) {
                    // getAdapterPosition can be NO_POSITION (-1) while the layout is changing, and
                    // that value is passed on unchanged.
                    this.listener.onPhotoClick(this.getAdapterPosition());
                }
            }

            @Override
            public final void onCreateContextMenu(final ContextMenu contextMenu, final View view, final ContextMenu.ContextMenuInfo contextMenuInfo) {
                // The menu item id is the adapter position and the group id is the action (1
                // wallpaper, 3 share), which is how onContextItemSelected tells the entries apart.
                final int adapterPosition = this.getAdapterPosition();
                contextMenu.setHeaderTitle(melnobex.spider.wallpapers.R.string.photo_context_menu_title);
                if (Gallery70971.wallpaperEnabled) {
                    contextMenu.add(1, adapterPosition, 0, melnobex.spider.wallpapers.R.string.photo_context_menu_wallpaper);
                }
                if (Gallery70971.shareEnabled) {
                    contextMenu.add(3, adapterPosition, 0, melnobex.spider.wallpapers.R.string.photo_context_menu_share);
                }
            }
        }
    }

    /**
     * OK and Cancel of the permission rationale dialog.
     */
    static final class PermissionRequestListener implements DialogInterface.OnClickListener
    {
        /**
         * Holds the activity so the request can be made and the stored request code read when the
         * button is pressed.
         */
        final Gallery70971 gallery;

        PermissionRequestListener(final Gallery70971 gallery) {
            this.gallery = gallery;
        }

        @Override
        public final void onClick(final DialogInterface dialogInterface, final int which) {
            // Any button but OK closes the dialog without requesting.
            if (which != DialogInterface.BUTTON_POSITIVE) {
                return;
            }
            // pendingRequestCode was set to 2 before the dialog opened, so the result comes back
            // to onRequestPermissionsResult's case 2.
            ActivityCompat.requestPermissions(this.gallery, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, this.gallery.pendingRequestCode);
        }
    }

    private final class WallpaperSetReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Only direct setStream calls raise the flag, so wallpapers applied through the
            // chooser show no toast here. Clearing it means one toast for each set.
            if(Gallery70971.this.wallpaperPending) {
                Toast.makeText(context, melnobex.spider.wallpapers.R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
}
