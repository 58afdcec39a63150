/*
 * Queries the front and back side of one bill range and maps the reply onto a Detail. getMessage
 * fills a QBASICBILL request with one record holding the account, package number and start and end
 * ticket numbers, sends it through the client and base URL from GetStore, and hands the typed
 * reply to parseEndorseInfo. parseEndorseInfo copies the first returned record field by field,
 * converts the amount, sets the grdBag flag from the bill type, and keeps only issuance (ET05)
 * endorsement entries as NoteSidesInfo, numbered in reverse. NoteHoldImpl and NoteInfoImpl both
 * call getMessage.
 */
package kd.ebg.note.banks.icbc.opa.service.note.detail.endorseInfo;

import com.icbc.api.DefaultIcbcClient;
import com.icbc.api.request.MybankEnterpriseBillQbasicbillRequestV1;
import com.icbc.api.response.MybankEnterpriseBillQbasicbillResponseV1;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.banks.icbc.opa.service.note.util.GetStore;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.notedetail.NoteSidesInfo;
import kd.ebg.note.common.framework.utils.ParserUtils;

import net.sf.json.JSONObject;

public class EndorseInfoImpl {
    /**
     * Static, so one logger serves both static methods and every caller.
     */
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(EndorseInfoImpl.class);

    /**
     * Any exception raised while building, sending or parsing, including parseEndorseInfo
     * rejecting a non-success reply, is replaced by one service exception whose message does not
     * carry the original cause, so callers can only tell success from failure.
     */
    public static Detail getMessage(EndorseRequestInfo requestInfo) {
        //按账号、票据包号、起止票号查询票据正背面信息
        String acntNo = "";
        String startNo = "";
        String endNo = "";
        String billNo = "";
        //请求连接地址
        String URI = "mybank/enterprise/bill/qbasicbill/V1";
        // Fetched on each call and outside the try, so a failure here propagates unwrapped.
        String BASE_URL = GetStore.getBaseUrl();
        DefaultIcbcClient client = GetStore.getClient();
        try {
            //1.构造请求bizContent
            MybankEnterpriseBillQbasicbillRequestV1.MybankEnterpriseBillQbasicbillRequestBizV1 bizContent = new MybankEnterpriseBillQbasicbillRequestV1.MybankEnterpriseBillQbasicbillRequestBizV1();
            //构造要访问的请求
            MybankEnterpriseBillQbasicbillRequestV1 bankRequest = new MybankEnterpriseBillQbasicbillRequestV1();
            //2.构造业务公有参数
            //service接口名
            bizContent.setTransCode("QBASICBILL");
            //请求日期
            String signDate4Test = RequestContextUtils.getParameter().getBankParameter("signDate4Test");
            // As in NoteHoldImpl, a non-empty signDate4Test bank parameter replaces today's date
            // in TranDate, while TranTime always comes from the clock.
            boolean isProduct = StringUtils.isEmpty(signDate4Test);
            //请求日期
            Date date = new Date();
            if (isProduct) {
                bizContent.setTranDate(DateTimeUtils.format(date, "yyyyMMdd"));
            } else {
                bizContent.setTranDate(signDate4Test);
            }
            //请求时间
            bizContent.setTranTime(DateTimeUtils.format(date, "HHmmssSSS"));
            //语言
            bizContent.setLanguage("zh_CN");
            //请求交易流水号
            bizContent.setfSeqNo(Sequence.gen18Sequence());
            //3.构造请求内部信息
            List<MybankEnterpriseBillQbasicbillRequestV1.MybankEnterpriseBillQbasicbillRequestRdV1> rds = new ArrayList<>(1);
                //客户账号
                acntNo = requestInfo.getAccNo();
                startNo = requestInfo.getStartNo();
                endNo = requestInfo.getEndNo();
                billNo = requestInfo.getBillNo();

            // Exactly one record is sent, so each call looks up a single bill range; the account
            // goes in AcctNo and the bill number in PackNo.
            MybankEnterpriseBillQbasicbillRequestV1.MybankEnterpriseBillQbasicbillRequestRdV1 rd =
                        new MybankEnterpriseBillQbasicbillRequestV1.MybankEnterpriseBillQbasicbillRequestRdV1();
                rd.setAcctNo(acntNo);
                //票据包号
                rd.setPackNo(billNo);
                //起始票号
                rd.setRangeBgn(startNo);
                //结束票号
                rd.setRangeEnd(endNo);
                rds.add(rd);
            bizContent.setRd(rds);
            bankRequest.setServiceUrl(BASE_URL + URI);
            bankRequest.setBizContent(bizContent);
            logger.info("查询票据正背面信息请求参数:\n" + JSONObject.fromObject(bankRequest).toString());
            // The cast fixes the reply to the QBASICBILL response type that parseEndorseInfo
            // takes.
            MybankEnterpriseBillQbasicbillResponseV1 response = (MybankEnterpriseBillQbasicbillResponseV1) client.execute(bankRequest);
            logger.info("查询票据正背面信息银行响应参数:\n" + JSONObject.fromObject(response).toString());
            return parseEndorseInfo(response);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("查询票据正背面信息结果未知", "EndorseInfoImpl_0", "ebg-note-banks-icbc-opa", new Object[0]));
        }
    }

    /*背面信息解析此时能得到持票人账号和姓名*/
    public static Detail parseEndorseInfo(MybankEnterpriseBillQbasicbillResponseV1 response) {
        // Throws a service exception when the reply reports no success; otherwise it builds a new
        // Detail, so it never returns null.
        if (!response.isSuccess()) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("查询票据背面信息银行返回信息错误", "EndorseInfoImpl_1", "ebg-note-banks-icbc-opa", new Object[0]));
        }
        Detail result = new Detail();
        List<MybankEnterpriseBillQbasicbillResponseV1.MybankEnterpriseBillQbasicbillResponseRdV1> rds = response.getRd();
        // Only the first record is mapped, matching the single record getMessage sends; an empty
        // list makes get(0) throw, which getMessage turns into its generic failure.
        MybankEnterpriseBillQbasicbillResponseV1.MybankEnterpriseBillQbasicbillResponseRdV1 rd = rds.get(0);
                //票据包号
                String packNo = rd.getPackNo();
                result.setNoteNo(packNo);
                //起始票号
                String rangeBgn = rd.getRangeBgn();
                result.setStartNo(rangeBgn);
                //结束票号
                String rangeEnd = rd.getRangeEnd();
                result.setEndNo(rangeEnd);
                //金额
                String rangeAmt = rd.getRangeAmt();
                // A missing amount is stored as "0"; otherwise ParserUtils.convertCentStr2Yuan
                // converts the reply value and String.valueOf turns the number back into text.
                if (StringUtils.isEmpty(rangeAmt)) {
                    result.setAmount("0");
                } else {
                    result.setAmount(String.valueOf(ParserUtils.convertCentStr2Yuan(rangeAmt)));
                }
                //票据类型
                String cdTp = rd.getCdTp();
                result.setDraftType(cdTp);
                //到期日
                String dueDate = rd.getDueDate();
                result.setDueDate(dueDate);
                //出票日
                String issueDate = rd.getIssueDate();
                result.setIssueDate(issueDate);
                //出票人账号
                String drawerAcctNo = rd.getDrawerAcctNo();
                result.setDrawerAccNo(drawerAcctNo);
                //出票人姓名
                String drawerAcctName = rd.getDrawerAcctName();
                result.setDrawerAccName(drawerAcctName);
                //出票人cnaps号
                String drawerSvcr = rd.getDrawerSvcr();
                result.setDrawerCnapsCode(drawerSvcr);
                //出票人开户行名称
                String drawerBranchName = rd.getDrawerBranchName();
                result.setDrawerBankName(drawerBranchName);
                //承兑人账号
                String acceptAccNo = rd.getAcceptAccNo();
                result.setAcceptorAccNo(acceptAccNo);
                //承兑人开户行
                String acceptBankName = rd.getAccptrBranchName();
                result.setAcceptorBankName(acceptBankName);
                //承兑人姓名
                String acceptCustomerName = rd.getAcceptCustomerName();
                result.setAcceptorAccName(acceptCustomerName);
                //承兑人Cnaps号
                String acceptSvcr = rd.getAcceptSvcr();
                result.setAcceptorCnapsCode(acceptSvcr);
                //收款人账号
                String payeeAcctNo = rd.getPayeeAcctNo();
                result.setPayeeAccNo(payeeAcctNo);
                //收款人名称
                String payeeAcctName = rd.getPayeeAcctName();
                result.setPayeeAccName(payeeAcctName);
                //收款人Cnaps号
                String payeeSvcr = rd.getPayeeSvcr();
                result.setPayeeCnapsCode(payeeSvcr);
                //收款人开户行
                String payeeBranchName = rd.getPayeeBranchName();
                result.setPayeeBankName(payeeBranchName);
                //持票人账号
                String holderAcctNo = rd.getHolderAcctNo();
                result.setHolderAccNo(holderAcctNo);
                //持票人开户行cnaps号
                String holderSvcr = rd.getHolderSvcr();
                result.setHolderCnapsCode(holderSvcr);
                //持票人名称
                String holderAcctName = rd.getHolderAcctName();
                // The holder's name is stored as the Detail's preHolderName.
                result.setPreHolderName(holderAcctName);
                //票据状态
                String billStatus = rd.getBillStatus();
                result.setNoteStatus(billStatus);
                //包内状态
                String rangeStage = rd.getRangeStage();
                result.setCirStatus(rangeStage);
                //可否转让标识
                String notNegotiableFlag = rd.getNotNegotiableFlag();
                // The bank's notNegotiableFlag value is copied unchanged into transferFlag.
                result.setTransferFlag(notNegotiableFlag);
                //票据类型
                String billTypeFlag = rd.getBillTypeFlag();
                // grdBag is "0" only for bill type BF02; any other value, null included, gives
                // "1".
                if ("BF02".equals(billTypeFlag)){
                    result.setGrdBag("0");
                }
                else {
                    result.setGrdBag("1");
                }
                //背书信息
                List<NoteSidesInfo> list = new ArrayList(1);
                 // i counts kept entries only, so skipped non-ET05 entries leave no gaps in the
                 // numbering.
                 int i = 0;
                    //返回背书信息
                    List<MybankEnterpriseBillQbasicbillResponseV1.MybankEnterpriseBillQbasicbillResponseRsV1> rs = rd.getRs();
                    // Every endorsement entry of the record is scanned, but only issuance entries
                    // (ET05) become NoteSidesInfo, so the list holds ET05 entries in reply order.
                    for (MybankEnterpriseBillQbasicbillResponseV1.MybankEnterpriseBillQbasicbillResponseRsV1 content : rs) {
                        //只取出票(ET05)的记录
                        if (!content.getEndorType().equals("ET05"))
                        {
                            continue;
                        }
                        NoteSidesInfo info = new NoteSidesInfo();
                        //让与人账号、让与人姓名、被让与人账号、被让与人姓名、签收日、转让标志
                        //ET01:转让背书
                        //ET02:委托收款背书
                        //ET03:质押背书
                        //ET04:保证人背书
                        //ET05:出票
                        //让与人账号
                        info.setInitiatorAcNo(content.getApplyAcctNo());
                        //让与人名称
                        info.setInitiatorName(content.getApplyName());
                        //让与人开户行Cnaps
                        info.setInitiatorBankCnaps(content.getApplySvcr());
                        //让与人统一社会信用代码
                        info.setInitiatorORG(content.getApplyCredit());
                        //被让与人账号
                        info.setOpponentAcNo(content.getReplyAcctNo());
                        //被让与人名称
                        info.setOpponentName(content.getReplyAcctName());
                        //签收日
                        info.setSignDate(content.getActDate());
                        //不得转让标志
                        info.setTransferFlag(content.getNotNegotiablendor());
                        //业务类型
                        info.setBusinessCode("10");
                        //预留字段---在list里的序号
                        info.setResv1(i+"");
                        // Resv1 first holds the zero-based position in the list and is overwritten
                        // by the loop below.
                        list.add(info);
                        i++;
                    }
                //序号改为倒序
                for (i = 0 ; i < list.size() ;i++){
                    NoteSidesInfo info = list.get(i);
                    // Renumbers from the end: with three kept entries, positions 0, 1 and 2 get
                    // Resv1 "3", "2" and "1", so the last entry in reply order has "1".
                    info.setResv1((list.size() - i)+"");
                }
            // An empty list is still set when the record has no ET05 entry.
            result.setNoteSidesInfo(list);
        return result;
    }
}
