/*
 * Drives a receivable note batch through pack, send and parse, and can loop over pages. doBiz sets
 * the context process flag before each stage, so the flag shows how far a failed batch got. Errors
 * raised before sending are thrown. Errors raised once sending has begun are logged, recorded in
 * the context, and turned into a response that carries the request's notes unchanged. Packing and
 * parsing either use hand-written pack and parse or, when the auto flags are set, the struct-based
 * packer and the codeless parser.
 */
package kd.ebg.note.business.noteReceivable.atomic;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.impl.AbstractBankXmlImpl;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.framework.service.codeless.CodeLessService;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.codeless.CodeLess;
import kd.ebg.note.business.PackerUtil.PackerUtil;
import kd.ebg.note.business.ParserUtil.ParseNoteUtil;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.bank.EBBankNoteReceivableResponse;
import kd.ebg.note.common.model.NoteReceivableInfo;

/**
 * 应收票据业务提交银行: 组包 -> 经连接发送 -> 解析.
 * 报文一旦开始发出, 之后的异常不再抛出, 记入 EBContext 的 throwableAfterSend (结果未知, 待同步).
 */
public abstract class AbstractNoteReceivableImpl extends AbstractBankXmlImpl implements INoteReceivableTransfer, INoteReceivable {

    private final EBGLogger logger = EBGLogger.getInstance().getLogger(AbstractNoteReceivableImpl.class);

    @Override
    public EBBankNoteReceivableResponse doBiz(BankNoteReceivableRequest request) {
        List<NoteReceivableInfo> infos = request.getNoteReceivableInfos();
        // Paging is decided once per call; when it is off, the page tag stays null and the loop
        // body runs exactly once.
        boolean needPage = isNeedPage();
        String pageTag = needPage ? getFirstPageTag() : null;
        String rspReceMsg;
        do {
            String reqSendMsg;
            try {
                EBContext.getContext().setProcessFlag(PROCESS_PACK);
                reqSendMsg = packerUtil(request, pageTag);
            } catch (EBServiceException e) {
                // Service exceptions pass through unwrapped; any other packing failure is logged,
                // stored in the context and wrapped.
                throw e;
            } catch (Exception e) {
                logger.error("组装报文异常：", e);
                EBContext.getContext().setExceptionMsg(e);
                throw EBExceiptionUtil.serviceException(e);
            }
            rspReceMsg = sendAndRecv(reqSendMsg);
            // Null means sending or receiving failed and was already recorded; the request's own
            // notes are returned, so their result is left to a later query.
            if (rspReceMsg == null) {
                return new EBBankNoteReceivableResponse(request.getNoteReceivableInfos());
            }
            try {
                EBContext.getContext().setProcessFlag(PROCESS_PARSE);
                // Each page replaces infos, so the response returned at the end carries the list
                // parsed from the final page.
                infos = parserUtil(request, rspReceMsg);
            } catch (Exception e) {
                logger.error("解析银行响应异常：", e);
                EBContext.getContext().setExceptionMsg(e);
                // Parse failures are recorded as post-send failures, because the message has
                // already gone to the bank.
                EBContext.getContext().setThrowableAfterSend(e);
                return new EBBankNoteReceivableResponse(request.getNoteReceivableInfos());
            }
            if (needPage) {
                // The tag is advanced before isLastPage is checked, so isLastPage sees the latest
                // response together with the next tag.
                pageTag = getNextPageTag(rspReceMsg, pageTag);
            }
        } while (needPage && !isLastPage(rspReceMsg, pageTag));
        return new EBBankNoteReceivableResponse(infos);
    }

    /**
     * 连接银行并收发一次; 连上之前的异常抛出, 开始发送之后的异常记入 throwableAfterSend 并返回 null
     */
    private String sendAndRecv(String reqSendMsg) {
        IConnection connection;
        try {
            EBContext.getContext().setProcessFlag(PROCESS_CONNECTION);
            ConnectionFactory factory = this.getConnectionFactory();
            connection = this.getConnection(factory);
            this.openConnection(connection);
            // Once this flag is set the connection is open; failures up to this point mean nothing
            // was sent, and they are thrown.
            EBContext.getContext().setProcessFlag(PROCESS_CONNECTED);
        } catch (Exception e) {
            logger.error("连接银行异常：", e);
            EBContext.getContext().setExceptionMsg(e);
            throw EBExceiptionUtil.serviceException(e);
        }
        // The input stream is opened and closed inside the output block, so both streams close
        // after the reply is read; any failure in this block yields null.
        try (OutputStream outputStream = this.getOutputStream(connection)) {
            this.send(outputStream, reqSendMsg);
            try (InputStream inputStream = this.getInputStream(connection)) {
                return this.recv(inputStream);
            }
        } catch (Exception e) {
            logger.error("发送异常：", e);
            EBContext.getContext().setExceptionMsg(e);
            EBContext.getContext().setThrowableAfterSend(e);
            return null;
        }
    }

    /**
     * These defaults describe a single exchange with no paging; plugins that page override them.
     */
    public boolean isNeedPage() {
        return false;
    }

    public String getFirstPageTag() {
        return "0";
    }

    public String getNextPageTag(String rspStr, String pageTag) {
        return "0";
    }

    public boolean isLastPage(String rspStr, String pageTag) {
        return true;
    }

    /**
     * Does one exchange without setting process flags, and unlike sendAndRecv it throws on every
     * failure, including failures after sending.
     */
    public String doBussiness(String requestMsg) {
        try {
            ConnectionFactory factory = this.getConnectionFactory();
            IConnection connection = this.getConnection(factory);
            this.openConnection(connection);
            try (OutputStream outputStream = this.getOutputStream(connection)) {
                this.send(outputStream, requestMsg);
                try (InputStream inputStream = this.getInputStream(connection)) {
                    return this.recv(inputStream);
                }
            }
        } catch (Exception e) {
            logger.error("发送异常：", e);
            EBContext.getContext().setExceptionMsg(e);
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    public String packerUtil(BankNoteReceivableRequest request, String pageTag) {
        if (isPackerAuto()) {
            String structId = getStructIdPacker();
            String msg = packerAuto(request, pageTag, structId);
            // Only the automatic path goes through getSendMsg; a hand-written pack result is sent
            // as returned.
            return getSendMsg(msg);
        }
        return pack(request, pageTag);
    }

    public String packerAuto(BankNoteReceivableRequest request, String pageTag, String structId) {
        Map<String, String> fieldMap = getStructMapPacker();
        // The page tag is written into the map from getStructMapPacker under "pageTag", and it is
        // null when paging is off.
        fieldMap.put("pageTag", pageTag);
        String dateStr = getDateStr();
        return PackerUtil.packerReceivable(request, fieldMap, structId, dateStr);
    }

    public List<NoteReceivableInfo> parserUtil(BankNoteReceivableRequest request, String responStr) {
        // getReceiveMsg runs outside the try, so its own failures are not wrapped here; doBiz
        // still catches them as parse failures.
        responStr = getReceiveMsg(responStr);
        try {
            if (isParserAuto()) {
                String structId = getStructIdPacker();
                return parserAuto(request, structId, responStr);
            }
            return parse(request, responStr);
        } catch (Exception e) {
            logger.error("parserUtil error:", e);
            // Any parse error becomes a service exception that carries only the cause's message.
            throw EBExceiptionUtil.serviceException("codeless parser  error :", e.getMessage());
        }
    }

    public List<NoteReceivableInfo> parserAuto(BankNoteReceivableRequest request, String structId, String responStr) throws Exception {
        EBContext context = EBContext.getContext();
        // The struct id is used only when the context holds no configuration yet; the loaded
        // CodeLess is left in the context, and parseReceivable receives just the request's notes
        // and the reply.
        if (context.getCodeLess() == null) {
            String bankVersion = context.getBankVersionID();
            CodeLess codeLess = CodeLessService.getInstance().getCodeLessByBankVersionIDAndInterfaceCode(bankVersion, structId);
            context.setCodeLess(codeLess);
        }
        return ParseNoteUtil.parseReceivable(request.getNoteReceivableInfos(), responStr);
    }
}
