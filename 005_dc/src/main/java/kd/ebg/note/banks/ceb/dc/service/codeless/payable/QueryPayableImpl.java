/*
 * Synchronises the results of codeless payable-note operations in batches of 20 under
 * CEBHelper.QUERY_CODE. parserUtil first looks for an error element in the reply. Without one, it
 * lets the parent parse the reply and then hands the entries that came back successful to
 * NotePayableUtil.newTransactionDeal. The per-operation query classes extend this one and change
 * only the description.
 */
package kd.ebg.note.banks.ceb.dc.service.codeless.payable;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.ceb.dc.service.CEBHelper;
import kd.ebg.note.business.notePayable.atomic.codeless.CodeLessAbstractQueryNotePayableImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.business.notePayable.util.NotePayableUtil;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

/**
 * 业务处理结果查询--应付票据（无码化）：银行处理成功的，再按返回的票据状态、流通状态确认该业务已完成；
 * CsiiProxy 拒绝查询时结果未知
 */
public class QueryPayableImpl extends CodeLessAbstractQueryNotePayableImpl {

    @Override
    public int getBatchSize() {
        return 20;
    }

    @Override
    public String getDeveloper() {
        return "dev01";
    }

    @Override
    public String getBizCode() {
        return CEBHelper.QUERY_CODE;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("业务处理结果查询", "QueryPayableImpl_0", "ebg-note-banks-ceb-dc", new Object[0]);
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        CEBHelper.configFactory(factory, this.getBizCode());
        super.configFactory(factory);
    }

    @Override
    public String getDateStr() {
        return "yyyy-MM-dd";
    }

    @Override
    public List<NotePayableInfo> parserUtil(BankNotePayableRequest request, String responStr) {
        Element root = JDomUtils.string2Root(responStr, RequestContextUtils.getCharset());
        // A top-level error element marks the whole batch UNKNOWN rather than FAIL, using
        // ReturnCode and the error text as the reason. It then returns the request's own list
        // without parsing further.
        if (root.getChild("error") != null) {
            EBGNotePayableUtils.setPaymentState(request.getNotePayableInfoList(), PaymentState.UNKNOWN,
                    root.getChildTextTrim("ReturnCode"), root.getChildTextTrim("error"));
            return request.getNotePayableInfoList();
        }
        List<NotePayableInfo> result = super.parserUtil(request, responStr);
        // Only entries whose status id equals SUCCESS are passed on. The full parsed list, with
        // entries in other states, is still returned.
        NotePayableUtil.newTransactionDeal(result.stream()
                .filter(info -> info.getStatus() == PaymentState.SUCCESS.getId()).collect(Collectors.toList()));
        return result;
    }
}
