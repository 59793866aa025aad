// Stand-in for Google Play Services' com.google.android.gms.fitness.data.Value (not served here):
// one field value of a data point, in the field's format.
package com.google.android.gms.fitness.data;

public final class Value {
    private final int format;
    private boolean set;
    private int intValue;
    private float value;

    Value(int format) {
        this.format = format;
    }

    public int getFormat() {
        return format;
    }

    public boolean isSet() {
        return set;
    }

    public void setInt(int value) {
        if (format != Field.FORMAT_INT32) {
            throw new IllegalStateException("Value is not in int format");
        }
        this.intValue = value;
        this.set = true;
    }

    public void setFloat(float value) {
        if (format != Field.FORMAT_FLOAT) {
            throw new IllegalStateException("Value is not in float format");
        }
        this.value = value;
        this.set = true;
    }

    public int asInt() {
        if (format != Field.FORMAT_INT32) {
            throw new IllegalStateException("Value is not in int format");
        }
        return intValue;
    }

    public float asFloat() {
        if (format != Field.FORMAT_FLOAT) {
            throw new IllegalStateException("Value is not in float format");
        }
        return value;
    }
}
