/*
 * Generates the calculate and result methods for a time point object, turning each stored time
 * point value into an equation token for the generated switch statement. A TimePointFetcher, built
 * from the project's simulation settings, maps each index combination to its token while
 * ParserUtil's current owner is set to this object.
 */
package se.belbezo.ecolego.simulation.server.javaserver.writers;

import java.util.Arrays;

import se.belbezo.ecolego.domain.Equation;
import se.belbezo.ecolego.domain.TimePoint;
import se.belbezo.ecolego.domain.model.SimulationSettings;
import se.belbezo.ecolego.domain.parser.IgnoreableContent;
import se.belbezo.ecolego.domain.parser.ParserUtil;
import se.belbezo.ecolego.domain.util.PropertyHelper;
import se.belbezo.ecolego.ui.component.valuecontainer.IValueMapper;
import se.belbezo.facilialib.domain.common.IUnit;
import se.belbezo.facilialib.domain.time.TimePointValue;
import se.belbezo.facilialib.domain.time.TimeUtil;

/**
 * Utility for generating java code for a simulation.
 *
 */
public class TimePointClassWriter extends EntryDataObjectClassWriter<TimePoint> {

    @Override
    public void writeMethods() {
        writeCalculateMethod();
        writeGetResultMethod();
    }

    protected void writeCalculateMethod() {
        // The owner is set before the switch is written and cleared afterwards, so ParserUtil sees
        // this object as owner only while its tokens are produced.
        ParserUtil.setCurrentOwner(getObject());
        writeMethodStartForCachedObject();
        writeSwitchStatement(new TimePointFetcher());
        writeMethodEndForCachedObject();
        ParserUtil.setCurrentOwner(null);
    }

    @Override
    public boolean addCache() {
        return false;
    }

    public class TimePointFetcher implements IValueMapper<TimePoint> {
        IUnit timeUnit;
        long startDate;
        double startTime;

        public TimePointFetcher() {
            SimulationSettings settings = getProject().getDataModel().getSimulationSettings();
            this.timeUnit = settings.getTimeUnit();
            // The start date's getTime() value divided by 1000 is passed to convertSecondsToTime
            // along with the stored seconds.
            this.startDate = settings.getSetting(SimulationSettings.SETTING_START_DATE).getTime() / 1000;
            this.startTime = settings.getStartTime();
        }

        @Override
        public Equation getValue(TimePoint c, Object... indices) {
            TimePointValue value = PropertyHelper.getValue(c, indices);
            Double number = null;
            long v = value.getValue();
            Equation e = new Equation("");

            switch (c.getTimePointMode()) {
            case DATE:
                // A DATE value v is converted into model time relative to the start time and start
                // date, in the simulation's time unit, and emitted as a number.
                number = TimeUtil.convertSecondsToTime(v, startTime, startDate, timeUnit);
                e.setTokens(Arrays.asList((Object) number));
                break;

            case DAY_OF_YEAR:

                // From day 60 on, shift the day back by one when the year is
                // not a leap year
                if (v >= 60) {
                    // Example: v = 75 yields _Model._timeInfo.isLeapYear()?75:74, so the choice is
                    // made when the model runs.
                    String content = String.format("%s._timeInfo.isLeapYear()?%d:%d", "_Model", v, v - 1);
                    IgnoreableContent i = new IgnoreableContent(content);
                    e.setTokens(Arrays.asList((Object) i));
                    break;
                }

            // A DAY_OF_YEAR value below 60 falls through to here and is written as the raw long,
            // like the other modes.
            default:
                e.setTokens(Arrays.asList((Object) v));
                break;
            }

            return e;

        }

    }
}
