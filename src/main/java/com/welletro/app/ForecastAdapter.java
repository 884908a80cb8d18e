/*
 * Shows daily forecast entries in a RecyclerView, one row per ForecastItem. Each row shows the
 * entry's timestamp as a day label, its min and max temperatures formatted with the degrees string
 * resource, and its weather code as an icon from Utils. The adapter keeps a reference to the list
 * passed to its constructor, and swap refills that same list in place before redrawing every row.
 */
package com.welletro.app;

import android.content.Context;
import android.graphics.drawable.Drawable;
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

class ForecastAdapter extends RecyclerView.Adapter<ForecastAdapter.ViewHolder> {
    private Context mContext;
    private List<ForecastItem> mForecastItems;
    /**
     * The pattern gives a short weekday, the day and a two-digit month; in an English locale, 5
     * March is shown as "Mon, 5.03." when it falls on a Monday.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("E, d.MM.", Locale.getDefault());


    ForecastAdapter(Context context, List<ForecastItem> forecastItems) {
        mForecastItems = forecastItems;
        mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();

        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(R.layout.row_forecast_page, parent, false);
        return new ViewHolder(rootView);

    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        ForecastItem forecastItem = mForecastItems.get(position);

        // Timestamps are in seconds and Date expects milliseconds. The product is a long because
        // getTimeStamp returns long, so it does not overflow as an int would: 86400 becomes
        // 86,400,000 ms, which is 2 Jan 1970 UTC.
        Date date = new Date(forecastItem.getTimeStamp() * 1000);

        viewHolder.timeView.setText(simpleDateFormat.format(date));

        viewHolder.descriptionView.setText(forecastItem.getDescription());

        // The degrees resource serves as a format pattern, and the float temperature is its only
        // argument.
        viewHolder.minTempView.setText(
                String.format(mContext.getString(R.string.degrees), forecastItem.getMinTemp()));

        viewHolder.maxTempView.setText(
                String.format(mContext.getString(R.string.degrees), forecastItem.getMaxTemp()));

        Drawable iconDrawable = Utils.getIconFromWeatherCode(mContext, forecastItem.getWeatherId(), false);
        viewHolder.iconView.setImageDrawable(iconDrawable);

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the view shows no rows instead of failing.
        return mForecastItems == null ? 0 : mForecastItems.size();
    }


    /**
     * A null argument is ignored and the current rows stay. Otherwise the held list is cleared and
     * refilled, so the list first given to the constructor changes as well. notifyDataSetChanged
     * then rebinds every row rather than only the changed ones.
     */
    public void swap(List<ForecastItem> list) {
        if (list != null) {
            if (mForecastItems != null) {
                mForecastItems.clear();
            } else {
                mForecastItems = new ArrayList<>();
            }
            mForecastItems.addAll(list);
            this.notifyDataSetChanged();
        }
    }

    /**
     * Looks up the row's views once, when the holder is created, so that each bind only sets
     * values. The row layout must define these ids; otherwise findViewById returns null for the
     * missing field.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView timeView;
        TextView descriptionView;
        TextView minTempView, maxTempView;
        ImageView iconView;

        ViewHolder(View itemView) {
            super(itemView);

            timeView = (TextView) itemView.findViewById(R.id.rowForecastTime);

            descriptionView = (TextView) itemView.findViewById(R.id.rowForecastDesc);

            minTempView = (TextView) itemView.findViewById(R.id.rowForecastMinTemp);

            maxTempView = (TextView) itemView.findViewById(R.id.rowForecastMaxTemp);

            iconView = (ImageView) itemView.findViewById(R.id.rowForecastIcon);

        }
    }
}
