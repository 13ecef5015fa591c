package stub.payment;

/**
 * Stand-in for the payment SDK behind "Купить за 99 ₽": available, and every payment answers
 * unpaid. Only test code (in this package) may switch it to paid.
 */
public final class PaymentSdk {
    static boolean paid;

    private PaymentSdk() {
    }

    public static boolean isAvailable() { return true; }

    public static boolean pay(String description, int amountRub) { return paid; }
}
