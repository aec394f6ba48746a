/*
 * Cell location holding five ints with sentinel defaults: -1 for systemId, latitude and longitude,
 * and Integer.MAX_VALUE for networkId and baseStationId. isEmpty compares against a freshly built
 * instance, and setStateInvalid restores those same defaults, so the constructor and
 * setStateInvalid must stay in step.
 */
package unnamed;

import android.os.Bundle;
import android.telephony.CellLocation;

public class CellInfo extends CellLocation {

	private int systemId = -1;
	private int networkId = Integer.MAX_VALUE;
	private int baseStationId = Integer.MAX_VALUE;
	private int latitude = -1;
	private int longitude = -1;

	public CellInfo() {
		systemId = -1;
		networkId = Integer.MAX_VALUE;
		baseStationId = Integer.MAX_VALUE;
		latitude = -1;
		longitude = -1;
	}

	public int getSystemId() {
		return systemId;
	}

	public int hashCode() {
		// XOR of all five fields, so equal instances always hash alike but distinct ones may
		// collide. The default state gives -1 ^ MAX ^ MAX ^ -1 ^ -1 = -1.
		return systemId ^ networkId ^ baseStationId ^ latitude ^ longitude;
	}

	public boolean equals(Object obj) {
		try {
			CellInfo o = (CellInfo) obj;
			if (obj == null) {
				return false;
			}

			// Boxing exists only to reuse equalsNullSafe; boxed ints are never null, so this is
			// plain field-by-field equality. A non-CellInfo argument ends in the
			// ClassCastException catch and yields false.
			return (equalsNullSafe(Integer.valueOf(systemId), Integer.valueOf(o.systemId)))
					&& equalsNullSafe(Integer.valueOf(networkId), Integer.valueOf(o.networkId))
					&& equalsNullSafe(Integer.valueOf(baseStationId), Integer.valueOf(o.baseStationId))
					&& equalsNullSafe(Integer.valueOf(latitude), Integer.valueOf(o.latitude))
					&& equalsNullSafe(Integer.valueOf(longitude), Integer.valueOf(o.longitude));
		} catch (ClassCastException e) {
		}

		return false;
	}

	public String toString() {
		return "[" + systemId + ',' + networkId + ',' + baseStationId + ',' + latitude + ',' + longitude + ']';
	}

	public void fillInNotifierBundle(Bundle bundle) {
		bundle.putInt("systemId", systemId);
		bundle.putInt("networkId", networkId);
		bundle.putInt("baseStationId", baseStationId);
		bundle.putInt("latitude", latitude);
		bundle.putInt("longitude", longitude);
	}

	public boolean isEmpty() {
		return equals(new CellInfo());
	}

	public void setStateInvalid() {
		systemId = -1;
		networkId = Integer.MAX_VALUE;
		baseStationId = Integer.MAX_VALUE;
		latitude = -1;
		longitude = -1;
	}

	private static boolean equalsNullSafe(Object obj1, Object obj2) {
		return obj1 == null ? obj2 == null : obj1.equals(obj2);
	}
}
