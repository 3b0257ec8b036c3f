/*
 * A non-cancelable dialog fragment with an icon, title, message, and OK and cancel buttons, built
 * on the dialog_back_press_confirm layout. Callers fill its fields through the setters.
 * onCreateDialog then copies whatever was set into the inflated view and leaves the layout's own
 * content for anything left unset. A button without a listener just dismisses the fragment.
 */
package com.landavo.base.v5.util;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.landavo.base.v5.R;

/**
 * Title, message, icon and listeners are read only in onCreateDialog, so they must be set before
 * the dialog is shown. The instance is retained, so they stay when the screen is recreated.
 */
public class CustomPopup extends DialogFragment {
	
	String title;
	String message;
	/**
	 * -1 marks no icon, leaving the layout's default image.
	 */
	@DrawableRes int iconImage=-1;
	Dialog alertDialog;
	android.view.View.OnClickListener okButtonHandler;
	android.view.View.OnClickListener canceLButtonHandler;
	/**
	 * Default for either button when no listener was set.
	 */
	View.OnClickListener dismissListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			dismiss();
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
	}

	@Override
	public void onDestroyView() {
		// Only the view goes with a recreated screen: the dialog must not report a dismissal.
		if (getDialog() != null && getRetainInstance()) {
			getDialog().setDismissMessage(null);
		}
		super.onDestroyView();
	}

	@NonNull
	@Override	
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		alertDialog = new Dialog(getActivity(), R.style.transparent_dialog_borderless);
		// Both the dialog and the fragment are made non-cancelable, so back press and outside
		// touches do not close it; only the buttons can.
		alertDialog.setCancelable(false);
		setCancelable(false);
		
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
        View customContent = inflater.inflate(R.layout.dialog_back_press_confirm, null);
        alertDialog.setContentView(customContent);

        if(iconImage != -1){
        	ImageView imageView = customContent.findViewById(R.id.popup_icon);
        	imageView.setImageResource(iconImage);
        }
        if(title != null){
        	TextView popupTitle = customContent.findViewById(R.id.popup_title);
        	popupTitle.setText(title);
        }
        if(message != null){
        	TextView popupMessage =customContent.findViewById(R.id.popup_message);
        	popupMessage.setText(message);
        }
        if(okButtonHandler !=null)
        {
        	// A custom listener replaces dismissal, so it must call dismiss itself if the popup
        	// should close.
        	customContent.findViewById(R.id.popup_ok_btn).setOnClickListener(okButtonHandler);
        }
        else
        {
        	customContent.findViewById(R.id.popup_ok_btn).setOnClickListener(dismissListener);
        }
        if(canceLButtonHandler !=null)
        {
        	customContent.findViewById(R.id.popup_cancel_btn).setOnClickListener(canceLButtonHandler);
        }
        else
        {
        	customContent.findViewById(R.id.popup_cancel_btn).setOnClickListener(dismissListener);
        }
        return alertDialog;
	}
	
	/**
	 * Pass null to fall back to plain dismissal.
	 */
	public void setOKBtnListener(android.view.View.OnClickListener listener) {
		okButtonHandler = listener;		
	}
	
	public void setCancelBtnListener(android.view.View.OnClickListener listner) {
		canceLButtonHandler = listner;		
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}

	@SuppressWarnings("unused")
	public void setIcon(@DrawableRes int iconImage) {
		this.iconImage = iconImage;
	}


}
