package se.belbezo.ecolego.domain;

import se.belbezo.facilialib.domain.time.ETimePointMode;
import se.belbezo.math.common.PropertyInfo;

public interface ITimePointBlock {

    /** Name for property change event generated for time point mode changes. */
    public final static String PROPERTY_TIME_POINT_MODE = "timePointMode";

    /**
     * Describes the mode property under the same event name, with DATE passed as its default.
     */
    public final static PropertyInfo<ETimePointMode> TIME_POINT_MODE = new PropertyInfo<ETimePointMode>(PROPERTY_TIME_POINT_MODE, "Mode",
            ETimePointMode.DATE, "");

    /**
     * Returns the time point mode of this block.
     */
    public ETimePointMode getTimePointMode();

}
