/*
 * Keeps one LoginAccess per customer, bank version and bank login, created on first use and shared
 * by later requests.
 */
package kd.ebg.note.banks.boc.net.service.login;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.ebg.egf.common.context.EBContext;

/**
 * 各银行登录的签到会话
 */
public class LoginAccessManager {

    private static final Map<String, LoginAccess> ACCESSES = new ConcurrentHashMap<>();

    /** 当前银行登录的签到会话，同一登录的请求共用其令牌 */
    public static LoginAccess searchLock() {
        EBContext context = EBContext.getContext();
        // Example: customer C1, version V1 and login L1 give the key "C1|V1|L1".
        String key = context.getCustomID() + "|" + context.getBankVersionID() + "|" + context.getBankLoginID();
        return ACCESSES.computeIfAbsent(key, k -> new LoginAccess());
    }
}
