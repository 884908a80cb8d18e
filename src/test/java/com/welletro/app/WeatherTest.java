/*
 * Checks the weather screen. A fix fetches current weather, today's forecast and the daily
 * forecast from the OpenWeatherMap server, and cached JSON that is young enough is shown without a
 * request. Cache that is old, cut off or missing is fetched again, and answers that arrive after
 * destroy are dropped. The Utils helpers must map ids to groups and icons and compute the apparent
 * temperature.
 */
package com.welletro.app;

import android.content.Context;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WeatherTest {
    private static final long HOUR = 3600 * 1000;
    private final Context context = RuntimeEnvironment.getApplication();
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        StandIns.start();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The texts of one view in each row of a list. */
    private List<String> rows(int listId, int viewId) {
        RecyclerView list = activity.findViewById(listId);
        List<String> texts = new ArrayList<>();
        // getChildCount counts the rows the RecyclerView has laid out, not the items of its
        // adapter.
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(viewId)).getText().toString());
        }
        return texts;
    }

    @Test
    public void aLocationFixShowsTheWeatherOfThatPlace() throws Exception {
        activity = Robolectric.setupActivity(MainActivity.class);
        StandIns.device(null).simulateLocation(StandIns.location(52.52, 13.40));

        assertTrue(StandIns.idleUntil(() -> rows(R.id.forecastRecyclerView, R.id.rowForecastDesc).size() == 4
                && rows(R.id.forecastTodayRecyclerView, R.id.rowForecastDesc).size() == 4 && !text(R.id.degreesView).isEmpty()));
        assertEquals("4.5 °C", text(R.id.degreesView));
        assertEquals("-1°", text(R.id.degreesApparentView));
        assertEquals("18 km/h", text(R.id.windSpeedView));
        assertEquals("80 %", text(R.id.humidityView));
        assertEquals("Rain", text(R.id.descriptionView));
        // records 1 to 4 of each list
        assertEquals(Arrays.asList("Rain", "Clouds", "Clear sky", "Clear sky"), rows(R.id.forecastTodayRecyclerView, R.id.rowForecastDesc));
        assertEquals(Arrays.asList("3°", "2°", "2°", "3°"), rows(R.id.forecastTodayRecyclerView, R.id.rowForecastDeg));
        assertEquals(Arrays.asList("Clouds", "Snow", "Snow", "Clear sky"), rows(R.id.forecastRecyclerView, R.id.rowForecastDesc));
        assertEquals(Arrays.asList("1°", "-2°", "-4°", "-1°"), rows(R.id.forecastRecyclerView, R.id.rowForecastMinTemp));
    }

    /**
     * Each JSON is stored under its cache key with a timestamp age ms in the past, and a null
     * value removes the key; a last known position lets the screen load without a fix.
     */
    private void cache(String weather, long weatherAge, String today, long todayAge, String days, long daysAge) {
        long now = System.currentTimeMillis();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("weather_cache", weather).putLong("last_weather", now - weatherAge)
                .putString("forecast_today_cache", today).putLong("last_forecast_today", now - todayAge)
                .putString("forecast_cache", days).putLong("last_forecast", now - daysAge).commit();
        StandIns.device(StandIns.location(52.52, 13.40));
    }

    private static final String WEATHER = "{\"weather\":[{\"id\":800}],\"main\":{\"temp\":21.5,\"humidity\":40},\"wind\":{\"speed\":1}}";
    /**
     * Each list opens with an empty record that is not shown: the single row comes from the second
     * record, so id 211 gives Thunderstorm and max 19 gives 19°.
     */
    private static final String TODAY = "{\"city\":{},\"list\":[{},{\"dt\":0,\"main\":{\"temp\":20},\"weather\":[{\"id\":211}]}]}";
    private static final String DAYS = "{\"city\":{},\"list\":[{},{\"dt\":0,\"temp\":{\"min\":9,\"max\":19},\"weather\":[{\"id\":601}]}]}";

    @Test
    public void aFreshCacheIsShownWithoutARequest() throws Exception {
        int requests = StandIns.weather.getRequestCount();
        // the weather lasts an hour, the forecasts three
        cache(WEATHER, 0, TODAY, 2 * HOUR, DAYS, 2 * HOUR);
        activity = Robolectric.setupActivity(MainActivity.class);

        // The wait is not asserted; the 300 ms sleep gives any request the app still makes time to
        // be counted below.
        StandIns.idleUntil(() -> !rows(R.id.forecastRecyclerView, R.id.rowForecastDesc).isEmpty());
        Thread.sleep(300);
        assertEquals("21.5 °C", text(R.id.degreesView));
        assertEquals(Arrays.asList("Thunderstorm"), rows(R.id.forecastTodayRecyclerView, R.id.rowForecastDesc));
        assertEquals(Arrays.asList("19°"), rows(R.id.forecastRecyclerView, R.id.rowForecastMaxTemp));
        // An unchanged count means all three parts came from the cache.
        assertEquals(requests, StandIns.weather.getRequestCount());
    }

    @Test
    public void aStaleMalformedOrMissingCacheIsFetchedAgain() throws Exception {
        int requests = StandIns.weather.getRequestCount();
        // The weather, two hours old, is past its hour; today's forecast is fresh but is cut-off
        // JSON; the daily forecast is missing. Each falls back to a request, three in all.
        cache(WEATHER, 2 * HOUR, "{\"city\":", 0, null, 0);
        activity = Robolectric.setupActivity(MainActivity.class);

        assertTrue(StandIns.idleUntil(() -> text(R.id.degreesView).equals("4.5 °C")
                && rows(R.id.forecastTodayRecyclerView, R.id.rowForecastDesc).size() == 4
                && rows(R.id.forecastRecyclerView, R.id.rowForecastDesc).size() == 4));
        assertEquals(requests + 3, StandIns.weather.getRequestCount());
    }

    @Test
    public void answersAfterTheScreenIsClosedAreDropped() throws Exception {
        // the requests wait until the screen is gone
        TestScheduler io = new TestScheduler();
        // Schedulers.io() now returns the TestScheduler, which runs nothing until triggerActions,
        // so every answer comes after destroy.
        RxJavaHooks.setOnIOScheduler(scheduler -> io);
        StandIns.device(StandIns.location(52.52, 13.40));
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();

        // reset restores the real IO scheduler for later tests; idling delivers what the late
        // answers posted, and an empty "error" log means none of them failed.
        io.triggerActions();
        RxJavaHooks.reset();
        shadowOf(context.getMainLooper()).idle();
        assertEquals(new ArrayList<>(), ShadowLog.getLogsForTag("error"));
    }

    @Test
    public void weatherIdsMapToTheirGroupsAndIcons() {
        // Ids on both sides of each range edge in getWeatherGroup; 199, 400 and 900 fall outside
        // every range, and 800 alone is clear.
        int[] ids = {199, 200, 299, 300, 399, 400, 500, 599, 600, 699, 700, 799, 800, 801, 804, 900};
        String[] groups = {"Unknown", "Thunderstorm", "Thunderstorm", "Drizzle", "Drizzle", "Unknown", "Rain", "Rain",
                "Snow", "Snow", "Fog", "Fog", "Clear sky", "Clouds", "Clouds", "Unknown"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals("id " + ids[i], groups[i], Utils.getStringFromWeatherId(context, ids[i]));
        }
        // The widths, 96 against 32, are how the _large variant is told apart from the plain one.
        assertEquals(96, Utils.getIconFromWeatherCode(context, 800, true).getIntrinsicWidth());
        assertEquals(32, Utils.getIconFromWeatherCode(context, 800, false).getIntrinsicWidth());
    }

    @Test
    public void apparentTemperatureFollowsSteadman() {
        // T = 20 °C, wind 2 m/s, humidity 50 %: e = 0.5 × 6.105 × exp(17.27 × 20 / 257.7) ≈ 11.66
        // hPa, so AT = 20 + 0.33 × 11.66 − 0.70 × 2 − 4 ≈ 18.448.
        assertEquals(18.448, Utils.getApparentTemp(20, 2, 50), 0.001);
    }
}
