/*
 * Pages full screen through a list of saved images and videos passed in the intent, starting at
 * the given index. The adapter makes one FrameLayout per file when it is built and refills that
 * frame each time its page is created. Images load through Glide from their path. For a video, the
 * shared MediaMetadataRetriever extracts a frame, which is encoded as PNG bytes for Glide, and a
 * centered play button opens the file in an external player. The retriever is released when the
 * activity is destroyed.
 */
package cn.garlefen.mysmartdemo.doorbell;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.garlefen.mysmartdemo.R;
import cn.garlefen.mysmartdemo.activity.BaseActivity;
import cn.garlefen.mysmartdemo.bean.FileBean;

import com.bumptech.glide.Glide;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 图片与录像查看
 */
public class ImgRecordDescActivity extends BaseActivity {
    ViewPager vp_content;
    /**
     * One retriever is shared by every video page, and each setDataSource call replaces the
     * previous source. It is released only in onDestroy.
     */
    MediaMetadataRetriever mmr = new MediaMetadataRetriever();
    private List<FileBean> mFiles;

    @Override
    public int getLayoutId() {
        return R.layout.activity_img_record_desc;
    }

    @Override
    protected void init() {
        vp_content = (ViewPager) findViewById(R.id.vp_content);
        getIntent().getStringExtra("file_path");
        mFiles = getIntent().getParcelableArrayListExtra("fileBeenList");
        int position = getIntent().getIntExtra("index", 0);
        vp_content.setAdapter(new MyPagerAdapter());
        // Up to three pages on each side of the current page stay created, so nearby pages are
        // built, and their video frames decoded, before the user reaches them.
        vp_content.setOffscreenPageLimit(3);
        // With no "index" extra the pager opens at the first file.
        vp_content.setCurrentItem(position);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            mmr.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private class MyPagerAdapter extends PagerAdapter {
        private List<FrameLayout> mImageViews = new ArrayList<>();

        /**
         * Creates exactly one container per file up front, so the list must be non-null and its
         * positions line up with mFiles.
         */
        MyPagerAdapter() {
            for (int i = 0; i < mFiles.size(); i++) {
                mImageViews.add(new FrameLayout(getApplicationContext()));
            }
        }

        @Override
        public int getCount() {
            return mFiles.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            FrameLayout imageView = mImageViews.get(position);
            // A container is reused after destroyItem has detached it, so its old PhotoView and
            // play button are cleared first so they don't pile up.
            imageView.removeAllViews();
            imageView.setBackgroundColor(Color.BLACK);
            final FileBean file = mFiles.get(position);
            PhotoView photoView = new PhotoView(container.getContext());
            PhotoViewAttacher attacher = new PhotoViewAttacher(photoView);
            // A file type of 1 is treated as a video, and every other value as an image.
            if (file.getFileType() == 1) {
                //为视频时第一帧作为图片
                mmr.setDataSource(file.getFilePath());
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                Bitmap bmp = mmr.getFrameAtTime();
                // getFrameAtTime can return null. The byte stream then stays empty, and what Glide
                // shows comes from that empty input.
                if (bmp != null) {
                    // The quality argument of 100 has no effect on PNG, which is lossless.
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, bos);
                }
                Glide.with(getApplicationContext()).load(bos.toByteArray()).error
                        (R.drawable.img_load_failure).into(photoView);
            } else {
                Glide.with(getApplicationContext()).load(file.getFilePath()).error
                        (R.drawable.img_load_failure).into(photoView);
            }
            attacher.update();
            imageView.addView(photoView);
            if (file.getFileType() == 1) {
                ImageView play = new ImageView(container.getContext());
                play.setImageResource(R.drawable.gwell_icon_play);
                FrameLayout.LayoutParams playLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                playLp.gravity = Gravity.CENTER;
                play.setLayoutParams(playLp);
                play.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        File videoFile=new File(file.getFilePath());
                        Uri uri;
                        //适配android
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                             uri = FileProvider.getUriForFile(getApplicationContext(), "cn.garlefen.mysmartdemo.fileprovider", videoFile);
                        } else {
                            uri = Uri.fromFile(videoFile);
                        }
                        intent.setDataAndType(uri, "video/*");
                        startActivity(intent);
                    }
                });
                imageView.addView(play);
            }
            container.addView(imageView);
            mImageViews.set(position, imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the container from the pager. The container stays in mImageViews so
            // instantiateItem can reuse it.
            container.removeView(mImageViews.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the container view itself as the page key, so identity
            // comparison is enough.
            return view == object;
        }
    }
}
