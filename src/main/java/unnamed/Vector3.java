/*
 * Holds a mutable 3D float vector that its methods change in place, including arithmetic,
 * normalization, cross product and multiplication by a 3x3 matrix. Most methods are synchronized
 * on the instance and the components are volatile. The overloads taking another Vector3 read that
 * vector's fields directly, then call a synchronized method on this one.
 */
package unnamed;

public class Vector3 {

    /**
     * Scratch buffer refilled by transform under this instance's lock, so transform allocates
     * nothing.
     */
    private final float transformMatrix[] = new float[9];

    private volatile float posX = 0.0f;
    private volatile float posY = 0.0f;
    private volatile float posZ = 0.0f;

    Vector3(float x, float y, float z) {
        this.set(x, y, z);
    }

    Vector3() {
        this(0f, 0f, 0f);
    }

    public synchronized float getPosX() {
        return posX;
    }

    public synchronized void setPosX(float posX) {
        this.posX = posX;
    }

    public synchronized float getPosY() {
        return posY;
    }

    public synchronized void setPosY(float posY) {
        this.posY = posY;
    }

    public synchronized float getPosZ() {
        return posZ;
    }

    public synchronized void setPosZ(float posZ) {
        this.posZ = posZ;
    }

    /**
     * Rejects a null or wrong-sized array with IllegalArgumentException; a length-4 array is
     * refused too, not partly filled.
     */
    synchronized public void toArray(float[] out) {
        if (out == null || out.length != 3)
            throw new IllegalArgumentException("get() array must be non-NULL and size of 3");
        out[0] = posX;
        out[1] = posY;
        out[2] = posZ;

    }

    public void copyFrom(Vector3 v) {
        if (v == null)
            return;
        this.set(v.posX, v.posY, v.posZ);
    }

    public void fromArray(float[] in) {
        if (in == null || in.length != 3)
            throw new IllegalArgumentException("get() array must be non-NULL and size of 3");
        this.set(in[0], in[1], in[2]);
    }

    synchronized public void set(float posX, float posY, float posZ) {
        this.posX = posX;
        this.posY = posY;
        this.posZ = posZ;
    }

    @Override
    synchronized public boolean equals(Object o) {
        if (!(o instanceof Vector3)) {
            return false;
        }
        Vector3 v = (Vector3) o;
        // Uses float ==, so a NaN component never matches and 0.0f matches -0.0f.
        return (v.posX == posX && v.posY == posY && v.posZ == posZ);
    }

    synchronized public void add(float posX, float posY, float posZ) {
        this.posX += posX;
        this.posY += posY;
        this.posZ += posZ;
    }

    public void add(Vector3 v) {
        if (v == null)
            return;
        this.add(v.posX, v.posY, v.posZ);
    }

    public void subtract(Vector3 v) {
        if (v == null)
            return;
        // Adds the negated components, e.g. (3,2,1) minus (1,1,1) gives (2,1,0).
        this.add(-v.posX, -v.posY, -v.posZ);
    }

    synchronized public void scale(float scale) {
        this.posX *= scale;
        this.posY *= scale;
        this.posZ *= scale;
    }

    synchronized private void divide(float scale) {
        this.posX /= scale;
        this.posY /= scale;
        this.posZ /= scale;
    }

    synchronized public float length() {
        return (float) Math.sqrt(posX * posX + posY * posY + posZ * posZ);
    }

    /**
     * Divides by the current length: (3,0,4) has length 5 and becomes (0.6,0,0.8); a zero vector
     * gives 0/0, so each component becomes NaN.
     */
    public void normalize() {
        this.divide(length());
    }

    /**
     * Stores a × b in this vector; computing into locals first lets this be a or b itself. For
     * example, (1,0,0) × (0,1,0) gives (0,0,1).
     */
    synchronized public void cross(Vector3 a, Vector3 b) {
        if (b == null || a == null)
            return;
        float x, y, z;
        x = a.posY * b.posZ - a.posZ * b.posY;
        y = a.posZ * b.posX - a.posX * b.posZ;
        z = a.posX * b.posY - a.posY * b.posX;
        this.posX = x;
        this.posY = y;
        this.posZ = z;
    }

    // Multiplies this vector by the 3x3 matrix, read in row-major order
    synchronized void transform(Matrix3 matrix) {
        // The locals keep each row reading the old x, y and z; writing posX before computing vy
        // and vz would mix new and old values.
        if(matrix == null)
            return;
        matrix.getValues(transformMatrix);
        float vx = transformMatrix[0] * posX + transformMatrix[1] * posY + transformMatrix[2] * posZ;
        float vy = transformMatrix[3] * posX + transformMatrix[4] * posY + transformMatrix[5] * posZ;
        float vz = transformMatrix[6] * posX + transformMatrix[7] * posY + transformMatrix[8] * posZ;
        this.posX = vx;
        this.posY = vy;
        this.posZ = vz;
    }

    @Override
    synchronized public String toString() {
        return "x = " + posX + ", y = " + posY + ", z = " + posZ;
    }
}
