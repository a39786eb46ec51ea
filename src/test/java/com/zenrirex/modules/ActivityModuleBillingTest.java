/*
 * Robolectric tests for ActivityModuleBilling, which wraps a billing client for one activity. It
 * waits for setup before launching a purchase flow and shows a dialog when billing is unavailable
 * or a purchase fails. It reports each purchase result to a PurchaseCallback, acknowledges bought
 * items, keeps a pending purchase across saved state and fills a purchase cache from the in-app
 * and subscription queries. FakeStoreClient replaces the module's client, and the test answers
 * setup, purchase updates and queries by calling the module's listener methods itself. newModule
 * builds the module and keeps the controller for later lifecycle calls.
 */
package com.zenrirex.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import testing.HostActivity;

@RunWith(RobolectricTestRunner.class)
public class ActivityModuleBillingTest
{
    /**
     * One entry per onPurchaseResult call, as "sku type payload code"; an OK purchase of "pro"
     * with payload "payload" gives "pro inapp payload 0".
     */
    private final List<String> results = new ArrayList<>();
    /**
     * The purchases from the same calls, in the same order, with null where the result carried
     * none.
     */
    private final List<Purchase> purchases = new ArrayList<>();
    /**
     * Counts the onPurchasesLoaded calls.
     */
    private int loadedCalls;
    private final ActivityModuleBilling.PurchaseCallback callback = new ActivityModuleBilling.PurchaseCallback()
    {
        @Override
        public void onPurchaseResult(@NonNull String sku, @NonNull String skuType, @Nullable String payload,
                                     @NonNull BillingResult result, @Nullable Purchase purchase)
        {
            results.add(sku + " " + skuType + " " + payload + " " + result.getResponseCode());
            purchases.add(purchase);
        }

        @Override
        public void onPurchasesLoaded()
        {
            loadedCalls++;
        }
    };

    /**
     * Builds a Purchase from order JSON whose productId is sku and whose order id and
     * purchaseToken come from token. acknowledged is false, so the module has to acknowledge it.
     */
    private static Purchase purchase(String sku, String token) throws JSONException
    {
        return new Purchase("{\"orderId\":\"o-" + token + "\",\"packageName\":\"com.zenrirex.rblibv2\",\"productId\":\""
                + sku + "\",\"purchaseTime\":1,\"purchaseState\":1,\"purchaseToken\":\"" + token
                + "\",\"acknowledged\":false}", "signature");
    }

    private ActivityController<HostActivity> controller;

    private ActivityModuleBilling newModule(Bundle state)
    {
        // A null state is a first start, while a saved Bundle restores the module.
        controller = Robolectric.buildActivity(HostActivity.class).create(state);
        // The module is made after create and before start, postCreate and resume, so it sees each
        // of them.
        ActivityModuleBilling billing = new ActivityModuleBilling(controller.get(), true, callback);
        controller.start().postCreate(state).resume().visible();
        HostActivity.idle();
        return billing;
    }

    /** A module whose client the test answers, handed a successful setup as the client would. */
    private FakeStoreClient readyStore(ActivityModuleBilling billing) throws Exception
    {
        // installIn swaps in the fake client; readyStore then offers one inapp SKU, "pro", and
        // reports an OK setup.
        FakeStoreClient store = FakeStoreClient.installIn(billing);
        store.skuDetails.add(new SkuDetails(
                "{\"productId\":\"pro\",\"type\":\"inapp\",\"price\":\"$1\",\"title\":\"Pro\",\"description\":\"All\"}"));
        billing.onBillingSetupFinished(FakeStoreClient.result(BillingResponseCode.OK));
        return store;
    }

    private static String dialogMessage()
    {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when no dialog has been shown, otherwise the text of the dialog's message
        // view.
        return dialog == null ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void withNoStoreAPurchaseShowsNotSupported()
    {
        ActivityModuleBilling billing = newModule(null);

        // No client is installed, so billing never becomes ready, purchase shows the not-supported
        // dialog and the cache stays unloaded.
        billing.purchase("pro");

        assertFalse(billing.isBillingReady());
        // The module's ids (billing/R.java) resolve to the library's strings.
        assertEquals("In-app purchases are not supported on this device.", dialogMessage());
        assertFalse(billing.getPurchaseCache().isLoaded());
        assertFalse(billing.getPurchaseCache().hasPurchase("pro"));
    }

    @Test
    public void purchaseBeforeSetupWaitsAndRunsWhenSetupEnds() throws Exception
    {
        ActivityModuleBilling billing = newModule(null);
        FakeStoreClient store = readyStore(billing);
        // A disconnect after setup leaves the module not ready, so purchase waits. No flow
        // launches until the next OK setup, and no dialog appears.
        billing.onBillingServiceDisconnected();

        billing.purchase("pro");
        assertEquals(0, store.launchedFlows);

        billing.onBillingSetupFinished(FakeStoreClient.result(BillingResponseCode.OK));
        assertEquals(1, store.launchedFlows);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void purchaseInProgressSurvivesRecreationAndIsAcknowledged() throws Exception
    {
        ActivityModuleBilling billing = newModule(null);
        FakeStoreClient store = readyStore(billing);
        // Starts a purchase of "pro" as inapp with the payload "payload", which the restored
        // module must later report.
        billing.startPurchase("pro", BillingClient.SkuType.INAPP, "payload", true);
        assertEquals(1, store.launchedFlows);

        Bundle state = new Bundle();
        // A fresh module built from this Bundle still knows the pending purchase, so an update
        // that reaches it is matched to its sku, type and payload.
        controller.saveInstanceState(state);
        ActivityModuleBilling restored = newModule(state);
        FakeStoreClient restoredStore = readyStore(restored);

        Purchase bought = purchase("pro", "token-1");
        List<Purchase> update = new ArrayList<>();
        update.add(bought);
        restored.onPurchasesUpdated(FakeStoreClient.result(BillingResponseCode.OK), update);

        // Code 0 is OK; the purchase object is passed through unchanged, and the restored module's
        // client acknowledges its token.
        assertEquals(List.of("pro inapp payload 0"), results);
        assertSame(bought, purchases.get(0));
        assertEquals(List.of("token-1"), restoredStore.acknowledgedTokens);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void destroyEndsTheClientsConnection() throws Exception
    {
        FakeStoreClient store = readyStore(newModule(null));

        // Destroying the activity ends the fake client's connection.
        controller.pause().stop().destroy();

        assertTrue(store.connectionEnded);
    }

    @Test
    public void errorAnswerShowsThePurchaseErrorAndCancelShowsNothing() throws Exception
    {
        ActivityModuleBilling billing = newModule(null);
        FakeStoreClient store = readyStore(billing);
        billing.purchase("pro");
        // USER_CANCELED (code 1) reaches the callback with a null purchase but shows no dialog.
        billing.onPurchasesUpdated(FakeStoreClient.result(BillingResponseCode.USER_CANCELED), null);
        assertNull(ShadowDialog.getLatestDialog());

        billing.purchase("pro");
        // ITEM_UNAVAILABLE (code 4) reaches the callback and shows the purchase error dialog, and
        // nothing is acknowledged. The payload is null because purchase passes none.
        billing.onPurchasesUpdated(FakeStoreClient.result(BillingResponseCode.ITEM_UNAVAILABLE), null);

        assertEquals(List.of("pro inapp null 1", "pro inapp null 4"), results);
        assertNull(purchases.get(1));
        assertEquals("The purchase could not be completed.", dialogMessage());
        assertTrue(store.acknowledgedTokens.isEmpty());
    }

    @Test
    public void cacheAnswersOnlyOnceBothPurchaseListsLoaded() throws Exception
    {
        ActivityModuleBilling billing = newModule(null);
        FakeStoreClient store = readyStore(billing);
        List<Purchase> owned = new ArrayList<>();
        owned.add(purchase("pro", "token-2"));

        // Answering only the in-app query leaves the cache unloaded: hasPurchase is false and
        // onPurchasesLoaded has not run.
        store.purchaseQueries.get(BillingClient.SkuType.INAPP)
                .onQueryPurchasesResponse(FakeStoreClient.result(BillingResponseCode.OK), owned);
        assertFalse(billing.getPurchaseCache().hasPurchase("pro"));
        assertEquals(0, loadedCalls);

        // Once the subscription query also answers, the cache holds "pro" and the callback runs
        // once.
        store.purchaseQueries.get(BillingClient.SkuType.SUBS)
                .onQueryPurchasesResponse(FakeStoreClient.result(BillingResponseCode.OK), new ArrayList<>());
        assertTrue(billing.getPurchaseCache().hasPurchase("pro"));
        assertFalse(billing.getPurchaseCache().hasPurchase("gold"));
        assertEquals(1, loadedCalls);
    }
}
