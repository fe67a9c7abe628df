// Stand-in for the MPL compiler, which no registry here serves: a plain compiler for a small MPL subset, with only the members that the plug-in calls.
package de.adrodoc55.minecraft.coordinate;

public enum Direction3D {
	DOWN(0, -1, 0), UP(0, 1, 0), NORTH(0, 0, -1), SOUTH(0, 0, 1), WEST(-1, 0, 0), EAST(1, 0, 0);

	private final Coordinate3D coordinate;

	Direction3D(int x, int y, int z) {
		this.coordinate = new Coordinate3D(x, y, z);
	}

	public Coordinate3D toCoordinate() {
		return coordinate;
	}
}
