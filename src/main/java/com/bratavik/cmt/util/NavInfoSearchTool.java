/*
 * Holds a private copy of navigation points set through init and filters that copy on each
 * searchTasks call.
 */
package com.bratavik.cmt.util;

import com.bratavik.cmt.database.NavInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Searches navigation points by name, address or code, ignoring case. An empty keyword gives
 * every point.
 */
public class NavInfoSearchTool {

    private List<NavInfo> mData = new ArrayList<NavInfo>();

    /**
     * A null list leaves the previous points unchanged. The tool keeps its own copy.
     */
    public void init(List<NavInfo> data) {
        if (data != null) {
            mData = new ArrayList<NavInfo>(data);
        }
    }

    /**
     * The matching points in their original order; never null.
     */
    public List<NavInfo> searchTasks(String keyWords) {
        List<NavInfo> result = new ArrayList<NavInfo>();
        // The keyword is trimmed, so a blank keyword also matches every point. Key and fields are
        // lowercased with the same locale, so case is ignored on both sides.
        String key = keyWords == null ? "" : keyWords.trim().toLowerCase(Locale.CHINA);
        for (NavInfo info : mData) {
            if (key.length() == 0 || contains(info.getName(), key) || contains(info.getAddress(), key)
                    || contains(info.getCode(), key)) {
                result.add(info);
            }
        }
        return result;
    }

    private static boolean contains(String text, String key) {
        // A null field never matches.
        return text != null && text.toLowerCase(Locale.CHINA).contains(key);
    }
}
