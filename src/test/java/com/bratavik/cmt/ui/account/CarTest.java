/*
 * Edits the plate number on the car screen opened from the Mine tab. enterPlate types into the
 * inner edit text and taps save. A valid plate is normalised, then stored on the server and
 * locally. Invalid ones get a toast and no request.
 */
package com.bratavik.cmt.ui.account;

import com.bratavik.cmt.R;
import com.bratavik.cmt.ui.CarActivity;
import com.bratavik.cmt.util.EntityManager;
import com.bratavik.cmt.view.ClearableEditText;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class CarTest extends AccountTestBase {

    private static void enterPlate(CarActivity car, String typed) {
        ((ClearableEditText) car.findViewById(R.id.plate_number)).getInputEditText().setText(typed);
        car.getTitleRightButton().performClick();
    }

    @Test
    public void aPlateTypedWithSpacesAndSmallLettersIsSavedOnTheServerAndLocally() throws Exception {
        // The open org is needed because the car row is disabled otherwise, as MineTabTest checks.
        final CarActivity car = openRow(openMineTab(true), R.id.my_cars);
        // Typed lower case and with a space, the plate is saved upper case with no space.
        enterPlate(car, "京b 54321");

        waitFor("the screen to close", () -> car.isFinishing());
        assertEquals("京B54321", server.state().user(SEED_PHONE).carnum);
        assertEquals("京B54321", EntityManager.getUser(car).getCarNum());
    }

    @Test
    public void aPlateNotMatchingTheRuleShowsTheHintAndIsNotSent() throws Exception {
        CarActivity car = openRow(openMineTab(true), R.id.my_cars);
        int calls = server.calls().size();
        // Each plate breaks the rule a different way: no leading province character, one character
        // short, a digit where the letter goes, one character too many.
        for (String plate : new String[] {"AB12345", "京A1234", "京1A2345", "京A123456"}) {
            enterPlate(car, plate);
            assertEquals(plate, car.getString(R.string.input_car_num_hint), toastText());
        }
        // No request was made, and the server still holds the seed plate.
        assertEquals(calls, server.calls().size());
        assertEquals("京A12345", server.state().user(SEED_PHONE).carnum);
        assertFalse(car.isFinishing());
    }
}
