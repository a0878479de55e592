/*
 * Base for ordinary screens. Each subclass gets its own wait dialog, which it shows and hides
 * through this class, and the status bar height in pixels.
 */
package com.zenmetix.cg.zjgzhcg;

import androidx.appcompat.app.AppCompatActivity;

import com.zenmetix.cg.zjgzhcg.dialog.WaitDialog;

/**
 * 普通页面基类
 */
public class AppBaseActivity extends AppCompatActivity {

    private final WaitDialog waitDialog = new WaitDialog();

    public void showWaitDialog(String msg) {
        waitDialog.show(this, msg);
    }

    public void hideWaitDialog() {
        waitDialog.hide();
    }

    public int getStatusBarHeight() {
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        // The platform's status_bar_height dimension is looked up by name. An id of 0 means it was
        // not found, and 0 px is returned.
        return resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0;
    }
}
