package apiserver;

class PhoneApi {

    static void register(ApiServer s) {
    }
}
