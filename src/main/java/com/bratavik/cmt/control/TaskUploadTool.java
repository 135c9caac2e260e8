/*
 * Builds queued upload requests for two events: a task status change and a vehicle arriving at or
 * leaving a route point. Each public entry point first assembles a payload entity from the task
 * controller, its current config and values saved in shared preferences. It wraps that payload in
 * a main RequestEntity whose description is a JSON display event, and adds one photo-upload
 * subrequest per saved photo path. It then saves everything as a single blocking RequestGroup
 * through the ORM helper and starts RequestQueueService. The private helpers fill in cargo,
 * scan-code and web-operate fields, and the path helper also writes start and end times back into
 * the PathInfo.
 */
package com.bratavik.cmt.control;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.bratavik.cmt.CmtApplication;
import com.bratavik.cmt.R;
import com.bratavik.cmt.database.Cargo;
import com.bratavik.cmt.database.CargoInfo;
import com.bratavik.cmt.database.PointsConfig;
import com.bratavik.cmt.database.RequestEntity;
import com.bratavik.cmt.database.RequestGroup;
import com.bratavik.cmt.database.TaskInfo;
import com.bratavik.cmt.entity.CargoInfoEntity;
import com.bratavik.cmt.entity.CargoStatusEntity;
import com.bratavik.cmt.entity.CargoUpdateEntity;
import com.bratavik.cmt.entity.DisplayEventEntity;
import com.bratavik.cmt.entity.PathInfo;
import com.bratavik.cmt.entity.RequestPhotoEntity;
import com.bratavik.cmt.entity.UpdateTaskPathEntity;
import com.bratavik.cmt.entity.UpdateTaskStatusEntity;
import com.bratavik.cmt.entity.UpdateTaskStatusExtendEntity;
import com.bratavik.cmt.entity.WebOperateEntity;
import com.bratavik.cmt.net.Urls;
import com.bratavik.cmt.services.RequestQueueService;
import com.bratavik.cmt.util.EntityManager;
import com.bratavik.cmt.util.JsonUtils;
import com.bratavik.cmt.util.LogUtils;
import com.bratavik.cmt.util.PrefUtils;
import com.bratavik.cmt.util.RequestUtils;
import com.bratavik.cmt.util.SLog;
import com.bratavik.cmt.util.TimeUtils;
import com.bratavik.cmt.util.Utility;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * All members are static and the class keeps no state of its own, so each call builds its group
 * only from the arguments and from the preferences.
 */
public class TaskUploadTool {

	private static final String TAG = "TaskUploadTool";

	/**
	 * Returns false without queueing anything when the controller, the helper or the task info is
	 * null, and returns true after the group is saved and the service is started. IOException from
	 * JSON handling and SQLException from the save propagate to the caller. As a side effect, the
	 * task info's status time is updated.
	 */
	public static boolean saveUpdateTaskToQueue(Context context,
			TaskController taskController,
			OrmLiteSqliteOpenHelper ormDBHelper) throws IOException,
			SQLException {
		if (taskController == null || ormDBHelper == null) {
			SLog.i(TAG, "--saveUpdatePathToQueue-taskController == null or ormDBHelper == null");
			return false;
		}

		TaskInfo taskInfo = taskController.getTaskInfo();
		if (taskInfo == null) {
			SLog.i(TAG, "--saveUpdateTaskToQueue-taskInfo == null");
			return false;
		}

		// This entity is built first because its scan code, status and extension entity feed the
		// display event assembled below.
		UpdateTaskStatusEntity updateTaskStatusEntity = generateUpdateTaskEntity(context, taskController, taskInfo);

		// The main request is created with 1 as its fourth argument, while photo subrequests below
		// use 2.
		RequestEntity entity = RequestUtils.createRequestEntity(
				context,
				"zpt.mobileapi.updatestatus",
				JsonUtils.toString(updateTaskStatusEntity),
				1,
				Urls.getHostUrl(context));
		List<RequestEntity> subTasks = new ArrayList<RequestEntity>();

		DisplayEventEntity eventEntity = new DisplayEventEntity();
		eventEntity.setTaskCode(taskInfo.getTaskCode());
		eventEntity.setTaskId(taskInfo.getTaskId());
		// An empty or null last status is stored as "" so the display event never carries a null
		// cargo state.
		if (!TextUtils.isEmpty(taskController.getLastStatus())) {
			eventEntity.setCargoState(taskController.getLastStatus());
		} else {
			eventEntity.setCargoState("");
		}
		eventEntity.setEventDate(TimeUtils.getTime());

		eventEntity.setStartPoint(taskInfo.getStartPoint());
		eventEntity.setEndPoint(taskInfo.getEndPoint());
		eventEntity.setTaskTime(taskInfo.getTaskTime());
		eventEntity.setStartTime(taskInfo.getStartTime());

		eventEntity.setScanCode(updateTaskStatusEntity.getScanCode());
		eventEntity.setTaskStatusCode(updateTaskStatusEntity.getStatus());
		eventEntity.setStatus(1);
		eventEntity.setReportUser(EntityManager.getUser(context).getUserId());
		eventEntity.setTaskType(taskInfo.getTaskType());
		// The web-operate JSON is parsed again here, separately from generateUpdateTaskEntity. If
		// parsing fails, the error is logged, the URL is left unset and the event is still queued.
		if (taskController.getCurrentTaskConfig().getIsBindWebOperate() == 1) {
			String webInfo = taskController.getCurrentTaskConfig().getWebOperateInfo();
			WebOperateEntity webOperateEntity = null;
			if (!TextUtils.isEmpty(webInfo)) {
				try {
					webOperateEntity = JsonUtils.parse(webInfo, WebOperateEntity.class);
				} catch (IOException e) {
					LogUtils.e(TAG, "got IOException when parse web Orperate entity", e);
				}
			}
			if (webOperateEntity != null) {
				eventEntity.setUrl(webOperateEntity.getAddress());
			}
		}

		// The extension entity exists only when the next status code is 5000 and a remark is
		// bound, so the remark fields are copied only in that case.
		UpdateTaskStatusExtendEntity extendEntity = updateTaskStatusEntity
				.getTaskExtends();
		if (extendEntity != null) {
			eventEntity.setRemarkType(extendEntity.getFinishType());
			eventEntity.setRemark(extendEntity.getFinishRemark());
		}
		addCargoDisplay(context, taskController, eventEntity, taskInfo);

		String mainTaskDesc = JsonUtils.toString(eventEntity);

		entity.setDescription(mainTaskDesc);
		entity.setStatus(1);

		// Photo paths come from a string set keyed by task id plus status code; for example, task
		// "T1" at status 300 reads "KeySavedPhotosT1300". When nothing is saved, the empty default
		// set yields no subrequests and the group holds only the main request.
		Set<String> photos = PrefUtils.getStringSetPreferences(
				context,
				"KeySavedMsgName",
				"KeySavedPhotos" + taskInfo.getTaskId()
						+ taskController.getCurrentTaskConfig().getStatusCode(),
				new HashSet<String>());
		List<String> photoList = new ArrayList<String>(photos);
		for (String photo : photoList) {
			// Each photo gets its own photo entity stamped with the time of this call. The
			// subrequest carries the local file path under the form key "file".
			RequestPhotoEntity photoEntity = createRequestPhotoEntity(taskInfo);
			RequestEntity subTask = RequestUtils.createRequestEntity(
					context,
					"zpt.mobileservice.uploadphoto",
					JsonUtils.toString(photoEntity),
					2,
					Urls.getHostUrl(context));

			DisplayEventEntity displayPhotoEntity = new DisplayEventEntity();
			displayPhotoEntity.setTaskCode(taskInfo.getTaskCode());
			displayPhotoEntity.setTaskId(taskInfo.getTaskId());
			String subTaskDesc = JsonUtils.toString(displayPhotoEntity);
			subTask.setFileKey("file");
			subTask.setFilePath(photo);
			subTask.setDescription(subTaskDesc);
			subTask.setStatus(1);

			subTasks.add(subTask);
		}

		// The group is identified by the task id and marked with isBlock 1 and type "TaskStatus",
		// the same values used for path updates below.
		RequestGroup group = new RequestGroup();
		group.setDescription(taskInfo.getTaskId());
		group.setMainTask(entity);
		group.setSubTasks(subTasks);
		group.setStatus(1);
		group.setUserId(EntityManager.getUser(context).getUserId());
		group.setIsBlock(1);
		group.setType("TaskStatus");
		group.save(ormDBHelper);

		// The service is started only after the save, so the group is already stored when the
		// queue runs.
		Intent intent = new Intent(context, RequestQueueService.class);
		context.startService(intent);
		return true;
	}

	/**
	 * Fills the display event's cargo section only when pick or sign is bound. If both are bound,
	 * sign wins: its check runs second and overwrites cargoFlag and cargoType with 2. The cargo
	 * type prefixes the preference keys, so type 2 for task "T1" reads "2KeyCargoFinshTypeT1".
	 */
	private static void addCargoDisplay(Context context,
			TaskController taskController, DisplayEventEntity eventEntity,
			TaskInfo taskInfo) {
		if (taskController.getCurrentTaskConfig().getBindPick() == 1
				|| taskController.getCurrentTaskConfig().getBindSign() == 1) {
			int cargoType = 1;
			if (taskController.getCurrentTaskConfig().getBindPick() == 1) {
				eventEntity.setCargoFlag(1);
				cargoType = 1;
			}
			if (taskController.getCurrentTaskConfig().getBindSign() == 1) {
				eventEntity.setCargoFlag(2);
				cargoType = 2;
			}
			CargoStatusEntity cargoStatusEntity = new CargoStatusEntity();
			String finishType = PrefUtils.getStringPreferences(context,
					"KeySavedMsgName", cargoType
					+ "KeyCargoFinshType"
					+ taskInfo.getTaskId(), "");
			String reason = PrefUtils.getStringPreferences(context,
					"KeySavedMsgName", cargoType
					+ "KeyCargoExceptionReason"
					+ taskInfo.getTaskId(), "");
			cargoStatusEntity.setFinishType(finishType);
			cargoStatusEntity.setExceptionReason(reason);
			ArrayList<CargoInfoEntity> cargoInfoEntities = new ArrayList<CargoInfoEntity>();
			// Iterates over a copy of the task's cargo info list and converts each entry with the
			// same cargo type.
			List<CargoInfo> mCargoInfoList = new ArrayList<CargoInfo>(
					taskInfo.mCargoInfo);
			for (CargoInfo cinfo : mCargoInfoList) {
				cargoInfoEntities.add(cinfo.toCargoInfoEntity(cargoType));
			}
			cargoStatusEntity.setCargoList(cargoInfoEntities);
			eventEntity.setCargoStatus(cargoStatusEntity);
		}
	}

	/**
	 * Takes the status from the task's current status and the coordinates from the controller's
	 * task location. The timestamp taken here is also written back to the task info as its status
	 * time.
	 */
	private static UpdateTaskStatusEntity generateUpdateTaskEntity(
			Context context, TaskController taskController, TaskInfo taskInfo) {
		UpdateTaskStatusEntity updateEntity = new UpdateTaskStatusEntity();
		updateEntity.setTaskType(taskInfo.getTaskType());
		updateEntity.setStatus(taskInfo.getCurrStatus());
		updateEntity.setLatitude(Double.toString(taskController.getTaskLocation()
				.getLatitude()));
		updateEntity.setLng(Double.toString(taskController.getTaskLocation()
				.getLongitude()));
		updateEntity.setTaskId(taskInfo.getTaskId());
		String statusTime = TimeUtils.getTime();
		updateEntity.setOptionTime(statusTime);
		// A cached IMEI on the application is preferred; Utility.getImei is called only when that
		// cached value is empty.
		if (TextUtils.isEmpty(CmtApplication.sImei)) {
			updateEntity.setImei(Utility.getImei(context));
		} else {
			updateEntity.setImei(CmtApplication.sImei);
		}
		taskInfo.setStatusTime(statusTime);
		// Any nonzero scan binding adds the saved QR code, keyed by task id plus status code. The
		// code is "" when none was saved.
		if (taskController.getCurrentTaskConfig().getIsBindScan() != 0) {
			String QRCode = PrefUtils.getStringPreferences(context,
					"KeySavedMsgName", "KeySavedQRCode"
					+ taskInfo.getTaskId()
					+ taskController.getCurrentTaskConfig()
					.getStatusCode(), "");
			updateEntity.setScanCode(QRCode);
		}
		// Completion remarks are attached only when moving to status code 5000 and the controller
		// reports that a remark is bound.
		if (taskController.getCurrentTaskConfig().getNextStatusCode() == 5000
				&& taskController.isBindRemark()) {
			UpdateTaskStatusExtendEntity extendEntity = new UpdateTaskStatusExtendEntity();
			extendEntity.setFinishType(taskController.getRemarkType());
			extendEntity.setFinishRemark(taskController.getRemark());
			updateEntity.setTaskExtends(extendEntity);
		}
		if (taskController.getCurrentTaskConfig().getIsBindWebOperate() == 1) {
			String webInfo = taskController.getCurrentTaskConfig().getWebOperateInfo();
			WebOperateEntity webOperateEntity = null;
			if (!TextUtils.isEmpty(webInfo)) {
				try {
					webOperateEntity = JsonUtils.parse(webInfo, WebOperateEntity.class);
				} catch (IOException e) {
					LogUtils.e(TAG, "got IOException when parse web Orperate entity", e);
				}
			}
			if (webOperateEntity != null) {
				updateEntity.setOperateUrl(webOperateEntity.getAddress());
			}
			// The saved web result is sent as spareInfo even when the web-operate JSON failed to
			// parse, because this read does not depend on the parse.
			String webResult = PrefUtils.getStringPreferences(
					context,
					"KeySavedMsgName",
					"KeySavedWebResult"
					+ taskInfo.getTaskId()
					+ taskController.getCurrentTaskConfig()
					.getStatusCode(),
					""
					);
			updateEntity.setSpareInfo(webResult);
		}

		addCargoParams(context, taskController, updateEntity, taskInfo);

		return updateEntity;
	}

	/**
	 * Uses the same pick/sign precedence as addCargoDisplay, reading seven prefixed preference
	 * strings that each default to "". It flattens every Cargo of every CargoInfo into one list of
	 * update entities, all converted with the same cargo type.
	 */
	private static void addCargoParams(Context context,
			TaskController taskController, UpdateTaskStatusEntity updateEntity,
			TaskInfo taskInfo) {
		if (taskController.getCurrentTaskConfig().getBindPick() == 1
				|| taskController.getCurrentTaskConfig().getBindSign() == 1) {
			int cargoType = 1;
			if (taskController.getCurrentTaskConfig().getBindPick() == 1) {
				updateEntity.setIsCargo(1);
				cargoType = 1;
			}
			if (taskController.getCurrentTaskConfig().getBindSign() == 1) {
				updateEntity.setIsCargo(2);
				cargoType = 2;
			}
			String finishType = PrefUtils.getStringPreferences(context,
					"KeySavedMsgName", cargoType
					+ "KeyCargoFinshType"
					+ taskInfo.getTaskId(), "");
			String reason = PrefUtils.getStringPreferences(context,
					"KeySavedMsgName", cargoType
					+ "KeyCargoExceptionReason"
					+ taskInfo.getTaskId(), "");
			String expectAmount = PrefUtils.getStringPreferences(context,
					"KeySavedMsgName", cargoType
					+ "KeyCargoExpectedAmount"
					+ taskInfo.getTaskId(), "");
			String actualAmount = PrefUtils.getStringPreferences(context,
					"KeySavedMsgName", cargoType
					+ "KeyCargoActualAmount"
					+ taskInfo.getTaskId(), "");
			String payType = PrefUtils.getStringPreferences(context,
					"KeySavedMsgName", cargoType
					+ "KeyCargoPayType"
					+ taskInfo.getTaskId(), "");
			String payTypeFlag = PrefUtils.getStringPreferences(context,
					"KeySavedMsgName", cargoType
					+ "KeyCargoPayTypeFlag"
					+ taskInfo.getTaskId(), "");
			String signPeople = PrefUtils.getStringPreferences(context,
					"KeySavedMsgName", cargoType
					+ "KeyCargoSignPeople"
					+ taskInfo.getTaskId(), "");
			updateEntity.setCargoFinishType(finishType);
			updateEntity.setCargoExceptionReason(reason);
			updateEntity.setPayType(payType);
			updateEntity.setPayTypeFlag(payTypeFlag);
			updateEntity.setExpectedAmount(expectAmount);
			updateEntity.setActualAmount(actualAmount);
			updateEntity.setSignPeople(signPeople);
			ArrayList<CargoUpdateEntity> cargoUpdateEntities = new ArrayList<CargoUpdateEntity>();
			List<CargoInfo> mCargoInfoList = new ArrayList<CargoInfo>(
					taskInfo.mCargoInfo);
			for (CargoInfo cinfo : mCargoInfoList) {
				List<Cargo> mCargoList = new ArrayList<Cargo>(
						cinfo.mCargoList);
				for (Cargo cargo : mCargoList) {
					cargoUpdateEntities.add(cargo.toUpdateEntity(cargoType));
				}
			}
			updateEntity.setCargoUpdateEntities(cargoUpdateEntities);
		}
	}

	/**
	 * Builds the shared part of each photo upload: the task identifiers, the current status as a
	 * string, the time of this call and the ".jpg" format.
	 */
	private static RequestPhotoEntity createRequestPhotoEntity(
			TaskInfo taskInfo) {
		RequestPhotoEntity photoEntity = new RequestPhotoEntity();
		photoEntity.setTaskType(taskInfo.getTaskType());
		photoEntity.setTaskCode(taskInfo.getTaskCode());
		photoEntity.setTaskId(taskInfo.getTaskId());
		photoEntity.setTaskStatus(String.valueOf(taskInfo.getCurrStatus()));
		photoEntity.setPhotoTime(TimeUtils.getTime());
		photoEntity.setTaskId(taskInfo.getTaskId());
		photoEntity.setFormat(".jpg");
		return photoEntity;
	}

	/**
	 * Uses the same queueing pattern as saveUpdateTaskToQueue, but for passing a route site, and
	 * also returns false when currentPathInfo is null. The PathInfo passed in is mutated: its
	 * start or end time is set while the payload is generated.
	 */
	public static boolean saveUpdatePathToQueue(Context context, TaskController taskController, OrmLiteSqliteOpenHelper ormDBHelper, PathInfo currentPathInfo) throws SQLException, IOException {
		if (taskController == null || ormDBHelper == null) {
			SLog.i(TAG, "--saveUpdatePathToQueue-taskController == null or ormDBHelper == null");
			return false;
		}

		TaskInfo taskInfo = taskController.getTaskInfo();
		if (taskInfo == null || currentPathInfo == null) {
			SLog.i(TAG, "--saveUpdatePathToQueue-taskInfo == null or currentPathInfo == null");
			return false;
		}

		UpdateTaskPathEntity updateTaskPathEntity = generateUpdatePathEntity(context, taskController, taskInfo, currentPathInfo);
		RequestEntity entity = RequestUtils.createRequestEntity(
				context,
				"zpt.mobileapi.syncpasssite",
				JsonUtils.toString(updateTaskPathEntity),
				1,
				Urls.getHostUrl(context)
				);

		List<RequestEntity> subTasks = new ArrayList<RequestEntity>();

		DisplayEventEntity eventEntity = new DisplayEventEntity();
		eventEntity.setTaskCode(taskInfo.getTaskCode());
		eventEntity.setTaskId(taskInfo.getTaskId());
		// The label depends on the report type chosen in generateUpdatePathEntity: 1 gives the
		// arrival text and 2 the departure text. Any other value gives null.
		eventEntity.setCargoState(getTruckStatusString(context, updateTaskPathEntity.getType(), currentPathInfo.getName()));
		eventEntity.setEventDate(TimeUtils.getTime());
		eventEntity.setStartPoint(taskInfo.getStartPoint());
		eventEntity.setEndPoint(taskInfo.getEndPoint());
		eventEntity.setTaskTime(taskInfo.getTaskTime());
		eventEntity.setStartTime(taskInfo.getStartTime());
		eventEntity.setScanCode(updateTaskPathEntity.getQRCode());
		eventEntity.setSiteCodeNumber(currentPathInfo.getNumber());
		eventEntity.setPasSiteStatus(updateTaskPathEntity.getType());
		eventEntity.setStatus(1);

		String mainTaskDesc = JsonUtils.toString(eventEntity);

		entity.setDescription(mainTaskDesc);
		entity.setStatus(1);
		// Photos come from the controller's path photo list rather than from preferences. Each
		// subrequest is flagged as a pass-site upload with the point number and the report type.
		for (String photo : taskController.getPathInfoPhotoList()) {
			RequestPhotoEntity photoEntity = createRequestPhotoEntity(taskInfo);
			photoEntity.setIsPassSite(1);
			photoEntity.setPassNum(currentPathInfo.getNumber());
			photoEntity.setPassType(updateTaskPathEntity.getType());
			RequestEntity subTask = RequestUtils.createRequestEntity(
					context,
					"zpt.mobileservice.uploadphoto",
					JsonUtils.toString(photoEntity),
					2, Urls.getHostUrl(context));
			DisplayEventEntity displayPhotoEntity = new DisplayEventEntity();
			displayPhotoEntity.setTaskCode(taskInfo.getTaskCode());
			displayPhotoEntity.setTaskId(taskInfo.getTaskId());
			String subTaskDesc = JsonUtils.toString(displayPhotoEntity);
			subTask.setFileKey("file");
			subTask.setFilePath(photo);
			subTask.setDescription(subTaskDesc);

			subTask.setStatus(1);

			subTasks.add(subTask);
		}

		// The list is cleared once its subrequests are built, so the next point does not upload
		// these photos again. The clear runs before the group is saved.
		taskController.getPathInfoPhotoList().clear();

		RequestGroup group = new RequestGroup();
		group.setDescription(taskInfo.getTaskId());
		group.setMainTask(entity);
		group.setSubTasks(subTasks);
		group.setStatus(1);
		group.setUserId(EntityManager.getUser(context).getUserId());
		group.setIsBlock(1);
		group.setType("TaskStatus");
		group.save(ormDBHelper);

		Intent intent = new Intent(context, RequestQueueService.class);
		context.startService(intent);
		return true;
	}

	/**
	 * Maps the point type to a report type. Type 1 reports departure (2), stamps the end time and
	 * resets the start time to -1. Type 3 reports arrival (1), stamps the start time and resets
	 * the end time to -1. Type 2 alternates: a start time of -1 gives arrival, otherwise an end
	 * time of -1 gives departure. If both times are already set, no type is assigned here.
	 */
	private static UpdateTaskPathEntity generateUpdatePathEntity(Context context, TaskController taskController, TaskInfo taskInfo, PathInfo currentPathInfo) {
		UpdateTaskPathEntity updateEntity = new UpdateTaskPathEntity();
		updateEntity.setTaskType(taskInfo.getTaskType());
		updateEntity.setTaskId(taskInfo.getTaskId());
		updateEntity.setLatitude(Double.toString(taskController.getTaskLocation().getLatitude()));
		updateEntity.setLongitude(Double.toString(taskController.getTaskLocation().getLongitude()));
		updateEntity.setSiteCode(currentPathInfo.getSiteCode());

		if (currentPathInfo.getType() == 1) {
			updateEntity.setType(2);
			currentPathInfo.setGEndTime(TimeUtils.getTimeToSeconds(System.currentTimeMillis()));
			currentPathInfo.setGStartTime(-1);
		} else if (currentPathInfo.getType() == 3) {
			updateEntity.setType(1);
			currentPathInfo.setGStartTime(TimeUtils.getTimeToSeconds(System.currentTimeMillis()));
			currentPathInfo.setGEndTime(-1);
		} else if (currentPathInfo.getType() == 2) {
			// arrival is reported first, departure once arrival has been recorded
			int isBindScan = getPointBindScanType(taskController, currentPathInfo.getStatus());
			if (isBindScan != 0) {
				// The point QR code key contains only the task id, so all points of a task share
				// one saved value.
				String pointQRCode = PrefUtils.getStringPreferences(context, "KeySavedMsgName", "KeySavedPointQrCode" + taskInfo.getTaskId(), "");
				updateEntity.setQRCode(pointQRCode);
			}
			if (currentPathInfo.getGStartTime() == -1) {
				updateEntity.setType(1);
				currentPathInfo.setGStartTime(TimeUtils.getTimeToSeconds(System.currentTimeMillis()));
			} else if ((currentPathInfo.getGEndTime() == -1)) {
				updateEntity.setType(2);
				currentPathInfo.setGEndTime(TimeUtils.getTimeToSeconds(System.currentTimeMillis()));
			}
		}
		updateEntity.setOrderNumber(currentPathInfo.getNumber());
		// A single clock reading supplies both the seconds value sent to the server and the
		// formatted status time stored on the task, so the two always match.
		long statusTime = System.currentTimeMillis();
		updateEntity.setTime(TimeUtils.getTimeToSeconds(statusTime));
		taskInfo.setStatusTime(TimeUtils.getTime(TimeUtils.SDF_ALL, statusTime));
		return updateEntity;
	}

	/**
	 * Returns the arrival text for 1 and the departure text for 2, each formatted with the point
	 * name, and null for any other status.
	 */
	private static String getTruckStatusString(Context context, int status, String pointName) {
		String text = null;
		switch (status) {
			case 1:
				text = context.getString(R.string.cargo_path_status_arrive, pointName);
				break;
			case 2:
				text = context.getString(R.string.cargo_path_status_depart, pointName);
				break;
		}
		return text;
	}

	/**
	 * Returns 0, meaning no scan, when the controller has no points config or the status is
	 * outside 0 to 2. Statuses 0 and 1 use the end-scan setting, and status 2 uses the start-scan
	 * setting.
	 */
	private static int getPointBindScanType(
			TaskController mTaskController, int type) {
		int bindScanType = 0;
		PointsConfig pointsConfig = mTaskController.getPointsConfig();
		if (pointsConfig != null) {
			switch (type) {
				case 0:
				case 1:
					bindScanType = pointsConfig.getIsEndBindScan();
					break;

				case 2:
					bindScanType = pointsConfig.getIsStartBindScan();
					break;

				default:
					break;
			}
		}

		return bindScanType;
	}

}
