/*
 * Runs the main settings screen: it asks for the draw-over-other-apps permission, places a banner
 * ad, opens the word-bank list, opens a settings dialog, and switches the background word service
 * on and off. Every setting lives in the shared preferences held by MainActivity.settings, and
 * "AlarmEnabled" there decides the service state. onCreateView brings the toggle, the alarm and
 * BackgroundService into line with that flag. The settings dialog loads each stored value into its
 * widgets, and its buttons write the values back. onResume and onActivityResult handle the overlay
 * permission on API 23 and later.
 */
package com.sellato.krrecite;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.sellato.krrecite.common.CommonOperation;
import com.sellato.krrecite.common.MyUtility;
import com.github.johnpersano.supertoasts.SuperActivityToast;
import com.github.johnpersano.supertoasts.SuperToast;
import com.github.johnpersano.supertoasts.util.OnClickWrapper;
import com.github.johnpersano.supertoasts.util.OnDismissWrapper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * MainActivity.settings must already be loaded when onCreateView runs. mAdView is created there
 * and is used again in onPause and onResume.
 */
public class MainSettingFragment extends Fragment {

	/**
	 * Created in SetupAD and attached to the adviewcontainer layout; paused and resumed with this
	 * fragment.
	 */
	public AdView mAdView;

	/* declare variables */
	View mview;
	LayoutInflater minflater;
	/**
	 * Treated as seconds: the setup button passes window_frequency * 1000 to SetAlarm, so the
	 * default 30 becomes 30000.
	 */
	int DEFAULT_FREQUENCY = 30;
	int DEFAULT_DURATION = 7;
	/**
	 * Working copies of the stored values, read again whenever the dialog opens and overwritten
	 * when the setup button is pressed.
	 */
	int window_frequency = DEFAULT_FREQUENCY;
	int window_duration = DEFAULT_DURATION;
	LinearLayout ll_mywordbank, ll_setting, ll_service;
	ToggleButton tbtn_alarm;
	boolean blevel1, blevel2, blevel3;
	/**
	 * Built once in onCreateView and reused, so requestDrawOverlays can check isShowing and avoid
	 * stacking a second permission dialog.
	 */
	AlertDialog topalertdialog;
	/**
	 * Passed to startActivityForResult and matched in onActivityResult to recognise the return
	 * from the overlay settings page.
	 */
	public static int OVERLAY_PERMISSION_REQ_CODE = 1234;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		minflater = inflater;

		/* initial variables */
		mview = inflater.inflate(R.layout.mainsettingfragment, container, false);

		/* 多工權限設定 */
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				getActivity());
		// The title and message say the app needs permission to draw over other apps before the
		// word card window can appear, and offer to open the settings page.
		alertDialogBuilder.setTitle("APP所需權限未開啟");
		alertDialogBuilder
				.setMessage("APP需要開啟'允許在其他應用程式上層繪製內容'的權限，才能顯示單字卡視窗，立即前前往設定？");
		alertDialogBuilder.setIcon(R.drawable.ic_launcher);
		alertDialogBuilder.setPositiveButton("前往設定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The "package:" URI opens the overlay page for this app only. Calling the
						// fragment's startActivityForResult sends the result back to this
						// fragment's onActivityResult.
						Intent intent = new Intent(
								Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
								Uri.parse("package:"
										+ getActivity().getPackageName()));
						startActivityForResult(intent,
								OVERLAY_PERMISSION_REQ_CODE);
					}
				});

		// Cancel only shows a toast and changes nothing, so the dialog appears again on the next
		// onResume while the permission is still missing.
		alertDialogBuilder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Toast.makeText(getActivity(), "單字卡視窗所需權限未開啟，單字卡視窗將無法顯示",
								Toast.LENGTH_LONG).show();
					}
				});

		// Created now but shown only from requestDrawOverlays. The next step, SetupAD, must come
		// after inflation because it looks up its container inside mview.
		topalertdialog = alertDialogBuilder.create();

		/* AD部分 */
		SetupAD();

		ll_mywordbank = (LinearLayout) mview.findViewById(R.id.ll_mywordbank);

		/* OnClickListener */
		ll_mywordbank.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The static bCreated flag stops a second word-bank dialog from opening when the
				// row is tapped again while one is open.
				if (!MyWordBankFragment.bCreated) {

					new MyWordBankFragment().show(getActivity()
							.getSupportFragmentManager(), "MyWordBankFragment");
				}

			}
		});

		// Each tap builds a new settings dialog with fresh widgets.
		ll_setting = (LinearLayout) mview.findViewById(R.id.ll_setting);
		/* OnClickListener */
		ll_setting.setOnClickListener(new OnClickListener_settingdialog());

		ll_service = (LinearLayout) mview.findViewById(R.id.ll_service);
		// The toggle's state is set from the stored flag below, not from the layout.
		tbtn_alarm = (ToggleButton) mview.findViewById(R.id.tbtn_alarm);

		/* start bg service if alarm is on, otherwise stop it */
		if (MainActivity.settings.getBoolean("AlarmEnabled", false) == false) {
			// AlarmEnabled is false or absent, so the toggle is unchecked, the alarm is cancelled
			// and the service is stopped. Any exception from stopService is swallowed so the view
			// is still returned.
			tbtn_alarm.setChecked(false);
			CommonOperation.CancelAlarm(getActivity());
			try {
				getActivity().stopService(
						new Intent(getActivity(), BackgroundService.class));
			} catch (Exception e) {
			}
		} else {
			// The flag is on, so the toggle is checked, the alarm is scheduled with a fixed 5000
			// and the service is started. window_frequency is only refreshed into the field here.
			tbtn_alarm.setChecked(true);
			window_frequency = MainActivity.settings.getInt(
					"window_frequency", DEFAULT_FREQUENCY);
			CommonOperation.SetAlarm(getActivity(), 5000);
			try {
				getActivity().startService(
						new Intent(getActivity(), BackgroundService.class));
			} catch (Exception e) {

			}
		}

		// Two paths share the same on/off work. Tapping the row flips the toggle in code first,
		// while tapping the toggle acts on the state the toggle has already switched to.
		ll_service.setOnClickListener(new OnClickListener_service_inverse());
		tbtn_alarm.setOnClickListener(new OnClickListener_service());

		return mview;
	}

	/* 自己設計的showSuperToast() */
	public void showSuperToast(String text) {
		// Shows a blue, fading, medium-length toast inside the activity with the given text.
		// Tapping it runs onClickWrapper.
		SuperActivityToast superActivityToast = new SuperActivityToast(getActivity(),
				SuperToast.Type.STANDARD);
		superActivityToast.setAnimations(SuperToast.Animations.FADE);
		superActivityToast.setDuration(SuperToast.Duration.MEDIUM);
		superActivityToast.setBackground(SuperToast.Background.BLUE);
		superActivityToast.setTextSize(SuperToast.TextSize.MEDIUM);
		superActivityToast.setOnClickWrapper(onClickWrapper);
		superActivityToast.setText(text);
		superActivityToast.show();

	}

	/**
	 * The tag string identifies this wrapper to the toast library. A tap shows a very short blue
	 * "onClick!" toast.
	 */
	private OnClickWrapper onClickWrapper = new OnClickWrapper("onclickwrapper_one",
            new SuperToast.OnClickListener() {

                @Override
                public void onClick(View view, Parcelable token) {
                    SuperToast superToast = new SuperToast(view.getContext());
                    superToast.setText("onClick!");
                    superToast.setDuration(SuperToast.Duration.VERY_SHORT);
                    superToast.setBackground(SuperToast.Background.BLUE);
                    superToast.setTextColor(Color.WHITE);
                    superToast.show();
                }
            });
	
	/**
	 * When the toast it is attached to is dismissed, shows a very short red "onDismiss!" toast.
	 */
	private OnDismissWrapper onDismissWrapper = new OnDismissWrapper("ondismisswrapper_one",
            new SuperToast.OnDismissListener() {

                @Override
                public void onDismiss(View view) {
                    SuperToast superToast = new SuperToast(view.getContext());
                    superToast.setText("onDismiss!");
                    superToast.setDuration(SuperToast.Duration.VERY_SHORT);
                    superToast.setBackground(SuperToast.Background.RED);
                    superToast.setTextColor(Color.WHITE);
                    superToast.show();

                }
            });

	/* 設定dialog */
	class OnClickListener_settingdialog implements OnClickListener {

		@Override
		public void onClick(View v) {

			// A new Dialog is built on every click. The widgets below are captured as finals by
			// the inner listeners, so each listener works on the widgets of its own dialog.
			final Dialog settingDialog = new Dialog(getActivity());

			// Removing the title and making the window background transparent lets the layout's
			// own background show.
			settingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			settingDialog.setContentView(R.layout.settingdialog);
			settingDialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(Color.TRANSPARENT));
			final Button btn_cancel = (Button) settingDialog
					.findViewById(R.id.btn_cancel);
			final Button btn_setup_wordlevel = (Button) settingDialog
					.findViewById(R.id.setup_wordlevel);
			final CheckBox cb_mywordbank = (CheckBox) settingDialog
					.findViewById(R.id.cb_mywordbank);
			final CheckBox cb_topik_1 = (CheckBox) settingDialog
					.findViewById(R.id.cb_TOPIK_1);
			final CheckBox cb_topik_2 = (CheckBox) settingDialog
					.findViewById(R.id.cb_TOPIK_2);
			final CheckBox cb_topik_3 = (CheckBox) settingDialog
					.findViewById(R.id.cb_TOPIK_3);
			final CheckBox cb_phrasal = (CheckBox) settingDialog
					.findViewById(R.id.cb_phrasal);
			Button btn_all = (Button) settingDialog.findViewById(R.id.btn_all);
			// The button is hidden, so the listener below runs only if its visibility is changed.
			// It uses the same bCreated guard as the word-bank row.
			btn_all.setVisibility(View.GONE);
			btn_all.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!AllWordBankFragment.bCreated) {
						new AllWordBankFragment().show(getActivity()
								.getSupportFragmentManager(),
								"AllWordBankFragment");
					}
				}
			});

			final EditText edit_duration = (EditText) settingDialog
					.findViewById(R.id.edit_duration);
			final EditText edit_frequency = (EditText) settingDialog
					.findViewById(R.id.edit_frequency);
			Button btn_setup = (Button) settingDialog
					.findViewById(R.id.btn_setup);

			btn_cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Only closes the dialog. Values edited but not saved with the setup button
					// are discarded.
					if (settingDialog != null) {
						settingDialog.dismiss();
					}
				}
			});

			// Each word source defaults to checked when its key has never been stored.
			cb_mywordbank.setChecked(MainActivity.settings.getBoolean(
					"mywordbank", true));
			cb_topik_1.setChecked(MainActivity.settings.getBoolean("topik_1",
					true));
			cb_topik_2.setChecked(MainActivity.settings.getBoolean("topik_2",
					true));
			cb_topik_3.setChecked(MainActivity.settings.getBoolean("topik_3",
					true));
			cb_phrasal.setChecked(MainActivity.settings.getBoolean("phrasal",
					true));

			btn_setup_wordlevel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// The sources are saved only if at least one box is checked. With all five
					// unchecked, nothing is written and a toast asks for at least one choice.
					if (cb_mywordbank.isChecked() || cb_topik_1.isChecked()
							|| cb_topik_2.isChecked() || cb_topik_3.isChecked()
							|| cb_phrasal.isChecked()) {

						// Each key is written with its own edit and synchronous commit, so the
						// five values are stored one after another.
						MainActivity.settings.edit()
								.putBoolean("mywordbank", cb_mywordbank.isChecked())
								.commit();
						MainActivity.settings.edit()
								.putBoolean("topik_1", cb_topik_1.isChecked())
								.commit();
						MainActivity.settings.edit()
								.putBoolean("topik_2", cb_topik_2.isChecked())
								.commit();
						MainActivity.settings.edit()
								.putBoolean("topik_3", cb_topik_3.isChecked())
								.commit();
						MainActivity.settings.edit()
								.putBoolean("phrasal", cb_phrasal.isChecked())
								.commit();
						Toast.makeText(getActivity(), "設定完成", Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(getActivity(), "請至少選擇一項",
								Toast.LENGTH_SHORT).show();

					}
				}
			});

			// Reading with defaults and writing straight back stores 30 and 7 on the first open,
			// so later readers find the keys present.
			window_frequency = MainActivity.settings.getInt(
					"window_frequency", DEFAULT_FREQUENCY);
			window_duration = MainActivity.settings.getInt(
					"window_duration", DEFAULT_DURATION);
			MainActivity.settings.edit()
					.putInt("window_frequency", window_frequency).commit();
			MainActivity.settings.edit()
					.putInt("window_duration", window_duration).commit();
			edit_duration.setText(Integer.toString(window_duration));
			edit_frequency.setText(Integer.toString(window_frequency));

			/*
			 * 設定單字視窗文字大小
			 */
			final Spinner sp_txtsize = (Spinner) settingDialog
					.findViewById(R.id.sp_txtsize);
			// The labels mean small, medium and large. The setup button maps positions 0 to 2 back
			// to these same strings.
			final String[] items_txtsize = { "小", "中", "大" };
			final ArrayAdapter<String> adapter_txtsize = new ArrayAdapter<String>(
					getActivity(), R.layout.myspinner, items_txtsize);
			sp_txtsize.setAdapter(adapter_txtsize);

			// The default "中" selects position 1, and any stored string other than "小" or "大" also
			// falls to position 1.
			String windowtxtsize = MainActivity.settings.getString(
					"saved_windowtxtsize", "中");
			adapter_txtsize.setDropDownViewResource(R.layout.myspinner);

			// 依照saved_windowtxtsize設定顯示文字大小
			if (windowtxtsize.equals("小")) {
				sp_txtsize.setSelection(0);
			} else if (windowtxtsize.equals("大")) {
				sp_txtsize.setSelection(2);
			} else {
				sp_txtsize.setSelection(1);
			}

			// Only re-applies the chosen position. Nothing is stored until the setup button is
			// pressed.
			sp_txtsize.setOnItemSelectedListener(new OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					sp_txtsize.setSelection(position);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});

			/*
			 * 設定網路字典
			 */
			final Spinner sp_webdict = (Spinner) settingDialog
					.findViewById(R.id.sp_webdict);
			// The first item is stored as "g" and the second as "y". Any stored value other than
			// "y" selects position 0.
			final String[] items_webdict = { "Google", "Yahoo!" };
			final ArrayAdapter<String> adapter_webdict = new ArrayAdapter<String>(
					getActivity(), R.layout.myspinner, items_webdict);
			sp_webdict.setAdapter(adapter_webdict);

			String webdict = MainActivity.settings.getString("saved_webdict",
					"g");
			adapter_webdict.setDropDownViewResource(R.layout.myspinner);

			// 依照saved_webdict設定顯示
			if (webdict.equals("y")) {
				sp_webdict.setSelection(1);
			} else {
				sp_webdict.setSelection(0);
			}

			sp_webdict.setOnItemSelectedListener(new OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					sp_webdict.setSelection(position);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});

			/*
			 * 設定工作列圖示是否顯示
			 */
			final Spinner sp_shownotification = (Spinner) settingDialog
					.findViewById(R.id.sp_shownotification);
			// Any stored value other than "show" selects position 1, "hide".
			final String[] items_shownotification = { "show", "hide" };
			final ArrayAdapter<String> adapter_shownotification = new ArrayAdapter<String>(
					getActivity(), R.layout.myspinner, items_shownotification);
			sp_shownotification.setAdapter(adapter_shownotification);

			String shownotification = MainActivity.settings.getString(
					"saved_shownotification", "show");
			adapter_shownotification.setDropDownViewResource(R.layout.myspinner);

			// 依照saved_shownotification設定顯示
			if (shownotification.equals("show")) {
				sp_shownotification.setSelection(0);
			} else {
				sp_shownotification.setSelection(1);
			}

			sp_shownotification
					.setOnItemSelectedListener(new OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							sp_shownotification.setSelection(position);
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {

						}
					});

			/*
			 * 設定單字視窗顯示顏色
			 */
			final Spinner sp_windowcolor = (Spinner) settingDialog
					.findViewById(R.id.sp_windowcolor);
			// The stored string must equal one of these eight labels. If it matches none, no
			// branch below runs and the spinner keeps its current selection.
			final String[] items_windowcolor = { "藍", "紅", "綠", "橘", "黑", "紫", "灰", "自動" };
			final ArrayAdapter<String> adapter_windowcolor = new ArrayAdapter<String>(
					getActivity(), R.layout.myspinner, items_windowcolor);
			sp_windowcolor.setAdapter(adapter_windowcolor);

			String windowcolor = MainActivity.settings.getString(
					"saved_windowcolor", "藍");
			adapter_windowcolor.setDropDownViewResource(R.layout.myspinner);

			// 依照saved_windowcolor設定顯示

			if (windowcolor.equals("藍")) {
				sp_windowcolor.setSelection(0);
			} else if (windowcolor.equals("紅")) {
				sp_windowcolor.setSelection(1);
			} else if (windowcolor.equals("綠")) {
				sp_windowcolor.setSelection(2);
			} else if (windowcolor.equals("橘")) {
				sp_windowcolor.setSelection(3);
			} else if (windowcolor.equals("黑")) {
				sp_windowcolor.setSelection(4);
			} else if (windowcolor.equals("紫")) {
				sp_windowcolor.setSelection(5);
			} else if (windowcolor.equals("灰")) {
				sp_windowcolor.setSelection(6);
			} else if (windowcolor.equals("自動")) {
				sp_windowcolor.setSelection(7);
			}

			sp_windowcolor
					.setOnItemSelectedListener(new OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							sp_windowcolor.setSelection(position);
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {

						}
					});

			/*
			 * 設定單字視窗TTS是否自動發音
			 */
			final Spinner sp_autovoice = (Spinner) settingDialog
					.findViewById(R.id.sp_autovoice);
			// The labels mean off and on. The default "關閉" selects position 0, and a value
			// matching neither label leaves the selection unchanged.
			final String[] items_autovoice = { "關閉", "開啟" };
			final ArrayAdapter<String> adapter_autovoice = new ArrayAdapter<String>(
					getActivity(), R.layout.myspinner, items_autovoice);
			sp_autovoice.setAdapter(adapter_autovoice);

			String autovoice = MainActivity.settings.getString(
					"saved_autovoice", "關閉");
			adapter_autovoice.setDropDownViewResource(R.layout.myspinner);

			// 依照saved_autovoice設定顯示
			if (autovoice.equals("關閉")) {
				sp_autovoice.setSelection(0);
			} else if (autovoice.equals("開啟")) {
				sp_autovoice.setSelection(1);
			}

			sp_autovoice.setOnItemSelectedListener(new OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					sp_autovoice.setSelection(position);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});

			// Parses the two numbers, stores them, reschedules the alarm if the service is on,
			// then maps each spinner position back to its stored string.
			btn_setup.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					try {
						// Frequency is parsed first. If it succeeds but the duration is empty or
						// not a number, the window_frequency field already holds the new value
						// while nothing is stored, because the return comes before any commit.
						// There is no range check, so 0 or negative numbers are stored as typed.
						window_frequency = Integer.parseInt(edit_frequency
								.getText().toString());
						window_duration = Integer.parseInt(edit_duration.getText()
								.toString());
					} catch (NumberFormatException e) {
						Toast.makeText(getActivity(), "請輸入單字卡顯示與間隔秒數",
								Toast.LENGTH_SHORT).show();
						return;
					}
					MainActivity.settings.edit()
							.putInt("window_frequency", window_frequency)
							.commit();
					MainActivity.settings.edit()
							.putInt("window_duration", window_duration)
							.commit();

					// Rescheduling happens only while the service is enabled. For example, a
					// frequency of 45 is passed as 45000.
					if (MainActivity.settings.getBoolean("AlarmEnabled", false)) {
						CommonOperation.SetAlarm(getActivity(),
								window_frequency * 1000);
					}

					// The positions are written back as the same codes that were read when the
					// dialog opened: 0 becomes "g" and 1 becomes "y".
					if (sp_webdict.getSelectedItemPosition() == 0) {
						MainActivity.settings.edit()
								.putString("saved_webdict", "g").commit();
					} else if (sp_webdict.getSelectedItemPosition() == 1) {
						MainActivity.settings.edit()
								.putString("saved_webdict", "y").commit();
					}

					if (sp_windowcolor.getSelectedItemPosition() == 0) {
						MainActivity.settings.edit()
								.putString("saved_windowcolor", "藍").commit();
					} else if (sp_windowcolor.getSelectedItemPosition() == 1) {
						MainActivity.settings.edit()
								.putString("saved_windowcolor", "紅").commit();
					} else if (sp_windowcolor.getSelectedItemPosition() == 2) {
						MainActivity.settings.edit()
								.putString("saved_windowcolor", "綠").commit();
					} else if (sp_windowcolor.getSelectedItemPosition() == 3) {
						MainActivity.settings.edit()
								.putString("saved_windowcolor", "橘").commit();
					} else if (sp_windowcolor.getSelectedItemPosition() == 4) {
						MainActivity.settings.edit()
								.putString("saved_windowcolor", "黑").commit();
					} else if (sp_windowcolor.getSelectedItemPosition() == 5) {
						MainActivity.settings.edit()
								.putString("saved_windowcolor", "紫").commit();
					} else if (sp_windowcolor.getSelectedItemPosition() == 6) {
						MainActivity.settings.edit()
								.putString("saved_windowcolor", "灰").commit();
					} else if (sp_windowcolor.getSelectedItemPosition() == 7) {
						MainActivity.settings.edit()
								.putString("saved_windowcolor", "自動").commit();
					}

					if (sp_shownotification.getSelectedItemPosition() == 0) {
						MainActivity.settings.edit()
								.putString("saved_shownotification", "show")
								.commit();
					} else if (sp_shownotification.getSelectedItemPosition() == 1) {
						// Choosing hide also removes the current notification at once. Choosing
						// show creates none here; the row listener creates one when it turns the
						// service on.
						MainActivity.settings.edit()
								.putString("saved_shownotification", "hide")
								.commit();

						CommonOperation.cancelNotification(getActivity());
					}

					if (sp_txtsize.getSelectedItemPosition() == 0) {
						MainActivity.settings.edit()
								.putString("saved_windowtxtsize", "小").commit();
					} else if (sp_txtsize.getSelectedItemPosition() == 1) {
						MainActivity.settings.edit()
								.putString("saved_windowtxtsize", "中").commit();
					} else if (sp_txtsize.getSelectedItemPosition() == 2) {
						MainActivity.settings.edit()
								.putString("saved_windowtxtsize", "大").commit();
					}

					if (sp_autovoice.getSelectedItemPosition() == 0) {
						MainActivity.settings.edit()
								.putString("saved_autovoice", "關閉").commit();
					} else if (sp_autovoice.getSelectedItemPosition() == 1) {
						MainActivity.settings.edit()
								.putString("saved_autovoice", "開啟").commit();
					}
					
					// The keyboard is hidden and focus cleared from both number fields, but the
					// dialog stays open until cancel is pressed.
					MyUtility.HideKeyboard(getActivity());

					Toast.makeText(getActivity(), "設定完成", Toast.LENGTH_SHORT)
							.show();
					edit_duration.clearFocus();
					edit_frequency.clearFocus();

				}
			});

			// Shown only after every widget has been filled and given its listener.
			settingDialog.show();
		}
	}

	/**
	 * Must run after mview is inflated, because it adds the ad to the adviewcontainer
	 * RelativeLayout found in mview. It creates a centred medium-rectangle AdView and starts
	 * loading an ad at once.
	 */
	void SetupAD() {
		/* AD部分 */
		mAdView = new AdView(getActivity());
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
        mAdView.setLayoutParams(lp);
		mAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
		mAdView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		/* AdView 塞到Relativelayout */
		RelativeLayout rlayout = (RelativeLayout) mview
				.findViewById(R.id.adviewcontainer);
		rlayout.addView(mAdView);

		AdRequest adRequest = new AdRequest.Builder().build();

		mAdView.loadAd(adRequest);
	}

	@Override
	public void onPause() {
		// Pauses the ad before the fragment's own pause, mirroring onResume.
		mAdView.pause();
		super.onPause();
	}

	@Override
	public void onResume() {
		// canDrawOverlays exists only from API 23, hence the check for versions above
		// LOLLIPOP_MR1. The prompt appears on every resume while the permission is missing,
		// including the resume after returning from the settings page.
		if (Build.VERSION.SDK_INT>Build.VERSION_CODES.LOLLIPOP_MR1 && !Settings.canDrawOverlays(getActivity())) {
			requestDrawOverlays();
		}
		mAdView.resume();
		super.onResume();
	}

	private void requestDrawOverlays() {
		// The isShowing check keeps repeated resumes from showing the same dialog twice.
		if (!topalertdialog.isShowing()) {
			topalertdialog.show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is ignored. The outcome comes from asking canDrawOverlays again after the
		// settings page returns.
		if (requestCode == OVERLAY_PERMISSION_REQ_CODE && Build.VERSION.SDK_INT>Build.VERSION_CODES.LOLLIPOP_MR1) {
			if (!Settings.canDrawOverlays(getActivity())) {
				Toast.makeText(getActivity(), "單字卡視窗所需權限未開啟，單字卡視窗將無法顯示",
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(getActivity(), "單字卡視窗所需權限已開啟",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/* 安排服務砰砰作的操作 */
	class OnClickListener_service implements OnClickListener {

		@Override
		 public void onClick(View v) {

		// The ToggleButton has already switched its checked state before onClick runs. When on,
		// the first alarm is scheduled with 5000, AlarmEnabled is stored as true and the service
		// starts. When off, the alarm and notification are cancelled, the flag is stored as false
		// and the service stops.
		if(tbtn_alarm.isChecked()){
		 CommonOperation.SetAlarm(getActivity(), 5000);
		 showSuperToast("服務啟動");

		 MainActivity.settings.edit()
		 .putBoolean("AlarmEnabled", true).commit();
	
		 getActivity().startService(
		 new Intent(getActivity(), BackgroundService.class));
		
		 }else{
		 CommonOperation.CancelAlarm(getActivity());
		 CommonOperation.cancelNotification(getActivity());
		 MainActivity.settings.edit()
		 .putBoolean("AlarmEnabled", false).commit();
		 getActivity().stopService(
		 new Intent(getActivity(), BackgroundService.class));
		 }

		}
	}

	/* 按到ll就會使tb反向切換 */
	class OnClickListener_service_inverse implements OnClickListener {

		@Override
		public void onClick(View v) {
			// A row tap inverts the toggle in code, because the toggle itself was not clicked, and
			// then uses the new state.
			boolean reverse = !tbtn_alarm.isChecked();
			tbtn_alarm.setChecked(reverse);

		// This is the same on/off work as OnClickListener_service. In addition, it sets up the
		// notification bar when saved_shownotification is "show", which is also the default when
		// the key is absent.
		if(tbtn_alarm.isChecked()){
		 CommonOperation.SetAlarm(getActivity(), 5000);
		 showSuperToast("服務啟動");

		 /* setup notification bar */
		 if (MainActivity.settings.getString("saved_shownotification",
		 "show").equals("show")) {
		 CommonOperation.SetupNotificationBar(getActivity());
		 }
		 MainActivity.settings.edit()
		 .putBoolean("AlarmEnabled", true).commit();
	
		 getActivity().startService(
		 new Intent(getActivity(), BackgroundService.class));
		
		 }else{
		 // Turning off cancels the notification even when none was set up, and stores the flag
		 // before stopping the service.
		 CommonOperation.CancelAlarm(getActivity());
		 CommonOperation.cancelNotification(getActivity());
		 MainActivity.settings.edit()
		 .putBoolean("AlarmEnabled", false).commit();
		 getActivity().stopService(
		 new Intent(getActivity(), BackgroundService.class));
		 }

		}
	}

}
