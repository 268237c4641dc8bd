/*
 * Lists the recorded video files of one camera, whose id, password and sub type come from the
 * fragment arguments. On creation it asks P2PHandler for the record files up to now and registers
 * a receiver for the two reply actions. Acknowledgement replies show an error toast for known
 * result codes. File-list replies fill a single Category shown through a ListAdapter. Pull-down
 * repeats the full request and replaces the list, pull-up requests files up to the time of the
 * last listed name and appends them, and tapping a row opens PlayBackActivity with that file and
 * the camera credentials.
 */
package com.cyvelin.smartlife.view.fragment;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.adapter.ListAdapter;
import com.cyvelin.smartlife.adapter.ViewHolder;
import com.cyvelin.smartlife.model.Category;
import com.cyvelin.smartlife.view.activity.PlayBackActivity;
import com.cyvelin.smartlife.widget.MProgressDialog;
import com.cyvelin.smartlife.widget.PullToRefreshLayout;
import com.cyvelin.smartlife.widget.PullableListView;
import com.p2p.core.P2PHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class RecordListFragment extends Fragment implements AdapterView.OnItemClickListener {

    private View view;
    public PullableListView vedioList;
    private PullToRefreshLayout layoutRefresh;
    private ArrayList<Category> VedioList = new ArrayList<>();
    private ListAdapter listAdapter;
    private MProgressDialog progressDialog ;
    private TextView tvEmpty;
    private String camera_id;
    private String camera_pass;
    private String sub_type;
    /**
     * This tells the receiver whether a reply should be appended or should replace the list; each
     * refresh callback sets it before sending its request.
     */
    private boolean isLoadMore = false;
    /**
     * Holds the last listed file name, used as the anchor for pull-up; it stays null until a reply
     * with more than one item arrives.
     */
    private String loadMoreTime;
    /**
     * This single category holds every file name, and VedioList wraps just this one category for
     * the adapter.
     */
    private Category<String> camera_vedio;
    private Toast toast;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.layout_recordfile_list, container, false);
        // The arguments must be set before the fragment is shown, or getArguments returns null
        // here.
        camera_id = this.getArguments().getString("Camera_id");
        camera_pass = this.getArguments().getString("Camera_pass");
        sub_type = this.getArguments().getString("sub_type");

        // InitUI must run before getVedioList, which shows the progress dialog that InitUI
        // creates.
        InitUI();
        getVedioList();
        reFilter();
        return view;
    }
    public void showLong(Context context, CharSequence str) {
        // One Toast is reused, so a new message replaces the text of the current one.
        if (toast == null) {
            toast = Toast.makeText(context, str, Toast.LENGTH_LONG);
        } else {
            toast.setText(str);
        }
        toast.show();
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }


    private void getVedioList() {
        // 请求录像文件列表
        progressDialog.show();
        // The request window runs from a fixed start instant to the current time.
        Date startDate = new Date(-260130L);
        Date endData = new Date(System.currentTimeMillis());
        P2PHandler.getInstance().getRecordFiles(camera_id, camera_pass, startDate, endData);
    }


    private void reFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.RYD.jishismart.ACK_RET_GET_PLAYBACK_FILES");
        filter.addAction("com.RYD.jishismart.RET_GET_PLAYBACK_FILES");
        getActivity().registerReceiver(mReceiver, filter);

    }

    private void InitUI() {
        progressDialog = new MProgressDialog(getActivity());

        tvEmpty = (TextView) view.findViewById(R.id.Empty_tv);
        vedioList = (PullableListView) view.findViewById(R.id.lvPullable);
        vedioList.setPullDown(true);
        vedioList.setPullUp(true);
        layoutRefresh = (PullToRefreshLayout) view.findViewById(R.id.layoutRefresh);
        vedioList.setOnItemClickListener(this);
        layoutRefresh.setOnRefreshListener(mOnRefreshListener);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        // The row item is cast to String, the file name, and its position is passed along too.
        String fileName = (String) listAdapter.getItem(position);
        bundle.putString("filename", fileName);
        bundle.putInt("position", position);
        bundle.putString("Camera_id", camera_id);
        bundle.putString("Camera_pass",camera_pass);
        bundle.putString("sub_type",sub_type);

        Intent intent = new Intent(getActivity(), PlayBackActivity.class);
        intent.putExtra("playData", bundle);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        // This removes the receiver registered in reFilter.
        getActivity().unregisterReceiver(mReceiver);
        // 关闭刷新控件
        layoutRefresh.clearHandler();
        super.onDestroy();
    }

    /**
     * Every reply first closes whichever refresh animation matches isLoadMore, before its action
     * is checked.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (isLoadMore) {
                // 关闭刷新控件
                layoutRefresh.loadmoreFinish(0);
            } else {
                // 关闭刷新控件视图
                layoutRefresh.refreshFinish(0);
            }
            if (action.equals("com.RYD.jishismart.ACK_RET_GET_PLAYBACK_FILES")) {
                int result = intent.getIntExtra("result", -1);
                // Only these three codes dismiss the dialog and show their own message; any other
                // result leaves the dialog open.
                if (result == 9999) {
                    progressDialog.dismiss();
                    showLong(getActivity(), "设备密码错误");
                } else if (result == 9998) {
                    progressDialog.dismiss();
                    showLong(getActivity(), "网络异常");

                } else if (result == 9996) {
                    progressDialog.dismiss();
                    showLong(getActivity(), "访客权限不足");
                }

            } else if (action.equals("com.RYD.jishismart.RET_GET_PLAYBACK_FILES")) {
                byte result = intent.getByteExtra("option1", (byte) -1);
                if (result == 0) {
                    String[] recordList = intent.getStringArrayExtra("recordList");
                    // A single-name reply that is already in the list is treated as a repeat, and
                    // the method returns before any list change.
                    if (recordList.length == 1 && camera_vedio != null) {
                        for (int j = 0; j < camera_vedio.getmList().size(); j++) {
                            if (recordList[0].equals(camera_vedio.getmList().get(j))) {
                                return;
                            }
                        }
                    }

                    // A full refresh starts a new category and clears the outer list, while
                    // load-more appends into the existing category.
                    if(!isLoadMore) {
                        camera_vedio = new Category<>("内存卡视屏");
                        camera_vedio.clearItem();
                        VedioList.clear();
                    }
                    for (int j = 0; j < recordList.length; j++) {
                        // This strips the "disc1/" prefix from each name, so "disc1/abc" becomes
                        // "abc".
                        recordList[j] = recordList[j].replace("disc" + 1 + "/", "");
                        camera_vedio.addItem(recordList[j]);
                    }
                    if(!isLoadMore) {
                        VedioList.add(camera_vedio);
                    }
                    // The list is shown only when the category count exceeds one; otherwise the
                    // empty text appears.
                    if (camera_vedio.getCount() > 1) {
                        tvEmpty.setVisibility(View.GONE);
                        if(!isLoadMore) {
                            // The adapter is created only on a full refresh; load-more just
                            // notifies, since the adapter reads the same category object.
                            listAdapter = new ListAdapter(getActivity(), VedioList, R.layout.layout_item_vedio_list) {
                                @Override
                                public void convert(ViewHolder holder, Object o) {
                                    TextView vedioName = holder.getView(R.id.vedio_name);
                                    vedioName.setText((String) o);
                                }
                            };
                            vedioList.setAdapter(listAdapter);
                        }else{
                            listAdapter.notifyDataSetChanged();
                        }
                        // The last name becomes the anchor for the next pull-up.
                        loadMoreTime = camera_vedio.getmList().get(camera_vedio.getmList().size() - 1);
                        progressDialog.dismiss();

                    } else {
                        tvEmpty.setVisibility(View.VISIBLE);
                        if (listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                        }
                        progressDialog.dismiss();
                    }
                } else if (result == 82) {
                    progressDialog.dismiss();
                    showLong(getActivity(), "存储卡不存在");
                }
            }
        }
    };

    PullToRefreshLayout.OnRefreshListener mOnRefreshListener = new PullToRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            // A pull-down clears isLoadMore so the receiver rebuilds the list, then repeats the
            // original full-window request.
            isLoadMore = false;
            Date startDate = new Date(-260130L);
            Date endData = new Date(System.currentTimeMillis());
            P2PHandler.getInstance().getRecordFiles(camera_id, camera_pass, startDate, endData);
        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            // With no anchor yet, the pull-up closes at once and no request is sent.
            if (loadMoreTime == null) {
                pullToRefreshLayout.loadmoreFinish(0);
                return;
            }
            isLoadMore = true;
            // The text before the first "_S" in the last name is parsed with the pattern
            // yyyy-MM-dd_HH:mm:ss and used as the end of the window; if parsing fails, the stack
            // trace is printed and no request is sent.
            String start =loadMoreTime.split("_S")[0];
            Date startDate = new Date(-260130L);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss");
            Date endData = null;
            try {
                endData = sdf.parse(start);
                P2PHandler.getInstance().getRecordFiles(camera_id,
                        camera_pass, startDate, endData);
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }
    };

}
