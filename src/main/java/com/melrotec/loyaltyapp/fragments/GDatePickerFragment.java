package com.melrotec.loyaltyapp.fragments;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Date picker dialog opened at the "year", "month" and "day" arguments. With "is_dob" (a date of
 * birth) no day after today can be picked. The picked date goes to the listener set with
 * setCallBack.
 */
public class GDatePickerFragment extends DialogFragment {

    private OnDateSetListener onDateSet;

    public void setCallBack(OnDateSetListener onDateSet) {
        this.onDateSet = onDateSet;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), onDateSet, args.getInt("year"),
                args.getInt("month"), args.getInt("day"));
        if (args.getBoolean("is_dob")) {
            dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        }
        return dialog;
    }
}
