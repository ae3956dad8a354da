// Stand-in for the API server's phone binding endpoints: SMS codes are printed here instead of being sent.
package apiserver;

import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public class PhoneApi {

    /** The codes waiting to be typed (phone -> code) of the server started last, also for tests. */
    public static Map<String, String> sentCodes;

    static void register(ApiServer s) {
        final Map<String, String> codes = new ConcurrentHashMap<>();
        final Random random = new Random();
        sentCodes = codes;
        s.on("PWSetMobileCode.ashx", p -> {
            String phone = p.get("phone");
            if (phone == null || phone.isEmpty()) {
                return ApiServer.reply(-1, "手机号不能为空", null, null);
            }
            String code = String.format("%06d", random.nextInt(1000000));
            codes.put(phone, code);
            System.out.println("SMS code for " + phone + ": " + code);
            return ApiServer.reply(1, "验证码已发送", null, null);
        });
        s.on("PWValiCode.ashx", p -> {
            String phone = p.get("phone");
            String code = codes.get(phone);
            if (code == null || !code.equals(p.get("code"))) {
                return ApiServer.reply(-2, "验证码错误", null, null);
            }
            codes.remove(phone);
            s.user(p.get("imei")).phone = phone;
            return ApiServer.reply(1, "", null, null);
        });
    }
}
