/*
 * Holds one sign-in token per session behind a ReentrantLock. getToken locks, waits out the
 * five-second gap since the last release when that limit is configured, and signs in with b2e0001
 * if no token is held. It returns with the lock still held. unavailableRelease stamps the release
 * time and unlocks, and checkTokenValid drops the token on B011.
 */
package kd.ebg.note.banks.boc.net.service.login;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.locks.ReentrantLock;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.boc.net.BankBusinessConfig;
import kd.ebg.note.banks.boc.net.service.Packer;
import kd.ebg.note.banks.boc.net.service.note.util.NoteSendMsgHelper;

import org.jdom2.Element;

/**
 * 一个银行登录的签到会话：签到（b2e0001）取得令牌，之后的报文都带此令牌；银行答令牌失效时作废，下次取令牌时重新签到。
 * 取令牌时占用会话，报文组好后释放；银行限制两次调用间隔5秒时（BankBusinessConfig），释放后5秒内不再占用。
 */
public class LoginAccess {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(LoginAccess.class);

    /** 银行应答码：令牌失效（已超时或未签到） */
    private static final String TOKEN_INVALID = "B011";

    private static final long INTERVAL_MILLIS = 5000L;

    private final ReentrantLock lock = new ReentrantLock();

    private volatile String token;

    /**
     * This is zero until the first release, so the first getToken computes a negative wait and
     * does not sleep.
     */
    private volatile long releasedAt;

    /** 占用会话（由调用方 unavailableRelease 释放）并返回令牌，尚无有效令牌时先签到 */
    public String getToken() {
        lock.lock();
        // Example: released at 10000 ms and now 12000 ms gives wait = 10000 + 5000 - 12000 = 3000
        // ms of sleep.
        long wait = releasedAt + INTERVAL_MILLIS - System.currentTimeMillis();
        if (wait > 0 && BankBusinessConfig.has5sInterval()) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                // The lock is still held when this throws, so callers must release in finally.
                throw EBExceiptionUtil.serviceException(e);
            }
        }
        if (token == null) {
            // Sign-in runs while the lock is held, so concurrent callers of the same session wait
            // instead of each signing in.
            token = login();
        }
        return token;
    }

    /** 释放本线程占用的会话 */
    public void unavailableRelease() {
        if (lock.isHeldByCurrentThread()) {
            // The time is recorded before unlocking, so the next holder already sees it when it
            // computes its wait.
            releasedAt = System.currentTimeMillis();
            lock.unlock();
        }
    }

    /** 银行应答令牌失效时作废令牌，下次取令牌时重新签到 */
    public void checkTokenValid(String rspcod) {
        if (TOKEN_INVALID.equals(rspcod)) {
            logger.info("中行网银令牌已失效，下次请求重新签到");
            token = null;
        }
    }

    private String login() {
        Element root = Packer.getHeader("", "b2e0001");
        Element trans = JDomUtils.addChild(root, "trans");
        Element rq = JDomUtils.addChild(JDomUtils.addChild(trans, "trn-b2e0001-rq"), "b2e0001-rq");
        JDomUtils.addChild(rq, "custdt", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
        JDomUtils.addChild(rq, "oprpwd", RequestContextUtils.getBankParameterValue("oprpwd"));
        String rsp = new NoteSendMsgHelper().sendAndRecvMsg(JDomUtils.root2String(root, RequestContextUtils.getCharset()));
        try {
            return new LoginParser().parseLogin(rsp);
        } catch (EBServiceException e) {
            throw e;
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }
}
