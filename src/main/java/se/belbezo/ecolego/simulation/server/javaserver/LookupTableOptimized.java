/*
 * Looks up a value in a time table sorted by time, in one of five modes: linear interpolation with
 * linear extrapolation, linear interpolation held at the end values, the value at the next point,
 * the value at the previous point, or the nearest point. Before anything else, runs of three or
 * more equal values are thinned. Each lookup starts from the last segment index j and the last
 * result is cached, so increasing times cost little; a decrease in time resets or walks j back.
 * Cyclic tables wrap the time into the first period before the lookup.
 */
package se.belbezo.ecolego.simulation.server.javaserver;

import java.util.Arrays;

public class LookupTableOptimized {
	private final int option;
	private final boolean cyclic;
	/**
	 * Possibly thinned copies of the input table; t0, t1, y0 and y1 match their ends because
	 * reduce keeps the first and last points.
	 */
	private final double[] times, values;
	private double lastTime;
	private double lastValue;

	private final double t0, t1;
	private final double y0, y1;

	// last table index
	private int j;
	/**
	 * Length of one cycle, used to wrap cyclic lookups.
	 */
	private final double dt;
	
	public LookupTableOptimized(final double[] times, final double[] values,
			final boolean cyclic) {
			this(times, values, 0, cyclic);
	}
	
	/**
	 * Tabellbaserad data som kan interpoleras, extrapoleras etc enligt option
	 * 
	 * @param times
	 *            är en vektor sorterad i stigande ordning
	 * @param values
	 *            innehåller funktionsvärdena i samma ordning som tiderna
	 * @param option avgör hur tabellen interpoleras (0-4)
	 * @param cyclic
	 *            = true innebär att data går i kretsar
	 */
	public LookupTableOptimized(final double[] times, final double[] values, int option,
			final boolean cyclic) {
		if (canReduce(values)) {
			final double[][] reduced = reduce(times, values);
			this.times = reduced[0];
			this.values = reduced[1];
		} else {
			this.times = times;
			this.values = values;
		}
		this.option = option;
		this.cyclic = cyclic;

		t0 = times[0];
		t1 = times[times.length - 1];
		dt = t1 - t0;
		y0 = values[0];
		y1 = values[values.length - 1];

		// initiera lastTime
		lastTime = Double.NEGATIVE_INFINITY;
		lastValue = y0;

		init();
	}

	/**
	 * Keeps the first and last points and every interior point whose value differs from either
	 * neighbour in the input. For example values 1,1,1,2 drop only the second point and give 1,1,2
	 * with their times. Times are never compared.
	 */
	public static double[][] reduce(double[] times, double[] values) {
		int cursor = 1;
		double[] newTime = new double[times.length];
		double[] newValue = new double[values.length];
		newTime[0] = times[0];
		newValue[0] = values[0];
		double before = values[0];
		for (int i = 1; i < newTime.length - 1; i++) {
			double after = values[i + 1];
			double current = values[i];
			if (current != before ||
					current != after) {
				newTime[cursor] = times[i];
				newValue[cursor] = current;
				cursor++;
			}
			before = current;
		}
		newTime[cursor] = times[times.length - 1];
		newValue[cursor] = values[values.length - 1];
		newTime = Arrays.copyOf(newTime, cursor + 1);
		newValue = Arrays.copyOf(newValue, cursor + 1);
		return new double[][]{newTime, newValue};
	}

	/**
	 * True when some interior value equals both its neighbours, which is exactly when reduce would
	 * drop a point.
	 */
	public static boolean canReduce(double[] values) {
		if (values.length < 3) {
			return false;
		}
		for (int i = 1; i < values.length - 1; i++) {
			double before = values[i - 1];
			if (before == values[i] && before == values[i + 1]) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Starts the segment search at index 1, because lookups interpolate between j-1 and j.
	 */
	public final void init() {
		j = 1;
	}

	/**
	 * Returnerar dataposten motsvarande i tiden. Cacheminne
	 */
	public final double get(double time) {
		// Options outside 0 to 4 give 0.
		switch(option) {
			case 0:  return getInterpolationExtrapolation(time);
			case 1:  return getInterpolateUseEndPoints(time);
			case 2: return getInputAbove(time);
			case 3: return getInputBelow(time);
			case 4: return getInputNearest(time);
			default: return 0;
		}
	}

	
	/**
	 * Below t0 the line through the first two points is extended and above t1 the line through the
	 * last two; for example times 0,1 with values 0,2 give -2 at time -1. Inside, for times 0,2,4
	 * with values 0,10,20, time 3 stops with j=2 and gives 15.
	 */
	public final double getInterpolationExtrapolation(double time) {
		// With a single table entry nothing is ever computed, so the result stays at its initial
		// value y0.
		if (lastTime != time && times.length != 1) {
			int j = this.j;
			
			if (cyclic) {
				time -= t0;
				// Wraps the time into the first period: with t0 0 and dt 10, time 23 becomes 3 and
				// time -2 becomes 8.
				time = time % dt;
				time = (time >= 0) ? time + t0 : time + dt + t0;
			}

			if (time < lastTime) {
				if (time <= t0) {
					j = 0;
				} else if (time >= t1) {
					j = times.length - 1;
				} else {
					while (j >= 0 && time <= times[j - 1]) {
						j--;
					}
				}
			}

			if (time <= t0) {
				final double slope = (y0 - values[1]) / (t0 - times[1]);
				final double intercept = y0 - slope * t0;
				lastValue = slope * time + intercept;
			} else if (time >= t1) {
				final double slope = (values[times.length - 2] - y1)
						/ (times[times.length - 2] - t1);
				final double intercept = y1 - slope * t1;

				lastValue = slope * time + intercept;
			} else {
				// Moves j forward to the first point at or after time, so the segment is j-1 to j.
				while (j < times.length && time > times[j]) {
					j++;
				}
				lastValue = (time - times[j - 1]) / (times[j] - times[j - 1])
						* (values[j] - values[j - 1]) + values[j - 1];
			}
			lastTime = time;
			this.j = j;
		}
		return lastValue;
	}
	
	public final double getInterpolateUseEndPoints(double time) {
		if (lastTime != time && times.length != 1) {
			int j = this.j;
			
			if (cyclic) {
				time -= t0;
				time = time % dt;
				time = (time >= 0) ? time + t0 : time + dt + t0;
			}

			if (time < lastTime) {
				if (time <= t0) {
					j = 0;
				} else if (time >= t1) {
					j = times.length - 1;
				} else {
					while (j >= 0 && time <= times[j]) {
						j--;
					}
				}
			}

			// Outside the table the end values are held, with no extrapolation.
			if (time <= t0) {
				lastValue = y0;
			} else if (time >= t1) {
				lastValue = y1;
			} else {
				while (j < times.length && time > times[j]) {
					j++;
				}
				lastValue = (time - times[j - 1]) / (times[j] - times[j - 1])
						* (values[j] - values[j - 1]) + values[j - 1];
			}
			lastTime = time;
			this.j = j;
		}
		return lastValue;
	}
	
	public final double getInputAbove(double time) {
		if (lastTime != time && times.length != 1) {
			
			int j = this.j;
			if (cyclic) {
				final double tNew = (time - t0) % dt;
				if (tNew >= 0) {
					time = tNew + t0;
				} else {
					time = tNew + dt + t0;
				}
			}

			if (time < lastTime) {
				if (time <= t0) {
					j = 0;
				} else if (time >= t1) {
					j = times.length - 1;
				} else {
					while (j >= 0 && time <= times[j]) {
						j--;
					}
				}
			}
			
			if (time <= t0) {
				lastValue = y0;
			} else if (time >= t1) {
				lastValue = y1;
			} else {
				while (j < times.length && time > times[j]) {
					j++;
				}
				// The value at the first point at or after time: for times 0,2,4 with values
				// 0,10,20, time 3 gives 20 and time 2 gives 10.
				lastValue = values[j];
			}
			lastTime = time;
			this.j = j;
		}
		return lastValue;
	}
	
	public final double getInputBelow(double time) {
		if (lastTime != time && times.length != 1) {
			
			int j = this.j;
			
			if (cyclic) {
				final double tNew = (time - t0) % dt;
				if (tNew >= 0) {
					time = tNew + t0;
				} else {
					time = tNew + dt + t0;
				}
			}

			if (time < lastTime) {
				if (time <= t0) {
					j = 0;
				} else if (time >= t1) {
					j = times.length - 1;
				} else {
					while (j >= 0 && time <= times[j]) {
						j--;
					}
				}
			}
			
			if (time <= t0) {
				lastValue = y0;
			} else if (time >= t1) {
				lastValue = y1;
			} else {
				// Using >= moves j past a point with an equal time, so an exact hit on a point
				// returns that point's value.
				while (j < times.length && time >= times[j]) {
					j++;
				}
				lastValue = values[j-1];
			}
			lastTime = time;
			this.j = j;
		}
		return lastValue;
	}
	
	public final double getInputNearest(double time) {
		if (lastTime != time && times.length != 1) {
			
			int j = this.j;
			
			if (cyclic) {
				final double tNew = (time - t0) % dt;
				if (tNew >= 0) {
					time = tNew + t0;
				} else {
					time = tNew + dt + t0;
				}
			}

			if (time < lastTime) {
				if (time <= t0) {
					j = 0;
				} else if (time >= t1) {
					j = times.length - 1;
				} else {
					while (j >= 0 && time <= times[j]) {
						j--;
					}
				}
			}
			
			if (time <= t0) {
				lastValue = y0;
			} else if (time >= t1) {
				lastValue = y1;
			} else {
				while (j < times.length && time > times[j]) {
					j++;
				}
				// Rounds the position within the segment: for times 2 and 4, time 2.9 rounds to 0
				// and picks the earlier value, and time 3 rounds to 1 and picks the later one.
				lastValue = values[j-1+(int)Math.round((time - times[j - 1])
						/ (times[j] - times[j - 1]))];
				
			}
			lastTime = time;
			this.j = j;
		}
		return lastValue;
	}

	/**
	 * Prints the reduced times and values of a sample table with repeated values.
	 */
	public static void main(String[] args) {
		double[] time = new double[]{1, 2, 3, 3, 3, 4, 4 , 5, 5, 5,5, 6, 6, 7, 7, 7};
		double[] values = new double[]{1, 2, 3, 3, 3, 4, 4 , 5, 5, 5, 5, 6, 6, 7, 7, 7};
		double[][] r = reduce(time, values);
		System.out.println(Arrays.toString(r[0]));
		System.out.println(Arrays.toString(r[1]));
	}
}
