/*
 * Uploads the image bytes in params[0] through the user client and passes the returned image URL
 * to the callback as UPLOAD_USER_IMAGE. The error text, the client's or the connection-error
 * string on any exception, is set on the caller before the flag is returned. That flag is true
 * when the text is non-empty.
 */
package com.landavo.base.v5.asyctask;

import android.content.Context;
import android.os.AsyncTask;

import com.landavo.api.client.BccUserClient;
import com.landavo.api.ro.BccApiHeader;
import com.landavo.base.v5.R;
import com.landavo.base.v5.global.AsyncTaskType;
import com.landavo.base.v5.global.Utilities;

public class UploadUserImageTask extends AsyncTask < byte[], Void, Boolean > {

	private Context context = null;
	private AsyncTaskCallback caller = null;
	/**
	 * Empty until the upload returns, so a failed request hands the callback an empty string.
	 */
	String imgUrl = "";

	public UploadUserImageTask(Context context, AsyncTaskCallback caller) {
		this.context = context;
		this.caller = caller;
	}

	@Override
	protected Boolean doInBackground(byte[]... params) {
		String errorMsg = "";
		try {
			BccUserClient userClient = new BccUserClient(Utilities.getServerOption(context));
			BccApiHeader header = Utilities.getBccApiHeader(context);
			imgUrl = userClient.uploadUserImage(header, params[0]);
			errorMsg = userClient.getError();

		} catch (Exception ex) {
			errorMsg = context.getString(R.string.error_connection_error);
		}
		this.caller.setErrorMsg(errorMsg);
		boolean toRet = false;
		if (errorMsg.length() > 0) {
			toRet = true;
		}
		return toRet;
	}

	@Override
	protected void onPostExecute(final Boolean success) {
		if (success != null) {
			caller.handleCallback(imgUrl, AsyncTaskType.UPLOAD_USER_IMAGE, success);
		}
	}

}
