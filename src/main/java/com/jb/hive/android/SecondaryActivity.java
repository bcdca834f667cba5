/*
 * Base for the screens other than the game board. onCreate asks the subclass for its layout,
 * parent, toolbar and menu ids, sets the layout full screen, and copies the play screen's
 * background and action bar look from ParentPlayActivity's static state. The order matters:
 * configureLayout must set the ids before setContentView uses them. setupViews runs last, so
 * subclasses can use their views and the action bar.
 */
package com.jb.hive.android;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public abstract class SecondaryActivity extends AppCompatActivity {

    protected int parentId;
    protected int layoutId;
    protected int menuId;

    /**
     * Boxed so that null means the screen has no toolbar, and no support action bar is set.
     */
    protected Integer toolbarId;

    private LinearLayout parentView;
    private static int orientation;

    private void changeActionBarVisibility(final ActionBar toolbar) {
        // Light gray when the play screen's action bar is visible, transparent otherwise.
        if (ParentPlayActivity.actionBarVisible) {
            toolbar.setBackgroundDrawable(new ColorDrawable(Color.LTGRAY));
        } else {
            toolbar.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    private void setSameBackgroundAsPlayActivity() {
        // The wood backgrounds use drawables, and the gray ones use their own color. Any other
        // value keeps the layout's own background.
        switch (ParentPlayActivity.background) {
            case LIGHT_WOOD:
                this.parentView.setBackgroundResource(R.drawable.backgroundwood_light);
                break;
            case DARK_WOOD:
                this.parentView.setBackgroundResource(R.drawable.backgroundwood_dark);
                break;
            case GRAY:
            case DARK_GRAY:
                this.parentView.setBackgroundColor(ParentPlayActivity.background.getColor());
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.configureLayout();
        this.setContentView(layoutId);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);// Full screen
        // Locked to portrait unless screen rotation is enabled for the play screen.
        if (!ParentPlayActivity.isScreenRotation()) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Retrieve Layout into view
        this.parentView = this.findViewById(parentId);
        // Retrieve background from Main Activity if necessary
        this.setSameBackgroundAsPlayActivity();

        // Retrieve action bar if necessary
        if (this.toolbarId != null) {
            final Toolbar toolbar = this.findViewById(this.toolbarId);
            this.setSupportActionBar(toolbar);
            this.changeActionBarVisibility(this.getSupportActionBar());
        }
        this.setupViews();
    }

    protected abstract void configureLayout();

    protected abstract void setupViews();

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Inflates the subclass's menuId, which must be set in configureLayout.
        this.getMenuInflater().inflate(this.menuId, menu);
        return true;
    }
}
