/*
 * Holds a name, a field key and an array of string values, each read and written only through
 * plain getters and setters, with a toString that joins them for display.
 */
package com.garmerio.video.vod.domain;

import java.io.Serializable;
import java.util.Arrays;

import decoder.StringDecoder;

public class VodFilterInfo implements Serializable {

    private String field;
    private String name;
    /**
     * The setter stores the caller's array reference and the getter returns that same array, so
     * edits on either side show through.
     */
    private String[] values;

    public String getField() {
        return field;
    }

    public String getName() {
        return name;
    }

    public String[] getValues() {
        return values;
    }

    public void setField(String field) {
        this.field = field;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValues(String[] values) {
        this.values = values;
    }

    @Override
    public String toString() {
        // Arrays.toString lists the elements in order and yields "null" when no array was set.
        return StringDecoder.decode("", "")+name +
                StringDecoder.decode("", "") + field + StringDecoder.decode("", "") +
                Arrays.toString(values) +
                StringDecoder.decode("", "");
    }
}
