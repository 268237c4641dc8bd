/*
 * One gateway's detail screen, opened from the gateway list with the gateway's uuid: shows its
 * name, uuid, address, state and module versions, and offers rename (family owner only), refresh,
 * restart, delete and firmware update through ThisGatewayPresenter.
 */
package com.cyvelin.smartlife.view.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.model.GatewayModel;
import com.cyvelin.smartlife.model.manager.FamilyManager;
import com.cyvelin.smartlife.util.Listener.OnGatewayNetChangeListener;
import com.cyvelin.smartlife.util.manager.MqttManager;
import com.cyvelin.smartlife.presenter.ThisGatewayPresenter;
import com.cyvelin.smartlife.view.BaseActivity;
import com.cyvelin.smartlife.view.iview.IThisGatewayView;
import com.cyvelin.smartlife.widget.HintDialog;

public class ThisGatewayActivity extends BaseActivity implements IThisGatewayView, View.OnClickListener, OnGatewayNetChangeListener {
    private String uuid = "";
    private ImageView image_back, image_edit;
    private TextView text_name, text_uuid, text_ip, text_state, text_version;
    private Button button_update;
    private View layout_refresh, layout_resetgateway, layout_delectgateway;
    private AlertDialog dialog_edit;
    private EditText edit_name;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thisgateway);
        // The uuid is read before the presenter is created and initData runs, so getGatewayUuid
        // already returns it; getStringExtra gives null when the extra is absent, which replaces
        // the "" default.
        uuid = getIntent().getStringExtra("uuid");
        setPresenter(new ThisGatewayPresenter(this, this));
        // Views are looked up and dialogs built before the presenter starts, because callbacks
        // such as bindGatewayMessge and setEditVis write straight into these fields.
        initView();
        getPresenter().registerEventBus();
        getPresenter().initData();
        // The gateway's hardware report (cmd 1001, asked by the refresh item) comes back here.
        MqttManager.getMqttManager().setOnGatewayNetChangeListener(this);
    }

    /** Shows the cached gateway again, on the main thread (MqttManager calls from its own). */
    private void rebind() {
        // Rereads the gateway from FamilyManager rather than taking data from the callback, so the
        // screen shows whatever the cache holds at that moment; a gateway missing from the cache
        // comes back null and bindGatewayMessge then leaves the views unchanged.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bindGatewayMessge(FamilyManager.getFamilyManager().getGateway(uuid));
            }
        });
    }

    /**
     * The online, offline and refresh-done callbacks all just redraw from the cache, so the state
     * text follows the gateway's current getOnline() value.
     */
    @Override
    public void onGatewayOffline() {
        rebind();
    }

    @Override
    public void onGatewayOnline() {
        rebind();
    }

    @Override
    public void setGatewayMac(String mac) {
    }

    @Override
    public void setGatewayRouterMac(String mac) {
    }

    @Override
    public void setGatewaySoftwareVer(String version) {
    }

    @Override
    public void setGatewayHardwareVer(String version) {
    }

    @Override
    public void setBindIp(String ip) {
    }

    @Override
    public void refreshGatewayDone() {
        rebind();
    }

    public void initView() {
        image_back = (ImageView) findViewById(R.id.image_back);
        image_edit = (ImageView) findViewById(R.id.image_edit);
        text_name = (TextView) findViewById(R.id.text_gateway_name);
        text_uuid = (TextView) findViewById(R.id.text_gateway_uuid);
        text_ip = (TextView) findViewById(R.id.text_gateway_ip);
        text_state = (TextView) findViewById(R.id.text_gateway_state);
        text_version = (TextView) findViewById(R.id.text_gateway_version);
        button_update = (Button) findViewById(R.id.button_update);
        layout_refresh = findViewById(R.id.layout_refresh);
        layout_resetgateway = findViewById(R.id.layout_resetgateway);
        layout_delectgateway = findViewById(R.id.layout_delectgateway);
        image_back.setOnClickListener(this);
        image_edit.setOnClickListener(this);
        button_update.setOnClickListener(this);
        layout_refresh.setOnClickListener(this);
        layout_resetgateway.setOnClickListener(this);
        layout_delectgateway.setOnClickListener(this);

        // The layout from the family-name dialog is reused and only its title text is swapped; its
        // edit field becomes edit_name.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_editfamily, null);
        ((TextView) view.findViewById(R.id.text_title)).setText(getString(R.string.update_name));
        edit_name = (EditText) view.findViewById(R.id.edit_family);
        // The cancel and affirm buttons get this activity as their listener, so they reach the
        // presenter through onClick like the screen's other views.
        view.findViewById(R.id.button_cancel).setOnClickListener(this);
        view.findViewById(R.id.button_affirm).setOnClickListener(this);
        // The dialog is created once here and shown again for each rename; because it cannot be
        // cancelled, only dismissDialog closes it, after the presenter handles cancel or affirm.
        dialog_edit = new AlertDialog.Builder(this).setView(view).create();
        dialog_edit.setCancelable(false);
    }

    /**
     * The extra key "uuid" must match the one onCreate reads.
     */
    public static void startIntent(Context context, String uuid) {
        Intent intent = new Intent(context, ThisGatewayActivity.class);
        intent.putExtra("uuid", uuid);
        context.startActivity(intent);
    }

    @Override
    public ThisGatewayPresenter getPresenter() {
        return (ThisGatewayPresenter) super.getPresenter();
    }

    @Override
    public void onClick(View v) {
        // Every click, including the two buttons in the rename dialog, goes to the presenter,
        // which tells them apart by the view passed in.
        getPresenter().onClick(v);
    }

    @Override
    public String getGatewayUuid() {
        return uuid;
    }

    @Override
    public void bindGatewayMessge(GatewayModel gateway) {
        // A null gateway, for example one no longer in the cache, leaves the last shown values in
        // place.
        if (gateway == null) return;
        text_name.setText(gateway.getName());
        text_uuid.setText(gateway.getUuid());
        // The empty-string concatenation turns the bind IP into text whatever its type.
        text_ip.setText("" + gateway.getBindIp());
        // An online value of 0 shows offline, and any other value, such as 1, shows online.
        text_state.setText(gateway.getOnline() == 0 ? R.string.views_offline : R.string.views_online);
        // For example, a 433 version of 1.2 and an HA version of 3.0 show "433: 1.2  HA: 3.0",
        // with two spaces between the parts.
        text_version.setText("433: " + gateway.getVer_433() + "  HA: " + gateway.getVer_ha());
    }

    @Override
    public void bindGatewayName(String name) {
        text_name.setText(name);
    }

    @Override
    public void setEditVis(int visibility) {
        // Takes a View visibility constant such as View.VISIBLE or View.GONE.
        image_edit.setVisibility(visibility);
    }

    @Override
    public void setGatewayUpdateStr(String text, boolean canUpdate) {
        button_update.setText(text);
    }

    @Override
    public void showEditDialog() {
        // The field is prefilled with the name currently shown, so an unchanged confirm sends that
        // name back.
        edit_name.setText(text_name.getText());
        dialog_edit.show();
    }

    @Override
    public String getEditNameText() {
        // Trimmed, so an entry of spaces only comes back as an empty string.
        return edit_name.getText().toString().trim();
    }

    @Override
    public void dismissDialog() {
        dialog_edit.dismiss();
    }

    @Override
    public void showDelectGatewayDialog() {
        // The dialog is constructed first, then its positive button is set through the static
        // HintDialog.builder, and only then is it shown; showDialog must come last so the button
        // is already in place.
        HintDialog dialog = new HintDialog(this, getString(R.string.views_delect_gateway),
                getString(R.string.confirm) + getString(R.string.views_delect_gateway) + "?", false);
        HintDialog.builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The presenter deletes only when its last argument is 1 (confirmed).
                getPresenter().onClick(dialog, which, 1);
            }
        });
        dialog.showDialog();
    }

    @Override
    protected void onDestroy() {
        // The MQTT listener is cleared before the presenter unregisters, so MqttManager stops
        // calling rebind on a destroyed activity.
        MqttManager.getMqttManager().setOnGatewayNetChangeListener(null);
        getPresenter().unregisterEventBus();
        super.onDestroy();
    }
}
