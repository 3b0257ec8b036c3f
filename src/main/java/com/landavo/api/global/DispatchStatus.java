/*
 * Maps numeric dispatch status ids to constants that carry a display alias. fromStatusID scans
 * values() and falls back to UNKNOWN when no id matches.
 */
package com.landavo.api.global;

public enum DispatchStatus
{
	UNKNOWN(0, "Unknown"),
	NOT_DISPATCHED(1, "Not Dispatching"),
	DISPATCHING(2, "Dispatching"),
	ASSIGNED(3, "Assigned"),
	ACKNOWLEDGED(4, "Acknowledged"),
	ACCEPTED(5, "Accepted"),
	PICKED_UP(6, "Picked Up"),
	COMPLETED(7, "Completed"),
	CANCELLED(8, "Cancelled"),
	NO_JOB(9, "No Job"),
	STOP(10, "Stop"),
	REJECT(11, "Reject"),
	RECALL(12, "Recall"),
	/**
	 * Ids 13 and 16 have no constant, so fromStatusID turns them into UNKNOWN. PLEASE_PAY sits
	 * apart at 100.
	 */
	AUTO_DISCARD(14, "Auto Discard"),
	PENDING_PRICE(15, "Pending Price"),
	NO_CAR_AVAILABLE(17, "No Car Available"),
	COVERED_BY_ALTERNATE(18, "Covered By Alternate"),
	REPLACED(19, "Replaced"),
	PLEASE_PAY(100, "Please Pay");

	public final int statusID;
	public final String statusAlias;

	private DispatchStatus(int statusID, String statusAlias)
	{
		this.statusID = statusID;
		this.statusAlias = statusAlias;
	}

	public static DispatchStatus fromStatusID(int statusID)
	{
		for(DispatchStatus d: DispatchStatus.values())
		{
			if (d.statusID == statusID) return d;
		}

		return UNKNOWN;
	}

	/**
	 * Prints the alias, so NOT_DISPATCHED prints "Not Dispatching".
	 */
	public String toString() {
		return statusAlias;
	}
}
