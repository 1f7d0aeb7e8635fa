/*
 * Reports the outcome of an operation through one of two no-argument methods.
 */
package com.caltatia.tptd.lite.data;

public interface Callback {
    void onSuccess();
    void onFailure();
}
