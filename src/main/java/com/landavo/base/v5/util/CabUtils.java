/*
 * Stateless helpers for the booking screens. They give state-based text for the transport subsidy
 * schemes and referral codes, compare version strings, scale map icons and derive a zoom level
 * from a circle radius. They also supply car type icons, hints and panel heights read from
 * resources. Each method uses only its arguments and resources, so the methods can be called in
 * any order.
 */
package com.landavo.base.v5.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.landavo.api.global.CarType;
import com.landavo.base.v5.R;
import com.landavo.base.v5.activity.booking.homescreen.CenteredHomeScreen;
import com.google.android.gms.maps.model.Circle;

import java.util.ArrayList;
import java.util.regex.Pattern;

@SuppressWarnings("RedundantIfStatement")
public class CabUtils {

	/**
	 * State codes are matched exactly and case-sensitively. An unknown code gives an empty string,
	 * and a null code throws NullPointerException from the switch.
	 */
	public static String getACCCText(String state) {
		switch (state) {
			case "VIC":
				return "a MPTP card";
			case "NSW":
				return "TTSS dockets";
			case "ACT":
				return "a TSS Smartcard";
			case "SA":
				return "SATSS dockets";
			case "QLD":
				return "a TSS Smartcard";
			case "NT":
				return "a TAS Smartcard";
			case "TAS":
				return "a TAS Smartcard";
			case "WA":
				return "TUSS vouchers";
			default:
				return "";
		}
	}

	/**
	 * Same states as getACCCText but without the leading article, and SA gives a singular voucher.
	 */
	public static String getACCCSignUpText(String state) {
		switch (state) {
			case "VIC":
				return "MPTP card";
			case "NSW":
				return "TTSS dockets";
			case "ACT":
				return "TSS Smartcard";
			case "SA":
				return "SATSS voucher";
			case "QLD":
				return "TSS Smartcard";
			case "NT":
				return "TAS Smartcard";
			case "TAS":
				return "TAS Smartcard";
			case "WA":
				return "TUSS vouchers";
			default:
				return "";
		}
	}

	/**
	 * Example: 1.10 against 1.9 compares "   1  10" with "   1   9"; the digit sorts after the
	 * space, so the result is positive and 1.10 counts as newer.
	 */
	public static int compare(String v1, String v2) {
		String s1 = normalisedVersion(v1);
		String s2 = normalisedVersion(v2);
		int cmp = s1.compareTo(s2);
		return cmp;
	}

	public static String normalisedVersion(String version) {
		return normalisedVersion(version, ".", 4);
	}

	public static String normalisedVersion(String version, String sep, int maxWidth) {
		// LITERAL makes the separator plain text, so the default dot is not a regex wildcard.
		String[] split = Pattern.compile(sep, Pattern.LITERAL).split(version);
		StringBuilder sb = new StringBuilder();
		for (String s : split) {
			// Each part is left-padded with spaces to maxWidth so numeric parts line up; parts
			// longer than maxWidth are kept whole.
			sb.append(String.format("%" + maxWidth + 's', s));
		}
		return sb.toString();
	}

	public static Bitmap resizeMapIcons(Context context, String iconName) {
		return resizeMapIcons(context, iconName, 1.0);
	}

	/**
	 * Looks up the drawable by name in the app package, then scales both sides by the ratio and
	 * truncates; a 0.5 ratio turns a 95 by 64 icon into 47 by 32.
	 */
	public static Bitmap resizeMapIcons(Context context, String iconName, double resizedRatio) {
		Bitmap imageBitmap = BitmapFactory.decodeResource(context.getResources(),
				context.getResources().getIdentifier(iconName, "drawable", context.getPackageName()));

		double w = imageBitmap.getWidth();
		double h = imageBitmap.getHeight();

		w *= resizedRatio;
		h *= resizedRatio;

		return Bitmap.createScaledBitmap(imageBitmap, (int) w, (int) h, true);

	}

	public static int getZoomLevel(Circle circle) {

		int zoomLevel = 0;
		if (circle != null) {

			double radius = circle.getRadius();

			double scale = radius / 500;

			// Each doubling of the radius lowers zoom by one from 16 at 500 m: 1000 gives 15 and
			// 250 gives 17. A null circle gives zoom 0.
			zoomLevel = (int) (16 - Math.log(scale) / Math.log(2));

		}
		return zoomLevel;
	}

	public static String getReferralCodePrefix(final int SHORT_CODE_LENGTH, String state) {

		switch (state) {
			case "VIC":
				return "V";
			case "SA":
				return "S";
			case "NSW":
				// Only NSW depends on the code length: 8 gives NC, any other length gives N.
				return SHORT_CODE_LENGTH == 8 ? "NC" : "N";
			default:
				return "";

		}
	}

	public static boolean isDigitOnly(String str) {
		// matches needs the whole string to be digits, so an empty string gives false.
		return str.matches("\\d+");
	}

	public static void adjustViewPagerHeightFromFragment(Context ctx, LinearLayout parent, boolean isFragmentActive, boolean isPanelExpanded) {

		ViewGroup.LayoutParams lp = parent.getLayoutParams();

		if (isFragmentActive && isPanelExpanded) {

			lp.height = ctx.getResources().getDimensionPixelSize(R.dimen.view_pager_more_height);

		} else if (isFragmentActive && !isPanelExpanded) {
			lp.height = ctx.getResources().getDimensionPixelSize(R.dimen.view_pager_less_height);

		} else {
			// An inactive fragment gets the no-fragment height whatever the panel state.
			lp.height = ctx.getResources().getDimensionPixelSize(R.dimen.view_pager_no_fragment_height);
		}

		parent.setLayoutParams(lp);


	}


	public static void adjustPanelHeight(CenteredHomeScreen ctx, RecyclerView parent, ArrayList recentPlaces) {
		ViewGroup.LayoutParams lp = parent.getLayoutParams();

		lp.height = ctx.getResources().getDimensionPixelSize(R.dimen.small_recycler_view_height);

		parent.setLayoutParams(lp);
	}

	public static String getMarqueedDisplayName(String displayName) {

		// Wheelchair is cut to six characters (Wheelc...), and other names over eight characters
		// are cut to eight, so Silver Service becomes Silver S...
		if (displayName.equalsIgnoreCase("Wheelchair")) {
			return displayName.substring(0, 6) + "...";
		}
		if (displayName.length() > 8) {
			return displayName.substring(0, 8) + "...";
		}
		return displayName;
	}


	public static Drawable getCarIcon(Context ctx, CarType carType) {
		Drawable img;
		switch (carType) {

			// ANY and unlisted types fall back to the sedan icon. TAXI shares the limo icon, and
			// both wheelchair types share one icon.
			case ANY:
				img = ctx.getResources().getDrawable(R.drawable.car_icon_sedan);
				break;
			case SEDAN:
				img = ctx.getResources().getDrawable(R.drawable.car_icon_sedan);
				break;
			case WAGON:
				img = ctx.getResources().getDrawable(R.drawable.car_icon_wagon);
				break;
			case MAXI:
				img = ctx.getResources().getDrawable(R.drawable.car_icon_maxi);

				break;
			case ONE_WHEELCHAIR:
				img = ctx.getResources().getDrawable(R.drawable.car_icon_wheelchair);

				break;

			case TWO_WHEELCHAIRS:
				img = ctx.getResources().getDrawable(R.drawable.car_icon_wheelchair);

				break;
			case SILVER_SERVICE:
				img = ctx.getResources().getDrawable(R.drawable.car_icon_silver_service);

				break;
			case TAXI:
				img = ctx.getResources().getDrawable(R.drawable.icon_limo);
				break;

			case PRIVATE_HIRE:
				img = ctx.getResources().getDrawable(R.drawable.icon_private_hire);

				break;

			case LIMO:
				img = ctx.getResources().getDrawable(R.drawable.icon_limo);
				break;


			default:
				img = ctx.getResources().getDrawable(R.drawable.car_icon_sedan);

				break;
		}
		return img;
	}

	public static String getHintText(Context ctx, CarType carType) {
		String hint;

		switch (carType) {

			// Only maxi and the wheelchair types have their own hint; every other type gets the
			// default hint.
			case ANY:
				hint = ctx.getResources().getString(R.string.car_type_default_hint_label);
				break;
			case MAXI:
				hint = ctx.getResources().getString(R.string.car_type_maxi_hint_label);

				break;
			case ONE_WHEELCHAIR:
				hint = ctx.getResources().getString(R.string.car_type_wheelchair_hint_label);

				break;

			case TWO_WHEELCHAIRS:
				hint = ctx.getResources().getString(R.string.car_type_wheelchair_hint_label);

				break;


			default:
				hint = ctx.getResources().getString(R.string.car_type_default_hint_label);
				break;
		}

		return hint;
	}
}
