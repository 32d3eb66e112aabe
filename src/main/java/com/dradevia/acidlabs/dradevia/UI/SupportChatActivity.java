/*
 * Loads the conversation for the logged-in user's id when the screen opens, and posts each new
 * message as a JSON object with userId and text. Both requests share one callback factory, and
 * each successful answer rebuilds the whole message list from scratch in show, then scrolls to the
 * bottom. The send button is disabled while a send is pending and re-enabled by whichever callback
 * runs. The screen closes early, opening the login screen, when there is no stored user.
 */
package com.dradevia.acidlabs.dradevia.UI;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.dradevia.acidlabs.dradevia.Model.SupportMessage;
import com.dradevia.acidlabs.dradevia.Model.livraison.StoredUser;
import com.dradevia.acidlabs.dradevia.Network.RetrofitServiceFacotry;
import com.dradevia.acidlabs.dradevia.R;
import com.dradevia.acidlabs.dradevia.UI.User.LoginActivity;
import com.dradevia.acidlabs.dradevia.VyndGlobal;
import com.google.gson.JsonObject;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The logged-in user's conversation with support: the messages kept by the service, the user's on
 * the right and support's on the left, and a field to send a new one. Without a logged-in user it
 * opens the login screen instead.
 */
public class SupportChatActivity extends AppCompatActivity {

    private LinearLayout layoutMessages;
    private ScrollView scrollMessages;
    private EditText etMessage;
    private Button btnSend;
    /**
     * Set once in onCreate and sent with every request; it is not refreshed if the stored user
     * changes while the screen is open.
     */
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StoredUser user = VyndGlobal.getLoggedInUser();
        // Returning right after finish means no layout, listener or request is set up for a
        // missing user.
        if (user == null) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        userId = user.getId();
        setContentView(R.layout.activity_support_chat);
        layoutMessages = findViewById(R.id.layout_messages);
        scrollMessages = findViewById(R.id.scroll_messages);
        etMessage = findViewById(R.id.et_message);
        btnSend = findViewById(R.id.btn_send);
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        btnSend.setOnClickListener(v -> send());

        // The initial load uses the same callback as a send, so it also re-enables the button and
        // replaces the list.
        RetrofitServiceFacotry.getUserApiRetrofitServiceClient().getSupportMessages(userId).enqueue(conversationCallback());
    }

    private void send() {
        String text = etMessage.getText().toString().trim();
        // Blank or whitespace-only input sends nothing and leaves the button enabled.
        if (text.isEmpty()) {
            return;
        }
        JsonObject parameters = new JsonObject();
        parameters.addProperty("userId", userId);
        parameters.addProperty("text", text);
        // Blocks a second send until a response or failure arrives. The field is not cleared here,
        // so the text survives a failed send.
        btnSend.setEnabled(false);
        RetrofitServiceFacotry.getUserApiRetrofitServiceClient().sendSupportMessage(parameters).enqueue(conversationCallback());
    }

    /**
     * Both calls answer with the whole conversation, which replaces what is shown. A sent message
     * clears the field only once the service has it.
     */
    private Callback<List<SupportMessage>> conversationCallback() {
        return new Callback<List<SupportMessage>>() {
            @Override
            public void onResponse(Call<List<SupportMessage>> call, Response<List<SupportMessage>> response) {
                // All view work is wrapped in runOnUiThread so it runs on the main thread,
                // whatever thread the callback arrives on.
                runOnUiThread(() -> {
                    btnSend.setEnabled(true);
                    if (response.isSuccessful() && response.body() != null) {
                        // The request method tells which call answered: a POST clears the field,
                        // while any other method leaves typed text in place.
                        if (call.request().method().equals("POST")) {
                            etMessage.setText("");
                        }
                        show(response.body());
                    } else {
                        // An error status or an empty body keeps the current messages and the
                        // typed text, so the user can retry.
                        Toast.makeText(SupportChatActivity.this, getString(R.string.technical_error), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onFailure(Call<List<SupportMessage>> call, Throwable t) {
                runOnUiThread(() -> {
                    btnSend.setEnabled(true);
                    Toast.makeText(SupportChatActivity.this, getString(R.string.internet_connection_problem), Toast.LENGTH_SHORT).show();
                });
            }
        };
    }

    private void show(List<SupportMessage> messages) {
        layoutMessages.removeAllViews();
        // This is 8dp converted to pixels, e.g. 16px at a density of 2.0. It is used both as inner
        // padding and as the gap above each bubble.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        for (SupportMessage message : messages) {
            TextView bubble = new TextView(this);
            bubble.setText(message.getText());
            bubble.setPadding(padding, padding, padding, padding);
            // Support messages get black text on gray_1 at the start edge; the user's own messages
            // get white text on colorPrimary at the end edge.
            bubble.setTextColor(ContextCompat.getColor(this, message.isFromSupport() ? R.color.black : R.color.white));
            bubble.setBackgroundColor(ContextCompat.getColor(this, message.isFromSupport() ? R.color.gray_1 : R.color.colorPrimary));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = message.isFromSupport() ? Gravity.START : Gravity.END;
            params.topMargin = padding;
            layoutMessages.addView(bubble, params);
        }
        // Posted so the scroll runs after the new bubbles are laid out; scrolling at once could
        // stop short of the last message.
        scrollMessages.post(() -> scrollMessages.fullScroll(View.FOCUS_DOWN));
    }
}
