/*
 * Shapes how Parse push messages become notifications. getNotification reads the com.parse.Data
 * JSON extra and builds a notification whose tap opens RootActivity with the pushed article id as
 * an extra. If the payload lacks the id or the alert text, it returns null. The other hooks log
 * and then delegate to the base class or start the given intent.
 */
package com.welmeno.vsluh.Model;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import com.welmeno.vsluh.R;
import com.welmeno.vsluh.RootActivity;
import com.parse.ParsePushBroadcastReceiver;

import org.json.JSONException;
import org.json.JSONObject;

public class VsluhPushReceiver extends ParsePushBroadcastReceiver {

    @Override
    protected void onPushOpen(Context context, Intent intent) {
        Log.e(ParsePushBroadcastReceiver.class.getName(), "onPushOpen");
        // Skips super and starts the received intent as an activity unchanged.
        context.startActivity(intent);
    }

    @Override
    protected void onPushReceive(Context context, Intent intent) {
        Log.e(ParsePushBroadcastReceiver.class.getName(), "onPushReceive");
        super.onPushReceive(context, intent);
    }

    @Override
    protected Notification getNotification(Context context, Intent intent) {
        Log.e(ParsePushBroadcastReceiver.class.getName(), "getNotification");

        Bundle extras = intent.getExtras();
        // Both keys are required. A JSONException from either getString is only logged, which
        // leaves the values null and makes the method return null.
        String sIntentJson = extras.getString("com.parse.Data");

        String sArticleId = null;
        String sTitle = null;

        try {
            JSONObject jsonObject = new JSONObject(sIntentJson);
            sArticleId = jsonObject.getString("intArticleId");
            sTitle = jsonObject.getString("alert");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Notification notification = null;
        if (sArticleId != null && sTitle != null) {

            Intent activityIntent = new Intent(context, RootActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString(RootActivity.TAG_PUSH_ARTICLE_ID, sArticleId);
            activityIntent.putExtras(bundle);

            // SINGLE_TOP lets a RootActivity already on top receive this intent instead of
            // stacking a new instance.
            activityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activityIntent.setAction("com.parse.push.intent.OPEN");

            // distinct request code so each notification keeps its own pending intent
            int requestCode = (int) (System.currentTimeMillis() & 0xfffffff);
            // FLAG_CANCEL_CURRENT drops any matching pending intent, so the new one carries this
            // push's article id.
            PendingIntent contentIntent = PendingIntent.getActivity(context,
                    requestCode, activityIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            // The text joins the alert and the id with no separator, so alert "News" and id "42"
            // show as "News42".
            notification = builder
                    .setContentTitle("News.example")
                    .setContentText(sTitle + sArticleId)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setAutoCancel(true)
                    .setContentIntent(contentIntent) // pending intent
                    .setDefaults(NotificationCompat.DEFAULT_SOUND)
                    .build();
        }
        return notification;
    }

    @Override
    protected Class<? extends Activity> getActivity(Context context, Intent intent) {
        Log.e(ParsePushBroadcastReceiver.class.getName(), "getActivity");
        return super.getActivity(context, intent);
    }
}
