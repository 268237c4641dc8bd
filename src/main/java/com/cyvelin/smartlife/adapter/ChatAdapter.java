/*
 * Renders a chat transcript in which each entry is a map with a "sender" code and either a
 * "content" string or a "contentExtra" spannable. Sender 0 gets the user's layout and avatar; any
 * other sender gets the other-party layout and a fixed helper avatar. getView picks the layout and
 * view ids from the layout and views arrays by role, loads the avatar, then fills the text bubble.
 */
package com.cyvelin.smartlife.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.model.manager.UserManager;
import com.cyvelin.smartlife.util.Tools;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.List;

/**
 * 智能管家中聊天适配器
 */
public class ChatAdapter extends BaseAdapter {
    /*
     * 语音识别时"按住说话"按钮的在屏幕中的坐标
     */
    int[] btnSpeakLocation = new int[2];
    /*
     * 语音识别时"取消发送"按钮的在屏幕中的坐标
     */
    int[] layoutCancelLocation = new int[2];
    private Context context; // 上下文，其实就是当前的Activity对象
    /**
     * The caller's list itself is kept, and getCount and getView read from it on every call.
     */
    private List<HashMap<String, Object>> chatList; // 发送信息的集合

    int[] layout = new int[]{R.layout.item_chat_list_me, R.layout.item_chat_list_op}; // 二种布局文件

    /**
     * Ids come in pairs, one pair per role. Index role*2 is the avatar and role*2+1 is the text
     * bubble, so role 0 uses the first pair and role 1 the second.
     */
    int[] views = new int[]{R.id.meAvatar, R.id.meTextBub, R.id.opAvatar, R.id.opTextbub}; // 布局中元素id

    private class ViewHolder {
        private CircleImageView ivAvatar;
        private TextView tvContent;
    }


    /**
     * 构造方法
     */
    public ChatAdapter(Context context, List<HashMap<String, Object>> chatList) {
        this.chatList = chatList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return chatList.size();
    }

    @Override
    public Object getItem(int position) {
        return chatList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HashMap<String, Object> map = chatList.get(position);
        // Sender 2 is folded into role 1, so it is drawn like the other party, using layout[1],
        // avatar views[2] and text views[3].
        int role = (int) map.get("sender");
        if (role == 2) {
            role = 1;
        }
        ViewHolder v = null;
        if (convertView == null) {
            v = new ViewHolder();
        } else {
            v = (ViewHolder) convertView.getTag();
        }

        // A fresh view is inflated on every call and the holder's fields are reassigned from it,
        // so the tag set afterwards matches the current layout.
        convertView = LayoutInflater.from(context).inflate(layout[role == 0 ? 0 : 1], null);
        v.ivAvatar = ((CircleImageView) convertView.findViewById(views[role * 2 + 0]));
        if (role == 0) {
            // With a non-empty head value, a Base64 image stored in a local file named by the
            // username is tried first. When that read is empty or fails, the head value itself
            // goes to Glide. With no head value, the built-in avatar_1 is shown.
            if (UserManager.getUserManager().getCurrentUser(context).getHead().length() > 0) {
                String value = null;
                try {
                    value = Tools.readFile(context, UserManager.getUserManager().getCurrentUser(context).getUsername());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(value)) {
                    // Memory and disk caching are both turned off for this load.
                    Glide.with(context.getApplicationContext())
                            .load(Base64.decode(value, Base64.DEFAULT))
                            .dontAnimate()
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .centerCrop()
                            .into(v.ivAvatar);
                } else {
                    Glide.with(context.getApplicationContext())
                            .load(UserManager.getUserManager().getCurrentUser(context).getHead())
                            .dontAnimate()
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .centerCrop()
                            .into(v.ivAvatar);
                }
            } else {
                v.ivAvatar.setImageResource(R.mipmap.avatar_1);
            }
        } else {
            v.ivAvatar.setImageResource(R.mipmap.iv_speak_helper);
        }

        v.tvContent = ((TextView) convertView.findViewById(views[role * 2 + 1]));
        convertView.setTag(v);

        // A "contentExtra" entry takes precedence over "content", and LinkMovementMethod lets
        // clickable spans in it respond to taps.
        if (map.containsKey("contentExtra")) {
            v.tvContent.setText((SpannableString) map.get("contentExtra"));
            v.tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            v.tvContent.setText((String) map.get("content"));
        }
        return convertView;
    }
}
