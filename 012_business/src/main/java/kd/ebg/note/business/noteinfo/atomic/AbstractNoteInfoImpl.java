/*
 * Queries note information from a bank: doBiz packs the request, sends it over a connection from
 * the connection factory, reads the reply and parses it into an EBBankNoteInfoResponse. At each
 * stage it sets the process flag on the current EBContext. isPackerAuto and isParserAuto choose
 * whether packing and parsing use automatic struct mapping or the pack and parse methods.
 */
package kd.ebg.note.business.noteinfo.atomic;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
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
import kd.ebg.note.business.noteinfo.bank.BankNoteInfoBody;
import kd.ebg.note.business.noteinfo.bank.BankNoteInfoRequest;
import kd.ebg.note.business.noteinfo.bank.EBBankNoteInfoResponse;
import kd.ebg.note.common.entity.biz.noteinfo.NoteInfoDetail;

/**
 * 票据查询
 *
 */
public abstract class AbstractNoteInfoImpl extends AbstractBankXmlImpl
        implements INoteInfo, INoteInfoTransfer {
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(AbstractNoteInfoImpl.class);

    public int getBatchSize() {
        // Always 1 here; subclasses can override it.
        return 1;
    }

    @Override
    public EBBankNoteInfoResponse doBiz(BankNoteInfoRequest request) {
        List<NoteInfoDetail> list = request.getBody().getDetails();
        // Each detail records the number of details in the request, so three details each get a
        // total count of 3.
        for (NoteInfoDetail info : list){
            info.setTotalCount(list.size());
        }
        try {
            // The flag shows the last stage reached, so after a failure it tells whether packing,
            // connecting, sending or parsing was under way.
            EBContext.getContext().setProcessFlag(PROCESS_PACK);
            String requestStr = packerUtil(request);
            EBContext.getContext().setProcessFlag(PROCESS_CONNECTION);
            ConnectionFactory factory = getConnectionFactory();
            IConnection connection = getConnection(factory);
            openConnection(connection);
            EBContext.getContext().setProcessFlag(PROCESS_CONNECTED);
            // The input stream is closed before the output stream, because it is opened inside the
            // output stream's block.
            try (OutputStream outputStream = getOutputStream(connection)) {
                send(outputStream, requestStr);
                try (InputStream inputStream = getInputStream(connection)) {
                    String responseStr = recv(inputStream);
                    EBContext.getContext().setProcessFlag(PROCESS_PARSE);
                    return parserUtil(request, responseStr);
                }
            }
        } catch (Exception e) {
            logger.error("发送异常：", e);
            throw EBExceiptionUtil.serviceException(e);
        } catch (Throwable t) {
            EBContext.getContext().setExceptionMsg(t);
            throw EBExceiptionUtil.serviceException(t);
        }
    }


    public String packerUtil(BankNoteInfoRequest request) {
        if (isPackerAuto()) {
            String structId = getStructIdPacker();
            // When a head is needed, the auto-packed message goes through getSendMsg; otherwise it
            // is sent exactly as packed.
            if (isNeedHead()) {
                String rsp = packerAuto(request, structId);
                return getSendMsg(rsp);
            } else {
                return packerAuto(request, structId);
            }
        } else {
            return pack(request);
        }
    }

    // 自动打包标准的XML报文
    public String packerAuto(BankNoteInfoRequest request, String structId) {
        // The field map and date string come from overridable methods and are passed to PackerUtil
        // with the struct ID.
        Map<String, String> map = getStructMapPacker();
        String dateStr = getDateStr();
        return PackerUtil.packerInfo(request, map, structId, dateStr);
    }

    /**
     * @param request
     * @param responStr
     * @return
     */
    public EBBankNoteInfoResponse parserUtil(BankNoteInfoRequest request, String responStr) throws Exception {
        // getReceiveMsg runs before either parsing path, so both paths parse its output, not the
        // raw reply.
        responStr = getReceiveMsg(responStr);
        try {
            if (isParserAuto()) {
                // Parsing reuses the packer's struct ID.
                String structId = getStructIdPacker();
                return parserAuto(request, structId, responStr);
            } else {
                return parse(request, responStr);
            }
        } catch (Exception e) {
            logger.error("发送异常：", e);
            // Any parsing failure becomes a service exception that keeps only the original message
            // text.
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("贴现试算业务出现异常%s。", "AbstractNoteInfoImpl_2", "ebg-note-business", new Object[0]), e.getMessage()));
        }
    }

    /**
     * @param request
     * @param structId
     * @param responStr
     * @return
     * @throws Exception
     */
    public EBBankNoteInfoResponse parserAuto(BankNoteInfoRequest request, String structId, String responStr) throws Exception {
        EBContext context = EBContext.getContext();
        // 设置自动解析code
        if (context.getCodeLess() != null) {
            String bankVersion = context.getBankVersionID();
            CodeLess codeLess = CodeLessService.getInstance().getCodeLessByBankVersionIDAndInterfaceCode(bankVersion, "queryNoteInfo", structId);
            context.setCodeLess(codeLess);
        }
        // 解析响应报文
        BankNoteInfoBody body = ParseNoteUtil.parseInfo(request.getBody(), responStr);
        EBBankNoteInfoResponse response = new EBBankNoteInfoResponse();
        response.setBody(body);
        return response;
    }


}
