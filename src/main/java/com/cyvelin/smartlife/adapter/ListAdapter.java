/*
 * Base adapter for a list that is either a flat list or a sequence of Category sections, each
 * section giving a title row followed by its items. Positions map onto sections by walking mList
 * and summing Category.getCount, which counts the title row too. That same walk drives getCount,
 * getItemViewType, getItem and getCategoryDataCount. Title rows are inflated and filled here and
 * cannot be clicked. Item rows go through ViewHolder.get and the abstract convert, which a
 * subclass implements.
 */
package com.cyvelin.smartlife.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.model.Category;

import java.util.List;

public abstract class ListAdapter extends BaseAdapter {

    private Context context;
    private int itemId;
    /**
     * Raw type so it can hold Category sections or any flat element type, as chosen by the
     * constructor or setList.
     */
    private List mList;
    private final int TYPE_TITLE = 0;
    private final int TYPE_ITEM = 1;
    private TextView tvTitle;
    private LayoutInflater inflater;

    public ListAdapter(Context context, List<Category> mList, int itemId) {
        this.context = context;
        this.mList = mList;
        this.itemId = itemId;
        inflater = LayoutInflater.from(context);
    }

    public <T> ListAdapter(List<T> mList, int itemId, Context context) {
        this.context = context;
        this.mList = mList;
        this.itemId = itemId;
        inflater = LayoutInflater.from(context);
    }

    /**
     * 作用：适配绑定数据
     * param：   convert 上下文继承与viewHoler
     *           item    当前对象
     */
    public abstract void convert(ViewHolder convert, Object item);

    @Override
    public int getCount() {
        // For sections the counts are summed: a section of count 3 and one of count 1 give 4. For
        // a flat list the count is its size.
        int count = 0;
        Object item;
        for (int i = 0; i < mList.size(); i++) {
            item = mList.get(i);
            if (item instanceof Category) {
                count += ((Category) item).getCount();
            } else {
                count = mList.size();
            }
        }
        return count;
    }

    @Override
    public int getViewTypeCount() {
        // Two types let the list recycle title and item views separately, which is why the title
        // branch can reuse convertView as a title layout.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = null;
        int p = 0;
        for (int i = 0; i < mList.size(); i++) {
            item = mList.get(i);
            if (!(item instanceof Category)) {
                return TYPE_ITEM;
            }
            Category category = (Category) item;
            // A position is a title when it falls exactly on a section's start offset: with
            // sections of 3 and 1, positions 0 and 3 are titles and 1 and 2 are items.
            if (position - p == 0) {// 头标题位置
                return TYPE_TITLE;
            }
            p += category.getCount();
        }
        return TYPE_ITEM;
    }


    @Override
    public Object getItem(int position) {
        Object item = null;
        int p = 0;
        for (int i = 0; i < mList.size(); i++) {
            item = mList.get(i);
            if (!(item instanceof Category)) {
                return mList.get(position);
            }
            Category category = (Category) item;
            int count = category.getCount();
            int sp1 = position - p;
            // sp1 is the offset inside the current section. With sections of 3 and 1, position 3
            // fails the first section because 3 is not below 3, so p moves to 3 and the second
            // section's getItem(0) is returned.
            if (sp1 < count) {
                return category.getItem(sp1);
            } else {
                p += count;
            }
        }
        return null;
    }
    @Override
    public long getItemId(int position) {
        // Ids are shifted by one, so position 0 has id 1.
        return position + 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_TITLE:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.lv_title, parent, false);
                }
                tvTitle = convertView.findViewById(R.id.tvTitle);
                // The title text is the toString of the section element at the title's offset.
                String title = getItem(position).toString();
                int count = getCategoryDataCount(position);
                // A section of count 1 holds only its title, so getCategoryDataCount gives 0 and "
                // (无)" is appended.
                if (count == 0)
                    title += " (无)";
                tvTitle.setText(title);

                break;
            case TYPE_ITEM:
                // ViewHolder.get receives the recycled view, the item layout id and the position;
                // the holder's convert view is what this branch returns.
                ViewHolder viewHolder = ViewHolder.get(context, convertView, parent, itemId, position);
                convert(viewHolder, getItem(position));
                convertView = viewHolder.getConvertView();
                break;
            default:
                break;
        }
        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        // Title rows are disabled, and areAllItemsEnabled returning false tells the list to ask
        // here for each row.
        int type = getItemViewType(position);
        if (type == TYPE_ITEM) {
            return true;
        } else
            return false;
    }

    public int getCategoryDataCount(int position) {
        Object item = null;
        int p = 0;
        for (int i = 0; i < mList.size(); i++) {
            item = mList.get(i);
            if (!(item instanceof Category)) {
                return mList.size();
            }
            Category category = (Category) item;
            int sp1 = position - p;
            int dataCount = category.getCount();
            if (sp1 < dataCount) {
                // Subtracts the title row, so a section of count 3 reports 2 data items.
                return category.getCount() - 1;
            } else {
                p += dataCount;
            }
        }
        return 0;
    }

    public void setList(List<Category> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    /**
     * Neither addItem nor removeItem calls notifyDataSetChanged, so callers must refresh after
     * changing the list.
     */
    public void addItem(Object value) {
        this.mList.add(value);
    }

    public void removeItem(int position) {
        this.mList.remove(position);
    }

    public void clear() {
        this.mList.clear();
        notifyDataSetChanged();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

}
