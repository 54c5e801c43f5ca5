/*
 * Checks how NetworkUtil.getNetworkType ranks a mobile connection by its radio subtype, faking the
 * active network with Robolectric's shadow ConnectivityManager.
 */
package com.jalbenex.common.utility;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.jalbenex.realbird.ireader.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(AppTestRunner.class)
public class NetworkUtilTest {

    /**
     * Clears the Wi-Fi entry and makes a connected mobile network with the given subtype the
     * active one, so the subtype alone decides the answer.
     */
    private static NetworkUtil.NETWORK_STATUS typeOverMobile(int subtype) {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, subtype, true, NetworkInfo.State.CONNECTED));
        return NetworkUtil.getNetworkType(context);
    }

    @Test
    public void everyConnectedMobileSubtypeHasAGeneration() {
        // Each subtype is set up afresh; the three cover the 2G, 3G and 4G results, with TD-SCDMA
        // counted as 3G and IWLAN as 4G.
        assertEquals(NetworkUtil.NETWORK_STATUS.STATE_2G_NETWORK, typeOverMobile(TelephonyManager.NETWORK_TYPE_GSM));
        assertEquals(NetworkUtil.NETWORK_STATUS.STATE_3G_NETWORK, typeOverMobile(TelephonyManager.NETWORK_TYPE_TD_SCDMA));
        assertEquals(NetworkUtil.NETWORK_STATUS.STATE_4G_NETWORK, typeOverMobile(TelephonyManager.NETWORK_TYPE_IWLAN));
    }
}
