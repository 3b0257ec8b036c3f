/*
 * Shows a bottom sheet where the user picks a day, hour and minute within the next seven days,
 * then passes the chosen Date to a registered listener. setupDialog inflates the layout,
 * configures the picker and wires the schedule button. onCreateDialog adds a show listener that
 * reads the dialog's private behavior field by reflection and snaps any drag back to expanded. A
 * listener must be set through setTimePickerBottomSheetListener before the button is pressed.
 */
package com.landavo.base.v5.activity.booking.homescreen;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;

import com.landavo.base.v5.R;
import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;

import java.lang.reflect.Field;
import java.util.Date;

public class TimePickerBottomSheet extends BottomSheetDialogFragment {
    TimePickerBottomSheetListener timePickerBottomSheetListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Runs once the dialog is on screen, so the behavior is looked up on the dialog as
                // it is displayed.
                disableDragging(dialog);
            }
        });
        return dialog;
    }

    public interface TimePickerBottomSheetListener {
        void onTimePickerBookingPressed(Date time);
    }

    public void setTimePickerBottomSheetListener(TimePickerBottomSheetListener timePickerBottomSheetListener) {
        this.timePickerBottomSheetListener = timePickerBottomSheetListener;
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        View dialogView = View.inflate(getContext(), R.layout.dialog_time_picker, null);
        dialog.setContentView(dialogView);

        SingleDateAndTimePicker picker = (SingleDateAndTimePicker) dialogView.findViewById(R.id.timePicker);
        picker.setStepMinutes(1);
        picker.setDefaultDate(new Date());
        picker.setDisplayDays(true);
        picker.setDisplayHours(true);
        picker.setDisplayMinutes(true);
        picker.setMinDate(new Date());
        // The span is 1000 * 60 * 60 * 24 * 7 = 604,800,000 ms, seven days after now, which still
        // fits in an int before it is added to the long timestamp.
        picker.setMaxDate(new Date(new Date().getTime() + (1000 * 60 * 60 * 24 * 7)));
        picker.setSelectedTextColor(ContextCompat.getColor(getContext(), R.color.primaryConfigColor));
        picker.mustBeOnFuture();

        Button scheduleButton = (Button) dialogView.findViewById(R.id.scheduleButton);
        scheduleButton.setOnClickListener(view -> {
            // With no listener set, pressing the button does nothing and the sheet stays open.
            if (timePickerBottomSheetListener != null) {
                // The sheet is dismissed first, and then the picker's current date is read and
                // handed to the listener.
                dismiss();
                timePickerBottomSheetListener.onTimePickerBookingPressed(picker.getDate());
            }
        });
    }

    void disableDragging(Dialog dialog) {
        Field behaviorField = null;
        try {
            // getDeclaredField looks only at fields declared by the dialog's own runtime class,
            // not its superclasses; if the field is absent, the exception is printed and dragging
            // stays enabled.
            behaviorField = dialog.getClass().getDeclaredField("mBehavior");

            behaviorField.setAccessible(true);
            final BottomSheetBehavior behavior = (BottomSheetBehavior) behaviorField.get(dialog);
            behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View view, int newState) {
                    // Any drag is answered by forcing the sheet back to expanded, so it cannot be
                    // swiped down to close.
                    if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    }
                }

                @Override
                public void onSlide(@NonNull View view, float v) {

                }
            });

        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
