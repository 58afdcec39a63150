/*
 * Queries the outcome of an earlier draw request and writes the bank's answer onto the same
 * NotePayableInfo list. pack and parse branch on the same test: online registration is enabled and
 * the first item's draft type is AC01. That case sends a NEWEBQUERYDRAWFINANCETRNRQ keyed by the
 * first item's bank serial number and reads one result; on success the reply names a contract
 * file, which is downloaded, uploaded to the file server and recorded on every item. Every other
 * case packs with QueryNotePayableImpl and reads a NEWEBBIZPROCESSSTSQUERYTRNRS reply record by
 * record. Because the test is repeated, the reply is always parsed in the layout of the request
 * that was sent.
 */
package kd.ebg.note.banks.cib.dc.services.newnote.payable.register;

import java.io.File;
import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.Sequence;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.file.FileCommonUtils;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.cib.dc.BankBusinessConfig;
import kd.ebg.note.banks.cib.dc.services.Common;
import kd.ebg.note.banks.cib.dc.services.newnote.NoteHandlerHelper;
import kd.ebg.note.banks.cib.dc.services.newnote.NoteStatusUtil;
import kd.ebg.note.banks.cib.dc.services.newnote.payable.QueryNotePayableImpl;
import kd.ebg.note.banks.cib.dc.services.util.CIB_DC_Packer;
import kd.ebg.note.banks.cib.dc.services.util.CIB_DC_Parser;
import kd.ebg.note.business.fileupload.FileServerUtil;
import kd.ebg.note.business.notePayable.atomic.AbstractQueryNotePayableImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.business.util.NoteStatusUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

/**
 * @description: 出票查询-商业、财务公司
 */

public class QueryRegisterNotePayableImpl extends AbstractQueryNotePayableImpl {

    private EBGLogger logger = EBGLogger.getInstance().getLogger(QueryRegisterNotePayableImpl.class);

    public String getDeveloper() {
        return "ht";
    }

    public String getBizCode() {
        // Both request codes are named because pack can send either one, depending on the
        // online-register branch.
        return "NEWEBQUERYDRAWFINANCETRNRQ/EBBATCHSTATUSTRNRQ";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("查询出票状态", "QueryRegisterNotePayableImpl_17", "ebg-note-banks-cib-dc");
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        // Every item is accepted here; the choice between layouts is made inside pack and parse.
        return true;
    }

    public String pack(BankNotePayableRequest bankNotePayableRequest, String requestStr) {
        // Only the first item's draft type is tested, so the whole batch follows one layout. parse
        // must repeat exactly this test.
        if (BankBusinessConfig.isOnlineRegister() && "AC01".equals(bankNotePayableRequest.getNotePayableInfoList().get(0).getDraftType())) {
            NotePayableInfo info = bankNotePayableRequest.getNotePayableInfoList().get(0);
            // A new transaction id is built on each pack call. CLIENTREF below stays the same from
            // one poll of a given draw to the next.
            String TRNUID = DateTimeUtils.format(new Date(), "yyyyMMdd") + Sequence.gen14Sequence();
            Element cms = CIB_DC_Packer.buildHeadMessage();

            //开立银行承兑汇票请求、开立银行承兑汇票-财务公司请求报文
            Element msgsv = JDomUtils.addChild(cms, "SECURITIES_MSGSRQV1");
            Element QUERYDRAWFINANCETRNRQ = JDomUtils.addChild(msgsv, "NEWEBQUERYDRAWFINANCETRNRQ");
            JDomUtils.addChild(QUERYDRAWFINANCETRNRQ, "TRNUID", TRNUID);
            Element body = JDomUtils.addChild(QUERYDRAWFINANCETRNRQ, "RQBODY");
            // CLIENTREF links this query to the earlier draw. Only the first item's bank serial
            // number is sent.
            JDomUtils.addChild(body, "CLIENTREF", info.getBankSerialNo());

            String encoding = RequestContextUtils.getCharset();
            return JDomUtils.root2String(cms, encoding);
        } else {
            // Every other case reuses QueryNotePayableImpl's request, so parseQueryPayByCommon
            // must match the reply that request produces.
            return new QueryNotePayableImpl().pack(bankNotePayableRequest, requestStr);
        }
    }

    public List<NotePayableInfo> parse(BankNotePayableRequest bankNotePayableRequest, String rspStr) {
        if (BankBusinessConfig.isOnlineRegister() && "AC01".equals(bankNotePayableRequest.getNotePayableInfoList().get(0).getDraftType())) {
            parseQueryPayByOnline(bankNotePayableRequest.getNotePayableInfoList(), rspStr);
            // Both branches update the request's own list in place and return that same list.
            return bankNotePayableRequest.getNotePayableInfoList();
        } else {
            parseQueryPayByCommon(bankNotePayableRequest.getNotePayableInfoList(), rspStr);
            return bankNotePayableRequest.getNotePayableInfoList();
        }
    }

    public int getBatchSize() {
        return 0;
    }

    //解析，批量，普通（在线也可用）
    private void parseQueryPayByCommon(List<NotePayableInfo> notePayableInfos, String rspStr) {
        Element root = CIB_DC_Parser.parseString2Root(rspStr);
        Element eb1 = root.getChild("SECURITIES_MSGSRSV1");
        Element EBBATCHSTATUSTRNRS = eb1.getChild("NEWEBBIZPROCESSSTSQUERYTRNRS");
        Element STATUS = EBBATCHSTATUSTRNRS.getChild("STATUS");
        String code = JDomUtils.getChildText(STATUS, "CODE");
        String MESSAGE = JDomUtils.getChildText(STATUS, "MESSAGE");
        logger.info("code:" + code + ",MESSAGE:" + MESSAGE);
        // A non-zero transaction code sets every item to UNKNOWN, with the raw code as the state
        // code. No CONTENT record is read.
        if (!"0".equals(code)) {
            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.UNKNOWN, code, MESSAGE);
            return;
        }
        Element RSBODY = EBBATCHSTATUSTRNRS.getChild("RSBODY");
        List<Element> list = RSBODY.getChildren("CONTENT");
        // Items are indexed by getReserved2, which is matched against each record's ISSUERGSTRNO.
        // If two items share a reserved2 value, only the last one is kept. A record that matches
        // no item is logged and skipped, and items that no record matches are left unchanged.
        HashMap<String, NotePayableInfo> payNoteMap = new HashMap<>(5);
        for (NotePayableInfo notePayableInfo : notePayableInfos) {
            payNoteMap.put(notePayableInfo.getReserved2(), notePayableInfo);
        }
        for (Element rs : list) {
            String index = rs.getChildText("ISSUERGSTRNO");
            NotePayableInfo info = payNoteMap.get(index);

            if (info == null) {
                logger.info("流水{}没有找到匹配的出票信息", index);
                continue;
            }

            String rsBillNo = rs.getChildText("DRAFTNO");
            //交易成功时,返回票号区间
            String DRAFTRANGE = rs.getChildText("DRAFTRANGE");
            // The whole DRAFTRANGE text is stored as the sub-range, and NoteHandlerHelper takes
            // its comma-separated bounds as the start and end numbers.
            info.setSubRange(DRAFTRANGE);
            info.setStartNo(NoteHandlerHelper.getStartNo(DRAFTRANGE, ","));
            info.setEndNo(NoteHandlerHelper.getEndNo(DRAFTRANGE, ","));
            String BILLSTATUS = rs.getChildText("DRAFTSTATUS");
            //流转标识
            String TRANSFLAG = rs.getChildText("TRANSFLAG");
            //票据状态
            String CIBDRAFTSTATUS = rs.getChildText("CIBDRAFTSTATUS");
            //流转标识
            info.setCirStatus(TRANSFLAG);
            //转换为商业状态
            info.setNoteStatus(NoteStatusUtil.INSTANCE.convert2Bank(CIBDRAFTSTATUS));
            //交易伙伴返回结果
            String RSLTMSG = rs.getChildText("RSPREMARK");
            info.setBillNo(rsBillNo);
            // This runs after the convert2Bank call, so the item's note status ends up holding the
            // raw DRAFTSTATUS text.
            info.setNoteStatus(BILLSTATUS);
            logger.info("BILLSTATUS:" + BILLSTATUS + ",rsBillNo:" + rsBillNo + ",cirStatus:" + TRANSFLAG);

            //业务交易状态
            String CPEBIZPRCSTS = rs.getChildText("CPEBIZPRCSTS");
            // CPEBIZPRCSTS decides the state. S01, R02 and R03 give SUBMITED; S03, S05, S07, R06,
            // R08, R10 and R12 give FAIL; S02, S06, R05 and R09 count as success. Any other value
            // gives UNKNOWN, and so does a missing element, because the literal-first equals calls
            // are false for null. Each branch that sets a state records the code and RSPREMARK.
            if ("S01".equals(CPEBIZPRCSTS) || "R02".equals(CPEBIZPRCSTS) || "R03".equals(CPEBIZPRCSTS)) {
                //业务正在处理中
                EBGNotePayableUtils.setPaymentState(info, PaymentState.SUBMITED, CPEBIZPRCSTS, RSLTMSG);
            } else if ("S03".equals(CPEBIZPRCSTS) || "S05".equals(CPEBIZPRCSTS) || "S07".equals(CPEBIZPRCSTS)
                    || "R06".equals(CPEBIZPRCSTS) || "R08".equals(CPEBIZPRCSTS) || "R10".equals(CPEBIZPRCSTS) || "R12".equals(CPEBIZPRCSTS)) {
                //业务处理失败
                EBGNotePayableUtils.setPaymentState(info, PaymentState.FAIL, CPEBIZPRCSTS, RSLTMSG);
            } else if ("S02".equals(CPEBIZPRCSTS) || "S06".equals(CPEBIZPRCSTS) || "R05".equals(CPEBIZPRCSTS) || "R09".equals(CPEBIZPRCSTS)) {
                //业务处理成功，自动承兑且自动签收时按第3阶段解析票据状态
                String stage = "1";
                // The stage comes from the first item's flags only. For example, autoAccept "1"
                // with autoReceive "1" gives stage "3"; any other pair, such as "1" and "0", keeps
                // "1".
                if ("1".equals(notePayableInfos.get(0).getAutoAccept())
                        && "1".equals(notePayableInfos.get(0).getAutoReceive())) {
                    stage = "3";
                }
                // The whole list is passed here, not only the matched item, so this call runs once
                // for each successful CONTENT record.
                NoteStatusUtils.parseOldNoteStatus(notePayableInfos, stage);
            } else {
                //交易结果不明
                EBGNotePayableUtils.setPaymentState(info, PaymentState.UNKNOWN, CPEBIZPRCSTS, RSLTMSG);
            }
        }
    }

    //解析，出票查询，在线
    private void parseQueryPayByOnline(List<NotePayableInfo> notePayableInfos, String rspStr) {
        // Only the first item is read for the margin flag, but states, margin fields and file
        // details are written to every item in the list.
        NotePayableInfo payableInfo = notePayableInfos.get(0);
        Element root = CIB_DC_Parser.parseString2Root(rspStr);
        Element eb1 = root.getChild("SECURITIES_MSGSRSV1");
        Element EBBATCHSTATUSTRNRS = eb1.getChild("NEWEBQUERYDRAWFINANCETRNRS");
        Element STATUS = EBBATCHSTATUSTRNRS.getChild("STATUS");
        String code = JDomUtils.getChildText(STATUS, "CODE");
        String MESSAGE = JDomUtils.getChildText(STATUS, "MESSAGE");
        // A non-zero transaction code gives UNKNOWN for all items, and RSBODY is never read.
        if (!"0".equals(code)) {
            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.UNKNOWN, code, MESSAGE);
            return;
        }
        Element body = EBBATCHSTATUSTRNRS.getChild("RSBODY");
        // RESULTCODE mapping: 01 gives UNKNOWN with the transaction code as the state code; 02
        // gives SUBMITED; 03 gives FAIL; 04 goes on to the file download. Any other value, or
        // none, leaves the items unchanged.
        String resultCode = JDomUtils.getChildText(body, "RESULTCODE");
        //处理状态为失败
        if ("01".equals(resultCode)) {
            String errMessage = JDomUtils.getChildText(body, "ERRMESSAGE");
            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.UNKNOWN, code, errMessage);
        }
        //处理中
        else if ("02".equals(resultCode)) {
            String errMessage = JDomUtils.getChildText(body, "ERRMESSAGE");
            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.SUBMITED, resultCode, errMessage);
        }
        //已处理
        else if ("03".equals(resultCode)) {
            String errMessage = JDomUtils.getChildText(body, "ERRMESSAGE");
            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.FAIL, resultCode, errMessage);
        }
        //成功
        else if ("04".equals(resultCode)) {

            //下载文件，单笔
            File file = null;
            // Any exception raised in this block, including the margin checks, is logged and
            // rethrown as a service exception. The finally block still deletes the local file if
            // one was obtained.
            try {
                String fileName = JDomUtils.getChildText(body, "FILENAME");
                String fileId = JDomUtils.getChildText(body, "FILEID");

                //返回保证金信息
                if ("Y".equals(payableInfo.getIsOnlineBal())) {
                    Element margin_info = JDomUtils.getChildElement(body, "MARGIN_INFO");
                    if (margin_info == null) {
                        throw EBExceiptionUtil.serviceException(ResManager.loadKDString("在线开立保证金，银行返回保证金信息为空", "", "ebg-note-banks-cib-dc"));
                    }
                    Element marginAcctInfo = JDomUtils.getChildElement(margin_info, "MARGIN_ACCT_INFO");
                    if (marginAcctInfo == null) {
                        throw EBExceiptionUtil.serviceException(ResManager.loadKDString("在线开立保证金，银行返回保证金信息为空", "", "ebg-note-banks-cib-dc"));
                    }
                    String marginSerialNum = JDomUtils.getChildText(marginAcctInfo, "MARGIN_SERIAL_NUM");
                    String contractNo = JDomUtils.getChildText(marginAcctInfo, "AGREEMENT_ID");
                    String marginAcc = JDomUtils.getChildText(marginAcctInfo, "MARGIN_ACCT_ID");
                    String marginAccName = JDomUtils.getChildText(marginAcctInfo, "MARGIN_ACCT_NAME");
                    String marginAmt = JDomUtils.getChildText(marginAcctInfo, "MARGIN_AMT");
                    String yearRate = JDomUtils.getChildText(marginAcctInfo, "YEAR_INTREST_RATE");
                    String marginTimeLimit = JDomUtils.getChildText(marginAcctInfo, "MARGIN_TIME_LIMIT");
                    String marginTimeLimitUnit = JDomUtils.getChildText(marginAcctInfo, "MARGIN_TIME_LIMIT_UNIT");
                    for (NotePayableInfo notePayableInfo : notePayableInfos) {
                        notePayableInfo.setBalBizNo(marginSerialNum);
                        notePayableInfo.setBalContractNo(contractNo);
                        notePayableInfo.setBalEac(marginAcc);
                        notePayableInfo.setBalEacName(marginAccName);
                        if (StringUtils.isNotEmpty(marginAmt)) {
                            // setScale(2) with no rounding mode throws ArithmeticException when
                            // digits would be lost. For example, "100.5" becomes 100.50, but
                            // "1.005" throws, and the catch below wraps that exception. An empty
                            // amount leaves balAmount unset.
                            notePayableInfo.setBalAmount(new BigDecimal(marginAmt).setScale(2));
                        }
                        notePayableInfo.setBalRate(yearRate);
                        notePayableInfo.setBalTerm(marginTimeLimit);
                        notePayableInfo.setBalTermUnit(marginTimeLimitUnit);
                    }
                }
                String filePath = "";
                logger.info("*******文件生成成功，开始下载文件");
                // A non-null proxy type in the EBContext selects the proxy download. Otherwise
                // Common.downloadFileFromBank3 is used. Both take FILENAME and FILEID from the
                // reply.
                if (EBContext.getContext().getProxyType() != null) {
                    filePath = new DownloadFileImpl().getFileByProxy(fileName, fileId);
                } else {
                    filePath = new Common().downloadFileFromBank3(fileName, fileId);
                }
                logger.info("*******下载文件完成:"+"文件名："+fileName+";"+"文件id="+fileId+";"+"文件路径："+filePath);

                // An empty path returns without setting any payment state, so items keep their
                // earlier state; margin fields already copied above stay set.
                if (StringUtils.isEmpty(filePath))
                {
                    logger.error("融资申请处理结果查询：未获取到文件");
                    return;
                }
                // file is assigned before the existence check so that the finally block can delete
                // it.
                file = FileCommonUtils.getFileByPath(filePath);
                String name = file.getName();
                logger.info("文件名{}", name);
                // A path with no existing file gives SUBMITED. When the file exists, it is
                // uploaded, every item becomes SUCCESS, and reserved1 to reserved4 receive the
                // file id, the file name, the server path and the file's MD5.
                if (!file.exists()) {
                    EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.SUBMITED, resultCode, ResManager.loadKDString("文件名获取成功，文件下载未完成。", "QueryRegisterNotePayableImpl_11", "ebg-note-banks-cib-dc"));
                } else {
                    logger.info("*******上传文件至文件服务器");
                    String ServerPath = FileServerUtil.uploadFile(filePath, fileName);
                    EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.SUCCESS, resultCode, ResManager.loadKDString("电子合同生成成功，请确认合同。", "QueryRegisterNotePayableImpl_12", "ebg-note-banks-cib-dc"));
                    String md5 = Common.getMD5(file);
                    for (NotePayableInfo notePayableInfo : notePayableInfos) {
                        notePayableInfo.setReserved1(fileId);
                        notePayableInfo.setReserved2(fileName);
                        notePayableInfo.setReserved3(ServerPath);
                        notePayableInfo.setReserved4(md5);
                    }
                }
            } catch (Exception e) {
                logger.error("融资申请处理结果查询解析报错", e);
                throw EBExceiptionUtil.serviceException(e);
            } finally {
                // The local copy is deleted whether the block succeeded or threw. A failed delete
                // is only logged.
                if (file != null && !file.delete()) {
                    logger.info("处理后文件删除失败");
                }
            }
        }
    }


}
