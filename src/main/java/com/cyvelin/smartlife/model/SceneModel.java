/*
 * Holds a scene's name, picture number, three boolean flags and its list of BaseSceneModel
 * entries. A copy constructor gives a new list holding the same entries.
 */
package com.cyvelin.smartlife.model;

import java.util.ArrayList;
import java.util.List;

public class SceneModel {
    private String name;
    private int pic;

    private boolean ready2Delete;
    private boolean ready2Update;

    private boolean sceneischeck;

    private List<BaseSceneModel> listBase =  new ArrayList<>();

    public SceneModel() {
    }

    /**
     * A shallow copy. The new scene gets its own list, but it holds the same BaseSceneModel
     * objects, so editing an entry changes both scenes. Adding to or removing from one list does
     * not affect the other.
     */
    public SceneModel(SceneModel model) {
        this.name = model.getName();
        this.pic = model.getPic();
        this.ready2Delete = model.isReady2Delete();
        this.ready2Update = model.isReady2Update();
        this.sceneischeck = model.isSceneischeck();
        this.listBase.clear();
        this.listBase.addAll(model.getListBase());
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPic() {
        return pic;
    }

    public void setPic(int pic) {
        this.pic = pic;
    }

    public boolean isReady2Delete() {
        return ready2Delete;
    }

    public void setReady2Delete(boolean ready2Delete) {
        this.ready2Delete = ready2Delete;
    }

    public boolean isReady2Update() {
        return ready2Update;
    }

    public void setReady2Update(boolean ready2Update) {
        this.ready2Update = ready2Update;
    }

    public boolean isSceneischeck() {
        return sceneischeck;
    }

    public void setSceneischeck(boolean sceneischeck) {
        this.sceneischeck = sceneischeck;
    }

    public List<BaseSceneModel> getListBase() {
        return listBase;
    }

    /**
     * Keeps the caller's list object, so later changes made through either reference are seen by
     * both.
     */
    public void setListBase(List<BaseSceneModel> listBase) {
        this.listBase = listBase;
    }
}
