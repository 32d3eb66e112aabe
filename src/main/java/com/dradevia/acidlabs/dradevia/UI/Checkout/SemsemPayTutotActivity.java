/*
 * Shows a screen of explanatory text that the user can only leave. The back arrow and the confirm
 * view both just finish the activity, and ButterKnife.bind fills the three view fields from the
 * layout.
 */
package com.dradevia.acidlabs.dradevia.UI.Checkout;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dradevia.acidlabs.dradevia.R;

public class SemsemPayTutotActivity extends AppCompatActivity {

    @BindView(R.id.iv_arrow_back)
    ImageView ivBack;
    @BindView(R.id.tv_i_understand)
    View tvDone;
    @BindView(R.id.tv_description1)
    TextView tvDescription1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_semsem_pay_tuto);
        // Binding must come after setContentView, because the lookups search the content just set.
        // If it were skipped, the listeners below would be set on null fields.
        ButterKnife.bind(this);
        ivBack.setOnClickListener(v -> finish());
        tvDone.setOnClickListener(v -> finish());

    }
}
