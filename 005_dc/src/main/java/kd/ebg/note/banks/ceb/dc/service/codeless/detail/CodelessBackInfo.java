/*
 * Queries the back side of one note per request with transaction b2e016081, without paging.
 * configFactory sets up the CEB connection for that code before the parent's own setup. parserUtil
 * then checks the response header and builds a single Detail keyed by the requested note number.
 * It fills that Detail's side information through ParseNoteUtil.parseSide and the inherited
 * sortSide.
 */
package kd.ebg.note.banks.ceb.dc.service.codeless.detail;

import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.ceb.dc.service.CEBHelper;
import kd.ebg.note.business.ParserUtil.ParseNoteUtil;
import kd.ebg.note.business.noteDetail.atomic.codeless.CodeLessAbstractNoteDetailImpl;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.common.entity.biz.notedetail.Detail;

/**
 * 票据背面信息（背书历史）查询--无码化：一张票据一次查询，返回的 Detail 只带背面信息；
 * 由持有、详情与背书待签收查询逐张调用
 */
public class CodelessBackInfo extends CodeLessAbstractNoteDetailImpl {

    @Override
    public String getDeveloper() {
        return "dev01";
    }

    @Override
    public String getBizCode() {
        return "b2e016081";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("票据背面信息查询", "CodelessBackInfo_0", "ebg-note-banks-ceb-dc", new Object[0]);
    }

    @Override
    public boolean isNeedPage() {
        return false;
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        CEBHelper.configFactory(factory, getBizCode());
        super.configFactory(factory);
    }

    @Override
    public String getDateStr() {
        return "yyyy-MM-dd";
    }

    @Override
    public List<Detail> parserUtil(BankNoteDetailRequest request, String responStr) {
        // The response is decoded with the charset of the current request context before the
        // header is read.
        BankResponse head = CEBHelper.header(JDomUtils.string2Root(responStr, RequestContextUtils.getCharset()));
        // Any response code other than CEBHelper.SUCCESS stops here with a message of the form
        // "code:message". No partial Detail is returned in that case.
        if (!CEBHelper.SUCCESS.equals(head.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(head.getResponseCode() + ":" + head.getResponseMessage());
        }
        Detail detail = new Detail();
        // The note number is taken from the request, because only side information is read from
        // the response.
        detail.setNoteNo(request.getBody().getNoteNo());
        try {
            // Any exception from parsing or sorting is rethrown as a service exception.
            detail.setNoteSidesInfo(sortSide(ParseNoteUtil.parseSide(detail, responStr)));
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
        // Collections.singletonList returns an immutable one-element list, so callers cannot add
        // to it.
        return Collections.singletonList(detail);
    }
}
