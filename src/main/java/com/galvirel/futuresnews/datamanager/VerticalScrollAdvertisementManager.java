/*
 * Eagerly created, in-memory holder for advertisement lists keyed by a tag string, typically one
 * of the two constants below. A tag has one list at a time.
 */
package com.galvirel.futuresnews.datamanager;

import com.galvirel.futuresnews.models.GetAppAdvertisementResultModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VerticalScrollAdvertisementManager {
    private static VerticalScrollAdvertisementManager instance = new VerticalScrollAdvertisementManager();
    private Map<String, List<GetAppAdvertisementResultModel.AppAdvertisementDataModel>> advertisementInfo;

    //广告数据在advertisementInfo中的键
    public static final String
            XUEXI_ADVERTISEMENT_TAG = "XUEXI_ADVERTISEMENT_TAG",    //学习
            GUANDIAN_ADVERTISEMENT_TAG = "GUANDIAN_ADVERTISEMENT_TAG";  //观点

    private VerticalScrollAdvertisementManager() {
        advertisementInfo = new HashMap<>();
    }

    /**
     * Stores the given list reference without copying and replaces any previous list under the
     * same key. Passing null stores null.
     */
    public void setAdvertisementInfo(String advKeyName, List<GetAppAdvertisementResultModel.AppAdvertisementDataModel> advList) {
        advertisementInfo.put(advKeyName, advList);
    }

    /**
     * Returns null for a key that was never set, as well as for one explicitly set to null.
     */
    public List<GetAppAdvertisementResultModel.AppAdvertisementDataModel> getAdvertisementInfo(String advKeyName) {
        return advertisementInfo.get(advKeyName);
    }

    public static VerticalScrollAdvertisementManager getInstance() {
        return instance;
    }
}
