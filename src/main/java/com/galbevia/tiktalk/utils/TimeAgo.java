package com.galbevia.tiktalk.utils;

import android.content.Context;

import java.util.Date;

/**
 * Says in words how long ago a date was, e.g. "5 minutes ago".
 */
public class TimeAgo {

    private Context context;

    public TimeAgo(Context context) {
        this.context = context;
    }

    /**
     * "just now" under a minute, then minutes, hours, days, months (30 days) and years (365 days).
     */
    public String timeAgo(Date date) {
        long seconds = (System.currentTimeMillis() - date.getTime()) / 1000;
        long minutes = seconds / 60;
        long hours = minutes / 60;
        long days = hours / 24;
        if (seconds < 60) {
            return "just now";
        } else if (minutes < 60) {
            return plural(minutes, "minute");
        } else if (hours < 24) {
            return plural(hours, "hour");
        } else if (days < 30) {
            return plural(days, "day");
        } else if (days < 365) {
            return plural(days / 30, "month");
        } else {
            return plural(days / 365, "year");
        }
    }

    private static String plural(long count, String unit) {
        return count + " " + unit + (count == 1 ? "" : "s") + " ago";
    }
}
