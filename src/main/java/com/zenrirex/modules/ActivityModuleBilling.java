/*
 * Wraps a billing client for one activity. It connects on construction, keeps a cache of the
 * user's in-app and subscription purchases, and runs purchase flows. When setup ends,
 * onBillingSetupFinished records whether it worked, starts the two purchase queries and runs any
 * startPurchase requests queued before that. A purchase goes from startPurchase to a SKU details
 * query and then launchBillingFlow, recording a PurchaseFlowState that is kept in the
 * saved-instance Bundle across recreation. onPurchasesUpdated then acknowledges new purchases,
 * reports to PurchaseCallback, clears that state and refreshes the cache.
 */
package com.zenrirex.modules;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.zenrirex.app.modular.ActivityModule;
import com.zenrirex.app.modular.ModularActivity;
import com.zenrirex.rblibv2.billing.R;

import app.core.RBActivity;
import app.util.CollectionUtils;
import app.util.CrashlyticsHelper;
import app.util.DialogUtils;
import app.util.MiscUtils;
import app.util.Predicate;
import app.util.RbLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Module that handles In-app Billing. It caches the user's existing purchases, which can be
 * checked with getPurchaseCache().hasPurchase().
 *
 * Call startPurchase() to kick off the in-app billing UI. Implement PurchaseCallback to get
 * notified whether the purchase succeeds or fails.
 */
public class ActivityModuleBilling extends ActivityModule implements
  PurchasesUpdatedListener,
  BillingClientStateListener {
  /**
   * Null if building threw in createBillingClient. Any failure there leaves setupFinished true and
   * setupSuccessful false, so isBillingReady is false and the query paths never touch the client.
   */
  private final BillingClient billingClient;

  /** Indicates whether activity module is set up and it is possible to make async billing calls */
  private boolean setupFinished;

  /** Indicates whether the setup was successful or not */
  private boolean setupSuccessful;
  /**
   * Set just before launchBillingFlow and cleared at the end of onPurchasesUpdated. While it is
   * set, its sku selects the Purchase handed to PurchaseCallback. It is written out in
   * onModuleSaveInstanceState and read back in onModulePostCreate, so a flow in progress is known
   * again after recreation.
   */
  private PurchaseFlowState pendingPurchase;
  /**
   * Holds startPurchase requests made before setup finished. onBillingSetupFinished runs them once
   * and then empties the list.
   */
  private final CallbackDispatcher setupCallbacks;
  private final PurchaseCache purchaseCache;
  /**
   * May be null; every call through it is guarded.
   */
  private final PurchaseCallback purchaseCallback;

  private final boolean showErrorDialogs;

  /** Cache of the user's purchases from Google Play */
  public static class PurchaseCache {
    /**
     * Each list is null until its query first returns OK. Each later OK reply replaces the list
     * with a copy of the result.
     */
    private ArrayList<Purchase> inAppPurchases;
    private ArrayList<Purchase> subsPurchases;

    public Purchase findPurchase(final String sku) {
      // Returns null until both lists are loaded, even if one of them holds a match. The in-app
      // list is tried first, and any match there wins over the subscriptions.
      if (isLoaded()) {
        if (inAppPurchases != null) {
          Purchase found = CollectionUtils.find(inAppPurchases, new Predicate<Purchase>() {
            @Override
            public boolean test(Purchase purchase) {
              return matchesSkuInApp(sku, purchase);
            }
          });
          if (found != null) {
            return found;
          }
        }
        if (subsPurchases != null) {
          return CollectionUtils.find(subsPurchases, new Predicate<Purchase>() {
            @Override
            public boolean test(Purchase purchase) {
              return matchesSkuSubs(sku, purchase);
            }
          });
        }
      }
      return null;
    }


    /**
     * Both matchers test membership in the purchase's sku list, so a purchase covering several
     * skus matches any one of them.
     */
    private static boolean matchesSkuInApp(final String sku, Purchase purchase) {
      return purchase.getSkus().contains(sku);
    }

    private static boolean matchesSkuSubs(final String sku, Purchase purchase) {
      return purchase.getSkus().contains(sku);
    }

    public boolean hasPurchase(String sku) {
      return findPurchase(sku) != null;
    }

    /**
     * True only once both async queries have succeeded at least once. While a query keeps failing,
     * its list stays null and hasPurchase returns false for every sku.
     */
    public boolean isLoaded() {
      return inAppPurchases != null && subsPurchases != null;
    }
  }

  public ActivityModuleBilling(@NonNull RBActivity activity, boolean showErrorDialogs, PurchaseCallback purchaseCallback) {
    super(activity);

    this.purchaseCallback = purchaseCallback;
    this.showErrorDialogs = showErrorDialogs;

    // Must come before createBillingClient. A failure there sets setupFinished to true, and a
    // reset after it would make startPurchase queue callbacks that no setup result would run.
    setupFinished = false;

    setupCallbacks = new CallbackDispatcher();

    purchaseCache = new PurchaseCache();
    billingClient = createBillingClient(activity);
  }


  /** Create and connect a new BillingClient */
  private BillingClient createBillingClient(@NonNull RBActivity activity) {
    BillingClient billingClient = null;
    try {
      billingClient = BillingClient
        .newBuilder(activity)
        .enablePendingPurchases()
        .setListener(this)
        .build();


      // Start setup. This is asynchronous and the specified listener will be called
      // once setup completes.
      billingClient.startConnection(this);
    } catch (Exception ex) {
      // On any exception the module is marked finished but failed instead of rethrowing. The
      // returned client is null if build() threw, or unconnected if startConnection threw.
      setupFinished = true;
      setupSuccessful = false;
      RbLogger.logErrorReport("ActivityModuleBilling", "Exception setting up In-app Billing", ex, true);

    }
    return billingClient;
  }

  @Override
  public void onModuleSaveInstanceState(Bundle outState) {
    super.onModuleSaveInstanceState(outState);
    if (pendingPurchase != null) {
      // Only an in-progress flow is saved. The purchase cache is not, since a new instance
      // reconnects and queries it again.
      outState.putBundle("purchaseFlowInProgress", pendingPurchase.toBundle());
    }
  }

  @Override
  public void onModulePostCreate(Bundle savedInstanceState) {
    super.onModulePostCreate(savedInstanceState);
    if (savedInstanceState != null) {
      if (savedInstanceState.containsKey("purchaseFlowInProgress")) {
        Bundle b = savedInstanceState.getBundle("purchaseFlowInProgress");
        if (b != null) {
          pendingPurchase = PurchaseFlowState.fromBundle(b);
        }
      }
    }
  }

  /**
   * Start the purchase flow for the sku, waiting for the billing setup to finish if needed.
   */
  public void startPurchase(String sku, String skuType, String developerPayload, boolean showDialogOnFail) {
    // If setup has finished, even unsuccessfully, the request runs now and
    // queryDetailsThenPurchase shows the not-supported dialog on failure. Otherwise it waits in
    // setupCallbacks. Each call adds a new anonymous instance, so the duplicate check never merges
    // them, and several early calls each start their own query.
    if (setupFinished) {
      queryDetailsThenPurchase(sku, skuType, developerPayload, showDialogOnFail);
    } else {
      setupCallbacks.addCallback(new SetupCallback() {
        @Override public void onSetupResult(boolean success) {
          // The success flag is ignored here because queryDetailsThenPurchase checks
          // isBillingReady itself.
          queryDetailsThenPurchase(sku, skuType, developerPayload, showDialogOnFail);
        }
      });
    }
  }


  private void queryDetailsThenPurchase(final String sku, final String skuType, final String developerPayload, final boolean showDialogOnFail) {
    final Activity act = getActivity();
    if (act == null) return;

    if (!isBillingReady()) {
      DialogUtils.showDialog(act,
        act.getString(R.string.market_not_supported_title),
        act.getString(R.string.market_not_supported_msg),
        act.getString(android.R.string.ok));
    } else {
      List<String> skuList = new ArrayList<>();
      skuList.add(sku);
      SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
      // A null type defaults to in-app. The resolved type is what PurchaseFlowState records and
      // what PurchaseCallback later receives.
      final String resolvedSkuType = skuType != null ? skuType : BillingClient.SkuType.INAPP;
      params.setSkusList(skuList).setType(resolvedSkuType);
      billingClient.querySkuDetailsAsync(params.build(),
        new SkuDetailsResponseListener() {
          @Override
          public void onSkuDetailsResponse(@NonNull BillingResult result, @Nullable List<SkuDetails> details) {
            onSkuDetailsQueried(sku, resolvedSkuType, developerPayload, showDialogOnFail, result, details);
          }
        });
    }
  }

  private void onSkuDetailsQueried(String sku, String skuType, String developerPayload, boolean showDialogOnFail, BillingResult result, List<SkuDetails> details) {
    launchPurchaseFlow(sku, skuType, developerPayload, showDialogOnFail, result, details);
  }

  private void launchPurchaseFlow(String sku, String skuType, String developerPayload, boolean showDialogOnFail, BillingResult billingResult, List<SkuDetails> skuDetails) {
    // Only the first SkuDetails is used, since the query asked for a single sku. With no details
    // or no activity it only logs: pendingPurchase is left unchanged and no PurchaseCallback
    // fires.
    if (skuDetails != null && getActivity() != null && skuDetails.size() > 0) {

      BillingFlowParams flowParams = BillingFlowParams.newBuilder()
        .setSkuDetails(skuDetails.get(0))
        .build();
      // Recorded before launching because the outcome arrives later in onPurchasesUpdated, which
      // reads it.
      pendingPurchase = PurchaseFlowState.forPurchase(sku, skuType, developerPayload, showDialogOnFail);
      billingClient.launchBillingFlow(getActivity(), flowParams);
    } else {
      RbLogger.logDebug("ActivityModuleBilling", "No details found for sku: " + sku);
    }
  }

  /**
   * Shortcut for an in-app purchase (through the null type default) with no payload and a dialog
   * on failure.
   */
  public void purchase(String sku) {
    startPurchase(sku, null, null, true);
  }

  /**
   * Cache out of which tells you which Purchases a user has completed.
   */
  public PurchaseCache getPurchaseCache() {
    return purchaseCache;
  }

  /**
   * Whether the billing setup has finished successfully. If this method returns false,
   * purchases cannot be made.
   */
  public boolean isBillingReady() {
    return setupFinished && setupSuccessful;
  }


  /**
   * Called to tell whether the purchase was a success.
   */
  public interface PurchaseCallback {
    void onPurchaseResult(
      final @NonNull String sku,
      final @NonNull String skuType,
      final @Nullable String developerPayload,
      final @NonNull BillingResult billingResult,
      final @Nullable Purchase purchase);

    void onPurchasesLoaded();
  }

  /**
   * Query the devices existing purchases and cache them
   * so that hasPurchase() can check them.
   */
  private void queryExistingPurchases() {
    // When billing isn't ready the cache is left exactly as it was.
    if (!isBillingReady()) {
      return;
    }

    try {
      // The two queries run concurrently and may answer in either order. Each handler fills its
      // own list and fires onPurchasesLoaded only if the other list is set too. Example: SUBS
      // answers first, isLoaded is false and nothing fires; INAPP answers, both are set and it
      // fires once. On refreshes both lists are already non-null, so each successful reply fires
      // onPurchasesLoaded again.
      billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP,
        new PurchasesResponseListener() {
          @Override
          public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchasesResult) {
            onInAppPurchasesQueried(billingResult, purchasesResult);
          }
        });
      billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS,
        new PurchasesResponseListener() {
          @Override
          public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchasesResult) {
            // A failed reply only logs, so the previous subscription list stays in the cache.
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
              try {
                RbLogger.logErrorCallback("message: " + billingResult.getDebugMessage(), new RbLogger.DeferredMessageException(), true);
              } catch (Exception ex) {
                RbLogger.reportThrowable(ex, true);
              }
            } else {
              purchaseCache.subsPurchases = new ArrayList<>(purchasesResult);

              // Only call this callback once *ALL* of the purchases have been cached (since this is called
              // from 2 async results
              if (purchaseCache.isLoaded() && purchaseCallback != null) {
                purchaseCallback.onPurchasesLoaded();
              }
            }
          }
        });
    } catch(Exception ex) {
      // A throw from either query call is logged, and the cache keeps whatever it held.
      RbLogger.logThrowable(ex);
    }
  }


  /**
   * Mirrors the subscription handler for the in-app list.
   */
  private void onInAppPurchasesQueried(BillingResult billingResult, List<Purchase> purchasesResult) {
    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
      try {
        RbLogger.logErrorCallback("message: " + billingResult.getDebugMessage(), new RbLogger.DeferredMessageException(), true);
      } catch (Exception ex) {
        RbLogger.reportThrowable(ex, true);
      }
    } else {
      purchaseCache.inAppPurchases = new ArrayList<>(purchasesResult);

      // Only call this callback once *ALL* of the purchases have been cached (since this is called
      // from 2 async results
      if (purchaseCache.isLoaded() && purchaseCallback != null) {
        purchaseCallback.onPurchasesLoaded();
      }
    }
  }

  @Override
  public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
    ModularActivity act = getActivity();
    // With no activity the method returns before anything else, so nothing is acknowledged and
    // pendingPurchase stays set.
    if (act == null) return;
    // Step1: Acknowledge the purchase
    Purchase purchase = null;
    if (purchases != null) {
      for (Purchase purchaseItem : purchases) {
        // Purchases that are already acknowledged are skipped entirely, so they are neither
        // acknowledged again nor reported to the callback.
        if (purchaseItem.isAcknowledged()) {
          continue;
        }

        // Acknowledge the purchase
        AcknowledgePurchaseParams acknowledgePurchaseParams =
          AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(purchaseItem.getPurchaseToken())
            .build();

        for (String skuItem : purchaseItem.getSkus()) {
          // A purchase carrying the pending sku becomes the one reported; if several carry it, the
          // last one seen wins.
          if (pendingPurchase != null && MiscUtils.equals(pendingPurchase.sku, skuItem)) {
            purchase = purchaseItem;
          }

          // Acknowledgement depends on the batch's result code. With a non-OK code nothing is
          // acknowledged and no analytics event is logged.
          if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // Analytics failures are swallowed so they cannot stop the acknowledgement below.
            try {
              if (CrashlyticsHelper.isCrashlyticsReady()) {
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, skuItem);
                bundle.putBoolean("success", true);
                firebaseAnalytics.logEvent(FirebaseAnalytics.Event.PURCHASE, bundle);
              }
            } catch (Exception ex) {}

            // Acknowledging
            billingClient.acknowledgePurchase(acknowledgePurchaseParams,
              new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                  // The acknowledgement's own result code isn't inspected; it is only logged at
                  // debug level.
                  RbLogger.logDebug("ActivityModuleBilling", "Purchase acknowledged");
                }

              });

          }
        }
      }
    }


    // Only a flow this module launched or restored is reported. Updates that arrive with no
    // pending flow are just acknowledged and re-cached. purchase stays null when no unacknowledged
    // purchase carried the pending sku, as on a cancel.
    if (pendingPurchase != null) {
      if (purchaseCallback != null) {
        purchaseCallback.onPurchaseResult(pendingPurchase.sku, pendingPurchase.skuType, pendingPurchase.developerPayload,
          billingResult, purchase);
      }

      // OK and USER_CANCELED count as non-errors, with no log and no dialog. Any other code is
      // logged and, if the request asked for it, shows the generic purchase error dialog.
      if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK || billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
        // Doesn't do anything else since having OK RESULT is a success case.
      } else {
        RbLogger.logErrorWithCallback("ActivityModuleBilling",
          "Purchase Error: response:" + billingResult.getDebugMessage(),
          new RbLogger.DeferredMessageException(),
          true);

        if (pendingPurchase.showDialogOnFail) {
          DialogUtils.showDialog(act, -1, R.string.purchase_error, android.R.string.ok);
        }
      }

      // Cleared so a later update isn't attributed to this request.
      pendingPurchase = null;
    }

    // Re-cache the purchases
    queryExistingPurchases();
  }

  @Override
  public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
    // Both flags are set before queryExistingPurchases, which returns early unless isBillingReady
    // sees them both true.
    setupFinished = true;
    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
      setupSuccessful = true;
      RbLogger.logDebug("ActivityModuleBilling", "In-app Billing set up successfully");
    } else {
      setupSuccessful = false;
      RbLogger.logErrorWithCallback("ActivityModuleBilling", "Problem setting up In-app Billing: " + billingResult.getDebugMessage(),
        new RbLogger.DeferredMessageException(), true);
    }

    // Now check any in app purchases and make them cache them
    queryExistingPurchases();

    // After *all* of the setup has been completed, notify callbacks
    setupCallbacks.onSetupResult(setupSuccessful);
    // Cleared after dispatch so a later onBillingSetupFinished doesn't rerun requests that were
    // already handled.
    setupCallbacks.clearCallbacks();
  }

  @Override
  public void onBillingServiceDisconnected() {
    RbLogger.logErrorTagged("ActivityModuleBilling", "onBillingServiceDisconnected");
    // Later startPurchase calls are queued until onBillingSetupFinished runs again; nothing here
    // starts a new connection.
    setupFinished = false;
  }


  @Override
  public void onDestroy(@NonNull LifecycleOwner owner) {
    try {
      // Reset so a startPurchase after destruction queues instead of calling the ended client.
      setupFinished = false;
      // A null client (creation failed) lands in the catch.
      billingClient.endConnection();
    } catch (Exception ex) {
    }

    super.onDestroy(owner);
  }

  /**
   * Interface to notify callbacks when billing is ready
   * (at app start, this takes some time, if the user tries to make a purchase before the setup
   * is complete, callbacks will be added to this and called once setup is complete.
   */
  private interface SetupCallback {
    /**
     * Called when the setup is complete. The success parameter indicates whether the setup was
     * successful or not.
     */
    void onSetupResult(boolean success);
  }

  /**
   * Passes one setup result to every queued callback in insertion order. addCallback ignores an
   * instance that equals one already queued.
   */
  private static final class CallbackDispatcher implements SetupCallback {
    private final List<SetupCallback> listeners = new ArrayList<>();

    @Override public void onSetupResult(boolean success) {
      for (SetupCallback setupCallback : listeners) {
        setupCallback.onSetupResult(success);
      }
    }

    public void addCallback(@NonNull SetupCallback setupCallback) {
      if (!listeners.contains(setupCallback)) {
        listeners.add(setupCallback);
      }
    }

    /**
     * Remove all callbacks.
     */
    public void clearCallbacks() {
      listeners.clear();
    }
  }

  /**
   * The request being purchased. toBundle and fromBundle use the same four keys, so a field added
   * here must be added to both.
   */
  private static class PurchaseFlowState {
    String sku;
    String skuType;
    String developerPayload;
    boolean showDialogOnFail;

    public static PurchaseFlowState forPurchase(@NonNull String sku, @NonNull String skuType, @Nullable String developerPayload, boolean showDialogOnFail) {
      PurchaseFlowState flowState = new PurchaseFlowState();
      flowState.sku = sku;
      flowState.skuType = skuType;
      flowState.showDialogOnFail = showDialogOnFail;
      flowState.developerPayload = developerPayload;
      return flowState;
    }

    public static PurchaseFlowState fromBundle(Bundle bundle) {
      PurchaseFlowState state = new PurchaseFlowState();
      // Missing keys come back as null strings and false.
      state.sku = bundle.getString("sku");
      state.skuType = bundle.getString("billingClientSkuType");
      state.showDialogOnFail = bundle.getBoolean("showDialogOnFail");
      state.developerPayload = bundle.getString("developerPayload");
      return state;
    }

    public Bundle toBundle() {
      Bundle b = new Bundle();
      b.putString("sku", sku);
      b.putString("billingClientSkuType", skuType);
      b.putBoolean("showDialogOnFail", showDialogOnFail);
      b.putString("developerPayload", developerPayload);
      return b;
    }
  }
}
