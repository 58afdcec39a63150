/*
 * Uploads payable-note attachments to the bank one file at a time and records the key the bank
 * returns for each. uploadFile finds a batch's attachments by bank batch sequence ID and hands
 * them to doBiz. doBiz sends a FILUPLOD request with each file through DCHelper and passes the
 * parsed reply to parsePay. parsePay checks the reply and returns body.filkey, which doBiz stores
 * as the attachment's bank reference ID.
 */
package kd.ebg.note.banks.cmb.opa.service.note.payable.register.file;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.framework.service.file.PayAttachmentService;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.file.PayAttachment;
import kd.ebg.egf.common.utils.collect.CollectionUtil;
import kd.ebg.note.banks.cmb.opa.service.BankBusinessConfig;
import kd.ebg.note.banks.cmb.opa.service.note.util.JsonUtil;
import kd.ebg.note.banks.cmb.opa.service.note.util.MsgPacker;
import kd.ebg.note.banks.cmb.opa.service.note.util.MsgParser;
import kd.ebg.note.business.file.AbstractAttachmentHttpImpl;
import kd.ebg.note.common.model.NotePayableInfo;

public class FileUtil extends AbstractAttachmentHttpImpl {

    /**
     * Shared by doBiz and the static parsePay for logging while messages are packed and parsed.
     */
    static EBGLogger logger = EBGLogger.getInstance().getLogger(FileUtil.class);

    @Override
    public String getUploadUri() {
        return null;
    }

    @Override
    public Map<String, String> getUploadBody() {
        return null;
    }

    @Override
    public String getBinaryBodyName() {
        return null;
    }

    @Override
    public void parseUpload(PayAttachment payAttachment, String content) {

    }

    @Override
    public String pack(PayAttachment payAttachment) {
        return null;
    }

    @Override
    public void parse(PayAttachment payAttachment, String content) {

    }

    /**
     * Returns the same list it was given, with each attachment's bank reference ID set. A null or
     * empty list gives null without contacting the bank.
     */
    public List<PayAttachment> doBiz(List<PayAttachment> attachments){
        if (CollectionUtil.isEmpty(attachments)) {
            return null;
        }

        // Uploads are refused in pre-cloud mode before any attachment is prepared.
        if(BankBusinessConfig.isPreCloud()){
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("有前置机模式暂不支持文件上传。", "FileUtil_0", "ebg-note-banks-cmb-opa", new Object[0]));
        }

        super.prepareAttachment(attachments);
        String rsp;
        for (PayAttachment payAttachment : attachments) {
            JSONObject body = new JSONObject();
            // Each file gets its own head with a fresh sequence, so each request has its own
            // reqid. The body stays empty and the file is given to sendFileMsg as a path.
            JSONObject head = JsonUtil.getHead("FILUPLOD", Sequence.genSequence());

            JSONObject result = JsonUtil.getrequest(head, body);
            String reqContent = MsgPacker.getSendMsg(result,logger,"FILUPLOD");
            // The path is the attachment folder for the attachment's bank version, then the
            // platform separator, then the file name.
            rsp = DCHelper.sendFileMsg(reqContent, super.getOverseaAttachmentPath(payAttachment.getBankVersionID()) + File.separator + payAttachment.getFileName(), "FILUPLOD");

            rsp = MsgParser.getReceMsg(rsp, null);
            String fileKey = parsePay(rsp);
            // If a later attachment throws, the ones before it already carry their keys and the
            // rest do not.
            payAttachment.setBankRefID(fileKey);

        }
        return attachments;
    }

    /**
     * Throws when the code is anything but SUC0000, when response.body is absent, or when body has
     * no filkey. The first two messages join the code and the message text directly.
     */
    public static String parsePay(String rspStr) {

        BankResponse response = MsgParser.getResponse(rspStr,logger);
        if (!"SUC0000".equals(response.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(response.getResponseCode() + response.getResponseMessage());
        }
        JSONObject request = JSONObject.parseObject(rspStr);
        JSONObject resp = request.getJSONObject("response");
        JSONObject body = resp.getJSONObject("body");
        if (body == null){
            throw EBExceiptionUtil.serviceException(response.getResponseCode() + response.getResponseMessage());
        }
        String filkey = body.getString("filkey");

        if (filkey == null) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("附件上传失败,filkey为空。", "FileUtil_1", "ebg-note-banks-cmb-opa", new Object[0]));
        }
        return filkey;

    }

    /**
     * Returns null when aqap_pay_attachment has no row for the batch or the loaded list is empty.
     * Otherwise it returns the attachments after doBiz has set their keys.
     */
    public List<PayAttachment> uploadFile(NotePayableInfo info){
        List<PayAttachment> payAttachments = null;
        QFilter qFilter = QFilter.of("bank_batch_seq_id = ?", info.getBankBatchSeqId());
        boolean exists = QueryServiceHelper.exists("aqap_pay_attachment", qFilter.toArray());
        if(!exists ){
            logger.info("没有文件需要上传");
            return null;
        }
        payAttachments = PayAttachmentService.getInstance().findByBankBatchSeqId(info.getBankBatchSeqId());
        if(payAttachments == null || payAttachments.isEmpty()) {
            return null;
        }
        doBiz(payAttachments);
        return payAttachments;
    }


}
