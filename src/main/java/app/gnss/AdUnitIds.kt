/*
 * Maps each supported store to an ad unit identifier and a store link prefix; only Google Play has
 * entries.
 */
package app.gnss

import java.util.HashMap

object AdUnitIds {

    val AD_UNITS: HashMap<Store, String> =
            hashMapOf(Store.EGooglePlay to "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX")

    private val STORE_URLS: HashMap<Store, String> =
            hashMapOf(Store.EGooglePlay to "market://details?id=")

    enum class Store {
        EGooglePlay
    }
}
