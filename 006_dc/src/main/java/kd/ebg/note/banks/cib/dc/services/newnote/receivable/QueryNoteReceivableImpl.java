/*
 * Builds and reads the bank's batch business-status query for receivable notes. pack turns the
 * first note's CLIENTREF and the header's sub-business type into an XML query, mapping the type to
 * a BIZTYPE code. parse reads the reply's STATUS: a non-zero code marks every note UNKNOWN.
 * Otherwise each CONTENT row is copied onto the first note, and the CPEBIZPRCSTS code is passed to
 * one per-type method that turns it into a PaymentState. Both pack and parse read only element 0
 * of the request's note list, so callers must pass a non-empty list.
 */
package kd.ebg.note.banks.cib.dc.services.newnote.receivable;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.Sequence;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.cib.dc.services.newnote.NoteHandlerHelper;
import kd.ebg.note.banks.cib.dc.services.newnote.receivable.pledge.ReceivablePledgeNoteImpl;
import kd.ebg.note.banks.cib.dc.services.util.CIB_DC_Packer;
import kd.ebg.note.banks.cib.dc.services.util.CIB_DC_Parser;
import kd.ebg.note.business.noteReceivable.atomic.AbstractQueryNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

public class QueryNoteReceivableImpl extends AbstractQueryNoteReceivableImpl {
    private EBGLogger logger = EBGLogger.getInstance().getLogger(ReceivablePledgeNoteImpl.class);
    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "EBBATCHSTATUSTRNRQ";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("票据批量状态查询-应收票据","QueryNoteReceivableImpl_0","ebg-note-banks-cib-dc",new Object[0]);
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return true;
    }

    @Override
    public String pack(BankNoteReceivableRequest bankNoteReceivableRequest ,String param) {
        List<NoteReceivableInfo> receivableInfos = bankNoteReceivableRequest.getNoteReceivableInfos();
        NoteReceivableInfo info = receivableInfos.get(0);

        // The transaction id is today's date as yyyyMMdd followed by Sequence.gen14Sequence(), so
        // two calls on the same day differ only in the sequence part.
        String TRNUID = DateTimeUtils.format(new Date(),"yyyyMMdd") + Sequence.gen14Sequence();
        Element cms = CIB_DC_Packer.buildHeadMessage();
        Element  msgsv  = JDomUtils.addChild(cms,"SECURITIES_MSGSRQV1");
        Element  EBBATCHSTATUSTRNRQ = JDomUtils.addChild(msgsv,"NEWEBBIZPROCESSSTSQUERYTRNRQ");
        JDomUtils.addChild(EBBATCHSTATUSTRNRQ,"TRNUID",TRNUID);
        // The query asks for page 1 with SIZE 100, so a reply can hold at most 100 CONTENT rows
        // and no further pages are requested.
        Element  EBBATCHSTATUSTRNRQ_RQBODY = JDomUtils.addChildAttribute(EBBATCHSTATUSTRNRQ,"RQBODY","PAGE","1");
        EBBATCHSTATUSTRNRQ_RQBODY.setAttribute("SIZE","100");
        JDomUtils.addChild(EBBATCHSTATUSTRNRQ_RQBODY,"CLIENTREF",info.getReserved1());
        String type;
        // Maps the sub-business type to the bank's BIZTYPE code; for example "pledge_note" gives
        // "BC11", and "note_cancle" is matched with that exact spelling.
        switch(bankNoteReceivableRequest.getHeader().getSubBizType()){
            case "note_endorse":
                type = "BC07";
                break;
            case "note_discount":
                type = "BC08";
                break;
            case "note_signin":
                type = "SD92";
                break;
            case "present_payment":
                type = "BC13";
            break;
            case "pledge_note":
                type = "BC11";
                break;
            case "remove_pledge":
                type = "BC12";
                break;
            case "note_cancle":
                type = "SD91";
                break;

            // Any other sub-business type stops packing with a service exception whose localized
            // message includes the unsupported type.
            default:
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("不支持当前子业务类型查询%s","QueryNoteReceivableImpl_1",
                        "ebg-note-banks-cib-dc",new Object[0]),
                        bankNoteReceivableRequest.getHeader().getSubBizType()));
        }
        // BIZTYPE is added after CLIENTREF, so the child order in RQBODY follows the order of
        // these calls.
        JDomUtils.addChild(EBBATCHSTATUSTRNRQ_RQBODY,"BIZTYPE",type);
        // The XML is serialized with the request context's charset, and the result is the full
        // request string.
        String encoding = RequestContextUtils.getCharset();
        String xml = JDomUtils.root2String(cms, encoding);
        return xml;
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest bankNoteReceivableRequest, String rspStr) {
        new HashMap<String, String>() {
            {
                put("3000", ResManager.loadKDString("文件上传失败-达到服务最大限制","QueryNoteReceivableImpl_2","ebg-note-banks-cib-dc",new Object[0]));
                put("4000", ResManager.loadKDString("运行时错误","QueryNoteReceivableImpl_3","ebg-note-banks-cib-dc",new Object[0]));
            }
        };
        // The same list object that arrives in the request is updated in place and returned, on
        // both the failure and success paths.
        List<NoteReceivableInfo> receivableInfos = bankNoteReceivableRequest.getNoteReceivableInfos();

        Element root = CIB_DC_Parser.parseString2Root(rspStr);
        Element msgsrsv  = root.getChild("SECURITIES_MSGSRSV1");
        // JDOM getChild returns null for a missing element, so a reply without SECURITIES_MSGSRSV1
        // or NEWEBBIZPROCESSSTSQUERYTRNRS ends in a NullPointerException at the next call.
        Element EBBATCHSTATUSTRNRS = msgsrsv.getChild("NEWEBBIZPROCESSSTSQUERYTRNRS");
        Element STATUS = EBBATCHSTATUSTRNRS.getChild("STATUS");
        String code = JDomUtils.getChildText(STATUS,"CODE");
        String MESSAGE = JDomUtils.getChildText(STATUS,"MESSAGE");
        logger.info("code:"+code + ",MESSAGE:"+MESSAGE);
        // Any CODE other than "0", including a missing CODE, sets every note to UNKNOWN with the
        // bank's code and message, and reads no rows.
        if(!"0".equals(code)){ //失败
            EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.UNKNOWN, code, MESSAGE);
          return receivableInfos;
        }else{
        Element RSBODY = EBBATCHSTATUSTRNRS.getChild("RSBODY");
        // If RSBODY holds no CONTENT rows, the loop does nothing and the notes come back
        // unchanged.
        List<Element> list = RSBODY.getChildren("CONTENT");
        //进行业务子类型的区分
        NoteReceivableInfo info = receivableInfos.get(0);
        for(Element rs: list){
            String rsBillNo = rs.getChildText("DRAFTNO");
            String DRAFTRANGE = rs.getChildText("DRAFTRANGE");
            // Copies the row's comma-separated DRAFTRANGE onto the note through the shared helper
            // before the other fields are set.
            NoteHandlerHelper.convertReturnSubBillRng(info,DRAFTRANGE,",");
            String BILLSTATUS = rs.getChildText("DRAFTSTATUS");
            String TRANSFLAG = rs.getChildText("TRANSFLAG");
            // TRANSFLAG is stored as both the circulation status and the keep flag.
            info.setCirStatus(TRANSFLAG);
            info.setKeepFlag(TRANSFLAG);
            String RSLTMSG = rs.getChildText("BIZAPPPRCMSG");
            info.setBillNo(rsBillNo);
            info.setNoteStatus(BILLSTATUS);
            logger.info("BILLSTATUS:"+BILLSTATUS + ",rsBillNo:"+rsBillNo);
            String CPEBIZPRCSTS = rs.getChildText("CPEBIZPRCSTS");
            //业务子类型
            String subBizType = bankNoteReceivableRequest.getHeader().getSubBizType();
            if("note_cancle".equals(subBizType)){
                parseCancle(receivableInfos, CPEBIZPRCSTS,RSLTMSG);
            }else if("note_endorse".equals(subBizType)){
                parseEndOrSe(receivableInfos, CPEBIZPRCSTS,RSLTMSG);
            }else if("pledge_note".equals(subBizType)){
                parsePledge(receivableInfos, CPEBIZPRCSTS,RSLTMSG);
            }else if("note_discount".equals(subBizType)){
                parseNoteDiscount(receivableInfos, CPEBIZPRCSTS,RSLTMSG);
            } else{
                parseOther(receivableInfos, CPEBIZPRCSTS,RSLTMSG);
            }


        }

        return receivableInfos;
        }
    }

    /**
     * Reports 0 as the batch size, unlike the single-item revocation class.
     */
    @Override
    public int getBatchSize() {
        return 0;
    }


    /**
     * Endorsement: S01, R02, R03 and S02 mean submitted, S04 means success, and the listed S/R
     * failure codes mean fail. Submitted and success update only the first note. Fail and any
     * unknown code update every note in the list, so one row can mark the whole batch.
     */
    private void  parseEndOrSe(List<NoteReceivableInfo> receivableInfos, String CPEBIZPRCSTS,String RSLTMSG){

        NoteReceivableInfo info =receivableInfos.get(0);
        if("S01".equals(CPEBIZPRCSTS)||"R02".equals(CPEBIZPRCSTS)||"R03".equals(CPEBIZPRCSTS)||"S02".equals(CPEBIZPRCSTS)){
            // 已申请（已提交）
            EBGNoteReceivableUtils.setPaymentState(info,PaymentState.SUBMITED, CPEBIZPRCSTS, RSLTMSG);
        }else if ("S03".equals(CPEBIZPRCSTS)||"S05".equals(CPEBIZPRCSTS)||
                "S07".equals(CPEBIZPRCSTS)
                ||"R06".equals(CPEBIZPRCSTS)||"R08".equals(CPEBIZPRCSTS)
                ||"R10".equals(CPEBIZPRCSTS)||"R12".equals(CPEBIZPRCSTS)
                ){ //失败
            EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.FAIL, CPEBIZPRCSTS, RSLTMSG);

        }else if("S04".equals(CPEBIZPRCSTS)){//成功

            EBGNoteReceivableUtils.setPaymentState(info,PaymentState.SUCCESS, CPEBIZPRCSTS,RSLTMSG);
        }else{
            EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.UNKNOWN, CPEBIZPRCSTS, RSLTMSG);
        }
    }



    /**
     * Pledge uses the same submitted, fail and success codes as endorsement, but every branch
     * updates only the first note.
     */
    private void  parsePledge(List<NoteReceivableInfo> receivableInfos, String CPEBIZPRCSTS,String RSLTMSG){
        //['S01','R02','R03','S02']  进行中
        //S04 成功
        NoteReceivableInfo info =receivableInfos.get(0);
        if("S01".equals(CPEBIZPRCSTS)|| "S02".equals(CPEBIZPRCSTS)||"R02".equals(CPEBIZPRCSTS) || "R03".equals(CPEBIZPRCSTS)){
            // 已申请（已提交）
            EBGNoteReceivableUtils.setPaymentState(info,PaymentState.SUBMITED, CPEBIZPRCSTS, RSLTMSG);
        }else if ("S03".equals(CPEBIZPRCSTS) ||"S05".equals(CPEBIZPRCSTS) ||
                "S07".equals(CPEBIZPRCSTS)
                ||"R06".equals(CPEBIZPRCSTS)||"R08".equals(CPEBIZPRCSTS)
                ||"R10".equals(CPEBIZPRCSTS)||"R12".equals(CPEBIZPRCSTS)
                ){ //失败
            EBGNoteReceivableUtils.setPaymentState(info, PaymentState.FAIL, CPEBIZPRCSTS, RSLTMSG);
        }else if("S04".equals(CPEBIZPRCSTS)){//成功

            EBGNoteReceivableUtils.setPaymentState(info,PaymentState.SUCCESS,CPEBIZPRCSTS,RSLTMSG);
        }else if("S06".equals(CPEBIZPRCSTS) ||"R05".equals(CPEBIZPRCSTS)
                ||"R07".equals(CPEBIZPRCSTS) ||"R09".equals(CPEBIZPRCSTS)){
            EBGNoteReceivableUtils.setPaymentState(info, PaymentState.UNKNOWN, CPEBIZPRCSTS, RSLTMSG);
        }else{
            EBGNoteReceivableUtils.setPaymentState(info, PaymentState.UNKNOWN, CPEBIZPRCSTS, RSLTMSG);
        }
    }

    /**
     * Discount differs from the other types: S04 counts as submitted, not success; only S06 is
     * success; and S09 counts as failure. Every branch updates only the first note.
     */
    private void  parseNoteDiscount(List<NoteReceivableInfo> receivableInfos, String CPEBIZPRCSTS,String RSLTMSG) {
        NoteReceivableInfo info = receivableInfos.get(0);
        if ("S01".equals(CPEBIZPRCSTS) || "S02".equals(CPEBIZPRCSTS) ||
                "S04".equals(CPEBIZPRCSTS)) {
            // 已申请（已提交）
            EBGNoteReceivableUtils.setPaymentState(info, PaymentState.SUBMITED, CPEBIZPRCSTS, RSLTMSG);
        } else if ("S03".equals(CPEBIZPRCSTS) || "S05".equals(CPEBIZPRCSTS) ||
                "S07".equals(CPEBIZPRCSTS)
                || "S09".equals(CPEBIZPRCSTS)
                ) { //失败
            EBGNoteReceivableUtils.setPaymentState(info, PaymentState.FAIL, CPEBIZPRCSTS, RSLTMSG);

        } else if ("S06".equals(CPEBIZPRCSTS)) {//成功

            EBGNoteReceivableUtils.setPaymentState(info, PaymentState.SUCCESS, CPEBIZPRCSTS,RSLTMSG);

        } else{
            EBGNoteReceivableUtils.setPaymentState(info, PaymentState.UNKNOWN, CPEBIZPRCSTS,RSLTMSG);
        }
    }
    /**
     * Cancellation: S01, R02 and R03 mean submitted, while S02 and S06 both mean success. Fail and
     * unknown update the whole list; submitted and success update only the first note.
     */
    private void parseCancle(List<NoteReceivableInfo> receivableInfos, String CPEBIZPRCSTS, String RSLTMSG){
        NoteReceivableInfo info = receivableInfos.get(0);
        if("S01".equals(CPEBIZPRCSTS)||"R02".equals(CPEBIZPRCSTS)||"R03".equals(CPEBIZPRCSTS)){
            // 已申请（已提交）
            EBGNoteReceivableUtils.setPaymentState(info,PaymentState.SUBMITED, CPEBIZPRCSTS,RSLTMSG);
        }else if("S03".equals(CPEBIZPRCSTS) ||"S05".equals(CPEBIZPRCSTS) ||
                "S07".equals(CPEBIZPRCSTS)
                ||"R06".equals(CPEBIZPRCSTS)||"R08".equals(CPEBIZPRCSTS)
                ||"R10".equals(CPEBIZPRCSTS)||"R12".equals(CPEBIZPRCSTS)
                ){ //失败
            EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.FAIL, CPEBIZPRCSTS, RSLTMSG);
        }else if( "S02".equals(CPEBIZPRCSTS)
                ||"S06".equals(CPEBIZPRCSTS)){//成功

            EBGNoteReceivableUtils.setPaymentState(info,PaymentState.SUCCESS,CPEBIZPRCSTS,RSLTMSG);
        }else{
            EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.UNKNOWN,CPEBIZPRCSTS,  RSLTMSG);
        }
    }

    /**
     * Used for sub-business types without a dedicated method. S02 is checked first and so counts
     * as submitted here, even though parseCancle treats it as success.
     */
    private void parseOther(List<NoteReceivableInfo> receivableInfos, String CPEBIZPRCSTS,String RSLTMSG){
        //S01	已受理
        //R02	对账通过
        //R03	信贷核对通过
        //S02	卓钧出票
        //S03	卓钧出票失败
        //R06	信贷对账不平
        //R08	信贷占用金额失败
        //R10	信贷退回申请书
        //R12	信贷流程中止
        //S05	总账对账失败
        //S07	总账状态更新失败
        //S04	卓钧状态已更新

        //S06	卓钧对账成功
        //R07	信贷对账成功

        //S08	总账交易提交
        //S09	总账交易失败
        //S10	总账状态已更新
        //R05	信贷复核成功
        //R09	信贷占用金额成功
        NoteReceivableInfo info = receivableInfos.get(0);
        if("S01".equals(CPEBIZPRCSTS)||"S02".equals(CPEBIZPRCSTS)||"R02".equals(CPEBIZPRCSTS) || "R03".equals(CPEBIZPRCSTS)){
            // 已申请（已提交）
            EBGNoteReceivableUtils.setPaymentState(info,PaymentState.SUBMITED, CPEBIZPRCSTS,RSLTMSG);
        }else if ("S03".equals(CPEBIZPRCSTS) ||"S05".equals(CPEBIZPRCSTS) ||
                "S07".equals(CPEBIZPRCSTS)
                ||"R06".equals(CPEBIZPRCSTS)||"R08".equals(CPEBIZPRCSTS)
                ||"R10".equals(CPEBIZPRCSTS)||"R12".equals(CPEBIZPRCSTS)
                ){ //失败
            // Failure marks every note in the list, while the success branch below marks only the
            // first.
            EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.FAIL,CPEBIZPRCSTS,  RSLTMSG);
        }else if("S04".equals(CPEBIZPRCSTS) ||"S06".equals(CPEBIZPRCSTS) ||
                "R07".equals(CPEBIZPRCSTS)||"R05".equals(CPEBIZPRCSTS)||"R09".equals(CPEBIZPRCSTS)){//成功

            EBGNoteReceivableUtils.setPaymentState(info,PaymentState.SUCCESS,CPEBIZPRCSTS,RSLTMSG);
        }else{
            EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.UNKNOWN,CPEBIZPRCSTS,RSLTMSG);
        }
    }

}
