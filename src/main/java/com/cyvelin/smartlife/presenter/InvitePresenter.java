/*
 * Drives the family invite screen: the confirm button sends the typed phone number with the view's
 * family id to the server on a background task, and the other button opens the system phone
 * picker. initContact reads every phone row from the contacts provider. It files each contact
 * under an A–Z or catch-all group by the pinyin head letter of its name, drops empty groups and
 * hands the list to the view. selectPhone and resetList then swap the view between a one-group
 * search result and the full list, so initContact has to run before either of them.
 */
package com.cyvelin.smartlife.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.view.View;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.model.Category;
import com.cyvelin.smartlife.model.ContactModel;
import com.cyvelin.smartlife.util.Tools;
import com.cyvelin.smartlife.util.manager.NetManager;
import com.cyvelin.smartlife.util.means.ToastMessge;
import com.cyvelin.smartlife.view.BasePresenter;
import com.cyvelin.smartlife.view.iview.IInviteView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class InvitePresenter extends BasePresenter {

    private Context context;
    private IInviteView iview;
    private List<Category> listContacts;//联系人集合
    private List<Category> listTemp;//搜索结果集合


    public InvitePresenter(Context context, IInviteView iview) {
        this.context = context;
        this.iview = iview;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_affirm:

                // The number is sent as typed; only an empty string is rejected here, with a
                // toast.
                String phone = iview.getCodeEditText();
                if (!phone.isEmpty()) {
                    // The family id is turned into a string because the task takes only strings,
                    // and doInBackground parses it back with Integer.parseInt.
                    new JoinFamilyTask().execute(
                            iview.getFamilyId() + "",
                            phone);
                } else {
                    ToastMessge.showMessage(context, context.getString(R.string.not_null));
                }

                break;
            case R.id.text_getcode:
                getLinkMan();
                break;
        }
    }

    /**
     * 调用系统联系人界面
     */
    public void getLinkMan() {
        // 启动获取联系人界面
        Intent pickContactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        ((Activity) context).startActivityForResult(pickContactIntent, 3);
    }

    /**
     * 通讯录读写权限申请回调
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only permission request code 3 is handled. When its first result is granted the picker
        // opens; otherwise, including an empty result array, a failure toast is shown.
        if (requestCode == 3) {// system permission
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getLinkMan();
            } else {
                ToastMessge.showMessage(context, context.getString(R.string.permission_failure));
            }
        }
    }

    /**
     * 初始化联系人数据
     */
    public void initContact() {
        //初始化联系人集合
        listContacts = new ArrayList<Category>();
        //添加ABCD。。。分组
        for (int i = 65; i <= 90; i++) {
            // Codes 65 through 90 are 'A' to 'Z', so the list starts with 26 letter groups, and
            // the "其他" group added next sits last at index 26.
            listContacts.add(new Category(String.valueOf((char) i)));
        }
        //添加其他分组
        listContacts.add(new Category("其他"));

        Tools tools = new Tools();
        // The query can return null, and then moveToNext throws; the cursor is closed after the loop.
        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
        while (cursor.moveToNext()) {
            String contact_name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            String contact_phone = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            // Spaces inside a stored number are removed by splitting on " " and joining the
            // pieces, e.g. "12 34 5" becomes "12345". Runs of spaces give empty pieces, which add
            // nothing.
            if (contact_phone.contains(" ")) {

                String[] nums = contact_phone.split(" ");
                contact_phone = "";
                for (String num : nums) {

                    contact_phone += num;
                }
            }
            ContactModel contact = new ContactModel(contact_name, contact_phone);
            // indexOf maps the head letter to its group; a head that matches no group title, such
            // as a digit, falls to the last group.
            int index = indexOf(tools.getPinYinHeadChar(contact_name));
            listContacts.get(index).addItem(contact);
        }
        cursor.close();
        // A group whose count is at most one is removed. j-- keeps the loop from skipping the
        // element that shifts into slot j after each removal.
        for (int j = 0; j < listContacts.size(); j++) {

            Category category = listContacts.get(j);

            if (category.getCount() <= 1) {
                listContacts.remove(category);
                j--;
            }
        }
        iview.bindListData(listContacts);
        // listTemp holds a single "搜索结果" group, whose items selectPhone refills on each search.
        listTemp = new ArrayList<Category>();
        listTemp.add(new Category("搜索结果"));
    }

    /**
     * Compares s with item 0 of each group in order and returns the first match. With no match it
     * returns the last index, or 0 when there is one group or none. Example: with all 27 groups,
     * an unmatched "#" gives 26.
     */
    private int indexOf(String s) {
        for (int i = 0; i < listContacts.size(); i++) {
            Category category = listContacts.get(i);
            String ti = (String) category.getItem(0);
            if (ti.equals(s)) {
                return i;
            }
        }
        if (listContacts.size() > 1) {
            return listContacts.size() - 1;
        } else {
            return 0;
        }
    }

    /**
     * 根据号码查找联系人
     *
     * @param phone
     */
    public void selectPhone(String phone) {
        // The result group is cleared first so results from earlier searches never pile up.
        listTemp.get(0).clearItem();
        for (Category<ContactModel> category : listContacts) {
            for (ContactModel contact : category.getmList()) {
                // This is a substring match on the space-free number, so "34" finds "12345" and an
                // empty query matches every contact.
                if (contact.phoneNumber.contains(phone)) {
                    //联系人匹配
                    listTemp.get(0).addItem(contact);
                }
            }
        }
        iview.updateList(listTemp);
    }

    /**
     * 重置列表
     */
    public void resetList() {
        iview.updateList(listContacts);
    }

    /**
     * 异步任务
     */
    public class JoinFamilyTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            return NetManager.getNetManager().inviteAddFamily(
                    Integer.parseInt(params[0]),
                    params[1]);
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // The literal "SERVER_EXCEPTION" result is treated as a network error; anything
                // else is parsed as JSON.
                if (!result.equals("SERVER_EXCEPTION")) {
                    JSONObject object = new JSONObject(result);
                    // On success the hosting activity is closed, and the server's info text is
                    // shown whether or not the call succeeded.
                    if (object.getBoolean("success")) {
                        ((Activity) context).finish();
                    }
                    ToastMessge.showMessage(context, object.getString("info"));
                } else {
                    ToastMessge.showMessage(context, context.getString(R.string.not_network));
                }
            } catch (Exception e) {
                // A parse error, a missing key or a null result all end here with a generic
                // failure toast.
                ToastMessge.showMessage(context, context.getString(R.string.action_failed));
            }
        }
    }
}
