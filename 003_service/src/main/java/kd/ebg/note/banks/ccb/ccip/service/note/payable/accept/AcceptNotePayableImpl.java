/*
 * Builds and parses the payable submit message used by this default acceptance transaction and by
 * the subclasses that pass their own code, query class and single flag. pack builds the body from
 * the first note, calls the packCommon hook once, then adds a group per note and calls packDraft
 * on each; both hooks are empty here. parse hands the reply to CommonParser.parseSubmit, whose
 * callback sets one batch number and one payment state on all notes of the request.
 */
package kd.ebg.note.banks.ccb.ccip.service.note.payable.accept;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.note.banks.ccb.ccip.service.news.LoginUtils;
import kd.ebg.note.banks.ccb.ccip.service.note.util.CommonParser;
import kd.ebg.note.banks.ccb.ccip.service.note.util.PackerUtil;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

/**
 * P1CPEN102 提示承兑(电票一代): 出票人对已登记的票据提示承兑, 银行受理后返回批次号, 结果按批次号同步.
 * 本行的其他应付提交交易与它同一报文(交易码、同步类不同): 票据种类、申请人账号、笔数, 每张票据一个 BkPjxx_GRP;
 * 一笔一张票据的交易(single)以应答的平台流水号 TxnSrlNo 同步
 */
public class AcceptNotePayableImpl extends AbstractNotePayableImpl {

    private final EBGLogger logger = EBGLogger.getInstance().getLogger(AcceptNotePayableImpl.class);

    private final String bizCode;
    private final String bizDesc;
    private final Class<? extends IQueryNotePayable> queryClass;
    /**
     * In single mode each request holds at most one note; the flag is also passed to
     * CommonParser.parseSubmit to choose how the reply is read.
     */
    private final boolean single;

    public AcceptNotePayableImpl() {
        this("P1CPEN102", ResManager.loadKDString("提示承兑", "AcceptNotePayableImpl_0", "ebg-note-banks-ccb-ccip"),
                QueryAcceptNotePayableImpl.class, false);
    }

    protected AcceptNotePayableImpl(String bizCode, String bizDesc, Class<? extends IQueryNotePayable> queryClass, boolean single) {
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
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        // Returns the query class given to the constructor, so each subclass points at its own
        // result query.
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
    public boolean match(NotePayableInfo notePayableInfo) {
        // This always answers false.
        return false;
    }

    @Override
    public String pack(BankNotePayableRequest bankNotePayableRequest, String pageTag) {
        LoginUtils.login();
        NotePayableInfo[] infos = bankNotePayableRequest.getNotePayableInfosAsArray();
        // Draft type, drawer account and count come from the first note only, so a batch is
        // expected to share type and drawer account; the pretreatment's package key keeps draft
        // types apart.
        Element common = PackerUtil.packSubmit(getBizCode(), pageTag, infos[0].getDraftType(), infos[0].getDrawerAccNo(), infos.length);
        packCommon(common, infos[0]);
        for (NotePayableInfo info : infos) {
            // Each note's bankSerialNo becomes its detail serial, the value result queries use to
            // match reply rows back to notes.
            Element group = PackerUtil.addDraft(common, info.getBankSerialNo(), info.getBillNo(), info.getGrdBag(),
                    info.getStartNo(), info.getEndNo(), info.getAmount());
            packDraft(group, info);
        }
        return PackerUtil.toMessage(common);
    }

    /** 报文体中本交易特有的字段 */
    protected void packCommon(Element common, NotePayableInfo first) {
    }

    /** 一张票据明细中本交易特有的字段 */
    protected void packDraft(Element group, NotePayableInfo info) {
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest bankNotePayableRequest, String rspStr) {
        List<NotePayableInfo> infos = bankNotePayableRequest.getNotePayableInfoList();
        // The callback gets one outcome for the whole request, so every note receives the same
        // batch number and payment state.
        CommonParser.parseSubmit(rspStr, single, (state, code, msg, batchNo) -> {
            logger.info("{} 银行应答 {} {}，批次号 {}", getBizCode(), code, msg, batchNo);
            // The batch number is stored through EBGNotePayableUtils.setBatchNo for all notes
            // before their state is set.
            EBGNotePayableUtils.setBatchNo(infos, batchNo);
            EBGNotePayableUtils.setPaymentState(infos, state, code, msg);
        });
        return infos;
    }
}
