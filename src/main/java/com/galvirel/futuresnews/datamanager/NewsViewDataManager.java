/*
 * Process-wide, in-memory store of per-screen view state, nested as category name, then category
 * id, then data key, then value. Callers write with setViewData and read with getViewData, passing
 * the same name, id and key, and clearViewData removes one key across every category. The single
 * instance is created eagerly. The plain HashMaps have no synchronization, so concurrent writers
 * would have to coordinate outside this class. Nothing here is persisted, so all values are lost
 * when the process ends.
 */
package com.galvirel.futuresnews.datamanager;

import android.annotation.SuppressLint;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class NewsViewDataManager {
    private static NewsViewDataManager instance = new NewsViewDataManager();

    /**
     * Outer key is the category name, middle key the category id, and inner key one of the KEY_
     * constants or any other caller-chosen string.
     */
    private Map<String, HashMap<Integer, HashMap<String, Object>>> viewDataNoSave;

    //顶部轮播图数据列表
    public static final String KEY_CYCLIC_VIEWPAGE_DATA_LIST = "KEY_CYCLIC_VIEWPAGE_DATA_LIST",
                    //当前选中项
                    KEY_CYCLIC_VIEWPAGE_CURRENT_SELECTED = "KEY_CYCLIC_VIEWPAGE_CURRENT_SELECTED";

    public static final String KEY_FIRST_GENERAL_NEWS_LIST = "KEY_FIRST_GENERAL_NEWS_LIST";

    //顶部金融老师所包含的分类列表
    public static final String KEY_TOP_INTERVIEW_CLASSIFICATION_LIST = "KEY_TOP_INTERVIEW_CLASSIFICATION_LIST";
    //顶部金融老师页面选中某一个分类的标志
    public static final String KEY_TOP_INTERVIEW_SELECTION = "KEY_TOP_INTERVIEW_SELECTION";
    //顶部金融老师列表中选中某条数据的标志
    public static final String KEY_TOP_INTERVIEW_TYPE_SELECTED = "KEY_TOP_INTERVIEW_TYPE_SELECTED";

    public static final String KEY_FIRST_TIME_DONE = "KEY_FIRST_TIME_DONE";

    public static final String KEY_COMMUNICATION_FAILED = "KEY_COMMUNICATION_FAILED";

    private NewsViewDataManager() {
        viewDataNoSave = new HashMap<>();
    }

    public static NewsViewDataManager getInstance() {
        return instance;
    }

    @SuppressLint("UseSparseArrays")
    public void setViewData(String categoryName, int categoryId, String dataKey, Object dataObj) {
        HashMap<Integer, HashMap<String, Object>> currMap1;
        if(!viewDataNoSave.containsKey(categoryName)) {
            currMap1 = new HashMap<Integer, HashMap<String, Object>>();
            viewDataNoSave.put(categoryName, currMap1);
        } else {
            currMap1 = viewDataNoSave.get(categoryName);
        }

        HashMap<String, Object> currMap2;
        if(!currMap1.containsKey(categoryId)) {
            currMap2 = new HashMap<String, Object>();
            currMap1.put(categoryId, currMap2);
        } else {
            currMap2 = currMap1.get(categoryId);
        }

        currMap2.put(dataKey, dataObj);
    }

    /**
     * Returns null both when any level is missing and when null was stored. Continuing the example
     * above, id 3 yields the stored value while id 4 yields null.
     */
    public Object getViewData(String categoryName, int categoryId, String dataKey) {
        Object ret = null;
        if(viewDataNoSave.containsKey(categoryName)) {
            HashMap<Integer, HashMap<String, Object>> currMap1 = viewDataNoSave.get(categoryName);
            if(currMap1.containsKey(categoryId)) {
                HashMap<String, Object> currMap2 = currMap1.get(categoryId);
                ret = currMap2.get(dataKey);
            }
        }

        return ret;
    }

    /**
     * 搜索所有Key为dataKey的对象，并将其清空
     * 注意：若在多处保存了名字相同的Key，会导致其他对象的Value也被清空
     * @param dataKey
     */
    public void clearViewData(String dataKey) {
        // Walks every category and id, removing the key wherever it appears. The now possibly
        // empty inner maps are left in place, so later setViewData calls reuse them.
        Set<String> firstMap = viewDataNoSave.keySet();
        for (String firstKey : firstMap) {
            HashMap<Integer, HashMap<String, Object>> firstValue = viewDataNoSave.get(firstKey);
            Set<Integer> secondMap = firstValue.keySet();

            for(Integer secondKey : secondMap) {
                HashMap<String, Object> secondValue = firstValue.get(secondKey);
                if (secondValue.containsKey(dataKey)) {
                    secondValue.remove(dataKey);
                }
            }
        }
    }
}
