/*
 * Shares posts through Android send intents and separates web browsers from other apps that can
 * open a URL. sharePost takes one of two paths. If the post has a big thumbnail URL and the
 * share_image resource is on, shareFeatureImage downloads the image with Glide, saves it as a JPEG
 * in the public Pictures folder and shares the file. Otherwise the post's title and link are
 * shared as text. On either path, when the limited_sharing resource is on, the chooser's extra
 * entries are limited to a fixed set of social and messaging packages. Image sharing needs storage
 * write permission first. If it is missing, the URL is stored on the activity's intent and a
 * permission request with REQUEST_EXTERNAL_STORAGE is started.
 */
package com.zalverel.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.crashlytics.android.Crashlytics;
import com.zalverel.android.amn.R;
import com.zalverel.application.BaseApplication;
import com.zalverel.object.Post;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ShareUtils {

	/**
	 * This is the intent extra key under which a pending image URL is kept on the activity's
	 * intent while storage permission is requested.
	 */
	public static String EXTRA_IMAGE_URL = "#extra.image.url";

	/**
	 * The browser package list is filled on the first call and reused after that. It is not
	 * refreshed if browsers are later installed or removed.
	 */
	private static ArrayList<String> glistBrowsers = null;

	public static List<String> getWebBrowserList(final Context ctx) {
		if (glistBrowsers != null)
			return glistBrowsers;

		ArrayList<String> results = new ArrayList<>();
		// A plain web URL serves as a probe, and every activity that can view it is counted as a
		// browser.
		Intent webintent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.google.com"));

		List<ResolveInfo> list = ctx.getPackageManager().queryIntentActivities(webintent, 0);

		for (int i = 0; i < list.size(); i++) {
			ResolveInfo info = list.get(i);
			results.add(info.activityInfo.packageName);
		}
		glistBrowsers = results;
		return glistBrowsers;
	}

	/**
	 * Returns the packages that can view the URL but are not in the browser list. When there are
	 * none it returns null, never an empty list.
	 */
	public static List<String> isUrlOpenableWithExternalApp(final Context ctx, final String surl) {
		ArrayList<String> externalApps = new ArrayList<>();

		Intent webintent = new Intent(Intent.ACTION_VIEW, Uri.parse(surl));

		List<ResolveInfo> list = ctx.getPackageManager().queryIntentActivities(webintent, 0);

		for (int i = 0; i < list.size(); i++) {
			ResolveInfo info = list.get(i);
			String packageName = info.activityInfo.packageName;
			boolean isBrowser = false;
			List<String> browsers = ShareUtils.getWebBrowserList(ctx);
			for (int j = 0; j < browsers.size(); j++) {
				if (browsers.get(j).equals(packageName)) {
					isBrowser = true;
					break;
				}
			}
			if (!isBrowser) {
				externalApps.add(packageName);
			}
		}
		return externalApps.size() == 0 ? null : externalApps;
	}

	public static void sharePost(final Activity activity, final Post post) {
		String imageUrl = null;
		// Only the first image's big thumbnail is used, and only when its url is non-empty.
		if (post != null && post.list_images.size() > 0 && post.list_images.get(0).getBig_thumb() != null
				&& post.list_images.get(0).getBig_thumb().url != null
				&& post.list_images.get(0).getBig_thumb().url.length() > 0) {
			imageUrl = post.list_images.get(0).getBig_thumb().url;
		}
		// The share_image resource can turn image sharing off even when a thumbnail exists.
		if (imageUrl != null && BaseApplication.getContext().getResources().getBoolean(R.bool.share_image)) {
			ShareUtils.shareFeatureImage(activity, imageUrl);
		} else {
			sharePostTitleUrl(activity, post);
		}
	}

	public static void sharePostTitleUrl(final Activity activity, final Post post) {
		if (BaseApplication.getContext().getResources().getBoolean(R.bool.limited_sharing)) {
			final Resources resources = activity.getResources();
			Intent emailIntent = new Intent();
			emailIntent.setAction(Intent.ACTION_SEND);
			emailIntent.putExtra(Intent.EXTRA_TEXT, post.title + ":\n" + post.getURL());
			emailIntent.putExtra("EXTRA_URL", post.getURL());
			// The type message/rfc822 makes the chooser's base targets apps that handle mail.
			emailIntent.setType("message/rfc822");
			PackageManager pm = activity.getPackageManager();
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			Intent openInChooser = Intent.createChooser(emailIntent, resources.getString(R.string.msg_share_via));

			// Apps are looked up by what handles plain text, not by the email intent, so social
			// apps are found even though the base intent is mail.
			List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
			List<LabeledIntent> intentList = new ArrayList<>();
			for (int i = 0; i < resInfo.size(); i++) {
				// Extract the label and repackage it in a LabeledIntent
				ResolveInfo ri = resInfo.get(i);
				String packageName = ri.activityInfo.packageName;
				// An email app found here pins the base email intent to that package. If several
				// match, the last one found wins.
				if (packageName.contains("android.email")) {
					emailIntent.setPackage(packageName);
				} else if (packageName.contains("twitter") || packageName.contains("tweetcaster")
						|| packageName.contains("twidroid") || packageName.contains("facebook")
						|| packageName.contains("whatsapp") || packageName.contains("android.gm")) {
					Intent intent = new Intent();
					intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
					intent.setAction(Intent.ACTION_SEND);
					intent.putExtra(Intent.EXTRA_TEXT, post.title + ":\n" + post.getURL());
					intent.putExtra("EXTRA_URL", post.getURL());
					intent.setType("text/plain");
					// Each matching app gets its own explicit intent with its own label and icon,
					// so it shows up as a separate chooser entry.
					intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
				}
			}

			// EXTRA_INITIAL_INTENTS puts these entries at the front of the chooser's list.
			openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new LabeledIntent[intentList.size()]));
			activity.startActivity(openInChooser);
		} else {
			// Without limited sharing, the system chooser lists every app that accepts plain text.
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_TEXT, post.title + ":\n" + post.getURL());
			sendIntent.putExtra("EXTRA_URL", post.getURL());
			sendIntent.setType("text/plain");
			final Resources resources = activity.getResources();
			activity.startActivity(Intent.createChooser(sendIntent, resources.getString(R.string.msg_share_via)));
		}
	}

	public static final int REQUEST_EXTERNAL_STORAGE = 1;
	public static String[] PERMISSIONS_STORAGE = {
			Manifest.permission.WRITE_EXTERNAL_STORAGE
	};

	public static boolean verifyStoragePermissions(Activity activity, String imageUrl) {
		// Check if we have write permission
		int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

		if (permission != PackageManager.PERMISSION_GRANTED) {
			// We don't have permission so prompt the user
			activity.getIntent().putExtra(ShareUtils.EXTRA_IMAGE_URL, imageUrl);
			ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
			// False means nothing was shared on this call.
			return false;
		}

		return true;
	}

	public static void shareFeatureImage(final Activity activity, final String bigThumbUrl) {

		if (TextUtils.isEmpty(bigThumbUrl))
			return;
		if (verifyStoragePermissions(activity, bigThumbUrl)) {
			// The file goes to the shared Pictures directory, named after the URL's last path
			// segment, so ".../img/photo.jpg" becomes "photo.jpg". A later image with the same
			// name overwrites it.
			final File imagePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			final String fileName = bigThumbUrl.substring(bigThumbUrl.lastIndexOf('/') + 1, bigThumbUrl.length());
			final File file = new File(imagePath, fileName);
			// Glide loads in the background and decodes to an 800x600 target. Everything in the
			// callback runs after this method has returned.
			Glide.with(activity).load(bigThumbUrl).asBitmap().into(new SimpleTarget<Bitmap>(800, 600) {
				@Override
				public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
					try {
						final FileOutputStream fileOutputStream = new FileOutputStream(file);
						// The image is saved as JPEG at quality 90, whatever the source format
						// was.
						resource.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
						fileOutputStream.flush();
						fileOutputStream.close();
						final Uri uri = Uri.fromFile(file);
						if (BaseApplication.getContext().getResources().getBoolean(R.bool.limited_sharing)) {
							final Resources resources = activity.getResources();
							Intent emailIntent = new Intent();
							emailIntent.setAction(Intent.ACTION_SEND);
							emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
							emailIntent.setType("image/*");
							PackageManager pm = activity.getPackageManager();
							Intent sendIntent = new Intent(Intent.ACTION_SEND);
							sendIntent.setType("text/plain");
							Intent openInChooser = Intent.createChooser(emailIntent, resources.getString(R.string.msg_share_via));

							List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
							List<LabeledIntent> intentList = new ArrayList<>();
							for (int i = 0; i < resInfo.size(); i++) {
								// Extract the label and repackage it in a LabeledIntent
								ResolveInfo ri = resInfo.get(i);
								String packageName = ri.activityInfo.packageName;
								if (packageName.contains("android.email")) {
									emailIntent.setPackage(packageName);
								} else if (packageName.contains("twitter") || packageName.contains("tweetcaster")
										|| packageName.contains("twidroid") || packageName.contains("facebook")
										|| packageName.contains("whatsapp") || packageName.contains("android.gm")) {
									Intent intent = new Intent();
									intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
									intent.setAction(Intent.ACTION_SEND);
									intent.putExtra(Intent.EXTRA_STREAM, uri);
									intent.setType("image/*");
									intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
								}
							}

							openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new LabeledIntent[intentList.size()]));
							activity.startActivity(openInChooser);
						} else {
							Intent shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
							shareIntent.setType("image/*");
							final Resources resources = activity.getResources();
							activity.startActivity(Intent.createChooser(shareIntent, resources.getString(R.string.msg_share_via)));
						}
					} catch (IOException e) {
						// A write failure is reported to Crashlytics, and no share is started.
						Crashlytics.logException(e);
						e.printStackTrace();
					}
				}
			});
		}
	}

}
