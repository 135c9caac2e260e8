/*
 * Shows the message center's list of fines, kept in a local database and refreshed from the
 * server. Each refresh runs in the same order: fineRequest asks the server, FineResponseHandler
 * hands the response to MsgAndFineTask to store it, and when that task ends the loader is
 * restarted so FineLoader reads the rows back for the adapter. A refresh starts on each resume, on
 * pull-down and on the update button. The pull-to-refresh spinner stops in onLoadFinished,
 * onLoaderReset or on a request failure. The ORM helper sits in a static field so the static
 * loader can reach it; it is taken in onCreate and released in onDestroy.
 */
package com.bratavik.cmt.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratavik.cmt.R;
import com.bratavik.cmt.database.FineInfo;
import com.bratavik.cmt.database.OrmDBHelper;
import com.bratavik.cmt.database.OrmDBUtil;
import com.bratavik.cmt.net.BaseAsyncHttpHandler;
import com.bratavik.cmt.util.LogUtils;
import com.bratavik.cmt.util.MsgAndFineTask;
import com.bratavik.cmt.util.RequestUtils;
import com.bratavik.cmt.util.UmengUtils;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.sql.SQLException;
import java.util.List;

import org.apache.http.Header;

/**
 * 消息中心： 罚款界面
 */
public class FineListFragment extends Fragment implements LoaderManager.LoaderCallbacks<List<FineInfo>>,
		PullToRefreshBase.OnRefreshListener, View.OnClickListener {

	/**
	 * Used both as the log tag and as the page name given to the view statistics start and finish
	 * calls.
	 */
	public static final String TAG = "FineListFragment";
	
	/**
	 * Static so the static FineLoader can read it without a fragment reference; set lazily by
	 * getOrmDBHelper and cleared in onDestroy.
	 */
	private static OrmDBHelper mOrmDBHelper;
	/**
	 * Last list the loader delivered; it is null when the database read threw.
	 */
	private List<FineInfo> mDatalist = null;
	private Context mContext;
	private FineItemAdapter mAdapter;
	private PullToRefreshListView mListView;
	private View mEmptyLayout;

	public static FineListFragment newInstance() {
		FineListFragment f = new FineListFragment();
		return f;
	}

	/************************************* Override Begin *************************************/

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.fragment_msg_center, container, false);
		initView(view);
		return view;
	}

	/**
	 * The helper is fetched before initLoader because FineLoader reads mOrmDBHelper as soon as it
	 * starts. The loader is registered with the activity's loader manager, not the fragment's.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		getOrmDBHelper();
		getActivity().getSupportLoaderManager().initLoader(LOADER_ID, null, this);
	}

	/**
	 * Returns the cached helper if there is one, so repeated calls reuse one instance until
	 * onDestroy nulls the field.
	 */
	private OrmDBHelper getOrmDBHelper() {
		if (mOrmDBHelper == null) {
			mOrmDBHelper = OpenHelperManager.getHelper(getActivity(), OrmDBHelper.class);
		}
		return mOrmDBHelper;
	}

	@Override
	public void onResume() {
		super.onResume();
		UmengUtils.startViewStatistics(TAG);
		// 进入页面之时需要显示刷新标签
		if (mListView != null) {
			mListView.setRefreshing();
		}
		// Runs on every resume, so the list is re-fetched each time the page comes back into view.
		fineRequest();
	}

	@Override
	public void onPause() {
		super.onPause();
		UmengUtils.finishViewStatistics(TAG);
	}

	@Override
	public void onDestroy() {
		// Balances the single getHelper made in getOrmDBHelper. Nulling the field makes the next
		// getOrmDBHelper take a fresh helper.
		if (mOrmDBHelper != null) {
			OpenHelperManager.releaseHelper();
			mOrmDBHelper = null;
		}
		super.onDestroy();
	}

	/************************************* Override End *************************************/

	private void initView(View view) {
		// onLoadFinished shows this layout when the list is null or empty and hides it otherwise.
		mEmptyLayout = view.findViewById(R.id.empty_layout);
		view.findViewById(R.id.update_btn).setOnClickListener(this);
		((TextView) view.findViewById(R.id.empty_text)).setText(R.string.fine_list_empty);
		mListView = (PullToRefreshListView) view.findViewById(R.id.task_list);
		mListView.setOnRefreshListener(this);
		// 设置下拉刷新标签
		setStartLabel();
		mAdapter = new FineItemAdapter();
		mListView.setAdapter(mAdapter);
	}

	// 下拉刷新标签
	private void setStartLabel() {
		// The arguments (true, false) select only the pull-down header labels, not the pull-up
		// footer.
		ILoadingLayout startLabel = mListView.getLoadingLayoutProxy(true, false);
		startLabel.setPullLabel(getString(R.string.pull_to_refresh));
		startLabel.setReleaseLabel(getString(R.string.release_to_refresh));
		startLabel.setRefreshingLabel(getString(R.string.is_refreshing));
	}

	@Override
	public void onRefresh(PullToRefreshBase pullToRefreshBase) {
		fineRequest();
	}

	@Override
	public void onClick(View v) {
		// A button click does not start the spinner the way a pull does, so setRefreshing is
		// called before the request.
		if (v.getId() == R.id.update_btn) {
			mListView.setRefreshing();
			fineRequest();
		}
	}

	/**
	 * Only sends the request. The list changes later, when the saved data comes back through the
	 * loader.
	 */
	private void fineRequest() {
		RequestUtils.getFineList(mContext, new FineResponseHandler());
	}

	@Override
	public Loader onCreateLoader(int id, Bundle arg1) {
		switch (id) {
		case LOADER_ID:
			return new FineLoader(mContext);
		default:
			break;
		}
		return null;
	}

	/**
	 * The spinner stops here, not in the success callback, because the list is only current once
	 * the saved rows have been read back.
	 */
	@Override
	public void onLoadFinished(Loader<List<FineInfo>> loader, List<FineInfo> data) {
		mDatalist = data;
		mAdapter.setList(mDatalist);
		mAdapter.notifyDataSetChanged();
		mListView.onRefreshComplete();
		if (mDatalist != null && mDatalist.size() > 0) {
			mEmptyLayout.setVisibility(View.GONE);
		} else {
			mEmptyLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onLoaderReset(Loader loader) {
		mListView.onRefreshComplete();
	}

	/**
	 * Shared by initLoader, onCreateLoader and restartLoader, so all three must use the same
	 * value.
	 */
	private final int LOADER_ID = 2;

	/**
	 * Static, so it holds no fragment reference; it reads the database through the static
	 * mOrmDBHelper.
	 */
	private static final class FineLoader extends AsyncTaskLoader<List<FineInfo>> {

		public FineLoader(Context context) {
			super(context);
		}

		@Override
		public List<FineInfo> loadInBackground() {
			// Stays null if the query throws, and onLoadFinished then shows the empty layout.
			List<FineInfo> fines = null;
			try {
				fines = OrmDBUtil.getFineInfoList(mOrmDBHelper);
			} catch (SQLException e) {
				LogUtils.e(TAG, "FineLoader SQLException", e);
			}
			return fines;
		}

		@Override
		protected void onStartLoading() {
			super.onStartLoading();
			// Forces a fresh query on every start instead of reusing an earlier result.
			forceLoad();
		}

		@Override
		protected void onStopLoading() {
			super.onStopLoading();
			cancelLoad();
		}

		@Override
		protected void onReset() {
			super.onReset();
			// On reset, any load still running is cancelled through onStopLoading.
			onStopLoading();
		}
	}


	/**
	 * An inner class, so it can call getActivity and reach the fragment's fields.
	 */
	class FineResponseHandler extends BaseAsyncHttpHandler {
		@Override
		public void onExtSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			String response = JsonHttpResponseHandler.getResponseString(responseBody, getCharset());			
			// When the fragment is detached the response is dropped unsaved. Otherwise
			// MsgAndFineTask stores it as fine data, and mOnPostExecuteListener then reloads the
			// list.
			if (getActivity() == null) {
				return;
			}
			// 保存到数据库
			new MsgAndFineTask(getOrmDBHelper(), mOnPostExecuteListener, mContext, MsgAndFineTask.TYPE_FINE)
					.execute(response);
		}

		@Override
		public void onExtFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			// A failure only logs and stops the spinner; the list already shown stays as it was.
			String response = JsonHttpResponseHandler.getResponseString(responseBody, getCharset());
			LogUtils.e(TAG, "onExtFailure" + response);
            mListView.onRefreshComplete();
		}
	}

	/**
	 * restartLoader drops the old loader and builds a new FineLoader through onCreateLoader, so
	 * the rows just saved are read.
	 */
	private MsgAndFineTask.OnPostExecuteListener mOnPostExecuteListener = new MsgAndFineTask.OnPostExecuteListener() {

		@Override
		public void onPostExecute() {
			// getActivity is null once the fragment is detached, and then no reload is started.
			FragmentActivity act = getActivity();
            if (act != null && act.getSupportLoaderManager()!=null) {
                act.getSupportLoaderManager().restartLoader(LOADER_ID, null, FineListFragment.this);
            }
		}
	};

	/**
	 * Cached in each row view's tag, so the findViewById lookups run only when a row is inflated.
	 */
	class FineHolder {
		TextView mTvFineType;
		TextView mTvFineMoney;
		TextView mTvFineTypeDetails;
		TextView mTvFineStandard;
		TextView mTvFineTime;
		TextView mTvFineCarNum;
		ImageView mIcon;
		View mIconLayout;
	}

	class FineItemAdapter extends BaseAdapter {
		private List<FineInfo> mList = null;

		public void setList(List<FineInfo> list) {
			this.mList = list;
		}

		@Override
		public int getCount() {
			// A null or empty list counts as zero rows.
			return (mList == null || mList.size() <= 0) ? 0 : mList.size();
		}

		@Override
		public Object getItem(int position) {
			return (mList == null || mList.size() <= 0) ? null : mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id, so ids are not stable across list changes.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater layoutInflater = LayoutInflater.from(mContext);
			FineInfo fine = null;
			if (mList != null && mList.size() > 0) {
				fine = mList.get(position);
			}
			FineHolder holder = null;
			if (convertView == null) {
				// A row is inflated only when the list has no recycled view to offer; otherwise
				// the holder comes from the view's tag.
				convertView = layoutInflater.inflate(R.layout.fine_list_item, null);
				holder = new FineHolder();
				holder.mTvFineType = (TextView) convertView.findViewById(R.id.tv_fine_type);
				holder.mTvFineMoney = (TextView) convertView.findViewById(R.id.tv_fine_money);
				holder.mTvFineTypeDetails = (TextView) convertView.findViewById(R.id.tv_fine_type_details);
				holder.mTvFineStandard = (TextView) convertView.findViewById(R.id.tv_fine_standard);
				holder.mTvFineTime = (TextView) convertView.findViewById(R.id.tv_fine_time);
				holder.mTvFineCarNum = (TextView) convertView.findViewById(R.id.tv_fine_car_num);
				holder.mIcon = (ImageView) convertView.findViewById(R.id.icon);
				holder.mIconLayout = convertView.findViewById(R.id.icon_layout);
				convertView.setTag(holder);
			} else {
				holder = (FineHolder) convertView.getTag();
			}
			if (fine != null) {
				// The two fine-type codes choose which fields fill the rows and which icon and
				// background are used. A fine with any other type gets only the car number line.
				if("xw".equals(fine.getFineType())){
					holder.mTvFineType.setText(R.string.action_fine);
					holder.mTvFineMoney.setText(getString(R.string.fine_number, fine.getAmerceMoney()));
					holder.mTvFineTypeDetails.setText(getString(R.string.fine_type, fine.getAmerceType()));
					holder.mTvFineStandard.setText(getString(R.string.executive_standard, fine.getStandard()));
					// Only the first ten characters of the time are shown, and only when the
					// string is longer than ten.
					if(fine.getOccurrenceTime() != null && fine.getOccurrenceTime().length() > 10) {
						holder.mTvFineTime.setText(getString(R.string.event_date,  fine.getOccurrenceTime().substring(0, 10)));
					}
					holder.mIcon.setImageResource(R.drawable.news_fine_ico_behaviour);
					holder.mIconLayout.setBackgroundResource(R.drawable.news_fine_bg_action);
				} else if("sx".equals(fine.getFineType())) {
					holder.mTvFineType.setText(R.string.time_fine);
					holder.mTvFineMoney.setText(getString(R.string.fine_number, fine.getPunctualityAmerceReal()));
					if(fine.getOccurrenceTime() != null && fine.getOccurrenceTime().length() > 10) {
						holder.mTvFineTime.setText(getString(R.string.task_time, fine.getOccurrenceTime().substring (0, 10)));
					}
					holder.mTvFineStandard.setText(getString(R.string.task_line, fine.getClasslineNameAct()));
					holder.mTvFineTypeDetails.setText(getString(R.string.delay_type, fine.getHasPass()));
					holder.mIcon.setImageResource(R.drawable.news_fine_ico_times);
					holder.mIconLayout.setBackgroundResource(R.drawable.news_fine_bg_time);
				}
				// Set for every non-null fine, whatever its type.
				holder.mTvFineCarNum.setText(getString(R.string.car_number, fine.getCarNum()));
			}
			return convertView;
		}
	}
}
