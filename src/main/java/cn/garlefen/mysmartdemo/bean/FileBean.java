/*
 * Carries one media file between screens as a Parcelable. The parcel constructor reads the fields
 * in the same order writeToParcel writes them: path, selected flag, type, download state, then
 * task id.
 */
package cn.garlefen.mysmartdemo.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A local picture or video of the media and record screens, with its selection and download
 * state (0 not downloaded, 1 downloading, 2 downloaded) and the AnyChat transfer task id.
 */
public class FileBean implements Parcelable {
    private String filePath;
    private boolean selected;
    private int fileType;
    private int downloadState;
    private int taskId;

    public FileBean() {
    }

    /**
     * Reads must follow writeToParcel field by field; a new field has to be added at the same
     * place in both, or every later field is read wrongly.
     */
    protected FileBean(Parcel in) {
        filePath = in.readString();
        // The boolean travels as a byte, 1 for true and 0 for false; any nonzero byte reads back
        // as true.
        selected = in.readByte() != 0;
        fileType = in.readInt();
        downloadState = in.readInt();
        taskId = in.readInt();
    }

    /**
     * Parcelable requires this static CREATOR field; Android uses it to rebuild single FileBean
     * objects and arrays from a parcel.
     */
    public static final Creator<FileBean> CREATOR = new Creator<FileBean>() {
        @Override
        public FileBean createFromParcel(Parcel in) {
            return new FileBean(in);
        }

        @Override
        public FileBean[] newArray(int size) {
            return new FileBean[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(filePath);
        // Same byte encoding the parcel constructor decodes.
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeInt(fileType);
        dest.writeInt(downloadState);
        dest.writeInt(taskId);
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * 1 for a video (a recording), 0 for a picture.
     */
    public int getFileType() {
        return fileType;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public int getTaskId() {
        return taskId;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }
}
