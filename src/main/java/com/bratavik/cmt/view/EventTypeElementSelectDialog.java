/*
 * Dialog for picking one element of an event type. Its content is a list of the type's items,
 * prechecked at the type's selected index, and its value is the text of the checked item. The
 * title is the type's description, or its name when there is no description.
 */
package com.bratavik.cmt.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.bratavik.cmt.R;
import com.bratavik.cmt.adapter.ElementSelectorAdapter;
import com.bratavik.cmt.entity.EventType;

public class EventTypeElementSelectDialog extends BaseValueSetDialog<String> {

    private ListView mListView;
    private EventType mEventType;
    private Context mContext;

    public EventTypeElementSelectDialog(Context context, EventType eventType) {
        super(context);
        mEventType = eventType;
        mContext = context;
    }

    @Override
    protected View getContentView(LayoutInflater inflater) {
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.event_type_element_selector, null);
        // mListView is assigned only here, so getValue and getSelectedIndex rely on the content
        // view having been built first.
        mListView = (ListView) view.findViewById(R.id.event_elements);
        mListView.setAdapter(new ElementSelectorAdapter(mContext, mEventType
                .getItems()));
        mListView.setItemChecked(mEventType.getSelectedItemIndex(), true);
        return view;
    }

    @Override
    protected String getValue() {
        // getCheckedItemPosition gives -1 when nothing is checked; that position, and any position
        // past the end of the item list, yields null instead of an item. Example: with 3 items,
        // position 2 returns the third item and position 3 returns null.
        int selectedPosition = mListView.getCheckedItemPosition();
        return selectedPosition >= 0 && selectedPosition < mEventType.getItems().size() ? mEventType
                .getItems().get(mListView.getCheckedItemPosition()) : null;
    }

    /**
     * Returns the raw checked position without a range check, so it may be -1.
     */
    public int getSelectedIndex() {
        return mListView.getCheckedItemPosition();
    }

    @Override
    protected String getTitle() {
        return mEventType.getDesc() == null ? mEventType.getName() : mEventType.getDesc();
    }
}
