/*
 * Base for bank adapters that query payable-note status over a bank connection. doBiz picks a
 * single exchange or a paged loop through isNeedPage; each exchange packs a request message, gets
 * a connection from the factory, opens it, sends, reads the reply and parses it into
 * NotePayableInfo records. Packing and parsing go either through the codeless struct-driven path
 * when isPackerAuto or isParserAuto is set, or through the subclass's own pack and parse. The
 * default hooks describe a bank without paging: first and next page tag "0" and every page treated
 * as the last. Failures are logged, stored on the EBContext and rethrown as service exceptions.
 */
package kd.ebg.note.business.notePayable.atomic;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.impl.AbstractBankXmlImpl;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.framework.service.codeless.CodeLessService;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.codeless.CodeLess;
import kd.ebg.note.business.PackerUtil.PackerUtil;
import kd.ebg.note.business.ParserUtil.ParseNoteUtil;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.bank.EBBankNotePayableResponse;
import kd.ebg.note.common.model.NotePayableInfo;

public abstract class AbstractQueryNotePayableImpl extends AbstractBankXmlImpl implements INotePayableTransfer, IQueryNotePayable {

    private final EBGLogger logger = EBGLogger.getInstance().getLogger(AbstractQueryNotePayableImpl.class);

    @Override
    public EBBankNotePayableResponse doBiz(BankNotePayableRequest bankRequest) {
        EBBankNotePayableResponse response = null;
        if (isNeedPage()) {
            response = doBizWithPage(bankRequest);
        } else {
            response = doBizNoPage(bankRequest);
        }
        return response;
    }

    public long getBankInterval() {
        return 0;
    }

    public boolean isNeedPage() {
        return false;
    }

    public String getFirstPageTag() {
        return "0";
    }

    public String getNextPageTag(String rsp, String pageTag) {
        return "0";
    }

    public boolean isLastPage(String rsp, String pageTag) {
        return true;
    }

    /**
     * Runs one exchange and passes a null page tag to the packer, so an auto-packed message gets a
     * null "pageTag" field.
     */
    public EBBankNotePayableResponse doBizNoPage(BankNotePayableRequest bankRequest) {
        bankRequest.getHeader().getBizSeqID();
        try {
            //0、获取请求报文
            String sndXmlStr = packerUtil(bankRequest,null);
            //1、获取连接器
            ConnectionFactory factory = getConnectionFactory();
            //2、连接银行
            IConnection connection = getConnection(factory);
            //3、打开连接
            openConnection(connection);
            //4、获取发送流
            try (OutputStream os = getOutputStream(connection)) {
                //5、发送业务数据
                send(os, sndXmlStr);
                //6、获取接受流
                try (InputStream is = getInputStream(connection)) {
                    //7、接受业务数据
                    String rcvXmlStr = recv(is);
                    // The reply is parsed against the same request, so the parser has the
                    // request's records alongside the reply.
                    return new EBBankNotePayableResponse(parserUtil(bankRequest, rcvXmlStr));
                }
            } catch (Exception e) {
                logger.error("发送异常：", e);
                EBContext.getContext().setExceptionMsg(e);
                throw EBExceiptionUtil.serviceException(e);
            }
        } catch (Exception e) {
            logger.error("发送异常：", e);
            EBContext.getContext().setExceptionMsg(e);
            throw EBExceiptionUtil.serviceException(e);

        }
    }

    /**
     * Repeats the exchange, each round packing with the current page tag and taking the next tag
     * from the reply, until isLastPage reports the end. A fresh connection is opened for every
     * page.
     */
    public EBBankNotePayableResponse doBizWithPage(BankNotePayableRequest bankRequest) {
        String rcvXmlStr = "";
        List<NotePayableInfo> returnList = new ArrayList<>();
        try {
            String pageTag = getFirstPageTag();
            do {
                //0、获取请求报文
                String sndXmlStr = packerUtil(bankRequest, pageTag);
                //1、获取连接器
                ConnectionFactory factory = getConnectionFactory();
                //2、连接银行
                IConnection connection = getConnection(factory);
                //3、打开连接
                openConnection(connection);
                //4、获取发送流
                try (OutputStream os = getOutputStream(connection)) {
                    //5、发送业务数据
                    send(os, sndXmlStr);
                    //6、获取接受流
                    try (InputStream is = getInputStream(connection)) {
                        //7、接受业务数据
                        rcvXmlStr = recv(is);
                        // returnList is replaced, not appended, each round, so the response holds
                        // the records parsed from the final page.
                        returnList = parserUtil(bankRequest, rcvXmlStr);
                        pageTag = getNextPageTag(rcvXmlStr, pageTag);
                    }
                } catch (Exception e) {
                    logger.error("发送异常：", e);
                    EBContext.getContext().setExceptionMsg(e);
                    throw EBExceiptionUtil.serviceException(e);
                }
            } while (!isLastPage(rcvXmlStr, pageTag));
            return new EBBankNotePayableResponse(returnList);
        } catch (Exception e) {
            // 将异常信息记录到日志
            logger.error("发送异常：", e);

            // 将异常信息传递到上下文环境中
            EBContext.getContext().setExceptionMsg(e);

            // 抛出新的异常以通知调用者发生了服务异常
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    /**
     * Sends a caller-built message and returns the raw reply without packing or parsing. Here the
     * inner handler does not log; only the outer one does.
     */
    public String doBussiness(String sndXmlStr) {
        try {
            //1、获取连接器
            ConnectionFactory factory = getConnectionFactory();
            //2、连接银行
            IConnection connection = getConnection(factory);
            //3、打开连接
            openConnection(connection);
            //4、获取发送流
            try (OutputStream os = getOutputStream(connection)){
                //5、发送业务数据
                send(os, sndXmlStr);
                //6、获取接受流
                try (InputStream is = getInputStream(connection)) {
                    //7、接受业务数据
                    String rcvXmlStr = recv(is);
                    return rcvXmlStr;
                }
            } catch (Exception e) {
                // 将异常信息传递到上下文环境中
                EBContext.getContext().setExceptionMsg(e);
                // 抛出新的异常以通知调用者发生了服务异常
                throw EBExceiptionUtil.serviceException(e);
            }
        } catch (Exception e) {
            // 将异常信息记录到日志
            logger.error("发送异常：", e);
            // 将异常信息传递到上下文环境中
            EBContext.getContext().setExceptionMsg(e);
            // 抛出新的异常以通知调用者发生了服务异常
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    /**
     * The auto path wraps the struct-packed message with getSendMsg, while the manual path returns
     * pack's result unchanged, skipping getSendMsg.
     */
    public String packerUtil(BankNotePayableRequest bankRequest, String pageTag) {
        if (isPackerAuto()) {
            String structID = getStructIdPacker();
            String msg = packerAuto(bankRequest, pageTag, structID);
            String sendMsg = getSendMsg(msg);
            return sendMsg;
        }
        return pack(bankRequest,pageTag);
    }

    /**
     * The map returned by getStructMapPacker gets "pageTag" written into it before packing, and
     * the string from getDateStr is passed as the message's uuid.
     */
    public String packerAuto(BankNotePayableRequest bankRequest, String pageTag, String structID) {
        Map<String, String> fieldMap = getStructMapPacker();
        // 把页面其它字段放在集合里，如 pageTag
        fieldMap.put("pageTag", pageTag);
        String uuid = getDateStr();
        return PackerUtil.packerPayable(bankRequest, fieldMap, structID, uuid);
    }

    /**
     * getReceiveMsg runs before the try block, so its exceptions escape unwrapped; failures in
     * either parser become a service exception carrying only the original message.
     */
    public List<NotePayableInfo> parserUtil(BankNotePayableRequest bankRequest, String rcvXmlStr) {
        rcvXmlStr = getReceiveMsg(rcvXmlStr);
        try {
            if (isParserAuto()) {
                //自动化解析
                String structID = getStructIdPacker();
                List<NotePayableInfo> rtnInfo = parserAuto(bankRequest,structID,rcvXmlStr);
                return rtnInfo;
            }
            List<NotePayableInfo> rtnInfo =parse(bankRequest, rcvXmlStr);
            return rtnInfo;
        } catch (Exception e) {
            logger.error("parserUtil error:", e);
            throw EBExceiptionUtil.serviceException("codeless parser  error :", e.getMessage());
        }
    }


    /**
     * The CodeLess definition is looked up by bank version ID and struct ID only when the context
     * holds none, and is then stored on the context, so later calls in the same context reuse it.
     * The struct ID serves only that lookup; parsing itself uses the request's record list and the
     * reply.
     */
    public List<NotePayableInfo> parserAuto(BankNotePayableRequest bankRequest, String structID, String msg) throws Exception {
        EBContext context = EBContext.getContext();
        if (context.getCodeLess() == null) {
            String versionID = context.getBankVersionID();
            CodeLess codeless = CodeLessService.getInstance().getCodeLessByBankVersionIDAndInterfaceCode(versionID, structID);
            context.setCodeLess(codeless);
        }
        return ParseNoteUtil.parsePayable(bankRequest.getNotePayableInfoList(), msg);
    }
}
