/*
 * Queries a note's face and back details from the bank for business code 420102. getMessage is a
 * standalone path: it builds the request, sends it through doBussiness and returns only the
 * endorsement records. pack and parse are the framework's two halves. pack builds the request
 * text, and parse turns the response into a single Detail. Both paths read the NOTEBACKINFO bank
 * setting on every call: the value "420102" selects NoteInfoPacker and NoteInfoParser, and any
 * other value selects the ZL variants, because the endorser node tags differ between the two
 * layouts. parse reads the response twice, once here for the face fields and once inside the
 * chosen parser for the back records.
 */
package kd.ebg.note.banks.bocom.dc.service.news.detail.endorsInfo;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.bocom.dc.service.BankBusinessConfig;
import kd.ebg.note.banks.bocom.dc.service.note.util.BOCOM_DC_Parser;
import kd.ebg.note.business.noteDetail.atomic.AbstractNoteDetailImpl;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequestBody;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;
import kd.ebg.note.common.entity.biz.notedetail.NoteSidesInfo;

import org.jdom2.Element;

public class EndorseInfoImpl extends AbstractNoteDetailImpl {
    private EBGLogger logger = EBGLogger.getInstance().getLogger(EndorseInfoImpl.class);

    public EndorseInfoImpl() {
    }

    /**
     * Returns the endorsement records for one note or a batch range; billNo, accNo, startNo and
     * endNo go straight into the packer. Any failure while packing, sending or parsing is rethrown
     * as a service exception, so callers never get a partial list.
     */
    public List<NoteSidesInfo> getMessage(String billNo, String accNo, String startNo, String endNo){
        List<NoteSidesInfo> list = new ArrayList<>();
        try
        {
            String bankParameterValue =BankBusinessConfig.getNOTEBACKINFO();
            NoteInfoPacker packer;
            NoteInfoParser parse;
            // The packer and the parser must come from the same branch, since each pair handles
            // one message layout; mixing them would send one layout and read the other.
            if ("420102".equals(bankParameterValue)) {
                packer = new NoteInfoPacker();
                parse = new NoteInfoParser();
            } else {
                packer = new ZLNoteInfoPacker();
                parse = new ZLNoteInfoParser();
            }
            String rspStr ="";
            String rqstStr = packer.packNoteInfoRequest(billNo, accNo,
                    startNo, endNo);
            logger.info("发送数据"+rqstStr);
            // The raw response is handed unchanged to the parser, which performs its own response
            // code check.
            rspStr = doBussiness(rqstStr);
            list.addAll(parse.parseNoteInfoResponse(rspStr));
            return list;
        }
        catch (Exception e)
        {
            throw EBExceiptionUtil.serviceException(e);
        }
    }
    public String getDeveloper() {
        return null;
    }

    public String getBizCode() {
        return "420102";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("票面信息查询", "EndorseInfoImpl_2", "ebg-note-banks-bocom-dc", new Object[0]);
    }

    public boolean match(NoteDetailRequest noteDetailRequest) {
        return true;
    }

    /**
     * Builds the request from the note number and batch range in the request body and the account
     * number of the request's account. pageTag is not read, so the same input always yields the
     * same request.
     */
    public String pack(BankNoteDetailRequest request, String pageTag) {
        String bankParameterValue =BankBusinessConfig.getNOTEBACKINFO();
        NoteInfoPacker packer;
        if ("420102".equals(bankParameterValue)) {
            packer = new NoteInfoPacker();
        } else {
            packer = new ZLNoteInfoPacker();
        }
        BankNoteDetailRequestBody info = request.getBody();
        return packer.packNoteInfoRequest(info.getNoteNo(), request.getAcnt().getAccNo(), info.getStartNo(), info.getEndNo());
    }

    /**
     * Always returns a list holding exactly one Detail, filled in place through the reference
     * already added to the list; a response code other than "0000" throws instead of returning.
     */
    public List<Detail> parse(BankNoteDetailRequest bankNoteDetailRequest, String rspStr) {
        List<Detail> result = new ArrayList<Detail>(1);
        Detail detail = new Detail();
        result.add(detail);

        //parse the response message into its root element
        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(rspStr, encoding);
        // body is fetched before the code check but is only dereferenced in the success branch.
        Element body = root.getChild("body");

        BankResponse rsp = BOCOM_DC_Parser.parseRoot(root);

        if (!rsp.getResponseCode().equals("0000")) {
            logger.info("票面查询出现异常");
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("票面查询出现异常%s。", "EndorseInfoImpl_3", "ebg-note-banks-bocom-dc", new Object[0]), rsp.getResponseMessage()));
        } else {
            String bankParameterValue =BankBusinessConfig.getNOTEBACKINFO();
            NoteInfoParser parse;
            if ("420102".equals(bankParameterValue)) {
                parse = new NoteInfoParser();
            } else {
                parse = new ZLNoteInfoParser();
            }//票面的背书人信息节点标签有差异
            // The chosen parser parses rspStr again, repeats the code check and builds the
            // back-side records, which are attached before the face fields below are copied.
            List<NoteSidesInfo> noteSidesInfos = parse.parseNoteInfoResponse(rspStr);
            detail.setNoteSidesInfo(noteSidesInfos);
            // Each face field is the trimmed text of a direct child of body; getChildTextTrim
            // gives null for an absent tag, so a missing tag leaves the matching Detail property
            // null instead of failing.
            String transType = body.getChildTextTrim("Tp");  //票据类型
            detail.setDraftType(transType);

            String isseAmt = body.getChildTextTrim("IsseAmt"); //票面金额
            detail.setAmount(isseAmt);

            String ccy = body.getChildTextTrim("Ccy"); //币种
            detail.setCurrency(ccy);

            String isseDt = body.getChildTextTrim("IsseDt");  //出票日
            detail.setIssueDate(isseDt);

            String dueDt = body.getChildTextTrim("DueDt");  //汇票到期日
            detail.setDueDate(dueDt);

            String banEndrsmtMk = body.getChildTextTrim("BanEndrsmtMk");  //有效禁止背书标记
            detail.setTransferFlag(banEndrsmtMk);

            String sts = body.getChildTextTrim("Sts"); //票据状态
            detail.setNoteStatus(sts);

            String drwrAcctId = body.getChildTextTrim("DrwrAcctId"); //出票帐号
            detail.setDrawerAccNo(drwrAcctId);

            String drwrNm = body.getChildTextTrim("DrwrNm"); //出票人名称
            detail.setDrawerAccName(drwrNm);

            String drwrAcctSvcrNm = body.getChildTextTrim("DrwrAcctSvcrNm"); //出票人开户行名称
            detail.setDrawerBankName(drwrAcctSvcrNm);

            String pyeeAcctId = body.getChildTextTrim("PyeeAcctId"); //收款人帐号
            detail.setPayeeAccNo(pyeeAcctId);

            String pyeeAcctNm = body.getChildTextTrim("PyeeAcctNm"); //收款人名称
            detail.setPayeeAccName(pyeeAcctNm);

            String pyeeAcctSvcrNm = body.getChildTextTrim("PyeeAcctSvcrNm"); //收款人开户行名称
            detail.setPayeeBankName(pyeeAcctSvcrNm);

            String accptrAcctId = body.getChildTextTrim("AccptrAcctId"); //承兑人帐号
            detail.setAcceptorAccNo(accptrAcctId);

            String accptrNm = body.getChildTextTrim("AccptrNm"); //承兑人名称
            detail.setAcceptorAccName(accptrNm);

            String accptrAcctSvcrNm = body.getChildTextTrim("AccptrAcctSvcrNm"); //承兑人开户行名称
            detail.setAcceptorBankName(accptrAcctSvcrNm);

            String hldrAcctId = body.getChildTextTrim("HldrAcctId"); //持票人帐号
            detail.setHolderAccNo(hldrAcctId);

            String hldrAcctSvcrNm = body.getChildTextTrim("HldrAcctSvcrNm"); //持票人开户行名称
            detail.setHolderBankName(hldrAcctSvcrNm);

            String drwrAcctSvcr = body.getChildTextTrim("DrwrAcctSvcr"); //出票人帐号行行号
            detail.setDrawerCnapsCode(drwrAcctSvcr);

            String pyeeAcctSvcr = body.getChildTextTrim("PyeeAcctSvcr"); //收款人帐户开户行行号
            detail.setPayeeCnapsCode(pyeeAcctSvcr);

            String accptrAcctSvcr = body.getChildTextTrim("AccptrAcctSvcr"); //承兑人帐号开户行行号
            detail.setAcceptorCnapsCode(accptrAcctSvcr);

            String hldrAcctSvcr = body.getChildTextTrim("HldrAcctSvcr"); //持票人帐户开户行行号
            detail.setHolderCnapsCode(hldrAcctSvcr);

            String noteFlag = body.getChildTextTrim("NoteFlag"); //保证标记
            detail.setGrdBag(noteFlag);

            String noteStart = body.getChildTextTrim("NoteStart"); //批次票号开始号码
            detail.setStartNo(noteStart);

            String noteEnd = body.getChildTextTrim("NoteEnd"); //批次票号结束号码
            detail.setEndNo(noteEnd);

            String flowFlag = body.getChildTextTrim("FlowFlag"); //当前流水标记
            detail.setCirStatus(flowFlag);
        }

        return result;
    }
}
