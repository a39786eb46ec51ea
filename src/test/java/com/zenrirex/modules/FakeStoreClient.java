/*
 * Gives billing tests a store that answers synchronously and records what the module asked for.
 * installIn swaps it into a module's private billingClient field, and the test then reads or fills
 * its public fields. SKU queries return a copy of skuDetails with OK. Purchase queries are held by
 * SKU type for the test to answer. Acknowledgements record the token and succeed, and launched
 * flows and endConnection are counted or flagged. The client always reports ready and connected,
 * and every other call throws, so a test fails if the module uses an operation it does not expect.
 */
package com.zenrirex.modules;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PriceChangeConfirmationListener;
import com.android.billingclient.api.PriceChangeFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Test double of a connected billing client, put in a module in place of the real one (which
 * answers "unavailable" here): the test answers what the store would.
 */
class FakeStoreClient extends BillingClient
{
    final List<SkuDetails> skuDetails = new ArrayList<>();
    /**
     * One listener per SKU type; a second query for the same type replaces the first, and only the
     * stored one can be answered.
     */
    final Map<String, PurchasesResponseListener> purchaseQueries = new HashMap<>();
    final List<String> acknowledgedTokens = new ArrayList<>();
    int launchedFlows;
    boolean connectionEnded;

    static BillingResult result(int code)
    {
        // The debug message carries the code, so a result built from code 3 reads "code 3" in a
        // failure message.
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage("code " + code).build();
    }

    static FakeStoreClient installIn(ActivityModuleBilling module) throws ReflectiveOperationException
    {
        FakeStoreClient client = new FakeStoreClient();
        // Throws NoSuchFieldException if the module has no field with this name; the fake replaces
        // whatever client the module set up.
        Field field = ActivityModuleBilling.class.getDeclaredField("billingClient");
        field.setAccessible(true);
        field.set(module, client);
        return client;
    }

    @Override
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener)
    {
        // The listener runs before this call returns, and it gets a copy, so later changes to
        // skuDetails do not alter what it received.
        listener.onSkuDetailsResponse(result(BillingResponseCode.OK), new ArrayList<>(skuDetails));
    }

    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params)
    {
        launchedFlows++;
        return result(BillingResponseCode.OK);
    }

    @Override
    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener)
    {
        // Left unanswered; the test later calls the stored listener with the purchases it wants
        // the module to see.
        purchaseQueries.put(skuType, listener);
    }

    @Override
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener)
    {
        acknowledgedTokens.add(params.getPurchaseToken());
        // The token is recorded before the OK reply, so the module's listener can already observe
        // it in acknowledgedTokens.
        listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK));
    }

    @Override
    public boolean isReady()
    {
        // Being ready and connected at all times means the module never needs startConnection,
        // which throws here.
        return true;
    }

    @Override
    public int getConnectionState()
    {
        return ConnectionState.CONNECTED;
    }

    @Override
    public BillingResult isFeatureSupported(String feature)
    {
        // Throwing here makes any unexpected use by the module fail the test at once.
        throw new UnsupportedOperationException();
    }

    @Override
    public Purchase.PurchasesResult queryPurchases(String skuType)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void endConnection()
    {
        // Only records the call, so the test can check that the module closed the connection.
        connectionEnded = true;
    }

    @Override
    public void launchPriceChangeConfirmationFlow(Activity activity, PriceChangeFlowParams params,
                                                  PriceChangeConfirmationListener listener)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener listener)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void startConnection(BillingClientStateListener listener)
    {
        throw new UnsupportedOperationException();
    }
}
