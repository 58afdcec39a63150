/*
 * Uploads payment attachments to a bank over HTTP and then sends each one's follow-up bank
 * message. Subclasses supply the upload URI, the form fields, the binary field name and how the
 * upload response is read. doBiz builds the URL once, then runs upload, parseUpload, pack,
 * sendAndRecvMsg and parse in that order for each attachment. When any step throws, it records a
 * status on that attachment instead.
 */
package kd.ebg.note.business.file;

import java.util.List;
import java.util.Map;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBPayUnknownException;
import kd.ebg.egf.common.model.file.PayAttachment;
import kd.ebg.egf.common.utils.collect.CollectionUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.common.entity.biz.status.AttachmentState;

import org.slf4j.MDC;

public abstract class AbstractAttachmentHttpImpl extends AbstractAttachmentImpl {

    public abstract String getUploadUri();

    public abstract Map<String, String> getUploadBody();

    public abstract String getBinaryBodyName();

    public abstract void parseUpload(PayAttachment payAttachment, String responseStr);

    /**
     * Returns null for a null or empty list. Otherwise it returns the same list, with each
     * attachment updated in place.
     */
    public List<PayAttachment> doBiz(List<PayAttachment> attachments) {

        if (CollectionUtil.isEmpty(attachments)) {
            return null;
        }
        super.prepareAttachment(attachments);
        StringBuilder requestUrl = new StringBuilder();
        String ip = RequestContextUtils.getBankParameterValue("ip");
        requestUrl.append("http://").append(ip);
        String filePort = RequestContextUtils.getBankParameterValue("filePort");
        if (StringUtils.isEmpty(filePort)) {
            filePort = RequestContextUtils.getBankParameterValue("fileport");
        }
        requestUrl.append(":").append(filePort);
        String uploadUri = getUploadUri();
        if (StringUtils.isNotEmpty(uploadUri)) {
            requestUrl.append(uploadUri);
        }
        MDC.put("bussiness_type", "bussiness_bank");
        attachments.forEach(payAttachment -> {
            try {
                String responseStr = uploadToBankByHttp(requestUrl.toString(), super.getOverseaAttachmentPath(payAttachment.getBankVersionID()), payAttachment.getFileName(), getBinaryBodyName(), getUploadBody());
                parseUpload(payAttachment, responseStr);
                EBContext.getContext().setProcessFlag(PROCESS_PACK);
                String rqstStr = pack(payAttachment);
                String rspStr = super.sendAndRecvMsg(rqstStr);
                parse(payAttachment, rspStr);
            } catch (Throwable e) {
                String message = e.getMessage();
                if (StringUtils.isNotEmpty(message) && message.length() > 255) {
                    message = message.substring(0, 255);
                }
                if (e instanceof EBPayUnknownException) {
                    setUploadStatus(payAttachment, AttachmentState.UNKNOWN, "", message);
                } else {
                    setUploadStatus(payAttachment, AttachmentState.FAIL, "", message);
                }
            }
        });
        return attachments;
    }

}
