/*
 * Lists the alarm snapshots stored in the camera download directory. initImage reads the directory
 * once into list, and getImage then adds jpg files to the adapter in batches on each pull-up,
 * using currentIndex as a shared cursor into list. Tapping an item opens a dialog that can view
 * that file, delete it, or empty the whole directory. If the directory is missing or cannot be
 * listed, the screen shows a toast and closes.
 */
package com.cyvelin.smartlife.view.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.adapter.ListAdapter;
import com.cyvelin.smartlife.adapter.ViewHolder;
import com.cyvelin.smartlife.model.manager.CameraManager;
import com.cyvelin.smartlife.presenter.AlarmImagePresenter;
import com.cyvelin.smartlife.util.Tools;
import com.cyvelin.smartlife.util.manager.SPManager;
import com.cyvelin.smartlife.view.BaseActivity;
import com.cyvelin.smartlife.view.iview.IAlarmImageView;
import com.cyvelin.smartlife.widget.MAlertDialog;
import com.cyvelin.smartlife.widget.PullToRefreshLayout;
import com.cyvelin.smartlife.widget.PullableListView;
import com.cyvelin.smartlife.widget.TitleLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AlarmImageActivity extends BaseActivity implements IAlarmImageView {
    private TitleLayout titleLayout;
    private PullableListView lvImage;
    private ListAdapter listAdapter;
    private PullToRefreshLayout layoutRefresh;
    private TextView tvEmpty;

    private List<File> list;
    /**
     * Next unread position in list. getImage advances it, a single delete steps it back and
     * clearing all alarms resets it.
     */
    private int currentIndex = 0;
    /**
     * Maximum number of files examined per batch. Files that are not jpg still use up a slot, so a
     * batch can add fewer than 20 items.
     */
    private final int COUNT = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPresenter(new AlarmImagePresenter(this, this));
        setContentView(R.layout.activity_alarmimage);

        initUI();
        initImage();
    }

    private void initUI() {
        titleLayout = (TitleLayout) findViewById(R.id.title);
        layoutRefresh = (PullToRefreshLayout) findViewById(R.id.layoutRefresh);
        // A pull-down refresh does nothing. Only a pull-up loads the next batch.
        layoutRefresh.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {

            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                getImage();
            }
        });
        lvImage = (PullableListView) findViewById(R.id.lvPullable);
        lvImage.setPullUp(true);
        tvEmpty = (TextView) findViewById(R.id.tvEmpty);
        titleLayout.setTitle(getString(R.string.alarm_image));
    }

    public void initImage(){
        String dir = CameraManager.getCameraManager().getDownloadDir();
        File dirFile = new File(dir);
        // listFiles returns null when the path is not a readable directory. The return comes
        // before any adapter is set, so getImage never runs in that case.
        if (!dirFile.exists() || dirFile.listFiles() ==null){
            showToast(R.string.no_alarm_image);
            finish();
            return;
        }
        // The adapter starts empty, and convert loads each File into the item's image view by file
        // URI.
        listAdapter = new ListAdapter(new ArrayList(),R.layout.gv_image_item,AlarmImageActivity.this){

            @Override
            public void convert(ViewHolder holder, Object o) {
                ImageView img_view= (ImageView ) holder.getView(R.id.ivImage);
                img_view.setImageURI(Uri.fromFile((File)o));
            }
        };
        lvImage.setAdapter(listAdapter);
        lvImage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The dialog buttons below use this file and position.
                final File file = (File) parent.getItemAtPosition(position);
                if (file == null || !file.exists()) {
                    showToast("文件不存在");
                    return;
                }
                View contentView = LayoutInflater.from(AlarmImageActivity.this).inflate(R.layout.layout_alarm_image_menu, null);
                final MAlertDialog dialog = new MAlertDialog.Builder(AlarmImageActivity.this).setContentView(contentView)
                        .setCanceledOnTouchOutside(true).create();
                //查看报警
                Button btnCheckAlarm = (Button) contentView.findViewById(R.id.btnCheckAlarm);
                btnCheckAlarm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // The label shown in ImageActivity comes from SPManager, looked up by the
                        // file's absolute path.
                        String showName = SPManager.getSPManager().getCameraImage(AlarmImageActivity.this, file.getAbsolutePath());
                        ImageActivity.startIntent(AlarmImageActivity.this, file, showName);
                    }
                });
                //删除报警
                Button btnDeleteAlarm = (Button) contentView.findViewById(R.id.btnDeleteAlarm);
                btnDeleteAlarm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // The list and the adapter change only when the file was actually deleted.
                        // A failed delete shows nothing.
                        if (file.delete()) {
                            list.remove(file);
                            currentIndex--;
                            listAdapter.removeItem(position);
                            listAdapter.notifyDataSetChanged();
                            notifyEmpty();
                            showToast(R.string.delete_success);
                        }
                    }
                });

                //删除所有报警
                Button btnClearAlarm = (Button)contentView.findViewById(R.id.btnClearAlarm);
                btnClearAlarm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Deletes everything under the download directory through Tools, then
                        // empties the list and the adapter so the empty message appears.
                        String dir = CameraManager.getCameraManager().getDownloadDir();
                        File dirFile = new File(dir);
                        new Tools().deleteAllFiles(dirFile);
                        list.clear();
                        currentIndex = 0;
                        listAdapter.clear();
                        notifyEmpty();
                        showToast(R.string.delete_success);
                    }
                });
                dialog.show();
            }
        });
        // The directory snapshot is taken once, after the listeners are set up. File.listFiles
        // does not guarantee any order.
        list = new ArrayList<>(Arrays.asList(dirFile.listFiles()));
        getImage();
    }

    /**
     * 加载图片
     */
    private void getImage(){
        // Stops once every file has been read, e.g. an empty directory on the first load.
        if (currentIndex >= list.size()){
            showToast(R.string.no_more_content);
            // The pull is closed with 1 when nothing is left and with 0 after a batch has loaded.
            layoutRefresh.refreshFinish(1);
            return;
        }
        for (int i=0 ; i<COUNT && currentIndex < list.size();i++){
            File file = list.get(currentIndex);
            // Case-sensitive suffix check on the name only.
            if (file.getName().endsWith("jpg")){
                listAdapter.addItem(file);
            }
            currentIndex++;
        }
        listAdapter.notifyDataSetChanged();
        notifyEmpty();
        layoutRefresh.refreshFinish(0);
    }

    /**
     * 提示空信息
     */
    private void notifyEmpty(){
        // Bases the decision on the adapter's count, so a directory holding only non-jpg files
        // still shows the empty message.
        if (listAdapter.getCount() <= 0){
            tvEmpty.setVisibility(View.VISIBLE);
        }else{
            tvEmpty.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // layoutRefresh is set in initUI before initImage can call finish, so it is non-null here
        // even when the screen closed early.
        layoutRefresh.clearHandler();
        super.onDestroy();
    }

    public static void startIntent(Context context) {
        Intent intent = new Intent(context, AlarmImageActivity.class);
        context.startActivity(intent);
    }
}
