/*
 * Helpers that update rows of the pathInfo table with hand-written SQL run through
 * OrmDBUtil.executeSql. The list method loops over the single-path update, which matches a row by
 * main task id plus the path's number. The other method reassigns a path's mainTaskId, finding the
 * row by its id.
 */
package com.bratavik.cmt.database;

import com.bratavik.cmt.entity.PathInfo;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

import java.sql.SQLException;
import java.util.ArrayList;

public class SqlUtils {

    public static void updatePathInfos(OrmLiteSqliteOpenHelper ormHelper, String mainTaskId, ArrayList<PathInfo> pathInfo)
            throws SQLException {
        // Each path is its own update call. An empty list does nothing, and the first SQLException
        // ends the loop.
        for (PathInfo path : pathInfo) {
            updatePathInfo(ormHelper, mainTaskId, path);
        }
    }

    public static void updatePathInfo(OrmLiteSqliteOpenHelper ormHelper, String mainTaskId, PathInfo pathInfo)
            throws SQLException {

        Class<PathInfo> clazz = PathInfo.class;
        String sql = "update pathInfo set siteId=?,name=?,type=?,status=?,lng=?,lat=?,startTime=?,endName=?,gStartTime=?,gEndTime=?,siteCode=?,siteName=?,preInitTime=?,preOutTime=? where mainTaskId=? and number=?";
        // Sixteen values are bound in placeholder order, so reordering either the SQL or this
        // array binds values to the wrong columns. Numeric fields go through String.valueOf, so
        // type 3 becomes "3".
        String[] args = {
                pathInfo.getSiteId(), pathInfo.getName(), String.valueOf(pathInfo.getType()), String.valueOf(pathInfo.getStatus()), pathInfo.getLng(),
                pathInfo.getLat(), String.valueOf(pathInfo.getStartTime()), String.valueOf(pathInfo.getEndTime()), String.valueOf(pathInfo.getGStartTime()),
                String.valueOf(pathInfo.getGEndTime()),
                pathInfo.getSiteCode(), pathInfo.getSiteName(), String.valueOf(pathInfo.getPreInitTime()), String.valueOf(pathInfo.getPreOutTime()),
                mainTaskId, String.valueOf(pathInfo.getNumber())
        };
        OrmDBUtil.executeSql(ormHelper, clazz, sql, args);
    }

    public static void updatePathInfoMainTaskId(OrmLiteSqliteOpenHelper ormHelper, String mainTaskId, PathInfo pathInfo) throws SQLException {

        Class<PathInfo> clazz = PathInfo.class;
        // Only mainTaskId changes; the row is found by pathInfo's id.
        String sql = "update pathInfo set mainTaskId=? where id=?";
        String[] args = {
                mainTaskId, String.valueOf(pathInfo.getId())
        };
        OrmDBUtil.executeSql(ormHelper, clazz, sql, args);
    }
}
