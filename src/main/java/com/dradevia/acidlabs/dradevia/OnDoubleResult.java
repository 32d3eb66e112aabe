/*
 * Single-method callback that hands two values, of types T and T2, to its implementer.
 */
package com.dradevia.acidlabs.dradevia;

public interface OnDoubleResult<T, T2> {
    void onPerform(T param, T2 param2);
}
