// Stand-in for the MPL compiler, which no registry here serves: a plain compiler for a small MPL subset, with only the members that the plug-in calls.
package de.adrodoc55.minecraft.coordinate;

public class Coordinate3D {
	private final int x, y, z;

	public Coordinate3D(int x, int y, int z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getZ() {
		return z;
	}

	public Coordinate3D plus(Coordinate3D other) {
		return new Coordinate3D(x + other.x, y + other.y, z + other.z);
	}

	public Coordinate3D mult(int factor) {
		return new Coordinate3D(x * factor, y * factor, z * factor);
	}

	/** @return "x y z" */
	public String toAbsoluteString() {
		return x + " " + y + " " + z;
	}

	/** @return "~x ~y ~z" */
	public String toRelativeString() {
		return "~" + x + " ~" + y + " ~" + z;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof Coordinate3D && toAbsoluteString().equals(((Coordinate3D) other).toAbsoluteString());
	}

	@Override
	public int hashCode() {
		return toAbsoluteString().hashCode();
	}
}
