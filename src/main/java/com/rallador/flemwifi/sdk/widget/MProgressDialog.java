/*
 * Wraps a ProgressDialog that is shown as soon as it is built, then fills its window with a custom
 * layout holding only a message view. dismiss checks isShowing first, so repeated calls do
 * nothing.
 */
package com.rallador.flemwifi.sdk.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.rallador.flemwifi.sdk.R;

public class MProgressDialog {
	
	private ProgressDialog dialog;
	private TextView messageView;

	public MProgressDialog(Context context) {
		dialog = new ProgressDialog(context);
		// Touches outside never close it; back still can, unless made non-cancelable.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.progress_dialog);

		messageView = (TextView) window.findViewById(R.id.message);
	}
	
	public void setMessage(int id) {
		messageView.setVisibility(View.VISIBLE);
		messageView.setText(id);
	}
	
	public void setMessage(String title) {
		messageView.setVisibility(View.VISIBLE);
		messageView.setText(title);
	}
	
	public Window getWindow(){
		return dialog.getWindow();
	}

	public void dismiss() {
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
	}

	public void setCancleListener(DialogInterface.OnCancelListener listener){
		dialog.setCancelable(true);
		// Also enables cancel by back before the listener is attached.
		dialog.setOnCancelListener(listener);
	}
}
