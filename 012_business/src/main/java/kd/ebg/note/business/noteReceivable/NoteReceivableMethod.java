/*
 * Accepts a batch of receivable-note instructions and stores them for asynchronous bank
 * processing. executeClientRequest checks access and resets the logging MDC. It then validates the
 * request shape and batch id before touching any data, and turns any validation failure into a
 * pre-check exception. Valid requests are converted to NoteReceivableInfo records, pre-treated,
 * grouped into a set of packages and reloaded. Attachment rows are then saved from each record's
 * file list, the records are inserted, the packages go to async, and a response is built from the
 * same records.
 */
package kd.ebg.note.business.noteReceivable;

import com.google.common.base.Preconditions;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLDecoder;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;
import kd.ebg.egf.common.framework.service.file.PayAttachmentService;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.log.MDCUtil;
import kd.ebg.egf.common.model.file.PayAttachment;
import kd.ebg.egf.common.utils.JsonUtil;
import kd.ebg.egf.common.utils.string.StrUtil;
import kd.ebg.note.business.noteReceivable.util.NoteReceivableConvert;
import kd.ebg.note.business.noteReceivable.util.NoteReceivableUtil;
import kd.ebg.note.business.util.AccessUtils;
import kd.ebg.note.common.entity.biz.file.FileList;
import kd.ebg.note.common.entity.biz.notereceivable.NoteReceivableRequest;
import kd.ebg.note.common.entity.biz.notereceivable.NoteReceivableResponse;
import kd.ebg.note.common.entity.biz.status.AttachmentState;
import kd.ebg.note.common.framework.services.NoteReceivableInfoService;
import kd.ebg.note.common.model.NoteReceivableInfo;
import kd.ebg.note.common.utils.SpringContextUtil;

import org.slf4j.MDC;

public class NoteReceivableMethod implements EBServiceMethod<NoteReceivableRequest, NoteReceivableResponse> {
    EBGLogger logger = EBGLogger.getInstance().getLogger(NoteReceivableMethod.class);

    @Override
    public NoteReceivableResponse executeClientRequest(NoteReceivableRequest request, EBContext context) throws MalformedURLException {
        AccessUtils.checkQueryAllowed(context);
        // Clearing before init drops business keys left on this thread by an earlier request, then
        // the thread's log context is tagged with bussiness_type.
        MDCUtil.clearBussinessMDC();
        MDCUtil.initMDC();
        MDC.put("bussiness_type", "bussiness_process");

        try {
            // checkStructure must run first: it guarantees the body is non-null before getBody()
            // is called on the next line.
            checkStructure(request);
            String batchSeqID = request.getBody().getBatchSeqId();
            // A blank id throws IllegalArgumentException, and an id already stored throws
            // IllegalStateException, which the generic handler below catches; both become a
            // pre-check exception.
            checkBatchSeqIDUnique(batchSeqID);

        } catch (IllegalArgumentException e) {
            logger.info("error： " + e.getMessage());
            throw EBExceiptionUtil.preCheckException(e);
        } catch (Exception e) {
            logger.info("error2： " + e.getMessage());
            logger.info("error3： " + e.getLocalizedMessage());
            throw EBExceiptionUtil.preCheckException(e);
        }
        // Conversion only happens once validation has passed, so no records exist for a rejected
        // request.
        List<NoteReceivableInfo> noteReceivableInfos = NoteReceivableConvert.convertPay(request);
        NoteReceivableUtil.preTreatment(noteReceivableInfos);
        Set<List<NoteReceivableInfo>> set = NoteReceivableConvert.packagePay(noteReceivableInfos);
        set = NoteReceivableUtil.reloadData(set);
        // Runs before insertPay, so the records handed to insertPay already carry their file-list
        // JSON tag.
        handlePayAttachment(noteReceivableInfos);
        NoteReceivableUtil.insertPay(noteReceivableInfos);
        // The packages go to asynchronous processing, while the synchronous response is built from
        // the flat record list.
        NoteReceivableUtil.async(set, request, context.getAcnt());
        return NoteReceivableConvert.convertToResponse(noteReceivableInfos, request);
    }

    /**
     * Checks request, header, body and details list in that order, and the first null found throws
     * IllegalArgumentException with a localized message. An empty details list passes; only null
     * is rejected.
     */
    private void checkStructure(NoteReceivableRequest request) {
        Preconditions.checkArgument(Objects.nonNull(request), ResManager.loadKDString("请求对象不能为空。",
                "NoteReceivableMethod_0","ebg-note-business" ,new Object[0]));
        if (request != null) {
            Preconditions.checkArgument(Objects.nonNull(request.getHeader()), ResManager.loadKDString("请求头不能为空。",
                    "NoteReceivableMethod_1","ebg-note-business" ,new Object[0]));
            Preconditions.checkArgument(Objects.nonNull(request.getBody()), ResManager.loadKDString("请求 body 不能为空。",
                    "NoteReceivableMethod_2","ebg-note-business" ,new Object[0]));
            Preconditions.checkArgument(Objects.nonNull(request.getBody().getDetails()), ResManager.loadKDString("应收票据明细不能为空。",
                    "NoteReceivableMethod_3","ebg-note-business" ,new Object[0]));
        }
    }

    public boolean needCheckAccNo() {
        return true;
    }

    public String bizName() {
        return "noteReceivable";
    }

    /**
     * A blank id is rejected before the store lookup, so batchSeqIDExist only ever sees a
     * non-blank id. A batch id already stored fails the whole request rather than adding to that
     * batch.
     */
    private void checkBatchSeqIDUnique(String batchSeqID) {
        Preconditions.checkArgument(StrUtil.isNotBlank(batchSeqID), ResManager.loadKDString("批次号不可为空。",
                "NoteReceivableMethod_4","ebg-note-business" ,new Object[0]));
        Preconditions.checkState(!NoteReceivableInfoService.getInstance().batchSeqIDExist(batchSeqID), ResManager.loadKDString("batchSeqID 已经存在。",
                "NoteReceivableMethod_5","ebg-note-business" ,new Object[0]));
    }

    /**
     * For each record with a non-empty file list, stores the list as JSON on the record. It then
     * saves one PayAttachment per entry whose isFile is not "0", linked by the record's custom,
     * bank version, login, batch and detail ids.
     */
    private void handlePayAttachment(List<NoteReceivableInfo> notePayableInfos) {
        for(int i=0;i<notePayableInfos.size();i++){
            // A fresh list per record, so each saveAttachments call covers only that record's
            // files.
            List<PayAttachment> attachments = new ArrayList<>(notePayableInfos.size());
            NoteReceivableInfo paymentInfo = notePayableInfos.get(i);
            if(paymentInfo.getFileList()==null || paymentInfo.getFileList().isEmpty()){
                continue;
            }
            List<FileList> fileLists = paymentInfo.getFileList();
            String fileJson = JsonUtil.toJson(paymentInfo.getFileList());
            // The JSON tag includes every entry, also those with isFile "0" that get no attachment
            // row.
            paymentInfo.setFileListTag(fileJson);
            for(FileList fileList : fileLists){
                if ("0".equals(fileList.getIsFile())){
                    continue;
                }
                //附件关联相关字段赋值
                PayAttachment payAttachment = new PayAttachment();
                payAttachment.setCustomID(paymentInfo.getCustomID());
                payAttachment.setBankVersionID(paymentInfo.getBankVersionID());
                payAttachment.setBankLoginID(paymentInfo.getBankLoginID());
                payAttachment.setBankBatchSeqID(paymentInfo.getBankBatchSeqId());
                payAttachment.setBankDetailSeqID(paymentInfo.getBankDetailSeqId());

                //文件信息赋值
                String fileUrl = "";
                try {
                    // The URL is percent-decoded as UTF-8 before it is split, so encoded
                    // characters in the path are resolved first.
                    fileUrl = URLDecoder.decode(fileList.getFileUrl(),"UTF-8");
                } catch (UnsupportedEncodingException e) {
                }
                payAttachment.setDownloadUrl(fileUrl);
                // Example: a decoded URL ending in ?path=/notes/2/a.pdf gives path notes/2/a.pdf,
                // since the +6 skips "path=/", and file name a.pdf.
                String path = fileUrl.substring(fileUrl.lastIndexOf("path=/")+6);
                payAttachment.setFilePath(path);
                payAttachment.setFileName(path.substring(path.lastIndexOf("/")+1));

                //实体基础字段赋值
                payAttachment.setStatus(AttachmentState.INITIAL.getId());
                payAttachment.setStatusName(AttachmentState.INITIAL.getEnName());
                payAttachment.setStatusMsg(AttachmentState.INITIAL.getCnName());
                payAttachment.setEnable(Integer.parseInt("1"));
                payAttachment.setQueryImplClassName("");
                payAttachment.setInsertTime(LocalDateTime.now());
                payAttachment.setUpdateTime(LocalDateTime.now());
                payAttachment.setReversed1(fileList.getFileType());

                attachments.add(payAttachment);
            }
            // A record whose entries all have isFile "0" arrives here with an empty list and
            // triggers no save.
            if(attachments.size()>0){
                PayAttachmentService attachmentService = SpringContextUtil.getBean(PayAttachmentService.class);
                attachmentService.saveAttachments(attachments);
            }
        }

    }
}
