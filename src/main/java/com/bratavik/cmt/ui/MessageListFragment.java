/*
 * Shows the locally stored messages, newest first, in a pull-to-refresh list, and refreshes them
 * from the server. Resuming the fragment, pulling the list or pressing the update button all call
 * fineRequest; a successful response is handed to MsgAndFineTask, whose completion listener
 * restarts the loader. MsgLoader then reads the database through the static shared OrmDBHelper,
 * sorts by date, and onLoadFinished feeds the adapter and toggles the empty layout. The helper is
 * taken in onCreate before the loader starts and released in onDestroy. Tapping a row marks it
 * read, saves it and opens MessageActivity.
 */
package com.bratavik.cmt.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratavik.cmt.R;
import com.bratavik.cmt.database.MessageInfo;
import com.bratavik.cmt.database.OrmDBHelper;
import com.bratavik.cmt.database.OrmDBUtil;
import com.bratavik.cmt.net.BaseAsyncHttpHandler;
import com.bratavik.cmt.util.LogUtils;
import com.bratavik.cmt.util.MsgAndFineTask;
import com.bratavik.cmt.util.RequestUtils;
import com.bratavik.cmt.util.TimeUtils;
import com.bratavik.cmt.util.UmengUtils;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;

public class MessageListFragment extends Fragment implements
		LoaderManager.LoaderCallbacks<List<MessageInfo>>, PullToRefreshBase.OnRefreshListener, View.OnClickListener {

	/**
	 * Also used as the key for the view statistics started in onResume and finished in onPause.
	 */
	public static final String TAG = "MessageListFragment";

	MsgItemAdapter mAdapter;
	private Context mContext;
	private List<MessageInfo> mDatalist = null;
	private PullToRefreshListView mListView;
	private View mEmptyLayout;
	/**
	 * Static so the static MsgLoader can reach it; set lazily by getOrmDBHelper and released and
	 * nulled in onDestroy.
	 */
	private static OrmDBHelper mOrmDBHelper;

	private final int LOADER_ID = 1;

	/**
	 * A create time is formatted into the date view only when its string has exactly this many
	 * characters.
	 */
	private static final int TIME_LENGTH = 19;

	/**
	 * Runs once MsgAndFineTask has handled a server response. It returns early when the fragment
	 * is no longer attached, because the network reply can arrive after the activity is gone.
	 */
	private MsgAndFineTask.OnPostExecuteListener mOnPostExecuteListener = new MsgAndFineTask.OnPostExecuteListener() {

		@Override
		public void onPostExecute() {
			FragmentActivity act = getActivity();
			if (act == null || act.getSupportLoaderManager() == null) {
				return;
			}
			// restartLoader, not initLoader, so a new MsgLoader is created and re-reads the rows
			// just written.
			act.getSupportLoaderManager().restartLoader(LOADER_ID,
					null, MessageListFragment.this);
		}
	};

	public static MessageListFragment newInstance() {
		MessageListFragment f = new MessageListFragment();
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_msg_center, container, false);
		initView(contentView);
		return contentView;
	}

	@Override
	public void onCreate(Bundle bundle) {

		super.onCreate(bundle);
		mContext = getActivity();
		// Must come before initLoader, because the loader's background read uses the static helper
		// this call fills in.
		getOrmDBHelper();
		getActivity().getSupportLoaderManager().initLoader(LOADER_ID, null, this);
	}

	/**
	 * Creates the helper on first use; later calls return the same instance until onDestroy clears
	 * it.
	 */
	private OrmDBHelper getOrmDBHelper() {
		if (mOrmDBHelper == null) {
			mOrmDBHelper = OpenHelperManager.getHelper(getActivity(),
					OrmDBHelper.class);
		}
		return mOrmDBHelper;
	}

	@Override
	public void onResume() {
		super.onResume();
		UmengUtils.startViewStatistics(TAG);
		if (mListView != null) {
			// Shows the spinner at once; onLoadFinished or onExtFailure ends it.
			mListView.setRefreshing();
		}
		fineRequest();
	}

	@Override
	public void onPause() {
		super.onPause();
		UmengUtils.finishViewStatistics(TAG);
	}

	private void initView(View contentView) {
		mEmptyLayout = contentView.findViewById(R.id.empty_layout);
		contentView.findViewById(R.id.update_btn).setOnClickListener(this);
		((TextView) contentView.findViewById(R.id.empty_text)).setText(R.string.msg_list_empty);
		mListView = (PullToRefreshListView) contentView.findViewById(R.id.task_list);
		mListView.setOnRefreshListener(this);
		setStartLabel();
		mAdapter = new MsgItemAdapter();
		mListView.setAdapter(mAdapter);
		mListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// Ignores clicks while no data is loaded; with data, position 1 maps to
						// index 0 of mDatalist.
						if (mDatalist != null && mDatalist.size() > 0) {
							// 拿到的第一条数据为空
							MessageInfo msg = mDatalist.get(position - 1);

							try {
								// 置为已读再把msg重新写入数据库
								msg.setIsRead(true);
								// A failed save is only logged, and the message still opens.
								OrmDBUtil.saveMessageInfo(getOrmDBHelper(), msg);
							} catch (SQLException e) {
								LogUtils.e(TAG, "got SQLException where getMessage", e);
							}

							Intent intent = new Intent();
							intent.setClass(mContext, MessageActivity.class);
							intent.putExtra("title", msg.getTitle());
							intent.putExtra("createtime", msg.getCreateTime());
							intent.putExtra("content", msg.getContent());
							startActivity(intent);
						}

					}
				});

		// 设置item长按事件
		mListView.getRefreshableView().setOnItemLongClickListener(
				new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						// Returning true consumes the long press, so it does nothing and no click
						// follows it.
						return true;
					}
				});
	}

	private void setStartLabel() {
		// Arguments (true, false) select the labels for the pull-from-start end only.
		ILoadingLayout startLabel = mListView.getLoadingLayoutProxy(
				true, false);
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
		if (v.getId() == R.id.update_btn) {
			mListView.setRefreshing();
			fineRequest();
		}
	}

	private void fineRequest() {
		RequestUtils.getMessageList(mContext, "ane.notices.getmessage",
				new MsgResponseHandler());
	}

	/**
	 * Sorts the given list in place by date, newest first, and returns that same list. For dates
	 * at 1000 ms and 2000 ms, compare returns 1 for (1000, 2000), so the 2000 ms message comes
	 * first; equal times return 0.
	 */
	private static List<MessageInfo> getSortMsg(List<MessageInfo> list) {
	      Collections.sort(list, new Comparator<Object>() {

		        public int compare(Object o1, Object o2) {
					Date date1 = ((MessageInfo) o1).getDate();
		        	Date date2 = ((MessageInfo) o2).getDate();
		        	if (date1.getTime() > date2.getTime())
						return -1;
		        	else if (date1.getTime() < date2.getTime())
					   return 1;
		        	return 0;
		        	        }
		        	    });
	    return list;
    }
	
	@Override
	public Loader<List<MessageInfo>> onCreateLoader(int id, Bundle args) {
		return new MsgLoader(mContext);
	}

	@Override
	public void onLoadFinished(Loader<List<MessageInfo>> loader,
			List<MessageInfo> data) {
		// The adapter keeps this same list reference rather than a copy.
		mDatalist = data;
		mAdapter.setList(mDatalist);
		mAdapter.notifyDataSetChanged();
		mListView.onRefreshComplete();
		// On a database error the loader delivers an empty list, so the empty layout is shown.
		if (mDatalist.size() > 0) {
			mEmptyLayout.setVisibility(View.GONE);
		} else {
			mEmptyLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onLoaderReset(Loader<List<MessageInfo>> loader) {
		// Only stops the spinner; the adapter keeps its last list.
		mListView.onRefreshComplete();
	}

	@Override
	public void onDestroy() {
		if (mOrmDBHelper != null) {
			// Nulling the static field makes the next getOrmDBHelper call take a new helper.
			OpenHelperManager.releaseHelper();
			mOrmDBHelper = null;
		}
		super.onDestroy();
	}

	/**
	 * A static class, so it holds no reference to the fragment; it reads the database through the
	 * fragment's static helper.
	 */
	private static final class MsgLoader extends AsyncTaskLoader<List<MessageInfo>> {

		public MsgLoader(Context context) {
			super(context);
		}

		@Override
		public List<MessageInfo> loadInBackground() {
			List<MessageInfo> msgs = null;
			try {
				msgs = OrmDBUtil.getMsgList(mOrmDBHelper);
			} catch (SQLException e) {
				LogUtils.e(TAG, "got SQLException where MsgLoader", e);
				// An SQL error gives an empty list instead of null, so onLoadFinished can still
				// call size().
				return Collections.emptyList();
			}
			return getSortMsg(msgs);
		}

		@Override
		protected void onStartLoading() {
			super.onStartLoading();
			// No result is cached, so every start reads the database again.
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
			// Reset cancels any load still running by reusing the stop path.
			onStopLoading();
		}
	}

	class MsgHolder {
		TextView mMsgDate;
		TextView mMsgTitle;
		TextView mMsgDetail;
		ImageView mUnReadImg;
	}

	class MsgItemAdapter extends BaseAdapter {

		private List<MessageInfo> mList = null;

		public void setList(List<MessageInfo> list) {
			mList = list;
		}

		@Override
		public int getCount() {
			// A null or empty list counts as zero rows.
			if (mList != null && mList.size() > 0) {
				return mList.size();
			} else {
				return 0;
			}

		}

		@Override
		public Object getItem(int position) {
			if (mList != null && mList.size() > 0) {
				return mList.get(position);
			} else {
				return null;
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater layoutInflater = LayoutInflater.from(mContext);
			MsgHolder holder;
			if (convertView == null) {
				convertView = layoutInflater.inflate(
						R.layout.message_list_item, null);
				holder = new MsgHolder();
				holder.mMsgDate = (TextView) convertView
						.findViewById(R.id.msg_date);
				holder.mMsgTitle = (TextView) convertView
						.findViewById(R.id.msg_title);
				holder.mMsgDetail = (TextView) convertView
						.findViewById(R.id.msg_detail);
				holder.mUnReadImg = (ImageView) convertView
						.findViewById(R.id.img_msg_unread);
				convertView.setTag(holder);
			} else {
				// Recycled rows reuse the holder stored in the view tag, avoiding repeated
				// findViewById calls.
				holder = (MsgHolder) convertView.getTag();
			}
			if (mList != null && mList.size() > 0) {
				MessageInfo msg = mList.get(position);
				holder.mMsgTitle.setText(msg.getTitle());
				holder.mMsgDetail.setText(msg.getContent());
				// The unread marker shows until a click saves the message as read and the list is
				// reloaded.
				if (msg.getIsRead()) {
					holder.mUnReadImg.setVisibility(View.GONE);
				} else {
					holder.mUnReadImg.setVisibility(View.VISIBLE);
				}
				// When the time is null or has any other length, the date view is left as it was.
				if (msg.getCreateTime() != null
						&& msg.getCreateTime().length() == TIME_LENGTH) {
					holder.mMsgDate.setText(TimeUtils.getTime(
							TimeUtils.SDF_MD_CN, msg.getCreateTime()));
					holder.mMsgDate.setVisibility(View.VISIBLE);
				}
			}
			return convertView;
		}
	}

	/**
	 * Handles the message list request. On success the body is decoded with the handler's charset
	 * and passed to MsgAndFineTask as TYPE_MSG; the spinner then stops when the reloaded data
	 * arrives.
	 */
	class MsgResponseHandler extends BaseAsyncHttpHandler {

		@Override
		public void onExtSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			if (getActivity() == null) {
				return;
			}
			String response = JsonHttpResponseHandler.getResponseString(
					responseBody, getCharset());
			new MsgAndFineTask(getOrmDBHelper(),
					mOnPostExecuteListener, mContext, MsgAndFineTask.TYPE_MSG).execute(response);
		}

		@Override
		public void onExtFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			String response = JsonHttpResponseHandler.getResponseString(
					responseBody, getCharset());
			LogUtils.e(TAG, "onExtFailure" + response);
			// The failure path does not restart the loader, so the spinner is stopped here.
			mListView.onRefreshComplete();
		}
	}
}
