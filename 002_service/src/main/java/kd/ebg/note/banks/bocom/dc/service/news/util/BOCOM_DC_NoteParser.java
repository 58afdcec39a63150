/*
 * Parses the bank's XML replies for note operations and writes the outcome onto note payable or
 * receivable records through the EBG utility setters. Each method decodes the reply with the
 * request charset and reads the header result through BOCOM_DC_Parser.parseRoot; any header code
 * other than "0000" sets UNKNOWN. Past that, the query methods branch on the body's prccd: "0021"
 * and "P0000000" mean in progress, an empty prccd is also treated as in progress, and other codes
 * fail. For "PE1I0000", the payment and cancel queries decide by the first pipe-separated segment
 * of prcmsg, while the issue query checks whether IdNb is present. NotestatusUtil supplies the
 * note and circulation statuses for the reported number range.
 */
package kd.ebg.note.banks.bocom.dc.service.news.util;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

public class BOCOM_DC_NoteParser {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BOCOM_DC_NoteParser.class);

    /**
     * Reads only the header of a submit reply, where "0000" means the request was accepted but not
     * yet completed, so every record becomes SUBMITED; any other code gives UNKNOWN, not FAIL.
     */
    public static void acceptReceiveCancleParse(List<NotePayableInfo> notePayableInfos, String rspStr) {
        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(rspStr, encoding);
        BankResponse rsp = BOCOM_DC_Parser.parseRoot(root);
        if ("0000".equals(rsp.getResponseCode())) {  //交行成功只是代表提交成功
            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.SUBMITED, rsp.getResponseCode(), rsp.getResponseMessage());
        } else {
            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.UNKNOWN, rsp.getResponseCode(), rsp.getResponseMessage());
        }
    }

    public static void parseQueryPay(List<NoteReceivableInfo> noteReceivableInfos, String rspStr){
        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(rspStr, encoding);
        BankResponse rsp = BOCOM_DC_Parser.parseRoot(root);
        // A header failure sets UNKNOWN on all records and skips the body entirely.
        if (!"0000".equals(rsp.getResponseCode())) {
            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.UNKNOWN, rsp.getResponseCode(), rsp.getResponseMessage());
        } else {
            Element body = root.getChild("body");
            String msgtype = body.getChildTextTrim("mesgtype");
            String credtim = body.getChildTextTrim("credtim");
            //主流程结果
            String prccd = body.getChildTextTrim("prccd");
            //流程结果描述
            String prcmsg = body.getChildTextTrim("prcmsg");
            //票据ID
            String Idnb = body.getChildTextTrim("IdNb");
            //号段范围开始
            String NoteStart = body.getChildTextTrim("NoteStart");
            //号段范围结束
            String NoteEnd = body.getChildTextTrim("NoteEnd");

            // The localized in-progress text is passed in the code slot, and the message is left
            // empty.
            if("0021".equals(prccd))
            {
                EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.SUBMITED, ResManager.loadKDString("贴现办理在途中尚未完成。", "BOCOM_DC_NoteParser_0", "ebg-note-banks-bocom-dc", new Object[0]), "");
            }else if("PE1I0000".equals(prccd))
            {
                // Only the first record receives the range and statuses, so the list must not be
                // empty.
                NoteReceivableInfo noteReceivableInfo = noteReceivableInfos.get(0);

                noteReceivableInfo.setStartNo(NoteStart);
                noteReceivableInfo.setEndNo(NoteEnd);
                // The subrange joins start and end with a comma, so NoteStart "1" and NoteEnd
                // "100" give "1,100".
                noteReceivableInfo.setSubRange(NoteStart+','+NoteEnd);
                NotestatusUtil notestatusUtil = new NotestatusUtil();
                List<String> statusList = notestatusUtil.getStatus(noteReceivableInfo.getBillNo(),noteReceivableInfo.getDrawerAccNo(),NoteStart,NoteEnd);
                // A null result leaves the statuses unchanged; otherwise index 0 is taken as the
                // note status and index 1 as the circulation status.
                if(statusList != null)
                {
                    noteReceivableInfo.setNoteStatus(statusList.get(0));
                    noteReceivableInfo.setCirStatus(statusList.get(1));

                }
                // With an empty prcmsg, no payment state is set in this branch, and the records
                // keep their earlier state.
                if(StringUtils.isNotEmpty(prcmsg)) {
                    // Splits on a literal pipe, so "S1|done" gives "S1"; a message with no pipe is
                    // used whole as the segment.
                    String[] prccode_part = prcmsg.split("\\|");
                    // The refusal segments set FAIL on every record and flag the first as refused
                    // with "1".
                    if (prccode_part[0].equals("R1") || prccode_part[0].equals("C1") || prccode_part[0].equals("C2") || prccode_part[0].equals("E1") || prccode_part[0].equals("E2")) {

                        EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.FAIL, prccd, prcmsg);
                        noteReceivableInfo.setIsRefuse("1");
                    } else if (prccode_part[0].equals("A1") || prccode_part[0].equals("W1")) {
                        // This overload updates only the first record, unlike the list form used
                        // for failures.
                        EBGNoteReceivableUtils.setPaymentState(noteReceivableInfo, PaymentState.SUBMITED, prccd, prcmsg);

                    } else if (prccode_part[0].equals("S1")) {
                        // Overrides any circulation status from NotestatusUtil with TF0301 before
                        // the record is marked SUCCESS.
                        noteReceivableInfo.setCirStatus("TF0301");
                        EBGNoteReceivableUtils.setPaymentState(noteReceivableInfo, PaymentState.SUCCESS, prccd, prcmsg);


                    }else {
                        // Any other segment leaves the first record in progress.
                        EBGNoteReceivableUtils.setPaymentState(noteReceivableInfo, PaymentState.SUBMITED, prccd, prcmsg);

                    }
                }

            }else if ("P0000000".equals(prccd)) {
                EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中", "BOCOM_DC_NoteParser_1", "ebg-note-banks-bocom-dc", new Object[0]),
                        ResManager.loadKDString("票交所处理中", "BOCOM_DC_NoteParser_2", "ebg-note-banks-bocom-dc", new Object[0]));
            }  else {
                // An empty prccd means there is no final result yet, so the records stay in
                // progress.
                if (StringUtils.isEmpty(prccd))
                    EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中", "BOCOM_DC_NoteParser_1", "ebg-note-banks-bocom-dc", new Object[0]),
                            ResManager.loadKDString("票交所处理中", "BOCOM_DC_NoteParser_2", "ebg-note-banks-bocom-dc", new Object[0]));
                else{
                    // Any other code fails all records; isRefuse "0" on the first record separates
                    // this from the refusal segments, which set "1".
                    EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.FAIL, prccd, prcmsg);
                    noteReceivableInfos.get(0).setIsRefuse("0");
                }
            }
        }
    }

    public static void parseQueryRegister(List<NotePayableInfo> notePayableInfos, String rspStr){
        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(rspStr, encoding);
        BankResponse rsp = BOCOM_DC_Parser.parseRoot(root);
        // A header failure sets UNKNOWN on all records, and the range fields are not read.
        if (!"0000".equals(rsp.getResponseCode())) {
            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.UNKNOWN, rsp.getResponseCode(), rsp.getResponseMessage());

        } else {
            Element body = root.getChild("body");
            String msgtype = body.getChildTextTrim("mesgtype");
            String credtim = body.getChildTextTrim("credtim");
            String prccd = body.getChildTextTrim("prccd");
            //流程结果描述
            String prcmsg = body.getChildTextTrim("prcmsg");
            //票据ID
            String Idnb = body.getChildTextTrim("IdNb");
            //号段范围开始
            String NoteStart = body.getChildTextTrim("NoteStart");
            //号段范围结束
            String NoteEnd = body.getChildTextTrim("NoteEnd");
            // The range is copied to the first record before branching, so every body outcome
            // carries it; the list must not be empty.
            notePayableInfos.get(0).setStartNo(NoteStart);
            notePayableInfos.get(0).setEndNo(NoteEnd);

            if ("P0000000".equals(prccd)) {
                EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中", "BOCOM_DC_NoteParser_1", "ebg-note-banks-bocom-dc", new Object[0]),
                  ResManager.loadKDString("银行处理中", "BOCOM_DC_NoteParser_1", "ebg-note-banks-bocom-dc", new Object[0]));
            }  else if ("PE1I0000".equals(prccd)) {
                //判断票号是否为空，如果不为空设置成功，并且将票号关联到每一张票上

                if(!StringUtils.isEmpty(Idnb)) {
                    // A non-empty IdNb counts as issued: SUCCESS with an empty code, and each
                    // record is stamped with fixed statuses CS01/TF0101 and the returned bill
                    // number.
                    EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.SUCCESS,
                            "", ResManager.loadKDString("出票已成功", "BOCOM_DC_NoteParser_3", "ebg-note-banks-bocom-dc", new Object[0]));
                    for(NotePayableInfo notePayableInfo:notePayableInfos)
                    {
                        notePayableInfo.setNoteStatus("CS01");
                        notePayableInfo.setCirStatus("TF0101");
                        notePayableInfo.setBillNo(Idnb);
                    }
                } else
                    EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中", "BOCOM_DC_NoteParser_1", "ebg-note-banks-bocom-dc", new Object[0]),
                            ResManager.loadKDString("银行处理中", "BOCOM_DC_NoteParser_1", "ebg-note-banks-bocom-dc", new Object[0]));
            } else {
                // An empty prccd stays in progress; any other code is marked FAIL, with the
                // localized unknown-status text in both the code and message slots.
                if (StringUtils.isEmpty(prccd))
                    EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中", "BOCOM_DC_NoteParser_1", "ebg-note-banks-bocom-dc", new Object[0]),
                            ResManager.loadKDString("银行处理中", "BOCOM_DC_NoteParser_1", "ebg-note-banks-bocom-dc", new Object[0]));
                else
                    EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.FAIL, ResManager.loadKDString("交易状态未知", "BOCOM_DC_NoteParser_4", "ebg-note-banks-bocom-dc", new Object[0]),
                            ResManager.loadKDString("交易状态未知", "BOCOM_DC_NoteParser_4", "ebg-note-banks-bocom-dc", new Object[0]));


            }
        }

    }
    public static void queryAcceptReceiveCancleParser(List<NotePayableInfo> notePayableInfos, String rspStr) {
        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(rspStr, encoding);
        BankResponse rsp = BOCOM_DC_Parser.parseRoot(root);
        // A header failure sets UNKNOWN on all records and skips the status lookups.
        if (!"0000".equals(rsp.getResponseCode())) {
            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.UNKNOWN, rsp.getResponseCode(), rsp.getResponseMessage());
        }else {
            Element body = root.getChild("body");
            String msgtype = body.getChildTextTrim("mesgtype");
            String credtim = body.getChildTextTrim("credtim");
            //主流程结果
            String prccd = body.getChildTextTrim("prccd");
            //流程结果描述
            String prcmsg = body.getChildTextTrim("prcmsg");
            //票据ID
            String Idnb = body.getChildTextTrim("IdNb");
            //号段范围开始
            String NoteStart = body.getChildTextTrim("NoteStart");
            //号段范围结束
            String NoteEnd = body.getChildTextTrim("NoteEnd");
            // One NotestatusUtil serves the whole loop. Unlike parseQueryPay, every record gets
            // the range and a lookup.
            NotestatusUtil notestatusUtil = new NotestatusUtil();
            for(NotePayableInfo notePayableInfo:notePayableInfos) {
                notePayableInfo.setStartNo(NoteStart);
                notePayableInfo.setEndNo(NoteEnd);
                notePayableInfo.setSubRange(NoteStart+','+NoteEnd);
                // Each record is looked up with its own bill and drawer account but the shared
                // range from the reply.
                List<String> statusList = notestatusUtil.getStatus(notePayableInfo.getBillNo(),notePayableInfo.getDrawerAccNo(),NoteStart,NoteEnd);
                if(statusList != null)
                {
                    notePayableInfo.setNoteStatus(statusList.get(0));
                    notePayableInfo.setCirStatus(statusList.get(1));
                    // prcmsg is stored as the status message only when the lookup returned
                    // statuses.
                    notePayableInfo.setStatusMsg(prcmsg);
                }
            }
            // Lookups run before prccd is checked, so even in-progress or failed outcomes carry
            // looked-up statuses.
            if("0021".equals(prccd))
            {
                EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.SUBMITED, ResManager.loadKDString("贴现办理在途中尚未完成。", "BOCOM_DC_NoteParser_0", "ebg-note-banks-bocom-dc", new Object[0]), "");
            } else if("PE1I0000".equals(prccd))
            {
                // An empty prcmsg leaves the payment state untouched, the same as in
                // parseQueryPay.
                if(StringUtils.isNotEmpty(prcmsg)){
                    String [] prccode_part = prcmsg.split("\\|");
                    // The refusal segments fail all records; this method sets no refusal flag.
                    if(prccode_part[0].equals("R1") ||prccode_part[0].equals("C1") ||prccode_part[0].equals("C2")||prccode_part[0].equals("E1")||prccode_part[0].equals("E2")){

                        EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.FAIL, prccd, prcmsg);
                    }else if(prccode_part[0].equals("A1")||prccode_part[0].equals("W1")) {
                        EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.SUBMITED, prccd, prcmsg);

                    }else if (prccode_part[0].equals("S1")){
                        // For S1, the first record's circulation status follows its sub-business
                        // type: remit_accept gives TF0101 and remit_receive gives TF0301. Other
                        // types keep the looked-up value, and then every record is marked SUCCESS.
                        if("remit_accept".equals(notePayableInfos.get(0).getSubBizType()))
                        {
                            notePayableInfos.get(0).setCirStatus("TF0101");

                        }else if("remit_receive".equals(notePayableInfos.get(0).getSubBizType()))
                        {
                            notePayableInfos.get(0).setCirStatus("TF0301");

                        }
                        EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.SUCCESS, prccd, prcmsg);

                    }else {
                        // Segments not listed above leave all records in progress.
                        EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.SUBMITED, prccd, prcmsg);
                    }
                }
            }else if ("P0000000".equals(prccd)) {
                // "P0000000" keeps the records in progress, with separate localized texts for the
                // bank and the exchange.
                EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中", "BOCOM_DC_NoteParser_1", "ebg-note-banks-bocom-dc", new Object[0]),
                        ResManager.loadKDString("票交所处理中", "BOCOM_DC_NoteParser_2", "ebg-note-banks-bocom-dc", new Object[0]));
            }  else {
                // An empty prccd stays in progress; any other code fails all records with the
                // bank's prccd and prcmsg.
                if (StringUtils.isEmpty(prccd))
                    EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中", "BOCOM_DC_NoteParser_1", "ebg-note-banks-bocom-dc", new Object[0]),
                            ResManager.loadKDString("票交所处理中", "BOCOM_DC_NoteParser_2", "ebg-note-banks-bocom-dc", new Object[0]));
                else
                    EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.FAIL, prccd, prcmsg);
            }
        }
    }
}
