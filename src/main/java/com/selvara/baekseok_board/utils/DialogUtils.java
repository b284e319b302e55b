/*
 * Shows the app's toasts and dialogs through one shared instance. The instance owns a single
 * spinner progress dialog that the show and dismiss calls pair on. The bar progress dialog and the
 * custom dialog are returned to the caller, who has to dismiss them. The titled dialogs are
 * DialogFragments added to the activity's support fragment manager under one tag.
 */
package com.selvara.baekseok_board.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.selvara.baekseok_board.R;
import com.selvara.baekseok_board.db.MessageDTO;
import com.selvara.baekseok_board.dialog.Fm_Dlg_Default;
import com.selvara.baekseok_board.gcm.AlarmPreferencesHelper;

public class DialogUtils {
	private static final DialogUtils instance = new DialogUtils();
	/**
	 * Only the spinner dialog is tracked here; showProgressBarDialog's dialogs are not.
	 */
	private ProgressDialog progressDialog;

	public static DialogUtils getInstance() {
		return instance;
	}

	public void showToast(Context context, int strId) {
		Toast.makeText(context, strId, Toast.LENGTH_SHORT).show();
	}

	public void showToast(Context context, String str) {
		Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
	}

	/** One progress dialog at a time: a new one replaces the one showing. */
	public void showProgressDialog(Context context, int strId) {
		// Dismissing first keeps an earlier dialog from being left on screen with no reference
		// left to close it.
		dismissProgressDialog();
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(context.getString(strId));
		// Back and outside touches do not close it, so only dismissProgressDialog does.
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	public void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
		// Cleared even when the dialog is not showing, so a later dismiss does nothing.
		progressDialog = null;
	}

	public ProgressDialog showProgressBarDialog(Context context, int strId) {
		ProgressDialog dlg = new ProgressDialog(context);
		// The horizontal style shows a bar that the caller advances on the returned dialog.
		dlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dlg.setMessage(context.getString(strId));
		dlg.setCancelable(false);
		dlg.show();
		return dlg;
	}

	public Dialog showCustomDialog(Context context, View view) {
		Dialog dlg = new Dialog(context);
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlg.setContentView(view);
		dlg.show();
		return dlg;
	}

	public Fm_Dlg_Default showSingleDialog(FragmentActivity activity, int titleId, int bodyId, boolean isCancelable,
			Fm_Dlg_Default.DlgSingleListener listener) {
		// A body taken from a resource is always treated as plain text, not HTML.
		return showSingleDialog(activity, titleId, activity.getString(bodyId), false, isCancelable, listener);
	}

	public Fm_Dlg_Default showSingleDialog(FragmentActivity activity, int titleId, String body, boolean isHtml,
			boolean isCancelable, Fm_Dlg_Default.DlgSingleListener listener) {
		return show(activity, Fm_Dlg_Default.newInstance(titleId, body, isHtml, isCancelable, Fm_Dlg_Default.ShowButton.Single), listener);
	}

	public Fm_Dlg_Default showYesNoDialog(FragmentActivity activity, int titleId, String body, boolean isHtml,
			Fm_Dlg_Default.DlgYesNoListener listener) {
		// Yes/no dialogs are always cancelable.
		return show(activity, Fm_Dlg_Default.newInstance(titleId, body, isHtml, true, Fm_Dlg_Default.ShowButton.Double), listener);
	}

	/**
	 * Single and yes/no listeners are both passed here as a DlgTripleListener, so both types must
	 * be assignable to it.
	 */
	private Fm_Dlg_Default show(FragmentActivity activity, Fm_Dlg_Default dlg, Fm_Dlg_Default.DlgTripleListener listener) {
		dlg.setOnClickListener(listener);
		dlg.show(activity.getSupportFragmentManager(), "Fm_Dlg_Default");
		return dlg;
	}

	/** Toast for an arrived comment: the sender, plus the comment when the preview setting is on. */
	public void showToastForAlarm(Context context, MessageDTO msg) {
		View v = LayoutInflater.from(context).inflate(R.layout.layout_toast_for_current, null);
		// The sender name is colored through HTML. The comment is appended after four spaces only
		// when previews are allowed.
		String text = "<font color='#33B5E5'>" + msg.name + "</font>";
		if (AlarmPreferencesHelper.getPreviewSetting(context))
			text += "    " + ViewUtil.removeGarbegeBubbleWord(context, msg.content);
		((TextView) v.findViewById(R.id.tvMsg)).setText(Html.fromHtml(text));
		// The layout's count field is hidden because this toast shows a single message.
		v.findViewById(R.id.tvCount).setVisibility(View.GONE);
		Toast toast = new Toast(context);
		toast.setView(v);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.show();
	}
}
