/*
 * Handles a client request to submit note payable records. Access is checked first; then the
 * request structure and the uniqueness of the batch ID are validated, with argument failures
 * rethrown as pre-check exceptions. The request is converted into records, which are preprocessed,
 * grouped into packages and re-split. Attachment entries are stored and the records are inserted.
 * The packages then go to asynchronous processing, and a response is built from the inserted
 * records. Validation must pass before anything is written, and attachment handling sets the file
 * list tag before insertPay receives the records.
 */
package kd.ebg.note.business.notePayable;

import com.google.common.base.Preconditions;

import java.io.UnsupportedEncodingException;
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
import kd.ebg.note.business.notePayable.util.NotePayableConvert;
import kd.ebg.note.business.notePayable.util.NotePayableUtil;
import kd.ebg.note.business.util.AccessUtils;
import kd.ebg.note.common.entity.biz.file.FileList;
import kd.ebg.note.common.entity.biz.notepayable.NotePayableRequest;
import kd.ebg.note.common.entity.biz.notepayable.NotePayableResponse;
import kd.ebg.note.common.entity.biz.status.AttachmentState;
import kd.ebg.note.common.framework.services.NotePayableInfoService;
import kd.ebg.note.common.model.NotePayableInfo;
import kd.ebg.note.common.utils.SpringContextUtil;

import org.slf4j.MDC;

public class NotePayableMethod implements EBServiceMethod<NotePayableRequest, NotePayableResponse> {

    EBGLogger logger = EBGLogger.getInstance().getLogger(NotePayableMethod.class);

    @Override
    public NotePayableResponse executeClientRequest(NotePayableRequest request, EBContext context) {
        // Checked first, before validation or any database access.
        AccessUtils.checkQueryAllowed(context);
        MDCUtil.clearBussinessMDC();
        MDCUtil.initMDC();
        MDC.put("bussiness_type", "bussiness_process");
        List<NotePayableInfo> notePayableInfos = null;
        try {
            logger.info("数据校验开始");
            checkStructure(request);

            String batchSeqID = request.getBody().getBatchSeqId();
            logger.info("访问数据库");
            checkBatchSeqIDUnique(batchSeqID);
            logger.info("数据校验完成");
        } catch (IllegalArgumentException e) {
            logger.error(e.getMessage() + e.getLocalizedMessage());
            throw EBExceiptionUtil.preCheckException(e);
        }

        //保存入库操作
        // 把所有东西一次性设置完
        notePayableInfos = NotePayableConvert.convertPay(request);
        logger.info("预处理数据");
        NotePayableUtil.preTreatment(notePayableInfos);
        // 根据银行，账号包装成银企通包结构
        Set<List<NotePayableInfo>> set = NotePayableConvert.packagePay(notePayableInfos);
        // 重载切割数据
        set = NotePayableUtil.reloadData(set);
        logger.info("插入数据");
        //处理附件
        handlePayAttachment(notePayableInfos);
        NotePayableUtil.insertPay(notePayableInfos);
        logger.info("插入数据结束");

        // 交给异步处理
        NotePayableUtil.async(set, request, context.getAcnt());
        return NotePayableConvert.convertToResponse(notePayableInfos, request);
    }


    /**
     * Throws IllegalArgumentException for a null request, header, body or detail list, checked in
     * that order so each later check can safely dereference the earlier object.
     */
    private void checkStructure(NotePayableRequest request) {
        Preconditions.checkArgument(Objects.nonNull(request), ResManager.loadKDString("请求对象不能为空。", "NotePayableMethod_0", "ebg-note-business", new Object[0]));
        if (request != null) {
            Preconditions.checkArgument(Objects.nonNull(request.getHeader()), ResManager.loadKDString("请求头不能为空。", "NotePayableMethod_1", "ebg-note-business", new Object[0]));
            Preconditions.checkArgument(Objects.nonNull(request.getBody()), ResManager.loadKDString("请求 body 不能为空。", "NotePayableMethod_2", "ebg-note-business", new Object[0]));
            Preconditions.checkArgument(Objects.nonNull(request.getBody().getDetails()), ResManager.loadKDString("应付票据明细不能为空。", "NotePayableMethod_3", "ebg-note-business", new Object[0]));
        }
    }

    public boolean needCheckAccNo() {
        return true;
    }

    public String bizName() {
        return "notePayable";
    }


    /**
     * A blank ID fails with IllegalArgumentException, and an ID already stored fails with
     * IllegalStateException.
     */
    private void checkBatchSeqIDUnique(String batchSeqID) {
        Preconditions.checkArgument(StrUtil.isNotBlank(batchSeqID), ResManager.loadKDString("批次号不能为空。", "NotePayableMethod_4", "ebg-note-business", new Object[0]));
        boolean flag = NotePayableInfoService.getInstance().batchSeqIDExist(batchSeqID);
        Preconditions.checkState(!flag, ResManager.loadKDString("batchSeqID 已经存在。", "NotePayableMethod_5", "ebg-note-business", new Object[0]));
    }

    /**
     * Builds attachment rows for each record separately and saves them per record; records with no
     * file entries save nothing.
     */
    private void handlePayAttachment(List<NotePayableInfo> notePayableInfos) {
        for (int i = 0; i < notePayableInfos.size(); i++) {
            List<PayAttachment> attachments = new ArrayList<>(notePayableInfos.size());
            NotePayableInfo paymentInfo = notePayableInfos.get(i);
            // Null and empty file lists are both skipped, leaving the file list tag unset on that
            // record.
            if (paymentInfo.getFileList() != null && paymentInfo.getFileList().size() > 0) {
                String fileJson = JsonUtil.toJson(paymentInfo.getFileList());
                paymentInfo.setFileListTag(fileJson);
                List<FileList> fileLists = paymentInfo.getFileList();
                for (FileList fileList : fileLists) {
                    // An isFile value of 0 marks a non-file entry; any other value, including
                    // null, is treated as a file.
                    if ("0".equals(fileList.getIsFile())) {
                        continue;
                    }
                    PayAttachment payAttachment = new PayAttachment();
                    payAttachment.setCustomID(paymentInfo.getCustomID());
                    payAttachment.setBankVersionID(paymentInfo.getBankVersionID());
                    payAttachment.setBankLoginID(paymentInfo.getBankLoginID());
                    payAttachment.setBankBatchSeqID(paymentInfo.getBankBatchSeqId());
                    payAttachment.setBankDetailSeqID(paymentInfo.getBankDetailSeqId());

                    String fileUrl = "";
                    try {
                        // Decoding turns escapes such as %2F back into slashes before the path
                        // marker is searched for; if the charset were unsupported the URL would
                        // stay empty.
                        fileUrl = URLDecoder.decode(fileList.getFileUrl(), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                    }
                    payAttachment.setDownloadUrl(fileUrl);
                    // The path is the text after the last path=/ marker and the file name is its
                    // last segment, so a decoded URL ending in path=/a/b/c.pdf gives path
                    // a/b/c.pdf and file name c.pdf.
                    String path = fileUrl.substring(fileUrl.lastIndexOf("path=/") + 6);
                    payAttachment.setFilePath(path);
                    payAttachment.setFileName(path.substring(path.lastIndexOf("/") + 1));
                    // New attachments start in the INITIAL state, with that state's English and
                    // Chinese names as status name and message.
                    payAttachment.setStatus(AttachmentState.INITIAL.getId());
                    payAttachment.setStatusName(AttachmentState.INITIAL.getEnName());
                    payAttachment.setStatusMsg(AttachmentState.INITIAL.getCnName());
                    payAttachment.setEnable(Integer.parseInt("1"));
                    payAttachment.setQueryImplClassName("");
                    payAttachment.setInsertTime(LocalDateTime.now());
                    payAttachment.setUpdateTime(LocalDateTime.now());
                    // The file type is kept in the reversed1 field of the attachment.
                    payAttachment.setReversed1(fileList.getFileType());

                    attachments.add(payAttachment);
                }
            }
            // A save happens once per record that produced at least one attachment.
            if (attachments.size() > 0) {
                PayAttachmentService attachmentService = SpringContextUtil.getBean(PayAttachmentService.class);
                attachmentService.saveAttachments(attachments);
            }
        }

    }
}
