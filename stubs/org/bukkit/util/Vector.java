// Stands in for the Bukkit API.
package org.bukkit.util;

public class Vector implements Cloneable {
    protected double x;
    protected double y;
    protected double z;

    public Vector(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() {
        return x;
    }

    public Vector setX(double x) {
        this.x = x;
        return this;
    }

    public double getY() {
        return y;
    }

    public Vector setY(double y) {
        this.y = y;
        return this;
    }

    public double getZ() {
        return z;
    }

    public Vector setZ(double z) {
        this.z = z;
        return this;
    }

    public Vector multiply(int m) {
        x *= m;
        y *= m;
        z *= m;
        return this;
    }

    public double length() {
        return Math.sqrt(x * x + y * y + z * z);
    }

    /** Rotates this vector by angle radians around the axis, right-handed (Rodrigues' formula). */
    public Vector rotateAroundAxis(Vector axis, double angle) {
        double len = axis.length();
        double ax = axis.x / len, ay = axis.y / len, az = axis.z / len;
        double cos = Math.cos(angle), sin = Math.sin(angle);
        double dot = x * ax + y * ay + z * az;
        double nx = x * cos + (ay * z - az * y) * sin + ax * dot * (1 - cos);
        double ny = y * cos + (az * x - ax * z) * sin + ay * dot * (1 - cos);
        double nz = z * cos + (ax * y - ay * x) * sin + az * dot * (1 - cos);
        x = nx;
        y = ny;
        z = nz;
        return this;
    }

    @Override
    public Vector clone() {
        return new Vector(x, y, z);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Vector v && v.x == x && v.y == y && v.z == z;
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(x, y, z);
    }

    @Override
    public String toString() {
        return x + "," + y + "," + z;
    }
}
