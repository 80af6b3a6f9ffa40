package com.tortemex.util.model;

import java.util.HashMap;

/**
 * Models owned by a screen, by key. The screen calls releaseAll() when it is destroyed.
 */
public class ModelManageQueue {
    private final HashMap<String, AbstractModel> mModels = new HashMap<String, AbstractModel>();

    public synchronized void addTaskModel(String key, AbstractModel model) {
        mModels.put(key, model);
    }

    public synchronized void releaseAll() {
        for (AbstractModel model : mModels.values()) {
            model.release();
        }
        mModels.clear();
    }
}
