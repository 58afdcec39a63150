package kd.ebg.note.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

/** BOCOM new-generation drafts awaiting signature (paged), holdings, draft details with their endorsement history. */
public class BocomDetailTest {

    private static String refusal(Object response) {
        // A refused step's response is its Throwable. Anything else yields "not refused", so
        // contains() fails and shows that text.
        return response instanceof Throwable ? ((Throwable) response).getMessage() : "not refused";
    }

    /** each draft's number and the business codes of its endorsement history */
    private static List<String> drafts(Object response) {
        List<String> list = new ArrayList<>();
        for (JSONObject d : StandIns.details(response)) {
            // Only the number's tail from index 28 is kept. A missing number gives "", so the
            // entry starts with a space, as in "[ 10 03]".
            StringBuilder sides = new StringBuilder(d.getString("noteNo") == null ? "" : d.getString("noteNo").substring(28));
            // A draft without history adds no codes.
            for (Object side : d.getJSONArray("noteSidesInfo") == null ? new JSONArray() : d.getJSONArray("noteSidesInfo")) {
                sides.append(' ').append(((JSONObject) side).getString("businessCode"));
            }
            list.add(sides.toString());
        }
        return list;
    }

    @Test
    public void detailsHoldingsAndHistory() throws Exception {
        JSONObject input = BocomReceivableTest.input("bocom-detail.json");
        List<Object> r = StandIns.run(input);
        // 32 drafts await receipt: the reply reads pages 1-4 (10 a page) and stops on the page totalPage names
        Set<String> awaiting = new HashSet<>();
        for (JSONObject d : StandIns.details(r.get(0))) {
            awaiting.add(d.getString("noteNo"));
        }
        assertEquals(32, awaiting.size());
        // endorsed to the account: each with its history (ZL420102), the payee's receipt so far
        assertEquals("[41 03, 42 03]", drafts(r.get(1)).toString());
        assertTrue(refusal(r.get(2)), refusal(r.get(2)).contains("不支持的业务类型99"));
        // signed in, the two are held, their history (oldest first, as the lists turn the bank's) with the endorsement to the account
        assertEquals("[41 03 10, 42 03 10]", drafts(r.get(5)).toString());
        assertEquals("1", StandIns.body(r.get(5)).getString("keepFlag"));
        // Holdings asked for again within ten minutes are refused.
        assertTrue(refusal(r.get(6)), refusal(r.get(6)).contains("十分钟内只能查询一次"));
        assertEquals("[ 10 03]", drafts(r.get(7)).toString());

        // BOCOM_DC_NOTEBACKINFO=420102: the draft's details give its endorsements only
        input.getJSONObject("context").getJSONObject("config").put("BOCOM_DC_NOTEBACKINFO", "420102");
        // The steps are held before input's steps are replaced, so step 5 and the last step can
        // still be picked.
        JSONArray steps = input.getJSONArray("steps");
        input.put("steps", new JSONArray().fluentAdd(steps.get(steps.size() - 1)));
        assertEquals("[ 10]", drafts(StandIns.run(input).get(0)).toString());

        // holdings the bank refuses (no user number) are refused, not an empty list
        input.getJSONObject("context").getJSONObject("config").put("userNo", "");
        input.getJSONObject("context").getJSONObject("acnt").put("accNo", "310066726018800099999");
        input.put("steps", new JSONArray().fluentAdd(steps.get(5)));
        assertTrue(refusal(StandIns.run(input).get(0)).contains("企业客户号或企业用户号为空"));
    }
}
