/*
 * Turns one TaskInfo into three labelled rows for the receiver, the contact phone and the receiver
 * address, and gives the phone and address rows an action button. The phone action calls
 * Utility.callCustomerService. The navigation action opens the address with the map type
 * NavigationManager reports, or shows a chooser whose pick is launched and saved under
 * "prefered_map" in "cmt_prefs". Each bind builds a fresh listener from the row's operate type and
 * content. onDestory passes the owner's teardown on to the NavigationManager singleton.
 */
package com.bratavik.cmt.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bratavik.cmt.R;
import com.bratavik.cmt.database.TaskInfo;
import com.bratavik.cmt.util.NavigationManager;
import com.bratavik.cmt.util.PrefUtils;
import com.bratavik.cmt.util.Utility;

import java.util.ArrayList;

/**
 * adapter for city orders
 */
public class CityOrderAdapter extends BaseAdapter {

    private ArrayList<CityOrder> mCityOrders = new ArrayList<CityOrderAdapter.CityOrder>();

    private Activity mAct;

    private LayoutInflater mInflater;

    /**
     * NULL hides the action button and attaches no listener, PHONE attaches OnCallListener, and
     * NAVIGATION attaches OnNavigationListener; getOnClickListener treats any other value like
     * NULL.
     */
    public static final int TYPE_OPERATE_NULL = 0;

    public static final int TYPE_OPERATE_PHONE = 1;

    public static final int TYPE_OPERATE_NAVIGATION = 2;

    public CityOrderAdapter(Activity act) {
        mAct = act;
        mInflater = LayoutInflater.from(mAct);
    }

    /**
     * A null list is ignored; otherwise the list is kept by reference and the view is refreshed.
     */
    public void setCityOrders(ArrayList<CityOrder> cityOrders) {
        if (cityOrders != null) {
            mCityOrders = cityOrders;
            notifyDataSetChanged();
        }
    }

    /**
     * info must not be null, since its getters are called directly. Rows built here come in a
     * fixed order: receiver at position 0, phone at 1, address at 2.
     */
    public void setTaskInfo(TaskInfo info) {
        ArrayList<CityOrder> cOrders = new ArrayList<CityOrderAdapter.CityOrder>();
        cOrders.add(new CityOrder(mAct.getString(R.string.receiver), info.getReceiverName(), null,
                TYPE_OPERATE_NULL));
        cOrders.add(new CityOrder(mAct.getString(R.string.contact_phone), info.getReceiverTel(),
                mAct.getString(R.string.contact), TYPE_OPERATE_PHONE));
        cOrders.add(new CityOrder(mAct.getString(R.string.receiver_address), info
                .getReceiverAddr(), mAct.getString(R.string.navigation), TYPE_OPERATE_NAVIGATION));
        setCityOrders(cOrders);
    }

    @Override
    public int getCount() {
        return mCityOrders.size();
    }

    @Override
    public CityOrder getItem(int position) {
        return mCityOrders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_city_view, null);
            vh = new ViewHolder();
            vh.mLabel = (TextView) convertView.findViewById(R.id.order_label);
            vh.mContent = (TextView) convertView.findViewById(R.id.order_content);
            vh.mOperate = (TextView) convertView.findViewById(R.id.order_operate);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        CityOrder order = mCityOrders.get(position);
        vh.mLabel.setText(order.mLabel);
        // Content arrives trimmed and non-null from the CityOrder constructor, so blank text such
        // as "  " becomes "" and shows the has_not placeholder.
        vh.mContent.setText(TextUtils.isEmpty(order.mContent) ? mAct.getString(R.string.has_not)
                : order.mContent);
        vh.mOperate.setText(order.mOperate);
        vh.mOperate.setVisibility(order.mOperateType == TYPE_OPERATE_NULL ? View.GONE : View.VISIBLE);
        // The listener is replaced on every bind, and set to null for NULL rows, so a recycled
        // view never keeps the action of the row it showed before.
        vh.mOperate.setOnClickListener(getOnClickListener(order.mOperateType, order.mContent));

        return convertView;
    }

    private View.OnClickListener getOnClickListener(int type, String text) {
        View.OnClickListener listener;
        switch (type) {
            case TYPE_OPERATE_NULL:
                listener = null;
                break;
            case TYPE_OPERATE_PHONE:
                listener = new OnCallListener(text);
                break;
            case TYPE_OPERATE_NAVIGATION:
                listener = new OnNavigationListener(text);
                break;
            default:
                listener = null;
                break;
        }
        return listener;
    }

    class CityOrder {
        String mLabel;

        String mContent;

        String mOperate;

        int mOperateType;

        public CityOrder() {
        }

        /**
         * Null content or operate text becomes "", and both are trimmed, though the label is not.
         * Listeners and getView therefore get non-null, trimmed strings.
         */
        public CityOrder(String label, String content, String str, int type) {
            this.mLabel = label;
            this.mContent = content == null ? "" : content.trim();
            this.mOperate = str == null ? "" : str.trim();
            this.mOperateType = type;
        }
    }

    class ViewHolder {
        TextView mLabel;

        TextView mContent;

        TextView mOperate;
    }

    class OnCallListener implements View.OnClickListener {

        String mPhone;

        public OnCallListener(String number) {
            mPhone = number;
        }

        @Override
        public void onClick(View arg0) {
            // The number is the trimmed row content; an empty one shows the no_phone toast instead
            // of calling Utility.callCustomerService.
            if (!TextUtils.isEmpty(mPhone)) {
                Utility.callCustomerService(mAct, mPhone);
            } else {
                Utility.showToast(mAct, mAct.getString(R.string.no_phone));
            }
        }
    }

    class OnNavigationListener implements View.OnClickListener {
        private String mDestination;

        public OnNavigationListener(String startPoint) {
            mDestination = startPoint;
        }

        @Override
        public void onClick(View v) {
            if (TextUtils.isEmpty(mDestination)) {
                Utility.showToast(mAct, mAct.getString(R.string.no_receiver_address));
            } else {
                // A type of 1 or 2 opens that map directly; any other value falls back to the
                // chooser dialog.
                int type = NavigationManager.getChoosedNaviType(mAct);
                switch (type) {
                    case 1:
                        NavigationManager.bdShowAddress(mAct, mDestination);
                        break;

                    case 2:
                        NavigationManager.gdShowAddress(mAct, mDestination);
                        break;

                    default:
                        showNaviChooseDialog(mDestination);
                        break;
                }
            }
        }
    }

    private void showNaviChooseDialog(final String destination) {
        NavigationManager.getInstance().showNavigationApps(mAct,
                new NavigationManager.OnTypeSelectedListener() {

            @Override
            public void onTypeSelected(int type) {
                switch (type) {
                    case 1:
                        NavigationManager.bdShowAddress(mAct, destination);
                        // Saves the chosen package name under prefered_map in cmt_prefs. A type
                        // other than 1 or 2 launches nothing and saves nothing.
                        PrefUtils.setStringPreferences(mAct, "cmt_prefs", "prefered_map",
                                "com.baidu.BaiduMap");
                        break;

                    case 2:
                        NavigationManager.gdShowAddress(mAct, destination);
                        PrefUtils.setStringPreferences(mAct, "cmt_prefs", "prefered_map",
                                "com.autonavi.minimap");
                        break;

                    default:
                        break;
                }
            }

        });
    }

    public void onDestory() {
        NavigationManager.getInstance().onDestory();
    }
}
