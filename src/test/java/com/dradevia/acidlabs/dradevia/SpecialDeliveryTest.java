/*
 * Drives the special delivery request screens, each a FragmentFactoryActivity picked by its
 * "action" extra. The details step refuses to advance while its text is empty and shows a length
 * counter. With text it leads to the specs step, which leads to a screen holding
 * SpecialDeliveryCheckoutFragment. Two further tests check that text pasted past the 250-character
 * cap keeps its start, and that tearing the details screen down at once leaves no delayed task
 * that throws.
 */
package com.dradevia.acidlabs.dradevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.dradevia.acidlabs.dradevia.UI.Special.SpecialDeliveryCheckoutFragment;
import com.dradevia.acidlabs.dradevia.UI.Transition.FragmentFactoryActivity;
import com.dradevia.acidlabs.dradevia.UI.Transition.Fragments;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/** J32: the special delivery request steps 184 -> 185 -> 186. */
public class SpecialDeliveryTest extends AppTest {

    @Test
    public void stepsThroughTheRequest() {
        FragmentFactoryActivity details = open(action(Fragments.SPECIAL_DELIVERY_DETAILS_FRAGMENT));
        details.findViewById(R.id.btn_next).performClick();
        // getNextStartedActivity returns null when the click started nothing, so empty details
        // keep the user on this step.
        assertNull("no next step without details", shadowOf(details).getNextStartedActivity());

        ((EditText) details.findViewById(R.id.et_details)).setText("Deux cartons de livres");
        // "Deux cartons de livres" has 22 characters, so the counter reads 22 out of the 250
        // allowed.
        assertEquals("22/250", ((android.widget.TextView) details.findViewById(R.id.tv_length)).getText().toString());
        details.findViewById(R.id.btn_next).performClick();
        FragmentFactoryActivity specs = next(details, FragmentFactoryActivity.class);
        // 0 is the fallback when the extra is missing, so a wrong or absent action fails the
        // assertion instead of throwing.
        assertEquals(Fragments.SPECIAL_DELIVERY_SPECS_FRAGMENT, specs.getIntent().getIntExtra("action", 0));

        specs.findViewById(R.id.btn_next).performClick();
        FragmentFactoryActivity checkout = next(specs, FragmentFactoryActivity.class);
        // The specs step needs no input here: a plain click on next already reaches the checkout.
        assertTrue(checkout.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SpecialDeliveryCheckoutFragment);
    }

    @Test
    public void pasteOverTheLimitKeepsItsStart() {
        FragmentFactoryActivity details = open(action(Fragments.SPECIAL_DELIVERY_DETAILS_FRAGMENT));
        EditText text = details.findViewById(R.id.et_details);
        // 249 characters leave room for exactly one more; appending "xyz" would make 252.
        text.setText("a".repeat(249));
        text.getText().append("xyz");
        // The field keeps the first 250 characters, so only the "x" of the appended text survives
        // and the earlier text is untouched.
        assertEquals("a".repeat(249) + "x", text.getText().toString());
    }

    @Test
    public void leavingAtOnceAsksNoKeyboard() {
        // The whole lifecycle runs down to destroy without letting the main looper idle in
        // between, so anything the screen posted on start is still pending when it is gone.
        Robolectric.buildActivity(FragmentFactoryActivity.class, action(Fragments.SPECIAL_DELIVERY_DETAILS_FRAGMENT))
                .setup().pause().stop().destroy();
        // Advancing the main looper 300 ms runs those delayed tasks after destroy; the test has no
        // assertion and passes only if none of them throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }
}
