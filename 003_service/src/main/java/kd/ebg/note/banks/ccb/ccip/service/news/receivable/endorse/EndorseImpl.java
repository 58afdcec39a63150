/*
 * Builds and parses the receivable submit message shared by endorsement and the subclasses that
 * reuse it. The constructor arguments fix the transaction code, description, result query class
 * and single mode. Subclasses change the message only through the packCommon and packDraft hooks.
 * pack builds the body from the first note, calls packCommon once, then adds one group per note
 * and calls packDraft on it. parse writes the returned batch number into every note's obssid and
 * sets one payment state for the whole batch.
 */
package kd.ebg.note.banks.ccb.ccip.service.news.receivable.endorse;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.note.banks.ccb.ccip.service.news.LoginUtils;
import kd.ebg.note.banks.ccb.ccip.service.note.util.CommonParser;
import kd.ebg.note.banks.ccb.ccip.service.note.util.JDomExtUtils;
import kd.ebg.note.banks.ccb.ccip.service.note.util.PackerUtil;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

/**
 * P1CPEN012 背书(新一代): 持票人把票据(子票区间)背书给被背书人, 银行受理后返回批次号, 结果由 P1CPEQ512 同步.
 * 本行的其他应收提交交易与它同一报文(交易码、同步类不同): 票据种类、申请人账号、笔数, 每张票据一个 BkPjxx_GRP(明细序号 Txn_SN 即 bankSerialNo)
 */
public class EndorseImpl extends AbstractNoteReceivableImpl {

    private final EBGLogger logger = EBGLogger.getInstance().getLogger(EndorseImpl.class);

    private final String bizCode;
    private final String bizDesc;
    private final Class<? extends IQueryNoteReceivable> queryClass;
    /**
     * In single mode each request holds at most one note; the flag is also passed to
     * CommonParser.parseSubmit to choose how the reply is read.
     */
    private final boolean single;

    public EndorseImpl() {
        // The default endorsement setup uses multi-note mode.
        this("P1CPEN012", ResManager.loadKDString("背书", "EndorseImpl_0", "ebg-note-banks-ccb-ccip"), QueryEndorseImpl.class, false);
    }

    /**
     * @param single 一笔一张票据, 以应答的平台流水号 TxnSrlNo 同步
     */
    protected EndorseImpl(String bizCode, String bizDesc, Class<? extends IQueryNoteReceivable> queryClass, boolean single) {
        this.bizCode = bizCode;
        this.bizDesc = bizDesc;
        this.queryClass = queryClass;
        this.single = single;
    }

    @Override
    public int getBatchSize() {
        // This is the most notes one request may carry: 1 in single mode, otherwise 200.
        return single ? 1 : 200;
    }

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        // Returns the query class given to the constructor, which is how the withdraw, discount
        // and other subclasses point at their own result queries.
        return queryClass;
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
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        // This always answers false.
        return false;
    }

    @Override
    public String pack(BankNoteReceivableRequest bankNoteReceivableRequest, String pageTag) {
        // LoginUtils.login is called on every pack, before any message content is built.
        LoginUtils.login();
        NoteReceivableInfo[] infos = bankNoteReceivableRequest.getNotePayableInfosAsArray();
        // Note type, applicant account and count come from the first note only, so a batch is
        // expected to share type and applicant account; the count equals the array length, e.g. 3
        // for three notes.
        Element common = PackerUtil.packSubmit(getBizCode(), pageTag, infos[0].getDraftType(), infos[0].getDrawerAccNo(), infos.length);
        // This hook is called once per request, with the first note only.
        packCommon(common, infos[0]);
        for (NoteReceivableInfo info : infos) {
            // Each note's bankSerialNo becomes its detail serial; result queries match reply rows
            // back by this value, so it has to be unique within a batch.
            Element group = PackerUtil.addDraft(common, info.getBankSerialNo(), info.getBillNo(), info.getGrdBag(),
                    info.getStartNo(), info.getEndNo(), info.getAmount());
            packDraft(group, info);
        }
        return PackerUtil.toMessage(common);
    }

    /** 报文体中本交易特有的字段 */
    protected void packCommon(Element common, NoteReceivableInfo first) {
    }

    /** 一张票据明细中本交易特有的字段: 背书为被背书人及转让标记 */
    protected void packDraft(Element group, NoteReceivableInfo info) {
        packCounterparty(group, info);
        // The transfer flag is specific to endorsement; subclasses that override packDraft without
        // it do not send it.
        JDomExtUtils.addChildCDData(group, "EBillFrbdTrsferMarkCd", info.getTransferFlag());
    }

    /** 签收人(被背书人、贴入人、质权人) */
    protected void packCounterparty(Element group, NoteReceivableInfo info) {
        // The note's payee account, name, bank number and bank name fill the signer fields, and
        // the explanation is sent as the remark.
        JDomExtUtils.addChildCDData(group, "SignToAcpt_Psn_AccNo", info.getPayeeAccNo());
        JDomExtUtils.addChildCDData(group, "BlSignToAcptPsn_AccNm", info.getPayeeAccName());
        JDomExtUtils.addChildCDData(group, "SignToAcptPsnDBnkBrNo", info.getPayeeBankCnaps());
        JDomExtUtils.addChildCDData(group, "BlSignToAcptPsnDpBkNm", info.getPayeeBankName());
        JDomExtUtils.addChildCDData(group, "Rmrk", info.getExplanation());
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest bankNoteReceivableRequest, String rspStr) {
        List<NoteReceivableInfo> infos = bankNoteReceivableRequest.getNoteReceivableInfos();
        // The callback runs with one state, code, message and batch number for the whole request,
        // so every note gets the same outcome.
        CommonParser.parseSubmit(rspStr, single, (state, code, msg, batchNo) -> {
            logger.info("{} 银行应答 {} {}，批次号 {}", getBizCode(), code, msg, batchNo);
            for (NoteReceivableInfo info : infos) {
                // Later result queries read obssid back and send it as Btch_No.
                info.setObssid(batchNo);
            }
            EBGNoteReceivableUtils.setPaymentState(infos, state, code, msg);
        });
        return infos;
    }
}
