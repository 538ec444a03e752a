/*
 * Exercises Error_Dialog_Class and ShadowView through Robolectric. The dialog test runs three
 * titles through parallel arrays, where index k holds the expected visibility of the confirm
 * container, the cancel button and the header for titles[k]. The frame test builds a ShadowView
 * from an attribute set, puts a Button in it, and reads the fill colour of the frame's current
 * background layer as the child's enabled state changes.
 */
package com.sollera.icitizen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.Button;

import com.sollera.icitizen.view.shadowview.ShadowView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The error dialog and the shadowed frame that the screens share. */
@RunWith(AppTestRunner.class)
public class ViewsTest {

    @Test
    public void errorDialogTitlePicksWhichButtonsShow() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // The three cases by index: the warning title shows confirm and hides cancel. The error
        // title does the reverse. The empty title shows confirm and also hides the header.
        String[] titles = {"Внимание", "Ошибка", ""};
        int[] confirm = {View.VISIBLE, View.GONE, View.VISIBLE};
        int[] cancel = {View.GONE, View.VISIBLE, View.GONE};
        int[] header = {View.VISIBLE, View.VISIBLE, View.GONE};
        for (int k = 0; k < titles.length; k++) {
            // A new dialog object is shown on each pass, and ShadowDialog.getLatestDialog picks up
            // the one that was just shown.
            new Error_Dialog_Class().showDialog(activity, titles[k], "текст");
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(titles[k], confirm[k], dialog.findViewById(R.id.confirm_button_container).getVisibility());
            assertEquals(titles[k], cancel[k], dialog.findViewById(R.id.canselButton).getVisibility());
            assertEquals(titles[k], header[k], dialog.findViewById(R.id.dialog_header).getVisibility());
            // The error case is dismissed with its decline button and the other two with confirm,
            // and each click must close the dialog.
            dialog.findViewById(k == 1 ? R.id.decline_button : R.id.confirm_button).performClick();
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void shadowViewIsBuiltFromItsAttributesAndFollowsItsChildsState() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ShadowView frame = new ShadowView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.background_color, "@color/colorPrimary").build());
        Button child = new Button(activity);
        frame.addView(child);
        // refreshDrawableState is called by hand after each change to the child, so the frame
        // recomputes its state before its colour is read.
        frame.refreshDrawableState();
        assertEquals(activity.getColor(R.color.colorPrimary), fillColor(frame));
        child.setEnabled(false);
        frame.refreshDrawableState();
        // Once the child is disabled, the fill switches from the colour given in the attribute to
        // colorGrey.
        assertEquals(activity.getColor(R.color.colorGrey), fillColor(frame));
    }

    private static int fillColor(ShadowView frame) {
        // The cast chain encodes the background's shape. The background is a StateListDrawable
        // whose current item is a LayerDrawable, and layer 0 is a ShapeDrawable whose paint holds
        // the fill colour. Any other structure fails with a ClassCastException.
        LayerDrawable layers = (LayerDrawable) ((StateListDrawable) frame.getBackground()).getCurrent();
        return ((ShapeDrawable) layers.getDrawable(0)).getPaint().getColor();
    }
}
