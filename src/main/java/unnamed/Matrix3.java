package unnamed;

/**
 * A 3x3 matrix of the radar's math, kept row by row. Vector3.transform multiplies a vector by it.
 */
public class Matrix3 {

    private final float[] values = new float[9];

    /**
     * Starts as the identity.
     */
    public Matrix3() {
        values[0] = 1f;
        values[4] = 1f;
        values[8] = 1f;
    }

    /**
     * Copies nine values given row by row.
     */
    public synchronized void set(float[] rowMajor) {
        System.arraycopy(rowMajor, 0, values, 0, 9);
    }

    /**
     * Copies the nine values out row by row.
     */
    public synchronized void getValues(float[] out) {
        System.arraycopy(values, 0, out, 0, 9);
    }
}
