/*
 * Uploads payment attachments to a bank over one shared SFTP channel and then sends the bank
 * message for each uploaded file. doBiz runs the renaming hook on every attachment, prepares them,
 * and uploads each to the path in the upload_sftp_path bank parameter. It calls pack,
 * sendAndRecvMsg and parse only when the upload succeeded. Afterwards the relate hook gets the
 * same channel, and then the session and channel are closed.
 */
package kd.ebg.note.business.file;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.conf.IParameter;
import kd.ebg.egf.common.model.file.PayAttachment;
import kd.ebg.egf.common.utils.collect.CollectionUtil;
import kd.ebg.note.common.entity.biz.status.AttachmentState;

import org.slf4j.MDC;

public abstract class AbstractAttachmentSftpImpl extends AbstractAttachmentImpl {

    /**
     * 附件与付款关联，默认不做处理
     *
     * @param attachments 附件集合
     * @param channelSftp
     */
    protected void attachmentRelatePay(List<PayAttachment> attachments, ChannelSftp channelSftp) {

    }

    /**
     * Hook run on each attachment before prepareAttachment. By default it leaves the attachment
     * unchanged.
     */
    protected void reNameAttachName(PayAttachment attachment) {

    }

    public List<PayAttachment> doBiz(List<PayAttachment> attachments) {
        if (CollectionUtil.isEmpty(attachments)) {
            return null;
        }
        attachments.forEach(payAttachment -> reNameAttachName(payAttachment));
        super.prepareAttachment(attachments);
        MDC.put("bussiness_type", "bussiness_bank");
        ChannelSftp channelSftp = getChannelSftp();
        try {
            ChannelSftp finalChannelSftp = channelSftp;
            // A failed upload records FAIL and the loop moves on. An exception from packing,
            // sending or parsing is rethrown as a service exception, which ends the loop and skips
            // attachmentRelatePay.
            attachments.forEach(payAttachment -> {
                EBContext context = EBContext.getContext();
                IParameter parameter = context.getParameter();
                String uploadPath = parameter.getBankParameter("upload_sftp_path");
                boolean uploadSuccess = uploadToBankBySFTP(finalChannelSftp, super.getOverseaAttachmentPath(payAttachment.getBankVersionID()), payAttachment.getFileName(), uploadPath);
                if (uploadSuccess) {
                    try {
                        EBContext.getContext().setProcessFlag(PROCESS_PACK);
                        String rqstStr = pack(payAttachment);
                        String rspStr = sendAndRecvMsg(rqstStr);
                        parse(payAttachment, rspStr);
                    } catch (Exception e1) {
                        throw EBExceiptionUtil.serviceException(e1);
                    }
                } else {
                    setUploadStatus(payAttachment, AttachmentState.FAIL, "", ResManager.loadKDString("附件上传sftp失败", "AbstractAttachmentSftpImpl_0", "ebg-note-business", new Object[0]));
                }
            });
            attachmentRelatePay(attachments, channelSftp);
        } finally {
            try {
                if (channelSftp != null) {
                    Session session = channelSftp.getSession();
                    if (session != null && session.isConnected()) {
                        session.disconnect();
                    }
                    channelSftp.disconnect();
                }
            } catch (JSchException e) {
                logger.error("关闭SFTP连接出错", e);
            }
        }

        return attachments;
    }

}
