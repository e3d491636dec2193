/*
 * Gson maps JSON records onto these beans, with each @SerializedName key naming the snake_case
 * JSON key that fills the field. A VodTypeBean carries one entry's id, name, password, logo and
 * sort order, a nested list of SubclassBean entries, and three lists of extra strings. The fields
 * are public and also have accessor pairs, so either route reads and writes the same state. Both
 * classes implement Serializable, so an instance can be serialized with its nested subclasses,
 * provided the list implementations held are serializable too.
 */
package com.garmerio.video.vod.domain;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import decoder.StringDecoder;

public class VodTypeBean implements Serializable {

    @SerializedName("name")
    public String name;
    /**
     * An int field keeps 0 when the JSON omits "type_id", so 0 cannot be told apart from a missing
     * id.
     */
    @SerializedName("type_id")
    public int typeId;
    @SerializedName("type_pwd")
    public String typePwd;
    @SerializedName("type_logo")
    public String typeLogo;
    @SerializedName("type_sort")
    public int typeSort;

    /**
     * Stays null, not empty, when the JSON has no "subclass" key, so callers iterating it must
     * check for null first.
     */
    @SerializedName("subclass")
    public List<SubclassBean> subclass;
    /**
     * These three lists hold raw strings exactly as sent, with no parsing or de-duplication.
     */
    @SerializedName("extend_class")
    public List<String> extendClass;
    @SerializedName("extend_year")
    public List<String> extendYear;
    @SerializedName("extend_area")
    public List<String> extendArea;

    public List<String> getExtendArea() {
        return extendArea;
    }

    public List<String> getExtendClass() {
        return extendClass;
    }

    public List<String> getExtendYear() {
        return extendYear;
    }

    public String getName() {
        return name;
    }

    public List<SubclassBean> getSubclass() {
        return subclass;
    }

    public int getTypeId() {
        return typeId;
    }

    public String getTypeLogo() {
        return typeLogo;
    }

    public String getTypePwd() {
        return typePwd;
    }

    public int getTypeSort() {
        return typeSort;
    }

    public void setExtendArea(List<String> extendArea) {
        this.extendArea = extendArea;
    }

    public void setExtendClass(List<String> extendClass) {
        this.extendClass = extendClass;
    }

    public void setExtendYear(List<String> extendYear) {
        this.extendYear = extendYear;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSubclass(List<SubclassBean> subclass) {
        this.subclass = subclass;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public void setTypeLogo(String typeLogo) {
        this.typeLogo = typeLogo;
    }

    public void setTypePwd(String typePwd) {
        this.typePwd = typePwd;
    }

    public void setTypeSort(int typeSort) {
        this.typeSort = typeSort;
    }

    @Override
    public String toString() {
        // A quote character follows each string value, and a closing brace ends the text. Lists
        // render through List.toString, so the subclass part calls SubclassBean.toString once per
        // element.
        return StringDecoder.decode("", "") + name + '\'' +
                StringDecoder.decode("", "") + typeId + StringDecoder.decode("", "") + typePwd + '\'' +
                StringDecoder.decode("", "") + typeLogo + '\'' +
                StringDecoder.decode("", "") + typeSort +
                StringDecoder.decode("", "") + extendClass +
                StringDecoder.decode("", "") + extendYear +
                StringDecoder.decode("", "") + extendArea +
                StringDecoder.decode("", "") + subclass +
                '}';
    }

    /**
     * Declared static so it needs no outer VodTypeBean instance. Its JSON keys differ from the
     * outer class: the id comes from "id" rather than "type_id", and the order from "sort" rather
     * than "type_sort".
     */
    public static class SubclassBean implements Serializable {

        @SerializedName("name")
        public String name;
        @SerializedName("type_pwd")
        public String typePwd;
        @SerializedName("sort")
        public int sort;
        @SerializedName("type_logo")
        public String typeLogo;
        @SerializedName("id")
        public int id;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getSort() {
            return sort;
        }

        public String getTypeLogo() {
            return typeLogo;
        }

        public String getTypePwd() {
            return typePwd;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setSort(int sort) {
            this.sort = sort;
        }

        public void setTypeLogo(String typeLogo) {
            this.typeLogo = typeLogo;
        }

        public void setTypePwd(String typePwd) {
            this.typePwd = typePwd;
        }

        @Override
        public String toString() {
            // Uses the same layout as the outer toString: a quote after each string value and a
            // trailing brace.
            return StringDecoder.decode("", "") + name + '\'' +
                    StringDecoder.decode("", "") + id + StringDecoder.decode("", "") + sort + StringDecoder.decode("", "") + typePwd + '\'' +
                    StringDecoder.decode("", "") + typeLogo + '\'' +
                    '}';
        }
    }


}
