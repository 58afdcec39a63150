// Stand-in for the gateway framework's bank account service, written from its callers in this project.
// Accounts are kept in memory, shared by the whole process; EBContext.setContext registers the context's account.
package kd.ebg.egf.common.framework.service.acnt;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import kd.ebg.egf.common.model.bank.BankAcnt;

public class BankAcntService {

    private static final BankAcntService INSTANCE = new BankAcntService();

    private final Map<String, BankAcnt> acnts = new ConcurrentHashMap<>();

    public static BankAcntService getInstance() {
        return INSTANCE;
    }

    public void saveIfAbsent(String customID, BankAcnt acnt) {
        acnts.putIfAbsent(storeKey(customID, acnt.getAccNo()), acnt);
    }

    public BankAcnt selectByCustomIDAndAccNo(String accNo, String customID) {
        return acnts.get(storeKey(customID, accNo));
    }

    public BankAcnt selectByAccNo(String accNo) {
        for (BankAcnt acnt : acnts.values()) {
            if (Objects.equals(accNo, acnt.getAccNo())) {
                return acnt;
            }
        }
        return null;
    }

    private static String storeKey(String customID, String accNo) {
        return customID + "|" + accNo;
    }
}
