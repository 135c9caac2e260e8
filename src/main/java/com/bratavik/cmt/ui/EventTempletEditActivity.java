/*
 * Lets the user create or edit a saved event template: a short description tied to an event type
 * code. onCreate builds the list of default event types from the project's type options, then
 * initView loads any stored template for the code passed in the intent and wires the listeners.
 * Every text change and type selection goes through updateView, which refreshes the
 * remaining-character count, the save and delete button states and the type icon. Saving passes
 * through saveEventTemplet, which may ask for confirmation, then save, which replaces the stored
 * template and finishes the activity.
 */
package com.bratavik.cmt.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratavik.cmt.R;
import com.bratavik.cmt.database.EventTemplet;
import com.bratavik.cmt.database.OrmDBUtil;
import com.bratavik.cmt.entity.EventType;
import com.bratavik.cmt.entity.TypeOptionInfo;
import com.bratavik.cmt.util.AlertDialogManager;
import com.bratavik.cmt.util.EventConfigManager;
import com.bratavik.cmt.util.EventReportConstants;
import com.bratavik.cmt.util.LogUtils;
import com.bratavik.cmt.util.ThemeManager;
import com.bratavik.cmt.util.UmengUtils;
import com.bratavik.cmt.util.Utility;
import com.bratavik.cmt.view.CustomAlertDialog;
import com.bratavik.cmt.view.EventSelectorItem;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class EventTempletEditActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "EventTempletEditActivity";

    /**
     * Intent extra naming the event type code to edit; when it is absent or empty the screen
     * starts with no stored template and an empty editor.
     */
    public static final String EXTRA_STR_EVENT_TYPE = "eventType";
    /**
     * Used only for the remaining-count label: updateView shows this minus the current length, so
     * the label goes negative if the editor holds more than 100 characters.
     */
    private static final int MAX_INPUT_DESC_SIZE = 100;
    private TextView mRemainTextSize;
    private Button mSaveBtn;
    private ImageView mEventIcon;
    private EditText mEventDescEditText;
    private View mEventSelectBtn;
    /**
     * Template loaded for the incoming code, later replaced by the one save() writes; save()
     * deletes it first when its type code differs from mEventCode.
     */
    private EventTemplet mEventTemplet;
    /**
     * Currently selected event type code; changed by the selector dialog, and set to null when a
     * tapped position falls outside the list.
     */
    private String mEventCode;
    /**
     * Code received from the intent and never reassigned, so saveEventTemplet can tell whether the
     * user switched type.
     */
    private String mLastEventCode;
    /**
     * Default event types offered in the selector grid, filled once in onCreate.
     */
    private List<EventType> mEventList = new ArrayList<EventType>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_templet_edit);

        // Both codes start equal, so a save without a type change never shows the update
        // confirmation.
        mLastEventCode = mEventCode = getIntent().getStringExtra(EXTRA_STR_EVENT_TYPE);

        List<TypeOptionInfo> optionList = EventConfigManager.getAllProjectTypeOptions(mOrmDBHelper, this);
        // Keeps only default event types, copying name, code and icon into EventType entries for
        // the grid adapter.
        for (int i = 0; i < optionList.size(); ++i) {
            TypeOptionInfo optionInfo = optionList.get(i);
            if (EventReportConstants.isDefaultEventType(optionInfo.getEventCode())) {
                EventType eventType = new EventType();
                eventType.setName(optionInfo.getEventName());
                eventType.setType(optionInfo.getEventCode());
                eventType.setIcon(optionInfo.getIcon());
                mEventList.add(eventType);
            }
        }

        // initView must run before updateView, because updateView uses the views that initView
        // looks up.
        initView();
        updateView(mEventDescEditText.getText());
    }

    /**
     * Shows the title right button as Delete when enabled and clears its text otherwise;
     * updateView drives it with the same condition as the save button.
     */
    private void setDeleteBtnEnable(boolean enable) {
        setTitleRightBtnText(enable ? getString(R.string.delete) : null);
        setTitleRightBtnEnable(enable);
    }

    private void initView() {
        mEventDescEditText = (EditText) findViewById(R.id.event_desc_editor);
        mEventSelectBtn = findViewById(R.id.event_select_btn);
        mEventIcon = (ImageView) findViewById(R.id.event_icon);
        mRemainTextSize = (TextView) findViewById(R.id.remain_text_size);
        mSaveBtn = (Button) findViewById(R.id.event_templet_save);

        // if  EXTRA_STR_EVENT_TYPE is not empty, then this activity is used to edit templet
        if (!TextUtils.isEmpty(mEventCode)) {
            // A lookup failure is only logged, leaving mEventTemplet null so the editor opens
            // empty and save() has nothing to delete.
            try {
                mEventTemplet = OrmDBUtil.getEventTempletBy(mOrmDBHelper, mEventCode);
            } catch (SQLException e) {
                LogUtils.e(TAG, "catch SQLException in onCreate", e);
            }
            if (mEventTemplet != null) {
                mEventDescEditText.setText(mEventTemplet.getDesc());
            }
        }

        // Added after the stored text is set, so loading that text does not fire it; the explicit
        // updateView call below refreshes the screen for it.
        mEventDescEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateView(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Both clicks route to onClick, which switches on the view id.
        mEventSelectBtn.setOnClickListener(this);
        mSaveBtn.setOnClickListener(this);

        updateView(mEventDescEditText.getText());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.event_select_btn:
            showEventTypeSelectDialog();
            break;

        case R.id.event_templet_save:
            UmengUtils.eventStatistics(EventTempletEditActivity.this, "save_event_templet");
            String str = mEventDescEditText.getText().toString();
            // Rejects text made only of whitespace, e.g. three spaces, with a toast and clears the
            // editor; an empty editor passes straight to saveEventTemplet.
            if (str.length() != 0 && str.trim().length() == 0) {
                Utility.showToast(this, getString(R.string.input_invalid_space));
                mEventDescEditText.setText("");
                return;
            }
            saveEventTemplet();
            break;

        default:
            break;
        }
    }

    /**
     * Grid adapter over the selectable event types. A recycled view is rebuilt when it was made
     * for another type, so its icon matches the label.
     */
    private class EventTypeSelectorAdapter extends BaseAdapter {

        private Context mContext;
        private List<EventType> mData;

        public EventTypeSelectorAdapter(Context context, List<EventType> data) {
            mContext = context;
            mData = data;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int i) {
            return mData.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewgroup) {
            EventType eventType = mData.get(i);
            if (view == null || view.getTag() != eventType) {
                view = new EventSelectorItem(mContext, eventType, i);
                view.setTag(eventType);
            }
            EventSelectorItem eventSelectorItem = (EventSelectorItem) view;
            // The label is set every time, whether the view was reused or just built.
            eventSelectorItem.setText(eventType.getName());
            return view;
        }
    }

    @Override
    protected String getCurrentTitleName() {
        return getResources().getString(R.string.event_templet_edit_title);
    }

    @Override
    protected void titleLeftBtnOnClick() {
        finish();
    }

    @Override
    protected void titleRightBtnOnClick() {
        // Deletion only happens after the user confirms; tapping outside the dialog closes it
        // without deleting.
        AlertDialogManager.showConfirmDialog(this, R.string.delete_templet_remain, null,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UmengUtils.eventStatistics(EventTempletEditActivity.this, "delete_templet");
                        // Deletes the template loaded in initView, which is null when none was
                        // found for the incoming code.
                        OrmDBUtil.deleteEventTemplet(mOrmDBHelper, mEventTemplet);
                        EventTempletEditActivity.this.finish();
                    }
                }).setCanceledOnTouchOutside(true);
    }

    @Override
    protected ActionBarActivity getContext() {
        return this;
    }

    /**
     * Recomputes the screen from the editor text and mEventCode. Save and delete are enabled when
     * the text has a non-whitespace character, or when mEventCode is a default event type; e.g.
     * text of two spaces with no code disables both, while the same text with a default code
     * enables them.
     */
    private void updateView(CharSequence charSequence) {
        String text = getString(R.string.feedback_can_input_text_size,
                String.valueOf(MAX_INPUT_DESC_SIZE - charSequence.length()));
        mRemainTextSize.setText(text);

        // Because && binds tighter than ||, the two alternatives are the text check and the
        // default-code check.
        boolean enable = !TextUtils.isEmpty(charSequence) && !TextUtils.isEmpty(charSequence.toString().trim())
                || (!TextUtils.isEmpty(mEventCode) && EventReportConstants.isDefaultEventType(mEventCode));
        mSaveBtn.setEnabled(enable);
        setDeleteBtnEnable(enable);
        if (enable) {
            // Background and text colour follow the day or night theme, for both the enabled and
            // the disabled look.
            mSaveBtn.setBackgroundResource(ThemeManager.getInstance(this).isDayModel() ? R.drawable.btn_common_day
                    : R.drawable.btn_common_night);
            mSaveBtn.setTextColor(
                    getResources().getColor(ThemeManager.getInstance(this).isDayModel() ? R.color.c9_d : R.color.c9_n));
        } else {
            mSaveBtn.setBackgroundResource(ThemeManager.getInstance(this).isDayModel() ? R.drawable.btn_common_disable
                    : R.drawable.ngt_btn_common_disable);
            mSaveBtn.setTextColor(
                    getResources().getColor(ThemeManager.getInstance(this).isDayModel() ? R.color.c15_d : R.color.c15_n));
        }

        // The icon only changes for a default type code; otherwise the previously shown icon
        // stays.
        if (!TextUtils.isEmpty(mEventCode) && EventReportConstants.isDefaultEventType(mEventCode)) {
            mEventIcon.setImageResource(EventConfigManager.getEventIcon(mEventCode));
        }

    }

    /**
     * Rereads the stored template for the current code from the database rather than using
     * mEventTemplet, which belongs to the code the screen opened with.
     */
    private void saveEventTemplet() {
        try {
            EventTemplet oldTemplet = null;
            if (!TextUtils.isEmpty(mEventCode)) {
                oldTemplet = OrmDBUtil.getEventTempletBy(mOrmDBHelper, mEventCode);
            }

            // Asks before saving only when a template already exists for the chosen code, its
            // description differs from the editor text, and the code differs from the one the
            // screen opened with. For example, opening with code A and switching to code B, whose
            // stored template has other text, shows the dialog; everything else saves directly.
            if (oldTemplet != null
                    && !oldTemplet.getDesc().equals(mEventDescEditText.getText().toString())
                    && !mEventCode.equals(mLastEventCode)) {
                AlertDialogManager.showConfirmDialog(this, R.string.update_templet_label, null,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                save();
                            }
                        }, Gravity.START);
            } else {
                save();
            }
        } catch (SQLException e) {
            // If the lookup fails nothing is saved and the screen stays open.
            LogUtils.e(TAG, "catch SQLException in saveEventTemplet", e);
        }

    }

    /**
     * Replaces rather than updates: the loaded template is deleted if its type code no longer
     * matches the selection, then a new EventTemplet with the trimmed description is saved and the
     * activity finishes.
     */
    private void save() {
        if (mEventTemplet != null) {
            if (!mEventTemplet.getTypeCode().equals(mEventCode)) {
                OrmDBUtil.deleteEventTemplet(mOrmDBHelper, mEventTemplet);
            }
        }

        mEventTemplet = new EventTemplet();
        mEventTemplet.setDesc(mEventDescEditText.getText().toString().trim());

        if (TextUtils.isEmpty(mEventCode)) {
            // With no type chosen, the trimmed description itself becomes the type code, e.g. "
            // Meeting " is saved under code "Meeting".
            mEventTemplet.setTypeCode(mEventTemplet.getDesc());

        } else {
            mEventTemplet.setTypeCode(mEventCode);
        }

        try {
            OrmDBUtil.saveEventTemplet(mOrmDBHelper, mEventTemplet);
        } catch (SQLException e) {
            LogUtils.e(TAG, "catch SQLException in save", e);
        }

        // Finishes even when saving threw, after only logging the error.
        EventTempletEditActivity.this.finish();
    }

    /**
     * Shows the default types in a grid inside a dialog without buttons, pre-checking the entry
     * for the current code.
     */
    private void showEventTypeSelectDialog() {

        View layout = LayoutInflater.from(EventTempletEditActivity.this).inflate(R.layout.event_type_select_dialog, null);
        final GridView gridView = (GridView) layout.findViewById(R.id.gv_event_type_selector);
        EventTypeSelectorAdapter eventTypeSelectorAdapter = new EventTypeSelectorAdapter(this, mEventList);
        gridView.setAdapter(eventTypeSelectorAdapter);

        // Stops at the first matching type; with no code or no match, nothing is checked.
        if (!TextUtils.isEmpty(mEventCode)) {
            for (int i = 0; i < mEventList.size(); i++) {
                if (mEventCode.equals(mEventList.get(i).getType())) {
                    gridView.setItemChecked(i, true);
                    break;
                }
            }
        }

        final CustomAlertDialog dialog = AlertDialogManager.showNoBtnDialog(this,
                R.string.select_event_type_title, layout);
        dialog.setTitleVisibility(View.GONE);

        dialog.setContentBackground(ThemeManager.getInstance(this).isDayModel() ? 
                R.drawable.radius_bg_day : R.drawable.radius_bg_night);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // When the tapped position lies inside the list, the new code is read from the
                // grid's checked item position; otherwise mEventCode becomes null.
                if (position >= 0 && position < mEventList.size()) {
                    mEventCode = mEventList.get(gridView.getCheckedItemPosition()).getType();
                } else {
                    mEventCode = null;
                }

                // Refreshes the buttons and icon for the new code before the dialog closes.
                updateView(mEventDescEditText.getText());

                dialog.dismiss();
            }
        });
    }
}
