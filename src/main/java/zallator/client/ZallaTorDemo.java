package zallator.client;

/**
 * Demo entry point: registers crash reporting, then deliberately crashes to exercise it.
 */
public class ZallaTorDemo {

    public static void main(String[] args) {
        // Registration must happen before the throw, or the exception goes unreported.
        ZallaTor.register("http://localhost:8080/zallator/rest/submit", 12345L, "some enchanted evening");

        // Deliberately uncaught so the registered handler reports it
        throw new RuntimeException("mwuh hah hah!");
    }

}
