/*
 * Logs in with the account and password saved in SharePreUtil and, on success, opens
 * DoorBellHomeActivity. If either value is missing or the login fails, the activity stays on its
 * own layout, and a failure also shows a toast.
 */
package cn.garlefen.mysmartdemo.doorbell;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;

import cn.garlefen.mysmartdemo.R;
import cn.garlefen.mysmartdemo.bean.DoorBellUser;
import cn.garlefen.mysmartdemo.control.ControlCenter;
import cn.garlefen.mysmartdemo.http.action.DoorBellAction;
import cn.garlefen.mysmartdemo.http.interfaces.HttpCallBackListener;
import cn.garlefen.mysmartdemo.util.SharePreUtil;
import cn.garlefen.mysmartdemo.util.ToastUtil;

public class PrepareActivity extends Activity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prepare);
        init();
    }
    public void init(){
        //获取登录信息。
        SharePreUtil sharePreUtil = SharePreUtil.getInstance(this);
        String account = sharePreUtil.getString("account", "");
        String pwd = sharePreUtil.getString("pwd", "");
        Log.d("intoMaindoor", "intoMain:account: "+account);
        // Both credentials must be non-empty; otherwise no login request is made.
        if ("".equals(account) || "".equals(pwd)) return;
        DoorBellAction.getInstance(PrepareActivity.this).loginDoorBell(account, pwd, new HttpCallBackListener<DoorBellUser>() {
            @Override
            public void onSuccess(DoorBellUser doorBellUser) {
                // Mark the global login flag before starting home, pass the user as a Serializable
                // extra under "doorbellUser", and finish so Back does not return to this screen.
                ControlCenter.sIsLogin=true;
                Intent intent=new Intent(PrepareActivity.this,DoorBellHomeActivity.class);
                Bundle bundle=new Bundle();
                bundle.putSerializable("doorbellUser",doorBellUser);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
            }

            @Override
            public void onFailure(String message) {
                Log.d("intoMaindoor", "onFailure: "+message);

                // The server's message is appended to the localized login error text.
                ToastUtil.showToast(PrepareActivity.this, getString(R.string.login_error) + message);
            }
        });
    }
}
