/*
 * Builds and submits a batch note-issuance request to the CCB front end, then reads its reply.
 * pack logs in and writes every note in the batch as a pipe-delimited text file. It uploads that
 * file and wraps the returned file name and MD5 in a Transaction XML message. parse checks the
 * front-end layer, then the bank layer, and stamps the outcome on every note of the request. The
 * first note's draft type picks the file layout, the file-name digit, the header code and the
 * extra body fields. Follow-up status queries go to QueryRegisterImpl.
 */
package kd.ebg.note.banks.ccb.ccip.service.news.payable.register;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.datetime.DateUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.ccb.ccip.service.news.LoginUtils;
import kd.ebg.note.banks.ccb.ccip.service.note.util.CCBHCBankResponse;
import kd.ebg.note.banks.ccb.ccip.service.note.util.CommonPacker;
import kd.ebg.note.banks.ccb.ccip.service.note.util.CommonParser;
import kd.ebg.note.banks.ccb.ccip.service.note.util.FileInfoNode;
import kd.ebg.note.banks.ccb.ccip.service.note.util.JDomExtUtils;
import kd.ebg.note.banks.ccb.ccip.service.note.util.NoteFileUtils;
import kd.ebg.note.banks.ccb.ccip.service.note.util.PackerUtil;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;
import kd.ebg.note.common.utils.PropertiesConstantsUtils;

import org.jdom2.Element;

/**
 * @Description P1CPEN002_登记请求
 */
public class RegisterImpl extends AbstractNotePayableImpl {
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(RegisterImpl.class);

    /**
     * Notes are sent at most 200 per batch, and that limit governs how many records one uploaded
     * file can hold.
     */
    @Override
    public int getBatchSize() {
        return 200;
    }

    @Override
    public String getFirstPageTag() {
        // Paging for this interface starts at the tag "0".
        return "0";
    }

    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        return QueryRegisterImpl.class;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        // P1CPEN002 only names the business here; the XML header below carries P1CPEN020 or
        // P1CPEN021 instead.
        return "P1CPEN002";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("出票申请", "RegisterImpl_0", "ebg-note-banks-ccb-ccip", new Object[0]);
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        // Rejects every note whatever its content.
        return false;
    }

    @Override
    public String pack(BankNotePayableRequest bankNotePayableRequest, String extra) {
        // Login runs before the file is built or uploaded.
        LoginUtils.login();
        NotePayableInfo[] notePayableInfos = bankNotePayableRequest.getNotePayableInfosAsArray();

        //note:拼装文件内容
        String datestr = DateUtil.formatDate(new Date());
        // Only the first note's batch id and draft type are read, so the whole batch is named and
        // shaped after it, and an empty array fails here with an index exception. With a batch id
        // of 88 the name is "05" + today's date string + "4" + "88" + ".txt".
        String fileName = "05" + datestr + "4" + notePayableInfos[0].getBankBatchSeqId() + ".txt";
        String fileContent;
        StringBuilder sBuffer = new StringBuilder();

        // AC02 batches switch the type digit in the name from "4" to "1" and start the file with
        // the header line held in the ccbccipRegisternew property.
        if ("AC02".equals(notePayableInfos[0].getDraftType())) {
            fileName = "05" + datestr + "1" + notePayableInfos[0].getBankBatchSeqId() + ".txt";
            String title = PropertiesConstantsUtils.getValue("ccbccipRegisternew");
            sBuffer.append(title);
            // CRLF goes before each record, so the header line comes first and the file has no
            // trailing line break.
            for (int i = 0; i < notePayableInfos.length; i++) {
                sBuffer.append("\r\n");
                NotePayableInfo info = notePayableInfos[i];
                //标识
                sBuffer.append(i + 1).append('|');
                //票据包类型
                sBuffer.append("AC02").append('|');
                //汇票金额
                sBuffer.append(info.getAmount()).append('|');
                //出票日期(YYYY-MM-DD)
                sBuffer.append(LocalDateUtil.formatDate(notePayableInfos[i].getBookingDate())).append('|');
                //到期日期(YYYY-MM-DD)
                sBuffer.append(LocalDateUtil.formatDate(notePayableInfos[i].getDueDate())).append('|');
                //是否可转让
                sBuffer.append(info.getTransferFlag()).append('|');
                //是否保证，为空时传0
                String grdBag = info.getGrdBag();
                // An empty or missing guarantee flag is sent as "0".
                if (StringUtils.isEmpty(grdBag)) {
                    sBuffer.append("0").append('|');
                } else {
                    sBuffer.append(grdBag).append('|');
                }
                //出票人全称
                sBuffer.append(info.getDrawerAccName()).append('|');
                //出票人账号
                sBuffer.append(info.getDrawerAccNo()).append('|');
                //出票人开户行行号
                sBuffer.append(info.getDrawerBankCnaps()).append('|');
                //出票人开户行名称
                sBuffer.append(info.getDrawerBankName()).append('|');
                //自动代签状态标识
                sBuffer.append(PropertiesConstantsUtils.getValue("ccb_remark")).append('|');
                //用途
                sBuffer.append(info.getExplanation()).append('|');
                //承兑人全称
                sBuffer.append(info.getAcceptorAccName()).append('|');
                //承兑人账号
                sBuffer.append(info.getAcceptorAccNo()).append('|');
                //承兑人开户行行号
                sBuffer.append(info.getAcceptorBankCnaps()).append('|');
                //承兑人开户行名称
                sBuffer.append(info.getAcceptorBankName()).append('|');
                //收款人全称
                sBuffer.append(info.getPayeeAccName()).append('|');
                //收款人账号
                sBuffer.append(info.getPayeeAccNo()).append('|');
                //收款人开户行行号
                sBuffer.append(info.getPayeeBankCnaps()).append('|');
                //收款人开户行名称
                sBuffer.append(info.getPayeeBankName()).append('|');

                //发送交互类型
                sBuffer.append("0001").append('|');
                //预留字段
                sBuffer.append("").append('|');
                // Each AC02 record ends with the batch id and an empty last field, so record 1
                // ends like "...|0001||88|".
                sBuffer.append(info.getBankBatchSeqId()).append('|');
                sBuffer.append("");
                // The caller's note objects are changed in place during packing: each is marked
                // auto-accept "1" and auto-receive "0".
                info.setAutoAccept("1");
                info.setAutoReceive("0");
            }
        } else {
            // All other draft types use the ccb_register_01 header and a shorter record keyed by
            // bill number, with the trade flag fixed at "1".
            sBuffer.append(PropertiesConstantsUtils.getValue("ccb_register_01"));
            for (int i = 0; i < notePayableInfos.length; i++) {
                sBuffer.append("\r\n");
                NotePayableInfo info = notePayableInfos[i];
                //标识
                sBuffer.append(i + 1).append('|');
                //票号
                sBuffer.append(info.getBillNo()).append('|');
                //出票日期(YYYY-MM-DD)
                sBuffer.append(LocalDateUtil.formatDate(notePayableInfos[i].getBookingDate())).append('|');
                //到期日期(YYYY-MM-DD)
                sBuffer.append(LocalDateUtil.formatDate(notePayableInfos[i].getDueDate())).append('|');

                //标明交易（货物交易）
                sBuffer.append("1").append('|');
                //是否保证，为空时传0
                String grdBag = info.getGrdBag();
                if (StringUtils.isEmpty(grdBag)) {
                    sBuffer.append("0").append('|');
                } else {
                    sBuffer.append(grdBag).append('|');
                }
                //是否可转让
                sBuffer.append(info.getTransferFlag()).append('|');
                //用途
                sBuffer.append(info.getExplanation()).append('|');
                // These records end with the batch id, an empty reserved field and a trailing
                // pipe, for example "2|B1|...|88||".
                sBuffer.append(info.getBankBatchSeqId()).append('|');
                //预留字段
                sBuffer.append("").append('|');
                info.setAutoAccept("1");
                info.setAutoReceive("0");
            }
        }
        fileContent = sBuffer.toString();

        NoteFileUtils fileUtils = new NoteFileUtils();
        //note:获取文件信息节点MD5、文件名、文件内容
        FileInfoNode fileInfoNode = fileUtils.getFileInfoNodes(fileContent, fileName);
        String message;
        try {
            logger.info("支付请求文件上传开始:文件名=" + fileInfoNode.getFileName());
            // The string returned by the upload, not the local fileName, is what goes into
            // FILE_NAME below.
            message = fileUtils.uploadFile(fileInfoNode);
            logger.info("支付请求文件上传成功.文件内容：");
            logger.info(fileInfoNode.getFileContent());
        } catch (Exception e) {
            // Any upload exception ends packing with a localized service exception, so no XML is
            // produced.
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("生成支付请求文件上传文件失败。", "RegisterImpl_4", "ebg-note-banks-ccb-ccip", new Object[0]));
        }
        Element root = new Element("Transaction");
        Element body = JDomExtUtils.addChild(root, "Transaction_Body");
        // The header code is P1CPEN020 unless the draft type is AC02, which gives P1CPEN021. Each
        // genSequence call yields its own number for the header and the common entity.
        Element headr = CommonPacker.packCommonHeader("P1CPEN020", Sequence.genSequence());
        if ("AC02".equals(notePayableInfos[0].getDraftType())) {
            headr = CommonPacker.packCommonHeader("P1CPEN021", Sequence.genSequence());
        }
        Element common = PackerUtil.packComEntity(Sequence.genSequence(), "", "0", "200");
        // The root gets Transaction_Body first and the header second, in the order of these two
        // calls.
        JDomUtils.addChild(body, common);
        root.addContent(headr);

        // The file list always declares exactly one file, the one just uploaded.
        Element file = JDomExtUtils.addChild(common, "FILE_LIST_PACK");
        JDomExtUtils.addChildCDData(file, "FILE_NUM", "1");
        Element fileInfo = JDomExtUtils.addChild(file, "FILE_INFO");
        JDomExtUtils.addChildCDData(fileInfo, "FILE_NAME", message);
        JDomExtUtils.addChildCDData(fileInfo, "Msg_Smy", fileInfoNode.getMd5());

        // AC01 batches carry the first note's contract number as the agreement id. Every other
        // type, AC02 included, gets the else branch with batch type "0001" and the draft type code
        // instead. Txn_Tdnum is the note count, so three notes give "3".
        if ("AC01".equals(notePayableInfos[0].getDraftType())) {
            JDomExtUtils.addChildCDData(common, "Bl_Rmtr_Unn_Id_No", "");
            JDomExtUtils.addChildCDData(common, "Bl_Prtc_SgnSl_MtdCd", "PS01");
            JDomExtUtils.addChildCDData(common, "Bl_Prtc_Elc_Sgn", "");
            JDomExtUtils.addChildCDData(common, "Txn_Tdnum", notePayableInfos.length + "");
            JDomExtUtils.addChildCDData(common, "Bl_Acpt_Agrm_ID_Inf", notePayableInfos[0].getContractNo());
            JDomExtUtils.addChildCDData(common, "MD5_Val", fileInfoNode.getMd5());
        } else {
            JDomExtUtils.addChildCDData(common, "Btch_Txn_Tp", "0001");
            JDomExtUtils.addChildCDData(common, "Txn_Tdnum", notePayableInfos.length + "");
            JDomExtUtils.addChildCDData(common, "ExgBill_Plc_Bl_CtCd", notePayableInfos[0].getDraftType());
            JDomExtUtils.addChildCDData(common, "Bl_Rmtr_Unn_Id_No", "");
            JDomExtUtils.addChildCDData(common, "Bl_Prtc_SgnSl_MtdCd", "PS01");
            JDomExtUtils.addChildCDData(common, "Bl_Prtc_Elc_Sgn", "");
            JDomExtUtils.addChildCDData(common, "MD5_Val", fileInfoNode.getMd5());
        }
        // The message is serialized with the charset of the current request context.
        return JDomExtUtils.root2String(root, RequestContextUtils.getCharset());
    }

    /**
     * The reply has two layers: a front-end wrapper whose bank message is parsed again as the
     * bank's own reply.
     */
    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest bankNotePayableRequest, String rspStr) {
        List<NotePayableInfo> notePayableInfos = bankNotePayableRequest.getNotePayableInfoList();
        CCBHCBankResponse rsp = CommonParser.getFrontResponse(rspStr);
        // A front-end failure aborts with an exception that carries its code and message, and no
        // note state is set.
        if (!rsp.isSuccess()) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("云桥前置机返回异常。%1$s %2$s。", "RegisterImpl_5", "ebg-note-banks-ccb-ccip", new Object[0]), rsp.getResponseCode(), rsp.getResponseMessage()));
        }
        rspStr = rsp.getBankMsg();
        CCBHCBankResponse bankResp = CommonParser.getBankPreResponse(rspStr);
        // A bank-level rejection is not thrown. Every note is set to UNKNOWN with the bank's code
        // and message, because the outcome is not final.
        if (!bankResp.isSuccess()) {
            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.UNKNOWN, bankResp.getResponseCode(), bankResp.getResponseMessage());
            return notePayableInfos;
        }
        // From here rspStr holds the inner bank message, not the raw front-end reply.
        Element root = JDomExtUtils.string2Root(rspStr, RequestContextUtils.getCharset());
        Element body = JDomExtUtils.getChildElement(root, "Transaction_Body");
        Element response = JDomExtUtils.getChildElement(body, "response");

        // The bank's Btch_No becomes the batch number of every note, and each note is then marked
        // SUBMITED with the bank message in the success text.
        String BkListNo1 = response.getChildText("Btch_No");
        EBGNotePayableUtils.setBatchNo(notePayableInfos, BkListNo1);
        EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.SUBMITED, bankResp.getResponseCode(), String.format(ResManager.loadKDString("%s提交银行成功。", "RegisterImpl_6", "ebg-note-banks-ccb-ccip", new Object[0]), bankResp.getResponseMessage()));

        return notePayableInfos;
    }

}
