/*
 * Sends B2E XML messages over HTTP to the bank's /B2EC/E2BServlet path and interprets the replies
 * for note queries. It relies on AbstractImpl for the connection factory, connections, streams and
 * the send and recv helpers, and configFactory sets the request URI. sendAndRecvMsg posts a string
 * built elsewhere. sendAndRecvMsg0114 and sendAndRecvMsg0116 build b2e0114 and b2e0116 requests
 * with a token borrowed from LoginAccessManager and send them; the 0116 variant also parses its
 * reply immediately. The two parsers decide whether a bank record matches by comparing a memo
 * field in the reply with a sequence supplied by the caller.
 */
package kd.ebg.note.banks.boc.net.service.note.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.impl.AbstractImpl;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.boc.net.service.BocNetUtils;
import kd.ebg.note.banks.boc.net.service.Packer;
import kd.ebg.note.banks.boc.net.service.login.LoginAccess;
import kd.ebg.note.banks.boc.net.service.login.LoginAccessManager;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

public class NoteSendMsgHelper extends AbstractImpl {


    /**
     * Opens a new connection on every call and sends msg unchanged. Try-with-resources closes the
     * input stream before the output stream. Any failure, including an IOException, is rethrown as
     * a service exception.
     */
    public String sendAndRecvMsg(String msg) {
        try {
            ConnectionFactory factory = getConnectionFactory();
            // The GBK charset header is set on the factory before the connection is obtained from
            // it.
            factory.setHttpHeader("Content-Type", "charset=GBK");

            IConnection conn = getConnection(factory);
            openConnection(conn);

            try (OutputStream outputStream = getOutputStream(conn)) {
                send(outputStream, msg);
                try (InputStream inputStream = getInputStream(conn)) {
                    return recv(inputStream);
                }
            }
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    /**
     * Builds, sends and receives a b2e0114 request and returns the raw reply, which is meant for
     * parseMsgForRev. The connection is opened before the login lock is taken, so a failure to
     * open never holds the lock. The outer finally releases the lock on every path after that
     * point.
     */
    public String sendAndRecvMsg0114(String msgseq, String transtype, String actacn) {
        ConnectionFactory factory = this.getConnectionFactory();
        factory.setHttpHeader("Content-Type", "charset=GBK");
        IConnection conn = this.getConnection(factory);
        this.openConnection(conn);
        String rsp = null;

        String result;
        LoginAccess la=LoginAccessManager.searchLock();
        try {
            OutputStream outputStream = this.getOutputStream(conn);
            // The outputError and inputError variables and their finally blocks close each stream
            // the way try-with-resources does. An error from close is added as suppressed to the
            // first error instead of replacing it.
            Throwable outputError = null;

            try {
                String token = la.getToken();
                Element root = BocNetUtils.createRoot();
                Element head = JDomUtils.addChild(root, "head");
                JDomUtils.addChild(head, "termid", RequestContextUtils.getBankParameterValue("termid"));
                JDomUtils.addChild(head, "trnid", Packer.getTrnid());
                JDomUtils.addChild(head, "custid", RequestContextUtils.getBankParameterValue("custid"));
                JDomUtils.addChild(head, "cusopr", RequestContextUtils.getBankParameterValue("cusopr"));
                JDomUtils.addChild(head, "trncod", "b2e0114");
                JDomUtils.addChild(head, "token", token);
                Element trans = JDomUtils.addChild(root, "trans");
                Element trn = JDomUtils.addChild(trans, "trn-b2e0114-rq");
                Element rq = JDomUtils.addChild(trn, "b2e0114-rq");
                JDomUtils.addChild(rq, "ibknum", "");
                JDomUtils.addChild(rq, "actacn", actacn);
                JDomUtils.addChild(rq, "msgseq", msgseq);
                JDomUtils.addChild(rq, "transtype", transtype);

                String msg = JDomUtils.root2String(root, RequestContextUtils.getCharset());
                this.send(outputStream, msg);

                try {
                    InputStream inputStream = this.getInputStream(conn);
                    Throwable inputError = null;

                    try {
                        rsp = this.recv(inputStream);
                    } catch (Throwable recvError) {
                        inputError = recvError;
                        throw recvError;
                    } finally {
                        if (inputStream != null) {
                            if (inputError != null) {
                                try {
                                    inputStream.close();
                                } catch (Throwable closeError) {
                                    inputError.addSuppressed(closeError);
                                }
                            } else {
                                inputStream.close();
                            }
                        }

                    }
                } catch (IOException ioException) {
                    throw new EBServiceException(ioException);
                }
                // result is only assigned after a reply has been read, so every failure path exits
                // by exception before this point.
                result = rsp;
            } catch (Throwable sendError) {
                outputError = sendError;
                throw sendError;
            } finally {
                if (outputStream != null) {
                    if (outputError != null) {
                        try {
                            outputStream.close();
                        } catch (Throwable closeError) {
                            outputError.addSuppressed(closeError);
                        }
                    } else {
                        outputStream.close();
                    }
                }

            }
        } catch (IOException ioException) {
            throw EBExceiptionUtil.serviceException(ioException);
        }finally {
            la.unavailableRelease();
        }

        return result;
    }

    /**
     * Returns the trimmed bacflg text when both status codes are B001 and the memo for the given
     * type equals sequence; otherwise it returns "noMatch". For example, type "note_pledge"
     * compares pawninfo/cpapmemo with sequence. Only endorse memos are trimmed, so trailing spaces
     * in the other memo fields prevent a match.
     */
    public String parseMsgForRev(String rsp, String sequence,String type) {
        Element root = JDomUtils.string2Root(rsp, RequestContextUtils.getCharset());
        Element trans = root.getChild("trans");
        Element trn = trans.getChild("trn-b2e0114-rs");
        Element status = trn.getChild("status");
        String rspcod = status.getChildTextTrim("rspcod");
        status.getChildTextTrim("rspmsg");

        // The token check runs before the outer status test, so it receives every response code.
        LoginAccessManager.searchLock().checkTokenValid(rspcod);
        if (!"B001".equals(rspcod)) {
            return "noMatch";
        } else {
            Element rs = trn.getChild("b2e0114-rs");
            List<Element> statusList = rs.getChildren("status");
            // Only the first status element inside b2e0114-rs is checked; a reply with none throws
            // IndexOutOfBoundsException.
            Element firstStatus = statusList.get(0);
            String anotherRspcod = firstStatus.getChildTextTrim("rspcod");
            String memo=null;
            if (!"B001".equals(anotherRspcod)) {
                return "noMatch";
            } else {
                if (type.equals("note_endorse")){
                    Element endorseinfo = rs.getChild("endorseinfo");
                     memo = endorseinfo.getChildTextTrim("edmemo");
                } else if (type.equals("note_discount")){
                    Element txinfo = rs.getChild("txinfo");
                     memo = txinfo.getChildText("txmemo");
                } else if (type.equals("present_payment")){
                    Element payinfo = rs.getChild("payinfo");
                     memo = payinfo.getChildText("reqmemo");
                } else if (type.equals("note_pledge")){
                    Element payinfo = rs.getChild("pawninfo");
                     memo = payinfo.getChildText("cpapmemo");
                } else {
                    throw EBExceiptionUtil.serviceException(ResManager.loadKDString("应收票据同步，未知的交易类型。", "NoteSendMsgHelper_0", "ebg-note-banks-boc-net", new Object[0]));
                }

                String bacflg = rs.getChildTextTrim("bacflg");

                // sequence must not be null, because equals is called on it. A memo that is
                // missing or null simply yields "noMatch".
                if (sequence.equals(memo)){
                    return bacflg;
                }

                return "noMatch";
            }
        }
    }



    @Override
    public void configFactory(ConnectionFactory factory) {
        factory.setUri("/B2EC/E2BServlet");
    }

    /**
     * Only the first element of infos is used; an empty list throws IndexOutOfBoundsException.
     * transtype is built by prefixing "0" to the operation code, so operation code "5" is sent as
     * "05". The reply is parsed at once and the parseMsg0116 result is returned.
     */
    public String sendAndRecvMsg0116(List<NoteReceivableInfo> infos,String msgseq) {


        ConnectionFactory factory = this.getConnectionFactory();
        factory.setHttpHeader("Content-Type", "charset=GBK");

        IConnection conn = this.getConnection(factory);
        this.openConnection(conn);

        LoginAccess la=LoginAccessManager.searchLock();

        try {
            OutputStream outputStream = this.getOutputStream(conn);
            Throwable outputError = null;
            try {
                String token = la.getToken();
                Element root = BocNetUtils.createRoot();
                Element head = JDomUtils.addChild(root, "head");
                JDomUtils.addChild(head, "termid", RequestContextUtils.getBankParameterValue("termid"));
                JDomUtils.addChild(head, "trnid", Packer.getTrnid());
                JDomUtils.addChild(head, "custid", RequestContextUtils.getBankParameterValue("custid"));
                JDomUtils.addChild(head, "cusopr", RequestContextUtils.getBankParameterValue("cusopr"));
                JDomUtils.addChild(head, "trncod", "b2e0116");
                JDomUtils.addChild(head, "token", token);
                Element trans = JDomUtils.addChild(root, "trans");
                Element trn = JDomUtils.addChild(trans, "trn-b2e0116-rq");
                Element rq = JDomUtils.addChild(trn, "b2e0116-rq");
                JDomUtils.addChild(rq, "ibknum", "");
                JDomUtils.addChild(rq, "actacn", infos.get(0).getDrawerAccNo());
                JDomUtils.addChild(rq, "msgseq", msgseq);
                // If the operation code is null, the transtype text becomes "0null".
                JDomUtils.addChild(rq, "transtype", "0"+infos.get(0).getOperationCode());

                String msg = JDomUtils.root2String(root, RequestContextUtils.getCharset());
                this.send(outputStream, msg);

                try {
                    InputStream inputStream = this.getInputStream(conn);
                    Throwable inputError = null;
                    try {
                        String rec = this.recv(inputStream);
                        // The return happens inside the try, but the finally blocks still close
                        // both streams and release the login lock before the value reaches the
                        // caller.
                        return this.parseMsg0116(rec,infos.get(0).getSequence());
                    } catch (Throwable recvError) {
                        inputError = recvError;
                        throw recvError;
                    } finally {
                        if (inputStream != null) {
                            if (inputError != null) {
                                try {
                                    inputStream.close();
                                } catch (Throwable closeError) {
                                    inputError.addSuppressed(closeError);
                                }
                            } else {
                                inputStream.close();
                            }
                        }
                    }
                } catch (IOException ioException) {
                    throw EBExceiptionUtil.serviceException(ioException);
                }
            } catch (Throwable sendError) {
                outputError = sendError;
                throw sendError;
            } finally {
                if (outputStream != null) {
                    if (outputError != null) {
                        try {
                            outputStream.close();
                        } catch (Throwable closeError) {
                            outputError.addSuppressed(closeError);
                        }
                    } else {
                        outputStream.close();
                    }
                }

            }
        } catch (IOException ioException) {
            throw EBExceiptionUtil.serviceException(ioException);
        }finally {
            la.unavailableRelease();
        }
    }

    /**
     * Returns null when the outer rspcod is not B001, after the token check has run. Otherwise it
     * returns "Match" when the trimmed bacmemo equals sequence and "notMatch" when it does not.
     * That spelling differs from the "noMatch" returned by parseMsgForRev, so callers must compare
     * against the right literal. A missing b2e0116-rs element throws NullPointerException.
     */
    public String parseMsg0116(String rsp,String sequence){
        Element root = JDomUtils.string2Root(rsp, RequestContextUtils.getCharset());
        Element trans = root.getChild("trans");
        Element trn=trans.getChild("trn-b2e0116-rs");
        Element status = trn.getChild("status");
        String rspcod = status.getChildTextTrim("rspcod");
        LoginAccessManager.searchLock().checkTokenValid(rspcod);
        if(!"B001".equals(rspcod)){
            return null;
        }
        Element rs=trn.getChild("b2e0116-rs");
        rs.getChildren("status");
        String memo=rs.getChildTextTrim("bacmemo");
        if (sequence.equals(memo)){
            return "Match";
        }
        return "notMatch";
    }
}
