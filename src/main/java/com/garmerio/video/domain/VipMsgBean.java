/*
 * Holds a purchase message that Gson fills from JSON: the "goods" key maps to a list of GoodsDTO
 * and the "payment" key to one PaymentDTO, with each value matched to the field carrying the same
 * @SerializedName. Values can also be set or read through plain getters and setters. The class
 * does no checking or conversion. Each nested type's toString joins decoded label strings with its
 * field values.
 */
package com.garmerio.video.domain;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import decoder.StringDecoder;

/**
 * Neither field is initialised, so a key missing from the JSON leaves its field null; callers
 * should null-check getGoods and getPayment.
 */
public class VipMsgBean {
    @SerializedName("goods")
    private List<GoodsDTO> goods;
    @SerializedName("payment")
    private PaymentDTO payment;

    public List<GoodsDTO> getGoods() {
        return goods;
    }

    public PaymentDTO getPayment() {
        return payment;
    }

    public void setGoods(List<GoodsDTO> goods) {
        this.goods = goods;
    }

    public void setPayment(PaymentDTO payment) {
        this.payment = payment;
    }

    /**
     * Three string fields read from the keys "ali", "qq" and "wx"; any key missing from the JSON
     * leaves its field null.
     */
    public static class PaymentDTO {
        @SerializedName("ali")
        private String ali;
        @SerializedName("qq")
        private String qq;
        @SerializedName("wx")
        private String wx;

        public String getAli() {
            return ali;
        }

        public String getQq() {
            return qq;
        }

        public String getWx() {
            return wx;
        }

        public void setAli(String ali) {
            this.ali = ali;
        }

        public void setQq(String qq) {
            this.qq = qq;
        }

        public void setWx(String wx) {
            this.wx = wx;
        }

        @Override
        public String toString() {
            // Fields are printed in the order ali, wx, qq rather than in declaration order, and
            // each value is followed by a quote character. A null field prints as the text "null"
            // because of string concatenation.
            return StringDecoder.decode("", "") + ali + '\'' +
                    StringDecoder.decode("", "") + wx + '\'' +
                    StringDecoder.decode("", "") + qq + '\'' +
                    '}';
        }
    }

    /**
     * One goods entry: gid and obtain are ints and gmoney is a float, so these default to 0 when
     * their key is absent, while the three string fields default to null.
     */
    public static class GoodsDTO {
        @SerializedName("gid")
        private int gid;
        @SerializedName("gmoney")
        private float gmoney;
        @SerializedName("gname")
        private String gname;
        @SerializedName("gtype")
        private String gtype;
        @SerializedName("obtain")
        private int obtain;
        @SerializedName("state")
        private String state;

        public int getGid() {
            return gid;
        }

        public float getGmoney() {
            return gmoney;
        }

        public String getGname() {
            return gname;
        }

        public String getGtype() {
            return gtype;
        }

        public int getObtain() {
            return obtain;
        }

        public String getState() {
            return state;
        }

        public void setGid(int gid) {
            this.gid = gid;
        }

        public void setGmoney(float gmoney) {
            this.gmoney = gmoney;
        }

        public void setGname(String gname) {
            this.gname = gname;
        }

        public void setGtype(String gtype) {
            this.gtype = gtype;
        }

        public void setObtain(int obtain) {
            this.obtain = obtain;
        }

        public void setState(String state) {
            this.state = state;
        }

        @Override
        public String toString() {
            // Fields are printed in the order gid, gname, gmoney, gtype, obtain, state; only the
            // string values are followed by a quote character.
            return StringDecoder.decode("", "") + gid +
                    StringDecoder.decode("", "") + gname + '\'' +
                    StringDecoder.decode("", "") + gmoney +
                    StringDecoder.decode("", "") + gtype + '\'' +
                    StringDecoder.decode("", "") + obtain +
                    StringDecoder.decode("", "") + state + '\'' +
                    '}';
        }
    }
}
