package cn.garlefen.mysmartdemo.bean;

/**
 * A file transfer the doorbell announces in its "MediaFile" answer: the file name and the
 * AnyChat transfer task id.
 */
public class AnyChatTask {
    private String name;
    private int tastId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTastId() {
        return tastId;
    }
}
