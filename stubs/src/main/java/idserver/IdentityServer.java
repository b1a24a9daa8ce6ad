/* Stand-in for the identity-check server of the Priderex auth SDK (transactions, ID-card OCR, name/ID check, face
   compare, bank-card OCR and check; the real one can't be had): an HTTP server on 127.0.0.1 for one registered app
   (key, secret, AES key). It checks each request's HMAC signature, issues the transaction tokens, keeps each
   transaction's step order and answers in the form the SDK's parsers read. It can't read a picture: its OCR gives the
   card put in front of the camera with showCard() / showBankCard(), for any JPEG picture; its ID check tests the ID
   number's check digit (GB 11643); its face compare takes any JPEG picture of the live check and names the bank-card
   step next where the transaction was registered while askBankCard(true) held; its bank-card check tests the card
   number's Luhn check digit and that the bank's holder of the card is the transaction's name and ID number. */
package idserver;

import com.galrero.enginestub.LoopbackHttp;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class IdentityServer {
    private enum Step { REGISTERED, OCR_DONE, ID_VERIFIED, FACE_PASSED, BANKCARD_READ, BANKCARD_PASSED }

    private static class Transaction {
        Step step = Step.REGISTERED;
        String name;
        String cid;
        boolean bankCard;
    }

    private final String appKey;
    private final String appSecret;
    private final byte[] aesKey;
    private final Map<String, Transaction> transactions = new HashMap<>();
    private String[] card;
    private String[] bankCard;
    private boolean askBankCard;
    private HttpServer server;

    public IdentityServer(String appKey, String appSecret, String aesKey) {
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.aesKey = aesKey.getBytes(StandardCharsets.UTF_8);
    }

    /** The ID card the camera sees: its holder's name and number and its validity dates. */
    public synchronized void showCard(String name, String cid, String validateFrom, String validateTo) {
        card = new String[]{name, cid, validateFrom, validateTo};
    }

    /** The bank card the camera sees: its number and bank, and the holder (name, ID number) the bank has for it. */
    public synchronized void showBankCard(String cardNo, String bankName, String holderName, String holderCid) {
        bankCard = new String[]{cardNo, bankName, holderName, holderCid};
    }

    /** Whether the transactions registered from now on take the bank-card step after the face compare. */
    public synchronized void askBankCard(boolean ask) {
        askBankCard = ask;
    }

    /** Starts serving on the loopback port (0: a free one); the base URL of the server. */
    public String start(int port) throws IOException {
        server = LoopbackHttp.serve(port, "/", this::handle);
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String body = LoopbackHttp.body(exchange);
        String path = exchange.getRequestURI().getPath();
        int code = 200;
        String answer = null;
        if (!"POST".equals(exchange.getRequestMethod())) {
            code = 405;
        } else if (!signed(exchange, body)) {
            code = 401;
        } else {
            Object parsed = JSONValue.parse(body);
            JSONObject request = parsed instanceof JSONObject ? (JSONObject) parsed : new JSONObject();
            switch (path) {
                case "/api/txn/register": answer = register(request); break;
                case "/api/ocr/id": answer = ocr(request); break;
                case "/api/id/verify": answer = verify(request); break;
                case "/api/face/compare": answer = compare(request); break;
                case "/api/txn/query": answer = query(request); break;
                case "/func/ocr/bankcard": answer = readBankCard(request.getAsString("image")); break;
                case "/api/ocr/bankcard": answer = bankCardOcr(request); break;
                case "/api/bankcard/check": answer = bankCardCheck(request); break;
                default: code = 404;
            }
        }
        LoopbackHttp.reply(exchange, code, null, answer == null ? "" : answer);
    }

    /** x-hmac-auth-signature ("appKey:signature" or the signature) over the body and x-hmac-auth-date. */
    private boolean signed(HttpExchange exchange, String body) {
        String date = exchange.getRequestHeaders().getFirst("x-hmac-auth-date");
        String signature = exchange.getRequestHeaders().getFirst("x-hmac-auth-signature");
        if (date == null || signature == null) {
            return false;
        }
        int colon = signature.lastIndexOf(':');
        if (colon >= 0 && !signature.substring(0, colon).equals(appKey)) {
            return false;
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(appSecret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] expected = mac.doFinal(("data=" + body + "&x-hmac-auth-date=" + date).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : expected) {
                hex.append(String.format("%02x", b));
            }
            return MessageDigest.isEqual(hex.toString().getBytes(StandardCharsets.UTF_8),
                    signature.substring(colon + 1).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            return false;
        }
    }

    private String register(JSONObject request) {
        JSONObject data = decrypted(request);
        if (data == null || !"NAME_ID".equals(data.getAsString("txntype"))) {
            return answer(1, "不支持的交易类型");
        }
        String token = UUID.randomUUID().toString();
        Transaction transaction = new Transaction();
        transaction.bankCard = askBankCard;
        transactions.put(token, transaction);
        JSONObject tokenData = new JSONObject();
        tokenData.put("token", token);
        return envelope(0, null, tokenData.toJSONString());
    }

    private String ocr(JSONObject request) {
        Transaction transaction = transactions.get(request.getAsString("token"));
        if (transaction == null) {
            return answer(10001, "无效的token");
        }
        if (transaction.step != Step.REGISTERED && transaction.step != Step.OCR_DONE) {
            return answer(10002, "认证步骤错误");
        }
        if (!isJpeg(request.getAsString("image")) || !isJpeg(request.getAsString("imageBack")) || card == null) {
            return answer(10023, "未识别到身份证，请重拍");
        }
        transaction.step = Step.OCR_DONE;
        transaction.name = card[0];
        transaction.cid = card[1];
        JSONObject data = new JSONObject();
        data.put("name", card[0]);
        data.put("cid", card[1]);
        data.put("validateFrom", card[2]);
        data.put("validateTo", card[3]);
        JSONObject answer = new JSONObject();
        answer.put("status", 0);
        answer.put("data", data);
        return answer.toJSONString();
    }

    private String verify(JSONObject request) {
        Transaction transaction = transactions.get(request.getAsString("token"));
        if (transaction == null) {
            return answer(10001, "无效的token");
        }
        if (transaction.step != Step.OCR_DONE) {
            return answer(10002, "认证步骤错误");
        }
        String cid = request.getAsString("cid");
        if (!validIdNumber(cid)) {
            return answer(10011, "身份证号码校验失败");
        }
        if (!cid.equals(transaction.cid) || !transaction.name.equals(request.getAsString("name"))) {
            return answer(10012, "姓名与身份证号码不一致");
        }
        transaction.step = Step.ID_VERIFIED;
        return answer(0, "身份信息校验通过");
    }

    private String compare(JSONObject request) {
        Transaction transaction = transactions.get(request.getAsString("token"));
        if (transaction == null) {
            return answer(10001, "无效的token");
        }
        if (transaction.step != Step.ID_VERIFIED) {
            return answer(10002, "认证步骤错误");
        }
        if (!isJpeg(request.getAsString("realimage"))) {
            return answer(10021, "未检测到人脸");
        }
        transaction.step = Step.FACE_PASSED;
        JSONObject data = new JSONObject();
        data.put("nextStep", transaction.bankCard ? "bankcardverify" : "end");
        JSONObject answer = new JSONObject();
        answer.put("status", 0);
        answer.put("data", data);
        return answer.toJSONString();
    }

    private String query(JSONObject request) {
        JSONObject data = decrypted(request);
        if (data == null) {
            return answer(1, "数据解密失败");
        }
        String token = data.getAsString("token");
        Transaction transaction = transactions.get(token);
        if (transaction == null || transaction.step != (transaction.bankCard ? Step.BANKCARD_PASSED : Step.FACE_PASSED)) {
            return envelope(1, "认证未完成", null);
        }
        JSONObject userInfo = new JSONObject();
        userInfo.put("token", token);
        userInfo.put("name", transaction.name);
        userInfo.put("cid", transaction.cid);
        return envelope(0, "认证通过", userInfo);
    }

    /** The number and bank of the card in the picture. */
    private String readBankCard(String image) {
        if (!isJpeg(image) || bankCard == null) {
            return answer(10033, "未识别到银行卡，请重拍");
        }
        JSONObject data = new JSONObject();
        data.put("cardno", bankCard[0]);
        data.put("bankname", bankCard[1]);
        return success(data);
    }

    /** The card's picture filed with a transaction whose face compare asked for the bank card. */
    private String bankCardOcr(JSONObject request) {
        Transaction transaction = transactions.get(request.getAsString("token"));
        if (transaction == null) {
            return answer(10001, "无效的token");
        }
        if (!transaction.bankCard || (transaction.step != Step.FACE_PASSED && transaction.step != Step.BANKCARD_READ)) {
            return answer(10002, "认证步骤错误");
        }
        String answer = readBankCard(request.getAsString("image"));
        if (bankCard != null && isJpeg(request.getAsString("image"))) {
            transaction.step = Step.BANKCARD_READ;
        }
        return answer;
    }

    /** The card number's Luhn check digit, and the bank's holder of it against the transaction's name and ID. */
    private String bankCardCheck(JSONObject request) {
        Transaction transaction = transactions.get(request.getAsString("token"));
        if (transaction == null) {
            return answer(10001, "无效的token");
        }
        if (transaction.step != Step.BANKCARD_READ) {
            return answer(10002, "认证步骤错误");
        }
        String cardNo = request.getAsString("cardno");
        if (!validCardNumber(cardNo)) {
            return answer(10031, "银行卡号校验失败");
        }
        if (bankCard == null || !bankCard[0].equals(cardNo) || !bankCard[2].equals(transaction.name)
                || !bankCard[3].equals(transaction.cid)) {
            return answer(10032, "银行卡户名与身份证不一致");
        }
        transaction.step = Step.BANKCARD_PASSED;
        JSONObject data = new JSONObject();
        data.put("bankname", bankCard[1]);
        return success(data);
    }

    /** Status 0 and the data, in the clear. */
    private static String success(JSONObject data) {
        JSONObject answer = new JSONObject();
        answer.put("status", 0);
        answer.put("data", data);
        return answer.toJSONString();
    }

    /** An answer with its status and message, in the clear. */
    private static String answer(int status, String message) {
        JSONObject answer = new JSONObject();
        answer.put("status", status);
        answer.put("message", message);
        return answer.toJSONString();
    }

    /** A transaction answer: status -100 (taken) and the result, encrypted, under aesData. */
    private String envelope(int status, String message, Object data) {
        JSONObject result = new JSONObject();
        result.put("status", status);
        if (message != null) {
            result.put("message", message);
        }
        if (data != null) {
            result.put("data", data);
        }
        JSONObject answer = new JSONObject();
        answer.put("status", -100);
        answer.put("aesData", crypt(Cipher.ENCRYPT_MODE, result.toJSONString()));
        return answer.toJSONString();
    }

    private JSONObject decrypted(JSONObject request) {
        String text = request == null ? null : crypt(Cipher.DECRYPT_MODE, request.getAsString("data"));
        Object data = text == null ? null : JSONValue.parse(text);
        return data instanceof JSONObject ? (JSONObject) data : null;
    }

    /** AES-GCM with the app's key; the 12-byte IV goes before the cipher text, all in Base64. Null on failure. */
    private String crypt(int mode, String text) {
        try {
            byte[] iv;
            byte[] input;
            if (mode == Cipher.ENCRYPT_MODE) {
                iv = new byte[12];
                new SecureRandom().nextBytes(iv);
                input = text.getBytes(StandardCharsets.UTF_8);
            } else {
                byte[] data = Base64.getDecoder().decode(text);
                iv = Arrays.copyOf(data, 12);
                input = Arrays.copyOfRange(data, 12, data.length);
            }
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(mode, new SecretKeySpec(aesKey, "AES"), new GCMParameterSpec(128, iv));
            byte[] output = cipher.doFinal(input);
            if (mode == Cipher.DECRYPT_MODE) {
                return new String(output, StandardCharsets.UTF_8);
            }
            byte[] sealed = Arrays.copyOf(iv, 12 + output.length);
            System.arraycopy(output, 0, sealed, 12, output.length);
            return Base64.getEncoder().encodeToString(sealed);
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean isJpeg(String base64) {
        try {
            byte[] image = Base64.getDecoder().decode(base64);
            // Only the first two bytes are tested, so any Base64 data that decodes to more than
            // two bytes and opens with FF D8 counts as a picture; unlike an OCR or face service,
            // nothing of the image itself is read.
            return image.length > 2 && image[0] == (byte) 0xFF && image[1] == (byte) 0xD8;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** 12 to 19 digits whose last is the Luhn check digit of the others. */
    private static boolean validCardNumber(String cardNo) {
        if (cardNo == null || !cardNo.matches("\\d{12,19}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < cardNo.length(); i++) {
            int digit = cardNo.charAt(cardNo.length() - 1 - i) - '0';
            sum += i % 2 == 0 ? digit : digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
        }
        return sum % 10 == 0;
    }

    /** 18 characters, the 17 first digits, and the check digit of GB 11643 (ISO 7064 MOD 11-2). */
    private static boolean validIdNumber(String cid) {
        if (cid == null || !cid.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (cid.charAt(i) - '0') * ((1 << (17 - i)) % 11);
        }
        return Character.toUpperCase(cid.charAt(17)) == "10X98765432".charAt(sum % 11);
    }
}
