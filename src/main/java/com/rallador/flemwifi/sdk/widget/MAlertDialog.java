/*
 * Wraps an AlertDialog that uses a custom layout with a title, an edit box, a progress row and two
 * text buttons. The constructor shows the dialog at once and then sets the window's content view.
 * That order matters, because AlertDialog installs its own content when first shown, which would
 * replace a layout set earlier. Each setter makes its own section visible, so callers configure
 * only the parts they need after construction. The vertical divider between the buttons appears
 * only once both buttons have been set.
 */
package com.rallador.flemwifi.sdk.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallador.flemwifi.sdk.R;

public class MAlertDialog {

    private AlertDialog dialog;
    private TextView titleView;
    private LinearLayout editLayout;
    private EditText editName;
    private ProgressBar mProgressBar;
    private TextView mPercent;
    private TextView tvOK,tvCancel;
    private View view_line,view_line_vertical;
    private RelativeLayout progressLayout;

    public MAlertDialog(Context context) {
        // Without the flag the dialog starts non-cancelable, so back does not close it.
        initView(context,false);
    }

    public MAlertDialog(Context context, boolean cancleable) {
        initView(context,cancleable);
    }

    private void initView(Context context, boolean cancleable) {
        dialog = new AlertDialog.Builder(context).create();
        dialog.setCancelable(cancleable);
        // Touching outside never dismisses, even when the dialog was built cancelable.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.alertdialog);

        // Views are looked up through the window, because the layout was set there and not through
        // the builder.
        editLayout = (LinearLayout) window.findViewById(R.id.layout_edit);
        editName = (EditText) window.findViewById(R.id.name);
        titleView = (TextView) window.findViewById(R.id.title);
        tvOK = (TextView) window.findViewById(R.id.tv_ok);
        tvCancel = (TextView) window.findViewById(R.id.tv_cancel);
        view_line = window.findViewById(R.id.view_line);
        view_line_vertical = window.findViewById(R.id.line_vertical);
        progressLayout = (RelativeLayout)window.findViewById(R.id.layout_progress);
        mProgressBar = (ProgressBar)window.findViewById(R.id.progress_bar);
        mPercent = (TextView) window.findViewById(R.id.progress_percent);
    }

    public void setTitle(int id) {
        titleView.setVisibility(View.VISIBLE);
        // The int is taken as a string resource id, not a number to display.
        titleView.setText(id);
    }

    public void setTitle(String title) {
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(title);
    }
    public void setTitleGravity(int gravity){
        titleView.setGravity(gravity);
    }

    public void setEdit(int id) {
        editLayout.setVisibility(View.VISIBLE);
        // As with setTitle(int), the argument is a string resource id.
        editName.setText(id);
    }

    public void setEdit(String name){
        editLayout.setVisibility(View.VISIBLE);
        editName.setText(name);
    }

    public String getEdit() {
        return editName.getText().toString();
    }

    public void setEditHint(String name) {
        editLayout.setVisibility(View.VISIBLE);
        editName.setHint(name);
    }

    public void setProgress(int num){
        progressLayout.setVisibility(View.VISIBLE);
        mProgressBar.setProgress(num);
        // The label is built from num directly, so setProgress(45) moves the bar to 45 and shows
        // "45%".
        mPercent.setText(num + "%");
    }
    public int getProgress(){
        return mProgressBar.getProgress();
    }

    public void setOnCancleListener(DialogInterface.OnCancelListener listener) {
        dialog.setOnCancelListener(listener);
    }

    public void setPositiveButton(String text, int background, View.OnClickListener listener) {
        view_line.setVisibility(View.VISIBLE);
        // Checking the other button makes the divider appear whichever button is set second, so
        // the call order does not matter.
        if(tvCancel.getVisibility() == View.VISIBLE)
            view_line_vertical.setVisibility(View.VISIBLE);
        tvOK.setVisibility(View.VISIBLE);
        tvOK.setText(text);
        // background is a drawable resource id applied to the button view.
        tvOK.setBackgroundResource(background);
        tvOK.setOnClickListener(listener);
    }

    /**
     * Mirrors setPositiveButton for the cancel-side view.
     */
    public void setNegativeButton(String text, int background, View.OnClickListener listener) {
        view_line.setVisibility(View.VISIBLE);
        if(tvOK.getVisibility() == View.VISIBLE)
            view_line_vertical.setVisibility(View.VISIBLE);
        tvCancel.setVisibility(View.VISIBLE);
        tvCancel.setText(text);
        tvCancel.setBackgroundResource(background);
        tvCancel.setOnClickListener(listener);
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void show() {
        dialog.show();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public Window getWindow(){
        return dialog.getWindow();
    }

    /**
     * Unlike setOnCancleListener, which leaves the back behaviour chosen at construction, this
     * also makes the dialog cancelable.
     */
    public void setCancleListener(DialogInterface.OnCancelListener listener) {
        dialog.setCancelable(true);
        dialog.setOnCancelListener(listener);
    }
}
