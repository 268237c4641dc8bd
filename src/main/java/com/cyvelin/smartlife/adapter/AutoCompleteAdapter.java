/*
 * Supplies login-screen suggestions. names holds every candidate, and datas holds the current
 * matches shown in the popup. getFilter returns a Filter whose performFiltering keeps each name
 * that contains the typed text. Its publishResults then replaces datas and refreshes, so getCount
 * and getView reflect the last published filter run.
 */
package com.cyvelin.smartlife.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.cyvelin.smartlife.R;

import java.util.ArrayList;

/**
 * 登陆界面中自动完成文本的适配器
 */
public class AutoCompleteAdapter extends BaseAdapter implements Filterable {

    private Context context;
    /**
     * Starts empty, so no suggestions appear until the first filter result is published.
     */
    private ArrayList<String> datas;
    private String[] names;

    public AutoCompleteAdapter(Context context, String[] names) {
        super();
        this.context = context;
        this.names = names;
        datas = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public String getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view = LayoutInflater.from(context).inflate(
                R.layout.spinner_item_login, null);
        TextView tv_item = (TextView) view.findViewById(R.id.tv_item);
        tv_item.setText(datas.get(position));
        TextView line = (TextView) view.findViewById(R.id.login_item_line);
        // The divider line is hidden on the last row only; with three matches, for example, only
        // position 2 shows no line.
        if (position == datas.size() - 1) {
            line.setVisibility(View.GONE);
        } else line.setVisibility(View.VISIBLE);
        return view;

    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(
                    CharSequence constraint) {
                //自定义过滤规则
                FilterResults results = new FilterResults();
                ArrayList<String> contactData = new ArrayList<String>();
                // A null constraint leaves the match list empty. Matching is a plain
                // case-sensitive substring test: with names {"alice", "bob"} and input "li", only
                // "alice" is kept.
                if (constraint != null) {
                    for (String contact : names) {
                        if (contact.contains(constraint.toString())) {
                            contactData.add(contact);
                        }
                    }
                }
                //执行过滤操作
                results.values = contactData;
                results.count = contactData.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {
                //告诉适配器更新界面
                datas = (ArrayList<String>) results.values;
                notifyDataSetChanged();
            }
        };
        return filter;
    }

}
