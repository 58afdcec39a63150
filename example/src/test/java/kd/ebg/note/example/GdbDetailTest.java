package kd.ebg.note.example;

import static kd.ebg.note.example.StandIns.body;
import static kd.ebg.note.example.StandIns.details;
import static kd.ebg.note.example.StandIns.payable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

/** GDB draft queries: awaiting the account's signature, holdings, a draft's face with its endorsements, in each generation. */
public class GdbDetailTest {

    /**
     * Puts the batch id in both places the step carries it, the step itself and its request body,
     * with a count of 12 to match the 12 details that pagingStopsOnTheLastPage builds.
     */
    private static void batch(JSONObject step, String batch, String total) {
        JSONObject body = step.getJSONObject("request").getJSONObject("body");
        step.put("batchSeqId", batch);
        body.put("batchSeqId", batch);
        body.put("totalCount", 12);
        body.put("totalAmount", total);
    }

    /**
     * Collects the noteNo of each detail into a set, so the size counts distinct drafts.
     */
    private static Set<String> noteNos(Object response) {
        Set<String> set = new HashSet<>();
        for (JSONObject d : details(response)) {
            set.add(d.getString("noteNo"));
        }
        return set;
    }

    @Test
    public void awaitingHoldingsAndFaceWithEndorsements() throws Exception {
        // The list holds the response or exception of each step in order, followed by the printed
        // text.
        List<Object> r = StandIns.runThenPrinted(GdbPayableTest.input("gdb-detail.json"));
        String d1 = payable("GDN1", 1).getBillNo();
        String d2 = payable("GDN1", 2).getBillNo();
        // the two drafts whose acceptance waits for this account, with who asked
        assertEquals(new HashSet<>(Arrays.asList(d1, d2)), noteNos(r.get(3)));
        // The applicant on the awaiting list is the input's own account, GdbPayableTest.ACCT.
        assertEquals(GdbPayableTest.ACCT, details(r.get(3)).get(0).getString("applicantAcNo"));
        // holdings leave out the revoked draft (CS05), all on one page
        assertTrue(noteNos(r.get(4)).containsAll(Arrays.asList(d1, d2)));
        // Draft 3 of GDN1 was revoked, so it must be left out of the holdings.
        assertTrue(!noteNos(r.get(4)).contains(payable("GDN1", 3).getBillNo()));
        assertEquals("1", body(r.get(4)).getString("keepFlag"));
        // String.valueOf lets these checks read the message whether the step returned a response
        // or an exception.
        assertTrue(String.valueOf(r.get(5)).contains("同一账号十分钟内只能查询一次"));
        assertTrue(String.valueOf(r.get(6)).contains("2005 业务类型[99]错误"));
        // the face of a draft this account endorsed, with that endorsement
        JSONObject face = details(r.get(16)).get(0);
        assertEquals(payable("GDN4", 1).getBillNo(), face.getString("noteNo"));
        JSONArray sides = face.getJSONArray("noteSidesInfo");
        assertEquals(1, sides.size());
        assertEquals("ET05", sides.getJSONObject(0).getString("resv2"));
        assertEquals("10", sides.getJSONObject(0).getString("businessCode"));
        assertEquals(GdbPayableTest.ACCT, sides.getJSONObject(0).getString("initiatorAcNo"));
        assertEquals("6222000000000000022", sides.getJSONObject(0).getString("opponentAcNo"));
        // old-generation holdings, through the old pretreat
        assertEquals(new HashSet<>(Arrays.asList(payable("GDO1", 1).getBillNo(), payable("GDO1", 2).getBillNo())), noteNos(r.get(18)));
    }

    /** 12 drafts of another account wait for its acceptance: pages of 10, fetched until lastPageFlag Y; holdings page by page */
    @Test
    public void pagingStopsOnTheLastPage() throws Exception {
        String acct = "9550880012345600202";
        JSONObject input = GdbPayableTest.input("gdb-detail.json");
        // The context's account is replaced, and each register detail below names it as acceptor,
        // so all 12 drafts await this account's acceptance.
        input.getJSONObject("context").getJSONObject("acnt").put("accNo", acct);
        JSONArray steps = input.getJSONArray("steps");
        JSONObject register = steps.getJSONObject(0);
        JSONArray details = register.getJSONObject("request").getJSONObject("body").getJSONArray("details");
        JSONObject accept = steps.getJSONObject(1);
        JSONArray accepts = accept.getJSONObject("request").getJSONObject("body").getJSONArray("details");
        JSONObject template = details.getJSONObject(0);
        JSONObject acceptTemplate = accepts.getJSONObject(0);
        // The templates are taken before the arrays are cleared; each clone then gets its own
        // detail id.
        details.clear();
        accepts.clear();
        for (int i = 1; i <= 12; i++) {
            JSONObject d = (JSONObject) template.clone();
            d.put("detailSeqID", "GPG1-" + i);
            d.put("acceptorAccNo", acct);
            details.add(d);
            JSONObject a = (JSONObject) acceptTemplate.clone();
            a.put("detailSeqID", "GPG2-" + i);
            // Each accept points to the bill number stored for the matching register detail, i = 1
            // giving GPG1/GPG1-1.
            a.put("billNo", "${billNo:GPG1/GPG1-" + i + "}");
            accepts.add(a);
        }
        // Twelve times the template's amount; for example, an amount of 100000.00 gives
        // 1200000.00.
        String total = new BigDecimal(template.getString("amount")).multiply(new BigDecimal(12)).toPlainString();
        batch(register, "GPG1", total);
        batch(accept, "GPG2", total);
        // A JSON round trip makes a separate copy, so setting pageNum 2 leaves step 4's page 1
        // untouched.
        JSONObject hold2 = JSON.parseObject(steps.getJSONObject(4).toJSONString());
        hold2.getJSONObject("request").getJSONObject("body").put("pageNum", 2);
        JSONArray run = new JSONArray();
        run.add(register);
        run.add(accept);
        run.add(steps.get(3));   // awaiting acceptance: page 1 (lastPageFlag N) and page 2 (Y)
        run.add(steps.get(4));   // holdings page 1
        run.add(hold2);          // holdings page 2
        input.put("steps", run);
        List<Object> r = StandIns.runThenPrinted(input);

        // Twelve distinct drafts are only reached if the awaiting query read both page 1 and page
        // 2.
        assertEquals(12, noteNos(r.get(2)).size());
        assertEquals(10, details(r.get(3)).size());
        // Page 1 of the holdings has 10 rows and keepFlag "0"; page 2 has the remaining 2 and
        // keepFlag "1".
        assertEquals("0", body(r.get(3)).getString("keepFlag"));
        assertEquals(2, details(r.get(4)).size());
        assertEquals("1", body(r.get(4)).getString("keepFlag"));
    }

    /** a draft endorsed back and forth 12 times between this account and another: its history comes in two pages, every row kept */
    @Test(timeout = 120000)
    public void historyOfTwoPages() throws Exception {
        // Renaming GDN to GHP gives this run batch ids apart from the ones the first test stores.
        JSONObject input = JSON.parseObject(GdbPayableTest.input("gdb-detail.json").toJSONString().replace("GDN", "GHP"));
        // A copy of the context whose account is the counterpart, so that the second Example acts
        // for that account.
        JSONObject other = JSON.parseObject(input.getJSONObject("context").toJSONString());
        other.getJSONObject("acnt").put("accNo", "6222000000000000022");
        Example[] accounts = {new Example(input.getJSONObject("context"), System.out), new Example(other, System.out)};
        // Steps 7 to 13 bring in drafts this account holds and endorse the GHP4 draft to the other
        // account, which is the first endorsement.
        for (Object step : input.getJSONArray("steps").subList(7, 14)) { // drafts this account holds, endorsed to the other
            accounts[0].run((JSONObject) step);
        }
        // In the template, %1 is the batch number, %2 is signin or endorse, and %3 is the endorsee
        // account, which is empty on a signin.
        String endorse = "{\"method\":\"NoteReceivableMethod\",\"batchSeqId\":\"GHE%1$d\",\"request\":{\"header\":{\"bizType\":\"noteReceivable\","
                + "\"subBizType\":\"note_%2$s\",\"customId\":\"demo\",\"currency\":\"CNY\"},\"body\":{\"batchSeqId\":\"GHE%1$d\",\"totalCount\":1,"
                + "\"totalAmount\":\"100000.00\",\"details\":[{\"detailSeqID\":\"GHE%1$d-1\",\"isNewECDS\":\"0\",\"draftType\":\"AC01\","
                + "\"dueDate\":\"2027-06-10\",\"billNo\":\"${billNo:GHP4/GHP4-1}\",\"oppAmount\":\"100000.00\",\"oppAccNo\":\"%3$s\","
                + "\"oppAccName\":\"背书方\",\"oppBankName\":\"广发银行广州分行\",\"oppCnapsCode\":\"306581000003\",\"transferFlag\":\"EM00\","
                + "\"operationCode\":\"10\",\"otherInfo\":\"SU00\"}]}}}";
        String[] accNos = {GdbPayableTest.ACCT, "6222000000000000022"};
        // Trace: i = 1 has the other account sign GHE2 and endorse GHE3 to ACCT; i = 2 has this
        // account sign GHE4 and endorse GHE5 to the other. The roles alternate up to i = 11, which
        // endorses GHE23 to ACCT. That gives 11 endorsements here plus the earlier one, 12 in all.
        for (int i = 1; i <= 11; i++) { // each endorse signed in by the account it names
            accounts[i % 2].run(JSON.parseObject(String.format(endorse, 2 * i, "signin", "")));
            accounts[i % 2].run(JSON.parseObject(String.format(endorse, 2 * i + 1, "endorse", accNos[(i + 1) % 2])));
        }
        // This account signs in the last endorse, so it holds the draft when it queries the face.
        accounts[0].run(JSON.parseObject(String.format(endorse, 24, "signin", "")));
        JSONObject face = details(accounts[0].run(input.getJSONArray("steps").getJSONObject(16))).get(0);
        // All 12 endorsements must come back, although the history arrives as two pages.
        assertEquals(12, face.getJSONArray("noteSidesInfo").size());
    }
}
