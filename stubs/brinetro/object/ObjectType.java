// Stand-in of the CAD host program's class (not part of the plate module): object type codes.
package brinetro.object;

public class ObjectType {
	public static final int PLATE_BOLT_TO_ARC = 1;
	public static final int PLATE_BOLT_HOLE = 2;
}
