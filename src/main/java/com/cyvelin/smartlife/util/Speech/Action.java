/*
 * Describes one operation: its name, the indexes it acts on, and an operation type code. Single
 * operations use index; operations with two sides use left_index and right_index.
 */
package com.cyvelin.smartlife.util.Speech;

import java.util.ArrayList;

public class Action {
    private String name;//操作名称 如 打开 关闭 升温 增大 播放 暂停
    //单个操作
    private ArrayList<Integer> index;//相对应的索引
    //多个操作
    private ArrayList<Integer> left_index;//左侧相对应的索引
    private ArrayList<Integer> right_index;//右侧相对应的索引
    private int oprate;//操作类型（花样播放、按加或按减、一般操作）


    public Action() {
    }

    /**
     * Copies field by field but keeps the same ArrayList instances, so changing a list through the
     * copy also changes it in the source Action.
     */
    public Action(Action action) {
        this.name = action.getName();
        this.index = action.getIndex();
        this.left_index = action.getLeft_index();
        this.right_index = action.getRight_index();
        this.oprate = action.getOprate();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<Integer> getIndex() {
        return index;
    }

    public void setIndex(ArrayList<Integer> index) {
        this.index = index;
    }

    public ArrayList<Integer> getLeft_index() {
        return left_index;
    }

    public void setLeft_index(ArrayList<Integer> left_index) {
        this.left_index = left_index;
    }

    public ArrayList<Integer> getRight_index() {
        return right_index;
    }

    public void setRight_index(ArrayList<Integer> right_index) {
        this.right_index = right_index;
    }

    public int getOprate() {
        return oprate;
    }

    public void setOprate(int oprate) {
        this.oprate = oprate;
    }
}
