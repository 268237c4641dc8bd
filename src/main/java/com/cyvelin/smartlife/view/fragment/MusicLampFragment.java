/*
 * Runs the music-playback screen, which shows the current track's cover, title, artist, elapsed
 * and total time, a seek bar and a track list. The views are looked up once the activity exists,
 * and then a MusicLampPresenter is built with this fragment as its view. Button clicks, list taps
 * and seek bar moves are all handed to that presenter. The presenter in turn updates the widgets
 * through the IMusicLampView setters below, and it is stopped when the fragment is destroyed.
 */
package com.cyvelin.smartlife.view.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.adapter.Mp3Adapter;
import com.cyvelin.smartlife.model.Mp3Info;
import com.cyvelin.smartlife.presenter.MusicLampPresenter;
import com.cyvelin.smartlife.util.MediaUtil;
import com.cyvelin.smartlife.view.BaseFragment;
import com.cyvelin.smartlife.view.iview.IMusicLampView;
import com.cyvelin.smartlife.widget.CircleImageView;

import java.util.ArrayList;

public class MusicLampFragment extends BaseFragment implements IMusicLampView,View.OnClickListener,AdapterView.OnItemClickListener{
    private  MusicLampPresenter    presenter;
    private  CircleImageView       imageView_sing;
    private  ImageView             imageView_pause;
    private  ImageView             imageView_orderplay;
    private  TextView              textView_singer;
    private  TextView              textView_singname;
    private  TextView              textView_time;
    private  TextView              textView_alltime;
    private  ListView              listView_sing;
    private  TextView              textView_null;
    private  SeekBar               seekBar_sing;
    private  Mp3Adapter            adapter;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_musiclamp,container,false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must come first, because initData attaches listeners to the fields that
        // initView fills in.
        initView();
        initData();
    }

    public void initView() {
        imageView_sing  = (CircleImageView) getView().findViewById(R.id.image_sing);
        imageView_pause = (ImageView) getView().findViewById(R.id.image_pause);
        imageView_orderplay = (ImageView) getView().findViewById(R.id.image_orderplay);
        textView_singer = (TextView) getView().findViewById(R.id.text_singer);
        textView_singname = (TextView) getView().findViewById(R.id.text_singname);
        textView_time = (TextView) getView().findViewById(R.id.text_time);
        textView_alltime = (TextView) getView().findViewById(R.id.text_alltime);
        listView_sing = (ListView) getView().findViewById(R.id.list_sing);
        textView_null = (TextView) getView().findViewById(R.id.text_null);
        seekBar_sing = (SeekBar) getView().findViewById(R.id.seekbar_sing);
    }

    public void initData() {
        // The presenter gets this fragment as its view, so its updates arrive through the setter
        // methods of this class.
        presenter = new MusicLampPresenter(getContext(),this);
        imageView_pause.setOnClickListener(this);
        imageView_orderplay.setOnClickListener(this);
        seekBar_sing.setOnSeekBarChangeListener(new SeekBarChangeListener());
    }

    @Override
    public void onClick(View v) {
        // The pause and order-play buttons share this listener, and the clicked view is passed on
        // unchanged.
        presenter.onClick(v);
    }


    @Override
    public void setPauseImage(int res) {
        imageView_pause.setImageResource(res);
    }
    @Override
    public void setOrderPlayImage(int res) {
        imageView_orderplay.setImageResource(res);
    }
    @Override
    public void bindListData(ArrayList<Mp3Info> mp3Infos) {
        // An empty list shows the placeholder text and any track hides it; each call also builds a
        // new adapter that replaces the previous list.
        if (mp3Infos.size() > 0)
            textView_null.setVisibility(View.GONE);
        else
            textView_null.setVisibility(View.VISIBLE);
        adapter = new Mp3Adapter(getContext());
        adapter.setInfos(mp3Infos);
        listView_sing.setAdapter(adapter);
        listView_sing.setOnItemClickListener(this);
    }

    @Override
    public void bindThisMusic(Mp3Info mp3Info, Bitmap bitmap) {
        // With no cover bitmap, the bundled mipmap image is shown instead.
        if (bitmap == null)
            imageView_sing.setImageResource((R.mipmap.touxiang2));
        else
            imageView_sing.setImageBitmap(bitmap);
        String title = mp3Info.getTitle();
        // Titles longer than seven characters are cut to their first seven plus "...", so
        // "ABCDEFGHIJ" becomes "ABCDEFG..." while a seven-character title is left whole.
        if( title.length()>7) {
            title = title.substring(0,7)+"...";
        }
        textView_singname.setText(title);
        textView_singer.setText(mp3Info.getArtist());
        textView_alltime.setText(MediaUtil.formatTime(mp3Info.getDuration()));
    }

    @Override
    public void setViewUpdate(int timeMillis) {
        textView_time.setText(MediaUtil.formatTime(timeMillis));
        seekBar_sing.setProgress(timeMillis);
    }

    @Override
    public void setMax(int max) {
        seekBar_sing.setMax(max);
    }

    @Override
    public void setFinal(long f) {
        textView_alltime.setText(MediaUtil.formatTime(f));
    }

    @Override
    public void setTitle(String title) {
        textView_singname.setText(title);
    }

    @Override
    public void setArtist(String artist) {
        textView_singer.setText(artist);
    }


    @Override
    public void setimageBackground(int image) {
        imageView_sing.setImageResource(image);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // presenter.onStop is called here at destroy time, not from onStop above.
        presenter.onStop();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        presenter.onItemClick(parent,view,position,id);
    }

    /**
     * Only progress changes are forwarded, together with the fromUser flag, and touch start and
     * stop are ignored.
     */
    private class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener{
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            presenter.onProgressChanged(seekBar,progress,fromUser);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }
}
