package se.belbezo.facilialib.benchmark;

import se.belbezo.facilialib.util.StringUtil;

/**
 * A stopwatch that times from its latest start to the following stop; while running, the
 * current run counts.
 */
public class Clock
{
	public enum TimeUnit
	{
		MILLISECONDS(1), SECONDS(1000), MINUTES(60000), HOURS(3600000);

		private final double millis;

		TimeUnit(double millis)
		{
			this.millis = millis;
		}
	}

	private long elapsed;
	private long started = -1;

	public void start()
	{
		elapsed = 0;
		started = System.currentTimeMillis();
	}

	public void stop()
	{
		if (started >= 0)
		{
			elapsed += System.currentTimeMillis() - started;
			started = -1;
		}
	}

	/**
	 * The elapsed time in milliseconds.
	 */
	public long getElapsedTime()
	{
		return started < 0 ? elapsed : elapsed + System.currentTimeMillis() - started;
	}

	public double getElapsedTime(TimeUnit unit)
	{
		return getElapsedTime() / unit.millis;
	}

	/**
	 * The elapsed time as e.g. "1.5s" or "2m 3s".
	 */
	public String getFormattedTime()
	{
		return StringUtil.getFormattedTimeShort(getElapsedTime());
	}
}
