/*
 * Creates a room for the current family on the server. On success it adds the room to the local
 * family, posts an update event and closes the activity. initData must run before addRoom, because
 * addRoom reads family_id set there. The request runs in AddRoomTask; its result handling runs
 * back on the main thread and uses the name kept in room_name.
 */
package com.cyvelin.smartlife.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.model.RoomModel;
import com.cyvelin.smartlife.model.manager.FamilyManager;
import com.cyvelin.smartlife.util.EventMessage;
import com.cyvelin.smartlife.util.manager.NetManager;
import com.cyvelin.smartlife.util.means.ToastMessge;
import com.cyvelin.smartlife.view.BasePresenter;
import com.cyvelin.smartlife.view.fragment.RoomFragment;
import com.cyvelin.smartlife.view.iview.IAddRoomView;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class AddRoomPresenter extends BasePresenter{
    private Context context;
    private IAddRoomView iview;
    private String family_id;
    private String room_name;
    private int family_pos;

    public AddRoomPresenter(Context context,IAddRoomView iview){
        this.context = context;
        this.iview = iview;
    }

    public void initData(){
        // The id is kept as a string. addRoom skips the request when it is empty, and
        // doInBackground parses it back to an int.
        family_id = FamilyManager.getFamilyManager().getCurrentFamily().getId()+"";
        family_pos = FamilyManager.getFamilyManager().family_select_pos;
    }

    public void addRoom(String name){
        room_name = name;
        if(!family_id.isEmpty()){
            // The params are family id, room name and "0", in the order doInBackground reads them.
            new AddRoomPresenter.AddRoomTask().execute(family_id,room_name,"0");
        }
    }

    public class AddRoomTask extends AsyncTask<String,String,String> {

        @Override
        protected String doInBackground(String... strings) {
            String result = NetManager.getNetManager().addRoom(Integer.parseInt(strings[0]),strings[1],strings[2]);
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            try{
                // "SERVER_EXCEPTION" marks a failed request and gives the no-network toast.
                if(!s.equals("SERVER_EXCEPTION")){
                    JSONObject jsonObject = new JSONObject(s);
                    if(jsonObject.getBoolean("success")){
                        // The local room takes the id from the server, the default image "0.png"
                        // and the name saved by addRoom.
                        RoomModel room = new RoomModel();
                        room.setId(jsonObject.getInt("id"));
                        room.setRoom_img("0.png");
                        room.setName(room_name);
                        FamilyManager.getFamilyManager().getCurrentFamily().getRooms().add(room);
                        RoomFragment.addDot();
                        // Other screens that subscribe to EventBus can reload their room lists on
                        // this event.
                        EventBus.getDefault().post(new EventMessage("com.cyvelin.smartlifeUPDATE_ROOM"));
                        ((Activity)context).finish();
                    }
                    // The server's info text is shown for both accepted and rejected replies.
                    String info = jsonObject.getString("info");
                    ToastMessge.showMessage(context,info);
                }
                else {
                    ToastMessge.showMessage(context,context.getString(R.string.not_network));
                }
            }catch(Exception e){
                ToastMessge.showMessage(context,context.getString(R.string.action_failed));
            }
        }
    }
}
