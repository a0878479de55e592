/*
 * Shows one large image above a horizontal strip of thumbnails, built from the "imgs" string list
 * in the launching intent. The first URL is previewed on open, and tapping a thumbnail loads its
 * URL into the large view. The back icon closes the screen. The top bar grows by the status bar
 * height so its content sits below the status bar.
 */
package com.zenmetix.cg.zjgzhcg.rnplugins.imagepreview;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zenmetix.cg.zjgzhcg.AppBaseActivity;
import com.zenmetix.cg.zjgzhcg.R;

import java.util.ArrayList;
import java.util.List;

public class ImagePreviewActivity extends AppBaseActivity {

    ImageView imageView;

    ImageAdapter adapter;

    LinearLayoutManager layoutManager = new LinearLayoutManager(this);

    RecyclerView recyclerView;

    LinearLayout relTopbar;

    ImageView ivBack;

    TextView tvTitle;
    TextView tvRight;

    List<String> imgUrls = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        // The adapter and the click handler share this same list, so a position from the strip
        // indexes the URL that was shown at that position.
        imgUrls=getIntent().getStringArrayListExtra("imgs");
        recyclerView = findViewById(R.id.recycle);
        imageView = findViewById(R.id.iv_preview);

        // extend the top bar under the status bar
        relTopbar = findViewById(R.id.relTopbar);
        // The status bar height is added both to the height and to the top padding. For example, a
        // 48 bar with a 24 status bar becomes 72 tall, with the original 48 left below the
        // padding.
        relTopbar.getLayoutParams().height = relTopbar.getLayoutParams().height + getStatusBarHeight();
        relTopbar.setPadding(relTopbar.getPaddingLeft(), getStatusBarHeight(), relTopbar.getPaddingRight(), relTopbar.getPaddingBottom());
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("图片预览");
        ivBack = findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        adapter = new ImageAdapter(imgUrls);
        // Set before setAdapter so that Glide has a context when the first rows bind.
        adapter.setContext(this);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                showCurImg(imgUrls.get(position));
            }
        });
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // The guard keeps get(0) from failing on an empty list; the preview then stays blank.
        if(imgUrls.size()>0){
            showCurImg(imgUrls.get(0));
        }
    }

    private void showCurImg(String url) {
        Glide.with(ImagePreviewActivity.this).load(url).into(imageView);
    }
}
