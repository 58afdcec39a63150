/*
 * Cancels a payable note business through the bank's "combuscancel" transaction, one note per
 * request. pack reads the first note's operation code to choose a cancel code and a transaction
 * type. It then asks AvaiableCancleQuery for the original business identifiers and builds a
 * request containing a header, a batch line and scene data that carry those identifiers. doBiz
 * sends the packed message, and ParserPayable writes the outcome into the request's own
 * NotePayableInfo list. If parsing fails, the error is stored on EBContext and the request's list
 * is returned as it stands. Follow-up status queries default to QueryCancleNotePayableImpl.
 */
package kd.ebg.note.banks.cmb.opa.service.note.payable.cancle;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.datetime.DateUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.banks.cmb.opa.service.BankBusinessConfig;
import kd.ebg.note.banks.cmb.opa.service.note.payable.register.RegisterNotePayableImpl;
import kd.ebg.note.banks.cmb.opa.service.note.util.AvaiableCancleQuery;
import kd.ebg.note.banks.cmb.opa.service.note.util.JsonUtil;
import kd.ebg.note.banks.cmb.opa.service.note.util.MsgPacker;
import kd.ebg.note.banks.cmb.opa.service.note.util.ParserPayable;
import kd.ebg.note.banks.cmb.opa.service.note.util.PostUtil;
import kd.ebg.note.banks.cmb.opa.service.note.util.SaasUtil;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.bank.EBBankNotePayableResponse;
import kd.ebg.note.common.model.NotePayableInfo;

public class CancleNotePayableImpl extends AbstractNotePayableImpl {
    /**
     * The logger is created for RegisterNotePayableImpl, so log lines from this class appear under
     * that class name.
     */
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(RegisterNotePayableImpl.class);

    @Override
    public long getBankInterval() {
        return 0;
    }

    @Override
    public int getBatchSize() {
        // pack reads only infos[0], so each batch must hold exactly one note for every note to be
        // sent.
        return 1;
    }

    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        return QueryCancleNotePayableImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        // The same tag is used for the message head and for MsgPacker in pack.
        return "combuscancel";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("撤销", "CancleNotePayableImpl_0", "ebg-note-banks-cmb-opa",new Object[0]);
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        factory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");
    }

    @Override
    public EBBankNotePayableResponse doBiz(BankNotePayableRequest request) {
        // Packing and sending sit outside the try block, so their exceptions reach the caller
        // directly. Only parse failures are caught below.
        String rqstStr = pack(request, null);
        String rspStr = PostUtil.sendMsgForPay(rqstStr);

        try {
            List<NotePayableInfo> infos = parse(request, rspStr);
            return new EBBankNotePayableResponse(infos);
        } catch (Exception e) {
            logger.error("error ", e);
            // The error is recorded as one that happened after the message was sent. The fallback
            // return then hands back the request's list without changes.
            EBContext.getContext().setThrowableAfterSend(e);
        }
        return new EBBankNotePayableResponse(request.getNotePayableInfoList());
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        // Every note is accepted, with no filtering.
        return true;
    }

    @Override
    public String pack(BankNotePayableRequest request, String pageTag) {
        BankAcnt acnt = request.getAcnt(); //银行账号

        NotePayableInfo[] infos = request.getNotePayableInfosAsArray();

        AvaiableCancleQuery avaiable = new AvaiableCancleQuery();
        // Operation code "02" becomes cancel code BC02 with busTrs "01", and "03" becomes BC03
        // with "02". Any other code is rejected before the bank is asked.
        String code = infos[0].getOperationCode();
        String type = "";
        if ("02".equals(code)) {
            code = "BC02";
            type = "01";
        } else if ("03".equals(code)) {
            code = "BC03";
            type = "02";
        } else
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("暂不支持票据类型", "CancleNotePayableImpl_3", "ebg-note-banks-cmb-opa", new Object[0]));


        // A null map means the bank reports nothing to cancel. A non-null map must supply busSeq,
        // innNbr and busCod, which fill BusinessCancelApplyX2 further down.
        Map<String, String> flag = avaiable.getmsg(infos[0].getDrawerAccNo(), code, infos[0].getBillNo(), infos[0].getStartNo(), infos[0].getEndNo());
        if (flag == null)
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银行返回此票据不能撤销。", "CancleNotePayableImpl_1", "ebg-note-banks-cmb-opa", new Object[0]));

        JSONObject body = new JSONObject();

            logger.info("通用撤销");
            JSONArray array1 = new JSONArray();
            JSONObject trxHdr = new JSONObject();
            // The same cltNbr rule applies here: the bank parameter is used first, otherwise the
            // first ten characters of the account, which needs an account of at least ten
            // characters.
            String cltNbr=RequestContextUtils.getBankParameterValue("cltNbr");
            if(!StringUtils.isEmpty(cltNbr))
                trxHdr.put("cltNbr",cltNbr);
            else
                trxHdr.put("cltNbr", acnt.getAccNo().substring(0, 10));
            array1.add(trxHdr);
            body.put("trxHdr", array1);

            JSONArray array2 = new JSONArray();
            JSONObject cltTrsDetailEdcInpDto = new JSONObject();

            // Both cnlRef fields come from the same bank batch sequence id, so the batch line and
            // the detail carry the same reference.
            cltTrsDetailEdcInpDto.put("cnlRef", SaasUtil.getRnlRef(infos[0].getBankBatchSeqId()));
            cltTrsDetailEdcInpDto.put("flwTyp", "ND0010");
            cltTrsDetailEdcInpDto.put("busTyp", "PB");
            cltTrsDetailEdcInpDto.put("busSty", "03");
            // The batch line sends busTrs "DFT", while the detail at busOprIptDetail sends the
            // type chosen from the operation code.
            cltTrsDetailEdcInpDto.put("busTrs", "DFT");
            cltTrsDetailEdcInpDto.put("busStr", infos[0].getDraftType());
            cltTrsDetailEdcInpDto.put("oprDat", DateUtil.formatDate(new Date()));
            cltTrsDetailEdcInpDto.put("sndEac", infos[0].getDrawerAccNo()); //直连模式下，必填且需进行编码一致性校验
            cltTrsDetailEdcInpDto.put("ccyNbr", "10"); //币种
            cltTrsDetailEdcInpDto.put("addMap", "NNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNN");
            cltTrsDetailEdcInpDto.put("bchCnt", "1");  //                              一行一笔
            cltTrsDetailEdcInpDto.put("bchTyp", "OPR");//                            会中立刻处理
            // The business mode number comes from the drawer account's configuration. An empty
            // value stops the request before anything is sent.
            String flwCod = BankBusinessConfig.getBusMod(infos[0].getDrawerAccNo());
            if (StringUtils.isEmpty(flwCod))
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("业务模式编号为空，请在账号配置的附加属性中维护。", "RegisterNotePayableImpl_5",
                        "ebg-note-banks-cmb-opa", new Object[0]));
            cltTrsDetailEdcInpDto.put("flwCod", flwCod);  //业务模式编号

            array2.add(cltTrsDetailEdcInpDto);
            body.put("batchBusOprX1", array2);

            // sceneDataMap2 is attached to busOprIpt before it is filled. Because it is the same
            // object, the two cancel-apply arrays added later still end up in the final body.
            JSONObject sceneDataMap2 = new JSONObject();
            JSONArray array6 = new JSONArray();
            JSONObject busOprIpt = new JSONObject();

            JSONObject busOprIptDetail = new JSONObject();
            busOprIptDetail.put("cnlRef", SaasUtil.getRnlRef(infos[0].getBankBatchSeqId()));  //交易参考号
            busOprIptDetail.put("flwTyp", "ND0010");
            busOprIptDetail.put("busTyp", "PB");
            busOprIptDetail.put("busSty", "03");
            busOprIptDetail.put("busTrs", type);
            busOprIptDetail.put("busStr", infos[0].getDraftType());
            busOprIptDetail.put("oprDat", DateUtil.formatDate(new Date()));
            busOprIptDetail.put("ccyNbr", "10"); //币种
            busOprIptDetail.put("addMap", "NNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNN");
            busOprIptDetail.put("bchCnt", "1");  //                              一行一笔
            busOprIptDetail.put("bchTyp", "OPR");//                            会中立刻处理


            busOprIpt.put("busOprIpt", busOprIptDetail);
            busOprIpt.put("sceneDataMap", sceneDataMap2);

            array6.add(busOprIpt);
            body.put("batchDetail", array6);

            JSONArray array7 = new JSONArray();
            JSONObject sceneDataMap = new JSONObject();
            array7.add(sceneDataMap);
            sceneDataMap2.put("BusinessCancelApplyX1", array7);

            // The drawer's bank CNAPS code and account are sent as the applying institution and
            // account.
            sceneDataMap.put("appBrd", infos[0].getDrawerBankCnaps());  //申请机构
            sceneDataMap.put("appEac", infos[0].getDrawerAccNo());      //申请账户
            sceneDataMap.put("appSrc", "CS02");
            sceneDataMap.put("busCnl", "EDC");


            JSONArray array8 = new JSONArray();
            JSONObject BusinessCancelApplyX2 = new JSONObject();
            array8.add(BusinessCancelApplyX2);
            sceneDataMap2.put("BusinessCancelApplyX2", array8);


            // These values come from the cancelability query and tie the cancellation to the
            // original bank business. The bill number comes from the note itself.
            BusinessCancelApplyX2.put("orgBus", flag.get("busSeq")); // 业务编号
            BusinessCancelApplyX2.put("innNbr", flag.get("innNbr")); //  内部交易号
            BusinessCancelApplyX2.put("bilNbr", infos[0].getBillNo());  //  票据号码
            BusinessCancelApplyX2.put("busCod", flag.get("busCod"));  //  业务代码



        // The completed body is wrapped with a "combuscancel" head and a new sequence number, then
        // packed for sending.
        JSONObject head = JsonUtil.getHead("combuscancel", Sequence.genSequence());
        JSONObject result = JsonUtil.getrequest(head, body);
        return MsgPacker.getSendMsg(result, logger, "combuscancel");
    }


    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {
        // parsePay updates the entries of the request's list in place, and the method returns that
        // same list.
        ParserPayable.parsePay(request.getNotePayableInfoList(), responseStr);
        return request.getNotePayableInfoList();
    }

}
