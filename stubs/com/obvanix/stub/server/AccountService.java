package com.obvanix.stub.server;

import com.obvanix.utils.PDUtils.DesUtil;
import com.obvanix.utils.PDUtils.PDEncryptionUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in server part: the PD account server (com.obvanix.pd requests, paths of PDHttpContants).
 * Request body = DES(JSON) with PDHttpBase.PD_HTTP_DES_KEY; answer {"code","msg","data"}.
 *
 * Accounts live in memory. Guests are created per device (id + recode); email and phone accounts
 * need a code sent first, kept in a mailbox per address that tests read with {@link #lastCode}
 * (a code sent less than 60 s ago answers 10115106). Every login gives a new token; old tokens stay valid.
 * When {@link #captcha} is on, every request that carries zl-captcha-ticket answers 15 with the
 * captcha page config until it comes back with a pair given out by {@link #solveCaptcha()}.
 * {@link #requireCertification} and {@link #requireActivation} make one account's logins answer the
 * certification or activation codes until that account is certified or activated; {@link #newQrLogin}
 * gives a QR login URL that a logged-in user confirms once.
 */
public class AccountService {
    static final String EMAIL_SIGN_KEY = "YOUR_EMAIL_SIGN_KEY";
    static final String PHONE_SIGN_KEY = "YOUR_PHONE_SIGN_KEY";
    static final String EMAILKEY1 = "pd_email_key1";
    static final String PHONEKEY1 = "pd_phone_key1";
    static final long CODE_INTERVAL = 60000;

    /** The captcha demand: on for requests that carry zl-captcha-ticket. */
    public volatile boolean captcha;
    // codes sent to each email address or phone number, oldest first
    private final Map<String, List<String>> mailbox = new HashMap<String, List<String>>();

    private final Map<String, Long> mLastSent = new HashMap<String, Long>();
    private final List<Account> mAccounts = new ArrayList<Account>();
    private final Map<String, Account> mTokens = new HashMap<String, Account>();
    private final Map<String, String> mCaptchas = new HashMap<String, String>();
    // QR login tickets: ticket -> the userid that confirmed it ("" while waiting)
    private final Map<String, String> mQrTickets = new HashMap<String, String>();
    private String mBaseUrl;
    private final Random mRandom = new Random();
    private long mNextId = 100001;

    private static class Account {
        long id;
        String userid;
        // email, phone, or null for a guest
        String name;
        String passwordMd5;
        String recode;
        String device;
        // bound third-party accounts: type -> open id
        final Map<String, String> third = new HashMap<String, String>();
        // while set: the certification_flag its logins answer, the code that activates it
        String certificationFlag;
        String activationCode;
    }

    void register(StubServer server) {
        mBaseUrl = server.url();
        server.route("/account/device/regist.do", r -> deviceLogin(r, false));
        server.route("/account/device/create.do", r -> deviceLogin(r, true));
        server.route("/account/device/recodeLogin.do", this::recodeLogin);
        server.route("/account/email/sendCode.do", r -> sendCode(r, "email", EMAIL_SIGN_KEY, EMAILKEY1));
        server.route("/account/phone/sendCode.do", r -> sendCode(r, "mobile", PHONE_SIGN_KEY, PHONEKEY1));
        server.route("/account/email/regist.do", r -> registByCode(r, "email", false));
        server.route("/account/email/registNew.do", r -> registByCode(r, "email", true));
        server.route("/account/phone/regist.do", r -> registByCode(r, "mobile", true));
        server.route("/account/login.do", this::login);
        server.route("/account/token/login.do", this::tokenLogin);
        server.route("/account/retrieve/sendCode.do", this::retrieveCode);
        server.route("/account/retrieve/reset.do", this::retrieve);
        server.route("/account/third/login.do", this::thirdLogin);
        server.route("/account/third/bind.do", this::thirdBind);
        server.route("/account/third/unbind.do", this::thirdUnbind);
        server.route("/account/certification.do", this::certification);
        server.route("/account/activation.do", this::activation);
        server.route("/account/qrcode/confirm.do", this::qrConfirm);
        server.route("/account/captcha.html", this::captchaPage);
    }

    /** Gives out a ticket/rand pair, as the captcha page does once a player passes it. */
    public synchronized String[] solveCaptcha() {
        String[] pair = {"t" + Long.toHexString(mRandom.nextLong()), "r" + Integer.toHexString(mRandom.nextInt())};
        mCaptchas.put(pair[0], pair[1]);
        return pair;
    }

    private Account find(String name) {
        for (Account account : mAccounts) {
            if (name.equals(account.name) || name.equals(String.valueOf(account.id))) {
                return account;
            }
        }
        return null;
    }

    /** Until certified, the logins of this userid answer the certification codes with this certification_flag. */
    public synchronized void requireCertification(String userid, String flag) {
        byUserid(userid).certificationFlag = flag;
    }

    /** Until this code comes to the activation request, the logins of this userid answer the activation codes. */
    public synchronized void requireActivation(String userid, String code) {
        byUserid(userid).activationCode = code;
    }

    /** A new QR login ticket, as the URL the QR code shows. */
    public synchronized String newQrLogin() {
        String ticket = Long.toHexString(mRandom.nextLong());
        mQrTickets.put(ticket, "");
        return mBaseUrl + "/account/qrcode/confirm.do?ticket=" + ticket;
    }

    /** The userid that confirmed this QR login URL, "" while waiting. */
    public synchronized String qrLoginUser(String url) {
        return mQrTickets.get(url.substring(url.indexOf("ticket=") + 7));
    }

    /** The last code sent to an address, or null. */
    public synchronized String lastCode(String address) {
        List<String> codes = mailbox.get(address);
        return codes == null || codes.isEmpty() ? null : codes.get(codes.size() - 1);
    }

    // ---- endpoints ----

    private synchronized void deviceLogin(StubServer.Request r, boolean create) throws Exception {
        JSONObject body = body(r);
        if (needCaptcha(r, body)) {
            return;
        }
        String device = body.optString("device");
        if (device.isEmpty()) {
            r.pd(10111101, "missing device", null);
            return;
        }
        Account account = null;
        for (Account a : mAccounts) {
            if (!create && device.equals(a.device) && a.name == null && a.third.isEmpty()) {
                account = a;
            }
        }
        if (account == null) {
            account = newAccount(null, null);
            account.device = device;
            account.recode = String.format("%06d", mRandom.nextInt(1000000));
        }
        // 实名信息 (RegistByDevice 的 idno, idtype, name) 认证这个游客
        if (account.certificationFlag != null && !certify(account, body)) {
            r.pd(10111107, "certification needed", flag(account));
            return;
        }
        JSONObject data = session(account);
        data.put("id", String.valueOf(account.id));
        data.put("recode", account.recode);
        r.pd(200, "ok", data);
    }

    private synchronized void recodeLogin(StubServer.Request r) throws Exception {
        JSONObject body = body(r);
        if (needCaptcha(r, body)) {
            return;
        }
        Account account = find(body.optString("id"));
        if (account == null || account.recode == null || !account.recode.equals(body.optString("recode"))) {
            r.pd(10112301, "wrong guest id or recode", null);
            return;
        }
        r.pd(200, "ok", session(account));
    }

    /** pdsign = md5(address + signKey + device + md5(key1 + pdseq)). */
    private synchronized void sendCode(StubServer.Request r, String field, String signKey, String key1) throws Exception {
        JSONObject body = body(r);
        String address = body.optString(field);
        String pdseq = body.optString("pdseq");
        String sign = PDEncryptionUtils.getMd5Digest(address + signKey + body.optString("device") + PDEncryptionUtils.getMd5Digest(key1 + pdseq));
        if (!sign.equals(body.optString("pdsign")) || !new DesUtil(signKey).decrypt(pdseq).endsWith("|a1")) {
            r.pd(10115101, "bad sign", null);
            return;
        }
        send(r, address);
    }

    private synchronized void registByCode(StubServer.Request r, String field, boolean codeNeeded) throws Exception {
        JSONObject body = body(r);
        String address = body.optString(field);
        String code = body.optString("code");
        if (address.isEmpty() || body.optString("password").isEmpty()) {
            r.pd(10111201, "missing " + field + " or password", null);
        } else if (find(address) != null) {
            r.pd(10111202, "already registered", null);
        } else if (codeNeeded && code.isEmpty()) {
            r.pd(10111207, "code needed", null);
        } else if (!code.isEmpty() && !code.equals(lastCode(address))) {
            r.pd(10111208, "wrong code", null);
        } else {
            Account account = newAccount(address, body.optString("password"));
            JSONObject data = new JSONObject();
            data.put("userid", account.userid);
            r.pd(200, "ok", data);
        }
    }

    private synchronized void login(StubServer.Request r) throws Exception {
        JSONObject body = body(r);
        Account account = find(body.optString("account"));
        if (account == null || account.name == null) {
            r.pd(10112101, "no such account", null);
        } else if (!account.passwordMd5.equals(body.optString("password"))) {
            r.pd(10112102, "wrong password", null);
        } else if (account.activationCode != null) {
            r.pd(10112110, "not activated", activationData(account));
        } else if (account.certificationFlag != null) {
            r.pd(account.name.contains("@") ? 10112111 : 10112209, "certification needed", flag(account));
        } else {
            r.pd(200, "ok", session(account));
        }
    }

    private synchronized void tokenLogin(StubServer.Request r) throws Exception {
        JSONObject body = body(r);
        Account account = mTokens.get(body.optString("token"));
        String userid = body.optString("userid");
        if (account == null || (!userid.isEmpty() && !userid.equals(account.userid))) {
            r.pd(10112401, "token refused", null);
        } else if (account.activationCode != null) {
            r.pd(10112409, "not activated", activationData(account));
        } else if (account.certificationFlag != null) {
            r.pd(10112410, "certification needed", flag(account));
        } else {
            r.pd(200, "ok", session(account));
        }
    }

    private synchronized void retrieveCode(StubServer.Request r) throws Exception {
        String address = body(r).optString("account");
        Account account = find(address);
        if (account == null || account.name == null) {
            r.pd(10114101, "no such account", null);
            return;
        }
        send(r, address);
    }

    private synchronized void retrieve(StubServer.Request r) throws Exception {
        JSONObject body = body(r);
        Account account = find(body.optString("account"));
        if (account == null || account.name == null) {
            r.pd(10114101, "no such account", null);
        } else if (!body.optString("code").equals(lastCode(account.name))) {
            r.pd(10114102, "wrong code", null);
        } else {
            account.passwordMd5 = body.optString("password");
            mailbox.remove(account.name);
            r.pd(200, "ok", null);
        }
    }

    /** Logs in the account bound to (type, openid), creating one the first time. */
    private synchronized void thirdLogin(StubServer.Request r) throws Exception {
        JSONObject body = body(r);
        if (needCaptcha(r, body)) {
            return;
        }
        String type = body.optString("type");
        String openid = body.optString("openid");
        if (type.isEmpty() || openid.isEmpty()) {
            r.pd(10113101, "missing open id", null);
            return;
        }
        Account account = bound(type, openid);
        if (account == null) {
            account = newAccount(null, null);
            account.third.put(type, openid);
        }
        r.pd(200, "ok", session(account));
    }

    /** Binds (type, openid) to the guest that owns the token. */
    private synchronized void thirdBind(StubServer.Request r) throws Exception {
        JSONObject body = body(r);
        Account account = mTokens.get(body.optString("token"));
        String type = body.optString("type");
        String openid = body.optString("openid");
        if (account == null || !account.userid.equals(body.optString("userid"))) {
            r.pd(10112401, "token refused", null);
        } else if (account.name != null || !account.third.isEmpty()) {
            r.pd(10113201, "not a guest", null);
        } else if (openid.isEmpty() || bound(type, openid) != null) {
            r.pd(10113202, "open id already bound", null);
        } else {
            account.third.put(type, openid);
            r.pd(200, "ok", session(account));
        }
    }

    /** Makes the guest that bound a third-party account with its token a guest again: {token, userid, id}. */
    private synchronized void thirdUnbind(StubServer.Request r) throws Exception {
        JSONObject body = body(r);
        Account account = owner(body);
        if (account == null) {
            r.pd(10112401, "token refused", null);
        } else if (account.device == null || account.third.isEmpty()) {
            r.pd(10113203, "not a bound guest", null);
        } else {
            account.third.clear();
            JSONObject data = session(account);
            data.put("id", String.valueOf(account.id));
            r.pd(200, "ok", data);
        }
    }

    /** Certifies the account of the token, or of the account name and password (a password login refused for it). */
    private synchronized void certification(StubServer.Request r) throws Exception {
        JSONObject body = body(r);
        Account account = owner(body);
        Account named = find(body.optString("account"));
        if (account == null && named != null && named.name != null && named.passwordMd5.equals(body.optString("password"))) {
            account = named;
        }
        if (account == null) {
            r.pd(10112401, "token refused", null);
        } else if (!certify(account, body)) {
            r.pd(10111108, "name and id number needed", flag(account));
        } else {
            r.pd(200, "ok", null);
        }
    }

    private synchronized void activation(StubServer.Request r) throws Exception {
        JSONObject body = body(r);
        Account account = find(body.optString("accountid"));
        if (account == null || account.activationCode == null || !account.activationCode.equals(body.optString("code"))) {
            r.pd(10112501, "wrong activation code", null);
            return;
        }
        account.activationCode = null;
        r.pd(200, "ok", null);
    }

    /** Confirms a waiting QR ticket as the user that owns the token. */
    private synchronized void qrConfirm(StubServer.Request r) throws Exception {
        JSONObject body = body(r);
        String ticket = r.query().get("ticket");
        Account account = owner(body);
        if (!"".equals(mQrTickets.get(ticket))) {
            r.pd(10116101, "unknown or used QR code", null);
        } else if (account == null) {
            r.pd(10112401, "token refused", null);
        } else {
            mQrTickets.put(ticket, account.userid);
            r.pd(200, "ok", null);
        }
    }

    /** The page PDTencentCaptchaActivity shows; passing it calls PDCaptcha.onVerify(ticket, rand). */
    private void captchaPage(StubServer.Request r) throws Exception {
        String[] pair = solveCaptcha();
        r.text(200, "<html><body><button onclick=\"PDCaptcha.onVerify('" + pair[0] + "','" + pair[1]
                + "')\">I am not a robot</button></body></html>");
    }

    // ---- helpers ----

    private JSONObject body(StubServer.Request r) throws Exception {
        return r.json(StubServer.PD_KEY);
    }

    /** Answers 15 unless the request brings an unused pair from solveCaptcha. */
    private boolean needCaptcha(StubServer.Request r, JSONObject body) throws Exception {
        if (!captcha || !body.has("zl-captcha-ticket")) {
            return false;
        }
        String rand = mCaptchas.remove(body.optString("zl-captcha-ticket"));
        if (rand != null && rand.equals(body.optString("zl-captcha-rand"))) {
            return false;
        }
        JSONObject config = new JSONObject();
        config.put("appid", "pd_captcha");
        config.put("url", "http://" + r.header("Host") + "/account/captcha.html");
        r.pd(15, "captcha needed", config);
        return true;
    }

    private void send(StubServer.Request r, String address) throws Exception {
        Long last = mLastSent.get(address);
        if (last != null && System.currentTimeMillis() - last < CODE_INTERVAL) {
            r.pd(10115106, "code already sent", null);
            return;
        }
        mLastSent.put(address, System.currentTimeMillis());
        List<String> codes = mailbox.get(address);
        if (codes == null) {
            codes = new ArrayList<String>();
            mailbox.put(address, codes);
        }
        codes.add(String.format("%06d", mRandom.nextInt(1000000)));
        r.pd(200, "ok", null);
    }

    private Account newAccount(String name, String passwordMd5) {
        Account account = new Account();
        account.id = mNextId++;
        account.userid = "u" + account.id;
        account.name = name;
        account.passwordMd5 = passwordMd5;
        mAccounts.add(account);
        return account;
    }

    private Account byUserid(String userid) {
        for (Account a : mAccounts) {
            if (a.userid.equals(userid)) {
                return a;
            }
        }
        throw new IllegalArgumentException("no account " + userid);
    }

    /** The account the body's token was issued to, if it is the body's userid; else null. */
    private Account owner(JSONObject body) {
        Account account = mTokens.get(body.optString("token"));
        return account != null && account.userid.equals(body.optString("userid")) ? account : null;
    }

    /** A name and an id number certify the account; an id type that is sent must be the one the flag gives. */
    private static boolean certify(Account account, JSONObject body) {
        String flag = account.certificationFlag;
        String idtype = body.optString("idtype");
        if (body.optString("name").isEmpty() || body.optString("idno").isEmpty()
                || (flag != null && !flag.isEmpty() && !idtype.isEmpty() && !flag.equals(idtype))) {
            return false;
        }
        account.certificationFlag = null;
        return true;
    }

    private static JSONObject flag(Account account) throws Exception {
        return new JSONObject().put("certification_flag", account.certificationFlag);
    }

    private static JSONObject activationData(Account account) throws Exception {
        return new JSONObject().put("accountid", String.valueOf(account.id));
    }

    private Account bound(String type, String openid) {
        for (Account a : mAccounts) {
            if (openid.equals(a.third.get(type))) {
                return a;
            }
        }
        return null;
    }

    /** The userid a token was issued to, null for a token never issued here (the sdk-service token check). */
    synchronized String userOf(String token) {
        Account account = mTokens.get(token);
        return account == null ? null : account.userid;
    }

    /** A new token for the account: {token, userid}. */
    private JSONObject session(Account account) throws Exception {
        String token = "k" + Long.toHexString(mRandom.nextLong());
        mTokens.put(token, account);
        JSONObject data = new JSONObject();
        data.put("token", token);
        data.put("userid", account.userid);
        return data;
    }

    /** The accounts (id, userid, email/phone or guest, bound providers), for the example's summary. */
    @Override
    public synchronized String toString() {
        StringBuilder out = new StringBuilder();
        for (Account account : mAccounts) {
            out.append(out.length() == 0 ? "" : ", ").append(account.id).append(' ').append(account.userid).append(' ')
                    .append(account.name == null ? "guest" : account.name).append(account.third.isEmpty() ? "" : " " + account.third);
        }
        return "[" + out + "]";
    }
}
