/*
 * App update screen: UpdatePresenter checks the server for the newest version on open and binds
 * it here; the update text starts the download, whose progress shows in the progress bar, and the
 * back image cancels it.
 */
package com.cyvelin.smartlife.view.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.presenter.UpdatePresenter;
import com.cyvelin.smartlife.util.manager.ConstantManager;
import com.cyvelin.smartlife.view.BaseActivity;
import com.cyvelin.smartlife.view.iview.IUpdateView;

public class UpdateActivity extends BaseActivity implements IUpdateView, View.OnClickListener {
    private ImageView image_back;
    private TextView text_version, text_size, text_time, text_log, text_update, text_progress;
    private ProgressBar progress_update;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);
        setPresenter(new UpdatePresenter(this, this));
        initView();
        getPresenter().initData();
    }

    public void initView() {
        image_back = (ImageView) findViewById(R.id.image_back);
        text_version = (TextView) findViewById(R.id.text_version);
        text_size = (TextView) findViewById(R.id.text_size);
        text_time = (TextView) findViewById(R.id.text_time);
        text_log = (TextView) findViewById(R.id.text_log);
        text_update = (TextView) findViewById(R.id.text_update);
        text_progress = (TextView) findViewById(R.id.text_progress);
        progress_update = (ProgressBar) findViewById(R.id.progress_update);
        // A maximum of 100 lets changeProgressBar pass a plain percentage.
        progress_update.setMax(100);
        // Shows the installed version until bindData replaces it with the newest one found.
        text_version.setText(getString(R.string.views_current_version, "" + ConstantManager.OLD_VERSION));
        // Nothing to download until the check finds a newer version.
        text_update.setVisibility(View.GONE);
        // Calls this class's own setProgressBarVisibility, which hides the percentage text
        // together with the bar.
        setProgressBarVisibility(View.GONE);
        image_back.setOnClickListener(this);
        text_update.setOnClickListener(this);
    }

    public static void startIntent(Context context) {
        Intent intent = new Intent(context, UpdateActivity.class);
        context.startActivity(intent);
    }

    @Override
    public UpdatePresenter getPresenter() {
        return (UpdatePresenter) super.getPresenter();
    }

    @Override
    public void onClick(View v) {
        getPresenter().onClick(v);
    }

    @Override
    public void bindData(float version, String size, String publishTime, String log, Boolean isUpdate) {
        text_version.setText(getString(R.string.views_new_version, "" + version));
        text_size.setText(size);
        text_time.setText(publishTime);
        text_log.setText(log);
        if (isUpdate) {
            text_update.setVisibility(View.VISIBLE);
        } else {
            text_update.setVisibility(View.GONE);
            showToast(R.string.lastest_version_already);
        }
    }

    @Override
    public void changeProgressBar(int progress, String text) {
        progress_update.setProgress(progress);
        // For example, progress 42 with text "42" puts the bar at 42 of 100 and shows "42%".
        text_progress.setText(text + "%");
    }

    @Override
    public void setProgressBarVisibility(int visibility) {
        progress_update.setVisibility(visibility);
        text_progress.setVisibility(visibility);
    }

    @Override
    public void setTextUpdate(int visibility) {
        text_update.setVisibility(visibility);
    }

    /**
     * Storage permission asked by the presenter (request code 3) before downloading.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 3 must match the request code the presenter uses when it asks for storage access; other
        // codes are ignored here.
        if (requestCode == 3) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Only a granted first result starts the download.
                getPresenter().realizeTask();
            } else {
                // On denial, the update text comes back and the progress bar and text are hidden,
                // so the user can tap to try again.
                setTextUpdate(View.VISIBLE);
                setProgressBarVisibility(View.GONE);
                showToast(R.string.permission_failure);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The presenter's onStop runs each time the screen leaves view, after the platform's own
        // stop handling.
        getPresenter().onStop();
    }
}
