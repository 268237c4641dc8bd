/*
 * Lists the current family's rooms with their pictures and lets the user whose uid matches the
 * family's parent rename a room, delete it, reset its picture, or replace the picture from the
 * gallery or camera. initData reads the user and family, then bindRoomData and getRoomImageData
 * start one download task per room plus one for the default image, and the task for the last room
 * binds the list. An item click stores the chosen room in click_itemroom and click_pos, which the
 * dialog handlers and every edit task read afterwards. Picture replacement is chained through
 * request codes: 0 or 1 start a crop with code 2, and the code 2 result is uploaded.
 */
package com.cyvelin.smartlife.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.AdapterView;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.model.RoomModel;
import com.cyvelin.smartlife.model.manager.FamilyManager;
import com.cyvelin.smartlife.model.manager.UserManager;
import com.cyvelin.smartlife.util.EventMessage;
import com.cyvelin.smartlife.util.manager.GetLocalImageManager;
import com.cyvelin.smartlife.util.manager.NetManager;
import com.cyvelin.smartlife.util.means.PhotoUtils;
import com.cyvelin.smartlife.util.means.ToastMessge;
import com.cyvelin.smartlife.view.BasePresenter;
import com.cyvelin.smartlife.view.activity.AddRoomActivity;
import com.cyvelin.smartlife.view.iview.IRoomManageView;
import com.cyvelin.smartlife.util.manager.ConstantManager;
import com.larksmart.emtmf.jni.EMTMFOptions;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class RoomManagePresenter extends BasePresenter {

    private Context context;
    private IRoomManageView iview;

    /**
     * Room list taken from the current family; bitmaps is kept parallel to it by index, with the
     * default room image as its last entry.
     */
    private ArrayList<RoomModel> infos;
    private ArrayList<Bitmap> bitmaps;
    /**
     * Set together by onItemClick and read later by the set dialog and the background tasks, so
     * they describe the last room tapped.
     */
    private RoomModel click_itemroom;
    private RoomModel add_info;

    /**
     * Stays -1 until initData has run.
     */
    private int user_id = -1; //当前用户
    private String family_pid = "";
    private int family_id;
    private int family_pos;
    private int click_pos = -1;

    /**
     * Static, so it is shared by every instance; it holds View.VISIBLE (0) or View.GONE and starts
     * at 0 until the last image task sets it.
     */
    private static int visibility;

    public RoomManagePresenter(Context context, IRoomManageView iview) {
        this.context = context;
        this.iview = iview;
    }

    /**
     * Needs a current user and a current family; getCurrentFamily() is dereferenced directly here.
     */
    public void initData(){
        user_id = UserManager.getUserManager().getCurrentUser(context).getUid();
        family_id = FamilyManager.getFamilyManager().getCurrentFamily().getId();
        family_pos = FamilyManager.getFamilyManager().family_select_pos;
        bindRoomData();
    }

    public void bindRoomData(){
        infos = FamilyManager.getFamilyManager().getCurrentFamily().getRooms();
        getRoomImageData();
    }

    public void getRoomImageData(){
        // The loop runs one step past the rooms: the extra step loads "0.png" as the default
        // image. For 3 rooms, positions 0 to 2 load each room's own image and position 3 loads
        // "0.png".
        bitmaps = new ArrayList<>();
        for (int i = 0 ; i < infos.size()+1 ; i++){
            if (i == infos.size()){
                new GetRoomImageTask().execute("0.png" ,i+"");
            }else {
                new GetRoomImageTask().execute(infos.get(i).getRoom_img(), i+"");
            }

        }
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id){
        // 0 is View.VISIBLE, so only the family's parent user gets the set dialog.
        if (visibility == 0) {
            click_itemroom = infos.get(position);
            click_pos = position;
            iview.initSetDialog(0);
            iview.showSetDialog();
        }
    }

    /**
     * Request codes: 0 is the gallery pick, 1 is the camera shot, and 2 is the crop result; the
     * first two both start a crop with code 2.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // The camera wrote to temp_image.jpg (see the change_image handler); it is
                    // cropped at a 1:1 aspect into fileCropUri at 480 by 480.
                    imageUri = Uri.fromFile(new File(Environment
                            .getExternalStorageDirectory(), "temp_image.jpg"));
                    cropImageUri = Uri.fromFile(fileCropUri);
                    PhotoUtils.cropImageUri((Activity) context, imageUri, cropImageUri, 1, 1, OUTPUT_X,
                            OUTPUT_Y, 2);
                    break;
                case 0:
                    if (EMTMFOptions.hasSdcard()) {
                        cropImageUri = Uri.fromFile(fileCropUri);
                        // Turns the picked content Uri into a file path; without one there is
                        // nothing to crop.
                        String path = PhotoUtils.getPath(context, data.getData());
                        if (path == null) {
                            break;
                        }
                        Uri newUri = Uri.parse(path);
                        // On API 24 and above a file Uri may not be handed to another app, so a
                        // FileProvider content Uri is built; the authority must match a provider
                        // declared for the app.
                        if (Build.VERSION.SDK_INT >= 24){
                            newUri = FileProvider.getUriForFile(context, "com.cyvelin.smartlife.provider",
                                    new File(newUri.getPath()));
                        }
                        PhotoUtils.cropImageUri((Activity) context, newUri, cropImageUri, 1, 1, OUTPUT_X,
                                OUTPUT_Y, 2);
                    } else {
                        ToastMessge.showMessage(context ,context.getString(R.string.not_sdk));
                    }

                    break;
                case 2:
                    // Reads the cropped file back; a null bitmap means no upload is started.
                    Bitmap bitmap = PhotoUtils.getBitmapFromUri(cropImageUri, context);
                    if (bitmap != null) {
                        new UpdateRoomBitmapTask().execute(bitmap);
                    }
                   break;
                default:
                    break;
            }
        }
    }

    private File fileUri = new File(Environment.getExternalStorageDirectory().getPath()
            + "/photo.jpg");
    /**
     * Crop destination on external storage, written by the crop step and read back for request
     * code 2.
     */
    private File fileCropUri = new File(Environment.getExternalStorageDirectory().getPath()
            + "/crop_photo.jpg");
    private Uri imageUri;
    private Uri cropImageUri;
    private Uri tempUri;
    // 输出图片尺寸
    private static final int OUTPUT_X = 480;
    private static final int OUTPUT_Y = 480;
    private Handler myHandler = new Handler();

    /**
     * Routes clicks from the title bar and the rename dialog.
     */
    public void onMyClick(View v){
        switch (v.getId()){
            case R.id.image_back:
                ((Activity)context).finish();
                break;
            case R.id.image_add:
                AddRoomActivity.startIntent(context);
                break;
            case R.id.button_cancel:
                iview.dismissEditDialog();
                break;
            case R.id.button_affirm:
                String edit_room_name = iview.getRoomEditText();
                // An empty name is ignored and the rename dialog stays open; the room id comes
                // from click_pos of the last item click.
                if (!edit_room_name.isEmpty()){
                    new EditRoomNameTask().execute( infos.get(click_pos).getId()+"", edit_room_name );
                }
                break;
        }
    }

    /**
     * The "set" dialog items are 0 choose picture, 1 reset picture, 2 rename and 3 delete, and
     * that dialog is closed after any choice.
     */
    public void onClick(DialogInterface dialog, int which, String DialogTag){
        switch (DialogTag){
            case "set":
                switch (which) {
                    case 0: //选择图片
                        iview.showImageDialog();
                        break;
                    case 2: //编辑名称
                        iview.setRoomEditText(click_itemroom.getName());
                        iview.showEditDialog();
                        break;
                    case 3: //删除当前房间
                        // Ids are passed as strings and parsed back to int in the task.
                        new DelectRoomTask().execute( click_itemroom.getId()+"" , family_id+"");
                        break;
                    case 1: //重置图片
                        new ResetRoomImageTask().execute(click_itemroom.getId()+"");
                        break;
                    default:
                        break;
                }
                iview.dismissSetDialog();
                break;
            case "change_image": //修改图片时选项
                switch (which) {
                    case 0:
                        // Result comes back to onActivityResult with request code 0.
                        Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
                        getImage.setType("image/*");
                        ((Activity)context).startActivityForResult(getImage, 0);
                        break;
                    case 1:
                        // The camera writes to temp_image.jpg, the same file request code 1 then
                        // crops.
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                Uri.fromFile(new File(Environment
                                        .getExternalStorageDirectory(), "temp_image.jpg")));
                        ((Activity)context).startActivityForResult(intent, 1);
                        break;
                    default: break;
                }
                break;
        }
    }

    /**
     * 重置图片
     */
    public class ResetRoomImageTask extends AsyncTask<String ,String, String>{
        @Override
        protected String doInBackground(String... param) {
            // param[0] is the room id as a string.
            return NetManager.getNetManager().resetRoomImg(Integer.parseInt(param[0]));
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                // "SERVER_EXCEPTION" marks a failed request; a null reply throws here and is
                // caught, showing action_failed.
                if (!s.equals("SERVER_EXCEPTION")) {
                    JSONObject j_object = new JSONObject(s);
                        if (j_object.getBoolean("success")){
                            RoomModel infor = infos.get(click_pos);
                            // "0.png" is the same default name getRoomImageData uses for the last
                            // slot.
                            infor.setRoom_img("0.png");
                            // The default image is the last entry of bitmaps, so it is copied into
                            // the reset room's slot.
                            bitmaps.set(click_pos ,bitmaps.get(bitmaps.size()-1));
                            infos.set(click_pos ,infor);
                            FamilyManager.getFamilyManager().getCurrentFamily().getRooms().set(click_pos ,infor);
                            iview.updateRoomView(infos ,bitmaps ,visibility);
                        }
                        // The server's info text is shown on success and on failure alike.
                        ToastMessge.showMessage(context,  j_object.getString("info"));
                } else {
                    ToastMessge.showMessage(context, context.getString(R.string.not_network));
                }
            } catch (Exception e) {
                ToastMessge.showMessage(context, context.getString(R.string.action_failed));
            }
        }
    }

    /**
     * 编辑名称
     */
    public class EditRoomNameTask extends AsyncTask<String ,String, String>{
        /**
         * Kept from doInBackground so onPostExecute can apply the new name.
         */
        String room_name = "";
        @Override
        protected String doInBackground(String... param) {
            room_name = param[1];
            // Same server call as the picture upload, with the image argument left empty.
            return NetManager.getNetManager().editRoom(Integer.parseInt(param[0]) ,param[1] ,"");
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                // This task checks for an empty reply as well as the "SERVER_EXCEPTION" marker
                // used by the other tasks.
                if (!s.isEmpty() && !s.equals("SERVER_EXCEPTION")) {
                    JSONObject j_object = new JSONObject(s);
                    if (j_object.getBoolean("success")){
                        click_itemroom.setName(room_name);
                        FamilyManager.getFamilyManager().getCurrentFamily().getRooms().set(click_pos ,click_itemroom);
                        iview.updateRoomView(FamilyManager.getFamilyManager().getCurrentFamily().getRooms() ,bitmaps ,visibility);
                        // Tells subscribers the room list changed; if this presenter is
                        // registered, its own handler also runs and appends one more copy of the
                        // last bitmap.
                        EventBus.getDefault().post(new EventMessage("com.cyvelin.smartlifeUPDATE_ROOM"));
                        ToastMessge.showMessage(context, context.getString(R.string.action_success));
                    } else {
                        ToastMessge.showMessage(context, j_object.getString("info"));
                    }
                } else {
                    ToastMessge.showMessage(context, context.getString(R.string.not_network));
                }
                // The rename dialog is closed on success, refusal and network failure, but not if
                // parsing throws.
                iview.dismissEditDialog();
            } catch (Exception e) {
                ToastMessge.showMessage(context, context.getString(R.string.action_failed));
            }
        }
    }

    /**
     * 修改图片
     */
    public class UpdateRoomBitmapTask extends AsyncTask<Bitmap ,String, String>{
        /**
         * Kept so the uploaded picture can be shown without downloading it again.
         */
        Bitmap bitmap;
        @Override
        protected String doInBackground(Bitmap... param) {
            bitmap = param[0];
            // Uses the same edit call as renaming, with the name left empty and the picture sent
            // as Base64.
            return NetManager.getNetManager().editRoom(click_itemroom.getId() ,""
                    ,GetLocalImageManager.getManager().bitmapToBase64(param[0]));
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                if (!s.equals("SERVER_EXCEPTION")) {
                    JSONObject j_object = new JSONObject(s);
                    if (j_object.getBoolean("success")) {
                        bitmaps.set(click_pos ,bitmap);
                        // The server's img_url becomes the room's new image name in the family's
                        // room list.
                        FamilyManager.getFamilyManager().getCurrentFamily().getRooms().get(click_pos).setRoom_img(j_object.getString("img_url"));
                        infos = FamilyManager.getFamilyManager().getCurrentFamily().getRooms();
                        iview.updateRoomView(infos ,bitmaps ,visibility);
                    }
                    ToastMessge.showMessage(context, j_object.getString("info"));
                } else {
                    ToastMessge.showMessage(context, context.getString(R.string.not_network));
                }
            } catch (Exception e) {
                ToastMessge.showMessage(context, context.getString(R.string.action_failed));
            }
        }
    }

    /**
     * 删除当前房间
     */
    public class DelectRoomTask extends AsyncTask<String ,String, String>{
        @Override
        protected String doInBackground(String... param) {
            // param[0] is the room id and param[1] the family id.
            return NetManager.getNetManager().delectRoom(Integer.parseInt(param[0]) ,Integer.parseInt(param[1]));
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                if (!s.equals("SERVER_EXCEPTION")) {
                    JSONObject j_object = new JSONObject(s);
                    if (j_object.getBoolean("success")) {
                        // Only the local infos list is changed. The view is refreshed from the
                        // family's room list, and bitmaps drops its entry for the removed room.
                        infos.remove(click_pos);
                        bitmaps.remove(click_pos);
                        iview.updateRoomView(FamilyManager.getFamilyManager().getCurrentFamily().getRooms() ,bitmaps ,visibility);
                    }
                    ToastMessge.showMessage(context, j_object.getString("info"));
                } else {
                    ToastMessge.showMessage(context, context.getString(R.string.not_network));
                }
            } catch (Exception e) {
                ToastMessge.showMessage(context, context.getString(R.string.action_failed));
            }
        }
    }

    //handle result
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventMessage s) {
        // Only the room-update action is handled; other actions fall through.
        String event = s.getAction();
        switch (event){
            case "com.cyvelin.smartlifeUPDATE_ROOM":
                // Re-reads the family's rooms so a room added elsewhere is included.
                infos = FamilyManager.getFamilyManager().getCurrentFamily().getRooms();
                // Appends the last (default) bitmap so that bitmaps keeps at least as many entries as
                // the refreshed room list after a room has been added elsewhere, and stays last.
                bitmaps.add(bitmaps.get(bitmaps.size()-1));
                iview.updateRoomView(infos ,bitmaps ,visibility);
                iview.refreshDone();
                break;
        }
    }

    /**
     * Must be paired with unregisterEventBus so the bus does not keep this presenter after the
     * screen closes.
     */
    public void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    public void unregisterEventBus(){
        EventBus.getDefault().unregister(this);
    }

    /**
     * 获取房间图片
     */
    public class GetRoomImageTask extends AsyncTask<String ,Bitmap, Bitmap>{
        /**
         * Position in the room list passed as param[1]; the default-image task gets infos.size().
         */
        int pos = -1;
        @Override
        protected Bitmap doInBackground(String... param) {
            pos = Integer.parseInt(param[1]);
            return NetManager.getNetManager().getImageById(ConstantManager.URL_GET_ROOM_IMAGE+param[0]);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            try {
               // Each result, null included, is appended in the order the tasks finish.
               bitmaps.add(bitmap);
               // Binding happens only when the task for the last room (pos == size - 1) finishes;
               // for 3 rooms that is pos 2, not the default-image task at pos 3. A null image at
               // any other position only closes the load dialog.
               if (bitmap != null || pos == infos.size() -1){
                   if (pos == infos.size() -1){ //list循环获取完成，再bind
                       // Shows the add button and enables item clicks only for the family's parent
                       // user.
                       if (user_id == FamilyManager.getFamilyManager().getCurrentFamily().getParent().getUid()){
                           visibility = View.VISIBLE;
                       }else {
                           visibility = View.GONE;
                       }
                       iview.setAddImageVisible(visibility);
                       iview.bindListRoom(infos ,bitmaps ,visibility);
                       iview.dismissLoadDialog();
                   }
               }else {
                   iview.dismissLoadDialog();
               }
            } catch (Exception e) {
            }
        }
    }

}
