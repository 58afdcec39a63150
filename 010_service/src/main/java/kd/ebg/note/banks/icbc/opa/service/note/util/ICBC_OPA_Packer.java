/*
 * Sends ICBC "QBILLINS" queries that look up the result of an earlier transaction, identified by
 * the request's bank batch sequence ID and a caller-supplied transaction code. All three methods
 * post to the same endpoint with the same request layout, stamped with the current time and a
 * fresh sequence number. They differ only in which ICBC_OPA_Parser method writes the response back
 * into the request. The base URL and client from GetStore are built before the try block, so their
 * failures propagate unchanged. Any exception inside the try block, including one thrown by the
 * parser, is logged and rethrown as a "query failed" service exception.
 */
package kd.ebg.note.banks.icbc.opa.service.note.util;

import com.icbc.api.DefaultIcbcClient;
import com.icbc.api.request.MybankEnterpriseBillQbillinsRequestV1;
import com.icbc.api.response.MybankEnterpriseBillQbillinsResponseV1;

import java.util.Date;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;

import net.sf.json.JSONObject;

public class ICBC_OPA_Packer {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(ICBC_OPA_Packer.class);

    /**
     * type becomes QryTransCode and request.getBankBatchSeqID() becomes QryfSeqno. The parsed
     * result is written into request by parseReceiveInfo.
     */
    public static void doQueryReceive(BankNoteReceivableRequest request,String type) {
        final String URI = "mybank/enterprise/bill/qbillins/V1";
        // Called outside the try block, so a missing key or certificate surfaces as GetStore's own
        // exception rather than the wrapped query failure.
        final String BASE_URL = GetStore.getBaseUrl();
        DefaultIcbcClient client = GetStore.getClient();

        try {
            MybankEnterpriseBillQbillinsRequestV1.MybankEnterpriseBillQbillinsRequestBizV1 bizContent = new MybankEnterpriseBillQbillinsRequestV1.MybankEnterpriseBillQbillinsRequestBizV1();
            MybankEnterpriseBillQbillinsRequestV1 bankRequest = new MybankEnterpriseBillQbillinsRequestV1();

            bizContent.setTransCode("QBILLINS");
            //配置了signDate4Test时以其作为交易日期
            String signDate4Test = RequestContextUtils.getParameter().getBankParameter("signDate4Test");
            boolean isProduct = StringUtils.isEmpty(signDate4Test);
            // One Date instance feeds both the date and the time, so in production they describe
            // the same instant.
            Date date = new Date();
            if (isProduct) {
                bizContent.setTranDate(DateTimeUtils.format(date, "yyyyMMdd"));
            }else{
                bizContent.setTranDate(signDate4Test);
            }
            // HHmmssSSS yields nine digits: hours, minutes, seconds and milliseconds.
            bizContent.setTranTime(DateTimeUtils.format(date, "HHmmssSSS"));
            bizContent.setLanguage("zh_CN");
            // This is a new sequence number for the query message itself, separate from QryfSeqno,
            // which names the transaction being queried.
            bizContent.setfSeqNo(Sequence.gen18Sequence());

            bizContent.setQryfSeqno(request.getBankBatchSeqID());
            bizContent.setQryTransCode(type);

            // Relies on the base URL ending in "/", which getBaseUrl guarantees only when a port
            // is configured.
            bankRequest.setServiceUrl(BASE_URL + URI);
            bankRequest.setBizContent(bizContent);
            logger.info("通用同步申请银行请求参数:\n" + JSONObject.fromObject(bankRequest).toString());
            MybankEnterpriseBillQbillinsResponseV1 response = client.execute(bankRequest);

            logger.info("通用同步申请银行返回参数:\n" + JSONObject.fromObject(response).toString());
            ICBC_OPA_Parser.parseReceiveInfo(request, response);
        } catch (Exception e) {
            logger.error("异常：", e);
            // Example: a message "timeout" with cause "java.net.SocketTimeoutException: Read timed
            // out" is reported as "timeout||java.net.SocketTimeoutException: Read timed out".
            // Without a cause, only the message is shown.
            String causeMsg = Objects.nonNull(e.getCause()) ? "||" + e.getCause().toString() : "";
            throw EBExceiptionUtil
                    .serviceException(String.format(ResManager.loadKDString("查询失败 %s","NoteDetailImpl_10",
                            "ebg-note-banks-icbc-opa", new Object[0]), e.getMessage() + causeMsg));
        }
    }

    /**
     * Same flow as doQueryReceive, but for payable notes; the response is handed to
     * parsePayableInfo.
     */
    public static void doQueryPayable(BankNotePayableRequest request,String type) {
        final String URI = "mybank/enterprise/bill/qbillins/V1";
        final String BASE_URL = GetStore.getBaseUrl();
        DefaultIcbcClient client = GetStore.getClient();

        try {
            MybankEnterpriseBillQbillinsRequestV1.MybankEnterpriseBillQbillinsRequestBizV1 bizContent = new MybankEnterpriseBillQbillinsRequestV1.MybankEnterpriseBillQbillinsRequestBizV1();
            MybankEnterpriseBillQbillinsRequestV1 bankRequest = new MybankEnterpriseBillQbillinsRequestV1();

            bizContent.setTransCode("QBILLINS");

            //配置了signDate4Test时以其作为交易日期
            String signDate4Test = RequestContextUtils.getParameter().getBankParameter("signDate4Test");
            boolean isProduct = StringUtils.isEmpty(signDate4Test);
            Date date = new Date();
            if (isProduct) {
                bizContent.setTranDate(DateTimeUtils.format(date, "yyyyMMdd"));
            }else{
                bizContent.setTranDate(signDate4Test);
            }
            bizContent.setTranTime(DateTimeUtils.format(date, "HHmmssSSS"));
            bizContent.setLanguage("zh_CN");
            bizContent.setfSeqNo(Sequence.gen18Sequence());

            bizContent.setQryfSeqno(request.getBankBatchSeqID());
            // The caller's type selects which earlier payable transaction kind is queried under
            // the same batch sequence ID.
            bizContent.setQryTransCode(type);

            bankRequest.setServiceUrl(BASE_URL + URI);
            bankRequest.setBizContent(bizContent);
            logger.info("通用同步申请银行请求参数:\n" + JSONObject.fromObject(bankRequest).toString());
            MybankEnterpriseBillQbillinsResponseV1 response = client.execute(bankRequest);
            logger.info("通用同步申请银行响应参数:\n" + JSONObject.fromObject(response).toString());
            // Exceptions from the parser are caught below and reported as a query failure as well.
            ICBC_OPA_Parser.parsePayableInfo(request, response);
        } catch (Exception e) {
            logger.error("异常：", e);
            String causeMsg = Objects.nonNull(e.getCause()) ? "||" + e.getCause().toString() : "";
            throw EBExceiptionUtil
                    .serviceException(String.format(ResManager.loadKDString("查询失败 %s","NoteDetailImpl_10",
                            "ebg-note-banks-icbc-opa", new Object[0]), e.getMessage() + causeMsg));
        }
    }

    /**
     * Same query again, but the response goes to parsePayableInfoRegister, so only the parser
     * decides how a registration result differs from other payable results.
     */
    public static void doQueryPayableRegister(BankNotePayableRequest request,String type) {
        final String URI = "mybank/enterprise/bill/qbillins/V1";
        final String BASE_URL = GetStore.getBaseUrl();
        DefaultIcbcClient client = GetStore.getClient();

        try {
            MybankEnterpriseBillQbillinsRequestV1.MybankEnterpriseBillQbillinsRequestBizV1 bizContent = new MybankEnterpriseBillQbillinsRequestV1.MybankEnterpriseBillQbillinsRequestBizV1();
            MybankEnterpriseBillQbillinsRequestV1 bankRequest = new MybankEnterpriseBillQbillinsRequestV1();

            bizContent.setTransCode("QBILLINS");
            //配置了signDate4Test时以其作为交易日期
            String signDate4Test = RequestContextUtils.getParameter().getBankParameter("signDate4Test");
            boolean isProduct = StringUtils.isEmpty(signDate4Test);
            Date date = new Date();
            if (isProduct) {
                bizContent.setTranDate(DateTimeUtils.format(date, "yyyyMMdd"));
            }else{
                bizContent.setTranDate(signDate4Test);
            }
            bizContent.setTranTime(DateTimeUtils.format(date, "HHmmssSSS"));
            bizContent.setLanguage("zh_CN");
            // Each call generates a fresh sequence, so repeating a query never reuses a message
            // sequence number.
            bizContent.setfSeqNo(Sequence.gen18Sequence());

            bizContent.setQryfSeqno(request.getBankBatchSeqID());
            bizContent.setQryTransCode(type);

            bankRequest.setServiceUrl(BASE_URL + URI);
            bankRequest.setBizContent(bizContent);
            logger.info("通用同步申请银行请求参数:\n" + JSONObject.fromObject(bankRequest).toString());
            MybankEnterpriseBillQbillinsResponseV1 response = client.execute(bankRequest);
            logger.info("通用同步申请银行响应参数:\n" + JSONObject.fromObject(response).toString());
            // The request object is filled in place by the parser; nothing is returned to the
            // caller.
            ICBC_OPA_Parser.parsePayableInfoRegister(request, response);
        } catch (Exception e) {
            logger.error("异常：", e);
            // The cause text is appended after "||" only when a cause exists, keeping the message
            // short for exceptions without one.
            String causeMsg = Objects.nonNull(e.getCause()) ? "||" + e.getCause().toString() : "";
            throw EBExceiptionUtil
                    .serviceException(String.format(ResManager.loadKDString("查询失败 %s","NoteDetailImpl_10",
                            "ebg-note-banks-icbc-opa", new Object[0]), e.getMessage() + causeMsg));
        }
    }

}
