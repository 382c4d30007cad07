package org.wellatra.refreshnow.widget;

public enum RefreshState {

	/**
	 * MANUAL_REFRESHING (0x9) combines the REFRESHING (0x8) and PULL_TO_REFRESH (0x1) bits.
	 */
	RESET(0), PULL_TO_REFRESH(0x1), RELEASE_TO_REFRESH(0x2), REFRESHING(0x8), MANUAL_REFRESHING(0x9), OVERSCROLLING(
			0x10);

	/**
	 * Unknown values map to RESET, which always exists, so null is never returned.
	 */
	static RefreshState mapIntToValue(final int stateInt) {
		for (RefreshState value : RefreshState.values()) {
			if (stateInt == value.getIntValue()) {
				return value;
			}
		}

		// If we get here, the value is invalid. Loop through the values and
		// return the default
		for (RefreshState value : RefreshState.values()) {
			if (value == RefreshState.RESET) {
				return value;
			}
		}

		return null;
	}

	private int mIntValue;

	RefreshState(int modeInt) {
		mIntValue = modeInt;
	}

	int getIntValue() {
		return mIntValue;
	}

}
