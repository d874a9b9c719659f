package com.ixdalio.android.advertising.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixdalio.LocalServer;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.util.PreferencesUtil;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * The ad cascades of the back office (cascades.example, answered by the replacement server).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ManagerCascadeAdsProviderTest {

    @ClassRule
    public static final LocalServer SERVER = new LocalServer();

    @Test
    public void cascadesFetchedFromTheBackOfficeAreParsedAndKeptForTheNextStart() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ManagerCascadeAdsProvider provider = new ManagerCascadeAdsProvider(context);

        // Nothing is stored yet: the default cascade, while the back office is asked in the background.
        assertEquals(Arrays.asList(AdNetwork.FACEBOOK, AdNetwork.DFP), provider.getCascadeForContainer(0).toAdNetworkList());
        SharedPreferences preferences = PreferencesUtil.getPreferences(context);
        // The refresh time is written last, once the answer is parsed and kept.
        for (int i = 0; i < 600 && !preferences.contains("ads_cascades_jsontimestamp"); i++) {
            Thread.sleep(50);
        }
        assertNotNull(preferences.getString("ads_cascades_json", null));

        // The server gives place 0 the codes 5, 10, 2 for this app.
        assertEquals(Arrays.asList(AdNetwork.FACEBOOK, AdNetwork.DFP, AdNetwork.ADMOB),
                provider.getCascadeForContainer(0).toAdNetworkList());
        // The next start reads them back from the preferences; a place the server doesn't name gets the default.
        ManagerCascadeAdsProvider nextStart = new ManagerCascadeAdsProvider(context);
        assertEquals(Arrays.asList(AdNetwork.ADINCUBE, AdNetwork.DFP), nextStart.getCascadeForContainer(4).toAdNetworkList());
        assertEquals(Arrays.asList(AdNetwork.FACEBOOK, AdNetwork.DFP), nextStart.getCascadeForContainer(42).toAdNetworkList());
    }
}
