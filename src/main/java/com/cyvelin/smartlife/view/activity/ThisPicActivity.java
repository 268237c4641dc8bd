/*
 * Shows one lamp-scene picture full size, decoded and scaled down by ThisPicPresenter from the
 * image resource given to startIntent; a tap closes it.
 */
package com.cyvelin.smartlife.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.presenter.ThisPicPresenter;
import com.cyvelin.smartlife.view.BaseActivity;

public class ThisPicActivity extends BaseActivity {
    private ImageView image_pic;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thispic);
        setPresenter(new ThisPicPresenter(this));
        image_pic = (ImageView) findViewById(R.id.image_pic);
        // The resource id defaults to 0 when the "image" extra is absent; the presenter's comp
        // decodes that resource and returns the scaled bitmap that is shown.
        image_pic.setImageBitmap(getPresenter().comp(getIntent().getIntExtra("image", 0)));
        // A tap anywhere on the picture closes the screen.
        image_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The "image" key must match the one onCreate reads; the value is a drawable resource id.
     */
    public static void startIntent(Context context, int image) {
        Intent intent = new Intent(context, ThisPicActivity.class);
        intent.putExtra("image", image);
        context.startActivity(intent);
    }

    @Override
    public ThisPicPresenter getPresenter() {
        return (ThisPicPresenter) super.getPresenter();
    }
}
