/*
 * Queries the bank for the bills held by an account and turns each returned record into a Detail.
 * pack builds an XML request under SECURITIES_MSGSRQV1/NEWEBBHVRQUERYTRNRQ for 100 records per
 * page, optionally narrowed by draft number and sub-range. parse checks the sign-on status, maps
 * every CONTENT element except those in status CS05 or CS06, and fetches each bill's endorsement
 * sides through EndorseInfoImpl. isLastPage reads the MORE attribute of the same response body to
 * tell whether another page exists.
 */
package kd.ebg.note.banks.cib.dc.services.newnote.detail;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.Sequence;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.cib.dc.services.newnote.detail.endorseinfo.EndorseInfoImpl;
import kd.ebg.note.banks.cib.dc.services.util.CIB_DC_Packer;
import kd.ebg.note.banks.cib.dc.services.util.CIB_DC_Parser;
import kd.ebg.note.business.noteDetail.atomic.AbstractNoteDetailImpl;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;
import kd.ebg.note.common.entity.biz.notedetail.NoteSidesInfo;

import org.jdom2.Element;

public class HoldInfoImpl extends AbstractNoteDetailImpl {
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(HoldInfoImpl.class);

    @Override
    public String getDeveloper() {
        return null;
    }


    @Override
    public String getBizCode() {
        //NEWEBBHVRQUERYTRNRS  持票人行为查询－交易响应
        return "NEWEBBHVRQUERYTRNRQ";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("持票查询", "NoteDetailImpl_3", "ebg-note-banks-cib-dc", new Object[0]);
    }

    /**
     * Selects this implementation only when the request body's IsNewECDS is exactly "0"; null or
     * any other value gives false. NoteDetailImpl applies the same test.
     */
    @Override
    public boolean match(NoteDetailRequest noteDetailRequest) {
        //新票据  行为查询
        return "0".equals(noteDetailRequest.getBody().getIsNewECDS());
    }


    @Override
    public String pack(BankNoteDetailRequest request, String pageTag) {
        // An empty page tag becomes "1" only for the "info" sub-business type; for any other
        // sub-type an empty tag goes into the PAGE attribute as given.
        if(StringUtils.isEmpty(pageTag) && "info".equals(request.getHeader().getSubBizType())){
            pageTag = "1";
        }
        request.getBody();

        // The transaction id is the current date as yyyyMMdd followed by a generated sequence, so
        // ids built on the same day differ only in the sequence part.
        String TRNUID = DateTimeUtils.format(new Date(), "yyyyMMdd") + Sequence.gen14Sequence();

        Element cms = CIB_DC_Packer.buildHeadMessage();
        Element msgsv = JDomUtils.addChild(cms, "SECURITIES_MSGSRQV1");
        Element EBSIGNQUERYTRNRQ = JDomUtils.addChild(msgsv, "NEWEBBHVRQUERYTRNRQ");
        JDomUtils.addChild(EBSIGNQUERYTRNRQ, "TRNUID", TRNUID);
        Element EBSIGNQUERYTRNRQ_RQBODY = JDomUtils.addChildAttribute(EBSIGNQUERYTRNRQ, "RQBODY", "PAGE",pageTag);
        EBSIGNQUERYTRNRQ_RQBODY.setAttribute("SIZE", "100");
        JDomUtils.addChild(EBSIGNQUERYTRNRQ_RQBODY, "ACCTID", request.getAcnt().getAccNo());


        // BHVRTYPE is always sent as the constant "03", and CANCELLATION below is always "0". Only
        // DRAFTNO and DRAFTRANGE are optional, and they are left out when empty rather than sent
        // blank.
        JDomUtils.addChild(EBSIGNQUERYTRNRQ_RQBODY,"BHVRTYPE","03");
        if(StringUtils.isNotEmpty(request.getBody().getNoteNo())){
            JDomUtils.addChild(EBSIGNQUERYTRNRQ_RQBODY,"DRAFTNO",request.getBody().getNoteNo());
        }
        String subRange=request.getBody().getSubRange();
        if(StringUtils.isNotEmpty(subRange)){
            JDomUtils.addChild(EBSIGNQUERYTRNRQ_RQBODY,"DRAFTRANGE",subRange);
        }
        JDomUtils.addChild(EBSIGNQUERYTRNRQ_RQBODY,"CANCELLATION","0");

        // 返回：发送请求
        String encoding = RequestContextUtils.getCharset();
        // The tree is serialised in the charset of the current request context, so the text
        // encoding follows that context and is not fixed here.
        String packed = JDomUtils.root2String(cms, encoding);
        return packed;
    }

    @Override
    public List<Detail> parse(BankNoteDetailRequest rqst,String rspStr) {
        // This value is used only for logging; the business code stored on each Detail is read
        // from the request again further down.
        String transType = rqst.getBody().getTranType();
        List<Detail> result = new ArrayList<>();

        //解析成XML文件格式
        Element root = CIB_DC_Parser.parseString2Root(rspStr);
        //取返回CODE判断返回情况
        Element SIGNONMSGSRSV1 = root.getChild("SIGNONMSGSRSV1");
        // Success is judged from SIGNONMSGSRSV1/SONRS/STATUS. Any CODE other than "0", including a
        // missing one, raises a service exception carrying the bank's MESSAGE, and no records are
        // returned.
        Element SONRS = SIGNONMSGSRSV1.getChild("SONRS");
        Element STATUS = SONRS.getChild("STATUS");
        String code = JDomUtils.getChildText(STATUS, "CODE");
        String MESSAGE = JDomUtils.getChildText(STATUS, "MESSAGE");


        if (!"0".equals(code)) {
            throw EBExceiptionUtil.serviceException(MESSAGE);
        }     //成功
        //获取报文信息
        Element SECURITIES_MSGSRSV1 = root.getChild("SECURITIES_MSGSRSV1");
        Element EBSIGNQUERYTRNRS = SECURITIES_MSGSRSV1.getChild("NEWEBBHVRQUERYTRNRS");
        Element RSBODY = EBSIGNQUERYTRNRS.getChild("RSBODY");
        // A response without RSBODY gives an empty list.
        if (RSBODY != null) {
            List contentList = RSBODY.getChildren("CONTENT");
            for (int i = 0; i < contentList.size(); i++) {
                Detail detailInfo = new Detail();
                detailInfo.setIsNewECDS("0");//新票据
                Element rs = (Element) contentList.get(i);

                String BILLCODE = rs.getChildText("DRAFTNO");//票据号码
                String SUBRANGE = rs.getChildText("DRAFTRANGE");//分票号段
                // DRAFTRANGE is split on commas, and the parts are used below only when there are
                // exactly two. "1,500" sets start 1 and end 500, while "1500" or "1,2,3" leaves
                // both unset. Each CONTENT must carry DRAFTRANGE and the DRAWERINFO, PAYEEINFO and
                // ACPTRINFO children, because their values are read directly.
                String[] subRange= SUBRANGE.split(",");
                String BILLTYPE = rs.getChildText("DRAFTTYPE");//票据类型
                String BILLAMT = rs.getChildText("DRAFTAMT");//票据面额
                String SPLITFLAG = rs.getChildText("SPLITFLAG");//是否可分包
                String DRAWDATE = rs.getChildText("ISSUEDATE");//出票日期
                String DUEDATE = rs.getChildText("DUEDATE");//到期日
                detailInfo.setIssueDate(DRAWDATE);
                detailInfo.setDueDate(DUEDATE);

                Element RSBODY_DRAWERACCT = rs.getChild("DRAWERINFO");//出票人账户信息
                String ACCTID = RSBODY_DRAWERACCT.getChildText("ACCTID");//账号
                String NAME = RSBODY_DRAWERACCT.getChildText("ACCTNAME");//账户名称
                String BANKNUM = RSBODY_DRAWERACCT.getChildText("BANKNO");//联行号
                String ORGID = RSBODY_DRAWERACCT.getChildText("ORGID");//组织机构代码
                String BANKNAME = RSBODY_DRAWERACCT.getChildText("BANKNAME");//银行名称

                Element RSBODY_PAYEEACCT = rs.getChild("PAYEEINFO");//收款人账户信息
                String PAY_ACCTID = RSBODY_PAYEEACCT.getChildText("ACCTID");//账号
                String PAY_NAME = RSBODY_PAYEEACCT.getChildText("ACCTNAME");//账户户名
                String PAY_BANKNUM = RSBODY_PAYEEACCT.getChildText("BANKNO");//联行号

                Element RSBODY_ACPTRACCT = rs.getChild("ACPTRINFO");//承兑人信息
                String ACP_ACCTID = RSBODY_ACPTRACCT.getChildText("ACCTID");//账号
                // The acceptor name is read from NAME, not from ACCTNAME as in the drawer and
                // payee blocks.
                String ACP_NAME = RSBODY_ACPTRACCT.getChildText("NAME");//账户户名
                String ACP_BANKNUM = RSBODY_ACPTRACCT.getChildText("BANKNO");//联行号

                String CIBDRAFTSTATUS=rs.getChildText("DRAFTSTATUS");//票据状态

                // Bills in status CS05 or CS06 are skipped before they are added. The dates
                // already set on the discarded Detail go with it, so the list can be shorter than
                // the number of CONTENT elements.
                if("CS06".equals(CIBDRAFTSTATUS)|| "CS05".equals(CIBDRAFTSTATUS)){
                    //CS06、CS05 状态的票据直接跳过
                    continue;
                }

                // The Detail is added before its remaining fields are filled. The list holds this
                // same object, so the setters that follow still show in the result.
                result.add(detailInfo);

                String BANENDFLAG = rs.getChildText("BANENDFLAG");//票据后手禁转标记
                String TRANSFLAG = rs.getChildText("TRANSFLAG");//背书标记

                detailInfo.setNoteNo(BILLCODE);
                detailInfo.setDraftType(BILLTYPE);
                // The transfer flag comes from BANENDFLAG, while TRANSFLAG is stored as the
                // circulation status further down.
                detailInfo.setTransferFlag(BANENDFLAG);
                detailInfo.setGrdBag(SPLITFLAG);

                if(subRange!=null && subRange.length==2) {
                    detailInfo.setStartNo(subRange[0]);
                    detailInfo.setEndNo(subRange[1]);
                }

                detailInfo.setCirStatus(TRANSFLAG);
                detailInfo.setSubRange(SUBRANGE);
                detailInfo.setAmount(BILLAMT);
                detailInfo.setNoteStatus(CIBDRAFTSTATUS);

                detailInfo.setPayeeAccName(PAY_NAME);
                detailInfo.setDrawerAccName(NAME);
                detailInfo.setDrawerAccNo(ACCTID);
                detailInfo.setDrawerBankName(BANKNAME);
                detailInfo.setDrawerCnapsCode(BANKNUM);
                detailInfo.setPayeeAccNo(PAY_ACCTID);
                detailInfo.setPayeeCnapsCode(PAY_BANKNUM);

                detailInfo.setAcceptorAccName(ACP_NAME);
                detailInfo.setAcceptorAccNo(ACP_ACCTID);
                detailInfo.setAcceptorCnapsCode(ACP_BANKNUM);
                detailInfo.setCurrency("RMB");

                logger.info("transType:"+transType);
                EndorseInfoImpl impl =new EndorseInfoImpl();
                try{
                    // One endorsement lookup is made per bill, keyed by draft number, the
                    // requesting account and the raw DRAFTRANGE text. Any exception only sets
                    // IsNoteSidesError to "Y", so a failed lookup keeps the bill and the loop goes
                    // on.
                    List<NoteSidesInfo> sidesDetails = impl.getInfo(BILLCODE,rqst.getAcnt().getAccNo(),SUBRANGE);
                    detailInfo.setNoteSidesInfo(sidesDetails);
                }catch (Exception e){
                    detailInfo.setIsNoteSidesError("Y");
                }
                detailInfo.setBusinessCode(rqst.getBody().getTranType());
            }
        }

        return result;
    }

    @Override
    public String getNextPageTag(String rspStr, String pageTag) {
        return null;
    }

    @Override
    public boolean isLastPage(String rspStr, String pageTag) {
        //解析返回数
        Element root = CIB_DC_Parser.parseString2Root(rspStr);
        //获取报文信息
        Element SECURITIES_MSGSRSV1 = root.getChild("SECURITIES_MSGSRSV1");
        Element EBSIGNQUERYTRNRS = SECURITIES_MSGSRSV1.getChild("NEWEBBHVRQUERYTRNRS");
        Element RSBODY = EBSIGNQUERYTRNRS.getChild("RSBODY");
        // Only a MORE attribute of exactly "Y" means another page follows; a missing attribute or
        // any other value makes this the last page.
        String more =RSBODY.getAttributeValue("MORE");

        if("Y".equals(more)){
            return false;
        }
        return true;
    }
}
