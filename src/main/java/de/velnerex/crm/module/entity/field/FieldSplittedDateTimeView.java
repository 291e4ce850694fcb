/*
 * Keeps a timestamp value and renders it in two side-by-side texts, formatted with the device's
 * date and time settings. A pick in either dialog rebuilds a Calendar from the current value (or
 * now) and changes only the picked part. It then writes a copy of the value back through setValue
 * as a user change, which also refreshes both texts. getFieldView must run before init and
 * setValue, since both use the two views it creates.
 */
package de.velnerex.crm.module.entity.field;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.velnerex.crm.module.entity.field.vo.AttributeValueTimeStampParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.AttributeType;
import de.velnerex.crm.module.view.dialog.DateDialogFragment;
import de.velnerex.crm.module.view.dialog.TimeDialogFragment;

import java.sql.Timestamp;
import java.util.Calendar;

/**
 * A point in time shown as a date and a time (a date field shows the date only). Tapping either
 * opens its picker dialog, tagged with the field's name; the level answers through setDate and
 * setTime.
 */
public class FieldSplittedDateTimeView extends AbstractFieldView<AttributeValueTimeStampParcelable> {

    private TextView mDateView;
    private TextView mTimeView;

    public FieldSplittedDateTimeView(Context context) {
        super(context);
    }

    @Override
    protected View getFieldView(int fieldHeight) {
        LinearLayout layout = new LinearLayout(getContext());
        mDateView = new TextView(getContext());
        mTimeView = new TextView(getContext());
        // Zero width with equal weight splits the row in half. Once the time view is GONE, the
        // date view takes the whole row.
        layout.addView(mDateView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        layout.addView(mTimeView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        // The attribute type is held as a string, so it is compared with the enum constant's name.
        if (AttributeType.DATE_TEXT_FIELD.name().equals(mAttributeProperties._type)) {
            mTimeView.setVisibility(GONE);
        }
        mDateView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = getCalendar();
                Bundle args = new Bundle();
                args.putInt(DateDialogFragment.YEAR, calendar.get(Calendar.YEAR));
                // Calendar months count from 0 (January is 0). setDate passes its month straight
                // into Calendar.set, so the answer must use the same counting.
                args.putInt(DateDialogFragment.MONTH, calendar.get(Calendar.MONTH));
                args.putInt(DateDialogFragment.DAY, calendar.get(Calendar.DAY_OF_MONTH));
                showDialog(new DateDialogFragment(), args);
            }
        });
        mTimeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = getCalendar();
                Bundle args = new Bundle();
                args.putInt(TimeDialogFragment.HOUR, calendar.get(Calendar.HOUR_OF_DAY));
                args.putInt(TimeDialogFragment.MINUTE, calendar.get(Calendar.MINUTE));
                // No seconds are passed, since setTime always zeroes them.
                showDialog(new TimeDialogFragment(), args);
            }
        });
        return layout;
    }

    @Override
    public void init(String fragmentTag) {
        super.init(fragmentTag);
        // Disabled text views do not fire their click listeners, so a field that cannot be edited
        // opens no picker.
        mDateView.setEnabled(isEditable());
        mTimeView.setEnabled(isEditable());
    }

    @Override
    public void setValue(AttributeValueTimeStampParcelable value, FieldChangeReason reason) {
        super.setValue(value, reason);
        // Both a missing value object and a value without a timestamp clear both texts.
        boolean empty = value == null || value.value == null;
        mDateView.setText(empty ? "" : DateFormat.getDateFormat(getContext()).format(value.value));
        mTimeView.setText(empty ? "" : DateFormat.getTimeFormat(getContext()).format(value.value));
    }

    public void setDate(int year, int month, int day) {
        // Starting from the current value keeps the time of day: a value at 14:30 still reads
        // 14:30 after a new date is picked.
        Calendar calendar = getCalendar();
        calendar.set(year, month, day);
        setCalendar(calendar);
    }

    public void setTime(int hour, int minute) {
        Calendar calendar = getCalendar();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        // Seconds and milliseconds are zeroed, so picking 09:05 stores exactly 09:05:00.000, not
        // whatever the old value or the clock held.
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        setCalendar(calendar);
    }

    /**
     * The field's time, or now when it has none.
     */
    private Calendar getCalendar() {
        // Calendar.getInstance starts at the current moment in the default time zone; that moment
        // is used only when the field has no timestamp.
        Calendar calendar = Calendar.getInstance();
        if (mValue != null && mValue.value != null) {
            calendar.setTime(mValue.value);
        }
        return calendar;
    }

    private void setCalendar(Calendar calendar) {
        // The clone keeps the current value's flags and status and shares its status object. A new
        // value is made only when the field has none yet.
        AttributeValueTimeStampParcelable value = mValue != null ? (AttributeValueTimeStampParcelable) mValue.clone() : new AttributeValueTimeStampParcelable();
        value.value = new Timestamp(calendar.getTimeInMillis());
        // The overridden setValue stores the value and also redraws both texts.
        setValue(value, FieldChangeReason.USER_CHANGE);
    }

    private void showDialog(DialogFragment dialog, Bundle args) {
        args.putString("fragmentCallerTag", mFragmentTag);
        args.putBoolean(DateDialogFragment.CLOSEABLE_ON_TOUCH_OUTSIDE, true);
        dialog.setArguments(args);
        // The cast needs the view's context to be a FragmentActivity.
        dialog.show(((FragmentActivity) getContext()).getSupportFragmentManager(), mName);
    }
}
