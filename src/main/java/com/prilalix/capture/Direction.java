/*
 * Four orientation values; OrientationListener stores one in the activity's baseOrientation.
 */
package com.prilalix.capture;

enum Direction {
	UPPER, RIGHT, LOWER, LEFT
}
