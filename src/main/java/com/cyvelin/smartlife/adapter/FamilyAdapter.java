/*
 * Binds a list of FamilyModel entries to rows that show each name. Checked entries get grey text
 * on a rounded white background, and unchecked ones get white text with no background. setInfos
 * replaces the list and refreshes it. setGravity positions each row's main layout and, for
 * Gravity.LEFT, applies a grey-on-white style when a row is first inflated. setInfos must be
 * called before the list asks for rows, because getCount and getView read infos without a null
 * check.
 */
package com.cyvelin.smartlife.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.model.FamilyModel;
import com.cyvelin.smartlife.widget.PercentLinearLayout;

import java.util.ArrayList;

public class FamilyAdapter extends BaseAdapter {
    private ArrayList<FamilyModel> infos;
    private Context context;
    /**
     * Read only when a row is inflated, and setGravity does not refresh, so a later change reaches
     * only newly inflated rows.
     */
    private int gravity;

    public FamilyAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return infos.size();
    }

    @Override
    public Object getItem(int position) {
        return infos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            if (convertView != null && convertView.getTag() != null) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(context)
                        .inflate(R.layout.list_item_family_home, null);
                viewHolder.textView_familyname = convertView.findViewById(R.id.text_familyname);
                viewHolder.layout_main = convertView.findViewById(R.id.layout_main);
            }

            // Wrap-content params carrying the gravity replace the layout's own params for
            // layout_main, so a LinearLayout parent positions the row according to gravity.
            LinearLayout.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            layoutParams.gravity = gravity;

            viewHolder.layout_main.setLayoutParams(layoutParams);

            // Both check branches below set the text colour and background again on every bind, so
            // this styling is always overwritten.
            if (gravity == Gravity.LEFT) {
                viewHolder.textView_familyname.setTextColor(Color.parseColor("#808080"));
                viewHolder.layout_main.setBackgroundColor(Color.parseColor("#ffffff"));
            }
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        FamilyModel info = infos.get(position);
        viewHolder.textView_familyname.setText(info.getName());

        // Check state is applied on every bind, including recycled rows, so a reused view never
        // keeps the look of the entry it showed before.
        if (info.isCheck()) {
            viewHolder.textView_familyname.setTextColor(Color.parseColor("#808080"));
            viewHolder.layout_main.setBackgroundResource(R.drawable.shape_radius_white);
        } else {
            viewHolder.textView_familyname.setTextColor(Color.parseColor("#ffffff"));
            viewHolder.layout_main.setBackgroundResource(0);
        }

        return convertView;
    }

    public class ViewHolder {
        public TextView textView_familyname;
        public PercentLinearLayout layout_main;
    }

    public ArrayList<FamilyModel> getInfos() {
        return infos;
    }

    public void setInfos(ArrayList<FamilyModel> infos) {
        this.infos = infos;
        notifyDataSetChanged();
    }

    public int getGravity() {
        return gravity;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

}
