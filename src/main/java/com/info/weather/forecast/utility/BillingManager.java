/*
 * Wraps a Google Play BillingClient for one in-app product, "item_remove_ads". The constructor
 * builds the client and connects. Once setup reports OK, it queries owned purchases, which go to
 * the callback's onPurchasesLoaded, and product details, which are cached in productDetailsMap.
 * launchPurchaseFlow and getFormattedPrice read that cache, so they fail or return null until the
 * details query has returned. Purchase updates come in through the client's listener, which
 * acknowledges completed purchases and passes the list and code on to the callback.
 */
package com.info.weather.forecast.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class BillingManager {
    /**
     * onPurchasesUpdated is called for every purchase update, whatever its code, and its list may
     * be null. onPurchasesLoaded is called only when the purchase query succeeds.
     */
    public interface PurchaseCallback {
        void onPurchasesUpdated(List<Purchase> purchases, int responseCode);
        void onPurchasesLoaded(List<Purchase> purchases);
    }

    private String tag = BillingManager.class.getSimpleName();
    private BillingClient billingClient;
    private Context context;
    private List productIds;
    private PurchaseCallback listener;
    /**
     * Maps product id to ProductDetails. Only onProductDetailsQueried fills it, so it stays empty
     * until the details query returns.
     */
    private HashMap productDetailsMap;

    public BillingManager(Context context, PurchaseCallback consumer) {
        this.context = context;
        listener = consumer;
        productIds = new ArrayList();
        productIds.add("item_remove_ads");
        productDetailsMap = new HashMap();
        // Every purchase update, whatever its code, is routed to onPurchasesUpdated through this
        // listener.
        billingClient = BillingClient.newBuilder(context)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .setListener(createPurchasesListener())
                .build();
        // A newly built client is not ready, so this connects at once. The two queries start from
        // onBillingSetupFinished, not from here.
        if (!billingClient.isReady()) {
            Log.d(tag, "BillingClient: Start connection...");
            startConnection();
        }
    }

    private PurchasesUpdatedListener createPurchasesListener() {
        return (result, list) -> onPurchasesUpdated(result, list);
    }

    /**
     * Code 0 (OK) passes each purchase to acknowledgePurchase, which acts only on completed ones.
     * Code 1 (user cancelled) is only logged. Code -1 (service disconnected) reconnects, and a
     * successful setup re-runs both queries.
     */
    private void onPurchasesUpdated(BillingResult result, List list) {
        int responseCode = result.getResponseCode();
        Log.d(tag, "PurchasesUpdatedListener, rsp code: " + responseCode);
        if (responseCode == 0 && list != null) {
            Iterator it = list.iterator();
            while (it.hasNext()) {
                Purchase purchase = (Purchase) it.next();
                acknowledgePurchase(purchase);
            }
        } else if (responseCode == 1) {
            Log.d(tag, "user cancelled");
        } else if (responseCode == -1) {
            Log.d(tag, "service disconnected");
            startConnection();
        }
        // The callback hears every outcome, including failures. On OK with a null list, or on a
        // failure, it can receive null.
        if (listener != null) {
            listener.onPurchasesUpdated(list, responseCode);
        }
    }

    /**
     * Purchases are forwarded only on OK. On any other code the callback is not called.
     */
    private void onPurchasesQueried(BillingResult result, List list) {
        int responseCode = result.getResponseCode();
        Log.d(tag, "queryPurchasesAsync: " + responseCode);
        if (responseCode == 0) {
            PurchaseCallback purchaseCallback = listener;
            if (purchaseCallback != null) {
                purchaseCallback.onPurchasesLoaded(list);
            }
        }
    }

    /**
     * Each product is stored under its id and replaces an older entry with the same id. On a
     * failure or a null result the map is left unchanged.
     */
    private void onProductDetailsQueried(BillingResult result, QueryProductDetailsResult queryProductDetailsResult) {
        int responseCode = result.getResponseCode();
        if (responseCode == 0 && queryProductDetailsResult != null) {
            List<ProductDetails> productDetailsList = queryProductDetailsResult.getProductDetailsList();
            if (productDetailsList != null) {
                for (ProductDetails productDetails : productDetailsList) {
                    String productId = productDetails.getProductId();
                    productDetailsMap.put(productId, productDetails);
                }
            }
        }
    }

    /**
     * Looks up msg as a string resource, then shows the same dialog as showAlertDialog.
     */
    public static void showAlertResource(Context context2, int title, int msg, int okId) {
        showAlertDialog(context2, title, context2.getString(msg), okId);
    }

    /**
     * title and okId are resource ids. The OK button has no handler, so it only dismisses the
     * dialog, and touching outside does not close it.
     */
    public static void showAlertDialog(Context context2, int title, String msg, int okId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context2);
        builder.setTitle(title).setMessage(msg).setPositiveButton(okId, null);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * The disconnect callback only logs. Reconnection happens only through onPurchasesUpdated's -1
     * branch. Each successful setup refreshes both owned purchases and product details.
     */
    private void startConnection() {
        BillingClientStateListener listener = new BillingClientStateListener() {
            public void onBillingServiceDisconnected() {
                Log.d(BillingManager.this.tag, "onBillingServiceDisconnected: ");
            }

            public void onBillingSetupFinished(BillingResult result) {
                int responseCode = result.getResponseCode();
                Log.d(BillingManager.this.tag, "onBillingSetupFinished: " + responseCode);
                if (responseCode == 0) {
                    queryPurchases();
                    queryProductDetails();
                }
            }
        };
        billingClient.startConnection(listener);
    }

    /**
     * Only state 1 (PURCHASED) is acknowledged, so pending purchases are skipped. The acknowledge
     * result is only logged, whatever its code.
     */
    public void acknowledgePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == 1) {
            AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        Log.d("purchase", "Purchase Acknowledged");
                    }
                });
        }
    }

    /**
     * The client is closed and dropped only when it is ready; otherwise it is kept.
     */
    public void endConnection() {
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    /**
     * Returns null when no details are cached for productId or the product has no one-time offer.
     */
    public String getFormattedPrice(String productId) {
        ProductDetails productDetails = (ProductDetails) productDetailsMap.get(productId);
        if (productDetails != null) {
            ProductDetails.OneTimePurchaseOfferDetails offerDetails = productDetails.getOneTimePurchaseOfferDetails();
            if (offerDetails != null) {
                return offerDetails.getFormattedPrice();
            }
        }
        return null;
    }

    public void queryPurchases() {
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
        billingClient.queryPurchasesAsync(queryPurchasesParams,
                (result, list) -> onPurchasesQueried(result, list));
    }

    /**
     * Asks for the product by its literal id. Results reach productDetailsMap through
     * onProductDetailsQueried.
     */
    public void queryProductDetails() {
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        products.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId("item_remove_ads")
                .setProductType(BillingClient.ProductType.INAPP)
                .build());
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                    .setProductList(products)
                    .build();
        billingClient.queryProductDetailsAsync(queryProductDetailsParams,
                (result, queryProductDetailsResult) -> onProductDetailsQueried(result, queryProductDetailsResult));
    }

    /**
     * Returns false when the client is not ready, no details are cached, or the launch result is
     * null or not OK. True only means the flow started; the purchase itself arrives later through
     * onPurchasesUpdated.
     */
    public boolean launchPurchaseFlow(String productId) {
        if (billingClient.isReady()) {
            ProductDetails productDetails = (ProductDetails) productDetailsMap.get(productId);
            if (productDetails == null) {
                Log.d(tag, "launchBillingFLow: no product id: " + productId);
                return false;
            }
            List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
            productDetailsParamsList.add(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(productDetails)
                    .build()
            );
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .build();
            // For this cast to succeed, the manager must have been built with an Activity context.
            BillingResult billingResult = billingClient.launchBillingFlow((Activity) context, billingFlowParams);
            if (billingResult == null || billingResult.getResponseCode() != 0) {
                Log.d(tag, "launchBillingFLow: start flow fail: " + productId);
                return false;
            }
            return true;
        } else {
            Log.d(tag, "launchBillingFLow: billing client not ready");
            return false;
        }
    }
}
