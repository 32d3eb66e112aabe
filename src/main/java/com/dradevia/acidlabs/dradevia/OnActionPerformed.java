/*
 * Single-method callback that hands one value of type T to its implementer.
 */
package com.dradevia.acidlabs.dradevia;

public interface OnActionPerformed <T>{
    void onPerform(T param);
}
