/*
 * Shows up to six key slots for the device whose MAC comes in the launching intent. Each slot
 * shows a bound device, a bound scene, or an empty placeholder. FreepPresenter receives every
 * click, dialog choice, activity result and event-bus registration. It calls back into bindDevN,
 * initDevNView, showThreeKey, showFourKey and initKey4Dialog to update the screen. Views must be
 * found in initView before initData runs, because initData attaches listeners and asks the
 * presenter to load data into those fields. The event-bus registration made at the end of setup is
 * undone in onDestroy.
 */
package com.cyvelin.smartlife.view.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.model.BaseSceneModel;
import com.cyvelin.smartlife.model.DeviceModel;
import com.cyvelin.smartlife.presenter.FreepPresenter;
import com.cyvelin.smartlife.util.manager.GetLocalImageManager;
import com.cyvelin.smartlife.view.BaseActivity;
import com.cyvelin.smartlife.view.iview.IFreepView;
import com.cyvelin.smartlife.widget.PercentLinearLayout;
import com.cyvelin.smartlife.widget.PercentRelativeLayout;
import com.cyvelin.smartlife.widget.TitleLayout;

public class FreepActivity extends BaseActivity implements IFreepView, View.OnClickListener {
    private TextView textView_confirm;
    /**
     * One clickable container per key. All six share this activity as their click listener, so the
     * presenter tells them apart by the view it receives.
     */
    private PercentRelativeLayout layout_key1, layout_key2, layout_key3, layout_key4, layout_key5, layout_key6;
    /**
     * Per-slot icon, filled by bindDevN with either a device off-state image or a scene image.
     */
    private ImageView image_dev1, image_dev2, image_dev3, image_dev4, image_dev5, image_dev6;
    private TextView text_dev1, text_dev2, text_dev3, text_dev4, text_dev5, text_dev6;
    /**
     * Per-slot room name. It is shown only for bound devices and hidden for scenes and empty
     * slots.
     */
    private TextView text_room1, text_room2, text_room3, text_room4, text_room5, text_room6;
    /**
     * Per-slot placeholder text. It is visible while the slot has nothing bound and hidden as soon
     * as bindDevN receives a non-null object.
     */
    private TextView text_null1, text_null2, text_null3, text_null4, text_null5, text_null6;
    /**
     * Row containers that showThreeKey and showFourKey hide to cut down the visible key count.
     */
    private PercentLinearLayout key_three_pl, key_four_pl;
    private TitleLayout titleLayout;

    /**
     * Builder and dialog of the most recent key-setup dialog. Both stay null until initKey4Dialog
     * runs, and each later call replaces them.
     */
    public AlertDialog.Builder builder_key;
    public AlertDialog dialog_key;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_freep);
        // The presenter is installed before initView and initData because initData calls
        // getPresenter().
        setPresenter(new FreepPresenter(this,this));
        // Every view field must be set here first, since initData dereferences the six key
        // layouts, textView_confirm and titleLayout.
        initView();
        initData();
    }

    public void initView() {
        textView_confirm = (TextView) findViewById(R.id.text_confirm);

        layout_key1 = (PercentRelativeLayout) findViewById(R.id.layout_key1);
        image_dev1 = (ImageView) findViewById(R.id.image_devimag1);
        text_dev1 = (TextView) findViewById(R.id.text_devname1);
        text_room1 = (TextView) findViewById(R.id.text_roomname1);
        text_null1 = (TextView) findViewById(R.id.text_null1);

        layout_key2 = (PercentRelativeLayout) findViewById(R.id.layout_key2);
        image_dev2 = (ImageView) findViewById(R.id.image_devimag2);
        text_dev2 = (TextView) findViewById(R.id.text_devname2);
        text_room2 = (TextView) findViewById(R.id.text_roomname2);
        text_null2 = (TextView) findViewById(R.id.text_null2);

        layout_key3 = (PercentRelativeLayout) findViewById(R.id.layout_key3);
        image_dev3 = (ImageView) findViewById(R.id.image_devimag3);
        text_dev3 = (TextView) findViewById(R.id.text_devname3);
        text_room3 = (TextView) findViewById(R.id.text_roomname3);
        text_null3 = (TextView) findViewById(R.id.text_null3);

        layout_key4= (PercentRelativeLayout) findViewById(R.id.layout_key4);
        image_dev4 = (ImageView) findViewById(R.id.image_devimag4);
        text_dev4 = (TextView) findViewById(R.id.text_devname4);
        text_room4 = (TextView) findViewById(R.id.text_roomname4);
        text_null4 = (TextView) findViewById(R.id.text_null4);

        layout_key5 = (PercentRelativeLayout) findViewById(R.id.layout_key5);
        image_dev5 = (ImageView) findViewById(R.id.image_devimag5);
        text_dev5 = (TextView) findViewById(R.id.text_devname5);
        text_room5 = (TextView) findViewById(R.id.text_roomname5);
        text_null5 = (TextView) findViewById(R.id.text_null5);

        layout_key6 = (PercentRelativeLayout) findViewById(R.id.layout_key6);
        image_dev6 = (ImageView) findViewById(R.id.image_devimag6);
        text_dev6 = (TextView) findViewById(R.id.text_devname6);
        text_room6 = (TextView) findViewById(R.id.text_roomname6);
        text_null6= (TextView) findViewById(R.id.text_null6);

        titleLayout = (TitleLayout) findViewById(R.id.title);

        key_three_pl = (PercentLinearLayout) findViewById(R.id.key_three_pl);
        key_four_pl = (PercentLinearLayout) findViewById(R.id.key_four_pl);
    }

    public void initData() {
        layout_key1.setOnClickListener(this);
        layout_key2.setOnClickListener(this);
        layout_key3.setOnClickListener(this);
        layout_key4.setOnClickListener(this);
        layout_key5.setOnClickListener(this);
        layout_key6.setOnClickListener(this);
        // The confirm text shares the same listener, so its taps also reach the presenter through
        // onClick.
        textView_confirm.setOnClickListener(this);
        titleLayout.setTitle(getString(R.string.set_key4));
        // The presenter loads slot data after all listeners are attached. Registration on the
        // event bus follows and is paired with unregisterEventBus in onDestroy.
        getPresenter().initData();
        getPresenter().registerEventBus();
    }

    @Override
    public FreepPresenter getPresenter() {
        // Narrows the base presenter to FreepPresenter. The cast holds because onCreate installs a
        // FreepPresenter before anything calls this.
        return (FreepPresenter) super.getPresenter();
    }

    @Override
    public void initKey4Dialog(DeviceModel deviceModel, int pos) {
        builder_key = new AlertDialog.Builder(this, R.style.MyDialog);
        // The title joins the localized label and the device name with a hyphen, so a device named
        // Lamp gives the label text, then "-Lamp".
        builder_key.setTitle(getString(R.string.dev_set) + "-" + deviceModel.getName());
        // Item index 0 is the select-device entry and index 1 the select-scene entry. The
        // presenter receives that index as which.
        String[] itemStr = {getString(R.string.select_dev), getString(R.string.select_scene)};
        // Copied into a final local so the anonymous item listener below can capture the key
        // position.
        final int key_pos = pos;
        builder_key.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Reads the field at click time, when create() further down has already assigned
                // it.
                dialog_key.dismiss();
            }
        });
        builder_key.setItems(itemStr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Hands over both the chosen item index and the key position, so the presenter
                // knows which slot to configure with which kind of target.
                getPresenter().onClick(dialog, which, key_pos);
            }
        });
        dialog_key = builder_key.create();
        // Not cancelable, so back presses and outside touches leave it open. It closes only
        // through the cancel button, a list choice, or keyDialogDismiss.
        dialog_key.setCancelable(false);
        dialog_key.show();
    }

    public static void startIntent(Context context, String mac) {
        Intent intent = new Intent(context, FreepActivity.class);
        // This extra key must match the one read back in getDevMac.
        intent.putExtra("mac", mac);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        getPresenter().onClick(v);
    }

    @Override
    public String getDevMac() {
        // Returns null when the activity was started without the mac extra, for example by an
        // intent not built through startIntent.
        return getIntent().getStringExtra("mac");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The whole result, including requestCode, goes to the presenter. The base implementation
        // is not called.
        getPresenter().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void keyDialogDismiss() {
        // Precondition: initKey4Dialog must have run, because dialog_key is null until then.
        dialog_key.dismiss();
    }

    @Override
    public void bindDev1(Object object) {
        // A null object leaves the slot exactly as it was. Resetting it to the placeholder is the
        // job of initDev1View.
        if (object != null) {
            text_null1.setVisibility(View.GONE);
            image_dev1.setVisibility(View.VISIBLE);
            text_dev1.setVisibility(View.VISIBLE);
            // A DeviceModel shows the room and device name with the device's off-state image. A
            // BaseSceneModel hides the room line and shows the scene image. Any other type hides
            // the placeholder but sets no image or text.
            if (object instanceof DeviceModel) {
                text_room1.setVisibility(View.VISIBLE);
                DeviceModel deviceModel = (DeviceModel) object;
                // The icon is picked from the device type together with its light index.
                image_dev1.setImageResource(GetLocalImageManager.getManager().getDevOffImageId(deviceModel.getType(),deviceModel.getLightIndex()));
                text_room1.setText(deviceModel.getRoom().getName());
                text_dev1.setText(deviceModel.getName());
            }else if(object instanceof BaseSceneModel){
                text_room1.setVisibility(View.GONE);
                BaseSceneModel sceneModel = (BaseSceneModel) object;
                // getPic() is turned into its string form by concatenating an empty string,
                // because getSceneImage is given a string key.
                image_dev1.setImageResource(GetLocalImageManager.getManager().getSceneImage(sceneModel.getPic()+""));
                text_dev1.setText(sceneModel.getName());
            }
        }
    }

    @Override
    public void bindDev2(Object object) {
        // Same logic as bindDev1, applied to slot 2's views; null again leaves the slot untouched.
        if (object != null) {
            text_null2.setVisibility(View.GONE);
            image_dev2.setVisibility(View.VISIBLE);
            text_dev2.setVisibility(View.VISIBLE);
            if (object instanceof DeviceModel) {
                text_room2.setVisibility(View.VISIBLE);
                DeviceModel deviceModel = (DeviceModel) object;
                image_dev2.setImageResource(GetLocalImageManager.getManager().getDevOffImageId(deviceModel.getType(), deviceModel.getLightIndex()));
                text_room2.setText(deviceModel.getRoom().getName());
                text_dev2.setText(deviceModel.getName());
            } else if (object instanceof BaseSceneModel) {
                text_room2.setVisibility(View.GONE);
                BaseSceneModel sceneModel = (BaseSceneModel) object;
                image_dev2.setImageResource(GetLocalImageManager.getManager().getSceneImage(sceneModel.getPic() + ""));
                text_dev2.setText(sceneModel.getName());
            }
        }
    }

    @Override
    public void bindDev3(Object object) {
        // Same logic as bindDev1, applied to slot 3's views.
        if (object != null) {
            text_null3.setVisibility(View.GONE);
            image_dev3.setVisibility(View.VISIBLE);
            text_dev3.setVisibility(View.VISIBLE);
            if (object instanceof DeviceModel) {
                text_room3.setVisibility(View.VISIBLE);
                DeviceModel deviceModel = (DeviceModel) object;
                image_dev3.setImageResource(GetLocalImageManager.getManager().getDevOffImageId(deviceModel.getType(), deviceModel.getLightIndex()));
                text_room3.setText(deviceModel.getRoom().getName());
                text_dev3.setText(deviceModel.getName());
            } else if (object instanceof BaseSceneModel) {
                text_room3.setVisibility(View.GONE);
                BaseSceneModel sceneModel = (BaseSceneModel) object;
                image_dev3.setImageResource(GetLocalImageManager.getManager().getSceneImage(sceneModel.getPic() + ""));
                text_dev3.setText(sceneModel.getName());
            }
        }
    }

    @Override
    public void bindDev4(Object object) {
        // Same logic as bindDev1, applied to slot 4's views.
        if (object != null) {
            text_null4.setVisibility(View.GONE);
            image_dev4.setVisibility(View.VISIBLE);
            text_dev4.setVisibility(View.VISIBLE);
            if (object instanceof DeviceModel) {
                text_room4.setVisibility(View.VISIBLE);
                DeviceModel deviceModel = (DeviceModel) object;
                image_dev4.setImageResource(GetLocalImageManager.getManager().getDevOffImageId(deviceModel.getType(), deviceModel.getLightIndex()));
                text_room4.setText(deviceModel.getRoom().getName());
                text_dev4.setText(deviceModel.getName());
            } else if (object instanceof BaseSceneModel) {
                text_room4.setVisibility(View.GONE);
                BaseSceneModel sceneModel = (BaseSceneModel) object;
                image_dev4.setImageResource(GetLocalImageManager.getManager().getSceneImage(sceneModel.getPic() + ""));
                text_dev4.setText(sceneModel.getName());
            }
        }
    }

    @Override
    public void bindDev5(Object object) {
        // Same logic as bindDev1, applied to slot 5's views.
        if (object != null) {
            text_null5.setVisibility(View.GONE);
            image_dev5.setVisibility(View.VISIBLE);
            text_dev5.setVisibility(View.VISIBLE);
            if (object instanceof DeviceModel) {
                text_room5.setVisibility(View.VISIBLE);
                DeviceModel deviceModel = (DeviceModel) object;
                image_dev5.setImageResource(GetLocalImageManager.getManager().getDevOffImageId(deviceModel.getType(), deviceModel.getLightIndex()));
                text_room5.setText(deviceModel.getRoom().getName());
                text_dev5.setText(deviceModel.getName());
            } else if (object instanceof BaseSceneModel) {
                text_room5.setVisibility(View.GONE);
                BaseSceneModel sceneModel = (BaseSceneModel) object;
                image_dev5.setImageResource(GetLocalImageManager.getManager().getSceneImage(sceneModel.getPic() + ""));
                text_dev5.setText(sceneModel.getName());
            }
        }
    }

    @Override
    public void bindDev6(Object object) {
        // Same logic as bindDev1, applied to slot 6's views.
        if (object != null) {
            text_null6.setVisibility(View.GONE);
            image_dev6.setVisibility(View.VISIBLE);
            text_dev6.setVisibility(View.VISIBLE);
            if (object instanceof DeviceModel) {
                text_room6.setVisibility(View.VISIBLE);
                DeviceModel deviceModel = (DeviceModel) object;
                image_dev6.setImageResource(GetLocalImageManager.getManager().getDevOffImageId(deviceModel.getType(), deviceModel.getLightIndex()));
                text_room6.setText(deviceModel.getRoom().getName());
                text_dev6.setText(deviceModel.getName());
            } else if (object instanceof BaseSceneModel) {
                text_room6.setVisibility(View.GONE);
                BaseSceneModel sceneModel = (BaseSceneModel) object;
                image_dev6.setImageResource(GetLocalImageManager.getManager().getSceneImage(sceneModel.getPic() + ""));
                text_dev6.setText(sceneModel.getName());
            }
        }
    }

    @Override
    public void initDev6View() {
        // Restores slot 6 to its empty state: placeholder shown, and image, name and room gone.
        // bindDev6 reverses this.
        text_null6.setVisibility(View.VISIBLE);
        image_dev6.setVisibility(View.GONE);
        text_dev6.setVisibility(View.GONE);
        text_room6.setVisibility(View.GONE);
    }

    @Override
    public void initDev5View() {
        // Empty-state reset for slot 5, the inverse of bindDev5.
        text_null5.setVisibility(View.VISIBLE);
        image_dev5.setVisibility(View.GONE);
        text_dev5.setVisibility(View.GONE);
        text_room5.setVisibility(View.GONE);
    }

    @Override
    public void initDev4View() {
        // Empty-state reset for slot 4, the inverse of bindDev4.
        text_null4.setVisibility(View.VISIBLE);
        image_dev4.setVisibility(View.GONE);
        text_dev4.setVisibility(View.GONE);
        text_room4.setVisibility(View.GONE);
    }

    @Override
    public void initDev3View() {
        // Empty-state reset for slot 3, the inverse of bindDev3.
        text_null3.setVisibility(View.VISIBLE);
        image_dev3.setVisibility(View.GONE);
        text_dev3.setVisibility(View.GONE);
        text_room3.setVisibility(View.GONE);
    }

    @Override
    public void initDev2View() {
        // Empty-state reset for slot 2, the inverse of bindDev2.
        text_null2.setVisibility(View.VISIBLE);
        image_dev2.setVisibility(View.GONE);
        text_dev2.setVisibility(View.GONE);
        text_room2.setVisibility(View.GONE);
    }

    @Override
    public void initDev1View() {
        // Empty-state reset for slot 1, the inverse of bindDev1.
        text_null1.setVisibility(View.VISIBLE);
        image_dev1.setVisibility(View.GONE);
        text_dev1.setVisibility(View.GONE);
        text_room1.setVisibility(View.GONE);
    }

    @Override
    public void showThreeKey() {
        // Hides key_three_pl. Nothing in this class makes it visible again.
        key_three_pl.setVisibility(View.GONE);
    }

    @Override
    public void showFourKey() {
        // Hides key_four_pl. Nothing in this class makes it visible again.
        key_four_pl.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in initData, so the presenter stops getting events once the
        // activity is gone.
        getPresenter().unregisterEventBus();
    }
}
