/*
 * Shows the media records of one doorbell as tabbed pages. init binds the views, makes the back
 * button finish the screen, sets the title, and reads the DoorBellBean passed as the "doorBell"
 * intent extra. loadData then builds a MediaRecordAdapter with that bean and links the tab strip
 * to the pager. loadData needs init to have run first, because it uses vp_content and
 * mDoorBellBean, which init sets.
 */
package cn.garlefen.mysmartdemo.doorbell;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garlefen.mysmartdemo.R;
import cn.garlefen.mysmartdemo.activity.BaseActivity;
import cn.garlefen.mysmartdemo.adapter.MediaRecordAdapter;
import cn.garlefen.mysmartdemo.bean.DoorBellBean;

public class MediaRecordActivity extends BaseActivity{
    TextView tv_title;
    RelativeLayout rl_back;
    TabLayout tb_title;
    ViewPager vp_content;
    private DoorBellBean mDoorBellBean;
    public boolean flag = true;
    @Override
    public int getLayoutId() {
        return R.layout.activity_media_record;
    }

    @Override
    protected void init() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        tb_title = (TabLayout) findViewById(R.id.tb_title);
        vp_content = (ViewPager) findViewById(R.id.vp_content);
        rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_title.setText(getString(R.string.media_msg));
        rl_back.setVisibility(View.VISIBLE);
        // No null check is made here, so a missing extra leaves the bean null and it goes to the
        // adapter as null.
        mDoorBellBean = (DoorBellBean) getIntent().getSerializableExtra("doorBell");

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void loadData() {
        MediaRecordAdapter adapter = new MediaRecordAdapter(getSupportFragmentManager(), this, mDoorBellBean);
        vp_content.setAdapter(adapter);
        tb_title.setupWithViewPager(vp_content);

    }
}
