package com.cyvelin.smartlife.model.manager;

import com.cyvelin.smartlife.model.FamilyModel;
import com.cyvelin.smartlife.model.SceneModel;
import com.cyvelin.smartlife.util.Tools;

/**
 * Singleton for looking up scenes in the current family.
 */
public class SceneManager {
    private volatile static SceneManager sceneManager;

    public static SceneManager getSceneManager(){
        if (sceneManager==null) {
            synchronized (SceneManager.class) {
                if (sceneManager == null) {
                    sceneManager = new SceneManager();
                }
            }
        }
        return sceneManager;
    }

    /**
     * Returns the first scene whose name matches by pinyin, or null when there is no family or no
     * match; keyWord must not be null.
     */
    public SceneModel getSceneBySimilarName(String keyWord){
        keyWord = keyWord.toLowerCase();
        FamilyModel familyModel = FamilyManager.getFamilyManager().getCurrentFamily();
        if (familyModel!=null){
            Tools tools = new Tools();
            for (SceneModel sceneModel :familyModel.getScenes()){
                if (tools.isSamePinYin(sceneModel.getName(),keyWord)){
                    return sceneModel;
                }
            }
        }
        return null;
    }
}
