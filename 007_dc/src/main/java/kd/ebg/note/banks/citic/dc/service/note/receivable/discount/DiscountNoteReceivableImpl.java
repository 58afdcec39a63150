/*
 * Sends a receivable discount request. It packs the endorse fields for the discounting bank and
 * then appends the discount rate and type. Status follows through QueryDiscountNoteReceivableImpl.
 */
package kd.ebg.note.banks.citic.dc.service.note.receivable.discount;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.citic.dc.service.note.receivable.endorse.EndorseNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

/**
 * 贴现(DLECDTXS), 报文格式同 EndorseNoteReceivableImpl
 */
public class DiscountNoteReceivableImpl extends EndorseNoteReceivableImpl {

    @Override
    protected void addFields(Element root, NoteReceivableInfo info) {
        super.addFields(root, info); // 贴入行: 账号为入账账号, 行号为贴入行行号
        // Rate and type are written as stored on the info; this code applies no scaling or mapping
        // to them.
        JDomUtils.addChild(root, "discRate", info.getDisCountRate()); // 贴现利率(%)
        JDomUtils.addChild(root, "discType", info.getDiscountType()); // 贴现种类
    }

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        return QueryDiscountNoteReceivableImpl.class;
    }

    @Override
    public String getBizCode() {
        return "DLECDTXS";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("贴现", "DiscountNoteReceivableImpl_0", "ebg-note-banks-citic-dc", new Object[0]);
    }
}
