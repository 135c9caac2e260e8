/*
 * Creates and migrates the app's SQLite schema through ORMLite. onCreate builds the 26 entity
 * tables from their annotated classes, and onUpgrade brings an older file up to the version given
 * to the constructor. The migration is one fall-through switch on the stored version, so a
 * database that enters at version N runs every step from N to the last case. Most steps are raw
 * ALTER TABLE ... ADD COLUMN statements; the others create tables or drop and recreate them. The
 * entry version is kept in mOldVersion so that helpers can skip ALTERs on tables an earlier case
 * of the same run just created, because adding a column that already exists fails. Versions with
 * no case are handled by dropping the tables and calling onCreate again.
 */
package com.bratavik.cmt.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.bratavik.cmt.entity.Event;
import com.bratavik.cmt.entity.EventPhoto;
import com.bratavik.cmt.entity.PathInfo;
import com.bratavik.cmt.util.EntityManager;
import com.bratavik.cmt.util.LogUtils;
import com.bratavik.cmt.util.PrefUtils;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class OrmDBHelper extends OrmLiteSqliteOpenHelper {

    private static final String TAG = "OrmDBHelper";

    private static final String DB_NAME = "cmt_new";

    private static final int DB_VERSION_SYS = 1;

    private static final int FIRST_RELEASE_DB_VERSION_USER = 2;

    /**
     * Versions 7 through 26 are named after releases. Every one except DB_VERSION_3_4_3 labels a
     * case in onUpgrade. DB_VERSION_3_4_3 is the target the one-argument constructor passes, so
     * older files are upgraded and a file already at 26 never reaches the switch.
     */
    private static final int DB_VERSION_2_1 = 7;

    private static final int DB_VERSION_2_2 = 8;

    private static final int DB_VERSION_2_2_1 = 9;

    private static final int DB_VERSION_2_3 = 10;

    private static final int DB_VERSION_2_3_1 = 11;

    private static final int DB_VERSION_2_4 = 12;

    private static final int DB_VERSION_2_4_2 = 13;

    private static final int DB_VERSION_3_0 = 14;

    private static final int DB_VERSION_3_1 = 15;

    private static final int DB_VERSION_3_1_2 = 16;

    private static final int DB_VERSION_3_2 = 17;

    private static final int DB_VERSION_3_2_1 = 18;

    private static final int DB_VERSION_3_3 = 19;

    private static final int DB_VERSION_3_3_1 = 20;

    private static final int DB_VERSION_3_3_2 = 21;

    private static final int DB_VERSION_3_3_4 = 22;

    private static final int DB_VERSION_3_3_7 = 23;

    private static final int DB_VERSION_3_4 = 24;

    private static final int DB_VERSION_3_4_1 = 25;

    private static final int DB_VERSION_3_4_3 = 26;

    /**
     * Prefix of the per-version preference key; the full key appends DB_CURRENT_VERSION.
     */
    public static final String KEY_DB_VERSION = "KeyDBVersion";

    /**
     * Passed to PrefUtils.setBooleanPreferences in the same call as that key, when an upgrade
     * passes through case DB_VERSION_2_3_1.
     */
    public static final String KEY_SAVED_DB_MSG = "KeySavedDBMsg";

    /**
     * Static and overwritten by every constructor call, so it holds the version of the most
     * recently constructed helper rather than of one instance. onUpgrade reads it to build the
     * preference key.
     */
    public static int DB_CURRENT_VERSION;

    /**
     * Kept for the preference writes during upgrades; PrefUtils and EntityManager.getOrgRoot both
     * receive it.
     */
    private Context mContext;

    /**
     * Set at the start of each onUpgrade, before the switch runs. The step helpers take no version
     * argument, so they compare this field with the version at which their target table was
     * created.
     */
    private int mOldVersion;

    /**
     * Passes the version to the ORMLite helper, which compares it with the stored version to
     * choose between onCreate and onUpgrade, and also records it in DB_CURRENT_VERSION.
     */
    public OrmDBHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, databaseName, factory, version);
        this.mContext = context;
        DB_CURRENT_VERSION = version;
    }

    /**
     * Default entry point: it targets DB_VERSION_3_4_3, so an existing file at any version that
     * has a case in onUpgrade is migrated there.
     */
    public OrmDBHelper(Context context) {
        this(context, DB_NAME, null, DB_VERSION_3_4_3);
    }

    /**
     * Runs for a database file with no schema yet, and from rebuildAllTables. Each table is
     * created from its entity class with all current columns, which is why onUpgrade must not
     * ALTER a table it has just created. A SQLException stops at the failing table and is only
     * logged, so the tables after it are not created and no error reaches the caller.
     */
    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connSrc) {
        try {
            TableUtils.createTable(connSrc, Event.class);
            TableUtils.createTable(connSrc, EventPhoto.class);
            TableUtils.createTable(connSrc, TaskInfo.class);
            TableUtils.createTable(connSrc, RequestGroup.class);
            TableUtils.createTable(connSrc, RequestEntity.class);
            TableUtils.createTable(connSrc, UserInfo.class);
            TableUtils.createTable(connSrc, PathInfo.class);
            TableUtils.createTable(connSrc, FieldsConfig.class);
            TableUtils.createTable(connSrc, PointsConfig.class);
            TableUtils.createTable(connSrc, TaskStatusConfig.class);
            TableUtils.createTable(connSrc, TaskStatusBaseConfigs.class);
            TableUtils.createTable(connSrc, FineInfo.class);
            TableUtils.createTable(connSrc, MessageInfo.class);
            TableUtils.createTable(connSrc, EventTemplet.class);
            TableUtils.createTable(connSrc, TaskRequestGroup.class);
            TableUtils.createTable(connSrc, MoreServiceConfig.class);
            TableUtils.createTable(connSrc, TaskConfigGroup.class);
            TableUtils.createTable(connSrc, Cargo.class);
            TableUtils.createTable(connSrc, CargoInfo.class);
            TableUtils.createTable(connSrc, PickConfig.class);
            TableUtils.createTable(connSrc, SignConfig.class);
            TableUtils.createTable(connSrc, NavInfo.class);
            TableUtils.createTable(connSrc, TaskListConfig.class);
            TableUtils.createTable(connSrc, PushMsgInfo.class);
            TableUtils.createTable(connSrc, PayTypeConfig.class);
            TableUtils.createTable(connSrc, LocationInfo.class);
        } catch (SQLException e) {
            LogUtils.e(TAG, "got SQLException when create table", e);
        }
    }

    /**
     * oldVersion picks the entry case, and every case below it then runs. Trace for oldVersion 11:
     * the preference flag is set and addCargoMsg creates the Cargo, CargoInfo, PickConfig and
     * SignConfig tables. The later steps that alter those tables are skipped because 11 is not
     * greater than DB_VERSION_2_3_1. The run ends at the break under DB_VERSION_3_4, and
     * addPushMsgInfo is skipped because case DB_VERSION_3_3 created push_msg_info complete.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connSrc, int oldVersion, int newVersion) {
        // Stored before any step runs; the guarded helpers below read this field, not the
        // parameter.
        mOldVersion = oldVersion;
        // Only SQLException from the TableUtils calls is caught here. The executeRaw calls go
        // through ORMLite's RuntimeExceptionDao, which wraps failures in unchecked exceptions that
        // leave this method. When a SQLException is caught, every step after the failing one is
        // skipped and the method returns normally.
        try {
            // Each case falls through so that all later migration steps are applied as well
            switch (oldVersion) {
                // Versions 3 to 6 are literal numbers, and from DB_VERSION_2_1 (7) on the named
                // constants apply. Cases run in ascending order, so a table created in an earlier
                // case exists before a later case alters it. A table created from its entity in
                // this run already has every column, so the ALTERs on it are skipped: for example,
                // TaskRequestGroup is created in case 5 and altered in case 6 only for oldVersion 6.
                case 3:
                    // Dropping and recreating pointsConfig discards its rows but gives it every
                    // current column. That is why the pointsConfig ALTERs in later steps require
                    // mOldVersion > 3.
                    upgradePointsConfigTable(connSrc);
                case 4:
                    addRequestEntityResponseCodeColumn();
                    addRequestGroupResponseCodeColumn();
                    addStatusTimeForTaskInfo();
                    addDescriptionForRequestGroup();
                    // status_config is rebuilt here for oldVersion 4 or lower, so its later ALTERs
                    // are guarded by mOldVersion > 4.
                    upgradeTaskStatusConfigTable(connSrc);
                    // Event and EventPhoto are dropped and recreated, so their stored rows are
                    // lost for any database entering at version 4 or lower.
                    upgradeTaskCodeForEvent(connSrc);
                    upgradeEventPhotoTable(connSrc);
                case 5:
                    addLongTaskTime();
                    // EventTemplet and TaskRequestGroup are created for oldVersion 5 or lower.
                    // TableUtils.createTable issues a plain CREATE TABLE, so running it over an
                    // existing table throws SQLException and ends the upgrade in the catch.
                    addEventTempletTable(connSrc);
                    addUserInfoColumn();
                    createTaskRequestGroupTable(connSrc);
                    createRequestGroupForeign();
                    // more_service_config is created here for oldVersion 5 or lower, which is why
                    // addMoreServiceType alters it only when mOldVersion > 5.
                    TableUtils.createTable(connSrc, MoreServiceConfig.class);
                case 6:
                    addProjectCodeColumn();
                    // Skips TaskRequestGroup when case 5 created it in this run (oldVersion 5 or
                    // lower).
                    addTaskRequestGroupTaskId();
                    // task_config_group is created for oldVersion 6 or lower. addProjectType,
                    // addTaskType, addForceGps and addTaskInfoOrgRoot alter it only when
                    // mOldVersion > 6.
                    TableUtils.createTable(connSrc, TaskConfigGroup.class);
                case DB_VERSION_2_1:
                    addSenderAndReceiverForTaskInfo();
                    addMoreServiceType();
                    addWebForTaskStatusConfig();
                case DB_VERSION_2_2:
                    addTaskInfoOrderNum();
                case DB_VERSION_2_2_1:
                    addRequestEntityThumbnail();
                    addTaskType();
                case DB_VERSION_2_3:
                    addScanTip();
                case DB_VERSION_2_3_1:
                    // Set to true whenever the run passes through this case, that is for
                    // oldVersion 11 or lower. With the default version 26 the key is
                    // "KeyDBVersion26".
                    PrefUtils.setBooleanPreferences(mContext, KEY_SAVED_DB_MSG, KEY_DB_VERSION + DB_CURRENT_VERSION,
                            true);
                    addCargoMsg(connSrc);
                    addCargoConfig();
                    addTaskEndLocation();
                case DB_VERSION_2_4:
                    // sign_config was just built by addCargoMsg for lower versions, so needVerify
                    // and canChangePhone are added only for entry versions 12 and up.
                    if (oldVersion > DB_VERSION_2_3_1)
                        addSignMmsVerification();
                case DB_VERSION_2_4_2:
                    addCarNumForUserInfo();
                case DB_VERSION_3_0:
                    // Same rule for the electronic, top_pic and bottom_pic columns; addForceGps on
                    // the next line has its own guards for other tables.
                    if (oldVersion > DB_VERSION_2_3_1)
                        addSignElectronic();
                    addForceGps();
                case DB_VERSION_3_1:
                    // NavInfo has no later ALTERs, so creating it for oldVersion 15 or lower is
                    // enough.
                    TableUtils.createTable(connSrc, NavInfo.class);
                case DB_VERSION_3_1_2:
                    addScanRegex();
                    addTaskResettingState();
                    addPathInfoTaskId();
                case DB_VERSION_3_2:
                    // Created for oldVersion 17 or lower, hence the mOldVersion > DB_VERSION_3_2
                    // guard on its org_root ALTER under the next case.
                    TableUtils.createTable(connSrc, TaskListConfig.class);
                    // Skipped when addCargoMsg created the cargo table in this run (oldVersion 11 or lower).
                    if (oldVersion > DB_VERSION_2_3_1)
                        addCargoExtra();
                case DB_VERSION_3_2_1:
                    addTaskInfoOrgRoot();
                    addUseInfoOrgName();
                    // Only oldVersion 18 passes: lower versions created tasklist_config in the
                    // case above, and higher versions enter the switch below this case.
                    if (oldVersion > DB_VERSION_3_2)
                        addTaskListConfigOrgRoot();
                case DB_VERSION_3_3:
                    // PushMsgInfo is created here for oldVersion 19 or lower. addPushMsgInfo after
                    // the switch adds its extra columns only to a table that existed before.
                    TableUtils.createTable(connSrc, PushMsgInfo.class);
                    // PayTypeConfig is created for oldVersion 19 or lower and is never altered
                    // afterwards.
                    addPayTypeConfig(connSrc);
                    // addProjectType checks mOldVersion > 6 itself, since task_config_group is
                    // created in case 6.
                    addProjectType();
                    addAmountPayableForTaskInfo();
                case DB_VERSION_3_3_1:
                    addCarUsesAndSortForTaskInfo();
                case DB_VERSION_3_3_2:
                    addSignPeopleForSignConfigAndTaskInfo();
                case DB_VERSION_3_3_4:
                    // LocationInfo is created for oldVersion 22 or lower and has no later ALTERs.
                    TableUtils.createTable(connSrc, LocationInfo.class);
                case DB_VERSION_3_3_7:
                    addUserInfoToken();
                    // Skipped when addCargoMsg created the cargo table in this run.
                    if (oldVersion > DB_VERSION_2_3_1)
                        addCargoDesc();
                case DB_VERSION_3_4:
                    addTaskTimeInMilsec();
                    // This break ends the fall-through, so the default rebuild is never reached
                    // from the cases above.
                    break;
                case DB_VERSION_3_4_1:
                    break;
                default:
                    // Any oldVersion without a case, such as 1 or 2, lands here. Tables are
                    // dropped and onCreate builds the schema again, discarding stored rows. The
                    // return skips the addPushMsgInfo step, since push_msg_info was just
                    // recreated.
                    rebuildAllTables(db, connSrc);
                    return;
            }
            // Runs after the switch for every oldVersion from 20 to 25. For DB_VERSION_3_4_1 it is
            // the only step applied.
            if (oldVersion > DB_VERSION_3_3)
                addPushMsgInfo();
        } catch (SQLException e) {
            LogUtils.e(TAG, "got SQLException when upgrade database", e);
        }
    }

    /**
     * all_task is never dropped or recreated inside the switch, so ALTERs on it need no
     * mOldVersion guard. These two columns are added for oldVersion 20 or lower.
     */
    private void addCarUsesAndSortForTaskInfo() {
        getRuntimeExceptionDao(TaskInfo.class).executeRaw("ALTER TABLE 'all_task' ADD COLUMN car_buses INTEGER");
        getRuntimeExceptionDao(TaskInfo.class).executeRaw("ALTER TABLE 'all_task' ADD COLUMN sort INTEGER");
    }

    /**
     * Runs from case DB_VERSION_3_3. For example, oldVersion 19 alters the table, while oldVersion
     * 6 skips it because case 6 created it in the same run.
     */
    private void addProjectType() {
        if (mOldVersion > 6)
            getRuntimeExceptionDao(TaskConfigGroup.class).executeRaw(
                    "ALTER TABLE 'task_config_group' ADD COLUMN projectType INTEGER");
    }

    /**
     * pathInfo is created only by onCreate, so every entry version up to 16 receives mainTaskId
     * here.
     */
    private void addPathInfoTaskId() {
        getRuntimeExceptionDao(PathInfo.class).executeRaw("ALTER TABLE 'pathInfo' ADD COLUMN mainTaskId VARCHAR");
    }

    /**
     * The statement targets user_info although the DAO belongs to RequestEntity. executeRaw sends
     * the SQL text as written, so the DAO choice does not decide which table is altered.
     */
    private void addCarNumForUserInfo() {
        getRuntimeExceptionDao(RequestEntity.class).executeRaw("ALTER TABLE 'user_info' ADD COLUMN carNum VARCHAR(8)");
    }

    /**
     * Guarded like every status_config ALTER: for oldVersion 4 or lower, case 4 rebuilt the table
     * from its entity, so only older surviving tables get these columns.
     */
    private void addCargoConfig() {
        if (mOldVersion > 4)
            getRuntimeExceptionDao(TaskStatusConfig.class).executeRaw("ALTER TABLE 'status_config' ADD COLUMN bindPick INTEGER");
        if (mOldVersion > 4)
            getRuntimeExceptionDao(TaskStatusConfig.class).executeRaw("ALTER TABLE 'status_config' ADD COLUMN bindSign INTEGER");
    }

    /**
     * Creates the cargo, cargo info, pick and sign config tables and adds the pick, sign and
     * cargoinfo columns to all_task. Later cases alter cargo and sign_config only when they existed
     * before this upgrade.
     */
    private void addCargoMsg(ConnectionSource connSrc) throws SQLException {

        TableUtils.createTable(connSrc, Cargo.class);
        TableUtils.createTable(connSrc, CargoInfo.class);
        TableUtils.createTable(connSrc, PickConfig.class);
        TableUtils.createTable(connSrc, SignConfig.class);
        // all_task is not rebuilt, so the five pick, sign and cargoinfo columns are added at every
        // entry version up to 11.
        getRuntimeExceptionDao(TaskInfo.class).executeRaw("ALTER TABLE 'all_task' ADD COLUMN picktype VARCHAR");
        getRuntimeExceptionDao(TaskInfo.class).executeRaw("ALTER TABLE 'all_task' ADD COLUMN pickreason VARCHAR");
        getRuntimeExceptionDao(TaskInfo.class).executeRaw("ALTER TABLE 'all_task' ADD COLUMN signtype VARCHAR");
        getRuntimeExceptionDao(TaskInfo.class).executeRaw("ALTER TABLE 'all_task' ADD COLUMN signreason VARCHAR");
        getRuntimeExceptionDao(TaskInfo.class).executeRaw("ALTER TABLE 'all_task' ADD COLUMN cargoinfo BIGINT");

    }

    /**
     * Runs for oldVersion 7 or lower. For example, oldVersion 5 alters the table kept through case
     * 4, while oldVersion 3 skips both statements.
     */
    private void addWebForTaskStatusConfig() {
        if (mOldVersion > 4)
            getRuntimeExceptionDao(TaskInfo.class).executeRaw(
                    "ALTER TABLE 'status_config' ADD COLUMN webOperateInfo VARCHAR");
        if (mOldVersion > 4)
            getRuntimeExceptionDao(TaskInfo.class).executeRaw(
                    "ALTER TABLE 'status_config' ADD COLUMN isBindWebOperate INTEGER");
    }

    /**
     * Adds six VARCHAR columns for sender and receiver details to all_task, for oldVersion 7 or
     * lower.
     */
    private void addSenderAndReceiverForTaskInfo() {
        getRuntimeExceptionDao(TaskInfo.class).executeRaw("ALTER TABLE 'all_task' ADD COLUMN sendername VARCHAR");
        getRuntimeExceptionDao(TaskInfo.class).executeRaw("ALTER TABLE 'all_task' ADD COLUMN sendertel VARCHAR");
        getRuntimeExceptionDao(TaskInfo.class).executeRaw("ALTER TABLE 'all_task' ADD COLUMN receivername VARCHAR");
        getRuntimeExceptionDao(TaskInfo.class).executeRaw("ALTER TABLE 'all_task' ADD COLUMN receivertel VARCHAR");
        getRuntimeExceptionDao(TaskInfo.class).executeRaw("ALTER TABLE 'all_task' ADD COLUMN senderaddr VARCHAR");
        getRuntimeExceptionDao(TaskInfo.class).executeRaw("ALTER TABLE 'all_task' ADD COLUMN receiveraddr VARCHAR");
    }

    /**
     * Only tables kept from versions 6 or 7 get type, since lower versions created
     * more_service_config in case 5 and higher ones enter below this case.
     */
    private void addMoreServiceType() {
        if (mOldVersion > 5)
            getRuntimeExceptionDao(MoreServiceConfig.class).executeRaw(
                    "ALTER TABLE 'more_service_config' ADD COLUMN type INTEGER");
    }

    /**
     * The int(64) type name contains INT, so SQLite gives the column integer affinity. The column
     * is added for oldVersion 5 or lower.
     */
    private void addLongTaskTime() {
        getRuntimeExceptionDao(TaskInfo.class).executeRaw("ALTER TABLE 'all_task' ADD COLUMN longTaskTime int(64)");
    }

    /**
     * The true flag makes the drop ignore errors, so a missing table does not abort. The table is
     * then recreated from EventPhoto with its rows lost.
     */
    private void upgradeEventPhotoTable(ConnectionSource connSrc) throws SQLException {
        TableUtils.dropTable(connSrc, EventPhoto.class, true);
        TableUtils.createTable(connSrc, EventPhoto.class);
    }

    /**
     * Besides rebuilding status_config, sets to false the preference named
     * "save_task_status_success" plus the current org root from EntityManager, passing "cmt_prefs"
     * to PrefUtils. This keeps the flag in step with the table being emptied.
     */
    private void upgradeTaskStatusConfigTable(ConnectionSource connSrc) throws SQLException {
        TableUtils.dropTable(connSrc, TaskStatusConfig.class, true);
        TableUtils.createTable(connSrc, TaskStatusConfig.class);
        PrefUtils.setBooleanPreferences(mContext, "cmt_prefs",
                "save_task_status_success" + EntityManager.getOrgRoot(mContext), false);
    }

    /**
     * Drops each table listed here with errors ignored, then calls onCreate. onCreate handles and
     * logs its own SQLException. Rows in the dropped tables are lost.
     */
    private void rebuildAllTables(SQLiteDatabase db, ConnectionSource connSrc) throws SQLException {
        TableUtils.dropTable(connSrc, Event.class, true);
        TableUtils.dropTable(connSrc, EventPhoto.class, true);
        TableUtils.dropTable(connSrc, TaskInfo.class, true);
        TableUtils.dropTable(connSrc, RequestGroup.class, true);
        TableUtils.dropTable(connSrc, RequestEntity.class, true);
        TableUtils.dropTable(connSrc, UserInfo.class, true);
        TableUtils.dropTable(connSrc, PathInfo.class, true);
        TableUtils.dropTable(connSrc, FieldsConfig.class, true);
        TableUtils.dropTable(connSrc, PointsConfig.class, true);
        TableUtils.dropTable(connSrc, TaskStatusConfig.class, true);
        TableUtils.dropTable(connSrc, TaskStatusBaseConfigs.class, true);
        TableUtils.dropTable(connSrc, FineInfo.class, true);
        TableUtils.dropTable(connSrc, MessageInfo.class, true);
        TableUtils.dropTable(connSrc, EventTemplet.class, true);
        TableUtils.dropTable(connSrc, Event.class, true);
        TableUtils.dropTable(connSrc, TaskRequestGroup.class, true);
        TableUtils.dropTable(connSrc, MoreServiceConfig.class, true);
        TableUtils.dropTable(connSrc, TaskConfigGroup.class, true);
        TableUtils.dropTable(connSrc, Cargo.class, true);
        TableUtils.dropTable(connSrc, CargoInfo.class, true);
        TableUtils.dropTable(connSrc, PickConfig.class, true);
        TableUtils.dropTable(connSrc, SignConfig.class, true);
        TableUtils.dropTable(connSrc, TaskListConfig.class, true);
        TableUtils.dropTable(connSrc, PushMsgInfo.class, true);
        onCreate(db, connSrc);
    }

    /**
     * request_group is never recreated in onUpgrade, so description is added without a guard for
     * oldVersion 4 or lower.
     */
    private void addDescriptionForRequestGroup() {
        getRuntimeExceptionDao(RequestGroup.class).executeRaw(
                "ALTER TABLE 'request_group' ADD COLUMN description VARCHAR");
    }

    private void upgradePointsConfigTable(ConnectionSource connSrc) throws SQLException {
        TableUtils.dropTable(connSrc, PointsConfig.class, true);
        TableUtils.createTable(connSrc, PointsConfig.class);
    }

    private void upgradeTaskCodeForEvent(ConnectionSource connSrc) throws SQLException {
        TableUtils.dropTable(connSrc, Event.class, true);
        TableUtils.createTable(connSrc, Event.class);
    }

    /**
     * statusTime is declared VARCHAR(20); SQLite does not enforce the length.
     */
    private void addStatusTimeForTaskInfo() {
        getRuntimeExceptionDao(TaskInfo.class).executeRaw("ALTER TABLE 'all_task' ADD COLUMN statusTime VARCHAR(20)");
    }

    private void addRequestEntityResponseCodeColumn() {
        getRuntimeExceptionDao(RequestEntity.class).executeRaw(
                "ALTER TABLE 'request' ADD COLUMN responseCode INTEGER");
    }

    private void addRequestGroupResponseCodeColumn() {
        getRuntimeExceptionDao(RequestEntity.class).executeRaw(
                "ALTER TABLE 'request_group' ADD COLUMN responseCode INTEGER");
    }

    private void addEventTempletTable(ConnectionSource connSrc) throws SQLException {
        TableUtils.createTable(connSrc, EventTemplet.class);
    }

    /**
     * gpsId and gpsNo are added for oldVersion 5 or lower; user_info is not recreated, so no guard
     * is needed.
     */
    private void addUserInfoColumn() {
        getRuntimeExceptionDao(RequestEntity.class).executeRaw("ALTER TABLE 'user_info' ADD COLUMN gpsId VARCHAR(30)");
        getRuntimeExceptionDao(RequestEntity.class).executeRaw("ALTER TABLE 'user_info' ADD COLUMN gpsNo VARCHAR(30)");
    }

    private void createTaskRequestGroupTable(ConnectionSource connSrc) throws SQLException {
        TableUtils.createTable(connSrc, TaskRequestGroup.class);
    }

    private void createRequestGroupForeign() {
        getRuntimeExceptionDao(RequestEntity.class).executeRaw(
                "ALTER TABLE 'request_group' ADD COLUMN taskGroup BIGINT");
    }

    /**
     * Four tables receive projectCode. status_config and pointsConfig are guarded because case 4
     * or case 3 may have just rebuilt them, while fieldsConfig and all_task survive every case.
     * For oldVersion 4, status_config is skipped (4 > 4 is false) and pointsConfig is altered (4 >
     * 3).
     */
    private void addProjectCodeColumn() {
        if (mOldVersion > 4)
            getRuntimeExceptionDao(TaskStatusConfig.class).executeRaw(
                    "ALTER TABLE 'status_config' ADD COLUMN projectCode BIGINT");
        getRuntimeExceptionDao(FieldsConfig.class).executeRaw(
                "ALTER TABLE 'fieldsConfig' ADD COLUMN projectCode BIGINT");
        getRuntimeExceptionDao(TaskInfo.class).executeRaw("ALTER TABLE 'all_task' ADD COLUMN projectCode BIGINT");
        if (mOldVersion > 3)
            getRuntimeExceptionDao(PointsConfig.class).executeRaw(
                    "ALTER TABLE 'pointsConfig' ADD COLUMN projectCode BIGINT");
    }

    /**
     * Only oldVersion 6 passes: case 5 creates TaskRequestGroup for lower versions, and higher
     * versions enter the switch below case 6.
     */
    private void addTaskRequestGroupTaskId() {
        if (mOldVersion > 5)
            getRuntimeExceptionDao(TaskRequestGroup.class).executeRaw(
                    "ALTER TABLE 'TaskRequestGroup' ADD COLUMN taskId VARCHAR(30)");
    }

    private void addTaskInfoOrderNum() {
        getRuntimeExceptionDao(TaskInfo.class).executeRaw("ALTER TABLE 'all_task' ADD COLUMN ordernum VARCHAR(30)");
    }

    /**
     * thumbnail is added to the request table as VARCHAR(30), for oldVersion 9 or lower.
     */
    private void addRequestEntityThumbnail() {
        getRuntimeExceptionDao(RequestEntity.class).executeRaw("ALTER TABLE 'request' ADD COLUMN thumbnail VARCHAR(30)");

    }

    /**
     * Each guard matches the case that creates or recreates its table: 4 for status_config, 6 for
     * task_config_group, 3 for pointsConfig. all_task and fieldsConfig are altered
     * unconditionally. For example, oldVersion 5 alters all_task, status_config, pointsConfig and
     * fieldsConfig but skips task_config_group.
     */
    private void addTaskType() {
        getRuntimeExceptionDao(TaskInfo.class).executeRaw("ALTER TABLE 'all_task' ADD COLUMN tasktype VARCHAR(30)");
        if (mOldVersion > 4)
            getRuntimeExceptionDao(TaskStatusConfig.class).executeRaw(
                    "ALTER TABLE 'status_config' ADD COLUMN taskType VARCHAR(30)");
        if (mOldVersion > 6)
            getRuntimeExceptionDao(TaskConfigGroup.class).executeRaw(
                    "ALTER TABLE 'task_config_group' ADD COLUMN taskType VARCHAR(30)");
        if (mOldVersion > 3)
            getRuntimeExceptionDao(PointsConfig.class).executeRaw(
                    "ALTER TABLE 'pointsConfig' ADD COLUMN taskType VARCHAR(30)");
        getRuntimeExceptionDao(FieldsConfig.class).executeRaw(
                "ALTER TABLE 'fieldsConfig' ADD COLUMN taskType VARCHAR(30)");
    }

    /**
     * Runs for oldVersion 10 or lower; pointsConfig gets its two tip columns only when it survived
     * case 3.
     */
    private void addScanTip() {
        if (mOldVersion > 4)
            getRuntimeExceptionDao(TaskStatusConfig.class).executeRaw(
                    "ALTER TABLE 'status_config' ADD COLUMN scantip VARCHAR(30)");
        if (mOldVersion > 3)
            getRuntimeExceptionDao(PointsConfig.class).executeRaw(
                    "ALTER TABLE 'pointsConfig' ADD COLUMN startScanTip VARCHAR(30)");
        if (mOldVersion > 3)
            getRuntimeExceptionDao(PointsConfig.class).executeRaw(
                    "ALTER TABLE 'pointsConfig' ADD COLUMN endScanTip VARCHAR(30)");

    }

    /**
     * rlat and rlng are added to all_task as DOUBLE, for oldVersion 11 or lower, in the same case
     * as the cargo columns.
     */
    private void addTaskEndLocation() {
        getRuntimeExceptionDao(TaskInfo.class).executeRaw(
                "ALTER TABLE 'all_task' ADD COLUMN rlat DOUBLE");
        getRuntimeExceptionDao(TaskInfo.class).executeRaw("ALTER TABLE 'all_task' ADD COLUMN rlng DOUBLE");
    }

    private void addSignMmsVerification() {
        getRuntimeExceptionDao(SignConfig.class).executeRaw("ALTER TABLE 'sign_config' ADD COLUMN needVerify INTEGER");
        getRuntimeExceptionDao(SignConfig.class)
                .executeRaw("ALTER TABLE 'sign_config' ADD COLUMN canChangePhone INTEGER");

    }

    private void addSignElectronic() {
        getRuntimeExceptionDao(SignConfig.class)
                .executeRaw("ALTER TABLE 'sign_config' ADD COLUMN electronic INTEGER");
        getRuntimeExceptionDao(SignConfig.class).executeRaw("ALTER TABLE 'sign_config' ADD COLUMN top_pic VARCHAR(50)");
        getRuntimeExceptionDao(SignConfig.class).executeRaw(
                "ALTER TABLE 'sign_config' ADD COLUMN bottom_pic VARCHAR(50)");

    }

    /**
     * Runs for oldVersion 14 or lower. task_config_group and status_config are skipped when case 6
     * or case 4 of this run built them.
     */
    private void addForceGps() {
        if (mOldVersion > 6)
            getRuntimeExceptionDao(TaskConfigGroup.class).executeRaw(
                    "ALTER TABLE 'task_config_group' ADD COLUMN is_force_gps INTEGER");
        if (mOldVersion > 4)
            getRuntimeExceptionDao(TaskStatusConfig.class).executeRaw(
                    "ALTER TABLE 'status_config' ADD COLUMN isForceGps INTEGER");

    }

    /**
     * Three regex columns, each guarded by the case that creates its table; the step runs for
     * oldVersion 16 or lower.
     */
    private void addScanRegex() {
        if (mOldVersion > 3)
            getRuntimeExceptionDao(PointsConfig.class).executeRaw(
                    "ALTER TABLE 'pointsConfig' ADD COLUMN startRegex VARCHAR(50)");
        if (mOldVersion > 3)
            getRuntimeExceptionDao(PointsConfig.class).executeRaw(
                    "ALTER TABLE 'pointsConfig' ADD COLUMN endRegex VARCHAR(50)");
        if (mOldVersion > 4)
            getRuntimeExceptionDao(TaskStatusConfig.class).executeRaw(
                    "ALTER TABLE 'status_config' ADD COLUMN regex VARCHAR(50)");
    }

    private void addTaskResettingState() {
        getRuntimeExceptionDao(TaskInfo.class).executeRaw("ALTER TABLE 'all_task' ADD COLUMN resetting INTEGER");
    }

    /**
     * Four cargo columns; the guard at the call site means only entry versions 12 to 17 reach this
     * step.
     */
    private void addCargoExtra() {
        getRuntimeExceptionDao(Cargo.class).executeRaw("ALTER TABLE 'cargo' ADD COLUMN order_number VARCHAR(50)");
        getRuntimeExceptionDao(Cargo.class).executeRaw("ALTER TABLE 'cargo' ADD COLUMN sign_status INTEGER");
        getRuntimeExceptionDao(Cargo.class).executeRaw("ALTER TABLE 'cargo' ADD COLUMN status_reason VARCHAR(50)");
        getRuntimeExceptionDao(Cargo.class).executeRaw("ALTER TABLE 'cargo' ADD COLUMN status_type VARCHAR(50)");
    }

    /**
     * Adds org_root to seven tables (orgroot on all_task), skipping each table built earlier in
     * this run. For oldVersion 10, pick_config and sign_config are skipped (10 ≤ 11), but
     * status_config, pointsConfig and task_config_group are altered.
     */
    private void addTaskInfoOrgRoot() {
        getRuntimeExceptionDao(TaskInfo.class).executeRaw("ALTER TABLE 'all_task' ADD COLUMN orgroot VARCHAR(50)");
        if (mOldVersion > DB_VERSION_2_3_1) {
            getRuntimeExceptionDao(PickConfig.class).executeRaw("ALTER TABLE 'pick_config' ADD COLUMN org_root VARCHAR(50)");
            getRuntimeExceptionDao(SignConfig.class).executeRaw("ALTER TABLE 'sign_config' ADD COLUMN org_root VARCHAR(50)");
        }
        if (mOldVersion > 4)
            getRuntimeExceptionDao(TaskStatusConfig.class).executeRaw("ALTER TABLE 'status_config' ADD COLUMN org_root VARCHAR(50)");
        getRuntimeExceptionDao(FieldsConfig.class).executeRaw("ALTER TABLE 'fieldsConfig' ADD COLUMN org_root VARCHAR(50)");
        if (mOldVersion > 3)
            getRuntimeExceptionDao(PointsConfig.class).executeRaw("ALTER TABLE 'pointsConfig' ADD COLUMN org_root VARCHAR(50)");
        if (mOldVersion > 6)
            getRuntimeExceptionDao(TaskConfigGroup.class).executeRaw("ALTER TABLE 'task_config_group' ADD COLUMN org_root VARCHAR(50)");
    }

    private void addUseInfoOrgName() {
        getRuntimeExceptionDao(UserInfo.class).executeRaw("ALTER TABLE 'user_info' ADD COLUMN orgName VARCHAR(50)");
    }

    private void addTaskListConfigOrgRoot() {
        getRuntimeExceptionDao(TaskListConfig.class).executeRaw("ALTER TABLE 'tasklist_config' ADD COLUMN org_root VARCHAR(50)");
    }

    private void addPayTypeConfig(ConnectionSource connSrc) throws SQLException{
        TableUtils.createTable(connSrc, PayTypeConfig.class);
    }

    /**
     * Both amounts are VARCHAR(50) columns on all_task, added for oldVersion 19 or lower.
     */
    private void addAmountPayableForTaskInfo() {
        getRuntimeExceptionDao(TaskInfo.class).executeRaw("ALTER TABLE 'all_task' ADD COLUMN amount_payable VARCHAR(50)");
        getRuntimeExceptionDao(TaskInfo.class).executeRaw("ALTER TABLE 'all_task' ADD COLUMN actual_amount VARCHAR(50)");
    }

    /**
     * sign_config gets sign_people only when it predates this run, while all_task gets signpeople
     * at every entry version up to 21.
     */
    private void addSignPeopleForSignConfigAndTaskInfo(){
        if (mOldVersion > DB_VERSION_2_3_1)
            getRuntimeExceptionDao(SignConfig.class).executeRaw("ALTER TABLE 'sign_config' ADD COLUMN sign_people INTEGER");
        getRuntimeExceptionDao(TaskInfo.class).executeRaw("ALTER TABLE 'all_task' ADD COLUMN signpeople  VARCHAR(50)");
    }

    /**
     * token is added to user_info for oldVersion 23 or lower.
     */
    private void addUserInfoToken() {
        getRuntimeExceptionDao(UserInfo.class).executeRaw("ALTER TABLE 'user_info' ADD COLUMN token VARCHAR(50)");
    }

    private void addCargoDesc() {
        getRuntimeExceptionDao(Cargo.class).executeRaw("ALTER TABLE 'cargo' ADD COLUMN desc VARCHAR(50)");
    }

    /**
     * Adds a BIGINT column to all_task as the last step before the break; every entry version from
     * 3 to 24 reaches it.
     */
    private void addTaskTimeInMilsec() {
        getRuntimeExceptionDao(TaskInfo.class).executeRaw("ALTER TABLE 'all_task' ADD COLUMN tasktime_in_milsec BIGINT");
    }

    /**
     * Fourteen columns are added in sequence. If any already exists, executeRaw throws an
     * unchecked exception and the remaining ALTERs do not run, since onUpgrade catches only
     * SQLException.
     */
    private void addPushMsgInfo(){
        getRuntimeExceptionDao(PushMsgInfo.class).executeRaw("ALTER TABLE 'push_msg_info' ADD COLUMN title VARCHAR(50)");
        getRuntimeExceptionDao(PushMsgInfo.class).executeRaw("ALTER TABLE 'push_msg_info' ADD COLUMN voice_content VARCHAR(50)");
        getRuntimeExceptionDao(PushMsgInfo.class).executeRaw("ALTER TABLE 'push_msg_info' ADD COLUMN msg_push_time VARCHAR(50)");
        getRuntimeExceptionDao(PushMsgInfo.class).executeRaw("ALTER TABLE 'push_msg_info' ADD COLUMN task_code VARCHAR(50)");
        getRuntimeExceptionDao(PushMsgInfo.class).executeRaw("ALTER TABLE 'push_msg_info' ADD COLUMN task_id VARCHAR(50)");
        getRuntimeExceptionDao(PushMsgInfo.class).executeRaw("ALTER TABLE 'push_msg_info' ADD COLUMN task_time VARCHAR(50)");
        getRuntimeExceptionDao(PushMsgInfo.class).executeRaw("ALTER TABLE 'push_msg_info' ADD COLUMN task_expire_time VARCHAR(50)");
        getRuntimeExceptionDao(PushMsgInfo.class).executeRaw("ALTER TABLE 'push_msg_info' ADD COLUMN start_site VARCHAR(50)");
        getRuntimeExceptionDao(PushMsgInfo.class).executeRaw("ALTER TABLE 'push_msg_info' ADD COLUMN end_site VARCHAR(50)");
        getRuntimeExceptionDao(PushMsgInfo.class).executeRaw("ALTER TABLE 'push_msg_info' ADD COLUMN msg_org VARCHAR(50)");
        getRuntimeExceptionDao(PushMsgInfo.class).executeRaw("ALTER TABLE 'push_msg_info' ADD COLUMN jump_target INTEGER");
        getRuntimeExceptionDao(PushMsgInfo.class).executeRaw("ALTER TABLE 'push_msg_info' ADD COLUMN jump_link VARCHAR(50)");
        getRuntimeExceptionDao(PushMsgInfo.class).executeRaw("ALTER TABLE 'push_msg_info' ADD COLUMN h5_args VARCHAR(50)");
        getRuntimeExceptionDao(PushMsgInfo.class).executeRaw("ALTER TABLE 'push_msg_info' ADD COLUMN is_accept INTEGER");
    }
}
