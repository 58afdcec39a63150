/*
 * Parses the bank's reply to a receivable-note query and maps the bank's result markers onto note
 * and circulation statuses. If the reply has an error element, every requested note is marked
 * UNKNOWN and parsing stops. Otherwise the inherited parser builds the results, and each sign-in
 * item has its statuses rewritten according to its otherInfo marker and its operation code. Last,
 * any empty sub-range is filled in from the package flag and the original start and end numbers.
 * CEBHelper sets up the connection with this business code before the parent's own configuration.
 */
package kd.ebg.note.banks.ceb.dc.service.codeless.receivable;

import java.util.List;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.ceb.dc.service.CEBHelper;
import kd.ebg.note.business.noteReceivable.atomic.codeless.CodelessAbstractQueryNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;
import org.jdom2.Namespace;

public class QueryReceivableImpl extends CodelessAbstractQueryNoteReceivableImpl {
    @Override
    public int getBatchSize() {
        return 0;
    }

    @Override
    public String getDeveloper() {
        return "dev01";
    }

    @Override
    public String getBizCode() {
        return "b2e016104";
    }

    @Override
    public String getBizDesc() {
        return null;
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        CEBHelper.configFactory(factory, this.getBizCode());
        super.configFactory(factory);
    }

    @Override
    public String getDateStr() {
        return "yyyy-MM-dd";
    }

    @Override
    public List<NoteReceivableInfo> parserUtil(BankNoteReceivableRequest request, String responStr)
            throws Exception {
        List<NoteReceivableInfo> infos = request.getNoteReceivableInfos();

        Element root = JDomUtils.string2Root(responStr, RequestContextUtils.getCharset());
        Namespace ns = root.getNamespace();
        Element error = root.getChild("error", ns);
        // Unlike the issue request, an error here marks the notes UNKNOWN rather than FAIL, using
        // the error text as the message.
        if (error != null) {
            EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.UNKNOWN, "", error.getTextTrim());
            return infos;
        }
        List<NoteReceivableInfo> result = super.parserUtil(request, responStr);
        for (NoteReceivableInfo info : result) {
            // This branch needs a note_signin item that is already SUCCESS and has otherInfo SU00.
            // Operation code "02" gives CS02/TF0101; "03", "10" and "11" give CS03/TF0301; "18"
            // gives CS03/TF0304; "20" gives CS06/TF0501. Any other code leaves the parser's
            // statuses unchanged.
            if (("note_signin".equals(info.getSubBizType())) && (PaymentState.SUCCESS.getId() == info.getStatus().intValue() && "SU00".equals(info.getOtherInfo()))) {
                if ("02".equals(info.getOperationCode())) {
                    info.setNoteStatus("CS02");
                    info.setCirStatus("TF0101");
                } else if ("03".equals(info.getOperationCode())) {
                    info.setNoteStatus("CS03");
                    info.setCirStatus("TF0301");
                } else if ("10".equals(info.getOperationCode())) {
                    info.setNoteStatus("CS03");
                    info.setCirStatus("TF0301");
                } else if ("11".equals(info.getOperationCode())) {
                    info.setNoteStatus("CS03");
                    info.setCirStatus("TF0301");
                } else if ("18".equals(info.getOperationCode())) {
                    info.setNoteStatus("CS03");
                    info.setCirStatus("TF0304");
                } else if ("20".equals(info.getOperationCode())) {
                    info.setNoteStatus("CS06");
                    info.setCirStatus("TF0501");
                }
            } else if ("note_signin".equals(info.getSubBizType()) && "SU01".equals(info.getOtherInfo())) {
                if ("02".equals(info.getOperationCode())) {
                    info.setNoteStatus("CS01");
                    info.setCirStatus("TF0101");
                } else if ("03".equals(info.getOperationCode())) {
                    info.setNoteStatus("CS02");
                    info.setCirStatus("TF0101");
                } else if ("10".equals(info.getOperationCode())) {
                    info.setNoteStatus("CS03");
                    info.setCirStatus("TF0301");
                } else if ("20".equals(info.getOperationCode())) {
                    info.setNoteStatus("CS03");
                    info.setCirStatus("TF0301");
                }
            }


            // Runs for every result whatever its type or status, and keeps a sub-range the parser
            // already set.
            if (StringUtils.isEmpty(info.getSubRange())) {
                // A package flag of "0" sets the range to "0". Any other flag joins the original
                // numbers with a comma, so start 1 and end 100 give "1,100".
                if ("0".equals(info.getGrdBag())) {
                    info.setSubRange("0");
                } else {
                    info.setSubRange(info.getOrgStartNo() + ',' + info.getOrgEndNo());
                }
            }

        }

        return result;
    }
}
