/*
 * Base for activities without a title bar. It registers each instance with AppManager on create
 * and removes it on destroy, and tells NetLibApi the phone is awake or asleep as the app leaves
 * and returns. It also offers helpers for a progress dialog, a one-button confirm dialog, a
 * two-button select dialog, a bottom delete popup and toasts, all of which return quietly once the
 * activity is finishing. Each kind of dialog has a boolean flag that blocks a second one while the
 * first is open. Each flag is cleared only in that dialog's own button, cancel or dismiss handlers
 * shown here.
 */
package com.rallador.flemwifi.ui;

import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.Toast;

import com.rallador.flemwifi.MApplication;
import com.rallador.flemwifi.R;
import com.rallador.flemwifi.api.NetLibApi;
import com.rallador.flemwifi.sdk.widget.MAlertDialog;
import com.rallador.flemwifi.sdk.widget.MProgressDialog;
import com.rallador.flemwifi.utils.AppManager;
import com.rallador.flemwifi.utils.StringUtil;
import com.rallador.rec.netlib.constants.NetworkLibConstants.PhoneSleepStatus;

/**
 * 不带titlebar的基Activity
 */
public abstract class NoTitleBaseActivity extends FragmentActivity {

	/**
	 * Only one progress dialog is referenced at a time; showing a new one dismisses the previous
	 * one first.
	 */
	private MProgressDialog progressDialog;
	/**
	 * Shared by confirm and select dialogs; each button handler dismisses whichever dialog this
	 * field holds when it is clicked.
	 */
	private MAlertDialog alertDialog;
	private PopupWindow mConfirmDeleteWindow;
	/**
	 * Set only by the cancelable progress overload and cleared by its cancel or by
	 * dismissProgressDialog.
	 */
	private boolean progressIsShow = false;
	private boolean deleteWindowIsShow = false;
	/**
	 * Confirm and select dialogs use separate flags, so one kind never blocks the other.
	 */
	private boolean alertDialogIsShow = false;
	private boolean selectedDialogIsShow = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before any content is set, which is why this runs
		// before subclasses call setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		AppManager.getInstance().addActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Wake-up is reported only when the app was marked inactive, so returning from the
		// background sends it once, not on every resume.
		if (!MApplication.getInstance().isAppActive()) {
			MApplication.getInstance().setAppActive(true);
			NetLibApi.getInstance().setPhoneSleep(PhoneSleepStatus.PHONE_WAKE_UP);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Sleep is reported only when isAppOnForeground returns false, which pairs with the
		// inactive flag read in onResume.
		boolean isForeground = MApplication.getInstance().isAppOnForeground();
		if (!isForeground) {
			MApplication.getInstance().setAppActive(false);
			NetLibApi.getInstance().setPhoneSleep(PhoneSleepStatus.PHONE_SLEEP);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getInstance().finishActivity(this);
		// dismissProgressDialog does nothing once finishing, so the dialog is closed here.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	public void showProgressDialog(int resId) {
		if (!isFinishing()) {
			showProgressDialog(getString(resId));
		}
	}

	/**
	 * Unlike the cancelable overload, this one ignores progressIsShow and always replaces the
	 * current dialog.
	 */
	public void showProgressDialog(String message) {
		if (!isFinishing()) {
			// One progress dialog at a time: an earlier one is closed, not lost.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			progressDialog = new MProgressDialog(this);
			progressDialog.setMessage(message);
		}
	}

	public void showProgressDialog(int resId, final OnCancelListener listener) {
		if (!isFinishing()) {
			showProgressDialog(getString(resId), listener);
		}
	}

	public void showProgressDialog(String message, final OnCancelListener listener) {
		if (!isFinishing()) {
			// A second cancelable request while one is open is dropped, even if its message
			// differs.
			if (progressIsShow)
				return;
			progressIsShow = true;
			if (progressDialog != null) { // an earlier message-only dialog is closed, not lost
				progressDialog.dismiss();
			}
			progressDialog = new MProgressDialog(this);
			progressDialog.setCancleListener(new OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					// The listener is called unconditionally, so callers of this overload must
					// pass a non-null one.
					progressIsShow = false;
					listener.onCancel(dialog);
				}
			});
			progressDialog.setMessage(message);
		}
	}

	public void dismissProgressDialog() {
		if (!isFinishing()) {
			progressIsShow = false;
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
	}

	/**
	 * 显示确认对话框
	 * 
	 * @param resId
	 * @param confirmListener
	 */
	public void showConfirmDialog(int resId, final OnClickListener confirmListener) {
		if (!isFinishing()) {
			showConfirmDialog(getString(resId), confirmListener);
		}
	}

	public void showConfirmDialog(String title, final OnClickListener confirmListener) {
		if (!isFinishing()) {
			// A confirm request made while one is already open is dropped together with its
			// listener.
			if (alertDialogIsShow)
				return;
			alertDialogIsShow = true;
			alertDialog = new MAlertDialog(this);
			alertDialog.setTitle(title);
			// The single OK button is set through setNegativeButton with its own single-button
			// drawable.
			alertDialog.setNegativeButton(getString(R.string.label_ok), R.drawable.dialog_single_ok, new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The flag is cleared before the caller's listener runs, so that listener may
					// open another confirm dialog.
					alertDialog.dismiss();
					alertDialogIsShow = false;
					if (confirmListener != null) {
						confirmListener.onClick(v);
					}
				}
			});
		}
	}

	public void showSelectDialog(int resId, final OnClickListener confirmListener, final OnClickListener cancelListener) {
		if (!isFinishing()) {
			// These overloads fill in the default OK and Cancel labels and then delegate to the
			// full version.
			showSelectDialog(getString(resId), getString(R.string.label_ok), getString(R.string.label_cancel), confirmListener, cancelListener);
		}
	}

	public void showSelectDialog(String title, final OnClickListener confirmListener, final OnClickListener cancelListener) {
		if (!isFinishing()) {
			showSelectDialog(title, getString(R.string.label_ok), getString(R.string.label_cancel), confirmListener, cancelListener);
		}
	}

	public void showSelectDialog(int resId, int confirmResId, int cancelResId, final OnClickListener confirmListener, final OnClickListener cancelListener) {

		if (!isFinishing()) {
			showSelectDialog(getString(resId), getString(confirmResId), getString(cancelResId), confirmListener, cancelListener);
		}
	}

	public void showSelectDialog(String title, String confirmLabel, String cancelLabel, final OnClickListener confirmListener,
			final OnClickListener cancelListener) {
		if (!isFinishing()) {
			if (selectedDialogIsShow)
				return;
			selectedDialogIsShow = true;
			alertDialog = new MAlertDialog(this);
			alertDialog.setTitle(title);
			alertDialog.setPositiveButton(confirmLabel, R.drawable.dialog_ok, new OnClickListener() {

				@Override
				public void onClick(View v) {
					// In both buttons the flag is reset before the callback, so a callback can
					// open a new select dialog.
					alertDialog.dismiss();
					selectedDialogIsShow = false;
					if (confirmListener != null) {
						confirmListener.onClick(v);
					}

				}
			});
			alertDialog.setNegativeButton(cancelLabel, R.drawable.dialog_cancle, new OnClickListener() {

				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
					selectedDialogIsShow = false;
					if (cancelListener != null) {
						cancelListener.onClick(v);
					}

				}
			});
		}

	}

	/**
	 * 短时间提示
	 * 
	 * @param pResId
	 */
	public void showShortToast(int pResId) {
		if (!isFinishing()) {
			showShortToast(getString(pResId));
		}
	}

	/**
	 * 短时间提示
	 * 
	 * @param pMsg
	 */
	public void showShortToast(String pMsg) {
		if (!isFinishing()) {
			// An empty message, for example an error code with no text, produces no toast.
			if (!StringUtil.isEmpty(pMsg)) {
				Toast.makeText(this, pMsg, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 长时间提示
	 * 
	 * @param pMsg
	 */
	public void showLongToast(String pMsg) {
		if (!isFinishing()) {
			if (!StringUtil.isEmpty(pMsg)) {
				Toast.makeText(this, pMsg, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * 长时间提示
	 * 
	 * @param pResId
	 */
	public void showLongToast(int pResId) {
		if (!isFinishing()) {
			showLongToast(getString(pResId));
		}
	}

	/**
	 * 显示确认删除对话框
	 * 
	 * @param contentView
	 * @param locationView
	 */
	public void showConfirmDeleteDialog(View contentView, View locationView) {
		if (!isFinishing()) {
			// This overload does not check deleteWindowIsShow itself; the three-argument overload
			// guards it and then calls here.
			mConfirmDeleteWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// A background together with focus lets the popup close on an outside touch or Back,
			// which runs the dismiss listener and clears the flag.
			mConfirmDeleteWindow.setBackgroundDrawable(new BitmapDrawable());
			mConfirmDeleteWindow.setFocusable(true);
			mConfirmDeleteWindow.showAtLocation(locationView, Gravity.BOTTOM, 0, 0);
			mConfirmDeleteWindow.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss() {
					deleteWindowIsShow = false;
				}
			});
		}
	}

	/**
	 * 关闭删除确认对话框
	 */
	public void dismissConfirmDeleteWindow() {
		if (!isFinishing()) {
			deleteWindowIsShow = false;
			if (mConfirmDeleteWindow != null) {
				mConfirmDeleteWindow.dismiss();
				// Clearing the reference means a repeated call does not dismiss the same window
				// again.
				mConfirmDeleteWindow = null;
			}
		}
	}

	/**
	 * 显示删除确认对话框
	 * 
	 * @param locationView
	 * @param confirmListener
	 * @param cancelListener
	 */
	public void showConfirmDeleteDialog(View locationView, final OnClickListener confirmListener, final OnClickListener cancelListener) {
		if (!isFinishing()) {
			if (deleteWindowIsShow)
				return;
			deleteWindowIsShow = true;
			// The delete layout must contain buttons with ids cancel and confirm, or the
			// findViewById calls below return null.
			View deleteView = LayoutInflater.from(this).inflate(R.layout.layout_delete, null);
			Button cancel = (Button) deleteView.findViewById(R.id.cancel);
			Button confirm = (Button) deleteView.findViewById(R.id.confirm);
			cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dismissConfirmDeleteWindow();
					deleteWindowIsShow = false;
					if (cancelListener != null) {
						cancelListener.onClick(v);
					}
				}
			});

			confirm.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dismissConfirmDeleteWindow();
					deleteWindowIsShow = false;
					if (confirmListener != null) {
						confirmListener.onClick(v);
					}
				}
			});
			// The inflated view is handed to the two-argument overload, which builds and shows the
			// popup at the bottom of locationView.
			showConfirmDeleteDialog(deleteView, locationView);
		}

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// After state is restored, the app's launch activity is started with CLEAR_TOP, so the
		// user lands back on the entry screen.
		Intent intent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
}
