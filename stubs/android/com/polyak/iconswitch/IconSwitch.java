// Stand-in for com.polyak.iconswitch (IconSwitch), written for this app's calls only: a two-sided
// switch view; a tap or setChecked moves it to the other side and tells the listener on a change.
package com.polyak.iconswitch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class IconSwitch extends View {

    public enum Checked { LEFT, RIGHT }

    public interface CheckedChangeListener {
        void onCheckChanged(Checked current);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Checked checked = Checked.LEFT;
    private CheckedChangeListener listener;

    public IconSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public Checked getChecked() {
        return checked;
    }

    public void setChecked(Checked checked) {
        if (checked == this.checked) return;
        this.checked = checked;
        invalidate();
        if (listener != null) listener.onCheckChanged(checked);
    }

    public void setCheckedChangeListener(CheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        setChecked(checked == Checked.LEFT ? Checked.RIGHT : Checked.LEFT);
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        float d = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (72 * d), widthSpec), resolveSize((int) (32 * d), heightSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight(), r = h / 2f;
        // No icons are drawn, the colours are fixed and the thumb jumps without animation, whereas
        // the library shows its two icons, reads colours from XML attributes and animates the
        // thumb.
        paint.setColor(0xFFE0E0E0);
        canvas.drawRoundRect(0, 0, w, h, r, r, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(checked == Checked.LEFT ? r : w - r, r, r * 0.85f, paint);
    }
}
