/*
 * Shows a loading dialog with a spinning image and a message, built from a custom layout and
 * animation. The static factory can be used on its own. An instance keeps at most one dialog of
 * its own and closes the previous one before showing the next.
 */
package com.zenmetix.cg.zjgzhcg.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmetix.cg.zjgzhcg.R;

public class WaitDialog{
    private TextView waitText;

    public static Dialog createLoadingDialog(Context context,String msg) {

        //获取自定义的布局
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
        ImageView iv = (ImageView) v.findViewById(R.id.iv);
        TextView tv = (TextView) v.findViewById(R.id.tvTips);
        //获取加载动画
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.dialog_loading);
        //开始动画
        iv.startAnimation(anim);
        tv.setText(msg);//设置文字
        Dialog loadingDialg = new Dialog(context, R.style.progress_dialog);
        loadingDialg.setCancelable(true);//设置是否可以关闭
        loadingDialg.setContentView(v);
        // A transparent window background means only the layout's own drawing shows, not the
        // default dialog frame.
        loadingDialg.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        return loadingDialg;
    }

    private Dialog dialog;

    /**
     * 显示等待框，已显示的先关掉
     */
    public void show(Context context, String msg) {
        // Closing any earlier dialog first keeps the field pointing at the one on screen, so a
        // later hide closes the right dialog.
        hide();
        dialog = createLoadingDialog(context, msg);
        dialog.show();
    }

    public void hide() {
        if (dialog != null) {
            dialog.dismiss();
            // Clearing the field makes repeated hide calls do nothing.
            dialog = null;
        }
    }
}
