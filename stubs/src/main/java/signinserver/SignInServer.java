/* Stand-in for the app-user sign-in (cloud certify) server that PbCommConfig.ini's [verify] cloudVer_url names (the
   real one can't be had): an HTTP server on 127.0.0.1 under that URL's folder, taking url-encoded posts as the app
   and the sign-in page reg/index.html send them. sendCode sends a six-digit code to a phone (delivered into
   smsDelivered, where a test reads it as the phone would); register registers a phone with the code it was sent;
   signin signs a registered phone in with a code it was sent and issues a token with its begin time
   (yyyyMMddHHmmssSSS) and active time (minutes); login is the app's token login (PbRegisterManager.postLogin):
   loginName with, as pwd, a token issued to it and still valid passes with that token's data, any other is
   refused. Every reply is {"loginUser":{...}} with returnFlag 0, or -1 and the reason in loginName, as the app's
   login reads it. */
package signinserver;

import com.galrero.enginestub.LoopbackHttp;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import net.minidev.json.JSONObject;

import java.io.IOException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SignInServer {
    /** How long the tokens it issues are valid, in minutes. */
    public long tokenActiveMinutes = 1440;

    private static class Token {
        String phone;
        long userId;
        long issued; // ms
    }

    /** The SMS gateway: the last message delivered to each phone number, as the phone shows it. */
    public final Map<String, String> smsDelivered = Collections.synchronizedMap(new HashMap<String, String>());
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Long> users = new HashMap<>(); // phone -> userId
    private final Map<String, Token> tokens = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;

    /** Serves on 127.0.0.1:port under folder (sendCode, register, signin and login below it). */
    public void start(int port, String folder) throws IOException {
        server = LoopbackHttp.serve(port, folder + "/", this::handle);
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = LoopbackHttp.form(LoopbackHttp.body(exchange));
        String path = exchange.getRequestURI().getPath();
        JSONObject reply = new JSONObject();
        reply.put("loginUser", answer(path.substring(path.lastIndexOf('/') + 1), form));
        exchange.getResponseHeaders().set("Access-Control-Allow-Origin", "*"); // the page comes from the app's files
        LoopbackHttp.reply(exchange, 200, "application/json;charset=UTF-8", reply.toJSONString());
    }

    private JSONObject answer(String method, Map<String, String> form) {
        String phone = form.getOrDefault("phone", "");
        if ("sendCode".equals(method)) {
            if (!phone.matches("1\\d{10}")) {
                return result(-1, "手机号码有误");
            }
            String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
            codes.put(phone, code);
            smsDelivered.put(phone, "您的注册登录验证码为" + code + "，请勿泄露。");
            return result(0, "验证码已发送");
        } else if ("register".equals(method) || "signin".equals(method)) {
            boolean register = "register".equals(method);
            if (register == users.containsKey(phone)) {
                return result(-1, register ? "该手机号已注册" : "该手机号未注册");
            }
            if (!form.getOrDefault("code", "").equals(codes.get(phone))) {
                return result(-1, "验证码错误");
            }
            codes.remove(phone);
            if (register) {
                users.put(phone, 1000L + users.size() + 1);
                return result(0, "注册成功");
            }
            Token token = new Token();
            token.phone = phone;
            token.userId = users.get(phone);
            token.issued = System.currentTimeMillis() / 1000 * 1000; // whole seconds: the page's JavaScript numbers hold them exactly
            String id = String.format(Locale.ROOT, "%016x", random.nextLong());
            tokens.put(id, token);
            return tokenData(id, token);
        } else if ("login".equals(method)) {
            Token token = tokens.get(form.getOrDefault("pwd", ""));
            if (token == null || !token.phone.equals(form.get("loginName"))) {
                return result(-1, "登录信息无效，请重新登录");
            }
            if (System.currentTimeMillis() > token.issued + tokenActiveMinutes * 60000) {
                return result(-1, "登录已过期，请重新登录");
            }
            return tokenData(form.get("pwd"), token);
        }
        return result(-1, "未知请求");
    }

    private JSONObject tokenData(String id, Token token) {
        JSONObject user = result(0, token.phone);
        user.put("userId", token.userId);
        user.put("token", id);
        user.put("tokenBeginTime", Long.parseLong(new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.ROOT).format(new Date(token.issued))));
        user.put("tokenActiveTime", tokenActiveMinutes);
        return user;
    }

    private static JSONObject result(int flag, String loginName) {
        JSONObject user = new JSONObject();
        user.put("returnFlag", flag);
        user.put("loginName", loginName);
        return user;
    }
}
