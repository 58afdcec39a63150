/*
 * Looks up the bank's result for a batch submitted earlier and writes each note's outcome back
 * onto it. pack logs in first, then builds a P1CPEQ600 request from the first note only, taking
 * its draft type and the batch number kept in obssid, so the whole list is treated as one batch.
 * parse passes the reply to CommonParser.parseResults, which matches notes to result rows by bank
 * serial number and rates TRN_ST_CD against successCode. Subclasses differ only in transaction
 * code, description and success status.
 */
package kd.ebg.note.banks.ccb.ccip.service.note.payable.register;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.ccb.ccip.service.news.LoginUtils;
import kd.ebg.note.banks.ccb.ccip.service.note.util.CCBHCBankResponse;
import kd.ebg.note.banks.ccb.ccip.service.note.util.CommonParser;
import kd.ebg.note.banks.ccb.ccip.service.note.util.JDomExtUtils;
import kd.ebg.note.banks.ccb.ccip.service.note.util.PackerUtil;
import kd.ebg.note.business.notePayable.atomic.AbstractQueryNotePayableImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

/**
 * P1CPEQ600 电票(一代)业务结果查询: 按提交时银行给的批次号查该批每张票据(明细序号 Txn_SN)的处理状态;
 * 出票登记处理完成(12)即成功, 并带回票号. 本行其他按批次号查结果的交易与它同一报文(交易码、成功状态不同)
 */
public class QueryRegisterNotePayableImpl extends AbstractQueryNotePayableImpl {

    private final String bizCode;
    private final String bizDesc;
    /**
     * TRN_ST_CD value counted as success: 12 (registration done) here, 14 in the acceptance and
     * receive subclasses; every other code is rated by CommonParser.stepState.
     */
    private final String successCode;

    public QueryRegisterNotePayableImpl() {
        this("P1CPEQ600", ResManager.loadKDString("出票登记同步", "QueryRegisterNotePayableImpl_0", "ebg-note-banks-ccb-ccip"), "12");
    }

    /**
     * @param successCode 表示业务成功的交易处理状态
     */
    protected QueryRegisterNotePayableImpl(String bizCode, String bizDesc, String successCode) {
        this.bizCode = bizCode;
        this.bizDesc = bizDesc;
        this.successCode = successCode;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return bizCode;
    }

    @Override
    public String getBizDesc() {
        return bizDesc;
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return false;
    }

    @Override
    public int getBatchSize() {
        return 0;
    }

    @Override
    public String pack(BankNotePayableRequest bankNotePayableRequest, String pageTag) {
        LoginUtils.login();
        // Only the first note is read, so the other notes do not shape the request at all; they
        // are matched one by one later in parse.
        NotePayableInfo first = bankNotePayableRequest.getNotePayableInfoList().get(0);
        Element common = PackerUtil.packRequest(getBizCode(), pageTag);
        JDomExtUtils.addChildCDData(common, "ExgBill_Plc_Bl_CtCd", first.getDraftType());
        JDomExtUtils.addChildCDData(common, "Btch_No", first.getObssid());
        return PackerUtil.toMessage(common);
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest bankNotePayableRequest, String rspStr) {
        List<NotePayableInfo> infos = bankNotePayableRequest.getNotePayableInfoList();
        // Each note is paired with the Rslt_GRP whose Txn_SN equals its bank serial number, and a
        // note without such a row keeps its previous state. A front proxy failure throws from
        // inside parseResults instead of returning.
        CCBHCBankResponse failed = CommonParser.parseResults(rspStr, infos, NotePayableInfo::getBankSerialNo, successCode,
                (info, row, state, status, msg) -> {
                    String billNo = row.getChildTextTrim("Bill_No");
                    // An empty or all-zero Bill_No means the bank has not issued a number yet, so
                    // a number the note already holds is not overwritten.
                    if (!CommonParser.isEmptyBillNo(billNo)) {
                        info.setBillNo(billNo);
                    }
                    info.setNoteStatus(row.getChildTextTrim("EBill_Bl_StCd"));
                    info.setCirStatus(row.getChildTextTrim("EBill_Bl_Crcl_IndCd"));
                    info.setBankRefKey(row.getChildTextTrim("TxnSrlNo"));
                    info.setBankRefDate(row.getChildTextTrim("Pltfrm_Dt"));
                    EBGNotePayableUtils.setPaymentState(info, state, status, msg);
                });
        // A non-null result means the bank header was not success (failed or uncertain) and no row
        // was read, so every note is set UNKNOWN with the bank's code and message, even on a
        // definite 01.
        if (failed != null) {
            EBGNotePayableUtils.setPaymentState(infos, PaymentState.UNKNOWN, failed.getResponseCode(), failed.getResponseMessage());
        }
        return infos;
    }
}
