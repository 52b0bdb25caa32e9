/*
 * Drives the coins screens from the launcher: the menu's coins button opens the buy-coins screen,
 * whose free-coins button opens the apps-for-coins list once an ad config has been fed in. The
 * tests check pack labels, that a purchase or a result billing did not start leaves the starting
 * 100 coins untouched, that a tapped app pays its reward only once it is installed and only once,
 * and that the video offer stops at 300 coins. Every test reads coins through the application that
 * openBuyCoins captures.
 */
package com.macapps.ftdmac3;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.bravaren.template.buycoins.BuyCoinsActivity;
import com.brirelin.template.AppsForCoinsActivity;

import ads.manager.AdVarDataCallback;
import ads.manager.AdVarManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

// The coins stores, opened from the launcher's coins button: buy coins (billing stand-in, unpaid) and apps for coins.
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CoinsTest {

    // an ad config as the ad server sends it, with a COINS_FOR_APPS_LIST block of two apps
    static final String AD_CONFIG = "{\"appId\":\"com.macapps.ftdmac3\",\"version\":2,\"blocks\":{\"cfa_li\":{\"type\":\"list\",\"parts\":["
            + "{\"adType\":\"sg\",\"packageId\":\"com.example.spots\",\"reward\":50,\"defLocale\":\"en\",\"title\":{\"en\":\"Spot It\"},\"body\":{\"en\":\"Find the spots\"}},"
            + "{\"adType\":\"sg\",\"packageId\":\"com.example.words\",\"reward\":30,\"defLocale\":\"en\",\"title\":{\"en\":\"Words\"},\"body\":{\"en\":\"A word game\"}}]}}}";

    /**
     * Both fields are set by openBuyCoins; openAppsForCoins and the tests read app afterwards, so
     * a test must call one of the openers first.
     */
    Activity menu;
    FTDApplication app;

    /**
     * Starts the launcher, clicks the coins button, checks that the started intent targets
     * BuyCoinsActivity, and builds that screen from the same intent with setup, which runs create,
     * start and resume.
     */
    Activity openBuyCoins() throws Exception {
        menu = StartApp.startLauncher();
        app = (FTDApplication) menu.getApplication();
        menu.findViewById(R.id.get_money).performClick();
        // FTDApplication: coins come from in-app purchases, so the coins button opens Buy coins
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(BuyCoinsActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(BuyCoinsActivity.class, next).setup().get();
    }

    ActivityController<AppsForCoinsActivity> openAppsForCoins() throws Exception {
        Activity buy = openBuyCoins();
        // Hands the ad config to the ad manager's data callback as if the server had answered,
        // before the free-coins click, so the list screen opened next has the two apps the tests
        // expect.
        new AdVarDataCallback((AdVarManager) app.adManager).postExecute(AD_CONFIG);
        buy.findViewById(R.id.get_free_coins_bttn).performClick();
        Intent next = shadowOf(buy).getNextStartedActivity();
        assertEquals(AppsForCoinsActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<AppsForCoinsActivity> apps = Robolectric.buildActivity(AppsForCoinsActivity.class, next).setup();
        // With the looper paused, work the screen posts while starting runs only when the main
        // looper is idled here.
        ShadowLooper.idleMainLooper();
        return apps;
    }

    /**
     * Builds a new row view for position i from the adapter, passing no view to reuse, and returns
     * the text of the TextView with the given id; for example row(list, 0, R.id.coins) gives the
     * first app's reward, "50".
     */
    static String row(ListView list, int i, int id) {
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void buyCoinsListsItsPacksAndAPurchaseEndsUnpaid() throws Exception {
        Activity buy = openBuyCoins();
        assertEquals("400 coins for 0.99$", ((Button) buy.findViewById(R.id.buy400)).getText().toString());
        assertEquals("25000 coins for 17.99$", ((Button) buy.findViewById(R.id.buy25000)).getText().toString());

        // The purchase is never paid, so after the looper runs the balance is still the starting
        // 100 and no other screen has been started.
        buy.findViewById(R.id.buy400).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(100, app.getCoins());
        assertNull(shadowOf(buy).getNextStartedActivity());
    }

    @Test
    public void aPurchaseResultThatBillingDidNotStartAddsNoCoins() throws Exception {
        Activity buy = openBuyCoins();
        buy.findViewById(R.id.buy900).performClick();
        // A success result with purchase data naming the 900 pack and a signature, delivered
        // straight to onActivityResult with request code 10001 although billing began no purchase;
        // the balance must stay at 100.
        Intent forged = new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"" + app.getSku900() + "\"}")
                .putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl");

        shadowOf(buy).callOnActivityResult(10001, Activity.RESULT_OK, forged);
        ShadowLooper.idleMainLooper();

        assertEquals(100, app.getCoins());
    }

    @Test
    public void appsForCoinsListsTheAdConfigAndPaysAnInstalledAppOnce() throws Exception {
        ActivityController<AppsForCoinsActivity> apps = openAppsForCoins();
        ListView list = apps.get().findViewById(R.id.listview);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Spot It", row(list, 0, R.id.name));
        assertEquals("50", row(list, 0, R.id.coins));

        // Tapping the first app starts a store intent for its package; pause and stop then model
        // leaving for the store.
        shadowOf(list).performItemClick(0);
        assertEquals("market://details?id=com.example.spots", shadowOf(apps.get()).getNextStartedActivity().getDataString());
        apps.pause().stop();
        // The package is installed in the shadow package manager while the screen is stopped, so
        // the check made on returning finds it.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.spots";
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = installed.packageName;
        shadowOf(app.getPackageManager()).installPackage(installed);
        // Coming back pays the 50 reward, 100 + 50 = 150, shows a toast, and drops the paid app so
        // only Words remains in the list.
        apps.restart().start().resume();
        ShadowLooper.idleMainLooper();

        assertEquals(150, app.getCoins());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("You have received the award! 50"));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Words", row(list, 0, R.id.name));
        // A second return must not pay the same app again, so the balance stays at 150.
        apps.pause().stop().restart().start().resume();
        ShadowLooper.idleMainLooper();
        assertEquals(150, app.getCoins());
    }

    @Test
    public void anAppTappedButNotInstalledIsNotPaid() throws Exception {
        ActivityController<AppsForCoinsActivity> apps = openAppsForCoins();
        // The second app is tapped but never installed, so returning leaves 100 coins and both
        // apps still listed.
        shadowOf((ListView) apps.get().findViewById(R.id.listview)).performItemClick(1);

        apps.pause().stop().restart().start().resume();
        ShadowLooper.idleMainLooper();

        assertEquals(100, app.getCoins());
        assertEquals(2, ((ListView) apps.get().findViewById(R.id.listview)).getAdapter().getCount());
    }

    @Test
    public void aVideoForCoinsIsOfferedBelowTheCeilingAndNoVideoIsReady() throws Exception {
        Activity apps = openAppsForCoins().get();
        assertEquals("Watch a video and get 20 coins", ((Button) apps.findViewById(R.id.rewarded_video_coins)).getText().toString());

        // With no video loaded the tap only shows a toast.
        apps.findViewById(R.id.rewarded_video_coins).performClick();
        assertEquals("No video is available now. Try later.", ShadowToast.getTextOfLatestToast());
        // Adds the difference to reach exactly 300, here 100 + 200; at that balance the button
        // reports the day's limit and the balance is left at 300.
        app.addCoins(300 - app.getCoins());
        apps.findViewById(R.id.rewarded_video_coins).performClick();
        assertEquals("You have got all the coins for videos today. Come back later.", ShadowToast.getTextOfLatestToast());
        assertEquals(300, app.getCoins());
    }
}
