package kd.ebg.note.example;

import static kd.ebg.note.example.StandIns.payable;
import static kd.ebg.note.example.StandIns.receivable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.spec.ECGenParameterSpec;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileServiceFactory;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.framework.services.NotePayableInfoService;
import kd.ebg.note.common.model.CertInfo;
import kd.ebg.note.common.model.NotePayableInfo;
import kd.ebg.note.common.model.repository.CertRepository;
import kd.ebg.note.common.model.repository.UserCertRepository;
import kd.ebg.note.common.utils.SpringContextUtil;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.Test;

/** CMB payable drafts (三联动 register, cancel, revoke) through the example against the stand-in; the signed and encrypted register with its attachment. */
public class CmbPayableTest {

    /** the input with a fresh stand-in on a free port of 19800-19899 and today's date */
    static JSONObject input(String name) throws Exception {
        int port = StandIns.standIn("cmb", 19800 + (int) (System.nanoTime() % 60), 19900);
        return JSON.parseObject(StandIns.text(name, "18108", port).replace("2026-12-10", LocalDate.now().toString()));
    }

    /** the input file's text, for today */
    static String text(String name) throws Exception {
        return StandIns.text(name).replace("2026-12-10", LocalDate.now().toString());
    }

    /** runs the input file once per JVM (its batches are stored); what the example printed */
    static String printed(String name) throws Exception {
        StandIns.runOnce(name, () -> input(name));
        return StandIns.printed(name);
    }

    /** the draft's state; its bank message or status message holds the text, when one is given */
    static void assertState(PaymentState state, String batch, int n, String text) {
        List<NotePayableInfo> payables = NotePayableInfoService.getInstance().selectByBatchSeqID(batch);
        Object info = payables.isEmpty() ? receivable(batch, n) : payable(batch, n);
        JSONObject fields = (JSONObject) JSON.toJSON(info);
        String messages = fields.getString("bankMsg") + " " + fields.getString("statusMsg");
        assertEquals(batch + "-" + n + " " + messages, (long) state.getId(), (long) fields.getIntValue("status"));
        assertTrue(messages, text == null || messages.contains(text));
    }

    @Test
    public void registerCancelRevokeSyncedToTheirEnd() throws Exception {
        String printed = printed("cmb-payable.json");
        for (int n = 1; n <= 2; n++) {
            NotePayableInfo registered = payable("MP1", n);
            assertTrue(registered.getBillNo().startsWith("5308584000013"));
            assertTrue(registered.getBankBatchSeqId().startsWith("KB") && registered.getBankDetailSeqId().startsWith("KD"));
            // the payable list's column: the bank's first answer and the latest
            assertTrue(printed, printed.contains("payable MP1-" + n + " billNo=" + registered.getBillNo()
                    + " state=SUCCESS bank_msg=首次银行响应：OPR。;最新同步银行响应：S。"));
            assertState(PaymentState.SUCCESS, "MP4", n, "S");
            assertState(PaymentState.SUCCESS, "MP5", n, "S");
            assertEquals("CS05", payable("MP5", n).getNoteStatus());
        }
        assertState(PaymentState.FAIL, "MP2", 1, "有前置机模式暂不支持文件上传");
        assertState(PaymentState.FAIL, "MP6", 1, "暂不支持票据类型");
        assertState(PaymentState.FAIL, "MP7", 1, "2003:票据");
        assertTrue(printed.contains("payable MP7-1 billNo=" + payable("MP1", 1).getBillNo() + " state=UNKNOWN"));
    }

    /** 标准模式: SM2-signed, SM4-encrypted messages; the attachment goes up first and the register names its file key */
    @Test
    public void registerWithItsAttachmentSignedAndEncrypted() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", new BouncyCastleProvider());
        generator.initialize(new ECGenParameterSpec("sm2p256v1"));
        KeyPair user = generator.generateKeyPair();
        KeyPair bank = generator.generateKeyPair();
        String symKey = "VuAzSWQhsoNqzn0K";
        Base64.Encoder b64 = Base64.getEncoder();
        System.setProperty("bank.cmb.symKey", symKey);
        System.setProperty("bank.cmb.userPublicKey", b64.encodeToString(user.getPublic().getEncoded()));
        System.setProperty("bank.cmb.bankPrivateKey", b64.encodeToString(bank.getPrivate().getEncoded()));
        UserCertRepository userCerts = SpringContextUtil.getBean(UserCertRepository.class);
        userCerts.save("aes_key", "cmb-login-1", "demo", cert("c1", symKey));
        userCerts.save("rsa_key", "cmb-login-1", "demo", cert("c2", b64.encodeToString(user.getPrivate().getEncoded())));
        SpringContextUtil.getBean(CertRepository.class).save("CMB_OPA", "plateForm_public_certInfo", cert("c3", b64.encodeToString(bank.getPublic().getEncoded())));
        FileServiceFactory.getAttachmentFileService().upload(new FileItem("contract-cp2.txt", "demo/contract-cp2.txt",
                new ByteArrayInputStream("购销合同 MP2".getBytes(StandardCharsets.UTF_8))));

        JSONObject input = input("cmb-payable.json");
        input.getJSONObject("context").getJSONObject("config").fluentPut("CLOUD_TYPE", "NORMAL").put("sign_type", "SM");
        String text = JSON.toJSONString(input.getJSONArray("steps").subList(3, 4)).replace("MP2", "MPA");
        JSONArray steps = JSON.parseArray(text);
        steps.add(JSON.parseObject(input.getJSONArray("steps").getString(1).replace("MP1", "MPA")));
        steps.add(steps.get(1));
        input.put("steps", steps);
        StandIns.run(input);
        assertState(PaymentState.SUCCESS, "MPA", 1, "__KDSPLITOR__S");
        assertNotNull(payable("MPA", 1).getBillNo());
    }

    /** a certificate as the gateway keeps it: DES under SHA-256(customID + certID), Base64 */
    private static CertInfo cert(String certID, String content) throws Exception {
        byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(("demo" + certID).getBytes(StandardCharsets.UTF_8)), 8);
        Cipher des = Cipher.getInstance("DES/ECB/PKCS5Padding");
        des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"));
        String stored = Base64.getEncoder().encodeToString(des.doFinal(content.getBytes(StandardCharsets.UTF_8)));
        return JSON.parseObject("{\"certID\":\"" + certID + "\",\"customID\":\"demo\",\"fileContent\":\"" + stored + "\"}",
                CertInfo.class, Feature.SupportNonPublicField);
    }
}
