/*
 * Shows a list of TaskInfo rows, each built from the list configs stored for its task type,
 * project code and org root, or from three default fields (task time, start point, end point) when
 * none are stored. When rows can be operated, updateTrunkTasks creates a TrunkTaskTool per task
 * and asks it for the current status. The tool reports back through OnBtnTextChanged, which fills
 * the button-label map that getView reads. A button tap checks the user's org root against the
 * task's, may switch org root over the network, and then passes the label to a cached
 * TrunkTaskTool in executeTask. The id of the operated task is kept across instance-state saves so
 * that onActivityResult reaches the same tool.
 */
package com.bratavik.cmt.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratavik.cmt.R;
import com.bratavik.cmt.control.TrunkTaskConfigManager;
import com.bratavik.cmt.control.TrunkTaskTool;
import com.bratavik.cmt.database.OrmDBUtil;
import com.bratavik.cmt.database.TaskInfo;
import com.bratavik.cmt.database.TaskListConfig;
import com.bratavik.cmt.net.TaskNetUtils;
import com.bratavik.cmt.util.AlertDialogManager;
import com.bratavik.cmt.util.ConfigsUtil;
import com.bratavik.cmt.util.EntityManager;
import com.bratavik.cmt.util.LoadingDialogManager;
import com.bratavik.cmt.util.LogUtils;
import com.bratavik.cmt.util.TaskUtils;
import com.bratavik.cmt.util.ThemeManager;
import com.bratavik.cmt.util.TimeUtils;
import com.bratavik.cmt.util.UmengUtils;
import com.bratavik.cmt.util.Utility;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class TrunkTaskAdapter extends BaseAdapter implements
		TrunkTaskTool.OnTaskOperateListener {

	private static final String TAG = "TrunkTaskAdapter";

	/**
	 * Years at or below this value are shown as the abnormal text in checkTaskGroup instead of as
	 * a year header.
	 */
	public static final int NORMAL_YEAR = 1900;

	private Activity mActivity;
	private boolean mIsGroup;
	private boolean mCanOperate;

	/**
	 * Shared scratch calendar: time2Calender(TaskInfo) overwrites it, so its fields must be read
	 * right after that call.
	 */
	private Calendar mCalendar;
	private int mCurrentYear;
	private int mCurrentMonth;
	private List<TaskInfo> mTasks;
	private OnTaskStateChangedListener mListener;

	/**
	 * Maps a task id to its operate-button label. An empty or missing label hides the button and
	 * also blocks executeTask.
	 */
	private Map<String, String> mTaskBtnTextMap = new HashMap<String, String>();

	/**
	 * The tool and task id of the last tapped task. The id is written to and read from the saved
	 * bundle so the tool can be rebuilt after the activity is recreated.
	 */
	private TrunkTaskTool mOperateTaskTool;
	private String mOperateTaskId;
	private static final String KEY_OPERATE_SAVED_TASK_ID = "KeyOperateSavedTaskId";

	/**
	 * Cleared when an operation starts and set back by mTimer after BTN_DISABLE_DURATION ms, so a
	 * second tap within one second is ignored.
	 */
	private boolean mEnableHandle = true;
	private static final int BTN_DISABLE_DURATION = 1000;
	private boolean mIsRefreshing = false;
	private Timer mTimer = new Timer();

	private boolean mIsShowSearchView = false;

	private OrmLiteSqliteOpenHelper mOrmDBHelper;
	/**
	 * Only getSavedTaskTool adds tools here. The tools created in loadBtnTextMap are not stored,
	 * and the map is emptied on every reload.
	 */
	private Map<String, TrunkTaskTool> mTaskToolMap = new HashMap<String, TrunkTaskTool>();
	/**
	 * Config key to the configs that share it, kept in the order the database returned them.
	 */
	private Map<String, List<TaskListConfig>> mListConfigMap = new HashMap<String, List<TaskListConfig>>();

	public TrunkTaskAdapter(Activity activity, boolean isGroup,
			boolean canOperate) {
		mActivity = activity;
		mIsGroup = isGroup;
		mCanOperate = canOperate;
		mCalendar = Calendar.getInstance();
		mCurrentYear = mCalendar.get(Calendar.YEAR);
		mCurrentMonth = mCalendar.get(Calendar.MONTH);
		mTasks = new ArrayList<TaskInfo>();
	}

	public void setIsShowSearchView(boolean isShow) {
		mIsShowSearchView = isShow;
	}

	public void clear() {
		mTasks.clear();
		notifyDataSetChanged();
	}

	public void cancelSureDialog() {
		if (mOperateTaskTool != null) {
			mOperateTaskTool.cancelSureDialog();
		}
	}

	/**
	 * Groups every stored config under its key. For example, two configs with the same task type,
	 * project code and org root end up in one list, in the order they were read.
	 */
	private void initListConfigMap() {
		mListConfigMap.clear();
		List<TaskListConfig> taskListConfigs = OrmDBUtil
				.getTaskListConfigs(getHelper());
		for (TaskListConfig taskListConfig : taskListConfigs) {
			List<TaskListConfig> configs = mListConfigMap
					.get(ConfigsUtil.getConfigKey(taskListConfig.getTaskType(),
							taskListConfig.getProjectCode(),
							taskListConfig.getOrgRoot()));
			if (configs == null) {
				configs = new ArrayList<TaskListConfig>();
				configs.add(taskListConfig);
				mListConfigMap.put(ConfigsUtil.getConfigKey(
						taskListConfig.getTaskType(),
						taskListConfig.getProjectCode(),
						taskListConfig.getOrgRoot()), configs);
				continue;
			}
			configs.add(taskListConfig);
		}
	}

	/**
	 * Fetches the helper again whenever it is missing or has been closed, so callers never get a
	 * closed helper.
	 */
	private OrmLiteSqliteOpenHelper getHelper() {
		if (mOrmDBHelper == null || !mOrmDBHelper.isOpen()) {
			mOrmDBHelper = TaskUtils.getInstance()
					.getOrmHelper();
		}
		return mOrmDBHelper;
	}

	public void setIsRefreshing(boolean isRefreshing) {
		mIsRefreshing = isRefreshing;
	}

	/**
	 * Resets every label to an empty string, which hides each button until its TrunkTaskTool
	 * reports a label through OnBtnTextChanged.
	 */
	private void loadBtnTextMap(List<TaskInfo> tasks) {
		TrunkTaskConfigManager.getInstance().clearConfig();
		mTaskToolMap.clear();
		for (TaskInfo taskInfo : tasks) {
			mTaskBtnTextMap.put(taskInfo.getTaskId(), "");
			TrunkTaskTool taskTool = new TrunkTaskTool(mActivity, this,
					taskInfo);
			taskTool.loadCurrentTaskStatus();
		}
	}

	/**
	 * A null list is ignored and the old rows stay. Otherwise the caller's list object itself is
	 * kept, and OnBtnTextChanged may later replace entries in it.
	 */
	public void updateTrunkTasks(List<TaskInfo> tasks) {
		if (tasks != null) {
			mTasks = tasks;
			initListConfigMap();
			if (mCanOperate) {
				loadBtnTextMap(tasks);
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * After the activity is recreated mOperateTaskTool is null, so the tool is rebuilt from the
	 * saved task id before the result is forwarded.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		mOperateTaskTool = mOperateTaskTool == null ? getSavedTaskTool(null)
				: mOperateTaskTool;
		if (mOperateTaskTool != null) {
			mOperateTaskTool.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * The bundle is read only when no id is held in memory. An empty id means no operation is
	 * pending, and the method returns null.
	 */
	private TrunkTaskTool getSavedTaskTool(Bundle savedInstanceState) {
		if (TextUtils.isEmpty(mOperateTaskId) && savedInstanceState != null) {
			mOperateTaskId = savedInstanceState.getString(
					KEY_OPERATE_SAVED_TASK_ID, "");
		}
		return !TextUtils.isEmpty(mOperateTaskId) ? getSavedTaskTool(
				mOperateTaskId, savedInstanceState) : null;
	}

	/**
	 * Reuses the cached tool for the id. The bundle is applied only when a new tool is created, so
	 * an existing tool keeps its state.
	 */
	private TrunkTaskTool getSavedTaskTool(String taskId,
			Bundle savedInstanceState) {
		TrunkTaskTool taskTool = mTaskToolMap.get(taskId);
		if (taskTool == null) {
			taskTool = new TrunkTaskTool(mActivity, this, taskId);
			taskTool.setSavedInstanceState(savedInstanceState);
			mTaskToolMap.put(taskId, taskTool);
		}
		return taskTool;
	}

	public void setSavedInstanceState(Bundle savedInstanceState) {
		if (mOperateTaskTool != null) {
			mOperateTaskTool.setSavedInstanceState(savedInstanceState);
		} else {
			mOperateTaskTool = getSavedTaskTool(savedInstanceState);
		}
	}

	/**
	 * The id is written even when no task has been operated, in which case it is null.
	 */
	public void onSaveInstanceState(Bundle outState) {
		outState.putString(KEY_OPERATE_SAVED_TASK_ID, mOperateTaskId);
		if (mOperateTaskTool != null) {
			mOperateTaskTool.onSaveInstanceState(outState);
		}
	}

	@Override
	public int getCount() {
		return mTasks.size();
	}

	@Override
	public Object getItem(int position) {
		return mTasks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(mActivity, R.layout.item_task, null);
			holder = new ViewHolder();
			holder.mTopDriver = convertView.findViewById(R.id.item_top_divider);
			holder.mFirstRow = (TextView) convertView
					.findViewById(R.id.first_row);
			holder.mTaskStatus = (TextView) convertView
					.findViewById(R.id.task_status);
			holder.mOperateBtn = (Button) convertView
					.findViewById(R.id.operate_button);
			holder.mContainer = (LinearLayout) convertView
					.findViewById(R.id.item_container);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// A recycled row still holds the extra TextViews and first-row text of its previous
			// task, so both are cleared before inflateContentView adds new ones.
			holder.mContainer.removeAllViews();
			holder.mFirstRow.setText("");
		}
		inflateContentView(holder, position);
		return convertView;
	}
	
	/**
	 * The first config goes into mFirstRow and every later config becomes a single-line TextView
	 * appended to mContainer. After that, the status area or the operate button is set.
	 */
	private void inflateContentView(ViewHolder holder, final int position) {
		holder.mTopDriver.setVisibility(position == 0 ? View.GONE
				: View.VISIBLE);
		TaskInfo task = mTasks.get(position);
		// Copied into a new list so that adding the default configs never changes the lists cached
		// in mListConfigMap.
		List<TaskListConfig> configs = new ArrayList<TaskListConfig>();
		List<TaskListConfig> mapList = mListConfigMap.get(ConfigsUtil
				.getConfigKey(task.getTaskType(), task.getProjectCode(),
						task.getOrgRoot()));
		if (mapList != null) {
			configs.addAll(mapList);
		}
		if (configs.size() == 0) {
			TaskListConfig config = new TaskListConfig();
			config.setAlias(mActivity.getString(R.string.task_time_in_list));
			config.setField("tasktime");
			configs.add(config);
			TaskListConfig config1 = new TaskListConfig();
			config1.setAlias(mActivity.getString(R.string.start_point));
			config1.setField("startpoint");
			configs.add(config1);
			TaskListConfig config2 = new TaskListConfig();
			config2.setAlias(mActivity.getString(R.string.end_point));
			config2.setField("endpoint");
			configs.add(config2);
		}
		String field;
		String alias;
		String content;
		for (int i = 0; i < configs.size(); i++) {
			TaskListConfig config = configs.get(i);
			field = config.getField();
			alias = config.getAlias();
			// The value is looked up by the config's field name on the task. An empty value shows
			// the nothing text and skips all of the field-specific formatting below.
			content = task.get(field);
			if (TextUtils.isEmpty(content)) {
				content = mActivity.getString(R.string.nothing);
			} else {
				if ("activetime".equals(field) || "arrivetime".equals(field)
						|| "endtime".equals(field) || "starttime".equals(field)
						|| "totaltime".equals(field)
						|| "synctime".equals(field)) {
					content = TimeUtils.getDate(TimeUtils.SDF_YMDHM, content);
				} else if ("ordernum".equals(field)) {
					ArrayList<String> orderNum = Utility
							.getOrderNums(task.getOrderNum());
					if (orderNum.size() != 0) {
						if (orderNum.size() == 1) {
							content = task.getOrderNum();
						} else {
							alias = config.getAlias() + "x" + orderNum.size();
							content = Utility.getOrderNumStr(orderNum);
						}
					}
				} else if ("car_buses".equals(field)) {
					// A zero car count or sort value is shown as an empty value rather than as
					// zero.
					if (task.getCarUses() == 0) {
						content = "";
					}
				} else if ("sort".equals(field)) {
					if (task.getSort() == 0) {
						content = "";
					}
				}
			}
			// Only the first config uses mFirstRow. The rest are new views, which is why recycled
			// rows must have their container emptied.
			if (i == 0) {
				holder.mFirstRow.setTextSize(14);
				holder.mFirstRow.setText(mActivity.getString(
						R.string.task_details_content, alias, content));
			} else {
				TextView textView = new TextView(mActivity);
				textView.setSingleLine(true);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(0, Utility.dip2px(mActivity, 4), 0, 0);
				textView.setLayoutParams(params);
				textView.setTextSize(14);
				textView.setEllipsize(TextUtils.TruncateAt.END);
				textView.setTextColor(ThemeManager.getInstance(mActivity)
						.isDayModel() ? mActivity.getResources().getColor(
						R.color.c2_d) : mActivity.getResources().getColor(
						R.color.c2_n));
				textView.setText(mActivity.getString(R.string.task_details_content, alias, content));
				holder.mContainer.addView(textView);
			}
		}
		int status = task.getCurrStatus();
		if (mCanOperate) {
			holder.mTaskStatus.setVisibility(View.GONE);
			holder.mOperateBtn.setVisibility(View.VISIBLE);
			// Status 1000 gets the not-accept button background. All other statuses use the common
			// background for the current day or night theme.
			if (1000 == status) {
				holder.mOperateBtn
						.setBackgroundResource(ThemeManager
								.getInstance(mActivity).isDayModel() ? R.drawable.btn_not_accept
								: R.drawable.ngt_btn_not_accept);
			} else {
				holder.mOperateBtn.setBackgroundResource(ThemeManager
						.getInstance(mActivity).isDayModel() ? R.drawable.btn_common_day
						: R.drawable.btn_common_night);
			}
			String btnText = mTaskBtnTextMap.get(task.getTaskId());
			holder.mOperateBtn.setText(btnText);
			if (TextUtils.isEmpty(btnText)) {
				holder.mOperateBtn.setVisibility(View.GONE);
			} else {
				holder.mOperateBtn.setVisibility(View.VISIBLE);
			}
			// The button is disabled while the task's resetting value is non-zero.
			holder.mOperateBtn.setEnabled(task.getResetting() == 0);
			holder.mOperateBtn
					.setOnClickListener(new OnOperateButtonClickedListener(task));
		} else {
			holder.mOperateBtn.setVisibility(View.GONE);
			holder.mTaskStatus.setVisibility(View.VISIBLE);
			Resources resources = mActivity.getResources();

			// Resetting 1 overrides every status and returns early, so the later status branches
			// are skipped.
			if (task.getResetting() == 1) {
				holder.mTaskStatus.setText(mActivity
						.getString(R.string.deny_reviewing));
				holder.mTaskStatus.setTextColor(resources.getColor(ThemeManager
						.getInstance(mActivity).isDayModel() ? R.color.c6_d
						: R.color.c6_n));
				return;
			}

			// Statuses of 5000 and above show the task's done type, or the generic finish text
			// when the done type is empty.
			if (status >= 5000) {
				String doneType = task.getDoneType();
				if (TextUtils.isEmpty(doneType)) {
					doneType = mActivity.getString(R.string.trunk_status_code_finish);
				}
				holder.mTaskStatus.setText(doneType);
				holder.mTaskStatus.setTextColor(resources.getColor(ThemeManager
						.getInstance(mActivity).isDayModel() ? R.color.c6_d
						: R.color.c6_n));
			} else if (1000 == status) {
				holder.mTaskStatus.setText(R.string.not_accept);
				holder.mTaskStatus.setTextColor(resources.getColor(ThemeManager
						.getInstance(mActivity).isDayModel() ? R.color.c10_d1
						: R.color.c10_n1));
			} else {
				holder.mTaskStatus.setText(R.string.under_way);
				holder.mTaskStatus.setTextColor(resources.getColor(ThemeManager
						.getInstance(mActivity).isDayModel() ? R.color.c1_d1
						: R.color.c1_n1));
			}
		}
	}

	/**
	 * 格式化任务时间（月日时分），年份异常时返回空串
	 */
	private String addYearTime(String time) {
		// time2Calender(String) starts from the current time, so an empty or unparseable time
		// gives the current year and is formatted rather than returning an empty string.
		int year = time2Calender(time).get(Calendar.YEAR);
		if (year > 1900) {
			if (year == mCurrentYear) {
				return TimeUtils.getTime(TimeUtils.SDF_MDHM, time);
			}
			return TimeUtils.getTime(TimeUtils.SDF_MDHM, time);
		}
		return "";
	}

	/**
	 * 检查任务时间是否在同一年内
	 * 
	 * @param task
	 */
	private void checkTaskGroup(int position, TaskInfo task, TextView view) {
		if (mIsGroup) {
			// If the task time is empty or fails to parse, mCalendar keeps whatever the previous
			// call left in it, so the year read here may belong to another task.
			time2Calender(task);
			int year = mCalendar.get(Calendar.YEAR);
			@SuppressWarnings("unused")
			int month = mCalendar.get(Calendar.MONTH);
			int lastYear = mCurrentYear;
			@SuppressWarnings("unused")
			int lasrMonth = mCurrentMonth;
			// The first row compares against the current year. Every later row compares against
			// the row above it, so a year header appears only on the first row of a year that
			// differs from both.
			if (position > 0) {
				time2Calender(mTasks.get(position - 1));
				lastYear = mCalendar.get(Calendar.YEAR);
				lasrMonth = mCalendar.get(Calendar.MONTH);
			}
			// The header container stays hidden unless the year check below passes.
			View parent = (View) view.getParent();
			parent.setVisibility(View.GONE);
			if (year != mCurrentYear && year != lastYear) {
				String yearFormat = mActivity.getString(R.string.year_format);
				if (year > NORMAL_YEAR) {
					view.setText(String.format(yearFormat, year));
				} else {
					view.setText(R.string.abnormal);
				}
				parent.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Writes into the shared mCalendar and leaves it unchanged when the time is empty or cannot be
	 * parsed.
	 */
	private void time2Calender(TaskInfo task) {
		try {
			String time = task.getTaskTime();
			if (!TextUtils.isEmpty(time)) {
				mCalendar.setTime(TimeUtils.SDF_ALL.parse(time));
			}
		} catch (ParseException e) {
			LogUtils.e(TAG, "get ParseException when time2Calender", e);
		}
	}

	/**
	 * Returns a new calendar set to the current time when the input is empty or fails to parse.
	 */
	private Calendar time2Calender(String time) {
		Calendar calendar = Calendar.getInstance();
		try {
			if (!TextUtils.isEmpty(time)) {
				calendar.setTime(TimeUtils.SDF_ALL.parse(time));
			}
		} catch (ParseException e) {
			LogUtils.e(TAG, "get ParseException when time2Calender", e);
		}
		return calendar;
	}

	@Override
	public void OnBtnTextChanged(TaskInfo taskInfo, String text) {
		if (taskInfo != null) {
			int index = mTasks.indexOf(taskInfo);
			if (index != -1) {
				TaskInfo localTask = mTasks.get(index);
				if (localTask != null
						&& taskInfo.getCurrStatus() > localTask.getCurrStatus()) {
					mTasks.set(index, taskInfo);
				}
			}
			// A task under reset gets the deny-reviewing text as its label instead of the reported
			// text.
			if (taskInfo.getResetting() == 0) {
				mTaskBtnTextMap.put(taskInfo.getTaskId(), text);
			} else {
				mTaskBtnTextMap.put(taskInfo.getTaskId(),
						mActivity.getResources()
								.getString(R.string.deny_reviewing));
			}
			notifyDataSetChanged();
		}
	}

	@Override
	public void OnTaskFinish() {
		if (mListener != null) {
			mListener.onTaskStateChanged();
		}
	}

	@Override
	public String getBtnTextByTaskId(String taskId) {
		return mTaskBtnTextMap.get(taskId);
	}

	class ViewHolder {
		LinearLayout mContainer;
		TextView mFirstRow;
		TextView mTaskStatus;
		Button mOperateBtn;
		View mTopDriver;
	}

	public interface OnTaskStateChangedListener {
		void onTaskStateChanged();
	}

	public void setOnTaskStateChangedListener(OnTaskStateChangedListener l) {
		this.mListener = l;
	}

	/**
	 * Holds the task captured when the row was bound, so a tap acts on that TaskInfo object even
	 * if the list changes later.
	 */
	class OnOperateButtonClickedListener implements View.OnClickListener {
		private TaskInfo mTaskInfo;

		public OnOperateButtonClickedListener(TaskInfo taskInfo) {
			mTaskInfo = taskInfo;
		}

		@Override
		public void onClick(View v) {
			if (mTaskInfo != null) {
				// A task in the user's own org root runs at once. Under the 200M6Y root, a task
				// whose org root is outside the user's org list also runs at once. Every other
				// case asks for confirmation first, then goes through judgeActivate.
				if (EntityManager.getOrgRoot(mActivity).equals(
						mTaskInfo.getOrgRoot())) {
					executeTask(mTaskInfo);
				} else if ("200M6Y".equalsIgnoreCase(EntityManager
						.getOrgRoot(mActivity))
						&& !EntityManager.getOrgList(mActivity).contains(
								mTaskInfo.getOrgRoot())) {
					executeTask(mTaskInfo);
				} else {
					AlertDialogManager.showDoubleBtnDialog(mActivity,
							mActivity.getString(R.string.sure_task), mActivity
									.getString(R.string.change_task_hint),
							null, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									judgeActivate(mTaskInfo);
								}

							}, 3);
				}
			}
		}
	}

	/**
	 * Under the 200M6Y root, only tasks from roots in the user's org list need an org switch and
	 * the rest run directly. Under any other root, the org is always switched.
	 */
	private void judgeActivate(TaskInfo task) {
		if ("200M6Y".equalsIgnoreCase(EntityManager
				.getOrgRoot(mActivity))) {
			if (EntityManager.getOrgList(mActivity)
					.contains(task.getOrgRoot())) {
				switchOrgRoot(task);
			} else {
				executeTask(task);
			}
		} else {
			switchOrgRoot(task);
		}
	}

	/**
	 * With no network nothing happens: no dialog, no toast and no switch.
	 */
	private void switchOrgRoot(final TaskInfo task) {
		if (Utility.isNetEnable(mActivity)) {
			LoadingDialogManager.showLoadingDialog(mActivity,
					mActivity.getString(R.string.load), false);
			TaskNetUtils.switchOrgRoot(mActivity, task.getOrgRoot(),
					new TaskNetUtils.OnNetOperateListener() {

						@Override
						public void onOperateFinish(int finishType) {
							LoadingDialogManager.dismissLoading();
							if (finishType == 0) {
								TrunkTaskConfigManager.getInstance()
										.clearConfig();
								Utility.showToast(
										mActivity,
										mActivity
												.getString(R.string.change_success));
								if (mListener != null) {
									mListener.onTaskStateChanged();
								}
							} else if (finishType == 4) {
								Utility.showToast(mActivity,
										R.string.get_task_info_failed);
							} else if (finishType == 1) {
								if (!Utility.isOpenVersion(mActivity)) {
									Utility.showToast(
											mActivity,
											mActivity
													.getString(R.string.task_unable_execute));
								}
							} else {
								Utility.showToast(
										mActivity,
										mActivity
												.getString(R.string.activate_fail));
							}
						}
					});
		}
	}

	/**
	 * The tool is stored as mOperateTaskTool even when the guard fails. The operation starts only
	 * if no operation ran in the last second, no refresh is running and the task has a non-empty
	 * label.
	 */
	private void executeTask(TaskInfo mTaskInfo) {
		TrunkTaskTool taskTool = getSavedTaskTool(mTaskInfo.getTaskId(), null);
		mOperateTaskTool = taskTool;
		if (taskTool != null && mEnableHandle && !mIsRefreshing
				&& !TextUtils.isEmpty(mTaskBtnTextMap.get(mTaskInfo.getTaskId()))) {
			if (mIsShowSearchView) {
				UmengUtils.eventStatistics(mActivity, "search_view_change_task");
			} else {
				UmengUtils.eventStatistics(mActivity, "main_operate_task");
			}
			// The id is recorded before the operation so that onSaveInstanceState can store it if
			// the activity goes away during the operation.
			mOperateTaskId = mTaskInfo.getTaskId();
			taskTool.operateTask(mTaskBtnTextMap.get(mTaskInfo.getTaskId()));
			mEnableHandle = false;
			notifyDataSetChanged();
		}
		// A re-enable task is scheduled on every call, even when no operation started.
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				mEnableHandle = true;
			}
		};
		mTimer.schedule(task, BTN_DISABLE_DURATION);
	}

	/**
	 * Only tools held in mTaskToolMap are destroyed.
	 */
	public void onDestroy() {
		for (TrunkTaskTool tool : mTaskToolMap.values()) {
			tool.onDestroy();
		}
	}
}
