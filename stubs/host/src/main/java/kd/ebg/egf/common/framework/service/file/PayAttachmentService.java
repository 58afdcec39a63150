// Stand-in for the gateway framework's payment attachment service, written from its callers in this project.
// Attachments are rows of the in-memory Cosmic table "aqap_pay_attachment" (see kd.bos.servicehelper.MemoryTables),
// which QueryServiceHelper reads too.
package kd.ebg.egf.common.framework.service.file;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MemoryTables;
import kd.ebg.egf.common.model.file.PayAttachment;

public class PayAttachmentService {

    public static final String ENTITY = "aqap_pay_attachment";

    private static final PayAttachmentService INSTANCE = new PayAttachmentService();

    public static PayAttachmentService getInstance() {
        return INSTANCE;
    }

    public void saveAttachments(List<PayAttachment> attachments) {
        for (PayAttachment attachment : attachments) {
            MemoryTables.insert(ENTITY, toRow(attachment));
        }
    }

    public List<PayAttachment> findByBankBatchSeqId(String bankBatchSeqId) {
        List<PayAttachment> result = new ArrayList<>();
        for (DynamicObject row : MemoryTables.query(ENTITY, QFilter.of("bank_batch_seq_id = ?", bankBatchSeqId).toArray())) {
            result.add(fromRow(row));
        }
        return result;
    }

    private static DynamicObject toRow(PayAttachment a) {
        DynamicObject row = new DynamicObject();
        row.set("custom_id", a.getCustomID());
        row.set("bank_version_id", a.getBankVersionID());
        row.set("bank_login_id", a.getBankLoginID());
        row.set("bank_batch_seq_id", a.getBankBatchSeqID());
        row.set("bank_detail_seq_id", a.getBankDetailSeqID());
        row.set("download_url", a.getDownloadUrl());
        row.set("file_path", a.getFilePath());
        row.set("file_name", a.getFileName());
        row.set("status", a.getStatus());
        row.set("status_name", a.getStatusName());
        row.set("status_msg", a.getStatusMsg());
        row.set("bank_status", a.getBankStatus());
        row.set("bank_msg", a.getBankMsg());
        row.set("bank_ref_id", a.getBankRefID());
        row.set("enable", a.getEnable());
        row.set("query_impl_class_name", a.getQueryImplClassName());
        row.set("insert_time", a.getInsertTime());
        row.set("update_time", a.getUpdateTime());
        row.set("reversed1", a.getReversed1());
        return row;
    }

    private static PayAttachment fromRow(DynamicObject row) {
        PayAttachment a = new PayAttachment();
        a.setCustomID(row.getString("custom_id"));
        a.setBankVersionID(row.getString("bank_version_id"));
        a.setBankLoginID(row.getString("bank_login_id"));
        a.setBankBatchSeqID(row.getString("bank_batch_seq_id"));
        a.setBankDetailSeqID(row.getString("bank_detail_seq_id"));
        a.setDownloadUrl(row.getString("download_url"));
        a.setFilePath(row.getString("file_path"));
        a.setFileName(row.getString("file_name"));
        a.setStatus(row.get("status") == null ? 0 : (Integer) row.get("status"));
        a.setStatusName(row.getString("status_name"));
        a.setStatusMsg(row.getString("status_msg"));
        a.setBankStatus(row.getString("bank_status"));
        a.setBankMsg(row.getString("bank_msg"));
        a.setBankRefID(row.getString("bank_ref_id"));
        a.setEnable(row.get("enable") == null ? 0 : (Integer) row.get("enable"));
        a.setQueryImplClassName(row.getString("query_impl_class_name"));
        a.setInsertTime((LocalDateTime) row.get("insert_time"));
        a.setUpdateTime((LocalDateTime) row.get("update_time"));
        a.setReversed1(row.getString("reversed1"));
        return a;
    }
}
