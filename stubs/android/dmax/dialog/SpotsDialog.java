// Stand-in for dmax.dialog (SpotsDialog, Builder form), written for this app's calls only: an
// AlertDialog showing a spinning progress indicator.
package dmax.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class SpotsDialog extends AlertDialog {

    private SpotsDialog(Context context, int theme, boolean cancelable) {
        super(context, theme);
        setCancelable(cancelable);
        FrameLayout frame = new FrameLayout(context);
        int pad = (int) (24 * context.getResources().getDisplayMetrics().density);
        frame.setPadding(pad, pad, pad, pad);
        // A plain spinning ProgressBar stands in for the library's row of animated dots.
        frame.addView(new ProgressBar(context), new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
        setView(frame);
    }

    public static class Builder {
        private Context context;
        private int theme;
        private boolean cancelable = true;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setTheme(int theme) {
            this.theme = theme;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public AlertDialog build() {
            return new SpotsDialog(context, theme, cancelable);
        }
    }
}
