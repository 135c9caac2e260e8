/*
 * Row for choosing an event type: it shows the type's icon and a label that the caller sets. The
 * check state is shown only through the icon's selected state. The four-argument constructor also
 * shows or hides a circle frame around the icon.
 */
package com.bratavik.cmt.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratavik.cmt.R;
import com.bratavik.cmt.entity.EventType;
import com.bratavik.cmt.util.EventConfigManager;

public class EventSelectorItem extends LinearLayout implements Checkable {

    private boolean mIsChecked;

    private EventType mEventType;
    private Context mContext;

    private TextView mLabel;
    private ImageView mIcon;
    private View mCircleFrame;

	private int mPosition = -1;

    public EventSelectorItem(Context context, EventType eventType, int position) {
        super(context);
        mEventType = eventType;
        mContext = context;
        mPosition = position;
        LayoutInflater.from(context).inflate(R.layout.event_type_selector_item,
                this);
        mLabel = (TextView) findViewById(R.id.tv_event_type_selector_item);
        mIcon = (ImageView) findViewById(R.id.img_event_type_selector_item);
        mCircleFrame = findViewById(R.id.circle_frame);

        // A type with no icon name gets a local icon looked up by its type; otherwise the icon
        // name is mapped to a resource through EventConfigManager.getServerEventIcon.
        if (TextUtils.isEmpty(mEventType.getIcon())) {
            mIcon.setImageResource(
                    EventConfigManager.getEventIcon(mEventType.getType()));
        } else {
            mIcon.setImageResource(EventConfigManager
                    .getServerEventIcon(mEventType.getIcon()));
        }
    }

    public EventSelectorItem(Context context, EventType eventType,
            int position, boolean isCircleIcon) {
        this(context, eventType, position);
        // This runs after the three-argument constructor, so mCircleFrame has already been found;
        // GONE also removes the frame's space.
        mCircleFrame.setVisibility(isCircleIcon ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setChecked(boolean checked) {
        // Forwards to changeState, which sets the icon's selected state and nothing else.
        changeState(checked);
    }

    @Override
    public boolean isChecked() {
        return mIsChecked;
    }

    @Override
    public void toggle() {
    }

    public void setText(String text) {
        mLabel.setText(text);
    }

    /**
     * Public, so callers can mark the icon directly without going through the Checkable methods.
     */
    public void changeState(boolean isCheck) {
        mIcon.setSelected(isCheck);
    }
}
