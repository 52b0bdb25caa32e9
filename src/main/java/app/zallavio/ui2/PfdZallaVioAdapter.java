/*
 * Fills a list with one row per pack, where the row count and the rows both come from
 * application.getPacks(true, true). getView looks up the pack at a position, works out its icon
 * URL and title, and reuses row views through ViewHolder. It then sets each row's buttons, labels
 * and colours from the application's purchase, extraction, download and save state, and loads the
 * icon through the inherited image loader. The restart and recycle buttons each open a
 * confirmation dialog. Confirming calls clearPackProgress or recycleGame and refreshes the list
 * when that call returns true.
 */
package app.zallavio.ui2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.zallavio.ui.ZallaVioAdapter;

import util.ErrorLogger;

import com.brirelin.template.R;
import com.brirelin.template.ftclike.FTCGameLikeApplication;
import com.brirelin.template.zallavio.storage.ZallaVio;
import com.brirelin.template.zallavio.storage.PFDZallaVio;

public class PfdZallaVioAdapter extends ZallaVioAdapter {

	public final static int defaultIndex = 0;

	public PfdZallaVioAdapter(FTCGameLikeApplication application, Activity context, LayoutInflater inflater) {
		super(application, context, inflater);
	}
	
	@Override
	public int getCount() {
		// getView indexes getPfdPacks() from the same getPacks(true, true) call, so this size must
		// match that list or positions run past its end.
		return application.getPacks(true, true).pfdSize();
	}

	@Override
	public Object getItem(int position) {
		// No item object is exposed; getView fetches the pack by position on its own.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			ViewHolder holder;
			// A failed cast or an out-of-range position is caught by the catch at the end, which
			// returns a blank row.
			PFDZallaVio pack = (PFDZallaVio) application.getPacks(true, true).getPfdPacks().get(position);

			String id = pack.getId();
			// A pack with no icon name uses its id, so the icon name is never null further down.
			String icon = pack.getIcon() == null ? id : pack.getIcon();
			String iconLoadUrl;

			// load icon
			{
				// A bundled pack with the same id and the same icon name is served from local
				// assets; any other case gets a URL from getIconUrl.
				ZallaVio customPack = application.bundledPacks.getPFDPack(id);
				String customIcon;
				if (customPack != null) {
					customIcon = customPack.getIcon() == null ? id : customPack.getIcon();
					if (customIcon.equals(icon)) {
						iconLoadUrl = "assets://" + icon + "_icon.png";
					} else {
						iconLoadUrl = getIconUrl(icon);
					}
				} else {
					iconLoadUrl = getIconUrl(icon);
				}
			}

			// get title
			String title = application.localizePackTitle(pack, null);
			// When no localized title exists, a string resource named after the pack id is tried,
			// and then the pack description.
			if (title == null) {
				String packName = application.getPackageName();
				int rid = application.getResources().getIdentifier(pack.getId(), "string", packName);
				// getIdentifier returns 0 when no resource with that name exists.
				if (rid == 0) {
					title = pack.getDesc();
				} else {
					title = application.getResources().getString(rid);
				}
			}

			// create row view
			if (convertView == null) {
				// attachToRoot is false because the list attaches the returned row itself.
				convertView = inflater.inflate(R.layout.item_list_image_pfd, parent, false);
				
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.text);
				holder.status = (TextView) convertView.findViewById(R.id.status);
				holder.levels = (TextView) convertView.findViewById(R.id.levels);
				holder.updates = (TextView) convertView.findViewById(R.id.updates);
				holder.icon = (ImageView) convertView.findViewById(R.id.image);
				holder.restartButton = (ImageButton) convertView.findViewById(R.id.restart_bttn);
				holder.recycleButton = (ImageButton) convertView.findViewById(R.id.recycle_bttn);
				// remove focus in order to make items clickable
				holder.restartButton.setFocusable(false);
				holder.recycleButton.setFocusable(false);

				// The holder is kept in the tag so recycled rows skip the findViewById lookups.
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Listeners are cleared as well as hidden, because a recycled row may still hold
			// listeners bound to another pack.
			if (pack.isUnderConstruction()) {
				holder.restartButton.setVisibility(View.INVISIBLE);
				holder.recycleButton.setVisibility(View.INVISIBLE);
				holder.restartButton.setOnClickListener(null);
				holder.recycleButton.setOnClickListener(null);
			} else {
				// Restart needs saved progress, plus a pack that is either embedded in the bundle
				// or purchased.
				if ((application.isBundledPackEmbedded(pack.getId()) || application.isPackPurchased(pack.getId())) && application.hasSavedData(pack.getId())) {
					holder.restartButton.setVisibility(View.VISIBLE);
					holder.restartButton.setOnClickListener(new ResetClickListener(this, title, pack.getId()));
				} else {
					holder.restartButton.setVisibility(View.INVISIBLE);
					holder.restartButton.setOnClickListener(null);
				}
				// Recycle is offered only for purchased, extracted packs that are embedded in
				// neither the bundle nor the saved packs.
				if ((!application.isBundledPackEmbedded(pack.getId()) && !application.isSavedPackEmbedded(pack.getId())) && application.isPackPurchased(pack.getId()) && application
						.isPackExtracted(pack.getId())) {
					holder.recycleButton.setVisibility(View.VISIBLE);
					holder.recycleButton.setOnClickListener(new RecycleClickListener(this, title, pack.getId()));
				} else {
					holder.recycleButton.setVisibility(View.INVISIBLE);
					holder.recycleButton.setOnClickListener(null);
				}
			}

			String weight;

			holder.title.setText(title);

			weight = pack.getWeight();

			// In the purchased branch the levels label shows finished over total, for example "5 /
			// 12".
			if (application.isPackPurchased(pack.getId())) {

				holder.status.setText(application.getString(R.string.pfd_condition_desc_def));
				holder.status.setTextColor(Color.GRAY);

				holder.levels.setText(application.getFinishedCount(pack.getId())
						+ " / " + pack.getLevelCount());

				if (application.isPackExtracted(pack.getId()) || application.isBundledPackEmbedded(pack.getId())) {
					// The count turns white once every level is finished (12 / 12) and stays
					// yellow before that (5 / 12).
					holder.levels.setTextColor(application.getFinishedCount(pack.getId()) == pack.getLevelCount() ? Color.WHITE: Color.YELLOW);

					// -1: no network, 0: no updates, otherwise updates are available
					int check = application.getPackUpdateState(pack.getId());
					// Only the update-available case shows the pack weight, through formatLabel.
					if (check == -1) {
						holder.updates.setTextColor(Color.GRAY);
						holder.updates.setText(application
								.getString(R.string.no_network));
					} else if (check == 0) {
						holder.updates.setTextColor(Color.GRAY);
						holder.updates.setText(application
								.getString(R.string.no_updates));
					} else {
						holder.updates.setTextColor(Color.RED);
						holder.updates.setText(formatLabel(
								R.string.have_updates, weight));
					}
				} else {
					holder.levels.setTextColor(Color.GRAY);

					// A pack that is neither extracted nor bundled shows downloading while a
					// download id exists. Otherwise a saved embedded copy asks for a game update,
					// and anything else shows not downloaded with the weight.
					if (application.hasDownloadId(pack.getId())) {
						holder.updates.setTextColor(Color.YELLOW);
						holder.updates.setText(formatLabel(
								R.string.downloading, weight));
					} else {
						if(application.isSavedPackEmbedded(pack.getId())){
							holder.updates.setTextColor(Color.CYAN);
							holder.updates.setText(application
									.getString(R.string.need_game_update));
						} else {
							holder.updates.setTextColor(Color.RED);
							holder.updates.setText(formatLabel(
									R.string.not_downloaded, weight));
						}
					}
				}
			} else {
				// In the unpurchased branch, under-construction packs skip the install and embed
				// checks entirely.
				if (pack.isUnderConstruction()) {
					holder.status.setText(application
							.getString(R.string.pfd_condition_desc_def));
					holder.status.setTextColor(Color.LTGRAY);
					holder.updates.setTextColor(Color.MAGENTA);
					holder.updates.setText(application
							.getString(R.string.under_construction));
				} else {
					holder.status.setText(application
							.getString(R.string.pfd_condition_desc_def));
					// Green or red reflects whether an app with the pack's package id is
					// installed.
					if (application.isAppInstalled(pack.getPackageId())) {
						holder.status.setTextColor(Color.GREEN);
					} else {
						holder.status.setTextColor(Color.RED);
					}

					// A pack in both the saved and the bundled sets needs nothing; saved alone
					// needs a game update.
					if(application.isSavedPackEmbedded(pack.getId())){
						if(application.isBundledPackEmbedded(pack.getId())){
							holder.updates.setTextColor(Color.GRAY);
							holder.updates.setText(application
									.getString(R.string.no_updates));
						} else {
							holder.updates.setTextColor(Color.CYAN);
							holder.updates.setText(application
									.getString(R.string.need_game_update));
						}
					} else {
						holder.updates.setTextColor(Color.WHITE);
						holder.updates.setText(formatLabel(
								R.string.not_downloaded, weight));
					}
				}
				// Unpurchased rows always show the finished count in gray, whatever state they are
				// in.
				holder.levels.setText(application.getFinishedCount(pack.getId())
						+ " / " + pack.getLevelCount());
				holder.levels.setTextColor(Color.GRAY);
			}

			imageLoader.displayImage(iconLoadUrl, holder.icon,
					imageOptions, fadeInListener);
		} catch (Exception e) {
			// Any failure is logged and a freshly inflated row with the layout's defaults is
			// shown, so the list keeps drawing; the recycled convertView is not returned.
			ErrorLogger.logError("Ex in PFDZallaVioAdapter e:", e, "acme_tmplt_old", e);
			return inflater.inflate(R.layout.item_list_image_pfd, parent, false);
		}
		return convertView;
	}

	/**
	 * Holds the row's child views so getView looks them up only once per inflated row.
	 */
	public class ViewHolder {
		public TextView title;
		public TextView status;
		public TextView updates;
		public TextView levels;
		public ImageButton restartButton;
		public ImageButton recycleButton;
		public ImageView icon;
	}

	/**
	 * Captures the title and pack id at bind time, so the dialog names the pack the row showed
	 * when it was bound.
	 */
	class RecycleClickListener implements View.OnClickListener {

		private PfdZallaVioAdapter adapter;
		private String packId;
		private String name;

		public RecycleClickListener(PfdZallaVioAdapter adapter, String name, String packId) {
			this.adapter = adapter;
			this.name = name;
			this.packId = packId;
		}

		@Override
		public void onClick(View v) {
			// The builder uses the activity because the dialog needs a window to attach to.
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(adapter.activity);
			dialogBuilder.setTitle(adapter.application.getString(R.string.recycle_level));
			// The title fills the format placeholder in recycle_level_desc.
			dialogBuilder.setMessage(String.format(
					adapter.application.getString(R.string.recycle_level_desc),
					name));
			dialogBuilder.setPositiveButton(adapter.application.getString(R.string.ok),
					new RecycleConfirmListener(this));
			// The negative button only closes the dialog.
			dialogBuilder.setNegativeButton(adapter.application.getString(R.string.no),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			dialogBuilder.show();
		}

		class RecycleConfirmListener implements DialogInterface.OnClickListener {

			private RecycleClickListener parent;

			public RecycleConfirmListener(RecycleClickListener parent) {
				this.parent = parent;
			}

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The list is redrawn only when recycling reports success; on false the rows stay
				// as they were.
				if (parent.adapter.application.recycleGame(parent.packId) == true)
					parent.adapter.notifyDataSetChanged();
			}

		}
	}

	/**
	 * Works like RecycleClickListener, but confirming clears the pack's progress instead of
	 * recycling it.
	 */
	class ResetClickListener implements View.OnClickListener {

		private PfdZallaVioAdapter adapter;
		private String packId;
		private String name;

		public ResetClickListener(PfdZallaVioAdapter adapter, String name, String packId) {
			this.adapter = adapter;
			this.name = name;
			this.packId = packId;
		}

		@Override
		public void onClick(View v) {
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(adapter.activity);
			dialogBuilder.setTitle(adapter.application.getString(R.string.reset_level));
			dialogBuilder.setMessage(String.format(
					adapter.application.getString(R.string.reset_level_desc),
					name));
			dialogBuilder.setPositiveButton(adapter.application.getString(R.string.ok),
					new ResetConfirmListener(this));
			dialogBuilder.setNegativeButton(adapter.application.getString(R.string.no),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			dialogBuilder.show();
		}

		class ResetConfirmListener implements DialogInterface.OnClickListener {
			private ResetClickListener parent;

			public ResetConfirmListener(ResetClickListener parent) {
				this.parent = parent;
			}

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A successful clear redraws the list, and the restart button hides once
				// hasSavedData no longer holds.
				if (parent.adapter.application.clearPackProgress(parent.packId) == true)
					parent.adapter.notifyDataSetChanged();
			}

		}

	}
}
