/*
 * Describes one sensor type, choosing its display name, unit text and typical plot ranges from a
 * numeric type ID. The constructor parses the ID, and a switch fills imperial and metric minimum
 * and maximum scales for the known IDs. The yellow and red limits are then set to wide defaults.
 * updateParametersWithTypicalMinScaleImperial later replaces all eight range values at once, and
 * the getters expose name, units and visibility.
 */
package cec.cfloat;

class cSensorType
{
	String sensorTypeID;
	String sensorTypeName;
	String sensorTypeUnits;
	String sensorTypeUnitsMetric;
	int visibleGraph;
	int iSensorTypeID;
	double typicalMinScaleImperial;
	double typicalMaxScaleImperial;
	double typicalMinScaleMetric;
	double typicalMaxScaleMetric;
	double typicalMinYellow;
	double typicalMaxYellow;
	double typicalMinRed;
	double typicalMaxRed;

	/**
	 * The name argument is always replaced: each known ID sets its own name and any other ID gets
	 * "n/a".
	 */
	cSensorType(String sensorTypeName, String sensorTypeID, String sensorTypeUnits, int visibleGraph)
	{
		this.sensorTypeID = sensorTypeID;
		this.sensorTypeName = sensorTypeName;
		this.sensorTypeUnits = sensorTypeUnits;
		this.visibleGraph = visibleGraph;
		// Throws NumberFormatException before any case runs when the ID string is not a plain
		// integer; for example, "7" becomes 7 but "7a" fails.
		iSensorTypeID = Integer.parseInt(this.sensorTypeID);

		switch (iSensorTypeID)
		{
			// Unknown IDs keep the units argument and leave all four scale limits at 0.
			default:
				this.sensorTypeName = "n/a";
				break;

			// Where one range suits both unit systems, the metric limits are copied from the
			// imperial ones.
			case 1: // UV index
				this.sensorTypeName = "UV Index";
				this.sensorTypeUnits = "";
				typicalMinScaleImperial = 0;
				typicalMaxScaleImperial = 12;

				typicalMinScaleMetric = typicalMinScaleImperial;
				typicalMaxScaleMetric = typicalMaxScaleImperial;
				break;

			// The temperature cases share the unit text "º" but have separate imperial and metric
			// ranges, so the caller must pick the range that matches the unit system it displays.
			case 2: // water temperature
				this.sensorTypeName = "Water temperature";
				this.sensorTypeUnits = "º";
				typicalMinScaleImperial = 40;
				typicalMaxScaleImperial = 85;
				typicalMinScaleMetric = 0;
				typicalMaxScaleMetric = 30;
				break;

			case 3: // pH
				this.sensorTypeName = "pH";
				this.sensorTypeUnits = "";
				typicalMinScaleImperial = 3;
				typicalMaxScaleImperial = 8.2;

				typicalMinScaleMetric = typicalMinScaleImperial;
				typicalMaxScaleMetric = typicalMaxScaleImperial;
				break;

			case 4: // ORP
				this.sensorTypeName = "ORP";
				this.sensorTypeUnits = "mV";
				typicalMinScaleImperial = 500;
				typicalMaxScaleImperial = 800;

				typicalMinScaleMetric = typicalMinScaleImperial;
				typicalMaxScaleMetric = typicalMaxScaleImperial;
				break;

			case 5: // air temperature
				this.sensorTypeName = "Air temperature";
				this.sensorTypeUnits = "º";
				typicalMinScaleImperial = 15;
				typicalMaxScaleImperial = 115;
				typicalMinScaleMetric = -10;
				typicalMaxScaleMetric = 45;
				break;

			case 6: // air temperature
				this.sensorTypeName = "Air temperature";
				this.sensorTypeUnits = "º";
				typicalMinScaleImperial = 15;
				typicalMaxScaleImperial = 115;
				typicalMinScaleMetric = -10;
				typicalMaxScaleMetric = 45;
				break;

			case 7: // atmospheric pressure
				this.sensorTypeName = "Atmospheric Pressure";
				this.sensorTypeUnits = "mBar";
				typicalMinScaleImperial = 650;
				typicalMaxScaleImperial = 1100;
				typicalMinScaleMetric = typicalMinScaleImperial;
				typicalMaxScaleMetric = typicalMaxScaleImperial;
				break;

			case 8: // humidity
				this.sensorTypeName = "Humidity";
				this.sensorTypeUnits = "%";
				typicalMinScaleImperial = 0;
				typicalMaxScaleImperial = 100;
				typicalMinScaleMetric = typicalMinScaleImperial;
				typicalMaxScaleMetric = typicalMaxScaleImperial;
				break;

			case 9: // radio signal
				this.sensorTypeName = "Radio Signal";
				this.sensorTypeUnits = "dBm";
				typicalMinScaleImperial = -140;
				typicalMaxScaleImperial = 0;
				typicalMinScaleMetric = typicalMinScaleImperial;
				typicalMaxScaleMetric = typicalMaxScaleImperial;
				break;

			case 10: // battery level
				this.sensorTypeName = "Battery";
				this.sensorTypeUnits = "V";
				typicalMinScaleImperial = 2;
				typicalMaxScaleImperial = 4;
				typicalMinScaleMetric = typicalMinScaleImperial;
				typicalMaxScaleMetric = typicalMaxScaleImperial;
				break;

			case 20: // water evaporation
				this.sensorTypeName = "Water Evaporation";
				this.sensorTypeUnits = "gal/day";
				typicalMinScaleImperial = 0;
				typicalMaxScaleImperial = 1000;
				typicalMinScaleMetric = typicalMinScaleImperial;
				typicalMaxScaleMetric = typicalMaxScaleImperial;
				break;

			case 11: // TVOC Level
				this.sensorTypeName = "Air Quality TVOC";
				this.sensorTypeUnits = "PPB";
				typicalMinScaleImperial = 0;
				typicalMaxScaleImperial = 600;
				typicalMinScaleMetric = typicalMinScaleImperial;
				typicalMaxScaleMetric = typicalMaxScaleImperial;
				break;

			case 12: // eCO2 Level
				this.sensorTypeName = "Air Quality eCO2";
				this.sensorTypeUnits = "PPM";
				typicalMinScaleImperial = 0;
				typicalMaxScaleImperial = 4000;
				typicalMinScaleMetric = typicalMinScaleImperial;
				typicalMaxScaleMetric = typicalMaxScaleImperial;
				break;
		}

		// Runs after the switch for every ID, unknown ones included. The yellow and red limits
		// therefore start at -9999 and 9999 until updateParametersWithTypicalMinScaleImperial
		// supplies other values.
		typicalMinYellow = -9999;
		typicalMaxYellow = 9999;
		typicalMinRed = -9999;
		typicalMaxRed = 9999;

	}

	/**
	 * Replaces all eight range values together with no ordering check, so a minimum above its
	 * maximum is stored exactly as given.
	 */
	void updateParametersWithTypicalMinScaleImperial(double typicalMinScaleImperial, double typicalMaxScaleImperial, double typicalMinScaleMetric, double typicalMaxScaleMetric, double typicalMinYellow, double typicalMaxYellow, double typicalMinRed, double typicalMaxRed)
	{
		this.typicalMinScaleImperial = typicalMinScaleImperial;
		this.typicalMaxScaleImperial = typicalMaxScaleImperial;
		this.typicalMinScaleMetric = typicalMinScaleMetric;
		this.typicalMaxScaleMetric = typicalMaxScaleMetric;
		this.typicalMinYellow = typicalMinYellow;
		this.typicalMaxYellow = typicalMaxYellow;
		this.typicalMinRed = typicalMinRed;
		this.typicalMaxRed = typicalMaxRed;
	}

	/**
	 * Returns the name chosen in the constructor, not the argument that was passed to it.
	 */
	public String getName()
	{
		return this.sensorTypeName;
	}

	public String getUnits()
	{
		return this.sensorTypeUnits;
	}

	/**
	 * Returns visibleGraph exactly as passed to the constructor; nothing in this class changes it.
	 */
	public int getVisibleGraph()
	{
		return this.visibleGraph;
	}
}
