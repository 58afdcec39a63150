package kd.ebg.note.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.note.banks.ccb.ccip.service.news.payable.accept.AcceptImpl;
import kd.ebg.note.banks.ccb.ccip.service.news.payable.cancle.QueryCancleImpl;
import kd.ebg.note.banks.ccb.ccip.service.note.detail.NoteDetailImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;
import org.jdom2.output.XMLOutputter;
import org.junit.Before;
import org.junit.Test;

/** The rules CCB CCIP's parsers rest on, on the front's and the bank's answers as the stand-in gives them. */
public class CcipParserRulesTest {

    @Before
    public void context() {
        // JUnit runs this before every test, so each parse call runs under a CCB_CCIP context
        // whose bank parameters set charset to UTF-8.
        EBContext.setContext(EBContext.builder().customID("demo").bankVersionID("CCB_CCIP").bankLoginID("ccip-login-1")
                .bankParameters(Collections.singletonMap("charset", "UTF-8")).build());
    }

    /** the front's answer carrying the bank's Transaction with the given status, TOTAL_PAGE 2 and response rows */
    private static String answer(String retCode, String status, Element... rows) {
        // The response code is "E" plus the status, so status "01" gives "E01". TOTAL_PAGE is
        // always 2, and pagingStopsAfterTheLastPage depends on that.
        Element header = new Element("Transaction_Header").addContent(new Element("SYS_TX_STATUS").setText(status))
                .addContent(new Element("SYS_RESP_CODE").setText("E" + status)).addContent(new Element("SYS_RESP_DESC").setText("bank says"))
                .addContent(new Element("TOTAL_PAGE").setText("2"));
        Element response = new Element("response");
        for (Element row : rows) {
            response.addContent(row);
        }
        Element bank = new Element("Transaction").addContent(header).addContent(new Element("Transaction_Body").addContent(response));
        // The Transaction is serialized and set as BANKMSG text, so the outputter escapes its
        // markup. The parser has to read a second document out of that text. RETMSG is left empty.
        Element front = new Element("Front").addContent(new Element("RETCODE").setText(retCode)).addContent(new Element("RETMSG"))
                .addContent(new Element("BANKMSG").setText(new XMLOutputter().outputString(bank)));
        return new XMLOutputter().outputString(front);
    }

    /**
     * Txn_SN matches a draft's bank serial number as set by drafts(), and TRN_ST_CD carries the
     * bank's processing code for that draft.
     */
    private static Element row(String sn, String trnStatus) {
        return new Element("Rslt_GRP").addContent(new Element("Txn_SN").setText(sn)).addContent(new Element("TRN_ST_CD").setText(trnStatus));
    }

    /**
     * Drafts get serial numbers "1" to count, so result rows can name them by Txn_SN.
     */
    private static BankNotePayableRequest drafts(int count) {
        List<NotePayableInfo> infos = new ArrayList<>();
        for (int n = 1; n <= count; n++) {
            NotePayableInfo info = new NotePayableInfo();
            info.setBankSerialNo(String.valueOf(n));
            infos.add(info);
        }
        BankNotePayableRequest request = new BankNotePayableRequest();
        request.setNotePayableInfoList(infos);
        return request;
    }

    /**
     * Only the first states.length drafts are compared, by status id, with each draft's bank
     * message shown on failure.
     */
    private static void assertStates(BankNotePayableRequest request, PaymentState... states) {
        for (int i = 0; i < states.length; i++) {
            assertEquals(request.getNotePayableInfoList().get(i).getBankMsg(), (long) states[i].getId(),
                    (long) request.getNotePayableInfoList().get(i).getStatus());
        }
    }

    @Test
    public void submitIsFailWhenTheBankRefusesUnknownWhenUncertainAndAnErrorWhenTheFrontFails() {
        BankNotePayableRequest refused = drafts(2);
        // RETCODE 0000 with bank status "01": the front succeeded but the bank refused, so both
        // drafts are expected to be FAIL.
        new AcceptImpl().parse(refused, answer("0000", "01"));
        assertStates(refused, PaymentState.FAIL, PaymentState.FAIL);
        BankNotePayableRequest uncertain = drafts(1);
        new AcceptImpl().parse(uncertain, answer("0000", "02"));
        assertStates(uncertain, PaymentState.UNKNOWN);
        BankNotePayableRequest taken = drafts(1);
        // A Btch_No in the response is expected to end up as the draft's obssid.
        new AcceptImpl().parse(taken, answer("0000", "00", new Element("Btch_No").setText("B1")));
        assertStates(taken, PaymentState.SUBMITED);
        assertEquals("B1", taken.getNotePayableInfoList().get(0).getObssid());
        // RETCODE 9001 must raise EBServiceException naming the code, and reaching the next line
        // means parse returned normally.
        try {
            new AcceptImpl().parse(drafts(1), answer("9001", "00"));
            throw new AssertionError("a failed front answer must not be read as the bank's");
        } catch (EBServiceException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("9001"));
        }
    }

    @Test
    public void resultStatesFollowTheProcessingCodeAndAFailedQueryLeavesThemUnknown() {
        BankNotePayableRequest request = drafts(5);
        // Traced by serial number: 12 gives SUCCESS, 04 gives SUBMITED, 22 and 15 give FAIL, and
        // the unlisted 99 gives UNKNOWN.
        new QueryCancleImpl().parse(request, answer("0000", "00", row("1", "12"), row("2", "04"), row("3", "22"), row("4", "15"), row("5", "99")));
        assertStates(request, PaymentState.SUCCESS, PaymentState.SUBMITED, PaymentState.FAIL, PaymentState.FAIL, PaymentState.UNKNOWN);
        BankNotePayableRequest failedQuery = drafts(1);
        // When the query itself fails with status 01, the draft stays UNKNOWN instead of FAIL.
        new QueryCancleImpl().parse(failedQuery, answer("0000", "01"));
        assertStates(failedQuery, PaymentState.UNKNOWN);
    }

    @Test
    public void pagingStopsAfterTheLastPage() {
        String twoPages = answer("0000", "00");
        assertFalse(new NoteDetailImpl().isLastPage(twoPages, "2")); // page 1 read, page 2 to come
        // A next page of "3" is past TOTAL_PAGE 2, so paging ends.
        assertTrue(new NoteDetailImpl().isLastPage(twoPages, "3"));
    }
}
