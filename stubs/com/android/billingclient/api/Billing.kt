// Stand-in for Play Billing, whose service is not rebuilt here: what MainActivity calls. It always answers unpaid.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

class BillingClient {
    object ProductType { const val SUBS = "subs" }

    object BillingResponseCode { const val OK = 0; const val BILLING_UNAVAILABLE = 3 }

    class Builder { fun setListener(listener: PurchasesUpdatedListener) = this; fun enablePendingPurchases() = this; fun build() = BillingClient() }

    companion object { fun newBuilder(context: Context) = Builder() }

    private val main = Handler(Looper.getMainLooper())
    private val unavailable = BillingResult(BillingResponseCode.BILLING_UNAVAILABLE, "Play Billing is not available here")

    fun startConnection(listener: BillingClientStateListener) {
        // Setup here always succeeds and disconnection is never reported, whereas the real client
        // can report setup failure or a lost connection to the Play service.
        main.post { listener.onBillingSetupFinished(BillingResult(BillingResponseCode.OK, "")) }
    }

    fun queryPurchasesAsync(params: QueryPurchasesParams, listener: PurchasesResponseListener) {
        // Here the purchase list is always empty, whereas the real client returns the user's
        // subscriptions.
        main.post { listener.onQueryPurchasesResponse(BillingResult(BillingResponseCode.OK, ""), emptyList()) }
    }

    fun queryProductDetailsAsync(params: QueryProductDetailsParams, listener: ProductDetailsResponseListener) {
        main.post { listener.onProductDetailsResponse(unavailable, emptyList()) }
    }

    /**
     * Returns the unavailable result without opening anything, whereas the real client starts the
     * Play purchase screen.
     */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams) = unavailable
}

class BillingResult(val responseCode: Int, val debugMessage: String)

class Purchase(val purchaseState: Int) {
    object PurchaseState { const val PURCHASED = 1 }
}

interface BillingClientStateListener {
    fun onBillingSetupFinished(result: BillingResult)
    fun onBillingServiceDisconnected()
}

fun interface PurchasesUpdatedListener { fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?) }

fun interface PurchasesResponseListener { fun onQueryPurchasesResponse(result: BillingResult, purchases: List<Purchase>) }

fun interface ProductDetailsResponseListener { fun onProductDetailsResponse(result: BillingResult, details: List<ProductDetails>) }

/** Never made here: this stand-in has nothing to sell. */
abstract class ProductDetails {
    abstract val subscriptionOfferDetails: List<SubscriptionOfferDetails>?

    abstract class SubscriptionOfferDetails {
        abstract val offerToken: String
    }
}

class QueryPurchasesParams {
    companion object { fun newBuilder() = Builder() }
    class Builder { fun setProductType(productType: String) = this; fun build() = QueryPurchasesParams() }
}

class QueryProductDetailsParams {
    companion object { fun newBuilder() = Builder() }
    class Builder { fun setProductList(productList: List<Product>) = this; fun build() = QueryProductDetailsParams() }

    class Product {
        companion object { fun newBuilder() = Builder() }
        class Builder { fun setProductId(productId: String) = this; fun setProductType(productType: String) = this; fun build() = Product() }
    }
}

class BillingFlowParams {
    companion object { fun newBuilder() = Builder() }
    class Builder { fun setProductDetailsParamsList(list: List<ProductDetailsParams>) = this; fun build() = BillingFlowParams() }

    class ProductDetailsParams {
        companion object { fun newBuilder() = Builder() }
        class Builder { fun setProductDetails(details: ProductDetails) = this; fun setOfferToken(offerToken: String) = this; fun build() = ProductDetailsParams() }
    }
}
