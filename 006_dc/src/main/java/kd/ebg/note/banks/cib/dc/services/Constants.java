/*
 * Holds fixed code tables for note processing: two-character business-type and contact-type codes,
 * a map from note status codes to display labels, and two enums that turn sender-side and
 * receiver-side processing codes into localized names and back. The status map is filled once when
 * the class initializes, while the enums resolve their labels again on each getName call. Each
 * enum lookup is a linear scan over values() that returns an empty string, not null, when nothing
 * matches.
 */
package kd.ebg.note.banks.cib.dc.services;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

/**
 * Only a holder of static values; the class is final so it cannot be extended, and no instance
 * state exists.
 */
public final class Constants {
    /**
     * The constructor is public and empty, so creating an instance is allowed but gives access to
     * nothing beyond the static members.
     */
    public Constants() {
    }

    /**
     * 业务类型
     */
    public static final String REGISTER = "02";//登记
    public static final String ACCEPT = "03";//承兑
    public static final String RECIVE = "05";//背书接收
    public static final String REVOCATION = "06";//撤销
    public static final String DISCOUNT = "09";//买断
    /**
     * The constants are not in numeric order: ENDORSE is "07" but sits after DISCOUNT "09", so do
     * not infer a code from its position in this list.
     */
    public static final String ENDORSE = "07";//背书转让
    public static final String PAYMENT = "17";//托收
    public static final String LATEPAYMENT = "18";//逾期托收
    public static final String PLEDGE = "15";//质押
    public static final String REPLEDGE = "16";//解除质押

    /**
     *联系人类型
     */
    public static final String INITIATOR = "01";//出票人
    public static final String RECEIVER = "02"; //收款人


    /**
     * An anonymous HashMap subclass filled by an instance initializer. Each label is the string
     * returned by loadKDString during class initialization, so the map keeps that fixed text and
     * does not look it up again later. get on an unknown code returns null. The map is public and
     * mutable, so any put by other code changes it for every reader.
     */
    public static final Map<String, String> BILLSTATUSMAP = new HashMap<String, String>() {
        {
            // Most keys are six digits, and the label tells the step. For example, 110101 is
            // labelled buyout discount awaiting signature and 110106 buyout discount signed, so
            // codes in one group share their leading digits.
            put("10004", ResManager.loadKDString("出票已登记", "Constants_0", "ebg-note-banks-cib-dc"));

            put("20001", ResManager.loadKDString("提示承兑待签收", "Constants_1", "ebg-note-banks-cib-dc"));
            put("20006", ResManager.loadKDString("提示承兑已签收", "Constants_2", "ebg-note-banks-cib-dc"));

            put("30001", ResManager.loadKDString("提示收票待签收", "Constants_3", "ebg-note-banks-cib-dc"));
            put("30006", ResManager.loadKDString("提示收票已签收", "Constants_4", "ebg-note-banks-cib-dc"));

            // Not every key has six digits: "2", "0" and "26" are short codes. A caller that pads
            // or trims codes to a fixed width before lookup would miss these entries.
            put("2", ResManager.loadKDString("票据已作废", "Constants_5", "ebg-note-banks-cib-dc"));

            put("100001", ResManager.loadKDString("背书待签收", "Constants_6", "ebg-note-banks-cib-dc"));
            put("100006", ResManager.loadKDString("背书已签收", "Constants_7", "ebg-note-banks-cib-dc"));

            put("110101", ResManager.loadKDString("买断式贴现待签收", "Constants_8", "ebg-note-banks-cib-dc"));
            put("110103", ResManager.loadKDString("买断式贴现已签收待清算", "Constants_9", "ebg-note-banks-cib-dc"));
            put("110105", ResManager.loadKDString("买断式贴现已签收已排队", "Constants_10", "ebg-note-banks-cib-dc"));
            put("110106", ResManager.loadKDString("买断式贴现已签收", "Constants_11", "ebg-note-banks-cib-dc"));

            // Some labels end with a full-width full stop and others do not, so code that compares
            // label text must match it exactly as written here.
            put("110201", ResManager.loadKDString("回购式贴现待签收。", "Constants_12", "ebg-note-banks-cib-dc"));
            put("110203", ResManager.loadKDString("回购式贴现已签收待清算", "Constants_13", "ebg-note-banks-cib-dc"));
            put("110205", ResManager.loadKDString("回购式贴现已签收已排队。", "Constants_14", "ebg-note-banks-cib-dc"));
            put("110206", ResManager.loadKDString("回购式贴现已签收", "Constants_15", "ebg-note-banks-cib-dc"));
            put("110216", ResManager.loadKDString("回购式贴现已至赎回开放日。", "Constants_16", "ebg-note-banks-cib-dc"));
            put("110218", ResManager.loadKDString("回购式贴现已逾赎回截止日", "Constants_17", "ebg-note-banks-cib-dc"));


            put("120001", ResManager.loadKDString("回购式贴现赎回待签收。", "Constants_18", "ebg-note-banks-cib-dc"));
            put("120003", ResManager.loadKDString("回购式贴现赎回已签收待清算。", "Constants_19", "ebg-note-banks-cib-dc"));
            put("120005", ResManager.loadKDString("回购式贴现赎回已签收已排队。", "Constants_20", "ebg-note-banks-cib-dc"));
            put("120006", ResManager.loadKDString("回购式贴现赎回已签收", "Constants_21", "ebg-note-banks-cib-dc"));

            put("130101", ResManager.loadKDString("买断式转贴现待签收。", "Constants_22", "ebg-note-banks-cib-dc"));
            put("130103", ResManager.loadKDString("买断式转贴现已签收待清算。", "Constants_23", "ebg-note-banks-cib-dc"));
            put("130105", ResManager.loadKDString("买断式转贴现已签收已排队。", "Constants_24", "ebg-note-banks-cib-dc"));
            put("130106", ResManager.loadKDString("买断式转贴现已签收", "Constants_25", "ebg-note-banks-cib-dc"));
            put("130201", ResManager.loadKDString("回购式转贴现待签收。", "Constants_26", "ebg-note-banks-cib-dc"));
            put("130203", ResManager.loadKDString("回购式转贴现已签收待清算", "Constants_27", "ebg-note-banks-cib-dc"));
            put("130205", ResManager.loadKDString("回购式转贴现已签收已排队", "Constants_28", "ebg-note-banks-cib-dc"));
            put("130206", ResManager.loadKDString("回购式转贴现已签收", "Constants_29", "ebg-note-banks-cib-dc"));
            put("130216", ResManager.loadKDString("回购式转贴现已至赎回开放日。", "Constants_30", "ebg-note-banks-cib-dc"));
            put("130218", ResManager.loadKDString("回购式转贴现已逾赎回截止日。", "Constants_31", "ebg-note-banks-cib-dc"));

            put("140001", ResManager.loadKDString("回购式转贴现赎回待签收", "Constants_32", "ebg-note-banks-cib-dc"));
            put("140003", ResManager.loadKDString("回购式转贴现赎回已签收待清算。", "Constants_33", "ebg-note-banks-cib-dc"));
            put("140005", ResManager.loadKDString("回购式转贴现赎回已签收已排队。", "Constants_34", "ebg-note-banks-cib-dc"));
            put("140006", ResManager.loadKDString("回购式转贴现赎回已签收", "Constants_35", "ebg-note-banks-cib-dc"));

            put("150101", ResManager.loadKDString("买断式再贴现待签收", "Constants_36", "ebg-note-banks-cib-dc"));
            put("150103", ResManager.loadKDString("买断式再贴现已签收待清算", "Constants_37", "ebg-note-banks-cib-dc"));
            put("150105", ResManager.loadKDString("买断式再贴现已签收已排队", "Constants_38", "ebg-note-banks-cib-dc"));
            put("150106", ResManager.loadKDString("买断式再贴现已签收", "Constants_39", "ebg-note-banks-cib-dc"));
            put("150201", ResManager.loadKDString("回购式再贴现待签收。", "Constants_40", "ebg-note-banks-cib-dc"));
            put("150203", ResManager.loadKDString("回购式再贴现已签收待清算", "Constants_41", "ebg-note-banks-cib-dc"));
            put("150205", ResManager.loadKDString("回购式再贴现已签收已排队。", "Constants_42", "ebg-note-banks-cib-dc"));
            put("150206", ResManager.loadKDString("回购式再贴现已签收", "Constants_43", "ebg-note-banks-cib-dc"));
            put("150216", ResManager.loadKDString("回购式再贴现已至赎回开放日。", "Constants_44", "ebg-note-banks-cib-dc"));
            put("150218", ResManager.loadKDString("回购式再贴现已逾赎回截止日", "Constants_45", "ebg-note-banks-cib-dc"));

            put("160001", ResManager.loadKDString("回购式再贴现赎回待签收。", "Constants_46", "ebg-note-banks-cib-dc"));
            put("160003", ResManager.loadKDString("回购式再贴现赎回已签收待清算", "Constants_47", "ebg-note-banks-cib-dc"));
            put("160005", ResManager.loadKDString("回购式再贴现赎回已签收已排队。", "Constants_48", "ebg-note-banks-cib-dc"));
            put("160006", ResManager.loadKDString("回购式再贴现赎回已签收", "Constants_49", "ebg-note-banks-cib-dc"));

            put("180001", ResManager.loadKDString("质押待签收", "Constants_50", "ebg-note-banks-cib-dc"));
            put("180006", ResManager.loadKDString("质押已签收", "Constants_51", "ebg-note-banks-cib-dc"));
            put("180020", ResManager.loadKDString("质押已至票据到期日", "Constants_52", "ebg-note-banks-cib-dc"));
            put("190001", ResManager.loadKDString("质押解除待签收", "Constants_53", "ebg-note-banks-cib-dc"));
            put("190006", ResManager.loadKDString("质押解除已签收", "Constants_54", "ebg-note-banks-cib-dc"));

            put("170001", ResManager.loadKDString("保证待签收", "Constants_55", "ebg-note-banks-cib-dc"));

            put("200001", ResManager.loadKDString("提示付款待签收", "Constants_56", "ebg-note-banks-cib-dc"));
            put("200003", ResManager.loadKDString("提示付款已签收待清算", "Constants_57", "ebg-note-banks-cib-dc"));
            put("200005", ResManager.loadKDString("提示付款已签收已排队", "Constants_58", "ebg-note-banks-cib-dc"));
            // "0" maps to the settled label; it is a plain string key, so a numeric 0 converted
            // another way, such as "00", will not find it.
            put("0", ResManager.loadKDString("票据已结清", "Constants_59", "ebg-note-banks-cib-dc"));
            put("200312", ResManager.loadKDString("提示付款已拒付（可拒付追索，只能追出票人，承兑人及其保证人）", "Constants_60", "ebg-note-banks-cib-dc"));
            put("200412", ResManager.loadKDString("提示付款已拒付（可拒付追索，可以追所有人）", "Constants_61", "ebg-note-banks-cib-dc"));
            put("200512", ResManager.loadKDString("提示付款已拒付（不可进行拒付追索）", "Constants_62", "ebg-note-banks-cib-dc"));
            put("210001", ResManager.loadKDString("逾期提示付款待签收", "Constants_63", "ebg-note-banks-cib-dc"));
            put("210003", ResManager.loadKDString("逾期提示付款已签收待清算", "Constants_64", "ebg-note-banks-cib-dc"));
            put("210005", ResManager.loadKDString("逾期提示付款已签收已排队", "Constants_65", "ebg-note-banks-cib-dc"));
            put("210312", ResManager.loadKDString("逾期提示付款已拒付（可拒付追索，只能追出票人，承兑人及其保证人）", "Constants_66", "ebg-note-banks-cib-dc"));
            put("210412", ResManager.loadKDString("逾期提示付款已拒付（可拒付追索，可以追所有人）", "Constants_67", "ebg-note-banks-cib-dc"));
            put("220607", ResManager.loadKDString("拒付追索待清偿", "Constants_68", "ebg-note-banks-cib-dc"));
            put("230601", ResManager.loadKDString("拒付追索同意清偿待签收", "Constants_69", "ebg-note-banks-cib-dc"));
            put("230606", ResManager.loadKDString("拒付追索同意清偿已签收", "Constants_70", "ebg-note-banks-cib-dc"));
            put("220707", ResManager.loadKDString("非拒付追索待清偿", "Constants_71", "ebg-note-banks-cib-dc"));
            put("220710", ResManager.loadKDString("非拒付追索已撤销", "Constants_72", "ebg-note-banks-cib-dc"));
            put("230701", ResManager.loadKDString("非拒付追索同意清偿待签收", "Constants_73", "ebg-note-banks-cib-dc"));
            put("230706", ResManager.loadKDString("非拒付追索同意清偿已签收", "Constants_74", "ebg-note-banks-cib-dc"));
            put("250001", ResManager.loadKDString("央行卖票待签收", "Constants_75", "ebg-note-banks-cib-dc"));
            put("250003", ResManager.loadKDString("央行卖票已签收待清算", "Constants_76", "ebg-note-banks-cib-dc"));
            put("250005", ResManager.loadKDString("央行卖票已签收已排队", "Constants_77", "ebg-note-banks-cib-dc"));
            put("250006", ResManager.loadKDString("央行卖票已签收", "Constants_78", "ebg-note-banks-cib-dc"));
            put("26", ResManager.loadKDString("已逾票据权利失效日", "Constants_79", "ebg-note-banks-cib-dc"));
            // Two keys are letters rather than digits, so the key set is not purely numeric; do
            // not parse keys as integers.
            put("AAAAAA", ResManager.loadKDString("等待生成票据号码", "Constants_80", "ebg-note-banks-cib-dc"));
            put("BBBBBB", ResManager.loadKDString("无效", "Constants_81", "ebg-note-banks-cib-dc"));
        }
    };

    /**
     * 票据发送方业务处理情况
     */
    public enum SendDealStatus {
        /**
         * Each constant pairs a two-digit sender-side code, "01" to "08", with a label bridge. The
         * codes follow the declaration order, so adding a constant in the middle does not renumber
         * the others.
         */
        ENTERED("01", new MultiLangEnumBridge("已录入", "Constants_82", "ebg-note-banks-cib-dc")),
        SEND("02", new MultiLangEnumBridge("已发送", "Constants_83", "ebg-note-banks-cib-dc")),
        SENDCONFIRMED("03", new MultiLangEnumBridge("发送已确认", "Constants_84", "ebg-note-banks-cib-dc")),
        SENDCONFIRMEDFAIL("04", new MultiLangEnumBridge("发送已确认失败", "Constants_85", "ebg-note-banks-cib-dc")),
        SIGNED("05", new MultiLangEnumBridge("已签收", "Constants_86", "ebg-note-banks-cib-dc")),
        REJECTED("06", new MultiLangEnumBridge("已拒绝", "Constants_87", "ebg-note-banks-cib-dc")),
        LIQUIDATED("07", new MultiLangEnumBridge("已清算", "Constants_88", "ebg-note-banks-cib-dc")),
        LIQUIDATEDFAIL("08", new MultiLangEnumBridge("已清算失败", "Constants_89", "ebg-note-banks-cib-dc"));

        /**
         * The code string returned by getValue; it is final and set only by the constructor.
         */
        private final String value;
        /**
         * Holds the label source, not the text. The text is produced on demand by getName.
         */
        private final MultiLangEnumBridge name;

        SendDealStatus(String value, MultiLangEnumBridge name) {
            this.value = value;
            this.name = name;
        }

        public String getValue() {
            return this.value;
        }

        /**
         * Calls loadKDString on every call instead of caching the result, so the returned text may
         * differ between calls if that call's result depends on current settings.
         */
        public String getName() {
            return this.name.loadKDString();
        }

        /**
         * Matches the given text against each constant's current label in declaration order and
         * returns the first code found. Passing "已签收" returns "05". A null or unknown name gives
         * "", because equals on null is false.
         */
        public static String getValueByName(String name) {
            for (SendDealStatus s : values()) {
                if (s.getName().equals(name)) {
                    return s.getValue();
                }
            }

            return "";
        }

        /**
         * Calls value.equals, so a null value throws NullPointerException instead of returning "".
         * An unknown code such as "09" returns "".
         */
        public static String getNameByValue(String value) {
            for (SendDealStatus s : values()) {
                if (value.equals(s.getValue())) {
                    return s.getName();
                }
            }

            return "";
        }
    }

    /**
     * 票据接收方业务处理情况
     */
    public enum receiveDealStatus {
        /**
         * Receiver-side codes differ from the sender-side ones for the same label: SIGNED is "02"
         * here but "05" in SendDealStatus, and LIQUIDATED is "06" versus "07". Always use the enum
         * that matches the side being processed.
         */
        NOTSIGNED("01", new MultiLangEnumBridge("未签收", "Constants_90", "ebg-note-banks-cib-dc")),
        /**
         * Reuses resource keys Constants_86 through Constants_89 from SendDealStatus, so the
         * shared labels stay identical between the two enums; changing one of those entries
         * changes both.
         */
        SIGNED("02", new MultiLangEnumBridge("已签收", "Constants_86", "ebg-note-banks-cib-dc")),
        REJECTED("03", new MultiLangEnumBridge("已拒绝", "Constants_87", "ebg-note-banks-cib-dc")),
        CONFIRMED("04", new MultiLangEnumBridge("已确认", "Constants_91", "ebg-note-banks-cib-dc")),
        REJECTIONCONFIRMED("05", new MultiLangEnumBridge("驳回已确认", "Constants_92", "ebg-note-banks-cib-dc")),
        LIQUIDATED("06", new MultiLangEnumBridge("已清算", "Constants_88", "ebg-note-banks-cib-dc")),
        LIQUIDATEDFAIL("07", new MultiLangEnumBridge("已清算失败", "Constants_89", "ebg-note-banks-cib-dc")),
        /**
         * The only constant with no counterpart in SendDealStatus; code "08" here and "08" there
         * carry different labels.
         */
        CLEAREDFAILED("08", new MultiLangEnumBridge("已清分失败", "Constants_93", "ebg-note-banks-cib-dc"));

        private final String value;
        private final MultiLangEnumBridge name;

        receiveDealStatus(String value, MultiLangEnumBridge name) {
            this.value = value;
            this.name = name;
        }

        public String getValue() {
            return this.value;
        }

        /**
         * Like SendDealStatus.getName, this resolves the label on each call; lookups by name
         * therefore depend on the text in effect when they run.
         */
        public String getName() {
            return this.name.loadKDString();
        }

        /**
         * Scans this enum only, so "已签收" yields "02" here even though the same text yields "05" in
         * SendDealStatus; no match returns "".
         */
        public static String getValueByName(String name) {
            for (receiveDealStatus s : values()) {
                if (s.getName().equals(name)) {
                    return s.getValue();
                }
            }

            return "";
        }

        /**
         * A null value throws NullPointerException from value.equals; any other unmatched code
         * returns "" rather than null.
         */
        public static String getNameByValue(String value) {
            for (receiveDealStatus s : values()) {
                if (value.equals(s.getValue())) {
                    return s.getName();
                }
            }

            return "";
        }
    }
}
