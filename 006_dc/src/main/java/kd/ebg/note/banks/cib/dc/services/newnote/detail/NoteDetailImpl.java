/*
 * Queries the bank for bill records of one business type on an account and maps each returned
 * record into a Detail. pack turns the request's transaction type into an RDYRSPBIZTYPE code and
 * adds the account, a page number with size 100, and an optional date window taken from the
 * issue-date or the due-date range. parse checks the status inside RDYRSPQUERYTRNRS, keeps every
 * CONTENT record, copies the applicant block into both the applicant and the holder fields, and
 * fetches each bill's endorsement sides through EndorseInfoImpl. Page tags start at "1" and go up
 * by one until the response lacks MORE="Y" or has no body.
 */
package kd.ebg.note.banks.cib.dc.services.newnote.detail;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.Sequence;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.cib.dc.services.newnote.detail.endorseinfo.EndorseInfoImpl;
import kd.ebg.note.banks.cib.dc.services.util.CIB_DC_Packer;
import kd.ebg.note.banks.cib.dc.services.util.CIB_DC_Parser;
import kd.ebg.note.business.noteDetail.atomic.AbstractNoteDetailImpl;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequestBody;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;
import kd.ebg.note.common.entity.biz.notedetail.NoteSidesInfo;

import org.jdom2.Element;

public class NoteDetailImpl extends AbstractNoteDetailImpl {
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(NoteDetailImpl.class);

    @Override
    public String getDeveloper() {
        return null;
    }

    public String getBizCode(){return "RDYRSPQUERYTRNRQ";}

    @Override
    public String  getBizDesc() {
        return  ResManager.loadKDString("票据明细查询", "NoteDetailImpl_2", "ebg-note-banks-cib-dc", new Object[0]);
    }

    @Override
    public boolean match(NoteDetailRequest noteDetailRequest) {
        //新票据  行为查询
        return "0".equals(noteDetailRequest.getBody().getIsNewECDS());
    }

    public String pack(BankNoteDetailRequest request, String pageTag){

        BankNoteDetailRequestBody body = request.getBody();
        String transType = request.getBody().getTranType();
        String type = "";
        // Only five transaction types are accepted: "02"→BC02, "03"→BC03, "10"→BC07, "18"→BC11 and
        // "20"→BC13. The number is not copied as it stands; "10", for example, becomes BC07. Any
        // other value, including null, throws a service exception naming the type before anything
        // is built.
        if("02".equals(transType)) {
            type = "BC02";//承兑
        } else if("03".equals(transType)){
            type = "BC03";//贴现
        } else if("10".equals(transType)) {
            type = "BC07";//质押
        }else if("18".equals(transType)) {
            type = "BC11";//转质押
        }
        else if("20".equals(transType)) {
            type = "BC13";//背书转让
        }else {
            throw EBExceiptionUtil
                    .serviceException(String.format(ResManager.loadKDString("暂不支持的查询类型%s", "NoteDetailImpl_4", "ebg-note-banks-cib-dc", new Object[0]), transType));
        }

        // Same id scheme as HoldInfoImpl: the current date as yyyyMMdd followed by a generated
        // sequence.
        String TRNUID = DateTimeUtils.format(new Date(), "yyyyMMdd") + Sequence.gen14Sequence();

        Element cms = CIB_DC_Packer.buildHeadMessage();
        Element msgsv = JDomUtils.addChild(cms, "SECURITIES_MSGSRQV1");
        Element EBSIGNQUERYTRNRQ = JDomUtils.addChild(msgsv, "RDYRSPQUERYTRNRQ");
        JDomUtils.addChild(EBSIGNQUERYTRNRQ, "TRNUID", TRNUID);
        // PAGE carries the tag as given. getFirstPageTag supplies "1" and getNextPageTag
        // increments it, while SIZE stays fixed at 100.
        Element EBSIGNQUERYTRNRQ_RQBODY = JDomUtils.addChildAttribute(EBSIGNQUERYTRNRQ, "RQBODY", "PAGE",pageTag);
        EBSIGNQUERYTRNRQ_RQBODY.setAttribute("SIZE", "100");
        JDomUtils.addChild(EBSIGNQUERYTRNRQ_RQBODY, "RDYRSPBIZTYPE",type);
        JDomUtils.addChild(EBSIGNQUERYTRNRQ_RQBODY, "ACCTID",request.getAcnt().getAccNo());

        //优先使用出票日期区间，其次使用到期日期区间
        LocalDate startDate=null;
        LocalDate endDate=null;
        // A range is used only when both of its bounds are set. With only a start issue date, the
        // issue range is ignored and the due range is tried. If neither range is complete, no date
        // elements are sent.
        if(body.getStartIssueDate()!=null && body.getEndIssueDate()!=null){
            startDate = body.getStartIssueDate();
            endDate = body.getEndIssueDate();
        }
        // The null test is true exactly when the issue range was incomplete, so a complete issue
        // range always wins over the due range.
        if((startDate==null||endDate==null) && body.getStartDueDate()!=null && body.getEndDueDate()!=null){
            startDate = body.getStartDueDate();
            endDate = body.getEndDueDate();
        }

        if(startDate!=null){
            String dtStart = LocalDateUtil.formatDate(startDate);
            JDomUtils.addChild(EBSIGNQUERYTRNRQ_RQBODY, "REQDTSTART", dtStart);
        }
        if(endDate!=null){
            //结束日期晚于当天时，改为当天
            if (endDate.isAfter(LocalDate.now())) {
                endDate = LocalDate.now();
                logger.info("结束日期大于当天，改为当天");
            }
            String dtEnd = LocalDateUtil.formatDate(endDate);
            JDomUtils.addChild(EBSIGNQUERYTRNRQ_RQBODY, "REQDTEND", dtEnd);
        }

        String encoding = RequestContextUtils.getCharset();
        String packed = JDomUtils.root2String(cms, encoding);
    return packed;
    }

    @Override
    public List<Detail> parse(BankNoteDetailRequest rqst,String rspStr) {
        // This value is used only in the log line below.
        String transType = rqst.getBody().getTranType();
        List<Detail> result = new ArrayList<>();


        //解析成XML文件格式
        Element root = CIB_DC_Parser.parseString2Root(rspStr);
        //获取报文信息
        Element SECURITIES_MSGSRSV1 = root.getChild("SECURITIES_MSGSRSV1");
        Element EBSIGNQUERYTRNRS = SECURITIES_MSGSRSV1.getChild("RDYRSPQUERYTRNRS");
        // The status checked here is the one inside RDYRSPQUERYTRNRS, not the sign-on block. Any
        // CODE other than "0" throws with the bank's MESSAGE.
        Element STATUS = EBSIGNQUERYTRNRS.getChild("STATUS");
        String code = JDomUtils.getChildText(STATUS, "CODE");
        String MESSAGE = JDomUtils.getChildText(STATUS, "MESSAGE");
        if (!"0".equals(code)) {
            throw EBExceiptionUtil.serviceException(MESSAGE);
        }//成功
        // A response without RSBODY gives an empty list.
        Element RSBODY = EBSIGNQUERYTRNRS.getChild("RSBODY");
        if (RSBODY != null) {
            List contentList = RSBODY.getChildren("CONTENT");
            for (int i = 0; i < contentList.size(); i++) {
                Detail detailInfo = new Detail();
                detailInfo.setIsNewECDS("0");//新票据
                // Every CONTENT record is added, with no status filter, and before its fields are
                // filled; the setters below act on the same object the list holds.
                result.add(detailInfo);

                Element rs = (Element) contentList.get(i);

                String BILLCODE = rs.getChildText("DRAFTNO");//票据号码
                String SUBRANGE = rs.getChildText("DRAFTRANGE");//分票号段
                // Same two-part rule as in HoldInfoImpl: "1,500" gives start 1 and end 500, and
                // any other number of parts leaves both unset. DRAFTRANGE and the DRAWERINFO,
                // PAYEEINFO, ACPTRINFO and REQINFO children must be present, because they are read
                // directly.
                String[] subRange=SUBRANGE.split(",");
                String BILLTYPE = rs.getChildText("DRAFTTYPE");//票据类型
                String BILLAMT = rs.getChildText("DRAFTAMT");//票据面额
                String SPLITFLAG = rs.getChildText("SPLITFLAG");//是否可分包
                String DRAWDATE = rs.getChildText("ISSUEDATE");//出票日期
                String DUEDATE = rs.getChildText("DUEDATE");//到期日
                String BIZFLAG = rs.getChildText("RDYRSPBIZNO");//业务ID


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
                String ACP_NAME = RSBODY_ACPTRACCT.getChildText("NAME");//账户户名
                String ACP_BANKNUM = RSBODY_ACPTRACCT.getChildText("BANKNO");//联行号

                Element RSBODY_PROPSRINFO = rs.getChild("REQINFO");//申请人信息
                String PRO_ACCTID = RSBODY_PROPSRINFO.getChildText("ACCTID");//账号
                String PRO_NAME = RSBODY_PROPSRINFO.getChildText("ACCTNAME");//账户户名
                String PRO_BANKNUM = RSBODY_PROPSRINFO.getChildText("BANKNO");//联行号
                String bankName = RSBODY_PROPSRINFO.getChildText("BANKNAME");//申请人开户行

                String CIBDRAFTSTATUS=rs.getChildText("DRAFTSTATUS");//票据状态
                String BANENDFLAG = rs.getChildText("BANENDFLAG");//票据后手禁转标记
                String TRANSFLAG = rs.getChildText("TRANSFLAG");//背书标记

                String REQDATE = rs.getChildText("REQDATE");//申请日期
                String lqmode = rs.getChildText("LQMODE");

                // LQMODE goes into Reserved2 only while that field is still empty.
                if(StringUtils.isEmpty(detailInfo.getReserved2())){
                    detailInfo.setReserved2(lqmode);
                }
                detailInfo.setNoteNo(BILLCODE);
                detailInfo.setDraftType(BILLTYPE);
                detailInfo.setTransferFlag(BANENDFLAG);
                detailInfo.setIssueDate(DRAWDATE);
                detailInfo.setDueDate(DUEDATE);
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


                detailInfo.setApplicantAcName(PRO_NAME);
                detailInfo.setApplicantAcNo(PRO_ACCTID);
                detailInfo.setApplicantBankCnaps(PRO_BANKNUM);

                // The application date is set only for a non-empty REQDATE; an absent or blank
                // value leaves whatever the Detail already holds.
                if(StringUtils.isNotEmpty(REQDATE)){
                    detailInfo.setApplicationDate(REQDATE);
                }

                // The REQINFO applicant block is reused for the holder. Its name becomes the
                // previous holder name, and its account, bank number and bank name become the
                // holder's.
                detailInfo.setPreHolderName(PRO_NAME);
                detailInfo.setHolderCnapsCode(PRO_BANKNUM);
                detailInfo.setHolderAccNo(PRO_ACCTID);
                detailInfo.setHolderBankName(bankName);


                detailInfo.setAcceptorAccName(ACP_NAME);
                detailInfo.setAcceptorAccNo(ACP_ACCTID);
                detailInfo.setAcceptorCnapsCode(ACP_BANKNUM);
                detailInfo.setCurrency("RMB");

                // RDYRSPBIZNO is kept as the bank reference key of each record.
                detailInfo.setBankRefKey(BIZFLAG);

                logger.info("transType:"+transType);
                EndorseInfoImpl impl =new EndorseInfoImpl();
                try{
                    // One endorsement lookup is made per record, keyed by draft number, the
                    // requesting account and the raw DRAFTRANGE text. Any exception only sets
                    // IsNoteSidesError to "Y", so the record stays in the list and the loop goes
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
    public boolean isNeedPage() {
        return true;
    }

    @Override
    public String getFirstPageTag(){
        return "1";
    }

    @Override
    public String getNextPageTag(String rspStr, String pageTag) {
        // Page tags are decimal integers, so "3" leads to "4". A non-numeric tag makes
        // Integer.parseInt throw NumberFormatException.
        return Integer.parseInt(pageTag)+1+""; //下一页对应规则
    }

    @Override
    public boolean isLastPage(String rspStr, String pageTag){
        //解析返回数
        Element root = CIB_DC_Parser.parseString2Root(rspStr);
        //获取报文信息
        Element SECURITIES_MSGSRSV1 = root.getChild("SECURITIES_MSGSRSV1");
        Element EBSIGNQUERYTRNRS = SECURITIES_MSGSRSV1.getChild("RDYRSPQUERYTRNRS");
        Element RSBODY = EBSIGNQUERYTRNRS.getChild("RSBODY");
        // A response without RSBODY counts as the last page. Otherwise only a MORE attribute of
        // exactly "Y" means another page follows.
        if (RSBODY == null) {
            return true;
        }
        String more =RSBODY.getAttributeValue("MORE");

        if("Y".equals(more)){
            return false;
        }
        return true;
    }
}
