/*
 * Starts the app's launcher screen and prints what it shows. It finds the activity by resolving a
 * MAIN/LAUNCHER intent inside the package, then builds it with that same intent. It waits through
 * Gallery70971Test.settle until every laid-out cell has a thumbnail. It then prints the screen
 * class, title, grid size, each cell's photo with its picture size, and the child count of the ad
 * area.
 */
package melnobex.spider.wallpapers;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app with Robolectric as its host, the way a launcher does, and prints what its screen
 * shows. Not part of the test suite: the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // setPackage limits resolution to this app's own activities.
        final Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // resolveActivity gives null when no launcher entry matches, and this line then throws.
        final String name = app.getPackageManager().resolveActivity(launch, 0).activityInfo.name;
        // asSubclass throws if the resolved class is not an Activity.
        final Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launch).setup().get();
        final RecyclerView grid = activity.findViewById(R.id.recycler);
        final String[] photos = app.getResources().getStringArray(R.array.Gallery70971_photo_index_files);
        // The result is not checked. If the wait runs out, the printout shows the cells that still
        // have no picture.
        Gallery70971Test.settle(() -> {
            for (int i = 0; i < grid.getChildCount(); i++) {
                if (((ImageView) grid.getChildAt(i).findViewById(R.id.thumbnail)).getDrawable() == null) {
                    return false;
                }
            }
            // With no children, the loop is skipped and the wait ends at once.
            return true;
        });

        System.out.println("Screen: " + name);
        System.out.println("Title: " + activity.getTitle());
        System.out.println("Grid: " + grid.getAdapter().getItemCount() + " cells in "
                + ((GridLayoutManager) grid.getLayoutManager()).getSpanCount() + " columns");
        // Only laid-out children are printed. photos[i] pairs child i with photo i, which holds
        // while the grid starts at its first cell.
        for (int i = 0; i < grid.getChildCount(); i++) {
            final ImageView thumbnail = grid.getChildAt(i).findViewById(R.id.thumbnail);
            final Bitmap picture = thumbnail.getDrawable() == null ? null : ((BitmapDrawable) thumbnail.getDrawable()).getBitmap();
            System.out.println("  cell " + i + ": " + photos[i] + ", "
                    + (picture == null ? "no picture" : "picture " + picture.getWidth() + "x" + picture.getHeight()));
        }
        final ViewGroup ads = activity.findViewById(R.id.contentAdLayout);
        // An empty ad area prints 0 views.
        System.out.println("Ad area: " + ads.getChildCount() + " views (the ad service is a stand-in)");
    }
}
