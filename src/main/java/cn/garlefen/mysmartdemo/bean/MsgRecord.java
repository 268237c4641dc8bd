package cn.garlefen.mysmartdemo.bean;

/**
 * A doorbell message from the "notices" array; the whole record (id included) is sent back as
 * JSON to delete it.
 */
public class MsgRecord {
    private int id;
    private String title;
    private String contents;
    private boolean isSelect;

    public String getTitle() {
        return title;
    }

    public String getContents() {
        return contents;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setIsSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

    @Override
    public String toString() {
        return "MsgRecord{id=" + id + ", title='" + title + "', contents='" + contents + "'}";
    }
}
