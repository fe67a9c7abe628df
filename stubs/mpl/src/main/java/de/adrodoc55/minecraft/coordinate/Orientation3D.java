// Stand-in for the MPL compiler, which no registry here serves: a plain compiler for a small MPL subset, with only the members that the plug-in calls.
package de.adrodoc55.minecraft.coordinate;

/** The fixed orientation of this compiler: chains run along A (east), the next chain is B (up) or C (south) away. */
public class Orientation3D {
	public Direction3D getA() {
		return Direction3D.EAST;
	}

	public Direction3D getB() {
		return Direction3D.UP;
	}

	public Direction3D getC() {
		return Direction3D.SOUTH;
	}
}
