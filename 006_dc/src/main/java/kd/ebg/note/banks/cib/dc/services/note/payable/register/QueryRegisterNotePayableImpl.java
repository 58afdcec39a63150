/*
 * Queries the bank for the state of payable-note registrations and writes the answer back onto the
 * request's NotePayableInfo objects, returning that same list. When online registration is enabled
 * and the first note's draft type is AC01, pack builds a QUERYDRAWFINANCETRNRQ keyed by that
 * note's bank serial number, and parse hands the reply to parseOnline. In that path a RESULTCODE
 * of 04 triggers a download of a result file, a wait for it, an upload to the file server and an
 * MD5 check. Otherwise packing is delegated to CIB_DC_Notepc_QueryPayPacker, and parse reads an
 * EBBATCHSTATUSTRNRS reply, mapping the bill status of the matching CONTENT row to a PaymentState
 * and a note status. pack and parse test the same condition, so the reply format stays aligned
 * with the request format.
 */
package kd.ebg.note.banks.cib.dc.services.note.payable.register;

import java.io.File;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.file.CleanPathUtil;
import kd.ebg.egf.common.utils.file.FileCommonUtils;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.cib.dc.BankBusinessConfig;
import kd.ebg.note.banks.cib.dc.services.CIB_DC_Notepc_QueryPayPacker;
import kd.ebg.note.banks.cib.dc.services.Common;
import kd.ebg.note.banks.cib.dc.services.util.CIB_DC_Packer;
import kd.ebg.note.banks.cib.dc.services.util.CIB_DC_Parser;
import kd.ebg.note.business.fileupload.FileServerUtil;
import kd.ebg.note.business.notePayable.atomic.AbstractQueryNotePayableImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;
import kd.ebg.note.common.utils.FileStorageUtil;

import org.jdom2.Element;

public class QueryRegisterNotePayableImpl extends AbstractQueryNotePayableImpl {
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(QueryRegisterNotePayableImpl.class);

    @Override
    public String pack(BankNotePayableRequest request, String pageTag) {
        // Only the first note decides the branch, so a mixed batch is packed by the first note's
        // draft type; an empty list makes get(0) throw IndexOutOfBoundsException.
        List<NotePayableInfo> notePayableInfos = request.getNotePayableInfoList();
        NotePayableInfo payableInfo = notePayableInfos.get(0);
        if (BankBusinessConfig.isOnlineRegister() && ("AC01".equals(payableInfo.getDraftType()))) {
            String TRNUID = DateTimeUtils.format(new Date(), "yyyyMMdd")+ Sequence.gen16Sequence();
            Element cms = CIB_DC_Packer.buildHeadMessage();
            Element msgsv = JDomUtils.addChild(cms, "SECURITIES_MSGSRQV1");
            Element QUERYDRAWFINANCETRNRQ = JDomUtils.addChild(msgsv, "QUERYDRAWFINANCETRNRQ");
            //交易流水号，8位日期+16位流水号
            JDomUtils.addChild(QUERYDRAWFINANCETRNRQ, "TRNUID", TRNUID);
            Element body = JDomUtils.addChild(QUERYDRAWFINANCETRNRQ, "RQBODY");
            // The online query identifies the application only by the note's bank serial number;
            // parseOnline does not read CLIENTREF back.
            JDomUtils.addChild(body, "CLIENTREF", payableInfo.getBankSerialNo());
            String encoding = RequestContextUtils.getCharset();
            String str = JDomUtils.root2String(cms, encoding);
            return str;
        } else {
            // This branch passes the whole list, so one request can carry several notes, which
            // parse then resolves one by one.
            return CIB_DC_Notepc_QueryPayPacker.packQueryPay2(request.getNotePayableInfoList());
        }
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {
        List<NotePayableInfo> notePayableInfos = request.getNotePayableInfoList();
        NotePayableInfo payableInfo = notePayableInfos.get(0);
        // Must stay identical to the test in pack, or the reply would be read with the wrong
        // element layout.
        if (BankBusinessConfig.isOnlineRegister()&&  ("AC01".equals(payableInfo.getDraftType()))) {
            return parseOnline(request, responseStr);
        }
        // Each note is wrapped in its own one-element request and parsed against the same shared
        // response. The inner calls update the same NotePayableInfo objects, so the outer list
        // comes back updated. The recursion stops because every inner list has size 1.
        if (notePayableInfos.size() > 1) {
            for (NotePayableInfo one : notePayableInfos) {
                BankNotePayableRequest single = new BankNotePayableRequest();
                single.setNotePayableInfoList(Collections.singletonList(one));
                parse(single, responseStr);
            }
            return notePayableInfos;
        }
        new HashMap<String, String>() {
            {
                this.put("3000", ResManager.loadKDString("文件上传失败-达到服务最大限制", "QueryRegisterNotePayableImpl_18", "ebg-note-banks-cib-dc", new Object[0]));
                this.put("4000", ResManager.loadKDString("运行时错误", "QueryRegisterNotePayableImpl_19", "ebg-note-banks-cib-dc", new Object[0]));
            }
        };

        // The reply is read along the path SECURITIES_MSGSRSV1 / EBBATCHSTATUSTRNRS / STATUS, so
        // all three elements are expected to be present.
        Element root = CIB_DC_Parser.parseString2Root(responseStr);
        Element eb1 = root.getChild("SECURITIES_MSGSRSV1");
        Element EBBATCHSTATUSTRNRS = eb1.getChild("EBBATCHSTATUSTRNRS");
        Element STATUS = EBBATCHSTATUSTRNRS.getChild("STATUS");
        String code = JDomUtils.getChildText(STATUS, "CODE");
        String MESSAGE = JDomUtils.getChildText(STATUS, "MESSAGE");
        //如果不是成功的返回则返回查询状态状态
        if (!"0".equals(code)) {
            // Any CODE other than "0", including an absent one, marks every note in the list
            // UNKNOWN and keeps the bank's code and message.
            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.UNKNOWN, code, MESSAGE);
            return notePayableInfos;
        }
        Element RSBODY = EBBATCHSTATUSTRNRS.getChild("RSBODY");
        // At least one CONTENT row is required; list.get(0) throws on an empty list.
        List list = RSBODY.getChildren("CONTENT");
        Element rs = (Element) list.get(0);
        // Picks the row whose INDX equals the bank serial number; a later match overwrites an
        // earlier one, and if nothing matches the first row is kept. Example: rows with INDX A and
        // B and serial B give the second row; serial C gives the first.
        for (Object row : list) {
            rs = payableInfo.getBankSerialNo().equals(((Element) row).getChildText("INDX")) ? (Element) row : rs;
        }
        String rsBillNo = rs.getChildText("BILLCODE");
        String BILLSTATUS = rs.getChildText("BILLSTATUS");
        rs.getChildText("RSLTID");
        String RSLTMSG = rs.getChildText("RSLTMSG");

        // The bill number from the chosen row is written onto the single note being parsed.
        notePayableInfos.get(0).setBillNo(rsBillNo);
        boolean stepsInOneFlag = false;
        // The flag is true only when both autoAccept and autoReceive are "1"; it changes the
        // result only for status 020006.
        if ("1".equals(payableInfo.getAutoAccept()) && "1".equals(payableInfo.getAutoReceive())) {
            stepsInOneFlag = true;
        }

        // Each recognised BILLSTATUS sets a PaymentState and stores the same code as the note
        // status. Any other value, including null, falls to the final branch, which sets SUBMITED
        // and leaves the note status unchanged.
        if ("000002".equals(BILLSTATUS)) {
            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.SUCCESS, BILLSTATUS,
                    ResManager.loadKDString("票据已作废", "QueryRegisterNotePayableImpl_2", "ebg-note-banks-cib-dc", new Object[0]));
            //票据状态
            payableInfo.setNoteStatus("000002");
        } else if ("010004".equals(BILLSTATUS)) {
            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.SUCCESS, BILLSTATUS, ResManager.loadKDString("出票已登记", "QueryRegisterNotePayableImpl_3", "ebg-note-banks-cib-dc", new Object[0]));
            //票据状态
            payableInfo.setNoteStatus("010004");
        } else if ("020001".equals(BILLSTATUS)) {
            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.SUBMITED, BILLSTATUS, ResManager.loadKDString("提示承兑待签收", "QueryRegisterNotePayableImpl_4", "ebg-note-banks-cib-dc", new Object[0]));
            //票据状态
            payableInfo.setNoteStatus("020001");
        } else if ("020006".equals(BILLSTATUS)) {
            // Example: 020006 with autoAccept "1" and autoReceive "1" gives SUBMITED, while any
            // other combination gives SUCCESS. RSLTMSG is placed into the formatted message.
            EBGNotePayableUtils.setPaymentState(notePayableInfos, stepsInOneFlag ? PaymentState.SUBMITED : PaymentState.SUCCESS, BILLSTATUS,
                    String.format(ResManager.loadKDString("提示承兑已签收，人行处理信息：%s。", "QueryRegisterNotePayableImpl_15", "ebg-note-banks-cib-dc", new Object[0]), RSLTMSG));
            //票据状态
            payableInfo.setNoteStatus("020006");
        } else if ("030001".equals(BILLSTATUS)) {
            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.SUBMITED, BILLSTATUS, ResManager.loadKDString("提示收票待签收", "QueryRegisterNotePayableImpl_6", "ebg-note-banks-cib-dc", new Object[0]));
            //票据状态
            payableInfo.setNoteStatus("030001");
        } else if ("030006".equals(BILLSTATUS)) {
            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.SUCCESS, BILLSTATUS, ResManager.loadKDString("提示收票已签收", "QueryRegisterNotePayableImpl_7", "ebg-note-banks-cib-dc", new Object[0]));
            //票据状态
            payableInfo.setNoteStatus("030006");
        } else if ("100001".equals(BILLSTATUS)) {
            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.SUBMITED, BILLSTATUS, ResManager.loadKDString("背书待签收", "QueryRegisterNotePayableImpl_8", "ebg-note-banks-cib-dc", new Object[0]));
            //票据状态
            payableInfo.setNoteStatus("100001");
        } else if ("100006".equals(BILLSTATUS)) {
            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.SUCCESS, BILLSTATUS, ResManager.loadKDString("背书已签收", "QueryRegisterNotePayableImpl_9", "ebg-note-banks-cib-dc", new Object[0]));
            //票据状态
            payableInfo.setNoteStatus("100006");
        } else {
            // Statuses not listed above are treated as still in progress.
            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.SUBMITED, BILLSTATUS, ResManager.loadKDString("银行处理中", "QueryRegisterNotePayableImpl_10", "ebg-note-banks-cib-dc", new Object[0]));
        }

        return notePayableInfos;
    }
    /**
     * Reads the QUERYDRAWFINANCETRNRS reply for the online path. CODE other than "0" gives
     * UNKNOWN. Otherwise RESULTCODE 01, 02 and 03 give UNKNOWN, SUBMITED and FAIL with ERRMESSAGE,
     * and 04 fetches the result file. Any other RESULTCODE leaves every state untouched.
     */
    public List<NotePayableInfo> parseOnline(BankNotePayableRequest request, String responseStr){
        List<NotePayableInfo> notePayableInfos = request.getNotePayableInfoList();
        NotePayableInfo payableInfo = notePayableInfos.get(0);
        Element root = CIB_DC_Parser.parseString2Root(responseStr);
        Element eb1 = root.getChild("SECURITIES_MSGSRSV1");
        Element EBBATCHSTATUSTRNRS = eb1.getChild("QUERYDRAWFINANCETRNRS");
        Element STATUS = EBBATCHSTATUSTRNRS.getChild("STATUS");
        String code = JDomUtils.getChildText(STATUS, "CODE");
        String MESSAGE = JDomUtils.getChildText(STATUS, "MESSAGE");
        //如果不是成功的返回则设置为未知状态
        if (!"0".equals(code)) {
            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.UNKNOWN, code, MESSAGE);
        } else {
            Element body = EBBATCHSTATUSTRNRS.getChild("RSBODY");
            String resultCode = JDomUtils.getChildText(body,"RESULTCODE");
            if("01".equals(resultCode)){
                String errMessage = JDomUtils.getChildText(body,"ERRMESSAGE");
                EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.UNKNOWN, code, errMessage);
            }else if("02".equals(resultCode)){
                String errMessage = JDomUtils.getChildText(body,"ERRMESSAGE");
                EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.SUBMITED, resultCode,errMessage );

            }else if("03".equals(resultCode)){
                String errMessage = JDomUtils.getChildText(body,"ERRMESSAGE");
                EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.FAIL, resultCode,errMessage);
            }else if("04".equals(resultCode)){
                // Any exception in the file handling, including an interrupted sleep, is logged
                // and rethrown as a service exception, so the note gets no state from this reply.
                try {
                    String fileName = JDomUtils.getChildText(body,"FILENAME");
                    String fileId = JDomUtils.getChildText(body,"FILEID");
                    //文件路径
                    String filePath = new Common().downloadFileFromBank3(fileName, fileId);
                    logger.info("*******文件生成成功，开始下载文件");
                    logger.info("*******下载文件完成:文件名："+fileName +";文件id="+fileId+";文件路径："+filePath);
                    // An empty download path is only logged; the payment state and reserved fields
                    // stay as they were.
                    if(StringUtils.isEmpty(filePath)){
                        //异常处理
                        logger.error("融资申请处理结果查询：未获取到文件");
                    }else {
                        //根据文件路径，读取本地文件
                        filePath = filePath.replace(".gz","");
                        File file = new File(CleanPathUtil.cleanString(filePath));
                        int i=0;
                        String path = FileStorageUtil.getStorageRootPath();
                        // Polls at most 21 times, from i = 0 to 20, and sleeps 3 s after each
                        // miss, so a file that never appears costs about 63 s. Listing the storage
                        // root only feeds the log.
                        for (i=0;i<=20;i++){
                            logger.info("第"+i+"次寻找文件");
                            if(file.exists()){
                                logger.info("*******该路径下文件存在");
                                break;
                            }else {
                                logger.info("*******该路径下文件不存在");
                                File filePathDir = FileCommonUtils.getFileByPath(path);
                                File[] array = filePathDir.listFiles();
                                for (int j = 0; j < array.length; j++) {
                                    if (array[j].isFile())//先判断是否是一个文件
                                        logger.info("该目录下文件：{},文件名：{}",j,array[j].getName());
                                }
                                Thread.sleep(3000);
                                file = new File(filePath);
                            }

                        }
                        logger.info("文件名保存到备用字段中");
                        // The FILEID is kept in reserved1 even when the file never shows up.
                        payableInfo.setReserved1(fileId);
                        if(file.exists()){
                            logger.info("*******上传文件至文件服务器");
                            // The server path returned by the upload is kept in reserved3 for
                            // later retrieval.
                            String ServerPath = FileServerUtil.uploadFile(filePath,fileName);
                            payableInfo.setReserved3(ServerPath);

                            payableInfo.setNoteStatus("000001");
                            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.SUCCESS, resultCode, ResManager.loadKDString("电子合同生成成功，请确认合同。", "QueryRegisterNotePayableImpl_12", "ebg-note-banks-cib-dc", new Object[0]));
                            // The MD5 is taken before the local copy is deleted below; reversing
                            // the order would leave nothing to hash.
                            String md5 = Common.getMD5(new File(filePath));
                            logger.info("对本地文件进行删除，MD5="+md5);
                            payableInfo.setReserved4(md5);

                            file.delete();
                        }else {
                            // A file that is still missing after polling leaves the note SUBMITED
                            // rather than failed.
                            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.SUBMITED, resultCode, ResManager.loadKDString("文件名获取成功，文件下载未完成。", "QueryRegisterNotePayableImpl_11", "ebg-note-banks-cib-dc", new Object[0]));
                        }
                    }
                } catch (Exception E){
                    logger.error("融资申请处理结果查询解析报错"+E);
                    throw EBExceiptionUtil.serviceException(ResManager.loadKDString("融资申请处理结果查询解析报错。", "QueryRegisterNotePayableImpl_13", "ebg-note-banks-cib-dc", new Object[0]),E);
                }
            }
        }
        return notePayableInfos;
    }

    @Override
    public int getBatchSize() {
        // Batch size reported for this query, 100 notes.
        return 100;
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        // Accepts every note without checking any of its fields.
        return true;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return null;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("出票同步", "QueryRegisterNotePayableImpl_14", "ebg-note-banks-cib-dc", new Object[0]);
    }
}
