// Stand-in for com.wdullaer.materialdatetimepicker.date.DatePickerDialog, written for this app's
// calls only: a dialog fragment around Android's date picker that hands the chosen date to its
// listener. Version and accent colour are kept but not drawn.
package com.wdullaer.materialdatetimepicker.date;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import java.util.Calendar;

public class DatePickerDialog extends DialogFragment {

    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth);
    }

    public enum Version { VERSION_1 }

    private OnDateSetListener listener;
    /**
     * The library saves the date in its instance state, but these fields are not saved, so a
     * dialog the system recreates opens with year, month and day all 0.
     */
    private int year, month, day;
    private Calendar minDate;
    private Version version = Version.VERSION_1;
    private int accentColor, okColor, cancelColor;

    public static DatePickerDialog newInstance(OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.listener = listener;
        dialog.year = year;
        dialog.month = monthOfYear;
        dialog.day = dayOfMonth;
        return dialog;
    }

    public void setOnDateSetListener(OnDateSetListener listener) {
        this.listener = listener;
    }

    public Calendar getMinDate() {
        return minDate;
    }

    public void setMinDate(Calendar minDate) {
        this.minDate = minDate;
    }

    public Version getVersion() {
        return version;
    }

    public void setVersion(Version version) {
        this.version = version;
    }

    public int getAccentColor() {
        return accentColor;
    }

    public void setAccentColor(int color) {
        accentColor = color;
    }

    public void setOkColor(int color) {
        okColor = color;
    }

    public void setCancelColor(int color) {
        cancelColor = color;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        android.app.DatePickerDialog dialog = new android.app.DatePickerDialog(getActivity(),
                (picker, y, m, d) -> {
                    if (listener != null) listener.onDateSet(this, y, m, d);
                }, year, month, day);
        if (minDate != null) dialog.getDatePicker().setMinDate(minDate.getTimeInMillis());
        dialog.setOnShowListener(d -> {
            if (okColor != 0) dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(okColor);
            if (cancelColor != 0) dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(cancelColor);
        });
        return dialog;
    }
}
