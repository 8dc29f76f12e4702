/*
 * Static facade over a singleton map that keeps temporary values per caller class, keyed first by
 * the class's name and then by a data key. Values live only in memory for the life of the process.
 * Passing a null class throws when its name is read.
 */
package com.galvirel.futuresnews.datamanager;

import java.util.HashMap;
import java.util.Map;

public class UserOperationTempDataManager {
    private static UserOperationTempDataManager instance = new UserOperationTempDataManager();

    private Map<String, Map<String, Object>> fullData;

    private UserOperationTempDataManager() {
        fullData = new HashMap<String, Map<String, Object>>();
    }

    public static UserOperationTempDataManager getInstance() {
        return instance;
    }

    /**
     * Creates the per-class map on first use, then stores or overwrites the value. It returns true
     * on every path.
     */
    public static boolean setUerOperationTempData(Class<?> classId, String dataKey, Object dataValue) {
        UserOperationTempDataManager mng = getInstance();
        String classIdName = classId.getName();

        if(mng.fullData.containsKey(classIdName)) {
            Map<String, Object> firstMap = mng.fullData.get(classIdName);
            firstMap.put(dataKey, dataValue);
        } else {
            Map<String, Object> firstMap = new HashMap<String, Object>();
            firstMap.put(dataKey, dataValue);
            mng.fullData.put(classIdName, firstMap);
        }

        return true;
    }

    /**
     * Returns null when the class has stored nothing, when the key is absent, or when null was
     * stored under it.
     */
    public static Object getUerOperationTempData(Class<?> classId, String dataKey) {
        UserOperationTempDataManager mng = getInstance();
        String classIdName = classId.getName();
        Object o = null;

        if(mng.fullData.containsKey(classIdName)) {
            Map<String, Object> firstMap = mng.fullData.get(classIdName);
            o = firstMap.get(dataKey);
        }

        return o;
    }
}
