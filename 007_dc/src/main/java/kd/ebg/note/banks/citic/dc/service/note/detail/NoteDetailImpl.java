/*
 * Builds the first-generation query for notes waiting for this account to sign, filtered by
 * business type and issue-date range, and fetched in one request with no paging. Reply parsing,
 * including endorsement details, is inherited from CodelessNoteHoldImpl. match accepts only
 * requests whose isNewECDS is not "0", which is the reverse of the condition the routers use to
 * pick the codeless classes.
 */
package kd.ebg.note.banks.citic.dc.service.note.detail;

import java.time.LocalDate;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.citic.dc.service.codeless.detail.CodelessNoteHoldImpl;
import kd.ebg.note.banks.citic.dc.service.note.util.CITIC_DC_Packer;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequestBody;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;

import org.jdom2.Element;

/**
 * 电票一代 待签收票据查询(DLECDQQS): 按业务类型(tranType)查本账号待签收的票据, 不分页;
 * 应答行与可操作票据查询(DLFETQJB)同格式, 按 CodelessNoteHoldImpl 解析(含背书信息)
 */
public class NoteDetailImpl extends CodelessNoteHoldImpl {

    @Override
    public String pack(BankNoteDetailRequest request, String pageTag) {
        BankNoteDetailRequestBody body = request.getBody();
        // A query has no stored business serial, so a freshly generated sequence is used as the
        // request serial.
        Element root = CITIC_DC_Packer.head(getBizCode(), Sequence.gen14Sequence());
        JDomUtils.addChild(root, "accountNo", request.getAcnt().getAccNo()); // 签收账号
        JDomUtils.addChild(root, "busiType", body.getTranType()); // 待签收的业务类型, 如 02 提示承兑 03 提示收票 10 背书
        JDomUtils.addChild(root, "startDate", date(body.getStartIssueDate())); // 出票日起
        JDomUtils.addChild(root, "endDate", date(body.getEndIssueDate())); // 出票日止
        return CITIC_DC_Packer.toXml(root);
    }

    private static String date(LocalDate date) {
        // A null bound becomes an empty string, so the date element is still added and carries no
        // value.
        return date == null ? "" : LocalDateUtil.formatDate(date);
    }

    @Override
    public String getBizCode() {
        return "DLECDQQS";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("待签收票据查询", "NoteDetailImpl_0", "ebg-note-banks-citic-dc", new Object[0]);
    }

    @Override
    public boolean match(NoteDetailRequest noteDetailRequest) {
        // A null or missing flag counts as first generation, the same as in the routers.
        return !"0".equals(noteDetailRequest.getBody().getIsNewECDS());
    }
}
