/*
 * Keeps one shared holder for the in-app billing helper. setInnerPurchase creates a helper bound
 * to an activity and starts its setup, logging any setup failure.
 */
package com.os.goraid.utils;

import android.app.Activity;
import android.util.Log;

import com.os.goraid.inapppurchaseutil.util.IabHelper;
import com.os.goraid.inapppurchaseutil.util.IabResult;

/**
 * Holds the in-app billing helper for the "remove ads" product.
 */
public class InnerPurchaseUtils {

    /**
     * Created lazily by the first getInstance call.
     */
    private static InnerPurchaseUtils innerPurchaseUtils;
    // The app's Play Console licence key is not in the tree.
    private static final String BASE64_PUBLIC_KEY = "";
    public String PRODUCT_FIRST = "remove_ads";
    /**
     * Replaced on each setInnerPurchase call and null until the first one, so check before use.
     */
    public IabHelper mHelper;

    public static InnerPurchaseUtils getInstance() {
        if (innerPurchaseUtils == null) {
            innerPurchaseUtils = new InnerPurchaseUtils();
        }
        return innerPurchaseUtils;
    }

    /**
     * Setup is asynchronous: the helper is usable only after onIabSetupFinished reports success.
     */
    public void setInnerPurchase(Activity activity) {
        mHelper = new IabHelper(activity, BASE64_PUBLIC_KEY);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    Log.d("GoRaid", "Problem setting up in-app billing: " + result);
                }
            }
        });
    }
}
