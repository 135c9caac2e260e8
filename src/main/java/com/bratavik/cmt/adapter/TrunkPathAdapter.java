/*
 * Renders a route's sites as fixed-width horizontal cells. Each cell shows connector lines, an
 * arrived or not-arrived marker, a pulsing hint and an animated vehicle according to the site's
 * state. getItemWidth sizes the cells: a single site fills the screen width, otherwise two fit
 * across it. Tapping a site with usable coordinates launches an external navigation app through a
 * route URI; if nothing can handle it, a registered OnAmapNotInstalledListener is told, or else a
 * toast is shown. mAnimCar holds the vehicle animation of the last bound in-transit row so
 * startAnimAgain can restart it.
 */
package com.bratavik.cmt.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratavik.cmt.R;
import com.bratavik.cmt.entity.SiteItem;
import com.bratavik.cmt.util.ThemeManager;
import com.bratavik.cmt.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class TrunkPathAdapter extends BaseAdapter {
    private List<SiteItem> mSiteItems = new ArrayList<SiteItem>();
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Starts as an empty animation so startAnimAgain has a non-null target before any in-transit
     * row is bound; getView replaces it with the vehicle's background.
     */
    private AnimationDrawable mAnimCar = new AnimationDrawable();
    private Animation mAlphaAnim;
    /**
     * Number of sites meant to fit across the screen width.
     */
    private static final int ADJUST_SCREEN_COUNTS = 2;
    private OnAmapNotInstalledListener mListener;
    
    public TrunkPathAdapter(Context context) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        mAlphaAnim = AnimationUtils.loadAnimation(context, R.anim.path_point_alpha);
    }
    
    /**
     * Keeps the caller's list itself, so clear() later empties that list as well; null is ignored.
     */
    public void setSiteItems(ArrayList<SiteItem> siteItems) {
        if (siteItems != null) {
            this.mSiteItems = siteItems;
            notifyDataSetChanged();
        }
    }
    
    public void clear() {
        this.mSiteItems.clear();
        notifyDataSetChanged();
    }
    
    /**
     * update site item
     * @param siteItem
     */
    public void updateSiteItem(SiteItem siteItem) {
        if (siteItem != null) {
            int index = mSiteItems.indexOf(siteItem);
            if (index != -1) {
                mSiteItems.set(index, siteItem);
            }
            notifyDataSetChanged();
        }
    }
    
    /**
     * start anim
     */
    public void startAnimAgain() {
        // Restarts only when the most recently bound vehicle animation is not running.
        if (mAnimCar != null && !mAnimCar.isRunning()) {
            mAnimCar.start();
        }
    }

    /**
     * One site gets the full screen width; zero sites, or two or more, each get half, which also
     * avoids dividing by zero. Example: a 1080px screen gives 1080 for one site and 540 otherwise.
     */
    public int getItemWidth() {
        int size = mSiteItems.size();
        return  size > 0 && size < ADJUST_SCREEN_COUNTS
                ? Utility.getScreenWidth(mContext) / size
                : Utility.getScreenWidth(mContext) / ADJUST_SCREEN_COUNTS;
    }

    @Override
    public int getCount() {
        return mSiteItems.size();
    }

    @Override
    public SiteItem getItem(int position) {
        return mSiteItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a new row and sets all its visual state from this site, so nothing
        // carries over between positions.
        View view = mInflater.inflate(R.layout.item_trunk_path, parent, false);
        TextView pathName = (TextView) view.findViewById(R.id.path_name);
        ImageView stateHint = (ImageView) view.findViewById(R.id.node_status);
        ImageView leftLine = (ImageView) view.findViewById(R.id.left_site_line);
        ImageView rightLine = (ImageView) view.findViewById(R.id.right_site_line);
        ImageView notArriveSpot = (ImageView) view.findViewById(R.id.not_arrive_spot);
        FrameLayout arrivedSpot = (FrameLayout) view.findViewById(R.id.arrive_spot);
        ImageView car = (ImageView) view.findViewById(R.id.car);
        
        LinearLayout item = (LinearLayout) view.findViewById(R.id.trunk_path_item);
        TextView navBtn = (TextView) view.findViewById(R.id.nav_btn);
        View pointNameLayout = view.findViewById(R.id.point_name_layout);
        ViewGroup.LayoutParams params = item.getLayoutParams();
        params.width = getItemWidth();
        item.setLayoutParams(params);
        
        // The outer connector halves are hidden so the path starts at the first site and ends at
        // the last.
        leftLine.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
        rightLine.setVisibility(position == getCount() - 1 ? View.INVISIBLE : View.VISIBLE);

        SiteItem siteItem = mSiteItems.get(position);

        // Caps the name width at 115dp converted to pixels.
        pathName.setMaxWidth(dip2px(115));
        pathName.setText(siteItem.getSiteName());
        // Navigation is offered only for sites after the first whose latitude and longitude are
        // non-empty, pass Utility.isValidLocation and are both non-zero. parseDouble throws
        // NumberFormatException for non-numeric text, so coordinates must be either empty or
        // numeric.
        if(TextUtils.isEmpty(siteItem.getLat()) || TextUtils.isEmpty(siteItem.getLng())
                || !Utility.isValidLocation(Double.parseDouble(siteItem.getLat()), Double.parseDouble(siteItem.getLng()))
                || Double.parseDouble(siteItem.getLat()) == 0
                || Double.parseDouble(siteItem.getLng()) == 0
                || position == 0){
            pointNameLayout.setOnClickListener(null);
            navBtn.setVisibility(View.GONE);
        }else{
            pointNameLayout.setOnClickListener(new OnPathClickedListener(siteItem));
            navBtn.setVisibility(View.VISIBLE);
        }
        // site states: 0 arrived and departed, 1 arrived not departed, 2 not arrived, 3 on the way
        switch (siteItem.getSiteState()) {
        case 0:
            arrivedSpot.setVisibility(View.VISIBLE);
            notArriveSpot.setVisibility(View.GONE);
            rightLine.setBackgroundResource(ThemeManager.getInstance(mContext).isDayModel() ? R.color.c1_d2 : R.color.c1_n2);
            car.setVisibility(View.GONE);
            leftLine.setBackgroundResource(ThemeManager.getInstance(mContext).isDayModel() ? R.color.c1_d2 : R.color.c1_n2);
            stateHint.setVisibility(View.GONE);;
            stateHint.clearAnimation();
            car.clearAnimation();
            car.destroyDrawingCache();
            break;
        case 1:
            arrivedSpot.setVisibility(View.VISIBLE);
            notArriveSpot.setVisibility(View.GONE);
            rightLine.setBackgroundResource(ThemeManager.getInstance(mContext).isDayModel() ? R.color.c13_d : R.color.c13_n);
            car.setVisibility(View.GONE);
            leftLine.setBackgroundResource(ThemeManager.getInstance(mContext).isDayModel() ? R.color.c1_d2 : R.color.c1_n2);
            // Pulses the hint for a site that has been reached but not left.
            stateHint.startAnimation(mAlphaAnim);
            car.clearAnimation();
            car.destroyDrawingCache();
            break;
        case 2:
            arrivedSpot.setVisibility(View.GONE);
            notArriveSpot.setVisibility(View.VISIBLE);
            rightLine.setBackgroundResource(ThemeManager.getInstance(mContext).isDayModel() ? R.color.c13_d : R.color.c13_n);
            car.setVisibility(View.GONE);
            leftLine.setBackgroundResource(ThemeManager.getInstance(mContext).isDayModel() ? R.color.c13_d : R.color.c13_n);
            stateHint.clearAnimation();
            car.clearAnimation();
            car.destroyDrawingCache();
            break;
        case 3:
            arrivedSpot.setVisibility(View.VISIBLE);
            notArriveSpot.setVisibility(View.GONE);
            rightLine.setBackgroundResource(ThemeManager.getInstance(mContext).isDayModel() ? R.color.c13_d : R.color.c13_n);
            car.setVisibility(View.VISIBLE);
            // The cast requires the vehicle's background in the layout to be an AnimationDrawable;
            // storing it in mAnimCar lets startAnimAgain restart this latest one.
            mAnimCar = (AnimationDrawable) car.getBackground();
            car.requestFocus();
            mAnimCar.start();
            leftLine.setBackgroundResource(ThemeManager.getInstance(mContext).isDayModel() ? R.color.c1_d2 : R.color.c1_n2);
            stateHint.clearAnimation();
            stateHint.setVisibility(View.GONE);
            break;
        default:
            break;
        }
        // The last site never shows the vehicle, even in state 3, although its animation was
        // already started above.
        if (position == getCount() - 1) {
            car.setVisibility(View.GONE);
        }
        return view;
    }
    
    /**
     * Opens routing to the site. The URI leaves the start coordinates empty and uses a localized
     * start label, takes the site's lat, lng and name as the destination, and pins the intent to
     * one package so no other app answers it.
     */
    class OnPathClickedListener implements  View.OnClickListener{
        private SiteItem mSiteItem;
        public OnPathClickedListener(SiteItem siteItems){
            this.mSiteItem = siteItems;
        }
        @Override
        public void onClick(View view) {
            String lat = mSiteItem.getLat();
            String lng = mSiteItem.getLng();
            String address = mSiteItem.getSiteName();
            
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("androidamap://route" + "?sourceApplication="
                         + "softname" + "&slat=" + "" + "&slon=" + ""
                         + "&sname=" + mContext.getString(R.string.my_current_address) 
                         + "&dlat=" + lat + "&dlon=" + lng + "&dname="
                         + address
                         + "&dev=" + 0 + "&m=" + "1" + "&t=" + "2"));
            intent.setPackage("com.autonavi.minimap");
            // If that package is not installed, startActivity throws ActivityNotFoundException; a
            // registered listener then handles the reminder, otherwise a toast is shown.
            try {
                mContext.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                if(mListener != null){
                    mListener.onAmapNotInstalledRemind();
                }else{
                    Utility.showToast(mContext, R.string.amap_not_installed);
                }
            }
        }
    }
    
    public void setOnAmapNotInstalledListener(OnAmapNotInstalledListener l){
        this.mListener = l;
    }
    
    /**
     * Converts dp to pixels by screen density, truncating; for example, 115dp at density 3.0 gives
     * 345px.
     */
    private int dip2px(float dpValue) {
        final float scale = mContext.getResources().getDisplayMetrics().density;     
        return (int) (dpValue * scale);     
    }
    
    /**
     * Lets the host replace the default toast when the navigation app is missing.
     */
    public interface OnAmapNotInstalledListener{
        void onAmapNotInstalledRemind();
    }
}
