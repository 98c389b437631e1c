/*
 * Formats a sequence date for the dashboard as a day word followed by a localized date. The prefix
 * is today or tomorrow when DateHelper says so, and otherwise the abbreviated weekday. The date
 * part uses a pattern read from string resources through the given Context.
 */
package com.welvera.android.domovea.builtin.ui.builtin.dashboard.viewbuilder.helper;

import android.content.Context;
import android.content.res.Resources;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.ui.common.automation.helper.DateHelper;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardSequenceModel;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.support.tools.ResourceIdByNameResolver;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.DomoveaResourceWorker;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.InAppBitmapWorker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DashboardSequencesHelper extends DashboardHelper {

    public DashboardSequencesHelper(DashboardSequenceModel model, CommandService commandService, StatusService statusService,
                                    StatusSubsetListenerImpl statusListener, InAppBitmapWorker imageWorker, DomoveaResourceWorker resourceWorker,
                                    ResourceIdByNameResolver resourceIdByNameResolver, Resources resources) {
        super(model, commandService, statusService, statusListener, imageWorker, resourceWorker, resourceIdByNameResolver, resources);

    }

    public String getLongDayFormat(Calendar date, Context ctx) {
        String formattedDate = "";
        // The date pattern comes from a string resource, so each locale can supply its own layout.
        String dateFormat = ctx.getString(R.string.builtin_time_program_sequence_dateformat_key);

        if (DateHelper.isToday(date))
            formattedDate += ctx.getString(R.string.builtin_day_today);
        else if (DateHelper.isTomorrow(date))
            formattedDate += ctx.getString(R.string.builtin_day_tomorrow);
        else {
            // EE yields the abbreviated weekday name in the default locale.
            SimpleDateFormat sdf = new SimpleDateFormat("EE");
            formattedDate += sdf.format(date.getTime());
        }

        SimpleDateFormat localizableDateFormat = new SimpleDateFormat(dateFormat);
        // A single space always separates the prefix from the formatted date. Example: a date
        // three days ahead gives the short weekday name, a space, then the date in the resource
        // pattern.
        formattedDate += " " + localizableDateFormat.format(date.getTime());

        return formattedDate;
    }
}
