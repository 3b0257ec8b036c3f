/*
 * Starts the system crop activity on an image file and reports whether it could be launched; the
 * cropped result comes back to the given activity under RequestCodes.CROP_IMAGE.
 */
package com.landavo.base.v5.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.landavo.base.v5.global.RequestCodes;

import java.io.File;

public class CabImageUtil
{

	/*
	 * Launches the crop activity for the image at the given path.
	 */
	public static boolean performCropImage(Activity activity, Context context, String filePath)
	{
		File newFile = new File(filePath);
		// The authority is the package name plus .provider, so it must match the FileProvider
		// declared for the app.
		Uri fileUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", newFile);
		if (fileUri != null) {
			try {
				// Grants the camera package read and write access to the content URI before the
				// intent is sent.
				context.grantUriPermission("com.android.camera", fileUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION|
						Intent.FLAG_GRANT_READ_URI_PERMISSION);

				Intent intent = new Intent("com.android.camera.action.CROP");
				intent.setDataAndType(fileUri, "image/*");
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

				intent.putExtra("crop", "true");
				// Requests a 1:1 crop scaled to 480 by 480 pixels, saved as PNG.
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);
				intent.putExtra("scale", true);
				intent.putExtra("outputX", 480);
				intent.putExtra("outputY", 480);

				intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
				try {
					// Output goes to a file URI of the same file, so the crop writes over the
					// source image.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(newFile));
				} catch (Exception ignore) {
				}

				activity.startActivityForResult(intent, RequestCodes.CROP_IMAGE.value);
				return true;
			} catch (ActivityNotFoundException anfe) {
				// Display an error message.
				String errorMessage = "Whoops - your device doesn't support the crop action!";
				Toast toast = Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT);
				toast.show();
			}
		}
		return false;
	}

}
