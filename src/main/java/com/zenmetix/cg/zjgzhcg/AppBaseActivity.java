package com.zenmetix.cg.zjgzhcg;

import android.app.Dialog;

import androidx.appcompat.app.AppCompatActivity;

import com.zenmetix.cg.zjgzhcg.dialog.WaitDialog;

/**
 * 普通页面基类
 */
public class AppBaseActivity extends AppCompatActivity {

    private Dialog waitDialog;

    public void showWaitDialog(String msg) {
        hideWaitDialog();
        waitDialog = WaitDialog.createLoadingDialog(this, msg);
        waitDialog.show();
    }

    public void hideWaitDialog() {
        if (waitDialog != null) {
            waitDialog.dismiss();
            waitDialog = null;
        }
    }

    public int getStatusBarHeight() {
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0;
    }
}
