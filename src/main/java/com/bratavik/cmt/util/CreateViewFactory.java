/*
 * Builds the input views of the create-task form from field definitions, plus plain divider and
 * spacer views whose colours follow the day or night theme read when each view is created.
 */
package com.bratavik.cmt.util;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bratavik.cmt.R;
import com.bratavik.cmt.entity.CreateTaskField;
import com.bratavik.cmt.view.createtask.BaseCreateView;
import com.bratavik.cmt.view.createtask.CharView;
import com.bratavik.cmt.view.createtask.DateView;
import com.bratavik.cmt.view.createtask.NumberView;
import com.bratavik.cmt.view.createtask.PointView;

public class CreateViewFactory {

    public static BaseCreateView createView(Context context, CreateTaskField field) {
        BaseCreateView view;
        // Chooses by the type string: "int" gives NumberView, "timestamp" DateView, and anything
        // else, null included, CharView, since equals is called on the literal.
        if ("int".equals(field.getType())) {
            view = new NumberView(context, field);
        } else if ("timestamp".equals(field.getType())) {
            view = new DateView(context, field);
        } else {
            view = new CharView(context, field);
        }
        return view;

    }

    public static BaseCreateView createPointView(Context context, CreateTaskField field) {
        return new PointView(context, field);
    }

    public static View createLine(Context context) {
        return createLine(context, 1, 0, 0);
    }

    public static View createLine(Context context, int height) {
        return createLine(context, height, 0, 0);
    }

    public static View createLine(Context context, int height, int marginLeft, int marginRight) {
        ImageView imageView = new ImageView(context);
        // Height and margins are raw pixels; a height of 0 or less is raised to 1, so
        // createLine(context, 0) gives a 1-pixel line.
        height = height <= 0 ? 1 : height;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        lp.setMargins(marginLeft, 0, marginRight, 0);
        imageView.setLayoutParams(lp);
        imageView.setBackgroundResource(ThemeManager.getInstance(context).isDayModel() ? R.color.c7_d1 : R.color.c7_n1);
        return imageView;
    }

    public static View createSpace(Context context) {
        ImageView imageView = new ImageView(context);
        // The 10 dp spacer height is converted to pixels for the screen density.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utility.dip2px(context, 10));
        imageView.setLayoutParams(params);
        imageView.setBackgroundResource(ThemeManager.getInstance(context).isDayModel() ? R.color.c8_d1 : R.color.c8_n1);
        return imageView;
    }
}
