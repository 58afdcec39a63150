/*
 * Builds the bank request that registers a batch of issued notes and parses the bank's reply. A
 * batch of up to 30 entries is sent inline as XML, with one group element per note. A larger batch
 * is written as a pipe-delimited text file, uploaded, and sent as a different transaction that
 * references the uploaded file name and its MD5. Both paths set reserved1 to the bill number,
 * autoAccept to "1" and autoReceive to "0" on each caller entry. parse then lets CommonParser
 * write results into those same request entries.
 */
package kd.ebg.note.banks.ccb.dc.services.codeless.payable.register;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.datetime.DateUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.ccb.dc.services.CCB_DC_Packer;
import kd.ebg.note.banks.ccb.dc.services.codeless.CommonParser;
import kd.ebg.note.banks.ccb.dc.services.note.NoteCommonPacker;
import kd.ebg.note.banks.ccb.dc.services.note.payable.register.FileUtil.CCB_DCFileUtil;
import kd.ebg.note.banks.ccb.dc.services.note.payable.register.FileUtil.UploadFileImpl;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.common.model.NotePayableInfo;
import kd.ebg.note.common.utils.PropertiesConstantsUtils;

import org.jdom2.Element;

/**
 * 签发票据登记（无码化）实现类
 */

public class CodelessRegisterImpl extends AbstractNotePayableImpl {

    private static final EBGLogger loggers = EBGLogger.getInstance().getLogger(CodelessRegisterImpl.class);
    /**
     * Every field in a file row, the last one included, is followed by this delimiter.
     */
    private  static  final String SEPERATOR="|";

    public String getDeveloper() {
        return null;
    }

    public String getBizCode() {
        return "6WH200";
    }

    public String getBizDesc() {
        return null;
    }

    /**
     * This is the largest batch handed to pack. Batches of 31 to 200 entries take the file path.
     */
    public int getBatchSize() {
        return 200;
    }

    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        return CodelessQueryRegister.class;
    }


    /**
     * The batch sequence id, contract number and signature come from the first entry only, so an
     * empty list makes get(0) throw IndexOutOfBoundsException.
     */
    public String pack(BankNotePayableRequest request, String batchNo) {
        List<NotePayableInfo> notePayableInfoList = request.getNotePayableInfoList();
        // Exactly 30 entries still go inline; 31 or more go through the file upload.
        if(notePayableInfoList.size() > 30){
            return this.pack4File(notePayableInfoList);
        }else {
            // 获取CUST_ID
            String custid = RequestContextUtils.getBankParameterValue("CUST_ID");
            //6WH200建票
            Element header = CCB_DC_Packer.createTransactionHeader("6WH200",
                    notePayableInfoList.get(0).getBankBatchSeqId());
            Element tx_info = JDomUtils.addChild(header,"TX_INFO");
            JDomUtils.addChild(tx_info,"Bl_Prtc_SgnSl_MtdCd", "PS01");
            // The signature value is CUST_ID joined directly to the first entry's bank batch
            // sequence id, with no separator.
            JDomUtils.addChild(tx_info,"Bl_Prtc_Elc_Sgn",custid +notePayableInfoList.get(0).getBankBatchSeqId());
            //合同编号
            JDomUtils.addChild(tx_info,"Bl_Acpt_Agrm_ID_Inf",notePayableInfoList.get(0).getContractNo());
            //批量总笔数
            JDomUtils.addChild(tx_info,"Txn_Tdnum",String.valueOf(notePayableInfoList.size()));
            // The inline path fills CHNL_CUST_NO from CUST_ID, while the file path uses QD_ID.
            JDomUtils.addChild(tx_info,"CHNL_CUST_NO",RequestContextUtils.getBankParameterValue("CUST_ID"));
            JDomUtils.addChild(tx_info,"Bl_Rmtr_Unn_Id_No");

            for (NotePayableInfo o : notePayableInfoList) {
                Element Bkqryccpsq_GRP = JDomUtils.addChild(tx_info,"Bkqryccpsq_GRP");
                LocalDate issueDate = o.getBookingDate();
                // Dates are checked entry by entry, so a missing date on any entry throws a
                // service exception and no message is returned.
                if (issueDate == null) {
                    throw EBExceiptionUtil.serviceException(ResManager.loadKDString("\u83b7\u53d6\u5230\u7684\u51fa\u7968\u65e5\u671f\u4e3a\u7a7a\u3002", "CodelessRegisterImpl_0", "ebg-note-banks-ccb-dc", new Object[0]));
                } else {
                    LocalDate BillingDate = o.getDueDate();
                    if (BillingDate == null) {
                        throw EBExceiptionUtil.serviceException(ResManager.loadKDString("\u83b7\u53d6\u5230\u7684\u7ed3\u675f\u65e5\u671f\u4e3a\u7a7a\u3002", "CodelessRegisterImpl_1", "ebg-note-banks-ccb-dc", new Object[0]));
                    } else {
                        JDomUtils.addChild(Bkqryccpsq_GRP,"Bl_Acpt_Agrm_Bl_No",o.getBillNo ());
                        o.setReserved1(o.getBillNo());
                        // Both dates are written as eight digits, year then month then day, with
                        // no separators.
                        JDomUtils.addChild(Bkqryccpsq_GRP,"IssuOfPpr_Dt",issueDate.format(DateTimeFormatter.ofPattern("yyyyMMdd")));
                        JDomUtils.addChild(Bkqryccpsq_GRP,"Bill_ExDat",BillingDate.format(DateTimeFormatter.ofPattern("yyyyMMdd")));
                        JDomUtils.addChild(Bkqryccpsq_GRP,"New_Stm_IssuOfPpr_Ind","1");
                        JDomUtils.addChild(Bkqryccpsq_GRP,"BlGrdBagCrcl_Prmt_Ind",o.getGrdBag());
                        JDomUtils.addChild(Bkqryccpsq_GRP,"EBillFrbdTrsferMarkCd",o.getTransferFlag());
                        JDomUtils.addChild(Bkqryccpsq_GRP,"EBillExpUCndEntrst_Cd","CC00");

                        //自动承兑默认设1
                        o.setAutoAccept("1");
                        //自动收款默认设0
                        o.setAutoReceive("0");
                    }
                }
            }
            return NoteCommonPacker.root2StringSafeMod(header);
        }
    }

    public String pack4File(List<NotePayableInfo> infos) {
        //生成文件并上传
        CCB_DCFileUtil fileUtil = new CCB_DCFileUtil();
        String datestr = DateUtil.formatDate( new Date());
        // 获取CUST_ID
        String custid = RequestContextUtils.getBankParameterValue("CUST_ID");
        //生成的文件名为05 + 发送日期 + 发包流水号 + CUST_ID，发包流水号默认为1
        String fileName ="05" + datestr + "1" + custid + ".txt";
        StringBuilder sBuffer = new StringBuilder();
        // The file's first line is the header text stored under the property key
        // "ccbCodelessRegister", ended by CRLF.
        sBuffer.append(PropertiesConstantsUtils.getValue("ccbCodelessRegister"));
        sBuffer.append("\r\n");
        for (int i = 0; i < infos.size(); i++) {
            NotePayableInfo info = infos.get(i);
            // 数据编号
            sBuffer.append(i+1).append(SEPERATOR);
            sBuffer.append(info.getBillNo()).append(SEPERATOR);
            sBuffer.append(LocalDateUtil.formatDate(info.getBookingDate())).append(SEPERATOR);
            sBuffer.append(LocalDateUtil.formatDate(info.getDueDate())).append(SEPERATOR);
            sBuffer.append("1").append(SEPERATOR);
            // An empty guarantee-bag flag is written as "1" in the file, while the inline path
            // passes the value through as is.
            if(StringUtils.isEmpty(info.getGrdBag())){
                sBuffer.append("1").append(SEPERATOR);
            }else{
                sBuffer.append(info.getGrdBag()).append(SEPERATOR);
            }
            // A null transfer flag or explanation is written as an empty field, so the column
            // count stays at ten.
            sBuffer.append(info.getTransferFlag() == null ? "" : info.getTransferFlag()).append(SEPERATOR);
            //禁止背书说明
            sBuffer.append(info.getExplanation() == null ? "" : info.getExplanation()).append(SEPERATOR);
            sBuffer.append("").append(SEPERATOR);
            sBuffer.append("").append(SEPERATOR);
            sBuffer.append("\r\n");
            info.setReserved1(info.getBillNo());
            //自动承兑默认设1
            info.setAutoAccept("1");
            //自动收款默认设0
            info.setAutoReceive("0");
        }
        String fileContent = sBuffer.toString();
        // The upload result must supply "fileName" and "MD5". A null map throws, and so does an
        // empty returned file name.
        Map<String, String> map = fileUtil.uploadFileMD5(fileName, fileContent);
        if (map == null) {
            loggers.info("upload file fail");
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("\u6279\u91cf\u51fa\u7968\u4e0a\u4f20\u6587\u4ef6\u5931\u8d25\u3002", "RegisterNotePayableImpl_2", "ebg-note-banks-ccb-dc", new Object[0]));
        } else {
            //上传后返回的文件名
            String absoluteFileName = map.get("fileName");
            String MD5 = map.get("MD5");
            loggers.info("fileName\uff1a" + fileName);
            loggers.info("MD5\uff1a" + MD5);
            if (StringUtils.isEmpty(absoluteFileName)) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("\u6587\u4ef6\u4e0a\u4f20\u5f02\u5e38\uff0c\u83b7\u53d6\u4e0d\u5230\u6570\u636e\u3002", "RegisterNotePayableImpl_3", "ebg-note-banks-ccb-dc", new Object[0]));
            } else {
                // 调用自定义类，重组标准文件名
                UploadFileImpl filename = new UploadFileImpl();
                // 文件上传后返回的最终值
                String finalName = filename.getinfo(absoluteFileName);
                loggers.info("finalName\uff1a" + finalName);

                if (StringUtils.isEmpty(fileName)) {
                    throw EBExceiptionUtil.serviceException(ResManager.loadKDString("\u6587\u4ef6\u4e0a\u4f20\u8c03\u7528\u5931\u8d25\u3002", "BatchUtil_3", "ebg-note-banks-ccb-dc", new Object[0]));
                } else {
                    // The file path uses its own transaction code, and its body is built by
                    // NoteCommonPacker from the first entry's batch sequence id.
                    Element header = CCB_DC_Packer.createTransactionHeader("6WH218", infos.get(0).getBankBatchSeqId());
                    Element txBody = NoteCommonPacker.createTransactionBody(header,  "", infos.get(0).getBatchSeqId());
                    //渠道签约编号
                    JDomUtils.addChild(txBody,"CHNL_CUST_NO", RequestContextUtils.getBankParameterValue("QD_ID"));
                    JDomUtils.addChild(txBody,"Bl_Rmtr_Unn_Id_No");
                    //电子签章方式
                    JDomUtils.addChild(txBody,"Bl_Prtc_SgnSl_MtdCd", "PS01");
                    JDomUtils.addChild(txBody,"Bl_Prtc_Elc_Sgn",custid +infos.get(0).getBankBatchSeqId());
                    //批量总笔数。
                    JDomUtils.addChild(txBody,"Txn_Tdnum",String.valueOf(infos.size()));
                    //合同/协议编号
                    JDomUtils.addChild(txBody,"Bl_Acpt_Agrm_ID_Inf",infos.get(0).getContractNo());
                    // The bank receives the MD5 reported by the upload, not one computed here.
                    JDomUtils.addChild(txBody,"MD5_Val",MD5);
                    JDomUtils.addChild(txBody, "SEND_FILE",finalName);

                    return NoteCommonPacker.root2StringSafeMod(header);
                    }
                }
            }
    }

    public List<NotePayableInfo> parse(BankNotePayableRequest request, String rspMsg) {
        // CommonParser updates the request's own entries in place, so the returned list holds the
        // same objects that were passed in.
        CommonParser.parsePayable(request.getNotePayableInfoList(),rspMsg);
        return request.getNotePayableInfoList();
    }

    @Override
    public boolean match(NotePayableInfo model) {
        return true;
    }

    public long getBankInterval() {
        return 0;
    }
}
