package quanonia;

import java.math.BigDecimal;

/**
 * This class defines a three-part vector, such as an entity's colour or a corner of its bounding box.
 */
public class Vec3 {
    /**
     * The three parts of this vector.
     */
    public float x, y, z;

    /**
     * {@code Vec3} class standard constructor
     * @param _x The first part
     * @param _y The second part
     * @param _z The third part
     */
    public Vec3(float _x, float _y, float _z) {
        x = _x;
        y = _y;
        z = _z;
    }

    /**
     * Constructs a copy of the given vector.
     * @param _vec The vector to copy
     */
    public Vec3(Vec3 _vec) {
        // Copies the three parts, so later changes to either vector do not show in the other. A
        // null _vec throws NullPointerException.
        this(_vec.x, _vec.y, _vec.z);
    }

    /**
     * Writes one part with no trailing zeros, e.g. 1 or 0.5, whatever the locale.
     */
    private static String partToString(float _part) {
        // Float.toString gives the shortest decimal that reads back as the same float, so 0.1f
        // prints as 0.1 rather than its long binary expansion. toPlainString keeps 16.0f as 16,
        // not 1.6E+1.
        return new BigDecimal(Float.toString(_part)).stripTrailingZeros().toPlainString();
    }

    /**
     * Formats this vector as its three parts separated by single spaces, as .fgd files write it.
     * @return The parts as a {@code String}, e.g. {@code -16 -16 -24}.
     */
    @Override
    public String toString() {
        return partToString(x) + " " + partToString(y) + " " + partToString(z);
    }
}
