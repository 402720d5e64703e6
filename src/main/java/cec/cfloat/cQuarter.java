/*
 * Holds one quarter's ID, two quarter numbers to clean, begin and end positions and a status, all
 * set together by initWithQuarterID.
 */
package cec.cfloat;

public class cQuarter
{
	int quarterID;
	int firstQuarterToClean;
	int secondQuarterToClean;
	int beginQuarterPos;
	int endQuarterPos;
	int quarterStatus;

	/**
	 * Copies all six values unchecked; until this runs, every field stays 0.
	 */
	void initWithQuarterID(int quarterID, int firstQuarterToClean, int secondQuarterToClean, int beginQuarterPos, int endQuarterPos,int quarterStatus)
	{
		this.quarterID=quarterID;
		this.firstQuarterToClean=firstQuarterToClean;
		this.secondQuarterToClean=secondQuarterToClean;
		this.beginQuarterPos=beginQuarterPos;
		this.endQuarterPos=endQuarterPos;
		this.quarterStatus=quarterStatus;

	}
}
