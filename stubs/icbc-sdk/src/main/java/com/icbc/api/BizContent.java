// Stand-in for ICBC's open-platform SDK (com.icbc.api), written from the calls of 010_service.
// A request's biz content (and each of its rd rows): the fields its setters set, in order, sent as JSON.
package com.icbc.api;

import java.util.LinkedHashMap;
import java.util.List;

public class BizContent extends LinkedHashMap<String, Object> {

    private static final long serialVersionUID = 1L;

    public void setTransCode(String v) { put("transCode", v); }
    public void setTranDate(String v) { put("tranDate", v); }
    public void setTranTime(String v) { put("tranTime", v); }
    public void setLanguage(String v) { put("language", v); }
    public void setfSeqNo(String v) { put("fSeqNo", v); }
    public void setRd(List<? extends BizContent> v) { put("rd", v); }
    public void setPackNo(String v) { put("packNo", v); }
    public void setRangeBgn(String v) { put("rangeBgn", v); }
    public void setRangeEnd(String v) { put("rangeEnd", v); }
    public void setRemark(String v) { put("remark", v); }
    public void setBookFlag(String v) { put("bookFlag", v); }
    public void setDrawerAcctNo(String v) { put("drawerAcctNo", v); }
    public void setHolderAcctId(String v) { put("holderAcctId", v); }
    public void setDueDate(String v) { put("dueDate", v); }
    public void setNotNegotiableFlag(String v) { put("notNegotiableFlag", v); }
}
