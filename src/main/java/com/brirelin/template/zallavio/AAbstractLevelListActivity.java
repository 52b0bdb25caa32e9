/*
 * Base for level-list screens that ties each screen's lifecycle to the application's consent
 * handling and update system. On resume it registers itself as consent listener and asks for a
 * status refresh; on pause it unregisters. onStart and onStop both call changeSpecificUpdateParams
 * when an update system exists. Subclasses supply the adapter, download callback and click
 * handling.
 */
package com.brirelin.template.zallavio;

import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;

import com.bravaren.template.BaseActivity;
import com.brirelin.common.consent.IConsentUpdateStatusListener;
import com.brirelin.template.ASimpleApplication;

import levels.DownloadInfo;

public abstract class AAbstractLevelListActivity extends BaseActivity implements IConsentUpdateStatusListener {

	public abstract BaseAdapter getListAdapter();

	public abstract void onPackDownloaded(DownloadInfo updateDownloadInfo);

	public abstract void onItemClicked(View v, int pos);

	public ASimpleApplication getApp() {
		return (ASimpleApplication) getApplication();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the registration in onResume.
		getApp().removeConsentUpdateListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The listener is set before the refresh request so a status callback triggered by it can
		// reach this activity.
		getApp().setConsentUpdateListener(this);
		getApp().tryToUpdateConsentStatus();
	}

	@Override
	public void onStart() {
		super.onStart();
		if (getApp().updateSystem != null)
			getApp().updateSystem.changeSpecificUpdateParams();
	}

	@Override
	public void onStop() {
		super.onStop();
		if (getApp().updateSystem != null)
			getApp().updateSystem.changeSpecificUpdateParams();
	}

	@Override
	public void consentStatusUpdated() {
		// Consent is shown only when the application reports it as available.
		if (getApp().consentAvailable) {
			getApp().tryToCallConsent(this);
		}
	}
}
