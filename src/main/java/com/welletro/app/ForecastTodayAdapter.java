/*
 * Shows time-stamped forecast entries in a RecyclerView. Each row shows the entry's clock time,
 * its type text, one temperature and a weather icon. Like ForecastAdapter, it keeps a reference to
 * the list passed to its constructor, and swap clears and refills that list in place before
 * redrawing every row.
 */
package com.welletro.app;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class ForecastTodayAdapter extends RecyclerView.Adapter<ForecastTodayAdapter.ViewHolder> {
    private Context mContext;
    private List<ForecastTodayItem> mForecastTodayItems;
    /**
     * Formats a 24-hour clock time in the device's default time zone; a timestamp of 3600 seconds
     * shows as "01:00" when that zone is UTC.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

    ForecastTodayAdapter(Context context, List<ForecastTodayItem> forecastTodayItems) {
        mForecastTodayItems = forecastTodayItems;
        mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();

        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(R.layout.row_forecast_today_page, parent, false);
        return new ViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        ForecastTodayItem forecastTodayItem = mForecastTodayItems.get(position);

        // Seconds are converted to milliseconds as a long, so large timestamps do not overflow.
        Date date = new Date(forecastTodayItem.getTimeStamp() * 1000);
        viewHolder.timeView.setText(simpleDateFormat.format(date));

        // getType returns the description stored in the item.
        viewHolder.weatherTypeView.setText(forecastTodayItem.getType());

        viewHolder.tempView
                .setText(String.format(mContext.getString(R.string.degrees), forecastTodayItem.getTemp()));

        viewHolder.iconView.
                setImageDrawable(Utils.getIconFromWeatherCode(mContext, forecastTodayItem.getWeatherId(), false));

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are shown.
        return mForecastTodayItems == null ? 0 : mForecastTodayItems.size();
    }

    /**
     * A null argument leaves the rows unchanged. Otherwise the held list is replaced in place and
     * every row is rebound.
     */
    public void swap(List<ForecastTodayItem> list) {
        if (list != null) {
            if (mForecastTodayItems != null) {
                mForecastTodayItems.clear();
            } else {
                mForecastTodayItems = new ArrayList<>();
            }

            mForecastTodayItems.addAll(list);
            this.notifyDataSetChanged();
        }
    }

    /**
     * Uses the ids rowForecastTime, rowForecastDesc and rowForecastIcon, plus rowForecastDeg for
     * the single temperature. The row layout must define all four, or the matching field stays
     * null.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView timeView;
        TextView weatherTypeView;
        TextView tempView;
        ImageView iconView;

        ViewHolder(View itemView) {
            super(itemView);

            timeView = (TextView) itemView.findViewById(R.id.rowForecastTime);

            weatherTypeView = (TextView) itemView.findViewById(R.id.rowForecastDesc);

            tempView = (TextView) itemView.findViewById(R.id.rowForecastDeg);

            iconView = (ImageView) itemView.findViewById(R.id.rowForecastIcon);

        }
    }
}
