/*
 * Shows a camera's SD card capacity and its remote-recording switch, lets the user format the
 * card, and opens a recording list screen. onCreateView reads the camera id, password and sub type
 * from the arguments and sends requests through P2PHandler; the answers arrive later as broadcasts
 * that mReceiver turns into view updates. The field last_value holds the recording state: it is
 * set from device reports, flipped when the switch is tapped, and blocks formatting while it is 1.
 * The receiver uses views looked up by InitUI, so it is registered after InitUI and unregistered
 * in onDestroy.
 */
package com.cyvelin.smartlife.view.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.widget.MAlertDialog;
import com.p2p.core.P2PHandler;

/*
 * SD memory card settings ,and jump into RecordListFragment
 * */
public class RecordVedioFragment extends Fragment implements View.OnClickListener {

    private ProgressBar mProgressbar;
    private RelativeLayout sd_format, play_video;
    /**
     * A single Toast reused by showLong, so a new message replaces the text of the one on screen
     * instead of queuing another.
     */
    private Toast toast;

    /**
     * Held as a string because every P2PHandler call here takes the id as a string, while the
     * arguments supply it as an int.
     */
    private String camera_id;
    private String camera_pass;
    private ImageView record_img_switch;
    private TextView sd_not_exit;
    private LinearLayout tv_sd;
    private TextView sd_capacity;
    private TextView sd_remaining_capacity;
    private ProgressBar sd_progress;
    private String sub_type;
    /**
     * Used only when opening the recording list.
     */
    private FragmentManager fmvedio;
    private FragmentTransaction ftxvedio;
    /**
     * Recording state: 1 means on, as set by the RET_GET_REMOTE_RECORD handler. It is 0 until a
     * report arrives, or -1 if the report has no "state" extra. The switch treats any value other
     * than 0 as on.
     */
    private int last_value;
    private View view;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.layout_record_audio, container, false);
        // getArguments() must be non-null here; a missing "Camera_id" key reads as 0 and becomes
        // "0".
        camera_id = String.valueOf(getArguments().getInt("Camera_id"));
        camera_pass = getArguments().getString("Camera_pass");
        sub_type = getArguments().getString("sub_type");

        // The receiver sends this same settings request again after a successful recording change.
        P2PHandler.getInstance().getNpcSettings(camera_id, camera_pass);
        InitUI();
        // Must come after InitUI because the handlers write to its views. The capacity request
        // follows registration so its reply is not missed.
        regFilter();
        P2PHandler.getInstance().getSdCardCapacity(camera_id, camera_pass);
        return view;
    }

    private void InitUI() {
        sd_progress = (ProgressBar) view.findViewById(R.id.progressBar_sd);
        play_video = (RelativeLayout) view.findViewById(R.id.play_video);
        mProgressbar = (ProgressBar) view.findViewById(R.id.progressBar_record);
        record_img_switch = (ImageView) view.findViewById(R.id.record_img);
        sd_not_exit = (TextView) view.findViewById(R.id.sd_not_exit);
        tv_sd = (LinearLayout) view.findViewById(R.id.tv_sd);
        sd_capacity = (TextView) view.findViewById(R.id.sd_capacity);
        sd_remaining_capacity = (TextView) view.findViewById(R.id.sd_remainning_capacity);
        sd_format = (RelativeLayout) view.findViewById(R.id.sd_format);

        record_img_switch.setOnClickListener(this);
        sd_format.setOnClickListener(this);
        play_video.setOnClickListener(this);
    }

    private void regFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.RYD.jishismart.ACK_GET_SD_CARD_CAPACITY");
        intentFilter.addAction("com.RYD.jishismart.RET_GET_SD_CARD_CAPACITY");
        intentFilter.addAction("com.RYD.jishismart.RET_GET_REMOTE_RECORD");
        intentFilter.addAction("com.RYD.jishismart.ACK_RET_SET_REMOTE_RECORD");
        intentFilter.addAction("com.RYD.jishismart.RET_SET_REMOTE_RECORD");
        intentFilter.addAction("com.RYD.jishismart.ACK_GET_SD_CARD_FORMAT");
        intentFilter.addAction("com.RYD.jishismart.RET_GET_SD_CARD_FORMAT");

        // Registered on the activity, so the same mReceiver instance must be unregistered there.
        getActivity().registerReceiver(mReceiver, intentFilter);
    }

    /*
     * Broadcast return receiving SD card memory space
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            // ACK actions carry a "result" code. Only the three commented codes change the UI; any
            // other value is ignored.
            if (action.equals("com.RYD.jishismart.ACK_GET_SD_CARD_CAPACITY")) {
                int result = intent.getIntExtra("result", -1);
                if (result == 9999)//wrong password
                {
                    sd_not_exit.setVisibility(View.VISIBLE);
                    tv_sd.setVisibility(View.GONE);
                    sd_progress.setVisibility(View.GONE);
                    sd_not_exit.setText("设备密码错误");
                } else if (result == 9998)//wrong network
                {
                    sd_not_exit.setVisibility(View.VISIBLE);
                    tv_sd.setVisibility(View.GONE);
                    sd_progress.setVisibility(View.GONE);
                    sd_not_exit.setText("网络异常");
                } else if (result == 9996)//wrong permission
                {
                    sd_not_exit.setVisibility(View.VISIBLE);
                    tv_sd.setVisibility(View.GONE);
                    sd_progress.setVisibility(View.GONE);
                    sd_not_exit.setText("访客权限不足");
                }

            } else if (action.equals("com.RYD.jishismart.RET_GET_SD_CARD_CAPACITY")) {
                int state = intent.getIntExtra("state", -1);
                // State 1 means a card is present. Sizes get an "M" suffix, e.g. total_capacity
                // 7580 shows "7580M"; a missing extra shows "-1M".
                if (state == 1) {
                    sd_progress.setVisibility(View.GONE);
                    int total_capacity = intent.getIntExtra("total_capacity", -1);
                    int remain_capacity = intent.getIntExtra("remain_capacity", -1);

                    sd_not_exit.setVisibility(View.GONE);
                    tv_sd.setVisibility(View.VISIBLE);
                    sd_capacity.setText(String.valueOf(total_capacity) + "M");
                    sd_remaining_capacity.setText(String.valueOf(remain_capacity) + "M");

                } else {
                    sd_progress.setVisibility(View.GONE);
                    sd_not_exit.setVisibility(View.VISIBLE);
                    tv_sd.setVisibility(View.GONE);
                    sd_not_exit.setText("SD卡不存在");
                }
            } else if (action.equals("com.RYD.jishismart.RET_GET_REMOTE_RECORD")) {
                // Stored so the next tap of the switch toggles from the state the device reported.
                last_value = intent.getIntExtra("state", -1);
                if (last_value == 1) {
                    mProgressbar.setVisibility(View.GONE);
                    record_img_switch.setBackgroundResource(R.mipmap.ic_checkbox_on);

                } else {
                    mProgressbar.setVisibility(View.GONE);
                    record_img_switch.setBackgroundResource(R.mipmap.ic_checkbox_off);
                }

            } else if (action.equals("com.RYD.jishismart.ACK_RET_SET_REMOTE_RECORD")) {
                int result = intent.getIntExtra("result", -1);
                if (result == 9999)//wrong password
                {
                    mProgressbar.setVisibility(View.GONE);
                    showLong(getActivity(), "设备密码错误");
                } else if (result == 9998)//wrong network
                {
                    mProgressbar.setVisibility(View.GONE);
                    showLong(getActivity(), "网络异常");
                } else if (result == 9996)//wrong permission
                {
                    mProgressbar.setVisibility(View.GONE);
                    showLong(getActivity(), "访客权限不足");
                }

            } else if (action.equals("com.RYD.jishismart.RET_SET_REMOTE_RECORD")) {
                // State 0 is success here. The settings are fetched again so the switch picture
                // follows the device rather than the value flipped locally.
                int state = intent.getIntExtra("state", -1);
                if (state == 0) {
                    mProgressbar.setVisibility(View.GONE);
                    P2PHandler.getInstance().getNpcSettings(camera_id, camera_pass);
                } else {
                    mProgressbar.setVisibility(View.GONE);
                    showLong(getActivity(), "录像设置失败");
                }
            } else if (action.equals("com.RYD.jishismart.ACK_GET_SD_CARD_FORMAT")) {
                int result = intent.getIntExtra("result", -1);
                if (result == 9999)//wrong password
                {
                    sd_progress.setVisibility(View.GONE);
                    tv_sd.setVisibility(View.VISIBLE);
                    showLong(getActivity(), "设备密码错误");
                } else if (result == 9998)//wrong network
                {
                    sd_progress.setVisibility(View.GONE);
                    tv_sd.setVisibility(View.VISIBLE);
                    showLong(getActivity(), "网络异常");
                } else if (result == 9996)//wrong permission
                {
                    sd_progress.setVisibility(View.GONE);
                    tv_sd.setVisibility(View.VISIBLE);
                    showLong(getActivity(), "访客权限不足");
                }
            } else if (action.equals("com.RYD.jishismart.RET_GET_SD_CARD_FORMAT")) {
                // On 80 the capacity is requested again; sd_progress stays visible and tv_sd
                // hidden until the capacity reply's handler resets them.
                int result = intent.getIntExtra("result", -1);//80:SD格式化成功；81：SD格式化失败;82:不存在sd卡
                if (result == 80) {
                    P2PHandler.getInstance().getSdCardCapacity(camera_id, camera_pass);
                } else if (result == 81) {
                    sd_progress.setVisibility(View.GONE);
                    tv_sd.setVisibility(View.VISIBLE);
                    showLong(getActivity(), "SD卡格式化失败！");
                } else if (result == 82) {
                    sd_progress.setVisibility(View.GONE);
                    tv_sd.setVisibility(View.VISIBLE);
                    showLong(getActivity(), "SD卡不存在！");
                }
            }
        }
    };

    /**
     * The context passed on the first call creates the Toast; later calls only change its text.
     */
    public void showLong(Context context, CharSequence message) {
        if (toast == null) {
            toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        } else {
            toast.setText(message);
        }
        toast.show();
    }

    @Override
    public void onDestroy() {
        // Undoes the registerReceiver in regFilter before the fragment is destroyed.
        getActivity().unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.record_img:
                // The spinner is hidden again by the RET_GET_REMOTE_RECORD or
                // RET_SET_REMOTE_RECORD handlers, or by one of the three ACK error codes.
                mProgressbar.setVisibility(View.VISIBLE);

                // last_value is flipped before the device confirms, e.g. 0 sends 1. A second tap
                // before any report therefore toggles from the requested value.
                if (last_value == 0) {
                    last_value = 1;
                    P2PHandler.getInstance().setRemoteRecord(camera_id, camera_pass, last_value);
                } else {
                    last_value = 0;
                    P2PHandler.getInstance().setRemoteRecord(camera_id, camera_pass, last_value);
                }
                break;

            case R.id.play_video:

                Bundle bundle = new Bundle();
                bundle.putString("Camera_pass", camera_pass);
                bundle.putString("Camera_id", camera_id);
                bundle.putString("sub_type", sub_type);
                RecordListFragment recordlistfragment = new RecordListFragment();
                recordlistfragment.setArguments(bundle);
                fmvedio = getActivity().getFragmentManager();
                ftxvedio = fmvedio.beginTransaction();
                // Added to the back stack so Back returns to this screen.
                ftxvedio.addToBackStack(null);
                // Replaces whatever the activity's setting_fragment container holds. The id is
                // passed on as a string, not as the int this fragment received.
                ftxvedio.replace(R.id.setting_fragment, recordlistfragment, "vedio_list");
                ftxvedio.commit();
                break;
            case R.id.sd_format:
                MAlertDialog.Builder builder = new MAlertDialog.Builder(getActivity());
                builder.setTitle("格式化SD卡");
                builder.setMessage("确定格式化SD卡？");
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Formatting is refused while last_value says recording is on. The dialog
                        // is dismissed in both cases.
                        if (last_value == 1) {
                            showLong(getActivity(), "请关掉录像开关再格式化SD卡");
                        } else {

                            // The spinner replaces the capacity row until a format ACK error or a
                            // format result broadcast arrives.
                            sd_progress.setVisibility(View.VISIBLE);
                            tv_sd.setVisibility(View.GONE);
                            P2PHandler.getInstance().setSdFormat(camera_id, camera_pass, 0x10);
                        }
                        dialog.dismiss();
                    }
                });
                // A null listener means Cancel only closes the dialog.
                builder.setNegativeButton(R.string.cancel, null);
                builder.create().show();
                break;

            default:
                break;
        }
    }


}
