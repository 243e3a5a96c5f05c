/*
 * Logs a push-related event through TCAgent under a fixed event id, passing eventID as the label
 * and a one-entry map from eventID to label.
 */
package com.example.littleGame.service;

import android.content.Context;

import com.tendcloud.tenddata.TCAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 数据统计
 */
public class DataStatistics {

    /**
     * 推送数据统计
     * @param eventID 事件id
     */
    public static void onPushData(Context context, String eventID, String label) {
        Map<String, Object> map = new HashMap<>();
        map.put(eventID, label);
        TCAgent.onEvent(context, "log.1.1.7", eventID, map);
    }

}
