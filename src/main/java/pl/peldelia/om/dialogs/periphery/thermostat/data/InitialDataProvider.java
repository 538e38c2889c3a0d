package pl.peldelia.om.dialogs.periphery.thermostat.data;

/**
 * The program a new thermostat starts with: the initial value of its "Data" feature
 * (ObjectManagerModel.addThermostatToCLUObject).
 */
public class InitialDataProvider {
	private static final int DAYS_OF_WEEK = 7;
	/** Day program: minute of the day at which a set point starts, and the set point (°C). */
	private static final int[][] DAY_PROGRAM = { { 6 * 60, 21 }, { 22 * 60, 18 } };

	/**
	 * @return the week program as a Lua table, Monday first: for each day its switch points
	 *         <code>{minute, temperature}</code>
	 */
	public static String getDefault() {
		final StringBuilder day = new StringBuilder("{");
		for (int[] point : DAY_PROGRAM) {
			if (day.length() > 1)
				day.append(',');
			day.append('{').append(point[0]).append(',').append(point[1]).append('}');
		}
		day.append('}');

		final StringBuilder week = new StringBuilder("{");
		for (int i = 0; i < DAYS_OF_WEEK; i++) {
			if (i > 0)
				week.append(',');
			week.append(day);
		}
		return week.append('}').toString();
	}
}
