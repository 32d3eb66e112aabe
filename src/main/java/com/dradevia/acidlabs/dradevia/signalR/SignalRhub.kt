package com.dradevia.acidlabs.dradevia.signalR

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.dradevia.acidlabs.dradevia.BuildConfig
import com.dradevia.acidlabs.dradevia.Model.livraison.Commande
import com.dradevia.acidlabs.dradevia.Network.RetrofitServiceFacotry
import com.dradevia.acidlabs.dradevia.R
import com.dradevia.acidlabs.dradevia.VyndGlobal
import com.google.gson.JsonObject
import com.microsoft.signalr.HubConnection
import com.microsoft.signalr.HubConnectionBuilder
import com.microsoft.signalr.TransportEnum
import com.welnovio.solution.model.entites.networking.ListResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Foreground service that follows the driver of the logged-in user's current order on the
 * backend's SignalR hub and sends each position as the broadcast "driver_position_update" with
 * the double extras "latitude" and "longitude". Started without extras by the tracking screens,
 * again on each refresh: only the first start opens a connection.
 */
class SignalRhub : Service() {
    private var started = false
    private var ordersCall: Call<ListResponse<Commande>>? = null
    private var hubConnection: HubConnection? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW))
        startForeground(NOTIFICATION_ID, NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_delivery_bike_primary)
            .setContentTitle(getString(R.string.app_name))
            .setContentText("Suivi de votre livreur en cours")
            .setOngoing(true)
            .build())
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (!started) {
            started = true
            followCurrentOrder()
        }
        return START_NOT_STICKY
    }

    private fun followCurrentOrder() {
        val user = VyndGlobal.getLoggedInUser()
        if (user == null) {
            stopSelf()
            return
        }
        ordersCall = RetrofitServiceFacotry.getSemsemOrderApiRestrofitServiceClient().getUserCommandes(user.id, 2)
        ordersCall!!.enqueue(object : Callback<ListResponse<Commande>> {
            override fun onResponse(call: Call<ListResponse<Commande>>, response: Response<ListResponse<Commande>>) {
                // Delivery orders only (types 0 and 1): pick-up orders have no driver.
                val current = response.body()?.items.orEmpty().filter { it.isCurrentOrder() && it.orderType <= 1 }
                val order = current.firstOrNull { it.driver != null } ?: current.firstOrNull()
                if (order?.id == null) stopSelf() else connect(order.id)
            }

            override fun onFailure(call: Call<ListResponse<Commande>>, t: Throwable) {
                stopSelf()
            }
        })
    }

    private fun connect(orderId: String) {
        val connection = HubConnectionBuilder.create(hubUrl())
            .withTransport(TransportEnum.WEBSOCKETS).shouldSkipNegotiate(true).build()
        connection.on("DriverPosition", { position: JsonObject ->
            sendBroadcast(Intent("driver_position_update").setPackage(packageName)
                .putExtra("latitude", position.get("latitude").asDouble)
                .putExtra("longitude", position.get("longitude").asDouble))
        }, JsonObject::class.java)
        // A closed or failed connection stops the service, so the next refresh starts a new one.
        connection.onClosed { stopSelf() }
        hubConnection = connection
        connection.start().subscribe({ connection.send("FollowOrder", orderId) }, { stopSelf() })
    }

    /** The hub address: the system property "backend.hub" when set, like "backend.url" for REST. */
    private fun hubUrl(): String {
        val override = System.getProperty("backend.hub")
        return if (!override.isNullOrEmpty()) override else BuildConfig.SEMSEM_ORDER_API_BASE_URL + "hub"
    }

    override fun onDestroy() {
        ordersCall?.cancel()
        hubConnection?.stop()?.onErrorComplete()?.subscribe()
        hubConnection = null
        super.onDestroy()
    }

    companion object {
        private const val CHANNEL_ID = "driver_position"
        private const val NOTIFICATION_ID = 4201
    }
}
