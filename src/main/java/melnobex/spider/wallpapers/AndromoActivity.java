package melnobex.spider.wallpapers;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;

/**
 * Base of the app's screens. It sets the content view and the action bar from the hooks that each
 * screen overrides, and handles Up.
 */
public abstract class AndromoActivity extends Activity {

    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        if (!this.isToolbarEnabled()) {
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        if (this.getHandleCustomWindowColor()) {
            this.getWindow().setStatusBarColor(ThemeHelper.getThemeColor(this));
        }
        this.setContentView();
        final ActionBar actionBar = this.getActionBar();
        if (actionBar != null && this.isParentReachable()) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Up closes a detail screen, which returns to the screen that opened it. Elsewhere it opens the
     * first class of getParentClassNamesArray(), clearing the screens above it.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        if (menuItem.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
        if (this.isDetailActivity()) {
            this.finish();
            return true;
        }
        try {
            final Intent intent = new Intent(this, Class.forName(this.getParentClassNamesArray()[0]));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Navigator.navigate(this, intent);
        }
        catch (ClassNotFoundException ex) {}
        return true;
    }

    protected void setToolbarTitle(final int titleId) {
        this.setTitle(titleId);
    }

    public void onDelayedAdLoad() {
    }

    protected abstract void setContentView();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    public abstract String[] getParentClassNamesArray();

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    protected boolean isDetailActivity() {
        return false;
    }

    protected boolean isParentReachable() {
        return false;
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Tells whether a feature is on: the app's boolean resource of that name, false where there is
     * none.
     */
    public static class FeatureChecker {
        public boolean isEnabled(final Context context, final String feature) {
            final int id = context.getResources().getIdentifier(feature, "bool", context.getPackageName());
            return id != 0 && context.getResources().getBoolean(id);
        }
    }
}
