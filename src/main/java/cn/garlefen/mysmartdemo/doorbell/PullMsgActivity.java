/*
 * Shows a tabbed message-pulling screen. init binds the title bar and back button, and loadData
 * fills a ViewPager with PullMsgAdapter pages and links the TabLayout to it. loadData uses
 * vp_content and tb_title set in init, so init must run first.
 */
package cn.garlefen.mysmartdemo.doorbell;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garlefen.mysmartdemo.R;
import cn.garlefen.mysmartdemo.activity.BaseActivity;
import cn.garlefen.mysmartdemo.adapter.PullMsgAdapter;

/**
 * 拉取消息界面
 */

public class PullMsgActivity extends BaseActivity {
    TextView tv_title;
    RelativeLayout rl_back;
    TabLayout tb_title;
    ViewPager vp_content;
    public boolean flag = true;


    @Override
    public int getLayoutId() {
        return R.layout.activity_pull_msg;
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
                // Back simply closes this screen.
                finish();
            }
        });
        tv_title.setText(getString(R.string.pull_msg));
        rl_back.setVisibility(View.VISIBLE);
    }

    @Override
    protected void loadData() {
        // The pages are fragments, so the adapter needs the support fragment manager.
        PullMsgAdapter pullMsgAdapter=new PullMsgAdapter(getSupportFragmentManager(),this);
        vp_content.setAdapter(pullMsgAdapter);
        // Creates one tab per adapter page, titled from the adapter's page titles, and keeps tab
        // selection and swiping in sync.
        tb_title.setupWithViewPager(vp_content);
    }


}
