/*
 * Builds, sends and parses one bill-issue ("billregister") request within the note-payable
 * framework. doBiz calls pack to turn the request's first NotePayableInfo into a JSON message,
 * posts it through PostUtil, and passes the reply to parse, which lets ParserPayable write results
 * back into the request's own info list. pack reads per-account settings from BankBusinessConfig
 * and bank parameters from RequestContextUtils, and uploads attachments before building the body.
 * For AC01 drafts whose acceptor is the same bank, it first makes a separate GetMessage4Register
 * call to fetch agreement details. The batch size of one is what lets pack read only element 0.
 */
package kd.ebg.note.banks.cmb.opa.service.note.payable.register;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.file.PayAttachment;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.datetime.DateUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.banks.cmb.opa.service.BankBusinessConfig;
import kd.ebg.note.banks.cmb.opa.service.note.payable.register.file.FileUtil;
import kd.ebg.note.banks.cmb.opa.service.note.util.GetMessage4Register;
import kd.ebg.note.banks.cmb.opa.service.note.util.JsonUtil;
import kd.ebg.note.banks.cmb.opa.service.note.util.MsgPacker;
import kd.ebg.note.banks.cmb.opa.service.note.util.ParserPayable;
import kd.ebg.note.banks.cmb.opa.service.note.util.PostUtil;
import kd.ebg.note.banks.cmb.opa.service.note.util.SaasUtil;
import kd.ebg.note.business.SameBankUtil;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.bank.EBBankNotePayableResponse;
import kd.ebg.note.common.model.NotePayableInfo;

public class RegisterNotePayableImpl extends AbstractNotePayableImpl {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(RegisterNotePayableImpl.class);

    public long getBankInterval() {
        return 0;
    }

    /**
     * Each request carries a single bill, so pack reads only element 0 of the info list and
     * ignores any others.
     */
    public int getBatchSize() {
        return 1;
    }

    /**
     * The framework's follow-up status query for this business uses QueryRegisterNotePayableImpl
     * by default.
     */
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        return QueryRegisterNotePayableImpl.class;
    }

    public String getDeveloper() {
        return "hhm";
    }

    /**
     * Same value as the literal passed to JsonUtil.getHead in pack, and also handed to MsgPacker
     * as the business code.
     */
    public String getBizCode() {
        return "billregister";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("出票处理","RegisterNotePayableImpl_0","ebg-note-banks-cmb-opa",new Object[0]);
    }

    /**
     * Every NotePayableInfo is accepted; no filtering by draft type or account happens here.
     */
    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return true;
    }

    /**
     * Only parsing is guarded: exceptions thrown by pack (missing configuration) or by sending
     * propagate to the caller. A parse failure is logged and stored with setThrowableAfterSend,
     * and the request's infos are returned unchanged so the sent records still come back.
     */
    @Override
    public EBBankNotePayableResponse doBiz(BankNotePayableRequest request) {
        String rqstStr = pack(request,null);
        String rspStr = PostUtil.sendMsgForPay(rqstStr);
        try{
            List<NotePayableInfo> infos = parse(request, rspStr);
            return new EBBankNotePayableResponse(infos);
        }catch (Exception e){
            logger.error("error ", e);
            EBContext.getContext().setThrowableAfterSend(e);
            return new EBBankNotePayableResponse(request.getNotePayableInfoList());

        }
    }

    public String pack(BankNotePayableRequest request, String pageTag) {
        NotePayableInfo info = request.getNotePayableInfoList().get(0);
        JSONObject body = new JSONObject();
        JSONArray array1 = new JSONArray();
        JSONObject trxHdr = new JSONObject();
        // Sets both flags on the info object taken from the request before any message field is
        // written.
        info.setAutoReceive("1");
        info.setAutoAccept("1");
        // 客户号：未配置时取出票人账号前10位
        String cltNbr = RequestContextUtils.getBankParameterValue("cltNbr");
        if(!StringUtils.isEmpty(cltNbr)){
            trxHdr.put("cltNbr", cltNbr);
        }else{
            // Without a configured customer number, the first ten characters of the drawer account
            // are used, e.g. 1234567890123 gives 1234567890; an account shorter than ten
            // characters makes substring throw.
            trxHdr.put("cltNbr", info.getDrawerAccNo().substring(0,10));
        }
        array1.add(trxHdr);
        body.put("trxHdr", array1);

        /***********附件 开始***********/
        FileUtil fileUtil = new FileUtil();
        // A null result adds no attachment section and makes addMap start with N; any non-null
        // list, even an empty one, adds the section and a leading Y.
        List<PayAttachment> payAttachments = fileUtil.uploadFile(info);
        if(payAttachments != null){
            JSONArray batchObjStoFilX1Array = new JSONArray();
            for(PayAttachment payAttachment : payAttachments){
                JSONObject batchObjStoFilX1 = new JSONObject();
                batchObjStoFilX1.put("xOprTyp", "A");
                // Each entry uses the bank reference id returned by the upload as the file number,
                // paired with the original file name.
                batchObjStoFilX1.put("xFilNbr", payAttachment.getBankRefID());
                batchObjStoFilX1.put("xFilNam", payAttachment.getFileName());
                batchObjStoFilX1.put("xFilTyp", "EDC");
                batchObjStoFilX1.put("xFilLen", "1");
                batchObjStoFilX1Array.add(batchObjStoFilX1);
            }
            body.put("batchObjStoFilX1", batchObjStoFilX1Array);
        }
        /***********附件 结束***********/

        JSONArray array2 = new JSONArray();
        JSONObject batchBusOprX1 = new JSONObject();
        array2.add(batchBusOprX1);

        // The channel reference is derived from the batch sequence id by SaasUtil, tying the bank
        // reply to this batch.
        batchBusOprX1.put("cnlRef", SaasUtil.getRnlRef(info.getBankBatchSeqId()));
        batchBusOprX1.put("flwTyp", "ND0010");
        batchBusOprX1.put("busTyp", "db");
        batchBusOprX1.put("busSty", "01");  //ND0010  01 出票(默认子类编号)签发
        batchBusOprX1.put("busTrs", "OUT");
        batchBusOprX1.put("busStr", info.getDraftType());
        batchBusOprX1.put("trsAmt", info.getAmount() + "");
        // The business mode is read per drawer account; when it is empty the else branch at the
        // end throws, so nothing is packed. Attachments have already been uploaded by then.
        String flwCod = BankBusinessConfig.getBusMod(info.getDrawerAccNo());
        if (!StringUtils.isEmpty(flwCod)) {
            batchBusOprX1.put("flwCod", flwCod);
            // These puts overwrite busTyp, busSty, busTrs and busStr set above, so the values
            // written here are the ones serialized.
            batchBusOprX1.put("busTyp", "DB");
            batchBusOprX1.put("busSty", "01");
            batchBusOprX1.put("busTrs", "OUT");
            batchBusOprX1.put("busStr", info.getDraftType());
            batchBusOprX1.put("oprDat", DateUtil.formatDate(new Date()));
            batchBusOprX1.put("sndEac", info.getDrawerAccNo());
            batchBusOprX1.put("ccyNbr", "10");
            if(payAttachments != null){
                // A 50-character flag map in which only the first position varies, tracking
                // whether an attachment list was returned.
                batchBusOprX1.put("addMap", "YNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNN");
            }else{
                batchBusOprX1.put("addMap", "NNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNN");
            }
            batchBusOprX1.put("bchCnt", "1");
            batchBusOprX1.put("bchTyp", "OPR");
            // The same batchBusOprX1 object is also placed under batchDetail below, so fields
            // added after this line (busCnl, prxApp, busCcy) appear in both places once
            // serialized.
            body.put("batchBusOprX1", array2);


            JSONArray array4 = new JSONArray();
            JSONObject BillRegisterApplyX1 = new JSONObject();
            array4.add(BillRegisterApplyX1);
            body.put("BillRegisterApplyX1", array4);

            BillRegisterApplyX1.put("appTyp", "RC01");
            BillRegisterApplyX1.put("appEac", info.getDrawerAccNo());
            BillRegisterApplyX1.put("appTyp", "RC01");
            BillRegisterApplyX1.put("appSrc", "CS02");

            BillRegisterApplyX1.put("busCod", "BC01");
            BillRegisterApplyX1.put("busTyp", "01");
            BillRegisterApplyX1.put("busCnl", "EDC");
            BillRegisterApplyX1.put("prxApp", "PS01");
            BillRegisterApplyX1.put("busCcy", "10");
            BillRegisterApplyX1.put("busAmt", info.getAmount() + "");
            BillRegisterApplyX1.put("busDat", DateUtil.formatDate(new Date()));
            BillRegisterApplyX1.put("busCnt", "1");
            BillRegisterApplyX1.put("bilTyp", info.getDraftType());

            batchBusOprX1.put("busCnl", "EDC");
            batchBusOprX1.put("prxApp", "PS01");
            batchBusOprX1.put("busCcy", "10");

            // True only when SameBankUtil returns "1" for the acceptor bank name under the current
            // bank version.
            boolean sameBank = SameBankUtil.isSameBank(EBContext.getContext().getBankVersionID(), info.getAcceptorBankName()).equals("1");

            // Only AC01 drafts accepted by the same bank get the full agreement block; every other
            // case takes the else branch with acpFlg alone.
            if ("AC01".equals(info.getDraftType()) && sameBank) {
                JSONArray array5 = new JSONArray();
                JSONObject BillRegisterApplyX2 = new JSONObject();
                array5.add(BillRegisterApplyX2);
                body.put("BillRegisterApplyX2", array5);
                String acpFlg = info.getAcpFlg();
                acpFlg = "2";
                GetMessage4Register impl = new GetMessage4Register();
                // An extra bank call made before this message is sent; its first returned info
                // supplies lmtBbk (reserved1) and lmtBnr (contract number), so the list must
                // contain at least one entry.
                EBBankNotePayableResponse ebBankNotePayableResponse = impl.doBiz(request);
                List<NotePayableInfo> message = ebBankNotePayableResponse.getNotePayableInfos();
                BillRegisterApplyX2.put("acpFlg", acpFlg);
                String lmtTyp = BankBusinessConfig.getlmtTyp(info.getDrawerAccNo());//非必输
                // When isAcceptSameBank is "1", lmtTyp comes from account config, and the value
                // "0" additionally requires the credit limit number, CVM number and credit
                // agreement text number, each failing fast when missing.
                if ("AC01".equals(info.getDraftType()) && "1".equals(info.getIsAcceptSameBank())) {
                    BillRegisterApplyX2.put("lmtTyp",lmtTyp);
                    if ("0".equals(lmtTyp)) {
                        String cmb_cmp_lmtNbr = BankBusinessConfig.getcmb_cmp_lmtNbr(info.getDrawerAccNo());
                        if(StringUtils.isEmpty(cmb_cmp_lmtNbr)){
                            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("信贷额度编号不能为空，请在账号附加属性维护。","RegisterNotePayableImpl_20", "ebg-note-banks-cmb-opa",new  Object[0]));
                        }
                        BillRegisterApplyX2.put("lmtNbr",cmb_cmp_lmtNbr);
                        String cmb_cmp_cvmNbr = BankBusinessConfig.getcmb_cmp_cvmNbr(info.getDrawerAccNo());
                        if(StringUtils.isEmpty(cmb_cmp_cvmNbr)){
                            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("CVM额度编号不能为空，请在账号附加属性维护。","RegisterNotePayableImpl_21","ebg-note-banks-cmb-opa",new  Object[0]));
                        }
                        BillRegisterApplyX2.put("cvmNbr",cmb_cmp_cvmNbr);
                        String cmb_cmp_lmtTxt = BankBusinessConfig.getcmb_cmp_lmtTxt(info.getDrawerAccNo());
                        if(StringUtils.isEmpty(cmb_cmp_lmtTxt)){
                            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("授信协议文本编号不能为空，请在账号附加属性维护。","RegisterNotePayableImpl_22","ebg-note-banks-cmb-opa",new  Object[0]));
                        }
                        BillRegisterApplyX2.put("lmtTxt",cmb_cmp_lmtTxt);
                    }
                } else {
                    // Otherwise the limit type is the fixed value "1".
                    BillRegisterApplyX2.put("lmtTyp", "1");
                }
                // The fee on the bill takes precedence, then the bank parameter; if both are empty
                // the request is rejected before sending.
                String acpFer = info.getAcpFer();
                if (StringUtils.isEmpty(acpFer)) {
                    acpFer = RequestContextUtils.getBankParameterValue("acpFer");
                }
                if (StringUtils.isEmpty(acpFer)) {
                    throw EBExceiptionUtil.serviceException(ResManager.loadKDString("承兑手续费不能为空","RegisterNotePayableImpl_10","ebg-note-banks-cmb-opa",new  Object[0]));
                }
                BillRegisterApplyX2.put("acpFer", acpFer);
                String balTyp = info.getBalTyp();//非必输
                if (!StringUtils.isEmpty(balTyp)) {
                    BillRegisterApplyX2.put("balTyp", balTyp);
                }
                String balEac = info.getBalEac();//非必输
                if (!StringUtils.isEmpty(balEac)) {
                    BillRegisterApplyX2.put("balEac", balEac);
                }
                // Values from the GetMessage4Register reply win; account configuration is only a
                // fallback, and an error is raised when both are empty.
                String lmtBbk = message.get(0).getReserved1();
                String lmtBnr = message.get(0).getContractNo();
                if (StringUtils.isEmpty(lmtBbk)) {
                    lmtBbk = BankBusinessConfig.getcmb_cmp_lmtBbk(info.getDrawerAccNo());
                    if(StringUtils.isEmpty(lmtBbk)){
                        throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银承合作协议分行不能为空，请在单据填写或者在银企云账号附加属性维护。","RegisterNotePayableImpl_9", "ebg-note-banks-cmb-opa",new  Object[0]));
                    }
                }
                if (StringUtils.isEmpty(lmtBnr)) {
                    lmtBnr = BankBusinessConfig.getcmb_cmp_lmtBnr(info.getDrawerAccNo());
                    if(StringUtils.isEmpty(lmtBnr)){
                        throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银承合作协议编号不能为空，请在单据填写或者在银企云账号附加属性维护。","RegisterNotePayableImpl_11", "ebg-note-banks-cmb-opa",new  Object[0]));
                    }
                }
                BillRegisterApplyX2.put("lmtBbk", lmtBbk);  //银承合作协议分行
                BillRegisterApplyX2.put("lmtBnr", lmtBnr);//银承合作协议编号

            }else {
                // Other drafts still need a BillRegisterApplyX2 section, holding only acpFlg "2".
                JSONArray array5 = new JSONArray();
                JSONObject BillRegisterApplyX2 = new JSONObject();
                array5.add(BillRegisterApplyX2);
                body.put("BillRegisterApplyX2", array5);
                BillRegisterApplyX2.put("acpFlg", "2");
            }
            // batchDetail holds one element whose busOprIpt is the shared batchBusOprX1 and whose
            // sceneDataMap is filled below.
            JSONArray array6 = new JSONArray();
            JSONObject busOprIpt = new JSONObject();
            busOprIpt.put("busOprIpt", batchBusOprX1);
            array6.add(busOprIpt);
            body.put("batchDetail", array6);

            JSONArray array7 = new JSONArray();
            JSONObject sceneDataMap = new JSONObject();
            busOprIpt.put("busOprIpt", batchBusOprX1);
            array7.add(sceneDataMap);
            // Nesting is busOprIpt.sceneDataMap.BillRegisterApplyBillX1[0], a single-element array
            // wrapping the bill fields.
            JSONObject BillRegisterApplyBillX1 = new JSONObject();
            BillRegisterApplyBillX1.put("BillRegisterApplyBillX1", array7);
            busOprIpt.put("sceneDataMap", BillRegisterApplyBillX1);
            sceneDataMap.put("bilTyp", info.getDraftType());
            sceneDataMap.put("bilCcy", "10");
            sceneDataMap.put("bilAmt", info.getAmount() + "");
            // Issue and due dates are formatted with LocalDateUtil, while the operation dates
            // above use DateUtil with the current time.
            sceneDataMap.put("issDat", LocalDateUtil.formatDate(info.getBookingDate()));
            sceneDataMap.put("dueDat", LocalDateUtil.formatDate(info.getDueDate()));
            if (!StringUtils.isEmpty(info.getExplanation())) {
                sceneDataMap.put("bilRmk", info.getExplanation());
            }
            sceneDataMap.put("bilTrf", info.getTransferFlag());
            String grdBag = info.getGrdBag();
            // Maps grdBag to the split-record flag: empty or "0" gives N, any other value such as
            // "1" gives Y.
            if (StringUtils.isEmpty(grdBag)) {
                sceneDataMap.put("divFlg", "N"); //分别记载标志  非必输
            } else {
                if ("0".equals(grdBag)) {
                    sceneDataMap.put("divFlg", "N"); //分别记载标志  非必输
                }else{
                    sceneDataMap.put("divFlg", "Y"); //分别记载标志  非必输
                }
            }
            sceneDataMap.put("drwNam", info.getDrawerAccName());
            sceneDataMap.put("drwBrd", info.getDrawerBankCnaps());
            sceneDataMap.put("drwEac", info.getDrawerAccNo());
            sceneDataMap.put("acpNam", info.getAcceptorAccName());
            sceneDataMap.put("acpBrd", info.getAcceptorBankCnaps());
            // The acceptor account number is sent only for AC02 drafts; other types send only
            // acceptor name and bank code.
            if ("AC02".equals(info.getDraftType())) {
                sceneDataMap.put("acpEac", info.getAcceptorAccNo());
            }
            sceneDataMap.put("pyeNam", info.getPayeeAccName());
            sceneDataMap.put("pyeBrd", info.getPayeeBankCnaps());
            // The payee bank CNAPS code fills both pyeBrd and pyeBcd.
            sceneDataMap.put("pyeBcd", info.getPayeeBankCnaps());
            sceneDataMap.put("pyeEac", info.getPayeeAccNo());
            sceneDataMap.put("cltRef", info.getBankDetailSeqId());
            // The purpose falls back to a localized default text when the bill has no explanation,
            // and otherwise reuses the explanation also sent as bilRmk.
            if (StringUtils.isEmpty(info.getExplanation())) {
                sceneDataMap.put("useInf", ResManager.loadKDString("开票", "RegisterNotePayableImpl_8", "ebg-note-banks-cmb-opa",new  Object[0]));
            } else {
                sceneDataMap.put("useInf", info.getExplanation());
            }
            // A fresh sequence number is generated on each call, so packing the same request twice
            // yields different message heads.
            JSONObject head = JsonUtil.getHead("billregister", Sequence.genSequence());
            JSONObject result = JsonUtil.getrequest(head, body);
            return MsgPacker.getSendMsg(result, logger, this.getBizCode());
        }else{
            // Reached when no business mode is configured for the drawer account; no message is
            // built.
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("业务模式编号为空，请在账号配置的附加属性中维护。","RegisterNotePayableImpl_5","ebg-note-banks-cmb-opa",new  Object[0]));
        }
    }

    /**
     * ParserPayable updates the request's own infos in place from the reply, and that same list is
     * returned.
     */
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {
        ParserPayable.parsePay(request.getNotePayableInfoList(),responseStr);
        return request.getNotePayableInfoList();
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        factory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");
    }

}
