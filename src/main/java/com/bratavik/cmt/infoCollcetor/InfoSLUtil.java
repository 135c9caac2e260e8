/*
 * Keeps all pending monitoring records as one JSON array string under a single key in a private
 * SharedPreferences file. saveData reads that whole string, parses it, appends one record and
 * writes the whole array back. loadData returns the raw string, or null when nothing is stored,
 * and clear empties the whole preferences file.
 */
package com.bratavik.cmt.infoCollcetor;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bratavik.cmt.util.JsonUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 数据存储工具类
 */
public class InfoSLUtil {
    public static final String PREF_NAME = "upload_datas";
    public static final String PREF_KEY_SAVED_INFO = "saved_upload_info";

    /**
     * 将监控信息追加到已保存的列表中
     */
    public static void saveData(Context context,
            InfoCollectionEntity infoCollectionEntity) {
        // Read, append, rewrite: each save parses and reserialises every record still pending, so
        // the cost grows with the number stored.
        String serializableData = loadData(context);
        List<InfoCollectionEntity> collectionEntities;
        String data = null;
        try {
            // A null or empty stored value starts a new list, so the first save writes a
            // one-element array.
            if (!TextUtils.isEmpty(serializableData))
                collectionEntities = (List) JsonUtils.parseToArrayList(
                        serializableData, InfoCollectionEntity.class);
            else
                collectionEntities = new ArrayList<InfoCollectionEntity>();
            collectionEntities.add(infoCollectionEntity);
            data = JsonUtils.toString(collectionEntities);
        } catch (IOException e) {
            e.printStackTrace();
        }

        setStringPreferences(context, PREF_NAME, PREF_KEY_SAVED_INFO, data);
    }

    public static String loadData(Context context) {
        return getStringPreferences(context, PREF_NAME, PREF_KEY_SAVED_INFO,
                null);
    }

    /**
     * Clears every key in the upload_datas file, not only the saved-info key.
     */
    public static void clear(Context context) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences(
                PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.clear();
        editor.commit();
    }

    private static void setStringPreferences(Context context,
            String sharePrefrencesName, String key, String value) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences(
                sharePrefrencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(key, value);
        // commit writes synchronously and blocks the calling thread until the file is saved.
        editor.commit();
    }

    private static String getStringPreferences(Context context,
            String sharePrefrencesName, String key, String defaultValue) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences(
                sharePrefrencesName, Context.MODE_PRIVATE);
        return mSharedPreferences.getString(key, defaultValue);
    }

}
