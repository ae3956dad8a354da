package apiserver;

class VipApi {

    static void register(ApiServer s) {
    }
}
