// Stand-in for the API server's VIP endpoints (items and orders): billing answers unpaid.
package apiserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/** VIP items and orders. Orders are stored unpaid: no payment service answers here, so nobody becomes VIP. */
class VipApi {

    static void register(ApiServer s) {
        String[][] items = {{"1", "月度会员 ¥6", "6"}, {"2", "年度会员 ¥30", "30"}, {"3", "终身会员 ¥68", "68"}};
        List<Map<String, Object>> orders = new ArrayList<>();
        // a throwaway RSA key for this server's orders (PKCS8, base64): no real merchant key
        String privateKey;
        try {
            KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
            gen.initialize(1024);
            privateKey = Base64.getEncoder().encodeToString(gen.generateKeyPair().getPrivate().getEncoded());
            BufferedImage img = new BufferedImage(124, 99, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics g = img.getGraphics();
            g.setColor(new Color(0xE9B02B));
            g.fillRect(0, 0, 124, 99);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(img, "png", png);
            s.raw("vip_header.png", "image/png", png.toByteArray());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        s.on("PWGetVipItem.ashx", p -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (String[] item : items) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("VipID", item[0]);
                m.put("VipTitle", item[1]);
                list.add(m);
            }
            Map<String, Object> ext = new LinkedHashMap<>();
            ext.put("WXPay", 1);
            ext.put("DefaultID", 1);
            ext.put("Des3", s.baseUrl() + "vip_header.png");
            ext.put("Des4", "开通VIP后不限次数识别文字");
            return ApiServer.reply(1, "", list, ext);
        });

        s.on("PWAddVipOrderA.ashx", p -> {
            for (String[] item : items) {
                if (item[0].equals(p.get("itemid"))) {
                    Map<String, Object> order = new LinkedHashMap<>();
                    order.put("WXID", "wx_stand_in");
                    order.put("OrderID", "VIP" + (orders.size() + 1));
                    order.put("PrivateKey", privateKey);
                    order.put("Partner", "2088000000000000");
                    order.put("Seller", "seller@example.com");
                    order.put("WXPartner", "1900000000");
                    order.put("WXKey", "stand_in_wx_key");
                    order.put("Price", item[2]);
                    order.put("paid", false);
                    order.put("imei", p.get("imei"));
                    order.put("paytype", p.get("paytype"));
                    orders.add(order);
                    return ApiServer.reply(1, "", order, null);
                }
            }
            return ApiServer.reply(-1, "套餐不存在", null, null);
        });
    }
}
