/*
 * Ends the loading toast of a cancel request: success on a 2xx answer, then closes the activity
 * when one was given; error on any other status or on a network failure.
 */
package com.dradevia.acidlabs.dradevia.livraison

import android.app.Activity
import net.steamcrafted.loadtoast.LoadToast
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CancelOrderCallback<T>(private val toast: LoadToast, private val activity: Activity?) : Callback<T> {
    override fun onResponse(call: Call<T>, response: Response<T>) {
        if (response.isSuccessful) {
            toast.success()
            activity?.finish()
        } else {
            toast.error()
        }
    }

    override fun onFailure(call: Call<T>, t: Throwable) {
        toast.error()
    }
}
