/*
 * Lists gateways found by a scan and opens AddGatewayActivity for the one tapped.
 * ScanGatewayPresenter feeds each scan reply to nofiyData as a JSON string. The activity keeps
 * only replies whose log field is "ddzd" and whose mac is not yet listed, appends them to infos
 * and refreshes the adapter, which was built over that same list.
 */
package com.cyvelin.smartlife.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.adapter.ScanGatewayAdapter;
import com.cyvelin.smartlife.model.ScanGatewayModel;
import com.cyvelin.smartlife.presenter.ScanGatewayPresenter;
import com.cyvelin.smartlife.view.BaseActivity;
import com.cyvelin.smartlife.view.iview.IScanGatewayView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanGatewayActivity extends BaseActivity implements IScanGatewayView{
    private ListView listView_scan_gateway;
    private ScanGatewayAdapter adapter;
    /**
     * Handed to the adapter in initView, so adding here and calling notifyDataSetChanged is enough
     * to show a new row.
     */
    private ArrayList<ScanGatewayModel> infos = new ArrayList<>();
    private TextView textEmpty;
    private ImageView image_back;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_gateway);
        setPresenter(new ScanGatewayPresenter(this,this));
        initView();
        // Runs after initView so the adapter and the empty-state view exist before any scan result
        // arrives.
        getPresenter().initData();
        initLinstern();
    }
    public static void startIntent(Context context) {
        Intent intent = new Intent(context, ScanGatewayActivity.class);
        context.startActivity(intent);
    }
    @Override
    public ScanGatewayPresenter getPresenter() {
        return (ScanGatewayPresenter) super.getPresenter();
    }

    public void initView(){
        listView_scan_gateway = (ListView)findViewById(R.id.listView_scan_gateway);
        textEmpty = (TextView)findViewById(R.id.text_null);
        adapter = new ScanGatewayAdapter(this,infos);
        listView_scan_gateway.setAdapter(adapter);
        image_back = (ImageView) findViewById(R.id.image_back);
    }

    public void initLinstern(){
        image_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView_scan_gateway.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                 // Looks up the tapped entry in infos and passes its stored uuid and mac on.
                 ScanGatewayModel model = infos.get(position);
                AddGatewayActivity.startIntent(ScanGatewayActivity.this,model.getUuid(),model.getMac());
            }
        });
    }

    @Override
    public void nofiyData(String mac) {
        if(!hasExit(mac,infos)){
            try {
                JSONObject object = new JSONObject(mac);
                ScanGatewayModel model = new ScanGatewayModel();
                model.setMac(object.getString("mac"));
                model.setUuid(object.getString("uuid"));
                infos.add(model);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if(infos.size()>0){
                textEmpty.setVisibility(View.GONE);
            }else{
                textEmpty.setVisibility(View.VISIBLE);
            }
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Returns false only for well-formed JSON whose log is "ddzd" and whose mac matches no listed
     * entry. Malformed JSON, a missing field or another log value all return true, so the reply is
     * treated as already known and skipped.
     */
    private boolean hasExit(String info,ArrayList<ScanGatewayModel> list) {
        try {
            JSONObject object = new JSONObject(info);
            if("ddzd".equals(object.getString("log")))
            {
                String mac = object.getString("mac");
                for (ScanGatewayModel scanGatewayModel : list) {
                    if (scanGatewayModel.getMac().equals(mac)) {
                        return true;
                    }
                }
                return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return true;
    }
}
