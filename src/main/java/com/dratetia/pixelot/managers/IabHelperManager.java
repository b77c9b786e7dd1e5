package com.dratetia.pixelot.managers;

import android.app.Activity;
import android.content.Intent;

/**
 * Covers in-app billing setup and teardown, activity results and the premium purchase flow.
 */
public interface IabHelperManager {

    public void onCreate();

    public void onDestroy();

    /**
     * Passes an activity result on to IabHelper.
     *
     * @return whether IabHelper handled the result
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Initiate purchase flow
     */
    public void beginPurchaseFlow(Activity activity, String gaLabel);
}
