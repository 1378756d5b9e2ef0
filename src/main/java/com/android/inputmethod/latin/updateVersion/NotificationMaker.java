/*
 * Posts one auto-cancelling notification under id 0. Tapping it opens either MainActivity or a
 * fixed store-listing link. Both show methods take the same path: pick a large icon, build the tap
 * intent, fall back to the IME name for a null title, turn an optional sound string into a Uri,
 * then build and post. Because both use id 0, each new notification replaces the one before it.
 * Any exception along the way is swallowed, and then nothing is shown.
 */
package com.android.inputmethod.latin.updateVersion;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

import com.vellaria.simplekeyboard.R;
import com.vellaria.simplekeyboard.ui.MainActivity;

public class NotificationMaker {
	String tag = "NotificationMaker";
	private Context context = null;
	
	
	public NotificationMaker(Context context) {
		this.context = context;
	}
	
	
	/**
	 * Tapping the notification brings MainActivity forward, carrying a LocalPush extra set to
	 * true.
	 */
	public void showAppNotification(String icon_url,String title,String message, String sound_url)
    {
		try {
			Uri sound;
			Bitmap bitmap = null;
			// With no icon path, the launcher mipmap's bitmap is used. Otherwise the path is
			// decoded as a file, which gives null if it cannot be read.
			if (icon_url == null) {
				bitmap = ((BitmapDrawable) context.getResources().getDrawable(
						R.mipmap.ic_launcher)).getBitmap();
			} else {
				bitmap = decodeBitmap(icon_url);
			}

			NotificationManager notificationManager = (NotificationManager) this.context
					.getSystemService( Context.NOTIFICATION_SERVICE );

			Intent notificationIntent=new Intent( context, MainActivity.class );
			notificationIntent.putExtra("LocalPush", true);

			// SINGLE_TOP with CLEAR_TOP reuses an existing MainActivity instance and clears
			// activities above it, instead of stacking a new one.
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);

			// FLAG_UPDATE_CURRENT keeps any existing matching PendingIntent and replaces its
			// extras with the new ones.
			PendingIntent contentIntent = PendingIntent.getActivity( context, 0, notificationIntent,
					PendingIntent.FLAG_UPDATE_CURRENT );

			if (title == null) {
				title = context.getString(R.string.english_ime_name);
			}
			if (sound_url != null) {
				sound = Uri.parse(sound_url);
			}
			else{
				sound = null;
			}
			Notification notification = buildNotification(context, contentIntent, title, message, R.mipmap.ic_launcher, bitmap, sound);
			// The notification is dismissed once the user taps it.
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			// The default sound is added only when no custom sound Uri was given.
			if(sound==null){
				notification.defaults |= Notification.DEFAULT_SOUND;
			}

			// Cancelling id 0 first removes whatever notification either method posted earlier.
			notificationManager.cancel(0);
			notificationManager.notify( 0, notification );
		} catch (Exception e) {
		}

    }


	public void showStoreNotification(String icon_url,String title,String message, String sound_url)
	{
		try {
			Uri sound;
			Bitmap bitmap = null;
			if (icon_url == null) {
				bitmap = ((BitmapDrawable) context.getResources().getDrawable(
						R.mipmap.ic_launcher)).getBitmap();
			} else {
				bitmap = decodeBitmap(icon_url);
			}

			NotificationManager notificationManager = (NotificationManager) this.context
					.getSystemService( Context.NOTIFICATION_SERVICE );

			// The link is fixed, so the intent views the same listing every time, in whichever app
			// handles that URL.
			String urlString="https://play.google.com/store/apps/details?id=com.example.keyboard";

			Uri myUri = Uri.parse(urlString);
			Intent notificationIntent=new Intent(Intent.ACTION_VIEW,myUri);

			// The LocalPush extra travels to whichever app opens the link.
			notificationIntent.putExtra("LocalPush", true);

			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);

			PendingIntent contentIntent = PendingIntent.getActivity( context, 0, notificationIntent,
					PendingIntent.FLAG_UPDATE_CURRENT );

			if (title == null) {
				title = context.getString(R.string.english_ime_name);
			}
			if (sound_url != null) {
				sound = Uri.parse(sound_url);
			}
			else{
				sound = null;
			}
			Notification notification = buildNotification(context, contentIntent, title, message, R.mipmap.ic_launcher, bitmap, sound);
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			if(sound==null){
				notification.defaults |= Notification.DEFAULT_SOUND;
			}

			notificationManager.cancel(0);
			notificationManager.notify( 0, notification );
		} catch (Exception e) {
		}

	}


	
	
	/**
	 * Reads an image file from a local path. It returns null when the file cannot be decoded or
	 * decoding throws.
	 */
	public static Bitmap decodeBitmap(String src) {
		try {
			return BitmapFactory.decodeFile(src);
		}catch (Exception e){
			return null;
		}
	}
	
	
	/**
	 * The two branches differ only in setSound, so with a null sound the builder sets none and the
	 * caller adds the default. Builder.build() needs API 16, hence the target annotation.
	 */
	@SuppressLint("NewApi")
	@TargetApi(16)
	protected static Notification buildNotification( Context context, PendingIntent pIntent, String title, String content, int icon, Bitmap bitmap, Uri sound){
		if (sound==null) {
			return new Notification.Builder(context).setContentTitle(title).setContentText(content)
					.setContentIntent(pIntent)
					.setSmallIcon(icon)
					.setLargeIcon(bitmap)
					.build();
		}
		else
		{
			return new Notification.Builder(context).setContentTitle(title).setContentText(content)
					.setContentIntent(pIntent)
					.setSmallIcon(icon)
					.setLargeIcon(bitmap)
					.setSound(sound)
					.build();
		}
	}



}
