// Stand-in for the gateway's codeless config service, written from its callers in this project.
// Its config is kept in memory: the detail query interfaces page (first page "1"), the others do not;
// the bank versions listed in JSON_VERSIONS exchange the codeless message as JSON, the others as XML;
// HEAD_PARAMETERS names the bank login config values that a bank version's config maps into each message's Head.
package kd.ebg.egf.common.framework.service.codeless;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.ebg.egf.common.model.codeless.CodeLess;

public class CodeLessService {

    private static final CodeLessService INSTANCE = new CodeLessService();

    private static final Set<String> PAGED_INTERFACES = new HashSet<>(Arrays.asList("queryNoteDetail"));
    private static final Set<String> JSON_VERSIONS = new HashSet<>(Arrays.asList("GDB_DC"));
    private static final Map<String, List<String>> HEAD_PARAMETERS = Collections.singletonMap("GDB_DC",
            Arrays.asList("cst_no", "OPERATOR", "PASSWORD", "APP_ID", "MAC_ADD"));

    private final Map<String, CodeLess> store = new ConcurrentHashMap<>();

    public static CodeLessService getInstance() {
        return INSTANCE;
    }

    public CodeLess getCodeLessByBankVersionIDAndInterfaceCode(String bankVersionID, String structId) {
        return getCodeLessByBankVersionIDAndInterfaceCode(bankVersionID, "", structId);
    }

    public CodeLess getCodeLessByBankVersionIDAndInterfaceCode(String bankVersionID, String interfaceCode, String structId) {
        String key = bankVersionID + "|" + interfaceCode + "|" + structId;
        return store.computeIfAbsent(key, k -> {
            CodeLess codeLess = new CodeLess();
            codeLess.setNeedPage(PAGED_INTERFACES.contains(interfaceCode));
            codeLess.setFirstPage("1");
            return codeLess;
        });
    }

    /** The bank login config values that go into the Head of the bank version's codeless messages. */
    public List<String> getHeadParameters(String bankVersionID) {
        return HEAD_PARAMETERS.getOrDefault(bankVersionID, Collections.emptyList());
    }

    /** Whether the bank version's codeless message is JSON (else XML). */
    public boolean isJsonMessage(String bankVersionID) {
        return JSON_VERSIONS.contains(bankVersionID);
    }
}
