/*
 * Shows either a summary of task count and total distance or a single message line in the same
 * slot. setDistance switches between the two, with -1 meaning the distance is still being
 * computed, and setNoResult shows the failure message instead.
 */
package com.bratavik.cmt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratavik.cmt.R;

/**
 * 任务项汇总信息卡片
 * 
 * 
 */
public class TaskInfoCard extends LinearLayout {
    private TextView mTasksCount;
    private TextView mTasksDistance;
    private TextView mTasksDistanceUnit;
    private TextView mTasksDistanceLabel;
    private TextView mEmptyInfoText;
    private View mDistanceInfoView;

    public TaskInfoCard(Context context, AttributeSet attrs) {
        super(context, attrs);

        // 解析布局文件
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.task_info_card, this);

        // 初始化各个组件
        mTasksCount = (TextView) findViewById(R.id.tasks_count);
        mTasksDistance = (TextView) findViewById(R.id.tasks_distance);
        mTasksDistanceUnit = (TextView) findViewById(R.id.tasks_distance_unit);
        mTasksDistanceLabel = (TextView) findViewById(R.id.tasks_distance_label);
        mEmptyInfoText = (TextView) findViewById(R.id.empty_info_text);
        mDistanceInfoView = findViewById(R.id.distance_info);
    }

    /**
     * 设置距离
     * 
     * @param distance 距离（单位：米） -1表示正在计算距离
     * @param count 任务项数量
     */
    public void setDistance(int distance, int count) {
        // While calculating, the previous count and distance texts are kept and only hidden.
        if (distance != -1) {
            if (distance < 1000) { // 单位：米
                mTasksDistanceUnit.setText(R.string.meter);
                mTasksDistance.setText(String.valueOf(distance));
            } else { // 单位：千米
                // Integer division truncates to whole hundreds of metres, so the kilometre value
                // has one decimal: 1234 becomes 1200 and is shown as 1.2.
                distance = distance / 100 * 100;
                mTasksDistanceUnit.setText(R.string.kilometer);
                mTasksDistance.setText(String.valueOf(distance / 1000f));
            }
            mTasksCount.setText(String.valueOf(count));
        }

        // The rounding above keeps any value of 1000 or more at 1000 or more, so this still
        // reflects whether the caller passed -1.
        boolean inCalculating = (distance == -1);
        if (inCalculating) {
            mEmptyInfoText.setVisibility(View.VISIBLE);
            mEmptyInfoText.setText(R.string.calculating_distance);
            mDistanceInfoView.setVisibility(View.GONE);
        } else {
            mEmptyInfoText.setVisibility(View.GONE);
            mDistanceInfoView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 计算距离失败
     */
    public void setNoResult() {
        // Leaves the last distance and count texts as they are; a later setDistance call with a
        // real value brings the summary back.
        mEmptyInfoText.setVisibility(View.VISIBLE);
        mEmptyInfoText.setText(R.string.cant_get_distance);
        mDistanceInfoView.setVisibility(View.GONE);
    }
}
