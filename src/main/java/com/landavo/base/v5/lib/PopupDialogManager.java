/*
 * Keeps at most one alert dialog and one progress dialog for an Activity context, held in aDialog
 * and waitDialog. Every public show method first dismisses the previous dialog of its kind, then
 * builds a new one. The info, error, confirm and choice variants all go through showAlertDialog
 * and hideAlertDialog. Dialogs are shown only while the Activity is neither destroyed nor
 * finishing.
 */
package com.landavo.base.v5.lib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.landavo.api.global.LibUtilities;
import com.landavo.base.v5.R;

public class PopupDialogManager {
	private Context context;
	private ProgressDialog waitDialog;
	private AlertDialog aDialog;

	public PopupDialogManager(Context context) {
		this.context = context;
	}

	private
	void showAlertDialog(String title, String message, String btnPositive, String btnNegative,
	                     DialogInterface.OnClickListener popupListenerPositive,
	                     DialogInterface.OnClickListener popupListenerNegative) {
 		// Dismiss any earlier alert first, so aDialog refers to only one dialog at a time.
 		hideAlertDialog();
		AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
			builder.setTitle( title == null? "" : title)
						 .setMessage(message == null? "" : message)
						 .setCancelable(false);

		// A null or blank label falls back to "OK", so the alert always has a positive button.
		if( LibUtilities.stringIsNullOrEmptyOrBlank( btnPositive ) == true ){
			btnPositive = "OK";
		}
		// With no listener given, the positive button only dismisses the dialog and clears
		// aDialog.
		if( popupListenerPositive == null ){
			builder.setPositiveButton( btnPositive, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					hideAlertDialog();
				}
			});
		} else {
			builder.setPositiveButton(btnPositive, popupListenerPositive);
		}

		// The negative button is added only for a non-blank label. For example, showInfoMessage
		// passes null, so its alert has a single OK button.
		if(LibUtilities.stringIsNullOrEmptyOrBlank( btnNegative ) == false ){
			if( popupListenerNegative == null ) {
				builder.setNegativeButton( btnNegative,
				                           new DialogInterface.OnClickListener() {
					                           @Override
					                           public void onClick( DialogInterface dialogInterface, int i ) {
						                           hideAlertDialog();
					                           }
				                           }
				);
			} else {
				builder.setNegativeButton( btnNegative, popupListenerNegative );
			}
		}

		aDialog = builder.create();
		aDialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_blackbg_popup);

		// The dialog was just created, so it is not showing yet. If the Activity is gone, it is
		// never shown, but aDialog still holds it until the next hide.
		if( aDialog.isShowing() == false && isActiveActivity(context) ) {
			aDialog.show();
		}
	}

	private
	boolean isActiveActivity(Context context) {
		// Precondition: the context must be an Activity, or this cast throws ClassCastException.
		Activity activity = (Activity)context;
	  return (activity.isDestroyed() == false && activity.isFinishing() == false);
	}

	private
	void hideAlertDialog(){
		if( aDialog != null && aDialog.isShowing()) {
			aDialog.dismiss();
		}
		// The reference is cleared even when the dialog was never shown.
		aDialog = null;
	}

	public void showInfoMessage(String message, DialogInterface.OnClickListener popupListener) {
		showAlertDialog("", message, "OK", null, popupListener, null);
	}
	public void hideInfoMessage() {
		hideAlertDialog();
	}

	public void showErrorMessage(String header, String message, DialogInterface.OnClickListener popupListener) {
		showAlertDialog(header, message, "OK", null, popupListener, null);
	}
	public void hideErrorMessage() {
		hideAlertDialog();
	}

	public void showConfirmMessage(String title, String message, DialogInterface.OnClickListener popupListener) {
		// "Yes" runs the caller's listener. "No" gets the default listener, which only dismisses.
		showAlertDialog(title, message, "Yes", "No", popupListener, null);
	}
	public void hideConfirmMessage() {
		hideAlertDialog();
	}

	public void showChoiceMessage(String title, String message, String positive, String negative,
	                              DialogInterface.OnClickListener popupListenerPositive,
	                              DialogInterface.OnClickListener popupListenerNegative) {
		showAlertDialog(title, message, positive, negative, popupListenerPositive, popupListenerNegative);
	}
	public void hideChoiceMessage() {
		hideAlertDialog();
	}

	/**
	 * Shows a bare spinner with no title or message, styled by WaitDialogSpinnerAlone.
	 */
	public void showWaitMessage() {
		hideWaitMessage();
		waitDialog = new ProgressDialog(context, R.style.WaitDialogSpinnerAlone);
		waitDialog.setCancelable(false);
		waitDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
		if (waitDialog.isShowing() == false && isActiveActivity( context ) ) {
			waitDialog.show();
		}
	}
	public void showWaitMessage(String title, String message, DialogInterface.OnClickListener popupListener) {
		hideWaitMessage();
		waitDialog = new ProgressDialog(context);
		waitDialog.setTitle( (title == null? "" : title ) );
		waitDialog.setMessage( (message == null? "" : message ) );
		waitDialog.setIndeterminate(false);
		waitDialog.setCancelable(false);
		waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// A Cancel button appears only when a listener is supplied.
		if(popupListener != null) {
			waitDialog.setButton(android.content.DialogInterface.BUTTON_NEGATIVE,
			                     "Cancel", popupListener);
		}
		if ( isActiveActivity( context ) ) {
			waitDialog.show();
		}
	}
	public void hideWaitMessage() {
		// The dismiss is skipped once the Activity is destroyed or finishing, but the reference is
		// dropped either way.
		if( waitDialog != null && waitDialog.isShowing() && isActiveActivity(context) ){
			waitDialog.dismiss();
		}
		waitDialog = null;
	}

	public void hideAll() {
		hideWaitMessage();
		hideAlertDialog();
	}
}
