/*
 * Turns each incoming data message into a notification. The warning type is mapped to a string
 * resource that becomes the title, coordinates are reverse-geocoded to a place name, and the
 * description becomes the text, prefixed by that name. Tapping the notification opens the main
 * activity with a sync flag.
 */
package com.welletro.app.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.welletro.app.MainActivity;
import com.welletro.app.R;
import com.welletro.app.Utils;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {
    private static final String WARNING_TYPE = "warning_type";
  private static final String GEO_LAT = "geo_lat";
  private static final String GEO_LON = "geo_lon";
  private static final String DESC = "desc";

  @Override
  public void onMessageReceived(RemoteMessage remoteMessage) {
      String title = "";
      String text = "";
      double geo_lat = 0;
      double geo_lon = 0;
      String nearestCity = "";
      String warning_type = "";

      Map<String, String> messageData = remoteMessage.getData();

      if (messageData.size() > 0) {
          if (messageData.containsKey(WARNING_TYPE)) {
              Map<String, String> warningMap = Utils.getWelleTroMap(this);
              // The incoming value is a key into the helper's map; an unknown type leaves the
              // title empty.
              if (warningMap.containsKey(messageData.get(WARNING_TYPE))) {
                  warning_type = warningMap.get(messageData.get(WARNING_TYPE));
                  // The mapped value is looked up by name as a string resource in this package, so
                  // it must match an existing resource name.
                  int id = getResources().getIdentifier(warning_type, "string", getPackageName());
                  title = getString(id);
              }
          }
          if (messageData.containsKey(GEO_LAT)) {
              // Double.parseDouble throws on a malformed value, so both coordinates must arrive as
              // numeric strings.
              geo_lat = Double.parseDouble(messageData.get(GEO_LAT));
          }
          if (messageData.containsKey(GEO_LON)) {
              geo_lon = Double.parseDouble(messageData.get(GEO_LON));
          }
          // Zero stands for "no coordinate", so a point on the equator or the prime meridian skips
          // the lookup: lat 0.0 with lon 13.4 gives no place name.
          if (geo_lat != 0 && geo_lon != 0) {
              nearestCity = getNearestCity(geo_lat, geo_lon);
          }
          if (messageData.containsKey(DESC)) {
              // Without a description the text stays empty; with one but no place found, the text
              // starts with ": ".
              text = nearestCity + ": " + messageData.get(DESC);
          }
      }

      Intent mainWindow = new Intent(this, MainActivity.class);
      mainWindow.putExtra("sync", true);
      PendingIntent intent =
              PendingIntent.getActivity(this, -1, mainWindow, PendingIntent.FLAG_UPDATE_CURRENT);

      Notification notification = new NotificationCompat.Builder(this)
              .setSmallIcon(R.drawable.thunderstorm)
              .setContentTitle(title)
              .setContentText(text)
              .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
              .setContentIntent(intent)
              .setAutoCancel(true).build();

      NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
      // The fixed id 1 makes each new message replace the previous notification instead of
      // stacking.
      nm.notify(1, notification);
  }

    /**
     * Asks for at most one address and prefers sub-locality, then locality, then the first address
     * line; an IOException or an empty result gives an empty string.
     */
    private String getNearestCity(double geo_lat, double geo_lon) {
        String city = "";
        Geocoder geocoder = new Geocoder(this);
        List<Address> list = null;
        try {
            list = geocoder.getFromLocation(geo_lat, geo_lon, 1);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (list != null && list.size() > 0 && list.get(0) != null) {
            Address addr = list.get(0);
            if (addr.getSubLocality() != null) {
                city = addr.getSubLocality();
            }
            else if (addr.getLocality() != null) {
                city = addr.getLocality();
            }
            else {
                city = addr.getAddressLine(0);
            }
        }

        return city;
    }
}
