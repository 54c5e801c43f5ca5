/*
 * Settings screen with entries for reading history, storage cleaning, about and reading interest.
 * Cleaning asks for confirmation, then calls SettingPresenter.cleanStorage; the ISettingView
 * callbacks show and dismiss a progress dialog and toast the freed size. The interest entry's
 * summary is read from settingManager when the view is created. A broadcast receiver reads it
 * again when BROADCAST_UPDATE_INTEREST arrives; it is registered in onCreateView and unregistered
 * in onDestroyView.
 */
package com.jalbenex.realbird.ireader.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalbenex.common.utility.ReadableUtil;
import com.jalbenex.common.utility.ToastUtils;
import com.jalbenex.realbird.ireader.R;
import com.jalbenex.realbird.ireader.ui.abs.BaseFragment;
import com.jalbenex.realbird.ireader.ui.activity.AboutActivity;
import com.jalbenex.realbird.ireader.ui.activity.ChooseInterestActivity;
import com.jalbenex.realbird.ireader.ui.dialog.CommonDialog;
import com.jalbenex.realbird.ireader.ui.mvp.presenter.SettingPresenter;
import com.jalbenex.realbird.ireader.ui.mvp.view.ISettingView;
import com.jalbenex.realbird.ireader.ui.util.ContextUtil;
import com.jalbenex.realbird.ireader.ui.widget.SettingMenuItem;

public class SettingsFragment extends BaseFragment implements ISettingView {
	private SettingPresenter presenter;
	private IntentFilter intentFilter;
	private SettingMenuItem interestItem;
	/**
	 * Rereads the saved interest on the update broadcast: 0 shows the male summary and 1 the
	 * female one, and any other value leaves the summary unchanged.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.jalbenex.realbird.ireader.BROADCAST_UPDATE_INTEREST".equals(intent.getAction())) {
				int gender = settingManager.getReadInterest();
				if (gender == 0) {
					interestItem.setMenuSummary(R.string.choose_interest_male);
				} else if (gender == 1) {
					interestItem.setMenuSummary(R.string.choose_interest_female);
				}
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_settings, container, false);
		view.findViewById(R.id.setting_history).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ContextUtil.startHistoryActivity(requireContext());
			}
		});
		view.findViewById(R.id.setting_storage).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCleanCommitDialog();
			}
		});
		view.findViewById(R.id.setting_about).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, AboutActivity.class);
				startActivity(intent);
			}
		});
		interestItem = view.findViewById(R.id.setting_interest);
		interestItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Marks the launch as coming from settings through the "extra_data" extra.
				intent.putExtra("extra_data", "from_settings");
				intent.setClass(context, ChooseInterestActivity.class);
				startActivity(intent);
			}
		});

		// init data
		presenter = new SettingPresenter(getContext(), this);
		// intentFilter also works as a flag showing the receiver is registered; onDestroyView
		// unregisters only while it is non-null and then nulls it, so the receiver is unregistered
		// only once.
		intentFilter = new IntentFilter();
		intentFilter.addAction("com.jalbenex.realbird.ireader.BROADCAST_UPDATE_INTEREST");
		context.registerReceiver(receiver, intentFilter);
		// Sets the first summary with the same 0/1 mapping the receiver uses.
		int gender = settingManager.getReadInterest();
		if (gender == 0) {
			interestItem.setMenuSummary(R.string.choose_interest_male);
		} else if (gender == 1) {
			interestItem.setMenuSummary(R.string.choose_interest_female);
		}
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (intentFilter != null) {
			context.unregisterReceiver(receiver);
			intentFilter = null;
		}
	}

	@Override
	public void onCleanStorage(Long releaseSize) {
		dismissProgressDialog();
		// A null or zero size shows the "nothing cleaned" toast; any other size is formatted with
		// ReadableUtil.sizeRound into the finish message.
		if (releaseSize == null || releaseSize == 0) {
			ToastUtils.show(context, R.string.setting_clean_do_nothing);
		} else {
			ToastUtils.show(context, context.getString(R.string.setting_clean_finish, ReadableUtil.sizeRound(releaseSize)));
		}
	}

	@Override
	public void onStartLoad(int type) {
		// Only TYPE_CLEAN_STORAGE shows the progress dialog. Error and finish dismiss it for every
		// type.
		if (type == SettingPresenter.TYPE_CLEAN_STORAGE) {
			showProgressDialog(R.string.setting_cleaning);
		}
	}

	@Override
	public void onLoadError(int type, int errorMessage) {
		// The progress dialog is dismissed on error for every type, even though only clean storage
		// shows it.
		dismissProgressDialog();
	}

	@Override
	public void onFinishLoad(int type, boolean isEmpty) {
		dismissProgressDialog();
	}

	private void showCleanCommitDialog() {
		CommonDialog dialog = new CommonDialog.Builder(context, getParentFragmentManager(), CommonDialog.STYLE.CONFIRM)
				.setTitle(R.string.alert_tips)
				.setMessage(R.string.setting_activity_clean_alert)
				.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the positive button starts cleaning; cancel has no listener and
						// simply closes the dialog.
						presenter.cleanStorage();
					}
				})
				.setNegativeButton(R.string.alert_cancel, null)
				.build();
		dialog.show();
	}
}
