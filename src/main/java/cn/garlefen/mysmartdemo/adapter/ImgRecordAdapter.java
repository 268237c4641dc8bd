/*
 * Binds a list of folders to rows that each hold a date header and an image grid. loadData swaps
 * in the folder list and setCbVisiable switches selection mode; both rebind every row. For a
 * non-empty directory, onBindViewHolder builds a FileBean for each .jpg or .png entry. It hands
 * them to a new ImgRecordItemAdapter together with the shared select-all CheckBox and the current
 * mode. A tap outside selection mode starts ImgRecordDescActivity with the tapped path, the
 * folder's whole image list and the tapped index.
 */
package cn.garlefen.mysmartdemo.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.garlefen.mysmartdemo.R;
import cn.garlefen.mysmartdemo.bean.FileBean;
import cn.garlefen.mysmartdemo.doorbell.ImgRecordDescActivity;
import cn.garlefen.mysmartdemo.widget.CustomGridLayoutManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ImgRecordAdapter extends RecyclerView.Adapter<ImgRecordAdapter.MyViewHolder> {
    /**
     * getItemCount reads this without a null check, so loadData has to run before the RecyclerView
     * lays out.
     */
    private List<File> mFiles;
    private Context mContext;
    private boolean isVisiable = false;
    private CheckBox choose_all;
    private SimpleDateFormat sdf;

    public ImgRecordAdapter(Context context, CheckBox choose_all) {
        mContext = context;
        this.choose_all = choose_all;

        // Header format: four-digit year, month and day with no separators.
        sdf = new SimpleDateFormat("yyyyMMdd");
    }

    public void loadData(List<File> files) {
        mFiles = files;
        notifyDataSetChanged();
    }

    public void setCbVisiable(boolean isVisiable) {
        this.isVisiable = isVisiable;
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.rv_img_record_item, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.itemView.setTag(position);
        File file = mFiles.get(position);
        // Empty folders and plain files bind nothing beyond a cleared header and grid.
        holder.tv_head.setText("");
        holder.rv_contents.setAdapter(null);
        // File.list() returns null for a non-directory or on an I/O error, and it is called again
        // at each use below, listing the folder anew each time.
        if (file.list() != null && file.list().length != 0) {
            if (file.isDirectory()) {
                List<FileBean> fileBeenList = new ArrayList<>();
                for (int i = 0; i < file.list().length; i++) {
                    // The header takes the last-modified date of whatever list() returns first,
                    // which has no guaranteed order and need not be an image. For entries
                    // {notes.txt, a.jpg}, the date comes from notes.txt and the grid gets one
                    // cell.
                    if (i == 0) {
                        File tempFile = new File(file.getAbsolutePath() + File.separator + file.list()[i]);
                        String date = sdf.format(new Date(tempFile.lastModified()));
                        holder.tv_head.setText(date + "");
                    }
                    String path = file.getAbsolutePath() + File.separator + file.list()[i];
                    if (path.endsWith(".jpg") || path.endsWith(".png")) {
                        FileBean fileBean = new FileBean();
                        fileBean.setFilePath(path);
                        fileBean.setSelected(false);
                        fileBeenList.add(fileBean);
                    }
                }
                // A new adapter is built on every bind, so check marks are restored by the item
                // adapter from DoorBellControlCenter.sFileBeanList, not kept here.
                ImgRecordItemAdapter adapter = new ImgRecordItemAdapter(mContext, R.layout.rv_img_record_item_item, fileBeenList, choose_all);
                CustomGridLayoutManager manager = new CustomGridLayoutManager(mContext,3);
                manager.setScrollEnable(false);
                holder.rv_contents.setLayoutManager(manager);
                holder.rv_contents.setAdapter(adapter);
                // Called after setAdapter; it runs notifyDataSetChanged on the new grid.
                adapter.setCbVisiable(isVisiable);
                adapter.setOnItemClickListener(new ImgRecordItemAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(FileBean filePath, int position) {
                        Intent intent = new Intent(mContext, ImgRecordDescActivity.class);
                        intent.putExtra("file_path", filePath.getFilePath());
                        // The cast holds because fileBeenList was built as an ArrayList, and this
                        // overload requires FileBean to be Parcelable.
                        intent.putParcelableArrayListExtra("fileBeenList", (ArrayList<FileBean>) fileBeenList);
                        intent.putExtra("index", position);
                        mContext.startActivity(intent);
                    }
                });
            }
        }

    }

    @Override
    public int getItemCount() {
        return mFiles.size();
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_head;
        RecyclerView rv_contents;

        MyViewHolder(View itemView) {
            super(itemView);
            tv_head = (TextView) itemView.findViewById(R.id.tv_head);
            rv_contents = (RecyclerView) itemView.findViewById(R.id.rv_contents);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, List<String> strings);
    }
}
