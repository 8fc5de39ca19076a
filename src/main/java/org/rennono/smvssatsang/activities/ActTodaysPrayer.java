package org.rennono.smvssatsang.activities;

import com.github.thunder413.datetimeutils.DateTimeUtils;

import java.util.Date;

import org.rennono.smvssatsang.Constants;

/**
 * Today's prayer page: WS_TodaysPrayer followed by today's date, opened with no extras.
 */
public class ActTodaysPrayer extends ActVachnamrutDetails {

    @Override
    protected String getPageTitle() {
        return "Today's Prayer";
    }

    @Override
    protected String getPageUrl() {
        // Today's date is appended directly, e.g. 2024-03-07, so WS_TodaysPrayer must end where a
        // date belongs.
        return Constants.APIName.WS_TodaysPrayer + DateTimeUtils.formatWithPattern(new Date(), "yyyy-MM-dd");
    }
}
