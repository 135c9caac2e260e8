/*
 * Builds a horizontal row of tab buttons inside a ScrollView from label and key arrays, read from
 * MsgCenterButtonGroup attributes or passed to setGroup. Each button's id is its index and its tag
 * is its key. A click goes through changedTabButton, which focuses the button, moves the optional
 * indicator line, scrolls the row by one item width when tabs exceed the per-screen count, and
 * reports the current and previous keys. The mIsChanging flag blocks further switches until the
 * indicator or scroll animation ends. Labels must be non-null before onFinishInflate, since
 * initButtonUI reads them to apply theme colors.
 */
package com.bratavik.cmt.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.bratavik.cmt.R;
import com.bratavik.cmt.util.ThemeManager;
import com.bratavik.cmt.util.Utility;

import java.util.ArrayList;
import java.util.List;

/********************************************************************************
 * PagerTabGroupView按钮布局<br>
 * 可横向滚动的选项卡按钮组，去除背景时底部带指示线。<br>
 * 自定义属性从 MsgCenterButtonGroup 读取。
 ***********************************************************************************/

public class PagerTabGroupView extends ScrollView implements View.OnClickListener {
    private static final String TAG = "PagerTabGroupView";

    private static final int VALID_MIN_ALPHA = 0x00;
    private static final int VALID_MAX_ALPHA = 0xFF;

    /**
     * Receives the new scroll offsets each time the scroll position changes.
     */
    public interface IOnScrollListener{
        public void onScroll(int x, int y);
    }
    private IOnScrollListener mOnScrollListener;
    @Override
    protected void onScrollChanged(int l, int t, int oL, int oT) {
        super.onScrollChanged(l, t, oL, oT);
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(l, t);
        }
    }

    /**
     * 指示线
     */
    private TopTabIndicator mIndicatorView;

    private int mCursorHeight;
    private boolean mIsRemoveBackGround;
    private CharSequence[] mGroupValue;
    private CharSequence[] mGroupKeys;
    private int mCustomAlpha;
    private List<MsgCenterButton> mGroupButtons;
    /**
     * Tabs per screen width; zero or less makes all tabs share the width by weight and turns
     * scrolling off.
     */
    private int mScreenMaxItemNum;
    /**
     * -1 keeps each button's own text size.
     */
    private int mTapTextSize = -1;
    /**
     * mLastPosition and mLastStartPosition hold the last chosen tab and the leftmost tab of the
     * current view; checkMove compares new positions against both.
     */
    private int mLastPosition = 0;
    private int mLastStartPosition = 0;
    /**
     * Scroll offset that the last scroll animation ends at; each step adds or subtracts one
     * mItemWidth.
     */
    private int mStartX = 0;
    private LinearLayout mMainContent = null;
    /**
     * Set when a switch starts and cleared by the indicator's end callback, by the scroll
     * animation's end, or directly when neither was started; while set, clicks, selectButton and
     * setSelection(int) do nothing.
     */
    private boolean mIsChanging = false;
    /**
     * Only set when tabs exceed the per-screen count; otherwise it stays 0 and a scroll step would
     * move by nothing.
     */
    private int mItemWidth;
    /**
     * Last focused button; its tag is reported as the previous key, and a click on it is ignored.
     */
    private MsgCenterButton mPreButton;
    private int mItemHeight;
    /**
     * Theme from ThemeManager; 0 selects the *_d colors, any other value the *_n colors.
     */
    private int mThemeType;

    /**
     * The indicator's end callback releases the switch lock.
     */
    private final TopTabIndicator.TopTabIndicatorListener mTopTabIndicatorListener = new TopTabIndicator.TopTabIndicatorListener() {
        @Override
        public void onAnimationEnd() {
            mIsChanging = false;
        }
    };

    /******************************************************************************************
     * 内部监听接口<br>
     * IButtonSelectedListener:按钮事件监听。<br>
     * <ul>
     * <li>
     * Callback method to be invoked when an groupToggleButton in each buttonGroup has been selected.
     * </li>
     ******************************************************************************************/
    public static interface IButtonSelectedListener {
        /**
         * previousTag is null on the first selection.
         */
        public void onButtonSelected(View groupView, View button, String currentTag, String previousTag);
    }

    private IButtonSelectedListener mButtonSelectedListener;

    public PagerTabGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PagerTabGroupView(Context context) {
        super(context);
        init(context, null);
    }

    public void setOnScrollListener(IOnScrollListener l) {
        mOnScrollListener = l;
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // 初始化按钮的背景
        initButtonUI();
    }

    /**
     * 初始化属性设置方法。
     */
    private void init(Context context, AttributeSet attributeSet) {
        setVerticalScrollBarEnabled(false);
        mThemeType = ThemeManager.getInstance(context).getCurrentThemeType();
        // These values are read before setGroup at the end because it depends on the per-screen
        // count, the indicator switch, the heights, the text size and the alpha being set already.
        TypedArray attributes = context.obtainStyledAttributes(attributeSet, R.styleable.MsgCenterButtonGroup);

        // 每个布局中按钮数量
        mScreenMaxItemNum = attributes.getInt(7, -1);

        // 按钮背景的去除开关
        mIsRemoveBackGround = attributes.getBoolean(3, false);

        // 指示线的高度
        mCursorHeight = (int) attributes.getDimension(4,
                Utility.dip2px(context, 2));

        // 设置字体大小
        mTapTextSize = (int) attributes.getDimension(6, -1);

        // 设置item高度
        mItemHeight = attributes.getDimensionPixelSize(8, 57);

        // 按钮的Text内容
        mGroupValue = attributes.getTextArray(0);

        // 按钮Key的默认值：默认情况下Text内容=按钮key
        mGroupKeys = attributes.getTextArray(1);

        // 按钮key没有设置情况下的初始化
        if (mGroupKeys == null) {
            mGroupKeys = mGroupValue;
        }

        // 按钮group的透明度
        mCustomAlpha = attributes.getInt(2, -1);

        // 按钮Group布局的初始化
        setGroup(mGroupValue, mGroupKeys);
        attributes.recycle();
    }

    /*********************************************************************************
     * 
     * 选中按钮position位置的Button对象。
     * <p>
     * 异常給出逻辑：如果index越界或于下标0<br>
     *********************************************************************************/

    public void selectButton(int position) {
        // Valid positions run from 0 to size minus 1; with three buttons, 3 throws.
        if (position < 0 || position > mGroupButtons.size() - 1) {
            throw new IllegalArgumentException("参数position越界错误!");
        }
        // Takes the same path as a click, so the listener fires, but unlike onClick it does not
        // skip the current button.
        changedTabButton(mGroupButtons.get(position));
    }

    /**
     * Matches with key.equals(tag), so a null key throws and an unknown key does nothing.
     */
    public void selectButton(String key) {
        for (MsgCenterButton button : mGroupButtons) {
            if (key.equals(button.getTag())) {
                changedTabButton(button);
                break;
            }
        }
    }

    /**
     * 选中position位置的按钮，不触发按钮选中回调。
     */
    public void setSelection(int position) {
        if (position < 0 || position > mGroupButtons.size() - 1) {
            throw new IllegalArgumentException("参数position越界错误!");
        }

        // A call made while a switch is running is dropped.
        if (!mIsChanging) {
            mIsChanging = true;

            // Unlike changedTabButton, this makes no IButtonSelectedListener call.
            setCurrentTabButton(mGroupButtons.get(position));

            if (mIndicatorView != null) {
                mIndicatorView.startSwitchAnimation(position);
            }

            if (mScreenMaxItemNum > 0) {
                // 多大一屏时才滚动
                if (mGroupValue.length > mScreenMaxItemNum) {
                    checkMove(position);
                }
            }

            // With no indicator and no scroll animation started by checkMove, nothing would clear
            // the flag later, so it is cleared here.
            if (mIndicatorView == null && mMainContent.getAnimation() == null) {
                mIsChanging = false;
            }
        }
    }

    /**
     * Only moves focus and mPreButton; it does not check mIsChanging, animate, scroll or notify
     * the listener.
     */
    public void setSelection(String key) {
        for (MsgCenterButton button : mGroupButtons) {
            if (key.equals(button.getTag())) {
                setCurrentTabButton(button);
                break;
            }
        }
    }

    /**
     * The string array is used as both labels and keys.
     */
    public void setGroup(int arrayRes) {
        String[] group = getContext().getResources().getStringArray(arrayRes);
        setGroup(group);
    }

    public void setGroup(CharSequence[] group) {
        setGroup(group, group);
    }

    /**
     * 初始化Button布局传人数据对象。
     * 
     * @param group
     *            Button的name内容。
     * @param values
     *            Button的key值。
     */
    public void setGroup(CharSequence[] group, CharSequence[] values) {
        // Rebuilds the whole row: earlier content is removed and a new button list is made on each
        // call.
        Context context = getContext(); // 环境
        mGroupValue = group;
        mGroupKeys = values;
        if (mGroupKeys == null) {
            // 按钮key没有设置情况下的初始化
            mGroupKeys = mGroupValue;
        }

        mGroupButtons = new ArrayList<MsgCenterButton>();

        int length = mGroupValue == null ? 0 : mGroupValue.length; // 按钮总数量

        LinearLayout.LayoutParams mlp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT); // mMainContent的params
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT); // Button的params

        // Example: a 1080 px screen, 4 tabs per screen and 6 labels give 270 px buttons and a 1620
        // px row that can scroll; with 4 or fewer labels each button takes weight 1 of the width.
        if (mScreenMaxItemNum > 0) {// 以固定数量生成tab
            if (length > mScreenMaxItemNum) {
                DisplayMetrics dm = new DisplayMetrics();
                final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                wm.getDefaultDisplay().getMetrics(dm);
                params.width = dm.widthPixels / mScreenMaxItemNum;

                mItemWidth = params.width;
                mlp.width = mItemWidth * length;
            } else {// 按钮父布局没有超出最大屏幕
                params.weight = 1;
            }
        } else {// 按钮父布局没有超出最大屏幕
            params.weight = 1;
        }

        mMainContent = new LinearLayout(context); // 总按钮布局
        mMainContent.setLayoutParams(mlp);

        LinearLayout contentLinearLayout = null;

        // In indicator mode the row is vertical, a button strip of height mItemHeight above a
        // TopTabIndicator of height mCursorHeight; otherwise buttons go straight into mMainContent
        // and no indicator is created.
        if (mIsRemoveBackGround) {
            // 创建图标Layout布局
            mMainContent.setOrientation(LinearLayout.VERTICAL);

            // 总按钮布局
            contentLinearLayout = new LinearLayout(context);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            lp.weight = 1;
            lp.height = mItemHeight;
            contentLinearLayout.setLayoutParams(lp);

            mIndicatorView = new TopTabIndicator(context);
            mIndicatorView.setListener(mTopTabIndicatorListener);

            // 指示线布局
            LinearLayout.LayoutParams cLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            cLp.height = mCursorHeight;
            mIndicatorView.setLayoutParams(cLp);
        }

        mGroupButtons.clear();
        removeAllViews();
        // 循环初始化tag中按钮并赋值。
        for (int index = 0; index < length; index++) {

            MsgCenterButton msgCenterButton = new MsgCenterButton(context);
            // Alpha is applied only for values 0 to 255, and only outside indicator mode.
            if (mCustomAlpha >= VALID_MIN_ALPHA && mCustomAlpha <= VALID_MAX_ALPHA && !mIsRemoveBackGround) {
                msgCenterButton.setmCustomAlpha(mCustomAlpha);
            }
            msgCenterButton.setOnClickListener(this);

            // Keys need at least as many entries as labels, since each label index is also used on
            // the keys array.
            CharSequence tag = mGroupValue[index];
            if (mGroupKeys != null) {
                tag = mGroupKeys[index];
            }

            // The id doubles as the position given to the indicator and to checkMove.
            msgCenterButton.setId(index);
            msgCenterButton.setTag(tag);
            msgCenterButton.setText(mGroupValue[index]);
            msgCenterButton.setGravity(Gravity.CENTER);

            if (mTapTextSize != -1) {
                // 外面设置大小
                msgCenterButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTapTextSize);
            }

            View verticalLine = null;

            // Dividers go only between buttons, and are only added in indicator mode.
            if (index < length - 1) { // 最后一个Button不需要右边分隔线
                verticalLine = newVerticalLine(context);
            }

            mGroupButtons.add(msgCenterButton);

            if (contentLinearLayout != null) {
                contentLinearLayout.addView(msgCenterButton, params);

                if (verticalLine != null) {
                    verticalLine.setBackgroundResource(mThemeType == 0 ? R.color.c7_d1 : R.color.c7_n1);
                    contentLinearLayout.addView(verticalLine);
                }
            } else {
                mMainContent.addView(msgCenterButton, params);
            }
        }

        if (mIsRemoveBackGround) {
            mMainContent.addView(contentLinearLayout);// 按钮布局
            mMainContent.addView(mIndicatorView);// 游标布局
            mIndicatorView.init(mGroupKeys.length, mScreenMaxItemNum);
        }
        // mMainContent is the only child of this ScrollView.
        addView(mMainContent);
    }

    /**
     * A 1 dp by 24 dp divider, centered vertically.
     */
    private View newVerticalLine(Context context) {
        View verticalLine = new View(context);
        verticalLine.setBackgroundResource(R.color.vertical_line);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utility.dip2px(context, 1),
                Utility.dip2px(context, 24));
        params.gravity = Gravity.CENTER_VERTICAL;
        verticalLine.setLayoutParams(params);
        return verticalLine;
    }

    /********************************************************************************
     * 按钮恢复初始化方法<br>
     * <p>
     * 初始化的按钮是被position指定的按钮。<br>
     * 如果position越界，并抛出异常。<br>
     *********************************************************************************/
    public void restorePreButton(int position) {
        // Reapplies theme colors, then focuses the button at position without changing mPreButton
        // or notifying.
        if (position < 0 || position > mGroupButtons.size() - 1) {
            throw new IllegalArgumentException("参数position越界错误!---position=" + position);
        }
        initButtonUI();
        MsgCenterButton preButton = mGroupButtons.get(position);
        setButtonFocus(preButton);
    }

    /**
     * Reloads the theme type, recolors buttons and background, restores focus to mPreButton and,
     * in indicator mode, moves the indicator back to its index.
     */
    public void setOnNightModeChanged() {
        mThemeType = ThemeManager.getInstance(getContext()).getCurrentThemeType();
        initButtonUI();

        setButtonFocus(mPreButton);

        if (mIsRemoveBackGround && mIndicatorView != null && mPreButton != null) {
            mIndicatorView.startSwitchAnimation(mPreButton.getId());
        }
    }

    /********************************************************************************
     * 按钮初始化方法<br>
     * <p>
     * 初始化按钮公共属性Normal背景,Focus背景,字体色<br>
     *********************************************************************************/
    private void initButtonUI() {

        // 替换按钮资源
        int length = mGroupValue.length; // 按钮总数量

        // 对布局内的所有按钮进行遍历。
        for (int index = 0; index < length; index++) {
            MsgCenterButton msgCenterButton = mGroupButtons.get(index);
            int colorTextFocus;
            int colorTextNormal;
            int colorTextBg;
            if (mThemeType == 0) {
                colorTextFocus = R.color.c2_d;
                colorTextNormal = R.color.c3_d;
                colorTextBg = R.color.c8_d1;
            } else {
                colorTextFocus = R.color.c2_n;
                colorTextNormal = R.color.c3_n;
                colorTextBg = R.color.c8_n1;
            }
            msgCenterButton.setmTextFocusColorId(colorTextFocus);
            msgCenterButton.setmTextNormalColorId(colorTextNormal);
            // In indicator mode, button backgrounds are left as they are.
            if (!mIsRemoveBackGround) {
                msgCenterButton.setFocusBackgroudRes(colorTextBg);
                msgCenterButton.setNormalBackgroudRes(colorTextBg);
            }
        }

        // 替换背景资源
        int background;
        background = mThemeType == 0 ? R.color.c8_d1 : R.color.c8_n1;
        setBackgroundColor(getResources().getColor(background));

        if (mIsRemoveBackGround) {
            mIndicatorView.setBackgroundColor(getResources().getColor(R.color.msg_center_indicator));
        }

        // The alpha goes on the color background set just above.
        if (mCustomAlpha >= VALID_MIN_ALPHA && mCustomAlpha <= VALID_MAX_ALPHA && !mIsRemoveBackGround) {
            getBackground().setAlpha(mCustomAlpha);
        }
    }

    public void setForumButtonSelectedListener(IButtonSelectedListener listener) {
        mButtonSelectedListener = listener;
    }

    /**
     * 刷新UI界面统一接口
     */
    private void setButtonFocus(final MsgCenterButton msgCenterButton) {
        // Runs later on the UI thread through post, so focus changes appear after the current
        // event; a null button does nothing.
        if (msgCenterButton != null) {
            this.post(new Runnable() {

                @Override
                public void run() {
                    for (MsgCenterButton button : mGroupButtons) {
                        if (button == msgCenterButton) {
                            button.setFocusState();
                        } else {
                            button.setNormalState();
                        }
                    }
                }
            });
        }
    }

    private void setCurrentTabButton(MsgCenterButton msgCenterButton) {
        setButtonFocus(msgCenterButton); // 更换按钮背景和字体颜色

        mPreButton = msgCenterButton;
    }

    /**
     * The listener is called before mPreButton is overwritten, so it still gets the previous key.
     */
    private void changedTabButton(MsgCenterButton msgCenterButton) {
        if (!mIsChanging) {
            mIsChanging = true;
            setButtonFocus(msgCenterButton); // 更换按钮背景和字体颜色

            if (mIsRemoveBackGround) {
                mIndicatorView.startSwitchAnimation(msgCenterButton.getId());
            }

            if (mScreenMaxItemNum > 0) {
                if (mGroupValue.length > mScreenMaxItemNum) {
                    checkMove(msgCenterButton.getId());
                }
            }

            if (mButtonSelectedListener != null) {
                if (mPreButton != null) {
                    mButtonSelectedListener.onButtonSelected(this, msgCenterButton, msgCenterButton.getTag().toString(),
                            mPreButton.getTag().toString());
                } else {
                    mButtonSelectedListener.onButtonSelected(this, msgCenterButton, msgCenterButton.getTag().toString(),
                            null);
                }
            }

            mPreButton = msgCenterButton;

            // Without an indicator, the lock is cleared here unless a scroll animation is running;
            // in indicator mode it waits for the indicator's end callback.
            if (!mIsRemoveBackGround && mMainContent.getAnimation() == null) {
                mIsChanging = false;
            }
        }
    }

    /**
     * Example: with mLastStartPosition 0 and mLastPosition 1, choosing 3 scrolls because 3 >= 0+3,
     * while choosing 2 does not; moving left scrolls only at or left of mLastStartPosition, and
     * the first and last tabs never scroll.
     */
    private void checkMove(int position) {
        // mLastPosition:被选中的position
        // mLastStartPosition:被选中本屏最左边的position
        if (position == 0 || mGroupValue.length <= position + 1) {
            return; // 第一个和最后一个按钮不用滚动
        }
        if (mLastPosition < position) { // 向右滑
            if (position >= mLastStartPosition + 3) {// 是否超出本屏
                startSwitchAnimation(position);
            }
        } else if (mLastPosition > position) {// 向左滑
            if (position <= mLastStartPosition) {// 是否超出本屏
                startSwitchAnimation(position);
            }
        }

        // Recorded even when no scroll happens, so direction is judged from the last chosen tab.
        mLastPosition = position;
    }

    /**
     * Each call scrolls exactly one item width: with mItemWidth 270 and mStartX 0, moving right
     * gives moveNum -1, distance -270, fromToX 270, and mLastStartPosition goes up by 1.
     */
    private void startSwitchAnimation(int position) {
        final int moveNum = position > mLastPosition ? -1 : 1;
        final int distance = moveNum * mItemWidth;
        final int fromToX = mStartX + distance * -1;

        mLastStartPosition += moveNum * -1;

        // The translation only shifts drawing; at its end the animation is cleared and the view
        // scrolls to fromToX, so the final frame and the scrolled layout line up.
        TranslateAnimation animation = new TranslateAnimation(0, distance, 0, 0);
        animation.setDuration(400);

        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation anim) {
            }

            @Override
            public void onAnimationRepeat(Animation anim) {
            }

            @Override
            public void onAnimationEnd(Animation anim) {
                mMainContent.clearAnimation();
                scrollTo(fromToX, 0);

                mIsChanging = false;
            }
        });
        mMainContent.startAnimation(animation);

        // Set at once, so a later step builds on the target offset even before this animation
        // ends.
        mStartX = fromToX;
    }

    public boolean isChanging() {
        return mIsChanging;
    }

    /*********************************************************************************
     * 按钮点击事件。<br>
     * <p>
     * &nbsp;&nbsp;&nbsp;&nbsp;注意：如果按钮被点中会被 Focus状态 。<br>
     * <p>
     *********************************************************************************/
    @Override
    public void onClick(View v) {
        // Clicks on the currently selected button are ignored.
        if (v != mPreButton) {
            if (v instanceof MsgCenterButton) {
                MsgCenterButton button = (MsgCenterButton) v;
                changedTabButton(button);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The ScrollView never claims a gesture from its children; scrolling is driven by
        // startSwitchAnimation.
        return false;
    }
}
