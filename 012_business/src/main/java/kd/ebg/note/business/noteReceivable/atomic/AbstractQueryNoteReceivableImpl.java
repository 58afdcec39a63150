/*
 * Queries receivable notes from a bank and returns them wrapped in a response, sending either one
 * request or a paged series depending on isNeedPage. Each request is built by packerUtil, which
 * uses either the codeless structure packer or the subclass's pack. The request is written and the
 * reply read on a connection from the framework, then the reply goes through parserUtil, which
 * likewise picks the codeless parser or parse. Progress is recorded as a process flag on the
 * shared EBContext (pack, connection, connected, parse), so a failure can be placed in that
 * sequence. The paging hooks default to a single unpaged request, and subclasses override them to
 * page.
 */
package kd.ebg.note.business.noteReceivable.atomic;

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
import kd.ebg.note.business.noteDetail.atomic.AbstractNoteDetailImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.bank.EBBankNoteReceivableResponse;
import kd.ebg.note.common.model.NoteReceivableInfo;

public abstract class AbstractQueryNoteReceivableImpl extends AbstractBankXmlImpl
        implements INoteReceivableTransfer, IQueryNoteReceivable {

    private final EBGLogger logger = EBGLogger.getInstance().getLogger(AbstractNoteDetailImpl.class);

    /**
     * isNeedPage is read once per call; with the defaults in this class it is false, so
     * doBizNoPage runs.
     */
    @Override
    public EBBankNoteReceivableResponse doBiz(BankNoteReceivableRequest request) {
        if (isNeedPage()) {
            return doBizWithPage(request);
        } else {
            return doBizNoPage(request);
        }
    }

    public long getBankInterval() {
        return 0;
    }

    /**
     * The defaults from here on describe one unpaged query: no paging, a page tag of "0", and
     * every reply counted as the last page.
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
     * Makes a single round trip: pack, open a connection, write the request, read the reply, then
     * parse it. Both streams are closed by try-with-resources before the response returns.
     */
    public EBBankNoteReceivableResponse doBizNoPage(BankNoteReceivableRequest request) {

        try {
            EBContext.getContext().setProcessFlag(PROCESS_PACK);
            // No page tag applies to a single request, so the packer receives null; the automatic
            // packer stores that null under "pageTag" in its map.
            String pageTag = null;
            String reqSendMsg = packerUtil(request, pageTag);

            EBContext.getContext().setProcessFlag(PROCESS_CONNECTION);
            ConnectionFactory factory = this.getConnectionFactory();
            IConnection connection = this.getConnection(factory);

            // The CONNECTED flag is set only after openConnection returns, so a failure while
            // opening leaves the flag at CONNECTION.
            this.openConnection(connection);
            EBContext.getContext().setProcessFlag(PROCESS_CONNECTED);

            try (OutputStream outputStream = this.getOutputStream(connection)) {
                this.send(outputStream, reqSendMsg);
                try (InputStream inputStream = this.getInputStream(connection)) {
                    String rspReceMsg = this.recv(inputStream);

                    EBContext.getContext().setProcessFlag(PROCESS_PARSE);
                    List<NoteReceivableInfo> parsedResponse = parserUtil(request, rspReceMsg);
                    return new EBBankNoteReceivableResponse(parsedResponse);
                }
            }
        } catch (Exception e) {
            // Any exception, parsing errors included, is logged, stored on the context and
            // rethrown as a service exception, so callers see no checked exception.
            logger.error("发送异常：", e);
            EBContext.getContext().setExceptionMsg(e);
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    /**
     * Repeats pack, send, receive and parse on a fresh connection for each page, starting from
     * getFirstPageTag and advancing with getNextPageTag until isLastPage accepts the latest reply.
     * As a do-while loop it sends at least one request. The returned response wraps the list
     * parsed in the final pass.
     */
    public EBBankNoteReceivableResponse doBizWithPage(BankNoteReceivableRequest request) {

        List<NoteReceivableInfo> lists = new ArrayList<>();
        try {
            String pageTag = getFirstPageTag();
            // Gives the loop condition a string to test, although the first pass always assigns it
            // before the check.
            String rspReceMsg = "";

            do {
                EBContext.getContext().setProcessFlag(PROCESS_PACK);
                String reqSendMsg = packerUtil(request, pageTag);

                EBContext.getContext().setProcessFlag(PROCESS_CONNECTION);
                ConnectionFactory factory = this.getConnectionFactory();
                IConnection connection = this.getConnection(factory);

                this.openConnection(connection);
                EBContext.getContext().setProcessFlag(PROCESS_CONNECTED);

                try (OutputStream outputStream = this.getOutputStream(connection)) {
                    this.send(outputStream, reqSendMsg);

                    try (InputStream inputStream = this.getInputStream(connection)) {
                        rspReceMsg = this.recv(inputStream);
                        EBContext.getContext().setProcessFlag(PROCESS_PARSE);
                        List<NoteReceivableInfo> curLists = parserUtil(request, rspReceMsg);
                        lists = curLists;
                        // The next tag is computed before the loop test, so isLastPage receives
                        // the tag for the page that would follow, not the one just read.
                        pageTag = getNextPageTag(rspReceMsg, pageTag);
                    }
                }
            } while (!isLastPage(rspReceMsg, pageTag));
            return new EBBankNoteReceivableResponse(lists);

        } catch (Exception e) {
            logger.error("发送异常：", e);
            EBContext.getContext().setExceptionMsg(e);
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    /**
     * Sends a message that is already built and returns the raw reply, with no process flags,
     * packing or parsing. A failure while receiving is logged and wrapped, and the outer handlers
     * wrap it again as it propagates.
     */
    public String doBussiness(String requestMsg) {
        try {
            ConnectionFactory factory = this.getConnectionFactory();
            IConnection connection = this.getConnection(factory);
            this.openConnection(connection);
            try {
                try (OutputStream outputStream = this.getOutputStream(connection)) {
                    this.send(outputStream, requestMsg);
                    String response;
                    try (InputStream inputStream = this.getInputStream(connection)) {
                        response = this.recv(inputStream);
                    } catch (Exception exc) {
                        logger.error("发送异常：" + exc.getMessage());
                        throw EBExceiptionUtil.serviceException(exc);
                    }
                    return response;
                }
            } catch (Exception e) {
                throw EBExceiptionUtil.serviceException(e);
            }
        } catch (Exception e) {
            logger.error("发送异常：", e);
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    /**
     * On the automatic path the text is built from the packer structure and passed through
     * getSendMsg; on the manual path pack's result is returned unchanged.
     */
    public String packerUtil(BankNoteReceivableRequest request, String pageTag) {
        if (isPackerAuto()) {
            String structId = getStructIdPacker();
            String rsp = packerAuto(request, pageTag, structId);
            return getSendMsg(rsp);

        } else {
            return pack(request, pageTag);
        }

    }

    /**
     * Adds the page tag under "pageTag" to the map from getStructMapPacker and passes the current
     * date string to the packer together with the request and structure id.
     */
    public String packerAuto(BankNoteReceivableRequest request, String pageTag, String structId) {
        Map<String, String> map = getStructMapPacker();
        map.put("pageTag", pageTag);
        String dateStr = getDateStr();
        String req = PackerUtil.packerReceivable(request, map, structId, dateStr);
        return req;
    }

    public List<NoteReceivableInfo> parserUtil(BankNoteReceivableRequest request, String responStr) throws Exception {

        // 结果解析
        responStr = getReceiveMsg(responStr);

        try {
            if (isParserAuto()) {
                String structId = getStructIdPacker();
                return parserAuto(request, structId, responStr);
            } else {
                return parse(request, responStr);
            }
        } catch (Exception e) {
            // The stack trace is logged, but only the original message is kept in the rethrown
            // error, with a codeless-parser prefix even when the manual parse path failed.
            logger.error(EBExceiptionUtil.stackTraceString(e.getStackTrace()));
            throw EBExceiptionUtil.serviceException("codeless parser  error :", e.getMessage());
        }
    }

    /**
     * Loads the codeless definition into the context only if none is set, keyed by bank version
     * and structure id, and reuses it afterwards. Parsing then works from the request's own note
     * list and the reply text.
     */
    public List<NoteReceivableInfo> parserAuto(BankNoteReceivableRequest request, String structId, String responStr) throws Exception {

        EBContext context = EBContext.getContext();
        if (context.getCodeLess() == null) {
            String bankVersion = context.getBankVersionID();
            CodeLess codeLess = CodeLessService.getInstance()
                    .getCodeLessByBankVersionIDAndInterfaceCode(bankVersion, structId);
            context.setCodeLess(codeLess);
        }

        return ParseNoteUtil.parseReceivable(request.getNoteReceivableInfos(), responStr);

    }

}
