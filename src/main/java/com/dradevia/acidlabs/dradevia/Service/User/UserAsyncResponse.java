package com.dradevia.acidlabs.dradevia.Service.User;

import com.dradevia.acidlabs.dradevia.Model.User;

/**
 * Answers of UserService, delivered on the main thread. Every method has an empty default, so a
 * screen overrides only the answers it waits for.
 */
public interface UserAsyncResponse {

    default void onLoginSuccess(User user) {
    }

    default void onRegisterSuccess(User user) {
    }

    default void onUpdateSuccess(User user) {
    }

    /**
     * Called with the service's message for a known login (the reset was sent).
     */
    default void onForgetSuccess(String message) {
    }

    /**
     * A refused request (wrong password, login taken, ...) or a network failure, with the message
     * to show.
     */
    default void onFailure(String message) {
    }
}
