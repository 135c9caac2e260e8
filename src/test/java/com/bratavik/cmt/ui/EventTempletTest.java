/*
 * Checks the event template flow across screens: a report can save its description as a template,
 * the Settings templates screen lists, edits, adds and deletes templates, and the next report
 * fills in the saved text. The template list activity is kept as a controller so that list can
 * cycle it back to the front and read its rows after the editor screens finish.
 */
package com.bratavik.cmt.ui;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.bratavik.cmt.R;
import com.bratavik.cmt.database.EventTemplet;
import com.bratavik.cmt.entity.EventType;
import com.bratavik.cmt.view.ClearableEditText;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class EventTempletTest extends EventTestBase {

    /**
     * Pausing and resuming the kept activity is how it comes back to the front after another
     * screen closes, so the rows read afterwards follow that return.
     */
    private static ListView list(ActivityController<EventTempletActivity> templets) {
        templets.pause().resume();
        return (ListView) templets.get().findViewById(R.id.event_templet_list);
    }

    @Test
    public void aReportSavesItsDescriptionAsATemplateThatSettingsEditsAndTheNextReportFillsIn() throws Exception {
        DelayReportActivity report = reportFromGrid(3);
        ((ClearableEditText) report.findViewById(R.id.event_desc)).setText("大雾，高速封闭");
        giveLocation(39.14, 117.01);
        report.getTitleRightButton().performClick();
        // The right button accepts the offer to save the typed description as a template.
        shownDialog("the offer to save a template").findViewById(R.id.right).performClick();

        ActivityController<EventTempletActivity> templets = templetsFromSettings();
        ListView rows = list(templets);
        // Exactly one row is expected, the template saved just above.
        assertEquals(1, rows.getAdapter().getCount());
        rows.performItemClick(null, 0, 0);
        EventTempletEditActivity edit = launch(nextStarted("the template editor"));
        EditText editor = (EditText) edit.findViewById(R.id.event_desc_editor);
        assertEquals("大雾，高速封闭", editor.getText().toString());
        editor.setText("大雾，绕行国道");
        edit.findViewById(R.id.event_templet_save).performClick();
        assertTrue(edit.isFinishing());
        // The list is cycled again, so the edited text must come from the saved template and not
        // from the screen that showed the old text.
        assertEquals("大雾，绕行国道", ((EventTemplet) list(templets).getAdapter().getItem(0)).getDesc());

        DelayReportActivity next = reportFromGrid(3);
        // The same grid type, opened again, is expected to start with the edited template text.
        assertEquals("大雾，绕行国道", ((ClearableEditText) next.findViewById(R.id.event_desc)).getText());
    }

    @Test
    public void settingsAddsATemplateForAChosenTypeAndDeletesIt() throws Exception {
        mainScreen();
        ActivityController<EventTempletActivity> templets = templetsFromSettings();
        templets.get().findViewById(R.id.add_new_event_templet).performClick();
        EventTempletEditActivity edit = launch(nextStarted("the new template editor"));
        edit.findViewById(R.id.event_select_btn).performClick();
        GridView types = (GridView) shownDialog("the type grid").findViewById(R.id.gv_event_type_selector);
        // Searches the grid by type code instead of using a fixed index, so the order of types in
        // the grid does not matter.
        int jam = 0;
        while (!"event002".equals(((EventType) types.getAdapter().getItem(jam)).getType())) {
            jam++;
        }
        types.performItemClick(null, jam, jam);
        ((EditText) edit.findViewById(R.id.event_desc_editor)).setText("京港澳高速拥堵");
        edit.findViewById(R.id.event_templet_save).performClick();
        EventTemplet saved = (EventTemplet) list(templets).getAdapter().getItem(0);
        assertEquals("event002", saved.getTypeCode());
        assertEquals("京港澳高速拥堵", saved.getDesc());

        list(templets).performItemClick(null, 0, 0);
        Intent editIntent = nextStarted("the template editor");
        EventTempletEditActivity again = launch(editIntent);
        // The title bar's right button of the editor opened on an existing template leads to the
        // delete confirmation.
        again.getTitleRightButton().performClick();
        Dialog confirm = shownDialog("the delete confirmation");
        confirm.findViewById(R.id.right).performClick();
        assertTrue(again.isFinishing());
        // Cycling the list after the editor finishes must show no rows once the template is
        // deleted.
        assertEquals(0, list(templets).getAdapter().getCount());
    }
}
