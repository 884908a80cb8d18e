/*
 * Starts the app on Robolectric to look at it rather than to check it. Location is granted and
 * enabled with no last known position, MainActivity is resumed, and then one fix at -Dlat/-Dlon
 * (default 52.52, 13.40) is delivered. Once the screen is complete, its named texts are printed
 * and its window is rendered to a PNG.
 */
package com.welletro.app;

import android.Manifest.permission;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.FileOutputStream;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start, with Robolectric as the phone: both server stand-ins on this machine, location on at
 * -Dlat/-Dlon, MainActivity started; prints the weather screen's texts once it is shown and
 * writes it to target/screen.png. mvn -B test -Dtest=Launcher -Dlat=52.52 -Dlon=13.40
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h640dp")
public class Launcher {

    @Test
    public void run() throws Exception {
        StandIns.start();
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(permission.ACCESS_FINE_LOCATION, permission.ACCESS_COARSE_LOCATION);
        // No last known position, so the first place the app learns of is the fix simulated below.
        ShadowLocationManager device = StandIns.device(null);

        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Sent after setupActivity has run onResume, where the listener is registered; a fix sent
        // before that would reach no listener.
        device.simulateLocation(StandIns.location(Double.parseDouble(System.getProperty("lat", "52.52")),
                Double.parseDouble(System.getProperty("lon", "13.40"))));

        RecyclerView today = activity.findViewById(R.id.forecastTodayRecyclerView);
        RecyclerView days = activity.findViewById(R.id.forecastRecyclerView);
        TextView degrees = activity.findViewById(R.id.degreesView);
        // Four rows in each list and a filled temperature count as a complete screen; after ten
        // seconds the run fails with "no weather shown".
        assertTrue("no weather shown", StandIns.idleUntil(() -> today.getChildCount() == 4 && days.getChildCount() == 4
                && degrees.getText().length() > 0));

        View screen = activity.getWindow().getDecorView();
        print(screen);
        // The bitmap takes the size of the laid-out decor view, which comes from the w400dp-h640dp
        // qualifier; native graphics mode makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to target/screen.png");
    }

    private static void print(View view) {
        // Only views with an id are printed, each named by its resource entry; ViewGroups are
        // walked depth-first in child order.
        if (view instanceof TextView && view.getId() != View.NO_ID) {
            System.out.println(view.getResources().getResourceEntryName(view.getId()) + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
