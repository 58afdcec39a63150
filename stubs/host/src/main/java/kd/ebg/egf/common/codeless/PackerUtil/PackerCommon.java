// Stand-in for the gateway's codeless engine packer, written from its callers in this project:
// packs the field maps into one simple message (see CodeLessMessage), JSON or XML as the bank version's codeless config says,
// with the bank login config values that the config maps into the Head.
package kd.ebg.egf.common.codeless.PackerUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.ebg.egf.common.codeless.CodeLessMessage;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.service.codeless.CodeLessService;

public class PackerCommon {

    public static String packerCommon(List<Map<String, String>> dataList, Map<String, String> map, String structId, String bizName) {
        String bankVersionID = EBContext.getContext().getBankVersionID();
        boolean json = CodeLessService.getInstance().isJsonMessage(bankVersionID);
        Map<String, String> head = new HashMap<>(map);
        for (String name : CodeLessService.getInstance().getHeadParameters(bankVersionID)) {
            head.put(name, RequestContextUtils.getBankParameterValue(name));
        }
        return CodeLessMessage.write(json, CodeLessMessage.head(structId, bizName, head), dataList);
    }
}
