/*
 * Draws a tab underline that slides horizontally to the selected tab. init sizes it to one tab's
 * share of the screen width and must run before startSwitchAnimation, because the slide distance
 * is the tab difference times that width. Each slide starts from where the previous one ended, as
 * tracked in mLastPosition and mStartX, and the optional listener hears when the slide finishes.
 */
package com.bratavik.cmt.view;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * 头部导航栏滑动指示器
 * 
 * 
 */
public class TopTabIndicator extends ImageView {

    /** 滑动动画持续时间。 */
    public static final long SWITCH_ANIMATION_DUTATION = 400;

    /** 选项条的位置。和上一次的起点X坐标。 */
    private int mLastPosition, mStartX = 0;

    /** 选项条的宽度。 */
    private int mWidth;
    private TopTabIndicatorListener mListener;
    private final Context mContext;

    public TopTabIndicator(Context context) {
        super(context);
        mContext = context;
    }

    public void setListener(TopTabIndicatorListener mListener) {
        this.mListener = mListener;
    }

    /**
     * 初始化
     * 
     * @param tabCount 条目的总个数。
     * @param screenMaxItemNum 每屏允许显示的最大数目，0表示都可以都显示。（> 0） 指示器将按照tabCount和screenMaxItemNum进行宽度计算得到一个最合适宽度。
     */
    public void init(int tabCount, int screenMaxItemNum) {
        // 获取屏幕分辨率
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        // 设置宽度
        if (screenMaxItemNum > 0 && tabCount > screenMaxItemNum) {
            mWidth = dm.widthPixels / screenMaxItemNum;
        } else {
            mWidth = dm.widthPixels / tabCount;
        }
        // Needs the view to already have LinearLayout parameters, so it must be placed in a
        // LinearLayout first.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) getLayoutParams();
        lp.width = mWidth;
    }

    /**
     * 开始切换动画
     * 
     * @param index 要显示的子表签的位置(0-(count-1))
     */
    public void startSwitchAnimation(int index) {
        // Moving from tab 1 to tab 3 with width 270 shifts by 540, so an indicator at 270 slides
        // to 810.
        int toFromX = (index - mLastPosition) * mWidth;
        int toToX = mStartX + toFromX;
        TranslateAnimation animation = new TranslateAnimation(mStartX, toToX, 0, 0);
        mLastPosition = index;
        mStartX = toToX;
        // Fill-after keeps the indicator at the end position, since the translation moves only the
        // drawing and not the view's layout.
        animation.setFillAfter(true);
        animation.setDuration(SWITCH_ANIMATION_DUTATION);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (null != mListener) {
                    mListener.onAnimationEnd();
                }
            }
        });
        startAnimation(animation);
    }

    /**
     * 头部导航栏滑动指示器的监听器
     * 
     * 
     */
    public interface TopTabIndicatorListener {
        /**
         * 动画结束时回调
         */
        public void onAnimationEnd();
    }

}
