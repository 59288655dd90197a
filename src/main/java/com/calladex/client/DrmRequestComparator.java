/*
 * Orders requests by name with String.compareTo, matching the name-based equality of requests.
 */
package com.calladex.client;

import java.util.Comparator;

final class DrmRequestComparator implements Comparator<DrmRequest> {

	@Override
	public final int compare(DrmRequest drmRequest1, DrmRequest drmRequest2) {
		return (drmRequest1.getName()).compareTo(drmRequest2.getName());
	}
}
