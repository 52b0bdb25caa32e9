/*
 * Main-menu activity that, on creation, runs the application's postponed Tapjoy connect. It then
 * either shows the privacy dialog or asks for notification permission, logs analytics for
 * icon-pack launch extras, and restarts inactivity notifications. Start and stop refresh the
 * update system's parameters and notify the application. Resume processes rewards and repeats a
 * pending notification request once the policy allows it. The activity also picks a
 * locale-specific help image and counts notification-permission answers in shared preferences.
 */
package com.brirelin.template;

import analytics.Analytics;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.bravaren.template.MainActivity;
import com.brirelin.common.advar.mobile.IAdManager;
import com.brirelin.common.locale.ILocalizable;
import com.brirelin.common.locale.LocaleUtils;

public abstract class ASimpleMainActivity<T> extends MainActivity {

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    try {
      getGameApp().requestPostponedTapjoyConnect();
    } catch (Exception ex) {
      Log.e("varrav_tmplt_2z", "while requestPostponedTapjoyConnect e:" + ex, ex);
    }
    try {
      // Notification permission waits for the privacyAccepted callback only when promo is enabled
      // and the policy is not yet accepted. In the other two branches it is requested immediately.
      if (getGameApp().isPromoEnabled()) {
        if (!getGameApp().isPolicyAccepted()) {
          getGameApp().adManager.tryToCallPrivacyDialog(this, getGameApp().getPolicyVersion(),
              getString(R.string.privacy_dialog_title), getString(R.string.privacy_dialog_body), getString(R.string.privacy_dialog_accept),
              getGameApp().getAdMobInterstitialId(), getGameApp().getConsentPublisherId(),
              new IAdManager.PrivacyDialogCallback() {
                @Override
                public void privacyAccepted() {
                  getGameApp().requestNotificationPermission(ASimpleMainActivity.this.getString(R.string.gs_notifications_rationale_dialog_message_suffix),
                      ASimpleMainActivity.this);
                }
              });
        } else {
          getGameApp().requestNotificationPermission(ASimpleMainActivity.this.getString(R.string.gs_notifications_rationale_dialog_message_suffix),
              ASimpleMainActivity.this);
        }
      } else {
        getGameApp().requestNotificationPermission(ASimpleMainActivity.this.getString(R.string.gs_notifications_rationale_dialog_message_suffix),
            ASimpleMainActivity.this);
      }
    } catch (Exception ex) {
      Log.e("varrav_tmplt_2z", "while tryToCallPrivacyDialog e:" + ex, ex);
    }
    int iconPackAcTypeIntent;
    int iconType;
    try {
      // 100 is the value used when the extra is absent, and in that case no icon analytics are
      // logged.
      iconPackAcTypeIntent = getIntent().getIntExtra("iep_ac_start_type", 100);
    } catch (Exception ex) {/**/
      iconPackAcTypeIntent = 100;
    }
    if (iconPackAcTypeIntent != 100) {
      try {
        try {
          iconType = getIntent().getIntExtra("iep_icon_type", -1);
        } catch (Exception ex) {/**/
          iconType = -1;
        }
        // Two events are logged under "update". For start type 3 and icon type 7 the actions are
        // "icon_type" and "icon_type_3", both with the label "type_7". A missing icon extra gives
        // "type_-1".
        Analytics.logEvent("update", "icon_type", "type_" + iconType);
        int acStartType;
        try {
          acStartType = getIntent().getIntExtra("iep_ac_start_type", 100);
        } catch (Exception ex) {/**/
          acStartType = 100;
        }
        String iconPackAcTypeEventAction = "icon_type_" + acStartType;
        try {
          iconType = getIntent().getIntExtra("iep_icon_type", -1);
        } catch (Exception ex) {/**/
          iconType = -1;
        }
        Analytics.logEvent("update", iconPackAcTypeEventAction, "type_" + iconType);
      } catch (Exception ex) {
        Log.e("varrav_tmplt_old", "ASimpleMainActivity cannot fl ic_type e:" + ex);
      }
    }
    try {
      // Inactivity notifications restart only when an update system exists, and any failure is
      // ignored.
      if (getGameApp().updateSystem != null) {
        getGameApp().updateSystem.restartInactivityNotifications();
      }
    } catch (Exception ex) {/**/}
  }

  @Override
  public void onStart() {
    // The get_money view is detached from its parent before the base class starts.
    getGameApp().removeViewFromParent(findViewById(R.id.get_money));
    super.onStart();
    if (getGameApp().updateSystem != null) {
      getGameApp().updateSystem.changeSpecificUpdateParams();
    }
    getGameApp().onMainActivityStarted();
  }

  @Override
  public void onResume() {
    super.onResume();
    getGameApp().processRewards();
    // Uses the same policy condition as onCreate, so a pending request is repeated only when promo
    // is off or the policy was accepted.
    if (!getGameApp().isPromoEnabled() || getGameApp().isPolicyAccepted()) {
      if (getGameApp().notificationPermissionPending) {
        getGameApp().requestNotificationPermission(ASimpleMainActivity.this.getString(R.string.gs_notifications_rationale_dialog_message_suffix),
            ASimpleMainActivity.this);
      }
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    if (getGameApp().updateSystem != null) {
      getGameApp().updateSystem.changeSpecificUpdateParams();
    }
    getGameApp().onMainActivityStopped();
  }

  @Override
  public void onRestart() {
    super.onRestart();
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void showHelp() {
    helpView.setVisibility(View.VISIBLE);
    String systemLocale = LocaleUtils.getSystemLocale(getGameApp(), false);
    Bitmap helpBmp;
    // A Russian system locale tries hint_ru.png first and falls back to hint.png when that load
    // returns null. Every other locale loads hint.png directly.
    if (ILocalizable.ALocale.RU.getId().equals(systemLocale)) {
      helpBmp = Analytics.loadAssetBitmap(this, "hint_ru.png");
      if (helpBmp == null) {
        helpBmp = Analytics.loadAssetBitmap(this, "hint.png");
      }
    } else {
      helpBmp = Analytics.loadAssetBitmap(this, "hint.png");
    }
    helpImage.setImageBitmap(helpBmp);

  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    switch (requestCode) {
      // Request code 100 is treated as the notification request. The stored counter is read and
      // then incremented, so the first answer logs "attempt_0" and stores 1, and a preferences
      // failure logs "attempt_-1".
      case 100: {
        int i = -1;
        try {
          final SharedPreferences prefs = getGameApp().prefs;
          i = prefs.getInt("k_p_u_r_ntfc_num", 0);
          final SharedPreferences.Editor editor = prefs.edit();
          editor.putInt("k_p_u_r_ntfc_num", i + 1).apply();
        } catch (Exception ex) {/**/}
        // An empty result array, which Android sends for a cancelled request, counts as not
        // granted.
        boolean notificationsGranted = grantResults.length > 0
            && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        getGameApp().statisticEvent("requestNotifications", "attempt_" + i, notificationsGranted + "");
        // Consent is marked available whether or not the permission was granted.
        getGameApp().setConsentAvailable(true);
      }
    }
  }

  public ASimpleApplication getGameApp() {
    return (ASimpleApplication) getApplication();
  }
}
